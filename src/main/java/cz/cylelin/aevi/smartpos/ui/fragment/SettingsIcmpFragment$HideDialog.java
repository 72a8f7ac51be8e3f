/*
 * Empty class with no fields or methods, usable only as a type marker.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

class SettingsIcmpFragment$HideDialog {
}
