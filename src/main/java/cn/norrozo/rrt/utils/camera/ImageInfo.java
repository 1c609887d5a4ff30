/*
 * Holds one image's paths, server ids and screen flags, and carries them between screens either by
 * Java serialization or through a Parcel. For a Parcel, the reading constructor and writeToParcel
 * must keep the same field order. The decoded bitmap is cached lazily by getBitmap, and it is
 * neither serialized nor parceled, so a copy that crossed screens decodes again on first use.
 * Equality and hashing use only id, filePath and addIcon, so items that differ only in paths,
 * server fields or flags still match in lists and sets.
 */
package cn.norrozo.rrt.utils.camera;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

import cn.norrozo.rrt.utils.BitmapUtil;
import cn.norrozo.rrt.utils.DensityUtil;

/**
 * One picked or shown image: the local file (filePath), the paths it is shown from (path for the
 * thumbnail, bigPath full size), where it went on the server (servicePath, imageName, imageId),
 * and its state in the screens (checked, uploaded, to retry, quoted). addIcon marks the "add"
 * cell of an image grid. Passed between screens as Serializable lists or as Parcelables.
 */
public class ImageInfo implements Serializable, Parcelable {

    public boolean addIcon;
    public boolean upload;

    private int id;
    private String filePath;
    private String path;
    private String bigPath;
    private String servicePath;
    private String imageName;
    private String imageId;
    private boolean check;
    private boolean quote;
    private boolean retry;
    /**
     * Transient, so Java serialization skips it, and writeToParcel leaves it out too; only the
     * instance that decoded the bitmap holds it.
     */
    private transient Bitmap bitmap;

    public ImageInfo() {
    }

    /**
     * Points all three paths at the local file, so a fresh pick is shown from disk until a setter
     * moves path or bigPath elsewhere.
     */
    public ImageInfo(String filePath) {
        this.filePath = filePath;
        this.path = filePath;
        this.bigPath = filePath;
    }

    /**
     * Reads in exactly the order writeToParcel writes; each boolean travels as one byte, where any
     * nonzero value means true, and bitmap starts null.
     */
    protected ImageInfo(Parcel in) {
        addIcon = in.readByte() != 0;
        upload = in.readByte() != 0;
        id = in.readInt();
        filePath = in.readString();
        path = in.readString();
        bigPath = in.readString();
        servicePath = in.readString();
        imageName = in.readString();
        imageId = in.readString();
        check = in.readByte() != 0;
        quote = in.readByte() != 0;
        retry = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the Parcel constructor field for field; a field added in only one of the two,
        // or at a different place, shifts every later read.
        dest.writeByte((byte) (addIcon ? 1 : 0));
        dest.writeByte((byte) (upload ? 1 : 0));
        dest.writeInt(id);
        dest.writeString(filePath);
        dest.writeString(path);
        dest.writeString(bigPath);
        dest.writeString(servicePath);
        dest.writeString(imageName);
        dest.writeString(imageId);
        dest.writeByte((byte) (check ? 1 : 0));
        dest.writeByte((byte) (quote ? 1 : 0));
        dest.writeByte((byte) (retry ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel in) {
            return new ImageInfo(in);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };

    /** The local file decoded to fit the screen, kept once read. */
    public Bitmap getBitmap() {
        if (bitmap == null && !TextUtils.isEmpty(filePath)) {
            // Bounded by the screen size; a null or empty filePath leaves bitmap null, and while
            // it stays null each call tries to decode again.
            bitmap = BitmapUtil.decodeBitmap(filePath, DensityUtil.screenWidth, DensityUtil.screenHeight);
        }
        return bitmap;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getBigPath() {
        return bigPath;
    }

    public void setBigPath(String bigPath) {
        this.bigPath = bigPath;
    }

    public String getServicePath() {
        return servicePath;
    }

    public void setServicePath(String servicePath) {
        this.servicePath = servicePath;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public boolean isQuote() {
        return quote;
    }

    public void setQuote(boolean quote) {
        this.quote = quote;
    }

    public boolean isRetry() {
        return retry;
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }

    public boolean isUpload() {
        return upload;
    }

    public void setUpload(boolean upload) {
        this.upload = upload;
    }

    /** Images are the same when id, file and add-cell flag match (the add cell has id -1 and no file). */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ImageInfo)) return false;
        ImageInfo that = (ImageInfo) o;
        // TextUtils.equals lets two null paths match; for example, two items with id 5 and path
        // a.jpg are equal even if only one has servicePath or check set.
        return id == that.id && addIcon == that.addIcon && TextUtils.equals(filePath, that.filePath);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal items hash alike; id 0, a null path and
        // no add flag give 0.
        return 31 * id + (filePath == null ? 0 : filePath.hashCode()) + (addIcon ? 1 : 0);
    }
}
