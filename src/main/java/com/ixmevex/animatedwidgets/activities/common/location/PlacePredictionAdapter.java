/*
 * Shows a list of place autocomplete predictions, one row per prediction, and reports the tapped
 * prediction to a location selection listener. RecyclerView calls getItemCount, then
 * onCreateViewHolder to inflate a row and onBindViewHolder to fill it. The bound row's click
 * handler forwards its prediction to the listener. updateData swaps the prediction list, after
 * which every row is rebound from the new list.
 */
package com.ixmevex.animatedwidgets.activities.common.location;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmevex.animatedwidgets.activities.app.search.LocationSelectionListener;
import com.ixmevex.animatedwidgets.util.location.places.AutocompletePrediction;
import com.ixmevex.animatedwidgets.util.location.places.AutocompletePredictions;
import com.ixmevex.animatedwidgets.util.validation.Assertion;
import com.ixmevex.animatedwidgetsfree.R;

/**
 * A place prediction adapter.
 */
public final class PlacePredictionAdapter extends
        RecyclerView.Adapter<PlacePredictionAdapter.PredictionViewHolder> {

    /**
     * Receives the prediction of the tapped row; set once in the constructor and never replaced.
     */
    private final LocationSelectionListener listener;
    /**
     * Replaced by updateData, so rows read from whichever list was set last.
     */
    private AutocompletePredictions predictions;

    /**
     * Initializes a new instance of the {@link PlacePredictionAdapter} class.
     *
     * @param predictions The predictions.
     * @param listener    The listener for a location selection.
     */
    public PlacePredictionAdapter(final AutocompletePredictions predictions,
                                  final LocationSelectionListener listener) {
        Assertion.assertNotNull(predictions);
        Assertion.assertNotNull(listener);

        this.predictions = predictions;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return predictions.size();
    }

    @Override
    public int getItemViewType(final int position) {
        // Every row uses the same layout, so one constant view type is returned and
        // onCreateViewHolder ignores it.
        return 1;
    }

    @Override
    public void onBindViewHolder(PredictionViewHolder holder, final int position) {

        final AutocompletePrediction prediction = predictions.get(position);
        holder.title.setText(prediction.getFullText());
        // The listener captures the prediction bound at this moment, and rebinding a recycled
        // holder replaces the listener, so a click reports the row's current prediction rather
        // than an earlier one.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPlaceSelectedInList(prediction);
            }
        });

        // The separator is hidden only under the last row: with three predictions, position 2
        // hides it and positions 0 and 1 show it. Both branches are needed because a recycled
        // holder keeps the visibility from its previous position.
        if (position == predictions.size() - 1) {
            holder.separator.setVisibility(View.GONE);
        } else {
            holder.separator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public PredictionViewHolder onCreateViewHolder(final ViewGroup parent,
                                                   final int viewType) {

        // Inflating with attachToRoot false lets RecyclerView add the row itself while the
        // parent's layout params still apply.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_search_places, parent, false);

        return new PredictionViewHolder(view);
    }

    /**
     * Updates predication data.
     *
     * @param predictions The predictions.
     */
    public void updateData(final AutocompletePredictions predictions) {
        this.predictions = predictions;
        // Without this call RecyclerView would keep showing the rows and item count of the old
        // list.
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's views once at creation, so binding only sets the text, the click handler
     * and the separator visibility.
     */
    static final class PredictionViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout layout;
        private final View separator;
        public final TextView title;

        public PredictionViewHolder(final View itemView) {
            super(itemView);
            layout = (RelativeLayout) itemView.findViewById(R.id.location_layout);
            title = (TextView) itemView.findViewById(R.id.location_title);
            separator = itemView.findViewById(R.id.separator);
        }
    }
}
