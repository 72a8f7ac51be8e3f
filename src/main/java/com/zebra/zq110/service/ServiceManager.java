/*
 * Sits between a PrinterHandler and a ConnectivityManager. Callers pass a numeric request type,
 * and the matching command bytes are written through the ConnectivityManager. For most types the
 * PrinterHandler is first given that type as its process state. Both helpers are built in the
 * constructor, the PrinterHandler first because the ConnectivityManager is handed it. Apart from
 * them, the only per-instance state is the model detected from a device name and the last code
 * page sent, which reset() puts back to -1.
 */
package com.zebra.zq110.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zebra.zq110.ZQ110;
import com.zebra.zq110.connectivity.ConnectivityManager;
import com.zebra.zq110.utility.Command;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 *
 * Title: ServiceManager<br>
 *
 * The ServiceManager class is used to manage data transfer
 * between the PrinterHandler and the ConnectivityManager.
 */
public final class ServiceManager {
	/*=================	define value	========================*/
	private static final String TAG = "ServiceManager";
	/**	DEBUG True for debugging mode */
	public static final boolean DEBUG = ZQ110.DEBUG;

	/*=================	initialize value	====================*/
	private final int INDEX;
    /**
     * Shared with PrinterHandler and ConnectivityManager; HANDLER is also used directly to post
     * message 13 when a firmware file cannot be opened.
     */
    private Context CONTEXT = null;
    private Handler HANDLER = null;

	/*=================	use class	============================*/
	private PrinterHandler printerHandler = null;
	private ConnectivityManager connectivityManager = null;

	/*=================	define variable	====================*/
	private int printerModel;
	/**
	 * Stays -1 until sendSetting type 8 sends a code page; reset() sets it back to -1.
	 */
	private int codePage = -1;

	/**
	 * set context
	 * @param index int index
     * @param context Context
     * @param handler Handler
     * @param looper Looper
	 */
	public ServiceManager(final int index, final Context context, final Handler handler, final Looper looper){
		CONTEXT = context;
		HANDLER = handler;
		INDEX = index;
		// A non-null looper selects the PrinterHandler constructor that takes it; otherwise the
		// looper-less constructor is used.
		if(looper != null){
			printerHandler = new PrinterHandler(this, CONTEXT, HANDLER, looper);
		}else{
			printerHandler = new PrinterHandler(this, CONTEXT, HANDLER);
		}
		// Must come after printerHandler is assigned, because the ConnectivityManager is given
		// that handler.
		connectivityManager = new ConnectivityManager(CONTEXT, printerHandler);
	}

	int getIndex(){
		return INDEX;
	}

	/**
	 * Opens the connection to the printer with the given Bluetooth address.
	 * @param address String Bluetooth address
	 */
	public void connect(String address){
		connectivityManager.connect(address);
	}

	public void sendSetting(int type, int param){
		// Types without a case are ignored: nothing is written and the process state is not
		// touched.
		switch(type){
		case 3:
			printerHandler.setProcessState(type);
			connectivityManager.write(Command.DELETE_REQUEST);
			break;
		case 4:
			printerHandler.setProcessState(type);
			connectivityManager.write(Command.CANCEL_REQUEST);
			break;
		case 5:
            // This buffer is kept only when param is not 'A', 'B', 'C' or 'E'; in that case a
            // zero-filled array of Command.BEEP's length is written.
            ByteBuffer buffer = ByteBuffer.allocate(Command.BEEP.length);
			switch(param){
			case 'A':
				buffer = ByteBuffer.wrap(Command.REQUEST_A);
				break;
			case 'B':
				buffer = ByteBuffer.wrap(Command.REQUEST_B);
				break;
			case 'C':
				buffer = ByteBuffer.wrap(Command.REQUEST_C);
				break;
			case 'E':
				buffer = ByteBuffer.wrap(Command.REQUEST_E);
				break;
			}
			printerHandler.setProcessState(type);
			connectivityManager.write(buffer.array());
			break;
		case 8:
			// code page command followed by the code page number
			codePage = param;
            ByteBuffer codepageBuffer = ByteBuffer.allocate(Command.CODE_PAGE.length + 1);
			codepageBuffer.put(Command.CODE_PAGE);
			// The cast keeps only the low 8 bits: param 17 sends Command.CODE_PAGE followed by
			// 0x11, while codePage keeps the full int. This type leaves the process state
			// unchanged.
			codepageBuffer.put((byte) codePage);
			connectivityManager.write(codepageBuffer.array());
			break;
		case 9:
			printerHandler.setProcessState(type);
			connectivityManager.write(Command.RESET);
			break;
		case 15:
			printerHandler.setProcessState(type);
			connectivityManager.write(Command.CUT);
			break;
		case 16:
			printerHandler.setProcessState(type);
			connectivityManager.write(Command.FEED);
			break;
		}
	}

