/*
 * Stand-in for the ZQ110 printer SDK's Windows-1252 charset (the vendor library is not to be had):
 * hands on to the JDK's windows-1252.
 */
package com.zebra.zq110.charset;

public class Windows1252 extends JdkCodePage {

	public Windows1252() {
		super("Windows1252", "windows-1252");
	}
}
