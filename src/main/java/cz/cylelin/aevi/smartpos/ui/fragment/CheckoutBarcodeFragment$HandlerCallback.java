/*
 * Routes handler messages back to a checkout barcode fragment that it holds only weakly, so a
 * queued message cannot keep a destroyed fragment alive.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.os.Handler;
import android.os.Message;

import cz.cylelin.aevi.smartpos.adapter.CheckoutListAdapter$OnItemQuantityChanged$QuantityChange;
import cz.cylelin.smartpos.util.LogUtils;

import java.lang.ref.WeakReference;

class HandlerCallback implements Handler.Callback {

    private final WeakReference<CheckoutBarcodeFragment> fragmentRef;

    public HandlerCallback(final CheckoutBarcodeFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public boolean handleMessage(Message msg) {

        final CheckoutBarcodeFragment fragment = fragmentRef.get();

        if (fragment != null) {

            // Code 444 is the code the fragment passes on in onActivityCreated. Resetting the
            // selection as unchanged resumes the scanner.
            if (msg.what == 444) {
                fragment.resetSelection(CheckoutListAdapter$OnItemQuantityChanged$QuantityChange.QUANTITY_NOT_CHANGED);
            }

        } else {
            LogUtils.warn("HandlerCallback", "CheckoutBarcodeFragment was garbage collected. Unable to process message " +
                          msg);
        }
        // Every message counts as handled, including unknown codes and messages that arrive after
        // collection.
        return true;
    }
}
