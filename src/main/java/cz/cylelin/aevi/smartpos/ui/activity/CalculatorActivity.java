/*
 * Shows a calculator fragment, keeping any fragment restored after recreation.
 */
package cz.cylelin.aevi.smartpos.ui.activity;

import cz.cylelin.aevi.smartpos.ui.fragment.CalculatorFragment;

public class CalculatorActivity extends BaseActivity
{

	@Override
	protected Object resolveFragment(Object currentFragment)
	{
		return currentFragment == null ? new CalculatorFragment() : currentFragment;
	}
}
