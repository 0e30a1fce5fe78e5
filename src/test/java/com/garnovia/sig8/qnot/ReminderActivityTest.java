/*
 * Saves a list reminder through MainActivity, fires its alarm with Robolectric's
 * ShadowAlarmManager, and checks the ReminderActivity that the alarm starts. The editing steps
 * reuse the MainActivityTest helpers. The activity must show the note, post its notification again
 * and leave its stored record unchanged, and its OK button closes it.
 */
package com.garnovia.sig8.qnot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Job 5: a reminder's alarm fires.
 */
public class ReminderActivityTest extends AppTest {

    @Test
    public void firedReminderShowsTheNoteAndPinsItAgain() {
        ShadowAlarmManager allarmi = shadowOf(app.getSystemService(AlarmManager.class));

        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.scrivi(a, "Dentist", "Call\nPay");
        ((CheckBox) a.findViewById(R.id.cbLista)).setChecked(true);
        MainActivityTest.click(a, R.id.radioPromemoria);
        MainActivityTest.scegliOra(a, MainActivityTest.traMinuti(30), true);
        MainActivityTest.click(a, R.id.butSalva);
        // substring(5) drops the five-character separator at the start of ListaID, which leaves
        // the id while one note is listed.
        String id = prefs.getString("ListaID", "").substring(5);
        String record = prefs.getString(id, "");
        // Clearing the notifications lets the later check show that the fired reminder posts the
        // note again.
        notifiche.cancelAll();

        // Firing sends the alarm's PendingIntent, and idling lets the broadcast run and start
        // ReminderActivity.
        allarmi.fireAlarm(allarmi.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(allarmi.peekNextScheduledAlarm());
        Intent mostra = shadowOf(app).getNextStartedActivity();
        assertEquals(ReminderActivity.class.getName(), mostra.getComponent().getClassName());

        ReminderActivity r = Robolectric.buildActivity(ReminderActivity.class, mostra).setup().get();
        assertEquals("Dentist", ((TextView) r.findViewById(R.id.textReminderTitolo)).getText().toString());
        // The two lines, saved as list items, are shown one per line behind dashes.
        assertEquals("- Call\n- Pay", ((TextView) r.findViewById(R.id.textReminderTesto)).getText().toString());
        NotaClass nota = new NotaClass();
        // The expected time text comes from getStrAllarme on the stored note.
        nota.loadNota(app, id, nota, "SIG8QNOT");
        assertEquals(nota.getStrAllarme(app), ((TextView) r.findViewById(R.id.textReminderOra)).getText().toString());
        assertNotNull(shadowOf(notifiche).getNotification(Integer.parseInt(id)));
        // Saved again whole: the list's items and the created date stay.
        assertEquals(record, prefs.getString(id, ""));

        r.findViewById(R.id.butReminderOk).performClick();
        assertTrue(r.isFinishing());
    }
}
