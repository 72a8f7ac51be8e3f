package cz.cylelin.aevi.smartpos.wizard;

import android.os.Parcel;
import android.os.Parcelable;

import cz.cylelin.smartpos.util.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Wizard scenario manages list of {@link AbsWizardFragment} children with support
 * of blacklist. Blacklist is set of children, which should be skipped by execution.
 *
 */
public class WizardScenario extends ArrayList<Class<? extends AbsWizardFragment>> implements Parcelable {


	// ------------------------------------------------------------ Constants

	private static final String TAG = LogUtils.getTag(WizardScenario.class);


	// ------------------------------------------------------------ Fields

	/**
	 * Blacklisted fragments. Those ones are skipped during execution.
	 */
	private final Set<Class<? extends AbsWizardFragment>> blacklist = new HashSet<Class<? extends AbsWizardFragment>>() {
		@Override
		public String toString() {
			String retval;
			if(isEmpty()) {
				retval = "[empty]";
			} else {
				retval = "";

				for(Class<? extends AbsWizardFragment> clazz : this) {
					retval += clazz.getSimpleName() + ", ";
				}
			}
			return retval;
		}
	};

	// ------------------------------------------------------------ Methods

	/**
	 * Find closest non-blacklisted step to currentStep in given direction.
	 *
	 * @param currentStep current step with or without its state
	 * @param direction the direction we need to find closest non-blacklisted step
	 * @return index of first non-blacklisted step in given direction, otherwise exception is thrown.
	 */
	public int findEnabledStep(int currentStep, Direction direction) {
		int originalCurrentStep = currentStep;
		// Any direction other than BACKWARD searches forward.
		boolean normalDirection = (direction != Direction.BACKWARD);
		do {
			// currentStep must already be a valid index: get() throws for an out-of-range start
			// before the bounds check runs.
			Class<? extends AbsWizardFragment> clazz = get(currentStep);
			if(!blacklist.contains(clazz)) {
				// We have found proper step
				break;
			} else {
				if(normalDirection) {
					currentStep++;
				} else {
					currentStep--;
				}
			}
		} while(currentStep >= 0 && currentStep < size());

		// If we did not find enabled step, then something is really broken
		if(currentStep < 0 || currentStep >= size()) {
			throw new IllegalStateException("Cannot found non-blacklisted fragment. Blacklist=" + blacklist + ". Original Current step was " + originalCurrentStep + " and current is " + currentStep + ". Direction is " + direction + "Scenario is " + this);
		}

		return currentStep;
	}

	/**
	 * Returns class of last fragment from this scenario.
	 *
	 * @return class of last fragment from this scenario
	 */
	public Class<? extends AbsWizardFragment> getLastFragment() {
		Class<? extends AbsWizardFragment> retVal;
		if(isEmpty()) {
			throw new IllegalStateException("Cannot get last fragment class. Scenario is empty.");
		} else {
			retVal = get(size() - 1);
		}
		return retVal;
	}

	/**
	 * Adds class of fragment to blacklist. Blacklisted classes are skipped by
	 * {@link #findEnabledStep(int, Direction)}.
	 *
	 * @param clazz class to blacklist
	 */
	public void addToBlacklist(Class<? extends AbsWizardFragment> clazz) {
		LogUtils.verbose(TAG, "Adding fragment '" + clazz + "' to blacklist");
		blacklist.add(clazz);
	}

	/**
	 * Adds new wizard fragments to the scenario execution.
	 *
	 * @param fragments wizard fragments to add
	 */
	public void addFragments(List<Class<? extends AbsWizardFragment>> fragments) {
		addAll(fragments);
	}

	/**
	 * Returns true if fragment is first and value of fragment is not null.
	 * Fragment is first if there are no non-blacklisted fragments before it.
	 *
	 * @param fragmentToCheck fragment to check, not null
	 * @return true if fragment is first, otherwise false
	 * @throws NullPointerException if fragmentToCheck is null
	 * @throws IllegalStateException if scenario is empty. There is no sense to check which fragment is first
	 *                               if there is no fragment at all
	 */
	public boolean isFirstEnabled(AbsWizardFragment fragmentToCheck) {
		if(fragmentToCheck == null) {
			throw new NullPointerException("Cannot check if fragment whose value is null is first or not -- fragment == null");
		}
		if(isEmpty()) {
			throw new IllegalStateException("Scenario is empty. Cannot check whether fragment '" + fragmentToCheck + "' is first or not.");
		}
		boolean retval = false;
		Class<? extends AbsWizardFragment> clazz = fragmentToCheck.getClass();
		// Only the first non-blacklisted class is compared; the loop then stops. If every class is
		// blacklisted, the result is false.
		for(Class<? extends AbsWizardFragment> fragment : this) {
			if(!blacklist.contains(fragment)) {
				retval = (clazz == fragment);
				break;
			}
		}

		return retval;
	}

	/**
	 * Removes class of fragment from blacklist.
	 *
	 * @param clazz class to remove from blacklist
	 */
	public void removeFromBlacklist(Class<? extends AbsWizardFragment> clazz) {
		LogUtils.verbose(TAG, "Removing fragment '" + clazz + "' to blacklist");
		blacklist.remove(clazz);
	}


	// ------------------------------------------------------------ Object

	@Override
	public String toString() {
		String retval;
		if(isEmpty()) {
			retval = "[empty]";
		} else {
			retval = "1. " + get(0).getSimpleName();
			for(int i=1; i < size(); i++) {
				retval += ", " + (i+1) + ". " + get(i).getSimpleName();
			}

			retval += ". Blacklist=" + blacklist;
		}

		return retval;
	}


	// ------------------------------------------------------------ Parcelable

	WizardScenario(Parcel src) {
		int fragmentsCount = src.readInt();
		for(int i=0; i < fragmentsCount; i++) {
			// The read order must mirror writeToParcel: scenario count and classes, then blacklist
			// count and classes.
			Class<? extends AbsWizardFragment> clazz = (Class<? extends AbsWizardFragment>) src.readSerializable();
			add(clazz);
		}

		final int blacklistedCount = src.readInt();
		for(int i=0; i < blacklistedCount; i++) {
			Class<? extends AbsWizardFragment> clazz = (Class<? extends AbsWizardFragment>) src.readSerializable();
			blacklist.add(clazz);
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(size());
		for(int i=0; i < size(); i++) {
			Class<? extends AbsWizardFragment> clazz = get(i);
			dest.writeSerializable(clazz);
		}

		// Blacklist order follows HashSet iteration order; this does not matter because it is read
		// back into a set.
		dest.writeInt(blacklist.size());
		for(Class<? extends AbsWizardFragment> clazz : blacklist) {
			dest.writeSerializable(clazz);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The Parcelable contract needs the CREATOR field; createFromParcel and newArray delegate to
	 * the typed helpers.
	 */
	public static final Parcelable.Creator<WizardScenario> CREATOR = new Parcelable.Creator() {
		public WizardScenario parseScenario(Parcel in) {
			return new WizardScenario(in);
		}

		public WizardScenario[] newScenarioArray(int size) {
			return new WizardScenario[size];
		}

		@Override
		public Object createFromParcel(Parcel source) {
			return parseScenario(source);
		}

		@Override
		public Object[] newArray(int size) {
			return newScenarioArray(size);
		}
	};

	public WizardScenario() {

	}
}
