package cz.cylelin.aevi.smartpos.ui.listener;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import cz.cylelin.aevi.smartpos.ui.view.InventorySearchView;
import cz.cylelin.aevi.smartpos.util.ProfilesHelper;
import cz.cylelin.aevi.smartpos.util.StringUtils;

import java.util.List;

/**
 * Searches the items in the background while the user types into the search view and hides the keyboard on submit.
 */

public class SearchListener<T> implements MenuItemCompat.OnActionExpandListener, SearchView.OnQueryTextListener, View.OnClickListener,
		TextView.OnEditorActionListener {
	/**
	 * Null means nothing was typed since construction or since the view was last closed. An empty
	 * string means text was typed and then cleared.
	 */
	private String lastQuery = null;
	private final SearchListener$ItemSearchable<T> itemSearchable;
	private final InventorySearchView searchView;
	private final Drawable placeholderIcon;
	private final SearchListener$SearchProvider<T> searchProvider;
	private final InputMethodManager inputMethodManager;
	private final ActionBar actionBar;
	/**
	 * Only one task searches at a time. While its searching flag is set, new text goes into its
	 * query instead of starting another task.
	 */
	private SearchListener$SearchTask<T> searchTask;
	/**
	 * If true, the next results are discarded instead of delivered and the flag is reset
	 */
	boolean ignoreResults;

	/**
	 * The editor action listener is attached only when hideKeyboardOnSubmit is true and the search
	 * view has an edit text. Otherwise onEditorAction is never registered here.
	 */
	public SearchListener(Context context, SearchListener$ItemSearchable<T> itemSearchable, InventorySearchView searchView, SearchListener$SearchProvider<T> searchProvider,
			boolean hideKeyboardOnSubmit, ActionBar actionBar) {
		super();
		this.itemSearchable = itemSearchable;
		this.searchView = searchView;
		this.searchProvider = searchProvider;
		this.actionBar = actionBar;
		// Loaded once and reused by every onMenuItemActionExpand call.
		placeholderIcon = ProfilesHelper.loadLogo(context);
		inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (searchView.getEditText() != null && hideKeyboardOnSubmit) {
			searchView.getEditText().setOnEditorActionListener(this);
		}
	}

	private void hideKeyboard() {
		inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(),
				0);
	}

	/**
	 * Package-visible so SearchTask can hand results back from onPostExecute on the UI thread.
	 */
	void deliverItems(List<T> items) {
		itemSearchable.showItems(items);
	}

	/**
	 * Passes the logo loaded in the constructor to the action bar. Always returns true.
	 */
	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		actionBar.setIcon(placeholderIcon);
		return true;
	}

	@Override
	// when user closes SearchView
	public boolean onMenuItemActionCollapse(MenuItem item) {
		// The full list is shown right away on the UI thread, not through a task.
		deliverItems(searchProvider.getAllItems());
		// Reset before the text is cleared. If clearing reports an empty query to onQueryTextChange, a
		// null lastQuery plus empty text is a no-op there, so no extra search starts.
		lastQuery = null;
		if (searchView.getEditText() != null) {
			searchView.getEditText().setText(null);
		}
		if (searchTask != null) {
			// A cancelled task delivers nothing, so a late result cannot replace the full list
			// shown above.
			searchTask.cancel(true);
		}
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		hideKeyboard();
		return true;
	}

	@Override
	// called for every character when user enters the SearchView
	public boolean onQueryTextChange(String newText) {
		// Examples: lastQuery null and "" is skipped; null and "ab" searches; "ab" and "ab" is
		// skipped; "ab" and "" searches for all items.
		if ((lastQuery != null || !StringUtils.isEmpty(newText)) && !TextUtils.equals(lastQuery, newText)) {
			// A null text is stored as "" so the view counts as touched until it is closed.
			lastQuery = newText != null ? newText : "";
			// searching is cleared in the background before the result is posted, so a new task
			// may start while the old result is still pending. The task clears it under the same
			// lock, so a query handed to a running task is always searched by it.
			synchronized (this) {
				if (searchTask == null || !searchTask.searching) {
					searchTask = new SearchListener$SearchTask<T>(SearchListener.this, this, searchProvider, newText);
					// Runs on the thread pool so a search is not queued behind other AsyncTasks.
					searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				else {
					searchTask.query = newText;
				}
			}
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		hideKeyboard();
	}

	/**
	 * Called when an action is performed on the text field. If an actual enter key is pressed, it is an {@link KeyEvent#ACTION_DOWN} action.
	 * There is also a different event when the IME closes for another reason (e.g. Done button is pressed). This event type (unspecified
	 * here) should probably be ignored unless we really want multiple events.
	 */
	@Override
	public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) {
		// keyEvent is null for IME actions such as Done. Those, and key-up events, return false
		// and are not consumed.
		boolean enterPressed = keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER;
		if (enterPressed) {
			hideKeyboard();
		}
		return enterPressed;
	}

}
