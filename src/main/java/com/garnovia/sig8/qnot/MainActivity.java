/*
 * Drives the note editor and the main list, both read from and written to the SIG8QNOT preferences
 * file. onCreate binds the views, restores the three settings, refreshes notifications, clears the
 * editor and, when the intent carries a NotificationID, loads that note before the list is
 * rebuilt. The field nota holds the note being edited between calls: apriNota replaces it,
 * nuovaNota resets it, and clickSalva, clickElimina and onActivityResult read its id to choose
 * between a new and a stored note. The field allarme collects the date and time picked through
 * clickOra and chiediOra until clickSalva writes them into the record.
 */
package com.garnovia.sig8.qnot;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

/**
 * The app's start: writes a note, opens one from its notification, the widget, the archive or the
 * list, saves it back under the same id, deletes it, attaches a file and keeps the settings.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The same file name that ArchiveActivity uses and that ReminderActivity passes as a literal,
     * so all three read the same notes.
     */
    final String FILEQNOT = "SIG8QNOT";
    /**
     * Request code of the attachment picker; onActivityResult ignores results that come back with
     * any other code.
     */
    final int RICHIESTA_ALLEGATO = 1;

    /**
     * Assigned in onCreate before any other method here reads it.
     */
    public SharedPreferences SPnot;

    /**
     * The open note as it is stored; NotificationID is "" while the note is new.
     */
    NotaClass nota = new NotaClass();
    /**
     * Holds the picked date and time until clickSalva copies them; nuovaNota and apriNota reset
     * it.
     */
    Allarme allarme = new Allarme();

    /**
     * Index i of this list matches row position i of listaNote, since listViewLoad builds both
     * together; the item click relies on that.
     */
    ArrayList<QnotDataModel> qnotDataModels;
    QnotCustomAdapter adapter;

    EditText editTitolo;
    EditText editTesto;
    RadioGroup radioTipo;
    TextView textAllarme;
    CheckBox cbNotifica;
    CheckBox cbLista;
    CheckBox cbQnotification;
    CheckBox cbShowDelete;
    CheckBox cbBigImages;
    ListView listaNote;

    /**
     * The MIME type from the extension of a URI, or null when it is unknown.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            // Lower-cased first so that an extension such as JPG is looked up like jpg.
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        return type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Opened before the views are bound so the saved settings can be put back on the check
        // boxes below.
        SPnot = getSharedPreferences(FILEQNOT, MODE_PRIVATE);

        editTitolo = (EditText) findViewById(R.id.editTitolo);
        editTesto = (EditText) findViewById(R.id.editTesto);
        radioTipo = (RadioGroup) findViewById(R.id.radioTipo);
        textAllarme = (TextView) findViewById(R.id.textAllarme);
        cbNotifica = (CheckBox) findViewById(R.id.cbNotifica);
        cbLista = (CheckBox) findViewById(R.id.cbLista);
        cbQnotification = (CheckBox) findViewById(R.id.cbQnotification);
        cbShowDelete = (CheckBox) findViewById(R.id.cbShowDelete);
        cbBigImages = (CheckBox) findViewById(R.id.cbBigImages);
        listaNote = (ListView) findViewById(R.id.listaNote);

        // QNOTIFICATION is kept as the string "SI" or "NO" and defaults to "SI", so the box starts
        // ticked until the user saves otherwise; the other two settings are booleans that default
        // to unticked.
        cbQnotification.setChecked(SPnot.getString("QNOTIFICATION", "SI").equals("SI"));
        cbShowDelete.setChecked(SPnot.getBoolean("SHOWDELETE", false));
        cbBigImages.setChecked(SPnot.getBoolean("SHOWBIGIMAGES", false));

        listaNote.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                // The row's id comes from the model list, not from the view, so opening works
                // whatever the row shows.
                apriNota(qnotDataModels.get(i).getID());
            }
        });

        // The app notification, and every note notification that is missing (after a reboot).
        new AlarmReceiver().aggiornaNotifiche(this);

        // Clearing first matters: apriNota returns early for an id with no record, and the editor
        // must then hold a blank new note.
        nuovaNota();
        Bundle extras = getIntent().getExtras();
        // get is used instead of getString or getInt because the extra's type depends on who
        // started the activity; String.valueOf turns 123456789 and "123456789" into the same id.
        if (extras != null && extras.get("NotificationID") != null) {
            // An int from notifications, the widget and alarms; a String from the archive.
            apriNota(String.valueOf(extras.get("NotificationID")));
        }
        // An empty id highlights no row, since no stored id equals it.
        listViewLoad("");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The archive may have deleted notes meanwhile.
        listViewLoad("");
    }

    /**
     * A fresh NotaClass on each call, so a loaded note never shares its object with the one being
     * edited.
     */
    NotaClass caricaNota(String id) {
        NotaClass n = new NotaClass();
        n.loadNota(this, id, n, FILEQNOT);
        return n;
    }

    /**
     * Puts the editor on the defaults of a new note: type NOTA, notification on, not a list, no
     * alarm text; after it clickSalva treats the next save as a new note.
     */
    void nuovaNota() {
        nota.Reset();
        allarme.Reset();
        editTitolo.setText("");
        editTesto.setText("");
        radioTipo.check(R.id.radioNota);
        textAllarme.setText("");
        cbNotifica.setChecked(true);
        cbLista.setChecked(false);
    }

    /**
     * Loads the stored record into the editor; the extras are not used, since a list's Testo
     * extra may be its decoded summary. An id with no record leaves the editor on a new note.
     */
    void apriNota(String id) {
        // The record stored under the id itself is the note; an empty value means there is none to
        // open.
        if (SPnot.getString(id, "").equals("")) return;
        nota = caricaNota(id);
        ListaQnot lista = new ListaQnot();
        editTitolo.setText(nota.Titolo);
        cbLista.setChecked(lista.isLista(nota.Testo));
        // Only open items come back: for "<!LISTA!><!O!>a<!LISTA!><!X!>b<!LISTA!><!O!>c"
        // decodeListFormatted gives "- a\n- c", the added leading "\n" lets the first "- " match
        // the replace too, giving "\na\nc", and substring(1) leaves "a\nc"; a later save rebuilds
        // the list from these lines only.
        if (lista.isLista(nota.Testo)) {
            // "- a\n- b" back to one item a line.
            editTesto.setText(("\n" + lista.decodeListFormatted(nota.Testo)).replace("\n- ", "\n").substring(1));
        } else {
            editTesto.setText(nota.Testo);
        }
        // Reset before loading so a date or time from the previously opened note cannot carry over
        // into a NOTA, which sets none.
        allarme.Reset();
        if (nota.Tipo.equals("PROMEMORIA")) {
            radioTipo.check(R.id.radioPromemoria);
            allarme.setPromemoria(nota.dd, nota.mm, nota.yy, nota.hh, nota.mn);
        } else if (nota.Tipo.equals("SVEGLIA")) {
            radioTipo.check(R.id.radioSveglia);
            allarme.setSveglia(nota.dd, nota.mm, nota.yy, nota.hh, nota.mn);
        } else {
            radioTipo.check(R.id.radioNota);
        }
        textAllarme.setText(allarme.Show(this));
        // Only the exact value "SI" ticks the box.
        cbNotifica.setChecked(nota.FlagNotifica.equals("SI"));
    }

    /**
     * Fills the list from ListaID and highlights the row of idSalvato.
     */
    void listViewLoad(String idSalvato) {
        // A new model list and a new adapter on every call, so rows deleted elsewhere disappear.
        qnotDataModels = new ArrayList<>();
        ListaQnot lista = new ListaQnot();
        int pos = -1;
        for (String id : SPnot.getString("ListaID", "").split("_<!>_")) {
            if (id.equals("")) continue;
            NotaClass n = caricaNota(id);
            // The newline after the title is added only when there is a title, so an untitled note
            // starts with its text.
            String titolo = n.Titolo.equals("") ? "" : n.Titolo + "\n";
            String testo = titolo + n.Testo;
            // A list note is shown as a one-item list: title "Shop" with open items milk and bread
            // gives "<!LISTA!><!O!>Shop\nmilk, bread".
            if (lista.isLista(n.Testo)) testo = "<!LISTA!><!O!>" + titolo + lista.decodeList(n.Testo);
            // size() before the add is the index this row is about to get; pos stays -1 when
            // idSalvato is not in ListaID.
            if (id.equals(idSalvato)) pos = qnotDataModels.size();
            qnotDataModels.add(new QnotDataModel(id, testo, n.Tipo, n.FlagNotifica));
        }
        adapter = new QnotCustomAdapter(qnotDataModels, this);
        // Set before setAdapter so the first drawing of the rows already uses it.
        adapter.posItemColor = pos;
        listaNote.setAdapter(adapter);
    }

    public void clickOra(View v) {
        Calendar oggi = Calendar.getInstance();
        // A wake-up needs only a time; the other types ask for a date first and then the time.
        if (radioTipo.getCheckedRadioButtonId() == R.id.radioSveglia) {
            chiediOra(true);
        } else {
            new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    // DatePicker months run 0 to 11, the same range Calendar.MONTH gives
                    // clickSalva for wake-ups, so both store months alike.
                    allarme.setData(dayOfMonth, month, year);
                    chiediOra(false);
                }
            }, oggi.get(Calendar.YEAR), oggi.get(Calendar.MONTH), oggi.get(Calendar.DAY_OF_MONTH)).show();
        }
    }

    /**
     * A 24-hour time picker opened at the current time; its result goes into allarme and the alarm
     * label is refreshed.
     */
    void chiediOra(final boolean sveglia) {
        Calendar oggi = Calendar.getInstance();
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (sveglia) {
                    // dd stays 0, which Show() reads as a wake-up time.
                    allarme.Reset();
                    allarme.setSveglia(0, 0, 0, hourOfDay, minute);
                } else {
                    // Keeps the date stored by onDateSet and adds the time to it.
                    allarme.setOrario(hourOfDay, minute);
                }
                textAllarme.setText(allarme.Show(MainActivity.this));
            }
        }, oggi.get(Calendar.HOUR_OF_DAY), oggi.get(Calendar.MINUTE), true).show();
    }

    public void clickSalva(View v) {
        // NOTA unless one of the two alarm types is ticked.
        String tipo = "NOTA";
        if (radioTipo.getCheckedRadioButtonId() == R.id.radioPromemoria) tipo = "PROMEMORIA";
        if (radioTipo.getCheckedRadioButtonId() == R.id.radioSveglia) tipo = "SVEGLIA";

        String testo = editTesto.getText().toString();
        // Each non-blank line becomes an open item: "milk\n\nbread" gives
        // "<!LISTA!><!O!>milk<!LISTA!><!O!>bread"; lines are checked trimmed but stored as typed,
        // and an all-blank text gives "".
        if (cbLista.isChecked()) {
            String voci = "";
            for (String riga : testo.split("\n")) {
                if (!riga.trim().equals("")) voci = voci + "<!LISTA!><!O!>" + riga;
            }
            testo = voci;
        }

        // Copies, so the wake-up branch can replace the date without changing allarme.
        Integer dd = allarme.dd;
        Integer mm = allarme.mm;
        Integer yy = allarme.yy;
        if (tipo.equals("SVEGLIA")) {
            // The next time its hour comes: today, or tomorrow once it has passed.
            Calendar quando = Calendar.getInstance();
            quando.set(Calendar.HOUR_OF_DAY, allarme.hh);
            quando.set(Calendar.MINUTE, allarme.mn);
            quando.set(Calendar.SECOND, 0);
            quando.set(Calendar.MILLISECOND, 0);
            // At 22:00 with a wake-up at 07:30, today's 07:30 is already past and the day moves
            // forward; adding a day rolls 31 December over to 1 January of the next year, which is
            // why month and year are read back as well.
            if (quando.before(Calendar.getInstance())) quando.add(Calendar.DAY_OF_MONTH, 1);
            dd = quando.get(Calendar.DAY_OF_MONTH);
            mm = quando.get(Calendar.MONTH);
            yy = quando.get(Calendar.YEAR);
        }

        // The note as last loaded, kept so its id, created date, type and time can be compared
        // with the new record.
        NotaClass vecchia = nota;
        boolean nuova = vecchia.NotificationID.equals("");
        NotaClass salva = new NotaClass();
        salva.Reset();
        // A new note gets the current creation date; a stored one keeps its own.
        if (nuova) {
            salva.setCreated();
        } else {
            salva.DataCreazione = vecchia.DataCreazione;
        }
        // A stored note keeps its id, so saveNote overwrites its record in place instead of adding
        // a second one.
        salva.InsertNota("QNot", nuova ? nuovoID() : vecchia.NotificationID, editTitolo.getText().toString(), testo, tipo,
                dd, mm, yy, allarme.hh, allarme.mn, cbNotifica.isChecked() ? "SI" : "NO");

        // When alarmCheck returns true nothing has been saved, cancelled or posted yet, and the
        // editor keeps what the user typed.
        if (salva.alarmCheck(salva)) {
            Toast.makeText(this, getString(R.string.ora_passata), Toast.LENGTH_LONG).show();
            return;
        }

        NotificationClass notificationClass = new NotificationClass();
        // Only a stored note can have changed; compareDateTime returns true when the date, time or
        // type differ, as ListaQnotTest checks.
        boolean cambiata = !nuova && salva.compareDateTime(vecchia, salva);
        // The old wake-up is removed only when it was a SVEGLIA and its time or type changed.
        if (cambiata && vecchia.Tipo.equals("SVEGLIA")) notificationClass.removeSveglia(this, vecchia);
        if (!nuova) {
            // An armed alarm keeps the extras it was made with: drop it, so it is made anew.
            PendingIntent allarmato = PendingIntent.getBroadcast(getApplicationContext(), Integer.parseInt(salva.NotificationID),
                    new Intent(getApplicationContext(), AlarmReceiver.class), PendingIntent.FLAG_NO_CREATE);
            // FLAG_NO_CREATE makes getBroadcast return null instead of creating a PendingIntent
            // when none is armed under this id, so there is nothing to cancel.
            if (allarmato != null) {
                ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(allarmato);
                allarmato.cancel();
            }
        }

        // Saved after the old alarm is dropped and before putNotifica, which works from the new
        // record.
        salva.saveNote(this, salva, FILEQNOT);

        // The clock app is asked only for a new wake-up or a changed one, so saving an unchanged
        // note adds no second alarm.
        if (tipo.equals("SVEGLIA") && (nuova || cambiata)) {
            Intent sveglia = new Intent(AlarmClock.ACTION_SET_ALARM);
            // The casts store the hour and minute as int extras, the type ACTION_SET_ALARM reads.
            sveglia.putExtra(AlarmClock.EXTRA_HOUR, (int) salva.hh);
            sveglia.putExtra(AlarmClock.EXTRA_MINUTES, (int) salva.mn);
            sveglia.putExtra(AlarmClock.EXTRA_MESSAGE, "QNot: " + (testo.equals("") ? getString(R.string.alarm) : testo));
            try {
                startActivity(sveglia);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, getString(R.string.alarm_error), Toast.LENGTH_LONG).show();
            }
        }

        // Posts it when the flag is SI and arms a future PROMEMORIA.
        StartOnUpdate startOnUpdate = new StartOnUpdate();
        startOnUpdate.cnxt = this;
        startOnUpdate.putNotifica(salva);
        // With the flag NO any notification already posted for this note is taken down.
        if (salva.FlagNotifica.equals("NO")) notificationClass.notificationRemove(this, salva);

        // Reopening makes nota the saved record with its id, so the next save updates this note
        // instead of making another.
        apriNota(salva.NotificationID);
        // Highlights the row just saved.
        listViewLoad(salva.NotificationID);
    }

    /**
     * Nine digits, so no id is the prefix of another in ListaID and ListaArchivioID.
     */
    String nuovoID() {
        String id;
        do {
            // 100000000 plus 0 to 899999999 gives 100000000 to 999999999, all nine digits; the
            // loop draws again while a record already exists under the id.
            id = Integer.toString(100000000 + new Random().nextInt(900000000));
        } while (!SPnot.getString(id, "").equals(""));
        return id;
    }

    public void clickElimina(View v) {
        // A note not yet saved has nothing stored to delete and is just cleared.
        if (!nota.NotificationID.equals("")) new NotificationClass().notificationElimina(this, nota);
        nuovaNota();
        listViewLoad("");
    }

    public void clickAllega(View v) {
        Intent scegli = new Intent(Intent.ACTION_GET_CONTENT);
        // Any MIME type may be picked.
        scegli.setType("*/*");
        startActivityForResult(scegli, RICHIESTA_ALLEGATO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a result without a URI leaves everything as it was.
        if (requestCode != RICHIESTA_ALLEGATO || resultCode != RESULT_OK || data == null || data.getData() == null) return;
        // Only a saved note has an id to keep the attachment under.
        if (nota.NotificationID.equals("")) return;
        // The URI is kept under "A" plus the id, e.g. "A123456789"; commit writes it before
        // caricaNota reads the note back on the next line.
        SPnot.edit().putString("A" + nota.NotificationID, data.getData().toString()).commit();
        // Posted again without sound so the note on display is loaded fresh from storage.
        if (nota.FlagNotifica.equals("SI")) new NotificationClass().inviaNotificationNoSound(this, caricaNota(nota.NotificationID));
        listViewLoad(nota.NotificationID);
    }

    public void clickArchivio(View v) {
        startActivity(new Intent(this, ArchiveActivity.class));
    }

    public void clickImpostazioni(View v) {
        // Every settings box shares this handler, so all three values are saved on any click.
        SharedPreferences.Editor editor = SPnot.edit();
        editor.putString("QNOTIFICATION", cbQnotification.isChecked() ? "SI" : "NO");
        editor.putBoolean("SHOWDELETE", cbShowDelete.isChecked());
        editor.putBoolean("SHOWBIGIMAGES", cbBigImages.isChecked());
        editor.commit();
        // Only the QNOTIFICATION box starts the service or removes notification 1; the other two
        // take effect only through what they store.
        if (v == cbQnotification) {
            if (cbQnotification.isChecked()) {
                startService(new Intent(this, setNotificaService.class));
            } else {
                new NotificationClass().notificationIDRemove(this, 1);
            }
        }
    }
}
