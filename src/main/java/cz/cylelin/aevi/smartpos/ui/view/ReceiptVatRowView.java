/*
 * A table row that shows one VAT line of a receipt through four text views, each set as ready-made
 * text. The views are bound in onFinishInflate, so every setter needs inflation to have finished
 * first.
 */
package cz.cylelin.aevi.smartpos.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Views;

public class ReceiptVatRowView extends TableRow
{
  TextView vat;

  TextView vatRate;

  TextView withoutVat;

  TextView withVat;

  public ReceiptVatRowView(Context context)
  {
    this(context, null);
  }

  public ReceiptVatRowView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate()
  {
    Views.inject(this);
  }

  public void setVatRate(CharSequence text)
  {
    this.vatRate.setText(text);
  }

  public void setVatValue(CharSequence text)
  {
    // This writes the vat view; the rate goes through setVatRate.
    this.vat.setText(text);
  }

  public void setWithVat(CharSequence text)
  {
    this.withVat.setText(text);
  }

  public void setWithoutVat(CharSequence text)
  {
    this.withoutVat.setText(text);
  }
}
