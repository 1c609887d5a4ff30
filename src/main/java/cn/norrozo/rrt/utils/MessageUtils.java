/*
 * Turns chat text that contains bracketed emoji codes such as [微笑] into a SpannableString with
 * image spans, and rewrites server and audio paths. A static table built once at class load maps
 * each code to a drawable. The same load sets the page count and fills two parallel public lists
 * that expose the table in insertion order, so index i of faceKeys and faceValues describes one
 * emoji. The conversion method looks codes up in that table. The two path helpers are independent
 * string rewrites, and local audio paths come from FileUtil.getMediaPath.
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

import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description: 聊天相关的工具类
 */
public class MessageUtils {

    /**
     * 表情的页数
     */
    public static int NUM_PAGE = 0;

    /**
     * 每页显示的个数
     */
    public static int NUM = 20;

    /**
     * Keyed by the full bracketed code, brackets included, because the converter looks up the
     * whole regex match. LinkedHashMap keeps insertion order, which fixes the order of the public
     * lists and of the pages.
     */
    private static final Map<String, Integer> faceMap = new LinkedHashMap<String, Integer>();

    /**
     * Filled once by the static block from faceMap and paired by index with faceValues; anyone
     * changing one list must change the other at the same index to keep the pairing.
     */
    public static final List<String> faceKeys = new ArrayList<String>();

    public static final List<Integer> faceValues = new ArrayList<Integer>();

