/*
 * Shows a list of SelectableLocation rows in a RecyclerView and reports user actions to a
 * LocationSelectionListener. A tap reports the row's location as selected. A swipe hides the row
 * and reports it for deletion, but rows for the automatically detected current location refuse the
 * swipe. The adapter does not drop a swiped item itself: the caller later calls removeLocation,
 * which takes it out of the list, refreshes the neighbouring row and may move the checked state to
 * the first row. The constructor's list is stored by reference, so the adapter and its creator
 * share it.
 */
package com.ixmevex.animatedwidgets.activities.app.search;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmevex.animatedwidgets.activities.dialogs.SelectableLocation;
import com.ixmevex.animatedwidgets.util.ui.SwipeDismissTouchListener;
import com.ixmevex.animatedwidgets.util.validation.Assertion;
import com.ixmevex.animatedwidgets.util.validation.Validator;
import com.ixmevex.animatedwidgetsfree.R;

import java.util.ArrayList;

/**
 * {@link RecyclerView.Adapter} subclass for showing a collection of {@link SelectableLocation}
 */
final class SearchLocationsAdapter
        extends RecyclerView.Adapter<SearchLocationsAdapter.LocationViewHolder> {

    private final LocationSelectionListener listener;
    /**
     * The list order is the row order, and the last element is the only row drawn without a
     * separator.
     */
    private final ArrayList<SelectableLocation> locations;

    /**
     * Initializes a new instance of the {@link SearchLocationsAdapter} class.
     * @param listener the listener for handle events when a location is selected.
     * @param locations default locations which will be shown when started.
     */
    SearchLocationsAdapter(@NonNull final ArrayList<SelectableLocation> locations,
                           @NonNull final LocationSelectionListener listener) {
        Assertion.assertNotNull(locations);
        Assertion.assertNotNull(listener);
        this.locations = locations;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.locations.size();
    }

    @Override
    public int getItemViewType(final int position) {
        // Every row uses one view type, so onCreateViewHolder ignores viewType.
        return 1;
    }

    @Override
    public void onBindViewHolder(final LocationViewHolder holder, final int position) {
        final SelectableLocation location = this.locations.get(position);
        // Rows hidden by a swipe in onDismiss get recycled, so visibility must be restored on
        // every bind.
        holder.layout.setVisibility(View.VISIBLE);
        holder.title.setText(location.getName());
        holder.description.setText(location.getCountryFullName());
        final int drawableId = location.isAutomaticallyDetectCurrentLocation() ?
                R.drawable.ic_gps_location : R.drawable.ic_location;
        holder.icon.setImageResource(drawableId);
        // Holders are reused, so the else branch clears a tint left over from a previously bound
        // checked location.
        if (location.isChecked()) {
            final int checkedColor = holder.layout.getContext().getResources()
                    .getColor(R.color.colorA100);
            holder.icon.setColorFilter(checkedColor);
        } else {
            holder.icon.clearColorFilter();
        }

        // Each bind installs new listeners that capture this position's location and replace those
        // of the holder's previous item.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                SearchLocationsAdapter.this.listener.onLocationSelectedInList(location);
            }
        });

        holder.layout.setOnTouchListener(new SwipeDismissTouchListener(holder.layout,
                null, new SwipeDismissTouchListener.DismissCallbacks() {
            @Override
            public boolean canDismiss(final Object token) {
                // Rows for the automatically detected current location cannot be swiped away.
                return !location.isAutomaticallyDetectCurrentLocation();
            }

            @Override
            public void onDismiss(final View view, final Object token) {
                // The row is only hidden here; its data stays in the list until removeLocation is
                // called.
                view.setVisibility(View.INVISIBLE);
                SearchLocationsAdapter.this.listener.onDeleteLocation(location);
            }
        }));

        // Only the last row loses its separator; with 3 locations, for example, only position 2
        // has none.
        if (position == this.locations.size() - 1) {
            holder.separator.setVisibility(View.GONE);
        } else {
            holder.separator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public LocationViewHolder onCreateViewHolder(final ViewGroup parent,final int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_search_location, parent, false);
        return new LocationViewHolder(itemView);
    }

    /**
     * View holder for the location view.
     */
    static final class LocationViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout layout;
        public final TextView title;
        private final TextView description;
        private final ImageView icon;
        private final View separator;

        /**
         * Initializes a new instance of the {@link LocationViewHolder} class.
         * @param view the layout view.
         */
        public LocationViewHolder(final View view) {
            super(view);
            this.layout = (RelativeLayout) view.findViewById(R.id.location_layout);
            this.title = (TextView) view.findViewById(R.id.location_title);
            this.description = (TextView) view.findViewById(R.id.location_description);
            this.icon = (ImageView) view.findViewById(R.id.location_icon);
            this.separator = view.findViewById(R.id.separator);
        }
    }

    /**
     * Remove a location from the list.
     * @param location the location to be removed.
     */
    public void removeLocation(@NonNull final SelectableLocation location) {
        Validator.validateNotNull(location);
        Assertion.assertNotNull(location);

        // Matches with isSameLocation rather than by reference and takes the first hit; -1 means
        // no match, and then nothing changes.
        int locationToBeRemovedIndex = -1;
        for (int i = 0; i < this.locations.size(); i++) {
            if (this.locations.get(i).isSameLocation(location)) {
                locationToBeRemovedIndex = i;
                break;
            }
        }

        if (locationToBeRemovedIndex == -1) {
            return;
        }

        this.locations.remove(locationToBeRemovedIndex);
        this.notifyItemRemoved(locationToBeRemovedIndex);

        // The row before the removed one is rebound so its separator fits its new place; removing
        // index 2 of 3, for example, makes index 1 the last row, and rebinding hides its
        // separator.
        final int updatePosition = locationToBeRemovedIndex - 1;
        if (updatePosition < 0) {
            return;
        }

        this.notifyItemChanged(updatePosition);

        // The argument's checked flag decides this step. If it was checked, the check passes to
        // the first remaining row, which must exist because at least one row came before the
        // removed index.
        if (location.isChecked()) {
            this.locations.get(0).setIsChecked(true);
            this.notifyItemChanged(0);
        }
    }
}
