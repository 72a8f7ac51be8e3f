/*
 * Binds the four required child views of the login form to its package-private fields, looking
 * each up by id in source through the given finder. The first missing view aborts with an
 * IllegalStateException naming the field, and fields bound before it stay set. reset clears all
 * four, after which the form's other methods cannot use them.
 */
package cz.cylelin.aevi.smartpos.ui.view;

import android.view.View;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.vf.cz.R;

public class AeviCloudLoginForm$$ViewInjector {

	public static void inject(Views.Finder finder, final AeviCloudLoginForm target, Object source) {
		View view;
		view = finder.findById(source, R.id.userName);
		if (view == null) {
			throw new IllegalStateException("Required view with id '2131230911' for field 'userName' was not found. If this field binding is optional add '@Optional'.");
		}
		// The cast is unchecked at compile time, so a view of another type under this id fails
		// here with ClassCastException.
		target.userNameField = (android.widget.EditText) view;

		view = finder.findById(source, R.id.password);
		if (view == null) {
			throw new IllegalStateException("Required view with id '2131230912' for field 'password' was not found. If this field binding is optional add '@Optional'.");
		}
		target.passwordField = (android.widget.EditText) view;

		view = finder.findById(source, R.id.loginProgressBar);
		if (view == null) {
			throw new IllegalStateException("Required view with id '2131230914' for field 'loginProgressBar' was not found. If this field binding is optional add '@Optional'.");
		}
		target.progressBar = (android.widget.ProgressBar) view;

		view = finder.findById(source, R.id.loginErrorMessage);
		if (view == null) {
			throw new IllegalStateException("Required view with id '2131230913' for field 'loginErrorMessage' was not found. If this field binding is optional add '@Optional'.");
		}
		target.errorMessage = (android.widget.TextView) view;
	}

	public static void reset(AeviCloudLoginForm target) {
		target.userNameField = null;
		target.passwordField = null;
		target.progressBar = null;
		target.errorMessage = null;
	}
}
