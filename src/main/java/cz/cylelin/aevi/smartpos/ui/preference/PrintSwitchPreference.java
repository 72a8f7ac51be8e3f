/*
 * Settings row that shows the printer label and a summary of the printing setup. Tapping it opens
 * the printing settings screen. getView builds the row, fills it through updateSummary, and
 * registers the preference on the app bus. A PrinterNameChanged event then refreshes the summary.
 * Registration follows only the newest row. It drops when that row leaves its window or the
 * preference is removed, and returns if the row reattaches.
 */
package cz.cylelin.aevi.smartpos.ui.preference;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.printing.Printer;
import cz.cylelin.aevi.smartpos.printing.ReceiptPrintService;
import cz.cylelin.aevi.smartpos.printing.bus.PrinterNameChanged;
import cz.cylelin.aevi.smartpos.ui.activity.SettingsPrintingActivity;
import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.bus.SmartPosBus;

public class PrintSwitchPreference extends Preference {

	/**
	 * Null until getView runs, so updateSummary does nothing before a row exists. It relies on
	 * summaryView being set in the same call.
	 */
	private TextView titleView;
	private TextView summaryView;
	private View boundView;
	private boolean registered;

	public PrintSwitchPreference(Context context) {
		super(context);
	}

	public PrintSwitchPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PrintSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	/**
	 * Cases are checked in order. Printing off gives the off text. Otherwise a selected printer
	 * gives its device name. Failing that, a non-empty external printer name is shown. Otherwise
	 * the not-set text appears. Example: printing on, no selected printer and an external name
	 * stored shows that name.
	 */
	public void updateSummary() {
		if (titleView != null) {
			titleView.setText(R.string.printer);
			if (SettingsHelper.getInstance().isPrintAllowed()) {
				Printer printer = ReceiptPrintService.getInstance().getSelectedPrinter();
				// if [selected Printer] is empty check [external Printer name]
				if (printer == null) {
					if (!StringUtils.isEmpty(SettingsHelper.getInstance().getExternalPrinterName())) {
						summaryView.setText(SettingsHelper.getInstance().getExternalPrinterName());
					} else {
						summaryView.setText(R.string.printer_not_set);
					}
				}
				else {
					summaryView.setText(printer.getDeviceName());
				}
			}
			else {
				summaryView.setText(R.string.printing_off_summary);
			}
		}
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		View view = null;
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is never reused. This is why bus
		// state tracks only boundView.
		view = inflater.inflate(R.layout.print_switch_preference, null);
		titleView = (TextView) view.findViewById(R.id.print_text_title);
		summaryView = (TextView) view.findViewById(R.id.print_text_summary);
		View layout = view.findViewById(R.id.print_preference_layout);

		updateSummary();

		layout.setOnClickListener(clickListener);

		// Registered from getView, and unregistered when the latest view is detached from its
		// window or in onPrepareForRemoval.
		boundView = view;
		// Registering before the first attach means events arrive at once. The attach callback
		// then finds nothing to change.
		setRegistered(true);
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				// Events from rows built by earlier getView calls are ignored, so an old row
				// detaching cannot unregister while the newest one is shown.
				if (v == boundView) {
					setRegistered(true);
				}
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				if (v == boundView) {
					setRegistered(false);
				}
			}
		});

		return view;
	}

	private void setRegistered(boolean register) {
		// Only a real change reaches the bus. Repeated callbacks never register twice or
		// unregister an object that is not registered.
		if (register != registered) {
			registered = register;
			if (register) {
				SmartPosBus.getBus().register(this);
			} else {
				SmartPosBus.getBus().unregister(this);
			}
		}
	}

	@Override
	protected void onPrepareForRemoval() {
		// Paired with the registration made for the view from getView and made before super.
		setRegistered(false);
		super.onPrepareForRemoval();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getContext().startActivity(new Intent(getContext(), SettingsPrintingActivity.class));
		}
	};

	@Subscribe
	public void printerNameChanged(PrinterNameChanged event) {
		updateSummary();
	}
}
