/*
 * Android Handler that receives connection events and raw reads for one printer connection, tracks
 * which reply it awaits, and forwards results to uiHandler tagged with serviceManager.getIndex().
 * Reads (what 2) first pass through handleStatusPacket, which strips a leading 4-byte status
 * report; the rest goes to dispatchMessage2, which buffers bytes in receiveBuffer and switches on
 * processState. setProcessState selects the awaited reply; a completed reply usually returns
 * processState to 0, while states 3, 13, 17 and 18 chain to the next request. On connection the
 * model name and then the three track sentinels are requested before the UI learns of the
 * connection.
 */
package com.zebra.zq110.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zebra.zq110.ZQ110;
import com.zebra.zq110.property.MsrManager;
import com.zebra.zq110.utility.Command;
import com.zebra.zq110.utility.Utility;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

public final class PrinterHandler extends Handler {

	private ServiceManager serviceManager;
	private Handler uiHandler;
	/**
	 * Collects bits over the two one-byte replies of states 3 and 4; cleared only after state 4
	 * reports it.
	 */
	private int statusFlags;

	private final byte[] initialState = { 0x10, 0x00, 0x00, 0x0f };
	/**
	 * Baseline for change detection: a status report equal to lastStatus is not forwarded, so a
	 * first report matching initialState sends nothing.
	 */
	private byte[] lastStatus = new byte[initialState.length];

	/**
	 * Holds replies that may arrive split across reads; cleared when a reply is consumed, on
	 * overflow, or by setProcessState.
	 */
	private ByteBuffer receiveBuffer;

	/**
	 * Selects the reply dispatchMessage2 expects; 0 is idle, where buffered bytes are scanned for
	 * track data.
	 */
	private int processState = 0;

	private MsrManager msrManager;

	public PrinterHandler(ServiceManager serviceManager, Context context, Handler handler) {
		this.serviceManager = serviceManager;
		uiHandler = handler;
		processState = 0;
		msrManager = new MsrManager();

		for (int s = 0; s < lastStatus.length; s++) {
			lastStatus[s] = initialState[s];
		}

		receiveBuffer = ByteBuffer.allocate(1024);
	}

	public PrinterHandler(ServiceManager serviceManager, Context context, Handler handler, Looper looper) {
		super(looper);
		this.serviceManager = serviceManager;
		uiHandler = handler;
		processState = 0;
		msrManager = new MsrManager();

		for (int s = 0; s < lastStatus.length; s++) {
			lastStatus[s] = initialState[s];
		}

		receiveBuffer = ByteBuffer.allocate(1024);
	}

	private static final boolean debugEnabled = ZQ110.DEBUG;

	// Handles an automatic 4-byte status report and forwards changed status flags
	private boolean handleStatusPacket(byte[] message, int byteCount) {
		boolean result = false;
		// Recognised only at the start of a read, by byte 1 being 0 and byte 3 being 0x0f; it
		// returns true even when the status is unchanged, so the caller still strips those 4
		// bytes. Flags keep byte 0's bits 0x08, 0x20 and 0x40, and add 0x0c only when both of byte
		// 2's 0x0c bits are set: {0x48,0x00,0x0c,0x0f} gives 0x4c.
		if (byteCount >= 4 && message[1] == (byte) 0x00 && message[3] == (byte) 0x0f) {
			final byte[] status = Utility.copyOfRange(message, 0, 4);
			if (!Arrays.equals(status, lastStatus)) {
				lastStatus = status;

				int flags = 0;
				if ((lastStatus[0] & (byte) 0x08) == (byte) 0x08)
					flags |= 0x08;
				if ((lastStatus[0] & (byte) 0x20) == (byte) 0x20)
					flags |= 0x20;
				if ((lastStatus[0] & (byte) 0x40) == (byte) 0x40)
					flags |= 0x40;
				if ((lastStatus[1] & (byte) 0x20) == (byte) 0x20)
					flags |= 0x02;
				if ((lastStatus[1] & (byte) 0x40) == (byte) 0x40)
					flags |= 0x04;
				if ((lastStatus[2] & (byte) 0x0c) == (byte) 0x0c)
					flags |= 0x0c;
				
				uiHandler.obtainMessage(2, 6, flags, serviceManager.getIndex()).sendToTarget();
			}

			result = true;
		}
		return result;
	}

	/**
	 * Leaves receiveBuffer untouched; only setProcessState clears it.
	 */
	void resetState() {
		processState = 0;
		for (int s = 0; s < lastStatus.length; s++) {
			lastStatus[s] = initialState[s];
		}
	}

	/**
	 * Clearing keeps bytes from an earlier reply from being parsed as the start of the new one.
	 */
	void setProcessState(int process) {
		processState = process;
		((Buffer) receiveBuffer).clear();
	}

