/*
 * Drives the my-info screen in Robolectric. After splash and login, the My tab's photo opens
 * MyInfoActivity. Each field is then changed through an edit screen, a dialog list or the area
 * picker, and checked both in the trainee record from api.state() and on screen. Screens opened
 * for a result share the requested field: forResult records the caller's request and giveBack
 * later delivers the finished screen's result under it, so the two must be called in that order
 * for each screen. pick, find and root locate a list row by its text inside an activity, a dialog
 * or a view.
 */
package com.renrifen.driving.personal.edition.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renrifen.driving.personal.edition.AppTestBase;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseApplication;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

/** My info edits from the My tab; each change is stored by the stand-in and shown. */
@RunWith(RobolectricTestRunner.class)
public class MyInfoActivityTest extends AppTestBase {

    /**
     * The request intent of the screen most recently opened for a result. forResult sets it and
     * giveBack reads it; a second forResult before giveBack overwrites it.
     */
    private Intent requested;

    @Test
    public void editsEachFieldAndTheAvatar() throws Exception {
        splash();
        login("13500060011");
        final MainActivity main = start(MainActivity.class);
        click(main, R.id.ll_my);
        click(main, R.id.civ_photo);
        final MyInfoActivity info = next(main, MyInfoActivity.class);
        assertEquals("13500060011", text(info, R.id.activity_my_info_tel));
        // me is fetched once and read again after every edit, so these asserts pass only if the
        // server state updates this same object as each save arrives.
        final JSONObject me = api.state().trainee(BaseApplication.TOKEN);

        tapText(info, "真实姓名");
        // The name is typed with spaces around it, and both asserts expect it saved and shown
        // trimmed.
        edit(forResult(info, UpdateRealNameActivity.class), " 周六六 ", info);
        assertEquals("周六六", me.getString("realName"));
        assertEquals("周六六", text(info, R.id.activity_my_info_real_name));
        // waitFor polls until the main screen, still alive under info, shows the new name.
        waitFor(() -> "周六六".equals(text(main, R.id.activity_main_user_name))); // the My tab

        tapText(info, "身份证号");
        edit(forResult(info, UpdateIdentityActivity.class), "11010519491231002x", info);
        assertEquals("11010519491231002x", me.getString("identity"));
        assertEquals("11010519491231002x", text(info, R.id.activity_my_info_identity));

        tapText(info, "性别");
        // Sex and licence type are chosen from a list in the latest dialog. The screen text is
        // polled before the stored value is read.
        pick(ShadowDialog.getLatestDialog(), "女");
        waitFor(() -> "女".equals(text(info, R.id.activity_my_info_sex)));
        // Picking 女 must store gender as the number 2, not the text.
        assertEquals(2, me.getIntValue("gender"));

        tapText(info, "驾照类型");
        pick(ShadowDialog.getLatestDialog(), "C2自动档");
        waitFor(() -> "C2自动档".equals(text(info, R.id.activity_my_info_type)));
        assertEquals("2", me.getString("drivingLicenseType"));

        tapText(info, "报考地区");
        // The area picker is started plainly, not for a result. Province list, city list and the
        // dialog's 确定 are used in that order, and the test waits for the picker to finish before
        // reading the joined province and city.
        final ChooseSingupAreaActivity area = next(info, ChooseSingupAreaActivity.class);
        pick(area.findViewById(R.id.activity_pro_list_view), "广东省");
        pick(area.findViewById(R.id.activity_city_list_view), "广州市");
        tapText(ShadowDialog.getLatestDialog(), "确定");
        waitFor(() -> area.isFinishing());
        assertEquals("广东省广州市", me.getString("examLocation"));
        assertEquals("广东省广州市", text(info, R.id.activity_my_info_address));

        // the avatar: the host's gallery hands the picked image back as the album's result
        tapText(info, "头像");
        CommonAddPicActivity pic = forResult(info, CommonAddPicActivity.class);
        tapText(pic, "从相册选择");
        // 从相册选择 must start an ACTION_PICK intent. That intent is kept so the gallery's reply below
        // is delivered as the answer to this request.
        Intent album = shadowOf(pic).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // A real 64x48 JPEG is written under external storage, so the app has an actual file to
        // read once it resolves the picked URI.
        final File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/me.jpg");
        photo.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // This provider answers every MediaStore query with one row holding photo's path. The row
        // has one value, so the query must request exactly one column or MatrixCursor rejects the
        // row.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public Cursor query(Uri uri, String[] cols, String where, String[] args, String order) {
                MatrixCursor c = new MatrixCursor(cols);
                c.addRow(new Object[] {photo.getPath()});
                return c;
            }
            // Only query matters here; the other provider methods return fixed values.
            public boolean onCreate() { return true; }
            public String getType(Uri uri) { return "image/jpeg"; }
            public Uri insert(Uri uri, ContentValues v) { return null; }
            public int delete(Uri uri, String w, String[] a) { return 0; }
            public int update(Uri uri, ContentValues v, String w, String[] a) { return 0; }
        });
        // The gallery's reply is RESULT_OK with a media content URI, which the provider above
        // resolves to photo.
        shadowOf(pic).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The avatar screen's own result then goes back to info under the request recorded by
        // forResult.
        giveBack(info, pic);
        waitFor(() -> "修改头像成功".equals(picToast()));
        assertTrue(me.getString("imageUrl").contains("/files/upload/"));
    }

    @Test
    public void emptyNameAndBadIdNumberAreRefusedByTheScreen() throws Exception {
        // Each refusal is shown by a toast. Afterwards neither screen may finish and neither field
        // may be stored.
        splash();
        login("13500060012");
        JSONObject me = api.state().trainee(BaseApplication.TOKEN);
        // Both edit screens are started directly rather than for a result, since only their checks
        // are exercised.
        UpdateRealNameActivity name = start(UpdateRealNameActivity.class);
        ((TextView) name.findViewById(R.id.activity_update_realname)).setText("   ");
        tapText(name, "保存");
        assertEquals("请填写您的真实姓名", toast());

        // The identity screen uses the same activity_update_realname field id as the name screen;
        // edit() and the loop below rely on that.
        UpdateIdentityActivity id = start(UpdateIdentityActivity.class);
        tapText(id, "保存");
        assertEquals("请填写您的身份证号", toast());
        // wrong check digit, 17 digits, 30 February
        for (String bad : new String[] {"110105194912310021", "11010519491231002", "110105194902301237"}) {
            ((TextView) id.findViewById(R.id.activity_update_realname)).setText(bad);
            tapText(id, "保存");
            // The bad value is the assert message, so a failure names the id that got through.
            assertEquals(bad, "您的身份证号码不合法", toast());
        }
        // idleFor gives any pending save or finish time to run before the screens and record are
        // checked.
        idleFor(500);
        assertFalse(id.isFinishing() || name.isFinishing());
        assertNull(me.getString("identity"));
        assertNull(me.getString("realName"));
    }

    /** Types into the edit screen, saves, and hands its result back. */
    private void edit(Activity screen, String value, Activity back) throws Exception {
        ((TextView) screen.findViewById(R.id.activity_update_realname)).setText(value);
        tapText(screen, "保存");
        // Saving must finish the screen; giveBack waits for that, then hands its result to back.
        giveBack(back, screen);
    }

    /** The screen `from` opened for a result, started as the system would. */
    private <T extends Activity> T forResult(Activity from, Class<T> c) {
        // The request is only peeked, so next can still take the same started intent and build the
        // screen.
        requested = shadowOf(from).peekNextStartedActivityForResult().intent;
        return next(from, c);
    }

    /** Waits until `done` finishes and hands its result back to `to`. */
    private void giveBack(Activity to, final Activity done) throws Exception {
        waitFor(() -> done.isFinishing());
        // receiveResult delivers the done screen's result code and intent to to's onActivityResult
        // under the recorded request.
        shadowOf(to).receiveResult(requested, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** Taps the item of a list (or of the list in a dialog) that shows this text. */
    public static void pick(Object where, String text) {
        // The first AdapterView in a depth-first search is used, so a screen with several lists is
        // searched in its first one only.
        AdapterView<?> list = (AdapterView<?>) find(root(where), v -> v instanceof AdapterView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built from the adapter rather than taken from laid-out children, so rows
            // off screen are found too. The click passes that built view with the row's position
            // and id.
            View row = list.getAdapter().getView(i, null, list);
            if (findText(row, text) != null) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                // idleFor(10) lets work posted by the click run before the caller continues.
                idleFor(10);
                return;
            }
        }
        fail("no item " + text);
    }

    /**
     * Depth-first search. When v itself matches, the loop does not run and the final test returns
     * v. Otherwise each child is searched in order and the first match is returned; null means no
     * match anywhere below v.
     */
    private static View find(View v, Predicate<View> p) {
        for (int i = 0; !p.test(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), p);
            if (found != null) {
                return found;
            }
        }
        return p.test(v) ? v : null;
    }

    /**
     * Activities and dialogs are searched from their window's decor view. Anything else must
     * already be a View, or the cast throws ClassCastException.
     */
    private static View root(Object o) {
        return o instanceof Activity ? ((Activity) o).getWindow().getDecorView()
                : o instanceof Dialog ? ((Dialog) o).getWindow().getDecorView() : (View) o;
    }
}
