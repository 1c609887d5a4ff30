package cn.norrozo.rrt.ui.desk;

public interface HttpResponse<T>{
    void onSuccess(T o);
}
