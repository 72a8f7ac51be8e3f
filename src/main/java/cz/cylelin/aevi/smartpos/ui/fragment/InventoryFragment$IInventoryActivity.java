/*
 * Host-activity callbacks the inventory fragment calls: selected count, menu refresh, action-bar
 * state, ending edit mode, plus dialog-button routing.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import cz.cylelin.aevi.smartpos.model.InventoryActionBarModel;
import cz.cylelin.aevi.smartpos.ui.dialog.DialogButtonRouter;

public interface InventoryFragment$IInventoryActivity extends DialogButtonRouter {

    void setSelectedCount(int size);

    void invalidateOptionsMenu();

    InventoryActionBarModel getActionBarModel();

    void finishEditMode();
}
