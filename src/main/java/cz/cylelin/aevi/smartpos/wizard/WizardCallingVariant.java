/*
 * Lists the three ways a wizard step can be invoked; createView receives one of them.
 */
package cz.cylelin.aevi.smartpos.wizard;

public enum WizardCallingVariant {
    WIZARD_ON_DEMAND, WIZARD_FIRST, ONLY_FRAGMENT;
}
