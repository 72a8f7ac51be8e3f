/*
 * Binds the filter form to a TransactionsListFilterModel that is read lazily from the fragment
 * arguments. Each widget writes into the model as it changes, and refreshViews copies the model
 * back into the widgets after a reset or a date choice. Spinner positions map to enum values
 * through the types and states lists, which are filled in the same order as the adapters' labels.
 * The host SlidingPanelActivity gets the header as its drag view and calls setExpandedState and
 * getPanelHeight as the panel moves.
 */
package cz.cylelin.aevi.smartpos.transactions.history;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cz.cylelin.aevi.smartpos.helpers.FilterHelper;
import cz.cylelin.aevi.smartpos.ui.dialog.FilterDatePickerDialog;
import cz.cylelin.aevi.smartpos.ui.dialog.FilterDatePickerDialog$Listener;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.TransactionStatesEnum;
import cz.cylelin.smartpos.TransactionTypeEnum;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Content of the sliding filter panel: a header, which drags the panel and, while filters are set,
 * their count, above the form that edits the filter model (type, state, date range, amounts and
 * variable symbol). The model comes in the "filter_model_arg" argument.
 */
public class TransactionsListFilterFragment extends Fragment {

	/**
	 * Read only through getFilterModel, which loads it on first use. The widgets edit this one
	 * instance in place.
	 */
	private TransactionsListFilterModel model;

	/**
	 * Parallel to the type spinner: spinner position i stands for types.get(i).
	 */
	private final List<TransactionTypeEnum> types = new ArrayList<>();

	private final List<TransactionStatesEnum> states = new ArrayList<>();

	private View header;
	private TextView titleText;
	private TextView activeFiltersText;
	private Spinner typeSpinner;
	private Spinner stateSpinner;
	private Button dateFromButton;
	private Button dateToButton;
	private EditText amountFromEdit;
	private EditText amountToEdit;
	private EditText variableSymbolEdit;

	public TransactionsListFilterModel getFilterModel() {
		if (model == null) {
			// The fragment must be created with an arguments bundle that holds this key.
			model = getArguments().getParcelable("filter_model_arg");
		}
		return model;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_transactions_filter, container, false);
		header = view.findViewById(R.id.filter_header);
		titleText = (TextView) view.findViewById(R.id.text_filter_title);
		activeFiltersText = (TextView) view.findViewById(R.id.text_active_filters);
		typeSpinner = (Spinner) view.findViewById(R.id.spinner_filter_type);
		stateSpinner = (Spinner) view.findViewById(R.id.spinner_filter_state);
		dateFromButton = (Button) view.findViewById(R.id.button_date_from);
		dateToButton = (Button) view.findViewById(R.id.button_date_to);
		amountFromEdit = (EditText) view.findViewById(R.id.edit_amount_from);
		amountToEdit = (EditText) view.findViewById(R.id.edit_amount_to);
		variableSymbolEdit = (EditText) view.findViewById(R.id.edit_variable_symbol);

		// Labels and values come from one map, so keySet and values iterate in matching order. The
		// lists are cleared because onCreateView runs again whenever the view is recreated.
		Map<String, TransactionTypeEnum> typeOptions = FilterHelper.typeOptions(getResources());
		types.clear();
		types.addAll(typeOptions.values());
		typeSpinner.setAdapter(createAdapter(typeOptions.keySet()));
		Map<String, TransactionStatesEnum> stateOptions = FilterHelper.stateOptions(getResources());
		states.clear();
		states.addAll(stateOptions.values());
		stateSpinner.setAdapter(createAdapter(stateOptions.keySet()));

