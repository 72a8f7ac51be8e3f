/*
 * Supplies ListView rows for a list of Transaction objects, one transaction_list_item per
 * position. getView either inflates a row and attaches a new ViewHolder, which binds itself, or
 * reuses a recycled row by calling bind on the holder stored in its tag.
 */
package cz.cylelin.aevi.smartpos.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.vf.cz.R;

import java.util.List;

/**
 * Adapter for transactions list
 */
public class TransactionsListAdapter extends ArrayAdapter<Transaction> {

    private final LayoutInflater inflater;

    public TransactionsListAdapter(Activity activity, List<Transaction> transactions) {
        super(activity, R.layout.transaction_list_item, transactions);
        inflater = activity.getLayoutInflater();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Transaction transaction = getItem(position);

        // A recycled row must come from this adapter, since its tag is cast to the transaction
        // holder.
        if (convertView != null) {
            TransactionsListAdapter$ViewHolder viewHolder = (TransactionsListAdapter$ViewHolder) convertView.getTag();
            viewHolder.bind(convertView, transaction);
        } else {
            convertView = inflater.inflate(R.layout.transaction_list_item, parent, false);
            convertView.setTag(new TransactionsListAdapter$ViewHolder(convertView, transaction));
        }

        return convertView;
    }
}
