/*
 * Looks up each view of the overview layout in source through the finder, casts it to the type of
 * the matching OverviewFragment field and stores it there, failing with IllegalStateException as
 * soon as any id is absent. Five of those views (the three payment buttons, the description text
 * and the VAT layout) also get a click listener that forwards to target.onClick, which tells them
 * apart by comparing against the fields set here. reset clears the same sixteen fields.
 */
package cz.cylelin.aevi.smartpos.overview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Views;

/**
 * Holds no state; inject and reset are static and act only on the target passed in.
 */
public class OverviewFragment$$ViewInjector {
    /**
     * Runs the lookups in a fixed order, reusing one view variable. A missing id stops at that
     * point with an exception, so fields bound earlier stay set and later ones stay null; a view
     * of the wrong widget class fails at its cast with ClassCastException.
     */
    public static void inject(Views.Finder finder, final cz.cylelin.aevi.smartpos.overview.OverviewFragment target, Object source) {
        View view;
        // source is whatever was handed to Views.inject; the fragment passes its freshly inflated
        // root view.
        view = finder.findById(source, 2131231019);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131231019' for field 'btnPayByCard' was not found. If this field binding is optional add '@Optional'.");
        }
        // The field is stored before the listener is attached, so by the time a click can arrive
        // target.onClick can match the clicked view against btnPayByCard.
        target.btnPayByCard = (Button) view;
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131231019' for method 'onClick' was not found. If this method binding is optional add '@Optional'.");
        }
        // Each listener captures the final target and passes the clicked view through unchanged;
        // the fragment's single onClick decides which action runs.
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View clicked) {
                        target.onClick(clicked);
                    }
                }
        );
        view = finder.findById(source, 2131231020);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131231020' for field 'btnPayByMcm' was not found. If this field binding is optional add '@Optional'.");
        }
        target.btnPayByMcm = (Button) view;
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131231020' for method 'onClick' was not found. If this method binding is optional add '@Optional'.");
        }
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View clicked) {
                        target.onClick(clicked);
                    }
                }
        );
        view = finder.findById(source, 2131231018);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131231018' for field 'btnPayByCash' was not found. If this field binding is optional add '@Optional'.");
        }
        target.btnPayByCash = (Button) view;
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131231018' for method 'onClick' was not found. If this method binding is optional add '@Optional'.");
        }
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View clicked) {
                        target.onClick(clicked);
                    }
                }
        );
        // From here the discount, price, variable-symbol, layout and document-number views are
        // bound without listeners, so clicks on them never reach target.onClick.
        view = finder.findById(source, 2131231004);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131231004' for field 'discountTextView' was not found. If this field binding is optional add '@Optional'.");
        }
        // Must be a DiscountEditText, since the fragment attaches its discount watcher to it.
        target.discountEditText = (DiscountEditText) view;
        view = finder.findById(source, 2131231001);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131231001' for field 'basketPriceTextView' was not found. If this field binding is optional add '@Optional'.");
        }
        target.basketPriceTextView = (TextView) view;
        view = finder.findById(source, 2131231017);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131231017' for field 'finalPriceTextView' was not found. If this field binding is optional add '@Optional'.");
        }
        target.finalPriceTextView = (TextView) view;
        view = finder.findById(source, 2131231005);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131231005' for field 'variableSymbolLayout' was not found. If this field binding is optional add '@Optional'.");
        }
        // Container views such as this one are kept as plain View, so no cast is needed; the
        // fragment only toggles their visibility.
        target.variableSymbolLayout = view;
        view = finder.findById(source, 2131231006);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131231006' for field 'variableSymbolEditText' was not found. If this field binding is optional add '@Optional'.");
        }
        target.variableSymbolEditText = (VariableSymbolEditText) view;
        view = finder.findById(source, 2131231002);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131231002' for field 'discountLayout' was not found. If this field binding is optional add '@Optional'.");
        }
        target.discountLayout = view;
        view = finder.findById(source, 2131231007);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131231007' for field 'descriptionLayout' was not found. If this field binding is optional add '@Optional'.");
        }
        target.descriptionLayout = view;
        view = finder.findById(source, 2131231009);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131231009' for field 'descriptionTextView' was not found. If this field binding is optional add '@Optional'.");
        }
        target.descriptionTextView = (TextView) view;
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131231009' for method 'onClick' was not found. If this method binding is optional add '@Optional'.");
        }
        // The description text is both displayed and clickable; a click reaches target.onClick,
        // which opens the payment description dialog.
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View clicked) {
                        target.onClick(clicked);
                    }
                }
        );
        view = finder.findById(source, 2131231012);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131231012' for field 'vatLayout' was not found. If this field binding is optional add '@Optional'.");
        }
        target.vatLayout = (View) view;
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131231012' for method 'onClick' was not found. If this method binding is optional add '@Optional'.");
        }
        // A click anywhere on the VAT layout, not only on vatTextView, reaches target.onClick and
        // opens the VAT choice.
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View clicked) {
                        target.onClick(clicked);
                    }
                }
        );
        view = finder.findById(source, 2131231014);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131231014' for field 'vatTextView' was not found. If this field binding is optional add '@Optional'.");
        }
        target.vatTextView = (TextView) view;
        view = finder.findById(source, 2131231015);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131231015' for field 'vatLayoutRows' was not found. If this field binding is optional add '@Optional'.");
        }
        // Cast to ViewGroup because the fragment removes and adds VAT rows in it after each
        // calculation.
        target.vatLayoutRows = (ViewGroup) view;
        view = finder.findById(source, 2131231010);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131231010' for field 'documentNumberLayout' was not found. If this field binding is optional add '@Optional'.");
        }
        // Also a ViewGroup; the fragment makes it visible for refunds.
        target.documentNumberLayout = (ViewGroup) view;
        view = finder.findById(source, 2131231011);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131231011' for field 'documentNumber' was not found. If this field binding is optional add '@Optional'.");
        }
        // Must be a DocumentNumberEditText, whose value is read when a receipt is built, provided
        // the view is visible.
        target.documentNumber = (DocumentNumberEditText) view;
    }

    /**
     * Sets every field bound by inject back to null so the fragment no longer holds these views;
     * click listeners already attached to them are left in place.
     */
    public static void reset(cz.cylelin.aevi.smartpos.overview.OverviewFragment target) {
        target.btnPayByCard = null;
        target.btnPayByMcm = null;
        target.btnPayByCash = null;
        target.discountEditText = null;
        target.basketPriceTextView = null;
        target.finalPriceTextView = null;
        target.variableSymbolLayout = null;
        target.variableSymbolEditText = null;
        target.discountLayout = null;
        target.descriptionLayout = null;
        target.descriptionTextView = null;
        target.vatLayout = null;
        target.vatTextView = null;
        target.vatLayoutRows = null;
        target.documentNumberLayout = null;
        target.documentNumber = null;
    }
}
