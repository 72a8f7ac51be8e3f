/*
 * Array adapter whose rows and dropdown rows are single text views, with text from a supplied
 * converter instead of toString().
 */
package cz.cylelin.aevi.smartpos.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class SimpleAdapter<T> extends ArrayAdapter<T> {

    private final SimpleAdapter$ToString<T> toStringConverter;

    public SimpleAdapter(Context context, List<T> data, SimpleAdapter$ToString<T> toStringConverter) {
        super(context, android.R.layout.simple_list_item_1, data);
        this.toStringConverter = toStringConverter;
    }

    @Override
    public View getDropDownView(int position, View convertView,
        ViewGroup parent) {
        // The dropdown uses the same layout and converted text as the closed view.
        return getView(position, convertView, parent);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The default view is a simple_list_item_1 TextView already filled from toString(); its
        // text is replaced next.
        TextView v = (TextView) super.getView(position, convertView, parent);
        T item = getItem(position);
        String text = toStringConverter.toText(item, position);
        v.setText(text);
        return v;
    }

}
