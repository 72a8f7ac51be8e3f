/*
 * A wizard step that collects company details (name, ICO, DIC, street, city, postal code), stores
 * them in shared WizardData, and later writes them to the first shop item and the settings.
 * createView inflates the layout, binds the fields, installs length filters and listeners, sets
 * the ICO input type from the activity's country, and fills the fields through restoreData.
 * process copies the field text into WizardData under fixed keys, and apply reads those same keys
 * back. The DIC row is shown and filled only while activity.isReady() is true. Errors set by
 * onInputLimitReached are cleared through onInputChanged, which focus loss, Done/Next editor
 * actions and keyboard dismissal also call.
 */
package cz.cylelin.aevi.smartpos.wizard;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.CountryEnum;
import cz.cylelin.aevi.smartpos.model.shop.ShopItem;
import cz.cylelin.aevi.smartpos.provider.ShopItemProvider;
import cz.cylelin.aevi.smartpos.ui.view.KeyboardHiddenEditText;
import cz.cylelin.aevi.smartpos.ui.view.KeyboardHiddenEditText$OnKeyboardDismissedListener;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.util.LogUtils;

public class WizardWorkshopSettingsFragment extends AbsWizardFragment
        implements View.OnFocusChangeListener, TextView.OnEditorActionListener,
        KeyboardHiddenEditText$OnKeyboardDismissedListener, LengthFilter.InputLengthListener {

    private static final String TAG = LogUtils.getTag(WizardWorkshopSettingsFragment.class);

    /**
     * The view fields are package-private so the injector in the same package can assign them.
     * They are null until createView runs the injection.
     */
    KeyboardHiddenEditText companyNameEditText;

    KeyboardHiddenEditText icoEditText;

    KeyboardHiddenEditText dicEditText;

    KeyboardHiddenEditText streetEditText;

    KeyboardHiddenEditText cityEditText;

    KeyboardHiddenEditText postalCodeEditText;

    TableRow dicTableRow;

    /**
     * Runs only when no wizard data exists yet. ICO comes from settings, and DIC too only while
     * the activity is ready; name and address come from the first shop item.
     */
    private void prefillFromSettings () {
        SettingsHelper settingsHelper = SettingsHelper.getInstance();
        icoEditText.setText(settingsHelper.getCompanyIco());
        if (activity.isReady()) {
            dicEditText.setText(settingsHelper.getCompanyDic());
        }

        ShopItemProvider shopItemProvider = new ShopItemProvider(getActivity());
        ShopItem shopItem = shopItemProvider.getFirst();
        companyNameEditText.setText(shopItem.getText());
        streetEditText.setText(shopItem.getStreet());
        cityEditText.setText(shopItem.getCity());
        postalCodeEditText.setText(shopItem.getZipCode());
    }

    /**
     * Registers this fragment as the dismiss, editor-action and focus listener on every field
     * passed, so each of those events can clear the field's error.
     */
    private void setListeners (KeyboardHiddenEditText... editTexts) {
        for (KeyboardHiddenEditText editText : editTexts) {
            editText.setOnKeyboardDismissedListener(this);
            editText.setOnEditorActionListener(this);
            editText.setOnFocusChangeListener(this);
        }
    }

    /**
     * Visibility is set before branching, so the DIC row follows the ready state whether values
     * come from settings or from earlier wizard data. Non-empty data wins over settings, so
     * returning to this step shows what was last entered.
     */
    private void restoreData (WizardData data) {
        dicTableRow.setVisibility(activity.isReady() ? View.VISIBLE : View.GONE);
        if (data.isEmpty()) {
            prefillFromSettings();
        } else {
            companyNameEditText.setText(data.getString("company_name"));
            icoEditText.setText(data.getString("company_ico"));
            streetEditText.setText(data.getString("company_street"));
            cityEditText.setText(data.getString("company_city"));
            postalCodeEditText.setText(data.getString("company_postal_code"));
            if (activity.isReady()) {
                dicEditText.setText(data.getString("company_dic"));
            }
        }
    }

    @Override
    public int process (WizardData data) {
        // The null check skips copying when the views were never bound, leaving data unchanged.
        // DIC is copied whatever the ready state, so with the row hidden it is whatever text the
        // field holds.
        if (companyNameEditText != null) {
            data.putString("company_name", companyNameEditText.getText().toString());
            data.putString("company_ico", icoEditText.getText().toString());
            data.putString("company_dic", dicEditText.getText().toString());
            data.putString("company_street", streetEditText.getText().toString());
            data.putString("company_city", cityEditText.getText().toString());
            data.putString("company_postal_code", postalCodeEditText.getText().toString());
        }

        return 1;
    }

    @Override
    protected View createView (WizardCallingVariant variant, WizardData wizardData, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wizard_workshop_settings, container, false);
        Views.inject(this, view);

        // Name, street and city are capped at 250 characters and postal code at 10; ICO and DIC
        // get no length filter. setFilters replaces any filters the layout declared.
        LengthFilter companyNameLengthFilter = new LengthFilter(this, companyNameEditText, 250);
        companyNameEditText.setFilters(new InputFilter[] {companyNameLengthFilter});

        LengthFilter streetLengthFilter = new LengthFilter(this, streetEditText, 250);
        streetEditText.setFilters(new InputFilter[] {streetLengthFilter});

        LengthFilter cityLengthFilter = new LengthFilter(this, cityEditText, 250);
        cityEditText.setFilters(new InputFilter[] {cityLengthFilter});

        LengthFilter postalCodeLengthFilter = new LengthFilter(this, postalCodeEditText, 10);
        postalCodeEditText.setFilters(new InputFilter[] {postalCodeLengthFilter});

        // Listeners go on all six fields, including ICO and DIC, which have no length filter.
        setListeners(companyNameEditText, icoEditText, dicEditText, streetEditText, cityEditText, postalCodeEditText);

        CountryEnum country = activity.getCountry();
        // With no country, ICO falls back to plain text input.
        icoEditText.setInputType(country != null ? country.getIcoFormat() : InputType.TYPE_CLASS_TEXT);

        // restoreData runs last, so prefilled text passes through the length filters installed
        // above.
        restoreData(wizardData);
        return view;
    }

    @Override
    public void onInputChanged (EditText editText) {
        editText.setError(null);
    }

    @Override
    public void onInputLimitReached (EditText editText, int limit) {
        // Shows the max_length_reached message formatted with the field's limit, for example 250
        // for the company name.
        editText.setError(getString(R.string.max_length_reached, limit));
    }

    @Override
    public void onDismissed (KeyboardHiddenEditText editText, int keyCode, KeyEvent event) {
        // A keyboard dismissal counts as an input change and clears the field's error.
        onInputChanged(editText);
    }

    @Override
    public void apply (WizardData wizardData, ShopItemProvider shopItemProvider) {
        //first shop item
        ShopItem shopItem = shopItemProvider.getFirst();
        shopItem.setText(wizardData.getString("company_name"));
        shopItem.setStreet(wizardData.getString("company_street"));
        shopItem.setCity(wizardData.getString("company_city"));
        shopItem.setZipCode(wizardData.getString("company_postal_code"));
        shopItemProvider.update(shopItem);

        //settings
        SettingsHelper settingsHelper = SettingsHelper.getInstance();
        settingsHelper.setCompanyIco(wizardData.getString("company_ico"));
        settingsHelper.setCompanyDic(wizardData.getString("company_dic"));
    }

    @Override
    public int getTitleRes () {
        return R.string.workshop_settings_title;
    }

    @Override
    public boolean onEditorAction (TextView v, int actionId, KeyEvent event) {
        // Only Done and Next clear the error; other editor actions leave it in place.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
            onInputChanged((EditText) v);
        }
        //keep event being handled for other handlers
        return false;
    }

    @Override
    public void onFocusChange (View v, boolean hasFocus) {
        if (!hasFocus) {
            // The cast holds because setListeners registers this listener only on
            // KeyboardHiddenEditText fields.
            onInputChanged((EditText) v);
        }
    }
}
