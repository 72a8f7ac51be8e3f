/*
 * Contract for a screen hosting a draggable panel it can expand or collapse.
 */
package cz.cylelin.aevi.smartpos.transactions.history;

import android.view.View;

public interface SlidingPanelActivity {

  void setDragView(View dragView);

  void expandPanel();

  void collapsePanel();

}
