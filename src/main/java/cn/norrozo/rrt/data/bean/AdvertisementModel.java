package cn.norrozo.rrt.data.bean;

import java.io.Serializable;
import java.util.List;

public class AdvertisementModel implements Serializable {

    private static final long serialVersionUID = 1L;
    public int AdID;//int 自增ID
    public String ImageURL; //string 图片地址
    public String LinkUrl; //string 链接地址
    public String AdName;//string 广告名称
    public int AdColumn;//int 广告栏目代码
    /**
     * CreateDate is a long here, though its description calls it a Datetime.
     */
    public long CreateDate;//Datetime 创建时间
    public int StatusID;//int 状态

    /**
     * Non-static inner class, so every instance is bound to an enclosing AdvertisementModel.
     */
    public class AdvertismentResult {
        public boolean Status;
        public List<AdvertisementModel> Data;
    }
}
