package cz.cylelin.aevi.smartpos.wizard;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.cylelin.aevi.smartpos.ui.fragment.BaseFragment;

/**
 * Base for wizard steps. The host activity must implement IWizardActivity, or the cast in onAttach
 * throws ClassCastException.
 */
public abstract class AbsWizardFragment extends BaseFragment implements WizardFragment
{
	protected IWizardActivity activity;

	private WizardData wizardData;

    public void onWizardShown() {
        // pass
    }

	/**
	 * Called by the wizard before this step's view is taken away. Steps whose layout holds a
	 * container fragment remove it here, so the layout can be inflated again later.
	 */
	public void removeContainerFragment()
	{
		// pass
	}

	/**
	 * Stores the step's current input into its wizard data, as process does, so that the input
	 * survives the activity being recreated.
	 */
	protected void applyWizardData( WizardData wizardData )
	{
		process( wizardData );
	}

	@Override
	public final View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// Needs activity, which onAttach sets. The data is looked up by the concrete fragment
		// class.
		wizardData = activity.getWizardData( this.getClass() );

		return createView( activity.getWizardCallingVariant(), wizardData, inflater, container, savedInstanceState );
	}

	protected abstract View createView( WizardCallingVariant callingVariant,
			WizardData wizardData,
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState );

	/**
	 * Called from {@link #onCreate(Bundle)} after the superclass call. Override in extending fragments instead of that final
	 * method.
	 */
	protected void onWizardInit()
	{
		// pass
	}

	@Override
	public void onAttach( Activity activity )
	{
		super.onAttach( activity );
		this.activity = ( IWizardActivity ) activity;
	}

	/**
	 * Final: subclasses hook in through onWizardInit, which runs after the superclass call.
	 */
	@Override
	public final void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		onWizardInit();
	}

	/**
	 * Called from {@link #onViewStateRestored(Bundle)} after the superclass call.
	 * 
	 * @param savedInstanceState
	 *            saved instance state, may be null on first create
	 * @param wizardData
	 *            all the wizard data model
	 */
	protected void onWizardRestore( Bundle savedInstanceState, WizardData wizardData )
	{
		// pass
	}

	@Override
	public final void onCreateOptionsMenu( Menu menu, MenuInflater inflater )
	{
		// The menu can be built before onCreateView, so the data is loaded lazily here.
		if ( wizardData == null )
			wizardData = activity.getWizardData( this.getClass() );

		createOptionsMenu( menu, inflater, wizardData );
	}

	/**
	 * Called by this class {@link #onCreateOptionsMenu(Menu, MenuInflater)} which is overridden as final - all changes
	 * to menu apply here.
	 * 
	 * @param menu
	 *            used menu
	 * @param inflater
	 *            menu inflater
	 * @param wd
	 *            all the wizard data model
	 */
	protected void createOptionsMenu( Menu menu, MenuInflater inflater, WizardData wd )
	{
		// pass
	}

	/**
	 * Called from {@link #onActivityCreated(Bundle)} after the superclass call.
	 * 
	 * @param savedInstanceState
	 *            saved instance state, may be null on first create
	 */
	protected void onWizardCreated( Bundle savedInstanceState )
	{
		// pass
	}

	@Override
	public void onDetach()
	{
		// Cleared before the superclass call. Later callbacks must not use activity.
		activity = null;
		super.onDetach();
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );
		onWizardCreated( savedInstanceState );
	}

	@Deprecated
	@Override
	public void onSaveInstanceState( Bundle savedInstanceState )
	{
		super.onSaveInstanceState( savedInstanceState );
		// Loaded lazily here as in onCreateOptionsMenu.
		if ( wizardData == null )
			wizardData = this.activity.getWizardData( this.getClass() );
		applyWizardData( wizardData );
	}

	@Override
	public final void onViewStateRestored( Bundle savedInstanceState )
	{
		super.onViewStateRestored( savedInstanceState );
		// Passes whatever wizardData holds. It is set only in onCreateView, onCreateOptionsMenu or
		// onSaveInstanceState, so it is null if none of them ran first.
		onWizardRestore( savedInstanceState, wizardData );
	}

}
