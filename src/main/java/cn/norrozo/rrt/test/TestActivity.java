/*
 * Test screen where each of four text views is tagged with a fixed article URL. A click reads the
 * tag and shares that URL to SINA through ShareTools, using a fixed title, content and bundled
 * image. onActivityResult passes activity results to the social SDK's SSO handler, so that an
 * authorization started during sharing can finish.
 */
package cn.norrozo.rrt.test;

import cn.norrozo.rrt.ui.BaseActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.norrozo.rrt.utils.ShareTools;
import cn.norrozo.v1.ui.R;

import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

public class TestActivity extends BaseActivity{
	
	
	TextView shareA;
	TextView shareB;
	TextView shareC;
	TextView shareWeb;
	
	ShareTools shareTools ;
	
	/**
	 * These URLs become view tags, which the shared click listener reads back.
	 */
	String share_web= "http://www.school-news.example/MoblieNews/Details?newsId=1405&IsHideHeader=1";
	String share_a="http://class.school-news.example/10220600022/ArticleShow-bf4c9b2482f347f1.html";
	String share_b="http://class.school-news.example/14221200003/ArticleShow-c14c93781b7f4e4d.html";
	String share_c="http://class.school-news.example/14221200038/ArticleShow-1269b4eb6a6f51c6.html";

	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Each view's tag must be a String, since it is cast before sharing.
			share((String) v.getTag());
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);

		shareTools = new ShareTools(this);
		shareWeb = (TextView)findViewById(R.id.test_web);
		shareA = (TextView)findViewById(R.id.test_a);
		shareB = (TextView)findViewById(R.id.test_b);
		shareC = (TextView)findViewById(R.id.test_c);
		shareWeb.setText("share_web");
		shareA.setText("share_a");
		shareB.setText("share_b");
		shareC.setText("share_c");
		shareWeb.setTag(share_web);		
		shareA.setTag(share_a);
		shareB.setTag(share_b);
		shareC.setTag(share_c);
		
		shareWeb.setOnClickListener(onClickListener);
		shareA.setOnClickListener(onClickListener);
		shareB.setOnClickListener(onClickListener);
		shareC.setOnClickListener(onClickListener);
	}

	void share(String url){
		// 分享的链接
		String OPEN_SHARE_URL = url;
		// 分享的标题
		String OPEN_SHARE_TITLE = "教育资讯";
		// 分享的内容
		String OPEN_SHARE_CONTENT = "教育资讯";
		// Every share uses the same bundled image, whichever URL was tapped.
		UMImage middleImage = new UMImage(this,R.drawable.share_image);

		shareTools.directShare(SHARE_MEDIA.SINA,
				OPEN_SHARE_TITLE, OPEN_SHARE_CONTENT, OPEN_SHARE_URL,
				middleImage);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Looks up the SSO handler for this request code; when there is none, the result is
		// ignored.
		final UMSocialService mController = UMServiceFactory.getUMSocialService(
				"share", RequestType.SOCIAL);
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
