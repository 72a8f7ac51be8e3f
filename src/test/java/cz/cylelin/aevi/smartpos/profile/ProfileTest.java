/*
 * Loads a Profile through getInstance with an asset name and checks the names, contacts,
 * languages, periods, nominals, currencies and bank codes that parsing produced. The name
 * "DEFAULT" leaves parsed false and keeps the single contact from resources.
 */
package cz.cylelin.aevi.smartpos.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cz.cylelin.smartpos.CurrencyEnum;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void profileIsReadFromItsAsset() {
        Profile profile = Profile.getInstance(RuntimeEnvironment.getApplication(), "profile_cz.properties");

        assertTrue(profile.parsed);
        assertEquals("Czech Republic", profile.getProfileName().toString());
        assertEquals("_cz", profile.packageSuffix);
        assertEquals(2, profile.getContacts().size());
        assertEquals("http://www.example.com", profile.getContacts().get(0).url);
        assertTrue(profile.hasLicenceFile());
        assertFalse(profile.getLanguages().containsKey("hu"));
        assertTrue(profile.getLanguages().containsKey("cs"));
        // The list is turned into an array so every element is compared in order, -1 included.
        assertArrayEquals(new Integer[] {6, 12, -1}, profile.getTransactionsDeletePeriods().toArray());
        // compareTo ignores scale, so 0.01 matches 0.010 as well; the nominal checked is the one
        // at index 14 of the EUR list.
        assertEquals(0, new BigDecimal("0.01").compareTo(profile.getNominals(CurrencyEnum.EUR)[14]));
        // only the profile's currencies and banks are offered
        assertArrayEquals(new CharSequence[] {"CZK", "EUR"}, profile.getCurrencyNames());
        // Bank codes are compared as strings, so both their order and their leading zeros must
        // match.
        assertArrayEquals(new CharSequence[] {"0300", "2400", "2700", "0800"}, profile.getBankCodes());
    }

    @Test
    public void defaultProfileKeepsTheResourceContact() {
        Profile profile = Profile.getInstance(RuntimeEnvironment.getApplication(), "DEFAULT");

        assertFalse(profile.parsed);
        assertEquals(1, profile.getContacts().size());
        assertEquals("Customer support", profile.getContacts().get(0).title);
    }
}
