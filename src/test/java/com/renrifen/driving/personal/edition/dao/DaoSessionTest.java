/*
 * Exercises the local database wrapper under Robolectric by pushing model objects through it and
 * reading them back. One test takes a user row through insert, query, update and delete, using the
 * same where clause each time. The other stores three message rows and checks that a boolean field
 * can be filtered on, that results are sorted and that the generated key is filled in.
 */
package com.renrifen.driving.personal.edition.dao;

import static org.junit.Assert.*;

import com.renrifen.driving.personal.edition.model.PushMsgInfo;
import com.renrifen.driving.personal.edition.model.UserInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local tables: each model round-trips through DaoUtils' reflection mapping. */
@RunWith(RobolectricTestRunner.class)
public class DaoSessionTest {

    @Test
    public void modelRoundTripsThroughItsTable() {
        // The table name and the model class are passed on every call, so the name must match the
        // table that class maps to.
        DaoSession dao = DaoSession.getInstance(RuntimeEnvironment.getApplication());
        UserInfo user = new UserInfo();
        user.setTel("13800000001");
        user.setRealName("张三");
        user.setGender(1);
        user.setBalance(12.5f);
        dao.insert("UserInfo", UserInfo.class, user);

        // query returns a single model, or null when no row matches; the delete check at the end
        // relies on the null.
        UserInfo read = dao.query("UserInfo", UserInfo.class, " tel = '13800000001'");
        assertEquals("张三", read.getRealName());
        assertEquals(1, read.getGender());
        assertEquals(12.5f, read.getBalance(), 0.001f);

        user.setRealName("李四");
        // update reports success as a boolean, and the where clause still finds the row because
        // only the name changed, not the tel.
        assertTrue(dao.update("UserInfo", UserInfo.class, user, " tel = '13800000001'"));
        assertEquals("李四", dao.query("UserInfo", UserInfo.class, " tel = '13800000001'").getRealName());

        // After the delete, the same query must come back null rather than as an empty object.
        dao.delete("UserInfo", " tel = '13800000001'");
        assertNull(dao.query("UserInfo", UserInfo.class, " tel = '13800000001'"));
    }

    @Test
    public void booleansAndOrderSurviveTheTable() {
        DaoSession dao = DaoSession.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= 3; i++) {
            PushMsgInfo msg = new PushMsgInfo();
            msg.setUserTel("139");
            msg.setMsg("m" + i);
            msg.setNoticeTime("2026-12-0" + i);
            // Only message 2 is marked read, which leaves m1 and m3 unread.
            msg.setRead(i == 2);
            dao.insert("PushMsgInfo", PushMsgInfo.class, msg);
        }
        // The boolean is matched as the text 'false', so the mapping stores booleans as strings.
        // Descending noticeTime puts the third message's value first.
        List<PushMsgInfo> unread = dao.queryArray("PushMsgInfo", PushMsgInfo.class,
                "userTel = '139' and isRead = 'false'", "noticeTime desc");
        assertEquals(2, unread.size());
        assertEquals("m3", unread.get(0).getMsg());
        assertFalse(unread.get(0).isRead());
        // _id is filled in on read, so the generated key comes back positive.
        assertTrue(unread.get(1).get_id() > 0);
    }
}
