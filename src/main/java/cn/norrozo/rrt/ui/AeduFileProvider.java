/*
 * An empty FileProvider subclass; all file-sharing behavior comes from the androidx base class.
 */
package cn.norrozo.rrt.ui;

import androidx.core.content.FileProvider;

public class AeduFileProvider extends FileProvider {
}
