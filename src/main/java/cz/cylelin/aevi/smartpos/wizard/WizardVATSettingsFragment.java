/*
 * Manages the VAT rates during a setup wizard: whether the user is a VAT payer, and adding,
 * editing and removing rates in an in-memory list. createView inflates and binds the views and
 * builds the adapter over vatItems. onWizardRestore then fills that list, either from the
 * VatProvider (plus the country's current rates on the first wizard run) or from saved WizardData.
 * Edits go through dialogs whose button results arrive as messages in H. The fields currentVat and
 * selectedValue carry the pending target and value from the click that opened a dialog to the
 * button that closed it. process saves the state into WizardData, and apply writes it to the
 * VatProvider by matching UIDs.
 */
package cz.cylelin.aevi.smartpos.wizard;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.adapter.VatAdapter;
import cz.cylelin.aevi.smartpos.adapter.VatAdapter$OnVatClickListener;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.CountryEnum;
import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;
import cz.cylelin.aevi.smartpos.model.inventory.VatItem;
import cz.cylelin.aevi.smartpos.provider.InventoryProvider;
import cz.cylelin.aevi.smartpos.provider.ShopItemProvider;
import cz.cylelin.aevi.smartpos.provider.VatProvider;
import cz.cylelin.aevi.smartpos.ui.dialog.DialogButtonRouter;
import cz.cylelin.aevi.smartpos.ui.dialog.MessageDialogFragment;
import cz.cylelin.aevi.smartpos.ui.dialog.MessageDialogFragment$Builder;
import cz.cylelin.aevi.smartpos.ui.dialog.NumberPickerDialogFragment;
import cz.cylelin.aevi.smartpos.util.FormatUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.util.LogUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * VAT settings user interface components
 * <p/>
 * Fragment for VAT Settings management (add/remove/edit)
 */
