/*
 * Caps the layout size of an ImageView for a bitmap at 200 by 130 dip, converted with
 * DipAndPx.dip2px, and switches to CENTER scaling when a cap applies.
 */
package cn.norrozo.rrt.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 实现图片缩放功能类
 * 
 * 
 */
public class ListItemImageScale {

	/**
	 * 缩放图片
	 * 
	 * @param bitmap
	 * @param listItemImage
	 * @param context
	 */
	public static void listitemimagescale(Bitmap bitmap,ImageView listItemImage,Context context) {
		// 获取图片高和长，重新设置图片大小，防止图片被大高度拉伸或者拉变形
		int width = bitmap.getWidth();// 获取图片的宽
		int height = bitmap.getHeight();// 获取图片的高

		ViewGroup.LayoutParams para = listItemImage.getLayoutParams();// 获取图片布局文件中属性配置的数据
		// 把dip转换为px单位
		if (width > height && width > DipAndPx.dip2px(context, 200)) {// 长>高，并且长大于200即缩放，否则，不缩放
			//处理width大于200的部分
			listItemImage.setScaleType(ImageView.ScaleType.CENTER);
			// Example with 200 dip = 400 px and 130 dip = 260 px: an 800x300 bitmap gets 400x260
			// and a 100x500 one gets 100x260. A 300x200 one matches no branch, so its params and
			// scale type stay as they were.
			if(height<DipAndPx.dip2px(context, 130)){
				para.height = height;
			}else{
				para.height = DipAndPx.dip2px(context, 130);
			}
			para.width = DipAndPx.dip2px(context, 200);
			listItemImage.setLayoutParams(para);
		} else if ((width < height||width==height) && height > DipAndPx.dip2px(context, 130)) {// 长<高，并且高大于130，即缩放，否则不缩放
			//处理高度大于130的情况
			listItemImage.setScaleType(ImageView.ScaleType.CENTER);
			para.height = DipAndPx.dip2px(context, 130);		
			if(width<DipAndPx.dip2px(context, 200)){
				para.width = width;
			}else{
				para.width = DipAndPx.dip2px(context, 200);
			}
			listItemImage.setLayoutParams(para);
		}
	}

}
