package cz.cylelin.aevi.smartpos.wizard;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Views;

/**
 * View displaying logo in wizard receipt step. Contains progress bar, logo view, and hint label.
 */
public class ReceiptLogoView extends RelativeLayout {

    View progressIndicator;

    ImageView logoImageView;

    View hintView;

    private Bitmap bitmap;

    public ReceiptLogoView(Context context) {
        super(context);
    }

    public ReceiptLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReceiptLogoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean hasBitmap() {
        return bitmap != null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binds the child views; until this runs the fields are null.
        Views.inject(this);
        // set pending bitmap now after fields are injected
        setBitmap(bitmap);
    }

    public void setBitmap(Bitmap bitmap) {
        // This dereferences logoImageView before its null check, so calling it before inflation
        // finishes throws.
        if (bitmap == null) {
            logoImageView.setVisibility(View.GONE);
        } else {
            logoImageView.setVisibility(View.VISIBLE);
        }

        // set pending bitmap which will be taken during onFinishInflate
        this.bitmap = bitmap;
        // view have been created, thus set the bitmap now and don't care about onFinishInflate
        if (logoImageView != null) {
            logoImageView.setImageBitmap(bitmap);
        }
    }

    public void setLoading(boolean loading) {
        // Needs the injected views, so call only after inflation.
        progressIndicator.setVisibility(loading ? VISIBLE: GONE);
    }
}
