package cz.cylelin.aevi.smartpos.ui.fragment;

/**
 * Placeholder event. If this event is received it means that there is a pending result.
 */
class BackgroundEventsFragment$EmptyEvent {}
