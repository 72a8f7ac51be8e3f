/*
 * Lets an activity expose a data object of type T through getData.
 */
package cz.cylelin.aevi.smartpos.ui.activity;

public interface DataFragmentActivity<T>
{
    T getData();
}
