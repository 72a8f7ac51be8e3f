/*
 * BackgroundEventsFragment subclass that holds the activation controller and model used by the
 * ICMP settings screen and its helpers.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import cz.cylelin.aevi.smartpos.controller.ActivationController;
import cz.cylelin.aevi.smartpos.model.ui.ActivationModel;

public class SettingsIcmpFragment$TerminalSettingsDataFragment extends BackgroundEventsFragment {
    ActivationController activationController;
    ActivationModel activationModel;
}
