/*
 * Turns an Android bitmap into monochrome printer data. toPrintData drives the pipeline. It scales
 * the image to the target dot width while keeping the aspect ratio, and renders it onto white in
 * RGB_565. It then expands that to four bytes per pixel, converts to grey (optionally equalised),
 * and error-diffuses to a few grey levels. Finally it packs dots either as ESC * bit-image bands
 * or as plain row-major raster bytes. Every stage after scaling works in place on one R, G, B, A
 * byte array indexed as (y*width+x)*4, so the same width and height must be passed to each stage.
 */
package com.zebra.zq110.print;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.zebra.zq110.ZQ110;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class BitmapManager {
	/**
	 * Taken from ZQ110.DEBUG; it gates the Log calls below.
	 */
	private static final boolean debug = ZQ110.DEBUG;


	/**
	 * Keeps the aspect ratio and truncates toward zero: a 200x100 source scaled to 384 dots wide
	 * gives 100*1.92 = 192 rows.
	 */
	public static int scaledHeight(final Bitmap src, final int dstWidth) {
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		return (int) ((double) srcHeight * ((double) dstWidth / srcWidth));
	}

	/**
	 * Rounds up so a partial byte still gets a slot, e.g. 100 bits need 13 bytes.
	 */
	public static int bytesPerLine(final int widthBits) {
		return (widthBits/8) + (((widthBits%8) != 0) ? 1 : 0); // 96 => 12, 80 => 10, 384 => 48,
	}

	/**
	 * Java bytes are signed; masking maps -1 back to 255 so channel values compare as 0..255.
	 */
	static int toUnsigned(byte value) {
		return value & 0xff;
	}

	/**
	 * Callers pass the second byte of a pixel as high, which reads the pair little-endian.
	 */
	private static int combineBytes(byte high, byte low) {
		return (toUnsigned(high) << 8) | toUnsigned(low);
	}

	/**
	 * A threshold of 10000 or more acts as a flag: 10000 is subtracted, auto leveling is switched
	 * on and dithering drops to pure black and white, so 10050 becomes threshold 50 with
	 * equalisation. Otherwise four grey levels are dithered. Any bitImageMode other than 8 or 24
	 * yields headerless raster data.
	 */
	public static byte[] toPrintData(Bitmap image, int width, int threshold, int bitImageMode) {
		boolean autoLeveling = false;
		int grayscaleLevel = 2;

		if (threshold >= 10000) {
			threshold -= 10000;
			autoLeveling = true;
			grayscaleLevel = 1;
		}
		// A zero threshold is raised to 1, so the raster path's every-dot-black case is never
		// reached from here.
		threshold = (threshold == 0) ? 1 : threshold;

		int scaledHeight = scaledHeight(image, width);
		byte[] scaledImage = scaleToRgb565Bytes(image, width, scaledHeight);

		// 흑백(Gray scale)으로 변환
		toGrayscale(scaledImage, width, scaledHeight, autoLeveling);

		/* 확산 디더링하기
		   어떤 화소 주변으로 오차를 확산시켜 이웃하는 화소를 조정하는 방식이다.

		            *      0.5375
		    0.1875 0.3125 0.0625
		*/
		diffuseDither(scaledImage, width, scaledHeight, grayscaleLevel);

		byte[] data = null;
		switch (bitImageMode) {
			case 8:
			case 24:
				data = makeBitImageData(scaledImage, width, scaledHeight, threshold, bitImageMode);
				break;

			default:
				data = makeMonoRasterData(scaledImage, width, scaledHeight, threshold, false);
				break;
		}
		return data;
	}

	private static byte thresholdPixel(final byte r, final byte g, final byte b, final int threshold) {
		// Integer maths: threshold 50 gives 127, and white needs all three channels strictly above
		// that, so a channel of exactly 127 makes the dot black (1).
		final int threshScaled = 255 * threshold / 100;

		byte toSet;
		if (toUnsigned(r) > threshScaled && toUnsigned(g) > threshScaled && toUnsigned(b) > threshScaled) {
			toSet = 0;  // white
		} else {
			toSet = 1;  // black
		}
		return toSet;
	}

	/**
	 * Writes one grey level into R, G and B of each pixel and leaves alpha untouched; the weights
	 * favour green, then red, then blue.
	 */
	public static void toGrayscale(byte[] bitmapArray, final int imageWidth, final int imageHeight, final boolean autoLeveling) {

		int level;
		int histogram[] = new int[256];

		if (debug)
			Log.i("BitmapManager", "start to make GRAY SCALE with Auto Leveling");

		for (int y = 0; y < imageHeight; y++) {
			for (int x = 0; x < imageWidth; x++) {

				int idx = (y * imageWidth + x) * 4;

				int r = BitmapManager.toUnsigned(bitmapArray[idx + 0]);
				int g = BitmapManager.toUnsigned(bitmapArray[idx + 1]);
				int b = BitmapManager.toUnsigned(bitmapArray[idx + 2]);

				level = (int) (0.7154d * g + 0.2125d * r + 0.0721d * b);
				bitmapArray[idx + 0] = (byte) level;
				bitmapArray[idx + 1] = bitmapArray[idx + 0];
				bitmapArray[idx + 2] = bitmapArray[idx + 0];
				histogram[((int) bitmapArray[idx + 0] & 0xFF)]++;
			}
		}

		if (autoLeveling) {
			// With auto leveling, the cumulative histogram remaps each level: for 100 pixels co is
			// 2.55, and a level whose cumulative count is 25 becomes round(63.75) = 64.
			float co = (float) (255.0 / (imageWidth * imageHeight));

			// After this loop histogram[k] counts the pixels at level k or darker.
			for (int k = 1; k < 256; k++)
				histogram[k] = histogram[k] + histogram[k - 1];

			for (int y = 0; y < imageHeight; y++) {
				for (int x = 0; x < imageWidth; x++) {
					int idx = (y * imageWidth + x) * 4;

					int new_level = (int) histogram[((int) bitmapArray[idx + 0] & 0xFF)];
					level = (byte) Math.round(co * new_level);

					if (level > 255)
						level = 255;

					bitmapArray[idx + 0] = (byte) level;
					bitmapArray[idx + 1] = bitmapArray[idx + 0];
					bitmapArray[idx + 2] = bitmapArray[idx + 0];
				}
			}
		}
	}

	/**
	 * Returns width*height*4 bytes. The scaled image is drawn over a white rectangle, so
	 * transparent areas come out white, since RGB_565 has no alpha.
	 */
	private static byte[] scaleToRgb565Bytes(Bitmap src, final int width, final int height) {

		byte[] prnImgData = null;

		Bitmap scaled = Bitmap.createScaledBitmap(src, width, height, true);

		final Bitmap.Config config = Bitmap.Config.RGB_565;
		final Bitmap scaledRgb565Map = Bitmap.createBitmap(scaled.getWidth(), scaled.getHeight(), config);

		final Paint paint = new Paint();
		paint.setDither(false);

		final Paint paintFill = new Paint();
		paintFill.setColor(Color.WHITE);

		final Canvas canvas = new Canvas();
		canvas.setBitmap(scaledRgb565Map);
		canvas.drawRect(0, 0, (float)width, (float)height, paintFill);
		canvas.drawBitmap(scaled, 0, 0, paint);

		// createScaledBitmap can return the source itself when no scaling is needed; only a
		// distinct copy is recycled.
		if(scaled.hashCode() != src.hashCode())
			scaled.recycle();

		if(debug) Log.i("Support", "source image has alpha channel. ( converted to RGB565: 16bit )");

		// RGB_565 uses two bytes per pixel, so this holds exactly one full image.
		final ByteBuffer scaledBuffer = ByteBuffer.allocate(width * height * 2);
		scaledRgb565Map.copyPixelsToBuffer(scaledBuffer);

		if(debug) Log.i("BitmapManager", "scaledImage " + scaledRgb565Map.getConfig());

		if(src.hashCode() != scaledRgb565Map.hashCode())
			scaledRgb565Map.recycle();

		((Buffer) scaledBuffer).position(0);
		// copyPixelsToBuffer left the position at the end; rewinding first makes remaining()
		// report the full byte count.
		prnImgData = rgb565ToRgba(scaledBuffer, scaledBuffer.remaining(), width, height);
		((Buffer) scaledBuffer).clear();

		if(debug) Log.i("BitmapManager", "prnDataSize " + prnImgData.length + "[" + prnImgData.length + "]");

		return prnImgData; // R, G, B, Alpha value per byte
	}

	/**
	 * Snaps a grey level to the middle of its band. Level 2 gives four bands: 100 becomes 1*64+32
	 * = 96, and 255 becomes 224. Level 3 gives eight bands: 100 becomes 3*32+16 = 112. Any other
	 * level splits at 128 into 0 or 255.
	 */
	public static int quantizeLevel(int orig, int grsc_level) {
		int tmpp = orig;

		switch (grsc_level) {
		default:
			tmpp = (tmpp >= 128) ? 255 : 0;
			break;

		case 3:
			tmpp = (byte) (tmpp / 32) * 32 + 32 / 2;
			break;

		case 2:
			tmpp = (byte) (tmpp / 64) * 64 + 64 / 2;
			break;
		}

		return tmpp;
	}

	/*********************************
	 * 오차 확산 계수 (X 대상 픽셀)
	 *        X      0.5375
	 * 0.1875 0.3125 0.0625
	 * Only the first byte of each pixel carries the level; R, G, B are set to the quantized value.
	 *********************************/
	public static void diffuseDither(byte[] bitmapArray, final int w, final int h, final int type) {
		if (debug)
			Log.i("BitmapManager", "make_diffusion_image_data: " + type);

		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {

				int idx = (y * w + x) * 4;

				// Only the first byte is read; toGrayscale made R, G and B equal, and neighbour
				// updates below touch only that first byte.
				int old_d = toUnsigned(bitmapArray[idx + 0]);

				int new_d = quantizeLevel(old_d, type);
				bitmapArray[idx + 0] = (byte) new_d;

				// The quantising error spreads to unvisited neighbours. At the binary level, old
				// 100 becomes new 0 with err 100, so the right pixel gets +53.75, below +31.25,
				// below-left +18.75 and below-right +6.25.
				int err = (old_d - new_d);

				double n_tmp;

				// Each neighbour is clamped to 0..255 before the byte store, because a byte would
				// wrap: 250+53.75 rounds to 304, which would store as 48.
				if ((x + 1) < w) {
					n_tmp = toUnsigned(bitmapArray[idx + 4]);
					n_tmp = n_tmp + (err * 0.5375);

					if (n_tmp < 0)  bitmapArray[idx + 4] = (byte) 0;  // Black
					else if (n_tmp >= 0 && n_tmp < 255) bitmapArray[idx + 4] = (byte) Math.round(n_tmp);
					else bitmapArray[idx + 4] = (byte)0xFF; // -1;
				}


				if (((y + 1) < h) && (x - 1) > 0) {
					n_tmp = toUnsigned(bitmapArray[idx - 4 + 4 * w]);
					n_tmp = n_tmp + (err * 0.1875);

					if (n_tmp < 0) bitmapArray[idx - 4 + 4 * w] = (byte) 0;  // Black
					else if (n_tmp >= 0 && n_tmp < 255) bitmapArray[idx - 4 + 4 * w] = (byte) Math.round(n_tmp);
					else bitmapArray[idx - 4 + 4 * w] = (byte)0xFF; // -1;
				}


				if ((y + 1) < h) {
					n_tmp = toUnsigned(bitmapArray[idx + 4 * w]);
					n_tmp = n_tmp + (err * 0.3125);

					if (n_tmp < 0) bitmapArray[idx + 4 * w] = 0;  // Black
					else if (n_tmp >= 0 && n_tmp < 255) bitmapArray[idx + 4 * w] = (byte) Math.round(n_tmp);
					else bitmapArray[idx + 4 * w] = (byte)0xFF; // -1;
				}


				if ((y + 1) < h && (x + 1) < w) {
					n_tmp = toUnsigned(bitmapArray[idx + 4 + 4 * w]);
					n_tmp = n_tmp + (err * 0.0625);

					if (n_tmp < 0) bitmapArray[idx + 4 + 4 * w] = 0;  // Black
					else if (n_tmp >= 0 && n_tmp < 255) bitmapArray[idx + 4 + 4 * w] = (byte) Math.round(n_tmp);
					else bitmapArray[idx + 4 + 4 * w] = (byte)0xFF; // -1;
				}

				// R, G and B are rewritten together because both packers test all three channels.
				bitmapArray[idx + 0] = (byte) new_d;
				bitmapArray[idx + 1] = (byte) new_d;
				bitmapArray[idx + 2] = (byte) new_d;
			}
		}
	}

	/**
	 * Moves the 5 red bits to the top of a byte and adds half a step, so 0xF800 gives 252 instead
	 * of 248.
	 */
	private static int extractRed(final int grey565) {
		return ((0xF800 & grey565) >> 8) + 4;
	}

	private static int extractGreen(final int grey565) {
		// The six green bits land in bits 7..2 and +2 centres them, so full green gives 254.
		return ((0x07E0 & grey565) >> 3) + 2;
	}

	/**
	 * The five blue bits shift into bits 7..3 and +4 centres them, so 0x001F gives 252.
	 */
	private static int extractBlue(final int grey565) {
		return ((0x001F & grey565) << 3) + 4;
	}

	/*******************************************************
	 * @param rgb565Buffer RGB565 pixels, low byte first
	 * @param lengthBytes  - 2배수 기본
	 * @return byte[] rgb8888Buffer (R, G, B, Alpha)
	 *******************************************************/
	public static byte[] rgb565ToRgba(ByteBuffer rgb565Buffer, final int lengthBytes, final int width, final int height) {
		// The output is sized from width*height, so lengthBytes must not exceed width*height*2.
		final byte[] rgb8888Buffer = new byte[width * height * 4];
		int rgbaIdx = 0;

		for (int i = 0; i < lengthBytes; i+=2) {
			// Absolute get(i) ignores the buffer position; bytes 0x1F, 0x00 combine to 0x001F,
			// which is pure blue.
			int grey565 = combineBytes(rgb565Buffer.get(i+1), rgb565Buffer.get(i));

			int redValue8   = extractRed(grey565);
			int greenValue8 = extractGreen(grey565);
			int blueValue8  = extractBlue(grey565);

			int alpha = 255;

			rgb8888Buffer[rgbaIdx++] = (byte) redValue8;
			rgb8888Buffer[rgbaIdx++] = (byte) greenValue8;
			rgb8888Buffer[rgbaIdx++] = (byte) blueValue8;
			rgb8888Buffer[rgbaIdx++] = (byte) alpha;
		}

		return rgb8888Buffer;
	}

	/**
	 * Builds ESC * bit image bands, each followed by an ESC J feed.
	 *
	 * @param imageData
	 * @param widthBits
	 * @param length
	 * @param dotThreshold 0~100 (percent)
	 * @param mode : 8, 24
	 * @return
	 */
	public static byte[] makeBitImageData(byte[] imageData, final int widthBits, final int length, final int dotThreshold, final int mode) {
		// One band per mode rows, rounded up: 50 rows in 24-dot mode make 3 bands.
		int scanLineCnt = length / mode;
		int additionalPut = (length % mode) != 0 ? 1 : 0;
		// Each band holds 5 header bytes, mode/8 bytes per column and 3 feed bytes; width 384 in
		// mode 24 gives 1160 bytes per band. Only modes 8 and 24 write the mode and feed bytes
		// counted here, so callers must pass one of them.
		byte[] imdata_pack = new byte[(additionalPut + scanLineCnt) * (mode / 8 * widthBits + 5 + 3)];
		byte[] imdata = new byte[mode];

		int idx = 0;

		for (int i = 0; i < length; i += mode) {
			// ESC * m nL nH [data]
			imdata_pack[idx++] = 0x1B; // ESC
			imdata_pack[idx++] = '*';
			if (mode == 24) {
				imdata_pack[idx++] = 0x21;
			} else if (mode == 8) {
				imdata_pack[idx++] = 0x01;
			}
			// The dot count is written little-endian: 384 gives nL 128 and nH 1.
			imdata_pack[idx++] = (byte) (widthBits % 256); // nL
			imdata_pack[idx++] = (byte) (widthBits / 256); // nH

			// Works column by column: mode vertical dots are thresholded into imdata, and rows
			// past the image end are filled white (0) in the last band.
			for (int tmpw = 0; tmpw < widthBits; tmpw++) {
				for (int tmph = 0; tmph < mode; tmph++) {
					if (i + tmph < length) {
						int ndx = ((i + tmph) * widthBits + tmpw) * 4;
						imdata[tmph] = thresholdPixel(imageData[ndx + 0], imageData[ndx + 1], imageData[ndx + 2], dotThreshold);
					} else {
						imdata[tmph] = 0;
					}
				}

				// one column of the band: 8 dots per byte, top dot in the MSB
				for (int k = 0; k < mode / 8; k++) {
					int bPricou = 0;
					if (imdata[k * 8 + 0] == 1)
						bPricou = (1 << 7);
					if (imdata[k * 8 + 1] == 1)
						bPricou |= (1 << 6);
					if (imdata[k * 8 + 2] == 1)
						bPricou |= (1 << 5);
					if (imdata[k * 8 + 3] == 1)
						bPricou |= (1 << 4);
					if (imdata[k * 8 + 4] == 1)
						bPricou |= (1 << 3);
					if (imdata[k * 8 + 5] == 1)
						bPricou |= (1 << 2);
					if (imdata[k * 8 + 6] == 1)
						bPricou |= (1 << 1);
					if (imdata[k * 8 + 7] == 1)
						bPricou |= 1;

					imdata_pack[idx++] = (byte) bPricou;
				}
			}

			imdata_pack[idx++] = 0x1B; // ESC
			imdata_pack[idx++] = 'J';  // J
			// The feed equals the band height (0x18 = 24, 0x08 = 8), so the next band starts
			// directly below.
			if (mode == 24) {
				imdata_pack[idx++] = 0x18;
			} else if (mode == 8) {
				imdata_pack[idx++] = 0x08;
			}
		}
		return imdata_pack;
	}

	/**
	 *
	 *
	 * @param imageArray : 디더 이미지 대상 데이터 (R, G, B, Alpha per pixel)
	 * @param widthBits : scaledWidth
	 * @param lengthRow : scaledHeight
	 * @param dotThreshold : 0~100 (percent), 0 prints every dot
	 *
	 * @return byte[] imageData (1(Black), 0(White))
	 */
	public static byte[] makeMonoRasterData(final byte[] imageArray, int widthBits, int lengthRow, final int dotThreshold, boolean bMakeZplHeader) {

		int widthByte = bytesPerLine(widthBits);  // 96 => 12, 80 => 10, 384 => 48,

		// The eight extra bytes exist only when the GS v 0 header is written; toPrintData passes
		// false, so its output is bare rows of widthByte bytes.
		byte[] monoData = new byte[bMakeZplHeader ? widthByte * lengthRow + 8 : widthByte * lengthRow];

		if (debug) Log.i("BitmapManager", "makeMonoGsvData[" + imageArray.length + "]:" + monoData.length);

		int dataPtr = 0;

		// GS v 0 m xL xH yL yH
		if (bMakeZplHeader)
		{
			monoData[0] = (byte)0x1D;
			monoData[1] = (byte)'v';
			monoData[2] = (byte)'0';
			monoData[3] = (byte)0x00;

			monoData[4] = (byte)(widthByte % 256);
			monoData[5] = (byte)(widthByte / 256);
			monoData[6] = (byte)(lengthRow % 256);
			monoData[7] = (byte)(lengthRow / 256);
			dataPtr = 8;
		}

		for (int y = 0; y < lengthRow; y++) {
			int bitIdx = 0;
			for (int x = 0; x < widthBits; x++) {
				int idx = (y * widthBits + x) * 4;
				int R = toUnsigned(imageArray[idx + 0]);
				int G = toUnsigned(imageArray[idx + 1]);
				int B = toUnsigned(imageArray[idx + 2]);
				// Unlike thresholdPixel, a channel equal to the cut counts as white here:
				// threshold 50 gives 127, and a level of 127 stays white.
				int threshScaled = (int) (dotThreshold * 255.0 / 100.0);

				boolean bDot = dotThreshold != 0 && R >= threshScaled && G >= threshScaled && B >= threshScaled;
				// Bit 7 - x%8 puts the leftmost dot in the MSB; adding into a zeroed byte acts as
				// OR because each bit is set at most once.
				monoData[dataPtr] = (byte) (((bDot ? 0 : 1) << 7 - x % 8) + toUnsigned(monoData[dataPtr]));

				// bitIdx follows x%8, so dataPtr advances after every eighth dot. With width 10, a
				// row fills byte 0 and bits 7..6 of byte 1, and the remaining bits stay 0 (white).
				if (bitIdx == 7) {
					dataPtr++;
					bitIdx = 0;
				} else {
					bitIdx++;
				}
			}
			// a partly filled last byte still ends the line
			if (bitIdx != 0) {
				dataPtr++;
			}
		}

		return monoData;
	}



}
