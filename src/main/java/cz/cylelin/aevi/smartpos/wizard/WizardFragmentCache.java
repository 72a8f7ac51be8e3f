/*
 * Holds at most one wizard fragment per concrete class and carries that map across instance-state
 * saving through the FragmentManager. saveFragments stores each fragment reference under its class
 * name and records the names that succeeded. restoreFragments reads those names back and fetches
 * the fragments again, so it needs a bundle written by saveFragments.
 */
package cz.cylelin.aevi.smartpos.wizard;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import cz.cylelin.smartpos.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WizardFragmentCache extends HashMap<Class<? extends AbsWizardFragment>, AbsWizardFragment> {

	private static final String logTag = LogUtils.getTag( WizardFragmentCache.class );

	private static final String classesNamesKey = WizardFragmentCache.class.getSimpleName() + "_classesNames";


	public void saveFragments( Bundle outState, FragmentManager fm ) {
		final List<String> classesNames = new ArrayList<String>();

		for ( Map.Entry<Class<? extends AbsWizardFragment>, AbsWizardFragment> entry : entrySet() ) {
			final String classesName = entry.getKey().getName();
			final AbsWizardFragment fragment = entry.getValue();
			try {
				fm.putFragment( outState, classesName, fragment );
				classesNames.add( classesName );
			} catch ( IllegalStateException e ) {
				LogUtils
						.warn( logTag, "Unable to put fragment '" + fragment + "' to FragmentManager. Maybe the fragment is not added in the FragmentManager" );
			}
		}
		outState.putStringArrayList( classesNamesKey, (ArrayList<String>) classesNames );
	}

	void addFragment( AbsWizardFragment fragment ) {
		// The key is the runtime class, so adding a second fragment of the same class replaces the
		// first.
		put( fragment.getClass(), fragment );
	}

	public void restoreFragments( Bundle inState, FragmentManager fm ) {
		for ( String classesName : inState.getStringArrayList( classesNamesKey ) ) {
			final AbsWizardFragment fragment = (AbsWizardFragment) fm.getFragment( inState, classesName );
			if ( fragment != null ) {
				addFragment( fragment );
			}
		}
	}
}
