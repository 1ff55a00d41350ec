package com.ixmevex.animatedwidgets.util.json;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.ixmevex.animatedwidgets.util.validation.Validator;

import java.io.Reader;

/**
 * A class which allows to the user to convert the Json to string and vice versa.
 */
public class AppJson {
    /**
     * The google json serialization/deserialization object.
     */
    @NonNull
    private final Gson gson;

    /**
     * Creates a new instance of the {@link AppJson} class.
     *
     * @param gson the gson object used to deserialize and serialize the string.
     */
    AppJson(@NonNull Gson gson) {
        // Package-private, so code outside the package gets instances from AppJsonInjection. A
        // null gson fails here, not on the first conversion.
        Validator.validateNotNull(gson, "gson");
        this.gson = gson;
    }

    /**
     * This method deserializes the Json Reader read into an object of type E.
     * If the send json reader are invalid this method throw an exception.
     *
     * @param json          the reader from which to read the Json.
     * @param classOfEntity the type of the derserialiized object.
     * @return the deserialized object from the string.
     */
    @NonNull
    public <E> E fromJson(@NonNull Reader json, @NonNull Class<E> classOfEntity) {
        // Null arguments are rejected by Validator before Gson sees them.
        Validator.validateNotNull(json, "json");
        Validator.validateNotNull(classOfEntity, "classOfEntity");
        // Gson reads from the reader but does not close it, so the caller still owns the stream
        // and must close it.
        return this.gson.fromJson(json, classOfEntity);
    }

    /**
     * This method deserializes the specified Json into an object of the specified class.
     * It is not suitable to use if the specified class is a generic type since it
     * will not have the generic type information because of the Type Erasure feature of Java.
     * Therefore, this method should not be used if the desired type is a generic type.
     * Note that this method works fine if the any of the fields of the specified object are generics,
     * just the object itself should not be a generic type.
     *
     * @param json          the string from which the object is to be deserialized.
     * @param classOfEntity the class of E.
     * @param <E>           the type of the desired object.
     * @return an object of type E or null, if the string is empty.
     */
    @NonNull
    public <E> E fromJson(@NonNull String json, @NonNull Class<E> classOfEntity) {
        Validator.validateNotNull(json, "json");
        Validator.validateNotNull(classOfEntity, "classOfEntity");
        // Gson returns null for an empty string and throws JsonSyntaxException for malformed
        // input.
        return this.gson.fromJson(json, classOfEntity);
    }


    /**
     * This method serializes the specified object into its equivalent Json representation.
     * This should be used when the specified object is not a generic type.
     * Note that this method works fine if the any of the fields of the specified object are generics,
     * just the object itself should not be a generic type.
     *
     * @param entity        the object for which Json is to be created.
     * @param classOfEntity the class of the source object.
     * @return Json equivalent of the entity parameter.
     */
    public <E> String toJson(@NonNull E entity, @NonNull Class<E> classOfEntity) {
        Validator.validateNotNull(entity, "entity");
        Validator.validateNotNull(classOfEntity, "classOfEntity");
        // Passing the class makes Gson serialize by that declared type rather than by the runtime
        // class of entity.
        return this.gson.toJson(entity, classOfEntity);
    }
}
