/*
 * Base class for the app's activities. onCreate starts the terminal service, sets the layout, lets
 * the subclass prepare content, shows the main fragment chosen by resolveFragment, and then calls
 * onContentReady. Platform and support-library fragments are both handled in the same container,
 * under the main_fragment tag. Controller fragments that are to be removed while the activity is
 * paused go into a static list of weak references, which is drained on the next resume of any
 * BaseActivity. The activity also listens to shared preferences while resumed and restarts itself
 * when the language changes.
 */
package cz.cylelin.aevi.smartpos.ui.activity;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.controller.TerminalServiceManager;
import cz.cylelin.aevi.smartpos.helpers.DialogHolder;
import cz.cylelin.aevi.smartpos.model.ActivityLifecycle.OnPause;
import cz.cylelin.aevi.smartpos.model.ActivityLifecycle.OnResume;
import cz.cylelin.aevi.smartpos.ui.fragment.BaseControllerFragment;
import cz.cylelin.aevi.smartpos.ui.fragment.BaseFragment;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.util.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Base activity hosting its main fragment in the fragment container
 * 
 */
public abstract class BaseActivity extends ActionBarActivity implements OnSharedPreferenceChangeListener
{

	private static final TerminalServiceManager serviceManager = TerminalServiceManager.getInstance();

	/**
	 * weakly referenced controller fragments whose removal is deferred until the activity is resumed
	 */
	private static final List<WeakReference<BaseControllerFragment>> pendingFragments = new ArrayList<WeakReference<BaseControllerFragment>>();

	protected final String logTag = LogUtils.truncateTag(getClass().getSimpleName());

	/**
	 * Set in onResume and cleared in onPause; decides whether showControllerFragment removes a
	 * fragment at once or defers it.
	 */
	private boolean resumed;

	private DialogHolder dialogHolder;

	protected final String mainFragmentTag = "main_fragment";

	protected View fragmentContainer;

	private void showPlatformFragment(Fragment fragment)
	{
		// forward the activity's extras to the new fragment
		fragment.setArguments(getIntent().getExtras());
		getFragmentManager()
				.beginTransaction()
				.replace(R.id.fragment_container, fragment, mainFragmentTag)
				.commit();
	}

	private void showSupportFragment(android.support.v4.app.Fragment fragment)
	{
		// forward the activity's extras to the new fragment
		fragment.setArguments(getIntent().getExtras());

		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, mainFragmentTag).commit();

	}

	public void showFragment(Object currentFragment)
	{
		Object newFragment = resolveFragment(currentFragment);
		// A subclass returning the same object keeps the current fragment. Any object that is
		// neither fragment type, null included, leaves the container unchanged.
		if (newFragment != currentFragment) {
			if (newFragment instanceof Fragment) {
				showPlatformFragment((Fragment) newFragment);
			} else if (newFragment instanceof android.support.v4.app.Fragment) {
				showSupportFragment((android.support.v4.app.Fragment) newFragment);
			}
		}
	}

	protected abstract Object resolveFragment(Object currentFragment);

	/**
	 * performs operations after the content view is set and before the main fragment is shown
	 * 
	 * @param savedInstanceState
	 */
	protected void prepareContent(Bundle savedInstanceState)
	{

	}

	public void showControllerFragment(BaseControllerFragment nextFragment)
	{
		LogUtils.verbose(logTag, "on BaseControllerFragment " + nextFragment.getClass().getSimpleName() + " done. The activity is " +
				(resumed ? "resumed" : "paused"));

		// while paused, the removal is deferred until onResume
		if (resumed) {
			// The given fragment is removed, not shown. While paused it is only queued, because
			// committing after the state has been saved can throw.
			getSupportFragmentManager().beginTransaction().remove(nextFragment).commit();
		} else {
			pendingFragments.add(new WeakReference<BaseControllerFragment>(nextFragment));
		}
	}

	public void replaceFragment(BaseFragment nextFragment)
	{
		// do fragment transaction
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Only a support fragment can be removed in this support transaction; a platform fragment
		// in the container stays.
		Object current = currentFragment();
		if (current instanceof android.support.v4.app.Fragment) {
			ft.remove((android.support.v4.app.Fragment) current);
		}
		ft.replace(R.id.fragment_container, nextFragment, mainFragmentTag).commit();
	}

	protected void onContentReady(Bundle savedInstanceState)
	{

	}

	/**
	 * restart the activity with provided intent
	 * 
	 * @param i
	 */
	public void restartWithIntent(Intent i)
	{
		// Transitions are set to none both before and after finishing, and the intent carries
		// FLAG_ACTIVITY_NO_ANIMATION, so the restart shows no animation.
		overridePendingTransition(0, 0);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		this.finish();
		overridePendingTransition(0, 0);
		startActivity(i);
	}

	protected int getLayoutId()
	{
		// Subclasses may return another layout, but it must contain fragment_container, which the
		// view binding requires.
		return R.layout.activity_just_fragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// start the terminal service
		serviceManager.startTerminalService();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// Setting the content also binds fragmentContainer, which currentFragment needs, so this
		// must come before showFragment.
		setContentView(getLayoutId());

		prepareContent(savedInstanceState);

		// A fresh start asks resolveFragment with null; after recreation it asks with the fragment
		// the managers restored.
		if (savedInstanceState == null) {
			showFragment(null);
		} else {
			showFragment(currentFragment());
		}
		// Runs after the main fragment transaction is committed, which may not have executed yet.
		onContentReady(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		android.preference.PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		// The lifecycle events are posted on the bus only below API level 14.
		if (Build.VERSION.SDK_INT < 14) {
			SmartPosBus.getBus().post(new OnPause(this));
		}
		resumed = false;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
		if (Build.VERSION.SDK_INT < 14) {
			SmartPosBus.getBus().post(new OnResume(this));
		}
		// resumed must be true before the loop, so that showControllerFragment removes at once
		// instead of adding to the list being iterated.
		resumed = true;
		// process pending fragments
		for (WeakReference<BaseControllerFragment> fragmentRef : pendingFragments) {
			BaseControllerFragment fragment = fragmentRef.get();
			// Fragments already garbage-collected are skipped. A failing removal is logged and the
			// rest still run, and the list is cleared afterwards either way.
			if (fragment != null) {
				try {
					showControllerFragment(fragment);
				}
				catch (RuntimeException x) {
					LogUtils.warning(logTag, "Cannot remove fragment '" + fragment + "' from FragmentManager", x);
				}
			}
		}
		pendingFragments.clear();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// Only the language key matters. The new code (default "en") is applied app-wide, and the
		// activity restarts with its own intent to show it.
		if (key.equals("prefLanguageCode")) {
			SmartPosApp.setLanguage(sharedPreferences.getString("prefLanguageCode", "en"));
			SmartPosApp.getInstance().enabled = true;
			restartWithIntent(getIntent());
		}
	}

	protected Object currentFragment()
	{
		// Needs fragmentContainer, so it works only after setContentView. The support manager is
		// checked first, then the platform one.
		int id = fragmentContainer.getId();
		Object f = getSupportFragmentManager().findFragmentById(id);
		if (f == null) {
			f = getFragmentManager().findFragmentById(id);
		}
		return f;
	}

	public DialogHolder getDialogHolder()
	{
		// Created on first use and reused afterwards.
		if (dialogHolder == null) {
			dialogHolder = new DialogHolder(getSupportFragmentManager());
		}
		return dialogHolder;
	}

	@Override
	public void setContentView(int layoutResID)
	{
		super.setContentView(layoutResID);
		Views.inject(this);
	}

}
