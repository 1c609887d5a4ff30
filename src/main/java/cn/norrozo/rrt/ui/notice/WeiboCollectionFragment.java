/*
 * Shows the current user's collected school dynamics in a paged list, and lets the user open each
 * one or take it out of the collection. initView builds a NewPullList with pull-to-refresh
 * disabled, attaches a WeiboAdapter and starts the first load. loadData then fetches a page with
 * schoolDynamicCollections, calls detail() on each item and passes the page to pullList.setData.
 * The adapter reuses one WeiboViewHolder per row, and tags each row with its Weibo so a tap on the
 * row opens the detail screen. Removal asks for confirmation and waits for the server reply, then
 * drops the item from both the adapter and the cached "favorite_weibo" list.
 */
package cn.norrozo.rrt.ui.notice;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.AeduAdapter;
import cn.norrozo.rrt.adapter.ImageGridAdapter;
import cn.norrozo.rrt.data.bean.CommentContent;
import cn.norrozo.rrt.data.bean.DynamicCollection;
import cn.norrozo.rrt.data.bean.SchoolDynamic;
import cn.norrozo.rrt.data.bean.TemplateData;
import cn.norrozo.rrt.data.bean.Weibo;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseFragment;
import cn.norrozo.rrt.ui.NewPullList;
import cn.norrozo.rrt.utils.DensityUtil;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.rrt.utils.camera.ImageInfo;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.List;

public class WeiboCollectionFragment extends BaseFragment implements NewPullList.LoadListener{

    public static WeiboCollectionFragment newInstance() {
        WeiboCollectionFragment collectionFragment = new WeiboCollectionFragment();
        return collectionFragment;
    }

    NewPullList<SchoolDynamic> pullList;
    WeiboAdapter adapter;

    @Override
    public void scrolling(boolean scroll) {

    }

    @Override
    public void loadData() {
        // The page index and size are read from pullList when the call is made, so the request
        // always fetches whatever page pullList currently points at.
        activity.http(Network.getNewApi().schoolDynamicCollections(pullList.pageIndex, pullList.pageSize), list -> {
            for (SchoolDynamic o : list) {
                o.detail();
            }
            pullList.setData(list);
        });
    }

    @Override
    protected void init() {
        resLayout = R.layout.fragment_weibo_collection;
    }

    @Override
    protected void initView(View v) {
        // The list is created and given its adapter before startRefresh, so the first loadData
        // result lands in an adapter that is already attached.
        pullList = new NewPullList<>(v, this, true, 10);
        pullList.disableRefresh();
        pullList.setShowEmpty(true);
        adapter = new WeiboAdapter();
        pullList.setAdapter(adapter);
        onScroll(pullList.pullList);
        pullList.startRefresh();
    }

    private class WeiboAdapter extends AeduAdapter<SchoolDynamic> {
        WeiboAdapter() {
            super(activity);
        }

        @Override
        public View getViews(int position, View convertView, ViewGroup parent) {
            WeiboViewHolder holder = null;
            if(convertView == null){
                // On a fresh row the holder is stored under tag_first, and recycled rows get it
                // back from there, so findViewById and the listener setup in the holder
                // constructor run once per row view, not once per bind.
                convertView = activity.getLayoutInflater().inflate(R.layout.item_weibo_collection, null);
                holder = new WeiboViewHolder(convertView);
                convertView.setTag(R.id.tag_first, holder);
            }else{
                holder = (WeiboViewHolder) convertView.getTag(R.id.tag_first);
            }
            SchoolDynamic schoolDynamic = getItem(position);
            // The Weibo is re-tagged on every bind, even for recycled rows, because the holder's
            // row click reads it from tag_second to decide which detail to open.
            convertView.setTag(R.id.tag_second, schoolDynamic.weibo);
            holder.display(schoolDynamic);
            return convertView;
        }
        /**
         * Opens the gallery at index pos over the full image path list; called from a thumbnail
         * tap in showGridImageView.
         */
        void galleryy(List<String> paths, int pos){
            startActivity(activity.gallerySave(pos, paths));
        }
    }

    private class WeiboViewHolder {
        ImageView avatarView;
        TextView labelUserName;
        TextView labelTime;
        TextView labelContent;
        TextView labelThumbCount;
        TextView labelCommentCount;
        /**
         * The thumbnail grid never uses more than this many columns, and imageMaxCount caps how
         * many thumbnails the grid adapter is told to show.
         */
        private int gridColumnCount = 3;
        View containerForward;
        GridView gridImages;
        View containerImage;
        View containerNormal;
        View actionCollectionOff;
        static final int imageMaxCount =9;

