package cz.cylelin.aevi.smartpos.wizard;

import android.support.v4.app.FragmentTransaction;

import cz.cylelin.aevi.smartpos.vf.cz.R;

enum Direction
{
	NONE, FORWARD, BACKWARD;

	/**
	 * Applies transition animation for specific direction.
	 * 
	 * @param ft
	 *            the fragment transaction
	 * @return the fragment transaction
	 */
	public FragmentTransaction applyAnimation(FragmentTransaction ft) {
		// Forward enters from the right and exits left, backward mirrors this. NONE leaves the
		// transaction's animations as they were.
		switch (this) {
			case BACKWARD:
				ft.setCustomAnimations(R.anim.from_left, R.anim.to_right);
				break;
			case FORWARD:
				ft.setCustomAnimations(R.anim.from_right, R.anim.to_left);
				break;
			default:
				break;
		}
		return ft;
	}
}
