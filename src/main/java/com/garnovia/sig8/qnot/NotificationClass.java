/*
 * Builds, posts and cancels the app's ongoing notifications for notes, and erases a deleted note's
 * stored data and scheduled alarm. Each note notification is keyed by the note's numeric
 * NotificationID. That ID is both the notification ID and the PendingIntent request code. Tapping
 * opens the content intent, and an optional action opens NotifElimina. Note text that starts with
 * the list marker is decoded into a comma-joined summary, and the raw text is kept in strLista for
 * notificaLista, so those two steps must run on the same instance in that order. Settings and
 * attachment URIs come from the "SIG8QNOT" SharedPreferences, and creaNotificaApp posts a separate
 * low-priority notification with ID 1 on the "QNot" channel.
 */
package com.garnovia.sig8.qnot;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.widget.Toast;

import java.io.InputStream;
import java.util.Calendar;

public class NotificationClass {
    public String ChannelID = "";
    public Integer NotificationID = 0;
    public String Titolo = "";
    public String Testo = "";
    Boolean Alarm = false;

    /**
     * Raw list text of the last list note decoded by a send method; notificaLista splits it, so it
     * must be set before that call, and each later list note overwrites it.
     */
    public String strLista;

    /**
     * Handle on the "SIG8QNOT" preferences, reassigned from the passed context on each send.
     */
    public SharedPreferences SPnot;

    /**
     * Posts or replaces the notification for one note, using the caller's contentIntent for taps.
     * It alters both arguments: a list note's Testo is swapped for its decoded summary, and extras
     * are added to contentIntent. NotificationID must parse as an int, or Integer.parseInt throws
     * before anything is posted.
     */
    public void inviaNotification(Context context, Intent contentIntent, NotaClass notaClass) {

        Boolean isLista = false;
        Intent delIntent;

        // A list note keeps its raw text in strLista for the inbox lines built later, while its
        // visible text becomes the comma-joined entries.
        if (isLista(notaClass.Testo)== true) {
            isLista = true;
            strLista = notaClass.Testo;
            notaClass.Testo = decodeList(notaClass.Testo);
            contentIntent.putExtra("listFromNotify", true);
        }

        contentIntent.putExtra("clickFromNotify", true);

        //DELETE

        delIntent = new Intent(context, NotifElimina.class);
        // The delete intent carries a copy of every tap extra plus the ID as a String, so
        // NotifElimina sees the same note data.
        delIntent.putExtras(contentIntent);
        delIntent.putExtra("NotificationID", notaClass.NotificationID);

        // Both PendingIntents share the request code but target different activities, so the
        // system keeps them apart; FLAG_UPDATE_CURRENT refreshes their extras when the note is
        // posted again.
        PendingIntent contentPending = PendingIntent.getActivity(context, Integer.parseInt(notaClass.NotificationID), contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent deletePending = PendingIntent.getActivity(context, Integer.parseInt(notaClass.NotificationID), delIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, notaClass.ChannelID)
                        .setSmallIcon(R.drawable.qnot_icon_notification_white)
                        .setColor(context.getResources().getColor(R.color.colorPrimary))
                        .setContentText(notaClass.Testo)
                        .setContentIntent(contentPending)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        // Title and text are settled by three steps that overwrite each other. For a note with
        // Tipo "NOTA" and Testo "Buy milk", this step gives the title "Buy milk", the next step is
        // skipped, and the third sets the text to Titolo. A list note skips this step and the
        // third one, ending with Titolo as title and the decoded entries as text.
        if (!isLista) {builder.setContentTitle(notaClass.Testo); builder.setContentText(null);}

        // Ongoing with no auto-cancel keeps the note in the shade after a tap, so it leaves only
        // through a cancel call such as notificationElimina.
        builder.setOngoing(true);
        builder.setAutoCancel(false);

        if (notaClass.Tipo.equals("NOTA") == false || isLista) {  //Solo se non è una nota semplice (ovveri Titolo è vuoto)
            builder.setContentTitle(notaClass.Titolo);
            builder.setContentText(notaClass.Testo);
        }
        // Testo is compared here, so for any non-list note whose text is anything but "NOTA",
        // Testo becomes the title and Titolo the text, overriding the step above.
        if (!notaClass.Testo.equals("NOTA") && isLista == false) {
            builder.setContentTitle(notaClass.Testo);
            builder.setContentText(notaClass.Titolo);
        }

        //Action elimina
        NotificationCompat.Action removeAction = new NotificationCompat.Action.Builder(0, context.getString(R.string.remove_note), deletePending).build();
        SPnot = context.getSharedPreferences("SIG8QNOT",0);
        // The remove action is shown only when the SHOWDELETE setting is true; without a stored
        // value it stays hidden.
        Boolean showDelete = SPnot.getBoolean("SHOWDELETE",false);

        if (showDelete) {builder.addAction(removeAction);}


        // An attachment URI is stored under "A" followed by the ID, for example "A12"; an empty
        // value means the note has no attachment.
        String AllUri = SPnot.getString("A"+notaClass.NotificationID,"");
        if (!AllUri.equals("")) {
            String type = MainActivity.getMimeType(AllUri);
            // A type that getMimeType cannot resolve is treated as an image, so the decode below
            // is still tried.
            if (type == null) type = "image/*";

            // This placeholder stays as the large icon for non-image attachments and when both
            // image decodes fail.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.allegato_notifica);

            if (type.startsWith("image")) {
                Boolean errore = false;

                Uri foto = Uri.parse(AllUri);
                try {
                    // MediaStore is tried first; if it throws, the URI is opened as a raw stream
                    // and decoded. errore is set only when both attempts throw, and then the big
                    // picture style is skipped.
                    bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), foto);
                } catch (Exception ea) {
                    try (InputStream imageStream = context.getContentResolver().openInputStream(foto)) {
                        bitmap = BitmapFactory.decodeStream(imageStream);
                    } catch (Exception ea1) {
                        Log.d("QNOT2", "Catch error immagine");
                        errore = true;
                    }
                }

                if (!errore) {
                    // The expanded picture also needs SHOWBIGIMAGES; bigLargeIcon(null) hides the
                    // large icon while the picture is expanded.
                    Boolean noteimage = SPnot.getBoolean("SHOWBIGIMAGES", false);
                    if (noteimage) {
                        builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(null));
                    }
                }
            }

