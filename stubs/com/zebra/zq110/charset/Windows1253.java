/*
 * Stand-in for the ZQ110 printer SDK's Windows-1253 charset (the vendor library is not to be had):
 * hands on to the JDK's windows-1253.
 */
package com.zebra.zq110.charset;

public class Windows1253 extends JdkCodePage {

	public Windows1253() {
		super("Windows1253", "windows-1253");
	}
}
