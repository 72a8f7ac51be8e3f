/*
 * Lists VatItem rates in dph_list_item rows and reports taps on a row's value or remove button to
 * the OnVatClickListener passed in. getView creates or reuses a row with its ViewHolder, binds the
 * item, then installs fresh VatAdapter$1 and VatAdapter$2 listeners carrying that item and
 * position.
 */
package cz.cylelin.aevi.smartpos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import cz.cylelin.aevi.smartpos.model.inventory.VatItem;
import cz.cylelin.aevi.smartpos.vf.cz.R;

import java.util.List;

public class VatAdapter extends ArrayAdapter<VatItem> {

    private final LayoutInflater inflater;
    /**
     * Package-private so that the click handlers can call it.
     */
    VatAdapter$OnVatClickListener listener;

    /**
     * @param context The current context.
     * @param resource The resource ID for a layout file containing a TextView to use when
     *                 instantiating views.
     * @param vats    The objects to represent in the ListView.
     * @param listener OnVatClickListener
     */
    public VatAdapter(Context context, int resource, List<VatItem> vats, VatAdapter$OnVatClickListener listener) {
        super(context, resource, vats);
        this.listener = listener;
        inflater = (LayoutInflater) context
                .getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    }

    /**
     * Redraws the visible rows after the backing list has been changed in place.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        VatAdapter$ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dph_list_item, parent, false);
            viewHolder = new VatAdapter$ViewHolder(this, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (VatAdapter$ViewHolder) convertView.getTag();
        }

        final VatItem vatItem = getItem(position);
        viewHolder.bind(vatItem);
        // Listeners are replaced on every call because a recycled row may now show a different
        // item; the old ones would report the earlier item and position.
        viewHolder.removeBtn.setOnClickListener(new VatAdapter$1(this, vatItem, position));
        viewHolder.valueTextView.setOnClickListener(new VatAdapter$2(this, vatItem, position));

        return convertView;
    }
}
