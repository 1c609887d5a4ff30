/*
 * Declares no members; ClassNotice creates and returns instances of it.
 */
package cn.norrozo.rrtv4.biz.classnotice;

public class XXXActivity {
}
