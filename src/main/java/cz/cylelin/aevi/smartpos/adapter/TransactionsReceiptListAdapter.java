/*
 * Supplies ListView rows for TransactionReceipt objects using transaction_receipt_list_item. A new
 * row gets a ReceiptViewHolder that binds itself in its constructor, and a recycled row's tag
 * holder is rebound to the receipt at the current position.
 */
package cz.cylelin.aevi.smartpos.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import cz.cylelin.aevi.smartpos.model.transaction.TransactionReceipt;
import cz.cylelin.aevi.smartpos.vf.cz.R;

import java.util.List;

public class TransactionsReceiptListAdapter extends ArrayAdapter<TransactionReceipt> {

    private LayoutInflater inflater;

    public TransactionsReceiptListAdapter(Activity activity, List<TransactionReceipt> receipts) {
        super(activity, R.layout.transaction_receipt_list_item, receipts);
        inflater = activity.getLayoutInflater();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TransactionReceipt receipt = getItem(position);

        if(convertView != null) {
            TransactionsReceiptListAdapter$ReceiptViewHolder vh = (TransactionsReceiptListAdapter$ReceiptViewHolder) convertView.getTag();
            vh.bind(receipt);
        } else {
            // Passing parent with attachToRoot false lets the inflater apply the parent's layout
            // params while leaving the ListView to add the row.
            convertView = inflater.inflate(R.layout.transaction_receipt_list_item, parent, false);
            convertView.setTag(new TransactionsReceiptListAdapter$ReceiptViewHolder(convertView, receipt));
        }

        return convertView;
    }
}
