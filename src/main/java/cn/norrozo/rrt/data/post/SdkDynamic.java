package cn.norrozo.rrt.data.post;

import java.io.Serializable;

/**
 * Dynamic post fields; toObjectId is text though listed above as a number.
 */
public class SdkDynamic implements Serializable {


    /**
     * itemKey : string
     * subject : string
     * fileListStr : string
     * toObjectId : 0
     * typeId : 0
     * albumName : string
     * photoCount : 0
     * batchId : string
     */

    public String itemKey;
    public String subject;
    public String fileListStr;
    public String toObjectId;
    public long typeId;
    public String albumName;
    public int photoCount;
    public String batchId;

}
