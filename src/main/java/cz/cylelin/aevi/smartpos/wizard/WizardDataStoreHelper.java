/*
 * Keeps one shared WizardData for the wizard, reachable through a lazily created single instance.
 * It starts with an empty WizardData, and setData replaces the whole object instead of merging
 * into it.
 */
package cz.cylelin.aevi.smartpos.wizard;

import cz.cylelin.smartpos.util.LogUtils;

class WizardDataStoreHelper {

    private static final String logTag = LogUtils.getTag( WizardDataStoreHelper.class );

    private static WizardDataStoreHelper instance = null;

    private WizardData data = new WizardData();

    /**
     * @return Singleton instance of WizardDataStoreHelper
     */
    public static WizardDataStoreHelper getInstance() {
        if ( instance == null ) {
            instance = new WizardDataStoreHelper();
        }
        return instance;
    }

    public void setData( WizardData data ) {
        this.data = data;
    }

    public WizardData getData() {
        return data;
    }
}
