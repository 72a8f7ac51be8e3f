/*
 * Shows up to two bank contacts, each with a title, two phone numbers, an email address and a web
 * address, and lets the user dial, mail or follow links. onCreate detects telephony and builds a
 * ContactsHelper. onCreateView binds the views, restores the last contacts and profile name, and
 * calls refreshContacts. That call prefers a parsed app profile, then restored contacts, then a
 * stored, single or user-chosen profile from the helper. Every route ends in loadProfile, which
 * persists a changed profile name, renders the list through showContacts and keeps a copy of it
 * for onSaveInstanceState.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.profile.Contact;
import cz.cylelin.aevi.smartpos.profile.Profile;
import cz.cylelin.aevi.smartpos.ui.activity.DashboardActivity;
import cz.cylelin.aevi.smartpos.util.EmailSender;
import cz.cylelin.aevi.smartpos.util.ProfilesHelper;
import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Fragment for displaying contact information about the bank.
 */
public class ContactsFragment extends BaseFragment {

    /**
     * Tag for the warning logged when a stored profile name is not found in the helper.
     */
    private static final String TAG = LogUtils.getTag(ContactsFragment.class);

    // views bound by the view injector

    ViewGroup layout;
    ViewGroup contact1Layout;
    TextView contact1Title;
    TextView contact1Phone1Text;
    TextView contact1Phone1;
    TextView contact1Phone2Text;
    TextView contact1Phone2;
    TextView contact1Email;
    TextView contact1UrlText;
    TextView contact1Url;
    ViewGroup contact2Layout;
    TextView contact2Title;
    TextView contact2Phone1;
    TextView contact2Phone2;
    TextView contact2Email;
    TextView contact2Url;

    /**
     * Created in onCreate, which runs before onCreateView, so it exists when refreshContacts and
     * hasSelectableProfiles use it.
     */
    private ProfilesHelper.ContactsHelper profilesHelper;
    /**
     * When false, phone numbers are shown as plain text and get no dial listener.
     */
    private boolean hasTelephony;
    /**
     * Copy of the last contacts shown. It stays null until a profile is loaded, and a non-null
     * value lets refreshContacts skip the profile lookup.
     */
    private ArrayList<Contact> currentContacts;
    /**
     * Name of the last loaded profile. It can be null until read from settings or saved state.
     */
    private String selectedProfile;

    /**
     * Returns false whenever the app profile is parsed. Otherwise it is true only for two or more
     * helper names, so 0 gives false, 1 gives false and 3 gives true.
     */
    private boolean hasSelectableProfiles() {

        if (SmartPosApp.getProfile().parsed)
            return false;

        return profilesHelper.getNames().length != 0 && profilesHelper.getNames().length != 1;
    }

    /**
     * For links, the text serves as both href and visible label of one anchor, parsed into a
     * Spanned. Non-link text is returned unchanged.
     */
    private CharSequence formatContactText(CharSequence text, boolean link) {

        if (link) {
            return Html.fromHtml("<a href='" + text + "'>" + text + "</a>");
        } else {
            return text;
        }
    }

    /**
     * Listeners read the visible text back here. For an anchor span that is the plain label, which
     * is the number or address itself.
     */
    private String getViewText(TextView view) {
        return StringUtils.toStringSafe(view.getText(), false);
    }

    /**
     * Order of precedence: a parsed app profile always wins, then contacts restored from saved
     * state, then the profile-selection fallbacks.
     */
    private void refreshContacts() {

        Profile profile = SmartPosApp.getProfile();

        if (profile.parsed) {
            loadProfile(profile, hasTelephony);
        } else if (currentContacts != null) {
            showContacts(currentContacts, hasTelephony);
        } else {
            loadSelectedProfile(hasTelephony);
        }
    }

    // set the click listener for set of views
    private void setClickListeners(View.OnClickListener clickListener, View... views) {

        for (View v : views) {
            v.setOnClickListener(clickListener);
        }
    }

