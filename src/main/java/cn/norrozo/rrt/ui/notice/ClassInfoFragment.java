/*
 * Shows one class's details and lets the class's creator edit its alias and description. The
 * ClassInfo comes from the fragment arguments in onCreate, and fillClassInfo rebuilds the info
 * rows in container_edition whenever the shown class changes. Alias and description edits go
 * through a bottom input dialog to modify, which sends a ClassModify to the server. Only on
 * success does it update the shared classInfo, the labels and, for the alias, the host via Report.
 * A chooser dialog built by choose lists ClassChoice rows whose taps return to the shared
 * onClickListener, where choiceType decides which classInfo field the chosen value sets.
 */
package cn.norrozo.rrt.ui.notice;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.AeduAdapter;
import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.ClassChoice;
import cn.norrozo.rrt.data.bean.HttpResponse;
import cn.norrozo.rrt.data.post.ClassModify;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseFragment;
import cn.norrozo.rrt.utils.DensityUtil;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.v1.ui.R;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ClassInfoFragment extends BaseFragment {

    /**
     * The ClassInfo is kept in the arguments under "class_info" so that onCreate can read it back,
     * including after the fragment is recreated.
     */
    public static ClassInfoFragment newInstance(ClassInfo classInfo) {
        ClassInfoFragment fragment = new ClassInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable("class_info", classInfo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set in onCreate and then changed in place by the dialogs and by successful modify calls, so
     * later fills show those edits.
     */
    ClassInfo classInfo;

    /**
     * Null unless the attached context implements Report; modify calls it after an alias is saved.
     */
    Report report;

    @Override
    protected void init() {
        resLayout = R.layout.fragment_class_info;
    }

    @Override
    protected void initView(View view) {
        // onCreate runs before the view is created, so classInfo is already set here.
        fillClassInfo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        classInfo = (ClassInfo) getArguments().getSerializable("class_info");
    }

    public void setClassInfo(ClassInfo classInfo) {
        // Only a different classId triggers a refill: passing a copy of the shown class with a new
        // alias but the same id leaves the screen as it is.
        if (this.classInfo.classId != classInfo.classId) {
            this.classInfo = classInfo;
            fillClassInfo();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if( context instanceof Report){
            report = (Report) context;
        }
    }

    void fillClassInfo(){
        LinearLayout containerEdition = (LinearLayout) $(R.id.container_edition);
        // Rows are inflated anew on each fill, so clearing first stops a second call from
        // setClassInfo from stacking duplicate rows with repeated ids.
        containerEdition.removeAllViews();

        String alias = classInfo.classAlias;
        String description = classInfo.description;
        // A read-only class shows "无" for an empty alias or description; an editable one leaves an
        // empty alias blank and shows a fixed prompt text for an empty description.
        if ( !classInfo.editable() ){
            alias = TextUtils.isEmpty(alias) ? "无" : alias;
            description = TextUtils.isEmpty(description) ? "无" : description;
        }else{
            description = TextUtils.isEmpty(description) ? "请输入班级介绍" : description;
        }
        fillItem(containerEdition,classInfo.schoolName,R.id.action_school_name,"学校名称：");
        fillItem(containerEdition,classInfo.classTypeText,R.id.action_class_type,"班级类型：");
        // Numbers get a suffix, so a gradeId of 2020 displays as "2020年" and a className of 3 as
        // "3班".
        fillItem(containerEdition,classInfo.gradeId+"年",R.id.action_class_year,"毕业年份：");
        fillItem(containerEdition,classInfo.className+"班",R.id.action_class_number,"班级编号：");
        fillItem(containerEdition,alias,R.id.action_class_alias,"班级别名：");
        ((TextView) $(R.id.class_description)).setText(description);

        // The alias row is freshly inflated by fillItem and so carries no old listener, while the
        // description row belongs to the fixed layout and must be unhooked explicitly when the
        // class is read-only.
        if ( classInfo.editable() ){
            $(R.id.action_class_alias).findViewById(R.id.arrow).setVisibility(View.VISIBLE);
            $(R.id.arrow_description).setVisibility(View.VISIBLE);
            $(R.id.action_class_alias).setOnClickListener(onClickListener);
            $(R.id.action_class_description).setOnClickListener(onClickListener);
        }else{
            $(R.id.arrow_description).setVisibility(View.GONE);
            $(R.id.action_class_description).setOnClickListener(null);
            $(R.id.action_class_description).setClickable(false);
        }

    }

    /**
     * One listener serves both the info rows, matched by the ids that fillItem assigns, and the
     * chooser rows inflated by ChoiceAdapter.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ( R.id.action_class_type == v.getId() ){
                // A null list means it has not been fetched yet; the request callback caches it
                // and opens the chooser, and later taps open the chooser straight from the cache.
                if (classTypes == null) {
                    gradeYear();
                } else {
                    choose(choiceTypeClass, classTypes);
                }
            } else if (R.id.action_class_year == v.getId()) {
                if (gradeYears == null) {
                    classType();
                } else {
                    choose(choiceTypeYear, gradeYears);
                }
            } else if (R.id.action_class_number == v.getId()) {
                inputDialog(v.getId(), "班级编号", classInfo.className+"");
            } else if (R.id.action_class_alias == v.getId()) {
                change(v.getId());
            } else if (R.id.action_class_description == v.getId()) {
                change(v.getId());
            } else if ( R.id.container_choice_item == v.getId() ){
                // Chooser rows carry their ClassChoice as the tag, and choiceType, set by choose
                // when the dialog opened, decides whether the value goes to classType or gradeId.
                // The change is kept locally and is not sent to the server here.
                choiceDialog.dismiss();
                ClassChoice item = (ClassChoice) v.getTag();
                if (choiceType.equals(choiceTypeClass)) {
                    classInfo.classType = item.value;
                    TextView label = $(R.id.action_class_type).findViewById(R.id.label_info);
                    label.setText(item.text);
                } else if (choiceType.equals(choiceTypeYear)) {
                    classInfo.gradeId = item.value;
                    TextView label = $(R.id.action_class_year).findViewById(R.id.label_info);
                    label.setText(item.text);
                }
            }
        }
    };

    /**
     * Cached chooser lists; null until their first request succeeds.
     */
    private List<ClassChoice> classTypes;
    private List<ClassChoice> gradeYears;

    String hostClassType = "schoolType";

    String choiceTypeClass = "选择班级类型";
    String choiceTypeYear = "选择毕业年份";

    /**
     * Holds the title of the open chooser and is compared by equals with choiceTypeClass and
     * choiceTypeYear.
     */
    String choiceType;

    /**
     * The most recent chooser, kept so that a row tap can dismiss it.
     */
    private Dialog choiceDialog;

    private void gradeYear() {
        loading();
        // The request runs on the io scheduler and its result arrives on the main thread, so the
        // callbacks can touch views. Both outcomes cancel the loading indicator, and an
        // unsuccessful response goes to tokenExpired.
        Network.getNewApi().classGradeYear(String.valueOf(classInfo.classType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<ClassChoice>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<List<ClassChoice>> response) {
                        cancelLoading();
                        Echo.INSTANCE.api("classGradeYear, type:%d, response:%s", classInfo.classType, response);
                        if (response.succeed()) {
                            classTypes = response.data;
                            choose(choiceTypeClass, classTypes);
                        } else {
                            activity.tokenExpired(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelLoading();
                        Echo.INSTANCE.api("classGradeYear, type:%d, response:%s", classInfo.classType, e);
                        activity.onNetError(e);
                    }
                });
    }

    /**
     * Same flow as gradeYear, with schoolType as the parameter; the result fills gradeYears and
     * opens the year chooser.
     */
    private void classType() {
        loading();
        Network.getNewApi().classTypes(String.valueOf(classInfo.schoolType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<ClassChoice>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<List<ClassChoice>> response) {
                        cancelLoading();
                        Echo.INSTANCE.api("classTypes, type:%d, response:%s", classInfo.classType, response);
                        if (response.succeed()) {
                            gradeYears = response.data;
                            choose(choiceTypeYear, gradeYears);
                        } else {
                            activity.tokenExpired(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelLoading();
                        Echo.INSTANCE.api("classTypes, type:%d, response:%s", classInfo.classType, e);
                        activity.onNetError(e);
                    }
                });
    }

    /**
     * Inflates one label/value row and gives it the passed id so that $(id) and the click routing
     * can find it. It also stores the label and value as tags under tag_first and tag_second.
     */
    void fillItem(LinearLayout parent, String info, int id, String left) {
        View item = activity.getLayoutInflater().inflate(R.layout.item_class_info, null);
        item.setId(id);
        item.setTag(R.id.tag_first, left );
        item.setTag(R.id.tag_second, info );
        TextView labelName = item.findViewById(R.id.label_name);
        TextView labelInfo = item.findViewById(R.id.label_info);
        labelName.setText(left);
        labelInfo.setText(info);
        // The alias row is the last of the five rows that fillClassInfo adds, so its divider is
        // hidden.
        if ( id == R.id.action_class_alias ){
            item.findViewById(R.id.divider).setVisibility(View.INVISIBLE);
        }

        parent.addView(item);
    }

    /**
     * Opens a full-width dialog at the bottom of the screen, with an empty input whose hint
     * depends on the action. An empty entry only shows a toast and keeps the dialog open. A
     * non-empty one is sent to modify, and the dialog closes at once, before the server answers.
     */
    private void change(final int actionId) {
        final Dialog dialog = new Dialog(activity, R.style.MyDialog);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_class_input_b, null);
        final EditText input = (EditText) view.findViewById(R.id.info_input);
        String hintText = actionId == R.id.action_class_alias ? "请输入班级别名" : "请输入班级介绍";
        input.setHint(hintText);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = input.getText().toString();
                if ( TextUtils.isEmpty(str) ){
                    toast("输入内容为空");
                }else {
                    modify(actionId,str);
                    dialog.dismiss();
                }
            }
        };
        view.findViewById(R.id.action_confirm).setOnClickListener(onClickListener);

        dialog.setContentView(view);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copies the dialog window's own attributes before overriding width and gravity, so the
        // other window settings stay as the style set them.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = DensityUtil.screenWidth;
        lp.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    /**
     * Unlike change, this dialog is prefilled with textSrc and closes on either bar button even
     * when the input is empty. It writes the value only to the local classInfo and its label,
     * without a request.
     */
    void inputDialog(final int clickId, final String title, String textSrc) {
        final Dialog dialog = new Dialog(activity, R.style.MyDialog);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_class_input, null);
        final EditText input = (EditText) view.findViewById(R.id.info_input);
        input.setText(textSrc);

        if (clickId == R.id.action_class_number) {
            // For the class number the keyboard is limited to digits, which parseInt then reads.
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        ((TextView) view.findViewById(R.id.title)).setText(title);

        view.findViewById(R.id.bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.bar_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String input0 = input.getText().toString();
                if (TextUtils.isEmpty(input0)) {
                    toast("请输入" + title);
                } else {
                    if (R.id.action_class_number == clickId) {
                        // Input "3" sets className to 3 and shows "3班", the same suffix
                        // fillClassInfo uses.
                        classInfo.className = Integer.parseInt(input0);
                        TextView label = $(clickId).findViewById(R.id.label_info);
                        label.setText(input0+"班");
                    } else if (R.id.action_class_alias == clickId) {
                        classInfo.classAlias = input0;
                        TextView label = $(clickId).findViewById(R.id.label_info);
                        label.setText(input0);
                    }
                }
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    private void modify(final int actionId, final String input) {
        // The body is built from the current classInfo, and then only the edited field is
        // overridden. classInfo itself stays untouched until the server reports success, so a
        // failed request leaves the screen showing the old value.
        ClassModify classModify = new ClassModify(classInfo);

        if ( actionId == R.id.action_class_alias ) {
            classModify.classAlias = input;
        }else if (actionId == R.id.action_class_description){
            classModify.description = input;
        }

        loading();
        Network.getNewApi().classInfo(classInfo.classId, classModify)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse response) {
                        cancelLoading();
                        Echo.INSTANCE.api("class info, classId:%d, body:%s, response:%s", classInfo.classId, classModify, response);
                        if ( response.succeed() ){
                            if (actionId == R.id.action_class_alias) {
                                classInfo.classAlias = input;
                                TextView label = $(R.id.action_class_alias).findViewById(R.id.label_info);
                                label.setText(classInfo.classAlias);

                                // Passes the updated classInfo to the host; this requires report
                                // to have been set in onAttach.
                                report.onClassAliasChanged(classInfo);
                            } else if (actionId == R.id.action_class_description) {
                                classInfo.description = input;
                                TextView labelClassDescription = (TextView) $(R.id.class_description);
                                labelClassDescription.setText(classInfo.description);
                            }
                            toast("修改成功");
                        }else {
                            activity.tokenExpired(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelLoading();
                        Echo.INSTANCE.api("class info, classId:%d, body:%s, response:%s", classInfo.classId, classModify, e);
                        activity.onNetError(e);
                    }
                });
    }

    private void choose(String type, List<ClassChoice> data) {
        choiceType = type;
        // A new dialog is built on every call and stored in choiceDialog, which the row-tap branch
        // of onClickListener dismisses.
        choiceDialog = new Dialog(activity, R.style.MyDialog);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_class_choice, null);
        ((TextView) view.findViewById(R.id.title)).setText(type);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(new ChoiceAdapter(activity, data));

        choiceDialog.setContentView(view);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(choiceDialog.getWindow().getAttributes());
        // Full screen width like the input dialog, but gravity is left as the style sets it.
        lp.width = DensityUtil.screenWidth;
        choiceDialog.getWindow().setAttributes(lp);
        choiceDialog.show();
    }


    class ChoiceWrap extends HttpResponse{
        public List<ClassChoice> data;
    }

    /**
     * Rows share the fragment's onClickListener and get their ClassChoice as the container's tag
     * on each bind, so a recycled row reports the item it currently shows.
     */
    private class ChoiceAdapter extends AeduAdapter<ClassChoice>{

        public ChoiceAdapter(Context context, List<ClassChoice> data){
            super(context,data);
        }

        @Override
        public View getViews(int position, View convertView, ViewGroup parent) {
            ViewHolder hol = null;
            if ( convertView == null ){
                convertView = activity.getLayoutInflater().inflate(R.layout.item_class_choice,null);
                hol = new ViewHolder();
                hol.container = convertView.findViewById(R.id.container_choice_item);
                hol.label = convertView.findViewById(R.id.label_name);
                hol.divider = convertView.findViewById(R.id.divider);
                hol.container.setOnClickListener(onClickListener);
                convertView.setTag(hol);
            }else {
                hol = (ViewHolder) convertView.getTag();
            }

            ClassChoice item = getItem(position);
            hol.container.setTag(item);
            hol.label.setText(item.text);
            // Hides the divider under the last row only: with 4 choices, position 3 gets INVISIBLE
            // and positions 0 to 2 stay VISIBLE.
            hol.divider.setVisibility(position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
            return convertView;
        }
    }

    class ViewHolder{
        View container;
        TextView label;
        View divider;
    }

    /**
     * Implemented by the host context to learn that a class's alias was saved, receiving the
     * updated ClassInfo.
     */
    public interface Report{
        void onClassAliasChanged(ClassInfo classInfo);
    }
}
