/*
 * Describes one application with its usage count, logo, link and sort order, and nests lists of
 * recommended apps, service packages and users. AppResult wraps a list of these apps with a
 * success flag, a message and a count.
 */
package cn.norrozo.rrt.data.bean;

import cn.norrozo.rrt.data.bean.pay.PayServicePackageModel;
import cn.norrozo.rrt.data.bean.pay.PayUserModel;

import java.io.Serializable;
import java.util.List;

public class AppModel implements Serializable {

    private static final long serialVersionUID = 1L;
    public long AppID; // 应用ID
    public String AppName; // 应用名称
    public String AppDescription; // 应用说明
    public int AppProviderId; // 应用提供商ID
    public long UseCount; // 应用使用量
    public String Logo; // 应用LOGO
    public int SortID; // 排序
    public String Url; // 链接地址
    public String CreateTime; // 创建时间
    public String UpdateTime; // 更新时间
    public int StatusId;

    public List<AppModel> RecommendAppList;
    public List<PayServicePackageModel> PackageList;
    public List<PayUserModel> UserList;

    public class AppResult {
        public boolean Result;
        public String Message;
        public int Count;
        public List<AppModel> Items;
    }
}
