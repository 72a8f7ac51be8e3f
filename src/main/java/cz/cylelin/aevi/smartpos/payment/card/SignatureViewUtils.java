/*
 * Measures the signature area from the display width and the height of the activity's content
 * view; that height reads 0 until the view has been laid out.
 */
package cz.cylelin.aevi.smartpos.payment.card;

import android.app.Activity;
import android.content.Context;

/**
 * Size of the signature area on a tablet: the whole width of the screen and the height of the
 * activity's content.
 */
class SignatureViewUtils {

    static int getSignatureWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    static int getSignatureHeight(Activity activity) {
        return activity.findViewById(android.R.id.content).getHeight();
    }
}
