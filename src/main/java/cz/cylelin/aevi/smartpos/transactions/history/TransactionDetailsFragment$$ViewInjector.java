/*
 * Binds TransactionDetailsFragment's package-private view fields to views in its inflated layout,
 * and clears them again. inject looks up each id through the ButterKnife finder, throws
 * IllegalStateException naming the id and field when a view is absent, and casts the result to the
 * field's type. Binding stops at the first missing view, leaving earlier fields set and later ones
 * untouched; for example, if text_amount is absent, only dateTextView, stateTextView and
 * transactionTypeTextView are filled. reset sets all twenty-four fields back to null.
 */
package cz.cylelin.aevi.smartpos.transactions.history;

import butterknife.Views;

// This code is generated for Butterknife, a library for injecting views into Android classes.  Please do not change.
public class TransactionDetailsFragment$$ViewInjector
{
  public static void inject(Views.Finder finder, TransactionDetailsFragment target, Object source)
  {
    // One variable is reused for every lookup and is checked before each cast.
    android.view.View view;
    // Date label, which updateViews fills with the formatted transaction date.
    view = finder.findById(source, cz.cylelin.aevi.smartpos.vf.cz.R.id.text_date);
    // A null result means the layout lacks the id; the message gives the numeric id and the field
    // name, and suggests @Optional for bindings that may be absent.
    if (view == null) {
      throw new java.lang.IllegalStateException("Required view with id '" + cz.cylelin.aevi.smartpos.vf.cz.R.id.text_date + "' for field 'dateTextView' was not found. If this field binding is optional add '@Optional'.");
    }
    // The cast is not checked at build time, so a view of another class at this id throws
    // ClassCastException here.
    target.dateTextView = (android.widget.TextView) view;
    // State label; updateViews writes the text for the transaction's final state into it.
    view = finder.findById(source, cz.cylelin.aevi.smartpos.vf.cz.R.id.text_state);
    if (view == null) {
      throw new java.lang.IllegalStateException("Required view with id '" + cz.cylelin.aevi.smartpos.vf.cz.R.id.text_state + "' for field 'stateTextView' was not found. If this field binding is optional add '@Optional'.");
    }
    target.stateTextView = (android.widget.TextView) view;
    // Transaction type label, set from getTransactionTypeText.
    view = finder.findById(source, cz.cylelin.aevi.smartpos.vf.cz.R.id.text_tranction_type);
    if (view == null) {
      throw new java.lang.IllegalStateException("Required view with id '" + cz.cylelin.aevi.smartpos.vf.cz.R.id.text_tranction_type + "' for field 'transactionTypeTextView' was not found. If this field binding is optional add '@Optional'.");
    }
    target.transactionTypeTextView = (android.widget.TextView) view;
    // Cast to TextView; the fragment shows the formatted amount with currency here.
    view = finder.findById(source, cz.cylelin.aevi.smartpos.vf.cz.R.id.text_amount);
    if (view == null) {
      throw new java.lang.IllegalStateException("Required view with id '" + cz.cylelin.aevi.smartpos.vf.cz.R.id.text_amount + "' for field 'amountWithCurrencyEditText' was not found. If this field binding is optional add '@Optional'.");
    }
    target.amountWithCurrencyEditText = (android.widget.TextView) view;
    // Merchant id text, shown or hidden according to the payment method.
    view = finder.findById(source, cz.cylelin.aevi.smartpos.vf.cz.R.id.transaction_merchant_id);
    if (view == null) {
      throw new java.lang.IllegalStateException("Required view with id '" + cz.cylelin.aevi.smartpos.vf.cz.R.id.transaction_merchant_id + "' for field 'merchantIdEditText' was not found. If this field binding is optional add '@Optional'.");
    }
    target.merchantIdEditText = (android.widget.TextView) view;
    // Acquirer code text; its visibility follows the same merchant rule as the merchant id.
    view = finder.findById(source, cz.cylelin.aevi.smartpos.vf.cz.R.id.transaction_acquirer_code);
    if (view == null) {
      throw new java.lang.IllegalStateException("Required view with id '" + cz.cylelin.aevi.smartpos.vf.cz.R.id.transaction_acquirer_code + "' for field 'acquirerCodeEditText' was not found. If this field binding is optional add '@Optional'.");
    }
    target.acquirerCodeEditText = (android.widget.TextView) view;
    // Terminal id text, formatted from the payment method and device id.
    view = finder.findById(source, cz.cylelin.aevi.smartpos.vf.cz.R.id.transaction_terminal_id);
    if (view == null) {
      throw new java.lang.IllegalStateException("Required view with id '" + cz.cylelin.aevi.smartpos.vf.cz.R.id.transaction_terminal_id + "' for field 'terminalIdEditText' was not found. If this field binding is optional add '@Optional'.");
    }
    target.terminalIdEditText = (android.widget.TextView) view;
    // Items detail text inside the items section.
    view = finder.findById(source, cz.cylelin.aevi.smartpos.vf.cz.R.id.transaction_items);
    if (view == null) {
      throw new java.lang.IllegalStateException("Required view with id '" + cz.cylelin.aevi.smartpos.vf.cz.R.id.transaction_items + "' for field 'itemsEditText' was not found. If this field binding is optional add '@Optional'.");
    }
    target.itemsEditText = (android.widget.TextView) view;
    // State image, given a picture only when the binder reports one for the state and payment
    // method.
    view = finder.findById(source, cz.cylelin.aevi.smartpos.vf.cz.R.id.transaction_state_image);
    if (view == null) {
      throw new java.lang.IllegalStateException("Required view with id '" + cz.cylelin.aevi.smartpos.vf.cz.R.id.transaction_state_image + "' for field 'viewStateImage' was not found. If this field binding is optional add '@Optional'.");
    }
    target.viewStateImage = (android.widget.ImageView) view;
    // Receipts container; the fragment adds one row per receipt and maps clicks back to receipts
    // by child index.
    view = finder.findById(source, cz.cylelin.aevi.smartpos.vf.cz.R.id.list_transactions);
    if (view == null) {
      throw new java.lang.IllegalStateException("Required view with id '" + cz.cylelin.aevi.smartpos.vf.cz.R.id.list_transactions + "' for field 'receiptListView' was not found. If this field binding is optional add '@Optional'.");
    }
    // Cast to LinearLayout because the fragment calls addView and getChildAt on it.
    target.receiptListView = (android.widget.LinearLayout) view;
    // Bound to the transactionId field, which shows the formatted transaction id.
    view = finder.findById(source, cz.cylelin.aevi.smartpos.vf.cz.R.id.text_reference);
    if (view == null) {
      throw new java.lang.IllegalStateException("Required view with id '" + cz.cylelin.aevi.smartpos.vf.cz.R.id.text_reference + "' for field 'transactionId' was not found. If this field binding is optional add '@Optional'.");
    }
    target.transactionId = (android.widget.TextView) view;
    // Layout wrapping the descriptions; getDescriptionsVisibility decides whether it is shown.
    view = finder.findById(source, cz.cylelin.aevi.smartpos.vf.cz.R.id.description_layout);
    if (view == null) {
      throw new java.lang.IllegalStateException("Required view with id '" + cz.cylelin.aevi.smartpos.vf.cz.R.id.description_layout + "' for field 'descriptionsLayout' was not found. If this field binding is optional add '@Optional'.");
    }
    target.descriptionsLayout = (android.widget.LinearLayout) view;
    // Descriptions text, filled directly from getDescriptions.
    view = finder.findById(source, cz.cylelin.aevi.smartpos.vf.cz.R.id.text_description);
    if (view == null) {
      throw new java.lang.IllegalStateException("Required view with id '" + cz.cylelin.aevi.smartpos.vf.cz.R.id.text_description + "' for field 'descriptionsTextView' was not found. If this field binding is optional add '@Optional'.");
    }
    target.descriptionsTextView = (android.widget.TextView) view;
    // Items section, whose visibility getItemsVisibility derives from the items detail.
    view = finder.findById(source, cz.cylelin.aevi.smartpos.vf.cz.R.id.section_transaction_items);
    if (view == null) {
      throw new java.lang.IllegalStateException("Required view with id '" + cz.cylelin.aevi.smartpos.vf.cz.R.id.section_transaction_items + "' for field 'sectionTransactionItems' was not found. If this field binding is optional add '@Optional'.");
    }
    target.sectionTransactionItems = (android.widget.LinearLayout) view;
    // Merchant section; the fragment reads its first child as a LinearLayout to decide this
    // section's visibility.
    view = finder.findById(source, cz.cylelin.aevi.smartpos.vf.cz.R.id.section_transaction_merchant);
    if (view == null) {
      throw new java.lang.IllegalStateException("Required view with id '" + cz.cylelin.aevi.smartpos.vf.cz.R.id.section_transaction_merchant + "' for field 'sectionMerchant' was not found. If this field binding is optional add '@Optional'.");
    }
    target.sectionMerchant = (android.widget.LinearLayout) view;
    // Receipts section, whose visibility is decided from the whole transaction; it is hidden when
    // no transaction is passed.
    view = finder.findById(source, cz.cylelin.aevi.smartpos.vf.cz.R.id.section_transaction_receipts);
    if (view == null) {
      throw new java.lang.IllegalStateException("Required view with id '" + cz.cylelin.aevi.smartpos.vf.cz.R.id.section_transaction_receipts + "' for field 'sectionTransactionReceipts' was not found. If this field binding is optional add '@Optional'.");
    }
    target.sectionTransactionReceipts = (android.widget.LinearLayout) view;
    // Transaction type image, set only when the binder returns a non-zero resource.
    view = finder.findById(source, cz.cylelin.aevi.smartpos.vf.cz.R.id.transaction_type_image);
    if (view == null) {
      throw new java.lang.IllegalStateException("Required view with id '" + cz.cylelin.aevi.smartpos.vf.cz.R.id.transaction_type_image + "' for field 'transactionTypeImage' was not found. If this field binding is optional add '@Optional'.");
    }
    target.transactionTypeImage = (android.widget.ImageView) view;
    // Payment method image, always given a resource from the binder.
    view = finder.findById(source, cz.cylelin.aevi.smartpos.vf.cz.R.id.payment_method_image);
    if (view == null) {
      throw new java.lang.IllegalStateException("Required view with id '" + cz.cylelin.aevi.smartpos.vf.cz.R.id.payment_method_image + "' for field 'paymentMethodImage' was not found. If this field binding is optional add '@Optional'.");
    }
    target.paymentMethodImage = (android.widget.ImageView) view;
    // Kept as a plain View with no cast, so any view type is accepted for this id.
    view = finder.findById(source, cz.cylelin.aevi.smartpos.vf.cz.R.id.variableSymbolLayout);
    if (view == null) {
      throw new java.lang.IllegalStateException("Required view with id '" + cz.cylelin.aevi.smartpos.vf.cz.R.id.variableSymbolLayout + "' for field 'variableSymbolLayout' was not found. If this field binding is optional add '@Optional'.");
    }
    target.variableSymbolLayout = view;
    // Variable symbol text, set straight from the transaction.
    view = finder.findById(source, cz.cylelin.aevi.smartpos.vf.cz.R.id.textVariableSymbol);
    if (view == null) {
      throw new java.lang.IllegalStateException("Required view with id '" + cz.cylelin.aevi.smartpos.vf.cz.R.id.textVariableSymbol + "' for field 'variableSymbolTextView' was not found. If this field binding is optional add '@Optional'.");
    }
    target.variableSymbolTextView = (android.widget.TextView) view;
    // Auth code row, shown or hidden by getAuthCodeVisibility.
    view = finder.findById(source, cz.cylelin.aevi.smartpos.vf.cz.R.id.authCodeLayout);
    if (view == null) {
      throw new java.lang.IllegalStateException("Required view with id '" + cz.cylelin.aevi.smartpos.vf.cz.R.id.authCodeLayout + "' for field 'authCodeLayout' was not found. If this field binding is optional add '@Optional'.");
    }
    target.authCodeLayout = (android.widget.LinearLayout) view;
    // Unknown-state warning section, which the fragment makes visible for unfinished or unknown
    // transactions, or when no transaction was passed.
    view = finder.findById(source, cz.cylelin.aevi.smartpos.vf.cz.R.id.section_transaction_unknown_warning);
    if (view == null) {
      throw new java.lang.IllegalStateException("Required view with id '" + cz.cylelin.aevi.smartpos.vf.cz.R.id.section_transaction_unknown_warning + "' for field 'unknownTransactionLayout' was not found. If this field binding is optional add '@Optional'.");
    }
    target.unknownTransactionLayout = (android.widget.LinearLayout) view;
    // Warning text, replaced with the no-transaction message when the fragment has no transaction.
    view = finder.findById(source, cz.cylelin.aevi.smartpos.vf.cz.R.id.transaction_unknown_warning_text_view);
    if (view == null) {
      throw new java.lang.IllegalStateException("Required view with id '" + cz.cylelin.aevi.smartpos.vf.cz.R.id.transaction_unknown_warning_text_view + "' for field 'unknownTransactionTextView' was not found. If this field binding is optional add '@Optional'.");
    }
    target.unknownTransactionTextView = (android.widget.TextView) view;
    // Last binding, so textAuthCode is set only when every earlier lookup succeeded.
    view = finder.findById(source, cz.cylelin.aevi.smartpos.vf.cz.R.id.textAuthCode);
    if (view == null) {
      throw new java.lang.IllegalStateException("Required view with id '" + cz.cylelin.aevi.smartpos.vf.cz.R.id.textAuthCode + "' for field 'textAuthCode' was not found. If this field binding is optional add '@Optional'.");
    }
    target.textAuthCode = (android.widget.TextView) view;
  }

  /**
   * Drops every view reference set by inject; the fragment's view fields stay null until inject
   * runs again.
   */
  public static void reset(TransactionDetailsFragment target)
  {
    target.dateTextView = null;
    target.stateTextView = null;
    target.transactionTypeTextView = null;
    target.amountWithCurrencyEditText = null;
    target.merchantIdEditText = null;
    target.acquirerCodeEditText = null;
    target.terminalIdEditText = null;
    target.itemsEditText = null;
    target.viewStateImage = null;
    target.receiptListView = null;
    target.transactionId = null;
    target.descriptionsLayout = null;
    target.descriptionsTextView = null;
    target.sectionTransactionItems = null;
    target.sectionMerchant = null;
    target.sectionTransactionReceipts = null;
    target.transactionTypeImage = null;
    target.paymentMethodImage = null;
    target.variableSymbolLayout = null;
    target.variableSymbolTextView = null;
    target.authCodeLayout = null;
    target.unknownTransactionLayout = null;
    target.unknownTransactionTextView = null;
    target.textAuthCode = null;
  }
}
