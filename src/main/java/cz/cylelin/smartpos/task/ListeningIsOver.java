package cz.cylelin.smartpos.task;

/**
 * Thrown when the receive loop of {@link CommunicationThread} ends.
 */
class ListeningIsOver extends Exception {}
