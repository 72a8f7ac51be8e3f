/*
 * Shows inventory articles in a list, reusing row views through a ViewHolder kept in each view's
 * tag. Each holder is bound to its article and to the checked state from the ItemChecker. When a
 * selection listener was given, each bind also attaches a fresh click listener to the row image,
 * so a tap toggles that article.
 */
package cz.cylelin.aevi.smartpos.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.cylelin.aevi.smartpos.model.ItemChecker;
import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;
import cz.cylelin.aevi.smartpos.vf.cz.R;

import java.util.List;

public class InventoryListAdapter extends ArrayAdapter<ArticleItem> {

    /**
     * Package-private, like itemSelectedListener, so the row click handler can reach both.
     */
    ItemChecker itemChecker;
    private final LayoutInflater inflater;
    InventoryListAdapter$OnItemSelectedListener itemSelectedListener = null;
    private final boolean highlightNoVat;

    public InventoryListAdapter(Activity context, List<ArticleItem> data, ItemChecker itemChecker,
        InventoryListAdapter$OnItemSelectedListener checkedListener, boolean highlightNoVat) {
        super(context, R.layout.inventory_list_item, data);
        this.itemSelectedListener = checkedListener;
        this.itemChecker = itemChecker;
        inflater = context.getLayoutInflater();
        this.highlightNoVat = highlightNoVat;
    }

    public void setupSelection(final ArticleItem item, final InventoryListAdapter$ViewHolder viewHolder) {
        if (itemSelectedListener != null) {
            viewHolder.imageView.setOnClickListener(new InventoryListAdapter$1(this, item, viewHolder));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ArticleItem item = getItem(position);
        boolean selected = itemChecker.isChecked(item);
        InventoryListAdapter$ViewHolder viewHolder;
        if (convertView != null) {
            // A recycled view carries the holder that was set when it was first inflated below.
            viewHolder = (InventoryListAdapter$ViewHolder) convertView.getTag();
            viewHolder.bind(item, selected);
        } else {
            convertView = inflater.inflate(R.layout.inventory_list_item, parent, false);
            // The constructor binds the item itself, so no separate bind call is needed here.
            viewHolder = new InventoryListAdapter$ViewHolder(convertView, item, selected, highlightNoVat);
            convertView.setTag(viewHolder);
        }

        // Runs on every call because a recycled view's old listener still points at the article it
        // showed before.
        setupSelection(item, viewHolder);

        // scroll long text
        final TextView itemName = (TextView) convertView.findViewById(R.id.text_item_name);
        // A TextView marquee only scrolls while the view is selected.
        itemName.setSelected(true);

        return convertView;
    }

}
