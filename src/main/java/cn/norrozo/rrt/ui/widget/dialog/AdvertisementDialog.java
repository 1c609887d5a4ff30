/*
 * Shows a one-image advertisement pop-up with a close control. The image loads from imageUrl when
 * the dialog is created. Tapping the image opens SchoolScoreReport with linkUrl followed by the
 * current user's token, then closes the dialog. Only the three-argument constructor sets imageUrl
 * and linkUrl; after the other two, both stay null.
 */
package cn.norrozo.rrt.ui.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.desk.SchoolScoreReport;
import cn.norrozo.rrt.utils.ImageLoadUtil;
import cn.norrozo.v1.ui.R;

/**
 * 广告对话框
 */
public class AdvertisementDialog extends AlertDialog implements View.OnClickListener {


    private Context                context;
    private String                 imageUrl;
    private ImageView              advertisementImage;
    private ImageLoadUtil          util;
    private String                 linkUrl;

    public AdvertisementDialog(Context context, boolean cancelable,
                               DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        this.setCanceledOnTouchOutside(true);
    }

    public AdvertisementDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        this.setCanceledOnTouchOutside(true);
    }

    /**
     * Takes the image address and the link base that startToAdvertisement later joins with the
     * user token.
     */
    public AdvertisementDialog(Context context, String url, String linkUrl) {
        super(context);
        this.context = context;
        this.imageUrl = url;
        this.linkUrl = linkUrl;
        this.setCanceledOnTouchOutside(true);
    }
   
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advertisement_dialog);
        // The views exist only after setContentView, so initView binds and loads them here rather
        // than in a constructor.
        initView();
    }

    private void initView() {
        findViewById(R.id.advertisement_close).setOnClickListener(this);
        advertisementImage = (ImageView) findViewById(R.id.advertisement_image);
        // The loader is built from the context kept by the constructor, and it is made again on
        // every onCreate.
        util = new ImageLoadUtil(context);
        util.display(advertisementImage, imageUrl);
        advertisementImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The close and image ids are different, so at most one of these two branches runs per
        // click.
        if (id == R.id.advertisement_close) {
            dismiss();
        }
        if (id == R.id.advertisement_image) {
           startToAdvertisement();
        }
        
    }

    private void startToAdvertisement() {
        String token = MyApplication.getInstance().getCurrentUser().getToken();
        Intent intent = new Intent(context,SchoolScoreReport.class);
        // The token is appended by plain concatenation with no separator, so a link "L" and a
        // token "T" give "LT"; linkUrl must already end where the token belongs.
        intent.putExtra("url", linkUrl + token);
        context.startActivity(intent);
        // Dismissing after startActivity keeps the pop-up from still being open over the page when
        // the user comes back.
        dismiss();
    }
  
}
