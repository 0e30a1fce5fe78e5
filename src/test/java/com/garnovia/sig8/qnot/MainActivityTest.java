/*
 * Drives MainActivity through Robolectric the way a user would. Each test types into the editor,
 * clicks buttons and answers the date and time pickers, then checks the stored preferences, the
 * posted notifications, the alarms and the started activities. The helpers wrap the repeated
 * steps, from building the activity to reading back the saved id. The app, prefs and notifiche
 * fields and salva come from the AppTest base class. unicoId only passes once exactly one note is
 * listed.
 */
package com.garnovia.sig8.qnot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.AlarmClock;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * MainActivity as a user drives it: jobs 1-4, 6-8 and 10-12 of JOBS.md.
 */
public class MainActivityTest extends AppTest {

    /**
     * setup() runs the whole create, start and resume sequence, so the activity has read the
     * intent's extras and laid out its views before any test touches them.
     */
    MainActivity avvia(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    MainActivity avvia() {
        // A plain explicit intent carries no note extras, so the editor opens empty.
        return avvia(new Intent(app, MainActivity.class));
    }

    /**
     * Only fills the two fields; nothing is stored until butSalva is clicked.
     */
    static void scrivi(MainActivity a, String titolo, String testo) {
        ((EditText) a.findViewById(R.id.editTitolo)).setText(titolo);
        ((EditText) a.findViewById(R.id.editTesto)).setText(testo);
    }

    static void click(MainActivity a, int id) {
        // performClick runs the view's click listener synchronously, so its effects can be checked
        // right after this returns.
        a.findViewById(id).performClick();
    }

    /** The one id in ListaID. */
    String unicoId() {
        // ListaID begins with the separator, so "_<!>_123456789" splits into an empty first part
        // and the id; two parts means exactly one id, and none or several fail the assertion.
        String[] ids = prefs.getString("ListaID", "").split("_<!>_");
        assertEquals(2, ids.length);
        return ids[1];
    }

    /** Answers the date dialog (when asked) and the time dialog that the time button opens. */
    static void scegliOra(MainActivity a, Calendar quando, boolean conData) {
        // With conData the time button first shows a date picker, and getLatestDialog only returns
        // the newest dialog, so the date must be answered before the time dialog can be read.
        click(a, R.id.butOra);
        if (conData) {
            DatePickerDialog data = (DatePickerDialog) ShadowDialog.getLatestDialog();
            data.updateDate(quando.get(Calendar.YEAR), quando.get(Calendar.MONTH), quando.get(Calendar.DAY_OF_MONTH));
            data.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling runs the work posted by the date click, which is what shows the time dialog
            // read next.
            shadowOf(Looper.getMainLooper()).idle();
        }
        TimePickerDialog ora = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The time dialog only takes hour and minute, which is why traMinuti zeroes seconds and
        // milliseconds.
        ora.updateTime(quando.get(Calendar.HOUR_OF_DAY), quando.get(Calendar.MINUTE));
        ora.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds now moved by minuti, negative for the past, and cut to the whole minute. For example
     * 10:15:42.500 plus 90 gives 11:45:00.000, which then equals the alarm's trigger time to the
     * millisecond.
     */
    static Calendar traMinuti(int minuti) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minuti);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    @Test
    public void saveWritesTheNoteAndPinsIt() {
        MainActivity a = avvia();
        scrivi(a, "Shop", "Buy milk");
        click(a, R.id.butSalva);

        String id = unicoId();
        // Saved ids are nine digits with no leading zero, and the same number is used as the
        // note's notification id.
        assertTrue(id.matches("[1-9][0-9]{8}"));
        String[] record = prefs.getString(id, "").split("_<!>_");
        assertEquals("QNot", record[0]);
        assertEquals("Shop", record[1]);
        assertEquals("Buy milk", record[2]);
        assertEquals("NOTA", record[3]);
        assertEquals("SI", record[5]);
        Calendar oggi = Calendar.getInstance();
        // Field 6 is the creation date as day/month/year with no zero padding. Calendar.MONTH
        // counts from zero, hence the +1: day 5 of March reads 5/3/ followed by the year.
        assertEquals(oggi.get(Calendar.DAY_OF_MONTH) + "/" + (oggi.get(Calendar.MONTH) + 1) + "/" + oggi.get(Calendar.YEAR), record[6]);

        Notification n = shadowOf(notifiche).getNotification(Integer.parseInt(id));
        // The notification swaps the fields: the note text is its title and the note title is its
        // text.
        assertEquals("Buy milk", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Shop", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void notificationTapOpensTheNoteAndSaveKeepsItsId() {
        MainActivity a = avvia();
        scrivi(a, "Shop", "Buy milk");
        click(a, R.id.butSalva);
        String id = unicoId();
        // Kept so the test can check that a later save leaves the creation date unchanged.
        String creata = prefs.getString(id, "").split("_<!>_")[6];

        Notification n = shadowOf(notifiche).getNotification(Integer.parseInt(id));
        // Replaying the notification's content intent into a new activity simulates a tap; the
        // activity must load the note from the extras of that intent.
        MainActivity aperta = avvia(shadowOf(n.contentIntent).getSavedIntent());
        assertEquals("Shop", ((EditText) aperta.findViewById(R.id.editTitolo)).getText().toString());
        assertEquals("Buy milk", ((EditText) aperta.findViewById(R.id.editTesto)).getText().toString());

        ((EditText) aperta.findViewById(R.id.editTesto)).setText("Buy bread");
        click(aperta, R.id.butSalva);
        // Saving the opened note reuses its id instead of adding an entry, so ListaID still holds
        // one id.
        assertEquals(id, unicoId());
        String[] record = prefs.getString(id, "").split("_<!>_");
        assertEquals("Buy bread", record[2]);
        assertEquals(creata, record[6]);
    }

    @Test
    public void listNoteIsStoredAsItemsAndShownAsInboxLines() {
        MainActivity a = avvia();
        ((CheckBox) a.findViewById(R.id.cbLista)).setChecked(true);
        scrivi(a, "", "milk\n\nbread");
        click(a, R.id.butSalva);

        String id = unicoId();
        // Each non-empty line is stored behind the <!LISTA!><!O!> prefix, and the lines are joined
        // with nothing between them, so the blank middle line is gone.
        assertEquals("<!LISTA!><!O!>milk<!LISTA!><!O!>bread", prefs.getString(id, "").split("_<!>_")[2]);
        Notification n = shadowOf(notifiche).getNotification(Integer.parseInt(id));
        // A list note's notification shows inbox-style lines, each item behind a dash.
        CharSequence[] righe = n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals("- milk", righe[0].toString());
        assertEquals("- bread", righe[1].toString());

        MainActivity aperta = avvia(shadowOf(n.contentIntent).getSavedIntent());
        assertTrue(((CheckBox) aperta.findViewById(R.id.cbLista)).isChecked());
        // Reopening ticks the list box again and turns the items back into plain lines, without
        // the blank line that was typed.
        assertEquals("milk\nbread", ((EditText) aperta.findViewById(R.id.editTesto)).getText().toString());
    }

    @Test
    public void reminderInTheFutureArmsItsAlarm() {
        MainActivity a = avvia();
        scrivi(a, "Dentist", "Call");
        // A reminder's time button asks for a date as well, hence conData true.
        click(a, R.id.radioPromemoria);
        Calendar quando = traMinuti(90);
        scegliOra(a, quando, true);
        click(a, R.id.butSalva);

        String id = unicoId();
        assertEquals("PROMEMORIA", prefs.getString(id, "").split("_<!>_")[3]);
        // getNextScheduledAlarm removes the alarm it returns from the shadow's queue, so the later
        // call only sees the alarm set by the second save.
        ShadowAlarmManager.ScheduledAlarm allarme = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(quando.getTimeInMillis(), allarme.triggerAtTime);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(allarme.operation).getSavedIntent().getComponent().getClassName());

        // Edited, it is armed again with the new text, which the fired alarm shows.
        ((EditText) a.findViewById(R.id.editTesto)).setText("Cancel");
        click(a, R.id.butSalva);
        allarme = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The re-armed alarm's intent carries the edited text in its Testo extra.
        assertEquals("Cancel", shadowOf(allarme.operation).getSavedIntent().getStringExtra("Testo"));
    }

    @Test
    public void reminderInThePastIsRefusedAndNothingIsSaved() {
        MainActivity a = avvia();
        scrivi(a, "Dentist", "Call");
        click(a, R.id.radioPromemoria);
        // The past time is accepted by the pickers; it is refused only when saving.
        scegliOra(a, traMinuti(-90), true);
        click(a, R.id.butSalva);

        assertEquals(app.getString(R.string.ora_passata), ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.getString("ListaID", ""));
        // peek does not consume, and null means no alarm was set at all.
        assertNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
    }

    @Test
    public void wakeUpAlarmSetsTheClockAndAChangedTimeDismissesTheOldOne() {
        MainActivity a = avvia();
        scrivi(a, "", "Gym");
        click(a, R.id.radioSveglia);
        Calendar prima = traMinuti(-30);
        // A wake-up alarm asks only for a time, and it is handed to the clock app as an AlarmClock
        // intent, not set in AlarmManager.
        scegliOra(a, prima, false);
        click(a, R.id.butSalva);

        Intent sveglia = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmClock.ACTION_SET_ALARM, sveglia.getAction());
        // The -1 defaults make a missing extra fail instead of matching hour or minute zero.
        assertEquals(prima.get(Calendar.HOUR_OF_DAY), sveglia.getIntExtra(AlarmClock.EXTRA_HOUR, -1));
        assertEquals(prima.get(Calendar.MINUTE), sveglia.getIntExtra(AlarmClock.EXTRA_MINUTES, -1));
        // The dismissal further down finds the old alarm by this same message.
        assertEquals("QNot: Gym", sveglia.getStringExtra(AlarmClock.EXTRA_MESSAGE));
        // Its hour has passed today, so it rings tomorrow.
        prima.add(Calendar.DAY_OF_MONTH, 1);
        String id = unicoId();
        // Field 4 holds five %-separated parts: day, zero-based month, year, then hour as part 3.
        // The regex drops the last two parts, so only the date is compared with tomorrow.
        assertEquals(prima.get(Calendar.DAY_OF_MONTH) + "%" + prima.get(Calendar.MONTH) + "%" + prima.get(Calendar.YEAR),
                prefs.getString(id, "").split("_<!>_")[4].replaceAll("(%[0-9]+){2}$", ""));

        // Saved again unchanged: the clock app is left alone.
        click(a, R.id.butSalva);
        // peek rather than get, so nothing is consumed; null means the unchanged save started no
        // activity.
        assertNull(shadowOf(app).peekNextStartedActivity());

        Calendar dopo = traMinuti(60);
        scegliOra(a, dopo, false);
        click(a, R.id.butSalva);
        // The newest first: the new alarm, after the old one's dismissal.
        Intent nuova = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmClock.ACTION_SET_ALARM, nuova.getAction());
        assertEquals(dopo.get(Calendar.HOUR_OF_DAY), nuova.getIntExtra(AlarmClock.EXTRA_HOUR, -1));
        Intent togli = shadowOf(app).getNextStartedActivity();
        // The old alarm is dismissed by its message, because it can't be matched by time after the
        // change.
        assertEquals(AlarmClock.ACTION_DISMISS_ALARM, togli.getAction());
        assertEquals("QNot: Gym", togli.getStringExtra(AlarmClock.EXTRA_MESSAGE));

