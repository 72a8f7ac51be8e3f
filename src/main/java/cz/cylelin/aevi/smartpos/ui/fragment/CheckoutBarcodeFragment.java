/*
 * Runs the camera checkout screen, where a hosted scanner fragment publishes scanned codes on the
 * bus and each code is looked up by EAN. A hit goes to askQuantity, and handleQuantityEntry adds
 * one unit. When the quantity changes, the list is reloaded, a tone plays, and ScanDelayTask
 * freezes the camera for scanDelay before scanning resumes; when it does not change, scanning
 * resumes at once. onCreate reuses any scanner fragment already registered under its tag, so
 * recreation does not stack scanners. Unknown codes alternate between a silent retry and a warning
 * dialog.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import butterknife.Views;

import com.squareup.otto.Subscribe;

import cz.cylelin.aevi.smartpos.adapter.BarcodeCheckoutCartListAdapter;
import cz.cylelin.aevi.smartpos.adapter.CheckoutListAdapter$OnItemQuantityChanged$QuantityChange;
import cz.cylelin.aevi.smartpos.bus.BarCodeScanned;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;
import cz.cylelin.aevi.smartpos.ui.activity.CheckoutActivity;
import cz.cylelin.aevi.smartpos.ui.activity.CheckoutActivity.FragmentType;
import cz.cylelin.aevi.smartpos.ui.dialog.DialogButtonRouter;
import cz.cylelin.aevi.smartpos.ui.dialog.MessageDialogFragment$Builder;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class CheckoutBarcodeFragment extends CheckoutCartFragment implements CheckoutActivity.ICheckoutFragment {

    private static final String logTag = LogUtils.getTag(CheckoutBarcodeFragment.class);

    /**
     * Bound by the view injector; onCreateView makes it visible as the host of the scanner
     * fragment.
     */
    FrameLayout scanContainer;

    /**
     * Found by tag in onCreate or created in addScannerFragment, and null after onResetView. Every
     * use here checks for null.
     */
    BarScannerFragment barScannerFragment;

    /**
     * Pause in milliseconds that ScanDelayTask sleeps before scanning resumes; it is read from
     * settings on each onCreate.
     */
    long scanDelay;

    /**
     * Its callback holds this fragment only through a weak reference.
     */
    private Handler handler2 = new Handler(new HandlerCallback(this));

    /**
     * Starts true, and each misread flips it: miss one retries and sets it false, miss two shows
     * the dialog and sets it true. A successful lookup sets it back to true, and the value
     * survives recreation under the tryScanAgain key.
     */
    private boolean firstMisread = true;

    /**
     * Beeps on each matched scan; made on the first one and released when the fragment is destroyed.
     */
    private ToneGenerator toneGenerator;

    @Override
    protected int getMenuResId() {
        return R.menu.barcode_scan;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        Views.inject(this, rootView);

        scanContainer.setVisibility(View.VISIBLE);
        addScannerFragment();

        return rootView;
    }

    @Override
    protected ArrayAdapter<ArticleItem> createAdapter(List<ArticleItem> items) {
        return new BarcodeCheckoutCartListAdapter(
                getActivity(),
                items,
                itemBasket,
                this,
                transactionRequest,
                isSearchTab()
        );
    }

    @Override
    public FragmentType getFragmentType() {
        return FragmentType.BARCODE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        barScannerFragment = (BarScannerFragment) getFragmentManager()
                .findFragmentByTag("barcode_scan_fragment");

        scanDelay = SettingsHelper.getInstance().getCameraDelayValue();

        // With no saved state the cycle starts fresh. With saved state that lacks the key,
        // getBoolean's default of false makes the next misread show the dialog.
        firstMisread = savedInstanceState != null
                ? savedInstanceState.getBoolean("tryScanAgain", false) : true;
    }

    @Override
    protected void resetSelection(CheckoutListAdapter$OnItemQuantityChanged$QuantityChange quantityChange) {
        super.resetSelection(quantityChange);

        switch (quantityChange) {
            case QUANTITY_CHANGED:
                final List<ArticleItem> articles = new ArrayList<>();
                // Rebuilds the list from the basket into a new list before showing it.
                loadItems(articles);
                showItems(articles);

                if (toneGenerator == null) {
                    toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
                }
                // Duration argument is 200 ms, and the delay task starts right after.
                toneGenerator.startTone(93, 200);

                // The thread pool executor runs this sleep alongside other AsyncTasks instead of
                // queuing it behind them on the default serial executor.
                new ScanDelayTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case QUANTITY_NOT_CHANGED:
                // No quantity change means no pause, so scanning resumes immediately.
                ensureCurrency();
        }
    }

    @Override
    public void onResetView() {
        // The null check makes repeated calls harmless. Nulling the field lets the next
        // addScannerFragment create a fresh scanner.
        if (barScannerFragment != null) {
            LogUtils.verbose(logTag, "onRemove → barScannerFragment will be removed");
            getFragmentManager()
                    .beginTransaction()
                    .remove(barScannerFragment)
                    .commit();
            barScannerFragment = null;
        }
    }

    @Override
    protected void handleQuantityEntry(ArticleItem selectedItem, int quantityChange) {
        // Applies a change of ONE to the selectedItem field last set by onBarCodeScanned. The
        // outcome goes to resetSelection, which either reloads and pauses or resumes scanning.
        resetSelection(changeQuantity(this.selectedItem, ONE));
    }

    @Override
    public int getTitleRes() {
        return R.string.scan_bar_code;
    }

    /**
     * Chooses the adapter's row layout: tablets reuse the cart row layout, other devices get the
     * barcode-specific one.
     */
    private int isSearchTab() {
        return getResources().getBoolean(R.bool.isTablet) ? R.layout.checkout_drawer_cart_item
                : R.layout.checkout_drawer_cart_item_barcode;
    }

    /**
     * Resumes the scanner if one is attached. It is reached after a first misread, after an
     * unchanged quantity, and after the scan delay.
     */
    final void ensureCurrency() {
        if (barScannerFragment != null) {
            barScannerFragment.resumeScanning();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // After the parent's setup, message 444 goes to the activity's dispatchMessage.
        // HandlerCallback answers that code with resetSelection(QUANTITY_NOT_CHANGED), which
        // resumes scanning.
        super.onActivityCreated(savedInstanceState);

        ((DialogButtonRouter) getActivity()).dispatchMessage(handler2.obtainMessage(444));

    }

    private void addScannerFragment() {
        // Skipped when onCreate found an existing fragment by tag, which keeps one scanner in the
        // container across recreation.
        if (barScannerFragment == null) {
            LogUtils.verbose(logTag, "creating new BarcodeScannerFragment");
            final FragmentTransaction transaction = getFragmentManager().beginTransaction();
            barScannerFragment = new BarScannerFragment();
            // This tag must match the one onCreate looks up, or restored scanners would be added
            // again.
            transaction.add(R.id.camera_container, barScannerFragment,
                    "barcode_scan_fragment").commit();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("tryScanAgain", firstMisread);
    }

    @Subscribe
    public void onBarCodeScanned(BarCodeScanned event) {
        // Overwrites the shared selectedItem that handleQuantityEntry later reads; it is null when
        // no article has this EAN.
        selectedItem = inventoryProvider.getItemByEan(event.value);

        LogUtils.verbose(logTag,
                         "onBarCodeScanned with event " + event + ". Item with this code " +
                         (selectedItem == null ? "does not exist" : "is " + selectedItem));

        if (selectedItem != null) {
            askQuantity(selectedItem);
            // A hit restarts the misread cycle.
            firstMisread = true;
        } else {
            if (firstMisread) {
                LogUtils.verbose(logTag, "Starting scanning again because this was first misread.");
                ensureCurrency();
            } else {
                LogUtils.verbose(logTag, "Second misread - displaying info dialog");

                // Scanning is not resumed on this path. The dialog's positive action carries code
                // 444, the same code HandlerCallback maps to resuming.
                new MessageDialogFragment$Builder()
                        .setIcon(R.drawable.ic_action_warning)
                        .setTitle(getString(R.string.warning))
                        .setMessage(getString(R.string.no_article_with_the_ean, event.value))
                        .setPositiveAction(444)
                        .build()
                        .show(getFragmentManager(), "dialog");
            }

            firstMisread = !firstMisread;

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered only while resumed and unregistered in onPause, so onBarCodeScanned receives
        // scans only in that window.
        SmartPosBus.getBus().register(this);

        ((CheckoutActivity) getActivity()).setDrawerLocked(true);

        updateTitle();
        onItemBasketChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        SmartPosBus.getBus().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers fragments that never matched a code.
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }
}
