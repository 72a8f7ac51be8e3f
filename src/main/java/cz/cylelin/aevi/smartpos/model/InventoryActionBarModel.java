/*
 * Holds three independent mode flags for the inventory action bar and carries them through a
 * Parcel as three ints in a fixed order.
 */
package cz.cylelin.aevi.smartpos.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Inventory action bar model
 */
public class InventoryActionBarModel implements Parcelable {

    private boolean selectionMode;
    private boolean editMode;
    /**
     * The setters do not tie the flags together, so editModeExistingItem can be true while
     * editMode is false.
     */
    private boolean editModeExistingItem;

    public InventoryActionBarModel() {
    }

    /**
     * Must read the flags in the same order writeToParcel writes them: selection, then edit, then
     * edit of an existing item. Any non-zero int reads as true.
     */
    InventoryActionBarModel(Parcel in) {
        selectionMode = in.readInt() != 0;
        editMode = in.readInt() != 0;
        editModeExistingItem = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public boolean isEditModeExistingItem() {
        return editModeExistingItem;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setEditModeExistingItem(boolean editModeExistingItem) {
        this.editModeExistingItem = editModeExistingItem;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag becomes 1 or 0. Swapping these lines without changing the constructor would
        // swap the restored modes.
        dest.writeInt(selectionMode ? 1 : 0);
        dest.writeInt(editMode ? 1 : 0);
        dest.writeInt(editModeExistingItem ? 1 : 0);
    }

    public static final Parcelable.Creator<InventoryActionBarModel> CREATOR
            = new Parcelable.Creator<InventoryActionBarModel>() {
        @Override
        public InventoryActionBarModel createFromParcel(Parcel in) {
            return new InventoryActionBarModel(in);
        }

        @Override
        public InventoryActionBarModel[] newArray(int size) {
            return new InventoryActionBarModel[size];
        }
    };
}
