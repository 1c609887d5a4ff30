/*
 * Builds the album list for an image picker from the device's MediaStore. getImageItems reads the
 * external image rows, sorted by bucket name and then newest first. bucketsGrouped drops rows
 * whose file is missing, tiny or not an image, and groups the rest by directory name. It then puts
 * a synthetic "all images" bucket, which shows the camera entry, at the front of the list.
 */
package cn.norrozo.rrt.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import cn.norrozo.rrt.utils.camera.Bucket;
import cn.norrozo.rrt.utils.camera.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ImageStore {

    //排序规则，按时间降序，所有图，按bucket分组。
    public static List<Bucket> bucketsGrouped(Context context) {
        List<Bucket> bucketList = new ArrayList<>();

        List<ImageItem> itemList = getImageItems(context, true);
        List<String> buckets = new ArrayList<>();
        List<ImageItem> all = new ArrayList<>();

        // Holds the bucket that was created last, and each kept row is added to it. Correct
        // grouping therefore relies on rows of one directory arriving next to each other, which
        // the bucket-name sort in getImageItems provides.
        Bucket bucketModel = null;
        for (ImageItem item : itemList) {
            File file = new File(item.path);

            // Skips a row whose file is gone, is 100 bytes or smaller, or fails
            // StringUtils.isImage. A skipped row goes into neither a bucket nor the all-images
            // list.
            if (!file.exists() || file.length() <= 100 || !StringUtils.isImage(item.path))
                continue;
            if (!buckets.contains(item.dir)) {
                buckets.add(item.dir);
                bucketModel = new Bucket();
                bucketModel.name = item.dir;
                // A bucket takes its id from the first kept image of that directory.
                bucketModel._id = item.bucketId;

                bucketModel.images = new ArrayList<>();
                bucketList.add(bucketModel);
            }

            // bucketModel is non-null from the first kept row onward, since that row always
            // creates a bucket.
            if (null != bucketModel) {
                bucketModel.images.add(item);
                all.add(item);
            }
        }

        Bucket bucket = new Bucket();
        bucket._id = "all_images";
        bucket.name = "所有图片";
        // Sorts all kept images newest first by dateAdded. For example, items added at 300, 100
        // and 200 come out as 300, 200, 100. Per-bucket lists keep the query order, which is also
        // newest first within one bucket name.
        Collections.sort(all, new Comparator<ImageItem>() {
            @Override
            public int compare(ImageItem o1, ImageItem o2) {
                return Long.valueOf(o2.dateAdded).compareTo(o1.dateAdded);
            }
        });
        bucket.images = all;
        // Only this synthetic bucket is flagged to show the camera entry.
        bucket.showCamera = true;

        // Inserted at index 0 so the all-images bucket is always first. When no image passes the
        // filter it is the only bucket, and its list is empty.
        bucketList.add(0, bucket);

        return bucketList;
    }

    //取所有图片，需要分组时先按桶名排序，再按添加时间降序。
    private static List<ImageItem> getImageItems(Context context, boolean withBucket) {
        ContentResolver resolver = context.getContentResolver();
        String[] projection = {};

        List<ImageItem> items = new ArrayList<>();
        // The sort is DATE_ADDED descending. With withBucket set, BUCKET_DISPLAY_NAME ascending
        // comes first, and bucketsGrouped depends on that ordering.
        String sort = MediaStore.Images.Media.DATE_ADDED + " desc";
        if (withBucket)
            sort = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " asc, " + sort;

        Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "", null, sort);
        // An empty or null cursor gives an empty list.
        if (c != null && c.moveToFirst()) {
            do {
                String aBucket = c.getString(c.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                String path = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
                String bucketId = c.getString(c.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                long size = c.getLong(c.getColumnIndex(MediaStore.Images.Media.SIZE));
                long date = c.getLong(c.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));

                // DATE_ADDED is MediaStore's seconds-since-epoch value, and it drives the
                // newest-first sort in bucketsGrouped.
                items.add(new ImageItem(aBucket, path, bucketId, date));
            }
            while (c.moveToNext());
        }

        if (c != null) {
            // The cursor is closed once all rows are read, and also when it had no rows.
            c.close();
        }
        return items;
    }

}
