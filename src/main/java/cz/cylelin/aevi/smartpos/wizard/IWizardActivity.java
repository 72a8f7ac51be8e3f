package cz.cylelin.aevi.smartpos.wizard;

import cz.cylelin.aevi.smartpos.model.CountryEnum;
import cz.cylelin.aevi.smartpos.ui.dialog.DialogButtonRouter;

/**
 * Interface of the activity hosting the wizard fragments.
 */
public interface IWizardActivity extends DialogButtonRouter
{

	/**
	 * Shows next step after given number of steps.
	 * 
	 * @param jumpSize
	 *            number of steps to be skipped
	 */
	public void showStep( int jumpSize );

	/**
	 * Retrieves wizard data for given wizard fragment class.
	 * 
	 * @param wizardFragmentClass
	 *            one of the wizard fragment class
	 * @return wizard data for given fragment class
	 */
	public WizardData getWizardData( Class< ? extends AbsWizardFragment > wizardFragmentClass );

	/**
	 * Retrieves actual wizard-call variant
	 * 
	 * @return wizard-call variant
	 */
	public WizardCallingVariant getWizardCallingVariant();

	/**
	 * Starts another wizard query inside the same activity
	 * 
	 * @param blacklist
	 *            actual blacklist to be used in new wizard query
	 * @param nextClass
	 *            first wizard fragment to be entered
	 */
	public void startWizard( ScenarioBlacklist blacklist, Class< ? extends AbsWizardFragment > nextClass );

	/**
	 * Gets the country of the device.
	 * 
	 * @return actual country for the device
	 */
	public CountryEnum getCountry();

	/**
	 * Is the wizard ready to do main operations yet?
	 */
	public boolean isReady();

}
