/*
 * Stand-in for the ZQ110 printer SDK's entry class (the vendor library is not to be had). It drives
 * the SDK's own ServiceManager (in the tree), which sends ESC/POS to the printer through the
 * ConnectivityManager stand-in and reports to the caller's Handler: what 1 = connection state in
 * arg1 (0 none, 1 connecting, 2 connected, once the printer has told its model), what 2 with
 * arg1 2 = status flags in arg2 (0x04 cover open, 0x60 paper out), what 8 = the printer has
 * answered after data sent with getResponse, so it has printed them.
 */
package com.zebra.zq110;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.zebra.zq110.print.BitmapManager;
import com.zebra.zq110.property.CodePageManager;
import com.zebra.zq110.service.ServiceManager;

import java.nio.ByteBuffer;

public class ZQ110 {

	public static final boolean DEBUG = false;

	private final ServiceManager serviceManager;

	/**
	 * @param looper the looper the SDK handles the printer's answers on; null for the calling
	 *               thread's
	 */
	public ZQ110(Context context, Handler handler, Looper looper) {
		serviceManager = new ServiceManager(0, context, handler, looper);
	}

	public void connect(String address) {
		serviceManager.connect(address);
	}

	public void disconnect() {
		serviceManager.reset();
	}

	/**
	 * Asks the printer for its status; the answer comes as message 2 with arg1 2.
	 */
	public void getStatus() {
		serviceManager.sendSetting(3, 0);
	}

	/**
	 * Selects the printer's character code table; text is then encoded with it.
	 */
	public void setCodePage(int codePage) {
		serviceManager.sendSetting(8, codePage);
	}

	/**
	 * @param alignment 0 left, 1 center, 2 right
	 * @param attribute 0x10 emphasized, 0x20 reverse, 0x04 single or 0x08 double underline
	 * @param size      character size as for GS ! (0 normal)
	 */
	public void printText(String text, int alignment, int attribute, int size, boolean getResponse) {
		byte[] encoded = CodePageManager.encodeText(text, serviceManager.getCodePage());
		byte[] style = {
				0x1b, 'a', (byte) alignment,
				0x1b, 'E', (byte) ((attribute & 0x10) != 0 ? 1 : 0),
				0x1d, 'B', (byte) ((attribute & 0x20) != 0 ? 1 : 0),
				0x1b, '-', (byte) ((attribute & 0x08) != 0 ? 2 : (attribute & 0x04) != 0 ? 1 : 0),
				0x1d, '!', (byte) size };
		serviceManager.sendBytes(ByteBuffer.allocate(style.length + encoded.length).put(style).put(encoded).array(),
				getResponse);
	}

	/**
	 * @param width the printed width in dots, 0 for the bitmap's own; at most the paper's width
	 * @param level the brightness threshold in percent below which a dot is printed
	 */
	public void printBitmap(Bitmap bitmap, int alignment, int width, int level, boolean getResponse) {
		int dots = Math.min(width > 0 ? width : bitmap.getWidth(), serviceManager.getPrintWidth());
		byte[] image = BitmapManager.toPrintData(bitmap, dots, level, 24);
		serviceManager.sendBytes(ByteBuffer.allocate(3 + image.length)
				.put(new byte[] { 0x1b, 'a', (byte) alignment }).put(image).array(), getResponse);
	}
}
