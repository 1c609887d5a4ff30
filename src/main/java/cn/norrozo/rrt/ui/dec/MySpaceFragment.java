/*
 * Shows the current user's space. It is a pull-to-refresh list whose first row is a header with
 * album photos, recent logs and two tabs, followed by one row per dynamic loaded from the network.
 * initView reads the arguments, binds views, and builds the list and adapter. It then shows cached
 * rows and the cached header before starting a feed refresh and a header request. loadData chooses
 * the friends feed or the user's own feed from the addFriend flag, which the header tabs flip
 * through MyAdapter.onTabChanged. Results from posting or from detail screens return through
 * onActivityResult, which either reloads the page or patches single rows in place.
 */
package cn.norrozo.rrt.ui.dec;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.norrozo.rrt.adapter.AeduAdapter;
import cn.norrozo.rrt.adapter.ImageGridAdapter;
import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.DynamicMode;
import cn.norrozo.rrt.data.bean.SdkArticle;
import cn.norrozo.rrt.data.bean.SdkUserHome;
import cn.norrozo.rrt.data.bean.TemplateData;
import cn.norrozo.rrt.data.bean.UserDynamic;
import cn.norrozo.rrt.data.bean.UserSpacePhoto;
import cn.norrozo.rrt.data.bean.Weibo;
import cn.norrozo.rrt.data.post.PraisePost;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.BaseFragment;
import cn.norrozo.rrt.ui.NewPullList;
import cn.norrozo.rrt.ui.manager.RequestCode;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.ui.social.DynamicArticleActivity;
import cn.norrozo.rrt.ui.social.DynamicImageActivity;
import cn.norrozo.rrt.ui.tab.ErrorFragment;
import cn.norrozo.rrt.ui.widget.BasePopupPanel;
import cn.norrozo.rrt.utils.DensityUtil;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.GlideRequests;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.rrt.utils.ListUtils;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.rrt.utils.ViewUtils;
import cn.norrozo.rrt.utils.camera.ImageInfo;
import cn.norrozo.v1.ui.R;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves as the list's load listener through loadData and as the retry listener for the error
 * view. Each feed page and the header arrive asynchronously and are applied on the main thread
 * only while the fragment is active.
 */
public class MySpaceFragment extends BaseFragment implements NewPullList.LoadListener, ErrorFragment.OnRetryClickListener {
	/**
	 * The HeaderHolder and ViewHolder classes call it; each initView replaces it with a new
	 * instance.
	 */
	private MyAdapter adapter;
	/**
	 * Supplies pageIndex and pageSize to both feed requests and decides through isFirstPage
	 * whether a response is cached.
	 */
	private NewPullList<Weibo> pullList;
	/**
	 * Read from the arguments in initView. When true, the header and rows get transparent
	 * backgrounds, white borders and white text, and unselected tabs use white text.
	 */
	private boolean special;
	private DynamicMode mode;
	private MySpaceReport mySpaceReport;
	/**
	 * Set from UserManager in initView. Used in both cache keys, the own-feed request, the header
	 * request and the logs screen.
	 */
	private long userId;
	/**
	 * True selects the friends feed in loadData. It starts true in initView and is rewritten by
	 * MyAdapter.onTabChanged.
	 */
	boolean addFriend;
	final static int imageMaxCount = 9;
	/**
	 * Clicks on the back button's id fall through with no action. Only the right image opens the
	 * post menu, anchored to the clicked view.
	 */
	View.OnClickListener titleClick = v -> {
		int id = v.getId();
		if(R.id.action_title_back != id) {
			if(R.id.action_right_image == id) {
				titleMenu(v);
			}
		}
	};
	/**
	 * Creates the popup on first use and then reuses it, so each call toggles the same panel
	 * between shown and dismissed.
	 */
	private void titleMenu(View anchor) {
		if(popup == null) {
			View view = LayoutInflater.from(activity).inflate(R.layout.popup_space, null);
			popup = new Popup(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}

		if (popup.isShowing()) {
			popup.dismiss();
		} else {
			popup.showAsDropDown(anchor);
		}
	}

	/**
	 * The flag travels in the arguments and is read back in initView. A fragment not built through
	 * this method has no arguments, so initView would fail on getArguments().
	 */
	public static MySpaceFragment newInstance(boolean special) {
		MySpaceFragment fragment = new MySpaceFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("special", special);
		fragment.setArguments(bundle);
		return fragment;
	}
	@Override
	protected void init() {
		resLayout = R.layout.fragment_my_space;
	}
	@Override
	protected void initView(View view) {
		special = getArguments().getBoolean("special");
		// The host activity must implement MySpaceReport, or this cast throws ClassCastException.
		mySpaceReport = (MySpaceReport) activity;
		userId = UserManager.INSTANCE.getMyId();
		mode = new DynamicMode().setUserMode();
		findViewById(R.id.action_title_back).setVisibility(View.INVISIBLE);
		ButterKnife.bind(this, view);
		pullList = new NewPullList<>(view, this, true, 10);
		pullList.setShowEmpty(true);
		// The adapter must exist before loadDynamicCache and loadUserHeader run, because both
		// write their data straight into it.
		adapter = new MyAdapter();
		pullList.setAdapter(adapter);
		onScroll(pullList.pullList);
		// The friends feed is chosen first. This matches tabFriendFocused, which MyAdapter's
		// constructor also sets to true.
		addFriend = true;
		// Cached rows appear at once, and the refresh started next replaces them when the first
		// page arrives.
		loadDynamicCache();
		pullList.startRefresh();

		View post = findViewById(R.id.action_title_post);
		post.setOnClickListener(v -> mySpaceReport.postMySpace());
		// In child mode only the post button's drawable changes. Its click still goes to the
		// host's postMySpace.
		if(activity.isChild) {
			post.setBackgroundResource(R.drawable.dynamic_camera_child);
		}
		loadUserHeader();
	}

	public interface MySpaceReport {
		void postMySpace();
	}

    /**
     * Each constant becomes one row of the post popup, in declaration order. id is assigned to the
     * row so popClick can tell which row was tapped, and imageRid is its icon.
     */
    enum Filter {
		image("传照片", R.id.action_log_image, R.drawable.dec_menu_image),
		log("写日志", R.id.action_log_log, R.drawable.dec_menu_log),
		;
		int id;
		String label;
		int imageRid;
		Filter(String label, int id, int imageRid) {
			this.label = label;
			this.id = id;
			this.imageRid = imageRid;
		}
	}
	Popup popup;
	/**
	 * Builds its rows once, when constructed from Filter.values(). The container is emptied first,
	 * so rows from the layout file never mix with the generated ones.
	 */
	class Popup extends BasePopupPanel {
		/**
		 * Dismisses before starting the editor. Both editors receive the same mode and return
		 * under Item_New, which onActivityResult answers by reloading.
		 */
		View.OnClickListener popClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				if(R.id.action_log_image == v.getId()) {
					Intent intent = new Intent(activity, DynamicImageActivity.class);
					intent.putExtra("mode", mode);
					startActivityForResult(intent, RequestCode.Item_New);
				} else if (R.id.action_log_log == v.getId()) {
					Intent intent = new Intent(activity, DynamicArticleActivity.class);
					intent.putExtra("mode", mode);
					startActivityForResult(intent, RequestCode.Item_New);
				}
			}
		};
		public Popup(View contentView, int width, int height, boolean focusable) {
			super(contentView, width, height, focusable);
			LinearLayout container = contentView.findViewById(R.id.container);
			container.removeAllViews();
			List<Filter> actions = new ArrayList<>(Arrays.asList(Filter.values()));
            int index = 0;
            for (Filter action : actions) {
                // Adds a divider after every row except the last. For example, with two actions
                // the first check is 1 < 2 (divider) and the second is 2 < 2 (none).
                boolean showDivider = (++index < actions.size());
                fillAction(container, action, showDivider);
            }
		}

