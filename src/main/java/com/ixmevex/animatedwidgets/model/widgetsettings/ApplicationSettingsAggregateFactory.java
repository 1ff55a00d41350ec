/*
 * Wires the settings aggregate together: the location and application settings serializers, a
 * SharedPreferencesUtil over the given context, one ApplicationSettingsRepository and a
 * DateTimeUtil. That one repository instance is passed to both the WidgetLocationResetter and the
 * aggregate, so both read and write the same stored settings.
 */
package com.ixmevex.animatedwidgets.model.widgetsettings;

import android.content.Context;

import com.ixmevex.animatedwidgets.model.entities.ApplicationSettingsSerializer;
import com.ixmevex.animatedwidgets.model.entities.LocationEntitySerializer;
import com.ixmevex.animatedwidgets.model.repositories.ApplicationSettingsRepository;
import com.ixmevex.animatedwidgets.util.DateTimeUtil;
import com.ixmevex.animatedwidgets.util.LocaleUtil;
import com.ixmevex.animatedwidgets.util.SharedPreferencesUtil;
import com.ixmevex.animatedwidgets.util.validation.Validator;

/**
 * It creates an ApplicationSettingsAggregate instance.
 */
public class ApplicationSettingsAggregateFactory {

    private static final String tag = ApplicationSettingsAggregateFactory.class.getSimpleName();

    /**
     * Creates an ApplicationSettingsAggregate instance.
     * @param applicationContext Application context, not null.
     */
    public static ApplicationSettingsAggregate create(final Context applicationContext){
        // Checked first, since most helpers built below take this context.
        Validator.validateNotNull(applicationContext);

        final LocationEntitySerializer serializer = new LocationEntitySerializer();
        final LocaleUtil localeUtil = new LocaleUtil();
        // The settings serializer takes the location serializer and LocaleUtil as its
        // collaborators.
        final ApplicationSettingsSerializer applicationSettingsSerializer =
                new ApplicationSettingsSerializer(serializer, localeUtil);
        final SharedPreferencesUtil sharedPreferencesUtil =
                new SharedPreferencesUtil(applicationContext);
        final ApplicationSettingsRepository applicationSettingsRepository =
                new ApplicationSettingsRepository(sharedPreferencesUtil, applicationSettingsSerializer);
        // Built with the same repository the aggregate gets, so its reset sees settings the
        // aggregate has just stored.
        final WidgetLocationResetter widgetLocationResetter =
                new WidgetLocationResetter(applicationContext, applicationSettingsRepository);

        final DateTimeUtil dateTimeUtil = new DateTimeUtil(applicationContext);
        return new ApplicationSettingsAggregate(applicationSettingsRepository,
                widgetLocationResetter, applicationContext, dateTimeUtil);
    }
}
