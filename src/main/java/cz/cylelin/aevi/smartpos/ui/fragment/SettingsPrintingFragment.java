/*
 * Runs the settings screen for an external Bluetooth receipt printer: a print-allowed checkbox, a
 * list of bonded devices, a status row, a code page list and a test print entry. Picking a device
 * opens a manufacturer dialog, and connecting selects a Printer in the shared ReceiptPrintService.
 * After that the screen waits for PrinterStatus, PrinterConnected, PrinterNotConnected and
 * PrinterNameChanged events from SmartPosBus. The flags checkingStatus and waitForConnect,
 * together with the status summary text, decide which controls are enabled. A summary equal to the
 * platform OK string counts as "printer ready". The test print runs when SettingsPrintingHandler
 * receives a message with what 2.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceScreen;
import android.support.v4.app.FragmentActivity;

import com.squareup.otto.Subscribe;

import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.helpers.TerminalBluetoothHelper;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionReceipt;
import cz.cylelin.aevi.smartpos.payment.ReceiptPrintFragment;
import cz.cylelin.aevi.smartpos.printing.CodePages;
import cz.cylelin.aevi.smartpos.printing.CodePages.CodePage;
import cz.cylelin.aevi.smartpos.printing.Manufacturer;
import cz.cylelin.aevi.smartpos.printing.PrintReceipt;
import cz.cylelin.aevi.smartpos.printing.Printer;
import cz.cylelin.aevi.smartpos.printing.ReceiptPrintService;
import cz.cylelin.aevi.smartpos.printing.bus.PrinterConnected;
import cz.cylelin.aevi.smartpos.printing.bus.PrinterNameChanged;
import cz.cylelin.aevi.smartpos.printing.bus.PrinterNotConnected;
import cz.cylelin.aevi.smartpos.printing.bus.PrinterStatus;
import cz.cylelin.aevi.smartpos.printing.bus.PrinterStatus.State;
import cz.cylelin.aevi.smartpos.printing.test.TestReceiptFactory;
import cz.cylelin.aevi.smartpos.ui.activity.BaseActivity;
import cz.cylelin.aevi.smartpos.ui.dialog.DialogButtonRouter;
import cz.cylelin.aevi.smartpos.ui.dialog.MessageDialogStdFragment;
import cz.cylelin.aevi.smartpos.ui.dialog.PrinterManufacturerDialogFragment;
import cz.cylelin.aevi.smartpos.ui.preference.BluetoothDevicePreference;
import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.util.LogUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * fragment for setting external printer
 *
 */
