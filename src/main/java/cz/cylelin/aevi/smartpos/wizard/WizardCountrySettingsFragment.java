/*
 * Wizard step that lets the user pick the company country from a spinner listing every CountryEnum
 * value. When wizardData is empty, createView preselects a default from detectDefaultCountry;
 * otherwise it preselects the name stored earlier under "company_country". The selection listener
 * keeps selectedCountry current. process writes that name into wizardData, and apply reads it back
 * and saves it through SettingsHelper, so apply relies on process having written the key.
 */
package cz.cylelin.aevi.smartpos.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.adapter.SimpleAdapter;
import cz.cylelin.aevi.smartpos.adapter.SimpleAdapter$ToString;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.CountryEnum;
import cz.cylelin.aevi.smartpos.provider.ShopItemProvider;
import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.util.LogUtils;

import java.util.Arrays;
import java.util.Locale;

public class WizardCountrySettingsFragment extends AbsWizardFragment implements AdapterView.OnItemSelectedListener, WizardFragment {
    private static final String LOG_TAG = LogUtils.getTag(WizardCountrySettingsFragment.class);
    /**
     * Bound by the injector in createView; process stores nothing while it is still null.
     */
    Spinner countriesSpinner;

    /**
     * Updated by createView and by the spinner callbacks; process writes its name.
     */
    private CountryEnum selectedCountry;

    @Override
    public int process(WizardData wizardData){
        // When the spinner exists, selectedCountry must be non-null, or name() throws
        // NullPointerException.
        if(countriesSpinner!=null) {
            wizardData.putString("company_country", selectedCountry.name());
            LogUtils.debug(LOG_TAG, "store(WizardData). Storing "+selectedCountry);
        }
        return 1;
    }

    /**
     * Checks three sources in order: the country already saved in settings, then the
     * wizard_country string resource if non-empty, then the device locale's country code. The
     * resource must equal a constant name exactly, or valueOf throws IllegalArgumentException.
     */
    private CountryEnum detectDefaultCountry(){
        CountryEnum result = SettingsHelper.getInstance().getCompanyCountry();
        if (result == null) {
            if(!StringUtils.isEmpty(getString(R.string.wizard_country))){
                result = CountryEnum.valueOf(getString(R.string.wizard_country));
            } else {
                result = CountryEnum.countryOfLocale(
                        Locale.getDefault().getCountry()
                );
            }
        }
        return result;
    }

    @Override
    protected View createView(WizardCallingVariant variant, WizardData wizardData, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_wizard_select_country, container, false);

        Views.inject(this, root);

        // Empty data means this step has not been processed yet, so a default is chosen; otherwise
        // the earlier choice is restored below.
        if(wizardData.isEmpty()){
            selectedCountry = detectDefaultCountry();
            LogUtils.debug(LOG_TAG, "onCreateView -> wizardData are empty. Selected county set to default: "+selectedCountry);
        }
        SimpleAdapter<CountryEnum> adapter = new SimpleAdapter<>(getActivity(),
                Arrays.asList(CountryEnum.values()), new SimpleAdapter$ToString<CountryEnum>() {
            @Override
            public String toText(CountryEnum object, int position) {
                if(CountryEnum.OTHER==object){
                    return getResources().getString(R.string.countryOther);
                } else {
                    return object.toString();
                }
            }
        });
        countriesSpinner.setAdapter(adapter);
        if(wizardData.isEmpty()){
            countriesSpinner.setSelection(adapter.getPosition(selectedCountry));
            LogUtils.debug(LOG_TAG, "onCreateView -> wizardData are empty. Selected county set to "+selectedCountry);
        } else {
            // Reads what process stored; valueOf throws if the key is missing or holds an unknown
            // name.
            String value = wizardData.getString("company_country");
            LogUtils.debug(LOG_TAG, "onCreateView -> wizardData are not empty. Selected county set to "+value);
            selectedCountry = CountryEnum.valueOf(value);
            countriesSpinner.setSelection(adapter.getPosition(selectedCountry));
        }
        // The listener is attached only after the initial selection has been set.
        countriesSpinner.setOnItemSelectedListener(this);
        return root;
    }

    @Override
    public void apply(WizardData wizardData, ShopItemProvider shopItemProvider) {
        // Depends on process having stored the name under this key.
        String value = wizardData.getString("company_country");
        SettingsHelper.getInstance().setCompanyCountry(CountryEnum.valueOf(value));
    }

    @Override
    public int getTitleRes() {
        return R.string.select_country_settings;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        CountryEnum oldValue = selectedCountry;
        // The value comes from the spinner's adapter, whose list holds exactly
        // CountryEnum.values().
        selectedCountry = (CountryEnum)countriesSpinner.getItemAtPosition(position);
        LogUtils.debug(LOG_TAG, "countriesSpinner->onItemSelected. Country was changed from "+oldValue+" to "+selectedCountry);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // With nothing selected, the step falls back to the same default as a fresh start.
        selectedCountry = detectDefaultCountry();
        LogUtils.debug(LOG_TAG, "countriesSpinner->onNothingSelected. SelectedCountry="+selectedCountry);
    }
}
