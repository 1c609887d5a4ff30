/*
 * Describes an image post: the uploaded batch, its text, the target album with its privacy status,
 * and flags for whether a dynamic is generated and whether it is a log.
 */
package cn.norrozo.rrt.data.bean;

public class DynamicImagePost extends LogItem {
    public String batchId;           // 图片Id
    public String description;       // 动态内容
    public long albumId;

    public String albumName;
    public int albumPrivacyStatus; // 专辑权限
    public boolean isGeneratorDynamic; // 是否生成动态
    public boolean isLog; // 否则就是动态
}
