/*
 * Rebuilds the app's notes when the receiver fires. It posts the app notification with the stored
 * QNOTIFICATION setting, then reads the note id list and each note's record from the SIG8QNOT
 * preferences and passes each complete note to putNotifica. putNotifica builds an Intent for
 * MainActivity from the note and posts a notification when the note's flag is SI. For PROMEMORIA
 * notes it also hands the Intent to insertAlarm, which schedules a wakeup broadcast to
 * AlarmReceiver. All three methods share the context stored by onReceive and one reused NotaClass.
 */
package com.garnovia.sig8.qnot;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;

public class StartOnUpdate extends BroadcastReceiver {

    /**
     * Set at the start of onReceive, so putNotifica and insertAlarm need onReceive to have run
     * first.
     */
    Context cnxt;
    final int MAXNOTES = 50;

    /**
     * Reused for every note; Reset runs before each InsertNota so no fields carry over.
     */
    NotaClass nota = new NotaClass();



    @Override
    public void onReceive(Context context, Intent intent) {


        this.cnxt = context;

        SharedPreferences stP = context.getSharedPreferences("SIG8QNOT", Context.MODE_PRIVATE);

        // Defaults to SI when nothing has been stored.
        String QNOTIFICATION = stP.getString("QNOTIFICATION", "SI");


        NotificationClass notificationClass = new NotificationClass();
        notificationClass.creaNotificaApp(context,QNOTIFICATION);




        //legge le note da riconfigurare

            String readed = stP.getString("ListaID", "");
            // Index 0 holds the text before the first separator, so ids start at index 1. For
            // example, "_<!>_7_<!>_9" gives ["", "7", "9"]: ids 7 and 9 are read, then arrayIds[3]
            // throws and i stays 2. An empty list gives [""], so i stays 0.
            String[] arrayIds = (readed.split("_<!>_"));

            String[][] idsArray = new String[MAXNOTES][2];

            // i ends at the number of ids read; the first missing id stops the loop
            int i=0;
            try {
                for ( i = 0; i < MAXNOTES; i++) {
                    idsArray[i][0] = (arrayIds[i + 1]); // leggo l'id
                    idsArray[i][1] = stP.getString(idsArray[i][0], ""); // leggo la nota
                }
            }catch (Exception e) {

            }

            for (int j = 0; j < i; j++) {
                // A stored note must have at least six fields: channel, title, text, type, alarm,
                // flag. One with fewer, such as an id left with no record, is skipped.
                String[] s = idsArray[j][1].split("_<!>_");

                nota.Reset();

                try {
                    nota.InsertNota(s[0],  // CHANNELID
                            idsArray[j][0],  //NOTIFICATIONID
                            s[1],   // TITOLO
                            s[2],  //TESTO
                            s[3], //TIPO
                            s[4],  //ALLARME
                            s[5]   //FLAGNOTIFICA



                    );
                } catch (Exception e) {continue;}

                putNotifica(nota);

            }
        }

    public void  putNotifica(NotaClass nota){


        //crea Intent per activity notifica
        Intent notIntent = new Intent(cnxt, MainActivity.class);
        notIntent.putExtra("channelID", nota.ChannelID);
        notIntent.putExtra("Titolo", nota.Titolo);
        notIntent.putExtra("Testo", nota.Testo);

        // NotificationID must be numeric text, since it is parsed here and again as the alarm
        // request code.
        notIntent.putExtra("NotificationID", Integer.parseInt(nota.NotificationID));
        notIntent.putExtra("Tipo", nota.Tipo);
        notIntent.putExtra("Allarme", nota.getAllarme());
        notIntent.putExtra("FlagNotifica",nota.FlagNotifica);



        NotificationClass notificationClass = new NotificationClass();
        if (nota.FlagNotifica.equals("SI")) notificationClass.inviaNotification(cnxt, notIntent, nota);

        if (nota.Tipo.equals("PROMEMORIA")) {

            insertAlarm(nota,notIntent);
        }
    }


    public void insertAlarm(NotaClass nota, Intent notIntent){

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // clear zeroes seconds and milliseconds, and nota.mm goes straight into the zero-based
        // Calendar month.
        calendar.clear();
        calendar.set(nota.yy, nota.mm, nota.dd, nota.hh, nota.mn);

        Calendar oggi = Calendar.getInstance();
        oggi.setTimeInMillis(System.currentTimeMillis());



        // Past times are skipped, but a time equal to now is still scheduled.
        if (oggi.getTimeInMillis() <= calendar.getTimeInMillis())
        {
            Intent intent = new Intent(cnxt.getApplicationContext(), AlarmReceiver.class);
            intent.putExtras(notIntent);
            // The note id is the request code, so each note has its own PendingIntent. With flags
            // 0, an existing matching one is reused with its earlier extras.
            PendingIntent pendingIntent = PendingIntent
                    .getBroadcast(cnxt.getApplicationContext(),
                            Integer.parseInt(nota.NotificationID),
                            intent,0);
            AlarmManager alarmManager = (AlarmManager) cnxt
                    .getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(), pendingIntent);
        }



    }






}
