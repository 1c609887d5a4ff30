package cn.norrozo.rrt.data.bean;

import java.io.Serializable;

/**
 * One form field of an upload: a text value, or a file path when isFile.
 */
public class UploadParams implements Serializable {
    private String key;
    private String values;
    private boolean file;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValues() {
        return values;
    }

    public void setValues(String values) {
        this.values = values;
    }

    public boolean isFile() {
        return file;
    }

    public void setFile(boolean file) {
        this.file = file;
    }
}
