package com.garnovia.sig8.qnot;

import android.app.Application;
import android.app.NotificationManager;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * What the app's tests share: the app, its SIG8QNOT file and notifications, and notes stored as
 * the app stores them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    Application app;
    SharedPreferences prefs;
    NotificationManager notifiche;

    @Before
    public void preparaApp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("SIG8QNOT", 0);
        notifiche = app.getSystemService(NotificationManager.class);
        // Robolectric plays the delete sound only for media it is told about.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.delete),
                new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    void salva(String id, String titolo, String testo, String tipo, String allarme) {
        NotaClass nota = new NotaClass();
        nota.Reset();
        nota.setCreated();
        nota.InsertNota("QNot", id, titolo, testo, tipo, allarme, "SI");
        nota.saveNote(app, nota, "SIG8QNOT");
    }
}
