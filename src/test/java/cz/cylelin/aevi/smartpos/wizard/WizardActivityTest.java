/*
 * Walks through WizardActivity step by step under Robolectric and checks what it leaves in
 * SettingsHelper, the VAT table, the shop item and the receipt logo. The licence is a separate
 * LicenceActivity started for a result. answerLicence launches it, presses one of its buttons and
 * passes the result code back to the wizard. step idles the main looper and returns the class of
 * the fragment in the container, so each step is identified by its type, and next presses the
 * wizard's next button. The other tests cover steps left out by country or payment choice, back
 * navigation keeping the input, and a single step opened on its own.
 */
package cz.cylelin.aevi.smartpos.wizard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import cz.cylelin.aevi.smartpos.ScreensRule;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.CountryEnum;
import cz.cylelin.aevi.smartpos.model.inventory.VatItem;
import cz.cylelin.aevi.smartpos.model.shop.ShopItem;
import cz.cylelin.aevi.smartpos.provider.ReceiptLogoProvider;
import cz.cylelin.aevi.smartpos.provider.ShopItemProvider;
import cz.cylelin.aevi.smartpos.provider.VatProvider;
import cz.cylelin.aevi.smartpos.vf.cz.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first-run wizard, its licence and a single step opened from the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class WizardActivityTest {

    private WizardActivity wizard;

    @Rule
    public final ScreensRule screens = new ScreensRule();

    @Before
    public void setUp() {
        // Resets the ORMLite helper held by OpenHelperManager before each test.
        OpenHelperManager.setHelper(null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Class<?> step() {
        // A fragment change goes through the main looper, so the looper is idled before the
        // current fragment is read.
        idle();
        return wizard.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass();
    }

    private void next() {
        wizard.findViewById(R.id.wizard_next).performClick();
    }

    private void type(int id, String text) {
        ((EditText) wizard.findViewById(id)).setText(text);
    }

    private void startFirstRun() {
        wizard = screens.launch(WizardActivity.class,
                WizardActivity.createIntent(RuntimeEnvironment.getApplication(), WizardCallingVariant.WIZARD_FIRST)).get();
    }

    /**
     * Answers the licence that the wizard shows first.
     */
    private void answerLicence(int button) {
        // On launch, the wizard starts the licence for a result, so the next activity started for
        // a result must be LicenceActivity.
        ShadowActivity.IntentForResult start = shadowOf(wizard).getNextStartedActivityForResult();
        assertEquals(LicenceActivity.class.getName(), start.intent.getComponent().getClassName());
        LicenceActivity licence = screens.launch(LicenceActivity.class, start.intent).get();
        idle();
        licence.findViewById(button).performClick();
        assertTrue(licence.isFinishing());
        // The licence's result code is handed back to the wizard here, and the wizard reacts to it
        // as to an activity result.
        shadowOf(wizard).receiveResult(start.intent, shadowOf(licence).getResultCode(), null);
    }

    private static List<Integer> storedRates() {
        List<Integer> rates = new ArrayList<>();
        for (VatItem vat : new VatProvider(RuntimeEnvironment.getApplication()).getAll()) {
            // Rates are compared as whole numbers, so a stored 21.00 matches 21.
            rates.add(vat.getValue().intValue());
        }
        return rates;
    }

    @Test
    public void theFirstRunStoresEveryStepAndIsNotRequiredAgain() throws Exception {
        startFirstRun();
        answerLicence(R.id.continueBtn);
        assertTrue(SettingsHelper.getInstance().isLicenceAccepted());

        assertEquals(WizardCountrySettingsFragment.class, step());
        // The country step starts with CZE already selected.
        assertEquals(CountryEnum.CZE, ((Spinner) wizard.findViewById(R.id.countries_spinner)).getSelectedItem());
        next();

        // VAT payer: the country's rates are offered; 15 % is removed
        assertEquals(WizardVATSettingsFragment.class, step());
        // Ticking the VAT payer box fills the list with the country's rates.
        wizard.findViewById(R.id.is_dph_payer_checkbox).performClick();
        ListView rates = (ListView) wizard.findViewById(R.id.vat_list_view);
        for (int i = 0; i < rates.getAdapter().getCount(); i++) {
            if (((VatItem) rates.getAdapter().getItem(i)).getValue().intValue() == 15) {
                // This builds the row's view from the adapter and clicks its remove button. The
                // removal then asks for confirmation in a dialog tagged "dialog", which is
                // accepted below.
                rates.getAdapter().getView(i, null, rates).findViewById(R.id.remove).performClick();
            }
        }
        idle();
        ((AlertDialog) ((DialogFragment) wizard.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        next();

        assertEquals(WizardWorkshopSettingsFragment.class, step());
        type(R.id.editCompanyName, "Corner shop");
        type(R.id.editStreet, "Main 1");
        type(R.id.editCity, "Brno");
        type(R.id.editPostalCode, "60200");
        type(R.id.editICO, "12345678");
        type(R.id.editDIC, "CZ12345678");
        next();

        // the receipt header is made of the company data; a logo is picked from the gallery
        assertEquals(WizardReceiptFormatSettingsFragment.class, step());
        // The header puts the company name, the street, the postal code with the city, and the ID
        // and VAT numbers each on a separate line.
        assertEquals("Corner shop\nMain 1\n60200 Brno\nID No. 12345678\nVAT No. CZ12345678",
                ((EditText) wizard.findViewById(R.id.receipt_header)).getText().toString());
        type(R.id.receipt_footer, "Thank you\nSee you soon");
        wizard.findViewById(R.id.logo_layout).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(wizard).getNextStartedActivityForResult();
        // The logo click starts a chooser for a result. The test answers it with a file Uri of a
        // 300×200 PNG written to the cache directory.
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        File png = new File(wizard.getCacheDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(wizard).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        ReceiptLogoView logo = (ReceiptLogoView) wizard.findViewById(R.id.logo_layout);
        // The logo is not yet loaded right after the result, so the loop polls up to 750 times
        // with 20 ms sleeps until the view has a bitmap.
        for (int i = 0; i < 750 && !logo.hasBitmap(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(logo.hasBitmap());
        next();

        // both payment methods chosen: the terminal and MCM steps follow
        assertEquals(WizardPaymentMethodFragment.class, step());
        // Ticking both boxes brings in the WizardSettingsIcmpFragment step and then the
        // WizardSettingsMcmFragment step.
        wizard.findViewById(R.id.credit_cards_checkbox).performClick();
        wizard.findViewById(R.id.mcm_checkbox).performClick();
        next();
        assertEquals(WizardSettingsIcmpFragment.class, step());
        next();
        assertEquals(WizardSettingsMcmFragment.class, step());
        next();

        assertEquals(WizardAeviCloudSettingsFragment.class, step());
        wizard.findViewById(R.id.aeviCloudNo).performClick();
        // The cloud step moves on through its own continue button, not through next.
        wizard.findViewById(R.id.continueBtn).performClick();
        assertEquals(WizardSummaryFragment.class, step());
        next();

        // The wizard finishes with RESULT_OK after the summary, and from then on it is no longer
        // required.
        assertTrue(wizard.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        SettingsHelper settings = SettingsHelper.getInstance();
        assertFalse(settings.isWizardRequired());
        assertEquals(CountryEnum.CZE, settings.getCompanyCountry());
        assertTrue(settings.isVatTaxpayer());
        assertFalse(storedRates().contains(15));
        assertTrue(storedRates().containsAll(Arrays.asList(21, 10)));
        assertEquals("12345678", settings.getCompanyIco());
        assertEquals("CZ12345678", settings.getCompanyDic());
        ShopItem shop = new ShopItemProvider(wizard).getFirst();
        assertEquals("Corner shop", shop.getText());
        assertEquals("60200", shop.getZipCode());
        assertEquals(Arrays.asList("Corner shop", "Main 1", "60200 Brno", "ID No. 12345678", "VAT No. CZ12345678"), shop.getTopLines());
        // The footer is stored as five lines, with the two typed lines first.
        assertEquals(Arrays.asList("Thank you", "See you soon", "", "", ""), shop.getBottomLines());
        assertTrue(settings.isReceiptLogo());
        assertNotNull(new ReceiptLogoProvider(wizard).getCurrent());
        assertTrue(settings.isCardsActivated());
        assertTrue(settings.isMcmActivated());
        assertFalse(settings.isCloudSynchronized());
    }

    @Test
    public void decliningTheLicenceEndsTheWizard() {
        startFirstRun();
        // Cancelling leaves the licence unaccepted, finishes the wizard with RESULT_CANCELED and
        // keeps the wizard required for the next start.
        answerLicence(R.id.cancelBtn);
        assertFalse(SettingsHelper.getInstance().isLicenceAccepted());
        assertTrue(wizard.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(wizard).getResultCode());
        assertTrue(SettingsHelper.getInstance().isWizardRequired());
    }

    @Test
    public void withoutCardsAndMcmTheirStepsAreLeftOutAndBackKeepsTheInput() {
        // Accepting the licence beforehand means no LicenceActivity is started.
        SettingsHelper.getInstance().acceptLicence();
        startFirstRun();
        // an accepted licence is not shown again
        assertEquals(null, shadowOf(wizard).getNextStartedActivity());
        Spinner countries = (Spinner) wizard.findViewById(R.id.countries_spinner);
        // Selects OTHER by its index in CountryEnum.values(), which relies on the spinner listing
        // the countries in enum order.
        countries.setSelection(Arrays.asList(CountryEnum.values()).indexOf(CountryEnum.OTHER));
        next();
        // a country without a fiscal scenario has no company or receipt steps
        assertEquals(WizardVATSettingsFragment.class, step());
        next();
        assertEquals(WizardPaymentMethodFragment.class, step());
        // Two presses of back return from payment methods through the VAT step to the country
        // step, which still shows OTHER.
        wizard.onBackPressed();
        wizard.onBackPressed();
        assertEquals(WizardCountrySettingsFragment.class, step());
        assertEquals(CountryEnum.OTHER, ((Spinner) wizard.findViewById(R.id.countries_spinner)).getSelectedItem());
        // Two presses of next pass the VAT step again and reach payment methods. With neither box
        // ticked, the step after it is the cloud step.
        next();
        next();
        assertEquals(WizardPaymentMethodFragment.class, step());
        next();
        assertEquals(WizardAeviCloudSettingsFragment.class, step());
        wizard.findViewById(R.id.aeviCloudNo).performClick();
        wizard.findViewById(R.id.continueBtn).performClick();
        // This next press is on the summary, and it finishes the wizard.
        next();
        assertTrue(wizard.isFinishing());
        assertEquals(CountryEnum.OTHER, SettingsHelper.getInstance().getCompanyCountry());
        assertFalse(SettingsHelper.getInstance().isCardsActivated());
        assertFalse(SettingsHelper.getInstance().isMcmActivated());
    }

    @Test
    public void theSettingsOpenOneStepAlone() {
        // as the first run leaves it
        SettingsHelper.getInstance().acceptLicence();
        // createOnlyFragmentIntent opens only the named step. Pressing next on it finishes the
        // wizard with RESULT_OK and saves the typed name to the first shop item.
        wizard = screens.launch(WizardActivity.class, WizardActivity.createOnlyFragmentIntent(
                RuntimeEnvironment.getApplication(), WizardWorkshopSettingsFragment.class)).get();
        assertEquals(null, shadowOf(wizard).getNextStartedActivity());
        assertEquals(WizardWorkshopSettingsFragment.class, step());
        type(R.id.editCompanyName, "Kiosk");
        next();
        assertTrue(wizard.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        assertEquals("Kiosk", new ShopItemProvider(wizard).getFirst().getText());
    }
}
