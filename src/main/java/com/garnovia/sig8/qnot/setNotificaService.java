/*
 * Logs its lifecycle under the tag QNOT3 and, for each non-null Intent, posts the app notification
 * on the IntentService worker thread.
 */
package com.garnovia.sig8.qnot;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.util.Random;

public class setNotificaService extends IntentService {



    /**
     * Static, so it keeps its value across service instances in one process. It is drawn from 0 to
     * 99 only while it is still 0.
     */
    private static Integer rndP = 0;


    public setNotificaService(String name) {
        super(name);
    }

    /**
     * The system creates the service through this no-argument constructor.
     */
    public setNotificaService() {
        super("QNOT");


    }



    @Override
    public void onCreate()
    {
        super.onCreate();


        // Tag it when created
        if (rndP == 0) rndP  = new Random().nextInt(100);
        android.util.Log.d("QNOT3", "SERVIZIO onCREATE " + rndP.toString());

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        android.util.Log.d("QNOT3", "onDestroy");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        android.util.Log.d("QNOT3", "onTaskRemoved");

    }


    @Override
    protected void onHandleIntent(Intent workIntent) {
        if (workIntent != null) {



            android.util.Log.d("QNOT3", "SERVIZIO onHandleIntent");


            NotificationClass notificationClass = new NotificationClass();
            notificationClass.creaNotificaApp(this);


        }
    }
}
