package cn.norrozo.framework;

import android.support.v4.app.FragmentActivity;

/**
 * Empty base activity. Extending FragmentActivity lets subclasses host support-library fragments.
 */
public class ActivityBase extends FragmentActivity
{

}