public class SettingsPrintingFragment extends BasePreferenceFragment implements OnPreferenceChangeListener,
	OnPreferenceClickListener {

    private static final String logTag = LogUtils.getTag(SettingsPrintingFragment.class);

    /**
     * Request code for the system enable-Bluetooth activity; onActivityResult acts only on results
     * carrying this code.
     */
    private static final int REQUEST_ENABLE_BT = 3;

    ReceiptPrintService printService;
    CheckBoxPreference printingAllowedPref;
    BluetoothDevicePreference printersPref;
    Preference printerStatusPref;
    ListPreference codePagePref;
    Preference testPrintPref;
    /**
     * True from startStatusCheck until onPrinterStatus runs; while it is set, onPreferenceChange
     * and onResume keep the status row disabled.
     */
    boolean checkingStatus;
    /**
     * Set when a status check starts while the printer is not ready, or on resume with no printer
     * name; the next PrinterConnected event clears it and checks readiness once.
     */
    private boolean waitForConnect;
    /**
     * Devices offered in the printer list and searched by address when connecting; as a HashSet,
     * adding the same device again keeps one entry.
     */
    private Set<BluetoothDevice> bondedDevices = new HashSet<>();
    private Handler handler;

    @Override
    public int getTitleRes() {
	return R.string.category_print_title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	addPreferencesFromResource(R.xml.settings_printing);

	// Registered here and unregistered in onDestroyView; the @Subscribe methods only receive
	// events in between.
	SmartPosBus.getBus().register(this);
	printService = ReceiptPrintService.getInstance();
	handler = new SettingsPrintingHandler(this);

	printingAllowedPref = (CheckBoxPreference) getPreferenceScreen().findPreference("prefPrintAllowed");
	printersPref = (BluetoothDevicePreference) getPreferenceScreen().findPreference("prefAvailablePrinters");
	printerStatusPref = getPreferenceScreen().findPreference("prefDefaultPrinterStatus");
	codePagePref = (ListPreference) getPreferenceScreen().findPreference("prefExternalPrinterCodePage");
	testPrintPref = getPreferenceScreen().findPreference("prefPrintingTest");

	printingAllowedPref.setOnPreferenceChangeListener(this);
	printersPref.setOnPreferenceClickListener(this);
	printersPref.setOnPreferenceChangeListener(this);

	populateCodePages(codePagePref);
	bondedDevices.addAll(printService.getAvailablePrinters());
	// The list must be filled before the onPreferenceChange call below, because that call enables
	// the list preference.
	populatePrinterList(printersPref, bondedDevices);

	boolean printAllow = SettingsHelper.getInstance().isPrintAllowed();
	// apply the saved setting to the dependent preferences
	onPreferenceChange(printingAllowedPref, printAllow);

	// Restoring after recreation: summary, enabled flag and checkingStatus come back from the
	// bundle, and the test and code page controls are enabled only if the restored summary is the
	// OK string.
	if (savedInstanceState != null) {
	    String status = StringUtils.toStringSafe(savedInstanceState.getString("printerStatusText"), false);
	    printerStatusPref.setSummary(status);

	    boolean printEnabled = savedInstanceState.getBoolean("printerStatusPrefEnabled");
	    printerStatusPref.setEnabled(printEnabled);

	    checkingStatus = savedInstanceState.getBoolean("checkingPrinterStatus");
	    setPrinterControlsEnabled(status.equals(getString(android.R.string.ok)));

	} else {
	    // Fresh start: reconnect only when no printer is selected yet but a printer name was
	    // saved.
	    Printer printer = ReceiptPrintService.getInstance().getSelectedPrinter();
	    if (printer == null && !StringUtils.isEmpty(SettingsHelper.getInstance().getExternalPrinterName())) {
		// we have a printer name but no connection, try to reconnect with saved settings
		connectSavedPrinter();
	    }
	}
    }

    /**
     * Looks for the saved address among bondedDevices and connects the first match with the saved
     * manufacturer; an empty address or no match reports NOT_CONNECTED, which also ends any
     * running status check.
     */
    private void connectSavedPrinter() {
	String address = SettingsHelper.getInstance().getExternalPrinterAddress();
	if (!StringUtils.isEmpty(address)) {
	    Manufacturer manufacturer = SettingsHelper.getInstance().getExternalPrinterManufacturer();

	    for (BluetoothDevice dev : bondedDevices) {
		if (dev.getAddress().equals(address)) {
		    connectPrinter(dev, manufacturer);
		    return;
		}
	    }
	}
	// no saved printer or it is not among the bonded devices, we are not connected
	onPrinterStatus(new PrinterStatus(State.NOT_CONNECTED));
    }

    /**
     * Nothing here reports the result; startStatusCheck leaves the UI in the waiting state until a
     * bus event arrives.
     */
    private void connectPrinter(BluetoothDevice dev, Manufacturer manufacturer) {
	printService.selectPrinter(new Printer(manufacturer, dev));
	startStatusCheck();
	printersPref.setSummary(TerminalBluetoothHelper.getDeviceName(dev));
    }

    /**
     * Each CodePage's toString serves as both label and stored value, so the saved code page
     * string passed to setValue must equal one of them to show as selected. A null preference is
     * skipped.
     */
    private void populateCodePages(ListPreference codePagePref) {
	if (codePagePref != null) {
	    CodePage[] super_array = CodePages.getCodePages();
	    CharSequence[] simpleArray = new CharSequence[super_array.length];
	    for (int i = 0, len = super_array.length; i < len; i++) {
		simpleArray[i] = super_array[i].toString();
	    }
	    codePagePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
		    if (newValue instanceof CharSequence) {
			CharSequence cp = (CharSequence) newValue;
			SettingsHelper.getInstance().setExternalPrinterCodePage(cp.toString());
			return true;
		    }
		    // Returning false rejects a value that is not a CharSequence, so the preference keeps
		    // its old value.
		    return false;
		}
	    });
	    codePagePref.setEntries(simpleArray);
	    codePagePref.setEntryValues(simpleArray);
	    codePagePref.setValue(SettingsHelper.getInstance().getExternalPrinterCodePage());
	}
    }

    /**
     * Builds parallel arrays in the set's iteration order: name at index i, address at the same
     * index. An empty set gives an empty list. The saved address is preselected only when it is
     * not null.
     */
    private void populatePrinterList(ListPreference printersPref, Set<BluetoothDevice> bondedDevices) {
	CharSequence[] entries = new CharSequence[bondedDevices.size()];
	CharSequence[] entryValues = new CharSequence[bondedDevices.size()];

	int index = 0;
	for (BluetoothDevice device : bondedDevices) {
	    entries[index] = TerminalBluetoothHelper.getDeviceName(device);
	    entryValues[index] = device.getAddress();
	    index++;
	}

	printersPref.setEntries(entries);
	printersPref.setEntryValues(entryValues);

	String address = SettingsHelper.getInstance().getExternalPrinterAddress();
	if (address != null) {
	    printersPref.setValue(address);
	}
    }

    @Override
    public void onDestroyView() {
	super.onDestroyView();
	SmartPosBus.getBus().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	if (requestCode == REQUEST_ENABLE_BT) {
	    // result of the request to enable Bluetooth
	    switch (resultCode) {
		// Bluetooth was switched on: newly available printers are added and the dialog that
		// onPreferenceClick hid is reopened.
		case Activity.RESULT_OK:
		    // re-populate printers list and reopen list dialog
		    bondedDevices.addAll(printService.getAvailablePrinters());
		    populatePrinterList(printersPref, bondedDevices);
		    printersPref.openDialog();
		    break;
		// The user refused, so the hidden list dialog is dismissed. Other result codes change
		// nothing here.
		case Activity.RESULT_CANCELED:
		    printersPref.getDialog().dismiss();
		    break;
	    }
	}
	super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
	// A tap on the status row restarts the status check.
	if ("prefDefaultPrinterStatus".equals(preference.getKey())) {
	    startStatusCheck();
	}
	if ("prefPrintingTest".equals(preference.getKey())) {
	    // Without a selected, ready printer only a warning is shown; otherwise a confirmation
	    // dialog is created with action code 2, the code SettingsPrintingHandler maps to
	    // printTestReceipt.
	    if (printService.getSelectedPrinter() == null || !printService.isPrinterReady()) {
		MessageDialogStdFragment.createWithPositive(getString(R.string.warning),
			getResources().getString(R.string.printer_not_connected), 0, 0)
			.show(getFragmentManager(), "dialog");
	    } else {
		MessageDialogStdFragment.createWithActions(getString(R.string.test_printing), getString(R.string.test_printing_confirm),
			0, 2, -1).show(getFragmentManager(), "dialog");
	    }
	}
	return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * Puts the screen into the waiting state: status row and printer controls disabled and "please
     * wait" shown. onPrinterStatus ends this state.
     */
    private void startStatusCheck() {
	printerStatusPref.setEnabled(false);
	checkingStatus = true;
	setPrinterControlsEnabled(false);
	printerStatusPref.setSummary(getString(R.string.please_wait));
	if (!printService.isPrinterReady()) {
	    waitForConnect = true;
	}
    }

    private void setPrinterControlsEnabled(boolean enabled) {
	testPrintPref.setEnabled(enabled);
	codePagePref.setEnabled(enabled);
    }

    /**
     * Handles taps on the printer list. With Bluetooth off, the list dialog is hidden and the
     * system is asked to enable Bluetooth. Returning false leaves normal click handling in place.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
	if (!isBluetoothEnabled()) {
	    printersPref.getDialog().hide();
	    startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
	}
	return false;
    }

    private boolean isBluetoothEnabled() {
	BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
	// A device without Bluetooth has no default adapter, which counts as disabled.
	return btAdapter != null && btAdapter.isEnabled();
    }


    /**
     * Builds the test receipt and hands it to a receipt print fragment.
     */
    final void printTestReceipt() {
	// Only the language code of the current locale is passed on, to pick the test receipt.
	String language = getResources().getConfiguration().locale.getLanguage();

	String testReceiptHeader = getString(R.string.test_receipt_header);
	String testReceiptFooter = getString(R.string.test_receipt_footer);
	PrintReceipt testPrintReceipt = TestReceiptFactory.createReceipt(language, testReceiptHeader, testReceiptFooter);

	TransactionReceipt transactionReceipt = new TransactionReceipt();
	transactionReceipt.setText(testPrintReceipt.getText());
	transactionReceipt.setLogo(testPrintReceipt.getLogo());

	// The fragment is added without a container view, under the tag "printFragment"; the host
	// activity must be a BaseActivity for the cast.
	ReceiptPrintFragment printFragment = ReceiptPrintFragment.newInstance(transactionReceipt);
	((BaseActivity) getActivity()).getSupportFragmentManager().beginTransaction().add(printFragment, "printFragment").commit();
    }

    /**
     * Also called directly from onCreate to apply the saved print-allowed value. For the printer
     * list, returning true stores the new address.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
	if (preference.getKey().equals("prefAvailablePrinters")) {
	    String address = (String) newValue;
	    BluetoothDevice dev = null;
	    for (BluetoothDevice device : bondedDevices) {
		if (device.getAddress().equals(address)) {
		    dev = device;
		    break;
		}
	    }
	    // An address not among bondedDevices is rejected, so the stored selection stays unchanged.
	    if (dev == null) {
		return false;
	    }
	    PrinterManufacturerDialogFragment dialog = PrinterManufacturerDialogFragment.create(dev);
	    dialog.show(((FragmentActivity) getActivity()).getSupportFragmentManager(), "dialog");
	    return true;
	}
	if (preference.getKey().equals("prefPrintAllowed")) {
	    boolean isPrintingAllowed = ((Boolean) newValue).booleanValue();
	    SettingsHelper.getInstance().setPrintAllowed(isPrintingAllowed);
	    setPrinterPrefsEnabled(isPrintingAllowed);
	    // Example: allowed is true, the summary is the OK string and checkingStatus is false, so
	    // every control ends up enabled. If the summary is "please wait", the test and code page
	    // entries stay disabled even though setPrinterPrefsEnabled just enabled them.
	    boolean printerReady = StringUtils.toStringSafe(printerStatusPref.getSummary(), false).equals(getString(android.R.string.ok));
	    setPrinterControlsEnabled(printerReady && isPrintingAllowed);
	    printerStatusPref.setEnabled(!checkingStatus && isPrintingAllowed);

	    return true;
	}
	return false;
    }

    private void setPrinterPrefsEnabled(boolean enabled) {
	printersPref.setEnabled(enabled);
	codePagePref.setEnabled(enabled);
	testPrintPref.setEnabled(enabled);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);

	// The host activity must implement DialogButtonRouter. The message it receives carries what 2,
	// which the handler turns into printTestReceipt.
	DialogButtonRouter router = (DialogButtonRouter) getActivity();
	router.dispatchMessage(handler.obtainMessage(2));
    }

    @Subscribe
    public void onPrinterNameChanged(PrinterNameChanged e) {
	// The new name is shown first, then the status check waits for the next status event.
	printersPref.setSummary(e.name);
	startStatusCheck();
    }

    @Subscribe
    public void onPrinterNotConnected(PrinterNotConnected e) {
	onPrinterStatus(new PrinterStatus(State.NOT_CONNECTED));
	// Clearing the flag makes a later PrinterConnected event a no-op until a new check sets it
	// again.
	waitForConnect = false;
    }

    /**
     * Acts only while waitForConnect is set, and only once. If the service is still not ready, the
     * outcome is treated as not connected; otherwise the status text is left to the next
     * PrinterStatus event.
     */
    @Subscribe
    public void onPrinterConnected(PrinterConnected e) {
	// handle "waitForConnect"
	if (waitForConnect) {
	    waitForConnect = false;
	    if (!printService.isPrinterReady()) {
		onPrinterNotConnected(new PrinterNotConnected());
	    }
	}
    }

    @Subscribe
    public void onPrinterStatus(PrinterStatus printerStatus) {
	String s;
	switch (printerStatus.state) {
	    case NOT_CONNECTED:
		s = getString(R.string.printer_not_connected);
		break;
	    case NORMAL:
		// The OK string marks readiness; onCreate and onPreferenceChange compare the summary with
		// it.
		s = getString(android.R.string.ok);
		break;
	    case COVER_OPENED:
		s = getString(R.string.printer_cover_opened);
		break;
	    case NO_PAPER:
		s = getString(R.string.printer_out_of_paper);
		break;
	    default:
		s = getString(R.string.unknown_value_text);
		break;
	}
	printerStatusPref.setSummary(s);
	// enable printer status only if printing is allowed
	printerStatusPref.setEnabled(SettingsHelper.getInstance().isPrintAllowed());
	checkingStatus = false;
	setPrinterControlsEnabled(printerStatus.state == State.NORMAL);
    }

    /**
     * STATE_ON refills the list and reconnects the saved printer. Any other state, including the
     * transitional ones, empties the list and shows not connected. It also disables the status
     * row, overriding the enable done inside onPrinterStatus.
     */
    public void onBluetoothStateChanged(int state) {
	switch (state) {
	    case BluetoothAdapter.STATE_ON:
		bondedDevices.addAll(printService.getAvailablePrinters());
		populatePrinterList(printersPref, bondedDevices);
		// connect the saved printer
		connectSavedPrinter();
		break;
	    default:
		bondedDevices.clear();
		populatePrinterList(printersPref, bondedDevices);
		onPrinterStatus(new PrinterStatus(State.NOT_CONNECTED));
		checkingStatus = false;
		printerStatusPref.setEnabled(false);
		break;
	}
    }

    /**
     * Only the saved printer matters. A bonded state adds it and reconnects. Any other state,
     * including bonding in progress, shows not connected but leaves the device in bondedDevices.
     */
    public void onBondStateChanged(BluetoothDevice device, int bondState) {
	String address = SettingsHelper.getInstance().getExternalPrinterAddress();
	LogUtils.debug(logTag, "Device '" + device + "' changed its bonded state to "
		+ (bondState == BluetoothDevice.BOND_BONDED ? "bonded" : "unbonded")
		+ ". Current printer address is '" + address + '\'');
	// only the saved printer is of interest
	if (device.getAddress().equals(address)) {
	    if (bondState == BluetoothDevice.BOND_BONDED) {
		bondedDevices.add(device);
		populatePrinterList(printersPref, bondedDevices);
		connectSavedPrinter();
	    } else {
		onPrinterStatus(new PrinterStatus(State.NOT_CONNECTED));
	    }
	}
    }

    @Override
    public void onResume() {
	super.onResume();
	Printer printer = ReceiptPrintService.getInstance().getSelectedPrinter();

	String printerName;
	// The name comes from the selected printer if there is one; otherwise the saved name is used.
	if (printer == null) {
	    printerName = SettingsHelper.getInstance().getExternalPrinterName();
	} else {
	    printerName = printer.getDeviceName();
	}

	if (StringUtils.isEmpty(printerName)) {
	    waitForConnect = true;
	    printerStatusPref.setEnabled(false);
	    checkingStatus = false;
	} else {
	    printersPref.setSummary(printerName);
	    // A check starts only when no status has been shown yet, so a status restored in onCreate
	    // is kept.
	    if (printerStatusPref.getSummary() == null) {
		startStatusCheck();
	    }
	}

	// The set is rebuilt from scratch on each resume, so devices no longer available drop out of
	// the list.
	bondedDevices.clear();
	bondedDevices.addAll(printService.getAvailablePrinters());
	populatePrinterList(printersPref, bondedDevices);

	// The status row is enabled only when Bluetooth is on and no check is running.
	if (isBluetoothEnabled() && !checkingStatus) {
	    printerStatusPref.setEnabled(true);
	}
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
	// The last three values are what onCreate reads back when the fragment is recreated.
	outState.putBoolean("waitForConnect", waitForConnect);
	outState.putString("printerStatusText", StringUtils.toStringSafe(printerStatusPref.getSummary(), true));
	outState.putBoolean("printerStatusPrefEnabled", printerStatusPref.isEnabled());
	outState.putBoolean("checkingPrinterStatus", checkingStatus);
	super.onSaveInstanceState(outState);
    }
}
