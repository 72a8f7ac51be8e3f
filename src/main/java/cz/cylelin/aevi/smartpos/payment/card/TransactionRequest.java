package cz.cylelin.aevi.smartpos.payment.card;

/**
 * Request for a transaction.
 */
interface TransactionRequest {

  /**
   * Executes a transaction request.
   */
  void execute();

  /**
   * Checks if request is ready to be executed.
   *
   * @return true if transaction request is ready to be executed.
   */
  boolean isReady();
}
