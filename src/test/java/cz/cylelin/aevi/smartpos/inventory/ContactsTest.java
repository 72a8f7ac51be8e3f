/*
 * A Robolectric test that the contacts screen, opened from the dashboard menu, shows the entries
 * of the app's profile and wires each to an action: dialling, e-mail through a chooser, and
 * opening the web link. setUp reports telephony and registers a mail app so that these actions
 * have somewhere to go.
 */
package cz.cylelin.aevi.smartpos.inventory;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import cz.cylelin.aevi.smartpos.ui.activity.ContactsActivity;
import cz.cylelin.aevi.smartpos.ui.activity.DashboardActivity;
import cz.cylelin.aevi.smartpos.vf.cz.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static cz.cylelin.aevi.smartpos.inventory.InventoryTestSupport.freshApp;
import static cz.cylelin.aevi.smartpos.inventory.InventoryTestSupport.installMailApp;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @Before
    public void setUp() throws Exception {
        freshApp();
        // With FEATURE_TELEPHONY reported, the phone number click is expected to start a dial
        // intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        installMailApp("text/plain");
    }

    private static String text(ContactsActivity activity, int id) {
        // Reads the shown text of a TextView on the contacts screen.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void profileContactsAreShownWithTheirActions() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        shadowOf(dashboard).clickMenuItem(R.id.action_contacts);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ContactsActivity.class.getName(), intent.getComponent().getClassName());
        ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class, intent).setup().get();

        // the contacts of the app's profile (assets/profile_cz.properties)
        assertEquals("Customer support", text(activity, R.id.contact_1_title));
        assertEquals("Hotline", text(activity, R.id.telephone_1_text));
        assertEquals("+420 800 000 000", text(activity, R.id.contact_1_phone_1));
        assertEquals("Technical support", text(activity, R.id.telephone_2_text));
        assertEquals("Web", text(activity, R.id.contact_1_url_text));
        assertEquals("Acquirer", text(activity, R.id.contact_2_title));
        // The row of a second phone for the second contact is hidden, not just empty.
        assertEquals(View.GONE, ((View) activity.findViewById(R.id.contact_2_phone_2).getParent()).getVisibility());

        activity.findViewById(R.id.contact_1_phone_1).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the shown number as a tel: URI, without dialling it.
        assertEquals(Uri.parse("tel:+420 800 000 000"), dial.getData());

        activity.findViewById(R.id.contact_2_email).performClick();
        // The e-mail click starts a chooser, and the SEND intent sits in its EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"acquirer@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        TextView web = (TextView) activity.findViewById(R.id.contact_1_url);
        // The web text is a span of URLSpan links; clicking the first one starts an ACTION_VIEW of
        // its URL.
        URLSpan[] links = ((Spanned) web.getText()).getSpans(0, web.length(), URLSpan.class);
        assertEquals("http://www.example.com", links[0].getURL());
        links[0].onClick(web);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://www.example.com"), view.getData());
    }
}
