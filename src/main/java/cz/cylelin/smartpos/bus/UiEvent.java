package cz.cylelin.smartpos.bus;

/**
 * Marker of bus events that describe a state the user interface shows.
 */
public interface UiEvent {
}
