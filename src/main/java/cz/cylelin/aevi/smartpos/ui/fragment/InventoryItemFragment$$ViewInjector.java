/*
 * Binds the item form's views from an inflated layout to the fragment's fields, wires click
 * handling, and clears those fields again. inject looks up each view id through the finder, throws
 * an IllegalStateException naming the id and field when a view is absent, casts the view to the
 * field's declared type and stores it on the target. Seven of the views also get a click listener,
 * and each of them forwards to the fragment's single dispatcher, onExtendedDetailsHeadLayout,
 * which switches on the clicked view's id. reset nulls every field that inject sets, so the two
 * methods must list the same fields whenever a binding is added or removed.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.view.View;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.vf.cz.R;

/**
 * Holds only static methods and keeps no state of its own; the target fragment holds every
 * binding.
 */
public class InventoryItemFragment$$ViewInjector {
  /**
   * The fragment calls Views.inject(this, v) with its inflated root view, and that root is the
   * source searched here. Target and source must both be non-null, and the layout must contain
   * every id below. The parameter is final because the anonymous click listeners capture it.
   */
  public static void inject(final Views.Finder finder, final InventoryItemFragment target, Object source) {
    // One local is reused for every lookup, so each block must read and cast it before the next
    // findById overwrites it.
    View view;
    // Lookups run in a fixed order, and a missing view throws at once. Fields bound before the
    // failure keep their values, and later fields stay unset.
    view = finder.findById(source, R.id.fragment_item_scrollview);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + R.id.fragment_item_scrollview + "' for field 'scrollView' was not found. If this field binding is optional add '@Optional'.");
    }
    // The cast throws ClassCastException when the layout declares another widget type under this
    // id, so the layout and the field type must change together.
    target.scrollView = (android.widget.ScrollView) view;
    view = finder.findById(source, R.id.change_currency_warning);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + R.id.change_currency_warning + "' for field 'changeCurrencyWarning' was not found. If this field binding is optional add '@Optional'.");
    }
    target.changeCurrencyWarning = (android.widget.TextView) view;
    view = finder.findById(source, R.id.goods_item_name);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + R.id.goods_item_name + "' for field 'nameEditText' was not found. If this field binding is optional add '@Optional'.");
    }
    target.nameEditText = (android.widget.EditText) view;
    view = finder.findById(source, R.id.goods_item_price);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + R.id.goods_item_price + "' for field 'priceEditText' was not found. If this field binding is optional add '@Optional'.");
    }
    // The layout has to use the custom AmountEditText under this id, not a plain EditText, or this
    // cast fails.
    target.priceEditText = (cz.cylelin.aevi.smartpos.ui.view.AmountEditText) view;
    view = finder.findById(source, R.id.goods_item_barcode);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + R.id.goods_item_barcode + "' for field 'barcodeEditText' was not found. If this field binding is optional add '@Optional'.");
    }
    target.barcodeEditText = (android.widget.EditText) view;
    view = finder.findById(source, R.id.article_number_edittext);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + R.id.article_number_edittext + "' for field 'anrEditText' was not found. If this field binding is optional add '@Optional'.");
    }
    target.anrEditText = (android.widget.EditText) view;
    view = finder.findById(source, R.id.goods_item_image);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + R.id.goods_item_image + "' for field 'imageView' was not found. If this field binding is optional add '@Optional'.");
    }
    target.imageView = (android.widget.ImageView) view;
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + R.id.goods_item_image + "' for method 'onExtendedDetailsHeadLayout' was not found. If this method binding is optional add '@Optional'.");
    }
    // Clicking the image goes to the dispatcher's goods_item_image case, which starts image
    // capture.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.onExtendedDetailsHeadLayout(p0);
          }
        }
        );
    view = finder.findById(source, R.id.currency_spinner);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + R.id.currency_spinner + "' for field 'currencySpinner' was not found. If this field binding is optional add '@Optional'.");
    }
    target.currencySpinner = (android.widget.Spinner) view;
    view = finder.findById(source, R.id.measurement_spinner);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + R.id.measurement_spinner + "' for field 'measurementSpinner' was not found. If this field binding is optional add '@Optional'.");
    }
    target.measurementSpinner = (android.widget.Spinner) view;
    view = finder.findById(source, R.id.attached_article_text_view);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + R.id.attached_article_text_view + "' for field 'attachedArticleTextView' was not found. If this field binding is optional add '@Optional'.");
    }
    target.attachedArticleTextView = (android.widget.TextView) view;
    view = finder.findById(source, R.id.attached_article_remove_btn);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + R.id.attached_article_remove_btn + "' for field 'attachedArticleRemoveImageButton' was not found. If this field binding is optional add '@Optional'.");
    }
    target.attachedArticleRemoveImageButton = (android.widget.ImageButton) view;
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + R.id.attached_article_remove_btn + "' for method 'onExtendedDetailsHeadLayout' was not found. If this method binding is optional add '@Optional'.");
    }
    // The dispatcher clears the attached article for this button, hides the button and recomputes
    // whether the currency may be changed.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.onExtendedDetailsHeadLayout(p0);
          }
        }
        );
    view = finder.findById(source, R.id.attached_article_search_btn);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + R.id.attached_article_search_btn + "' for field 'attachedArticleImageButton' was not found. If this field binding is optional add '@Optional'.");
    }
    target.attachedArticleImageButton = (android.widget.ImageButton) view;
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + R.id.attached_article_search_btn + "' for method 'onExtendedDetailsHeadLayout' was not found. If this method binding is optional add '@Optional'.");
    }
    // The dispatcher shows a dialog for this button; its codes lead through FragmentHandler to
    // selecting an attached article.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.onExtendedDetailsHeadLayout(p0);
          }
        }
        );
    view = finder.findById(source, R.id.vat_spinner);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + R.id.vat_spinner + "' for field 'vatSpinner' was not found. If this field binding is optional add '@Optional'.");
    }
    target.vatSpinner = (android.widget.Spinner) view;
    view = finder.findById(source, R.id.scan_bar_btn);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + R.id.scan_bar_btn + "' for field 'scanBarBtn' was not found. If this field binding is optional add '@Optional'.");
    }
    target.scanBarBtn = (android.widget.ImageButton) view;
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + R.id.scan_bar_btn + "' for method 'onExtendedDetailsHeadLayout' was not found. If this method binding is optional add '@Optional'.");
    }
    // The dispatcher starts the barcode scanner activity for this button; the scanned text comes
    // back through onActivityResult.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.onExtendedDetailsHeadLayout(p0);
          }
        }
        );
    view = finder.findById(source, R.id.btn_cancel);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + R.id.btn_cancel + "' for field 'cancelButton' was not found. If this field binding is optional add '@Optional'.");
    }
    target.cancelButton = (android.widget.Button) view;
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + R.id.btn_cancel + "' for method 'onExtendedDetailsHeadLayout' was not found. If this method binding is optional add '@Optional'.");
    }
    // Cancel keeps the edited item's stored image file and deletes every other image the form
    // collected before it leaves the screen.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.onExtendedDetailsHeadLayout(p0);
          }
        }
        );
    view = finder.findById(source, R.id.btn_save);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + R.id.btn_save + "' for field 'saveButton' was not found. If this field binding is optional add '@Optional'.");
    }
    target.saveButton = (android.widget.Button) view;
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + R.id.btn_save + "' for method 'onExtendedDetailsHeadLayout' was not found. If this method binding is optional add '@Optional'.");
    }
    // Save goes through the dispatcher to saveItem, which validates the form and then inserts or
    // updates the item.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.onExtendedDetailsHeadLayout(p0);
          }
        }
        );
    view = finder.findById(source, R.id.loadingProgressBar);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + R.id.loadingProgressBar + "' for field 'progressImageIndicator' was not found. If this field binding is optional add '@Optional'.");
    }
    // This field is declared as a plain View, so no cast is needed and any widget type can sit
    // under this id.
    target.progressImageIndicator = view;
    view = finder.findById(source, R.id.extended_details_layout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + R.id.extended_details_layout + "' for field 'extendedDetailsLinearLayout' was not found. If this field binding is optional add '@Optional'.");
    }
    target.extendedDetailsLinearLayout = (android.widget.LinearLayout) view;
    view = finder.findById(source, R.id.anr_layout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + R.id.anr_layout + "' for field 'anrLayout' was not found. If this field binding is optional add '@Optional'.");
    }
    target.anrLayout = (android.widget.LinearLayout) view;
    view = finder.findById(source, R.id.more);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + R.id.more + "' for field 'extendedDetailsHeader' was not found. If this field binding is optional add '@Optional'.");
    }
    target.extendedDetailsHeader = (android.widget.TextView) view;
    view = finder.findById(source, R.id.section4head_layout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + R.id.section4head_layout + "' for field 'extendedDetailsHeadLayout' was not found. If this field binding is optional add '@Optional'.");
    }
    target.extendedDetailsHeadLayout = (android.widget.LinearLayout) view;
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + R.id.section4head_layout + "' for method 'onExtendedDetailsHeadLayout' was not found. If this method binding is optional add '@Optional'.");
    }
    // Clicking the header row toggles the extended details section, scrolls to it when it opens,
    // and updates the header text.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.onExtendedDetailsHeadLayout(p0);
          }
        }
        );
    view = finder.findById(source, R.id.include_vat_layout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + R.id.include_vat_layout + "' for field 'vat_layout' was not found. If this field binding is optional add '@Optional'.");
    }
    target.vat_layout = (android.widget.LinearLayout) view;
    view = finder.findById(source, R.id.innerRelativeLayout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + R.id.innerRelativeLayout + "' for field 'innerRelativeLayout' was not found. If this field binding is optional add '@Optional'.");
    }
    target.innerRelativeLayout = (android.widget.LinearLayout) view;
  }

  /**
   * Only the fields are nulled; the click listeners set by inject stay on the views and still hold
   * a reference to the target. The fragment must not touch these fields after reset until inject
   * runs again.
   */
  public static void reset(InventoryItemFragment target) {
    target.scrollView = null;
    target.changeCurrencyWarning = null;
    target.nameEditText = null;
    target.priceEditText = null;
    target.barcodeEditText = null;
    target.anrEditText = null;
    target.imageView = null;
    target.currencySpinner = null;
    target.measurementSpinner = null;
    target.attachedArticleTextView = null;
    target.attachedArticleRemoveImageButton = null;
    target.attachedArticleImageButton = null;
    target.vatSpinner = null;
    target.scanBarBtn = null;
    target.cancelButton = null;
    target.saveButton = null;
    target.progressImageIndicator = null;
    target.extendedDetailsLinearLayout = null;
    target.anrLayout = null;
    target.extendedDetailsHeader = null;
    target.extendedDetailsHeadLayout = null;
    target.vat_layout = null;
    target.innerRelativeLayout = null;
  }
}
