/*
 * Shows contacts by supplying a new ContactsFragment whenever no fragment is given.
 */
package cz.cylelin.aevi.smartpos.ui.activity;

import cz.cylelin.aevi.smartpos.ui.fragment.ContactsFragment;

public class ContactsActivity extends BaseActivity
{

    @Override
    protected Object resolveFragment(Object fragment)
    {
        if (fragment == null)
        {
            fragment = new ContactsFragment();
        }
        return fragment;
    }
}
