/*
 * Seeds a trainee with four activity orders on the api server: unpaid, to cancel, paid for a
 * refund, and paid and attended. It then logs in and works through the My activities list, paying,
 * cancelling then deleting, refunding and commenting. Each step is checked both in the list rows
 * and in the order status the server stores. Actions on other screens are followed by
 * ctl.pause().resume() so the list reloads. addPhoto and the Album provider give the comment
 * screen a photo through a content URI.
 */
package com.renrifen.driving.personal.edition.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renrifen.driving.personal.edition.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** My activity orders: pay, cancel, delete, apply for a refund and comment with a photo. */
@RunWith(RobolectricTestRunner.class)
public class MyActionActivityTest extends ActionJobSupport {

    @Test
    public void paysCancelsDeletesRefundsAndComments() throws Exception {
        startUp();
        String tel = "13500110002";
        String token = api.state().seedTrainee(tel, 100);
        int unpaid = order(token, 1, false);
        int toCancel = order(token, 2, false);
        int toRefund = order(token, 1, true);
        int attended = order(token, 1, true);
        api.state().attendActivity(attended);
        login(tel);
        MainActivity main = discovery();
        tapText(main, "我的活动");
        ActivityController<MyActionActivity> ctl = open(main, MyActionActivity.class);
        MyActionActivity my = ctl.get();
        final ListView lv = (ListView) my.findViewById(R.id.lv_my_action);
        // Row 0 is the attended order, 1 the one to refund, 2 the one to cancel and 3 the unpaid
        // one.
        waitFor(() -> lv.getCount() == 4); // newest first
        assertNotNull(findText(row(lv, 0), "已参加"));

        tapText(row(lv, 3), "付款");
        ActionPayChooseActivity pay = next(my, ActionPayChooseActivity.class);
        tapText(pay, "确认支付");
        waitFor(() -> pay.isFinishing());
        next(pay, ActionOrderDetailActivity.class);
        // Pausing and resuming the list makes it reload, so row 3 shows the paid status.
        ctl.pause().resume();
        waitFor(() -> findText(row(lv, 3), "已报名") != null);
        assertEquals(1, detail(unpaid).getIntValue("status"));

        tapText(row(lv, 2), "取消");
        tapInDialog("确定");
        waitFor(() -> "取消订单成功".equals(toast()));
        idleFor(100);
        // A cancelled order leaves the list at once, but after a reload it returns with cancelled
        // status. Deleting it then brings both the list and the server's list to three.
        assertEquals(3, lv.getCount());
        assertNull(findText(lv, "夜间驾驶体验营")); // the cancelled order's row went
        assertEquals(9, detail(toCancel).getIntValue("status"));
        ctl.pause().resume();
        waitFor(() -> lv.getCount() == 4 && findText(row(lv, 2), "已取消") != null);
        // Delete is an icon on the cancelled row rather than a text button; the short idle comes
        // before the dialog is answered.
        row(lv, 2).findViewById(R.id.iv_del).performClick();
        idleFor(100);
        tapInDialog("确定");
        waitFor(() -> "删除订单成功".equals(toast()) && lv.getCount() == 3);
        assertEquals(3, call("queryMyActionList", "access_token", token).getJSONArray("data").size());

        tapText(row(lv, 1), "退款");
        final ApplyRefundActivity refund = next(my, ApplyRefundActivity.class);
        waitFor(() -> "安全驾驶公益讲座".equals(text(refund, R.id.tv_action_name)));
        ((Spinner) refund.findViewById(R.id.spinner)).setSelection(1);
        click(refund, R.id.btn_refund);
        waitFor(() -> refund.isFinishing());
        assertEquals("申请退款提交成功", toast());
        // Status codes as the server stores them after each step: 1 after paying, 9 after
        // cancelling, 5 after the refund request and 4 after commenting.
        assertEquals(5, detail(toRefund).getIntValue("status"));

        tapText(row(lv, 0), "评论");
        final JudgeActionActivity judge = next(my, JudgeActionActivity.class);
        ((TextView) judge.findViewById(R.id.et_judge_content)).setText("夜路也不怕了");
        addPhoto(judge);
        click(judge, R.id.btn_commit);
        waitFor(() -> judge.isFinishing());
        assertEquals("评论成功", toast());
        assertEquals(4, detail(attended).getIntValue("status"));
        JSONObject comment = call("queryActivityComment", "id", "1").getJSONArray("data").getJSONObject(0);
        assertEquals("夜路也不怕了", comment.getString("content"));
        JSONArray photos = comment.getJSONArray("commentImgList"); // uploaded to the stand-in, served back
        // read() returns -1 only for an empty stream, so a result of zero or more means the photo
        // URL served at least one byte.
        assertTrue(new URL(photos.getJSONObject(0).getString("photoURL")).openStream().read() >= 0);

        ctl.pause().resume(); // back on the list: it reloads
        waitFor(() -> findText(row(lv, 0), "已完成") != null && findText(row(lv, 1), "退款中") != null);
    }

    /** Taps the add-picture cell, picks 相册 and answers with a photo from the album. */
    private static void addPhoto(Activity judge) throws Exception {
        // Copies an image from the server into the cache dir, so the album provider can return a
        // real file path.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new URL(api.baseUrl() + "/files/img/comment1.png").openStream().readAllBytes());
        }
        Album.path = photo.getPath();
        Robolectric.setupContentProvider(Album.class, "media");
        GridView grid = (GridView) judge.findViewById(R.id.grid_photo);
        // Position 0 is the add-picture cell; its click opens a popup whose Photo item starts the
        // pick intent that is answered next.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_Photo).performClick();
        Intent pick = shadowOf(judge).getNextStartedActivity();
        // The screen resolves this URI through Album and adds the file at Album.path, which brings
        // the grid to two cells.
        shadowOf(judge).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals(2, grid.getAdapter().getCount());
    }

    /** The album's media table: one photo. */
    public static class Album extends ContentProvider {
        /**
         * Static so the test can set it before Robolectric creates the provider; every query
         * returns it.
         */
        static String path;

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return "image/png"; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String where, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }

        /**
         * Ignores the URI, projection, filter and order, and returns a single row whose only
         * column, DATA, holds path.
         */
        public Cursor query(Uri uri, String[] projection, String where, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {path});
            return c;
        }
    }
}
