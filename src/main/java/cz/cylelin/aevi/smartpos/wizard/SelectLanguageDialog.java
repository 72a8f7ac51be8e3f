package cz.cylelin.aevi.smartpos.wizard;

import android.content.res.Resources;

import cz.cylelin.aevi.smartpos.profile.Profile;
import cz.cylelin.aevi.smartpos.ui.dialog.ParcelableListDialogFragment;

import java.util.LinkedHashMap;
import java.util.Map;

public class SelectLanguageDialog extends ParcelableListDialogFragment {

    /** Create a dialog fragment for selecting a language
     * @param profile the currently active {@link cz.cylelin.aevi.smartpos.profile.Profile}
     * @param r the application's resources
     * @param okAction an action event value, to which the user's choice is returned by clicking the ok button.
     * @param cancelAction an action event value, to which the cancel event will be returned, if the user presses back
     * @return a ParcelableListDialogFragment
     */
    public static ParcelableListDialogFragment createDialog(Profile profile, Resources r, int okAction, int cancelAction) {
        // A LinkedHashMap keeps the profile's order, so the dialog lists languages in that order.
        LinkedHashMap<String, String> languageMap = profile.getLanguages();
        Language[] languages = new Language[languageMap.size()];
        int i = 0;
        for (Map.Entry<String, String> e : languageMap.entrySet()) {
            // Map values become the first constructor argument and keys the second, in that order.
            languages[i] = new Language(e.getValue(), e.getKey());
            i++;
        }

        // okAction and cancelAction are the codes the caller later receives through
        // onDialogResult.
        return create(
                r.getString(cz.cylelin.aevi.smartpos.vf.cz.R.string.language_title),
                cz.cylelin.aevi.smartpos.vf.cz.R.drawable.ic_question_mark_48_black,
                languages,
                okAction,
                cancelAction
                );
    }
}
