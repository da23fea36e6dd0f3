package com.miviria.challenge.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.miviria.challenge.R;
import com.miviria.challenge.frgs.DialogFragmentPassword;
import com.miviria.challenge.frgs.GroupDetailFragmentNew;
import com.miviria.challenge.frgs.SimpleConfirmDialogFragment;
import com.miviria.stub.server.J;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class GroupPageJobTest extends SocialTestBase {

    @Test
    public void aGroupsPageWithItsMembersActivity() {
        ShadowLog.stream = System.out;
        loginAs("amy@example.com", "run4fun");
        startApp();
        GroupDetailFragmentNew page = openGroup("601");
        ListView list = in(page, R.id.fragGroupDetailNew_list);
        waitFor("the members' records", () -> list.getAdapter().getCount() > 1);
        settle();
        dump(page.getView(), "");
        System.out.println("COUNT " + list.getAdapter().getCount());
        System.out.println(scripts());
    }

    @Test
    public void joinAProtectedGroupWithItsPassword() {
        ShadowLog.stream = System.out;
        loginAs("amy@example.com", "run4fun");
        startApp();
        GroupDetailFragmentNew page = openGroup("604");
        View bar = in(page, R.id.viewGroupInfo_statusBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        in(page, R.id.viewGroupInfo_status).performClick();
        DialogFragmentPassword dlg = waitForDialog(activity, DialogFragmentPassword.class);
        EditText pw = in(dlg.getView(), R.id.DF_password_content);
        pw.setText("owls");
        in(dlg.getView(), R.id.DF_password_confirm).performClick();
        settle();
        System.out.println("ERR " + pw.getError());
        pw.setText("owls2024");
        in(dlg.getView(), R.id.DF_password_confirm).performClick();
        waitFor("joined", () -> bar.getVisibility() == View.GONE);
        System.out.println(server().find("groups", "604"));
    }

    @Test
    public void answerAnInvitationAndLeaveAGroup() {
        ShadowLog.stream = System.out;
        loginAs("amy@example.com", "run4fun");
        startApp();
        GroupDetailFragmentNew page = openGroup("603");
        View bar = in(page, R.id.viewGroupInfo_statusBar);
        in(page, R.id.viewGroupInfo_statusVerify).performClick();
        waitFor("joined", () -> bar.getVisibility() == View.GONE);
        System.out.println(server().find("groups", "603"));
        in(page, R.id.viewGroupInfo_buttonMore).performClick();
        View popup = org.robolectric.Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        in(popup, R.id.groupMoreFunction_leave).performClick();
        SimpleConfirmDialogFragment confirm = waitForDialog(activity, SimpleConfirmDialogFragment.class);
        in(confirm.getView(), R.id.DF_SimpleConfirm_frameLeft).performClick();
        waitFor("the page closed", () -> !(topFragment() instanceof GroupDetailFragmentNew));
        System.out.println(server().find("groups", "603"));
        System.out.println(topFragment());
    }

    private GroupDetailFragmentNew openGroup(String id) {
        settle();
        // what a web page's link or a pushed command does: the app's "do_cmd" broadcast
        com.miviria.challenge.utils.UtilsMgr.sendMwAppCmd(activity, "mwapp:{\"cmd\":\"clubview\",\"clubid\":\"" + id + "\"}");
        GroupDetailFragmentNew page = waitForScreen(GroupDetailFragmentNew.class);
        waitFor("the club's header", () -> page.getView().findViewById(R.id.viewGroupInfo_functionGroup) != null);
        settle();
        return page;
    }
}