    static {
        faceMap.put("[微笑]", R.drawable.emo_weixiao);
        faceMap.put("[呲牙]", R.drawable.emo_shaxiao);
        faceMap.put("[吐舌头]", R.drawable.emo_tushe);
        faceMap.put("[不错]", R.drawable.emo_bucuo);
        faceMap.put("[别扭]", R.drawable.emo_bieniu);
        faceMap.put("[不高兴]", R.drawable.emo_bugaoxing);
        faceMap.put("[害羞]", R.drawable.emo_haixiu);
        faceMap.put("[得意]", R.drawable.emo_deyi);
        faceMap.put("[生气]", R.drawable.emo_shengqi);
        faceMap.put("[高兴]", R.drawable.emo_gaoxing);

        // [汗] [鄙视] [偷笑] [阴险]
        faceMap.put("[汗]", R.drawable.ebj);
        faceMap.put("[偷笑]", R.drawable.ebl);
        faceMap.put("[拜拜]", R.drawable.ebo);
        faceMap.put("[敲打]", R.drawable.ebp);
        faceMap.put("[擦汗]", R.drawable.ebq);
        faceMap.put("[泪崩]", R.drawable.ebr);
        faceMap.put("[哭]", R.drawable.ebs);
        faceMap.put("[嘘]", R.drawable.ebt);
        faceMap.put("[酷]", R.drawable.ebu);
        faceMap.put("[抓狂]", R.drawable.ebv);
        faceMap.put("[委屈]", R.drawable.ebw);
        faceMap.put("[色]", R.drawable.ecb);
        faceMap.put("[呕吐]", R.drawable.ece);
        faceMap.put("[发怒]", R.drawable.ecg);
        faceMap.put("[白眼]", R.drawable.ecn);
        faceMap.put("[惊讶]", R.drawable.ecp);
        faceMap.put("[疑问]", R.drawable.ecq);
        faceMap.put("[睡觉]", R.drawable.ecr);
        faceMap.put("[亲亲]", R.drawable.ecs);
        faceMap.put("[阴险]", R.drawable.ecw);
        faceMap.put("[奋斗]", R.drawable.ecx);
        faceMap.put("[鼻涕]", R.drawable.ecy);
        faceMap.put("[右哼哼]", R.drawable.ecz);
        faceMap.put("[坏笑]", R.drawable.edb);
        faceMap.put("[鄙视]", R.drawable.edd);
        faceMap.put("[晕]", R.drawable.ede);
        faceMap.put("[可怜]", R.drawable.edj);
        faceMap.put("[瞌睡]", R.drawable.eep);
        faceMap.put("[咒骂]", R.drawable.eeq);
        faceMap.put("[抠鼻]", R.drawable.ees);
        faceMap.put("[鼓掌]", R.drawable.eet);
        faceMap.put("[糗大了]", R.drawable.eew);
        faceMap.put("[哈欠]", R.drawable.eez);
        faceMap.put("[快哭了]", R.drawable.efa);
        faceMap.put("[惊吓]", R.drawable.efb);
        faceMap.put("[怒]", R.drawable.emo_nu);
        faceMap.put("[切]", R.drawable.emo_qie);
        faceMap.put("[开心]", R.drawable.emo_kaixin);
        faceMap.put("[无趣]", R.drawable.emo_wuqu);
        faceMap.put("[尴尬]", R.drawable.emo_ganga);
        faceMap.put("[无奈]", R.drawable.emo_wunai);
        faceMap.put("[闭嘴]", R.drawable.emo_bizui);

        // [大兵] [拥抱] [猪头]
        faceMap.put("[大兵]", R.drawable.edi);
        faceMap.put("[拥抱]", R.drawable.eda);
        faceMap.put("[猪头]", R.drawable.ecm);

        faceMap.put("[大便]", R.drawable.ebx);
        faceMap.put("[菜刀]", R.drawable.ebz);
        faceMap.put("[咖啡]", R.drawable.edy);
        faceMap.put("[刀]", R.drawable.eec);
        faceMap.put("[爬]", R.drawable.edu);
        faceMap.put("[OK]", R.drawable.dfm);

        faceMap.put("[很好]", R.drawable.emo_henhao);
        faceMap.put("[弱]", R.drawable.edo);
        faceMap.put("[握手]", R.drawable.edp);
        faceMap.put("[剪刀]", R.drawable.edq);
        faceMap.put("[抱拳]", R.drawable.edr);
        faceMap.put("[勾引]", R.drawable.edv);
        faceMap.put("[爱你]", R.drawable.edw);
        faceMap.put("[差劲]", R.drawable.eed);
        faceMap.put("[拳头]", R.drawable.eef);
        faceMap.put("[NO]", R.drawable.eff);
        faceMap.put("[心碎]", R.drawable.eeg);
        faceMap.put("[足球]", R.drawable.eei);
        faceMap.put("[篮球]", R.drawable.efd);
        faceMap.put("[乒乓球]", R.drawable.efe);
        faceMap.put("[投降]", R.drawable.een);
        faceMap.put("[爱情]", R.drawable.ecu);
        faceMap.put("[跳跳]", R.drawable.efg);
        faceMap.put("[转圈]", R.drawable.efi);
        faceMap.put("[遵命]", R.drawable.efj);
        faceMap.put("[回头]", R.drawable.efk);
        faceMap.put("[跳绳]", R.drawable.efl);
        faceMap.put("[大汗]", R.drawable.efm);
        faceMap.put("[乱舞]", R.drawable.efn);
        faceMap.put("[飞吻]", R.drawable.efo);
        faceMap.put("[右太极]", R.drawable.efr);
        faceMap.put("[左太极]", R.drawable.efs);
        // A second put for an existing key replaces its drawable, but the key keeps the position
        // of its first insertion and counts only once in the map size.
        faceMap.put("[飞吻]", R.drawable.dev);
        faceMap.put("[衰]", R.drawable.den);
        faceMap.put("[恶魔]", R.drawable.emo_emo);
        faceMap.put("[吃饭]", R.drawable.emo_chifan);
        faceMap.put("[啤酒]", R.drawable.emo_pijiu);
        faceMap.put("[爱心]", R.drawable.emo_aixin);
        faceMap.put("[嘴唇]", R.drawable.emo_qinqin);
        faceMap.put("[鲜花]", R.drawable.emo_xianhua);
        faceMap.put("[相机]", R.drawable.emo_xiangji);
        faceMap.put("[音乐]", R.drawable.emo_yinyue);
        faceMap.put("[星星]", R.drawable.emo_xingxing);
        faceMap.put("[钟表]", R.drawable.emo_zhongbiao);
        faceMap.put("[蜗牛]", R.drawable.emo_woniu);
        faceMap.put("[西瓜]", R.drawable.dfi);
        faceMap.put("[披萨]", R.drawable.emo_pisa);
        faceMap.put("[小汽车]", R.drawable.emo_xiaoqiche);
        faceMap.put("[雨伞]", R.drawable.emo_yusan);
        faceMap.put("[电脑]", R.drawable.emo_diannao);
        faceMap.put("[下雨]", R.drawable.emo_xiayu);
        faceMap.put("[休息]", R.drawable.emo_xiuxi);
        faceMap.put("[香槟]", R.drawable.emo_xiangbin);
        faceMap.put("[蛋糕]", R.drawable.emo_dangao);
        // As with the earlier repeated key, the drawable is replaced while the entry stays at its
        // first position.
        faceMap.put("[心碎]", R.drawable.emo_xinsui);
        faceMap.put("[礼物]", R.drawable.emo_liwu);
        faceMap.put("[凋零]", R.drawable.emo_diaoling);
        faceMap.put("[电影]", R.drawable.emo_dianying);
        faceMap.put("[狗狗]", R.drawable.emo_gougou);
        faceMap.put("[电灯泡]", R.drawable.emo_diandengpao);
        faceMap.put("[月亮]", R.drawable.emo_yueliang);
        faceMap.put("[太阳]", R.drawable.dfx);
        faceMap.put("[邮件]", R.drawable.emo_youjian);
        faceMap.put("[飞机]", R.drawable.emo_feiji);
        faceMap.put("[度假]", R.drawable.emo_dujia);
        faceMap.put("[乌云]", R.drawable.emo_wuyun);
        faceMap.put("[花花]", R.drawable.emo_huahua);

        // 计算表情页数
        if (faceMap.size() % NUM > 0) {
            // Rounds up so a partly filled last page still counts: with 45 entries, 45 % 20 = 5,
            // so 45 / 20 + 1 = 3 pages.
            NUM_PAGE = (faceMap.size() / NUM) + 1;
        } else {
            // An exact multiple needs no extra page, e.g. 120 entries give 120 / 20 = 6 pages.
            NUM_PAGE = faceMap.size() / NUM;
        }

        // Runs after every put, so the lists hold the final drawable for each key and follow the
        // map's order.
        for (Map.Entry<String, Integer> entry : faceMap.entrySet()) {
            faceKeys.add(entry.getKey());
            faceValues.add(entry.getValue());
        }
    }

