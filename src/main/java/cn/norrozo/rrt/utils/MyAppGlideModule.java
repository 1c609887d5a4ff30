package cn.norrozo.rrt.utils;

import com.bumptech.glide.module.AppGlideModule;

/**
 * No options or components are overridden, so Glide's defaults apply.
 */
public class MyAppGlideModule extends AppGlideModule {
}
