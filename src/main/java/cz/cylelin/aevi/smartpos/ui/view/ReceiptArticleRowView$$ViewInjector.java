/*
 * Binds the five text views of a receipt article row, found through a Views.Finder in the given
 * source, and reset clears them all. Lookups run in a fixed order, and the first missing id throws
 * IllegalStateException naming the field. Fields before it stay assigned and later ones are left
 * untouched.
 */
package cz.cylelin.aevi.smartpos.ui.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.vf.cz.R;

public class ReceiptArticleRowView$$ViewInjector
{
  public static void inject(Views.Finder finder, final ReceiptArticleRowView rowView, Object source)
  {
    View nameView = finder.findById(source, R.id.article_name);
    if (nameView == null)
      throw new IllegalStateException("Required view with id '2131231164' for field 'articleName' was not found. If this field binding is optional add '@Optional'.");
    // Each cast to TextView throws ClassCastException if the id belongs to a view of another type.
    rowView.articleName = ((TextView)nameView);
    View countView = finder.findById(source, R.id.article_count);
    if (countView == null)
      throw new IllegalStateException("Required view with id '2131231165' for field 'articleCount' was not found. If this field binding is optional add '@Optional'.");
    rowView.articleCount = ((TextView)countView);
    View priceView = finder.findById(source, R.id.article_price_one);
    if (priceView == null)
      throw new IllegalStateException("Required view with id '2131231166' for field 'articlePriceOne' was not found. If this field binding is optional add '@Optional'.");
    rowView.articlePriceOne = ((TextView)priceView);
    View vatView = finder.findById(source, R.id.article_vat);
    if (vatView == null)
      throw new IllegalStateException("Required view with id '2131231167' for field 'articleVat' was not found. If this field binding is optional add '@Optional'.");
    rowView.articleVat = ((TextView)vatView);
    View totalPriceView = finder.findById(source, R.id.article_total_price);
    if (totalPriceView == null)
      throw new IllegalStateException("Required view with id '2131231168' for field 'totalPrice' was not found. If this field binding is optional add '@Optional'.");
    rowView.totalPrice = ((TextView)totalPriceView);
  }

  /**
   * After reset, every setter on the row throws NullPointerException until inject runs again.
   */
  public static void reset(ReceiptArticleRowView rowView)
  {
    rowView.articleName = null;
    rowView.articleCount = null;
    rowView.articlePriceOne = null;
    rowView.articleVat = null;
    rowView.totalPrice = null;
  }
}
