/*
 * Empty FragmentActivity subclass that adds nothing to the behaviour it inherits.
 */
package cn.norrozo.framework;

import androidx.fragment.app.FragmentActivity;

public class ActivityBase extends FragmentActivity
{

}
