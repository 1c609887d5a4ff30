/*
 * Posts queued "dynamic" requests held as DynamicCache objects. Each start intent carries either
 * one cache under "dynamic" or a list under "dynamics"; each cache is added to an in-memory
 * pending list and posted. A response with st 0 deletes the record through DynamicDBUtils. Any
 * other outcome saves it with state 0. Each finished post leaves the pending list, and the service
 * stops itself once that list is empty.
 */
package cn.norrozo.rrt.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.bean.DynamicCache;
import cn.norrozo.rrt.data.bean.ResultModel;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.utils.DynamicDBUtils;
import cn.norrozo.rrt.utils.JasonParsons;

import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class DynamicPostService extends Service {

    public static final String INTENT_PARAMS_DYNAMIC = "dynamic";

    public static final String INTENT_PARAMS_ARRAY_DYNAMIC = "dynamics";

    /**
     * Requests posted but not yet answered; its size decides when the service stops.
     */
    private List<DynamicCache> dynamicChaches;
    private DynamicDBUtils dynamicDBUtils;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        if (dynamicDBUtils == null) {
            dynamicDBUtils = new DynamicDBUtils(this);
        }

        if (dynamicChaches == null) {
            dynamicChaches = new ArrayList<DynamicCache>();
        }
        super.onCreate();
    }

    @SuppressWarnings("unchecked")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            DynamicCache dynamicCache = (DynamicCache) intent.getSerializableExtra(INTENT_PARAMS_DYNAMIC);
            // The single extra takes precedence, and the list is read only when it is absent.
            if (dynamicCache != null) {
                dynamicChaches.add(dynamicCache);
                sendDynamic(dynamicCache);
            } else {
                List<DynamicCache> dynamicCachesArray = (List<DynamicCache>) intent.getSerializableExtra(INTENT_PARAMS_ARRAY_DYNAMIC);
                // A missing or empty list sends nothing, and the service does not stop itself in
                // that case.
                if (dynamicCachesArray != null && dynamicCachesArray.size() != 0)
                    for (DynamicCache item : dynamicCachesArray) {
                        dynamicChaches.add(item);
                        sendDynamic(item);
                    }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Request params are rebuilt from the stored JSON string. If parsing fails, params stay null
     * and the post is still made.
     */
    private void sendDynamic(final DynamicCache dynamicChache) {
        String url = dynamicChache.getUrl();
        RequestParams params = null;
        try {
            params = JasonParsons.parseToObject(dynamicChache.getParams(), RequestParams.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpRequest httpRequest = new HttpRequest(this);
        httpRequest.post(url, params, new RequestResultCallBack() {

            @Override
            public void onResult(int code, Object data) {
                if (data != null) {
                    try {
                        ResultModel resultModel = JasonParsons.parseToObject((String) data, ResultModel.class);
                        // st 0 counts as success, so the stored record is removed.
                        if (resultModel.getSt() == 0) {
                            dynamicDBUtils.deleteById(DynamicCache.class, dynamicChache.getId());
                        } else {
                            // A non-success status, a parse error or a null response all save the
                            // record with state 0 rather than deleting it.
                            dynamicChache.setState(0);
                            dynamicDBUtils.save(dynamicChache);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        dynamicChache.setState(0);
                        dynamicDBUtils.save(dynamicChache);
                    }
                } else {
                    dynamicChache.setState(0);
                    dynamicDBUtils.save(dynamicChache);
                }
                // Removal goes by list equality. The service stops only after the last pending
                // post has answered.
                dynamicChaches.remove(dynamicChache);
                if (dynamicChaches.size() == 0) {
                    stopSelf();
                }
            }
        });
    }

}
