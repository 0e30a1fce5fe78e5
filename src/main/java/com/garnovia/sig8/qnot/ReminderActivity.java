package com.garnovia.sig8.qnot;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

/**
 * Shown when a reminder's alarm fires: the note's title, text and time, and the note pinned again.
 */
public class ReminderActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);

        NotaClass nota = new NotaClass();
        nota.Reset();
        nota.getBundle(getIntent().getExtras());
        // The extras hold no created date: keep the stored one, which is saved back below.
        NotaClass salvata = new NotaClass();
        salvata.loadNota(this, nota.NotificationID, salvata, "SIG8QNOT");
        nota.DataCreazione = salvata.DataCreazione;

        ((TextView) findViewById(R.id.textReminderTitolo)).setText(nota.Titolo);
        ((TextView) findViewById(R.id.textReminderTesto)).setText(new ListaQnot().decodeListFormatted(nota.Testo));
        ((TextView) findViewById(R.id.textReminderOra)).setText(nota.getStrAllarme(this));

        AlarmReceiver alarmReceiver = new AlarmReceiver();
        alarmReceiver.putNotificaPromemoria(this, nota);
    }

    public void clickOk(View v) {
        finish();
    }
}
