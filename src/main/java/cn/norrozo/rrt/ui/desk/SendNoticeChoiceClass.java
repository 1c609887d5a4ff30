/*
 * Lets the user pick school classes as notice recipients, narrowing the class list by stage and
 * grade and choosing a student type that goes back with the result. onCreate shows the class
 * filter bar and requests stage and grade data. Only after that request answers, whether or not it
 * succeeds, does it load all classes. The class list is filtered in two steps: updateClassTypes
 * keeps the classes whose ClassType equals classType, then updateGrades narrows those by gradeId
 * and hands the grouped list to the inherited adapter. All three filter popups share one listener,
 * which acts on the type field set when a popup was opened.
 */
package cn.norrozo.rrt.ui.desk;

import android.content.Intent;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.GradeModel;
import cn.norrozo.rrt.data.bean.ObjectClassModel;
import cn.norrozo.rrt.data.bean.ObjectType;
import cn.norrozo.rrt.data.bean.StudySectionGradeModel;
import cn.norrozo.rrt.enums.StudentType;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.widget.FilterClassPopup;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.ViewTool;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SendNoticeChoiceClass extends BaseChoiceObject {

    /**
     * These constants record which popup was opened last, so the shared listener knows which
     * filter a picked item applies to.
     */
    private final int TYPE_STAGE = 0;
    private final int TYPE_GRADE = 1;
    private final int TYPE_STUDENT = 2;
    private int type = TYPE_STAGE;
    /**
     * Intent extra key under which setResult stores ebType.
     */
    public static final String  STUDENT_TYPE="student_type";


    private TextView stage;
    private TextView grade;
    private TextView studentType;
    private LinearLayout layout;

    private FilterClassPopup.onFilterClickListner listner;
    /**
     * Full class list from the server. screenObjectClassModels holds the subset that matches
     * classType; it is cleared and refilled on every refilter rather than replaced.
     */
    private List<ObjectClassModel> allObjectClassModels;
    private List<ObjectClassModel> screenObjectClassModels = new ArrayList<>();


    /**
     * A value of -1 means no filter on that field. classType takes the id of the chosen stage item
     * and gradeId the id of the chosen grade item.
     */
    private int classType = -1;
    private int gradeId = -1;
    /**
     * Student type id picked in the type popup. It starts at the DEFAULT value and only goes into
     * the result intent; it never filters the list.
     */
    public int  ebType= StudentType.DEFAULT.getValue();

    /**
     * Stages from the first request, each carrying its own grades, which showFilterGrade reads.
     */
    private List<StudySectionGradeModel>studySectionGrades;



    @Override
    protected void onCreate() {
        // title, ensure, selectAll, adapter and objectTypeList are inherited from the base class
        // and are used by the steps below, so the base setup must run first.
        super.onCreate();
        initTitleView();
        initChildView();
        initdata();

    }

    private void initdata() {
        initClassGrade();
    }

    private void initClassGrade() {
        // The dialog opened here is closed only in the getClasses callback, so it stays up across
        // both requests.
        RoundDialog.showRoundProcessDialog(this);
        HttpRequest request = new HttpRequest(this);
        String url = String.format(UrlConst.GET_SCHOOL_TYPE, "" + userModel.getId(), userModel.getToken());
        request.get(url, StudySectionGradeModel.StudySectionGradeResult.class, new RequestResultCallBack() {
            @Override
            public void onResult(int code, Object value) {
                if (value != null) {
                    StudySectionGradeModel.StudySectionGradeResult result = (StudySectionGradeModel.StudySectionGradeResult) value;
                    if (result.result == 0) {
                        studySectionGrades = result.msg;
                        updateTop();
                    }
                }
                // Runs whether or not the stage request succeeded, so the class list still loads
                // without stage data.
                getClasses();
            }
        });
    }

    private void updateTop(){

    }


    private void getClasses() {
        HttpRequest request = new HttpRequest(this);
        String url = String.format(UrlConst.GETAllCLASSES, "" + userModel.getId(), userModel.getToken());
        request.get(url, ObjectClassModel.ObjectClassResult.class, new RequestResultCallBack() {
            @Override
            public void onResult(int code, Object value) {
                // A null value shows the empty state. A value with a nonzero result code hides the
                // empty state but leaves the list as it was.
                if (value == null) {
                    showHideNoData(true);
                } else {
                    showHideNoData(false);
                    ObjectClassModel.ObjectClassResult result = (ObjectClassModel.ObjectClassResult) value;
                    if (result.result == 0 && result.msg != null) {
                        allObjectClassModels = result.msg.t;
                        updateClassTypes();
                    }
                }
                RoundDialog.cancelRoundDialog();
            }
        });
    }

    private void updateClassTypes() {
        screenObjectClassModels.clear();
        // For example, classType 2 keeps only classes whose ClassType is 2, while -1 copies every
        // class.
        if (classType == -1) {
            if (allObjectClassModels != null) {
                screenObjectClassModels.addAll(allObjectClassModels);
            }
        } else {
            if (allObjectClassModels != null) {
                for (ObjectClassModel model : allObjectClassModels) {
                    if (model.ClassType == classType) {
                        screenObjectClassModels.add(model);
                    }
                }
            }
        }
        // The grade filter is always re-run after the stage filter, so the shown list reflects
        // both filters.
        updateGrades();
    }

    private void updateGrades() {
        List<ObjectClassModel> showData = new ArrayList<>();
        if (gradeId == -1) {
            if (screenObjectClassModels != null) {
                showData.addAll(screenObjectClassModels);
            }
        } else {
            // For example, gradeId 7 keeps only the stage-filtered classes whose GradeId is 7.
            for (ObjectClassModel model : screenObjectClassModels) {
                if (model.GradeId == gradeId) {
                    showData.add(model);
                }
            }
        }

        // The grouped list replaces objectTypeList and is pushed to the adapter, so the displayed
        // rows always come from the latest filter pass.
        objectTypeList = ViewTool.getGroupData(showData, ObjectType.TYPE_CLASS);
        notifyAdapter(objectTypeList);
    }


    private void initTitleView() {
        // Only the class filter bar is shown. Its height is later used to place every popup.
        findViewById(R.id.choice_object_filter_teacher).setVisibility(View.GONE);
        findViewById(R.id.choice_object_filter_group).setVisibility(View.GONE);
        findViewById(R.id.choice_object_filter_class).setVisibility(View.VISIBLE);
    }


    private void initChildView() {
        title.setTextViewText("班级");

        stage = (TextView) findViewById(R.id.choice_class_stage);
        grade = (TextView) findViewById(R.id.choice_class_grade);
        studentType=(TextView)findViewById(R.id.choice_class_type);
        layout = (LinearLayout) findViewById(R.id.choice_object_filter_class);

        findViewById(R.id.choice_class_grade_layout).setOnClickListener(this);
        findViewById(R.id.choice_class_stage_layout).setOnClickListener(this);
        findViewById(R.id.choice_class_type_layout).setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.choice_class_stage_layout) {
            showFilterStage();
        } else if (id == R.id.choice_class_grade_layout) {
            showFilterGrade();
        }else if(id == R.id.choice_class_type_layout){
            showFilterType();
        }
    }



    /**
     * Position of the last picked stage item. Position 0 gives the grade popup an empty list, and
     * position n reads studySectionGrades entry n-1.
     */
    private  int studySectionPosition=0;

    private void showFilterType(){
        // type must be set before the popup can report a click, because the shared listener reads
        // it.
        type = TYPE_STUDENT;
        Rect frame = new Rect();
        // The visible frame's top edge is used as the base for the popup's vertical offset.
        SendNoticeChoiceClass.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        View popView = getLayoutInflater().inflate(R.layout.include_filter_class, null);
        FilterClassPopup popup = new FilterClassPopup(SendNoticeChoiceClass.this, popView, ViewTool.getFilterClassType(), ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, R.style.popup_filter);
        popup.setListner(listner);
        if (popup.isShowing()) {
            popup.dismiss();
        } else {
            // The y offset is frame top plus title height plus filter bar height, which places the
            // popup directly under the filter bar.
            popup.showAtLocation(popView, Gravity.TOP, 0, frame.top + title.getHeight() + layout.getHeight());
        }
    }


    private void showFilterGrade() {
        type = TYPE_GRADE;
        List<GradeModel>tempGradeModels;
         // For example, after the stage item at position 2 was picked, the grades come from
         // studySectionGrades.get(1).
         if (studySectionPosition!=0){
            tempGradeModels=  studySectionGrades.get(studySectionPosition-1).getGradeData();
         }else{
             tempGradeModels=new ArrayList<>();
         }
        List<Map<String, Object>> list = ViewTool.getFilterClassGrade(tempGradeModels);
        Rect frame = new Rect();
        SendNoticeChoiceClass.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        View popView = getLayoutInflater().inflate(R.layout.include_filter_class, null);
        FilterClassPopup popup = new FilterClassPopup(SendNoticeChoiceClass.this, popView, list, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, R.style.popup_filter);
        popup.setListner(listner);
        if (popup.isShowing()) {
            popup.dismiss();
        } else {
            popup.showAtLocation(popView, Gravity.TOP, 0, frame.top + title.getHeight() + layout.getHeight());
        }
    }

    private void showFilterStage() {
        type = TYPE_STAGE;
        Rect frame = new Rect();
        SendNoticeChoiceClass.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        View popView = getLayoutInflater().inflate(R.layout.include_filter_class, null);
        FilterClassPopup popup = new FilterClassPopup(SendNoticeChoiceClass.this, popView, ViewTool.getFilterClassStage(studySectionGrades), ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, R.style.popup_filter);
        popup.setListner(listner);
        if (popup.isShowing()) {
            popup.dismiss();
        } else {
            popup.showAtLocation(popView, Gravity.TOP, 0, frame.top + title.getHeight() + layout.getHeight());
        }
    }


    {
        // This instance initializer runs before onCreate, so the listener exists before any popup
        // is built. Each item map must hold a "name" and an "id" whose text parses as an int;
        // otherwise Integer.parseInt throws NumberFormatException.
        listner = new FilterClassPopup.onFilterClickListner() {
            @Override
            public void onClickFilter(int position, Map<String, Object> data) {
                String name = "" + data.get("name");
                int id = Integer.parseInt("" + data.get("id"));
                if (type == TYPE_STAGE) {
                    stage.setText(name);
                    classType = id;
                    studySectionPosition=position;
                    // A new stage clears the grade filter and resets the grade label, since the
                    // old grade id belonged to the previous stage. Both filters are then re-run.
                    gradeId = -1;
                    grade.setText("年级");
                    updateClassTypes();
                    // The list has changed, so the select-all controls go back to their starting
                    // state.
                    initSelectAll();
                } else if (type == TYPE_GRADE) {
                     grade.setText(name);
                     gradeId = id;
                     updateGrades();
                     initSelectAll();
                }else if (type == TYPE_STUDENT) {
                    studentType.setText(name);
                    // Only records the choice; the class list is not refiltered.
                    ebType = id;
                }
            }
        };
    }

    private void initSelectAll() {
        // Resets the inherited select-all flag and both button labels, so a select-all made on the
        // previous list does not carry over.
        selectChecked = true;
        ensure.setText("确定");
        selectAll.setText("全选");
    }

    @Override
    protected void setResult(Intent ensureIntent) {

              ensureIntent.putExtra(STUDENT_TYPE, ebType);
                // The summary uses the first selected name plus the count. For example, names A, B
                // and C give "A...等3个班级".
                List<String> names = adapter.getNames();
                String name = null;
                if (names != null && names.size() != 0) {
                    name = names.get(0);
                }
                int size = names.size();
                ensureIntent.putExtra("name", name + "..." + "等" + size + "个班级");
                ensureIntent.putExtra("object_type", ObjectType.TYPE_CLASS);

    }
}
