/*
 * Builds the dashboard's four fixed tiles (sell, calculator, transactions and inventory) and an
 * adapter that shows them as DashboardIcon views. createIcons shares one model array between the
 * returned DashboardIcons and its ImageAdapter, so adapter positions match indexes in models.
 * Equality of DashboardIcons looks only at the models, element by element.
 */
package cz.cylelin.aevi.smartpos.ui.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cz.cylelin.aevi.smartpos.ui.view.DashboardIcon;
import cz.cylelin.aevi.smartpos.ui.view.DashboardIcon$DashboardIconModel;
import cz.cylelin.aevi.smartpos.vf.cz.R;

import java.util.Arrays;

public class DashboardFactory {

    public DashboardIcons createIcons(Context context) {
        // Array order sets tile position: index 0 is sell and index 3 is inventory.
        DashboardIcon$DashboardIconModel[] icons = new DashboardIcon$DashboardIconModel[] {
                new DashboardIcon$DashboardIconModel(R.drawable.ic_sale_96_dashboard,
                            R.string.dashboard_sell),
                new DashboardIcon$DashboardIconModel(R.drawable.ic_calculator_96_dashboard,
                            R.string.dashboard_calc),
                new DashboardIcon$DashboardIconModel(R.drawable.ic_transactions_96_dashboard,
                            R.string.dashboard_trans),
                new DashboardIcon$DashboardIconModel(R.drawable.ic_inventory_96_dashboard,
                            R.string.dashboard_item) };
        return new DashboardIcons(icons, new ImageAdapter(this,
                LayoutInflater.from(context), icons));
    }

    public static class DashboardIcons {

        public final DashboardIcon$DashboardIconModel[] models;

        public final BaseAdapter adapter;

        public DashboardIcons(DashboardIcon$DashboardIconModel[] models, BaseAdapter adapter) {
            this.models = models;
            this.adapter = adapter;
        }

        /**
         * Two instances are equal when their model arrays hold equal elements in the same order,
         * judged by the models' own equals; the adapters are ignored.
         */
        @Override
        public boolean equals(Object object) {
            boolean result = false;
            if (object instanceof DashboardIcons) {
                DashboardIcons that = (DashboardIcons) object;
                result = Arrays.equals(this.models, that.models);
            }
            return result;
        }
    }

    static class ImageAdapter extends BaseAdapter {

        private final DashboardIcon$DashboardIconModel[] icons;

        private final LayoutInflater inflater;

        final DashboardFactory factory;

        public ImageAdapter(DashboardFactory factory, LayoutInflater inflater, DashboardIcon$DashboardIconModel[] icons) {

            this.factory = factory;
            this.inflater = inflater;
            this.icons = icons;
        }

        public DashboardIcon$DashboardIconModel getModel(int position) {
            return icons[position];
        }

        @Override
        public int getCount() {
            return icons.length;
        }

        @Override
        public Object getItem(int position) {
            return getModel(position);
        }

        @Override
        public long getItemId(int position) {
            // Every position reports id 0, so ids cannot tell tiles apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled view is reused as is and only given the new model, so convertView must be
            // a DashboardIcon; any other view type makes the cast fail.
            DashboardIcon icon = (DashboardIcon) convertView;
            if (icon == null) {
                // Inflated with attachToRoot false, so the parent's layout params apply while the
                // adapter's host view attaches it.
                icon = (DashboardIcon) inflater.inflate(R.layout.dashboard_icon, parent, false);
            }

            icon.setModel(icons[position]);
            return icon;
        }

    }

}
