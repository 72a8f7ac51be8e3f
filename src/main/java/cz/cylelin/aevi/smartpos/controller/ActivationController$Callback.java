/*
 * UI hooks the activation flow calls to show or hide progress and report device and activation
 * results. The trailing int varargs carry Android string resource ids to display.
 */
package cz.cylelin.aevi.smartpos.controller;

import cz.cylelin.smartpos.ExternalDevicesEnum;

public interface ActivationController$Callback {

        void showProgress();

        void hideProgress();

        void showMessage(boolean error, int messageResId);

        void onDeviceResult(boolean success, String deviceDescription, int... messageResId);

        void onActivationStarted();

        void onActivationResult(String deviceDescription, boolean hostConnectionOk, ExternalDevicesEnum type, int... messages);
    }
