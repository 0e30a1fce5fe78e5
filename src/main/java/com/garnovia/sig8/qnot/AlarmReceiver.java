package com.garnovia.sig8.qnot;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Receives the alarm broadcast, clears the alarm registered for that NotificationID and opens
 * ReminderActivity with the same extras.
 */
public class AlarmReceiver extends BroadcastReceiver {
    public Context cntxt;
    public SharedPreferences SPnot;
    public SharedPreferences.Editor EditSPnot;

    @Override
    public void onReceive(Context context, Intent intent) {
        cntxt=context;
        try {
            Bundle bundle = intent.getExtras();
            // A missing NotificationID reads as 0, and 0 skips the cancel below.
            Integer NotificationID = bundle.getInt("NotificationID", 0);  // intero diverso da zero
            /* returns default if not set */
            // cancella il PendingIntent per resettarlo
            Intent cancellaIntent = new Intent(context.getApplicationContext(), AlarmReceiver.class);
            if (NotificationID !=0) {
                // The request code and the component must match the ones used when the alarm was
                // set, or this matches a different PendingIntent and the alarm is left in place.
                PendingIntent pendingCancellaIntent = PendingIntent.getBroadcast(context.getApplicationContext(), NotificationID, cancellaIntent, 0);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(pendingCancellaIntent);
            }

            Intent ri = new Intent(context.getApplicationContext(), ReminderActivity.class);
            ri.putExtras(bundle);                                       //passa valori
            // Required because a receiver context has no activity task to start into.
            ri.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(ri);

        }catch (Exception e) {
            Toast.makeText(context, "ERROR ON REMINDER!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the notification for each stored note ID, reading at most 50 entries.
     */
    public void aggiornaNotifiche(Context context) {
        NotaClass nota = new NotaClass();
        SharedPreferences pref = context.getSharedPreferences("SIG8QNOT", 0);
        String FlagNotifica=pref.getString("QNOTIFICATION","SI");
        NotificationClass nc = new NotificationClass();
        nc.creaNotificaApp(context, FlagNotifica);
        // The first token is skipped because the stored list starts with the separator, so the
        // split gives an empty first element; "_<!>_7_<!>_9" yields ids 7 and 9.
        String[] ListaId = pref.getString("ListaID","").split("_<!>_");
        String[][] LN=new String[50][2];
        int N=0;
        try {
            for (int t = 0; t < 50; t++) {
                LN[t][0] = ListaId[t + 1];
                LN[t][1] = pref.getString(LN[t][0], "");
                // N counts only the rows that were filled, so the loop below never reads an empty
                // slot.
                N++;
            }
        } catch (Exception e){;}  //px non ci sono 50 note nella lista... è solo un safe per evitare l'eccesso di indici
        for (int t=0 ; t<N; t++) {
            String[] Nc = LN[t][1].split("_<!>_");
            nota.Reset();
            // Each stored note needs at least six fields, otherwise the index access throws and
            // that note is skipped.
            try {
                nota.InsertNota(Nc[0], LN[t][0], Nc[1], Nc[2], Nc[3], Nc[4], Nc[5]);
            } catch (Exception e) {continue;}
            putNotifica(context, nota);
        }
    }

    public void putNotifica(Context context, NotaClass nc) {
        Intent ri = new Intent(context, MainActivity.class);
        // FLAG_NO_CREATE only looks up an existing PendingIntent; a non-null result means this ID
        // is already active, so nothing is sent.
        PendingIntent pi = PendingIntent.getActivity(context, Integer.parseInt(nc.NotificationID),ri, PendingIntent.FLAG_NO_CREATE);
        if (pi == null) {   //se PE non esiste
            ri.putExtra("channelID", nc.ChannelID);
            ri.putExtra("Titolo", nc.Titolo);
            ri.putExtra("Testo", nc.Testo);
            ri.putExtra("NotificationID", Integer.parseInt(nc.NotificationID));
            ri.putExtra("Tipo", nc.Tipo);
            ri.putExtra("Allarme", nc.getAllarme());
            ri.putExtra("FlagNotifica", nc.FlagNotifica);
            // invia notifica
            NotificationClass notificationClass=new NotificationClass();
            if (nc.FlagNotifica.equals("SI")) {
                notificationClass.inviaNotificationNoSound(context,ri,nc);
            }
        }
    }

    public void putNotificaPromemoria(Context context, NotaClass nc) {
        // Forcing the flag on means the notification below is always sent and the note is saved
        // with "SI".
        nc.FlagNotifica = "SI";
        cntxt = context;
        Intent ri = new Intent(context, MainActivity.class);
        ri.putExtra("channelID", nc.ChannelID);
        ri.putExtra("Titolo", nc.Titolo);
        ri.putExtra("Testo", nc.Testo);
        ri.putExtra("NotificationID", Integer.parseInt(nc.NotificationID));
        ri.putExtra("Tipo", nc.Tipo);
        ri.putExtra("Allarme", nc.getAllarme());
        ri.putExtra("FlagNotifica", nc.FlagNotifica);
        // modifica note: saved before the notification, which turns a list's Testo into its summary
        saveNote(nc);
        // invia notifica
        NotificationClass notificationClass=new NotificationClass();
        if (nc.FlagNotifica.equals("SI")) {
            notificationClass.inviaNotificationNoSound(context,ri,nc);
        }
    }

    /**
     * Uses cntxt, which onReceive and putNotificaPromemoria set.
     */
    public void saveNote(NotaClass nc) {
        SPnot = cntxt.getSharedPreferences("SIG8QNOT", 0);
        EditSPnot = SPnot.edit();
        // The field order must match what aggiornaNotifiche splits and passes to InsertNota, with
        // the created date as the seventh field.
        String nuovaNota=nc.ChannelID+"_<!>_"+nc.Titolo+"_<!>_"+nc.Testo+ "_<!>_"+nc.Tipo+"_<!>_" +nc.getAllarme()+"_<!>_"+nc.FlagNotifica+"_<!>_"+nc.DataCreazione; //aggiorna la nota
        EditSPnot.putString(nc.NotificationID, nuovaNota);
        EditSPnot.apply();
    }
}
