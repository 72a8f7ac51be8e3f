/*
 * Reads a raw licence resource into a String off the UI thread and hands it to the
 * LoadLicenceControllerFragment that started it. doInBackground reads through the application
 * context. onPostExecute passes the result, which may be null, to the fragment if it still exists.
 */
package cz.cylelin.aevi.smartpos.wizard;

import android.content.Context;
import android.os.AsyncTask;

import cz.cylelin.aevi.smartpos.util.ResourcesUtils;
import cz.cylelin.smartpos.util.LogUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

class LoadLicenceControllerFragment$LoadLicenceAsyncTask extends AsyncTask<Void, Void, String> {

    private final Context appContext;

    private final int licenceId;

    /**
     * Weak, so the task does not keep a destroyed fragment alive while the resource is being read.
     */
    private final WeakReference<LoadLicenceControllerFragment> fragmentRef;

    /**
     * Must be called while the fragment is attached to an activity, since getActivity() is
     * dereferenced to obtain the application context.
     */
    public LoadLicenceControllerFragment$LoadLicenceAsyncTask(LoadLicenceControllerFragment fragment, int licenceId) {
        this.fragmentRef = new WeakReference<LoadLicenceControllerFragment>(fragment);
        this.appContext = fragment.getActivity().getApplicationContext(); // used in background task, to be safe use application context instead
        this.licenceId = licenceId;
    }

    @Override
    protected String doInBackground(Void... params) {
        return loadLicenceText(params);
    }

    protected String loadLicenceText(Void... params) {
        String licence;
        try {
            licence = ResourcesUtils.readRawResource(appContext.getResources(), licenceId);
        } catch (IOException e) {
            // A read failure is not rethrown; null is returned and still delivered, so the
            // fragment receives a null text.
            licence = null;
            LogUtils.errorMessage(LoadLicenceControllerFragment.TAG, "Unable to read licence file from Resources-Raw. Licence file ID=" + licenceId);
        }
        return licence;
    }

    @Override
    protected void onPostExecute(String licence) {
        // delivers the loaded licence text on the UI thread
        deliverLicenceText(licence);
    }

    protected void deliverLicenceText(String licence) {
        LoadLicenceControllerFragment fragment = fragmentRef.get();
        // If the fragment has already been collected, the text is discarded after logging.
        if (fragment == null) {
            LogUtils.errorMessage(LoadLicenceControllerFragment.TAG, "LoadLicenceControllerFragment was garbage collected. Cannot display licence file");
        } else {
            fragment.onLicenceLoaded(licence);
        }
    }
}
