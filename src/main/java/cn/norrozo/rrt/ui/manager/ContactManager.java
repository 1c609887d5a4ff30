/*
 * Fetches contact data from the server with RxJava, stores it through DBManager and reports back
 * through a DataCallback. updateContacts loads the follow list once and delivers its result on the
 * main thread. loadFromWeb loads the full contact set and retries failed requests. The retry count
 * is a static field shared by every load. loadInBack resets that count before starting a load that
 * announces completion on EventBus.
 */
package cn.norrozo.rrt.ui.manager;

import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.ContactSolid;
import cn.norrozo.rrt.data.db.DBManager;
import cn.norrozo.rrt.data.db.DataCallback;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.im.ContactModel;
import cn.norrozo.rrt.utils.Echo;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public final class ContactManager {

    private static final String className = ContactManager.class.getName();

    private ContactManager() {
    }

    /**
     * Shared by every load in progress, so two overlapping loadFromWeb chains count against the
     * same limit of tryCountMax retries.
     */
    private static int tryCount = 0;
    private static final int tryCountMax = 3;

    public static void updateContacts(DataCallback<String> dataCallback) {
        Network.getNewApi().getFollows()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<ContactModel>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<List<ContactModel>> response) {
                        Echo.INSTANCE.api("get follows:%s", response);
                        if (response.succeed()) {
                            // The database result flag is ignored. The caller gets "success" once
                            // the database update reports back, and "" on a failed response or
                            // error.
                            DBManager.updateContacts(response.data, aBoolean -> dataCallback.call("success"));
                        } else {
                            dataCallback.call("");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Echo.INSTANCE.api("get follows:%s", e);
                        dataCallback.call("");
                    }
                });
    }

    public final static void loadInBack() {
        tryCount = 0;
        loadFromWeb(null);
    }

    public final static void loadFromWeb(final DataCallback<String> callback) {
        // This load runs on an io thread. With no observeOn, the observer and the callback run on
        // the thread the response arrives on, not on the main thread.
        Network.getMobileApi().contact("gzip")
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<AeduResponse<ContactSolid>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(AeduResponse<ContactSolid> contactSolidAeduResponse) {

                        // An unsuccessful response does not retry; the callback gets null.
                        if (contactSolidAeduResponse.succeed()) {
                            // A success resets the shared counter, so the next failure starts a
                            // fresh retry budget.
                            tryCount = 0;
                            DataCallback callBackLocal;
                            if (callback == null) {
                                // With no caller callback, completion is announced by posting a
                                // Bus event with Bus.Action_Init.
                                callBackLocal = aBoolean -> EventBus.getDefault().post(new Bus(Bus.Action_Init));
                            } else {
                                callBackLocal = callback;
                            }
                            DBManager.updateAllContacts(contactSolidAeduResponse.data, callBackLocal);
                        } else {
                            tryCount = 0;
                            if (callback != null) {
                                callback.call(null);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Example: failures at tryCount 0, 1 and 2 each trigger a retry. The
                        // fourth failure finds 3, resets the count to 0 and reports null, so at
                        // most four requests are made.
                        if (tryCount < tryCountMax) {
                            tryCount++;

                            loadFromWeb(callback);
                        } else {
                            tryCount = 0;
                            if (callback != null) {
                                callback.call(null);
                            }
                        }
                    }
                });
    }

}
