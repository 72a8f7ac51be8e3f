/*
 * Captures a customer's signature for a card payment and hands it to the hosting activity as a
 * bitmap. On phones the fragment forces landscape when attached and asks the activity to show it.
 * On tablets it sizes the signature wrapper to fixed dimensions after layout. The measured size is
 * cached in signatureSize and saved with instance state, so a recreated fragment reuses it. OK
 * renders the wrapper to a Bitmap and reports it with the "ok" result code through
 * DialogButtonRouter; Clear wipes the drawing.
 */
package cz.cylelin.aevi.smartpos.payment.card;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.cylelin.aevi.smartpos.ui.activity.BaseActivity;
import cz.cylelin.aevi.smartpos.ui.dialog.DialogButtonRouter;
import cz.cylelin.aevi.smartpos.ui.view.SignatureView;
import cz.cylelin.aevi.smartpos.util.MediaUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.util.LogUtils;

public class SignFragment extends AbstrStateLayoutFragment {

    static final String TAG = LogUtils.getTag(SignFragment.class);
    public SignatureView signatureView;
    public View signatureLayout;
    TextView priceText;
    TextView transactionIdText;
    /**
     * Width in x and height in y, in pixels. Null until measured on a tablet or restored from
     * saved state; a null value triggers a fresh measurement.
     */
    Point signatureSize;

    /**
     * Renders the whole wrapper layout, not only the SignatureView, so the bitmap has the
     * wrapper's current size.
     */
    private Bitmap captureSignature() {
        return MediaUtils.getViewBitmap(signatureLayout);

    }

    /**
     * Computes the width of the signature wrapper layout and, unless the device is in landscape,
     * its height from the space left by the overview label and the buttons.
     *
     * @param layoutParams
     * @param context
     * @return
     */
    private LinearLayout.LayoutParams measureSignatureLayout(LinearLayout.LayoutParams layoutParams, final Context context) {
        layoutParams.width = SignatureViewUtils.getSignatureWidth(context);
        // height is computed only when not in landscape
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            // The full height from SignatureViewUtils is reduced by the label and button row
            // heights. For example, 600 − 40 − 80 leaves 520. getView must be non-null, and the
            // heights are only meaningful once these views have been laid out.
            int height = SignatureViewUtils.getSignatureHeight(getBaseActivity());
            View fragmentView = getView();
            View label = fragmentView.findViewById(R.id.textview_customer_signature_overview);
            View buttons = fragmentView.findViewById(R.id.layout_customer_signature_buttons);
            height -= label.getHeight();
            height -= buttons.getHeight();
            layoutParams.height = height;
            layoutParams.weight = 0; // use the fixed height instead of the weight
        }

        return layoutParams;
    }

    /**
     * The "state" and "amount" keys match those used by ReceiptFragment.newInstance. "ok" is the
     * result code returned with the bitmap, and "transactionId" is shown by onStateChanged.
     */
    public static SignFragment newInstance(
        StateLayoutModel stateModel, CharSequence transactionInfo, CharSequence transactionId, int result_id_ok) {
        SignFragment result = new SignFragment();

        Bundle args = new Bundle();
        args.putInt("ok", result_id_ok);
        args.putCharSequence("transactionId", transactionId);

        args.putParcelable("state", stateModel);
        args.putCharSequence("amount", transactionInfo);

        result.setArguments(args);

        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // on phones the fragment forces landscape orientation
        final boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        if (!isTablet) {
            LogUtils.verbose(TAG, "Changing activity orientation to landscape, because we are running on phone");
            // for phone
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    protected void onStateChanged(StateLayoutModel model, String transactionInfo) {
        // The transaction info text is shown as the price line. The id always comes from the
        // arguments, whatever the model holds.
        priceText.setText(transactionInfo);
        transactionIdText.setText(getArguments().getCharSequence("transactionId"));
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment_icmp_sign, parent, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The drawing and the cached size go into the same bundle that onActivityCreated reads
        // back. signatureSize may be null here if it was never measured.
        signatureView.onSaveInstanceState(outState);
        outState.putParcelable("signatureSize", signatureSize);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        signatureView.setBackgroundColor(Color.WHITE);
        signatureView.requestFocus();
        // restore the drawn signature after rotation
        signatureView.onRestoreInstanceState(savedInstanceState);

        // On first creation the bundle is null, so signatureSize stays as it is and the tablet
        // path measures the layout.
        if (savedInstanceState != null) {
            signatureSize = savedInstanceState.getParcelable("signatureSize");
        }

        final BaseActivity baseActivity = getBaseActivity();

        final boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            // only for tablet
            signatureLayout.post(new Runnable() {
                @Override
                public void run() {

                    // post defers this until the view is laid out, so child heights are known. By
                    // then the fragment may be detached, which the null check catches.
                    final FragmentActivity activity = getActivity();

                    if (activity == null) {
                        LogUtils.warn(TAG, "Activity is null. The fragment is not attached. The device could be rotated. Skipping measuring of signature layout");
                        return;
                    }

                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) signatureLayout.getLayoutParams();
                    if (signatureSize == null) {
                        // compute
                        layoutParams = measureSignatureLayout(layoutParams, activity);
                    } else {
                        // use cached value (rotation changes)
                        layoutParams.width = signatureSize.x;
                        layoutParams.height = signatureSize.y;
                        layoutParams.weight = 0; // use the fixed height instead of the weight
                    }
                    signatureLayout.setLayoutParams(layoutParams);

                    // cache the resulting size once the layout has been applied
                    signatureLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            final FragmentActivity activity = getActivity();
                            if (activity == null) {
                                LogUtils.warn(TAG, "Activity is null. The fragment is not attached. The device could be rotated. SignatureSize will not be stored");
                                return;
                            }
                            // Reads the size the layout actually received, which may differ from
                            // the requested params, and caches it for saveInstanceState.
                            signatureSize = new Point(signatureLayout.getWidth(), signatureLayout.getHeight());
                            LogUtils.verbose(TAG, "Computed signature size w=" + signatureSize.x + "; h=" + signatureSize.y);
                        }
                    });

                }
            });

        } else {
            // for phone
            baseActivity.showFragment(this);
        }

    }

    /**
     * Only the clear and OK ids are handled; other views do nothing. OK needs the activity to
     * implement DialogButtonRouter, or the cast throws ClassCastException.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_clear:
                LogUtils.verbose(TAG, "Clear button pressed. Signature is clearing");
                signatureView.clear();
                break;
            case R.id.btn_ok:
                LogUtils.verbose(TAG, "OK button pressed. Bitmap will be send to the controller");
                DialogButtonRouter hooks = (DialogButtonRouter) getBaseActivity();
                Bitmap bitmap = captureSignature();
                hooks.onDialogResult(getArguments().getInt("ok"), bitmap);
                break;
        }
    }

    @Override
    public String toString() {
        // Returns just the simple class name, "SignFragment", instead of the default name-and-hash
        // form.
        return getClass().getSimpleName();
    }


}
