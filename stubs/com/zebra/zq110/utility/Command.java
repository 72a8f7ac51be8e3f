/*
 * Stand-in for the ZQ110 printer SDK's Command table (the vendor library is not to be had): the
 * ESC/POS byte sequences that ServiceManager and PrinterHandler send. The status requests are the
 * real-time status transmissions whose answer bits PrinterHandler reads (DLE EOT 2: cover 0x04,
 * paper end 0x20; DLE EOT 4: paper 0x60), the identity requests are GS I with an answer framed by
 * '_' and NUL, and the MSR sentinel requests are answered 0x37 0x81 track start 0x1f end NUL.
 */
package com.zebra.zq110.utility;

public final class Command {

	/** ESC B n t: beep */
	public static final byte[] BEEP = { 0x1b, 0x42, 0x02, 0x02 };
	/** DLE EOT 4: roll paper sensor status */
	public static final byte[] CANCEL_REQUEST = { 0x10, 0x04, 0x04 };
	/** ESC t: select the character code table; the table number follows */
	public static final byte[] CODE_PAGE = { 0x1b, 0x74 };
	/** GS V 1: cut the paper */
	public static final byte[] CUT = { 0x1d, 0x56, 0x01 };
	/** DLE EOT 2: offline status */
	public static final byte[] DELETE_REQUEST = { 0x10, 0x04, 0x02 };
	/** ESC d 3: print and feed three lines */
	public static final byte[] FEED = { 0x1b, 0x64, 0x03 };
	/** FF: print and return to standard mode */
	public static final byte[] FORM_FEED = { 0x0c };
	/** GS I 'A': firmware version */
	public static final byte[] REQUEST_A = { 0x1d, 0x49, 0x41 };
	/** GS I 'B': manufacturer */
	public static final byte[] REQUEST_B = { 0x1d, 0x49, 0x42 };
	/** GS I 'C': model name */
	public static final byte[] REQUEST_C = { 0x1d, 0x49, 0x43 };
	/** GS I 'E': printer type */
	public static final byte[] REQUEST_E = { 0x1d, 0x49, 0x45 };
	public static final byte[] REQUEST_MODEL_NAME = REQUEST_C;
	/** GS ( E, function 0x81: start and end sentinel of MSR track 1, 2 or 3 */
	public static final byte[] REQUEST_MSR_TRACK1_SENTINEL = { 0x1d, 0x28, 0x45, 0x02, 0x00, (byte) 0x81, 0x31 };
	public static final byte[] REQUEST_MSR_TRACK2_SENTINEL = { 0x1d, 0x28, 0x45, 0x02, 0x00, (byte) 0x81, 0x32 };
	public static final byte[] REQUEST_MSR_TRACK3_SENTINEL = { 0x1d, 0x28, 0x45, 0x02, 0x00, (byte) 0x81, 0x33 };
	/** ESC @: initialize the printer */
	public static final byte[] RESET = { 0x1b, 0x40 };

	private Command() {
	}
}
