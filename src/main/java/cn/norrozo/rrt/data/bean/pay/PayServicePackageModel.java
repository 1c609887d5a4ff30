/*
 * Models a school service package with its price, buyers, payment methods, recommended apps and
 * further recommended packages of the same type. The getters and setters map generic names onto
 * the server-named fields: getTitle reads PackageName, getIntro reads Remark, getUsers reads
 * UserList and getUseNumber reads UseCount. Each accessor reads or writes the field directly, with
 * no checks.
 */
package cn.norrozo.rrt.data.bean.pay;

import cn.norrozo.rrt.data.bean.AppModel;

import java.io.Serializable;
import java.util.List;

// 学校服务包
public class PayServicePackageModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public String PackageId;
    public String PackageName;
    public String Remark;
    /**
     * Price is a String while offersPrice is a double, so comparing the two means parsing Price
     * first.
     */
    public String Price;
    public double offersPrice;
    public int PakageType;
    public List<PayBusinessModel> BusinessList;
    public List<PayUserModel> UserList;
    public List<PayWayModel> MethodList;
    public List<AppModel> RecommendAppList;
    public long UseCount;
    public List<PayServicePackageModel> RecommendPackageList;

    public String getId() {
        return PackageId;
    }

    public void setId(String id) {
        this.PackageId = id;
    }

    public String getTitle() {
        return PackageName;
    }

    public void setTitle(String title) {
        this.PackageName = title;
    }

    public String getIntro() {
        return Remark;
    }

    public void setIntro(String intro) {
        this.Remark = intro;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        this.Price = price;
    }

    public double getOffersPrice() {
        return offersPrice;
    }

    public void setOffersPrice(double offersPrice) {
        this.offersPrice = offersPrice;
    }

    public List<PayUserModel> getUsers() {
        return UserList;
    }

    public void setUsers(List<PayUserModel> payUsers) {
        this.UserList = payUsers;
    }

    public long getUseNumber() {
        return UseCount;
    }

    public void setUseNumber(long useNumber) {
        this.UseCount = useNumber;
    }

    /**
     * Response envelope holding a Result flag, a Message and the list of packages with its Count.
     */
    public class ServicePackageResult {
        public boolean Result;
        public List<PayServicePackageModel> Items;
        public String Message;
        public int Count;
    }

}
