/*
 * Builds a short randomised command packet: two random values chosen by rejection loops, a slice
 * of seedBytes, one of five fixed three-byte sequences and a further slice. The class holds only
 * constants, and buildPacket needs no setup.
 */
package com.zebra.zq110.property;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Random;

public final class SecurityManager {

	private static final byte[] prefixStart = { 0x1b, 0x1d };
	private static final byte[] prefixEnd = { 0x1c, 0x7a };

	private static byte[] modeCodeA = { 0x1b, 0x21, 0x10 };
	private static byte[] modeCodeB = { 0x1b, 0x61, 0x02 };
	private static byte[] modeCodeC = { 0x1d, 0x21, 0x10 };
	private static byte[] modeCodeD = { 0x1d, 'V', 'B' };
	private static byte[] modeCodeE = { 0x1c, 'q', 0x01 };

	private static byte[] seedBytes = { 'K', 'E', 'Y', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R',
			'K', 'E', 'Y', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R' };

	private static int randomInRange(int min, int max) {
		Random rand = new Random();
		// Gives a value from min to max inclusive, using a new Random on each call.
		int result = Math.abs(rand.nextInt(Short.MAX_VALUE)) % (max - min + 1) + min;
		return result;
	}

	// Builds a packet from two random values, part of the seed bytes and one of the mode commands
	public static byte[] buildPacket() {
		int sum = 0;
		do {
			int seed = randomInRange(0, 300);
			sum = seed % 100;
		} while (sum < 81 || sum >= 100);

		int divider = 0;
		do {
			int seed = randomInRange(0, 300);
			divider = seed % 30;
		} while (divider <= 0 || divider >= 30 || sum % divider == 0);

		// sum ends in 81..99 and divider in 2..29 without dividing sum, so remained is 1..28;
		// start (quotient + offset, at most 9) is always raised to 11..20, and every slice stays
		// inside the 30 seed bytes. E.g. sum 87, divider 10: remained 7, quotient 1, offset 2,
		// start 17; the packet gets 4 seed bytes, modeCodeC, then 10 more seed bytes, 23 bytes in
		// all.
		int remained = sum % divider;

		int quotient = remained / 5;
		int offset = remained % 5;

		int start = quotient + offset;
		if (start < 10)
			start = 20 - start;

		ByteBuffer bb = ByteBuffer.allocate(128);
		bb.put(prefixStart);
		bb.put((byte) (sum & 0xff));
		bb.put(prefixEnd);
		bb.put((byte) (divider & 0xff));

		bb.put(seedBytes, 0, offset + 2);
		switch (offset) {
			case 0:
				bb.put(modeCodeA);
				break;

			case 1:
				bb.put(modeCodeB);
				break;

			case 2:
				bb.put(modeCodeC);
				break;

			case 3:
				bb.put(modeCodeD);
				break;

			case 4:
				bb.put(modeCodeE);
				break;

			default:
				bb.put(modeCodeA);
				break;
		}

		bb.put(seedBytes, offset + 2, start - (offset + 5));

		int pos = bb.position();
		((Buffer) bb).position(0);
		byte[] buffer = new byte[pos];
		bb.get(buffer, 0, pos);

		return buffer;
	}

}