        // No clock app: the user is told, and the new time is still saved.
        shadowOf(app).checkActivities(true);
        Calendar tardi = traMinuti(150);
        scegliOra(a, tardi, false);
        click(a, R.id.butSalva);
        assertEquals(app.getString(R.string.alarm_error), ShadowToast.getTextOfLatestToast());
        // Part 3 of field 4 is the hour, written without zero padding.
        assertEquals(Integer.toString(tardi.get(Calendar.HOUR_OF_DAY)), prefs.getString(id, "").split("_<!>_")[4].split("%")[3]);
    }

    @Test
    public void attachmentIsKeptAndShownInTheNotificationAndTheList() {
        // The big-image setting is stored before the activity starts. Robolectric's MimeTypeMap
        // starts empty, so the png mapping is what lets the .png content URI be treated as an
        // image.
        prefs.edit().putBoolean("SHOWBIGIMAGES", true).commit();
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        MainActivity a = avvia();
        scrivi(a, "Photo", "Receipt");
        // Saved first so the note has an id for the attachment.
        click(a, R.id.butSalva);
        String id = unicoId();

        click(a, R.id.butAllega);
        Intent scegli = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, scegli.getAction());
        // receiveResult delivers the picked URI to the activity's result handler, as if the
        // chooser had returned it.
        shadowOf(a).receiveResult(scegli, MainActivity.RESULT_OK, new Intent().setData(Uri.parse("content://media/receipt.png")));

        // The attachment URI is stored under the note id with an A prefix.
        assertEquals("content://media/receipt.png", prefs.getString("A" + id, ""));
        Notification n = shadowOf(notifiche).getNotification(Integer.parseInt(id));
        assertNotNull(n.getLargeIcon());
        assertTrue(n.extras.containsKey(Notification.EXTRA_PICTURE));
        ListView lista = a.findViewById(R.id.listaNote);
        // getView with a null convertView builds the first row anew, so the attachment icon
        // reflects the stored URI.
        ImageView segno = lista.getAdapter().getView(0, null, lista).findViewById(R.id.imgRowAttach);
        assertEquals(R.drawable.allegato_little, shadowOf(segno.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void deleteRemovesTheNoteEverywhere() {
        MainActivity a = avvia();
        scrivi(a, "Dentist", "Call");
        click(a, R.id.radioPromemoria);
        scegliOra(a, traMinuti(90), true);
        click(a, R.id.butSalva);
        String id = unicoId();
        // The id is also put in the archive list and given an attachment, so the delete has to
        // clear both.
        prefs.edit().putString("ListaArchivioID", "_<!>_" + id).putString("A" + id, "content://media/x.png").commit();

        click(a, R.id.butElimina);
        assertEquals("", prefs.getString("ListaID", ""));
        assertEquals("", prefs.getString("ListaArchivioID", ""));
        assertFalse(prefs.contains(id));
        assertFalse(prefs.contains("A" + id));
        // The delete also cancels the note's notification and its reminder alarm, then empties the
        // editor and the list.
        assertNull(shadowOf(notifiche).getNotification(Integer.parseInt(id)));
        assertNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
        assertEquals("", ((EditText) a.findViewById(R.id.editTesto)).getText().toString());
        assertEquals(0, ((ListView) a.findViewById(R.id.listaNote)).getAdapter().getCount());
    }

    @Test
    public void settingsAreStoredAndActOnTheNotifications() {
        MainActivity a = avvia();
        // Notification 1 is the app's own notification, posted at start; note notifications use
        // their nine-digit ids.
        assertNotNull(shadowOf(notifiche).getNotification(1));

        click(a, R.id.cbQnotification);
        // Unticking stores NO and cancels notification 1 at once.
        assertEquals("NO", prefs.getString("QNOTIFICATION", ""));
        assertNull(shadowOf(notifiche).getNotification(1));
        click(a, R.id.cbQnotification);
        assertEquals("SI", prefs.getString("QNOTIFICATION", ""));
        // Ticking again starts setNotificaService instead of posting directly, so the test runs
        // the service's onHandleIntent itself with that same intent.
        Intent servizio = shadowOf(app).getNextStartedService();
        assertEquals(setNotificaService.class.getName(), servizio.getComponent().getClassName());
        Robolectric.setupService(setNotificaService.class).onHandleIntent(servizio);
        assertNotNull(shadowOf(notifiche).getNotification(1));

        click(a, R.id.cbShowDelete);
        click(a, R.id.cbBigImages);
        assertTrue(prefs.getBoolean("SHOWDELETE", false));
        assertTrue(prefs.getBoolean("SHOWBIGIMAGES", false));
        scrivi(a, "Shop", "Buy milk");
        click(a, R.id.butSalva);
        Notification n = shadowOf(notifiche).getNotification(Integer.parseInt(unicoId()));
        // With SHOWDELETE on, the first action of a note's notification is the remove button.
        assertEquals(app.getString(R.string.remove_note), n.actions[0].title.toString());
        // A fresh activity reads the stored flag back into its checkbox.
        assertTrue(((CheckBox) avvia().findViewById(R.id.cbShowDelete)).isChecked());
    }

    @Test
    public void startPostsTheAppNotificationAndMissingNoteNotifications() {
        salva("123456789", "Shop", "Buy milk", "NOTA", "0%0%0%0%00");
        // ListaID gets an extra id 5 with no stored record, ahead of the saved note; the start
        // must still post notification 1 and the saved note's notification.
        prefs.edit().putString("ListaID", "_<!>_5" + prefs.getString("ListaID", "")).commit();

        avvia();
        assertEquals(app.getString(R.string.qnot_notification_tap),
                shadowOf(notifiche).getNotification(1).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Buy milk", shadowOf(notifiche).getNotification(123456789).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void listShowsTypeIconsAndHighlightsTheSavedRow() {
        MainActivity a = avvia();
        scrivi(a, "Shop", "Buy milk");
        click(a, R.id.butSalva);
        ListView lista = a.findViewById(R.id.listaNote);
        assertEquals(1, lista.getAdapter().getCount());
        android.view.View riga = lista.getAdapter().getView(0, null, lista);
        // The row shows title and text joined by a newline.
        assertEquals("Shop\nBuy milk", ((TextView) riga.findViewById(R.id.TestoNota)).getText().toString());
        assertEquals(R.drawable.note_si_img, shadowOf(((ImageView) riga.findViewById(R.id.ImgNota)).getDrawable()).getCreatedFromResId());
        // The row of the note just saved is drawn with a yellow background.
        assertEquals(Color.YELLOW, ((ColorDrawable) riga.getBackground()).getColor());

        // A tap on the row opens that note.
        MainActivity altra = avvia();
        ListView righe = altra.findViewById(R.id.listaNote);
        // performItemClick on position 0 runs the list's item click listener for the first row.
        righe.performItemClick(null, 0, 0);
        assertEquals("Shop", ((EditText) altra.findViewById(R.id.editTitolo)).getText().toString());
    }
}
