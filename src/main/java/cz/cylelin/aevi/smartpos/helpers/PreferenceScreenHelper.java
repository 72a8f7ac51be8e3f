/*
 * Keeps each leaf preference's summary showing its current value. The constructor walks the screen
 * recursively, and the first summary seen for each preference is stored as a template. Later
 * updates always rebuild from that template, not from the summary currently shown. A template may
 * begin with "{text}", the text shown when the value is empty, followed by a %s for the value.
 */
package cz.cylelin.aevi.smartpos.helpers;

import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the values of the preferences of a screen in their summaries.
 * The updateSummary method is to be called after a preference is changed.
 */
public class PreferenceScreenHelper {

    /**
     * Templates keyed by preference, filled once per preference by storeOriginalSummary.
     */
    final Map<Preference, CharSequence> originalSummaries = new HashMap<>();

    public PreferenceScreenHelper(PreferenceScreen screen) {
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            applyToPreference(screen.getPreference(i));
        }
    }

    private String formatSummary(String sum, CharSequence text) {
        // An empty value is replaced by the text between a leading "{" and the first "}", or by
        // "???" when there is no such prefix. Example: "{none}Host: %s" with an empty value
        // formats to "{none}Host: none".
        return String.format(sum, StringUtils.isEmpty(text) ? (sum.startsWith("{") && sum.indexOf('}') > 0 ? sum.substring(1, sum.indexOf('}')) : "???") : text.toString());
    }

    private void applyToPreference(Preference preference) {
        if (preference instanceof PreferenceGroup) {
            PreferenceGroup preferenceGroup = (PreferenceGroup) preference;
            for (int i = 0; i < preferenceGroup.getPreferenceCount(); i++) {
                applyToPreference(preferenceGroup.getPreference(i));
            }
        } else {
            updateSummary(preference);
        }
    }

    private void setSummary(final Preference preference, final CharSequence value) {
        // The private key preference always shows a fixed text instead of its value.
        if ("prefPrivateKey".equals(preference.getKey())) {
            preference.setSummary(SmartPosApp.getAppContext().getString(R.string.private_key_present_summary));
        } else {
            String summary = buildSummary(preference, value);
            if (!StringUtils.isEmpty(summary)) {
                preference.setSummary(summary);
            } else {
                // An empty result clears the summary rather than showing an empty line.
                preference.setSummary(null);
            }
        }
    }

    private String buildSummary(final Preference preference, final CharSequence value) {
        String sum = StringUtils.toStringSafe(originalSummaries.get(preference), false);
        if (sum.contains("%s")) {
            sum = formatSummary(sum, value);
        }
        // Cuts everything up to the first "}", turning "{none}Host: none" into "Host: none".
        if (sum.indexOf('}') > 0) {
            sum = sum.substring(sum.indexOf('}') + 1);
        }
        if (preference instanceof ListPreference) {
            // List preferences show only the chosen entry, ignoring the template.
            sum = value != null ? value.toString() : "";
        }
        return sum;
    }

    private void storeOriginalSummary(Preference preference) {
        // Only the first summary is kept, since later summaries already contain a value.
        if (!originalSummaries.containsKey(preference)) {
            String summary = StringUtils.toStringSafe(preference.getSummary(), false);
            originalSummaries.put(preference, summary);
        }
    }

    public void updateSummary(final Preference preference) {
        if (preference != null) {
            storeOriginalSummary(preference);
            CharSequence value = null;
            if (preference instanceof ListPreference) {
                value = ((ListPreference) preference).getEntry();
            } else if (preference instanceof EditTextPreference) {
                value = ((EditTextPreference) preference).getText();
            }
            setSummary(preference, value);
        }
    }

    /**
     * Reads the template stored earlier; the constructor stores one for every leaf preference of
     * the screen.
     */
    public void updateSummary(final Preference preference, CharSequence value) {
        setSummary(preference, value);
    }


}
