/*
 * Receives the single result value of an asynchronous database operation.
 */
package cn.norrozo.rrt.data.db;

public interface DataCallback<T> {
    void call(T t);
}
