/*
 * Draws each home-screen widget from a per-widget config string and from notes kept in the
 * "SIG8QNOT" preferences. updateAppWidget splits the config on "-" into a note id and two optional
 * colors. Id "1" builds a five-row layout of the first active notes, and any other id shows one
 * note's title and text. Every shown note gets its tap PendingIntent from apriNota, and
 * setImageType picks its icon. onUpdate redraws every id the host passes, and onDeleted drops the
 * config of removed widgets.
 */
package com.garnovia.sig8.qnot;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.RemoteViews;

import java.util.ArrayList;

public class QNotWidget extends AppWidgetProvider {

    public SharedPreferences SPnot;
    public SharedPreferences.Editor EditSPnot;
    /**
     * Caps how many ids are read from the stored list and sizes notaListView, though the
     * highlighted layout only ever shows the first five.
     */
    final static int MAXNOTES = 50;
    /**
     * Static, so it is shared by every widget drawn in the process; the highlighted branch
     * replaces all MAXNOTES slots before filling them.
     */
    public static NotaClass[] notaListView = new NotaClass[MAXNOTES];
    public static ArrayList<String> strListNote;
    static ListView mylist;
    private static QnotCustomAdapter adapter;
    static ArrayList<QnotDataModel> qnotDataModels;

    /**
     * The config is either "<id>" or "<id>-<body color>-<title color>", for example
     * "12-#CBF1B0-#769E5D" for note 12 with a green body and a darker title bar. Any exception in
     * the try block, from the config, a color string, the note fields or a note id, ends in the
     * catch block below, which draws a blank widget.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        RemoteViews views;
        // The single-note layout is the default; only the "1" branch swaps in the highlighted
        // layout.
        views = new RemoteViews(context.getPackageName(), R.layout.qnot_widget);
        Intent intent = new Intent(context, MainActivity.class);
        // The id in the config string. It stays 0 if parsing the config string fails.
        int idConfig = 0;
        try {
            SharedPreferences SPnot = context.getSharedPreferences("SIG8QNOT", Context.MODE_PRIVATE);

            NotaClass Nota = new NotaClass();
            Nota.Reset();
            int numeroNote = 0;
            String note = "";

            // With no saved config this returns the appwidget_text string resource, which the
            // parseInt below must accept or the widget is drawn blank.
            String cnf = QNotWidgetConfigureActivity.loadTitlePref(context, appWidgetId);
            String[] myarray = cnf.split("-");
            idConfig = Integer.parseInt(myarray[0]);
            String colorPicked;
            String colorLayoutPicked;

            // "12" splits into one part and leaves both colors empty, so the layout keeps its own
            // colors; "12-#F5E68E-#D5BE33" splits into three.
            if (myarray.length > 1) {
                colorPicked = myarray[1];
                colorLayoutPicked = myarray[2];
            } else {
                colorPicked = "";
                colorLayoutPicked = "";
            }


            // The test is on the text, not on idConfig, so only the exact string "1" selects the
            // highlighted layout.
            if (myarray[0].equals("1")) {
                views = new RemoteViews(context.getPackageName(), R.layout.qnot_widget_inevidenza);
                if (!colorPicked.equals("")) {
                    views.setInt(R.id.layoutWevidenza, "setBackgroundColor", Color.parseColor(colorPicked));
                }
                if (!colorLayoutPicked.equals("")) {
                    views.setInt(R.id.layoutTitle, "setBackgroundColor", Color.parseColor(colorLayoutPicked));
                }

                int i = 1;

                // Both values are ids joined by "_<!>_". The loops read from element 1 on, so
                // element 0 of each split is never used as an id.
                String ListID = SPnot.getString("ListaID", "");
                String ListIDArchivio = SPnot.getString("ListaArchivioID", "");

                // Remove archived notes from the list of IDs
                String[] arrayIDArchivio = ListIDArchivio.split("_<!>_");
                try {
                    // The loop has no length check and ends when arrayIDArchivio runs out; the
                    // empty catch absorbs the index exception, and at most 99 archived ids are
                    // removed.
                    for (i = 1; i < 100; i++) {
                        // Whole entries only, so archiving 1 keeps 12.
                        ListID = NotaClass.togliDaLista(ListID, arrayIDArchivio[i]);
                    }
                } catch (Exception ex) {

                }

                String[] arr = ListID.split("_<!>_");
                String[][] note1 = new String[MAXNOTES][2];
                // The loop ends after MAXNOTES ids or at the first index past arr, and the
                // exception leaves i at that index, so i is the count read. Example:
                // "_<!>_3_<!>_7" splits into "", "3", "7"; ids 3 and 7 are read, i=2 throws, and
                // numeroNote is 2. An empty ListID gives 0.
                try {
                    for (i = 0; i < MAXNOTES; i++) {
                        note1[i][0] = arr[i + 1];
                        // Each note's record is stored under its id as the key and is "" when the
                        // key is absent.
                        note1[i][1] = SPnot.getString(note1[i][0], "");
                    }
                } catch (Exception e) {

                }
                // Number of notes loaded
                numeroNote = i;


                // Every slot is replaced so rows from an earlier render, possibly of another
                // widget, cannot leak into this one.
                for (i = 0; i < MAXNOTES; i++) {
                    notaListView[i] = new NotaClass();
                }
                for (i = 0; i < numeroNote; i++) {
                    // The record holds fields joined by "_<!>_"; the id is taken from the list
                    // instead of the record.
                    String[] nt = note1[i][1].split("_<!>_");

                    notaListView[i].Reset();
                    try {
                        // Records with only six fields lack nt[5], so the retry fills the
                        // notification flag with "SI"; a record with fewer fields fails again and
                        // lands in the outer catch.
                        notaListView[i].InsertNota(nt[0], note1[i][0], nt[1], nt[2], nt[3], nt[4], nt[5]);
                    } catch (Exception ex) {
                        notaListView[i].InsertNota(nt[0], note1[i][0], nt[1], nt[2], nt[3], nt[4], "SI");
                    }
                }

                // All five rows and their four dividers start hidden. Each numeroNote > n block
                // reveals a row together with the divider above it, so only loaded notes are shown.
                views.setViewVisibility(R.id.lldiv1, View.INVISIBLE);
                views.setViewVisibility(R.id.lldiv2, View.INVISIBLE);
                views.setViewVisibility(R.id.lldiv3, View.INVISIBLE);
                views.setViewVisibility(R.id.lldiv4, View.INVISIBLE);
                views.setViewVisibility(R.id.lW1, View.INVISIBLE);
                views.setViewVisibility(R.id.lW2, View.INVISIBLE);
                views.setViewVisibility(R.id.lW3, View.INVISIBLE);
                views.setViewVisibility(R.id.lW4, View.INVISIBLE);
                views.setViewVisibility(R.id.lW5, View.INVISIBLE);

                ListaQnot AList = new ListaQnot();
                if (numeroNote > 0) {
                    views.setViewVisibility(R.id.lW1, View.VISIBLE);
                    note = AList.decodeList(notaListView[0].Testo, 80);
                    views.setTextViewText(R.id.textView17, note);
                    setImageType(context, views, notaListView[0], R.id.imageView9);
                    // Each row gets its own PendingIntent, keyed by that row's note id.
                    PendingIntent pendingIntent = apriNota(context, notaListView[0]);
                    views.setOnClickPendingIntent(R.id.lW1, pendingIntent);
                }
                if (numeroNote > 1) {
                    views.setViewVisibility(R.id.lW2, View.VISIBLE);
                    views.setViewVisibility(R.id.lldiv1, View.VISIBLE);
                    note = AList.decodeList(notaListView[1].Testo, 80);
                    views.setTextViewText(R.id.textView19, note);
                    setImageType(context, views, notaListView[1], R.id.imageView11);
                    PendingIntent pendingIntent = apriNota(context, notaListView[1]);
                    views.setOnClickPendingIntent(R.id.lW2, pendingIntent);
                }
                if (numeroNote > 2) {
                    views.setViewVisibility(R.id.lW3, View.VISIBLE);
                    views.setViewVisibility(R.id.lldiv2, View.VISIBLE);
                    note = AList.decodeList(notaListView[2].Testo, 80);
                    views.setTextViewText(R.id.textView20, note);
                    setImageType(context, views, notaListView[2], R.id.imageView12);
                    PendingIntent pendingIntent = apriNota(context, notaListView[2]);
                    views.setOnClickPendingIntent(R.id.lW3, pendingIntent);
                }
                if (numeroNote > 3) {
                    views.setViewVisibility(R.id.lW4, View.VISIBLE);
                    views.setViewVisibility(R.id.lldiv3, View.VISIBLE);
                    note = AList.decodeList(notaListView[3].Testo, 80);
                    views.setTextViewText(R.id.textView21, note);
                    setImageType(context, views, notaListView[3], R.id.imageView13);
                    PendingIntent pendingIntent = apriNota(context, notaListView[3]);
                    views.setOnClickPendingIntent(R.id.lW4, pendingIntent);
                }
                if (numeroNote > 4) {
                    views.setViewVisibility(R.id.lW5, View.VISIBLE);
                    views.setViewVisibility(R.id.lldiv4, View.VISIBLE);
                    note = AList.decodeList(notaListView[4].Testo, 80);
                    views.setTextViewText(R.id.textView22, note);
                    setImageType(context, views, notaListView[4], R.id.imageView14);
                    PendingIntent pendingIntent = apriNota(context, notaListView[4]);
                    views.setOnClickPendingIntent(R.id.lW5, pendingIntent);
                }
                // In this layout the title bar always shows the archive string, not a note title.
                String ctitoloStringa = context.getResources().getString(R.string.archive);
                views.setTextViewText(R.id.titoloWidget, ctitoloStringa);
                // The title opens the app with no note. Request code 1 matches the reserved archive
                // id, and FLAG_UPDATE_CURRENT drops the extras an existing PendingIntent with code 1
                // kept.
                intent = new Intent(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.titoloWidget, pendingIntent);

            } else {

                if (!colorPicked.equals("")) {
                    views.setInt(R.id.relativeLayoutWidget, "setBackgroundColor", Color.parseColor(colorPicked));
                }
                if (!colorLayoutPicked.equals("")) {
                    views.setInt(R.id.layoutTitle, "setBackgroundColor", Color.parseColor(colorLayoutPicked));
                }
                // Nota is filled from the SIG8QNOT store for the id in the config.
                Nota.loadNota(context, myarray[0], Nota, "SIG8QNOT");
                ListaQnot Qlist = new ListaQnot();
                // The single-note layout shows the whole formatted text, and a tap anywhere on its
                // body opens that note.
                views.setTextViewText(R.id.appwidget_text, Qlist.decodeListFormatted(Nota.Testo));
                views.setTextViewText(R.id.titoloWidget, Nota.Titolo);
                setImageType(context, views, Nota);
                PendingIntent pendingIntent = apriNota(context, Nota);
                views.setOnClickPendingIntent(R.id.relativeLayoutWidget, pendingIntent);
            }

        } catch (Exception ex) {

            // A failed render gets a delete icon, empty title and text, and no action on body
            // taps; only the settings gear still responds.
            intent.putExtra("NotificationID", 0);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            views.setImageViewResource(R.id.imgWidgetType, android.R.drawable.ic_delete);
            views.setTextViewText(R.id.appwidget_text, "");
            views.setTextViewText(R.id.titoloWidget, "");


            views.setOnClickPendingIntent(R.id.relativeLayoutWidget, null);
        }

        // The settings gear is attached on both the success and the failure path, so a broken
        // widget can always be reconfigured. The widget id is the request code, so two widgets
        // showing the same note each keep their own.
        Intent configIntent = new Intent(context, QNotWidgetConfigureActivity.class);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent configPendingIntent = PendingIntent.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.imgWidgetSetting, configPendingIntent);

        // Nothing set above reaches the screen until this call hands the views to the host.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * The tap on one note: a new Intent for MainActivity with all of that note's fields, so no row
     * carries another row's title, text, type or listFromNotify. The note id is the request code,
     * so each note gets its own PendingIntent, and FLAG_UPDATE_CURRENT replaces the extras of an
     * existing one with the same id. NotificationID must parse as an integer.
     */
    static PendingIntent apriNota(Context context, NotaClass nota) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("NotificationID", Integer.parseInt(nota.NotificationID));
        intent.putExtra("channelID", nota.ChannelID);
        intent.putExtra("Titolo", nota.Titolo);
        intent.putExtra("Testo", nota.Testo);
        intent.putExtra("Tipo", nota.Tipo);
        intent.putExtra("Allarme", nota.getAllarme());
        intent.putExtra("FlagNotifica", nota.FlagNotifica);
        // The listFromNotify extra is only added when the note text is a list; for other notes it
        // is left out.
        if (new ListaQnot().isLista(nota.Testo)) {
            intent.putExtra("listFromNotify", true);
        }
        return PendingIntent.getActivity(context, Integer.parseInt(nota.NotificationID), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each id is redrawn on its own, so one broken config blanks only its own widget.
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // Removes the saved config of each deleted widget so its key does not outlive it.
            QNotWidgetConfigureActivity.deleteTitlePref(context, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {

    }

    @Override
    public void onDisabled(Context context) {

    }

    public static void setImageType(Context context, RemoteViews views, NotaClass Nota) {
        ListaQnot myList = new ListaQnot();

        if (Nota.Tipo.equals("NOTA")) {
            if (!myList.isLista(Nota.Testo)) {
                if (Nota.FlagNotifica.equals("NO")) {
                    views.setImageViewResource(R.id.imgWidgetType, R.drawable.note_img);
                } else {
                    views.setImageViewResource(R.id.imgWidgetType, R.drawable.note_si_img);
                }
            } else {
                if (Nota.FlagNotifica.equals("NO")) {
                    views.setImageViewResource(R.id.imgWidgetType, R.drawable.todo_img);
                } else {
                    views.setImageViewResource(R.id.imgWidgetType, R.drawable.todo_si_img);
                }
            }
        } else if (Nota.Tipo.equals("PROMEMORIA")) {
            if (Nota.FlagNotifica.equals("NO")) {
                views.setImageViewResource(R.id.imgWidgetType, R.drawable.reminder_img);
            } else {
                views.setImageViewResource(R.id.imgWidgetType, R.drawable.reminder_si_img);
            }
        } else {
            if (Nota.FlagNotifica.equals("NO")) {
                views.setImageViewResource(R.id.imgWidgetType, R.drawable.alarm_img);
            } else {
                views.setImageViewResource(R.id.imgWidgetType, R.drawable.alarm_si_img);
            }
        }
    }

    /**
     * Uses the same decision tree as the three-argument form but writes to the given image id, so
     * each of the five rows can carry its own icon.
     */
    public static void setImageType(Context context, RemoteViews views, NotaClass Nota, int idImage) {
        ListaQnot myList = new ListaQnot();

        if (Nota.Tipo.equals("NOTA")) {
            if (!myList.isLista(Nota.Testo)) {
                if (Nota.FlagNotifica.equals("NO")) {
                    views.setImageViewResource(idImage, R.drawable.note_img);
                } else {
                    views.setImageViewResource(idImage, R.drawable.note_si_img);
                }
            } else {
                if (Nota.FlagNotifica.equals("NO")) {
                    views.setImageViewResource(idImage, R.drawable.todo_img);
                } else {
                    views.setImageViewResource(idImage, R.drawable.todo_si_img);
                }
            }
        } else if (Nota.Tipo.equals("PROMEMORIA")) {
            if (Nota.FlagNotifica.equals("NO")) {
                views.setImageViewResource(idImage, R.drawable.reminder_img);
            } else {
                views.setImageViewResource(idImage, R.drawable.reminder_si_img);
            }
        } else {
            if (Nota.FlagNotifica.equals("NO")) {
                views.setImageViewResource(idImage, R.drawable.alarm_img);
            } else {
                views.setImageViewResource(idImage, R.drawable.alarm_si_img);
            }
        }
    }


}
