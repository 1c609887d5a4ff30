/*
 * Holds a single Context field for view holders.
 */
package cn.norrozo.rrt.ui.dec;

import android.content.Context;

public class BaseViewHolder {
    Context context;
}
