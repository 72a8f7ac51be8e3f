/*
 * Callback with one hook for a change of the discount.
 */
package cz.cylelin.aevi.smartpos.overview;

interface DiscountWatcherListener {

    void onDiscountChanged();
}