		// Runs before the watchers are attached, so the text filled in here triggers none of them.
		refreshViews();

		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				getFilterModel().setType(types.get(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				getFilterModel().setState(states.get(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// These listeners keep the date objects fetched now, so getFromDate and getToDate must
		// keep returning the same objects for the form to go on editing the model.
		dateFromButton.setOnClickListener(new DateClickListener(getFilterModel().getFromDate()));
		dateToButton.setOnClickListener(new DateClickListener(getFilterModel().getToDate()));
		amountFromEdit.addTextChangedListener(new AmountWatcher(true));
		amountToEdit.addTextChangedListener(new AmountWatcher(false));
		variableSymbolEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every keystroke updates the model; an emptied field passes an empty string.
				getFilterModel().setSearchText(s.toString());
			}
		});
		view.findViewById(R.id.button_filter_reset).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// refreshViews then rewrites the form, and the text watchers write the cleared
				// values back into the model.
				getFilterModel().reset();
				refreshViews();
			}
		});
		// closing the panel applies the filter
		view.findViewById(R.id.button_filter_apply).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((SlidingPanelActivity) getActivity()).expandPanel();
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((SlidingPanelActivity) getActivity()).setDragView(header);
	}

	private ArrayAdapter<String> createAdapter(Collection<String> labels) {
		// Copies the labels in iteration order, which must match the order of the value lists.
		ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item,
			new ArrayList<>(labels));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	/**
	 * Shows the model in the form, e.g. after the model was rolled back or reset.
	 */
	public void refreshViews() {
		// Before onCreateView has run there are no widgets to fill.
		if (typeSpinner == null) {
			return;
		}
		TransactionsListFilterModel filter = getFilterModel();
		// A value missing from the list, such as null, gives indexOf -1, which falls back to the
		// first option.
		typeSpinner.setSelection(Math.max(0, types.indexOf(filter.getType())));
		stateSpinner.setSelection(Math.max(0, states.indexOf(filter.getState())));
		dateFromButton.setText(formatDate(filter.getFromDate(), R.string.filter_date_from));
		dateToButton.setText(formatDate(filter.getToDate(), R.string.filter_date_to));
		// setText fires the amount watchers, which parse the text back, so "12.50" stays 12.50 in
		// the model and empty text sets no limit.
		amountFromEdit.setText(filter.hasAmountFrom() ? filter.getAmountFrom().toPlainString() : "");
		amountToEdit.setText(filter.hasAmountTo() ? filter.getAmountTo().toPlainString() : "");
		variableSymbolEdit.setText(filter.hasSearchText() ? filter.getSearchText() : "");
		showActiveFilters(filter.getActiveFilters());
	}

	private CharSequence formatDate(TransactionsListFilterModel$TransactionsFilterDate date, int unsetLabel) {
		if (!date.isEnabled()) {
			return getString(unsetLabel);
		}
		return DateFormat.getDateFormat(getActivity()).format(FilterHelper.toDate(date, true));
	}

	private void showActiveFilters(int activeFilters) {
		// Hidden when no filter is set, matching getPanelHeight, which adds this line only for a
		// positive count.
		activeFiltersText.setVisibility(activeFilters > 0 ? View.VISIBLE : View.GONE);
		activeFiltersText.setText(getString(R.string.filter_active_count, activeFilters));
	}

	/**
	 * Called while the panel slides: expanded when most of the form shows.
	 */
	public void setExpandedState(boolean expanded, int activeFilters) {
		// The host may call this before the view exists.
		if (titleText == null) {
			return;
		}
		titleText.setText(expanded ? R.string.filter_close : R.string.filter);
		showActiveFilters(activeFilters);
	}

	/**
	 * Height of the collapsed panel: the header, and the line with the count of the filters when
	 * some are set.
	 */
	public int getPanelHeight(int activeFilters) {
		// In pixels. For example, with two filters set, the result is the header height plus one
		// active-filters line.
		int height = getResources().getDimensionPixelSize(R.dimen.filter_header_height);
		if (activeFilters > 0) {
			height += getResources().getDimensionPixelSize(R.dimen.filter_active_height);
		}
		return height;
	}

	/**
	 * Opens the date dialog for one end of the date range.
	 */
	private class DateClickListener implements View.OnClickListener, FilterDatePickerDialog$Listener {

		/**
		 * The model's own date object, edited directly when a date is set or cleared.
		 */
		private final TransactionsListFilterModel$TransactionsFilterDate date;

		DateClickListener(TransactionsListFilterModel$TransactionsFilterDate date) {
			this.date = date;
		}

		@Override
		public void onClick(View v) {
			// The dialog opens on the stored date even when this end of the range is unset.
			new FilterDatePickerDialog(getActivity(), this, date.getYear(), date.getMonth(), date.getDay()).show();
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
			// Setting a date also turns that end of the range on, and refreshViews relabels the
			// button.
			date.setDate(year, month, dayOfMonth);
			date.setEnabled(true);
			refreshViews();
		}

		@Override
		public void onClear(DatePicker view) {
			// Only the enabled flag is turned off here.
			date.setEnabled(false);
			refreshViews();
		}
	}

	/**
	 * An amount that is not a number (e.g. a lone decimal point) sets no limit.
	 */
	private class AmountWatcher implements TextWatcher {

		/**
		 * True for the lower-bound edit, false for the upper one.
		 */
		private final boolean from;

		AmountWatcher(boolean from) {
			this.from = from;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String amount;
			try {
				// The text is normalized, so "1e2" becomes "100" and "5.0" stays "5.0". Empty or
				// non-numeric text throws and leaves null.
				amount = new BigDecimal(s.toString()).toPlainString();
			} catch (NumberFormatException e) {
				amount = null;
			}
			if (from) {
				getFilterModel().setAmountFrom(amount);
			} else {
				getFilterModel().setAmountTo(amount);
			}
		}
	}
}
