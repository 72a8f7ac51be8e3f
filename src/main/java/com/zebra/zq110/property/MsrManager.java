/*
 * Cuts magnetic stripe track data out of received bytes, using a start and an end sentinel string
 * stored per track. setSentinel must run for a track before parseMultiByteSentinel can extract it,
 * because tracks whose sentinels are still null are skipped. Extracted tracks stay in the tracks
 * field and getTracks returns that same array, so each entry keeps its value until a later parse
 * overwrites it.
 */
package com.zebra.zq110.property;

import android.util.Log;

import com.zebra.zq110.ZQ110;
import com.zebra.zq110.utility.Utility;

import java.nio.ByteBuffer;
import java.util.Arrays;

public final class MsrManager {

	public static final String logTag = MsrManager.class.getSimpleName();
	public static boolean debugEnabled = ZQ110.DEBUG;

	private byte[][] tracks = new byte[3][];

	public MsrManager() {
		sentinelStarts = new String[3];
		sentinelEnds = new String[3];
	}

	private String[] sentinelStarts;
	private String[] sentinelEnds;

	private int indexOfByte(byte[] bufArray, int es, int ee, byte key) {
		for (int i = es; i < ee; i++)
			if (bufArray[i] == key)
				return i;
		return -1;
	}

	/**
	 * Naive search for keyArray lying wholly inside [es, ee); returns the first start index or -1.
	 */
	private int indexOfBytes(byte[] bufArray, int es, int ee, byte[] keyArray) {
		int i, j, b;

		for (i = es; i < ee; i++) {
			b = 0;
			for (j = 0; j < keyArray.length; j++) {
				if (i + j < ee && keyArray[j] == bufArray[i + j])
					b++;
				else
					break;
			}
			if (b == keyArray.length)
				return i;
		}
		return -1;
	}

	public void setSentinel(byte[] packet, int track) {
		if (debugEnabled)
			Log.d(logTag, "setSentinelCharacter(" + Utility.bytesToHex(packet) + ", " + track + ")");
		int delim = 6;
		int start = indexOfByte(packet, 0, packet.length, (byte) 0x1f);
		if (debugEnabled)
			Log.d(MsrManager.logTag, "[" + start + "] linearSearch()");
		// Expected layout: three header bytes, start sentinel, 0x1f, end sentinel, one final byte.
		// E.g. {0x37,0x81,0x31,'S',0x1f,'E',0x00} has 0x1f at 4, giving start "S" (bytes 3..3) and
		// end "E" (bytes 5..5). A missing separator, one before index 3 or in the last byte, or a
		// track outside 1 to 3, changes nothing.
		if (track < 1 || track > sentinelStarts.length || start < delim / 2 || start > packet.length - 2)
			return;
		sentinelStarts[track - 1] = new String(packet, delim / 2, start - delim / 2);
		start += 1;
		sentinelEnds[track - 1] = new String(packet, start, packet.length - 1 - start);
	}

	public boolean parseMultiByteSentinel(byte[] bufParam) {
		int compareIndex = 0;
		if (debugEnabled)
			Log.d(MsrManager.logTag, "handleMultiByteSentinelMode(" + Utility.bytesToHex(bufParam) + ")");
		boolean msrResult = false;
		byte[][] msrPacket = new byte[3][];
		for (int i = 0; i < 3; i++) {
			if (sentinelStarts[i] != null && sentinelEnds[i] != null) {
				final byte[] lastBytes = sentinelStarts[i].getBytes();
				final byte[] firstBytes = sentinelEnds[i].getBytes();
				ByteBuffer sentinelBB = ByteBuffer.allocate(firstBytes.length + 2);
				sentinelBB.put(firstBytes);
				sentinelBB.put((byte) 0x0d);
				sentinelBB.put((byte) 0x0a);

				// lastBytes holds the start sentinel and firstBytes the end one, followed by CR
				// LF. compareIndex moves past each matched end, so track 2 is searched only after
				// track 1's data. The result reflects only the last track whose start sentinel was
				// found.
				final int first = indexOfBytes(bufParam, compareIndex, bufParam.length, lastBytes);
				if (first >= compareIndex) {
					final int last = indexOfBytes(bufParam, first + lastBytes.length, bufParam.length, sentinelBB.array());
					if (last > 0) {
						msrPacket[i] = Arrays.copyOfRange(bufParam, first + lastBytes.length, last);
						tracks[i] = msrPacket[i];
						compareIndex = last + sentinelBB.capacity();
						msrResult = true;
					} else
						msrResult = false;
				}
			}
		}
		return msrResult;
	}

	public byte[][] getTracks() {
		return tracks;
	}
	
}
