/*
 * Click listener base that carries a view id for subclasses to read in onClick.
 */
package cz.cylelin.aevi.smartpos.ui.helper;

import android.view.View;

public abstract class OnClickIdListener implements View.OnClickListener {

    public final int viewId;

    public OnClickIdListener(int viewId) {
        this.viewId = viewId;
    }
}
