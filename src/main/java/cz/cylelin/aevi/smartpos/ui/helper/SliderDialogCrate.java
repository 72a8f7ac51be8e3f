/*
 * Mutable holder for a slider dialog's title, label, numeric value and position, filled through
 * setters and read back through getters without checks.
 */
package cz.cylelin.aevi.smartpos.ui.helper;

public class SliderDialogCrate {

    private CharSequence title;
    private CharSequence label;
    /**
     * sliderValue and sliderPosition are stored separately; no setter keeps the two in step.
     */
    private double sliderValue;
    private int sliderPosition;

    public CharSequence getTitle() {
        return title;
    }

    public void setSliderValue(double sliderValue) {
        this.sliderValue = sliderValue;
    }

    public void setSliderPosition(int sliderPosition) {
        this.sliderPosition = sliderPosition;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public CharSequence getLabel() {
        return label;
    }

    public void setLabel(CharSequence label) {
        this.label = label;
    }

    public int getSliderPosition() {
        return sliderPosition;
    }

    public double getSliderValue() {
        return sliderValue;
    }
}
