/*
 * Gives Gson a String adapter that reads a JSON null as an empty string and writes a null String
 * as JSON null. Fields absent from the JSON never reach the adapter and stay null.
 */
package cn.norrozo.rrt.utils;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Gson factory that reads a JSON null into a String field as "".
 */
public class NullStringToEmptyAdapterFactory<T> implements TypeAdapterFactory {

    @SuppressWarnings("unchecked")
    @Override
    public <E> TypeAdapter<E> create(Gson gson, TypeToken<E> type) {
        if (type.getRawType() != String.class) {
            // Returning null tells Gson that this factory does not handle the type, so Gson asks
            // the next factory.
            return null;
        }
        return (TypeAdapter<E>) new TypeAdapter<String>() {
            @Override
            public String read(JsonReader reader) throws IOException {
                if (reader.peek() == JsonToken.NULL) {
                    // The null token must be consumed, or the next read would fail on it.
                    reader.nextNull();
                    return "";
                }
                // nextString also accepts a number and returns its text. An object, array or
                // boolean throws.
                return reader.nextString();
            }

            @Override
            public void write(JsonWriter writer, String value) throws IOException {
                if (value == null) {
                    writer.nullValue();
                } else {
                    writer.value(value);
                }
            }
        };
    }
}
