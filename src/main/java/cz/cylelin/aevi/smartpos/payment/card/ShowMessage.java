/*
 * An immutable pair of a text and a state layout model, posted for the current payment screen.
 * toString shows only the text, not the model.
 */
package cz.cylelin.aevi.smartpos.payment.card;

/**
 * Bus event: a text and state layout to show on the current payment screen.
 */
class ShowMessage {

    final CharSequence text;

    final StateLayoutModel layoutModel;

    ShowMessage(CharSequence text, StateLayoutModel layoutModel) {
        this.text = text;
        this.layoutModel = layoutModel;
    }

    @Override
    public String toString() {
        return "ShowMessage{text='" + text + "'}";
    }
}