    // set the text and the associated label visibility
    private void setContactField(
            TextView textView, CharSequence text,
            TextView labelTextView, CharSequence labelText,
            boolean linkable) {

        textView.setText(formatContactText(text, linkable));

        // handle the label text, if needed
        if (labelTextView != null) {

            if (!StringUtils.isEmpty(labelText)) {
                // keep the original label only once, so it can be restored later
                if (labelTextView.getTag() == null) {
                    labelTextView.setTag(labelTextView.getText());
                }
                labelTextView.setText(labelText);
            } else {
                CharSequence defaultText = (CharSequence)labelTextView.getTag();
                if (defaultText != null) {
                    labelTextView.setText(defaultText);
                }
            }
        }

        // Visibility depends only on the value, not the label. An empty value hides the whole
        // parent of the text view.
        setViewShown(textView, !StringUtils.isEmpty(text));
    }

    private void setContactText(TextView textView, CharSequence text, boolean linkable) {
        setContactField(textView, text, null, null, linkable);
    }

    /**
     * Hides the parent rather than the text view, so everything in that parent disappears with it.
     * A non-View parent leaves visibility unchanged.
     */
    private void setViewShown(TextView textView, boolean shown) {

        ViewParent parent = textView.getParent();

        if (parent instanceof View) {
            ((View)parent).setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    private void loadProfile(Profile profile, boolean hasTelephony) {

        // remember the profile name, if it has changed
        if (!StringUtils.toStringSafe(profile.getProfileName(), false).equals(selectedProfile)) {

            selectedProfile = StringUtils.toStringSafe(profile.getProfileName(), true);

            SettingsHelper.getInstance().setContactsProfileName(selectedProfile);
        }

        List<Contact> contacts = profile.getContacts();

        showContacts(contacts, hasTelephony);

        // Taken after showing. It is an ArrayList so it can go into the Bundle as a parcelable
        // list.
        currentContacts = new ArrayList<>(contacts);
    }

    /**
     * One listener serves both list items and the Cancel button. For items, which is the index
     * passed to getProfile. For Cancel, it is the negative BUTTON_NEGATIVE constant. The dialog is
     * not cancelable, so the user must pick a profile or press Cancel.
     */
    private void showProfileChooser(final ProfilesHelper.ContactsHelper profilesHelper, final boolean hasTelephony) {

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // empty back stack
                if (which == DialogInterface.BUTTON_NEGATIVE)
                {
                    // With a null name and the inclusive flag value 1, every back stack entry is
                    // popped before the dashboard is restarted with CLEAR_TOP.
                    getActivity().getSupportFragmentManager().popBackStack(null, 1);

                    Intent intent = new Intent(getActivity(), DashboardActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                else
                {
                    // load the profile and show it
                    Profile selectedProfile = profilesHelper.getProfile(which);
                    loadProfile(selectedProfile, hasTelephony);
                }
            }
        };

        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.select_bank_contact)
                .setItems(profilesHelper.getNames(), listener)
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, listener)
                .show();
    }

    /**
     * Only the first two contacts are shown, and further entries are ignored. Only the first
     * contact uses custom labels. setupContactActions runs even for an empty list, so the root
     * layout still becomes visible with both contact blocks hidden.
     */
    private void showContacts(List<Contact> contacts, boolean hasTelephony) {

        if (contacts.isEmpty()) {
            contact1Layout.setVisibility(View.GONE);
            contact2Layout.setVisibility(View.GONE);
        } else {

            Contact contact1 = contacts.get(0);

            setContactText(contact1Title,  contact1.title, false);
            setContactField(contact1Phone1, contact1.phone1, contact1Phone1Text, contact1.phone1Label, hasTelephony);
            setContactField(contact1Phone2, contact1.phone2, contact1Phone2Text, contact1.phone2Label, hasTelephony);
            setContactText(contact1Email, contact1.email, true);
            setContactField(contact1Url, contact1.url, contact1UrlText, contact1.urlLabel, true);
            contact1Layout.setVisibility(View.VISIBLE);

            if (contacts.size() > 1) {

                Contact contact2 = contacts.get(1);

                setContactText(contact2Title,  contact2.title, false);
                setContactText(contact2Phone1, contact2.phone1, hasTelephony);
                setContactText(contact2Phone2, contact2.phone2, hasTelephony);
                setContactText(contact2Email, contact2.email, true);
                setContactText(contact2Url,  contact2.url, true);
                contact2Layout.setVisibility(View.VISIBLE);
            } else {
                contact2Layout.setVisibility(View.GONE);
            }
        }

        setupContactActions(hasTelephony);
    }

