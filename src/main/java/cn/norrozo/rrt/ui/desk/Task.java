package cn.norrozo.rrt.ui.desk;

import cn.norrozo.rrt.data.bean.AeduResponse;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

public class Task<T> {
    public Single<AeduResponse<T>> single;
    public SingleObserver<AeduResponse<T>> singleObserver;

    public Disposable disposable;

}