		/**
		 * Inflates one row, tags it with the action's id, and adds a 1dp full-width divider only
		 * when asked.
		 */
		void fillAction(LinearLayout container, Filter action, boolean showDivider) {
			View item = getLayoutInflater().inflate(R.layout.item_space_filter, null);
			item.setId(action.id);
			((ImageView) item.findViewById(R.id.icon)).setImageResource(action.imageRid);
			TextView label = ((TextView) item.findViewById(R.id.label_filter_action));
			label.setText(action.label);
			label.setTextColor(getResources().getColor(R.color.gray_e));
			item.setOnClickListener(popClick);
			container.addView(item);

			if (showDivider) {
				View divider = new View(activity);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(activity, 1f));
				divider.setLayoutParams(params);
				divider.setBackgroundColor(getResources().getColor(R.color.gray_f));
				container.addView(divider);
			}
		}
	}

	@Override
	public void loadData() {
		// Called by NewPullList for each page. The flag is read at call time, so a tab switch
		// followed by a refresh loads the other feed.
		if(addFriend) {
			loadFriendDynamics();
		} else {
			loadMyDynamics();
		}
	}

	/**
	 * Each request appends its start time, and a response is applied only while that time is still
	 * in the list. onTabChanged removes the last entry. For example, tasks [t1], then a switch
	 * leaves [], then a new request adds t2, so a late reply for t1 fails the contains check.
	 */
	List<Long> tasks = new ArrayList<>();
	private void loadMyDynamics() {
		long now = System.currentTimeMillis();
		tasks.add(now);
		// Requests the page of this user's own dynamics. The two trailing 10s are passed as given.
		Network.getSdkDynamicApiV2().sdk_dynamic_user_dynamic_list(userId, pullList.pageIndex, pullList.pageSize, 10, 10)
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new SingleObserver<AeduResponse<List<UserDynamic>>>() {
			@Override
			public void onSubscribe(Disposable d) {
			}

			@Override
			public void onSuccess(AeduResponse<List<UserDynamic>> response) {
				// The reply can arrive after the fragment is gone, so no view is touched unless it
				// is still active.
				if (isActive()) {
					pullList.hideLoading();
					cancelLoading();
					Echo.INSTANCE.api("user dynamics: " + response.toString());
					if (response.succeed() && tasks.contains(now)) {
						List<Weibo> items = new ArrayList<>();
						// Each UserDynamic is wrapped as a Weibo, the same type the rows and
						// header logs use.
						for (UserDynamic item : response.data) {
							items.add(new Weibo(item));
						}
						// Only the first page is cached, and only while addFriend is set, so later
						// pages never overwrite the cached newest page.
						if (pullList.isFirstPage() && addFriend) {
							SharedPreferences.writeCache(cacheKeyForUserLogs(), items);
						}
						pullList.setData(items);
					} else {
						activity.tokenExpired(response);
					}
				}
			}

			@Override
			public void onError(Throwable e) {
			   Echo.INSTANCE.api("user dynamics: " + e);
               if (isActive()) {
                   pullList.hideLoading();
				   cancelLoading();
               }
			}});
	}


	private void loadFriendDynamics() {
		long now = System.currentTimeMillis();
		tasks.add(now);
		// Requests one page of friends' dynamics. It depends only on paging, not on userId.
		Network.getSdkDynamicApiV2().sdk_dynamic_friend_dynamic_list(pullList.pageIndex, pullList.pageSize)
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new SingleObserver<AeduResponse<List<UserDynamic>>>() {
			@Override
			public void onSubscribe(Disposable d) {
			}

			@Override
			public void onSuccess(AeduResponse<List<UserDynamic>> response) {
				if (isActive()) {
					pullList.hideLoading();
					cancelLoading();
					Echo.INSTANCE.api("friend dynamics: " + response.toString());
					if (response.succeed() && tasks.contains(now)) {
						List<Weibo> items = new ArrayList<>();
						for (UserDynamic item : response.data) {
							items.add(new Weibo(item));
						}
						// The first page is cached when the stored userId is not the current user,
						// or when the friends tab is active.
						if (pullList.isFirstPage() && (!UserManager.INSTANCE.isMyself(userId) || addFriend)) {
							SharedPreferences.writeCache(cacheKeyForUserLogs(), items);
						}
						pullList.setData(items);
					} else {
						activity.tokenExpired(response);
					}
				}
			}

			@Override
			public void onError(Throwable e) {
				// Like the own-feed error path, this leaves existing rows untouched and only hides
				// loading.
				if (isActive()) {
					pullList.hideLoading();
					Echo.INSTANCE.api("friend dynamics: " + e);
					cancelLoading();
				}
			}});
	}
    /**
     * Fills the adapter from the stored logs cache, keyed by userId, before any network reply.
     * Nothing is added when the cache is empty.
     */
    private void loadDynamicCache() {
        String cacheKey = cacheKeyForUserLogs();
        if(!TextUtils.isEmpty(cacheKey)) {
            List<Weibo> weibos = SharedPreferences.readCache(cacheKey, Weibo[].class);
            if(!weibos.isEmpty()) {
                cacheUsed = true;
                adapter.addData(weibos);
            }
        }
    }

	/**
	 * Keys are per user. For example, userId 42 gives space_user_header_42, so accounts never
	 * share cached headers.
	 */
	private String cacheKeyForUserHeader() {
		return StringUtils.format("space_user_header_%d", userId);
	}
	private String cacheKeyForUserLogs() {
		return StringUtils.format("space_user_logs_%d", userId);
	}
	/**
	 * Shows the cached header immediately, then requests a fresh one. A successful reply replaces
	 * both the cache and the shown header.
	 */
	private void loadUserHeader() {
        SdkUserHome spaceUser = SharedPreferences.readSingleCache(cacheKeyForUserHeader(), SdkUserHome.class);
        if(null != spaceUser) {
            fillUserHeader(spaceUser);
        }
		Network.getSdkDynamicApiV2().sdk_dynamic_myspace_home(userId, 3, 3)
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new SingleObserver<AeduResponse<SdkUserHome>>() {
			@Override
			public void onSubscribe(Disposable d) {
			}

			@Override
			public void onSuccess(AeduResponse<SdkUserHome> response) {
				Echo.INSTANCE.api("sdk_dynamic_myspace_home input userId:%d, output: %s", userId, response);
				if (isActive()) {
					if(response.succeed()) {
						SdkUserHome user = response.data;
						// logs is rebuilt from articles on every reply. It is the list that
						// showLogs draws and that checkInHeader patches.
						user.logs = new ArrayList<>();
						for (SdkArticle article : user.articles) {
							user.logs.add(new Weibo(article));
						}
						//保存用户缓存数据
						SharedPreferences.writeCache(cacheKeyForUserHeader(), user);
						fillUserHeader(user);
					} else {
						activity.tokenExpired(response);
					}
				}
			}

			@Override
			public void onError(Throwable e) {
			}});
	}

	/**
	 * Storing the header in the adapter and notifying rebuilds row 0, which is the only place the
	 * header is drawn.
	 */
	private void fillUserHeader(SdkUserHome spaceUser) {
	    adapter.setUserSpace(spaceUser);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RequestCode.Item_Detail) {
			if (resultCode == Activity.RESULT_OK) {
				Weibo weibo = (Weibo) data.getSerializableExtra("data");
				adapter.updateItem(weibo);
			}
		} else if (requestCode == RequestCode.Item_New && resultCode == Activity.RESULT_OK) {
			loadUserHeader();
			new Handler().postDelayed(this::loadData, 200L);
		}
	}

	@Override
	public void onRetry() {
	}
	@Override
	public void runOnUIThread(Runnable runnable) {
		activity.runOnUiThread(runnable);
	}

	/**
	 * A new holder is made on every header bind. Clicks reach the adapter through its fragment's
	 * field.
	 */
	class HeaderHolder {
		@BindView(R.id.label_images) TextView actionImages;
        @BindView(R.id.label_weibos) TextView actionWeibos;
        @BindView(R.id.label_logs) TextView actionLogs;
        @BindView(R.id.container_second_block) View containerSecondBlock;
        @BindView(R.id.grid_album) GridView imageGrid;
        @BindView(R.id.album_empty) View albumEmpty;
        @BindView(R.id.container_weibo_list) LinearLayout containerWeiboList;
        @BindView(R.id.container_log_list) LinearLayout containerLogList;
        @BindView(R.id.label_empty) View labelEmpty;
        @BindView(R.id.container_tab_other) View containerTabOther;
        @BindView(R.id.container_tab_me) View containerTabMe;
        @BindView(R.id.container_tab_class) View containerTabClass;
        @BindView(R.id.tab_friend) TextView tabFriend;
        @BindView(R.id.tab_me) TextView tabMe;
        @BindView(R.id.boat_friend) View boatFriend;
        @BindView(R.id.boat_me) View boatMe;
        /**
         * Supplies resources for tab colours. The header also takes glide from it when
         * constructed.
         */
        BaseActivity activity;
		GlideRequests glide;
		/**
		 * Copy of the fragment's special flag. tab uses it to pick the unselected text colour.
		 */
		boolean useSpecial;
		@OnClick(R.id.action_images)
		void onImages() {
			adapter.images();
		}
		@OnClick(R.id.action_logs)
		void onLogs() {
			adapter.thirdItem();
		}
		HeaderHolder(boolean useSpecial, View view, BaseActivity activity) {
			ButterKnife.bind(this, view);
			this.activity = activity;
			glide = activity.glide;
			this.useSpecial = useSpecial;
		}

		/**
		 * Passes false, which onTabChanged negates, so addFriend becomes true and the friends feed
		 * loads.
		 */
		@OnClick(R.id.tab_friend)
		void onTabFriend() {
			adapter.onTabChanged(false);
		}

		/**
		 * Passes true, so addFriend becomes false and loadData switches to the user's own
		 * dynamics.
		 */
		@OnClick(R.id.tab_me)
		void onTabMe() {
			adapter.onTabChanged(true);
		}

		/**
		 * Highlights one tab: the selected text is green_a and its boat view is shown, while the
		 * other tab keeps its space but is invisible. Unselected text is white in special mode and
		 * gray_e otherwise.
		 */
		void tab(boolean addFriend) {
            int redId = activity.getResources().getColor(R.color.green_a);
			int whiteId;
			if(useSpecial) {
				whiteId = Color.WHITE;
			} else {
				whiteId = activity.getResources().getColor(R.color.gray_e);
			}
			if(addFriend) {
				tabFriend.setTextColor(redId);
				tabMe.setTextColor(whiteId);
				boatFriend.setVisibility(View.VISIBLE);
				boatMe.setVisibility(View.INVISIBLE);
			} else {
				tabFriend.setTextColor(whiteId);
				tabMe.setTextColor(redId);
				boatFriend.setVisibility(View.INVISIBLE);
				boatMe.setVisibility(View.VISIBLE);
			}
		}
	}

    /**
     * Holds one dynamic row. getViews creates it once per inflated row, keeps it in the row's tag,
     * and calls display again whenever the row is reused for another item.
     */
    class ViewHolder {

        @BindView(R.id.iv_item_avatar)
        ImageView avatarView;
        @BindView(R.id.tv_item_name)
        TextView labelUserName;
        @BindView(R.id.tv_item_time)
        TextView labelTime;
        @BindView(R.id.tv_item_content)
        TextView labelContent;
        @BindView(R.id.item_iv_container)
        View containerImage;
        @BindView(R.id.item_iv_layout)
        GridView gridImages;
        @BindView(R.id.container_actions)
        View containerActions;
        @BindView(R.id.action_thumb)
        View actionThumb;
        @BindView(R.id.icon_thumb)
        ImageView iconThumb;
        @BindView(R.id.label_thumb_count)
        TextView labelThumbCount;

        @BindView(R.id.yuyou_item_pinglun)
        View actionComment;
        @BindView(R.id.label_comment_count)
        TextView labelCommentCount;
        @BindView(R.id.container_thumb_comment)
        View containerThumbComment;
        @BindView(R.id.container_thumbs)
        View containerThumbs;
        @BindView(R.id.label_thumbs)
        TextView labelThumbs;
        @BindView(R.id.container_comments)
        LinearLayout containerComments;
        @BindView(R.id.divider_thumb_comment)
        View dividerThumbComment;
        @BindView(R.id.container_list_item)
        View containerListItem;
        @BindView(R.id.container_normal)
        View containerNormal;
        @BindView(R.id.container_forward)
        View containerForward;

        /**
         * The tag holds the boxed user id written by display, so display must run before a click.
         * The id goes to the activity's user space screen.
         */
        @OnClick(R.id.iv_item_avatar)
        void onAvatar(View view) {
            long userId = (long) view.getTag(R.id.tag_first);
            adapter.userDetail(userId);
        }

        /**
         * Reads a response from tag_first and a PraisePost from tag_second on the thumbs
         * container, and passes both to the liked-users screen.
         */
        @OnClick(R.id.container_thumbs)
        void onThumbUsers(View view) {
            AeduResponse users = (AeduResponse) view.getTag(R.id.tag_first);
            PraisePost postData = (PraisePost)view.getTag(R.id.tag_second);
            adapter.thumbUsers(users, postData);
        }

        @OnClick(R.id.container_list_item)
        void onContainerListItem(View view) {
            ((Weibo)view.getTag(R.id.tag_first)).toDetail(activity);
        }

		/**
		 * Set by setActivity right after construction in getViews. setBody and showGridImageView
		 * use its glide, so it must be set before display.
		 */
		private BaseActivity activity;
        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        void setActivity(BaseActivity activity) {
            this.activity = activity;
        }

        /**
         * Writes the tags the click handlers read, then fills text, body and counters for the
         * given item.
         */
        void display(Weibo item) {
            avatarView.setTag(R.id.tag_first, item.userId);
            containerListItem.setTag(R.id.tag_first, item);
            labelUserName.setText(item.userName);
            labelTime.setText(item.dateTime);
            setBody(item);
            setThumbComments(item);
        }

        /**
         * Forwards show the forward box with the template title and summary, plus the first image
         * as a cropped thumbnail when any image exists. Otherwise the normal box shows log text as
         * title and summary on two lines, or a photo-upload sentence built from author, album name
         * and photo count.
         */
        private void setBody(Weibo weibo) {
            if(weibo.isUserForward()) {
                containerForward.setVisibility(View.VISIBLE);
                containerNormal.setVisibility(View.GONE);
                ImageView imageForward = containerForward.findViewById(R.id.image_forward);
                TextView labelSourceName = containerForward.findViewById(R.id.label_forward);
                TextView labelForwardTitle = containerForward.findViewById(R.id.label_forward_title);
                TemplateData data = weibo.templateData;
                labelSourceName.setText(data.title);
                labelForwardTitle.setText(data.summary);
                if (!weibo.imagesUrl.isEmpty()) {
                    imageForward.setVisibility(View.VISIBLE);
                    GlideTools.crop(activity.glide, imageForward, weibo.imagesUrl.get(0));
                } else {
                    imageForward.setVisibility(View.GONE);
                }
            } else {
                containerForward.setVisibility(View.GONE);
                containerNormal.setVisibility(View.VISIBLE);
                labelContent.setVisibility(View.VISIBLE);
                TemplateData data = weibo.templateData;
                if(weibo.isUserDynamicLog()) {
                    final String format = "%s\n%s";
                    labelContent.setText(StringUtils.format(format, data.title, data.summary));
                } else if(weibo.isUserPhotoDynamic()) {
                	final String format = "%s在相册%s中上传了%d张照片";
                	String title = StringUtils.format(format, data.author, data.albumname, data.photocount);
                    labelContent.setText(title);
                }
                if (!weibo.imagesUrl.isEmpty()) {
                	showGridImageView(weibo.imagesUrl);
                } else {
                    gridImages.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Sizes the grid to fit the images. For example, with 5 images there are 3 columns, 2 rows
         * and 1.5dp spacing. Each cell is (screenWidth − 3dp − 20dp) / 3 wide, and the grid is 2
         * cells + 16dp + 1.5dp tall.
         */
        private void showGridImageView(List<String> urls) {
            int imageCount = urls.size();
            containerImage.setVisibility(View.VISIBLE);
            gridImages.setVisibility(View.VISIBLE);
            int columnCount = gridColumnCount;
            // Ceiling division by gridColumnCount, capped at three rows. For example, 7 images
            // give 7 / 3 + 1 = 3 rows, and 2 images give 1 row.
            int rowCount = imageCount % columnCount != 0 ? imageCount / columnCount + 1 : imageCount / columnCount;
            if (rowCount > 3) {
                rowCount = 3;
            }
            int dp8 = DensityUtil.dp2px(8f);
            int horizontalPadding = dp8 * 2;
            int verticalPadding = horizontalPadding;
            int horizontalSpace = 0;
            int verticalSpace = 0;
            // A single image gets one column with no spacing. Two images get two columns with 2dp
            // gaps.
            int columns = urls.size() > gridColumnCount ? gridColumnCount : urls.size();
            if (columns == 2) {
                horizontalSpace = DensityUtil.dp2px(2);
            } else if (columns == 3) {
                horizontalSpace = DensityUtil.dp2px(1.5f);
            }
            verticalSpace = horizontalSpace;
            gridImages.setVerticalSpacing(verticalSpace);
            gridImages.setHorizontalSpacing(horizontalSpace);
            int dp10 = DensityUtil.dp2px(10);
            // Removes the gaps between columns and 10dp on each side before sharing the screen
            // width equally.
            int itemWidth = (DensityUtil.screenWidth - horizontalSpace * (columns - 1) - dp10 * 2) / columns;
            gridImages.setNumColumns(columns);
            // The height is a whole number of square cells, plus the top and bottom padding taken
            // from horizontalPadding, plus the gaps between rows.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    itemWidth * rowCount + verticalPadding + verticalSpace * (rowCount - 1));
            gridImages.setLayoutParams(params);
            List<ImageInfo> files = new ArrayList<>();
            // Each URL goes through StringUtils.removeThumb and then StringUtils.nmapiFilePath,
            // and is marked as uploaded.
            for (int index = 0; index < imageCount; index ++) {
                String filePath = StringUtils.nmapiFilePath(StringUtils.removeThumb(urls.get(index)));
                ImageInfo imageInfo = new ImageInfo(filePath);
                imageInfo.setUpload(true);
                files.add(imageInfo);
            }
            int maxCount = 9;
            // At most nine cells are shown, but files keeps every image, so the gallery opened on
            // a tap can page through all of them.
            int showCount = imageCount > maxCount ? maxCount : imageCount;
            gridImages.setAdapter(new ImageGridAdapter(activity, files, itemWidth, showCount, activity.glide));
            gridImages.setOnItemClickListener((parent, view, position, id) -> {
                // A cell id of -1 opens nothing. Any other id is used as the gallery's starting
                // index.
                if (id == -1) {
                    return;
                }
                List<String> imagesUrl = new ArrayList<>();
                for (ImageInfo info : files) {
                    imagesUrl.add(info.getFilePath());
                }
                adapter.galleryy(imagesUrl, (int) id);
            });
        }

        /**
         * The most columns a grid may use, and the divisor for the row count.
         */
        private int gridColumnCount = 3;

        /**
         * Resets the thumb icon and hides the thumbs and comments block on every bind, then
         * updates the two counters.
         */
        private void setThumbComments(Weibo item) {
            iconThumb.setImageResource(R.drawable.dec_thumb);
            containerThumbComment.setVisibility(View.GONE);

            setThumbs(item);
            setComments(item);
        }

        /**
         * Tags the comment action with the item. A zero count hides the label instead of showing
         * 0.
         */
        private void setComments(Weibo item) {
            actionComment.setTag(R.id.tag_first, item);
            containerComments.setVisibility(View.GONE);
            if (item.commentCount == 0) {
                labelCommentCount.setVisibility(View.GONE);
            } else {
                labelCommentCount.setVisibility(View.VISIBLE);
                labelCommentCount.setText(String.valueOf(item.commentCount));
            }
        }

        /**
         * Tags the thumb action with the item. A zero count hides the label, and any other count
         * is shown as digits.
         */
        private void setThumbs(Weibo item) {
            actionThumb.setTag(R.id.tag_first, item);
            containerThumbs.setVisibility(View.GONE);
            if (item.praiseCount == 0) {
                labelThumbCount.setVisibility(View.GONE);
            } else {
                labelThumbCount.setVisibility(View.VISIBLE);
                labelThumbCount.setText(String.valueOf(item.praiseCount));
            }
        }
    }
    /**
     * Used by the header log rows, whose tag_first holds a Weibo. Clicks on views whose tag is
     * anything else do nothing.
     */
    View.OnClickListener adapterClick = v -> {
        Object obj = v.getTag(R.id.tag_first);
        if(obj instanceof Weibo) {
            Weibo data = (Weibo) obj;
            data.toDetail(activity);
        }
    };

    /**
     * Position 0 is the header and feed items start at position 1, so every feed lookup subtracts
     * one.
     */
    private class MyAdapter extends AeduAdapter<Weibo> {
    	public MyAdapter() {
    		super(MySpaceFragment.this.activity);
            int margin = DensityUtil.dp2px(1.5f);
            int dp10 = DensityUtil.dp2px(10);
            // Width of an album cell for three columns: the screen width minus two 1.5dp gaps and
            // 10dp on each side, divided by 3.
            itemWidth = (DensityUtil.screenWidth - margin * 2 - dp10 * 2) / 3;
            // Matches addFriend being true in initView, so the header first highlights the friends
            // tab.
            tabFriendFocused = true;
    	}
    	@Override
    	public int getCount() {
    	    // The extra row is the header, so the header still shows when the feed is empty.
    	    return super.getCount() + 1;
    	}
    	private SdkUserHome userSpace;

        /**
         * The header is stored here and redrawn through notifyDataSetChanged. Until this is first
         * called, userHeader leaves the album and log areas as the layout has them.
         */
        public void setUserSpace(SdkUserHome spaceUser) {
            this.userSpace = spaceUser;
            notifyDataSetChanged();
        }

        int itemWidth;

        /**
         * Shows every album photo at itemWidth. A tap opens the saving gallery at the tapped
         * position, over all the photo paths.
         */
        void showAlbums(GridView imageGrid, List<UserSpacePhoto> urls) {
            List<ImageInfo> infos = new ArrayList<>();
            for (UserSpacePhoto photo: urls) {
                ImageInfo info = new ImageInfo();
                info.setFilePath(photo.path);
                infos.add(info);
            }
            imageGrid.setAdapter(new ImageGridAdapter(activity, infos, itemWidth, infos.size(), activity.glide));
            imageGrid.setOnItemClickListener((parent, view, position, id) -> {
                List<String> imagesUrl = new ArrayList<>();
                for (ImageInfo info : infos) {
                    imagesUrl.add(info.getFilePath());
                }
                startActivity(activity.gallerySave(position, imagesUrl));
            });
        }

        /**
         * The tag serves both adapterClick and the divider check. adapterData.indexOf uses equals,
         * so in a list of three the items at indexes 0 and 1 get a divider and index 2 does not.
         */
        View itemView(Object tag, String title, String dateTime, List<String> imagesUrl, List<? extends Object> adapterData) {
            View item = getLayoutInflater().inflate(R.layout.item_space, null);
            item.setId(R.id.user_home_item);
            item.setTag(R.id.tag_first, tag);
            item.setOnClickListener(MySpaceFragment.this.adapterClick);
            ((TextView) item.findViewById(R.id.tv_item_content)).setText(title);
            ((TextView) item.findViewById(R.id.tv_item_time)).setText(dateTime);
            if(special) {
                item.findViewById(R.id.container_list_item).setBackgroundColor(Color.TRANSPARENT);
                ViewUtils.setFontWhite((TextView) item.findViewById(R.id.tv_item_content));
                ViewUtils.setFontWhite((TextView) item.findViewById(R.id.tv_item_time));
            }
            ImageView imageShare = (ImageView) item.findViewById(R.id.image_weibo);
            // the last item has no divider
            boolean showDivider = adapterData.indexOf(tag) != adapterData.size() - 1;
            item.findViewById(R.id.divider).setVisibility(showDivider ? View.VISIBLE : View.GONE);
            if (imagesUrl != null && !imagesUrl.isEmpty()) {
                imageShare.setVisibility(View.VISIBLE);
                GlideTools.crop(glide, imageShare, imagesUrl.get(0));
                imageShare.setOnClickListener(v -> {
                    startActivity(activity.gallerySave(0, imagesUrl));
                });
            } else {
                imageShare.setVisibility(View.GONE);
            }
            return item;
        }

        /**
         * Always clears the container first, so rebuilding the header never stacks old rows. When
         * the list is empty it adds the empty notice, using title when that is non-empty, and
         * returns true so the caller stops.
         */
        boolean checkEmpty(LinearLayout containerList, List adapterData, String title) {
            containerList.removeAllViews();
            boolean isEmpty = adapterData.isEmpty();
            if (isEmpty) {
                View empty = getLayoutInflater().inflate(R.layout.item_block_empty_other, null);
                if(!TextUtils.isEmpty(title)) {
                    ((TextView) empty.findViewById(R.id.label_notice)).setText(title);
                }
                containerList.addView(empty);
            }
            return isEmpty;
        }

        /**
         * Adds one item view per log in list order, or only the empty notice when there are no
         * logs.
         */
        void showLogs(LinearLayout containerLogList, List<Weibo> adapterData) {
            if(checkEmpty(containerLogList, adapterData, "您还没有上传过日志，赶紧去上传吧！")) return;
            for (Weibo weibo: adapterData) {
                containerLogList.addView(itemView(weibo, weibo.title, weibo.dateTime, weibo.imagesUrl, adapterData));
            }
        }

        @Override
        public View getViews(int position, View convertView, ViewGroup parent) {
            View view = null;
            int itemViewType = getItemViewType(position);
            if(itemViewType == 0) {
                view = getLayoutInflater().inflate(R.layout.include_person_header, null);
                HeaderHolder holder = new HeaderHolder(special, view, activity);
                view.findViewById(R.id.header_user).setVisibility(View.VISIBLE);
				if(null != userSpace) {
					((TextView) view.findViewById(R.id.tv_item_name)).setText(userSpace.userName);
					ImageView avatar = view.findViewById(R.id.avatar_user);
					GlideTools.myAvatar(glide, avatar, DensityUtil.dp2px(56f));
				}
                if(special) {
                    view.findViewById(R.id.divider_a).setBackgroundColor(Color.TRANSPARENT);
                    view.findViewById(R.id.divider_b).setBackgroundColor(Color.TRANSPARENT);
                    view.findViewById(R.id.container_item).setBackgroundColor(Color.TRANSPARENT);
                    view.findViewById(R.id.container_album).setBackgroundResource(R.drawable.border_white_trans);
                    view.findViewById(R.id.container_log).setBackgroundResource(R.drawable.border_white_trans);
                    view.findViewById(R.id.container_tab_other).setBackgroundResource(R.drawable.border_white_trans);
                    view.findViewById(R.id.container_tab_me).setBackgroundResource(R.drawable.border_white_trans);
                    view.findViewById(R.id.action_images).setBackgroundColor(Color.TRANSPARENT);
                    ViewUtils.setFontWhite((TextView) view.findViewById(R.id.label_images));
                    ViewUtils.setFontWhite((TextView) view.findViewById(R.id.label_logs));
                    ViewUtils.setFontWhite((TextView) view.findViewById(R.id.label_shouce));
					((ImageView) view.findViewById(R.id.arrow_album)).setImageResource(R.drawable.arrow_solid_white);
					((ImageView) view.findViewById(R.id.arrow_log)).setImageResource(R.drawable.arrow_solid_white);
                }

                userHeader(holder);
                // The notice in the header shows only while the feed list itself is empty.
                holder.labelEmpty.setVisibility(ListUtils.isEmpty(getList()) ? View.VISIBLE : View.GONE);
            } else {
                ViewHolder holderItem = null;
                // Special styling is applied only when a row is inflated. A recycled row already
                // carries it, because its view type never changes.
                if(convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_user_dynamic, null);
                    holderItem = new ViewHolder(convertView);
                    if(special) {
                        convertView.findViewById(R.id.container_list_item).setBackgroundResource(R.drawable.border_white_trans);
                        convertView.findViewById(R.id.list_divider).setBackgroundColor(Color.TRANSPARENT);
                        convertView.findViewById(R.id.item_iv_container).setBackgroundColor(Color.TRANSPARENT);
                        ViewUtils.setFontWhite((TextView) convertView.findViewById(R.id.tv_item_name));
                        ViewUtils.setFontWhite((TextView) convertView.findViewById(R.id.tv_item_time));
                        ViewUtils.setFontWhite((TextView) convertView.findViewById(R.id.label_forward_title));
                        ViewUtils.setFontWhite((TextView) convertView.findViewById(R.id.label_forward));
                        ViewUtils.setFontWhite((TextView) convertView.findViewById(R.id.reports_count));
                        ViewUtils.setFontWhite((TextView) convertView.findViewById(R.id.tv_item_content));
                    }
                    holderItem.setActivity(activity);
                    convertView.setTag(holderItem);
                } else {
                    holderItem = (ViewHolder) convertView.getTag();
                }
                // Subtracts one for the header row. For example, position 1 shows the list's first
                // item.
                Weibo item = getItem(position - 1);
                holderItem.display(item);
				// The avatar image is loaded by user id after display has set the tag used by
				// avatar clicks.
				GlideTools.avatar(glide, holderItem.avatarView, item.userId);
                view = convertView;
            }
            return view;
        }

		/**
		 * Sets the fixed labels and tab state on each header rebuild. Album and logs are filled
		 * only once a header is available.
		 */
		private void userHeader(HeaderHolder holder) {
			holder.containerTabClass.setVisibility(View.GONE);
			holder.actionImages.setText("我的相册");
			holder.actionWeibos.setVisibility(View.GONE);
			holder.actionLogs.setText("我的日志");
			holder.containerTabMe.setVisibility(View.VISIBLE);
			holder.containerTabOther.setVisibility(View.INVISIBLE);
			holder.tab(tabFriendFocused);
			if(null != userSpace) {
				if(userSpace.photos.isEmpty()) {
					holder.albumEmpty.setVisibility(View.VISIBLE);
					((TextView) holder.albumEmpty.findViewById(R.id.label_notice)).setText("您还没有上传过图片，赶紧去上传吧！");
					holder.imageGrid.setVisibility(View.GONE);
				} else {
					holder.albumEmpty.setVisibility(View.GONE);
					holder.imageGrid.setVisibility(View.VISIBLE);
					showAlbums(holder.imageGrid, userSpace.photos);
				}
				showLogs(holder.containerLogList, userSpace.logs);
			}
		}

		@Override
		public int getItemViewType(int position) {
			// Type 0 is the header at position 0 and type 1 is every feed row. This keeps header
			// views out of convertView reuse for rows.
			return position == 0 ? 0 : 1;
		}
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * Opens the saving gallery at index i over the given paths. It is reached from feed image
		 * grids.
		 */
		void galleryy(List<String> paths, int i) {
			startActivity(activity.gallerySave(i, paths));
		}

		void thumbUsers(AeduResponse users, PraisePost postData) {
			startActivity(new Intent(activity, UserListActivity.class)
			.putExtra("users", users)
			.putExtra("praisePost", postData));
		}

		/**
		 * Opens the album screen for the id from UserManager, with the space mode.
		 */
		void images(){
			Intent intent = new Intent(activity, AlbumGridActivity.class);
			intent.putExtra("userId", UserManager.INSTANCE.getMyId())
					.putExtra("mode", mode);
			startActivity(intent);
		}

		/**
		 * The logs header entry leads here and simply opens the log list.
		 */
		void thirdItem(){
            logs();
		}
		/**
		 * Opens the article list for the stored userId, with the space mode.
		 */
		void logs(){
            Intent intent = new Intent(activity, ArticleColumnListActivity.class);
            intent.putExtra("userId", userId).putExtra("mode", mode);
            startActivity(intent);
		}

        public void userDetail(long userId) {
            activity.toUserSpace(userId);
        }

        boolean tabFriendFocused;

        /**
         * The argument is true for the me tab and false for the friends tab, and both flags store
         * its negation. Dropping the last task makes any pending reply be ignored. Loading then
         * shows and the list refreshes.
         */
        void onTabChanged(boolean addFriend) {
    		MySpaceFragment.this.addFriend = !addFriend;
            tabFriendFocused = !addFriend;
            notifyDataSetChanged();
    		if(!tasks.isEmpty()) {
    			tasks.remove(tasks.size() - 1);
    		}
    		activity.startLoading();
    		pullList.refresh();
        }

        /**
         * Patches the item in the feed and in the header logs. Redraws only if either list held
         * it.
         */
        void updateItem(Weibo item) {
            boolean res = checkInList(item, getList());
            boolean header = checkInHeader(item);
            if(res || header) {
                notifyDataSetChanged();
            }
        }

        /**
         * Header logs are checked only in user mode and only once a header has been loaded.
         */
        private boolean checkInHeader(Weibo item) {
        	boolean res = false;
            if(mode.isUserMode()) {
            	if(null != userSpace) {
            		res = checkInList(item, userSpace.logs);
            	}
            }
        	return res;
        }

        /**
         * Finds the item by equals. A removed item is deleted and an updated one replaces the
         * stored copy. A found item with neither flag still returns true without changing the
         * list.
         */
        private boolean checkInList(Weibo item, List<Weibo> datas) {
            int index = datas.indexOf(item);
            boolean res = false;
            if(index > -1) {
                res = true;
                if(item.removed) {
                    datas.remove(index);
                } else if(item.updated) {
                    datas.set(index, item);
                }
            }
            return res;
        }

    }

}
