/*
 * Checks that DashboardActivity fetches readings from the backend for the month picked in its
 * calendar dialog, stores each of them locally once, and does not offer months before the account
 * was made. Readings are posted straight to the server as if taken on another phone, and the
 * profile's creation time is moved back first. The dashboard is then read through waitForOneCard,
 * the month title and the local sync count. A second opening of the picker checks that its lower
 * limit follows the creation month.
 */
package com.evtarix.kito.dashboard;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evtarix.azync.utils.AzTimestampUtils;
import com.evtarix.kito.BaseActivity;
import com.evtarix.kito.R;
import com.evtarix.kito.middleware.DatabaseHelper;
import com.evtarix.kito.middleware.db.DBObjectHolder;
import com.evtarix.kito.middleware.db.UserProfile;
import com.evtarix.kito.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardMonthTest {

    /**
     * Posts with the signed-in user's access token a JSON body holding only an ISO 8601 timestamp
     * and heart_rate, for example heart_rate 71.
     */
    private static void postReading(Date taken, int heartRate) throws Exception {
        DashboardTestSupport.call("POST", "/api/wello/v1/readings/sync/", DBObjectHolder.getInstance().getAzyncAuthentication().getAccessToken(),
                "{\"timestamp\":\"" + AzTimestampUtils.getISO8601StringForDate(taken) + "\",\"heart_rate\":" + heartRate + "}", "application/json");
    }

    /**
     * Polls until exactly one group is listed, meaning only the shown month's reading, and then
     * checks that reading's heart rate.
     */
    private static void waitForOneCard(DashboardActivity dashboard, String heartRate) throws Exception {
        ExpandableListView list = (ExpandableListView) dashboard.findViewById(R.id.vitalExpandableList);
        DashboardTestSupport.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals(heartRate, ((VitalCard) list.getExpandableListAdapter()
                .getChild(0, Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE.HEART_RATE.ordinal())).getDisplayValue());
    }

    @Test
    public void readingsOfTheBackendAreFetchedForTheChosenMonthAndStoredOnce() throws Exception {
        String email = DashboardTestSupport.signedInUser();
        // Taken on another phone: one now, one two months ago. The account was made at midday on the 1st of that month.
        postReading(new Date(), 71);
        // Two months back, on the 1st at 12:00; seconds and milliseconds keep their current
        // values.
        Calendar other = Calendar.getInstance();
        other.add(Calendar.MONTH, -2);
        other.set(Calendar.DAY_OF_MONTH, 1);
        other.set(Calendar.HOUR_OF_DAY, 12);
        other.set(Calendar.MINUTE, 0);
        UserProfile profile = DashboardTestSupport.dao().getUserProfileByEmail(email);
        profile.setCreateTs(other.getTime());
        // The creation time is saved before the dashboard opens, so the picker's lower limit and
        // the fetch both see it.
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getUserProfileDAO().update(profile);
        // The 15th of the same month puts the reading after the account's creation and inside the
        // chosen month.
        other.set(Calendar.DAY_OF_MONTH, 15);
        postReading(other.getTime(), 64);

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class,
                new Intent().putExtra("email", email)).setup().get();
        waitForOneCard(dashboard, "71");

        dashboard.findViewById(R.id.fmCalendarViewDateParent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Picks the 1st of the creation month; only the month matters to the fetch.
        picker.getDatePicker().updateDate(other.get(Calendar.YEAR), other.get(Calendar.MONTH), 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitForOneCard(dashboard, "64");
        // The title shows the chosen month in the default locale's "MMMM yyyy" form.
        assertEquals(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(other.getTime()),
                ((TextView) dashboard.findViewById(R.id.txtCalendarViewDate)).getText().toString());
        // Two local rows, one from each month, show that each reading was stored once.
        assertEquals(2, DashboardTestSupport.dao().getSync(email).size());

        // Opened again on the month of creation, past the safe-click interval: months before it stay out of reach.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BaseActivity.SAFE_CLICK_INTERVAL));
        dashboard.findViewById(R.id.fmCalendarViewDateParent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog again = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertNotSame(picker, again);
        // Asks for the month before creation; getMonth still giving the creation month shows the
        // picker kept the date at its lower limit.
        again.getDatePicker().updateDate(other.get(Calendar.YEAR), other.get(Calendar.MONTH) - 1, 1);
        assertEquals(other.get(Calendar.MONTH), again.getDatePicker().getMonth());
    }
}
