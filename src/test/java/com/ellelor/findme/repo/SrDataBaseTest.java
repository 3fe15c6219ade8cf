/*
 * Writes rows through each DAO of the app's SrDataBase and reads them back, all in one test on one
 * shared database. The steps depend on each other. The user row inserted first must survive the
 * basic_user deleteAll and is only removed at the end. The database is closed last, so nothing may
 * be added after that.
 */
package com.ellelor.findme.repo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ellelor.findme.repo.database.SrDataBase;
import com.ellelor.findme.repo.database.enrty.BasicUser;
import com.ellelor.findme.repo.database.enrty.Record;
import com.ellelor.findme.repo.database.enrty.Reminder;
import com.ellelor.findme.repo.database.enrty.Report;
import com.ellelor.findme.repo.database.enrty.UserInfo;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SrDataBaseTest {

    @Test
    public void rowsGoInAndComeBackThroughEachDao() {
        // The database that FMApplication's DataProvider.init built.
        SrDataBase db = DataProvider.getDatabase();

        UserInfo user = new UserInfo();
        user.setUserId("10001");
        user.setNickname("小明");
        user.setVipType(2);
        db.userDao().insert(user);
        assertEquals("小明", db.userDao().findByUserId("10001").getNickname());

        Reminder reminder = new Reminder();
        reminder.reminderId = 9001;
        reminder.unread = 1;
        db.reminderDao().insert(reminder);
        // The same reminder goes in twice, and the count over {9001, 9002} is expected to be 2. Id
        // 9002 was never inserted, so all of that count comes from 9001, and markRead(9001) brings
        // it to 0.
        db.reminderDao().insert(reminder);
        assertEquals(2, db.reminderDao().getUnreadCount(new int[]{9001, 9002}));
        db.reminderDao().markRead(9001);
        assertEquals(0, db.reminderDao().getUnreadCount(new int[]{9001}));

        // Record.getInt and Record.getBoolean build rows keyed by MATCH_PAGE and ALL_PROVIDED,
        // which getIntValue and getBooleanValue read back as 3 and true.
        db.recordDao().insert(Record.getInt(Record.MATCH_PAGE, 3));
        db.recordDao().insert(Record.getBoolean(Record.ALL_PROVIDED, true));
        assertEquals(3, db.recordDao().getIntValue(Record.MATCH_PAGE));
        assertTrue(db.recordDao().getBooleanValue(Record.ALL_PROVIDED));

        db.reportDao().insert(new Report("10002", Report.TYPE_MATCH_SEEN));
        assertEquals(1, db.reportDao().findByType(Report.TYPE_MATCH_SEEN).size());
        // delete is given the list that findByType returns, so exactly the rows found are removed.
        db.reportDao().delete(db.reportDao().findByType(Report.TYPE_MATCH_SEEN));
        assertEquals(0, db.reportDao().findByType(Report.TYPE_MATCH_SEEN).size());

        // basic_user's deleteAll empties basic_user and leaves the own user's row.
        BasicUser basic = new BasicUser();
        basic.setUserId("10003");
        db.basicUserDao().insert(Collections.singletonList(basic));
        // deleteAll returns how many rows it removed: 1, for the single basic user inserted above.
        assertEquals(1, db.basicUserDao().deleteAll());
        assertEquals(0, db.basicUserDao().getAll().size());
        assertEquals("小明", db.userDao().findByUserId("10001").getNickname());

        db.userDao().deleteAll();
        assertNull(db.userDao().findByUserId("10001"));
        db.close();
    }
}
