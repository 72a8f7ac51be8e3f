/*
 * Stand-in for the ZQ110 printer SDK's Windows-1254 charset (the vendor library is not to be had):
 * hands on to the JDK's windows-1254.
 */
package com.zebra.zq110.charset;

public class Windows1254 extends JdkCodePage {

	public Windows1254() {
		super("Windows1254", "windows-1254");
	}
}
