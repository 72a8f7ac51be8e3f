/*
 * Declares an empty package-private class with no fields or methods.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

class BackgroundEventsFragment$1 {}
