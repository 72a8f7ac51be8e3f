/*
 * A receipt table row for one article that shows name, count, unit price, VAT and total price,
 * each set as ready-made text. The text views are bound in onFinishInflate, so every setter needs
 * inflation to have finished.
 */
package cz.cylelin.aevi.smartpos.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Views;

public class ReceiptArticleRowView extends TableLayout
{
  TextView articleCount;

  TextView articleName;

  TextView articlePriceOne;

  TextView articleVat;

  TextView totalPrice;

  public ReceiptArticleRowView(Context context)
  {
    this(context, null);
  }

  public ReceiptArticleRowView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate()
  {
    Views.inject(this);
  }

  public void setArticleCount(CharSequence text)
  {
    this.articleCount.setText(text);
  }

  public void setArticleName(CharSequence text)
  {
    this.articleName.setText(text);
  }

  public void setArticlePrice(CharSequence text)
  {
    this.articlePriceOne.setText(text);
  }

  public void setArticleVat(CharSequence text)
  {
    this.articleVat.setText(text);
  }

  public void setTotalPrice(CharSequence text)
  {
    this.totalPrice.setText(text);
  }

  public void setVatVisibility(boolean visible)
  {
    // 0 is View.VISIBLE and 4 is View.INVISIBLE, so a hidden VAT cell still keeps its space in the
    // table.
    this.articleVat.setVisibility(visible ? 0 : 4);
  }
}