        void click(View v){
            // The listener is attached once in the constructor, so it must read the current Weibo
            // from the view tag rather than hold one from an earlier bind.
            Weibo wb = (Weibo) v.getTag(R.id.tag_second);
            wb.toDetail(activity);
        }
        /**
         * Local state changes only inside the callback of cancelCollectDynamic, so the item leaves
         * the list and the "favorite_weibo" cache after the server call returns. The cache is
         * read, edited and written back as a whole list.
         */
        void remove(SchoolDynamic schoolDynamic){
            DynamicCollection dynamicCollection = new DynamicCollection(schoolDynamic.weibo);
            activity.http(Network.getNewApi().cancelCollectDynamic(dynamicCollection), o -> {
                adapter.remove(schoolDynamic);
                List<Weibo> weibos = SharedPreferences.readCache("favorite_weibo", Weibo[].class);
                weibos.remove(schoolDynamic.weibo);
                SharedPreferences.writeCache("favorite_weibo", weibos);
            });
        }

        WeiboViewHolder(View v) {
            avatarView = (ImageView) v.findViewById(R.id.image);
            labelUserName = (TextView) v.findViewById(R.id.name);
            labelTime = (TextView) v.findViewById(R.id.time);
            labelContent = (TextView) v.findViewById(R.id.label_content);
            labelThumbCount = (TextView) v.findViewById(R.id.label_thumb_count);
            labelCommentCount = (TextView) v.findViewById(R.id.label_comment_count);

            containerForward = v.findViewById(R.id.container_forward);
            gridImages = (GridView) v.findViewById(R.id.grid_images);
            containerImage = v.findViewById(R.id.container_images);
            containerNormal = v.findViewById(R.id.container_normal);
            actionCollectionOff = v.findViewById(R.id.action_collection_off);
            actionCollectionOff.setOnClickListener((view)->{
                // The SchoolDynamic comes from the tag that display sets on every bind, so a
                // recycled row removes the item it is currently showing.
                SchoolDynamic tag = (SchoolDynamic) view.getTag(R.id.tag_first);
                activity.noticeWithCancel("确定删除收藏？", ()->{
                    remove(tag);
                });
            });
            v.setOnClickListener(this::click);
        }

        private void showGridImageView(List<String> vals) {
            int size = vals.size();
            containerImage.setVisibility(View.VISIBLE);
            gridImages.setVisibility(View.VISIBLE);

            // Rows are size divided by 3, rounded up, then capped at 3. For example, 7 images give
            // 7 / 3 + 1 = 3 rows, 4 images give 2 rows, and 12 images still give 3 rows.
            int rows = size % gridColumnCount != 0 ?
                    size / gridColumnCount + 1
                    : size / gridColumnCount;
            int limitRows = 3;
            if (rows > limitRows) {
                rows = limitRows;
            }

            // Adds 8dp on each side of the grid height, on top of the cells and the gaps between
            // them.
            int padding = DensityUtil.dp2px(8) * 2;
            // Columns are the smaller of the image count and 3, so 1 image fills one wide column,
            // 2 images use two columns, and 3 or more use three.
            int columnCount = vals.size() > gridColumnCount
                    ? gridColumnCount : vals.size();

            int spacing = 0;
            // A single column gets no spacing; two columns are spaced a little wider than three.
            if (columnCount == 2) {
                spacing = DensityUtil.dp2px(2f);
            } else if (columnCount == 3) {
                spacing = DensityUtil.dp2px(1.5f);
            }
            gridImages.setVerticalSpacing(spacing);
            gridImages.setHorizontalSpacing(spacing);

            //horizontal padding
            int horizontalPadding = DensityUtil.dp2px(10f);

            //calc the item image size
            int imageWidth = (DensityUtil.screenWidth - (columnCount - 1) * spacing - horizontalPadding * 2) / columnCount;

            gridImages.setNumColumns(columnCount);
            // Height is rows times imageWidth, plus the gaps between rows, plus padding. For
            // example, 5 images give 2 rows and 3 columns, so the height is 2 × imageWidth + one
            // spacing + 16dp.
            RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, imageWidth * rows + spacing * (rows - 1) + padding);
            gridImages.setLayoutParams(mLayoutParams);

            List<ImageInfo> imageInfos = new ArrayList<>();
            // Every image is converted, even past imageMaxCount, so the gallery opened from any
            // thumbnail pages through the whole set while the grid shows at most maxSize cells.
            for (int i = 0; i < size; i++) {
                String localPath = StringUtils.nmapiFilePath(StringUtils.removeThumb(vals.get(i)));
                ImageInfo imageInfo = new ImageInfo(localPath);
                imageInfo.setUpload(true);
                imageInfos.add(imageInfo);
            }

