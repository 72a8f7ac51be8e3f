/*
 * Keeps a VAT row's value text and remove button, found through Views.inject when the holder is
 * built, and refreshes them from a VatItem on each bind.
 */
package cz.cylelin.aevi.smartpos.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.model.inventory.VatItem;
import cz.cylelin.aevi.smartpos.util.FormatUtils;

class VatAdapter$ViewHolder {

        TextView valueTextView;
        ImageButton removeBtn;

        final VatAdapter adapter;

        VatAdapter$ViewHolder(VatAdapter adapter, View convertView) {
            this.adapter = adapter;
            Views.inject(this, convertView);
        }

        final void bind(VatItem vat) {
            // The value is shown as a percentage through FormatUtils.formatPercent; the click
            // listeners are attached by VatAdapter.getView, not here.
            valueTextView.setText(FormatUtils.formatPercent(vat.getValue()));
            // Items synchronized with the cloud cannot be edited or removed
            removeBtn.setEnabled(!vat.isCloudSynchronized());
            valueTextView.setEnabled(!vat.isCloudSynchronized());

        }
    }
