package cz.cylelin.aevi.smartpos.wizard;

import cz.cylelin.aevi.smartpos.provider.ShopItemProvider;

/**
 * Contract for wizard steps: process() runs per step while moving through the wizard, then apply()
 * commits all collected data once at the end.
 */
public interface WizardFragment {

    /**
     * Apply changes to the data object provided by {@link cz.cylelin.aevi.smartpos.wizard.IWizardActivity}. The method {@link #apply(WizardData, cz.cylelin.aevi.smartpos.provider.ShopItemProvider)} get called AFTER
     * all {@link #process(WizardData)} methods were already called.
     * <p>
     * This is the right place to apply all configuration changes to the config data.
     *
     * @param wizardData   data about all user changes where 2nd dimension is name of individual method
     * @param itemProvider item provider of the application
     * </p>
     */
    void apply( WizardData wizardData, ShopItemProvider itemProvider );

    /**
     * Process changes of this fragment. This method is called BEFORE {@link #apply(WizardData, cz.cylelin.aevi.smartpos.provider.ShopItemProvider)} is called on the {@link cz.cylelin.aevi.smartpos.wizard.IWizardActivity}.
     * <p>
     * This is the place where user changes are evaluated and save to the data enter as argument. In {@link #apply(WizardData, cz.cylelin.aevi.smartpos.provider.ShopItemProvider)}
     * data save
     * <p>
     * Return integer value to determine the scenarion of following fragments:
     * <ul>
     *       <li><code>PROCESS_RESULT_CANCEL</code> - this is default implementation which do NOTHING </li>
     *       <li><code>PROCESS_RESULT_SKIP</code> - the fragment is skipped in the same way as the fragment was never called</li>
     *       <li><code>PROCESS_RESULT_DONE</code> - the wizard continues in the default way moving to next fragment</li>
     *       <li><code>PROCESS_RESULT_FINISH</code> - the result wizard changes are changed and the wizard finishes immediately</li>
     * </ul>
     *
     * @param wizardData data about all user changes where 2nd dimension is name of individual method
     * @return <code>WizardProcessResult</code> constant as return value
     */
    int process( WizardData wizardData );
}
