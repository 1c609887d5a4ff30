/*
 * Lists every stored account on the account-switching screen, each row with a rotating frame
 * colour, its name and role, an account label and an avatar. A long press on a row reveals its
 * delete icon; a tap then hides the icon, and a tap while the icon is hidden switches to that
 * account. Deletion rewrites the application-wide account list and logs out when the current user
 * is removed. Switching clears caches, stores the new current user, releases the IM session and
 * restarts from WelcomeActivity. The context must be a ChangeAccount activity, because deletion
 * and switching cast it to call loginOut and exit.
 */
package cn.norrozo.rrt.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.WelcomeActivity;
import cn.norrozo.rrt.ui.im.Connection;
import cn.norrozo.rrt.ui.setting.ChangeAccount;
import cn.norrozo.rrt.ui.widget.CircleImageView;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.rrt.utils.sharedpreferences.ShareValueUtils;
import cn.norrozo.v1.ui.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class LoginedAccountAdapter extends android.widget.BaseAdapter {
    private ArrayList<UserModel> list;
    private Context context;
    protected static final   int   bottom = 0;
    /**
     * Holds the holder of the row bound most recently; getView assigns it before
     * setBackgroudForLinear and the listeners read it.
     */
    private ViewHolder   vHolder = null;

    public LoginedAccountAdapter (Context context,ArrayList<UserModel>   list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null or empty list counts as zero rows.
        return list != null && list.size() != 0 ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            vHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_change_account,null);
            vHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.item_change_account);
            vHolder.linearLayout   = (LinearLayout)   convertView.findViewById(R.id.account_content);
            vHolder.deleteImage    = (ImageView)      convertView.findViewById(R.id.account_delete);
            vHolder.nikeName       = (TextView)       convertView.findViewById(R.id.account_nikename);
            vHolder.userName       = (TextView)       convertView.findViewById(R.id.account_name);
            vHolder.headImage      = (CircleImageView)  convertView.findViewById(R.id.account_head);
            convertView.setTag(vHolder);
        }else{
            vHolder = (ViewHolder)convertView.getTag();
        }

            // This call must follow the holder assignment above, because it paints through the
            // vHolder field rather than a parameter.
            setBackgroudForLinear(position);

            // Each bind resets the padding and hides the delete icon, so a recycled row never
            // keeps a delete icon left visible by an earlier long press.
            vHolder.relativeLayout.setPadding(10, 0, 10, 0);
            vHolder.linearLayout.setPadding(10, 10, 10, 10);
            vHolder.deleteImage.setVisibility(View.GONE);
            final UserModel userModel = list.get(position);
            // Names that contain the parent marker are shown as they are; other names get the role
            // appended, as in "Name(Role)".
            if (!userModel.getUsername().contains("的家长")) {
                vHolder.nikeName.setText(userModel.getUsername() +"(" + userModel.getUserRoleName()+")");
            } else {
                vHolder.nikeName.setText(userModel.getUsername());
            }
            vHolder.userName.setText(context.getString(R.string.label_user,userModel.getAccount()));
            // Picasso rejects an empty path but accepts null, for which it only shows the
            // placeholder, so an empty avatar URL is turned into null.
            String userface = TextUtils.isEmpty(userModel.getUserface()) ? null : userModel.getUserface();
            Picasso.with(context).load(userface).placeholder(R.drawable.default_head).fit().into(vHolder.headImage);
            vHolder.deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vHolder.deleteImage.setVisibility(View.GONE);
                    vHolder.relativeLayout.setPadding(10, 0, 10, 0);
                    deleteUser(position);
                }
            });
            // The tag links the clickable area to its own delete icon, so both listeners can reach
            // that icon.
            vHolder.linearLayout.setTag(vHolder.deleteImage);
            final LinearLayout relativeLayout = vHolder.linearLayout;
            // Returning true consumes the long press, so no click follows it.
            vHolder.linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ((ImageView) v.getTag()).setVisibility(View.VISIBLE);
                    return true;
                }
            });
            vHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap first hides a revealed delete icon; only a tap while the icon is
                    // hidden switches accounts.
                    int visiable = ((ImageView) relativeLayout.getTag()).getVisibility();
                    if (visiable == View.VISIBLE) {
                        ((ImageView) relativeLayout.getTag()).setVisibility(View.GONE);
                        vHolder.relativeLayout.setPadding(10, 0, 10, 0);
                    } else if (position != list.size()) {
                        changeUser(position);
                    }
                }
            });
        return convertView;
    }

    private void setBackgroudForLinear(int position) {
        // The colours cycle every three rows: position 4 gives 4 % 3 = 1, which is blue.
        int id = position % 3;
        if (id == 0) {
            vHolder.linearLayout.setBackgroundResource(R.drawable.shape_frame_yellow);
        }
        if (id == 1) {
            vHolder.linearLayout.setBackgroundResource(R.drawable.shape_frame_blue);
        }
        if (id == 2) {
            vHolder.linearLayout.setBackgroundResource(R.drawable.shape_frame_green);
        }
    }

    private void deleteUser(int postion) {
        if (postion < list.size()) {
            UserModel user = list.get(postion);
            List<UserModel> temp = MyApplication.getInstance().GetAllAccount();

            // Removal rebuilds the application-wide list instead of removing by position, keeping
            // only the accounts whose id differs from the row's id.
            ArrayList<UserModel> newList = new ArrayList<UserModel>();
            for (UserModel model : temp) {
                if (user.getId() != model.getId()) {
                    newList.add(model);
                }
            }
            MyApplication.getInstance().setAllAccount(newList);
            // The adapter's list is refilled in place from the new list, so it matches the stored
            // accounts.
            list.clear();
            list.addAll(newList);
            notifyDataSetChanged();


            UserModel model = MyApplication.getInstance().getCurrentUser();
            // Deleting the signed-in account also logs out through the ChangeAccount activity.
            if (model.getId() == user.getId()) {
                ((ChangeAccount) context).loginOut();
            }
        }
    }

    private void changeUser(int position) {
        if (position < list.size()) {
            UserModel user = list.get(position);
            UserModel loginUser = MyApplication.getInstance().getCurrentUser();
            // Picking the account already signed in, matched by its account string, just closes
            // the screen.
            if (loginUser != null &&
                    user.getAccount().equals(loginUser.getAccount())) {
                ((Activity) context).finish();
            } else {
                // Caches are cleared before the new current user is stored, and the pending notice
                // data is dropped before the session is changed.
                clearAccount();
                MyApplication.getInstance().setCurrentUser(user);
                ShareValueUtils.clearSendNoticeData(context);
                changeToken();
            }
        }
    }

    private void clearAccount() {
        MyApplication.getInstance().clearAllCache();
    }


    //释放会话后以新账号重新进入欢迎页
    private void changeToken() {
        // The intent carries the newly stored current user under "user"; exit is called on the
        // activity before the welcome screen is started with that user.
        SharedPreferences.addUnReadAdv(context);
        Connection.getInstance().reliseSession();
        UserModel currentUser = MyApplication.getInstance().getCurrentUser();
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.putExtra("user", currentUser);
        ((ChangeAccount) context).exit();
        context.startActivity(intent);
    }



    private class ViewHolder{
        private RelativeLayout   relativeLayout;
        private LinearLayout     linearLayout;
        private ImageView        deleteImage;
        private TextView         nikeName;
        private TextView         userName;
        private CircleImageView  headImage;
    }

}
