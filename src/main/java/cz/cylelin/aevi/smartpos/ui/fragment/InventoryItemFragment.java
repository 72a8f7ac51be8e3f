/*
 * Edits an existing inventory article or creates a new one through a form. onCreateView binds the
 * views and restores state, either from the framework bundle or from the savedState snapshot that
 * FragmentHandler takes. It fills the spinners from the providers and, for an existing item, fills
 * the form from editedItem. Saving validates the form, builds an ArticleItem with fillItemFromForm
 * and inserts or updates it through InventoryProvider. Picked images go to CopyAndScaleBitmapTask
 * and come back as Otto events; replaced image URIs collect in oldImageUris until
 * deleteUnusedImages deletes them. Events that arrive while the fragment is not resumed are queued
 * on a BackgroundEventsFragment, which onResume and onPause pass to a BackgroundEventsFacade.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.Views;

import com.squareup.otto.Subscribe;

import cz.cylelin.aevi.smartpos.adapter.SimpleMeasurementAdapter;
import cz.cylelin.aevi.smartpos.adapter.SimpleVatAdapter;
import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.bus.DeleteTaskResult;
import cz.cylelin.aevi.smartpos.bus.LoadBitmapError;
import cz.cylelin.aevi.smartpos.bus.LoadBitmapSuccess;
import cz.cylelin.aevi.smartpos.core.Constants;
import cz.cylelin.aevi.smartpos.helpers.BackgroundEventsFacade;
import cz.cylelin.aevi.smartpos.helpers.DialogHolder;
import cz.cylelin.aevi.smartpos.helpers.PaymentHelper;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;
import cz.cylelin.aevi.smartpos.model.inventory.MeasurementUnitItem;
import cz.cylelin.aevi.smartpos.model.inventory.VatItem;
import cz.cylelin.aevi.smartpos.provider.InventoryProvider;
import cz.cylelin.aevi.smartpos.provider.MeasurementUnitProvider;
import cz.cylelin.aevi.smartpos.provider.VatProvider;
import cz.cylelin.aevi.smartpos.task.CopyAndScaleBitmapTask;
import cz.cylelin.aevi.smartpos.task.ItemsDeleteAsyncTask;
import cz.cylelin.aevi.smartpos.ui.activity.BarScannerActivity;
import cz.cylelin.aevi.smartpos.ui.activity.InventoryActivity;
import cz.cylelin.aevi.smartpos.ui.dialog.MessageDialogFragment;
import cz.cylelin.aevi.smartpos.ui.view.AmountEditText;
import cz.cylelin.aevi.smartpos.ui.view.AmountEditText.Validator;
import cz.cylelin.aevi.smartpos.ui.view.KeyboardHiddenEditText;
import cz.cylelin.aevi.smartpos.ui.view.KeyboardHiddenEditText$OnKeyboardDismissedListener;
import cz.cylelin.aevi.smartpos.util.FormatUtils;
import cz.cylelin.aevi.smartpos.util.MediaStoreUtils;
import cz.cylelin.aevi.smartpos.util.StorageUtils;
import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.CurrencyEnum;
import cz.cylelin.smartpos.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InventoryItemFragment extends BaseFragment implements TextWatcher, Validator {

    public static final String TAG = LogUtils.getTag(InventoryItemFragment.class);

    private DialogHolder dialogHolder;

    private static final String EXTENDED_DETAIL_LAYOUT_VISIBILITY = "extendedDetailsLayoutVisibility";
    /**
     * This request code and REQ_CODE_SELECT_IMAGE (2) are the only ones onActivityResult handles,
     * so the two must stay distinct.
     */
    private static final int REQ_CODE_SCAN_BARCODE = 1;
    /**
     * onSaveInstanceState writes these bundle keys and onCreateView reads them; renaming a key on
     * only one side silently loses that value on restore. INVENTORY_ITEM_ID is also the key for
     * the item in the fragment arguments.
     */
    private static final String IS_EDITMODE = "isEditMode";
    private static final String INVENTORY_ITEM_ID = "inventory_item_id";
    private static final String OLD_IMAGE_URIS = "old_image_uris";
    private static final String CURRENT_IMAGE_URI = "current_image_uri";
    private static final String IS_CURRENT_IMAGE_NULL = "is_current_image_null";
    private static final String SELECTED_IMAGE_URI = "selected_image_uri";
    private static final String CURRENCY = "currency";
    private static final String ATTACHED_ARTICLE = "attached_article";
    private static final int REQ_CODE_SELECT_IMAGE = 2;
    private static final String WARNING_DIALOG = "dialog";
    /**
     * These three codes are package-private so FragmentHandler can switch on them. The dialogs
     * created here carry them as their actions, and onActivityCreated obtains one handler message
     * for each code.
     */
    static final int REQ_CODE_DELETE = 101;
    private static final String IS_FAVORITE = "is_favorite";
    static final int REQ_CODE_GET_ATTACHED_ARTICLE = 102;
    static final int REQ_CODE_SUCCESFULLY_CLOSED = 100;

    /**
     * The ViewInjector fills these package-private fields during Views.inject in onCreateView and
     * nulls them in reset.
     */
    @InjectView(R.id.fragment_item_scrollview)
    ScrollView scrollView;

    @InjectView(R.id.change_currency_warning)
    TextView changeCurrencyWarning;

    @InjectView(R.id.goods_item_name)
    EditText nameEditText;

    @InjectView(R.id.goods_item_price)
    AmountEditText priceEditText;

    @InjectView(R.id.goods_item_barcode)
    EditText barcodeEditText;

    @InjectView(R.id.article_number_edittext)
    EditText anrEditText;

    @InjectView(R.id.goods_item_image)
    ImageView imageView;

    @InjectView(R.id.currency_spinner)
    Spinner currencySpinner;

    @InjectView(R.id.measurement_spinner)
    Spinner measurementSpinner;

    @InjectView(R.id.attached_article_text_view)
    TextView attachedArticleTextView;

    @InjectView(R.id.attached_article_remove_btn)
    ImageButton attachedArticleRemoveImageButton;

    @InjectView(R.id.attached_article_search_btn)
    ImageButton attachedArticleImageButton;

    @InjectView(R.id.vat_spinner)
    Spinner vatSpinner;

    @InjectView(R.id.scan_bar_btn)
    ImageButton scanBarBtn;

    @InjectView(R.id.btn_cancel)
    Button cancelButton;

    @InjectView(R.id.btn_save)
    Button saveButton;

    @InjectView(R.id.loadingProgressBar)
    View progressImageIndicator;

    @InjectView(R.id.extended_details_layout)
    LinearLayout extendedDetailsLinearLayout;

    @InjectView(R.id.anr_layout)
    LinearLayout anrLayout;

    @InjectView(R.id.more)
    TextView extendedDetailsHeader;

    @InjectView(R.id.section4head_layout)
    LinearLayout extendedDetailsHeadLayout;

    @InjectView(R.id.include_vat_layout)
    LinearLayout vat_layout;

    @InjectView(R.id.innerRelativeLayout)
    LinearLayout innerRelativeLayout;

    /**
     * This is the file the camera chooser is told to write into. It survives recreation as an
     * absolute path under SELECTED_IMAGE_URI and is set to null by setCurrentImage.
     */
    private File tempImageFile;

    /**
     * A null value means a new article is being added; once non-null in onCreateView it switches
     * editMode on and selects the edit title.
     */
    public ArticleItem editedItem;
    private InventoryProvider inventoryProvider;
    private MeasurementUnitProvider measurementUnitProvider;
    private VatProvider vatProvider;
    private SimpleMeasurementAdapter measurementAdapter;
    private SimpleVatAdapter vatAdapter;
    private ArrayAdapter<CharSequence> currencyAdapter;
    private Uri currentImageUri;
    /**
     * This list holds image URIs the form no longer shows and can contain null, because
     * removeCurrentImage adds the previous URI even when none was set. deleteUnusedImages skips
     * the nulls.
     */
    private final ArrayList<Uri> oldImageUris = new ArrayList<Uri>();
    private boolean editMode = false;
    /**
     * This flag is true after the user removes the image, so fillFormFromItem does not reload the
     * image file of editedItem after a restore. showImage resets it to false when a non-null URI
     * is shown.
     */
    private boolean currentImageNull = false;
    private boolean favorite = false;
    /**
     * This is false when the provider reports an item attached to editedItem or when this item has
     * an attached article; the currency spinner is disabled and a warning is shown in that case.
     */
    private boolean currencyEditable;
    private ArticleItem attachedArticle;

    private InventoryFragment$IInventoryActivity inventoryActivity;
    private FragmentHandler handler;
    /**
     * FragmentHandler writes this snapshot before the activity starts article selection, and
     * onCreateView uses it only when no framework bundle arrives.
     */
    Bundle savedState;
    private BackgroundEventsFragment backgroundEventsFragment;
    private BackgroundEventsFacade backgroundEventsFacade;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_item, container, false);
        Views.inject(this, v);

        // The framework bundle wins; the handler's snapshot is used only when savedInstanceState
        // is null.
        if (savedInstanceState == null && savedState != null) {
            savedInstanceState = savedState;
        }

        if (savedInstanceState != null) {
            editMode = savedInstanceState.getBoolean(IS_EDITMODE);
            // The item is present in the bundle only when it was saved in edit mode.
            if (editMode) {
                editedItem = savedInstanceState.getParcelable(INVENTORY_ITEM_ID);
            }
            favorite = savedInstanceState.getBoolean(IS_FAVORITE, false);
            oldImageUris.clear();
            // This needs a bundle written by onSaveInstanceState, which always stores the list,
            // even when it is empty.
            oldImageUris.addAll(savedInstanceState.<Uri> getParcelableArrayList(OLD_IMAGE_URIS));
            currentImageUri = savedInstanceState.<Uri> getParcelable(CURRENT_IMAGE_URI);
            currentImageNull = savedInstanceState.getBoolean(IS_CURRENT_IMAGE_NULL);
            final String selectedImageFileName = savedInstanceState.getString(SELECTED_IMAGE_URI);
            // An empty string is saved when there was no temp file, so no File is created in that
            // case.
            if (!StringUtils.isEmpty(selectedImageFileName)) {
                tempImageFile = new File(selectedImageFileName);
            }
            // When the key is absent, the default is the layout's current visibility, so the
            // visibility stays as inflated.
            extendedDetailsLinearLayout.setVisibility(savedInstanceState.getInt(EXTENDED_DETAIL_LAYOUT_VISIBILITY,
                    extendedDetailsLinearLayout.getVisibility()));
        }

        // The handler is created again for each new view, and onActivityCreated obtains its
        // messages from this instance.
        handler = new FragmentHandler(this);
        dialogHolder = getDialogHolder();

        nameEditText.addTextChangedListener(new ItemNameTextWatcher(nameEditText));

        setHasOptionsMenu(true);

        inventoryProvider = new InventoryProvider(getActivity());
        measurementUnitProvider = new MeasurementUnitProvider(getActivity());
        vatProvider = new VatProvider(getActivity());

        // An item restored from a bundle takes precedence over the one passed in the arguments.
        if (editedItem == null
                && getArguments() != null) {
            editedItem = getArguments().getParcelable(
                    INVENTORY_ITEM_ID);
        }

        currencyAdapter = new ArrayAdapter<CharSequence>(getActivity(), android.R.layout.simple_spinner_dropdown_item,
                SmartPosApp.getProfile().getCurrencyNames());
        measurementAdapter = new SimpleMeasurementAdapter(getActivity(), measurementUnitProvider.getAllUnits());
        currencySpinner.setAdapter(currencyAdapter);
        measurementSpinner.setAdapter(measurementAdapter);

        // Without VAT the spinner is hidden, and fillItemFromForm stores VatItem.NO_VAT_ITEM
        // instead of the selection.
        if (!SettingsHelper.getInstance().isVatTaxpayer()) {
            vat_layout.setVisibility(View.GONE);
        }

        List<VatItem> vatItems = vatProvider.getAll();
        // Sorting uses the natural ordering of VatItem, so this sorted list fixes the spinner
        // positions that fillFormFromItem looks up.
        Collections.sort(vatItems);

        vatAdapter = new SimpleVatAdapter(getActivity(), vatItems);
        vatSpinner.setAdapter(vatAdapter);
        // The default currency is applied first; fillFormFromItem and then the saved CURRENCY
        // value can each override it.
        selectCurrency();

        priceEditText.setNumberFormat(FormatUtils.getCurrencyFormat());
        priceEditText.addTextChangedListener(this);
        priceEditText.setValidator(this);

        // An item from the arguments also turns on edit mode, so saving updates that item instead
        // of inserting a new one.
        if (editedItem != null) {
            editMode = true;
            fillFormFromItem();
        }

        // The saved currency and attached article replace what fillFormFromItem set. If the user
        // had removed the attached article, the saved null clears the article that
        // fillFormFromItem copied from editedItem.
        if (savedInstanceState != null) {
            currencySpinner.setSelection(currencyAdapter.getPosition(savedInstanceState.getString(CURRENCY)));
            attachedArticle = savedInstanceState.<ArticleItem> getParcelable(ATTACHED_ARTICLE);
        } else if (editedItem != null && (editedItem.getEan() != null || editedItem.getAnr() != null
                || editedItem.getAttachedArticle() != null)) {
            // On a first open, the extended section expands when the item already has an EAN, an
            // ANR or an attached article.
            extendedDetailsLinearLayout.setVisibility(View.VISIBLE);
        }

        if (attachedArticle != null) {
            attachedArticleTextView.setText(attachedArticle.getText());
            attachedArticleRemoveImageButton.setVisibility(View.VISIBLE);
        } else {
            attachedArticleRemoveImageButton.setVisibility(View.GONE);
        }

        // getAttachedItem is called even when editedItem is null, as it is for a new article.
        currencyEditable = inventoryProvider.getAttachedItem(editedItem) == null
                && attachedArticle == null;
        if (!currencyEditable) {
            changeCurrencyWarning.setVisibility(View.VISIBLE);
        }
        currencySpinner.setEnabled(currencyEditable);

        // The item's favorite flag applies only on a fresh open; after a restore the saved
        // IS_FAVORITE value is kept.
        if (editedItem != null && savedInstanceState == null) {
            favorite = editedItem.isFavorite();
        }

        showImage(currentImageUri);
        // The menu is rebuilt so that onCreateOptionsMenu can draw the favorite icon for the
        // restored flag.
        inventoryActivity.invalidateOptionsMenu();
        updateExtendedHeader();
        return v;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each message is obtained from this fragment's handler, so its target is FragmentHandler;
        // the activity gets one message per request code.
        inventoryActivity.dispatchMessage(handler.obtainMessage(REQ_CODE_SUCCESFULLY_CLOSED));
        inventoryActivity.dispatchMessage(handler.obtainMessage(REQ_CODE_DELETE));
        inventoryActivity.dispatchMessage(handler.obtainMessage(REQ_CODE_GET_ATTACHED_ARTICLE));
        // onResume wraps this fragment in a BackgroundEventsFacade, so it has to be fetched before
        // the fragment resumes.
        backgroundEventsFragment = getBackgroundFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(IS_EDITMODE, editMode);
        if (editMode) {
            outState.putParcelable(INVENTORY_ITEM_ID, editedItem);
        }
        outState.putParcelableArrayList(OLD_IMAGE_URIS, oldImageUris);
        outState.putParcelable(CURRENT_IMAGE_URI, currentImageUri);
        outState.putBoolean(IS_CURRENT_IMAGE_NULL, currentImageNull);
        outState.putBoolean(IS_FAVORITE, favorite);
        // An empty path records that no temp file exists, and onCreateView checks for this case.
        outState.putString(SELECTED_IMAGE_URI, tempImageFile == null ? "" : tempImageFile.getAbsolutePath());
        // The currency spinner is guarded against a missing view, but the extended layout below is
        // not, so this must run while the views are bound.
        outState.putString(CURRENCY, currencySpinner == null ? "" : (String) currencySpinner.getSelectedItem());
        outState.putParcelable(ATTACHED_ARTICLE, attachedArticle);
        outState.putInt(EXTENDED_DETAIL_LAYOUT_VISIBILITY, extendedDetailsLinearLayout.getVisibility());
    }

    private void selectCurrency() {
        // The default currency's enum name must match one of the profile's currency names.
        // ArrayAdapter.getPosition returns -1 when the name is missing.
        if (PaymentHelper.hasDefaultCurrency(getActivity())) {
            CurrencyEnum defaultCurrencyEnum = CurrencyEnum.fromNumericCode(PaymentHelper.getDefaultCurrency(getActivity()));
            currencySpinner.setSelection(currencyAdapter.getPosition(defaultCurrencyEnum.name()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared right after the activity's selection is applied, so the same article
        // is applied only once.
        if (((InventoryActivity) getActivity()).isAttachedArticleSelected()) {
            setAttachedArticle(((InventoryActivity) getActivity()).getSelectedAttachedArticle());
            ((InventoryActivity) getActivity()).setAttachedArticleSelected(false);
        }
        backgroundEventsFacade = new BackgroundEventsFacade(backgroundEventsFragment, this);
        // A new facade is created on every resume; onPause uses this instance, relying on onResume
        // having run first.
        backgroundEventsFacade.finish(dialogHolder);
    }

    @Override
    public void onPause() {
        super.onPause();

        //remove keyboard
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden and the price error cleared so neither is left over when the
        // fragment returns.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        priceEditText.setError(null);

        backgroundEventsFacade.dispatch();
    }

    private void clearImage() {
        // Passing null makes replaceImage delete every collected image, the current one included,
        // and then leave the screen.
        replaceImage((Uri) null);
    }

    private void scrollToExtendedDetails() {
        // Posting delays the scroll until after the layout pass, when the bottom of
        // innerRelativeLayout reflects the newly shown section.
        scrollView.post(
                new Runnable() {
                    public void run() {
                        scrollView.smoothScrollTo(0, innerRelativeLayout.getBottom());
                    }
                });
    }

    private void updateExtendedHeader() {
        String extendedDetailsHeaderText = "";
        // The header reads "- Less" while the section is open and "+ More" while it is closed,
        // using the string resources.
        if (extendedDetailsLinearLayout.getVisibility() == View.VISIBLE) {
            extendedDetailsHeaderText += getString(R.string.txt_minus_sign) + " " + getString(R.string.less);
        } else {
            extendedDetailsHeaderText += "+ " + getString(R.string.more);
        }
        extendedDetailsHeader.setText(extendedDetailsHeaderText);
    }

    private void confirmDelete() {
        // An article that was never saved cannot be deleted, so only a warning is shown and no
        // delete codes are attached.
        if (editedItem == null) {
            MessageDialogFragment dialog = MessageDialogFragment
                    .newInstance(
                            getString(R.string.warning),
                            (getString(R.string.warning_message_delete_not_saved)),
                            0);
            dialogHolder.showDialog(dialog);
        } else {
            // The dialog carries REQ_CODE_DELETE and REQ_CODE_SUCCESFULLY_CLOSED, which
            // FragmentHandler handles by calling deleteItem and by doing nothing.
            MessageDialogFragment dialog = MessageDialogFragment
                    .newInstanceWithTexts(
                            getString(R.string.confirmation),
                            getString(R.string.prompt_message_delete_current_item),
                            R.drawable.ic_question_mark_48_black,
                            REQ_CODE_DELETE,
                            REQ_CODE_SUCCESFULLY_CLOSED,
                            android.R.string.yes,
                            android.R.string.no);
            dialogHolder.showDialog(dialog);
        }
    }

    /**
     * The progress dialog appears first. The current image URI then moves into oldImageUris, and
     * the delete task is registered on the background fragment before it runs. onDeleteTaskResult
     * is the subscriber for DeleteTaskResult events.
     */
    void deleteItem() {
        dialogHolder.showProgress(getString(R.string.please_wait), getString(R.string.deleting));
        removeCurrentImage();
        ItemsDeleteAsyncTask<ArticleItem> itemsDeleteAsyncTask = new ItemsDeleteAsyncTask<>(Collections.singletonList(editedItem),
                inventoryProvider, InventoryFragment.DELETE_PROCESSOR);
        backgroundEventsFragment.setTaskDefault(itemsDeleteAsyncTask);
        itemsDeleteAsyncTask.execute();
    }

    private void showCurrencyMixWarning() {
        // The yes action carries REQ_CODE_GET_ATTACHED_ARTICLE, so agreeing to the warning runs
        // the attached-article path in FragmentHandler again.
        MessageDialogFragment dialog = MessageDialogFragment
                .newInstanceWithTexts(
                        getString(R.string.warning),
                        getString(R.string.warning_message_currency_mix_attached_article),
                        0,
                        REQ_CODE_GET_ATTACHED_ARTICLE,
                        REQ_CODE_SUCCESFULLY_CLOSED,
                        R.string.yes,
                        R.string.no);
        dialog.show(getActivity().getSupportFragmentManager(), WARNING_DIALOG);
    }

    private void showCyclicRedundancyWarning() {
        // Like the currency warning, this dialog reopens article selection through
        // REQ_CODE_GET_ATTACHED_ARTICLE when accepted.
        MessageDialogFragment dialog = MessageDialogFragment
                .newInstanceWithTexts(
                        getString(R.string.warning),
                        getString(R.string.cyclic_redundance_was_found),
                        0,
                        REQ_CODE_GET_ATTACHED_ARTICLE,
                        REQ_CODE_SUCCESFULLY_CLOSED,
                        R.string.yes,
                        R.string.no);
        dialog.show(getActivity().getSupportFragmentManager(), WARNING_DIALOG);
    }

    void showCopyImageError() {
        MessageDialogFragment dialog = MessageDialogFragment.newInstance(
                getString(R.string.error_occurred),
                getString(R.string.copy_image_error),
                0);
        dialogHolder.showDialog(dialog);
    }

    private void showImage(Uri imageUri) {
        // The placeholder does not set currentImageNull; only removeCurrentImage marks the image
        // as deliberately removed.
        if (imageUri == null) {
            imageView.setImageResource(R.drawable.noimage);
            imageView.setScaleType(ScaleType.CENTER_INSIDE);
        } else {
            currentImageNull = false;
            imageView.setImageURI(imageUri);
            imageView.setScaleType(ScaleType.FIT_CENTER);
        }
    }

    private void setFavoriteIcon(MenuItem item, boolean favorite) {
        // A null menu item is ignored, so callers need not check that the favorite action exists.
        if (item != null) {
            if (favorite) {
                item.setIcon(getResources().getDrawable(R.drawable.content_favorite_yes));
            } else {
                item.setIcon(getResources().getDrawable(R.drawable.content_favorite_no));
            }
        }
    }

    private void showTempFileError() {
        MessageDialogFragment dialog = MessageDialogFragment.newInstance(getString(R.string.error_occurred),
                getString(R.string.temp_file_error), 0);
        dialogHolder.showDialog(dialog);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host activity implements
        // InventoryFragment$IInventoryActivity.
        inventoryActivity = (InventoryFragment$IInventoryActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, calls through inventoryActivity would throw, so insert, update and menu
        // refresh must only run while the fragment is attached.
        inventoryActivity = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The favorite action is looked up because it may not be in the menu; the icon reflects
        // the favorite field.
        if (menu != null && menu.findItem(R.id.action_favorite) != null) {
            if (favorite) {
                menu.findItem(R.id.action_favorite).setIcon(R.drawable.content_favorite_yes);
            } else {
                menu.findItem(R.id.action_favorite).setIcon(R.drawable.content_favorite_no);
            }
        }
    }

    private void handleImagePath(ArticleItem item, String newImagePath) {
        // The item argument is not read; only the path decides which image survives the cleanup
        // before the screen is left.
        if (newImagePath == null) {
            replaceImage((Uri) null);
        } else {
            MediaStoreUtils.createNoMediaFile();
            // When the path equals the current image's file, the URIs are equal and
            // deleteUnusedImages keeps that file.
            replaceImage(Uri.fromFile(new File(newImagePath)));
        }
    }

    private void setProgressVisible(boolean visible) {
        // INVISIBLE keeps the indicator's space in the layout, so the form does not shift when it
        // appears.
        progressImageIndicator.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void startImageCapture() {
        File tempOutputFile;
        try {
            // tempImageFile is set only after the chooser starts; if creating the file throws, the
            // previous value is kept and an error dialog is shown.
            tempOutputFile = MediaStoreUtils.createTempImageFile();
            Intent i = MediaStoreUtils.createImageChooserIntentWithCapture(getActivity(), Uri.fromFile(tempOutputFile));
            startActivityForResult(i, REQ_CODE_SELECT_IMAGE);
            tempImageFile = tempOutputFile;

        } catch (IOException e) {
            LogUtils.errorMessage(TAG, "Unable to create temp file. " + e.getMessage());
            showTempFileError();
        }

    }

    private void removeCurrentImage() {
        // The old URI is only queued here, so the file stays on disk until deleteUnusedImages runs
        // when the screen is left.
        Uri oldUri = currentImageUri;
        currentImageUri = null;
        currentImageNull = true;
        showImage((Uri) null);
        addOldImageUri(oldUri);
    }

    private boolean isBarcodeUnique(String barcode) {
        ArticleItem existingItem = null;

        List<ArticleItem> items = inventoryProvider.getItemsByEan(barcode);

        // Only the first match is compared. For example, if the item being edited has uid A and
        // EAN 123 and the lookup returns A, the result is true; for a new article, that same match
        // returns false.
        if (items != null && !items.isEmpty()) {
            existingItem = items.get(0);

            if (editedItem != null && existingItem.getUid().equals(editedItem.getUid())) {
                return true;
            }
            return false;
        }
        return true;
    }

    private void addOldImageUri(Uri uri) {
        oldImageUris.add(uri);
    }

    /**
     * The subclasses let validate map each failure to its own message with separate catch blocks.
     */
    private static class PriceException extends Exception {
    }

    private static class MissingPrice extends PriceException {
    }

    private static class InvalidPriceFormat extends PriceException {
    }

    private static class PriceTooBig extends PriceException {
    }

    private static void validatePrice(final String priceText) throws InvalidPriceFormat, MissingPrice, PriceTooBig {
        // Checks run in order: empty, then a leading dot, then parsing, then the upper limit. For
        // example, ".5" fails as an invalid format before it is parsed.
        if (StringUtils.isEmpty(priceText)) {
            throw new MissingPrice();
        }

        if ('.' == priceText.charAt(0)) {
            throw new InvalidPriceFormat();
        }

        try {
            BigDecimal price = new BigDecimal(priceText);
            // PriceTooBig is thrown inside the try block but is not a NumberFormatException, so it
            // reaches the caller unchanged.
            if (price.compareTo(Constants.maxAmount) > 0) {
                throw new PriceTooBig();
            }
        } catch (NumberFormatException ex) {
            throw new InvalidPriceFormat();
        }
    }

    @Override
    public CharSequence validate(AmountEditText editText, CharSequence text) {
        Context context = editText.getContext();
        String message;
        try {
            validatePrice(text.toString());
            editText.getAmount();
            message = null;
        } catch (MissingPrice ex) {
            message = context.getString(R.string.warning_goods_item_price_missing);
        } catch (InvalidPriceFormat ex) {
            message = context.getString(R.string.warning_goods_item_price_invalid);
        } catch (PriceTooBig ex) {
            message = context.getString(R.string.warning_message_price_too_big);
        }
        return message;
    }

    private boolean isAttachedCycle(final ArticleItem article) {
        if (article == null) {
            return false;
        }

        // a cycle exists if the chain of attached articles leads back to the edited item
        ArticleItem startArticle = article;
        // Follows getAttachedArticle links until the chain ends or reaches editedItem by equals.
        // Editing A and picking B, where B links to C and C links to A, gives true; if the chain
        // stops at C, the result is false.
        while (startArticle != null && !startArticle.equals(editedItem)) {
            startArticle = startArticle.getAttachedArticle();
        }

        return startArticle != null;
    }

    private ArticleItem buildValidItem(ArticleItem destination) {
        // The result is null when validation fails or when fillItemFromForm finds a duplicate
        // barcode.
        if (validateForm()) {
            return fillItemFromForm(destination);
        }
        return null;
    }

    private void setCurrentImage(final Uri resultImage) {
        // Temp photos are always cleaned up, even when the image stays the same, as it does when
        // the picker is cancelled.
        MediaStoreUtils.deleteTempPhotos();
        tempImageFile = null;

        // The check compares references, so passing the current URI back, as a cancelled pick
        // does, changes nothing.
        if (resultImage != null && currentImageUri != resultImage) {
            currentImageUri = resultImage;
            showImage(currentImageUri);
        }

        setProgressVisible(false);
    }

    /**
     * The fields are written into the given instance, which is editedItem itself in edit mode. On
     * a duplicate barcode the method returns null after the other fields have already been
     * written.
     */
    ArticleItem fillItemFromForm(ArticleItem item) {

        //UUID stays the same (either existing one or a new one)
        item.setName(nameEditText.getText().toString());
        item.setPrice(priceEditText.getAmount());
        item.setCurrency(currencySpinner.getSelectedItem().toString());
        item.setFavorite(favorite);

        if (currentImageUri != null) {
            // The stored path is a file path resolved from the URI, not the URI string;
            // fillFormFromItem later turns it back into a File.
            item.setImagePath(StorageUtils.resolveFilePath(getActivity(), currentImageUri));
        } else {
            item.setImagePath(null);
        }

        if (SettingsHelper.getInstance().isVatTaxpayer()) {
            item.setVatItem((VatItem) vatSpinner.getSelectedItem());
        } else {
            item.setVatItem(VatItem.NO_VAT_ITEM);
        }

        item.setMeasurementUnit((MeasurementUnitItem) measurementSpinner.getSelectedItem());
        item.setAttachedArticle(attachedArticle);
        item.setAnr(StringUtils.nullIfEmpty(anrEditText.getText()));

        if (StringUtils.isEmpty(barcodeEditText.getText())
                || isBarcodeUnique(StringUtils.toStringSafe(barcodeEditText.getText(), false))) {
            item.setEan(StringUtils.nullIfEmpty(barcodeEditText.getText()));
        } else {
            item = null;
            showNonUniqueBarcodeWarning();
        }

        return item;
    }

    private void replaceImage(Uri imageUri) {
        // Every save, cancel and delete path ends here and pops the back stack, so the form closes
        // right after the cleanup.
        deleteUnusedImages(imageUri);

        getActivity().getSupportFragmentManager().popBackStack();
    }

    private void deleteUnusedImages(final Uri newImageUri) {
        // Delete old images.
        for (Uri uri : oldImageUris) {
            // For example, with oldImageUris [u1, null, u2], current u3 and new u2, the files u1
            // and u3 are deleted and u2 is kept. The list is not cleared afterwards.
            if (uri != null && !uri.equals(newImageUri)) {
                MediaStoreUtils.deleteImageUri(getActivity(), uri);
            }
        }

        // Delete current image, if it is stored file
        // (in case that the new image is not the current one).
        if (currentImageUri != null && !currentImageUri.equals(newImageUri)) {
            MediaStoreUtils.deleteImageUri(getActivity(), currentImageUri);
        }
    }


    /**
     * validates form, shows warning if a required field is missing or the price is invalid or zero
     * 
     * @return true if the form is valid
     */
    private boolean validateForm() {
        final String title = getString(R.string.warning);
        CharSequence message = null;

        if (StringUtils.isEmpty(nameEditText.getText())) {
            message = getString(R.string.warning_goods_item_name_missing);
        } else {
            // The price is checked only when the name is present, so one warning at most is shown
            // per attempt.
            message = validate(priceEditText, priceEditText.getUsLocaleText());
        }

        final BigDecimal amount = priceEditText.getAmount();

        // A price of "0" passes validatePrice but is still rejected here, and only when no earlier
        // message exists.
        if (message == null
                && BigDecimal.ZERO.compareTo(amount) == 0) {
            message = priceEditText.getContext().getString(
                    R.string.warning_message_price_zero);
        }


        if (message != null) {
            // Show warning
            MessageDialogFragment dialog = MessageDialogFragment.newInstance(title, message, 0);
            dialogHolder.showDialog(dialog);
            return false;
        }

        return true;
    }

    private void insertItem(ArticleItem item) {
        inventoryProvider.insertItem(item);
        inventoryActivity.getActionBarModel().setEditMode(false);
        // Only an insert finishes the activity's edit mode; an update only resets the action bar
        // model.
        inventoryActivity.finishEditMode();
        // Image handling comes last because it pops the back stack and leaves the screen.
        handleImagePath(item, item.getImagePath());
    }

    private void updateItem(ArticleItem item) {
        inventoryProvider.updateItem(item);
        inventoryActivity.getActionBarModel().setEditMode(false);
        handleImagePath(item, item.getImagePath());
    }

    private void fillFormFromItem() {

        nameEditText.setText(editedItem.getName());
        priceEditText.setAmount(editedItem.getPrice());
        if (editedItem.getImagePath() != null) {
            File imageFile = new File(editedItem.getImagePath());
            // The file is loaded only when no URI was restored, the user has not removed the
            // image, and the file still exists; otherwise the placeholder stays.
            if (currentImageUri == null && !currentImageNull && imageFile.exists()) {
                currentImageUri = Uri.fromFile(imageFile);
            }
            showImage(currentImageUri);
        }
        // Each spinner's position is found through its adapter's lookup of the stored value, so
        // the stored currency, unit and VAT must match adapter entries.
        currencySpinner.setSelection(currencyAdapter.getPosition(editedItem.getCurrency()));
        measurementSpinner.setSelection(measurementAdapter.getPosition(editedItem.getMeasurementUnit()));
        vatSpinner.setSelection(vatAdapter.getPosition(editedItem.getVatItem()));
        barcodeEditText.setText(editedItem.getEan());
        anrEditText.setText(editedItem.getAnr());

        if (editedItem.getAttachedArticle() != null) {
            attachedArticle = editedItem.getAttachedArticle();
            attachedArticleTextView.setText(editedItem.getAttachedArticle().getText());
            attachedArticleRemoveImageButton.setVisibility(View.VISIBLE);
        }
    }

    private void showNonUniqueBarcodeWarning() {
        MessageDialogFragment errorDialog = MessageDialogFragment
                .newInstance(
                        getString(R.string.warning),
                        getString(R.string.non_unique_barcode),
                        0);
        errorDialog.show(getActivity().getSupportFragmentManager(), WARNING_DIALOG);
    }

    private void saveItem() {
        if (editMode) {
            // In edit mode the duplicate barcode check runs before validation, so that warning
            // comes before the name or price warnings. A new article is checked inside
            // fillItemFromForm after validation.
            if (!StringUtils.isEmpty(barcodeEditText.getText())
                    && !isBarcodeUnique(StringUtils.toStringSafe(barcodeEditText.getText(), false))) {
                showNonUniqueBarcodeWarning();
                return;
            }
            ArticleItem item = buildValidItem(editedItem);
            if (item != null) {
                updateItem(item);
            }
        } else {
            ArticleItem item = buildValidItem(new ArticleItem());
            if (item != null) {
                insertItem(item);
            }
        }
    }

    private class ItemNameTextWatcher implements TextWatcher {

        EditText editText;

        ItemNameTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @SuppressLint("NewApi")
        @Override
        public void afterTextChanged(Editable s) {
            // View.setBackground exists from API 16, so older devices use setBackgroundDrawable.
            // An empty name turns the field red, and any text turns it dark blue.
            if (Build.VERSION.SDK_INT < 16) {
                if (StringUtils.isEmpty(s.toString())) {
                    editText
                            .setBackgroundDrawable(SmartPosApp.getAppContext().getResources()
                                    .getDrawable(R.drawable.textfield_red));
                } else {
                    editText
                            .setBackgroundDrawable(SmartPosApp.getAppContext().getResources()
                                    .getDrawable(R.drawable.textfield_darkblue));
                }
            } else {
                if (StringUtils.isEmpty(s.toString())) {
                    editText.setBackground(SmartPosApp.getAppContext().getResources()
                            .getDrawable(R.drawable.textfield_red));
                } else {
                    editText.setBackground(
                            SmartPosApp.getAppContext().getResources()
                                    .getDrawable(R.drawable.textfield_darkblue));
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // nothing to do
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // nothing to do
        }
    }

    public static class ItemEANEditText extends KeyboardHiddenEditText {

        public ItemEANEditText(final Context context, final AttributeSet attrs) {
            super(context, attrs);
            // The listener is installed in the constructor, so an instance inflated from XML
            // always clears its error when the keyboard is dismissed.
            initDismissListener();
        }


        void initDismissListener() {
            setOnKeyboardDismissedListener(new KeyboardHiddenEditText$OnKeyboardDismissedListener() {

                @Override
                public void onDismissed(KeyboardHiddenEditText editText, int keyCode, KeyEvent event) {
                    // Only the key-up of the dismissing key clears the error, so a key press and
                    // release do not clear it twice.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        setError(null);
                    }
                }
            });
        }

    }

    public void setAttachedArticle(ArticleItem newAttachedArticle) {
        // The cycle check comes before the currency check. A null argument passes both checks and
        // only sets the article field and the currency state.
        if (isAttachedCycle(newAttachedArticle)) {
            showCyclicRedundancyWarning();

        } else if (newAttachedArticle != null
                && !newAttachedArticle.getCurrency().equals(
                        currencySpinner.getSelectedItem() == null ? editedItem.getCurrency() : currencySpinner.getSelectedItem()
                                .toString())) {
            showCurrencyMixWarning();
        } else {
            attachedArticle = newAttachedArticle;
            if (newAttachedArticle != null) {
                attachedArticleTextView.setText(newAttachedArticle.getText());
                attachedArticleRemoveImageButton.setVisibility(View.VISIBLE);
            }

            // Setting an attached article always disables the currency choice, because mixing
            // currencies with the attached article is refused above.
            currencyEditable = attachedArticle == null
                    && inventoryProvider.getAttachedItem(editedItem) == null;
            currencySpinner.setEnabled(currencyEditable);
            changeCurrencyWarning.setVisibility(currencyEditable ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
        case R.id.action_favorite:
            setFavoriteIcon(item, !favorite);
            favorite = !favorite;
            // An existing item's favorite flag is saved at once, while a new article keeps the
            // flag only until fillItemFromForm copies it on save.
            if (editedItem != null) {
                editedItem.setFavorite(favorite);
                inventoryProvider.updateItem(editedItem);
            }
            break;
        case R.id.action_add_image:
            startImageCapture();
            break;
        case R.id.action_remove_image:
            removeCurrentImage();
            break;
        case R.id.action_discard_item:
            confirmDelete();
            break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        // nothing to do
    }

    @SuppressLint("NewApi")
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // nothing to do
    }

    @SuppressLint("NewApi")
    @Override
    public void afterTextChanged(Editable s) {

        // The price field turns red when it is empty or its amount equals zero; the API split
        // matches the one in ItemNameTextWatcher.
        if (Build.VERSION.SDK_INT < 16) {
            if (StringUtils.isEmpty(s.toString())
                    || BigDecimal.ZERO.compareTo(priceEditText.getAmount()) == 0) {
                priceEditText
                        .setBackgroundDrawable(SmartPosApp.getAppContext().getResources()
                                .getDrawable(R.drawable.textfield_red));
            } else {
                priceEditText
                        .setBackgroundDrawable(SmartPosApp.getAppContext().getResources()
                                .getDrawable(R.drawable.textfield_darkblue));
            }
        } else {

            if (StringUtils.isEmpty(s.toString())
                    || BigDecimal.ZERO.compareTo(priceEditText.getAmount()) == 0) {
                priceEditText.setBackground(SmartPosApp.getAppContext().getResources()
                        .getDrawable(R.drawable.textfield_red));
            } else {
                priceEditText.setBackground(SmartPosApp.getAppContext().getResources()
                        .getDrawable(R.drawable.textfield_darkblue));
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQ_CODE_SELECT_IMAGE:
            if (resultCode == Activity.RESULT_OK) {
                // MediaStoreUtils resolves the picked URI from the result intent or from the temp
                // file the camera wrote.
                Uri result = MediaStoreUtils.getPickedImageUri(data, tempImageFile);
                if (result != null) {
                    setProgressVisible(true);
                    if (currentImageUri != null) {
                        // The replaced URI is queued before the copy starts, so its file is
                        // deleted when the screen is left, unless it is the image that survives.
                        oldImageUris.add(currentImageUri);
                    }
                    CopyAndScaleBitmapTask copyAndScaleBitmapTask = new CopyAndScaleBitmapTask(getActivity());
                    // The task is registered on the background fragment, and its outcome arrives
                    // through onLoadBitmapSuccess or onLoadBitmapError.
                    backgroundEventsFragment.setTaskDefault(copyAndScaleBitmapTask);
                    copyAndScaleBitmapTask.execute(result);
                }
            } else {
                // A cancelled or failed pick keeps the current image and only removes temp photos
                // and hides the progress indicator.
                setCurrentImage(currentImageUri);
            }
            break;
        case REQ_CODE_SCAN_BARCODE:
            if (resultCode == Activity.RESULT_OK) {
                // This reads the scanner's result from the "barcode_text" extra, which
                // BarScannerActivity has to supply.
                String resultString = data.getExtras().getString("barcode_text");
                barcodeEditText.setText(resultString);
            }
            break;
        }
    }

    public void onExtendedDetailsHeadLayout(View v) {
        // This is the single click handler for every view the ViewInjector wires; ids not listed
        // here are ignored.
        switch (v.getId()) {
        case R.id.goods_item_image:
            startImageCapture();
            break;
        case R.id.btn_cancel:
            // Cancel keeps only the file already stored for editedItem; images picked in this
            // session are deleted before the screen is left.
            if (editedItem != null && editedItem.getImagePath() != null) {
                replaceImage(Uri.fromFile(new File(editedItem.getImagePath())));
            } else {
                replaceImage((Uri) null);
            }
            break;
        case R.id.section4head_layout:
            extendedDetailsLinearLayout.setVisibility(extendedDetailsLinearLayout.getVisibility() == View.VISIBLE
                    ? View.GONE : View.VISIBLE);
            if (extendedDetailsLinearLayout.getVisibility() == View.VISIBLE) {
                scrollToExtendedDetails();
            }
            updateExtendedHeader();
            break;
        case R.id.scan_bar_btn:
            Intent i = new Intent(getActivity(), BarScannerActivity.class);
            startActivityForResult(i, REQ_CODE_SCAN_BARCODE);
            break;
        case R.id.attached_article_remove_btn:
            attachedArticle = null;
            attachedArticleTextView.setText("");
            attachedArticleRemoveImageButton.setVisibility(View.GONE);
            // The currency state is recomputed because the item may still have an article attached
            // to it according to the provider.
            currencyEditable = inventoryProvider.getAttachedItem(editedItem) == null
                    && attachedArticle == null;
            currencySpinner.setEnabled(currencyEditable);
            changeCurrencyWarning.setVisibility(currencyEditable ? View.GONE : View.VISIBLE);
            break;
        case R.id.attached_article_search_btn:
            MessageDialogFragment dialog = MessageDialogFragment
                    .newInstanceWithNegativeAction(
                            getString(R.string.warning),
                            getString(R.string.search_attached_article),
                            0,
                            REQ_CODE_GET_ATTACHED_ARTICLE,
                            REQ_CODE_SUCCESFULLY_CLOSED);
            // This dialog uses getFragmentManager, while the other warnings use the activity's
            // support manager or dialogHolder.
            dialog.show(getFragmentManager(), WARNING_DIALOG);
            break;
        case R.id.btn_save:
            saveItem();
            break;
        }
    }

    @Override
    public int getTitleRes() {
        // The title depends only on whether an item is being edited, even when the form came from
        // a restore.
        return (editedItem != null)
                ? R.string.title_activity_goods_item_edit
                : R.string.title_activity_goods_item_add;
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onDeleteTaskResult(final DeleteTaskResult result) {

        // When the fragment is not resumed, the event is queued on the background fragment instead
        // of changing views.
        if (isResumed()) {
            backgroundEventsFragment.clearState();
            dialogHolder.dismissDialog();
            if (!result.success) {
                MessageDialogFragment dialog = MessageDialogFragment.newInstance(getString(R.string.error_occurred),
                        (getString(R.string.warning_message_delete_not_saved)), 0);
                dialog.show(getFragmentManager(), WARNING_DIALOG);
                dialogHolder.showDialog(dialog);
            }
            // clearImage deletes the images and leaves the screen whether or not the delete
            // succeeded.
            clearImage();
        } else {
            backgroundEventsFragment.addEvent(result);
        }
    }

    @Subscribe
    public void onLoadBitmapSuccess(LoadBitmapSuccess event) {
        if (isResumed()) {
            backgroundEventsFragment.clearState();
            // Through setCurrentImage, the copied image becomes the current URI, and the temp
            // photos and the progress indicator are cleared.
            setCurrentImage(event.imageUri);
        } else {
            backgroundEventsFragment.addEvent(event);
        }
    }

    @Subscribe
    public void onLoadBitmapError(final LoadBitmapError e) {
        if (isResumed()) {
            backgroundEventsFragment.clearState();
            // The dialog and the view updates are posted to the UI thread, because this subscriber
            // may run off it.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showCopyImageError();
                    LogUtils.errorMessage(TAG, "cannot copy new image to SmartySeller folder. " + e.message);

                    // Passing null keeps the current image, because setCurrentImage ignores null,
                    // but it still clears the temp file and hides the indicator.
                    setCurrentImage(null);
                }
            });
        } else {
            backgroundEventsFragment.addEvent(e);
        }
    }

}
