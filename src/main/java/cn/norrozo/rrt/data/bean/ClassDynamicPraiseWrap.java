/*
 * Pairs a list of class dynamic praises with a single isPraise flag, held together as one
 * serializable value.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;
import java.util.List;

public class ClassDynamicPraiseWrap implements Serializable {
    public boolean isPraise;
    public List<ClassDynamicPraise> list;
}
