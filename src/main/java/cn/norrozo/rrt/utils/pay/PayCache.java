/*
 * Stores payment records (PayCacheModel) in the local database through xUtils DbUtils, looking
 * them up by order id and deleting them by row id. Database errors are caught inside each method,
 * so callers never receive an exception: find then returns null and the write methods do nothing.
 */
package cn.norrozo.rrt.utils.pay;

import android.content.Context;

import cn.norrozo.rrt.data.bean.pay.PayCacheModel;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

/**
 * 支付缓存
 */
public class PayCache {

    private DbUtils dbUtils;

    public PayCache(Context context) {
        if (dbUtils == null) {
           dbUtils = DbUtils.create(context);
        }
    }
    /**
     * Inserts or updates depending on whether the model's row already exists; a null model is
     * skipped.
     */
    public void save(PayCacheModel payCacheModel){
        if(payCacheModel!=null){
            try {
                dbUtils.saveOrUpdate(payCacheModel);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    public void saveBindingId(PayCacheModel payCacheModel){
        if(payCacheModel!=null){
            try {
                dbUtils.saveBindingId(payCacheModel);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    public PayCacheModel find(long orderId){
        PayCacheModel payCacheModel=null;
        try {
            // Returns the first row whose orderId matches, or null when none matches or the query
            // fails.
            payCacheModel=dbUtils.findFirst(Selector.from(PayCacheModel.class).where("orderId","=",orderId));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return payCacheModel;
    }

    public void delete(int id){
        try {
            dbUtils.deleteById(PayCacheModel.class,id);
        } catch (DbException e) {
        }
    }
}
