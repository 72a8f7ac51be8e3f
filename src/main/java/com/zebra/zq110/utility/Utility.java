package com.zebra.zq110.utility;

/**
 * Title: Utility<br>
 *
 * utility functions for ZQ110 project
 */
public final class Utility {
	/**
	 * Convert byte data to a string of hex values
	 * @param bytes byte data
	 * @return hex values
	 */
	public static String bytesToHex(byte[] bytes) {
		// Throws NullPointerException on null, because bytes.length is read before the null check
		// in bytesToHexRange.
		return bytesToHexRange(bytes, 0, bytes.length);
	}

	/**
	 * Convert a range of byte data to a string of hex values
	 * @param bytes byte data
	 * @param start start index
	 * @param end end index
	 * @return hex values
	 */
	public static String bytesToHexRange(byte[] bytes, int start, int end) {

		// Null is returned for a null or empty array, not "".
		String ret = null;
		
		// start and end are not checked against bytes.length. An end past the array throws
		// ArrayIndexOutOfBoundsException.
		if(bytes != null && bytes.length > 0) {
			StringBuffer buffer = new StringBuffer();

			for(int i = start; i < end; i++) {
				// Masking with 0xFF turns negative bytes into 0..255, so (byte)-1 gives "ff".
				// Values below 16 are padded, so 5 gives "05".
				String tmp = Integer.toHexString((int)(bytes[i] & 0x000000FF));
				if(tmp.length() == 1)
					buffer.append('0');
				buffer.append(tmp);
				// The separator goes only between values, so {1, 255} gives "01 ff" with no
				// trailing space.
				if(i < end - 1)
					buffer.append(' ');
			}

			ret = buffer.toString();
		}
		return ret;

	}
	
	/** 
	 * Copy the specified range of the specified array into a new array.
	 * 
	 * @param original the array from which a range is to be copied
	 * @param from the initial index of the range to be copied inclusive
	 * @param to the final index of the range to be copied exclusive
	 * @return a new array containing the specified range from the original array
	 * @exception NullPointerException if original is null
	 * @exception ArrayIndexOutOfBoundsException if from < 0 or from > original.length
	 * @exception IllegalArgumentException if from > to
	 */
	public static byte[] copyOfRange(byte[] original, int from, int to) { 
		// The length is worked out before validation. A negative value is never used, because from
		// > to throws first.
		int newLength = to - from;
		
		// exception
		if(original == null)
			throw new NullPointerException();
		// A "to" beyond original.length isn't checked here and fails inside the copy loop instead.
		if(from < 0 || from > original.length)
			throw new ArrayIndexOutOfBoundsException();
		if(from > to)
			throw new IllegalArgumentException();
			
		byte[] newArray = new byte[newLength];
		
		for(int i = from; i < to; i++)
			newArray[i - from] = original[i];
		
		return newArray; 
	} 
}
