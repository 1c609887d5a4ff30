package cn.norrozo.rrt.ui.desk;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class Http<T> extends Single<T>{
    public void excute(HttpResponse<T> response){
        this.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SingleObserver<T>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(T aeduResponse) {
                response.onSuccess(aeduResponse);
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    @Override
    protected void subscribeActual(SingleObserver<? super T> observer) {

    }
}
