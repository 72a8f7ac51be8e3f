/*
 * Event telling listeners whether the goods list should be in edit mode (true) or not.
 */
package cz.cylelin.aevi.smartpos.bus;

public class GoodListEditModeEvent {
    public boolean editMode = false;
    public GoodListEditModeEvent(boolean mode){
        this.editMode = mode;
    }
}
