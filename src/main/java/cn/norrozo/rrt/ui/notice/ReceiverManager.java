/*
 * Declares no members; the private constructor prevents instantiation from other classes.
 */
package cn.norrozo.rrt.ui.notice;

public final class ReceiverManager {

    private ReceiverManager() {
    }
}
