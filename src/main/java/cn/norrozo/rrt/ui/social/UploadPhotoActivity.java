/*
 * Lets the user collect up to nine photos from the camera or an album, shows them in a grid, and
 * uploads them one at a time as multipart POSTs to a chosen album. Picking goes through
 * cameraUtils: its results come back through onActivityResult into callBack, which appends to
 * imageInfos and calls showImage to redraw. imageInfos is the shared state. The image viewer may
 * replace it with a shorter list, and the background upload writes server names and URLs into its
 * entries. Sending needs at least one image and an album id other than -1. The activity then
 * finishes with RESULT_OK and a DynamicsModel listing the uploaded URLs.
 */
package cn.norrozo.rrt.ui.social;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norrozo.rrt.adapter.CameraAlbumImageAdapter;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.DynamicsModel;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.BitmapUtil;
import cn.norrozo.rrt.utils.DateUtil;
import cn.norrozo.rrt.utils.DipAndPx;
import cn.norrozo.rrt.utils.ViewTool;
import cn.norrozo.rrt.utils.camera.CameraUtils;
import cn.norrozo.rrt.utils.camera.ImageInfo;
import cn.norrozo.rrt.utils.camera.ImageShowActivity;
import cn.norrozo.v1.ui.R;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadPhotoActivity extends BaseUMActivity {

    /**
     * Request code for ImageShowActivity. onActivityResult checks it before handing unmatched
     * codes to cameraUtils.
     */
    private final int REQUEST_IMAGE_SHOW = 21;

    public static final int SYSTEMALBUM_REQUEST_CODE = 466;//选取系统图片
    public static final int CHOOSEALBUM_REQUEST_CODE = 467;//选取相册

    public static final int GET_IMAGE_VIA_CAMERA = 468;//拍照获取图片


    private MyTitler myTitler;
    private GridView microblogImages;
    private TextView send_btn;
    private LinearLayout addImages;
    private LinearLayout microblogImagesLayout;
    private CameraUtils cameraUtils;

    private RelativeLayout choose_album;
    /**
     * -1 means no album is chosen. sendPhoto will not upload until the album picker's "albumid"
     * extra replaces it.
     */
    private int choosealbumid = -1;
    private TextView choosealbumname;


    private CameraAlbumImageAdapter cameraAlbumImageAdapter;
    private int itemWidth;
    /**
     * Cap on selected images. It is also given to the adapter and used by showUploadMenu to tell
     * the picker how many slots remain.
     */
    private int maxSize = 9;

    private UserModel user;

    /**
     * Selected images in display order. The upload reads this list on a worker thread and stores
     * each server name and URL back into its entries.
     */
    private List<ImageInfo> imageInfos = new ArrayList<ImageInfo>();

    @Override
    protected void onCreate() {
        setContentView(R.layout.uploadphoto_activity);
        // onActivityResult and showUploadMenu both use cameraUtils, so it must exist before any
        // picker result arrives.
        if (cameraUtils == null) {
            cameraUtils = new CameraUtils(this);
        }
        // The token authenticates each upload, and the id and name fill the returned
        // DynamicsModel.
        user = ((MyApplication) getApplication()).getCurrentUser();
        initView();
    }

    private void initView() {
        myTitler = (MyTitler) findViewById(R.id.titler);
        myTitler.setTextViewText("传照片");
        myTitler.setOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        microblogImages = (GridView) findViewById(R.id.microblog_image_upload_grid);
        microblogImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position equal to size is treated as the trailing add cell while under maxSize.
                // With 3 images, taps on 0 to 2 open the viewer and a tap on 3 opens the picker
                // menu.
                int size = imageInfos.size();
                if (size < maxSize && size == position) {
                    showUploadMenu();
                } else {
                    intentImageShow(position);
                }
            }
        });
        send_btn = (TextView)findViewById(R.id.send_btn);
        addImages = (LinearLayout) findViewById(R.id.add_image_upload_layout);
        microblogImagesLayout = (LinearLayout) findViewById(R.id.microblog_image_upload_layout);
        // The grid stays hidden until the first image arrives. showImage swaps it with the
        // empty-state add layout.
        microblogImagesLayout.setVisibility(View.GONE);
        ImageButton add_photo_btn = (ImageButton) findViewById(R.id.add_pic_btn);
        add_photo_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUploadMenu();
            }
        });
        choose_album = (RelativeLayout)findViewById(R.id.choose_album);
        choose_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UploadPhotoActivity.this,ChooseAlbumActivity.class);
                startActivityForResult(intent,CHOOSEALBUM_REQUEST_CODE);
            }
        });
        // The album chooser is only offered once at least one image exists; see showImage.
        choose_album.setVisibility(View.GONE);
        choosealbumname = (TextView)findViewById(R.id.album_name);

        send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(imageInfos.size()>0) {
                    sendPhoto();
                }
                else {
                    Toast.makeText(getApplicationContext(),"请添加照片",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    private void sendPhoto() {
        // The album check comes after the image-count check in the send button, so the user is
        // told about missing photos first.
        if(choosealbumid == -1) {
            Toast.makeText(getApplicationContext(),"请选择一个相册",Toast.LENGTH_SHORT).show();
        }
        else {
            new AsyncTask<String, Void, Integer>() {
                @Override
                protected void onPreExecute() {
                    RoundDialog.showRoundProcessDialog(UploadPhotoActivity.this);
                }
                @Override
                protected Integer doInBackground(String... p) {
                    // Images are sent in list order, each decoded through BitmapUtil.decodeBitmap
                    // with 480 and 800 and turned into bytes before the request.
                    int size = imageInfos.size();
                    int successfull_num = 0;
                    for (int i = 0; i < size; i++) {
                        // The description part is sent empty; only token, album id and image vary.
                        String result = uploadFile(user.getToken(),"",choosealbumid,BitmapUtil.bitmapToBytes(BitmapUtil.decodeBitmap(imageInfos.get(i).getBigPath(), 480, 800)));
                        // A null result means the request threw. Stopping here makes
                        // successfull_num count only the unbroken run of successes from the start.
                        if(result == null) {
                            break;
                        } else {

                            try {
                                JSONObject jsonobject = new JSONObject(result);
                                int st = jsonobject.getInt("st");
                                // st 0 is success, and msg supplies ImageName and ImageUrl. Any
                                // other st or unparsable JSON also ends the loop. For example,
                                // with 5 images where the third returns st 1, the result is 2 and
                                // images 4 and 5 are never sent.
                                if(st  == 0) {
                                    JSONObject json = jsonobject.getJSONObject("msg");
                                    imageInfos.get(i).setImageName(json.getString("ImageName"));
                                    imageInfos.get(i).setServicePath(json.getString("ImageUrl"));
                                    successfull_num ++;
                                }
                                else {
                                    break;
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                break;
                            }
                        }
                    }
                    return successfull_num;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    // This runs on the UI thread. The activity finishes with RESULT_OK even when
                    // result is 0.
                    RoundDialog.cancelRoundDialog();
                    Intent intent = new Intent();
                    DynamicsModel dynamicsModel = new DynamicsModel();
                    dynamicsModel.ObjectId = ""+choosealbumid;
                    dynamicsModel.UserId = user.getId();
                    dynamicsModel.UserName = user.getUsername();
                    dynamicsModel.TypeId = 3;
                    // The timestamp is the device's current time when the uploads finished, not
                    // when they started.
                    dynamicsModel.DateTime = DateUtil.formatDateToString(new Date(), "yyyy-MM-dd HH:mm:ss");
                    // ImagesUrl is always null on a fresh model, so this always runs. It adds the
                    // service path of each image uploaded in this run, in order. Images after a
                    // stop are left out.
                    if(dynamicsModel.ImagesUrl == null) {
                        dynamicsModel.ImagesUrl = new ArrayList<>();
                        for(int i = 0; i < result; i++) {
                            dynamicsModel.ImagesUrl.add(imageInfos.get(i).getServicePath());
                        }
                    }
                    // The caller reads the model under the "dynamic" key; ObjectId holds the album
                    // id as text.
                    intent.putExtra("dynamic",dynamicsModel);
                    setResult(RESULT_OK,intent);
                    UploadPhotoActivity.this.finish();
                    Toast.makeText(getApplicationContext(),"成功上传"+result+"张图片",Toast.LENGTH_SHORT).show();
                }
            }.execute();

        }
    }

    /**
     * Builds a multipart/form-data body by hand: text parts ToKen, Description and AlbumsId, then
     * a File part named with a random UUID plus ".jpg" that carries the raw bytes. Returns the
     * response body as a string, or null if any exception occurs.
     */
    private String uploadFile(String token,String description, long albumid, byte[] pic) {
        String result = null;
        String end = "\r\n";
        String Hyphens = "--";
        HttpURLConnection con = null;
        try {
            // The same boundary must appear in the Content-Type header, before every part, and in
            // the closing delimiter.
            String boundary = "*****";
            URL uri = new URL(UrlConst.UPLOADTOALBUM);
            con = (HttpURLConnection) uri.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary="
                    + boundary);

            BufferedOutputStream ds = new BufferedOutputStream(
                    con.getOutputStream());
            ds.write((Hyphens + boundary + end).getBytes("utf-8"));
            ds.write("Content-Disposition: form-data; name=\"ToKen\"".getBytes("utf-8"));
            // CRLF twice ends the part headers with a blank line before the value. The file part
            // gets the same blank line from its header's trailing end plus the separate end that
            // follows.
            ds.write((end + end).getBytes("utf-8"));
            ds.write(token.getBytes("utf-8"));
            ds.write(end.getBytes("utf-8"));
            ds.write((Hyphens + boundary + end).getBytes("utf-8"));
            ds.write("Content-Disposition: form-data; name=\"Description\"".getBytes("utf-8"));
            ds.write((end + end).getBytes("utf-8"));
            ds.write(description.getBytes("utf-8"));
            ds.write(end.getBytes("utf-8"));
            ds.write((Hyphens + boundary + end).getBytes("utf-8"));
            ds.write("Content-Disposition: form-data; name=\"AlbumsId\"".getBytes("utf-8"));
            ds.write((end + end).getBytes("utf-8"));
            ds.write((albumid + "").getBytes("utf-8"));
            ds.write(end.getBytes("utf-8"));
            UUID uuid = UUID.randomUUID();
            String filename = uuid.toString() + ".jpg";
            ds.write((Hyphens + boundary + end).getBytes("utf-8"));
            ds.write(("Content-Disposition: form-data; name=\"File\";filename=\""
                    + filename + "\"" + end).getBytes("utf-8"));
            ds.write(end.getBytes("utf-8"));
            ds.write(pic);
            ds.write(end.getBytes("utf-8"));
            // The closing delimiter is the boundary followed by an extra "--", which marks the end
            // of the body.
            ds.write((Hyphens + boundary + Hyphens + end).getBytes("utf-8"));
            ds.flush();
            // Reading the input stream completes the request. An error status raises an exception
            // here, so the method returns null.
            InputStream is = con.getInputStream();
            byte[] b = new byte[2048];
            int ch;
            StringBuffer sb = new StringBuffer();
            while ((ch = is.read(b)) != -1) {
                // The response is read in 2048-byte chunks and each chunk is decoded as UTF-8
                // before appending.
                sb.append(new String(b, 0, ch, "utf-8"));
            }
            result = sb.toString();
            System.out.println(result);
            ds.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (con != null) {
                con.disconnect();
            }
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The viewer returns its possibly edited list under "data". It is adopted only when its
        // size differs, that is, when images were deleted there.
        if (requestCode == REQUEST_IMAGE_SHOW && data != null) {
            List<ImageInfo> old = (List<ImageInfo>) data.getSerializableExtra("data");
            if (old.size() != imageInfos.size()) {
                imageInfos = old;
                showImage();
            }
        }
        else if(requestCode == CHOOSEALBUM_REQUEST_CODE && data != null) {
            // If the picker omits "albumid", the value falls back to -1, which keeps the no-album
            // state.
            choosealbumid = data.getIntExtra("albumid",-1);
            choosealbumname.setText(data.getStringExtra("albumname"));
        }
        else if (cameraUtils != null) {
            // Camera and system-album results end up here and reach callBack, which adds the
            // images.
            cameraUtils.resultCamera(requestCode, resultCode, data, callBack);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showUploadMenu() {
        // Remaining slots, e.g. 9 - 4 = 5, so the picker cannot push the list past maxSize.
        int count = maxSize - imageInfos.size();
        cameraUtils.showCameraDialog(count, true);
    }

    RequestResultCallBack callBack = new RequestResultCallBack() {
        @SuppressWarnings("unchecked")
        @Override
        public void onResult(int resultCode, Object object) {
            // The picker may deliver one ImageInfo or a collection of them. A null result changes
            // nothing.
            if (object != null) {
                if (object instanceof ImageInfo) {
                    imageInfos.add((ImageInfo) object);
                } else {
                    imageInfos.addAll((Collection<ImageInfo>) object);
                }
                showImage();
            }
        }
    };

    private void showImage() {
        if (imageInfos.size() == 0) {
            addImages.setVisibility(View.VISIBLE);
            microblogImagesLayout.setVisibility(View.GONE);
            choose_album.setVisibility(View.GONE);
        }
        else {
            addImages.setVisibility(View.GONE);
            microblogImagesLayout.setVisibility(View.VISIBLE);
            choose_album.setVisibility(View.VISIBLE);
        }
        showCameraAlbumImageAdapter();
    }

    private void showCameraAlbumImageAdapter() {
        // Height is recomputed on every change because the row count follows the image count.
        reckonGridHeight();
        // The adapter is created once. Later updates go through setList because onActivityResult
        // may have replaced imageInfos with a different list object.
        if (cameraAlbumImageAdapter == null) {
            reckonItemWidth();
            cameraAlbumImageAdapter = new CameraAlbumImageAdapter(this, imageInfos,
                    itemWidth, maxSize);
            cameraAlbumImageAdapter.setUpload(true);
            microblogImages.setAdapter(cameraAlbumImageAdapter);
        } else {
            updateImagesAdapter();
        }
    }

    private void reckonItemWidth() {
        // Passes the same 5 and 4 that reckonGridHeight uses as the dp gap and the items per row.
        itemWidth = ViewTool.reckonItemWidth(this, 5, 4,
                microblogImagesLayout.getPaddingLeft(),
                microblogImagesLayout.getPaddingRight());
    }

    private void reckonGridHeight() {
        // The +1 leaves room for the add cell. 3 images give 1 row, 4 images give 2 rows, and 9
        // give 3. With itemWidth 200 px and 5 dp at 10 px, 4 images give 10 + 2 × 200 = 410 px.
        int row = imageInfos.size() / 4 + 1;
        int height = DipAndPx.dip2px(this, 5) * (row - 1);
        if (itemWidth == 0) {
            reckonItemWidth();
        }
        height += itemWidth * row;
        microblogImages.getLayoutParams().height = height;
        // The outer layout is sized as the grid height plus its own top and bottom padding, so it
        // wraps the grid exactly.
        microblogImagesLayout.getLayoutParams().height = microblogImagesLayout.getPaddingTop() + height + microblogImagesLayout.getPaddingBottom();
    }

    private void updateImagesAdapter() {
        // Re-pointing the adapter keeps it showing the current list after a replacement.
        cameraAlbumImageAdapter.setList(imageInfos);
        cameraAlbumImageAdapter.notifyDataSetChanged();
    }

    private void intentImageShow(int position) {
        Intent intent = new Intent(this, ImageShowActivity.class);
        // "_del" lets the viewer delete images. The edited list comes back through
        // REQUEST_IMAGE_SHOW in onActivityResult.
        intent.putExtra("_del", true);
        intent.putExtra("images", (ArrayList<ImageInfo>) imageInfos);
        intent.putExtra("position", position);
        startActivityForResult(intent, REQUEST_IMAGE_SHOW);
    }

}
