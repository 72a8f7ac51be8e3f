package cz.cylelin.aevi.smartpos.wizard;

import android.os.Handler;
import android.os.Message;

import cz.cylelin.smartpos.util.LogUtils;

import java.lang.ref.WeakReference;

/**
 * Monitor of language changes.
 */
class WizardLanguageHandler extends Handler
{
	private static final String TAG = LogUtils.getTag( WizardLanguageHandler.class );

	/**
	 * Held weakly so that queued messages do not keep the listener alive.
	 */
	private final WeakReference< LanguageChangeable > changeableRef;

	public WizardLanguageHandler( LanguageChangeable changeable )
	{
		changeableRef = new WeakReference<>( changeable );
	}

	@Override
	public void handleMessage( Message msg )
	{
		// for safe check activity reference if it was not garbage collected in meanwhile
		LanguageChangeable changeable = changeableRef.get();
		if ( changeable == null )
		{
			LogUtils.warn( TAG, "WizardActivity was garbage collected" );
		}
		else
		{
			switch ( msg.what )
			{
			case 1000: // language change
				// notify the listener that language was changed
				Object[] args = ( Object[] ) msg.obj;
				Language language = ( Language ) args[ 0 ];
				changeable.onLanguageChanged( language );
				LogUtils.verbose( TAG, "Language was changed to " + language );
				break;

			default:
				// ignore other events
				break;
			}
		}
	}
}
