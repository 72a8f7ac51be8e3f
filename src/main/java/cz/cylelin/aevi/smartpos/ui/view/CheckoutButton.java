/*
 * A clickable frame that shows either a nothing-selected panel or an amount panel with a label.
 * Its child views are bound in onFinishInflate, so every other method needs inflation to have
 * finished first. showNothingSelected and setAmount switch panels and stamp lastChangeTime. That
 * stamp is saved with the state, so a restore older than the newest change is ignored.
 */
package cz.cylelin.aevi.smartpos.ui.view;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Views;

import cz.cylelin.smartpos.util.LogUtils;

public class CheckoutButton extends FrameLayout {

	private static final String TAG = LogUtils.getTag(CheckoutButton.class);

	View nothingSelected;

	View sumLayout;

	View background;

	TextView amountLabel;

	/**
	 * Wall-clock milliseconds of the last panel switch. It stays 0 until the first switch, so
	 * before then any saved state with a non-negative timestamp is restored.
	 */
	private long lastChangeTime;

	public CheckoutButton(Context context) {
		this(context, null);
	}

	public CheckoutButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CheckoutButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	public void showNothingSelected() {
		nothingSelected.setVisibility(View.VISIBLE);
		// INVISIBLE keeps the amount panel's space in the layout, unlike setAmount, which uses
		// GONE for the other panel.
		sumLayout.setVisibility(View.INVISIBLE);
		lastChangeTime = System.currentTimeMillis();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Views.inject(this);
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof CheckoutButton$SavedState)) {
			super.onRestoreInstanceState(state);
		} else {
			CheckoutButton$SavedState savedState = (CheckoutButton$SavedState) state;
			super.onRestoreInstanceState(savedState.getSuperState());

			// a state saved before the last change is stale and would overwrite newer content
			if (savedState.timestamp < lastChangeTime) {
				// For example, a state saved with timestamp 1000, followed by setAmount stamping
				// 2000, gives 1000 < 2000 here, so the newer amount stays on screen.
				LogUtils.warn(TAG, "Saved timestamp (" + savedState.timestamp + ") is lower than current state (" + lastChangeTime + "). We will not restore the old state");
			} else {
				LogUtils.verbose(TAG, "Restoring checkout button state with state " + state);
				amountLabel.setText(savedState.amount);
				sumLayout.setVisibility(savedState.sumLayoutVisibility);
				nothingSelected.setVisibility(savedState.nothingSelectedVisibility);
			}
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		CheckoutButton$SavedState savedState = new CheckoutButton$SavedState(superState);
		savedState.amount = amountLabel.getText();
		savedState.sumLayoutVisibility = sumLayout.getVisibility();
		savedState.nothingSelectedVisibility = nothingSelected.getVisibility();
		savedState.timestamp = lastChangeTime;
		return savedState;
	}

	public void setAmount(CharSequence amount)
	{
		amountLabel.setText(amount);
		nothingSelected.setVisibility(View.GONE);
		sumLayout.setVisibility(View.VISIBLE);
		lastChangeTime = System.currentTimeMillis();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		background.setEnabled(enabled);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		// The listener is set on both this frame and the background child, so a click handled by
		// either one reaches the same listener.
		background.setOnClickListener(l);
	}
}
