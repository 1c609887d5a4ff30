/*
 * An empty AppGlideModule marked with @GlideModule, which lets Glide's annotation processor
 * generate the app's typed API.
 */
package cn.norrozo.rrt.utils;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class MyAppGlideModule extends AppGlideModule {
}
