/*
 * Saves one chosen location into a widget's settings in the background. The first
 * SelectableLocation passed to execute either switches the widget to automatic detection or is
 * copied field by field into a LocationEntity and stored.
 */
package com.ixmevex.animatedwidgets.activities.app.search.tasks;

import android.support.annotation.NonNull;

import com.ixmevex.animatedwidgets.activities.dialogs.SelectableLocation;
import com.ixmevex.animatedwidgets.common.async.AsyncOperation;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.widgetsettings.WidgetSettingsAccessor;
import com.ixmevex.animatedwidgets.util.validation.Validator;

public final class SetLocationTask extends AsyncOperation<Void, SelectableLocation>
{
    private final WidgetSettingsAccessor locationRepository;

    public SetLocationTask(@NonNull final WidgetSettingsAccessor locationRepository){
        Validator.validateNotNull(locationRepository);

        this.locationRepository = locationRepository;
    }

    @Override
    protected final Void execute(@NonNull final SelectableLocation... locationUiEntity) {
        Validator.validateNotNull(locationUiEntity, "locationUiEntity");
        // At least one argument is required; only the first is read and any extra arguments are
        // ignored.
        Validator.validateIsTrue(locationUiEntity.length>0);

        final SelectableLocation locationUi = locationUiEntity[0];

        // The automatic flag wins over any coordinates the item carries, so none of them are
        // stored in that case.
        if(locationUi.isAutomaticallyDetectCurrentLocation())
        {
            this.locationRepository.setAutomaticallyDetectLocation();
        }
        else
        {
            // Argument order is name, country, latitude, longitude, altitude, then full country
            // name; keep it in step with the LocationEntity constructor.
            LocationEntity entity = new LocationEntity(locationUi.getName(),
                    locationUi.getCountry(),
                    locationUi.getLatitude(),
                    locationUi.getLongitude(),
                    locationUi.getAltitude(),
                    locationUi.getCountryFullName());
            this.locationRepository.setLocation(entity);
        }

        return null;
    }
}
