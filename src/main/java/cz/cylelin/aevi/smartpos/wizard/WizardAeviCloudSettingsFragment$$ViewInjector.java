/*
 * Wires the cloud settings fragment to its inflated layout. inject looks up each required view by
 * id and fails fast with IllegalStateException when one is missing. It casts each view into the
 * matching fragment field. It also attaches click listeners that route the continue, back and two
 * account buttons to the fragment's onClick. reset nulls the ten view fields so the fragment drops
 * its view references, while listeners already set on the views stay in place.
 */
package cz.cylelin.aevi.smartpos.wizard;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Views.Finder;

import cz.cylelin.aevi.smartpos.vf.cz.R;

// Generated code from Butter Knife. Do not modify!
public class WizardAeviCloudSettingsFragment$$ViewInjector {
  /**
   * source is what the finder searches, and createView passes the inflated root. Each lookup
   * reuses the local view variable, so every listener call below acts on the view found just
   * before it.
   */
  public static void inject(Finder finder, final cz.cylelin.aevi.smartpos.wizard.WizardAeviCloudSettingsFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.aeviCloudYes);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230932' for field 'useAeviCloud' was not found. If this field binding is optional add '@Optional'.");
    }
    // The cast throws ClassCastException if the layout uses a different widget type for this id.
    target.useAeviCloud = (RadioButton) view;
    view = finder.findById(source, R.id.aeviCloudNo);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230933' for field 'noAeviCloud' was not found. If this field binding is optional add '@Optional'.");
    }
    target.noAeviCloud = (RadioButton) view;
    view = finder.findById(source, R.id.accoutLayout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230935' for field 'accountSettings' was not found. If this field binding is optional add '@Optional'.");
    }
    target.accountSettings = (LinearLayout) view;
    view = finder.findById(source, R.id.continueBtn);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230826' for field 'continueBtn' was not found. If this field binding is optional add '@Optional'.");
    }
    target.continueBtn = (Button) view;
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230826' for method 'onClick' was not found. If this method binding is optional add '@Optional'.");
    }
    // The same button is both stored and given a listener, so its clicks reach onClick with the
    // view id continueBtn.
    view.setOnClickListener(
      new cz.cylelin.aevi.smartpos.wizard.WizardAeviCloudSettingsFragment$$ViewInjector$1(target)
    );
    view = finder.findById(source, R.id.cancelBtn);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230825' for field 'cancelBtn' was not found. If this field binding is optional add '@Optional'.");
    }
    // No listener is set here, because the fragment installs its own cancel handler in createView.
    target.cancelBtn = (Button) view;
    view = finder.findById(source, R.id.backBtn);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231121' for field 'backBtn' was not found. If this field binding is optional add '@Optional'.");
    }
    target.backBtn = (Button) view;
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231121' for method 'onClick' was not found. If this method binding is optional add '@Optional'.");
    }
    view.setOnClickListener(
      new cz.cylelin.aevi.smartpos.wizard.WizardAeviCloudSettingsFragment$$ViewInjector$2(target)
    );
    view = finder.findById(source, R.id.loginSuccessMessage);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230938' for field 'loginSuccessMessage' was not found. If this field binding is optional add '@Optional'.");
    }
    target.loginSuccessMessage = (TextView) view;
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230938' for field 'loginErrorMessage' was not found. If this field binding is optional add '@Optional'.");
    }
    target.loginErrorMessage = (TextView) view;
    view = finder.findById(source, R.id.cloudSettingsLayout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230931' for field 'cloudSettingsLayout' was not found. If this field binding is optional add '@Optional'.");
    }
    target.cloudSettingsLayout = view;
    view = finder.findById(source, R.id.forcedCloudMessage);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230934' for field 'forcedCloudMessage' was not found. If this field binding is optional add '@Optional'.");
    }
    target.forcedCloudMessage = view;
    // The two account buttons are not stored in fields. They exist only to forward clicks, which
    // onClick tells apart by id.
    view = finder.findById(source, R.id.accoutOld);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230936' for method 'onClick' was not found. If this method binding is optional add '@Optional'.");
    }
    view.setOnClickListener(
      new cz.cylelin.aevi.smartpos.wizard.WizardAeviCloudSettingsFragment$$ViewInjector$3(target)
    );
    view = finder.findById(source, R.id.accoutNew);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230937' for method 'onClick' was not found. If this method binding is optional add '@Optional'.");
    }
    view.setOnClickListener(
      new cz.cylelin.aevi.smartpos.wizard.WizardAeviCloudSettingsFragment$$ViewInjector$4(target)
    );
  }

  /**
   * Only the field references are dropped; the views and their listeners are left as they are.
   */
  public static void reset(cz.cylelin.aevi.smartpos.wizard.WizardAeviCloudSettingsFragment target) {
    target.useAeviCloud = null;
    target.noAeviCloud = null;
    target.accountSettings = null;
    target.continueBtn = null;
    target.cancelBtn = null;
    target.backBtn = null;
    target.loginSuccessMessage = null;
    target.loginErrorMessage = null;
    target.cloudSettingsLayout = null;
    target.forcedCloudMessage = null;
  }
}