    /**
     * 将字符串转换成表情图
     *
     * @param context
     * @param str
     * @param smile   是否用小表情
     * @return CharSequence
     */
    public static CharSequence convertNormalStringToSpannableString(Context context, String str, boolean smile) {
        String hackTxt;
        SpannableString value = null;
        // Null or empty text yields null rather than an empty span, so callers must handle null.
        if (TextUtils.isEmpty(str)) {
            return null;
        } else {
            // The lazy \S+? stops at the first closing bracket, so "[微笑][哭]" gives two separate
            // matches. Whitespace inside the brackets prevents a match.
            Pattern concernPattern = Pattern.compile("\\[(\\S+?)\\]");
            // Text that both starts with [ and ends with ] gets a trailing space, so the result is
            // one character longer than the input. Text with a bracket at only one end is used as
            // is.
            if (str.startsWith("[") && str.endsWith("]")) {
                hackTxt = str + " ";
            } else {
                hackTxt = str;
            }
            value = SpannableString.valueOf(hackTxt);
            Matcher localMatcher = concernPattern.matcher(value);
            while (localMatcher.find()) {
                String key = localMatcher.group(0);
                int start = localMatcher.start();
                int end = localMatcher.end();
                // Only matches shorter than 8 characters, brackets included, are looked up.
                // "[乒乓球]" is 5 long and passes, while a longer bracketed phrase stays plain text
                // without a lookup.
                if (end - start < 8) {
                    // Bracketed text that is not a known code stays as plain characters.
                    if (faceMap.containsKey(key)) {
                        int faceId = faceMap.get(key);
                        Bitmap bitmap = BitmapFactory.decodeResource(
                                context.getResources(), faceId);
                        // If decoding fails, the code is left as text rather than replaced.
                        if (bitmap != null) {
                            if (smile) {
                                int Height = bitmap.getHeight();
                                int Width = bitmap.getWidth();
                                Bitmap newBitmap;
                                // The target is 15 dp square, converted to pixels for the device
                                // density.
                                int newHeight = DipAndPx.dip2px(context, 15);
                                int newWidth = DipAndPx.dip2px(context, 15);
                                // 计算缩放比例
                                float scaleWidth = (float) newWidth / Width;
                                float scaleHeight = (float) newHeight / Height;
                                // 取得想要缩放的matrix参数
                                Matrix matrix = new Matrix();
                                matrix.postScale(scaleWidth, scaleHeight);
                                // 得到新的图片
                                newBitmap = Bitmap.createBitmap(bitmap, 0, 0, Width, Height, matrix, true);
                                ImageSpan localImageSpan = new ImageSpan(
                                        context, newBitmap,
                                        ImageSpan.ALIGN_BASELINE);
                                // The span covers the whole match including both brackets, so the
                                // code is drawn as one image. EXCLUSIVE_EXCLUSIVE keeps text
                                // inserted at either edge outside the image.
                                value.setSpan(localImageSpan, start, end,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                // Without smile, the decoded bitmap is used at its own pixel size.
                                ImageSpan localImageSpan = new ImageSpan(
                                        context, bitmap,
                                        ImageSpan.ALIGN_BASELINE);
                                value.setSpan(localImageSpan, start, end,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                }
            }
            return value;
        }
    }

    /**
     * 处理接口url头
     *
     * @param abstractUrl
     * @return
     */
    public static String getAbsolutePath(String abstractUrl) {
        // A leading slash marks a server-relative path: "/a/b.png" becomes UrlConst.nmapi followed
        // by "a/b.png", so nmapi must supply the separator. A null argument throws
        // NullPointerException here.
        if (abstractUrl.startsWith("/"))
            abstractUrl = UrlConst.nmapi + abstractUrl.substring(1);
        else if (!abstractUrl.startsWith("http") && abstractUrl.contains("http")) {
            int start = abstractUrl.indexOf("http");
            abstractUrl = abstractUrl.substring(start);
        }
        return abstractUrl;
    }

    /**
     * 音频url变成本地地址
     *
     * @param audioUrl
     */
    public static String getAudioLocalPath(String audioUrl) {
        String localAudioPath = "";
        // The literal string "null" is treated like a missing URL and gives an empty path.
        if (TextUtils.isEmpty(audioUrl) || "null".equals(audioUrl)) {
            localAudioPath = "";
        } else {
            if (audioUrl.contains("/")) {
                int index = audioUrl.lastIndexOf("/");
                String audioFileName = audioUrl.substring(index + 1, audioUrl.length());
                // The mode argument 1 matches what SoundMeter passes when it sets a recording
                // path, so downloaded and recorded audio resolve through the same call.
                localAudioPath = FileUtil.getMediaPath(audioFileName, 1);
            } else {
                localAudioPath = FileUtil.getMediaPath(audioUrl, 1);
            }
        }
        return localAudioPath;
    }

}
