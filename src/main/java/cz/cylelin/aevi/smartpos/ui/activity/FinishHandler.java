/*
 * A Handler that finishes its ApiRequestActivity on FINISH_MESSAGE and ignores any other message
 * code.
 */
package cz.cylelin.aevi.smartpos.ui.activity;

import android.os.Handler;
import android.os.Message;

class FinishHandler extends Handler
{
	static final int FINISH_MESSAGE = 123;

	final ApiRequestActivity activity;

	FinishHandler(ApiRequestActivity activity)
	{
		// With no looper given, the handler runs on the looper of the thread that creates it.
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what) {
			case FINISH_MESSAGE:
				activity.finish();
				break;
		}
	}

}
