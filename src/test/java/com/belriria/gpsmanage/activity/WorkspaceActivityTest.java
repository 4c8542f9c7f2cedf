/*
 * Drives the workspace feed (WorkspaceActivity) and its posting and work-circle screens under
 * Robolectric, with the server reached through OnPhone. setUp stores the settings, builds the feed
 * and waits for its first page of five talks. The row, comment and popup helpers then read and act
 * on row views built fresh from the feed's adapter. Tests cover a post with a photo appearing at
 * the top of both the feed and WorkQuanActivity, a post refused when the SIM operator is empty,
 * likes and comments that reload the feed, and failed loads that leave the feed usable.
 */
package com.belriria.gpsmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belriria.gpsmanage.OnPhone;
import com.belriria.gpsmanage.R;
import com.belriria.gpsmanage.StandIn;
import com.belriria.gpsmanager.util.ListViewRun;
import com.belriria.gpsmanager.util.Setting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WorkspaceActivityTest extends OnPhone {
    private WorkspaceActivity feed;

    @Before
    public void setUp() throws Exception {
        Setting.SetSystemHaveSettingZHorBJH("13900000000", 300, "张三", "1", 1);
        feed = Robolectric.buildActivity(WorkspaceActivity.class).setup().get();
        StandIn.waitFor(() -> feed.listre.size() == 5);
    }

    /**
     * Builds position i from the adapter with no recycled view, so each call reflects listre as it
     * is now rather than what the ListView last drew.
     */
    private View row(int i) {
        return feed.adapter.getView(i, null, feed.list_report);
    }

    private static String comment(View row) {
        // Each row holds its own ListViewRun of comments; this returns the last entry of that
        // inner list's adapter.
        ListAdapter comments = ((ListViewRun) row.findViewById(R.id.MyListView2)).getAdapter();
        return (String) comments.getItem(comments.getCount() - 1);
    }

    /** Opens the row's like/comment popup and picks 赞 or 评论. */
    private void popup(int i, int item) {
        row(i).findViewById(R.id.button1).performClick();
        // The popup is found as the latest one shown by Setting.applicationmain, so the button
        // click must come first to open it.
        PopupWindow p = shadowOf(Setting.applicationmain).getLatestPopupWindow();
        p.getContentView().findViewById(item).performClick();
    }

    @Test
    public void postWithPhotoShowsInTheFeedAndTheWorkCircle() throws Exception {
        View add = feed.findViewById(R.id.bt_add);
        // Raw DOWN and UP touch events are dispatched instead of performClick, so the button's
        // touch handling is what starts the post screen for a result.
        add.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        add.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The same intent is used to build AddWorkspaceActivity and later to hand the result back
        // to the feed.
        Intent open = shadowOf(feed).getNextStartedActivityForResult().intent;
        AddWorkspaceActivity post = Robolectric.buildActivity(AddWorkspaceActivity.class, open).setup().get();
        ((EditText) post.findViewById(R.id.editText_content)).setText("今天签下三家新客户");
        KhbfActivityTest.takePhoto(post);
        post.findViewById(R.id.bt_addtiandian).performClick();
        StandIn.waitFor(post::isFinishing);
        assertEquals(0, shadowOf(post).getResultCode());

        // The returned result makes the feed reload. It still shows five rows, but its first row
        // becomes the new post, so the wait checks both the size and the content.
        shadowOf(feed).receiveResult(open, 0, null);
        StandIn.waitFor(() -> feed.listre.size() == 5 && "今天签下三家新客户".equals(feed.listre.get(0).getContent()));
        assertEquals("张三", feed.listre.get(0).getCph());
        ImageView photo = (ImageView) row(0).findViewById(R.id.tp);
        // The photo loads asynchronously, so the row's ImageView is polled until it holds a
        // bitmap.
        StandIn.waitFor(() -> KhbfActivityTest.hasBitmap(photo));

        // the employee's work circle shows the same feed, page by page
        WorkQuanActivity circle = Robolectric.buildActivity(WorkQuanActivity.class).setup().get();
        StandIn.waitFor(() -> circle.listre.size() == 5);
        assertEquals("今天签下三家新客户", circle.listre.get(0).getContent());
        // The circle pages like the feed: five rows, then two more, then a toast that there is no
        // more data.
        circle.onLoadingMore();
        StandIn.waitFor(() -> circle.listre.size() == 7);
        circle.onLoadingMore();
        ReportActivityTest.toasted("无更多数据");
    }

    @Test
    public void withoutASimCardThePostIsNotSent() throws Exception {
        // An empty SIM operator makes the post screen refuse to send, toast a failure and stay
        // open.
        shadowOf((TelephonyManager) Setting.applicationmain.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("");
        AddWorkspaceActivity post = Robolectric.buildActivity(AddWorkspaceActivity.class).setup().get();
        ((EditText) post.findViewById(R.id.editText_content)).setText("无卡发表");
        post.findViewById(R.id.bt_addtiandian).performClick();
        ReportActivityTest.toasted("发表失败，请重试！");
        assertFalse(post.isFinishing());
        // The talks table still holds six rows, so the refused post stored nothing.
        assertEquals(6, server.store.table("talks").size());
    }

    @Test
    public void likeAndCommentReloadTheFeedAndEachRowKeepsItsOwnComments() throws Exception {
        // Rows 0 and 2 show different last comments before any action, which lets the end of the
        // test show that the reload keeps each row's comments apart.
        assertEquals("赵六:收到", comment(row(0)));
        assertEquals("王经理:辛苦了", comment(row(2)));

        popup(1, R.id.popu_praise);
        ReportActivityTest.toasted("赞！");
        // A like reloads the feed; the wait ends once row 1's zan field is no longer the text of
        // an empty JSON array.
        StandIn.waitFor(() -> feed.listre.size() == 5 && !feed.listre.get(1).getZan().equals("[]"));
        assertEquals("张三 , ", ((TextView) row(1).findViewById(R.id.zanname)).getText().toString());
        // A second like on the same row is refused with an already-liked toast.
        popup(1, R.id.popu_praise);
        ReportActivityTest.toasted("已点赞！");

        popup(1, R.id.popu_comment);
        assertEquals(View.VISIBLE, feed.findViewById(R.id.reviewContainer).getVisibility());
        // Sending with an empty box toasts a prompt and leaves the review box open.
        feed.findViewById(R.id.sendReview).performClick();
        ReportActivityTest.toasted("请输入评论！");
        ((EditText) feed.findViewById(R.id.conEdit)).setText("好的");
        feed.findViewById(R.id.sendReview).performClick();
        ReportActivityTest.toasted("评论成功！");
        assertEquals(View.GONE, feed.findViewById(R.id.reviewContainer).getVisibility());
        StandIn.waitFor(() -> feed.listre.size() == 5 && !feed.listre.get(1).getPin().equals("[]"));
        assertEquals("张三:好的", comment(row(1)));
        assertEquals("赵六:收到", comment(row(0)));
    }

    @Test
    public void aPageOrReloadThatFailsLeavesTheFeedUsable() throws Exception {
        StandInServer.Servlet talks = server.servlet("/uMselecttalkServlet");
        // The handler returning null makes the next page request fail with the network toast.
        server.register("/uMselecttalkServlet", r -> null);
        feed.onLoadingMore();
        ReportActivityTest.toasted("网络不稳定，请重试！");
        server.register("/uMselecttalkServlet", talks);
        feed.onLoadingMore();
        // Once the handler is restored, the retry brings the sixth talk, so the failed attempt did
        // not skip a page.
        StandIn.waitFor(() -> feed.listre.size() == 6);

        server.register("/uMselecttalkServlet", r -> null);
        popup(1, R.id.popu_praise);
        // The toast count is the only sign that the reload has finished. The three are the earlier
        // network failure, the like, and the failed reload.
        StandIn.waitFor(() -> ShadowToast.shownToastCount() == 3); // 赞！, then the reload fails
        assertEquals("网络不稳定，请重试！", ShadowToast.getTextOfLatestToast());
        // The failed reload has emptied listre, while the ListView still has child views to tap.
        assertEquals(0, feed.listre.size()); // a tap on the emptied list
        float y = feed.list_report.getChildAt(1).getTop() + 5;
        feed.list_report.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        feed.list_report.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
        // Draining the main looper runs whatever the tap posted; the test passes as long as a tap
        // on the emptied list throws nothing.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
