// Stand-in for xUtils 2's com.lidroid.xutils.http.RequestParams (not served by any registry):
// the named text and file fields of a request. Plain fields only, so the app's Gson round trip
// (DynamicDBUtils / DynamicPostService) keeps them.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RequestParams {

    /** One body field: text value, or the path of a file to upload. */
    public static class Field {
        public String name;
        public String value;
        public String filePath;
    }

    private List<Field> fields = new ArrayList<>();

    public void addBodyParameter(String name, String value) {
        Field field = new Field();
        field.name = name;
        field.value = value;
        fields.add(field);
    }

    public void addBodyParameter(String name, File file) {
        Field field = new Field();
        field.name = name;
        field.filePath = file.getPath();
        fields.add(field);
    }

    /** The text fields, in the order they were added. */
    public List<NameValuePair> getBodyParams() {
        List<NameValuePair> pairs = new ArrayList<>();
        for (Field field : getFields()) {
            if (field.filePath == null) {
                pairs.add(new BasicNameValuePair(field.name, field.value));
            }
        }
        return pairs;
    }

    /** All fields, text and file, in the order they were added (used by HttpUtils). */
    public List<Field> getFields() {
        return fields != null ? fields : new ArrayList<Field>();
    }
}
