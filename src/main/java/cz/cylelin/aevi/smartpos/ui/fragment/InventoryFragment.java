/*
 * Shows the inventory article grid and drives selecting, deleting, zip export and zip import from
 * it. Dialog buttons carry codes 250 to 256, which onActivityCreated hands to the activity as
 * messages from this fragment's handler, and that handler calls back into the private steps here.
 * File pickers return through onActivityResult with request codes 252 and 253. Delete, export and
 * import run as tasks registered on the background-events fragment. Their bus events update
 * dialogs while resumed and are queued on that fragment otherwise. An import onto a non-empty list
 * deletes every item first, then restarts the import.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Views;

import com.squareup.otto.Subscribe;

import cz.cylelin.aevi.smartpos.adapter.InventoryListAdapter;
import cz.cylelin.aevi.smartpos.adapter.InventoryListAdapter$OnItemSelectedListener;
import cz.cylelin.aevi.smartpos.bus.DeleteTaskProgress;
import cz.cylelin.aevi.smartpos.bus.DeleteTaskResult;
import cz.cylelin.aevi.smartpos.bus.ExportTaskError;
import cz.cylelin.aevi.smartpos.bus.ExportTaskProgress;
import cz.cylelin.aevi.smartpos.bus.ExportTaskSuccess;
import cz.cylelin.aevi.smartpos.bus.GoodListEditModeEvent;
import cz.cylelin.aevi.smartpos.bus.ImportTaskFinished;
import cz.cylelin.aevi.smartpos.bus.ImportTaskProgress;
import cz.cylelin.aevi.smartpos.helpers.BackgroundEventsFacade;
import cz.cylelin.aevi.smartpos.helpers.DialogHolder;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.ItemChecker;
import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;
import cz.cylelin.aevi.smartpos.model.inventory.VatItem;
import cz.cylelin.aevi.smartpos.provider.InventoryProvider;
import cz.cylelin.aevi.smartpos.provider.MeasurementUnitProvider;
import cz.cylelin.aevi.smartpos.provider.VatProvider;
import cz.cylelin.aevi.smartpos.task.ExportTask;
import cz.cylelin.aevi.smartpos.task.ImportTask;
import cz.cylelin.aevi.smartpos.task.InventoryItemDeleteProcessor;
import cz.cylelin.aevi.smartpos.task.InventoryItemExportProcessor;
import cz.cylelin.aevi.smartpos.task.InventoryItemImportProcessor;
import cz.cylelin.aevi.smartpos.task.ItemsDeleteAsyncTask;
import cz.cylelin.aevi.smartpos.ui.activity.InventoryActivity;
import cz.cylelin.aevi.smartpos.ui.dialog.MessageDialogFragment;
import cz.cylelin.aevi.smartpos.ui.listener.SearchListener$ItemSearchable;
import cz.cylelin.aevi.smartpos.util.EmailSender;
import cz.cylelin.aevi.smartpos.util.ExportImportFiles;
import cz.cylelin.aevi.smartpos.util.IntentUtils;
import cz.cylelin.aevi.smartpos.util.StorageUtils;
import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class InventoryFragment extends BaseFragment implements InventoryListAdapter$OnItemSelectedListener, SearchListener$ItemSearchable<ArticleItem> {

	public static final String TAG = LogUtils.getTag(InventoryFragment.class);

	/**
	 * Every delete task started in deleteItems uses this processor, including the delete that
	 * comes before an import.
	 */
	public static final ItemsDeleteAsyncTask.ItemDeleteProcessor<ArticleItem> DELETE_PROCESSOR = new InventoryItemDeleteProcessor();

	/**
	 * The host seen through the callback interface; it is set in onAttach and nulled in onDetach,
	 * so it is usable only while attached.
	 */
	InventoryFragment$IInventoryActivity activity;

	private BackgroundEventsFragment backgroundEventsFragment;

	private DialogHolder dialogHolder;

	private InventoryListAdapter adapter;

	/**
	 * Assigned by Views.inject in onCreateView through InventoryFragment$$ViewInjector; these
	 * fields are package-private so that injector can set them.
	 */
	GridView gridView;

	TextView emptyView;

	/**
	 * Holds the checked articles in selection mode and survives recreation in the saved-state
	 * bundle under item_checker.
	 */
	ItemChecker itemChecker;

	private InventoryFragment$InventoryHandler handler;

	/**
	 * Holds the zip and output-file choices across picker round trips; it is saved under
	 * file_utils so a choice outlives recreation.
	 */
	ExportImportFiles exportImportFiles;

	private BackgroundEventsFacade backgroundEventsFacade;

	/**
	 * Grid position to restore. openItemDetail or setScrollPosition sets it, it is saved across
	 * recreation, and the next onCreateView uses it and resets it to 0.
	 */
	private int scrollPosition;

	/**
	 * The list given to the adapter; showItems refills it in place, and startImport and the
	 * export/import menu cases test whether it is empty.
	 */
	private List<ArticleItem> items;

	private InventoryProvider provider;

	/**
	 * With items shown, this deletes them all as a delete-then-import task (part 3). On success,
	 * onDeleteTaskResult empties items and calls here again, and the call then builds the import.
	 * Example: with 4 items shown, the first call deletes 4 and the second call runs the
	 * ImportTask.
	 */
	final void startImport() {
		if (!items.isEmpty()) {
			deleteItems(items, true);
		} else {
				Context appCtx = getActivity().getApplicationContext();
				VatProvider vatProvider = new VatProvider(appCtx);
				MeasurementUnitProvider measurementUnitProvider = new MeasurementUnitProvider(appCtx);
				InventoryItemImportProcessor importProcessor = new InventoryItemImportProcessor(provider, vatProvider, measurementUnitProvider);
				ImportTask<ArticleItem> importTask = new ImportTask<>(getActivity(), importProcessor, exportImportFiles, provider);
				backgroundEventsFragment.setTaskDefault(importTask);
				importTask.execute();
		}
	}

	final void startExport() {
		InventoryItemExportProcessor itemExportProcessor = new InventoryItemExportProcessor();
		// Items are passed in attachment order, so each article comes after the article it is
		// attached to.
		ExportTask<ArticleItem> exportTask = new ExportTask<>(getActivity(), itemExportProcessor, exportImportFiles, orderByAttachment(items), ArticleItem.getCsvHeaders());
		backgroundEventsFragment.setTaskDefault(exportTask);
		exportTask.execute();
	}

	/**
	 * Orders items with a queue. An item whose attached article is not yet in the output goes to
	 * the back of the queue; otherwise it is appended. Example: [A attached to B, B] requeues A,
	 * adds B, then adds A, giving [B, A] after 3 rounds. The cap of n*n+1 rounds ends the loop
	 * when items keep cycling, as with two articles attached to each other or an attached article
	 * missing from the input, and null is then returned.
	 */
	private List<ArticleItem> orderByAttachment(List<ArticleItem> items) {
		LinkedList<ArticleItem> ordering = new LinkedList<>();
		ordering.addAll(items);
		List<ArticleItem> ordered = new ArrayList<>();
		int i = 0;
		int size = items.size() * items.size() + 1;
		while (!ordering.isEmpty() && i < size) {
			ArticleItem item = ordering.pollFirst();
			ArticleItem attachedArticle = item.getAttachedArticle();
			if (attachedArticle != null && !ordered.contains(attachedArticle)) {
				ordering.addLast(item);
			} else {
				ordered.add(item);
			}
			i++;
		}
		if (i == size) {
			return null;
		}
		return ordered;
	}

	/**
	 * Removes in place from the passed list every item whose attachment chain reaches the given
	 * item, including that item itself, then returns a copy; a null list gives an empty list.
	 * Example: with C attached to B, B attached to E, and E given, E, B and C are all removed.
	 */
	private List<ArticleItem> withoutItemAndAttached(List<ArticleItem> items, ArticleItem item) {
		List<ArticleItem> displayedItems;
		if (items == null) {
			displayedItems = new ArrayList<>();
		} else {
			Iterator<ArticleItem> itemsIt = items.iterator();
			while (itemsIt.hasNext()) {
				ArticleItem displayed = itemsIt.next();
				if (isAttachedTo(item, displayed)) {
					itemsIt.remove();
				}
			}
			displayedItems = new ArrayList<>(items);
		}
		return displayedItems;
	}

	/**
	 * Walks from check through each successive attached article and compares each with item using
	 * equals; it returns false once the chain reaches null.
	 */
	private boolean isAttachedTo(ArticleItem item, ArticleItem check) {
		while (check != null) {
			if (check.equals(item)) {
				return true;
			}
			check = check.getAttachedArticle();
		}
		return false;
	}

	/**
	 * For an import when the default zip exists, a dialog asks whether to use it: yes sends 255
	 * and no sends 254, and the handler acts on both. An export, or an import without that file,
	 * goes straight to a picker.
	 */
	private void checkImportFile(boolean isImport) {
		File defaultFile = new File(ExportImportFiles.downloadsPath + File.separator + "SmartPosInventoryExport.zip");
		if (isImport && defaultFile.exists()) {
			MessageDialogFragment.newInstanceWithTexts(
					getString(R.string.choose_file_import),
					getString(R.string.default_file_import, defaultFile.getAbsoluteFile()),
					0, 255, 254, R.string.yes, R.string.no).show(getActivity().getSupportFragmentManager(), "dialog");
		} else {
			pickImportOrExportFile(isImport);
		}
	}

	/**
	 * Request code 252 (import chooser) or 253 (export location) comes back through
	 * onActivityResult.
	 */
	private void pickImportOrExportFile(boolean isImport) {
		if (isImport) {
			Intent importIntent = IntentUtils.createFileChooserIntent(getActivity(), getString(R.string.choose_file), true, "application/zip",
					ExportImportFiles.downloadsPath, true);
			startActivityForResult(importIntent, 252);
		} else {
			Intent exportIntent = IntentUtils.createFileExplorerIntent(getActivity(), "application/zip", false,
					ExportImportFiles.downloadsPath);
			startActivityForResult(exportIntent, 253);
		}
	}

	/**
	 * isNew comes from the picker's is_new_file extra. For an existing file, the dialog's yes
	 * sends 253, which runs startExport; no sends 250, which has no case in the handler.
	 */
	private void exportOrConfirmOverwrite(boolean isNew) {
		if (isNew) {
			startExport();
		} else {
			MessageDialogFragment.newInstanceWithTexts(
					getString(R.string.warning), getString(R.string.file_already_exists),
					R.drawable.ic_action_warning, 253, 250, android.R.string.yes, android.R.string.no).show(getFragmentManager(), "dialog");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Items are reloaded each time the view is created.
		provider = new InventoryProvider(getActivity());
		InventoryActivity activiAle = (InventoryActivity)getActivity();
		// When picking an article for the edited one, the list is the provider's
		// getItemsWithSameCurrencyExcept result, filtered through withoutItemAndAttached against
		// the edited article.
		if(activiAle.isPickingArticle()) {
			items = withoutItemAndAttached(provider.getItemsWithSameCurrencyExcept(activiAle.getEditedArticle()), activiAle.getEditedArticle());
		} else {
			items = provider.getAllItems();
		}
		adapter = new InventoryListAdapter(getActivity(), items, itemChecker, this, SettingsHelper.getInstance().isVatTaxpayer());
		View rootView = inflater.inflate(R.layout.fragment_items_list, container, false);
		// This must run before gridView and emptyView are used below; it throws if either view is
		// missing from the layout.
		Views.inject(this, rootView);
		gridView.setAdapter(adapter);
		gridView.setEmptyView(emptyView);
		setHasOptionsMenu(true);
		dialogHolder = getDialogHolder();
		// Creating the list view always turns edit mode off.
		activity.getActionBarModel().setEditMode(false);
		refreshOptionsMenu();

		// A saved position overrides any value set through setScrollPosition before recreation.
		if (savedInstanceState != null) {
			scrollPosition = savedInstanceState.getInt("scroll_position");
		}
		// The grid scrolls once and the field is reset, so a later view creation without a new
		// position does not scroll again.
		if (scrollPosition > 0) {
			gridView.smoothScrollToPosition(scrollPosition);
			scrollPosition = 0;
		}
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host does not implement
		// InventoryFragment$IInventoryActivity.
		this.activity = (InventoryFragment$IInventoryActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Either saved value may be absent, so each falls back to a fresh instance below.
		if (savedInstanceState != null) {
			itemChecker = savedInstanceState.getParcelable("item_checker");
			exportImportFiles = savedInstanceState.getParcelable("file_utils");
		}
		if (itemChecker == null) {
			itemChecker = new ItemChecker();
		}
		if (exportImportFiles == null) {
			exportImportFiles = new ExportImportFiles("goodsList.csv", "SmartPosInventoryExport.zip", "SmartySeller");
		}

		// Created here so that it exists before onActivityCreated hands its messages to the
		// activity.
		handler = new InventoryFragment$InventoryHandler(this);
	}

	final void refreshOptionsMenu() {
		activity.invalidateOptionsMenu();
	}

	/**
	 * The dialog's yes sends 251, which the handler turns into deleting the checked items and
	 * leaving selection mode; no sends 250. With nothing checked, only a warning is shown.
	 */
	public void confirmDeleteSelected() {
		if (!itemChecker.isEmpty()) {
			MessageDialogFragment.newInstanceWithTexts(
					getString(R.string.confirmation),
					getString(R.string.prompt_message_delete_items),
					R.drawable.ic_question_mark_48_black, 251, 250, android.R.string.yes, android.R.string.no
			).show(getFragmentManager(), "dialog");
		} else {
			MessageDialogFragment.newInstance(getString(R.string.warning), getString(R.string.warning_message_no_items_selected_delete), 0).show(getFragmentManager(), "dialog");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each handled case returns true except delete, which returns the superclass result after
		// showing its dialog.
		switch (item.getItemId()) {
			case R.id.action_select_items:
				activity.getActionBarModel().setSelectionMode(true);
				refreshOptionsMenu();
				break;
			case R.id.action_discard_goods_item:
				confirmDeleteSelected();
				return super.onOptionsItemSelected(item);
			case R.id.action_export_inventory:
				if (items.isEmpty()) {
					MessageDialogFragment.newInstance(getString(R.string.inventory_export_title),
							getString(R.string.inventory_export_dialog_empty),
							R.drawable.ic_action_warning).show(getFragmentManager(), "dialog");
				} else {
					checkImportFile(false);
				}
				break;
			// On a non-empty list, a warning's yes sends 252, which leads to
			// checkImportFile(true), and the import that follows deletes the current items first.
			case R.id.action_import_inventory:
				if (items.isEmpty()) {
					checkImportFile(true);
				} else {
					MessageDialogFragment.newInstanceWithTexts(
							getString(R.string.warning), getString(R.string.inventory_import_dialog),
							R.drawable.ic_action_warning,
							252, 250, android.R.string.yes, android.R.string.no).show(getFragmentManager(), "dialog");
				}
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public boolean onItemChecked(ArticleItem item, boolean longClick) {
		boolean isSelectionMode = activity.getActionBarModel().isSelectionMode();
		if (isSelectionMode) {
			boolean checked = !longClick;
			itemChecker.setChecked(item, checked);
			activity.setSelectedCount(itemChecker.size());
		} else {
			activity.getActionBarModel().setEditMode(true);
			activity.getActionBarModel().setEditModeExistingItem(item != null);
			activity.invalidateOptionsMenu();
			InventoryActivity activiALe = (InventoryActivity)getActivity();
			if(activiALe.isPickingArticle()){
				activiALe.onArticlePicked(item);
				return itemChecker.isChecked(item);
			} else {
				openItemDetail(item);
			}
			
		}
		refreshOptionsMenu();
		return itemChecker.isChecked(item);
	}

	@Override
	public int getTitleRes() {
		return R.string.title_activity_goods_list;
	}

	/**
	 * Read by the next onCreateView, unless a saved state supplies its own position.
	 */
	public void setScrollPosition(int scrollPosition) {
		this.scrollPosition = scrollPosition;
	}

	/**
	 * Chooses items the same way onCreateView does, but passes them through showItems so the
	 * existing list is refilled rather than replaced.
	 */
	private void reloadItems() {
		InventoryActivity activity = (InventoryActivity)getActivity();
		if(activity.isPickingArticle()) {
			showItems(withoutItemAndAttached(provider.getItemsWithSameCurrencyExcept(activity.getEditedArticle()), activity.getEditedArticle()));
		} else {
			showItems(provider.getAllItems());
		}
	}

	/**
	 * Stores the item's adapter position before swapping in the detail fragment, so the grid
	 * scrolls back to it when its view is created again.
	 */
	private void openItemDetail(ArticleItem item) {
		InventoryItemFragment itemFragment = new InventoryItemFragment();
		Bundle arguments = new Bundle();
		arguments.putParcelable("inventory_item_id", item);
		itemFragment.setArguments(arguments);
		int position = adapter.getPosition(item);
		scrollPosition = position;
		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, itemFragment, InventoryItemFragment.TAG).addToBackStack(InventoryItemFragment.TAG).commit();
	}

	@Override
	public void showItems(List<ArticleItem> items) {
		InventoryActivity activity = (InventoryActivity)getActivity();
		if(activity!=null && activity.isPickingArticle()) {
			items.remove(activity.getEditedArticle());
			withoutItemAndAttached(items, activity.getEditedArticle());
		}
		// this.items is refilled instead of reassigned, so it stays the same list object that was
		// passed to the adapter.
		this.items.clear();
		this.items.addAll(items);
		adapter.notifyDataSetChanged();

	}

	private void deleteItems(List<ArticleItem> items, boolean needToImport) {
		ItemsDeleteAsyncTask<ArticleItem> deleteTask = new ItemsDeleteAsyncTask<>(items, provider, DELETE_PROCESSOR);
		// 3 marks a delete that is followed by an import, 1 a plain delete
		int partOfTask = needToImport ? 3 : 1;
		backgroundEventsFragment.setTask(deleteTask, partOfTask);
		deleteTask.execute();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		activity = null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Each code from 250 to 256 reaches the activity as a message from this fragment's
		// handler. The activity field is set by now because onAttach runs first.
		activity.dispatchMessage(handler.obtainMessage(250));
		activity.dispatchMessage(handler.obtainMessage(251));
		activity.dispatchMessage(handler.obtainMessage(252));
		activity.dispatchMessage(handler.obtainMessage(253));
		activity.dispatchMessage(handler.obtainMessage(254));
		activity.dispatchMessage(handler.obtainMessage(255));
		activity.dispatchMessage(handler.obtainMessage(256));

		// startImport, startExport, deleteItems and the bus handlers need this fragment, and it
		// stays null until this line runs.
		backgroundEventsFragment = getBackgroundFragment();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("item_checker", itemChecker);
		outState.putInt("scroll_position", scrollPosition);
		outState.putParcelable("file_utils", exportImportFiles);
	}

	@Subscribe
	public void onDeleteTaskProgress(DeleteTaskProgress taskProgress) {
		// Every bus handler here follows this pattern: while resumed it updates the dialogs,
		// otherwise it queues the event on the background fragment through addEvent, if that
		// fragment exists yet.
		if (isResumed()) {
			dialogHolder
					.showProgress(getString(R.string.deleting),
							getString(R.string.export_done, taskProgress.percents));
		} else if (backgroundEventsFragment != null) {
			backgroundEventsFragment.addEvent(taskProgress);
		}
	}

	@Subscribe
	public void onDeleteTaskResult(DeleteTaskResult deleteTaskResult) {
		if (isResumed()) {
			dialogHolder.dismissDialog();
			// getRunningTask gives the part code set in deleteItems.
			int partOfTask = backgroundEventsFragment.getRunningTask();
			// A successful part-3 delete empties items and calls startImport, which now imports.
			// Any other result ends the task state, reports a failure, reloads, clears checks and
			// leaves selection mode if the grid is empty. A failed part-3 delete therefore imports
			// nothing.
			if (deleteTaskResult.success && partOfTask == 3) {
				items.clear();
				startImport();
			} else {
				backgroundEventsFragment.clearState();
				if (!deleteTaskResult.success) {
					dialogHolder.showMessage(getString(R.string.error_occurred),
							getString(R.string.error_deleting_items));
				}
				reloadItems();
				itemChecker.clear();
				if (adapter.isEmpty()) {
					activity.getActionBarModel().setSelectionMode(false);
				}
				refreshOptionsMenu();
			}
		} else if (backgroundEventsFragment != null) {
			backgroundEventsFragment.addEvent(deleteTaskResult);
		}
	}

	@Subscribe
	public void onEditModeEvent(GoodListEditModeEvent e) {
		// Acts only when the event's mode differs from the current selection mode; leaving that
		// mode clears all checks before the grid is redrawn.
		if (isResumed() && activity.getActionBarModel().isSelectionMode() != e.editMode) {
			if (!e.editMode) {
				itemChecker.clear();
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Subscribe
	public void onExportTaskError(ExportTaskError error) {
		LogUtils.debug(TAG, "Got ExportTaskError");
		if (isResumed()) {
			backgroundEventsFragment.clearState();
			dialogHolder.showMessage(getString(R.string.error_occurred), error.message);
			reloadItems();
			refreshOptionsMenu();
		} else if (backgroundEventsFragment != null) {
			backgroundEventsFragment.addEvent(error);
		}
	}

	@Subscribe
	public void onExportTaskProgress(ExportTaskProgress export) {
		LogUtils.debug(TAG, "Got ExportTaskProgress");
		if (isResumed()) {
			dialogHolder.showProgress(getString(R.string.action_export_inventory), getString(R.string.export_done, export.percents));
		} else if (backgroundEventsFragment != null) {
			backgroundEventsFragment.addEvent(export);
		}
	}

	@Subscribe
	public void onExportTaskSuccess(ExportTaskSuccess export) {
		LogUtils.debug(TAG, "Got ExportTaskSuccess");
		if (isResumed()) {
			backgroundEventsFragment.clearState();
			dialogHolder.dismissDialog();
			// In the follow-up dialog, yes sends 256, which emails the zip, and no sends 250.
			dialogHolder.showDialog(MessageDialogFragment.newInstanceWithTexts(getString(R.string.export), getString(R.string.export_done_successfully), 0, 256, 250, R.string.yes, R.string.no));
		} else if (backgroundEventsFragment != null) {
			backgroundEventsFragment.addEvent(export);
		}
	}

	@Subscribe
	public void onImportTaskFinished(ImportTaskFinished importItemsReadyEvent) {
		if (isResumed()) {
			backgroundEventsFragment.clearState();
			dialogHolder.dismissDialog();
			StringBuilder sb = new StringBuilder();
			// A success value of true picks the message that takes the max_inventory_items limit
			// as its argument; false picks the plain done message.
			if (importItemsReadyEvent.success) {
				sb.append(getString(R.string.import_done_successfully_but_limit_reached, getResources().getInteger(R.integer.max_inventory_items)));
			} else {
				sb.append(getString(R.string.import_done_successfully));
			}
			// A VAT taxpayer with any item on NO_VAT_ITEM also gets a reminder after a blank line.
			if (SettingsHelper.getInstance().isVatTaxpayer()
					&& provider.getItemsByVat(VatItem.NO_VAT_ITEM).size() > 0) {
				sb.append('\n')
						.append('\n')
						.append(getString(R.string.dont_forget_set_vat));
			}
			dialogHolder.showDialog(MessageDialogFragment.newInstance(getString(R.string.import_done), sb, 0));
			reloadItems();
			refreshOptionsMenu();
		} else if (backgroundEventsFragment != null) {
			backgroundEventsFragment.addEvent(importItemsReadyEvent);
		}
	}

	@Subscribe
	public void onImportTaskProgress(ImportTaskProgress progress) {
		LogUtils.debug(TAG, "Got ImportTaskProgress");
		if (isResumed()) {
			dialogHolder.showProgress(getString(R.string.action_import_inventory), getString(R.string.export_done, progress.percents));
		} else if (backgroundEventsFragment != null) {
			backgroundEventsFragment.addEvent(progress);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new facade is built on each resume from the current background fragment; onPause calls
		// dispatch on it and relies on this line having run.
		backgroundEventsFacade = new BackgroundEventsFacade(backgroundEventsFragment, this);
		backgroundEventsFacade.finish(dialogHolder);
	}

	@Override
	public void onPause() {
		super.onPause();
		backgroundEventsFacade.dispatch();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; 252 is the import chooser and 253 the export
		// location from pickImportOrExportFile.
		if (resultCode == Activity.RESULT_OK) {
			Uri uri = data.getData();
			switch (requestCode) {
				case 252:
					File customImport;
					String importFile = StorageUtils.resolveFilePath(getActivity(), uri);
					// When the URI has no file path, its content is copied to a temp zip. If that
					// fails, the error is shown as an export task error and nothing is imported.
					if (StringUtils.isEmpty(importFile)) {
						LogUtils.verbose(TAG, "Real path from uri '" + uri + "' is '" + importFile + "'. We are going to try use ContentResolver to obtain InputStream and copy the file.");
						try {
							InputStream inputStream = StorageUtils.openInputStream(getActivity(), uri);
							customImport = File.createTempFile("inv_export", ".zip");
							StorageUtils.copyStreamToFile(inputStream, customImport);
							importFile = customImport.getAbsolutePath();
						} catch (IOException e) {
							LogUtils.error(TAG, "Path was null and we could not obtain file from content resolver", e);
							onExportTaskError(new ExportTaskError(null, getString(R.string.import_not_exists)));
							return;
						}
					}
					customImport = new File(importFile);
					exportImportFiles.setCustomZipFile(customImport);
					// startImport deletes the shown items first if there are any.
					startImport();
					break;
				case 253:
					File customExport = new File(uri.getPath());
					exportImportFiles.setOutputFile(customExport);
					// A missing is_new_file extra counts as a new file, so the export starts
					// without asking.
					exportOrConfirmOverwrite(data.getBooleanExtra("is_new_file", true));
					break;
			}
		}
	}

	/**
	 * Attaches the exported zip URI sent through handler code 256 to an email; a false result from
	 * EmailSender shows a toast instead.
	 */
	private void sendExportByEmail(Uri itemsResource) {
		EmailSender.Builder builder = new EmailSender.Builder()
				.setSubject(getString(R.string.inventory_export_title))
				.setStream(itemsResource);
		boolean sent = EmailSender.sendEmail(getActivity(), getString(R.string.action_send_export_title), builder);
		if (!sent) {
			Toast.makeText(getActivity(), getString(R.string.error_no_email_client_found), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Static bridges that let InventoryFragment$InventoryHandler call the private methods: 400
	 * emails, 500 deletes, 600 checks for the import file and 800 opens a picker.
	 */
	static void access$400(InventoryFragment fragment, Uri uri) {
		fragment.sendExportByEmail(uri);
	}

	static void access$500(InventoryFragment fragment, List list, boolean needToImport) {
		fragment.deleteItems(list, needToImport);
	}

	static void access$600(InventoryFragment fragment, boolean isImport) {
		fragment.checkImportFile(isImport);
	}

	static void access$800(InventoryFragment fragment, boolean isImport) {
		fragment.pickImportOrExportFile(isImport);
	}
}
