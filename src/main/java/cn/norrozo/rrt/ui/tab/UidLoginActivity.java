/*
 * Logs in with a user id typed into one text box: an editor action that carries a key-down event
 * sends the id to UserManager, and a valid result opens HomeActivity and closes this screen.
 */
package cn.norrozo.rrt.ui.tab;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;

import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.v1.ui.R;

public class UidLoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uid_login);
        EditText editText = (EditText) findViewById(R.id.edit_uid);
        editText.setOnEditorActionListener((v, actionId, event) -> {
            // Only a non-null event with ACTION_DOWN starts a login; a null event or any other
            // action returns false and does nothing.
            if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                String uid = editText.getText().toString();
                UserManager.INSTANCE.loginUid(uid, data -> {
                    if (data.isValid()) {
                        startActivity(new Intent(activity, HomeActivity.class));
                        // finish removes this screen, so Back from HomeActivity does not come back
                        // to it.
                        finish();
                    }
                });
                return true;
            }
            return false;
        });
    }

}
