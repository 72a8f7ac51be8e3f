/*
 * Immutable carrier of one TerminalUpdate state, whose toString prints the state for log messages.
 */
package cz.cylelin.aevi.smartpos.payment.card;

class TerminalUpdateEvent {

  public TerminalUpdate getState() {
    return state;
  }

  private final TerminalUpdate state;

  TerminalUpdateEvent(TerminalUpdate state) {
    this.state = state;
  }

  @Override
  public String toString() {
    return "TerminalUpdateEvent{" + state + '}';
  }
}
