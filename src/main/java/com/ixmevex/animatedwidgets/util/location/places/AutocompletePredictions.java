package com.ixmevex.animatedwidgets.util.location.places;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.ixmevex.animatedwidgets.util.validation.Validator;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * <code>AutocompletePredictions</code> Represents all the possible cities matching one query.
 */
@Keep
public class AutocompletePredictions implements Iterable<AutocompletePrediction> {

    /**
     * Keeps insertion order, so get(i) and iteration return predictions in the order they were
     * added.
     */
    @NonNull
    private final ArrayList<AutocompletePrediction> predictions;

    public AutocompletePredictions() {
        this.predictions = new ArrayList<>();
    }

    /**
     * @param autocompletePrediction the autocomplete prediction that we want to add.
     */
    public void add(@NonNull final AutocompletePrediction autocompletePrediction) {
        // Nulls are rejected, so iteration never yields a null element.
        Validator.validateNotNull(autocompletePrediction, "autocompletePrediction");
        predictions.add(autocompletePrediction);
    }

    /**
     * @param index the index.
     * @return returns the {@link AutocompletePrediction}.
     */
    @NonNull
    public AutocompletePrediction get(final int index){
        // index must be in 0..size()-1, otherwise ArrayList throws IndexOutOfBoundsException.
        return predictions.get(index);
    }

    @Override
    @NonNull
    public Iterator<AutocompletePrediction> iterator() {
        // Iterates the live list. Calling add while iterating makes the iterator throw
        // ConcurrentModificationException.
        return predictions.iterator();
    }

    /**
     * @return size of the predictions.
     */
    public int size() {
        return predictions.size();
    }
}
