/*
 * Waits five seconds on a background thread, then posts a HideDialogTaskFinished event on the
 * SmartPosBus from the UI thread so subscribers can close a dialog.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.os.AsyncTask;
import android.os.SystemClock;

import cz.cylelin.smartpos.bus.SmartPosBus;

class SettingsIcmpFragment$2 extends AsyncTask<Void, Void, Void> {
    final SettingsIcmpFragment fragment;

    SettingsIcmpFragment$2(SettingsIcmpFragment fragment) {
        this.fragment = fragment;
    }

    protected Void waitBeforeHide(Void... p) {
        SystemClock.sleep(5000L);
        return null;
    }

    protected void hideDialogAfterWait(Void p) {
        // The task instance itself serves as the event id.
        SmartPosBus.getBus().post(new SettingsIcmpFragment$HideDialogTaskFinished(this));
    }

    @Override
    protected Void doInBackground(Void... p) {
        return this.waitBeforeHide(p);
    }

    @Override
    protected void onPostExecute(Void p) {
        this.hideDialogAfterWait(p);
    }
}
