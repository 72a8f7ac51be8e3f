/*
 * Possible states of a terminal update, held by TerminalUpdateProcessor.
 */
package cz.cylelin.aevi.smartpos.payment.card;

enum TerminalUpdate {
  INIT,
  NO_UPDATE,
  ASK_UPDATE,
  DO_UPDATE,
  DOING_UPDATE,
  UPDATE_DONE
}
