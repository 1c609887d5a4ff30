/*
 * Shows three linked wheels for province, city and district at the bottom of the screen and
 * reports the chosen district to an OnSelectAreaListener. Area lists come from a DbUtil cache
 * keyed by request URL, or else from ContactFunction over the network. Every result passes through
 * areaJudge, which advances scrollType one level and hands the data to updateData. updateData
 * fills that level's wheel, resets it to its first entry and calls lowerLevel, which requests the
 * children of that first entry, so one load cascades down to districts. Scrolling the province or
 * city wheel restarts this cascade from the level below.
 */
package cn.norrozo.rrt.ui.widget.dialog;

import android.content.Context;
import android.kankan.wheel.widget.OnWheelChangedListener;
import android.kankan.wheel.widget.OnWheelScrollListener;
import android.kankan.wheel.widget.WheelView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import cn.norrozo.rrt.adapter.AreaAdapter;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.AreaModel;
import cn.norrozo.rrt.data.bean.CacheModel;
import cn.norrozo.rrt.data.business.ContactFunction;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.utils.DbUtil;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区选择上的dialog
 *
 */
public class AreaDialog extends BaseDialog implements OnWheelScrollListener,
        OnWheelChangedListener, View.OnClickListener {

    WheelView wheelProvince;
    WheelView wheelCity;
    WheelView wheelDistricts;
    /**
     * Latest loaded entries for each level, held in the same order as the wheel items, so a wheel
     * index maps directly to an entry.
     */
    List<AreaModel> areaProvinces;
    List<AreaModel> areaCitys;
    List<AreaModel> areaDistricts;
    /**
     * Province whose children were last requested; when that province has no lower level it is
     * reused as the only city and the only district.
     */
    private AreaModel areaProvinceModel;
    /**
     * City whose children were last requested; it becomes the only district when that city has no
     * districts.
     */
    private AreaModel areaCityModel;
    AreaAdapter adapterProvince;
    AreaAdapter adapterCity;
    AreaAdapter adapterDistricts;


    /**
     * Updated by onChanged and reset to 0 whenever a level is refilled; the save button reads the
     * wheels directly instead.
     */
    private int indexProvince;
    private int indexCity;
    private int indexDistricts;

    private OnSelectAreaListener onSelectAreaListener;

    DbUtil dbUtil;
    /**
     * Values of scrollType; before a request it names the level above the one being fetched, and
     * areaJudge moves it down one step when the result arrives.
     */
    public final int DEFAULT = 0;
    public final int PROVINCE = 1;
    public final int CITY = 2;
    public final int DISTRICTS = 3;

    /**
     * True from the start of each initAreaData until its result reaches areaJudge; it starts true,
     * so both buttons do nothing until the first list has loaded.
     */
    private boolean isLoading = true;
    private boolean isScroll = false;
    private int scrollType = DEFAULT;
    /**
     * Set by onChanged; only a scroll that really moved the selection triggers a reload when
     * scrolling finishes.
     */
    private boolean isChangeScroll = false;

    public AreaDialog(Context context, int win_width, int win_height) {
        super(context, win_width, win_height);
    }

    public AreaDialog(Context context) {
        super(context);
    }

    @Override
    protected void loadingDialog(View view) {

        wheelProvince = (WheelView) view.findViewById(R.id.province);
        wheelCity = (WheelView) view.findViewById(R.id.city);
        wheelDistricts = (WheelView) view.findViewById(R.id.district);

        // Binds the adapters created in initLayout; later loads swap their contents through
        // setAreas, so the wheels never need rebinding.
        initViewAdapter();

        wheelProvince.addChangingListener(this);
        wheelProvince.addScrollingListener(this);
        wheelCity.addChangingListener(this);
        wheelCity.addScrollingListener(this);
        wheelDistricts.addChangingListener(this);
        wheelDistricts.addScrollingListener(this);
        view.findViewById(R.id.area_cancel).setOnClickListener(this);
        view.findViewById(R.id.area_save).setOnClickListener(this);

    }

    private void initViewAdapter() {
        wheelProvince.setViewAdapter(adapterProvince);
        wheelCity.setViewAdapter(adapterCity);
        wheelDistricts.setViewAdapter(adapterDistricts);
    }


    @Override
    public void showDialog() {
        super.showDialog();
        // Data is fetched only on the first show; later shows reuse the lists already loaded and
        // the wheels' positions.
        if (areaProvinces == null) {
            initAreaData(null);
        }
    }

    @Override
    protected void initLayout() {
        layoutResource = R.layout.area_dialog;
        gravity = Gravity.BOTTOM;
        animas = R.style.bottom_enter_bottom_out;
        // A single blank entry, shared by all three adapters, fills each wheel until real data
        // replaces it.
        List<AreaModel> initData = new ArrayList<AreaModel>();
        AreaModel areaModel = new AreaModel();
        areaModel.AreaCode = "";
        areaModel.AreaName = "";
        initData.add(areaModel);
        adapterProvince = new AreaAdapter(context, initData);
        adapterCity = new AreaAdapter(context, initData);
        adapterDistricts = new AreaAdapter(context, initData);
        isOnTouchOutside = true;
    }


    private void initAreaData(String parentCode) {
        isLoading = true;   // 初始化地区时
        if (dbUtil == null) {
            dbUtil = new DbUtil(context);
        }
        // With no parent code the top-level URL fetches provinces; a code "P" gives GETAREA +
        // "?AreaCode=P" for its children.
        String url = UrlConst.GETAREA;
        if (!TextUtils.isEmpty(parentCode)) {
            url = url + "?AreaCode=" + parentCode;
        }
        AreaModel.ResultAreaModel mResultAreaModel = null;

        // The cache is looked up by the full URL, so each parent code has its own entry; a parse
        // failure simply falls through to the network.
        CacheModel cacheModel = dbUtil.find(url);
        if (cacheModel != null && !TextUtils.isEmpty(cacheModel.data)) {
            try {
                mResultAreaModel = JasonParsons.parseToObject(cacheModel.data, AreaModel.ResultAreaModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cached data is used only if it parsed, has st equal to 0 and a non-null msg; anything
        // else triggers a network request.
        if (mResultAreaModel != null && mResultAreaModel.st == 0 && mResultAreaModel.msg != null) {// 本地有数据
            areaJudge(mResultAreaModel);
        } else {

            ContactFunction mContactFunction = new ContactFunction(context);
            mContactFunction.getArea(url, new RequestResultCallBack() {

                @Override
                public void onResult(int code, Object object) {
                    // The result is cast without checking; a null object reaches areaJudge, which
                    // treats it as "no lower level".
                    areaJudge((AreaModel.ResultAreaModel) object);
                }
            });
        }

    }

    /**
     * Requests the children of the first entry in the list just filled. It acts only when
     * scrollType is PROVINCE or CITY, so after districts load, code stays "-1" and the cascade
     * stops.
     */
    private void lowerLevel() {
        String code = "-1";
        if (scrollType == PROVINCE) {// 当前滚动操作是省级 , 获取地区 , 下级地区信息 城市列表
            if (areaProvinces == null || areaProvinces.size() == 0) {
                code = "-1";
            } else {
                areaProvinceModel = areaProvinces.get(0);
                code = areaProvinces.get(0).AreaCode;
            }
        } else if (scrollType == CITY) {
            if (areaCitys == null || areaCitys.size() == 0) {
                code = "-1";
            } else {
                areaCityModel = areaCitys.get(0);
                code = areaCitys.get(0).AreaCode;
            }
        }

        // 如果下级有是地级则 ： 地区 ，区县 用上级，code = “-1”
        if (!"-1".equals(code)) {
            initAreaData(code);
        }
    }

    /**
     * Steps scrollType down one level per result, DEFAULT to PROVINCE to CITY to DISTRICTS;
     * DISTRICTS stays put, because a district result needs no further level.
     */
    private void areaJudge(AreaModel.ResultAreaModel mResultAreaModel) {
        isLoading = false;
        if (scrollType == DEFAULT) {
            scrollType = PROVINCE;
        } else if (scrollType == PROVINCE) {
            scrollType = CITY;
        } else if (scrollType == CITY) {
            scrollType = DISTRICTS;
        }

        if (mResultAreaModel != null) {
            updateData(mResultAreaModel);
        } else {  // 没有下级
            // A null result at city level means the province has no subdivisions, so the province
            // itself fills both the city and district wheels.
            if (scrollType == CITY) {
                areaCitys = new ArrayList<AreaModel>();
                areaCitys.add(areaProvinceModel);
                changeAdapterCity();  // 滚轮选择回默认
                areaDistricts = new ArrayList<AreaModel>();
                areaDistricts.add(areaProvinceModel);
                changeAdapterDistricts(); // 滚轮选择回默认
            }
        }


    }


    /**
     * Fills the wheel for the level that scrollType now names, then continues the cascade. For
     * example, after a province scroll, scrollType is CITY here: the cities are shown and
     * lowerLevel fetches the districts of the first city.
     */
    private void updateData(AreaModel.ResultAreaModel mResultAreaModel) {
        if (scrollType == PROVINCE) {// 当前滚动操作是省级 , 获取地区 , 下级地区信息 城市列表
            if (mResultAreaModel.msg != null && mResultAreaModel.msg.list != null) {
                areaProvinces = mResultAreaModel.msg.list;
            } else {
                areaProvinces = null;
            }

            changeAdapterProvince(); // 滚轮选择回默认

        } else if (scrollType == CITY) {
            if (mResultAreaModel.msg != null && mResultAreaModel.msg.list != null) {
                areaCitys = mResultAreaModel.msg.list;
            } else {

                areaCitys = new ArrayList<AreaModel>();
                areaCitys.add(areaProvinceModel);
                changeAdapterCity();  // 滚轮选择回默认
                areaDistricts = new ArrayList<AreaModel>();
                areaDistricts.add(areaProvinceModel);
                changeAdapterDistricts(); // 滚轮选择回默认

                // Nothing lies below this province, so returning here skips lowerLevel and ends
                // the cascade.
                return;
            }
            changeAdapterCity(); // 滚轮选择回默认
        } else if (scrollType == DISTRICTS) {
            if (mResultAreaModel.msg != null && mResultAreaModel.msg.list != null) {
                areaDistricts = mResultAreaModel.msg.list;
            } else {
                areaDistricts = new ArrayList<AreaModel>();
                // A city without districts is shown as its own single district.
                areaDistricts.add(areaCityModel);
            }
            changeAdapterDistricts(); // 滚轮选择回默认
        }

        lowerLevel();
    }

    /**
     * Each changeAdapter method swaps in the new list and moves its wheel back to the first item,
     * so the selection never points past the end of the new list.
     */
    private void changeAdapterProvince() {
        adapterProvince.setAreas(areaProvinces);
        adapterProvince.notifyDataSetChanged();
        indexProvince = 0;
        wheelProvince.setCurrentItem(indexProvince);
    }

    private void changeAdapterCity() {
        adapterCity.setAreas(areaCitys);
        adapterCity.notifyDataSetChanged();
        indexCity = 0;
        wheelCity.setCurrentItem(indexCity);
    }

    private void changeAdapterDistricts() {
        adapterDistricts.setAreas(areaDistricts);
        adapterDistricts.notifyDataSetChanged();
        indexDistricts = 0;
        wheelDistricts.setCurrentItem(indexDistricts);
    }


    public void setOnSelectAreaListener(OnSelectAreaListener onSelectAreaListener) {
        this.onSelectAreaListener = onSelectAreaListener;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Records whether this change moved the selection at all; onScrollingFinished reads it.
        isChangeScroll = !(oldValue == newValue);
        if (wheel == wheelProvince) {
            indexProvince = newValue;
        } else if (wheel == wheelCity) {
            indexCity = newValue;
        } else if (wheel == wheelDistricts) {
            indexDistricts = newValue;
        }
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {
        isScroll = true;
    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
        isScroll = false;
        if (isChangeScroll) {
            int nowIndex = 0;
            if (wheel == wheelProvince) {
                nowIndex = indexProvince;
                scrollType = PROVINCE;
                // Setting scrollType to PROVINCE first makes the coming result fill the city
                // wheel, then districts through lowerLevel.
                areaProvinceModel = areaProvinces.get(nowIndex);
                updateAreaData(wheel, nowIndex);

            } else if (wheel == wheelCity && !(isLoading && scrollType == PROVINCE)) {
                nowIndex = indexCity;
                scrollType = CITY;
                if (areaCitys != null) {
                    areaCityModel = areaCitys.get(nowIndex);
                    updateAreaData(wheel, nowIndex);
                }
            } else if (wheel == wheelDistricts) {
                nowIndex = indexDistricts;
                scrollType = DISTRICTS;
            }
        }

    }

    /**
     * update data
     *
     * @param wheel
     * @param nowIndex
     */
    private void updateAreaData(WheelView wheel, int nowIndex) {

        AreaAdapter adapter = (AreaAdapter) wheel.getViewAdapter();
        if (adapter != null) {
            List<AreaModel> list = adapter.getAreas();
            // The selected entry is taken from the adapter's own list, and its AreaCode becomes
            // the parent code of the next request.
            AreaModel selAreaModel = list.get(nowIndex);
            initAreaData(selAreaModel.AreaCode);
        }

    }


    public interface OnSelectAreaListener {
        void onSelectArea(AreaModel areaModel);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.area_cancel) {
            // Both buttons are ignored while a wheel is moving or a list is loading, so a
            // half-updated set of lists cannot be saved.
            if (!isScroll && !isLoading) {
                dismissDialog();
            }
        } else if (id == R.id.area_save) {
            if (!isScroll && !isLoading) {
                dismissDialog();
                AreaModel areaModel;
                // The current items are read from the wheels themselves, not from the index
                // fields, so the selection shown on screen is the one saved.
                int indexProvince = wheelProvince.getCurrentItem();
                int indexCity = wheelCity.getCurrentItem();
                int indexDistricts = wheelDistricts.getCurrentItem();
                String pronvince = areaProvinces.get(indexProvince).AreaName;
                String city = areaCitys.get(indexCity).AreaName;
                AreaModel district = areaDistricts.get(indexDistricts);
                // The listener gets a new entry with the district's code and the full name, for
                // example "A-B-C"; the listed entries keep their own names.
                areaModel = new AreaModel();
                areaModel.AreaCode = district.AreaCode;
                areaModel.AreaName = pronvince + "-" + city + "-" + district.AreaName;
                if (onSelectAreaListener != null) {
                    onSelectAreaListener.onSelectArea(areaModel);
                }
            }

        }
    }

    @Override
    protected void dialogWindow(Window win) {
        win.setBackgroundDrawableResource(R.drawable.transparent_white);     //  中间白色带弧度 , 其他透明
    }
}
