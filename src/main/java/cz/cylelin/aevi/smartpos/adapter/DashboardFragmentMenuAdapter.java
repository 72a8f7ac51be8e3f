/*
 * Feeds dashboard menu entries to a list view. Header entries use a header layout, and other
 * entries use an item layout with an optional left icon. Positions drawn as headers are recorded,
 * and isEnabled reports them as not selectable, so headers cannot be clicked while ordinary
 * entries can.
 */
package cz.cylelin.aevi.smartpos.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.cylelin.aevi.smartpos.model.menu.DashboardMenuHeader;
import cz.cylelin.aevi.smartpos.model.menu.DashboardMenuItem;
import cz.cylelin.aevi.smartpos.vf.cz.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DashboardFragmentMenuAdapter extends ArrayAdapter<DashboardMenuItem> {

    private final LayoutInflater inflater;
    /**
     * Filled only from getView, so a header position counts as disabled once it has been drawn at
     * least once; positions are only ever added.
     */
    private final Set<Integer> headerPositions = new HashSet<>();

    public DashboardFragmentMenuAdapter(Context context, List<DashboardMenuItem> content) {
        super(context, android.R.layout.simple_list_item_1, content);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each position, which is what lets
        // header rows be unclickable.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !headerPositions.contains(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        TextView text;
        DashboardMenuItem item = getItem(position);
        // Exact class comparison: only DashboardMenuHeader itself, not a subclass of it, is drawn
        // as a header.
        if (item.getClass() == DashboardMenuHeader.class) {
            view = inflater.inflate(R.layout.dashboard_menu_header, parent, false);
            text = (TextView) view.findViewById(android.R.id.text1);
            headerPositions.add(position);
        } else {
            view = inflater.inflate(R.layout.dashboard_menu_item, parent, false);
            text = (TextView) view.findViewById(android.R.id.text1);
            int iconId = item.getIconId();
            // An icon id of 0 means no icon; setCompoundDrawables then gets null and the label
            // shows without one.
            Drawable iconDrawable = iconId == 0 ? null : getContext().getResources().getDrawable(iconId);
            if (iconDrawable != null) {
                // setCompoundDrawables draws using the drawable's existing bounds, so they are set
                // here to a square the size of the tex_size_xxlarge dimension.
                int iconSize = getContext().getResources().getDimensionPixelSize(R.dimen.tex_size_xxlarge);
                iconDrawable.setBounds(0, 0, iconSize, iconSize);
            }
            text.setCompoundDrawables(iconDrawable, null, null, null);
        }
        // Both branches use the entry's toString() as the label.
        text.setText(item.toString());
        return view;
    }

}
