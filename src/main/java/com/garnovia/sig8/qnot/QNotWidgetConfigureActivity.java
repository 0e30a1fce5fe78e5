/*
 * Configuration screen for one widget, opened from the launcher's widget setup or from the
 * widget's settings gear. It lists a reserved "1" entry for the highlighted view, then the active
 * and then the archived notes from "SIG8QNOT". Tapping an entry saves "<id>-<body>-<title>" under
 * "appwidget_<widgetId>" in a separate preferences file, redraws the widget through
 * QNotWidget.updateAppWidget, returns RESULT_OK and finishes. The color button cycles the chosen
 * pair, and the static save, load and delete methods are the accessors QNotWidget uses for the
 * same keys.
 */
package com.garnovia.sig8.qnot;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

public class QNotWidgetConfigureActivity extends Activity  {

    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent carries an id; onCreate finishes at
     * once in that case.
     */
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    EditText mAppWidgetText;
    /**
     * The widget configs live in this file, apart from the "SIG8QNOT" note store.
     */
    private static final String PREFS_NAME = "com.garnovia.sig8.qnot.QNotWidget";
    private static final String PREF_PREFIX_KEY = "appwidget_";

    public SharedPreferences SPnot;

    public SharedPreferences.Editor EditSPnot;


    ArrayList<QnotDataModel> qnotDataModels;
    ListView mylist;
    private static QnotCustomAdapter adapter;

    public ArrayList<String> strListNote;

    /**
     * Sizes notaListView; slot 0 is taken by the archive entry, so the list shows at most MAXNOTES
     * - 1 notes.
     */
    final int MAXNOTES = 50;
    /**
     * Body colors; each pairs with the dcolor of the same number as its title-bar color.
     */
    final String color0 = "#F5E68E";
    final String color1 = "#CBF1B0";
    final String color2 = "#BBFAEF";

    final String dcolor0 = "#D5BE33";
    final String dcolor1 = "#769E5D";
    final String dcolor2 = "#2CD9E9";

    /**
     * Holds "body-title", for example "#F5E68E-#D5BE33". It is appended after the note id, giving
     * the widget its three "-" parts.
     */
    String colorChoosed="";

    /**
     * Indexes match list rows: slot 0 is the archive entry and slot o holds the note from
     * note1[o-1], so the tapped position picks the id directly.
     */
    public NotaClass[] notaListView = new NotaClass[MAXNOTES];

    /**
     * Pair number 1 to 3; clickWidgetColor advances it.
     */
    public int colore=1;

    public QNotWidgetConfigureActivity() {
        super();
    }