            builder.setLargeIcon(bitmap);
        }

        // For a list note, the inbox style replaces any big picture style set above, because a
        // builder holds only one style.
        if (isLista) {notificaLista(builder);}

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);

        // Only plain notes hide the timestamp; every other type shows the date stored in the note.
        if (notaClass.Tipo.equals("NOTA")) { //NOTA SEMPLICE: tolgo la data
            builder.setShowWhen(false);
        }
        else
        {
            Calendar nowCal = Calendar.getInstance();
            nowCal.setTimeInMillis(System.currentTimeMillis());
            // clear() wipes the current time that was just set, so seconds and milliseconds end at
            // zero and only the note's fields count; Calendar.set reads mm as a zero-based month.
            nowCal.clear();

            //Allarme quindi sempre data impostata
            nowCal.set(notaClass.yy, notaClass.mm, notaClass.dd,notaClass.hh, notaClass.mn);
            builder.setWhen(nowCal.getTimeInMillis());

            builder.setShowWhen(true);
        }

        Notification Allnot = builder.build();
        // FLAG_NO_CLEAR is OR-ed into the flags the builder produced, so a clear-all does not
        // remove the note.
        Allnot.flags |= Notification.FLAG_NO_CLEAR;

        // Posting again with the same ID replaces the note's existing notification instead of
        // adding a second one.
        notificationManagerCompat.notify(Integer.parseInt(notaClass.NotificationID), Allnot);
    }

    /**
     * Posts the app's fixed entry notification, which opens MainActivity when tapped. On Android O
     * and later, it first registers the "QNot" channel that the builder already names, with low
     * importance.
     */
    public void creaNotificaApp(Context context) {
       Intent contentIntent;
       PendingIntent pendingIntent;
       Resources res;
       contentIntent = new Intent(context, MainActivity.class);
       // Request code 1 with FLAG_UPDATE_CURRENT makes repeated calls reuse one PendingIntent.
       pendingIntent  = PendingIntent.getActivity(context, 1, contentIntent,PendingIntent.FLAG_UPDATE_CURRENT);

       res = context.getResources();
       String CHANNEL_ID = "QNot";

        //CREAZIONE PRIMA NOTIFICA
        NotificationCompat.Builder builder =
               new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(R.drawable.qnot_icon_notification_white)
                        .setColor(context.getResources().getColor(R.color.colorPrimary))
                        .setContentTitle(context.getString(R.string.qnot_notification_tap))
                        .setOngoing(true)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(false)
                        .setShowWhen(false)
                        .setPriority(NotificationCompat.PRIORITY_MIN);

        // Unlike note notifications, this large icon is always the app logo resource.
        builder.setLargeIcon(BitmapFactory.decodeResource(res,R.drawable.logo_notifica));

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The user-visible name of the channel.
            CharSequence name = "QNot Channel";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);

            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);

            builder.setChannelId(CHANNEL_ID);
        }

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        Notification Allnot = builder.build();
        Allnot.flags |= Notification.FLAG_NO_CLEAR;
        // The ID is fixed at 1, so each call replaces the same notification.
        notificationManagerCompat.notify(1, Allnot);
    }

    /**
     * Builds the same notification as the one-argument overload, but only when amsg is exactly
     * "SI"; any other value leaves everything unchanged.
     */
    public void creaNotificaApp(Context context, String amsg) {
        Intent contentIntent;
        PendingIntent pendingIntent;
        Resources res;
        if (amsg.equals("SI")) {
        contentIntent = new Intent(context, MainActivity.class);
        pendingIntent = PendingIntent.getActivity(context, 1, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        res = context.getResources();
        String CHANNEL_ID = "QNot";

        //CREAZIONE PRIMA NOTIFICA
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(R.drawable.qnot_icon_notification_white)
                        .setColor(context.getResources().getColor(R.color.colorPrimary))
                        .setContentTitle(context.getString(R.string.qnot_notification_tap))
                        .setOngoing(true)
                        .setAutoCancel(false)
                        .setContentIntent(pendingIntent)
                        .setShowWhen(false)
                        .setPriority(NotificationCompat.PRIORITY_MIN);

        builder.setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.logo_notifica));

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The user-visible name of the channel.
            CharSequence name = "QNot Channel";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);

            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);

            builder.setChannelId(CHANNEL_ID);
        }

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        Notification Allnot = builder.build();
        Allnot.flags |= Notification.FLAG_NO_CLEAR;
        notificationManagerCompat.notify(1, Allnot);
    }
    }

    /**
     * Deletes a note completely. It plays a sound, cancels the notification, erases the note's
     * preference entries and cancels its scheduled broadcast. For an alarm note it also asks the
     * clock app to dismiss the matching alarm. NotificationID must parse as an int.
     */
    public void notificationElimina(Context context, NotaClass notaClass) {

        MediaPlayer mp = MediaPlayer.create(context, R.raw.delete);
        // The player releases itself when playback ends, so no reference has to be kept after this
        // method returns.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer player) { player.release(); }
        });
        mp.start();

        //REMOVE NOTIFICA
        NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Integer NotificationID = Integer.parseInt(notaClass.NotificationID);
        // Cancelling an ID that has nothing posted has no effect, so deleting the same note twice
        // does not fail here.
        notificationManager.cancel(NotificationID);

        // This is the same "SIG8QNOT" file the send methods read the attachment and settings from.
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("SIG8QNOT",0);

        //REMOVE SharedPreferences
        //Remove ID da lista (AAA_<!>_BBB_<!>_CCC...EEE)
        SharedPreferences.Editor editor = prefs.edit();
        String strListaQNot = prefs.getString("ListaID","");
        // ListaID holds IDs joined with "_<!>_", so removing the separator plus the whole ID drops
        // one entry. For example "_<!>_5_<!>_55" minus id 5 gives "_<!>_55".
        strListaQNot = NotaClass.togliDaLista(strListaQNot, Integer.toString(NotificationID));
        editor.putString("ListaID", strListaQNot);
        //Remove dettagli nota
        editor.remove(Integer.toString(NotificationID));
        //Remove ID da lista archivio e path allegato
        strListaQNot = prefs.getString("ListaArchivioID","");
        // The archive list uses the same "_<!>_" format, so the same removal applies; the bare-ID
        // key removed just above holds the note's details.
        strListaQNot = NotaClass.togliDaLista(strListaQNot, Integer.toString(NotificationID));
        editor.putString("ListaArchivioID", strListaQNot);
        // Dropping the "A" key means later sends find no attachment for this ID; nothing is done
        // to the content behind the URI.
        editor.remove("A"+Integer.toString(NotificationID));
        // apply() commits all four edits together in memory and writes them in the background, so
        // they may not be on disk when this method returns.
        editor.apply();

        //Cancella allarme
        Intent intentalarm = new Intent(context.getApplicationContext(), AlarmReceiver.class);
        // An AlarmReceiver broadcast with the note ID as request code matches a pending alarm
        // built from the same values, which lets AlarmManager cancel it; if none matches, nothing
        // is cancelled.
        PendingIntent pendingIntentalarm = PendingIntent.getBroadcast(context.getApplicationContext(), NotificationID, intentalarm, 0);
        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntentalarm);

        //TOLGO LA SVEGLIA SE VIENE ELIMINATA ANCHE QUELLA
        if (notaClass.Tipo.equals("SVEGLIA")) {
            //Notifica dall'utente - Vado a cancellare la sveglia
            String strTextAlarm= "Sveglia";
            // The clock alarm is looked up by label, so the label is "QNot: " plus the note text,
            // or "QNot: Sveglia" when the text is empty.
            if (!(notaClass.Testo.equals(""))) {
                strTextAlarm = notaClass.Testo;
            }
            Intent dismissIntent = new Intent(AlarmClock.ACTION_DISMISS_ALARM);
            // EXTRA_SKIP_UI asks the clock app to dismiss the alarm without showing its own
            // screen.
            dismissIntent.putExtra(AlarmClock.EXTRA_SKIP_UI, true);
            dismissIntent.putExtra(AlarmClock.EXTRA_ALARM_SEARCH_MODE, AlarmClock.ALARM_SEARCH_MODE_LABEL);
            dismissIntent.putExtra(AlarmClock.EXTRA_MESSAGE, "QNot: " + strTextAlarm);
            // NEW_TASK is needed because starting an activity from a non-activity context requires
            // it.
            dismissIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(dismissIntent);
            }
            catch (Exception ex) {
                // If no app accepts the dismiss request, the user is warned and sent to the alarm
                // list to remove it by hand; a failure of that second launch is ignored.
                Toast.makeText(context, context.getApplicationContext().getResources().getString(R.string.alarm_error), Toast.LENGTH_LONG).show();
                Intent intentSveglie = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
                intentSveglie.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intentSveglie);
                } catch (Exception ex1) {}
            }
        }
    }

    /**
     * Cancels only the posted notification; unlike notificationElimina, it leaves preferences and
     * alarms in place.
     */
    public void notificationRemove(Context context, NotaClass notaClass) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Integer NotificationID = Integer.parseInt(notaClass.NotificationID);
        notificationManager.cancel(NotificationID);
    }

    /**
     * Does the same as notificationRemove, but takes the ID as an Integer, so no parse can fail.
     */
    public void notificationIDRemove(Context context, Integer NotificationID) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NotificationID);
    }

    /**
     * Asks the clock app to dismiss the note's alarm by label, as notificationElimina does. Here
     * the default label comes from R.string.alarm, the dismiss screen is not skipped, and no
     * NEW_TASK flag is set, so the context must be able to start activities without that flag.
     */
    public void removeSveglia(Context context, NotaClass notaClass) {
        //Notifica dall'utente - Vado a cancellare la sveglia
        String strTextAlarm= context.getResources().getString(R.string.alarm);
        if (!(notaClass.Testo.equals(""))) {
            strTextAlarm = notaClass.Testo;
        }
        Intent dismissIntent = new Intent(AlarmClock.ACTION_DISMISS_ALARM);
        dismissIntent.putExtra(AlarmClock.EXTRA_ALARM_SEARCH_MODE, AlarmClock.ALARM_SEARCH_MODE_LABEL);
        dismissIntent.putExtra(AlarmClock.EXTRA_MESSAGE, "QNot: " + strTextAlarm);

        try {
            context.startActivity(dismissIntent);
        }
        catch (Exception ex) {
            // A failure of this second launch is ignored, as in notificationElimina.
            Toast.makeText(context, context.getApplicationContext().getResources().getString(R.string.alarm_error), Toast.LENGTH_LONG).show();
            Intent intentSveglie = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
            try {
                context.startActivity(intentSveglie);
            } catch (Exception ex1) {}
        }
    }

    /**
     * Posts a note like inviaNotification, with four differences: no remove action is added, an
     * image is decoded only through MediaStore, a list note gets no inbox style, and FLAG_NO_CLEAR
     * is not added. It changes the note and contentIntent in the same way.
     */
    public void inviaNotificationNoSound(Context context, Intent contentIntent, NotaClass notaClass) {

        Boolean isLista = false;
        Intent delIntent;

        if (isLista(notaClass.Testo)== true) {
            isLista = true;
            strLista = notaClass.Testo;
            // Decoding replaces the note's Testo; strLista is filled here, but notificaLista is
            // not called in this method.
            notaClass.Testo = decodeList(notaClass.Testo);
            contentIntent.putExtra("listFromNotify", true);
        }

        contentIntent.putExtra("clickFromNotify", true);

        //DELETE

        delIntent = new Intent(context, NotifElimina.class);
        delIntent.putExtras(contentIntent);
        delIntent.putExtra("NotificationID", notaClass.NotificationID);

        PendingIntent contentPending = PendingIntent.getActivity(context, Integer.parseInt(notaClass.NotificationID), contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent deletePending = PendingIntent.getActivity(context, Integer.parseInt(notaClass.NotificationID), delIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, notaClass.ChannelID)
                        .setSmallIcon(R.drawable.qnot_icon_notification_white)
                        .setColor(context.getResources().getColor(R.color.colorPrimary))
                        .setContentText(notaClass.Testo)
                        .setContentIntent(contentPending)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        // This follows the same three-step title logic as inviaNotification; the last step wins
        // for any non-list note whose text is not "NOTA".
        if (!isLista) {builder.setContentTitle(notaClass.Testo); builder.setContentText(null);}

        builder.setOngoing(true);
        builder.setAutoCancel(false);

        if (notaClass.Tipo.equals("NOTA") == false || isLista) {  //Solo se non è una nota semplice (ovveri Titolo è vuoto)
            builder.setContentTitle(notaClass.Titolo);
            builder.setContentText(notaClass.Testo);
        }
        if (!notaClass.Testo.equals("NOTA") && isLista == false) {
            builder.setContentTitle(notaClass.Testo);
            builder.setContentText(notaClass.Titolo);
        }

        //Action elimina (costruita ma non aggiunta)
        NotificationCompat.Action removeAction = new NotificationCompat.Action.Builder(0, context.getString(R.string.remove_note), deletePending).build();

        // The preferences are read here only for the attachment and SHOWBIGIMAGES; SHOWDELETE is
        // not checked.
        SPnot = context.getSharedPreferences("SIG8QNOT",0);

        String AllUri = SPnot.getString("A"+notaClass.NotificationID,"");
        if (!AllUri.equals("")) {
            String type = MainActivity.getMimeType(AllUri);
            if (type == null) type = "image/*";

            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.allegato_notifica);

            if (type.startsWith("image")) {
                Boolean errore = false;

                Uri foto = Uri.parse(AllUri);
                try {
                    // Only the MediaStore decode is tried here. On failure the placeholder bitmap
                    // is kept as the large icon, and errore skips the big picture.
                    bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), foto);
                } catch (Exception ea) {
                    Log.d("QNOT2", "Catch error immagine");
                    errore = true;
                }

                if (!errore) {
                    Boolean noteimage = SPnot.getBoolean("SHOWBIGIMAGES", false);
                    if (noteimage) {
                        builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(null));
                    }
                }
            }

            builder.setLargeIcon(bitmap);
        }

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);

        if (notaClass.Tipo.equals("NOTA")) { //NOTA SEMPLICE: tolgo la data
            builder.setShowWhen(false);
        }
        else
        {
            Calendar nowCal = Calendar.getInstance();
            nowCal.setTimeInMillis(System.currentTimeMillis());
            nowCal.clear();

            //Allarme quindi sempre data impostata
            nowCal.set(notaClass.yy, notaClass.mm, notaClass.dd,notaClass.hh, notaClass.mn);
            builder.setWhen(nowCal.getTimeInMillis());

            builder.setShowWhen(true);
        }

        // The notification is posted with the flags the builder set, including ongoing, and
        // without adding FLAG_NO_CLEAR.
        notificationManagerCompat.notify(Integer.parseInt(notaClass.NotificationID), builder.build());
    }

    /**
     * Rebuilds a note's notification from the NotaClass alone. It creates its own tap intent to
     * MainActivity, carrying the note's fields as extras. Like inviaNotification, it adds the
     * remove action when SHOWDELETE is true. It differs by using a smaller placeholder, trying
     * only MediaStore for images, and setting no inbox style or FLAG_NO_CLEAR.
     */
    public void inviaNotificationNoSound(Context context, NotaClass notaClass) {

        Intent contentIntent = new Intent(context, MainActivity.class);

        Boolean isLista = false;

        if (isLista(notaClass.Testo)== true) {
            isLista = true;
            strLista = notaClass.Testo;
            notaClass.Testo = decodeList(notaClass.Testo);
            contentIntent.putExtra("listFromNotify", true);
        }

        contentIntent.putExtra("clickFromNotify", true);
        contentIntent.putExtra("channelID",notaClass.ChannelID);
        contentIntent.putExtra("Titolo",notaClass.Titolo);
        // For a list note this is the decoded summary, because decoding happened above; the raw
        // text survives only in strLista.
        contentIntent.putExtra("Testo",notaClass.Testo);
        // The ID goes in as an int here, but the delete intent below overwrites its copy of this
        // key with the String form.
        contentIntent.putExtra("NotificationID",Integer.parseInt(notaClass.NotificationID));
        contentIntent.putExtra("Tipo",notaClass.Tipo);
        contentIntent.putExtra("Allarme",notaClass.getAllarme());
        contentIntent.putExtra("FlagNotifica",notaClass.FlagNotifica);

        //DELETE - Se l'utente ha premutro elimina
        Intent delIntent = new Intent(context, NotifElimina.class);
        delIntent.putExtras(contentIntent);
        delIntent.putExtra("NotificationID", notaClass.NotificationID);

        PendingIntent contentPending = PendingIntent.getActivity(context, Integer.parseInt(notaClass.NotificationID), contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent deletePending = PendingIntent.getActivity(context, Integer.parseInt(notaClass.NotificationID), delIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, notaClass.ChannelID)
                        .setSmallIcon(R.drawable.qnot_icon_notification_white)
                        .setColor(context.getResources().getColor(R.color.colorPrimary))
                        .setContentText(notaClass.Testo)
                        .setContentIntent(contentPending)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT);



        builder.setOngoing(true);
        builder.setAutoCancel(false);

        // This is the same override sequence as in the other send methods; running it after the
        // ongoing flags does not change the outcome.
        if (!isLista) {builder.setContentTitle(notaClass.Testo); builder.setContentText(null);}

        if (notaClass.Tipo.equals("NOTA") == false || isLista==true) {  //Solo se non è una nota semplice (ovveri Titolo è vuoto)
            builder.setContentTitle(notaClass.Titolo);
            builder.setContentText(notaClass.Testo);
        }
        if (!notaClass.Testo.equals("NOTA") && isLista ==false) {
            builder.setContentTitle(notaClass.Testo);
            builder.setContentText(notaClass.Titolo);
        }

        //Action elimina
        NotificationCompat.Action removeAction = new NotificationCompat.Action.Builder(0, context.getString(R.string.remove_note), deletePending).build();

        SPnot = context.getSharedPreferences("SIG8QNOT",0);
        Boolean showDelete = SPnot.getBoolean("SHOWDELETE",false);

        if (showDelete) {
            builder.addAction(removeAction);
        }

        //Controllo allegato
        String AllUri = SPnot.getString("A"+notaClass.NotificationID,"");
        if (!AllUri.equals("")) {
            String type = MainActivity.getMimeType(AllUri);
            if (type == null) type = "image/*";

            // Unlike the other send methods, this one uses a different placeholder for non-image
            // attachments and failed decodes.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.attach_little);

            if (type.startsWith("image")) {
                Boolean errore = false;

                Uri foto = Uri.parse(AllUri);
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), foto);
                } catch (Exception ea) {
                    Log.d("QNOT2", "Catch error immagine");
                    errore = true;
                }
                if (!errore) {
                    Boolean noteimage = SPnot.getBoolean("SHOWBIGIMAGES", false);
                    if (noteimage) {
                        builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(null));
                    }
                }
            }

            builder.setLargeIcon(bitmap);
        }


        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);

        if (notaClass.Tipo.equals("NOTA")) { //NOTA SEMPLICE: tolgo la data
            builder.setShowWhen(false);
        }
        else
        {
            Calendar nowCal = Calendar.getInstance();
            nowCal.setTimeInMillis(System.currentTimeMillis());
            nowCal.clear();

            //Allarme quindi sempre data impostata
            nowCal.set(notaClass.yy, notaClass.mm, notaClass.dd,notaClass.hh, notaClass.mn);
            builder.setWhen(nowCal.getTimeInMillis());

            builder.setShowWhen(true);
        }

        notificationManagerCompat.notify(Integer.parseInt(notaClass.NotificationID), builder.build());
    }

    /**
     * Turns raw list text into a comma-joined summary of the entries marked "<!O!>". The text is
     * split on "<!LISTA!>", and each segment whose first five characters are the marker is kept
     * with every "<!O!>" removed. The final ", " is then trimmed. Example:
     * "<!LISTA!><!O!>milk<!LISTA!>eggs<!LISTA!><!O!>bread" splits into "", "<!O!>milk", "eggs",
     * "<!O!>bread" and yields "milk, bread".
     */
    public String decodeList(String aLista) {
        String dLista;
        String strSubstring;
        dLista ="";
        //<!LISTA!> seaprtore tra gli elementi, si tengono solo quelli che iniziano con <!O!>
        String[] mLista;
        mLista = aLista.split("<!LISTA!>");

        for (int ij=0; ij < mLista.length; ij++) {
            try {
                // A segment shorter than five characters, such as the empty one before the leading
                // delimiter, makes substring throw, and the catch skips it.
                strSubstring = mLista[ij].substring(0,5); //<!O!>
                if (strSubstring.equals("<!O!>")) {
                    dLista = dLista + mLista[ij].replace(strSubstring,"") + ", ";
                }
            }
            catch (Exception e) {}
        }
        // If nothing was kept, "" is returned. A single entry that is empty after its marker is
        // removed leaves just ", ", which is two characters long and is also reduced to "".
        if (dLista.length()>2) {
            dLista = dLista.substring(0,dLista.length()-2);
        }
        else {dLista="";}

        return dLista;

    }

    /**
     * Returns true only when the first nine characters are exactly "<!LISTA!>"; shorter text, or
     * null via the caught exception, gives false.
     */
    public Boolean isLista(String aStrLista) {
        String strSubstring;
        try {
            strSubstring = aStrLista.substring(0,9);
            if (strSubstring.equals("<!LISTA!>")) {return true;}
        }
        catch (Exception e) {}
        return false;
    }

    /**
     * Adds an inbox style listing the marked entries of strLista, so strLista must already hold
     * the raw text of the current list note. Each kept entry becomes a line "- item". When a
     * seventh entry is found, "...." is added in its place and the loop stops, so eight entries
     * show six lines plus "....". Short or unmarked segments are skipped, as in decodeList.
     */
    public void notificaLista (NotificationCompat.Builder mbuilder) {
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        String[] listalinee;
        String piccolostring;
        String strLine;
        int totaline = 0;

        listalinee = strLista.split("<!LISTA!>");

        for (int i = 0; i < listalinee.length; i++) {
            try {
                piccolostring = listalinee[i].substring(0, 5);
                if (piccolostring.equals("<!O!>")) {
                    strLine = "- "+listalinee[i].replace(piccolostring,"");
                    totaline++;
                    if (totaline>6) {
                        inboxStyle.addLine("....");
                        break;
                    }
                    inboxStyle.addLine(strLine);
                }
            }
            catch (Exception ct) {
                //ERRORE NELLA LINEA
            }
        }
        // The style stays on the passed builder; the caller builds and posts the notification
        // itself.
        mbuilder.setStyle(inboxStyle).build();
    }
}
