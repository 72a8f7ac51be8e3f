package cz.cylelin.aevi.smartpos.wizard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Views;

import com.squareup.otto.Subscribe;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.bus.LoadBitmapError;
import cz.cylelin.aevi.smartpos.bus.LoadBitmapSuccess;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.receipt.ReceiptLogo;
import cz.cylelin.aevi.smartpos.model.shop.ShopItem;
import cz.cylelin.aevi.smartpos.provider.ReceiptLogoProvider;
import cz.cylelin.aevi.smartpos.provider.ShopItemProvider;
import cz.cylelin.aevi.smartpos.task.CopyAndScaleBitmapTask;
import cz.cylelin.aevi.smartpos.ui.dialog.MessageDialogFragment;
import cz.cylelin.aevi.smartpos.ui.fragment.BackgroundEventsFragment;
import cz.cylelin.aevi.smartpos.util.MediaStoreUtils;
import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.util.LogUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * {@link cz.cylelin.aevi.smartpos.wizard.AbsWizardFragment} which asks user to input header,footer and logo
 * for receipt.
 */
public class WizardReceiptFormatSettingsFragment extends AbsWizardFragment {

    static final String TAG = LogUtils.getTag(WizardReceiptFormatSettingsFragment.class);

    @InjectView(R.id.receipt_header)
    EditText headerEditText;
    @InjectView(R.id.receipt_footer)
    EditText footerEditText;
    @InjectView(R.id.logo_layout)
    ReceiptLogoView logoView;

    private BackgroundEventsFragment backgroundEvents;

    private ReceiptLogoProvider logoProvider;

    private int maxLineLength;

    private EditTextChangedListener headerChangedListener;
    private EditTextChangedListener footerChangedListener;

    private Bitmap logoBitmap;

    private ReceiptLogoProvider getLogoProvider() {
        if(this.logoProvider == null) {
            this.logoProvider = new ReceiptLogoProvider(getActivity());
        }
        return this.logoProvider;
    }

    /**
     * Starts intent chooser for image picking.
     */
    private void startLogoPicker() {
        Intent i = MediaStoreUtils.createImageChooserIntent(getActivity());
        // request code 1 is handled in onActivityResult
        startActivityForResult(i, 1);
    }

    /**
     * Shows 'error copying logo' dialog to user.
     */
    final void showLogoCopyError() {
        MessageDialogFragment
                .newInstance(getString(R.string.error_occurred),
                        getString(R.string.copy_image_error), 0)
                .show(getFragmentManager(), "dialog");
    }

    /**
     * Retrieves 'Not a vatTaxPayer'-text which is dependent on application locale.
     *
     * @return 'Not a vatTaxPayer'-text dependent on application locale.
     */
    private static String getNotVatTaxPayerText() {
        Context context = SmartPosApp.getAppContext();
        return context.getString(R.string.not_vat_tax_payer);
    }

    /**
     * Builds receipt's header from {@link cz.cylelin.aevi.smartpos.model.shop.ShopItem}.
     *
     * @param shopItem {@link cz.cylelin.aevi.smartpos.model.shop.ShopItem} whose
     *                 shop name, shop street, shop city and shop zip code are used
     *                 together with ICO and DIC from settings to create header for receipt
     * @return receipt's header string which is shop name, shop street,
     * zip + city, ICO and DIC separated by new line
     */
    private String buildHeaderFromShopItem(ShopItem shopItem) {
        SettingsHelper settingsHelper = SettingsHelper.getInstance();
        return formatCompanyText(shopItem.getText(), shopItem.getStreet(),
                shopItem.getCity(), shopItem.getZipCode(), settingsHelper.getCompanyIco(),
                settingsHelper.getCompanyDic());
    }

    /**
     * Removes 'Not a vatTaxPayer'-text from footer when the user is a vat tax payer.
     *
     * @param footer  footer whose content is changed
     * @return adjusted footer
     */
    private String adjustFooterVatPayer(String footer) {
        boolean isVatTaxPayer = activity.isReady();
        LogUtils.verbose(TAG, "adjustFooterVatPayer in footer '" + footerEditText.getText() + "'. User " + (isVatTaxPayer ? "is" : "is not") + " a vat tax payer");
        if (isVatTaxPayer) {
            footer = deleteNotVatTaxPayer(footer);
        }
        return footer;
    }

