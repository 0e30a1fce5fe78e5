package com.garnovia.sig8.qnot;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

/**
 * Deletes a note. It cancels the notification, drops the stored record, cancels the scheduled
 * broadcast, and for SVEGLIA dismisses the system alarm.
 */
public class NotifElimina extends AppCompatActivity {

    // Called when the activity is first created.
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notif_elimina);

        // Carico il sound della eliminazione
        MediaPlayer mPlayer;
        mPlayer = MediaPlayer.create(this, R.raw.delete);
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) { mp.release(); }
        });
        mPlayer.start();

        // Estraggo l'Extra dal Bundle che contiene l'ID della notifica
        Bundle bundle = getIntent().getExtras();
        // Prendo l'oggetto NotificationManager per cancellare la notifica
        final NotificationManager notificationmanager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Cancello la notifica con l'ID estratto
        Integer notificationId = Integer.parseInt(bundle.getString("NotificationID"));
        notificationmanager.cancel(notificationId);

        // Mi creo l'oggetto condiviso
        Context ctx = getApplicationContext();
        SharedPreferences spref;
        SharedPreferences.Editor speditor;
        // This name must match the UnicaNota passed to NotaClass.saveNote, or nothing is removed.
        spref = ctx.getSharedPreferences("SIG8QNOT", MODE_PRIVATE);
        speditor = spref.edit();
        // Recupero il vettore con gli ID delle alert
        String v = spref.getString("ListaID", "");
        // Rimuovo l'ID della notifica dal vettore con gli altri ID. Only the whole entry goes, so
        // removing 1 leaves 12.
        v=NotaClass.togliDaLista(v, Integer.toString(notificationId));
        speditor.putString("ListaID", v);
        // Elimino l'oggetto SharedPreference della nota
        speditor.remove(Integer.toString(notificationId));
        speditor.commit();

        // Se ho un allarme settato lo cancello utilizzando il System AlarmService
        AlarmManager alarmmanager = null;
        PendingIntent notifintent;
        Intent alarmintent;
        // Settaggio dell'intent per il risveglio della classe AlarmReceiver
        // attraverso l'ALARM_SERVICE e l'oggetto AlarmManager
        alarmintent = new Intent(getApplicationContext(),AlarmReceiver.class);
        // cancel only matches if the request code and the intent match the ones used when
        // scheduling. Here that means the same ID and an AlarmReceiver intent with no action or
        // data.
        notifintent = PendingIntent.getBroadcast(getApplicationContext(), notificationId, alarmintent, 0);
        alarmmanager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmmanager.cancel(notifintent);

        // Carico la nota corrente e controllo se devo fare partire app della Sveglia
        NotaClass auxNota = new NotaClass();
        auxNota.getBundle(bundle);
        if (auxNota.Tipo.equals("SVEGLIA")){
            String message = auxNota.Testo;
            if (auxNota.Testo.equals("")) message = "Sveglia";
            // The system alarm is found by its label. The label must equal the one given at
            // creation, "QNot: " plus the text, or "Sveglia" when the text is empty.
            Intent i = new Intent(AlarmClock.ACTION_DISMISS_ALARM);
            i.putExtra(AlarmClock.EXTRA_ALARM_SEARCH_MODE, AlarmClock.ALARM_SEARCH_MODE_LABEL);
            i.putExtra(AlarmClock.EXTRA_MESSAGE,"QNot: "+message);
            try {
                startActivity(i);
            } catch (Exception e) {
                Toast.makeText(this,getString(R.string.alarm_error),Toast.LENGTH_LONG).show();
                // If no app handles dismissal, this opens the alarm list so the user can remove
                // the alarm by hand.
                i = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
                try {
                    startActivity(i);
                } catch (Exception e1) {}
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // chiudo subito l'activity
        finish();
    }

    public void onClickButton3(View v) {
        Toast.makeText(NotifElimina.this,getSharedPreferences("SIG8QNOT", MODE_PRIVATE).getString("ListaID", ""), Toast.LENGTH_LONG).show();
    }
}
