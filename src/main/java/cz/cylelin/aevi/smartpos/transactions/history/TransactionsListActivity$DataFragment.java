/*
 * Retains its own instance across activity recreation, so the activity finds the same object again
 * by its tag.
 */
package cz.cylelin.aevi.smartpos.transactions.history;

import android.os.Bundle;

import cz.cylelin.aevi.smartpos.ui.fragment.BackgroundEventsFragment;

public class TransactionsListActivity$DataFragment extends BackgroundEventsFragment {
    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setRetainInstance(true);
    }
}