    /**
     * Delete 'Not a VAT tax payer' from the string if there is.
     *
     * @param footer string to delete text from
     * @return footer with deleted text.
     */
    private static String deleteNotVatTaxPayer(String footer) {
        String notVatTaxPayer = getNotVatTaxPayerText();
        String notVatTaxPayerWithRN = notVatTaxPayer + "\n";
        // The variant with the trailing newline is tried first so the line break goes with the
        // text; removing only the bare text would leave an empty first line in the footer.
        if (footer.contains(notVatTaxPayerWithRN)) {
            LogUtils.verbose(TAG, "adjustFooterVatPayer -> footer contains '" + notVatTaxPayer + "\\n'. This will be removed");
            footer = footer.replace(notVatTaxPayerWithRN, "");
        } else if (footer.contains(notVatTaxPayer)) {
            LogUtils.verbose(TAG, "adjustFooterVatPayer -> footer contains '" + notVatTaxPayer + "'. This will be removed");
            footer = footer.replace(notVatTaxPayer, "");
        }
        return footer;
    }

    /**
     * Formats company's text, joins all not empty input params by new line.
     *
     * @param name    name of company
     * @param street  street where company is located
     * @param city    city of company
     * @param zipCode zip code of company
     * @param ico     company's ico number
     * @param dic     company's dic number
     * @return created company text whose params are separated by new line.
     */
    private String formatCompanyText(String name, String street, String city, String zipCode, String ico, String dic) {
        // Zip comes first, then city; trim() drops the joining space when either part is missing,
        // e.g. "" + " " + "Brno" gives "Brno".
        String cityWithZip = (StringUtils.toStringSafe(zipCode, false) + " " + StringUtils.toStringSafe(city, false)).trim();
        String icoStr = StringUtils.isEmpty(ico)
                ? ""
                : getString(R.string.ico) + " " + ico;
        String dicStr = StringUtils.isEmpty(dic)
                ? ""
                : getString(R.string.dic) + " " + dic;
        StringBuilder text = new StringBuilder(250);
        // A newline follows a part only when that part is non-empty, so missing fields leave no
        // blank lines. The last part (DIC) never gets a trailing newline.
        text.append(StringUtils.toStringSafe(name, false))
                .append(StringUtils.toStringSafe(name, false).length() > 0 ? "\n" : "")
                .append(StringUtils.toStringSafe(street, false))
                .append(StringUtils.toStringSafe(street, false).length() > 0 ? "\n" : "")
                .append(StringUtils.toStringSafe(cityWithZip, false))
                .append(StringUtils.toStringSafe(cityWithZip, false).length() > 0 ? "\n" : "")
                .append(StringUtils.toStringSafe(icoStr, false))
                .append(StringUtils.toStringSafe(icoStr, false).length() > 0 ? "\n" : "")
                .append(StringUtils.toStringSafe(dicStr, false));
        return text.toString();
    }

    /**
     * Joins string lines with new-line char and trims result.
     *
     * @param lines lines to join
     * @return lines joined to one string separated by '\n'
     */
    private String joinLines(String[] lines) {
        return StringUtils.joinArray(lines).toString().trim();
    }

    /**
     * Shows logo bitmap on {@link cz.cylelin.aevi.smartpos.wizard.ReceiptLogoView}.
     *
     * @param logo logo bitmap to show
     */
    private void showLogo(Bitmap logo) {
        if (logo != null) {
            // update view
            logoView.setBitmap(logo);
            logoBitmap = logo;
        }
    }

    /**
     * Loads logo bitmap from provided uri.
     *
     * @param uri uri from which is logo loaded
     */
    private void loadLogoFromUri(Uri uri) {
        Bitmap bmp;
        MediaStoreUtils.deleteTempPhotos();
        try {
            bmp = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
        } catch (Exception e) {
            bmp = null;
            LogUtils.errorMessage(TAG, "An error occurred during obtaining image from uri '" + uri + "' using content resolver." + e);
        }
        if (bmp != null) {
            // update view
            if (logoBitmap != bmp) {
                logoBitmap = bmp;
                showLogo(logoBitmap);
                // The source file behind the picked uri is deleted after it has been loaded.
                File file = new File(uri.getPath());
                file.delete();
            }
        }
        setLoading(false);
    }

