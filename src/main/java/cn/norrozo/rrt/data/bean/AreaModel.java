/*
 * Holds a code and a name for a province, city or area; ResultAreaModel wraps a status code and a
 * ContentAreaModel page of them.
 */
package cn.norrozo.rrt.data.bean;

import java.util.List;

/**
 * @description 区域实体
 */
public class AreaModel {

    public String AreaCode;//ProvinceCode or CityCode or AreaCode
    public String AreaName;

    public class ResultAreaModel {
        public int st;
        public ContentAreaModel msg;
    }

    public class ContentAreaModel {
        public int totalCount;
        public int count;
        public List<AreaModel> list;
    }
}
