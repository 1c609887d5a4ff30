/*
 * Carries a class archive and a school log side by side; nothing here requires exactly one of them
 * to be set.
 */
package cn.norrozo.rrt.data.bean;

public class DynamicDetaill {

    public ClassArchive classArchive;

    public SchoolLog schoolArchive;
}
