/*
 * Bus event carrying an ActivationModel.Dialog to show or update, such as the one H posts while
 * activation is being cancelled.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import cz.cylelin.aevi.smartpos.model.ui.ActivationModel;

class SettingsIcmpFragment$ShowOrUpdateDialog {
    ActivationModel.Dialog dialog;

    public SettingsIcmpFragment$ShowOrUpdateDialog(ActivationModel.Dialog dialog) {
        this.dialog = dialog;
    }
}
