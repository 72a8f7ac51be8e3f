/*
 * Part of the stand-in for the ZQ110 printer SDK's charsets (the vendor library is not to be had):
 * a printer code page the JDK has no charset for, kept as a small table: bytes below 0x80 are
 * ASCII, and the bytes from firstByte on hold one block of characters from firstChar on.
 */
package com.zebra.zq110.charset;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.StandardCharsets;

abstract class RangeCodePage extends Charset {

	private final int firstByte;
	private final char firstChar;
	private final int count;

	RangeCodePage(String name, int firstByte, char firstChar, int count) {
		super(name, null);
		this.firstByte = firstByte;
		this.firstChar = firstChar;
		this.count = count;
	}

	@Override
	public boolean contains(Charset cs) {
		return cs.equals(this) || cs.equals(StandardCharsets.US_ASCII);
	}

	@Override
	public CharsetDecoder newDecoder() {
		return new CharsetDecoder(this, 1, 1) {
			@Override
			protected CoderResult decodeLoop(ByteBuffer in, CharBuffer out) {
				while (in.hasRemaining()) {
					if (!out.hasRemaining()) {
						return CoderResult.OVERFLOW;
					}
					int b = in.get(in.position()) & 0xff;
					if (b < 0x80) {
						out.put((char) b);
					} else if (b >= firstByte && b < firstByte + count) {
						out.put((char) (firstChar + b - firstByte));
					} else {
						return CoderResult.unmappableForLength(1);
					}
					in.position(in.position() + 1);
				}
				return CoderResult.UNDERFLOW;
			}
		};
	}

	@Override
	public CharsetEncoder newEncoder() {
		return new CharsetEncoder(this, 1, 1) {
			@Override
			protected CoderResult encodeLoop(CharBuffer in, ByteBuffer out) {
				while (in.hasRemaining()) {
					if (!out.hasRemaining()) {
						return CoderResult.OVERFLOW;
					}
					char c = in.get(in.position());
					if (c < 0x80) {
						out.put((byte) c);
					} else if (c >= firstChar && c < firstChar + count) {
						out.put((byte) (firstByte + c - firstChar));
					} else {
						return CoderResult.unmappableForLength(1);
					}
					in.position(in.position() + 1);
				}
				return CoderResult.UNDERFLOW;
			}
		};
	}
}