    /**
     * Saves receipt footer info to db {@link cz.cylelin.aevi.smartpos.provider.ShopItemProvider}.
     *
     * @param data           {@link cz.cylelin.aevi.smartpos.wizard.WizardData} which might contain
     *                       new receipt footer.
     * @param isVatTaxPayer  user vat tax payer info used to create 'Thank you for purchase' hint.
     */
    public static void saveReceiptFooter(WizardData data, boolean isVatTaxPayer) {
        // Only an untouched footer is regenerated here; a footer the user edited is kept as it is,
        // since the VAT status alone cannot rebuild it.
        if (!data.getBoolean("footer_changed")) {
            String footer = getFooterThankYouText(isVatTaxPayer);
            String[] footerParts = footer.split("\\r?\\n");
            // Store into wizard data
            data.putStringArray("receipt_footer_line",
                    footerParts);
            // Save footer into database
            ShopItemProvider shopItemProvider = new ShopItemProvider(SmartPosApp.getAppContext());
            // Assumes the table already holds at least one ShopItem; this method does no null
            // check on getFirst().
            ShopItem shopItem = shopItemProvider.getFirst();
            // Bottom lines are cleared before they are added again, so an old footer with more
            // lines than the new one leaves no stale lines behind.
            shopItem.clearBottomLines();

            for (int i = 0; i < footerParts.length; i++) {
                shopItem.addBottomLine(i, footerParts[i] == null ? "" : footerParts[i].trim());
            }
            shopItemProvider.update(shopItem);
        }
    }

    /**
     * Set up logo view to loading state. When logo view is on loading state loading progress is
     * shown.
     *
     * @param isLoading if set to true loading progress is shown else hidden
     */
    private void setLoading(boolean isLoading) {
        logoView.setLoading(isLoading);
    }

    /**
     * Gets bottom lines text values from provided shop item.
     *
     * @param shopItem shop item whose bottom lines are read
     * @return bottom lines text values, joined by new line
     */
    private String getBottomLinesText(ShopItem shopItem) {
        List<String> bottomLines = shopItem.getBottomLines();
        String[] items = new String[bottomLines.size()];
        items = bottomLines.toArray(items);
        return StringUtils.joinArray(items).toString().trim();
    }

    /**
     * Builds receipt's header from company data.
     *
     * @param companyData {@link cz.cylelin.aevi.smartpos.wizard.WizardData} which contains
     *                    following field: shop name, shop street, shop city, shop zip code,
     *                    shop ico number, shop dic number.
     * @return receipt's header string which uses provided company data to format
     * shop name, shop street, zip + city, ICO and DIC separated by new line
     */
    private String buildHeaderFromCompanyData(WizardData companyData) {
        String companyName = companyData.getString("company_name");
        String companyStreet = companyData.getString("company_street");
        String companyCity = companyData.getString("company_city");
        String companyPostalCode = companyData.getString("company_postal_code");
        String companyICO = companyData.getString("company_ico");
        String companyDIC = companyData.getString("company_dic");
        return formatCompanyText(companyName, companyStreet, companyCity, companyPostalCode, companyICO, companyDIC);
    }

    /**
     * Cut short input text, so that its length is limited by {@link #maxLineLength}.
     *
     * @param inputText input text which we want to cut to fit receipt's max line length.
     * @return cut short input text.
     */
    private String limitLineLength(String inputText) {
        if(StringUtils.isEmpty(inputText)) {
            return "";
        }
        String[] lines = StringUtils.splitLines(inputText);
        StringBuilder finalString = new StringBuilder();

        for ( String line : lines ) {
            String output = line;
            // Lines longer than maxLineLength are cut, not wrapped; e.g. with a limit of 32, a
            // 40-char line keeps its first 32 chars and the rest is dropped.
            if ( output.length() > maxLineLength ) {
                output = output.substring(0, maxLineLength);
            }
            // A separator goes in only between lines, so the result has no leading or trailing
            // newline.
            if (finalString.length() != 0) {
                finalString.append('\n');
            }
            finalString.append(output);
        }

        return finalString.toString();
    }

