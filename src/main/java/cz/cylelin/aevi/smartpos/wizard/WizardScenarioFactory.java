/*
 * Builds the ordered list of wizard step fragment classes for a country and calling variant, then
 * trims it to the device's mode. create maps the country to one of three internal builders and
 * wraps that builder in an anonymous public factory. On each getFragments call, the wrapper asks
 * the builder for the list and then drops the payment method step in standalone mode and the MCM
 * settings step in ICMP mode. Each builder returns a new ArrayList on every call, so these
 * removals never leak into later calls. Every list starts with the VAT settings step and ends with
 * the summary step.
 */
package cz.cylelin.aevi.smartpos.wizard;

import java.util.ArrayList;
import java.util.List;

import cz.cylelin.aevi.smartpos.model.CountryEnum;

/**
 * This factory creates proper wizard scenario.
 *
 */
class WizardScenarioFactory {

    /**
     * Interface of wizard scenario factory
     */
    public interface IWizardScenarioFactory {

        /**
         * Returns a list of wizard fragments
         *
         * @param wizardCallingVariant set a scenario; any variant other than WIZARD_FIRST leaves out most of the parts
         * @param isStandaloneMode     true if the device is in SLAM standard
         * @param isIcmp               true if the device is in ICMP standard
         * @return list of fragment wizard classes
         */
        List<Class<? extends AbsWizardFragment>> getFragments(WizardCallingVariant wizardCallingVariant, boolean isStandaloneMode, boolean isIcmp);
    }

    /**
     * Keeps the country-specific list building apart from the mode-based trimming, which the
     * wrapper in create applies the same way for every country.
     */
    private static interface IWizardScenarioFactoryInternal {
        List<Class<? extends AbsWizardFragment>> buildFragments(WizardCallingVariant vwizardCallingVariant);
    }

    /**
     * Only NLD, CZE, SVK and OTHER are accepted; any other constant reaches the default branch and
     * throws IllegalArgumentException, and a null country makes the enum switch throw
     * NullPointerException.
     */
    public static IWizardScenarioFactory create(final CountryEnum country) {

        // Declared final so the anonymous factory below can capture it.
        final IWizardScenarioFactoryInternal internalFactory;
        switch (country) {

            // NLD has no statements of its own and falls through to CZE, so both countries get the
            // non-fiscal builder.
            case NLD: // for now the same fpr NLD and CZE
            case CZE:
                internalFactory = new NonFiscalWizardFactory();
                break;

            case SVK:
                internalFactory = new FiscalWizardFactory();
                break;

            case OTHER:
                internalFactory = new OtherWizardFactory();
                break;

            default:
                throw new IllegalArgumentException("Could not create WizardScenarioFactory. Unsupported country " + country);
        }

        return new IWizardScenarioFactory() {

            @Override
            public List<Class<? extends AbsWizardFragment>> getFragments(WizardCallingVariant wizardCallingVariant, boolean isStandaloneMode, boolean isIcmp) {
                // Example: CZE with WIZARD_FIRST, standalone and ICMP both true gives VAT,
                // workshop, receipt format, payment method, ICMP, MCM, summary. After the two
                // removals below it becomes VAT, workshop, receipt format, ICMP, summary.
                List<Class<? extends AbsWizardFragment>> retval = internalFactory.buildFragments(wizardCallingVariant);

                // remove payment method fragment and onlt, if we are in slam mode
                if (isStandaloneMode) {
                    // List.remove(Object) drops the first matching element and returns false
                    // without changing anything if the class is absent. That is the case for any
                    // variant other than WIZARD_FIRST.
                    retval.remove(WizardPaymentMethodFragment.class);
                }
                // remove mcm settings and only if we are in ICMP mode
                if (isIcmp) {
                    retval.remove(WizardSettingsMcmFragment.class);
                }

                return retval;
            }
        };
    }

    /**
     * Non-fiscal order: VAT, workshop, receipt format, then the three first-run steps only for
     * WIZARD_FIRST, then summary.
     */
    static class NonFiscalWizardFactory implements IWizardScenarioFactoryInternal {
        public List<Class<? extends AbsWizardFragment>> buildFragments(WizardCallingVariant wizardCallingVariant) {

            List<Class<? extends AbsWizardFragment>> retval = new ArrayList<Class<? extends AbsWizardFragment>>();
            retval.add(WizardVATSettingsFragment.class);
            retval.add(WizardWorkshopSettingsFragment.class);
            retval.add(WizardReceiptFormatSettingsFragment.class);
            // Enum compared by identity; a null variant is simply not WIZARD_FIRST and gets the
            // short list.
            if (WizardCallingVariant.WIZARD_FIRST == wizardCallingVariant) {
                retval.add(WizardPaymentMethodFragment.class);
                retval.add(WizardSettingsIcmpFragment.class);
                retval.add(WizardSettingsMcmFragment.class);
            }
            retval.add(WizardSummaryFragment.class);

            return retval;
        }
    }

    /**
     * Same sequence as the non-fiscal builder but without the receipt format step.
     */
    static class FiscalWizardFactory implements IWizardScenarioFactoryInternal {
        public List<Class<? extends AbsWizardFragment>> buildFragments(WizardCallingVariant wizardCallingVariant) {

            List<Class<? extends AbsWizardFragment>> retval = new ArrayList<Class<? extends AbsWizardFragment>>();
            retval.add(WizardVATSettingsFragment.class);
            retval.add(WizardWorkshopSettingsFragment.class);
            if (WizardCallingVariant.WIZARD_FIRST == wizardCallingVariant) {
                retval.add(WizardPaymentMethodFragment.class);
                retval.add(WizardSettingsIcmpFragment.class);
                retval.add(WizardSettingsMcmFragment.class);
            }
            retval.add(WizardSummaryFragment.class);

            return retval;
        }
    }

    /**
     * Smallest scenario: VAT settings, the first-run steps only for WIZARD_FIRST, then summary.
     */
    static class OtherWizardFactory implements IWizardScenarioFactoryInternal {
        public List<Class<? extends AbsWizardFragment>> buildFragments(WizardCallingVariant wizardCallingVariant) {

            List<Class<? extends AbsWizardFragment>> retval = new ArrayList<Class<? extends AbsWizardFragment>>();
            retval.add(WizardVATSettingsFragment.class);
            if (WizardCallingVariant.WIZARD_FIRST == wizardCallingVariant) {
                retval.add(WizardPaymentMethodFragment.class);
                retval.add(WizardSettingsIcmpFragment.class);
                retval.add(WizardSettingsMcmFragment.class);
            }
            retval.add(WizardSummaryFragment.class);

            return retval;
        }
    }
}