public class WizardVATSettingsFragment extends AbsWizardFragment implements VatAdapter$OnVatClickListener,
		WizardFragment {

	static final String TAG = LogUtils.getTag(WizardVATSettingsFragment.class);
	/**
	 * Assigned by the view injector called from createView.
	 */
	ListView vatListView;
	ViewGroup vatLayout;
	CheckedTextView vatTaxPayerCheckbox;
	/**
	 * Kept so H can read the chosen value when message 11 arrives. restoreState re-attaches it
	 * through the fragment-manager tag "dialog".
	 */
	NumberPickerDialogFragment numberPicker;

	/**
	 * Mirrors the checkbox. It decides whether createOptionsMenu shows the add action and is saved
	 * by process.
	 */
	private boolean vatTaxPayer;
	private VatProvider vatProvider;
	private InventoryProvider inventoryProvider;

	/**
	 * The rate being edited or removed; null means the next confirmed picker value becomes a new
	 * rate. It is cleared after an edit, a delete or message 21.
	 */
	VatItem currentVat;
	/**
	 * The last confirmed picker value, kept so message 12 (duplicate confirmed) can still apply
	 * it.
	 */
	BigDecimal selectedValue;

	private VatAdapter vatAdapter;
	/**
	 * Shared with vatAdapter, so it is changed in place and each change is followed by refresh. It
	 * is re-sorted after changes using VatItem's natural order.
	 */
	private List<VatItem> vatItems;
	private H handler = new H();
	private WizardCallingVariant callingVariant;

	/**
	 * Returns the largest rate value, or zero for an empty list. For example, rates 10, 15 and 21
	 * give 21. It is the picker's starting point when adding a rate or editing one that has no
	 * value.
	 */
	private BigDecimal findMaxVatValue () {
		BigDecimal maxValue = BigDecimal.ZERO;
		if (vatItems == null || vatItems.isEmpty()) {
			return maxValue;
		}
		for (VatItem item : vatItems) {
			maxValue = maxValue.compareTo(item.getValue()) < 0 ? item.getValue() : maxValue;
		}
		return maxValue;
	}

	/**
	 * Changes only the in-memory list; the provider is updated later by apply. It needs a non-null
	 * currentVat, which H checks before calling.
	 */
	final void deleteCurrentVat() {
		LogUtils.warn(TAG,"deleting vat rate " + currentVat.toString() + " in wizard");
		vatItems.remove(currentVat);
		vatAdapter.refresh();
		Collections.sort(vatItems);
		currentVat = null;
	}

	/**
	 * Uses CountryEnum.OTHER when the activity reports no country. Country rates are merged only
	 * on the first wizard run, and only those whose validity window contains now and that are not
	 * already stored.
	 */
	private void initVatItems() {
		CountryEnum countryEnum = (activity.getCountry() == null) ? CountryEnum.OTHER : activity.getCountry();

		setVatTaxPayer(activity.isReady());
		vatItems.addAll(getVatProvider().getAll());

		if (callingVariant == WizardCallingVariant.WIZARD_FIRST) {
			for (VatItem vat: countryEnum.getVATRatesFor()) {
				if (isValidNow(vat)) {
					if (!vatItems.contains(vat)) {
						LogUtils.verbose(TAG,"Vat rate " + vat.getValue().toString() + "% added to DB, because it is country vat rate.");
						addVatItem(vat);
					}
				}
			}
		}
		Collections.sort(vatItems);
		vatAdapter.refresh();
	}

	/**
	 * Searches upward from currentValue + 1 for a value still in the list and returns its
	 * position. If the value reached is 100, it searches downward from currentValue - 1 instead,
	 * returning position 0 if that search ends at 1. Example: with rates 10 and 21 stored and
	 * currentValue 21, "22" is found at position 19, after the nine values 1–9 and the ten values
	 * 11–20.
	 */
	private int findPickerIndex(List<String> pickerValuesList, int currentValue) {
		int nextBiggerValue = currentValue + 1;
		while (!pickerValuesList.contains(String.valueOf(nextBiggerValue)) && nextBiggerValue <= 100) {
			nextBiggerValue++;
		}

		if (nextBiggerValue != 100) {
			return pickerValuesList.indexOf(String.valueOf(nextBiggerValue));
		}

		int nextSmallerValue = currentValue - 1;
		while (!pickerValuesList.contains(String.valueOf(nextSmallerValue)) && nextSmallerValue >= 1) {
			nextSmallerValue--;
		}

		return (nextSmallerValue != 1) ? pickerValuesList.indexOf(String.valueOf(nextSmallerValue)) : 0;
	}

	/**
	 * Lists every whole percent from minValue to maxValue except the integer part of each stored
	 * rate and vatValue. A stored 21.5 removes "21" because intValue truncates.
	 */
	private List<String> buildValueList(int minValue, int maxValue, int vatValue) {
		List<String> values = new ArrayList<>();
		for (int i = minValue; i <= maxValue; i++) {
			values.add(String.valueOf(i));
		}
		for (VatItem vat : vatItems) {
			values.remove(String.valueOf(vat.getValue().intValue()));
		}
		values.remove(String.valueOf(vatValue));

		return values;
	}

	/**
	 * vat is null when adding, which gives an affected-article count of zero. The OK and Cancel
	 * buttons come back to H as messages 11 and 21.
	 */
	private void showVatRatePicker(int vatValue, VatItem vat) {

		List<String> stringValues = buildValueList(1, 100, vatValue);
		int startPosition = findPickerIndex(stringValues, vatValue);

		numberPicker = new NumberPickerDialogFragment.Builder()
			.setDisplayItems(stringValues.toArray(new String[stringValues.size()]))
			.setCurrent(startPosition)
			.setSubHeadline(getString(R.string.choose_vat))
			.setBottomMessage(getAffectedPricesMessage(getAffectedArticles(vat).size()))
			.setTitle(getString(R.string.vat_rate))
			.setPositiveText(android.R.string.ok)
			.setNegativeText(android.R.string.cancel)
			.setPositiveAction(11)
			.setNegativeAction(21)
			.build();
		// Every dialog in this fragment uses the tag "dialog", which restoreState searches for.
		numberPicker.show(getFragmentManager(), "dialog");
	}

	/**
	 * Ignores null and any item the list already contains, so an edited currentVat that is already
	 * listed is not added twice.
	 */
	private void addVatItem(VatItem vat) {
		if(vat != null && !vatItems.contains(vat)) {
			vatItems.add(vat);
			Collections.sort(vatItems);
			LogUtils.verbose(TAG, "addVatItem" + vat + " done. Current VatItems " + vatItems);
			vatAdapter.refresh();
		}
	}

	/**
	 * Values are compared with compareTo, so 21 and 21.00 match. Matching the rate being edited
	 * does nothing; matching any other rate shows the duplicate warning instead of applying the
	 * value. Otherwise the value goes into currentVat or a new VatItem.
	 */
	private void onVatValueSelected(BigDecimal selectedValue) {
		LogUtils.verbose(TAG, "onVatValueSelected. Selected value is " + selectedValue);
		boolean vatRateExists = false;
		for (VatItem vatItem : vatItems) {
			if (selectedValue.compareTo(vatItem.getValue()) == 0) {
				LogUtils.verbose(TAG, "onVatValueSelected. There is already another VatItem with value " + selectedValue + ". CurrentVat is " + currentVat);
				vatRateExists = true;
				break;
			}
		}

		if (vatRateExists) {
			if (currentVat == null || selectedValue.compareTo(currentVat.getValue()) != 0) {
				showDuplicateVatWarning(selectedValue);
			}
			return;
		}
		addOrUpdateVatItem(selectedValue);
		Collections.sort(vatItems);
		vatAdapter.refresh();
	}

	/**
	 * Hides the rate list for non-payers and reads the flag back from the checkbox. It then
	 * rebuilds the options menu so the add action follows the flag.
	 */
	private void setVatTaxPayer(boolean vatTaxPayer) {
		LogUtils.verbose(TAG, "Setting user " + (vatTaxPayer ? "to be" : "not to be")  + " a VAT tax payer.");

		this.vatTaxPayerCheckbox.setChecked(vatTaxPayer);
		this.vatLayout.setVisibility(vatTaxPayer ? View.VISIBLE : View.GONE);
		this.vatTaxPayer = vatTaxPayerCheckbox.isChecked();
		getBaseActivity().invalidateOptionsMenu();
	}

	/**
	 * currentVat is saved in its own parcel. After the list is rebuilt, it is replaced by the
	 * equal list element, or null if none exists, so later edits change the object the adapter
	 * shows.
	 */
	private void restoreState(WizardData data) {
		currentVat = (VatItem) data.getParcelable("current_vat");
		selectedValue = (BigDecimal) data.getSerializable("selected_value");
		setVatTaxPayer(data.getBoolean("vatTaxPayer"));
		// Finds a picker that was shown before the fragment was recreated, so message 11 can still
		// read its value.
		Fragment dialog = getFragmentManager().findFragmentByTag("dialog");
		if (dialog instanceof NumberPickerDialogFragment) {
			numberPicker = (NumberPickerDialogFragment) dialog;
		}
		if (data.getParcelableArray("vatRates") != null) {
			for (Parcelable vat : data.getParcelableArray("vatRates")) {
				vatItems.add((VatItem) vat);
			}
		}
		if (currentVat != null) {
			int index = vatItems.indexOf(currentVat);
			currentVat = (index < 0 ) ? null : vatItems.get(index);
		}
		Collections.sort(vatItems);
		vatAdapter.refresh();
	}

	/**
	 * Confirming sends message 12, which applies selectedValue anyway; cancelling sends message
	 * 21.
	 */
	private void showDuplicateVatWarning(BigDecimal vatValue) {
		MessageDialogFragment dupDialog = new MessageDialogFragment$Builder()
			.setTitle(getString(R.string.warning))
			.setMessage(getString(R.string.vat_value_duplicate, FormatUtils.formatPercent(vatValue)))
			.setPositiveAction(12)
			.setNegativeAction(21)
			.build();
		LogUtils.verbose(TAG, "showDuplicateVatWarning for value " + vatValue);
		dupDialog.show(getFragmentManager(), "dialog");
	}

	/**
	 * Both bounds are exclusive, so a rate whose validSince equals now does not count as valid
	 * yet.
	 */
	private boolean isValidNow(VatItem vatItem) {
		Date now = new Date();
		return vatItem.getValidSince().before(now) && now.before(vatItem.getValidTill());
	}

	/**
	 * Puts the article-count warning in front only when at least one article uses the rate.
	 */
	private String getAffectedPricesMessage(int affectedItemsCount) {
		return affectedItemsCount == 0
			? getString(R.string.warning_not_affected_prices)
			: getString(R.string.affectedItemsCountWarning, affectedItemsCount) + getString(R.string.warning_not_affected_prices);
	}

	/**
	 * The count text is an empty format argument when no articles use the rate. The dialog's
	 * action codes 1 and 21 match H's removal and cancel cases.
	 */
	private void showAffectedItemsWarning(VatItem item) {
		List<ArticleItem> affectedItems = getAffectedArticles(item);
		String message =
			String.format(getString(R.string.affectedItemsPriceWarning),
					affectedItems.size() > 0
							? getString(R.string.affectedItemsCountWarning, affectedItems.size())
							: "");
		MessageDialogFragment
				.newInstanceWithNegativeAction(getString(R.string.warning), message, 0, 1, 21)
				.show(getFragmentManager(), "dialog");
	}

	/**
	 * When editing, it changes currentVat in place: it restarts validity at now with no end date
	 * and marks the rate unsynchronized. currentVat is then cleared so the next picker use creates
	 * a new rate.
	 */
	private void addOrUpdateVatItem(BigDecimal selectedValue) {
		VatItem vatItem = currentVat != null ? currentVat : new VatItem();
		vatItem.setValue(selectedValue);
		vatItem.setValidSince(new Date());
		vatItem.setValidTill(new Date(Long.MAX_VALUE));
		vatItem.setCloudSynchronized(false);
		LogUtils.verbose(TAG, "addOrUpdate VatItem with value " + selectedValue);
		addVatItem(vatItem);
		currentVat = null;
	}

	/**
	 * Never returns null: a null rate or a null provider result becomes an empty list.
	 */
	private List<ArticleItem> getAffectedArticles(VatItem vat) {
		List<ArticleItem> items;
		if (vat == null) {
			items = Collections.emptyList();
		} else {
			items = getInventoryProvider().getItemsByVat(vat);
			if (items == null) {
				items = Collections.emptyList();
			}
		}
		return items;
	}

	/**
	 * Created on first use if onWizardInit has not already set it.
	 */
	public InventoryProvider getInventoryProvider() {
		if (inventoryProvider == null) {
			inventoryProvider = new InventoryProvider(getActivity());
		}
		return inventoryProvider;
	}

	public VatProvider getVatProvider() {
		if (vatProvider == null) {
			vatProvider = new VatProvider(getActivity());
		}
		return vatProvider;
	}

	/**
	 * Saves only once views exist (vatLayout is set), under the keys that restoreState and apply
	 * read. It returns 1 either way.
	 */
	@Override
	public int process(WizardData data) {
		if (vatLayout != null) {
			data.putBoolean("vatTaxPayer", vatTaxPayer);
			data.putParcelable("current_vat", currentVat);
			data.putSerializable("selected_value", selectedValue);
			data.putParcelableArray("vatRates", vatItems.toArray(new VatItem[vatItems.size()]));
			((WizardActivity) getActivity()).openReceiptFormatSettings();
		}

		return 1;
	}

	/**
	 * vatItems is created here and given to the adapter; onWizardRestore clears and fills this
	 * same list, so it depends on createView having run.
	 */
	@Override
	protected View createView(WizardCallingVariant callingVariant, WizardData wizardData, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_wizard_vat_settings, container, false);
		Views.inject(this, view);

		this.callingVariant = callingVariant;
		vatItems = new ArrayList<>();
		vatAdapter = new VatAdapter(getActivity(), android.R.layout.simple_expandable_list_item_1, vatItems, this);
		vatListView.setAdapter(vatAdapter);
		// With no saved data, the tax-payer default comes from activity.isReady().
		if (wizardData.isEmpty()) {
			vatTaxPayer = activity.isReady();
		} else {
			vatTaxPayer = wizardData.getBoolean("vatTaxPayer");
		}
		getBaseActivity().invalidateOptionsMenu();
		return view;
	}

	@Override
	protected void onWizardInit() {
		setHasOptionsMenu(true);
		vatProvider = new VatProvider(getActivity());
		inventoryProvider = new InventoryProvider(getActivity());
	}

	/**
	 * Missing or empty data means a fresh start loaded from the provider; otherwise the saved list
	 * is used.
	 */
	@Override
	protected void onWizardRestore(Bundle savedState, WizardData wizardData) {
		super.onWizardRestore(savedState, wizardData);

		vatItems.clear();
		if (wizardData == null || wizardData.isEmpty()) {
			initVatItems();
		} else {
			restoreState(wizardData);
		}
		vatAdapter.refresh();
	}

	@Override
	protected void createOptionsMenu(Menu menu, MenuInflater inflater, WizardData wizardData) {
		if (vatTaxPayer) {
			inflater.inflate(R.menu.wizard_vat, menu);
		}
	}

	/**
	 * A rate with no value opens the picker at the largest existing rate; intValue drops any
	 * fractional part.
	 */
	@Override
	public void onValueClick(VatItem vatItem, int vatTextResourceId) {
		currentVat = vatItem;
		LogUtils.verbose(TAG, "onVatTextClicked. VatItem " + vatItem);
		BigDecimal selected = vatItem.getValue() == null ? findMaxVatValue() : vatItem.getValue();
		showVatRatePicker(selected.intValue(), vatItem);
	}

	/**
	 * Matches rates by UID between the provider and the saved array; a later duplicate UID in the
	 * array overwrites an earlier one. Example: stored A=15 and B=21, saved A=14 and C=10. A is
	 * updated, C is created and B is deleted.
	 */
	@Override
	public void apply(WizardData wizardData, ShopItemProvider itemsProvider) {
		SettingsHelper.getInstance().setVatTaxpayer(wizardData.getBoolean("vatTaxPayer"));

		Map<String, VatItem> existedVats = new HashMap<>();
		for (VatItem vat : getVatProvider().getAll()) {
			existedVats.put(vat.getUid(), vat);
		}

		Parcelable[] vatRates = wizardData.getParcelableArray("vatRates");
		Map<String, VatItem> vatItems = new HashMap<>();

		if (vatRates != null && vatRates.length != 0) {
			for (Parcelable rate : vatRates) {
				VatItem vat = (VatItem) rate;
				vatItems.put(vat.getUid(), vat);
			}
		}

		// Collects UIDs handled in both maps. Removing them leaves only new rates to create and
		// vanished rates to delete.
		Set<String> done = new HashSet<>();

		for (Map.Entry<String, VatItem> oldEntry : existedVats.entrySet()) {
			VatItem target = vatItems.get(oldEntry.getKey());
			if (target == null || target.getValue() == null) {
				continue;
			}
			VatItem oldVat = oldEntry.getValue();
			if (oldVat.getValue() != null) {
				// An update is written only when the value differs by compareTo, so 21 and 21.00
				// cause no write.
				if (target.getValue().compareTo(oldVat.getValue()) != 0) {
					getVatProvider().update(target);
				}
			}
			done.add(oldEntry.getKey());
		}

		for (String vat : done) {
			vatItems.remove(vat);
			existedVats.remove(vat);
		}

		for (Map.Entry<String, VatItem> addEntry : vatItems.entrySet()) {
			getVatProvider().create(addEntry.getValue());
		}

		for (Map.Entry<String, VatItem> removeEntry : existedVats.entrySet()) {
			getVatProvider().delete(removeEntry.getValue());
		}

		((WizardActivity) getActivity()).openReceiptFormatSettings();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_add_vat_item:
				// Clears the target so the confirmed value becomes a new rate.
				currentVat = null;
				showVatRatePicker(findMaxVatValue().intValue(), null);
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onRemoveClick(final VatItem vatItem, int vatTextResourceId) {
		LogUtils.verbose(TAG, "onVatRemoveButtonClicked. VatItem " + vatItem);
		currentVat = vatItem;
		showAffectedItemsWarning(vatItem);
	}

	@Override
	public int getTitleRes() {
		return R.string.vat_settings_title;
	}

	/**
	 * Needed for registering handler to DialogButtonRouter for receiving dialog button clicks.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((DialogButtonRouter) getActivity()).dispatchMessage(handler.obtainMessage(11));
		((DialogButtonRouter) getActivity()).dispatchMessage(handler.obtainMessage(1));
		((DialogButtonRouter) getActivity()).dispatchMessage(handler.obtainMessage(12));
		((DialogButtonRouter) getActivity()).dispatchMessage(handler.obtainMessage(21));
	}

	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.is_dph_payer_checkbox:
					// The new state is the inverse of the checkbox's current checked state.
					setVatTaxPayer(!vatTaxPayerCheckbox.isChecked());
				break;
			default:
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		WizardActivity activity = (WizardActivity) getActivity();
		// Below Ice Cream Sandwich the support-library call rebuilds the menu; onPause does the
		// same.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			activity.supportInvalidateOptionsMenu();
		} else {
			activity.invalidateOptionsMenu();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		WizardActivity activity = (WizardActivity) getActivity();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			activity.supportInvalidateOptionsMenu();
		} else {
			activity.invalidateOptionsMenu();
		}
	}

	/**
	 * The four dialog results share state through currentVat and selectedValue rather than through
	 * message contents.
	 */
	private class H extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// number picker confirmed
				case 11:
					// numberPicker may be the instance found again by restoreState.
					selectedValue = numberPicker.getValue();
					onVatValueSelected(selectedValue);
					break;
				// duplicate VAT value confirmed
				case 12:
					LogUtils.verbose(TAG, "H#handleMessage(DUPLICATE_VAT_SELECTED_ACTION) with selectedValue " +
							selectedValue);
					if (selectedValue != null) {
						// Skips the duplicate check done in onVatValueSelected and applies the
						// value to currentVat or to a new rate.
						addOrUpdateVatItem(selectedValue);
					}
					break;
				// removal confirmed
				case 1:
					if (currentVat != null) {
						deleteCurrentVat();
					} else {
						LogUtils.warn(TAG, "currentVat is null for REMOVE_ITEM_ACTION message!");
					}
					break;
				// dialog cancelled
				case 21:
					// Drops the pending target so a later picker confirmation does not edit it.
					currentVat = null;
					break;
				default:
					break;
			}
		}
	}
}