    /**
     * Creates 'Thank you for purchase' hint which is dependent on provided
     * vat tax payer info.
     *
     * @param isVatTaxPayer  vat tax payer info used to create right hint message.
     * @return 'Thank you for purchase' hint which is dependent on provided
     * vat tax payer info
     */
    private static String getFooterThankYouText(boolean isVatTaxPayer) {
        String text = "";
        // A non-payer footer has the not-VAT line first, then the thank-you line.
        // deleteNotVatTaxPayer later looks for exactly this "text\n" form.
        if (!isVatTaxPayer) {
            text += getNotVatTaxPayerText() + "\n";
        }
        text += SmartPosApp.getAppContext().getString(R.string.thank_for_purchase);
        return text.trim();
    }

    /**
     * Joins lines separated by new line to one string value and trims it.
     *
     * @param lines lines to join
     * @return String value which is joined with lines separated by new line
     */
    private String joinTrimmedLines(String[] lines) {
        return StringUtils.joinArray(lines).toString().trim();
    }

    @Override
    public void onWizardShown() {
        if(getResources().getBoolean(R.bool.wizard_force_card_method)) {
            LogUtils.verbose(TAG, "Removing " + WizardSettingsIcmpFragment.class.getSimpleName() + " from blacklist because application profile forces it.");
            activity.startWizard( ScenarioBlacklist.REMOVE, WizardSettingsIcmpFragment.class );
        }
    }

    @Override
    public int process(WizardData wizardData) {
        // headerEditText is null when the view was never injected; then nothing is stored and the
        // wizard data keeps its earlier values.
        boolean isHeaderFilled = headerEditText != null;
        int retval = 1;
        if (isHeaderFilled) {
            // Store into wizard data
            String[] headerLines = headerEditText.getText().toString().split("\\r?\\n");
            String[] footerLines = footerEditText.getText().toString().split("\\r?\\n");
            wizardData.putStringArray("receipt_header_line", headerLines);
            wizardData.putStringArray("receipt_footer_line", footerLines);
            wizardData.putParcelable("logo_bitmap", logoBitmap);

            // Save header selection into wizard data
            wizardData.putInt("header_selection_key", headerEditText.getSelectionStart());

            // Save changed header and footer
            wizardData.putBoolean("header_changed", headerChangedListener == null || headerChangedListener.hasChanged());
            wizardData.putBoolean("footer_changed", footerChangedListener == null || footerChangedListener.hasChanged());
        }
        return retval;
    }

    @Override
    protected View createView(WizardCallingVariant var, WizardData wizardData, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_wizard_receipt_format, container, false);
        Views.inject(this, v);

        // Set max line length and set up text watchers which will limit
        // line length for header and footer
        maxLineLength = getResources().getInteger(R.integer.max_characters_per_line_at_receipt);
        // The last argument 5 matches the 5 header/footer lines stored by apply().
        headerEditText.addTextChangedListener(new ReceiptLineLengthTextWatcher(headerEditText, maxLineLength, 5));
        footerEditText.addTextChangedListener(new ReceiptLineLengthTextWatcher(footerEditText, maxLineLength, 5));

