/*
 * Places QNotWidget instances through ShadowAppWidgetManager, stores their configuration strings
 * and sends the update broadcast. It then inspects the widget views and the intents their clicks
 * start. A configuration is a note id, optionally followed by two colours, or the value 1 for the
 * multi-note mode. The last test drives QNotWidgetConfigureActivity itself and checks what it
 * stores.
 */
package com.garnovia.sig8.qnot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home-screen widget (job 14) and its configuration (job 15), placed by Robolectric's
 * AppWidgetManager.
 */
public class WidgetTest extends AppTest {

    /**
     * Set before each test, because the widget ids come from createWidget on this shadow.
     */
    ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    void salva(String id, String titolo, String testo) {
        // Stores a plain note through the base class, with fixed type and time fields.
        salva(id, titolo, testo, "NOTA", "0%0%0%0%00");
    }

    /** Android's update broadcast for a placed widget whose configuration is already stored. */
    View aggiorna(int widget, String configurazione) {
        // The configuration is written before the broadcast because the update reads it to build
        // the views.
        QNotWidgetConfigureActivity.saveTitlePref(app, widget, configurazione);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, QNotWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widget}));
        // Idling delivers the broadcast to QNotWidget before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        return widgets.getViewFor(widget);
    }

    static String testo(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void widgetShowsOneNoteAndItsTapOpensIt() {
        // The text is stored in list form, so the widget shows it as dashed lines.
        salva("123456789", "Shop", "<!LISTA!><!O!>milk<!LISTA!><!O!>bread");
        int widget = widgets.createWidget(QNotWidget.class, R.layout.qnot_widget);
        // Placed but not configured yet: empty.
        assertEquals("", testo(widgets.getViewFor(widget), R.id.titoloWidget));

        View v = aggiorna(widget, "123456789-#CBF1B0-#769E5D");
        assertEquals("Shop", testo(v, R.id.titoloWidget));
        assertEquals("- milk\n- bread", testo(v, R.id.appwidget_text));
        // The first colour after the id becomes the background of the widget's layout.
        assertEquals(Color.parseColor("#CBF1B0"), ((ColorDrawable) v.findViewById(R.id.relativeLayoutWidget).getBackground()).getColor());

        v.findViewById(R.id.relativeLayoutWidget).performClick();
        Intent apri = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), apri.getComponent().getClassName());
        // NotificationID carries the note id, the extra by which MainActivity opens a note.
        assertEquals(123456789, apri.getIntExtra("NotificationID", 0));

        // A second widget on the same note keeps its own gear.
        aggiorna(widgets.createWidget(QNotWidget.class, R.layout.qnot_widget), "123456789");
        v.findViewById(R.id.imgWidgetSetting).performClick();
        Intent impostazioni = shadowOf(app).getNextStartedActivity();
        assertEquals(QNotWidgetConfigureActivity.class.getName(), impostazioni.getComponent().getClassName());
        assertEquals(widget, impostazioni.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    @Test
    public void highlightedModeShowsTheFirstFiveNotArchivedNotes() {
        salva("2000000000", "T2b", "note 2b");
        // Ids are listed in save order: 2000000000 first, then 100000000 to 700000000; with
        // 200000000 archived, the five rows are notes 2b, 1, 3, 4 and 5, and 6 and 7 are left out.
        for (int i = 1; i <= 7; i++) salva(i + "00000000", "T" + i, "note " + i);
        prefs.edit().putString("ListaArchivioID", "_<!>_200000000").commit();
        int widget = widgets.createWidget(QNotWidget.class, R.layout.qnot_widget);

        // The configuration 1 selects the multi-note mode, whose title shows the archive string.
        View v = aggiorna(widget, "1");
        assertEquals(app.getString(R.string.archive), testo(v, R.id.titoloWidget));
        assertEquals("note 2b", testo(v, R.id.textView17));
        assertEquals("note 1", testo(v, R.id.textView19));
        assertEquals("note 5", testo(v, R.id.textView22));
        assertEquals(View.VISIBLE, v.findViewById(R.id.lW5).getVisibility());

        // lW2 is the second row, note 1 here, because the ten-digit id was saved first.
        v.findViewById(R.id.lW2).performClick();
        Intent apri = shadowOf(app).getNextStartedActivity();
        assertEquals(100000000, apri.getIntExtra("NotificationID", 0));
        assertEquals("T1", apri.getStringExtra("Titolo"));
        assertEquals("note 1", apri.getStringExtra("Testo"));
        // The title opens the app, not a note.
        v.findViewById(R.id.titoloWidget).performClick();
        // The title starts MainActivity without NotificationID, so no note is opened.
        assertFalse(shadowOf(app).getNextStartedActivity().hasExtra("NotificationID"));
    }

    @Test
    public void configurationStoresThePickedNoteAndColour() {
        salva("123456789", "Shop", "Buy milk");
        salva("12345678", "Old", "Gone");
        // Each save adds its id after the separator, in save order.
        assertEquals("_<!>_123456789_<!>_12345678", prefs.getString("ListaID", ""));
        prefs.edit().putString("ListaArchivioID", "_<!>_12345678").commit();
        int widget = widgets.createWidget(QNotWidget.class, R.layout.qnot_widget);
        Intent posa = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget);
        QNotWidgetConfigureActivity c = Robolectric.buildActivity(QNotWidgetConfigureActivity.class, posa).setup().get();

        ListView lista = c.findViewById(R.id.listaWidget);
        // The highlighted entry, the note, then the archived note.
        assertEquals(3, lista.getAdapter().getCount());
        // The colour button is pressed before the pick, and the stored string carries the two
        // colours after the id.
        c.findViewById(R.id.buttonColor).performClick();
        // Position 1 is the first note after the highlighted entry, so 123456789 is picked.
        lista.performItemClick(null, 1, 1);

        assertEquals("123456789-#CBF1B0-#769E5D", QNotWidgetConfigureActivity.loadTitlePref(app, widget));
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        assertTrue(c.isFinishing());
        // The pick updates the widget at once, so its view shows the note without a broadcast from
        // the test.
        assertEquals("Buy milk", testo(widgets.getViewFor(widget), R.id.appwidget_text));
    }
}
