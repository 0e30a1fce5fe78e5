package com.garnovia.sig8.qnot;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Every note with its title, created date, type and attachment; the box highlights or archives
 * it, a tap opens the zoom dialog and the delete icon removes it.
 */
public class ArchiveActivity extends AppCompatActivity {

    final String FILEQNOT = "SIG8QNOT";

    ListView listaArchivio;
    QnotCustomAdapterArchive adapter;
    ArrayList<QnotDataModelArchive> qnotDataModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive);
        listaArchivio = (ListView) findViewById(R.id.listaArchivio);
        listaArchivio.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                adapter.showZoomDialog(ArchiveActivity.this, qnotDataModels.get(i).getID());
            }
        });
        listViewLoad();
    }

    /**
     * A new adapter each time: it has a view type per position.
     */
    void listViewLoad() {
        SharedPreferences SPnot = getSharedPreferences(FILEQNOT, MODE_PRIVATE);
        String listArchivioID = SPnot.getString("ListaArchivioID", "");
        qnotDataModels = new ArrayList<>();
        for (String id : SPnot.getString("ListaID", "").split("_<!>_")) {
            if (id.equals("")) continue;
            NotaClass nota = new NotaClass();
            nota.loadNota(this, id, nota, FILEQNOT);
            String evidenza = NotaClass.inLista(listArchivioID, id) ? "NO" : "SI";
            qnotDataModels.add(new QnotDataModelArchive(id, nota.Testo, nota.Tipo, nota.FlagNotifica, nota.Titolo, nota.DataCreazione, evidenza));
        }
        adapter = new QnotCustomAdapterArchive(qnotDataModels, this);
        listaArchivio.setAdapter(adapter);
    }

    /**
     * The row's delete icon (android:onClick), tagged "id-position".
     */
    public void eliminaNota(View v) {
        String id = v.getTag().toString().split("-")[0];
        NotaClass nota = new NotaClass();
        nota.loadNota(this, id, nota, FILEQNOT);
        new NotificationClass().notificationElimina(this, nota);
        listViewLoad();
    }
}
