// Stand-in for the JMessage SDK's MessageContent: a message body with string extras.
package cn.jpush.im.android.api.content;

import java.util.HashMap;
import java.util.Map;

public abstract class MessageContent {

    private final Map<String, String> stringExtras = new HashMap<>();

    public void setStringExtra(String key, String value) {
        stringExtras.put(key, value);
    }

    public String getStringExtra(String key) {
        return stringExtras.get(key);
    }

    /** The extras, as the stand-in server keeps them. */
    public Map<String, String> getStringExtras() {
        return stringExtras;
    }
}
