/*
 * Drives the old send-notice flow end to end against a stub server. A bare Activity stands in for
 * the desk screen: it loads the notice length limit, then asks for the teacher's send rights,
 * which starts SendNotice. The test chooses recipients through a rights dialog, the class picker
 * and its member list. The picker's result is handed back to SendNotice by hand. It checks the two
 * send-time validation toasts, what the stub server stored, and that the sent-record list and
 * detail show the text.
 */
package cn.norrozo.rrt.ui.desk;

import static cn.norrozo.rrt.ui.desk.DeskTests.row;
import static cn.norrozo.rrt.ui.desk.DeskTests.shows;
import static cn.norrozo.rrt.ui.desk.DeskTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.data.business.HomeSchoolFunction;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.utils.ViewTool;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/**
 * Old send-notice flow: the desk icon asks for the teacher's send rights and opens SendNotice; the teacher
 * picks a class in SendNoticeChoiceClass, writes the text and sends; the sent record opens and shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeskOldSendNoticeTest {

    /**
     * Each test method gets a new rule instance; the stored notices are read back from its
     * store().
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void teacherSendsAClassNoticeAndSeesItInTheSentRecords() throws Exception {
        DeskTests.signIn("teacher01", "teach123");
        // the desk icon's handler runs in the desk screen (an Activity)
        ActivityController<Activity> hc = Robolectric.buildActivity(Activity.class).setup();
        Activity desk = hc.get();
        // the main screen loads the length limit of a notice; the desk icon asks for the send rights
        final Object[] limit = new Object[1];
        new HomeSchoolFunction(desk).initSMSLimitLong((code, value) -> limit[0] = value);
        // The test waits for the limit before the send rights are asked for and SendNotice opens.
        waitFor(() -> limit[0] != null);
        // The static choice list lives across tests in the same process, so it is cleared here and
        // cannot carry rights over from an earlier run.
        MyApplication.sendObjectChoices = null;
        ViewTool.getSendObjectAuthor(desk);
        // The rights arrive asynchronously, and only then is SendNotice started.
        waitFor(() -> shadowOf(desk).peekNextStartedActivity() != null);
        Intent open = shadowOf(desk).getNextStartedActivity();
        assertEquals(SendNotice.class.getName(), open.getComponent().getClassName());

        ActivityController<SendNotice> c = DeskTests.open(SendNotice.class, open);
        SendNotice send = c.get();
        send.findViewById(R.id.send_notice).performClick();
        // With no recipients chosen, send stops at this toast; the empty-content check only shows
        // up later, once a class is chosen.
        assertEquals("请选择发送对象", ShadowToast.getTextOfLatestToast());

        // recipients: the dialog of send rights -> the class picker
        send.findViewById(R.id.send_notice_choice_object).performClick();
        // The dialog option is found by its exact text; the test clicks its parent because the
        // container holds the click handler.
        View classes = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "班级");
        ((View) classes.getParent()).performClick();
        // The intent is kept in pick because receiveResult later needs the same intent to match
        // the request.
        Intent pick = shadowOf(send).getNextStartedActivityForResult().intent;
        ActivityController<SendNoticeChoiceClass> pc = DeskTests.open(SendNoticeChoiceClass.class, pick);
        SendNoticeChoiceClass picker = pc.get();
        ListView list = picker.findViewById(R.id.send_choice_group_list);
        waitFor(() -> row(list, "Grade 1 Class 1") != null);
        Drawn.check(pc.get());
        // the class's members can be looked at one by one
        row(list, "Grade 1 Class 1").findViewById(R.id.item_send_notice_chocice_member).performClick();
        ActivityController<SendNoticeChoiceObjectGroupMember> mc = DeskTests.open(SendNoticeChoiceObjectGroupMember.class,
                shadowOf(picker).getNextStartedActivityForResult().intent);
        ListView members = mc.get().findViewById(R.id.send_notice_group_member_list);
        // Members are grouped under initial letters, so the test waits for the "Z" group.
        waitFor(() -> row(members, "Z") != null);
        Drawn.check(mc.get());
        GridView letterZ = row(members, "Z").findViewById(R.id.item_member_gridview);
        // The first cell of the Z grid is the member whose name starts with Z.
        assertTrue(shows(letterZ.getAdapter().getView(0, null, letterZ), "Zhao Xiaoyu"));
        // The member list closes without a result; it is only for looking.
        mc.pause().stop().destroy();
        row(list, "Grade 1 Class 1").findViewById(R.id.item_send_notice_check).performClick();
        picker.findViewById(R.id.send_choice_group_ensure).performClick();
        assertTrue(picker.isFinishing());
        Intent chosen = shadowOf(picker).getResultIntent();
        // Robolectric does not send the picker's result back by itself, so the result intent is
        // given to SendNotice directly.
        shadowOf(send).receiveResult(pick, Activity.RESULT_OK, chosen);
        // The label joins the first chosen class name with the count, for example "Grade 1 Class
        // 1" and 1 give "已选择 : Grade 1 Class 1...等1个班级".
        assertEquals("已选择 : Grade 1 Class 1...等1个班级",
                ((TextView) send.findViewById(R.id.send_notice_choice_object_text)).getText().toString());

        send.findViewById(R.id.send_notice).performClick();
        assertEquals("发送内容不能为空,请编辑发送内容", ShadowToast.getTextOfLatestToast());

        ((EditText) send.findViewById(R.id.input_send_notice_content)).setText("明天下午家长会");
        send.findViewById(R.id.send_notice).performClick();
        waitFor(() -> shadowOf(send).peekNextStartedActivity() != null);
        // The only stored notice is the one just sent; ObjectId 8001 is the picked class, and
        // MsgType matches the 11 that SendNotice was given.
        JsonObject sent = server.store().table("oldNotices").get(0);
        assertEquals("明天下午家长会", sent.get("MsgContent").getAsString());
        assertEquals(8001, sent.get("ObjectId").getAsLong());
        assertEquals(11, sent.get("MsgType").getAsInt());

        // after sending, the sent records open and list it; its detail shows the text
        Intent records = shadowOf(send).getNextStartedActivity();
        ActivityController<SendNoticeRecord> rc = DeskTests.open(SendNoticeRecord.class, records);
        ListView recordList = rc.get().findViewById(R.id.message_sms_lv);
        waitFor(() -> row(recordList, "明天下午家长会") != null);
        Drawn.check(rc.get());
        int pos = 0;
        while (!shows(recordList.getAdapter().getView(pos, null, recordList), "明天下午家长会")) pos++;
        recordList.performItemClick(row(recordList, "明天下午家长会"), pos, recordList.getAdapter().getItemId(pos));
        Intent detailIntent = shadowOf(rc.get()).getNextStartedActivity();
        // the detail checks that it is the top activity of the task when it resumes
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The top activity is taken from the detail's own intent, so it matches whatever component
        // the list started.
        task.topActivity = detailIntent.getComponent();
        shadowOf((ActivityManager) desk.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        ActivityController<SendNoticeRecordDetail> dc = DeskTests.open(SendNoticeRecordDetail.class, detailIntent);
        assertEquals("明天下午家长会",
                ((TextView) dc.get().findViewById(R.id.send_notice_record_detail_content)).getText().toString());

        dc.pause().stop().destroy();
        rc.pause().stop().destroy();
        pc.pause().stop().destroy();
        c.pause().stop().destroy();
        hc.pause().stop().destroy();
    }

    /**
     * A depth-first search for the first TextView whose whole text equals text; it returns null
     * when no view matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
