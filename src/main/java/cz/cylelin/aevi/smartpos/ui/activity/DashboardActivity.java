/*
 * Runs the dashboard: a content fragment plus a navigation drawer whose list comes from
 * DashboardController. onCreate builds the controller, drawer toggle and menu list and may launch
 * the first-use wizard; prepareContent makes sure a tagged DataFragment exists; onContentReady
 * shows the dashboard fragment. onResume checks again whether the active or inactive dashboard
 * applies and rebuilds the menu when its size or the locale changes. Dialog results reach their
 * handlers through messages parked by their what code, with the dialog's values attached.
 */
package cz.cylelin.aevi.smartpos.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cz.cylelin.aevi.smartpos.adapter.DashboardFragmentMenuAdapter;
import cz.cylelin.aevi.smartpos.core.ConstantsEFT;
import cz.cylelin.aevi.smartpos.dashboard.DashboardController;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.menu.DashboardMenuItem;
import cz.cylelin.aevi.smartpos.task.DeviceApiAsyncTask;
import cz.cylelin.aevi.smartpos.ui.dialog.DialogButtonRouter;
import cz.cylelin.aevi.smartpos.ui.fragment.BackgroundEventsFragment;
import cz.cylelin.aevi.smartpos.ui.fragment.DashboardFragment;
import cz.cylelin.aevi.smartpos.ui.fragment.DashboardInactiveFragment;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.aevi.smartpos.wizard.WizardActivity;
import cz.cylelin.aevi.smartpos.wizard.WizardCallingVariant;
import cz.cylelin.smartpos.util.LogUtils;

import java.util.List;
import java.util.Locale;

/**
 * Activity representing the Dashboard. Shows the dashboard fragment and a navigation drawer with the available
 * menu items.
 * 
 * @see BaseActivity
 * @see DashboardController
 * @see DrawerLayout
 */
