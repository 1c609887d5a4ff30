/*
 * Lets compression run only for paths that are neither null nor empty.
 */
package cn.norrozo.rrt.ui.im

import top.zibin.luban.CompressionPredicate

class ImageCompressPredicate : CompressionPredicate {

    override fun apply(path: String?): Boolean {
        return !(path.isNullOrEmpty())
    }
}
