/*
 * Turns chat text containing bracketed emoticon tokens into a SpannableString in which each known
 * token is drawn as a bitmap scaled to a square size. The token table is a static,
 * insertion-ordered map that is filled lazily on the first conversion. Filling it also computes
 * NUM_PAGE and copies keys and values, in the same order, into faceKeys and faceValues. Until a
 * conversion has run, those lists are empty and NUM_PAGE is zero.
 */
package cn.norrozo.rrt.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceUtils {

	/**
	 * Tokens per page. NUM_PAGE is derived from it only once, when the map is first filled, so
	 * later changes to NUM do not update NUM_PAGE.
	 */
	public static int NUM=20;
	public static int NUM_PAGE;
	public static CharSequence convertNormalStringToSpannableString(Context context,String message){
		// Uses a default image size of 20 dp.
		return convertNormalStringToSpannableString(context, message, 20);
	}
	/**
	 * LinkedHashMap keeps the listing order, so faceKeys, faceValues and the page split all follow
	 * the order of the put calls below.
	 */
	private static final Map<String, Integer> faceMap = new LinkedHashMap<String, Integer>();
	

	/**
	 * Parallel lists: index i in faceKeys is the token whose drawable sits at index i in
	 * faceValues.
	 */
	public static final List<String> faceKeys=new ArrayList<String>();
	public static final List<Integer> faceValues=new ArrayList<Integer>();
	private static void initFaceMap() {
        faceMap.put("[微笑]", R.drawable.emoji_24494_31505);
        faceMap.put("[撇嘴]", R.drawable.emoji_25735_22068);
        faceMap.put("[色]", R.drawable.emoji_33394);
        faceMap.put("[发呆]", R.drawable.emoji_21457_21574);
        faceMap.put("[得意]", R.drawable.emoji_24471_24847);
        faceMap.put("[流泪]", R.drawable.emoji_27969_27882);
        faceMap.put("[害羞]", R.drawable.emoji_23475_32670);
        faceMap.put("[闭嘴]", R.drawable.emoji_38381_22068);
        faceMap.put("[睡]", R.drawable.emoji_30561);
        faceMap.put("[大哭]", R.drawable.emoji_22823_21741);
        faceMap.put("[尴尬]", R.drawable.emoji_23604_23596);
        faceMap.put("[发怒]", R.drawable.emoji_21457_24594);
        faceMap.put("[调皮]", R.drawable.emoji_35843_30382);
        faceMap.put("[呲牙]", R.drawable.emoji_21618_29273);
        faceMap.put("[惊讶]", R.drawable.emoji_24778_35766);
        faceMap.put("[难过]", R.drawable.emoji_38590_36807);
        faceMap.put("[囧]", R.drawable.emoji_22247);
        faceMap.put("[抓狂]", R.drawable.emoji_25235_29378);
        faceMap.put("[吐]", R.drawable.emoji_21520);
        faceMap.put("[偷笑]", R.drawable.emoji_20599_31505);
        faceMap.put("[愉快]", R.drawable.emoji_24841_24555);
        faceMap.put("[白眼]", R.drawable.emoji_30333_30524);
        faceMap.put("[傲慢]", R.drawable.emoji_20658_24930);
        faceMap.put("[困]", R.drawable.emoji_22256);
        faceMap.put("[惊恐]", R.drawable.emoji_24778_24656);
        faceMap.put("[流汗]", R.drawable.emoji_27969_27735);
        faceMap.put("[憨笑]", R.drawable.emoji_25000_31505);
        faceMap.put("[悠闲]", R.drawable.emoji_24736_38386);
        faceMap.put("[奋斗]", R.drawable.emoji_22859_26007);
        faceMap.put("[咒骂]", R.drawable.emoji_21650_39554);
        faceMap.put("[疑问]", R.drawable.emoji_30097_38382);
        faceMap.put("[嘘]", R.drawable.emoji_22040);
        faceMap.put("[晕]", R.drawable.emoji_26197);
        faceMap.put("[衰]", R.drawable.emoji_34928);
        faceMap.put("[骷髅]", R.drawable.emoji_39607_39621);
        faceMap.put("[敲打]", R.drawable.emoji_25970_25171);
        faceMap.put("[再见]", R.drawable.emoji_20877_35265);
        faceMap.put("[擦汗]", R.drawable.emoji_25830_27735);
        faceMap.put("[抠鼻]", R.drawable.emoji_25248_40763);
        faceMap.put("[鼓掌]", R.drawable.emoji_40723_25484);
        faceMap.put("[坏笑]", R.drawable.emoji_22351_31505);
        faceMap.put("[左哼哼]", R.drawable.emoji_24038_21756_21756);
        faceMap.put("[右哼哼]", R.drawable.emoji_21491_21756_21756);
        faceMap.put("[哈欠]", R.drawable.emoji_21704_27424);
        faceMap.put("[鄙视]", R.drawable.emoji_37145_35270);
        faceMap.put("[委屈]", R.drawable.emoji_22996_23624);
        faceMap.put("[快哭了]", R.drawable.emoji_24555_21741_20102);
        faceMap.put("[阴险]", R.drawable.emoji_38452_38505);
        faceMap.put("[亲亲]", R.drawable.emoji_20146_20146);
        faceMap.put("[可怜]", R.drawable.emoji_21487_24604);
        faceMap.put("[菜刀]", R.drawable.emoji_33756_20992);
        faceMap.put("[西瓜]", R.drawable.emoji_35199_29916);
        faceMap.put("[啤酒]", R.drawable.emoji_21860_37202);
        faceMap.put("[咖啡]", R.drawable.emoji_21654_21857);
        faceMap.put("[猪头]", R.drawable.emoji_29482_22836);
        faceMap.put("[玫瑰]", R.drawable.emoji_29611_29808);
        faceMap.put("[凋谢]", R.drawable.emoji_20939_35874);
        faceMap.put("[嘴唇]", R.drawable.emoji_22068_21767);
        faceMap.put("[爱心]", R.drawable.emoji_29233_24515);
        faceMap.put("[心碎]", R.drawable.emoji_24515_30862);
        faceMap.put("[蛋糕]", R.drawable.emoji_34507_31957);
        faceMap.put("[炸弹]", R.drawable.emoji_28856_24377);
        faceMap.put("[便便]", R.drawable.emoji_20415_20415);
        faceMap.put("[月亮]", R.drawable.emoji_26376_20142);
        faceMap.put("[太阳]", R.drawable.emoji_22826_38451);
        faceMap.put("[拥抱]", R.drawable.emoji_25317_25265);
        faceMap.put("[强]", R.drawable.emoji_24378);
        faceMap.put("[弱]", R.drawable.emoji_24369);
        faceMap.put("[握手]", R.drawable.emoji_25569_25163);
        faceMap.put("[胜利]", R.drawable.emoji_32988_21033);
        faceMap.put("[抱拳]", R.drawable.emoji_25265_25331);
        faceMap.put("[勾引]", R.drawable.emoji_21246_24341);
        faceMap.put("[拳头]", R.drawable.emoji_25331_22836);
        faceMap.put("[OK]", R.drawable.emoji_79_75);
        faceMap.put("[跳跳]", R.drawable.emoji_36339_36339);
        faceMap.put("[发抖]", R.drawable.emoji_21457_25238);
        faceMap.put("[怄火]", R.drawable.emoji_24580_28779);
        faceMap.put("[转圈]", R.drawable.emoji_36716_22280);
        faceMap.put("[高兴]", R.drawable.emoji_39640_20852);
        faceMap.put("[口罩]", R.drawable.emoji_21475_32617);
        faceMap.put("[笑哭]", R.drawable.emoji_31505_21741);
        faceMap.put("[吐舌头]", R.drawable.emoji_21520_33292_22836);
        faceMap.put("[傻呆]", R.drawable.emoji_20667_21574);
        faceMap.put("[恐惧]", R.drawable.emoji_24656_24807);
        faceMap.put("[悲伤]", R.drawable.emoji_24754_20260);
        faceMap.put("[不屑]", R.drawable.emoji_19981_23633);
        faceMap.put("[嘿哈]", R.drawable.emoji_22079_21704);
        faceMap.put("[捂脸]", R.drawable.emoji_25410_33080);
        faceMap.put("[奸笑]", R.drawable.emoji_22904_31505);
        faceMap.put("[机智]", R.drawable.emoji_26426_26234);
        faceMap.put("[皱眉]", R.drawable.emoji_30385_30473);
        faceMap.put("[耶]", R.drawable.emoji_32822);
        faceMap.put("[鬼脸]", R.drawable.emoji_39740_33080);
        faceMap.put("[合十]", R.drawable.emoji_21512_21313);
        faceMap.put("[加油]", R.drawable.emoji_21152_27833);
        faceMap.put("[庆祝]", R.drawable.emoji_24198_31069);
        faceMap.put("[礼物]", R.drawable.emoji_31036_29289);
        faceMap.put("[红包]", R.drawable.emoji_32418_21253);
        faceMap.put("[鸡]", R.drawable.emoji_40481);

		// Ceiling division: the 99 entries above give 99 % 20 = 19 > 0, so NUM_PAGE = 99 / 20 + 1
		// = 5 (four full pages and one of 19). Exactly 80 entries would give 4.
		if(faceMap.size()%NUM>0){
			NUM_PAGE=faceMap.size()/NUM+1;	
		}else{
			NUM_PAGE=faceMap.size()/NUM;
		}
		// Copies entries in map iteration order, which is insertion order, keeping the two lists
		// aligned.
		for(Iterator<Entry<String, Integer>> it=faceMap.entrySet().iterator();it.hasNext();){
			Entry<String, Integer> entry=it.next();
			faceKeys.add(entry.getKey());
			faceValues.add(entry.getValue());
		}

	}
	
	/**
	 * Returns null for a null or empty message. Otherwise it returns the message, possibly with
	 * one trailing space added, with an ImageSpan over every recognised token. imageSize is in dp.
	 */
	public static CharSequence convertNormalStringToSpannableString(Context context, String message, int imageSize) {
		if (TextUtils.isEmpty(message))
			return null;

		// Lazy initialisation: the table is built on the first call and reused afterwards.
		if (faceMap.size() == 0) {
			initFaceMap();
		}
		// The lazy \S+? takes the shortest bracketed run without whitespace, so "[微笑][色]" yields
		// two tokens rather than one. Text with a space inside brackets never matches.
		String regex = "\\[(\\S+?)\\]";
		Pattern pattern = Pattern.compile(regex);

		// A message that both starts with '[' and ends with ']' gets one trailing space, so "[微笑]"
		// becomes "[微笑] " and a plain character follows the last token.
		if (message.startsWith("[") && message.endsWith("]")) message = message + " ";
		final SpannableString value = SpannableString.valueOf(message);
		Matcher matcher = pattern.matcher(value);

		while (matcher.find()) {
			String key = matcher.group(0);
			int start = matcher.start();
			int end = matcher.end();
			// Matches of 8 or more characters, brackets included, are skipped before lookup;
			// "[快哭了]" is 5 characters and passes. Unknown tokens are also left as plain text.
			if ((end - start) < 8 && faceMap.containsKey(key)) {
				int resId = faceMap.get(key);
				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);

				// If decoding fails, the token stays as text.
				if (bitmap != null) {
					int w = bitmap.getWidth();
					int h = bitmap.getHeight();

					// Width and height get the same target, so the factors rw/w and rh/h scale any
					// source bitmap into a square of imageSize dp.
					int rw = DensityUtil.dip2px(context, imageSize);
					int rh = DensityUtil.dip2px(context, imageSize);

					Matrix matrix = new Matrix();
					matrix.postScale((float) rw / w, (float) rh / h);
					// Builds a filtered, scaled copy of the decoded bitmap using the matrix.
					Bitmap nbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);

					ImageSpan span = new ImageSpan(context, nbmp, ImageSpan.ALIGN_BASELINE);

					// The span covers exactly the token's characters, which stay in the text.
					// EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from joining the
					// span.
					value.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		// Returned even when no token matched, in which case it holds the plain text only.
		return value;
	}
}
