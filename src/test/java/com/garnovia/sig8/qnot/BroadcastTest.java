/*
 * Robolectric tests of what the app does on broadcasts and notification actions while it is not
 * open. Each test stores notes through AppTest.salva, sends ACTION_BOOT_COMPLETED and idles the
 * main looper so the posted work has run before the notifications, stored records and scheduled
 * alarms are checked.
 */
package com.garnovia.sig8.qnot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/**
 * What Android starts without the app open: the remove action of a note's notification (job 9)
 * and the reboot broadcast (job 16).
 */
public class BroadcastTest extends AppTest {

    @Test
    public void removeActionDeletesTheNote() {
        // With SHOWDELETE true the note notifications carry the remove action read below as
        // actions[0].
        prefs.edit().putBoolean("SHOWDELETE", true).commit();
        salva("123456789", "Shop", "Buy milk", "NOTA", "0%0%0%0%00");
        salva("1234567891", "Gym", "Run", "NOTA", "0%0%0%0%00");
        // Here the boot broadcast only serves to post the two notes' notifications.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        Notification n = shadowOf(notifiche).getNotification(123456789);
        // The intent saved inside the action's PendingIntent; building NotifElimina with it does
        // what a tap on the action would.
        Intent rimuovi = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        NotifElimina attivita = Robolectric.buildActivity(NotifElimina.class, rimuovi).setup().get();

        assertNull(shadowOf(notifiche).getNotification(123456789));
        assertFalse(prefs.contains("123456789"));
        assertEquals("_<!>_1234567891", prefs.getString("ListaID", ""));
        // The other note's notification is left in place.
        assertNotNull(shadowOf(notifiche).getNotification(1234567891));
        assertTrue(attivita.isFinishing());
    }

    @Test
    public void bootRepostsNotesAndArmsFutureReminders() {
        // Exactly one day from now with seconds and milliseconds zeroed, so triggerAtTime can be
        // compared to the millisecond.
        Calendar domani = Calendar.getInstance();
        domani.add(Calendar.DAY_OF_MONTH, 1);
        domani.set(Calendar.SECOND, 0);
        domani.set(Calendar.MILLISECOND, 0);
        // Stored as day%month%year%hour%minute, with the 0-based month Calendar gives.
        String quando = domani.get(Calendar.DAY_OF_MONTH) + "%" + domani.get(Calendar.MONTH) + "%" + domani.get(Calendar.YEAR)
                + "%" + domani.get(Calendar.HOUR_OF_DAY) + "%" + domani.get(Calendar.MINUTE);
        salva("123456789", "Shop", "Buy milk", "NOTA", "0%0%0%0%00");
        salva("234567891", "Dentist", "Call", "PROMEMORIA", quando);
        // A reminder in 2020 is already past: its notification comes back but no alarm is armed,
        // so only one alarm is scheduled.
        salva("345678912", "Old", "Gone", "PROMEMORIA", "1%0%2020%9%00");
        // An id left with no record is skipped, and the notes after it still come back.
        prefs.edit().putString("ListaID", "_<!>_5" + prefs.getString("ListaID", "")).commit();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(shadowOf(notifiche).getNotification(1));
        // The notification's title extra holds the note's text, "Buy milk", not its title "Shop".
        assertEquals("Buy milk", shadowOf(notifiche).getNotification(123456789).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNotNull(shadowOf(notifiche).getNotification(234567891));
        assertNotNull(shadowOf(notifiche).getNotification(345678912));
        ShadowAlarmManager allarmi = shadowOf(app.getSystemService(AlarmManager.class));
        assertEquals(1, allarmi.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm allarme = allarmi.getNextScheduledAlarm();
        assertEquals(domani.getTimeInMillis(), allarme.triggerAtTime);
        // The armed alarm's intent carries the note id as an int extra.
        assertEquals(234567891, shadowOf(allarme.operation).getSavedIntent().getIntExtra("NotificationID", 0));
    }
}
