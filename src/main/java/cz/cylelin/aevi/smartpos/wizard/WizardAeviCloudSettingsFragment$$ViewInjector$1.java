/*
 * Forwards clicks on the continue button, where the view injector attaches it, to the fragment's
 * onClick, passing the clicked view so the fragment can switch on its id.
 */
package cz.cylelin.aevi.smartpos.wizard;

// Generated code from Butter Knife. Do not modify!
final class WizardAeviCloudSettingsFragment$$ViewInjector$1 implements android.view.View.OnClickListener {
  final WizardAeviCloudSettingsFragment parent;

  WizardAeviCloudSettingsFragment$$ViewInjector$1(WizardAeviCloudSettingsFragment parent) {
    this.parent = parent;
  }

  @Override public void onClick(android.view.View p0) {
    parent.onClick(p0);
  }
}
