package cn.norrozo.rrt.data.bean;

import java.io.Serializable;

/**
 * 基础图文实体模型
 *
 */
public class BaseImageText implements Serializable {

    /**
     * Fixed version id; changing it makes previously serialized instances fail to read.
     */
    private static final long serialVersionUID = 1L;

    public int iconId;// int 图标id
    public String name;// string 图标名称
    public int index; // int 显示顺序
    public int appId; // int AppId


}
