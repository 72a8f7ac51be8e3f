/*
 * Base for payment screens that show an amount and a state line described by a StateLayoutModel.
 * onCreateView inflates the subclass's content, binds the views, takes model and amount from the
 * arguments on first creation or from saved state later, and applies them. applyLayout can also be
 * called before views exist; it then only stores the values, which onCreateView applies once the
 * views are bound. onSaveInstanceState keeps both for recreation.
 */
package cz.cylelin.aevi.smartpos.payment.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.ui.fragment.BaseFragment;
import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;

public abstract class AbstrStateLayoutFragment extends BaseFragment implements StateLayoutFragment {

    protected StateLayoutModel stateModel;

    protected CharSequence amount;

    TextView priceView;

    View stateLine;

    TextView stateLabel;

    View rightArrow;

    View progressBar;

    View priceLine;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createContentView(inflater, container, savedInstanceState);
        //inject views
        Views.inject(this, view);
        // A model already set, for example by an earlier applyLayout call, takes priority over
        // arguments and saved state.
        if (stateModel == null) {
            if (savedInstanceState == null) {
                stateModel = getArguments().getParcelable("state");
                amount = getArguments().getCharSequence("amount");
            } else {
                stateModel = savedInstanceState.getParcelable("state");
                amount = savedInstanceState.getCharSequence("amount");
            }
        }
        String price = StringUtils.toStringSafe(amount, false);
        applyLayout(stateModel, price);
        return view;
    }

    /**
     * Create content view of this fragment
     */
    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState);

    @Override
    public final int getTitleRes() {
        // Falls back to R.string.payment when no "title" argument was given.
        return getArguments().getInt("title",  R.string.payment);
    }

    @Override
    public void applyLayout(StateLayoutModel model, String amount) {
        this.stateModel = model;
        this.amount = amount;
        // priceView is null until the views are bound, so before onCreateView the call only
        // records model and amount.
        if (priceView != null) {
            // Apply layout
            priceView.setText(amount);
            // Model getters are used as given: getLeft as the line colour, and getWidth, getTop
            // and getPaddingRight as visibility values passed to setVisibility.
            stateLine.setBackgroundColor(stateModel.getLeft());
            stateLabel.setText(stateModel.getText());
            rightArrow.setVisibility(stateModel.getWidth());
            progressBar.setVisibility(stateModel.getTop());
            priceLine.setVisibility(stateModel.getPaddingRight());
            // The subclass hook runs only when the views exist, after the shared views are
            // updated.
            onStateChanged(stateModel, amount);
        }
    }

    /**
     * Can be overwritten by subclasses to initialize or apply state changes to it's content view
     */
    protected void onStateChanged(StateLayoutModel model, String amount) {
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("state", stateModel);
        outState.putCharSequence("amount", amount);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
