package cn.norrozo.rrt.data.bean;

import java.io.Serializable;

/**
 * A recorded voice clip: local path, length in seconds, its path on the server once
 * uploaded, and whether it is quoted from an earlier message.
 */
public class AudioRecordModel implements Serializable {
    private String path;
    private String servicePath;
    private int time;
    private boolean quote;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getServicePath() {
        return servicePath;
    }

    public void setServicePath(String servicePath) {
        this.servicePath = servicePath;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public boolean isQuote() {
        return quote;
    }

    public void setQuote(boolean quote) {
        this.quote = quote;
    }
}
