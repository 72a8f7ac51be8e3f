/*
 * Pauses scanning after a matched scan. On the UI thread, onPreExecute freezes the camera and
 * hands the task to the scanner's background fragment. doInBackground then sleeps scanDelay
 * milliseconds on a worker thread, and onPostExecute resumes scanning through ensureCurrency.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.os.AsyncTask;
import android.os.SystemClock;

class ScanDelayTask extends AsyncTask<Void, Void, Void> {

    final CheckoutBarcodeFragment fragment;

    ScanDelayTask(final CheckoutBarcodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Void doInBackground(Void... params) {
        SystemClock.sleep(fragment.scanDelay);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        fragment.ensureCurrency();
    }

    @Override
    protected void onPreExecute() {
        if (fragment.barScannerFragment != null) {
            fragment.barScannerFragment.getBackgroundFragment().setTaskDefault(this);

            // Freezes the scanner
            fragment.barScannerFragment.setCameraFrozen(true);
        }
    }
}
