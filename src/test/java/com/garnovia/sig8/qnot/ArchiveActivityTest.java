/*
 * Robolectric tests of the archive screen, each reaching it as a user would: MainActivity is
 * built, its archive button clicked, and the intent it starts is used to build ArchiveActivity.
 * Two plain notes are stored before each test. Rows are inflated straight from the list's adapter,
 * so a row read after a click shows the stored state at that moment. The tests cover what a row
 * shows, archiving through the highlight box, the zoom dialog's notify box and the delete icon.
 */
package com.garnovia.sig8.qnot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 13: the archive screen, started from MainActivity's Archive button.
 */
public class ArchiveActivityTest extends AppTest {

    @Before
    public void salvaNote() {
        // The second id begins with the first, so any check that matches one of them must not also
        // match the other.
        for (String id : new String[]{"123456789", "1234567891"}) salva(id, "Title " + id, "Text " + id, "NOTA", "0%0%0%0%00");
    }

    ArchiveActivity avvia() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.butArchivio).performClick();
        // Building the archive from the started intent also checks that the button really targets
        // ArchiveActivity.
        Intent archivio = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ArchiveActivity.class, archivio).setup().get();
    }

    static View riga(ArchiveActivity a, int posizione) {
        ListView lista = a.findViewById(R.id.listaArchivio);
        // With a null convertView every call inflates a new row, so no view state from an earlier
        // call is reused.
        return lista.getAdapter().getView(posizione, null, lista);
    }

    @Test
    public void listShowsEveryNoteWithTitleAndCreatedDate() {
        ArchiveActivity a = avvia();
        assertEquals(2, ((ListView) a.findViewById(R.id.listaArchivio)).getAdapter().getCount());
        View r = riga(a, 1);
        assertEquals("Title 1234567891", ((TextView) r.findViewById(R.id.textListTitolo)).getText().toString());
        assertEquals("Text 1234567891", ((TextView) r.findViewById(R.id.textListNote)).getText().toString());
        // Field 6 of the stored record, split on "_<!>_", is the created date that the row shows
        // after the R.string.created prefix.
        String creata = prefs.getString("1234567891", "").split("_<!>_")[6];
        assertEquals(app.getString(R.string.created) + creata, ((TextView) r.findViewById(R.id.textListCreated)).getText().toString());
        // Ticked because neither note is in ListaArchivioID yet.
        assertTrue(((CheckBox) r.findViewById(R.id.cBoxEvidenza)).isChecked());
    }

    @Test
    public void untickedNoteIsArchivedAndLeavesTheHighlightedWidget() {
        ArchiveActivity a = avvia();
        riga(a, 1).findViewById(R.id.cBoxEvidenza).performClick();
        riga(a, 0).findViewById(R.id.cBoxEvidenza).performClick();
        // Ids are appended in click order: row 1 first, then row 0.
        assertEquals("_<!>_1234567891_<!>_123456789", prefs.getString("ListaArchivioID", ""));
        assertFalse(((CheckBox) riga(a, 0).findViewById(R.id.cBoxEvidenza)).isChecked());
        riga(a, 0).findViewById(R.id.cBoxEvidenza).performClick();
        // Ticking again takes out only 123456789; the longer id that starts with it stays.
        assertEquals("_<!>_1234567891", prefs.getString("ListaArchivioID", ""));

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widget = widgets.createWidget(QNotWidget.class, R.layout.qnot_widget);
        QNotWidgetConfigureActivity.saveTitlePref(app, widget, "1");
        QNotWidget.updateAppWidget(app, AppWidgetManager.getInstance(app), widget);
        View v = widgets.getViewFor(widget);
        assertEquals("Text 123456789", ((TextView) v.findViewById(R.id.textView17)).getText().toString());
        // With only 123456789 still highlighted, the widget shows its text and hides lW2.
        assertEquals(View.INVISIBLE, v.findViewById(R.id.lW2).getVisibility());
    }

    @Test
    public void zoomDialogNotifyBoxRemovesAndPostsTheNotification() {
        // Overwrites the first note with a two-item list before the archive reads it.
        salva("123456789", "Title 123456789", "<!LISTA!><!O!>a<!LISTA!><!O!>b", "NOTA", "0%0%0%0%00");
        ArchiveActivity a = avvia();
        ListView lista = a.findViewById(R.id.listaArchivio);
        lista.performItemClick(riga(a, 0), 0, 0);
        Dialog zoom = ShadowDialog.getLatestDialog();
        // The trailing space is part of the title the dialog sets.
        assertEquals("Title 123456789 ", ((TextView) zoom.findViewById(R.id.textViewTitoloZoom)).getText().toString());
        // Not archived: it can be reopened.
        assertEquals(View.VISIBLE, zoom.findViewById(R.id.butZoomArchive).getVisibility());
        CheckBox notifica = zoom.findViewById(R.id.cbNotifyZoom);
        assertTrue(notifica.isChecked());

        String record = prefs.getString("123456789", "");
        notifica.performClick();
        assertNull(shadowOf(notifiche).getNotification(123456789));
        // Unticking changes only the flag field from SI to NO; the rest of the record stays the
        // same.
        assertEquals(record.replace("_<!>_SI_<!>_", "_<!>_NO_<!>_"), prefs.getString("123456789", ""));
        notifica.performClick();
        assertEquals("Title 123456789", shadowOf(notifiche).getNotification(123456789).extras.getCharSequence("android.title").toString());
        // Ticking again restores the record exactly as it was and posts the notification anew.
        assertEquals(record, prefs.getString("123456789", ""));
    }

    @Test
    public void deleteIconRemovesTheNoteEverywhere() {
        // Both notes archived and an attachment stored for the first, so the delete must clear
        // both id lists and the "A" key.
        prefs.edit().putString("ListaArchivioID", "_<!>_123456789_<!>_1234567891").putString("A123456789", "content://media/x.png").commit();
        ArchiveActivity a = avvia();

        riga(a, 0).findViewById(R.id.imgListaDrag).performClick();
        // Runs the work posted to the main looper before the stored state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("_<!>_1234567891", prefs.getString("ListaID", ""));
        assertEquals("_<!>_1234567891", prefs.getString("ListaArchivioID", ""));
        assertFalse(prefs.contains("123456789"));
        assertFalse(prefs.contains("A123456789"));
        assertNull(shadowOf(notifiche).getNotification(123456789));
        ListView lista = a.findViewById(R.id.listaArchivio);
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("Title 1234567891", ((TextView) riga(a, 0).findViewById(R.id.textListTitolo)).getText().toString());
        // Deleting the last note leaves the list empty.
        riga(a, 0).findViewById(R.id.imgListaDrag).performClick();
        assertEquals(0, ((ListView) a.findViewById(R.id.listaArchivio)).getAdapter().getCount());
    }
}
