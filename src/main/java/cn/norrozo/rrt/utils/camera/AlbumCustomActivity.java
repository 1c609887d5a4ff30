/*
 * Lets the user pick up to a set number of gallery images, grouped by folder, and returns them to
 * the caller. Both the folder list and pages of image records are loaded on background threads,
 * and each result is posted to `handler`, which updates the lists and adapters on the UI thread.
 * `isLoading` is set before an image load starts and cleared in `handler`. While it is set, folder
 * switches and extra page loads are ignored. When the user switches folders, the images already
 * loaded are stored in `maps` under the old folder name, so switching back can reuse them without
 * a new query.
 */
package cn.norrozo.rrt.utils.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.utils.DipAndPx;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class AlbumCustomActivity extends Activity implements View.OnClickListener {

	/**
	 * 返回选中图片的键
	 */
	public static final String DATA = "data";

	/**
	 * 最大可选择图片数量的键
	 */
	public static final String MAX_CHECKED_COUNT = "max_checked_count";

	/**
	 * 最大可选择图片数量
	 */
	private final int MAX_DEFAULT = 4;

	/**
	 * Message codes that tell `handler` whether `msg.obj` holds a page of images or the list of
	 * folders.
	 */
	private int RESULT_IMAGE_INFOS = 0x000;
	private int RESULT_BUCKET_DISPLAY = 0x001;

	/**
	 * 相册列表
	 */
	private GridView ablumCustom;

	/**
	 * 完成
	 */
	private TextView submitComplete;

	/**
	 * 选择图片文件夹列表
	 */
	private ListView folderList;

	/**
	 * 文件夹列表外层布局
	 */
	private RelativeLayout folderLayout;

	/**
	 * 相册名称
	 */
	private TextView folderNameSelect;

	/**
	 * 顶部标题
	 */
	private MyTitler myTitler;

	/**
	 * 每条的宽
	 */
	private int itemWidth;

	/**
	 * 缓存，用来暂时存放数据
	 */
	private TreeMap<String, List<ImageInfo>> maps = new TreeMap<String, List<ImageInfo>>();

	/**
	 * 图片列表适配器数据源
	 */
	private List<ImageInfo> adapterImageInfos = new ArrayList<ImageInfo>();
	private AlbumCustomAdapter adapter;

	/**
	 * 最大可选数量
	 */
	private int maxCheckedCount = MAX_DEFAULT;

	/**
	 * 文件夹列表适配器数据源
	 */
	private List<BucketDisplay> folderImageInfos = new ArrayList<BucketDisplay>();
	private FolderAdapter folderAdapter;

	/**
	 * 记录图片文件夹名称
	 */
	private String bucketDisplayName = "";

	/**
	 * 记录上次加载到那个ID
	 */
	private int imageId = -1;

	/**
	 * 是否正在加载数据
	 */
	private boolean isLoading;

	/**
	 * 是否切换文件夹了
	 */
	private boolean isChangeFolder;

	private CameraUtils cameraUtils;

	private BitmapUtils bitmapUtils;

	/**
	 * 当前文件夹的图片是否已全部加载
	 */
	private boolean isLoadFull;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_custom);
		// A caller that passes no limit gets `MAX_DEFAULT` (4). This value must be read before
		// `showAdapter` builds the adapter, because the adapter takes it as a constructor
		// argument.
		maxCheckedCount = getIntent().getIntExtra(MAX_CHECKED_COUNT, MAX_DEFAULT);
		// `init` must run before `initView`, which builds adapters and starts loads that use
		// `cameraUtils` and `bitmapUtils`.
		init();
		initView();
	}

	private void init() {
		if (cameraUtils == null) {
			cameraUtils = new CameraUtils(this);
		}
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(this);
		}
	}

	private void initView() {
		myTitler = (MyTitler) findViewById(R.id.top_title);
		ablumCustom = (GridView) findViewById(R.id.album_custom);
		submitComplete = (TextView) findViewById(R.id.submit_complete);
		folderList = (ListView) findViewById(R.id.folder_list);
		folderLayout = (RelativeLayout) findViewById(R.id.list_layout);
		folderNameSelect = (TextView) findViewById(R.id.folder_name_select);
		// The width must be computed before `showAdapter`, because the adapter sizes every cell
		// from `itemWidth` when it is built.
		reckonItemWidth();
		initListener();
		showAdapter();
		initData();
		initImageInfos();
		// Loads the next page of images when scrolling stops with the last cell visible.
		ablumCustom.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					int totalItem = adapterImageInfos.size();
					//判断最后一张
					int position = totalItem - 1;
					// The grid has one more cell than `adapterImageInfos` because the camera cell
					// sits at position 0. So the last cell's index equals `totalItem`, and
					// `position` (totalItem - 1) is the last image in the list.
					if (view.getLastVisiblePosition() == totalItem) {
						// Finds the total image count of the current folder. The "all images"
						// entry has an empty name, so it matches when `bucketDisplayName` is
						// empty.
						int folderCount = 0;
						for (BucketDisplay display : folderImageInfos) {
							if (TextUtils.isEmpty(bucketDisplayName)
									&& TextUtils.isEmpty(display.name)) {
								// 所有图片
								folderCount = display.count;
								break;
							} else if (!TextUtils.isEmpty(bucketDisplayName)
									&& bucketDisplayName.equals(display.name)) {
								folderCount = display.count;
								break;
							}
						}
						// 已有数量，大于等于，目录图片数量，则不再加载新数据了
						isLoadFull = totalItem >= folderCount ? true : false;
						// 正在加载数据，则不加载新数据了
						// 数据没有加载完，又不是正在加载数据，则加载新数据
						if (!isLoadFull && !isLoading) {
							// The id of the last loaded image is passed with the folder name to
							// the next query. Clearing `isChangeFolder` makes `handler` append the
							// results instead of replacing the list.
							if (adapterImageInfos.size() > 0) {
								// 获取最后一条数据ID
								imageId = adapterImageInfos.get(position).getId();
							}
							isChangeFolder = false;
							initImageInfos();
						}
					}
				}

			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
	}

	/**
	 * 算出每条宽高
	 */
	private void reckonItemWidth() {
		// Splits the screen width into three columns after taking out 5dp on each side and the
		// grid's padding. For example, on a 1080px screen where `dip2px` gives 15 and the padding
		// is 0, the result is (1080 - 30 - 0) / 3 = 350.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int width = displayMetrics.widthPixels;
		int horizontal = DipAndPx.dip2px(this, 5f) * 2;
		int padding = ablumCustom.getPaddingLeft() + ablumCustom.getPaddingRight();
		itemWidth = (width - horizontal - padding) / 3;
	}

	/**
	 * 初始化各种监听器
	 */
	private void initListener() {
		findViewById(R.id.submit_complete).setOnClickListener(this);
		myTitler.setOnBackListener(this);
		folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks are ignored while a load is running, so a late result cannot land in the
				// newly chosen folder.
				if (!isLoading) {
					BucketDisplay folderImageInfo = folderImageInfos.get(position);
					String name = folderImageInfo.name;
					if (TextUtils.isEmpty(name)) {
						folderNameSelect.setText(R.string.all_image);
					} else {
						folderNameSelect.setText(name);
					}
					showHideFolderList();
					// 此处用bucketDisplayName是因为还没有重新赋值，进行缓存
					maps.put(bucketDisplayName, adapterImageInfos);
					bucketDisplayName = name;
					isChangeFolder = true;
					// Resets the paging id so the new folder is read from its first image.
					imageId = -1;
					updateData(name);
				}
			}
		});
		folderNameSelect.setOnClickListener(this);
		folderLayout.setOnClickListener(this);
	}

	/**
	 * 显示数据
	 */
	private void showAdapter() {
		// Both adapters are built once and keep pointers to the list objects that exist now. Later
		// changes push the new lists in through `setList`.
		if (adapter == null) {
			adapter = new AlbumCustomAdapter(this, adapterImageInfos, maxCheckedCount, itemWidth, bitmapUtils);
			adapter.setSubmitComplete(submitComplete);
		}

		if (folderAdapter == null) {
			folderAdapter = new FolderAdapter(this, folderImageInfos);
		}

		ablumCustom.setAdapter(adapter);
		folderList.setAdapter(folderAdapter);
	}

	/**
	 * 获取文件夹所有数据
	 */
	private void initData() {
		// Reads the folder summaries off the UI thread. If an exception occurs, nothing is posted
		// and the folder list stays empty.
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					List<BucketDisplay> bucketDisplays = cameraUtils.getBucketDisplayName();
					handler.sendMessage(Message.obtain(handler, RESULT_BUCKET_DISPLAY, bucketDisplays));

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * 获取文件的图片
	 */
	private void initImageInfos() {
		// Set on the calling thread before the worker starts. This way a second scroll or folder
		// click between now and the reply is already blocked.
		isLoading = true;
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					List<ImageInfo> imageInfos = cameraUtils.getImagesByBucketDisplayName(bucketDisplayName, imageId);
					handler.sendMessage(Message.obtain(handler, RESULT_IMAGE_INFOS, imageInfos));
				} catch (Exception e) {
					e.printStackTrace();
					// A failure posts a null page, so `handler` still clears `isLoading` and
					// loading is not stuck.
					handler.sendMessage(Message.obtain(handler, RESULT_IMAGE_INFOS, null));
				}
			}
		}).start();

	}

	private void updateAdapter() {
		// `adapterImageInfos` may have been replaced by a new list object, so it is handed to the
		// adapter again before the refresh.
		adapter.setList(adapterImageInfos);
		adapter.notifyDataSetChanged();
	}

	private void updateFolderAdapter() {
		folderAdapter.setList(folderImageInfos);
		folderAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_complete:
			List<ImageInfo> checkedImageInfos = adapter.getCheckedImageInfos();
			// Completing with nothing selected does nothing and leaves the screen open.
			if (checkedImageInfos.size() != 0) {
				setResult(checkedImageInfos);
				finish();
			}
			break;
		case R.id.folder_name_select:
			showHideFolderList();
			break;
		case R.id.list_layout:
			showHideFolderList();
			break;
		}
	}

	private void setResult(List<ImageInfo> checkedImageInfos) {
		Intent intent = new Intent();
		// The cast works because the adapter creates its selection list as an `ArrayList`. The
		// caller reads the images from the `DATA` extra.
		intent.putExtra(DATA, (ArrayList<ImageInfo>) checkedImageInfos);
		setResult(RESULT_OK, intent);
	}

	private void updateData(String name) {
		List<ImageInfo> cacheImageInfos = maps.get(name);
		// A folder that is cached with at least one image is shown straight away. If the folder is
		// not cached, or its cached list is empty, it is loaded again.
		if (cacheImageInfos != null && cacheImageInfos.size() != 0) {
			adapterImageInfos = cacheImageInfos;
			updateAdapter();
		} else {
			initImageInfos();
		}
	}

	/**
	 * 显示或者隐藏 相册列表
	 */
	private void showHideFolderList() {
		// To hide, the list is animated out, and the outer layout is set to GONE only when the
		// exit animation ends. To show, nothing happens until the folder list has loaded.
		if (folderLayout.getVisibility() == View.VISIBLE) {
			folderList.setVisibility(View.GONE);
			folderHideAnimaion();
		} else {
			if (folderImageInfos == null || folderImageInfos.size() == 0) {
				return;
			}
			folderLayout.setVisibility(View.VISIBLE);
			folderList.setVisibility(View.VISIBLE);
			folderShowAnimaion();
		}
	}

	/**
	 * 列表显示动画
	 */
	private void folderShowAnimaion() {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_enter);
		folderList.setAnimation(animation);
		animation.start();
	}

	/**
	 * 列表隐藏动画
	 */
	private void folderHideAnimaion() {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_exit);
		folderList.setAnimation(animation);
		animation.start();
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The outer layout is hidden here, not in `showHideFolderList`, so it stays
				// visible until the exit animation finishes.
				folderLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 处理后台线程加载的图片和文件夹数据
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == RESULT_IMAGE_INFOS) {
				List<ImageInfo> resultImageInfos = (List<ImageInfo>) msg.obj;
				// An empty page resets isLoading and returns.
				if (resultImageInfos == null || resultImageInfos.size() == 0) {
					// After a folder switch that returns no images, the grid is cleared so the old
					// folder's images are not left on screen.
					if (isChangeFolder) {
						adapterImageInfos = new ArrayList<ImageInfo>();
						updateAdapter();
					}
					isLoading = false;
					return;
				}
				// 切换显示文件夹，重置数据
				if (isChangeFolder) {
					// A folder switch replaces the list with a new one instead of clearing the old
					// one, because the old list may still be cached in `maps`.
					adapterImageInfos = new ArrayList<ImageInfo>();
				}
				// An empty list is replaced by the page itself. Otherwise the page is appended, so
				// scrolling adds more images to the same folder.
				if (adapterImageInfos == null || adapterImageInfos.size() == 0) {
					adapterImageInfos = resultImageInfos;
				} else {
					adapterImageInfos.addAll(resultImageInfos);
				}
				updateAdapter();
				isLoading = false;
			} else if (msg.what == RESULT_BUCKET_DISPLAY) {
				List<BucketDisplay> resultBucketDisplays = (List<BucketDisplay>) msg.obj;
				if (resultBucketDisplays == null || resultBucketDisplays.size() == 0) {
					return;
				}
				// The loaded list becomes the adapter's data, and an "all images" entry is added
				// to it.
				folderImageInfos = resultBucketDisplays;
				// Builds the "all images" entry. It has an empty name, uses the first folder's
				// cover, and its count is the sum of all folder counts. For example, folders with
				// 10 and 5 images give 15.
				BucketDisplay folderImageInfo = new BucketDisplay();
				folderImageInfo.firstUrl = resultBucketDisplays.get(0).firstUrl;
				folderImageInfo.name = "";
				int count = 0;
				for (BucketDisplay display : folderImageInfos) {
					count += display.count;
				}
				folderImageInfo.count = count;
				// Inserted at index 0 so it heads the folder list. The empty name is what the
				// scroll check and folder click use to recognise it.
				folderImageInfos.add(0, folderImageInfo);
				updateFolderAdapter();
			}
			super.handleMessage(msg);
		};
	};
}
