/*
 * Runs one search off the UI thread and hands the list to the owning listener on the UI thread.
 * While it runs, the owner may replace the query. runSearch then repeats the provider call until
 * the text it searched equals the current query. That check and the clearing of searching share
 * the owner's lock, so a later change starts a new task.
 */
package cz.cylelin.aevi.smartpos.ui.listener;

import android.os.AsyncTask;

import cz.cylelin.aevi.smartpos.util.StringUtils;

import java.util.Collections;
import java.util.List;

class SearchListener$SearchTask<T> extends AsyncTask<Void, Void, List<T>> {
		final SearchListener owner;
		private final SearchListener listener;
		private final SearchListener$SearchProvider provider;
		volatile String query;
		volatile boolean searching;

		SearchListener$SearchTask(SearchListener owner, SearchListener listener, SearchListener$SearchProvider provider, String query) {
			this.owner = owner;
			this.listener = listener;
			this.provider = provider;
			this.query = query;
			this.searching = true;
		}

		@Override
		protected List<T> doInBackground(Void... params) {
			return runSearch(params);
		}

		@Override
		protected void onPostExecute(List<T> result) {
			deliverResults(result);
		}

		protected List<T> runSearch(Void... args) {
			// With ignoreResults set, no search runs and an empty list goes to deliverResults,
			// which clears the flag instead of delivering.
			if (owner.ignoreResults) {
				return Collections.emptyList();
			}
			while (true) {
				// get the snapshot
				String q = query == null ? "" : query;

				List<T> result = StringUtils.isEmpty(query) ? provider.getAllItems() : provider.searchItems(q);
				// check if the query has changed during executing the search
				synchronized (owner) {
					// Example: "a" is being searched when the user types "ab". The snapshot q is
					// "a" but query is now "ab", so the loop searches again.
					if (q.equals(query)) {
						// further query changes start a new task
						searching = false;
						// not changed
						return result;
					}
				}
			}
		}

		protected void deliverResults(List<T> items) {
			if (!isCancelled()) {
				// The flag swallows exactly one result, and it is reset here on the UI thread.
				if (owner.ignoreResults) {
					owner.ignoreResults = false;
				}
				else if (items != null) {
					listener.deliverItems(items);
				}
			}
		}

	}
