/*
 * Shows the current user's orders as a paged list with pull-to-refresh and load-more. index is the
 * 1-based number of the next page to fetch. A refresh resets it to 1, which clears the list when
 * the response arrives. Each non-empty page is appended and advances index. Tapping a row opens
 * OrderDetail for a result, and the returned PayStatus is copied into that row.
 */
package cn.norrozo.rrt.ui.pay;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.pay.OrderAdapter;
import cn.norrozo.rrt.data.bean.OrderModel;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.business.PayFuncation;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.PullToRefreshListView;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.ViewTool;
import cn.norrozo.v1.ui.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单
 */
public class MyOrder extends BaseUMActivity {

    private MyTitler myTitle;
    private PullToRefreshListView myOrderList;
    private TextView noData;

    private int totalCount;   //总数量
    /**
     * Marks results coming back from OrderDetail.
     */
    private final int REQUEST_ORDER_DETAIL = 1;
    private UserModel user;
    private OrderAdapter adapter;
    private List<OrderModel> orders = null;
    /**
     * Advances only after a non-empty page, so a failed or empty request retries the same page.
     */
    private int index = 1;
    private int pageSize = 20;

    @Override
    protected void onCreate() {
        init();
        initView();
        initListener();
    }


    protected void initListener() {
        myTitle.setOnBackListener(this);

        myOrderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Rows with id -1 are skipped; any other id is used directly as an index into
                // orders.
                if (id == -1) return;
                Intent intent = new Intent(MyOrder.this, OrderDetail.class);
                intent.putExtra("detail", (Serializable) orders.get((int) id));
                intent.putExtra("position", id);
                startActivityForResult(intent, REQUEST_ORDER_DETAIL);
            }
        });
        myOrderList.setOnLoadListener(new PullToRefreshListView.OnLoadListener() {

            @Override
            public void onLoad() {
                initData();
            }
        });

        myOrderList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                index = 1;
                initData();
            }
        });
        // Gives the list the page size that initData requests.
        myOrderList.setPageSize(pageSize);
        //显示加载弹窗
        RoundDialog.showRoundProcessDialog(this);
        initData();
    }

    protected void initView() {
        myTitle = (MyTitler) findViewById(R.id.my_order_title);
        myTitle.setTextViewText(getString(R.string.my_order));
        myOrderList = (PullToRefreshListView) findViewById(R.id.my_order_list);
        noData = (TextView) findViewById(R.id.my_order_no_data);

    }

    protected void init() {
        setContentView(R.layout.activity_my_order);

        orders = new ArrayList<OrderModel>();

        // If the user lookup throws, user stays null and initData shows the empty state with -201
        // without sending a request.
        try {
            user = MyApplication.getInstance().getCurrentUser();
        } catch (Exception e) {
        }

    }

    private void initData() {
        if (user != null) {
            PayFuncation business = new PayFuncation(this);
            // The page number and page size are sent as strings.
            business.getOrderList(user.getToken(), String.valueOf(index), String.valueOf(pageSize), new RequestResultCallBack() {
                @Override
                public void onResult(int type, Object obj) {
                    // Closed on every response, whether or not it carries data.
                    RoundDialog.cancelRoundDialog();

                    if (obj != null) {

                        OrderModel.OrderResult model = (OrderModel.OrderResult) obj;

                        totalCount = model.Count;

                        // An empty page finishes the refresh only when it was page 1. showNoData
                        // then keeps the list visible if earlier pages already filled orders.
                        if (model.Count == 0 || model.Items == null || model.Items.size() <= 0) {
                            //没数据
                            if (index == 1) {
                                myOrderList.onRefreshComplete();
                            }
                            myOrderList.onLoadComplete();
                            showNoData(-201);
                        } else {
                            //有数据
                            if (index == 1) {
                                orders.clear();
                                myOrderList.onRefreshComplete();
                            }

                            myOrderList.onLoadComplete();

                            //数据分页
                            index++;

                            orders.addAll(model.Items);

                            showAdapter();


                            if (orders.size() < totalCount) {
                                myOrderList.setResultSize(pageSize);
                            } else {
                                myOrderList.setResultSize(0);
                            }

                            showNoData(type);
                        }

                    } else {
                        // A null result leaves both index and orders unchanged.
                        if (index == 1) {
                            myOrderList.onRefreshComplete();
                        }
                        showNoData(type);
                    }

                }
            });

        } else {
            showNoData(-201);
        }

    }


    /**
     * While orders has items the list stays visible; otherwise the no-data view is shown with
     * isProcess true only for type -201.
     */
    private void showNoData(int type) {
        if (orders != null && orders.size() != 0) {
            //有数据
            noData.setVisibility(View.GONE);
            myOrderList.setVisibility(View.VISIBLE);
        } else {
            //需要显示默认布局
            boolean isProcess = false;
            switch (type) {
                case -200:
                    isProcess = false;
                    break;
                case -201:
                    isProcess = true;
                    break;
                default:
                    break;
            }
            ViewTool.showNoDataView(noData, isProcess, reloadClick);
        }
    }

    //显示订单列表适配器
    private void showAdapter() {
        // The adapter is created once; after that, the same orders list is passed back in and the
        // view is notified.
        if (adapter == null) {
            adapter = new OrderAdapter(this, orders);
            myOrderList.setAdapter(adapter);
        } else {
            adapter.setList(orders);
            adapter.notifyDataSetChanged();
        }
    }

    protected View.OnClickListener reloadClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A retry shows the loading dialog again and requests the current index page.
            RoundDialog.showRoundProcessDialog(MyOrder.this);
            initData();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only OK results that carry data are handled; a missing position or model falls through
        // to super and returns.
        if (data != null && resultCode == RESULT_OK) {
            if (requestCode == REQUEST_ORDER_DETAIL) {
                int position = data.getIntExtra("position", -1);
                OrderModel model = (OrderModel) data.getSerializableExtra("detail");

                if (position == -1 || model == null) {
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
                }

                // Only PayStatus is copied from the returned model; the rest of the cached order
                // is kept as it was.
                OrderModel order = orders.get(position);

                order.PayStatus = model.PayStatus;

                showAdapter();

            }
        }

        // super is called for every result that did not return early above.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
