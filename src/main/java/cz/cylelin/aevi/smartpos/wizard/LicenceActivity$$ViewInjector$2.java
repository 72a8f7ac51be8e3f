/*
 * Click listener that passes each click straight on to its LicenceActivity's onClick(View), used
 * for the second button.
 */
package cz.cylelin.aevi.smartpos.wizard;

import android.view.View;

final class LicenceActivity$$ViewInjector$2 implements View.OnClickListener {
  final LicenceActivity activity;

  LicenceActivity$$ViewInjector$2(LicenceActivity activity) {
    this.activity = activity;
  }

  @Override public void onClick(android.view.View view) {
    activity.onClick(view);
  }
}
