/*
 * Lets the user collect up to nine photos from the camera or gallery, choose one of the class's
 * albums, and upload them with an optional description. Picked images go into imageInfos through
 * callBack, and showImage resizes and refreshes the grid each time that list changes. Albums are
 * fetched from the server on the first tap of the album label and kept in albums and albumIds.
 * Submitting uploads the images on a worker thread. handler then checks every image, sends the
 * description if one was typed, logs the batch through makeDynamicLog, and finishes with
 * RESULT_OK.
 */
package cn.norrozo.rrt.ui.desk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.adapter.CameraAlbumImageAdapter;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.ResultModel;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.business.ClassFunction;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.rrt.utils.Tools;
import cn.norrozo.rrt.utils.ViewTool;
import cn.norrozo.rrt.utils.camera.CameraUtils;
import cn.norrozo.rrt.utils.camera.ImageInfo;
import cn.norrozo.rrt.utils.camera.ImageShowActivity;
import cn.norrozo.v1.ui.R;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadPic extends BaseUMActivity{

	public static final String INTENT_PARAMS_CLASS_ID = "classId";
	private MyTitler myTitler ;
	private TextView choosedalbumname ;//选择相册
	private EditText inputDescription;//描述
	private Button sendButton;//提交按钮
	/**
	 * Read from the launching intent under INTENT_PARAMS_CLASS_ID, or 0 when the extra is missing;
	 * it goes into the album query and every upload call.
	 */
	private long classId;//班级Id
	private GridView imageGrid;
	private UserModel user;
	/**班级相册Id集合*/
	private long[] albumIds;
	/**班级相册Id*/
	private long albumId_class;
	/**班级相册选择框名称集合*/
	private String[] albums ;
	/**
	 * Passed to both uploadClassPic and makeDynamicLog so both calls refer to the same batch; it
	 * is generated once per instance in init.
	 */
	private String batchId;
	private ClassFunction classFunction;
	private int itemWidth;
	private CameraAlbumImageAdapter cameraAlbumImageAdapter;
	/**
	 * Message code the worker thread posts to handler after uploadClassPic returns, whether or not
	 * every image succeeded.
	 */
	private final int REQUEST_UPLOAD_PIC_OK = 0;
	private final int REQUEST_IMAGE_SHOW = 21;
	private byte[] picdata ;
	private Bitmap image = null ;
	private CameraUtils cameraUtils;
	private String des;//描述
	/**
	 * The current picked images. callBack appends to this list, the viewer result can replace it,
	 * and the adapter and the uploader both read it.
	 */
	private List<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
	/**
	 * Cap on picked images; the camera and gallery paths only offer maxSize minus the current
	 * count.
	 */
	private int maxSize = 9;

	@Override
	protected void onRestart() {
		super.onRestart();
		
	}
	
	@Override
	protected void onCreate() {
		setContentView(R.layout.uploadpic_activity);
		init();
		initView();
	}
	
	private void init() {
		cameraUtils = new CameraUtils(this);
		classFunction = new ClassFunction(this);
		user = MyApplication.getInstance().getCurrentUser();
		classId = this.getIntent().getLongExtra(INTENT_PARAMS_CLASS_ID,0);
		
		// A UUID string without dashes is 32 hex characters, so characters 8 through 23 give a
		// 16-character batch id.
		String uuid = UUID.randomUUID().toString();
		if (uuid.contains("-")) {
			uuid = uuid.replaceAll("-", "");
		}
		batchId = uuid.substring(8, 24);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (picdata != null) {
			outState.putByteArray("have_saved_pic_bytes", picdata);
			outState.putParcelable("have_saved_bitmap", image);
		}
		super.onSaveInstanceState(outState);
	}
	
	private void initView() {
		choosedalbumname = (TextView)findViewById(R.id.click_choice_album);
		choosedalbumname.setOnClickListener(this);
		
		sendButton = (Button) findViewById(R.id.album_submit_pictures);
		sendButton.setOnClickListener(this);
		
		inputDescription = (EditText)findViewById(R.id.input_publish_album_description);
		
		findViewById(R.id.publish_picture_by_camera).setOnClickListener(this);
		findViewById(R.id.publish_picture_by_album).setOnClickListener(this);
		
		imageGrid = (GridView)findViewById(R.id.publish_picture_content);
		
		myTitler = (MyTitler)findViewById(R.id.mytitler_uploadpic);
		myTitler.setTextViewText("上传图片");
		myTitler.setOnBackListener(this);
		
		imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Grid items whose id is -1 do not open the viewer.
				if(id != -1){
					intentImageShow(position);
				}
			}
		});
	}
	
	/**
	 * Opens the viewer at the tapped image with deletion enabled; its returned list comes back to
	 * onActivityResult under REQUEST_IMAGE_SHOW.
	 */
	private void intentImageShow(int position){
		Intent intent = new Intent(this,ImageShowActivity.class);
		intent.putExtra("_del",true);
		intent.putExtra("images",(ArrayList<ImageInfo>)imageInfos);
		intent.putExtra("position",position);
		startActivityForResult(intent, REQUEST_IMAGE_SHOW);
	}
	
	/**
	 * Uses the cached album names when there are any; otherwise the server fetch fills them and
	 * opens the chooser itself.
	 */
	private void chooseAlbum(){
		if( albums == null || albums.length == 0)
			getClassAlbum();
		else 
			showAlbumChioceDialog();
	}
	
	private void getClassAlbum(){
		HttpRequest request = new HttpRequest(this);
		request.get(String.format(UrlConst.GETCLASSABLUM, classId), null, new RequestResultCallBack(){

			@Override
			public void onResult(int code, Object object) {
				// The progress dialog is cancelled first. A blank response, a result other than 1,
				// a count of 0 or a parse failure each show the not-found toast.
				RoundDialog.cancelRoundDialog();
				if(!TextUtils.isEmptyString(object+""))
					try {
						JSONObject jsonObject =new JSONObject(object+"");
						int result = jsonObject.getInt("result");
						if(result == 1){
							int count = jsonObject.getInt("count");
							String items = jsonObject.getString("items");
							JSONArray jsonArray = new JSONArray(items);
							if(count > 0){
								albums = new String[jsonArray.length()];
								albumIds = new long[jsonArray.length()];
								// With exactly one album it is selected at once and no dialog
								// opens. With several albums, both arrays are filled by the same
								// index and the chooser opens, so albums[i] and albumIds[i]
								// describe the same album.
								if(count ==1){
									albumIds[0] = new JSONObject(jsonArray.getString(0)).getLong("ablumId");
									albums[0] = new JSONObject(jsonArray.getString(0)).getString("ablumName");
									choosedalbumname.setText(albums[0]);
									albumId_class = albumIds[0];
								}
								else{
									for(int i = 0;i <jsonArray.length();i++){
										JSONObject jsonObject2 = jsonArray.getJSONObject(i);
										albums[i] = jsonObject2.getString("ablumName");
										albumIds[i] = jsonObject2.getLong("ablumId");
									}
									showAlbumChioceDialog();
								}
							}else
								Toast.showShortToast(UploadPic.this, "未找到相册");
						}else
							Toast.showShortToast(UploadPic.this, "未找到相册");
					} catch (JSONException e) {
						// Clearing the names makes the next album tap fetch again instead of
						// showing a half-filled list.
						albums = null;
						Toast.showShortToast(UploadPic.this, "未找到相册");
						e.printStackTrace();
					}
				else
					Toast.showShortToast(UploadPic.this, "未找到相册");
			}
			
		});
	}
	
	private void getPicFromCapture() {// 照相获取
		// Remaining slots; with 9 images already picked this is 0, so only the limit toast shows.
		if (maxSize - imageInfos.size() > 0){
			cameraUtils.camera();
		}else {
			Toast.showLongToast(UploadPic.this, "你最多只能选择" + maxSize
					+ "张照片");
			return ;
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The viewer returns a possibly edited list, which replaces imageInfos only when its size
		// differs. Any other result goes to cameraUtils, which reports picked images through
		// callBack.
		if (requestCode == REQUEST_IMAGE_SHOW && data != null) {
			List<ImageInfo> resultImageInfos = (List<ImageInfo>)data.getSerializableExtra("data");
			if(resultImageInfos.size() != imageInfos.size()){
				imageInfos = resultImageInfos;
				showImage();
			}
		}else if(cameraUtils != null)
			cameraUtils.resultCamera(requestCode, resultCode, data, callBack);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Receives either a single ImageInfo or a collection of them and appends it; a null result
	 * leaves the list and the grid unchanged.
	 */
	RequestResultCallBack callBack = new RequestResultCallBack() {

		@SuppressWarnings("unchecked")
		@Override
		public void onResult(int code, Object object) {
			if(object != null){
				if(object instanceof ImageInfo)
					imageInfos.add((ImageInfo)object);
				else
					imageInfos.addAll((Collection<? extends ImageInfo>) object);
				showImage();
			}
		}
	};
	
	private void showImage() {
		if(imageInfos.size() == 0){
			imageGrid.setVisibility(View.GONE);
		}else{
			imageGrid.setVisibility(View.VISIBLE);
		}
		showCameraAlbumImageAdapter();
	}
	
	private void showCameraAlbumImageAdapter(){
		reckonGridHeight();
		// The first call builds the adapter with the computed cell width. Later calls only hand
		// over the current list, which matters when the viewer has replaced imageInfos with a new
		// list object.
		if(cameraAlbumImageAdapter == null){
			reckonItemWidth();
			cameraAlbumImageAdapter = new CameraAlbumImageAdapter(this, imageInfos, itemWidth, 0);
			cameraAlbumImageAdapter.setUpload(true);
			imageGrid.setAdapter(cameraAlbumImageAdapter);
		}else{
			updateImagesAdapter();
		}
	}
	
	/**
	 * 计算GridView 子项宽度
	 */
	private void reckonItemWidth() {
		itemWidth = ViewTool.reckonItemWidth(this, 3, 3, imageGrid.getPaddingLeft() , imageGrid.getPaddingRight());
	}
	
	/**
	 * Sizes the grid to hold every row. The row count is the image count divided by 3, rounded up:
	 * 4 images give 4/3 + 1 = 2 rows, so the height is 2 item widths plus the spacing for 2 rows
	 * plus the top and bottom padding.
	 */
	private void reckonGridHeight(){
		int size = imageInfos.size();
		int row = 0;
		if(size % 3 == 0){
			row = size / 3;
		}else{
			row = size / 3 + 1;
		}
		int verticalSpacing = ViewTool.reckonSpacing(this, 10, row);
		// itemWidth is still 0 before the adapter exists, so it is computed here first.
		if(itemWidth == 0)
			reckonItemWidth();
		int height = itemWidth * row + verticalSpacing;
		imageGrid.getLayoutParams().height = (imageGrid.getPaddingTop() + height + imageGrid.getPaddingBottom());
	}
	
	private void updateImagesAdapter() {
		cameraAlbumImageAdapter.setList(imageInfos);
		cameraAlbumImageAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	 
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.album_submit_pictures:
			sendPictuires();
			break;
		case R.id.publish_picture_by_camera:
			getPicFromCapture();
			break;
		case R.id.publish_picture_by_album:
			// The gallery picker is told how many more images it may return; with 7 picked, that
			// is 2.
			if (maxSize - imageInfos.size()> 0)
				cameraUtils.albumCustom(maxSize - imageInfos.size());
			else
				Toast.showShortToast(this ,
						"你最多只能选择" + maxSize + "张照片");
			break;
		case R.id.click_choice_album:
			chooseAlbum();
			break;
		default:
			
			break;
		}
	}

	/**
	 * Needs at least one image and a chosen album, and albumId_class stays 0 until an album is
	 * picked. The description is captured here because handler reads des after the upload.
	 */
	private void sendPictuires() {
		if(imageInfos.size() == 0)
			Toast.showShortToast(getApplicationContext(), "请选择图片!");
		else if(albumId_class == 0)
			Toast.showShortToast(getApplicationContext(), "请选择相册!");
		else {
			des = inputDescription.getText().toString();
			// The button stays disabled until the upload fails or the whole chain completes, so a
			// second tap cannot start a parallel batch.
			setSendEnabled(false);
			RoundDialog.showRoundProcessDialog(this);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Runs off the main thread. No result is returned here; handler reads the
					// outcome back from each ImageInfo's upload flag.
					classFunction.uploadClassPic(imageInfos, user.getToken(), String.valueOf(classId),
							String.valueOf(albumId_class), batchId);
					handler.sendEmptyMessage(REQUEST_UPLOAD_PIC_OK);
				}
			}).start();
		}
	}
	
	/**
	 * Sends the typed description for the uploaded images. Only a parsed result of 1 goes on to
	 * sendSuccess; any other result or a parse error shows a failure toast, and the button is
	 * re-enabled in either case.
	 */
	private void sendClassImageDes(){
		classFunction.sendAlbumInfo(imageInfos, des, new RequestResultCallBack() {
			
			@Override
			public void onResult(int code, Object object) {
				RoundDialog.cancelRoundDialog();
				try {
					ResultModel resultModel = JasonParsons.parseToObject(
							(String) object, ResultModel.class);
					if (resultModel.result == 1)
						sendSuccess();
					else
						Toast.showShortToast(UploadPic.this , "发送失败");
				} catch (Exception e) {
					Toast.showShortToast(UploadPic.this , "发送失败");
					e.printStackTrace();
				}
				setSendEnabled(true);
			}
		});
	}
	
	
	
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case REQUEST_UPLOAD_PIC_OK:
				// The batch counts as uploaded only if every image reports isUpload; an empty
				// description skips the description request.
				boolean flag = true;
				for(ImageInfo imageInfo : imageInfos)
					if(!imageInfo.isUpload()){
						flag = false;
						break;
					}
				if(flag){
					if(TextUtils.isEmptyString(des))
						sendSuccess();
					else
						sendClassImageDes();
				}else{
					// One failed image fails the whole send: the dialog closes and the button is
					// re-enabled so the user can retry.
					Toast.showShortToast(UploadPic.this, "上传失败!");
					RoundDialog.cancelRoundDialog();
					setSendEnabled(true);
					Tools.hideInputMethod(UploadPic.this);
				}
				break;

			default:
				break;
			}
		}
		
	};
	
	private void sendSuccess(){
		makeLog();
	}
	
	private void successFinish(){
		RoundDialog.cancelRoundDialog();
		Tools.hideInputMethod(UploadPic.this);
		Toast.showShortToast(UploadPic.this, "发送成功");
		setSendEnabled(true);
		setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * successFinish runs whatever the log request returns, so a failed log still closes the screen
	 * with RESULT_OK.
	 */
	private void makeLog(){
		classFunction.makeDynamicLog( user.getToken(),
				String.valueOf(classId), String.valueOf(albumId_class),batchId, new RequestResultCallBack() {
					
					@Override
					public void onResult(int code, Object object) {
						successFinish();
					}
				});
	}
	
	private void setSendEnabled(boolean flag){
		sendButton.setEnabled(flag);
	}
	
	/**
	 * Tapping an entry sets both the label and albumId_class from the same index.
	 */
	private void showAlbumChioceDialog(){
		new AlertDialog.Builder(this).setTitle("请选择相册").setItems(albums, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which){
            	choosedalbumname.setText(albums[which]);
            	albumId_class = albumIds[which];
            }
        }).create().show();
	}
	
}
