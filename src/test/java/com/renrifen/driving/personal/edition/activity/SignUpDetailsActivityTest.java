/*
 * Drives a trainee's sign-up for a driving-school class from the class page through the form to
 * the My sign-up screen. The test submits the form repeatedly, filling one gap at a time and
 * asserting the toast for the next missing item: name, region, ID photos, then the life photo. It
 * then checks the registration stored on the server and what MySignUpActivity shows for it.
 * openClass reaches a class page from the discovery tab and is also used by the pay tests. pick
 * chooses region entries from the wheel dialog, and photo runs the whole picker round trip, with
 * Gallery answering the album query for the file photo just wrote.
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
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.AppTestBase;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.view.pulltorefresh.PullToRefreshListView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Signing up with a driving school, first part: from a class's page, fill in the sign-up form and send it. */
@RunWith(RobolectricTestRunner.class)
public class SignUpDetailsActivityTest extends AppTestBase {

    @Test
    public void classPageSignUpFormRefusesGapsThenRegisters() throws Exception {
        splash();
        login("13500100002");
        ClassDetailsActivity detail = openClass(1);
        tapText(detail, "立即报名");
        final SignUpDetailsActivity form = next(detail, SignUpDetailsActivity.class);
        // The phone comes from the login and cannot be edited.
        assertEquals("13500100002", text(form, R.id.telephone));
        assertFalse(form.findViewById(R.id.telephone).isEnabled());

        tapText(form, "提交报名");
        // The first check on an empty form is the real name.
        assertEquals("请输入您的真实姓名", toast());
        ((TextView) form.findViewById(R.id.real_name)).setText("张报名");
        ((TextView) form.findViewById(R.id.id_card)).setText("440305199901011234");
        tapText(form, "提交报名");
        // Name and ID card are filled in, so the region is the next thing missing.
        assertEquals("请输入完整的区域信息", toast());
        click(form, R.id.city);
        // The city cannot be chosen before a province, so the pick order below is province, city,
        // district.
        assertEquals("请先选择省份", toast());
        pick(form, R.id.provice, "广东省");
        pick(form, R.id.city, "深圳市");
        pick(form, R.id.district, "南山区");
        ((TextView) form.findViewById(R.id.desiredTrainPlace)).setText("科技园");
        tapText(form, "提交报名");
        // The region and place are complete, so the ID card's front photo is the next check.
        assertEquals("请上传身份证正面", toast());
        photo(form, R.id.image_zm_add, R.id.image_zm);
        photo(form, R.id.image_fm_add, R.id.image_fm);
        tapText(form, "提交报名");
        // Both ID sides are given; the life photo is what is missing now.
        assertEquals("请上传7存白底免冠证件照", toast());
        // No registration is stored while the form keeps refusing.
        assertNull(post("queryRegistrationByTrainee", "access_token=" + BaseApplication.TOKEN).getJSONObject("data"));

        photo(form, R.id.image_lifePhoto_add, R.id.image_lifePhoto);
        tapText(form, "提交报名");
        // A submission that is accepted closes the form.
        waitFor(() -> form.isFinishing());
        assertEquals("资料提交成功", picToast());
        com.alibaba.fastjson.JSONObject reg = post("queryRegistrationByTrainee", "access_token=" + BaseApplication.TOKEN).getJSONObject("data");
        assertEquals(1, reg.getIntValue("classId"));
        assertEquals(190103, reg.getIntValue("desiredTrainDistrict"));
        // The life photo is stored as the path of an uploaded file.
        assertTrue(reg.getString("lifePhotoURL").contains("/files/upload/"));

        final MySignUpActivity mine = next(form, MySignUpActivity.class);
        // Status and promotion code fill in after loading, so the test polls until both are set
        // before reading the other fields.
        waitFor(() -> text(mine, R.id.status).length() > 0
                && text(mine, R.id.tv_reduce_code).length() > 0);
        assertEquals("张报名", text(mine, R.id.real_name));
        // The address joins province, city, district and place with no separator.
        assertEquals("广东省深圳市南山区科技园", text(mine, R.id.address));
        assertEquals("C1普通班", text(mine, R.id.className));
        assertEquals("未缴费", text(mine, R.id.status));
        assertEquals("￥3980", text(mine, R.id.price));
        assertEquals("已上传", text(mine, R.id.phont_pic));
        assertEquals("分享优惠码" + BaseApplication.mUserInfo.getPromotionCode(), text(mine, R.id.tv_reduce_code));
        assertEquals("￥100.0", text(mine, R.id.tv_reduce_amount));
        // The pay button shows while the sign-up is unpaid.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.pay_btn).getVisibility());
    }

    /** Discovery tab -> the class with this id in the list. */
    static ClassDetailsActivity openClass(int classId) throws Exception {
        // Starts a fresh main screen, so the caller must already be logged in.
        MainActivity main = start(MainActivity.class);
        click(main, R.id.ll_fx);
        final ListView classes = ((PullToRefreshListView) main.findViewById(R.id.activity_sign_up_list)).getRefreshableView();
        waitFor(() -> classes.getAdapter() != null);
        classes.performItemClick(null, classId, 0); // seeded class ids follow the list order, after the header
        ClassDetailsActivity detail = ClassDetailsActivityTest.nextFromApp(ClassDetailsActivity.class);
        idleFor(100);
        return detail;
    }

    /** Opens a region wheel and picks the entry with this name. */
    private static void pick(Activity a, int id, String name) {
        // Every adapter row is built anew with getView and searched for the name. Each row that
        // matches is clicked, because the loop does not stop at the first match.
        click(a, id);
        ListView wheel = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_group_list);
        for (int i = 0; i < wheel.getAdapter().getCount(); i++) {
            View row = wheel.getAdapter().getView(i, null, wheel);
            if (findText(row, name) != null) {
                wheel.performItemClick(row, i, 0);
            }
        }
        // Runs the posted work so the chosen name reaches the field before the check.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(name, text(a, id));
    }

    /** Picks a photo from the album through the picker and waits until it is uploaded. */
    private static void photo(final Activity form, int addId, final int imageId) throws Exception {
        // The form starts the picker for a result, and the picker is built here from that intent.
        click(form, addId);
        Intent pickIntent = shadowOf(form).getNextStartedActivityForResult().intent;
        CommonAddPicActivity picker = Robolectric.buildActivity(CommonAddPicActivity.class, pickIntent).setup().get();
        tapText(picker, "从相册选择");
        Intent album = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // The file name includes imageId, so each photo slot gets its own file; path must be set
        // before the provider is queried.
        Gallery.path = Environment.getExternalStorageDirectory() + "/photo" + imageId + ".jpg";
        try (FileOutputStream out = new FileOutputStream(Gallery.path)) {
            // Writes a 40 × 30 JPEG at that path, so the file exists when the app reads it.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Robolectric.setupContentProvider(Gallery.class, "media");
        shadowOf(picker).receiveResult(album, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/" + imageId)));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // Handling the album result closes the picker.
        assertTrue(picker.isFinishing());
        // Passes the picker's result back to the form under the form's original request intent.
        shadowOf(form).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The image view only shows once the photo is handled, which here is taken as the upload
        // having finished.
        waitFor(() -> form.findViewById(imageId).getVisibility() == View.VISIBLE);
    }

    /** The album's side: the picked image's file path. */
    public static class Gallery extends ContentProvider {
        /**
         * Shared between photo and query: whatever photo last wrote is what the next query
         * returns.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A single row whose only value is path, under the caller's projection.
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[] {path});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a JPEG image.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Nothing is stored: insert returns no URI, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
