/*
 * Binds the views of the contacts layout onto the package-visible fields of ContactsFragment and
 * clears them again. inject looks up each id through the supplied Views.Finder against the given
 * source. It throws IllegalStateException naming the field as soon as a lookup returns null, and
 * otherwise casts and stores the view. Fields assigned before a failure keep their values. reset
 * sets the same sixteen fields back to null so the fragment stops referencing a discarded view
 * hierarchy. The fragment runs this binding through Views.inject in onCreateView before it reads
 * any of the fields.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.vf.cz.R;

public class ContactsFragment$$ViewInjector {
  /**
   * Binds the views strictly in source order, so a missing view aborts the binding partway
   * through. A view of the wrong type fails the cast with ClassCastException instead of the
   * IllegalStateException.
   */
  public static void inject(Views.Finder finder, final cz.cylelin.aevi.smartpos.ui.fragment.ContactsFragment target, Object source) {
    View view;
    // The one local is reused for every lookup, and each result is null-checked before it is cast
    // and assigned.
    view = finder.findById(source, R.id.layout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230889' for field 'layout' was not found. If this field binding is optional add '@Optional'.");
    }
    // The root container is cast to ViewGroup. The fragment toggles its visibility in
    // setupContactActions.
    target.layout = (android.view.ViewGroup) view;
    view = finder.findById(source, R.id.contact_1_layout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230948' for field 'contact1Layout' was not found. If this field binding is optional add '@Optional'.");
    }
    target.contact1Layout = (android.view.ViewGroup) view;
    view = finder.findById(source, R.id.contact_1_title);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230949' for field 'contact1Title' was not found. If this field binding is optional add '@Optional'.");
    }
    target.contact1Title = (android.widget.TextView) view;
    // The telephone_1_text and telephone_2_text views are the label views for the first contact's
    // phone numbers. The fragment swaps their text per contact.
    view = finder.findById(source, R.id.telephone_1_text);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230950' for field 'contact1Phone1Text' was not found. If this field binding is optional add '@Optional'.");
    }
    target.contact1Phone1Text = (android.widget.TextView) view;
    view = finder.findById(source, R.id.contact_1_phone_1);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230951' for field 'contact1Phone1' was not found. If this field binding is optional add '@Optional'.");
    }
    target.contact1Phone1 = (android.widget.TextView) view;
    view = finder.findById(source, R.id.telephone_2_text);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230952' for field 'contact1Phone2Text' was not found. If this field binding is optional add '@Optional'.");
    }
    target.contact1Phone2Text = (android.widget.TextView) view;
    view = finder.findById(source, R.id.contact_1_phone_2);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230953' for field 'contact1Phone2' was not found. If this field binding is optional add '@Optional'.");
    }
    target.contact1Phone2 = (android.widget.TextView) view;
    view = finder.findById(source, R.id.contact_1_email);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230954' for field 'contact1Email' was not found. If this field binding is optional add '@Optional'.");
    }
    target.contact1Email = (android.widget.TextView) view;
    // The first contact also has a URL label view. The second contact block below binds no label
    // views at all.
    view = finder.findById(source, R.id.contact_1_url_text);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230955' for field 'contact1UrlText' was not found. If this field binding is optional add '@Optional'.");
    }
    target.contact1UrlText = (android.widget.TextView) view;
    view = finder.findById(source, R.id.contact_1_url);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230956' for field 'contact1Url' was not found. If this field binding is optional add '@Optional'.");
    }
    target.contact1Url = (android.widget.TextView) view;
    // The second contact block binds only layout, title, two phones, email and URL, with no
    // labels.
    view = finder.findById(source, R.id.contact_2_layout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230957' for field 'contact2Layout' was not found. If this field binding is optional add '@Optional'.");
    }
    target.contact2Layout = (android.view.ViewGroup) view;
    view = finder.findById(source, R.id.contact_2_title);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230958' for field 'contact2Title' was not found. If this field binding is optional add '@Optional'.");
    }
    target.contact2Title = (android.widget.TextView) view;
    view = finder.findById(source, R.id.contact_2_phone_1);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230959' for field 'contact2Phone1' was not found. If this field binding is optional add '@Optional'.");
    }
    target.contact2Phone1 = (android.widget.TextView) view;
    view = finder.findById(source, R.id.contact_2_phone_2);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230960' for field 'contact2Phone2' was not found. If this field binding is optional add '@Optional'.");
    }
    target.contact2Phone2 = (android.widget.TextView) view;
    view = finder.findById(source, R.id.contact_2_email);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230961' for field 'contact2Email' was not found. If this field binding is optional add '@Optional'.");
    }
    target.contact2Email = (android.widget.TextView) view;
    view = finder.findById(source, R.id.contact_2_url);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230962' for field 'contact2Url' was not found. If this field binding is optional add '@Optional'.");
    }
    target.contact2Url = (android.widget.TextView) view;
  }

  /**
   * Nulls every field that inject assigns, in the same order. It does not touch the listeners or
   * text already set on the views themselves.
   */
  public static void reset(cz.cylelin.aevi.smartpos.ui.fragment.ContactsFragment target) {
    target.layout = null;
    target.contact1Layout = null;
    target.contact1Title = null;
    target.contact1Phone1Text = null;
    target.contact1Phone1 = null;
    target.contact1Phone2Text = null;
    target.contact1Phone2 = null;
    target.contact1Email = null;
    target.contact1UrlText = null;
    target.contact1Url = null;
    target.contact2Layout = null;
    target.contact2Title = null;
    target.contact2Phone1 = null;
    target.contact2Phone2 = null;
    target.contact2Email = null;
    target.contact2Url = null;
  }
}
