/*
 * Copies fifteen views of a SalesFragment's statistics screen out of a source (the inflated layout
 * here) into the fragment's package-private fields, and later drops them again. inject looks up
 * each resource id through the ButterKnife Finder, stops with an IllegalStateException at the
 * first id it cannot find, and casts each hit to the field's declared widget type. reset sets
 * every field that inject fills back to null. The fragment's code reads these fields only after
 * inject has run, so inject must come first.
 */
package cz.cylelin.aevi.smartpos.transactions.sales;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Views.Finder;

import cz.cylelin.aevi.smartpos.vf.cz.R;

/**
 * ButterKnife's Views.inject finds this class by the target class name plus "$$ViewInjector", so
 * renaming either class or moving it to another package breaks the binding.
 */
public class SalesFragment$$ViewInjector {
  /**
   * Binds seven period containers, seven approved-count labels and the scroll view, in that order,
   * reusing the one local variable for each lookup. The Finder hides whether source is a View or
   * an Activity. If a later id is missing, the fields assigned before it stay set when the
   * exception is thrown.
   */
  public static void inject(Finder finder, final cz.cylelin.aevi.smartpos.transactions.sales.SalesFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.todayContainer);
    // A missing view fails here with the id and field name rather than as a NullPointerException
    // later when SalesFragment first writes to the field.
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.todayContainer + "' for field 'todayContainer' was not found. If this field binding is optional add '@Optional'.");
    }
    // The cast throws ClassCastException if the layout gives this id to a view that is not a
    // LinearLayout; the same holds for the TextView and ScrollView casts below.
    target.todayContainer = (LinearLayout) view;
    view = finder.findById(source, R.id.yesterdayContainer);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.yesterdayContainer + "' for field 'yesterdayContainer' was not found. If this field binding is optional add '@Optional'.");
    }
    target.yesterdayContainer = (LinearLayout) view;
    view = finder.findById(source, R.id.weekContainer);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.weekContainer + "' for field 'weekContainer' was not found. If this field binding is optional add '@Optional'.");
    }
    target.weekContainer = (LinearLayout) view;
    view = finder.findById(source, R.id.lastWeekContainer);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.lastWeekContainer + "' for field 'lastWeekContainer' was not found. If this field binding is optional add '@Optional'.");
    }
    target.lastWeekContainer = (LinearLayout) view;
    view = finder.findById(source, R.id.monthContainer);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.monthContainer + "' for field 'monthContainer' was not found. If this field binding is optional add '@Optional'.");
    }
    target.monthContainer = (LinearLayout) view;
    view = finder.findById(source, R.id.lastMonthContainer);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.lastMonthContainer + "' for field 'lastMonthContainer' was not found. If this field binding is optional add '@Optional'.");
    }
    target.lastMonthContainer = (LinearLayout) view;
    view = finder.findById(source, R.id.yearContainer);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.yearContainer + "' for field 'yearContainer' was not found. If this field binding is optional add '@Optional'.");
    }
    target.yearContainer = (LinearLayout) view;
    // From here the ids map to the approved-count labels, and the field names differ from the id
    // names (text_approved_today fills countOfApprovedForTodayTv).
    view = finder.findById(source, R.id.text_approved_today);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.text_approved_today + "' for field 'countOfApprovedForTodayTv' was not found. If this field binding is optional add '@Optional'.");
    }
    target.countOfApprovedForTodayTv = (TextView) view;
    view = finder.findById(source, R.id.text_approved_yesterday);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.text_approved_yesterday + "' for field 'countOfApprovedForYesterdayTv' was not found. If this field binding is optional add '@Optional'.");
    }
    target.countOfApprovedForYesterdayTv = (TextView) view;
    view = finder.findById(source, R.id.text_approved_week);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.text_approved_week + "' for field 'countOfApprovedPerWeekTv' was not found. If this field binding is optional add '@Optional'.");
    }
    target.countOfApprovedPerWeekTv = (TextView) view;
    view = finder.findById(source, R.id.text_approved_last_week);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.text_approved_last_week + "' for field 'countOfApprovedPerLastWeekTv' was not found. If this field binding is optional add '@Optional'.");
    }
    target.countOfApprovedPerLastWeekTv = (TextView) view;
    view = finder.findById(source, R.id.text_approved_month);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.text_approved_month + "' for field 'countOfApprovedPerMonthTv' was not found. If this field binding is optional add '@Optional'.");
    }
    target.countOfApprovedPerMonthTv = (TextView) view;
    view = finder.findById(source, R.id.text_approved_last_month);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.text_approved_last_month + "' for field 'countOfApprovedPerLastMonthTv' was not found. If this field binding is optional add '@Optional'.");
    }
    target.countOfApprovedPerLastMonthTv = (TextView) view;
    view = finder.findById(source, R.id.text_approved_year);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.text_approved_year + "' for field 'countOfApprovedPerYearTv' was not found. If this field binding is optional add '@Optional'.");
    }
    target.countOfApprovedPerYearTv = (TextView) view;
    // The statistics scroll view is stored in the field named layout.
    view = finder.findById(source, R.id.layout_statistics);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.layout_statistics + "' for field 'layout' was not found. If this field binding is optional add '@Optional'.");
    }
    target.layout = (ScrollView) view;
  }

  /**
   * Clears exactly the fifteen fields that inject sets, so the fragment stops holding references
   * to views of a layout it no longer shows.
   */
  public static void reset(cz.cylelin.aevi.smartpos.transactions.sales.SalesFragment target) {
    target.todayContainer = null;
    target.yesterdayContainer = null;
    target.weekContainer = null;
    target.lastWeekContainer = null;
    target.monthContainer = null;
    target.lastMonthContainer = null;
    target.yearContainer = null;
    target.countOfApprovedForTodayTv = null;
    target.countOfApprovedForYesterdayTv = null;
    target.countOfApprovedPerWeekTv = null;
    target.countOfApprovedPerLastWeekTv = null;
    target.countOfApprovedPerMonthTv = null;
    target.countOfApprovedPerLastMonthTv = null;
    target.countOfApprovedPerYearTv = null;
    target.layout = null;
  }
}
