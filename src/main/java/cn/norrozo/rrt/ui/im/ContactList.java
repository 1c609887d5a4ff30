package cn.norrozo.rrt.ui.im;

import cn.norrozo.rrt.ui.tab.ContactActivity;

/**
 * The contacts list under the name the old chat screens use: the current contacts screen.
 */
public class ContactList extends ContactActivity {
}
