package com.evtarix.kito.helpers.receivers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.evtarix.azync.sdk.WelloRequestManager;
import com.evtarix.kito.KitoSplash;
import com.evtarix.kito.R;
import com.evtarix.kito.middleware.constants.Days;
import com.evtarix.kito.middleware.db.DBObjectHolder;
import com.evtarix.kito.middleware.db.UserCredentials;
import com.evtarix.kito.middleware.db.UserPreferences;
import com.evtarix.kito.utils.Utils;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG_NAME = "AZOI_AlarmManagerBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only intents aimed explicitly at this class, as setAlarm builds them, are handled; any
        // other broadcast reaching it does nothing.
        if (intent.getComponent() != null && intent.getComponent().getClassName().equals(AlarmManagerBroadcastReceiver.class.getName())) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // The partial wake lock keeps the CPU running until the release at the end of this
            // block.
            PowerManager.WakeLock wl = pm.newWakeLock(pm.PARTIAL_WAKE_LOCK, context.getResources().getString(R.string.reminder_header));
            wl.acquire();
            Bundle extras = intent.getExtras();
            StringBuilder msgStr = new StringBuilder();
            if (extras != null) {
                // A missing email gives an empty string, and a missing userId gives 0.
                String email = extras.getString("reminder_email", "");
                int userId = extras.getInt("userId");
                msgStr.append(context.getResources().getString(R.string.reminder_panel_message) + " " + email);
                // The notification is posted before the time is appended, so only the toast shows
                // the time; with no extras the toast shows just the time.
                showNotification(context, msgStr.toString(), userId, email);
            }
            // The pattern gives a 12-hour clock with an AM/PM marker, for example 02:05:09 PM.
            Format formatter = new SimpleDateFormat("hh:mm:ss a");
            msgStr.append(" " + formatter.format(new Date()));
            Toast.makeText(context, msgStr, Toast.LENGTH_LONG).show();

            wl.release();
        }
    }

    /**
     * Called when a user's preferences are stored: for the active user, sets the reminder on each
     * chosen day at the reminder time and cancels it on the other days.
     */
    public static void updateReminders(String email, UserPreferences preferences) {
        UserCredentials userCredentials = DBObjectHolder.getInstance().getUserCredentials();
        // Only the user currently held by DBObjectHolder gets alarms, so preferences saved for any
        // other email leave the alarms unchanged.
        if (userCredentials == null || !email.equals(userCredentials.getEmail())) {
            return;
        }
        Context context = WelloRequestManager.getApplicationContext();
        AlarmManagerBroadcastReceiver receiver = new AlarmManagerBroadcastReceiver();
        for (Days day : Days.values()) {
            // A day is scheduled only when reminders are on and the day list contains it.
            // Otherwise that day is cancelled, so switching reminders off cancels all seven.
            if (preferences.isReminder() && preferences.getReminderDays() != null && preferences.getReminderDays().contains(day)) {
                Calendar time = Calendar.getInstance();
                time.setTime(preferences.getReminderTime());
                Calendar cal = Calendar.getInstance();
                // Days.ordinal() + 1 becomes Calendar.DAY_OF_WEEK, where SUNDAY is 1 and SATURDAY
                // is 7, so the first Days constant maps to Sunday. This moves cal within the
                // current week and can land in the past; setAlarm handles that case.
                cal.set(Calendar.DAY_OF_WEEK, day.ordinal() + 1);
                // Only the hour and minute come from the reminder time, and seconds and
                // milliseconds are zeroed, so the alarm fires exactly on the minute.
                cal.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
                cal.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                receiver.setAlarm(context, cal, preferences.isRepeatMode());
            } else {
                // The same ordinal + 1 is used here, so the URI matches the one setAlarm built for
                // this day.
                receiver.cancelAlarm(context, day.ordinal() + 1);
            }
        }
    }

    /**
     * Rebuilds an intent equal to setAlarm's so the matching PendingIntent is found. This needs
     * non-null credentials in DBObjectHolder.
     */
    public void cancelAlarm(final Context context, final int DAY_OF_WEEK) {
        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        UserCredentials userCredentials = DBObjectHolder.getInstance().getUserCredentials();
        intent.putExtra("reminder_email", userCredentials.getEmail());
        intent.putExtra("userId", userCredentials.getId());

        Utils.logi("alarm", "cancel for " + DAY_OF_WEEK);
        // This URI must match the one in setAlarm character for character, or the cancel will not
        // match the alarm.
        String dataUriPath = "custom://" + userCredentials.getUserId() + "/" + DAY_OF_WEEK;
        intent.setData(Uri.parse(dataUriPath));

        // With flags 0, getBroadcast returns the existing matching PendingIntent. Cancelling both
        // the alarm and the PendingIntent means a later getBroadcast creates a fresh one.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
        sender.cancel();
    }

    public void setAlarm(final Context context, final Calendar cal, boolean repeatMode) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        UserCredentials userCredentials = DBObjectHolder.getInstance().getUserCredentials();
        intent.putExtra("reminder_email", userCredentials.getEmail());
        intent.putExtra("userId", userCredentials.getId());

        // The user id and weekday make up the only distinguishing part of the intent. Setting the
        // same day again replaces that day's earlier alarm rather than adding another.
        String dataUriPath = "custom://" + userCredentials.getUserId() + "/" + cal.get(Calendar.DAY_OF_WEEK);
        intent.setData(Uri.parse(dataUriPath));

        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);

        long timeInMillis = cal.getTimeInMillis();
        // A moment already reached is pushed forward one week. For example, on Wednesday a Monday
        // 09:30 reminder becomes next Monday at 09:30.
        if (timeInMillis <= System.currentTimeMillis()) {
            timeInMillis += AlarmManager.INTERVAL_DAY * 7;
        }
        Utils.logi("alarm", "date : " + timeInMillis);

        // RTC_WAKEUP fires at wall-clock time and wakes the device. Repeat mode re-fires every 7
        // days from the first time; otherwise the alarm fires once.
        if (repeatMode)
            am.setRepeating(AlarmManager.RTC_WAKEUP, timeInMillis, AlarmManager.INTERVAL_DAY * 7, pi);
        else
            am.set(AlarmManager.RTC_WAKEUP, timeInMillis, pi);
    }

    /**
     * userId serves as both the PendingIntent request code and the notification id, so each user
     * has one reminder notification, and a newer one replaces the older. Tapping it opens
     * KitoSplash with the id under the key "userID".
     */
    private void showNotification(Context context, String message, int userId, String email) {
        Intent intent = new Intent(context, KitoSplash.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("userID", userId);
        PendingIntent contentIntent = PendingIntent.getActivity(context, userId, intent, 0);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context).setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getResources().getString(R.string.reminder_header))
                .setContentText(message);
        mBuilder.setContentIntent(contentIntent);
        // Only the default sound is used. Auto-cancel removes the notification on tap, and
        // BigTextStyle shows the full message when the notification is expanded.
        mBuilder.setDefaults(Notification.DEFAULT_SOUND);
        mBuilder.setAutoCancel(true);
        mBuilder.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(message));
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(userId, mBuilder.build());
    }
}
