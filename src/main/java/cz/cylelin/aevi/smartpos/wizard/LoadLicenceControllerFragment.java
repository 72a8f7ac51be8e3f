package cz.cylelin.aevi.smartpos.wizard;

import android.os.Bundle;

import cz.cylelin.aevi.smartpos.ui.activity.BaseActivity;
import cz.cylelin.aevi.smartpos.ui.dialog.DialogButtonRouter;
import cz.cylelin.aevi.smartpos.ui.fragment.BaseControllerFragment;
import cz.cylelin.smartpos.util.LogUtils;

public class LoadLicenceControllerFragment extends BaseControllerFragment {

    /**
     * The tag is built from the task class, so the fragment and its task log under one tag.
     */
    static final String TAG = LogUtils.getTag(LoadLicenceControllerFragment$LoadLicenceAsyncTask.class);

    LoadLicenceControllerFragment$LoadLicenceAsyncTask loadTask;

    /**
     * Create an instance of {@link LoadLicenceControllerFragment}.
     * @param resourceId Raw licence resource ID
     * @param onLoadingDoneAction Action constant, to which onLoadingDone callback will be returned
     */
    static BaseControllerFragment newInstance(int resourceId, int onLoadingDoneAction) {
        // Both values go into arguments so they survive the fragment being recreated.
        LoadLicenceControllerFragment fragment = new LoadLicenceControllerFragment();
        Bundle params = new Bundle();
        params.putInt("licence", resourceId);
        params.putInt("onLoadingDoneAction", onLoadingDoneAction);
        fragment.setArguments(params);
        return fragment;
    }

    void onLicenceLoaded(String licenceText) {
        LogUtils.verbose(TAG, "loadingDone, licence text " + (licenceText == null ? "is null" : "is not null"));
        BaseActivity activity = getBaseActivity();
        DialogButtonRouter router = (DialogButtonRouter) activity;
        // Passes the text, possibly null on a read failure, to the action code given at creation.
        router.onDialogResult(getArguments().getInt("onLoadingDoneAction"), licenceText);
        // Hands this fragment back to the activity once loading is done.
        activity.showControllerFragment(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // do not restart task if the impression of fragment was saved - asyntask should not be re-initiated
        if (savedInstanceState == null) {
            int resourceId = getArguments().getInt("licence");
            loadTask = new LoadLicenceControllerFragment$LoadLicenceAsyncTask(this, resourceId);
            loadTask.execute();
        }
    }
}
