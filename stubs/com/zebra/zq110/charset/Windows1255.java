/*
 * Stand-in for the ZQ110 printer SDK's Windows-1255 charset (the vendor library is not to be had):
 * hands on to the JDK's windows-1255.
 */
package com.zebra.zq110.charset;

public class Windows1255 extends JdkCodePage {

	public Windows1255() {
		super("Windows1255", "windows-1255");
	}
}
