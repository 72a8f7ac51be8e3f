package cz.cylelin.aevi.smartpos.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import cz.cylelin.aevi.smartpos.profile.Profile;
import cz.cylelin.aevi.smartpos.vf.cz.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Helper class to provide listing and loading of profiles.
 */
public class ProfilesHelper {

    /**
     * @param context Android context.
     * @return List of profile file names found in assets.
     */
    public static List<CharSequence> listProfileNames(Context context) {
        final List<CharSequence> profileNameList = new ArrayList<>();
        try {
            // Lists only the top level of assets; a read failure yields an empty list.
            final String[] profileNames = context.getResources().getAssets().list("");
            for ( String profileName : profileNames ) {
                // Only files named profile_*.properties count as profiles.
                if (profileName.startsWith("profile_") && profileName.endsWith(".properties")) {
                    profileNameList.add(profileName);
                }
            }
        } catch ( IOException e ) {
            // Ups, if any exception ignore it.
        }
        return profileNameList;
    }

    /**
     * Load profiles from asset directory. Every file from given list is loaded.
     *
     * @param context          Android's context.
     * @param profileNameList  List of profile names.
     * @return List of profiles from asset directory.
     */
    public static List<Profile> loadProfiles(Context context, List<CharSequence> profileNameList) {
        final List<Profile> profileList = new ArrayList<>(profileNameList.size());
        for ( CharSequence profileName : profileNameList ) {
            final Profile profile = Profile.getInstance(context, profileName.toString());
            profileList.add(profile);
        }
        return profileList;
    }

    /**
     * Converts list of profiles to array of profile names.
     *
     * @param profileList List of profiles.
     * @return Array of profiles.
     */
    public static CharSequence[] toNameArray(List<Profile> profileList) {
        final CharSequence[] profileNames = new CharSequence[profileList.size()];
        for ( int i = 0; i < profileList.size(); i++ ) {
            profileNames[i] = profileList.get(i).getProfileName();
        }
        return profileNames;
    }

    /**
     * Loads as Drawable object the application logo.
     * <p/>
     * Logo is specified in string resource as application_logo, this
     * string has to describe file name which is stored in drawable directory.
     *
     * @param context Android's context.
     * @return Drawable of profile logo.
     */
    public static Drawable loadLogo(Context context) {
        // The logo is chosen by a drawable name held in a string resource.
        final Resources resources = context.getResources();
        final String applicationLogo = resources.getString(R.string.application_logo);
        int resourceId = resources.getIdentifier(applicationLogo, "drawable", context.getPackageName());
        return resources.getDrawable(resourceId);
    }

    public static class ContactsHelper {

        private final SparseArray<CharSequence> indexes;

        private final List<Profile> profiles;

        private final CharSequence[] names;

        /**
         * Keeps profiles in load order while names gets sorted for display.
         */
        public ContactsHelper(Context context) {
            // Initialize.
            this.profiles = loadProfiles(context, listProfileNames(context));
            this.names = toNameArray(profiles);

            // Records each name's original position before sorting, since sorting breaks the link
            // between names and profiles.
            this.indexes = new SparseArray<>(profiles.size());
            for ( int i = 0; i < names.length; i++ ) {
                indexes.put(i, names[i]);
            }

            // Sort profiles names. Can be done only after indexes.
            Arrays.sort(names, java.text.Collator.getInstance(
                    context.getResources().getConfiguration().locale));
        }

        /**
         * @param index Index in names array.
         * @return Profile at given index in sorted names array.
         */
        public Profile getProfile(int index) {
            int idx = indexes.indexOfValue(names[index]);
            return profiles.get(idx);
        }

        public Profile findProfile(CharSequence name) {
            // Throws NoSuchElementException when no name matches.
            final String nameString = StringUtils.toStringSafe(name, false);
            for ( int i = 0; i < names.length; i++ ) {
                if (nameString.equals(StringUtils.toStringSafe(names[i], true))) {
                    // Names are sorted, map back to the profile's original position.
                    return profiles.get(indexes.indexOfValue(names[i]));
                }
            }

            throw new NoSuchElementException("Profile '" + name + "' does not exists");
        }

        /**
         * @return Array of sorted names.
         */
        public CharSequence[] getNames() {
            return names;
        }

    }

}
