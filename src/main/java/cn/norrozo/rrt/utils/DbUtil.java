package cn.norrozo.rrt.utils;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import cn.norrozo.rrt.data.bean.CacheModel;

/**
 * The cache of HTTP replies by url, in the app's xUtils database.
 */
public class DbUtil {

    private final DbUtils dbUtils;

    public DbUtil(Context context) {
        dbUtils = DbUtils.create(context);
    }

    /** The cached reply of the url, or null. */
    public CacheModel find(String url) {
        try {
            return dbUtils.findFirst(Selector.from(CacheModel.class).where("url", "=", url));
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Stores the reply, replacing the row with its id. */
    public void save(CacheModel cacheModel) {
        try {
            dbUtils.saveOrUpdate(cacheModel);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
