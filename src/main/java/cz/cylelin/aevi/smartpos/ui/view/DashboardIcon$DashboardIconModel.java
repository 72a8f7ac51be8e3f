/*
 * Pair of resource ids, one for an icon and one for its label, compared by value so that equal
 * pairs count as the same model.
 */
package cz.cylelin.aevi.smartpos.ui.view;

public class DashboardIcon$DashboardIconModel
{
    public int iconResId;
    public int labelResId;

    public DashboardIcon$DashboardIconModel(int iconResId, int text)
    {
        this.labelResId = text;
        this.iconResId = iconResId;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        DashboardIcon$DashboardIconModel that = (DashboardIcon$DashboardIconModel) o;

        if (this.iconResId != that.iconResId)
            return false;
        if (this.labelResId != that.labelResId)
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // This is 961 * labelResId + iconResId, wrapping on overflow; for example, label 2 and
        // icon 3 give 1925.
        return 31 * (31 * this.labelResId) + this.iconResId;
    }
}