public class DashboardActivity extends BaseActivity implements AdapterView.OnItemClickListener, DashboardController
    .Provider, DataFragmentActivity<DashboardActivity.DataFragment>, DialogButtonRouter
{
    /**
     * Request code that onActivityResult matches to handle the wizard result.
     */
    private static final int REQUEST_FIRST_USE_WIZARD = 100;

	private DrawerLayout drawerLayout;

    private ActionBarDrawerToggle drawerToggle;

    private DashboardController dashboardController;

    private Fragment currentFragment;

    private Locale currentLocale;

    private List<DashboardMenuItem> menuItems;

    private DashboardFragmentMenuAdapter menuAdapter;

    /**
     * Parked messages keyed by Message.what; initial capacity 5.
     */
    private SparseArray<Message> pendingMessages = new SparseArray<Message>(5);

    private DataFragment dataFragment;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_drawer;
    }

    @Override
    protected Object resolveFragment(Object fragment)
    {
        return null;
    }

    /**
     * Parks a fresh copy with the same what code before sending, so the action can fire again; the
     * dialog's values ride along as the message's obj.
     */
    @Override
	public void onDialogResult(int actionId, Object... result)
	{
		Message msg = pendingMessages.get(actionId);
		if (msg != null)
		{
			dispatchMessage(msg.getTarget().obtainMessage(msg.what));
			msg.obj = result;
			msg.sendToTarget();
		}
	}

    @Override
    public DashboardController getController()
    {
        return dashboardController;
    }

    @Override
    public DataFragment getData()
    {
        return getDataFragment();
    }

    public DataFragment getDataFragment()
    {
        return dataFragment;
    }

    @Override
    public void dispatchMessage(Message msg)
    {
        pendingMessages.put(msg.what, msg);
    }

    /**
     * Reuses a DataFragment the manager already holds under its tag, else adds one without a
     * container, so it has no view.
     */
    @Override
    protected void prepareContent(Bundle savedInstanceState)
    {
        dataFragment = (DataFragment) getSupportFragmentManager().findFragmentByTag(DataFragment
            .FRAGMENT_TAG);
        if (dataFragment == null)
        {
            dataFragment = new DataFragment();
            getSupportFragmentManager().beginTransaction().add(dataFragment, DataFragment.FRAGMENT_TAG).commit();
        }

    }

    @Override
    protected void onContentReady(Bundle savedInstanceState)
    {
        showDashboardFragment();
    }

    /**
     * The locale is restored from saved state so onResume can compare it with the live one after
     * recreation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null)
        {
            currentLocale = getResources().getConfiguration().locale;
        }
        else
        {
            currentLocale = (Locale) savedInstanceState.getSerializable("lastLocale");
        }

        // Initialize Dashboard Controller
        dashboardController = new DashboardController(this, this);

        ListView drawerList = (ListView) findViewById(R.id.drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string
            .drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        menuItems = dashboardController.buildMenuItems(getSupportFragmentManager());
        menuAdapter = new DashboardFragmentMenuAdapter(this, menuItems);
        drawerList.setAdapter(menuAdapter);
        drawerList.setOnItemClickListener(this);

        // show wizard if required
        if (SettingsHelper.getInstance().isWizardRequired())
        {
            // Result comes back through onActivityResult with REQUEST_FIRST_USE_WIZARD.
            startActivityForResult(WizardActivity.createIntent(this, WizardCallingVariant.WIZARD_FIRST), REQUEST_FIRST_USE_WIZARD);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.dashboard_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Result 2 reopens the wizard without a transition, RESULT_OK keeps the dashboard, and any
     * other code such as a cancel finishes this activity; other request codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	if ( requestCode == REQUEST_FIRST_USE_WIZARD )
    	{
    		switch ( resultCode )
    		{
    			case 2: 
	    			startActivityForResult(WizardActivity.createIntent(this, WizardCallingVariant.WIZARD_FIRST), REQUEST_FIRST_USE_WIZARD);
	    			overridePendingTransition(0, 0);
	                break;
    			case RESULT_OK:
    				break;
    			default:
    	            LogUtils.info(logTag, "Wizard finished with non-ok result code. Finishing this DashboardActivity");
    	            finish();
    		}
    	}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toggle consumes the home button so it opens or closes the drawer.
        if (drawerToggle.onOptionsItemSelected(item))
        {
            return true;
        }
        switch (item.getItemId())
        {
            case R.id.action_contacts:
                startActivity(new Intent(this, ContactsActivity.class));
                break;
        }
        // The contacts item also falls through to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The drawer closes before the item's action runs; the position indexes menuItems, the
        // list given to the adapter.
        drawerLayout.closeDrawer(parent);
        DashboardMenuItem item = menuItems.get(position);
        item.doAction();
    }

    /**
     * The intent extras become the new fragment's arguments; the old fragment is removed
     * explicitly and the container is replaced, under the tag logTag.
     */
    private void showDashboardFragment()
    {
        Fragment fragment = createDashboardFragment();
        fragment.setArguments(getIntent().getExtras());
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null)
        {
            trans.remove(currentFragment);
        }
        trans.replace(R.id.fragment_container, fragment, logTag).commit();
        currentFragment = fragment;
    }

    private Fragment createDashboardFragment()
    {
        // Until card payments or MCM are activated, the dashboard offers their activation instead.
        if (!ConstantsEFT.isConnectionConfigured() && !SettingsHelper.getInstance().isMcmActivated())
        {
            return new DashboardInactiveFragment();
        }
        return new DashboardFragment();
    }

    /**
     * Builds a throwaway fragment only to compare classes; with no current fragment the result is
     * true.
     */
    private boolean isFragmentChanged()
    {
        Fragment fragment = createDashboardFragment();
        return !fragment.getClass().equals(
                (currentFragment == null ? null : currentFragment.getClass()));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (isFragmentChanged())
        {
            showDashboardFragment();
        }
        // The list passed to the adapter is refilled in place instead of being replaced, then the
        // adapter is notified.
        Locale newLocale = getResources().getConfiguration().locale;

        // Rebuild the menu items if their count or the locale has changed
        if (dashboardController.getColumnCount() != menuItems.size() || !currentLocale.equals(newLocale))
        {
            currentLocale = newLocale;
            List<DashboardMenuItem> newMenuItems = dashboardController.buildMenuItems(getSupportFragmentManager());
            menuItems.clear();
            menuItems.addAll(newMenuItems);
            menuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putSerializable("lastLocale", currentLocale);
    }

    /**
     * Holds the background task and an action id; actionId is -1 until set, and only actionId is
     * written to saved state.
     */
    public static class DataFragment extends BackgroundEventsFragment
    {

        public static final String FRAGMENT_TAG = "background_task_fragment_tag";

        public DeviceApiAsyncTask task;

        public int actionId = -1;

        @Override
        public void onCreate(Bundle state)
        {
            super.onCreate(state);
            if (state != null)
            {
                actionId = state.getInt("actionId", actionId);
            }
        }

        @Override
        public void onSaveInstanceState(Bundle state)
        {
            super.onSaveInstanceState(state);
            state.putInt("actionId", actionId);
        }
    }
}
