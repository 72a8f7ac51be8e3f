/*
 * Stand-in for the ZQ110 printer SDK's ConnectivityManager (the vendor library is not to be had):
 * the serial link to a Bluetooth printer over an RFCOMM socket. It reports to the given Handler
 * what the SDK's PrinterHandler reads: what 1 = connection state in arg1 (0 none, 1 connecting,
 * 2 connected) and what 2 = bytes read, their count in arg1 and the bytes in obj.
 */
package com.zebra.zq110.connectivity;

import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

public final class ConnectivityManager {

	/** the Bluetooth serial port profile */
	private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final Context context;
	private final Handler handler;
	private BluetoothSocket socket;
	/** the address of the printer whose connection is being opened, or null */
	private String connecting;

	public ConnectivityManager(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * Closes any open connection and connects to the printer on a thread of its own, which then
	 * reads what the printer sends until the connection ends. While the connection to this printer
	 * is still being opened, a repeated call does nothing.
	 */
	public void connect(final String address) {
		synchronized (this) {
			if (address.equals(connecting)) {
				return;
			}
			connecting = address;
		}
		reset();
		handler.obtainMessage(1, 1, -1).sendToTarget();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				open(address);
			}
		}, "printer-" + address);
		thread.setDaemon(true);
		thread.start();
	}

	private void open(String address) {
		BluetoothSocket opened;
		try {
			BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
			opened = manager.getAdapter().getRemoteDevice(address).createRfcommSocketToServiceRecord(SERIAL_PORT);
			opened.connect();
		} catch (IOException | RuntimeException e) {
			opened(address, null);
			handler.obtainMessage(1, 0, -1).sendToTarget();
			return;
		}
		opened(address, opened);
		handler.obtainMessage(1, 2, -1).sendToTarget();

		byte[] buffer = new byte[1024];
		try {
			InputStream in = opened.getInputStream();
			int count;
			while ((count = in.read(buffer)) > 0) {
				handler.obtainMessage(2, count, -1, Arrays.copyOf(buffer, count)).sendToTarget();
			}
		} catch (IOException e) {
			// connection lost
		}
		synchronized (this) {
			if (socket == opened) {
				reset();
			}
		}
	}

	private synchronized void opened(String address, BluetoothSocket opened) {
		if (address.equals(connecting)) {
			connecting = null;
		}
		if (opened != null) {
			socket = opened;
		}
	}

	public synchronized void write(byte[] data) {
		if (socket == null) {
			return;
		}
		try {
			OutputStream out = socket.getOutputStream();
			out.write(data);
			out.flush();
		} catch (IOException e) {
			reset();
		}
	}

	public void writeText(String text) {
		write(text.getBytes());
	}

	/**
	 * Closes the connection; when one was open, reports the state "none".
	 */
	public synchronized void reset() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// closed anyway
			}
			socket = null;
			handler.obtainMessage(1, 0, -1).sendToTarget();
		}
	}
}
