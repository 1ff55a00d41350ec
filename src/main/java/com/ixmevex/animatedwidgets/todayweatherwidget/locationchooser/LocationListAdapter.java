/*
 * Supplies rows for the location list view from a list of SelectableLocation. Each row shows the
 * name, the full country name and a radio button mirroring the item's checked flag. Rows are
 * recycled, and a ViewHolder kept in the row tag avoids repeated view lookups. Tapping a row's
 * radio button hands that location to the chooser fragment's onChooseLocation. setLocations swaps
 * in a new list and asks the list view to redraw from it.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.locationchooser;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixmevex.animatedwidgets.activities.dialogs.SelectableLocation;
import com.ixmevex.animatedwidgetsfree.R;

import java.util.ArrayList;

/**
 * Adapter which manages the info, displayed in the location listview.
 */
public final class LocationListAdapter extends BaseAdapter {

    /**
     * Not final because setLocations replaces it. isEmpty treats null as empty, but getCount,
     * getItem and getView read it directly.
     */
    private ArrayList<SelectableLocation> locations;
    private final LayoutInflater inflater;
    private final LocationChooserFragment chooser;

    /**
     * Instantiates a new instance of {@link LocationListAdapter}.
     *
     * @param chooser         the fragment to which the listview items belongs.
     * @param locations       the array of locations.
     * @param layoutInflater parent layout inflater.
     */
    public LocationListAdapter(final LocationChooserFragment chooser,
                               final ArrayList<SelectableLocation> locations,
                               final LayoutInflater layoutInflater) {
        this.inflater = layoutInflater;
        this.locations = locations;
        this.chooser = chooser;
    }

    @Override
    public final boolean isEnabled(final int position) {
        return true;
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public final int getCount() {
        return this.locations.size();
    }

    @Override
    public final Object getItem(final int position) {
        return this.locations.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        // The id is just the position, so it changes whenever the list is replaced; hasStableIds
        // reports false for that reason.
        return position;
    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }

    @Override
    public final View getView(final int position,
                              final View convertView,
                              final ViewGroup parent) {
        final View rowView;
        // reuse views
        if (convertView == null) {
            // Passing the parent with attachToRoot false gives the row the parent's layout params,
            // leaving it to the ListView to attach it.
            rowView = this.inflater.inflate(R.layout.list_item_location, parent, false);
            // configure view holder
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.titleView
                    = (TextView) rowView.findViewById(R.id.location_title);
            viewHolder.descriptionView
                    = (TextView) rowView.findViewById(R.id.location_description);
            viewHolder.selectedView
                    = (RadioButton) rowView.findViewById(R.id.location_selected);
            // Storing the holder in the tag lets recycled rows skip findViewById; the cast below
            // relies on every row being created here.
            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
        }
        // fill data
        final ViewHolder holder = (ViewHolder) rowView.getTag();
        final SelectableLocation selectableLocation = this.locations.get(position);
        holder.titleView.setText(selectableLocation.getName());
        holder.descriptionView.setText(selectableLocation.getCountryFullName());
        // Set on every bind because a recycled row still carries the previous item's checked
        // state.
        holder.selectedView.setChecked(selectableLocation.isChecked());

        // Rebinding replaces the listener on the recycled button, so a click never reports the
        // row's earlier position.
        holder.selectedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                // The list is read at click time, not at bind time. For example, if the row was
                // bound at position 2 and setLocations ran afterwards, the click delivers element
                // 2 of the new list.
                final SelectableLocation clickLocation = locations.get(position);
                chooser.onChooseLocation(clickLocation);
            }
        });

        return rowView;
    }

    @Override
    public final int getItemViewType(final int position) {
        // A single view type guarantees that every convertView came from list_item_location, which
        // keeps the ViewHolder cast valid.
        return 0;
    }

    @Override
    public final int getViewTypeCount() {
        return 1;
    }

    @Override
    public final boolean isEmpty() {
        return this.locations == null || this.locations.size() == 0;
    }

    /**
     * Updates the array of locations.
     *
     * @param locations the recently added/removed locations.
     */
    public final void setLocations(final ArrayList<SelectableLocation> locations) {
        this.locations = locations;
        // This makes the list view call getCount and getView again against the new list.
        notifyDataSetChanged();
    }

    /**
     * Holds the location data for each row displayed in the location list view.
     */
    public static final class ViewHolder {
        /**
         * Location title view.
         */
        public TextView titleView;
        /**
         * Location description view.
         */
        public TextView descriptionView;
        /**
         * Is location checked view.
         */
        public RadioButton selectedView;
    }
}
