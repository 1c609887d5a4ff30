/*
 * Shows a splash advertisement for three seconds, then moves on to the activity named in the type
 * extra. It falls back to OrdinaryAndPhoneLogin when no type is given or the class cannot be
 * loaded. The incoming bundle supplies the adv model and is passed on unchanged to the next
 * activity. Tapping the image opens the ad's link in a viewer when it has one. onDestroy cancels
 * the pending timer, so a closed screen does not launch the next one.
 */
package cn.norrozo.rrt.ui.auth;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.norrozo.rrt.data.bean.AdvertisementModel;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.utils.Tools;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.BitmapUtils;

public class Advertisement extends FragmentActivity implements View.OnClickListener{
	
	private ImageView imageView;
	private AdvertisementModel model;
	private Bundle bundle;
	private Class<?> intentClass;
	private Intent startToIntent;
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advertisement);
		MyApplication.context=this;
		imageView=(ImageView)findViewById(R.id.adv_image);
		Intent intent=getIntent();
		if(intent.hasExtra("type")){
			String type=intent.getStringExtra("type");
			if(!TextUtils.isEmpty(type)){
				try {
					// type holds a fully qualified class name. If loading fails, intentClass stays
					// null and the delayed task uses the fallback login screen.
					intentClass=Class.forName(type);
				} catch (ClassNotFoundException e) {
					
					e.printStackTrace();
				}
			}
		}
		if(intent.hasExtra("bundle")){
			bundle=intent.getBundleExtra("bundle");
			if(bundle.containsKey("adv")){
				model=(AdvertisementModel)bundle.getSerializable("adv");
				showAdv(model);
			}
		}
		startToNext();
		
	}
	
	private void startToNext(){
		handler=new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(null==intentClass){
					intentClass=OrdinaryAndPhoneLogin.class;
				}
				// When Tools.isShowNavigation returns true, this screen neither starts an activity
				// nor finishes here.
				if(!Tools.isShowNavigation(Advertisement.this, intentClass,bundle)){

					startToIntent=new Intent(Advertisement.this,intentClass);
					startToIntent.putExtra("bundle", bundle);
					startActivity(startToIntent);
					finish();
				}
			}
		}, 3000);
	}

	private void showAdv(AdvertisementModel model){
			BitmapUtils bitmapUtils=new BitmapUtils(Advertisement.this);
			bitmapUtils.display(imageView, model.ImageURL);
			// The click listener is attached only after an ad is shown, so onClick can rely on
			// model being set.
			imageView.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		if(handler!=null){
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.adv_image:
				if(!TextUtils.isEmpty(model.LinkUrl)){
					Uri uri = Uri.parse(model.LinkUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW,uri);
					startActivity(intent);
				}
				break;
		}
		
	}

	
}
