/*
 * Turns a String into the bytes the printer should receive for a numeric code page index.
 * encodeText is the only entry point: a switch maps each supported index to a fresh instance of
 * one of the Charset subclasses in the charset package and calls String.getBytes with it. Indexes
 * with no case fall back to a charset picked from the JVM default locale, or else to the platform
 * default charset. The class keeps no state beyond two constants, so calls need no setup and no
 * order.
 */
package com.zebra.zq110.property;

import android.util.Log;

import com.zebra.zq110.ZQ110;
import com.zebra.zq110.charset.Cp437;
import com.zebra.zq110.charset.Cp737;
import com.zebra.zq110.charset.Cp775;
import com.zebra.zq110.charset.Cp850;
import com.zebra.zq110.charset.Cp852;
import com.zebra.zq110.charset.Cp855;
import com.zebra.zq110.charset.Cp857;
import com.zebra.zq110.charset.Cp858;
import com.zebra.zq110.charset.Cp860;
import com.zebra.zq110.charset.Cp862;
import com.zebra.zq110.charset.Cp863;
import com.zebra.zq110.charset.Cp864;
import com.zebra.zq110.charset.Cp865;
import com.zebra.zq110.charset.Cp866;
import com.zebra.zq110.charset.Cp928;
import com.zebra.zq110.charset.Farsi;
import com.zebra.zq110.charset.Katakana;
import com.zebra.zq110.charset.KhmerCambodia;
import com.zebra.zq110.charset.Latin9;
import com.zebra.zq110.charset.Thai11;
import com.zebra.zq110.charset.Thai14;
import com.zebra.zq110.charset.Thai16;
import com.zebra.zq110.charset.Thai18;
import com.zebra.zq110.charset.Thai42;
import com.zebra.zq110.charset.Windows1250;
import com.zebra.zq110.charset.Windows1251;
import com.zebra.zq110.charset.Windows1252;
import com.zebra.zq110.charset.Windows1253;
import com.zebra.zq110.charset.Windows1254;
import com.zebra.zq110.charset.Windows1255;
import com.zebra.zq110.charset.Windows1256;
import com.zebra.zq110.charset.Windows1257;
import com.zebra.zq110.charset.Windows1258;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public final class CodePageManager {

	private static final String logTag = CodePageManager.class.getSimpleName();
	private static final boolean debugEnabled = ZQ110.DEBUG;

	/**
	 * Returns a new byte array whose length can differ from the text length: the single-byte
	 * tables give one byte per char, while the locale fallbacks can give two, e.g. a Hangul
	 * syllable under EUC_KR. Characters a charset cannot map are replaced, as String.getBytes
	 * does, with that charset's replacement bytes. targetText must not be null, because every
	 * branch calls getBytes on it before the closing null check.
	 */
	public static byte[] encodeText(String targetText, int codePageIndex) {
		byte[] msgBytes = null;
		// Indexes 6 to 15, 20, 32, 43 to 46, anything above 48 and any negative value have no case
		// and reach the locale fallback in default.
		switch (codePageIndex) {
			case 0:
				msgBytes = targetText.getBytes(new Cp437());
				break;

			case 1:
				msgBytes = targetText.getBytes(new Katakana());
				break;

			case 2:
				// Multilingual aka Latin I
				msgBytes = targetText.getBytes(new Cp850());
				break;

			case 3:
				// Portuguese
				msgBytes = targetText.getBytes(new Cp860());
				break;

			case 4:
				// Canadian French
				msgBytes = targetText.getBytes(new Cp863());
				break;

			case 5:
				// Nordic
				msgBytes = targetText.getBytes(new Cp865());
				break;

			case 16:
				msgBytes = targetText.getBytes(new Windows1252());
				break;

			case 17:
				// Cyrillic #2
				msgBytes = targetText.getBytes(new Cp866());
				break;

			case 18:
				msgBytes = targetText.getBytes(new Cp852());
				break;

			case 19:
				// Latin I + Euro
				msgBytes = targetText.getBytes(new Cp858());
				break;

			case 21:
				msgBytes = targetText.getBytes(new Cp862());
				break;

			case 22:
				msgBytes = targetText.getBytes(new Cp864());
				break;
				
			case 23:
				msgBytes = targetText.getBytes(new Thai42());
				break;

			case 24:
				msgBytes = targetText.getBytes(new Windows1253());
				break;

			case 25:
				msgBytes = targetText.getBytes(new Windows1254());
				break;

			case 26:
				msgBytes = targetText.getBytes(new Windows1257());
				break;

			case 27:
				msgBytes = targetText.getBytes(new Farsi());
				break;

			case 28:
				msgBytes = targetText.getBytes(new Windows1251());
				break;

			case 29:
				msgBytes = targetText.getBytes(new Cp737());
				break;

			case 30:
				msgBytes = targetText.getBytes(new Cp775());
				break;

			case 31:
				msgBytes = targetText.getBytes(new Thai14());
				break;

			case 33:
				msgBytes = targetText.getBytes(new Windows1255());
				break;

			case 34:
				msgBytes = targetText.getBytes(new Thai11());
				break;

			case 35:
				msgBytes = targetText.getBytes(new Thai18());
				break;

			case 36:
				msgBytes = targetText.getBytes(new Cp855());
				break;

			case 37:
				msgBytes = targetText.getBytes(new Cp857());
				break;

			case 38:
				msgBytes = targetText.getBytes(new Cp928());
				break;

			case 39:
				msgBytes = targetText.getBytes(new Thai16());
				break;

			case 40:
				msgBytes = targetText.getBytes(new Windows1256());
				break;

			case 41:
				msgBytes = targetText.getBytes(new Windows1258());
				break;

			case 42:
				msgBytes = targetText.getBytes(new KhmerCambodia());
				break;

			case 47:
				msgBytes = targetText.getBytes(new Windows1250());
				break;

			case 48:
				msgBytes = targetText.getBytes(new Latin9());
				break;

			default:
				// Fall back to an encoding chosen from the default locale
				Locale defaultLocale = Locale.getDefault();
				String defLangCode = defaultLocale.getLanguage();
				String defCountryCode = defaultLocale.getCountry();
				if (debugEnabled)
				    Log.d(logTag, "Default Locale: " + defaultLocale + ", Language: " + defLangCode + ", Country: " + defCountryCode);

				try {
					// Only the language decides Korean and Japanese, so any ko locale gets EUC_KR
					// and any ja locale SHIFT_JIS, whatever the country; new
					// Locale(...).getLanguage() yields the same normalised code that the default
					// locale reports.
					if (defLangCode.equals(new Locale("ko").getLanguage())) {
						msgBytes = targetText.getBytes("EUC_KR");
						// The debug log decodes the bytes back with the same charset, so any
						// difference from targetText shows characters that could not be mapped.
						if (debugEnabled)
							Log.d(logTag, "EUC_KR: " + new String(msgBytes, "EUC_KR"));
					} else if (defLangCode.equals(new Locale("ja").getLanguage())) {
						msgBytes = targetText.getBytes("SHIFT_JIS");
						if (debugEnabled)
							Log.d(logTag, "SHIFT_JIS: " + new String(msgBytes, "SHIFT_JIS"));
					} else if (defLangCode.equals(new Locale("zh").getLanguage())) {
						// For Chinese only the country CN selects EUC_CN; every other country, or
						// none, gets BIG5, e.g. zh_TW or plain zh.
						if (defCountryCode.equals("CN")) {
							msgBytes = targetText.getBytes("EUC_CN");
							if (debugEnabled)
								Log.d(logTag, "EUC_CN: " + new String(msgBytes, "EUC_CN"));
						} else {
							msgBytes = targetText.getBytes("BIG5");
							if (debugEnabled)
								Log.d(logTag, "BIG5: " + new String(msgBytes, "BIG5"));
						}
					} else {
						// Every other language uses the platform default charset, which on Android
						// is UTF-8.
						msgBytes = targetText.getBytes();
					}
				} catch (UnsupportedEncodingException e) {
					// getBytes(String) throws this when the runtime lacks the named charset; the
					// text is then encoded with the platform default, so a byte array is still
					// returned.
					e.printStackTrace();
					msgBytes = targetText.getBytes();
				}
				break;
		}

		if (debugEnabled && targetText != null) {
			Log.d(logTag, "Text length: " + targetText.length() + ", Bytes Length: " + msgBytes.length);
		}
		return msgBytes;
	}
}
