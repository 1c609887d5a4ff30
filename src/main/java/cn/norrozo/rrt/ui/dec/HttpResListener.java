package cn.norrozo.rrt.ui.dec;

import cn.norrozo.rrt.data.db.DataCallback;

/**
 * The answer callback of BaseActivity.http/loadHttp in the form FollowUsersActivity writes it:
 * the data of a successful answer reaches onSuccess.
 */
public abstract class HttpResListener<T> implements DataCallback<T> {

    public abstract void onSuccess(T data);

    @Override
    public void call(T data) {
        onSuccess(data);
    }
}
