/*
 * Adds no fields or behaviour of its own and exists only as a distinct LogItem subtype.
 */
package cn.norrozo.rrt.data.bean;

public class CollectionLog extends LogItem {
}