        registerForContextMenu(logoView);
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = MediaStoreUtils.getPickedImageUri(data, null);
                    if (uri != null) {
                        setLoading(true);
                        Activity activity = getActivity();
                        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
                        // The picked image is scaled to a height of 100 and stored as PNG.
                        int targetHeight = 100;
                        CopyAndScaleBitmapTask task = new CopyAndScaleBitmapTask(activity, compressFormat, targetHeight);
                        // The task is registered with the background fragment so its result can be
                        // delivered through the bus even if it finishes while this fragment is not
                        // active.
                        backgroundEvents.setTaskDefault(task);
                        task.execute(uri);
                    }
                } else {
                    LogUtils.verbose(TAG, "Activity started for result 'LOAD_LOGO_REQUEST' returned NOK result code. ResultCode=" + resultCode);
                }
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        SmartPosBus.getBus().register(this);
    }

    @Override
    public void onWizardRestore(Bundle savedInstanceState, WizardData wizardData) {
        WizardData companyData = activity.getWizardData( WizardWorkshopSettingsFragment.class );

        // First look if there is any saved image.
        // If wizard data is empty then the logo has to be retrieved from settings
        if (wizardData.isEmpty()) {
            // Wizard data is empty. Check the settings
            if (SettingsHelper.getInstance().isReceiptLogo() && getLogoProvider().getCurrent() != null) {
                LogUtils.verbose(TAG, "wizardData -> restoring logo from settings");
                logoBitmap = getLogoProvider().getCurrent().getBitmap();
                showLogo(logoBitmap);
            }
        } else if (wizardData.getParcelable("logo_bitmap") != null) {
            // WizardData contains logo from previous user changes. Restore it
            LogUtils.verbose(TAG, "wizardData -> restoring logo from wizard data using " + String.valueOf(wizardData.getParcelable("logo_bitmap")));
            showLogo((Bitmap) wizardData.getParcelable("logo_bitmap"));
        }
        String headerText;
        String footerText;
        if (companyData.isEmpty()) {
            // Get ShopItem from database to populate header and footer if available
            ShopItemProvider shopItemProvider = new ShopItemProvider(getActivity());
            ShopItem shopItem = shopItemProvider.getFirst();
            // On the first wizard run the header is built from the shop's fields, not from its
            // stored top lines.
            if (activity.getWizardCallingVariant() == WizardCallingVariant.WIZARD_FIRST) {
                LogUtils.verbose(TAG, "workshopData empty. Generating receipt footer and header using shopItem's fields " + shopItem);
                headerText = buildHeaderFromShopItem(shopItem);
                footerText = getBottomLinesText(shopItem);
            } else {
                if (wizardData.isEmpty()) {
                    LogUtils.verbose(TAG, "workshopData empty and wizard data empty. Generating receipt footer and header using shopItem's topLines and bottomLines " + shopItem);
                    List<String> headerLines = shopItem.getTopLines();
                    String[] items = new String[headerLines.size()];
                    items = headerLines.toArray(items);
                    headerText = joinLines(items);
                    List<String> footerLines = shopItem.getBottomLines();
                    items = new String[footerLines.size()];
                    items = footerLines.toArray(items);
                    footerText = joinTrimmedLines(items);
                } else {
                    LogUtils.verbose(TAG, "workshopData empty but wizard data is not empty. Generating receipt footer and header using wizard data's topLines and bottomLines " + shopItem);
                    headerText = joinLines(wizardData.getStringArray("receipt_header_line"));
                    footerText = joinTrimmedLines(wizardData.getStringArray("receipt_footer_line"));
                }
            }
        } else {
            // Header and footer from user input parameters
            LogUtils.verbose(TAG, "workshopData are not empty.");
            if (!wizardData.getBoolean("header_changed")) {
                LogUtils.verbose(TAG, "wizardData -> header was not changed. Generating new header text using workshopData " + companyData);
                headerText = buildHeaderFromCompanyData(companyData);
            } else {
                LogUtils.verbose(TAG, "wizardData -> header was changed by user before. Using old header text from wizardData" + wizardData);
                headerText = joinLines(wizardData.getStringArray("receipt_header_line"));
            }
            if (!wizardData.getBoolean("footer_changed")) {
                LogUtils.verbose(TAG, "wizardData -> footer was not changed. Generating new footer text using workshopData " + companyData);
                footerText = getFooterThankYouText(activity.isReady());
            } else {
                LogUtils.verbose(TAG, "wizardData -> footer was changed by user before. Using old footer text from wizardData " + wizardData);
                footerText = joinTrimmedLines(wizardData.getStringArray("receipt_footer_line"));
            }
        }

        // Runs after every branch so a stale not-VAT line is removed even from a footer the user
        // edited, if the user is now a VAT payer.
        footerText = adjustFooterVatPayer(footerText);
        // Limits are applied before setText and before the change listeners are created, so the
        // trimmed text is the baseline for change detection.
        headerText = limitLineLength(headerText);
        headerEditText.setText(headerText);
        footerText = limitLineLength(footerText);
        footerEditText.setText(footerText);

        // Add text changed listeners to header and footer EditTexts so we
        // know whether user has changed this field.
        // Listener is not added when header or footer was already changed and the text is read
        // from given saved wizardData.
        if (!wizardData.getBoolean("header_changed")) {
            headerChangedListener = new EditTextChangedListener(headerText, "headerEditText");
            headerEditText.addTextChangedListener(headerChangedListener);
        }
        if (!wizardData.getBoolean("footer_changed")) {
            footerChangedListener = new EditTextChangedListener(footerText, "footerEditText");
            footerEditText.addTextChangedListener(footerChangedListener);
        }

        // Restore header selection from wizard data and force InputMethodManager
        // to update its internal state for the editText according to restored state
        headerEditText.requestFocus();
        // Clamped to the current text length because the saved position can exceed a shorter
        // restored header; on a first visit getInt presumably yields 0, putting the cursor at the
        // start.
        int selectionKey = Math.min(wizardData.getInt("header_selection_key"), headerEditText.getText().length());
        headerEditText.setSelection(selectionKey);
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).restartInput(headerEditText);
    }

    @Override
    public void apply(WizardData wizardData, ShopItemProvider provider) {
        // Save receipt header and footer
        String[] headerLines = wizardData.getStringArray("receipt_header_line");
        String[] footerLines = wizardData.getStringArray("receipt_footer_line");
        // Resize arrays to 5 elements. Header and footer have max 5 lines.
        headerLines = Arrays.copyOf(headerLines, 5);
        footerLines = Arrays.copyOf(footerLines, 5);
        // Save logo image
        if (wizardData.getParcelable("logo_bitmap") != null) {
            ReceiptLogo logo = new ReceiptLogo();
            Bitmap logoBitmap = (Bitmap) wizardData.getParcelable("logo_bitmap");
            try {
                // If saving the logo fails, the receipt-logo setting is turned off so settings
                // never point to a logo that was not stored.
                logo.setBitmap(logoBitmap);
                getLogoProvider().create(logo);
                SettingsHelper.getInstance().setReceiptLogo(true);
                LogUtils.info(TAG, "New logo saved");
            } catch (Exception e) {
                LogUtils.error(TAG, "Unable to save receipt logo", e);
                SettingsHelper.getInstance().setReceiptLogo(false);
            }
        } else {
            SettingsHelper.getInstance().setReceiptLogo(false);
        }
        // Save header and footer into database
        ShopItem shopItem = provider.getFirst();
        // Loops over headerLines.length, which is 5 after copyOf; footerLines is indexed by the
        // same i, so both arrays must keep the same length.
        for (int i = 0; i < headerLines.length; i++) {
            shopItem.addTopLine(i, headerLines[i] == null ? "" : headerLines[i].trim());
            shopItem.addBottomLine(i, footerLines[i] == null ? "" : footerLines[i].trim());
        }
        provider.update(shopItem);
    }

    /**
     * Callback for logo view click.
     *
     * @param view view which was clicked
     */
    @OnClick(R.id.logo_layout)
    public void onClickLogo(View view) {
        // With a logo already shown, a click opens the choose/remove menu; without one, it goes
        // straight to the picker.
        if (logoView.hasBitmap()) {
            logoView.showContextMenu();
        } else {
            startLogoPicker();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {
            // choose logo
            case 11:
                startLogoPicker();
                break;
            // remove logo
            case 10:
                logoView.setBitmap(null);
                logoBitmap = null;
                break;
            default:
                consumed = false;
        }
        return consumed;
    }

    @Override
    public int getTitleRes() {
        return R.string.receipt_format;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregistering here pairs with the registration in onAttach so the bus does not keep
        // delivering to a detached fragment.
        SmartPosBus.getBus().unregister(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        backgroundEvents = getBackgroundFragment();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Add context menu items for logo view
        if (v == logoView) {
            menu.add(0, 11, 1, R.string.choose_logo);
            menu.add(0, 10, 10, R.string.remove_logo);
        }
    }

    @Subscribe
    public void onLoadBitmapError(final LoadBitmapError error) {
        // When isResumed() is false, the event is queued in backgroundEvents instead of touching the views
        // now.
        if (isResumed()) {
            backgroundEvents.clearState();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLogoCopyError();
                    LogUtils.errorMessage(TAG, "cannot copy new logo to SmartySeller folder. " + error.message);
                    loadLogoFromUri(null);
                }
            });
        } else {
            backgroundEvents.addEvent(error);
        }
    }

    @Subscribe
    public void onLoadBitmapSuccess(LoadBitmapSuccess success) {
        if (isResumed()) {
            backgroundEvents.clearState();
            showLogo(success.bitmap);
            setLoading(false);
        } else {
            backgroundEvents.addEvent(success);
        }
    }
}