    static void saveTitlePref(Context context, int appWidgetId, String text) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.putString(PREF_PREFIX_KEY + appWidgetId, text);
        prefs.apply();
    }

    static String loadTitlePref(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        // A null default tells an unset key apart from a saved empty string.
        String titleValue = prefs.getString(PREF_PREFIX_KEY + appWidgetId, null);
        if (titleValue != null) {
            return titleValue;
        } else {
            return context.getString(R.string.appwidget_text);
        }
    }

    static void deleteTitlePref(Context context, int appWidgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.remove(PREF_PREFIX_KEY + appWidgetId);
        prefs.apply();
    }


    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        colore = 1;
        // Pair 1 is preselected, so choosing a note without touching the color button still saves
        // both colors.
        colorChoosed = color0 + "-" + dcolor0;
        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED);

        setContentView(R.layout.qnot_widget_configure);
        mAppWidgetText = (EditText)findViewById(R.id.appwidget_text);
        findViewById(R.id.add_button).setOnClickListener(mOnClickListener);

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If this activity was started with an intent without an app widget ID, finish with an error.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        // Prefills the field with the current config, or with the fallback string for a new
        // widget.
        mAppWidgetText.setText(loadTitlePref(QNotWidgetConfigureActivity.this, mAppWidgetId));

        SPnot = this.getApplicationContext().getSharedPreferences("SIG8QNOT", Activity.MODE_PRIVATE);

        EditSPnot = SPnot.edit();

        strListNote = new ArrayList<String>();

        int i = 0;

        for(i=0;i<MAXNOTES;i++){
            notaListView[i] = new NotaClass();
            notaListView[i].Reset();
        }

        qnotDataModels= new ArrayList<>();
        listViewLoad(true);

        mylist = (ListView)findViewById(R.id.listaWidget);
        adapter= new QnotCustomAdapter(qnotDataModels,getApplicationContext());
        mylist.setAdapter(adapter);

        mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                // Position 0 yields "1", the highlighted view, and any other position yields that
                // note's id; with pair 1 the saved value is, for example, "7-#F5E68E-#D5BE33".
                mAppWidgetText.setText(notaListView[i].NotificationID);

                final Context context = QNotWidgetConfigureActivity.this;

                // When an item is clicked, store the string locally
                String widgetText = mAppWidgetText.getText().toString() + "-" + colorChoosed;
                saveTitlePref(context, mAppWidgetId, widgetText);

                // It is the responsibility of the configuration activity to update the app widget
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                QNotWidget.updateAppWidget(context, appWidgetManager, mAppWidgetId);

                // Make sure we pass back the original appWidgetId
                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                setResult(RESULT_OK, resultValue);
                finish();
            }
        });

    }

    /**
     * Fills qnotDataModels and notaListView in the same order. The reset argument is not read
     * here.
     */
    public void listViewLoad(Boolean reset){
        int i = 0;

        String ListID = SPnot.getString("ListaID", "");
        String ListIDArchivio = SPnot.getString("ListaArchivioID","");
        // Each doubled separator is collapsed and written back, so "_<!>_4_<!>__<!>_9" becomes
        // "_<!>_4_<!>_9" and no empty id sits between entries.
        ListIDArchivio = ListIDArchivio.replace("_<!>__<!>_","_<!>_");
        EditSPnot.putString("ListaArchivioID", ListIDArchivio);
        EditSPnot.apply();

        // Remove archived notes from the list of IDs
        String[] arrayIDArchivio = ListIDArchivio.split("_<!>_");
        try {
            for (i = 1; i < 100; i++) {
                // Whole entries only, so archiving 1 keeps 15.
                ListID = NotaClass.togliDaLista(ListID, arrayIDArchivio[i]);
            }
        }catch (Exception ex) {

        }

        String[] arr =	ListID.split("_<!>_");
        String[][] note1 = new String[MAXNOTES][2];
        int numeroNoteAttive = 0;
        // The count works as in the widget: the exception at the first missing id leaves i at the
        // number of active ids read.
        try {
            for (i = 0; i < MAXNOTES; i++) {
                note1[i][0] = arr[i + 1];
                note1[i][1] = SPnot.getString(note1[i][0], "");
            }
        } catch (Exception e) {

        }
        numeroNoteAttive = i;

        // Append the archived notes after the active ones
        int w = 0;
        try {
            // Archived ids fill the slots after the active ones. When this loop stops, i is the
            // total; two active and three archived notes give i = 5.
            for (i = numeroNoteAttive; i < MAXNOTES; i++) {
                w = i - numeroNoteAttive;
                note1[i][0] = arrayIDArchivio[w + 1];
                note1[i][1] = SPnot.getString(note1[i][0], "");
            }
        } catch (Exception e) {

        }



        // The reserved row comes first, matching slot 0 of notaListView and the widget's "1"
        // branch.
        qnotDataModels.add(new QnotDataModel("1", getResources().getString(R.string.archive)+"\n"+getResources().getString(R.string.widget_highlighted5), "NOTA","NO"));
        notaListView[0].InsertNota("QNot", "1", getResources().getString(R.string.archive).toUpperCase()+"\n"+getResources().getString(R.string.widget_highlighted5), getResources().getString(R.string.widget_highlighted5), "NOTA", "0%0%0%0%00","NO");

        // o runs from 1 to i but stays below MAXNOTES because slot 0 is taken; with i = 5 rows 1
        // to 5 are built from note1[0] to note1[4].
        for(int o = 1; o <= i && o < MAXNOTES; o++) {
            int p = o-1;
            String nt[] = note1[p][1].split("_<!>_");

            notaListView[o].Reset();
            try{
                // As in the widget, a record without a sixth field gets "SI" as its notification
                // flag.
                notaListView[o].InsertNota(nt[0], note1[p][0], nt[1], nt[2], nt[3], nt[4],nt[5]);
            }catch (Exception ex){
                notaListView[o].InsertNota(nt[0], note1[p][0], nt[1], nt[2], nt[3], nt[4],"SI");
            }

            strListNote.add(notaListView[o].Titolo + "\n" + notaListView[o].Testo);
            String tempoT = notaListView[o].Titolo+"\n";
            tempoT=tempoT.toUpperCase();
            String tempoN = notaListView[o].Testo;
            ListaQnot pulisci=new ListaQnot();
            tempoN=pulisci.decodeList(tempoN);
            // The preview is the decoded text cut to 60 characters plus "...", so a 75-character
            // text shows as 63. List notes also get the "<!LISTA!><!O!>" prefix and the
            // upper-cased title, which is left out when it equals the list_todo string.
            int maxlenstr=60;
            if(tempoN.length()>maxlenstr) {
                if(pulisci.isLista(notaListView[o].Testo)){
                    String titoloL = tempoT;
                    if(titoloL.equals(getResources().getString(R.string.list_todo))){
                        titoloL = "";
                    }
                    tempoN=tempoN.substring(0, maxlenstr) + "...";
                    tempoN="<!LISTA!><!O!>"+titoloL+tempoN;
                }else{
                    tempoN=tempoN.substring(0, maxlenstr) + "...";
                }
            }else{
                if(pulisci.isLista(notaListView[o].Testo)){
                    String titoloL = tempoT;
                    if(titoloL.equals(getResources().getString(R.string.list_todo))){
                        titoloL = "";
                    }
                    tempoN="<!LISTA!><!O!>"+titoloL+tempoN;
                }
            }
            qnotDataModels.add(new QnotDataModel(notaListView[o].NotificationID, tempoN, notaListView[o].Tipo,notaListView[o].FlagNotifica));
        }
    }



    /**
     * The add button saves the field text unchanged with no color suffix, so the widget sees one
     * part and keeps its layout colors.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            final Context context = QNotWidgetConfigureActivity.this;

            // When the button is clicked, store the string locally
            String widgetText = mAppWidgetText.getText().toString();
            saveTitlePref(context, mAppWidgetId, widgetText);

            // It is the responsibility of the configuration activity to update the app widget
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            QNotWidget.updateAppWidget(context, appWidgetManager, mAppWidgetId);

            // Make sure we pass back the original appWidgetId
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            setResult(RESULT_OK, resultValue);
            finish();
        }
    };

    /**
     * Steps 1 to 2 to 3; at 3 it sets 0 and calls itself once, which lands on 1. The button shows
     * the body color of the chosen pair, and since onCreate starts at 1, the first tap picks pair
     * 2.
     */
    public void clickWidgetColor(View v) {
        if(colore<3) {
            colore++;
            Button buttonClr = (Button)findViewById(R.id.buttonColor);

            if(colore==1){
                colorChoosed= color0+"-"+dcolor0;
                buttonClr.setBackgroundColor(Color.parseColor(color0));
            }
            if(colore==2){
                colorChoosed= color1+"-"+dcolor1;
                buttonClr.setBackgroundColor(Color.parseColor(color1));
            }
            if(colore==3){
                colorChoosed= color2+"-"+dcolor2;
                buttonClr.setBackgroundColor(Color.parseColor(color2));
            }
        }else{
            colore=0;
            clickWidgetColor(v);
        }
    }



}
