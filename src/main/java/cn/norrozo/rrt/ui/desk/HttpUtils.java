package cn.norrozo.rrt.ui.desk;

import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.db.DataCallback;
import cn.norrozo.rrt.utils.Echo;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class HttpUtils {
    private static List<Task> tasks = new ArrayList<>();


    public static <T> void addTask(Single<AeduResponse<T>> single, DataCallback<T> dataCallback,
            DataCallback<AeduResponse> errorCallback){
        Task<T> task = new Task<>();
        task.single = single;
        SingleObserver<AeduResponse<T>> singleObserver = new SingleObserver<AeduResponse<T>>() {
            @Override
            public void onSubscribe(Disposable d) {
                task.disposable = d;
            }

            @Override
            public void onSuccess(AeduResponse<T> response) {
                tasks.remove(task);
                if(response.succeed()){
                    if(dataCallback !=null) {
                        dataCallback.call(response.data);
                    }
                }
                if(errorCallback!=null){
                    errorCallback.call(response);
                }
            }

            @Override
            public void onError(Throwable e) {
                Echo.INSTANCE.api(e.toString());
                if(errorCallback!=null){
                    AeduResponse aeduResponse =new AeduResponse();
                    aeduResponse.errorCode = -1;
                    errorCallback.call(aeduResponse);
                }
                tasks.remove(task);
            }
        };
        task.singleObserver = singleObserver;
        tasks.add(task);
        task.single.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(task.singleObserver);
    }

    public static void taskStatus(){

    }
}
