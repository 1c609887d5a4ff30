/*
 * Reads a reply whose "results" JSON list Gson maps onto beauties, next to an error flag.
 */
package cn.norrozo.rrt.data.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GankBeautyResult extends LogItem {
    public boolean error;
    @SerializedName("results")
    public List<GankBeauty> beauties;
}