	public void dispatchMessage2(byte[] input) {
		// These states read input directly, so nothing is buffered for them.
		if (!(processState == 1 || processState == 3
				|| processState == 4
				|| processState == 7
				|| processState == 10
				|| processState == 11)) {
			// When input does not fit, the buffer is emptied and only the last count bytes are
			// kept: a 1500-byte input keeps its bytes 476 to 1499.
			if (input.length > receiveBuffer.remaining()) {
				((Buffer) receiveBuffer).clear();
			}
			int count = Math.min(input.length, receiveBuffer.remaining());
			receiveBuffer.put(input, input.length - count, count);
		}
		if (debugEnabled) {
			Log.d("PrinterHandler",
				"dispatchMessage(" + Utility.bytesToHex(input) + ")");
		    Log.d("PrinterHandler",
				"CurrentProcess: " + processState + ", ReceiveBuffer: "
						+ Utility.bytesToHex(Utility.copyOfRange(receiveBuffer.array(), 0, receiveBuffer.position())));
		}
		switch (processState) {
			case 0:
				// Idle: look for magnetic stripe track data
				boolean magneticReading = msrManager.parseMultiByteSentinel(Utility.copyOfRange(receiveBuffer.array(),
						0, receiveBuffer.position()));
				if (debugEnabled)
					Log.i("PrinterHandler", "MSR data: " + magneticReading);
				// The whole buffer is rescanned on every read, so track data split across reads is
				// found once its last part arrives, and a failed parse keeps the bytes. The
				// message comes from this handler, but uiHandler.sendMessage retargets it to
				// uiHandler.
				if (magneticReading) {
					Message message = obtainMessage(2, 14, -1, serviceManager.getIndex());
					Bundle bundle = new Bundle();
					byte[][] tracks = msrManager.getTracks();
					bundle.putByteArray("msr_track1", tracks[0]);
					bundle.putByteArray("msr_track2", tracks[1]);
					bundle.putByteArray("msr_track3", tracks[2]);
					message.setData(bundle);
					uiHandler.sendMessage(message);
					((Buffer) receiveBuffer).clear();
				}
				break;

			case 1:
				// Waiting for the manufacturer reply
				if (new String(input).trim().equals("_Zebra Technologies")) {
					// The match uses this read alone, so the whole reply must arrive in one read;
					// trim drops surrounding whitespace and control bytes.
					processState = 0;
					uiHandler.obtainMessage(8, serviceManager.getIndex()).sendToTarget();
				}
				break;

			case 3:
				// First status byte
				if (input.length == 1) {
					// Reads of any other length leave the state unchanged. Bits 0x04, 0x08, 0x20
					// and 0x40 go into statusFlags, then state 4 is set and passed to sendSetting.
					if ((input[0] & (byte) 0x04) == 0x04) {
						statusFlags |= 0x04;
					}
					if ((input[0] & (byte) 0x08) == 0x08) {
						statusFlags |= 0x08;
					}
					if ((input[0] & (byte) 0x20) == 0x20) {
						statusFlags |= 0x20;
					}
					if ((input[0] & (byte) 0x40) == 0x40) {
						statusFlags |= 0x40;
					}

					processState = 4;
					serviceManager.sendSetting(processState, 0);
				}
				break;

			case 4:
				// Second status byte
				if (input.length == 1) {
					// 0x60 is added only when both of its bits are set; the combined flags go out
					// as arg2 of what 2, arg1 2, and are then reset for the next query.
					if ((input[0] & (byte) 0x60) == (byte) 0x60) {
						statusFlags |= 0x60;
					}
					processState = 0;
					uiHandler.obtainMessage(2, 2, statusFlags, serviceManager.getIndex()).sendToTarget();

					statusFlags = 0;
				}
				break;

			case 5:
				// Printer id, framed by '_' and a terminating zero
				if (receiveBuffer.get(0) == (byte) 0x5f
						&& receiveBuffer.get(receiveBuffer.position() - 1) == (byte) 0x00) {
					processState = 0;
					// id is sized to the buffer minus one and copying stops at the first zero, so
					// the unused tail stays zero and trim removes it: '_','A','B',0 gives "AB".
					byte[] id = new byte[receiveBuffer.position() - 1];
					for (int r = 1; r < receiveBuffer.position()
							&& !(receiveBuffer.get(r) == (byte) 0x00); r++) {
						id[r - 1] = receiveBuffer.get(r);
					}
					String printerId = new String(id).trim();

					Message message = uiHandler.obtainMessage(2, 5, -1, serviceManager.getIndex());
					Bundle bundle = new Bundle();
					bundle.putString("printer_id", printerId);
					message.setData(bundle);
					uiHandler.sendMessage(message);

					((Buffer) receiveBuffer).clear();
				}
				break;

			case 7:
				// Direct I/O reply
				processState = 0;

				Message message = uiHandler.obtainMessage(2, 7, -1, serviceManager.getIndex());
				Bundle bundle = new Bundle();
				bundle.putByteArray("direct_io", input);
				message.setData(bundle);
				uiHandler.sendMessage(message);
				break;

			case 9:
				// NV image key codes, two ASCII digits each
				if (receiveBuffer.position() >= 4
						&& receiveBuffer.get(0) == (byte) 0x37
						&& receiveBuffer.get(1) == (byte) 0x72
						&& receiveBuffer.get(2) == (byte) 0x40
						&& receiveBuffer.get(receiveBuffer.position() - 1) == (byte) 0x00) {
					processState = 0;
					serviceManager.sendBytes(new byte[] { (byte) 0x06 }, false);
					// Keys are pairs of ASCII digits from index 3 up to the zero:
					// '0','1','1','2',0 gives 1 and 12. They are sorted, and with none found the
					// message goes out without a bundle.
					int i = 3;
					ArrayList<Integer> arrayList = new ArrayList<Integer>();

					while (i < receiveBuffer.position() - 1
							&& receiveBuffer.get(i) != (byte) 0x00) {
						int keyCode = 10 * (receiveBuffer.get(i) - 0x30) + (receiveBuffer.get(i + 1) - 0x30);
						arrayList.add(keyCode);
						i += 2;
					}

					Message nvImageMessage = uiHandler.obtainMessage(2, 9, -1, serviceManager.getIndex());
					if (arrayList.size() > 0) {
						int[] keyCodes = new int[arrayList.size()];
						for (int k = 0; k < keyCodes.length; k++) {
							keyCodes[k] = arrayList.get(k);
						}

						Arrays.sort(keyCodes);

						Bundle nvImageBundle = new Bundle();
						nvImageBundle.putIntArray("nv_image_key_codes", keyCodes);
						nvImageMessage.setData(nvImageBundle);
					}
					uiHandler.sendMessage(nvImageMessage);

					((Buffer) receiveBuffer).clear();
				}
				break;

			case 10:
				// Any read completes states 10 and 11; its content is not examined.
				processState = 0;

				uiHandler.obtainMessage(3, 10, -1, serviceManager.getIndex()).sendToTarget();
				break;

			case 11:
				processState = 0;

				uiHandler.obtainMessage(3, 11, -1, serviceManager.getIndex()).sendToTarget();
				break;

			case 13:
				// Model reply; on a match the track sentinels are requested next
				String receivedText = new String(receiveBuffer.array(), 0, receiveBuffer.position()).trim();
				if (receiveBuffer.get(0) == (byte) 0x5f
						&& receiveBuffer.get(receiveBuffer.position() - 1) == (byte) 0x00) {
					// A model that detectModel rejects sends nothing to the UI and calls
					// serviceManager.reset(); a match starts the chain through states 17, 18 and
					// 19.
					if (serviceManager.detectModel(receivedText)) {
						processState = 17;
						serviceManager.sendBytes(Command.REQUEST_MSR_TRACK1_SENTINEL, false);
					} else {
						processState = 0;
						serviceManager.reset();
					}
					((Buffer) receiveBuffer).clear();
				}
				break;

			case 15:
				// Needs exactly 4 buffered bytes; the status byte is sign-extended into arg2, so
				// 0x80 arrives as -128.
				if (receiveBuffer.position() == 4
						&& receiveBuffer.get(0) == (byte) 0x37
						&& receiveBuffer.get(1) == (byte) 0x45
						&& receiveBuffer.get(3) == (byte) 0x00) {
					byte status = receiveBuffer.get(2);
					processState = 0;
					uiHandler.obtainMessage(2, 15, status, serviceManager.getIndex()).sendToTarget();
					((Buffer) receiveBuffer).clear();
				}
				break;

			case 16:
				// Same layout as state 15 without the length check; byte 1 is compared unsigned.
				if (receiveBuffer.get(0) == (byte) 0x37
						&& (receiveBuffer.get(1) & 0xff) == 0x80
						&& receiveBuffer.get(3) == (byte) 0x00) {
					processState = 0;
					uiHandler.obtainMessage(2, 16, receiveBuffer.get(2), serviceManager.getIndex()).sendToTarget();
					((Buffer) receiveBuffer).clear();
				}
				break;

			case 17:
				// Track 1 sentinel
				if (receiveBuffer.get(0) == (byte) 0x37
						&& (receiveBuffer.get(1) & 0xff) == 0x81
						&& receiveBuffer.get(2) == (byte) 0x31
						&& receiveBuffer.get(receiveBuffer.position() - 1) == (byte) 0x00) {
					msrManager.setSentinel(Utility.copyOfRange(receiveBuffer.array(), 0, receiveBuffer.position()), 1);

					processState = 18;
					((Buffer) receiveBuffer).clear();
					serviceManager.sendBytes(Command.REQUEST_MSR_TRACK2_SENTINEL, false);
				}
				break;

			case 18:
				// Track 2 sentinel
				if (receiveBuffer.get(0) == (byte) 0x37
						&& (receiveBuffer.get(1) & 0xff) == 0x81
						&& receiveBuffer.get(2) == (byte) 0x32
						&& receiveBuffer.get(receiveBuffer.position() - 1) == (byte) 0x00) {
					msrManager.setSentinel(Utility.copyOfRange(receiveBuffer.array(), 0, receiveBuffer.position()), 2);

					processState = 19;
					((Buffer) receiveBuffer).clear();
					serviceManager.sendBytes(Command.REQUEST_MSR_TRACK3_SENTINEL, false);
				}
				break;

			case 19:
				// Track 3 sentinel; the connection is then reported as established
				if (receiveBuffer.get(0) == (byte) 0x37
						&& (receiveBuffer.get(1) & 0xff) == 0x81
						&& receiveBuffer.get(2) == (byte) 0x33
						&& receiveBuffer.get(receiveBuffer.position() - 1) == (byte) 0x00) {
					msrManager.setSentinel(Utility.copyOfRange(receiveBuffer.array(), 0, receiveBuffer.position()), 3);
					processState = 0;
					((Buffer) receiveBuffer).clear();
					// This is the state change with arg1 2 that handleMessage withheld, sent only
					// once all three sentinels are stored.
					uiHandler.obtainMessage(1, 2, -1,
							serviceManager.getIndex()).sendToTarget();
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				if (debugEnabled)
					Log.d("PrinterHandler", "MESSAGE_STATE_CHANGE: " + msg.arg1);
				// arg1 2 is not forwarded here; the UI sees it only from dispatchMessage2's state
				// 19. The sleep blocks this handler's thread for 100 ms, delaying every queued
				// message. 13 matches the dispatchMessage2 case that checks the model reply.
				if (msg.arg1 == 2) {
					try {
						Thread.sleep(100L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					serviceManager.sendData(13, Command.REQUEST_MODEL_NAME);
				} else {
					uiHandler.obtainMessage(msg.what, msg.arg1, msg.arg2, serviceManager.getIndex()).sendToTarget();
				}
				break;

			case 2:
				if (msg.arg1 > 0) {
					byte[] data = (byte[]) msg.obj;
					if (debugEnabled) {
						String readMessage = new String(data, 0, msg.arg1);
						Log.d("PrinterHandler",
							"[" + msg.arg1 + "] MESSAGE_READ: " + Utility.bytesToHex(Utility.copyOfRange(data, 0, msg.arg1)) + "\nreadMessage: "
									+ readMessage);
					}
					// arg1 is the byte count in msg.obj, and only those bytes are used. A status
					// report is stripped and any bytes after it are dispatched, so a read of
					// exactly 4 status bytes dispatches nothing.
					if (handleStatusPacket(data, msg.arg1)) {
						if (msg.arg1 > 4) {
							dispatchMessage2(Utility.copyOfRange(data, 4, msg.arg1));
						}
					} else {

						dispatchMessage2(Utility.copyOfRange(data, 0, msg.arg1));
					}

				}
				break;

			case 3:
				// Acts only while state 12 is pending; otherwise the event is dropped.
				if (processState == 12) {
					processState = 0;
					uiHandler.obtainMessage(3, 12, -1, serviceManager.getIndex()).sendToTarget();
				}
				break;

			case 4:
				Bundle bundle = msg.getData();
				String deviceName = bundle.getString("device_name");
				// Rewrapped in a new message whose obj is the connection index.
				Message deviceNameMessage = obtainMessage(4, serviceManager.getIndex());
				Bundle deviceNameBundle = new Bundle();
				deviceNameBundle.putString("device_name", deviceName);
				deviceNameMessage.setData(deviceNameBundle);
				uiHandler.sendMessage(deviceNameMessage);
				break;

			case 5:
				bundle = msg.getData();
				String toastText = bundle.getString("toast");
				Message toastMessage = obtainMessage(5, serviceManager.getIndex());
				Bundle toastBundle = new Bundle();
				toastBundle.putString("toast", toastText);
				toastMessage.setData(toastBundle);
				uiHandler.sendMessage(toastMessage);
				break;

			case 6:
				if (debugEnabled) {
					String cardId = (String) msg.obj;
					Log.d("PrinterHandler", cardId);
				}
				break;

			case 7:
			case 10:
			case 12:
				// Passed on with the same what and obj; arg1, arg2 and any bundle are dropped.
				uiHandler.obtainMessage(msg.what, msg.obj).sendToTarget();
				break;

			default:
				break;
		}
	}
}
