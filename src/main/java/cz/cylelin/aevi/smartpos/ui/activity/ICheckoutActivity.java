package cz.cylelin.aevi.smartpos.ui.activity;

import cz.cylelin.aevi.smartpos.model.transaction.ItemBasket;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionRequest;

/**
 * Interface provide access to checkout objects created during flow.
 * 
 */
public interface ICheckoutActivity {

	/**
	 * Get actual transaction request being processed.
	 * 
	 * @return transaction request
	 */
	public TransactionRequest getTransactionRequest();

	/**
	 * Get actual item basket created during flow.
	 * 
	 * @return item basket
	 */
	public ItemBasket getItemBasket();

}
