/*
 * Builds a vertical layout of two child views in its constructor and fills them from a
 * TransactionReceipt on each setReceipt call. The logo view is shown only when the receipt carries
 * a bitmap. The text view uses a monospace face so that columns in the receipt text stay aligned.
 */
package cz.cylelin.aevi.smartpos.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.cylelin.aevi.smartpos.model.transaction.TransactionReceipt;

/**
 * Shows a receipt as it is printed: the logo, when the receipt has one, above the text in a
 * fixed-width font.
 */
public class ReceiptView extends LinearLayout {

	private final ImageView logoView;

	private final TextView textView;

	public ReceiptView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		logoView = new ImageView(context);
		// Hidden until a receipt with a logo bitmap arrives, so a receipt without a logo takes no
		// space above the text.
		logoView.setVisibility(GONE);
		LayoutParams logoParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		logoParams.gravity = Gravity.CENTER_HORIZONTAL;
		addView(logoView, logoParams);
		textView = new TextView(context);
		textView.setTypeface(Typeface.MONOSPACE);
		addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setReceipt(TransactionReceipt receipt) {
		// A logo object without a bitmap counts as no logo.
		if (receipt.getLogo() != null && receipt.getLogo().getBitmap() != null) {
			logoView.setImageBitmap(receipt.getLogo().getBitmap());
			logoView.setVisibility(View.VISIBLE);
		} else {
			// Dropping the old bitmap keeps a reused view from still showing the previous
			// receipt's logo.
			logoView.setImageDrawable(null);
			logoView.setVisibility(View.GONE);
		}
		textView.setText(receipt.getText());
	}
}
