/*
 * Callback that takes a list of items and shows it.
 */
package cz.cylelin.aevi.smartpos.ui.listener;

import java.util.List;

public interface SearchListener$ItemSearchable<T> {
		void showItems(List<T> items);
	}
