/*
 * Stand-in for the ZQ110 printer SDK's Windows-1257 charset (the vendor library is not to be had):
 * hands on to the JDK's windows-1257.
 */
package com.zebra.zq110.charset;

public class Windows1257 extends JdkCodePage {

	public Windows1257() {
		super("Windows1257", "windows-1257");
	}
}
