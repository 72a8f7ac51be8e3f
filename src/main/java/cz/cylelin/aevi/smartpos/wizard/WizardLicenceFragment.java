/*
 * Shows a licence text, given as a resource id in the fragment arguments, in a WebView. On first
 * creation it adds a controller fragment to load the text. The result arrives in onLicenceLoaded,
 * which either displays it or shows an error dialog whose result can finish the activity. The
 * loaded text is kept in saved state, so after recreation it is shown again without reloading.
 */
package cz.cylelin.aevi.smartpos.wizard;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.ui.dialog.DialogButtonRouter;
import cz.cylelin.aevi.smartpos.ui.fragment.BaseControllerFragment;
import cz.cylelin.aevi.smartpos.ui.fragment.BaseFragment;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.util.LogUtils;

public class WizardLicenceFragment extends BaseFragment {

	private static final String logTag = LogUtils.getTag( WizardLicenceFragment.class );

	private CharSequence licenceText;

	private LicenceHandler handler;

	private int licenceId;

	WebView licence;

	private void loadLicence() {
		// Added with only a tag and no container, so the controller fragment has no place in the
		// layout; it receives the licence id and 5000.
		final BaseControllerFragment fragment = LoadLicenceControllerFragment.newInstance( licenceId, 5000 );
		getFragmentManager().beginTransaction().add( fragment, "LoadLicenceControllerFragment" ).commit();
	}

	private void showLicence( CharSequence data ) {
		// Renders the licenceText field, not the argument, as UTF-8 HTML, so callers must set
		// licenceText first.
		licence.loadData( licenceText.toString(), "text/html; charset=UTF-8", null );
		licence.setBackgroundColor( getResources().getColor( R.color.transparent ) );
	}

	static WizardLicenceFragment newInstance( int licenceId ) {
		WizardLicenceFragment fragment = new WizardLicenceFragment();
		Bundle bndl = new Bundle();
		bndl.putInt( "licence", licenceId );
		fragment.setArguments( bndl );
		return fragment;
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		final View view = inflater.inflate( R.layout.fragment_wizard_licence, container, false );
		Views.inject( this, view );
		handler = new LicenceHandler( this );
		// Arguments must have been set by newInstance. The key is the same "licence" string used
		// for saved state, but it is read from a different bundle.
		licenceId = getArguments().getInt( "licence" );
		return view;
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		// Request code 1 is the one used for the error dialog in onLicenceLoaded; result code 2
		// from that dialog closes the whole activity.
		if ( requestCode == 1 ) {
			if ( resultCode == 2 ) {
				getActivity().finish();
			}
		}
	}

	void onLicenceLoaded( String data ) {
		LogUtils.verbose( logTag, "onLicenceLoaded with " + ( data == null ? "null" : "not null" ) + " licence text" );
		if ( data != null ) {
			licenceText = data;
			showLicence( data );
		} else {
			LogUtils.errorMessage( logTag, "Unable to read licence file from Resources-Raw. Licence file ID=" + licenceId );
			getDialogHolder().createErrorDialog( getString( R.string.error_occurred ), "Unable to read licence file" ).showForResult( this, 1 );
		}
	}

	@Override
	public int getTitleRes() {
		return R.string.licence_confirmation;
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState ) {
		// After the super call, the host activity, which must implement DialogButtonRouter, is
		// given a message obtained from the handler.
		super.onActivityCreated( savedInstanceState );
		( (DialogButtonRouter) getBaseActivity() ).dispatchMessage( handler.obtainMessage( 5000 ) );

		if ( savedInstanceState == null ) {
			loadLicence();
		} else {
			licenceText = savedInstanceState.getCharSequence( "licence" );
			showLicence( licenceText );
		}
	}

	@Override
	public void onSaveInstanceState( Bundle outState ) {
		super.onSaveInstanceState( outState );
		outState.putCharSequence( "licence", licenceText );

	}
}
