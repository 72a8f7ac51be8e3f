/*
 * Tracks the terminal update state and starts an update by adding a TerminalUpdateFragment, with
 * done action 200, to the given FragmentManager.
 */
package cz.cylelin.aevi.smartpos.payment.card;

import android.support.v4.app.FragmentManager;

import cz.cylelin.smartpos.util.LogUtils;

class TerminalUpdateProcessor {

  private static final String TAG = LogUtils.getTag(TerminalUpdateProcessor.class);

  private TerminalUpdate state = TerminalUpdate.INIT;

  public TerminalUpdate getState() {
    return state;
  }

  public void runUpdate(FragmentManager fragmentManager) {
    LogUtils.verbose(TAG, "doUpdate");
    // DOING_UPDATE is set before the fragment is committed, so
    // TransactionFinishedHandler.isUpdateRequested already returns false.
    setState(TerminalUpdate.DOING_UPDATE);
    TerminalUpdateFragment fragment = TerminalUpdateFragment.newInstance(200);
    fragmentManager.beginTransaction().add(fragment, "update_fragment_tag").commit();
  }

  public void setState(TerminalUpdate state) {
    LogUtils.verbose(TAG, "Changing Terminal update from " + this.state + " to " + state);
    this.state = state;
  }
}
