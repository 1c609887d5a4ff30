/*
 * Empty Application subclass that adds nothing to the behaviour it inherits.
 */
package cn.norrozo.framework;

import android.app.Application;

public class ApplicationBase extends Application
{

}
