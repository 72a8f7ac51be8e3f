/*
 * Stand-in for the ZQ110 printer SDK's Windows-1250 charset (the vendor library is not to be had):
 * hands on to the JDK's windows-1250.
 */
package com.zebra.zq110.charset;

public class Windows1250 extends JdkCodePage {

	public Windows1250() {
		super("Windows1250", "windows-1250");
	}
}
