/*
 * Login form layout with user name and password fields, a progress bar and an error message. After
 * inflation, onFinishInflate binds the child views through the injector and watches both fields.
 * validateFields marks each empty field with an error and turns on live checking, so every later
 * edit re-runs the check. The show and hide methods switch between progress, error and neither.
 */
package cz.cylelin.aevi.smartpos.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.util.StringUtils;

public class AeviCloudLoginForm extends LinearLayout implements TextWatcher {
	EditText userNameField;
	EditText passwordField;
	ProgressBar progressBar;
	TextView errorMessage;
	boolean showErrors;//= true if called validateFields() at least once (called automatically from afterTextChanged if true)

	public AeviCloudLoginForm(Context context) {
		this(context, null);
	}

	public AeviCloudLoginForm(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AeviCloudLoginForm(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Shows error message by hiding progressbar.
	 */
	public void showLoginError() {
		// INVISIBLE keeps the bar's space, so the layout does not shift when switching to the
		// error.
		progressBar.setVisibility(View.INVISIBLE);
		errorMessage.setVisibility(View.VISIBLE);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		//not used
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// not used
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Before the first validateFields call, typing never shows errors.
		if (showErrors) {
			validateFields();
		}
	}

	public void showProgress() {
		errorMessage.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
	}

	public void validateFields() {
		// Set before the checks, so the edits that follow keep re-validating.
		showErrors = true;
		//check username
		if (StringUtils.isEmpty(getUserName())) {
			userNameField.setError("Zadejte uživatelské jméno");
		}
		else {
			// A null error clears any earlier mark once the field has text.
			userNameField.setError(null);
		}

		//check password
		if (StringUtils.isEmpty(getPassword())) {
			passwordField.setError("Zadejte heslo");
		}
		else {
			passwordField.setError(null);
		}
	}

	/**
	 * Hides error message and progressbar.
	 */
	public void hideLoginStatus() {
		errorMessage.setVisibility(View.GONE);
		progressBar.setVisibility(View.INVISIBLE);
	}

	public String getPassword() {
		return StringUtils.toStringSafe(passwordField.getText(), false);
	}

	public String getUserName() {
		return StringUtils.toStringSafe(userNameField.getText(), false);
	}

	@Override
	protected void onFinishInflate() {
		// Must run first: the fields stay null until injection, and every other method here
		// dereferences them.
		Views.inject(this);
		// setUserName and setPassword also trigger this watcher, so after the first validation,
		// text set from code is re-validated too.
		userNameField.addTextChangedListener(this);
		passwordField.addTextChangedListener(this);
	}

	public void setPassword(String password) {
		passwordField.setText(password);
	}

	public void setUserName(String userName) {
		userNameField.setText(userName);
	}
}
