package cz.cylelin.aevi.smartpos.payment;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cz.cylelin.aevi.smartpos.vf.cz.R;

/**
 * {@link android.widget.Toast} with a custom {@link android.view.View} whose text can be read back later.
 */
public class PrintingToast extends Toast {

    /** Text view of the custom layout. */
    private final TextView textView;

    /**
     * Creates a new instance of 'PrintingToast'.
     * @param context parent {@code Context}
     * @param text message to be displayed
     * @param parent {@link ViewGroup} to be used as parent for 'Toast'. When {@code NULL} no parent is used.
     */
    public PrintingToast(Context context, CharSequence text, ViewGroup parent) {
        // The toast keeps the application context, so a shown toast does not hold on to the
        // activity that created it.
        super(context.getApplicationContext());
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a non-null parent the layout is attached to it, and root is that parent rather than
        // the inflated view, so R.id.text is looked up inside the whole parent.
        View root = inflater.inflate(R.layout.print_toast_layout, parent);
        textView = (TextView) root.findViewById(R.id.text);

        setText(text);
        setView(root);
    }

    /**
     * Writes into the custom layout's text view instead of the standard toast view, which this
     * toast does not use.
     */
    @Override
    public void setText(CharSequence s) {
        textView.setText(s);
    }

    public CharSequence getText() {
        return textView.getText();
    }

    /**
     * Only a grabFocus toast is centred vertically; otherwise the gravity already set on the toast
     * is kept.
     */
    void showWithGravity(boolean grabFocus, int duration) {
        if (grabFocus) {
            setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        }

        setDuration(duration);
        show();
    }
}