    /**
     * Fallback chain. First the stored name is tried. If it is not found, the outcome depends on
     * the helper's name count: 0 loads the built-in app profile, 1 loads index 0, and more opens
     * the chooser.
     */
    private void loadSelectedProfile(boolean hasTelephony) {

        // read the stored profile name, if not set yet
        if (selectedProfile == null) {
            // Settings are read only when neither saved state nor an earlier load has set the
            // name. A restored name therefore wins.
            selectedProfile = SettingsHelper.getInstance().getContactsProfileName();
        }

        // load selected profile, if its key is set
        if (!StringUtils.isEmpty(selectedProfile)) {

            boolean profileExistsInCfg = false;

            try {

                Profile selectedProfile = profilesHelper.findProfile(this.selectedProfile);
                loadProfile(selectedProfile, hasTelephony);

                // Reached only if findProfile and loadProfile both returned without
                // NoSuchElementException.
                profileExistsInCfg = true;

            } catch (NoSuchElementException e) {
                LogUtils.warn(TAG,"Could not find profile '" + this.selectedProfile + "'");
            }

            // otherwise fall back to the default selection below
            if (profileExistsInCfg)
                return;
        }

        // no active profile
        if (profilesHelper.getNames().length == 0) { // there are no profiles in config, try to show built in ones
            loadProfile(SmartPosApp.getProfile(), hasTelephony);
        } else if (profilesHelper.getNames().length == 1) { // there is only one profile, let's show it
            loadProfile(profilesHelper.getProfile(0), hasTelephony);
        } else { // there are multiple profiles, user must choose one
            showProfileChooser(profilesHelper, hasTelephony);
        }
    }

    /**
     * Runs after every showContacts and replaces the earlier listeners. Email listeners are
     * attached even to hidden views. The URL views get LinkMovementMethod so their anchor spans
     * respond to taps.
     */
    private void setupContactActions(boolean hasTelephony) {

        layout.setVisibility(View.VISIBLE);

        setClickListeners(emailClickListener, contact1Email, contact2Email);

        if (hasTelephony) {
            setClickListeners(dialClickListener, contact1Phone1, contact1Phone2, contact2Phone1, contact2Phone2);
        }

        contact1Url.setMovementMethod(LinkMovementMethod.getInstance());
        contact2Url.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Sends to the clicked view's text as the single recipient. When sendEmail returns false, a
     * toast is shown through the application context.
     */
    private View.OnClickListener emailClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            String email = getViewText((TextView)v);

            EmailSender.Builder builder = new EmailSender.Builder().setRecipients(new String[] { email });
            if (!EmailSender.sendEmail(getActivity(), getString(R.string.send_email), builder))
                Toast.makeText(SmartPosApp.getInstance(), getString(R.string.error_no_email_client_found), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * ACTION_DIAL opens the dialer with the number filled in. If no activity handles it, a generic
     * error toast is shown instead of crashing.
     */
    private View.OnClickListener dialClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            String telephone = getViewText((TextView)v);
            Uri uri = Uri.parse("tel:" + telephone);

            try {
                startActivity(new Intent(Intent.ACTION_DIAL, uri));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(SmartPosApp.getInstance(), getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Views must be injected before refreshContacts, because every display path writes to the
     * bound fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_contacts, container, false);
        Views.inject(this, v);

        if (savedInstanceState != null) {
            currentContacts = savedInstanceState.getParcelableArrayList("currentContacts");
            selectedProfile = savedInstanceState.getString("selectedProfile");
        }

        refreshContacts();

        return v;
    }

    /**
     * hasTelephony and profilesHelper are set here, before onCreateView reads them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // check if the device has phone functionality
        PackageManager packageManager = getActivity().getPackageManager();
        hasTelephony = packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

        profilesHelper = new ProfilesHelper.ContactsHelper(getActivity());

        // the options menu is only needed when the user can choose between profiles
        if (hasSelectableProfiles()) {
            setHasOptionsMenu(true);
        }
    }

    /**
     * The menu is inflated only under the same condition checked in onCreate.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        if (hasSelectableProfiles()) {
            inflater.inflate(R.menu.contacts, menu);
        }
    }

    /**
     * action_change reopens the chooser. The result of the superclass is returned in every case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_change) {
            showProfileChooser(profilesHelper, hasTelephony);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getTitleRes() {
        return R.string.contacts;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones read back in onCreateView.
        outState.putParcelableArrayList("currentContacts", currentContacts);
        outState.putString("selectedProfile", selectedProfile);
    }
}
