/*
 * Source of items for a search: the matches for a query, or every item.
 */
package cz.cylelin.aevi.smartpos.ui.listener;

import java.util.List;

public interface SearchListener$SearchProvider<T> {
		List<T> searchItems(String query);

		List<T> getAllItems();
	}