            int maxSize = size > imageMaxCount ? imageMaxCount : size;

            gridImages.setAdapter(new ImageGridAdapter(activity, imageInfos, imageWidth, maxSize, activity.glide));
            gridImages.setOnItemClickListener((parent, view, position, id) -> {
                // An item id of -1 is ignored; any other id is used as the gallery's start index.
                if (id != -1L) {
                    List<String> stringList = new ArrayList<>();
                    for (ImageInfo imageInfo : imageInfos) {
                        stringList.add(imageInfo.getFilePath());
                    }
                    adapter.galleryy(stringList, (int) id);
                }
            });
        }
        /**
         * Binds one collected item. Content text, counters and the forward-or-normal layout are
         * each chosen from the Weibo's kind, and every view is set in both branches because rows
         * are recycled.
         */
        void display(SchoolDynamic root){
            Weibo wb = root.weibo;
            GlideTools.avatar(glide, avatarView, wb.userId);
            labelUserName.setText(wb.userName);
            labelTime.setText(wb.dateTime);
            // The collection-off button reads this tag when tapped, so it must be refreshed on
            // every bind.
            actionCollectionOff.setTag(R.id.tag_first, root);
            String content = "";

            // Forwards show the template summary, class posts show the body, and log or photo
            // dynamics are built from template fields. Any other kind is left as an empty string.
            if (wb.isUserForward()) {
                content = wb.templateData.summary;
            }else if (wb.fromClass()) {
                content = wb.body;
            }else{

                TemplateData templateData = wb.templateData;
                if (wb.isUserDynamicLog()) {
                    content = StringUtils.format("%s\n%s", templateData.title, templateData.summary);

                } else if (wb.isUserPhotoDynamic()) {
                    // The photo case reads as: author, album name and photo count, joined into a
                    // sentence saying the author uploaded that many photos to that album.
                    content = StringUtils.format("%s在相册%s中上传了%d张照片", templateData.author, templateData.albumname, templateData.photocount);
                }
            }
            labelContent.setTag(R.id.tag_second, wb);
            labelContent.setTag(R.id.tag_first, content);
            labelContent.setText(content);

            int thumbCount = wb.praiseCount;
            // The counter is hidden only when there are no praise users and the count is zero or
            // less. If praiseUsers is non-empty it is shown even with a count of 0.
            if(wb.praiseUsers.isEmpty() && thumbCount <= 0){
                labelThumbCount.setVisibility(View.GONE);
            }else{
                labelThumbCount.setVisibility(View.VISIBLE);
                labelThumbCount.setText(String.valueOf(thumbCount));
            }
            List<CommentContent> comments = wb.commentCentent;
            // The comment count is the size of the comment list carried with the Weibo, not a
            // separate counter field.
            if(comments.isEmpty()){
                labelCommentCount.setVisibility(View.GONE);
            }else{
                labelCommentCount.setVisibility(View.VISIBLE);
                labelCommentCount.setText(String.valueOf(comments.size()));
            }

            // A forward shows the template title and summary with at most one cropped image, the
            // first URL. A normal post shows the multi-image grid instead.
            if(wb.isUserForward()){
                containerForward.setVisibility(View.VISIBLE);
                containerNormal.setVisibility(View.GONE);
                ImageView image = (ImageView) containerForward.findViewById(R.id.image_forward);
                TextView labelForwardTitle = (TextView) containerForward.findViewById(R.id.label_forward);
                labelForwardTitle.setText(wb.templateData.title);
                TextView labelForward = (TextView) containerForward.findViewById(R.id.label_forward_title);
                labelForward.setTag(R.id.tag_second, wb);
                labelForward.setTag(R.id.tag_first, wb.templateData.summary);
                labelForward.setText(wb.templateData.summary);
                if (!wb.imagesUrl.isEmpty()) {
                    image.setVisibility(View.VISIBLE);
                    GlideTools.crop(activity.glide, image, wb.imagesUrl.get(0));
                } else {
                    image.setVisibility(View.GONE);
                }
            }else{
                containerForward.setVisibility(View.GONE);
                containerNormal.setVisibility(View.VISIBLE);
                if (!wb.imagesUrl.isEmpty()) {
                    showGridImageView(wb.imagesUrl);
                } else {
                    // Both image views are hidden here because a recycled row may still be showing
                    // the grid from an earlier item.
                    containerImage.setVisibility(View.GONE);
                    gridImages.setVisibility(View.GONE);
                }
            }
        }
    }
}