	public void sendData(int type, byte[] param){
		switch(type){
		case 7:
			printerHandler.setProcessState(type);
			connectivityManager.write(param);
			break;
		case 10:
			printerHandler.setProcessState(type);
			connectivityManager.write(param);
			// Types 10 and 11 both append Command.REQUEST_B after the caller's bytes.
			connectivityManager.write(Command.REQUEST_B);
			break;
		case 11:
			printerHandler.setProcessState(type);
			connectivityManager.write(param);
			connectivityManager.write(Command.REQUEST_B);
			break;
		case 12:
			// param holds the path of a firmware file
			String filePath = new String(param);
			if(filePath.endsWith("bin") || filePath.endsWith("fls")){
				File file = new File(filePath);

				InputStream input = null;
				try{
					input = new FileInputStream(file);
				}catch(FileNotFoundException e){
					e.printStackTrace();
					// The break leaves the switch, so nothing is written and the process state is
					// not changed.
					HANDLER.obtainMessage(13).sendToTarget();
					break;
				}

				int length = 0;
				try{
					// available() gives the size of the array filled by the single read below.
					length = input.available();
				}catch(IOException e){
					e.printStackTrace();
					try {
						input.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					break;
				}

				byte[] temp = new byte[length];
				try{
					input.read(temp);
				}catch(IOException e){
					e.printStackTrace();
					break;
				}finally{
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				connectivityManager.write(temp);
				// Unlike the other types, the state is set after the write.
				printerHandler.setProcessState(12);
			}
			break;
		case 13:
			printerHandler.setProcessState(type);
			connectivityManager.write(param);
			break;
		}
	}

	public void sendText(String text){
		connectivityManager.writeText(text);
	}

	public void sendBytes(byte[] bytes, boolean waitForResponse){
		if(bytes != null){
			// Arrays.equals compares contents, so any array holding the same bytes as
			// Command.FORM_FEED sets state 0 before it is written.
			if(Arrays.equals(bytes, Command.FORM_FEED)){
				printerHandler.setProcessState(0);
			}
			connectivityManager.write(bytes);
			// With waitForResponse the state becomes 1 and Command.REQUEST_B is written after the
			// bytes; a null array does nothing at all.
			if(waitForResponse){
				printerHandler.setProcessState(1);
				connectivityManager.write(Command.REQUEST_B);
			}
		}
	}

	public void reset(){
		codePage = -1;
		// The handler state is cleared before the connection is reset.
		printerHandler.resetState();
		connectivityManager.reset();
	}

	boolean detectModel(String name){
		// The first name found wins. If neither name appears, printerModel keeps its previous
		// value and false is returned; a null name throws NullPointerException.
		if(name.indexOf("ZQ110") >= 0){
			printerModel = 110;
			if(DEBUG){Log.d(TAG, "ZQ110");}
		}else if(name.indexOf("EM220II") >= 0){
			printerModel = 2202;
			if(DEBUG){Log.d(TAG, "EM220II");}
		}else{
			return false;
		}
		return true;
	}

	public int getPrintWidth(){
		// Returns 384 whichever model detectModel recorded.
		return 384;
	}

	/**
	 * Obtain code page used on printer.
	 * Note: when no code page has been sent, -1 is returned.
	 * @return int code page
	 */
	public int getCodePage(){
		if(DEBUG){Log.d(TAG, "getCodePage(): " + codePage);}
		return codePage;
	}
}
