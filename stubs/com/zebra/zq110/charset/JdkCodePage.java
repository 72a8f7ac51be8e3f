/*
 * Part of the stand-in for the ZQ110 printer SDK's charsets (the vendor library is not to be had):
 * a printer code page that the JDK has a charset for; encoding and decoding are handed on to it.
 */
package com.zebra.zq110.charset;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

abstract class JdkCodePage extends Charset {

	private final Charset jdkCharset;

	JdkCodePage(String name, String jdkName) {
		super(name, null);
		jdkCharset = Charset.forName(jdkName);
	}

	@Override
	public boolean contains(Charset cs) {
		return jdkCharset.contains(cs);
	}

	@Override
	public CharsetDecoder newDecoder() {
		return jdkCharset.newDecoder();
	}

	@Override
	public CharsetEncoder newEncoder() {
		return jdkCharset.newEncoder();
	}
}
