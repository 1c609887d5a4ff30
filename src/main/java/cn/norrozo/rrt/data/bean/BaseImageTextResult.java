package cn.norrozo.rrt.data.bean;

import java.util.List;

/**
 * 首页
 *
 */
public class BaseImageTextResult {
    public long id;//	long
    public List<BaseImageText> normal;//	array	正常图标（基于BaseImageText）
    /**
     * normal and usually are independent lists, and either stays null until assigned.
     */
    public List<BaseImageText> usually; //	array	常用的另一组图标（基于BaseImageText
}
