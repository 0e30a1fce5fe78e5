/*
 * Binds rows of the qnot_row_archivio_item layout from QnotDataModelArchive items and keeps the
 * ListaArchivioID preference string in step with each row's checkbox. Every position has its own
 * view type, so a row view, with the tags and listener set when it is inflated, is reused only for
 * that same position. Toggling a checkbox calls insertInArchive or removeFromArchive; each rereads
 * the list from the SIG8QNOT preferences, rewrites it and applies it. showZoomDialog loads one
 * note by ID into a read-only dialog with copy, share and notification controls. For notes not in
 * the list it also offers a button that opens MainActivity and finishes the host activity.
 */
package com.garnovia.sig8.qnot;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class QnotCustomAdapterArchive extends ArrayAdapter<QnotDataModelArchive> implements View.OnClickListener{

    final String FILEQNOT = "SIG8QNOT";
    public SharedPreferences SPnot;
    public SharedPreferences.Editor EditSPnot;
    /**
     * Cached copy of the list, refreshed in the constructor and on every bind. The insert and
     * remove methods read their own fresh copies instead.
     */
    String listArchivioID = "";
    /**
     * Set by showZoomDialog and read by its click handlers at tap time, so they reload the note
     * the dialog last showed.
     */
    String IDnota = "";
    String position = "";

    private ArrayList<QnotDataModelArchive> dataSet;
    Context mContext;

    @Override
    public int getItemViewType(int position){
        // Item 5 gets type 5. Because of this, the list hands getView a recycled view only for the
        // position it was built for, which keeps the IDs tagged at inflation matched to their row.
        return position;
    }

    /**
     * Must match getItemViewType: one type per item, so the count grows with the list size. A list
     * view needs at least one type, also for an empty archive.
     */
    @Override
    public int getViewTypeCount(){
        return Math.max(getCount(), 1);
    }

    // View lookup cache
    private static class ViewHolder {
        TextView txtText;
        TextView txtID;
        TextView txtTitolo;
        TextView txtCreated;
        TextView txtType;
        ImageView info;
        LinearLayout ll;
        ImageView imAttach;
        CheckBox cbEvidenza;
        ImageView drag;

        public void click(Context c, String txt){
            Dialog dialog2 = new Dialog(c.getApplicationContext());
            dialog2.setContentView(R.layout.zoom_note_constraint);
            dialog2.setTitle("Title...");

            AlertDialog alertDialog = new AlertDialog.Builder(c).create();
            alertDialog.setTitle("Alert");
            alertDialog.setMessage("Alert message to be shown");
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();

        }
    }


    public QnotCustomAdapterArchive(ArrayList<QnotDataModelArchive> data, Context context) {
        super(context, R.layout.qnot_row_archivio_item, data);
        this.dataSet = data;
        mContext=context;

        SPnot = context.getSharedPreferences(FILEQNOT, 0);
        EditSPnot = SPnot.edit();

        // An empty string when nothing has been stored yet; the list methods handle that as a list
        // with no entries.
        listArchivioID = SPnot.getString("ListaArchivioID", ""); //Lista degli ID delle note in archivio
    }

    private int lastPosition = -1;

    public void onClick(View v) {

    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // Reread on every bind so rows inflated after a checkbox change start from the list as
        // last written.
        listArchivioID = SPnot.getString("ListaArchivioID", ""); //Lista degli ID delle note in archivio

        // Get the data item for this position
        QnotDataModelArchive dataModel = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        final ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {

            viewHolder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.qnot_row_archivio_item, parent, false);

            viewHolder.txtText = (TextView) convertView.findViewById(R.id.textListNote);
            // Tablet text sizes are set only at inflation; since a row view returns only to its
            // own position, this needs no repeating.
            if (mContext.getResources().getBoolean(R.bool.isTablet)) {
                viewHolder.txtText.setTextSize(21);
            }
            ((View) viewHolder.txtText.getParent()).setTag(dataModel.getID());
            viewHolder.txtText.setTag(dataModel.getID());
            viewHolder.ll = (LinearLayout) convertView.findViewById(R.id.layNota);
            viewHolder.ll.setTag(dataModel.getID());

            viewHolder.txtTitolo = (TextView) convertView.findViewById(R.id.textListTitolo);
            if (mContext.getResources().getBoolean(R.bool.isTablet)) {
                viewHolder.txtTitolo.setTextSize(18);
            }
            viewHolder.txtTitolo.setTag(dataModel.getID());
            viewHolder.txtCreated = (TextView) convertView.findViewById(R.id.textListCreated);
            if (mContext.getResources().getBoolean(R.bool.isTablet)) {
                viewHolder.txtCreated.setTextSize(15);
            }

            viewHolder.info = (ImageView) convertView.findViewById(R.id.imgListType);
            viewHolder.drag = (ImageView) convertView.findViewById(R.id.imgListaDrag);
            // Shows the platform delete icon at 60% scale. Its tag joins ID and position, for
            // example ID "12" at position 3 gives "12-3".
            viewHolder.drag.setImageDrawable(mContext.getDrawable(android.R.drawable.ic_delete));
            viewHolder.drag.setScaleX(0.6f);
            viewHolder.drag.setScaleY(0.6f);
            viewHolder.drag.setTag(dataModel.getID() + "-" + Integer.toString(position));

            viewHolder.cbEvidenza = (CheckBox) convertView.findViewById(R.id.cBoxEvidenza);
            viewHolder.cbEvidenza.setTag(dataModel.getID());
            // Checked means highlighted, i.e. not one of the archive list's entries. ID "4" is not
            // archived when only "14" is.
            if (!NotaClass.inLista(listArchivioID, dataModel.getID())) {
                viewHolder.cbEvidenza.setChecked(true);
            } else {
                viewHolder.cbEvidenza.setChecked(false);
            }
            // The listener is attached after setChecked, so setting the initial state does not
            // write preferences or show a toast.
            viewHolder.cbEvidenza.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The ID comes from the box's tag rather than from the dataModel of the bind
                    // that created the listener.
                    String id = buttonView.getTag().toString();
                    if (isChecked) {
                        removeFromArchive(id);
                    } else {
                        insertInArchive(id);
                    }
                }
            });

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Looked up on every bind. INVISIBLE keeps the image's space in the row, so the layout
        // does not shift between notes with and without an attach icon.
        viewHolder.imAttach = (ImageView) convertView.findViewById(R.id.imgArchiveAttach);
        if (haAllegato(dataModel.getID())) {
            viewHolder.imAttach.setImageDrawable(mContext.getDrawable(R.drawable.attach_morelittle));
            viewHolder.imAttach.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imAttach.setVisibility(View.INVISIBLE);
        }

        lastPosition = position;

        ListaQnot Lqnot = new ListaQnot();
        viewHolder.txtText.setText(Lqnot.decodeList(dataModel.getText()));
        viewHolder.txtTitolo.setText(dataModel.getTitolo());
        // The created label string is prefixed with no separator added, so any spacing must come
        // from the resource.
        viewHolder.txtCreated.setText(mContext.getResources().getString(R.string.created) + dataModel.getCreated());

        // Same icon choice as the main adapter: the type picks the pair, and only flag "NO" picks
        // the plain image.
        if (dataModel.getType().equals("NOTA")) {
            if (! dataModel.isList()) {
                if (dataModel.getFlagnotifica().equals("NO")) {
                    viewHolder.info.setImageDrawable(mContext.getDrawable(R.drawable.note_img));
                } else {
                    viewHolder.info.setImageDrawable(mContext.getDrawable(R.drawable.note_si_img));
                }
            } else {
                if (dataModel.getFlagnotifica().equals("NO")) {
                    viewHolder.info.setImageDrawable(mContext.getDrawable(R.drawable.todo_img));
                } else {
                    viewHolder.info.setImageDrawable(mContext.getDrawable(R.drawable.todo_si_img));
                }
            }
        } else if (dataModel.getType().equals("PROMEMORIA")) {
            if (dataModel.getFlagnotifica().equals("NO")) {
                viewHolder.info.setImageDrawable(mContext.getDrawable(R.drawable.reminder_img));
            } else {
                viewHolder.info.setImageDrawable(mContext.getDrawable(R.drawable.reminder_si_img));
            }
        } else {
            if (dataModel.getFlagnotifica().equals("NO")) {
                viewHolder.info.setImageDrawable(mContext.getDrawable(R.drawable.alarm_img));
            } else {
                viewHolder.info.setImageDrawable(mContext.getDrawable(R.drawable.alarm_si_img));
            }
        }

        viewHolder.info.setOnClickListener(this);
        viewHolder.info.setTag(position);

        // Return the completed view to render on screen
        if (position % 2 == 0) {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            convertView.setBackgroundColor(Color.argb(7, 2, 2, 10));
        }

        return convertView;
    }

    /**
     * Appends only when the ID is not already an entry, so repeated calls do not add duplicates
     * and show no toast.
     */
    public void insertInArchive(String id) {
        // A local copy that shadows the field. Every entry, the first included, starts with the
        // separator. For example, inserting "5" into "" gives "_<!>_5", and then inserting "8"
        // gives "_<!>_5_<!>_8".
        String listArchivioID = SPnot.getString("ListaArchivioID", ""); //Lista degli ID delle note in archivio
        if (!NotaClass.inLista(listArchivioID, id)) {
            listArchivioID += "_<!>_" + id;
            EditSPnot.putString("ListaArchivioID", listArchivioID);
            EditSPnot.apply();

            Toast.makeText(mContext, mContext.getResources().getString(R.string.archived_note), Toast.LENGTH_SHORT).show();
        }
    }

    public void removeFromArchive(String id) {
        String listArchivioID = SPnot.getString("ListaArchivioID", ""); //Lista degli ID delle note in archivio
        // Removes every "_<!>_" plus ID entry; removing 4 leaves "_<!>_42" as it is.
        listArchivioID = NotaClass.togliDaLista(listArchivioID, id);
        // Writes and shows the toast even when the ID was not in the list.
        EditSPnot.putString("ListaArchivioID", listArchivioID);
        EditSPnot.apply();

        Toast.makeText(mContext, mContext.getResources().getString(R.string.highlighted_note), Toast.LENGTH_SHORT).show();
    }

    public Boolean haAllegato(String ID) {

        // Same "A" plus ID key test as in the main adapter.
        String pos = SPnot.getString("A" + ID, "");
        if (pos.equals("")) {
            return false;
        } else {
            return true;
        }
    }

    public void showZoomDialog(Context c, final String arch) {
        // The dialog is built on the adapter's context. An outside tap does not close it; back or
        // the zoom button does.
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.zoom_note_constraint);
        dialog.setCanceledOnTouchOutside(false);

        NotaClass nota = new NotaClass();
        nota.Reset();
        // Loads the note stored under arch. IDnota then takes the loaded NotificationID, and the
        // handlers below use it to reload the note when tapped.
        nota.loadNota(mContext, arch, nota, FILEQNOT);
        IDnota = nota.NotificationID;

        TextView tc = (TextView) dialog.findViewById(R.id.textViewCreated);
        // With no creation date, the created view keeps whatever text the layout gives it.
        if (!nota.DataCreazione.equals("")) {
            tc.setText(mContext.getResources().getString(R.string.created) + nota.DataCreazione);
        }

        EditText textView = (EditText) dialog.findViewById(R.id.editTextZoom);
        ListaQnot LQnot = new ListaQnot();
        textView.setText(LQnot.decodeListFormatted(nota.Testo));
        // A null key listener keeps the EditText from taking typed input while it still shows the
        // formatted text.
        textView.setKeyListener(null);

        TextView textViewTitolo = (TextView) dialog.findViewById(R.id.textViewTitoloZoom);
        textViewTitolo.setText(nota.Titolo + " ");

        ImageView img = (ImageView) dialog.findViewById(R.id.iconNoteZoom);
        final CheckBox cbNotify = (CheckBox) dialog.findViewById(R.id.cbNotifyZoom);
        // Only the exact flag "SI" checks the box; any other value leaves it unchecked.
        if (nota.FlagNotifica.equals("SI")) {
            cbNotify.setChecked(true);
        } else {
            cbNotify.setChecked(false);
        }

        // A click listener rather than a checked-change listener, so the setChecked above does not
        // fire it. When it runs, isChecked already holds the state the tap produced.
        cbNotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cbNot = (CheckBox) dialog.findViewById(R.id.cbNotifyZoom);
                NotificationClass nc = new NotificationClass();
                // The note is reloaded at tap time so the rewritten record carries the values
                // currently stored under IDnota, not those loaded when the dialog opened.
                if (cbNot.isChecked()) {
                    NotaClass nota = new NotaClass();
                    nota.Reset();
                    nota.loadNota(mContext, IDnota, nota, FILEQNOT);

                    Intent intent = new Intent(mContext, MainActivity.class);
                    intent.putExtra("channelID", nota.ChannelID);
                    intent.putExtra("Titolo", nota.Titolo);
                    intent.putExtra("Testo", nota.Testo);
                    intent.putExtra("NotificationID", nota.NotificationID);
                    intent.putExtra("Tipo", nota.Tipo);
                    intent.putExtra("Allarme", nota.getAllarme());
                    intent.putExtra("FlagNotifica", nota.FlagNotifica);

                    // Record layout: channel, title, text, type, alarm, flag, created, separated
                    // by "_<!>_"; only the flag field changes, here to SI. It is written before
                    // inviaNotification, which turns a list's Testo into its summary.
                    String S = nota.ChannelID + "_<!>_" + nota.Titolo + "_<!>_" + nota.Testo + "_<!>_" +
                            nota.Tipo + "_<!>_" + nota.getAllarme() + "_<!>_SI" + "_<!>_" + nota.getCreated();

                    EditSPnot.putString(nota.NotificationID, S);
                    EditSPnot.apply();

                    nc.inviaNotification(mContext, intent, nota);
                } else {
                    // Unchecked path: the notification is removed first, then the record is
                    // rewritten with flag NO under the same key.
                    NotaClass nota_flagNO = new NotaClass();
                    nota_flagNO.Reset();
                    nota_flagNO.loadNota(mContext, IDnota, nota_flagNO, FILEQNOT);

                    nc.notificationRemove(mContext, nota_flagNO);

                    String S = nota_flagNO.ChannelID + "_<!>_" + nota_flagNO.Titolo + "_<!>_" + nota_flagNO.Testo + "_<!>_" +
                            nota_flagNO.Tipo + "_<!>_" + nota_flagNO.getAllarme() + "_<!>_NO" + "_<!>_" + nota_flagNO.getCreated();

                    EditSPnot.putString(nota_flagNO.NotificationID, S);
                    EditSPnot.apply();

                    Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_checkbox_notify), Toast.LENGTH_SHORT).show();
                }
            }
        });

        ImageButton ib = (ImageButton) dialog.findViewById(R.id.imgButCopyZoom);
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText etAppunti = (EditText) dialog.findViewById(R.id.editTextZoom);

                // Copies the text as shown in the dialog, that is after decodeListFormatted, not
                // the stored Testo.
                ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("Qnot Text", etAppunti.getText().toString());
                clipboardManager.setPrimaryClip(clipData);

                Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_copy_msg), Toast.LENGTH_SHORT).show();
            }
        });

        // bottone zoom
        final Button bZoom = (Button) dialog.findViewById(R.id.butZoomArchive);
        final ImageView imageViewZoom = (ImageView) dialog.findViewById(R.id.imgViewArchivied);
        String listArchivioID = SPnot.getString("ListaArchivioID", ""); //Lista degli ID delle note in archivio
        // Not in the list: the zoom button shows and the image is hidden. In the list: the
        // reverse.
        if (!NotaClass.inLista(listArchivioID, nota.NotificationID)) {
            bZoom.setVisibility(View.VISIBLE);
            imageViewZoom.setVisibility(View.INVISIBLE);
        } else {
            bZoom.setVisibility(View.INVISIBLE);
            imageViewZoom.setVisibility(View.VISIBLE);
        }

        bZoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainActivity receives the note's stored fields as extras, reloaded through
                // IDnota.
                Intent intent = new Intent(mContext, MainActivity.class);

                NotaClass nota = new NotaClass();
                nota.Reset();
                nota.loadNota(mContext, IDnota, nota, FILEQNOT);

                intent.putExtra("NotificationID", IDnota);
                intent.putExtra("channelID", nota.ChannelID);
                intent.putExtra("Titolo", nota.Titolo);
                intent.putExtra("Testo", nota.Testo);
                intent.putExtra("Tipo", nota.Tipo);
                intent.putExtra("Allarme", nota.getAllarme());
                intent.putExtra("FlagNotifica", nota.FlagNotifica);

                mContext.startActivity(intent);

                dialog.dismiss();

                // METODI PER RIAPRIRE LA PAGINA
                ((Activity) mContext).finish();
            }
        });

        // Same view as bZoom: for an archived note, whose image shows instead, it takes no room.
        final Button bArchived = (Button) dialog.findViewById(R.id.butZoomArchive);

        if (imageViewZoom.getVisibility() == View.VISIBLE) bArchived.setVisibility(View.GONE);

        ImageButton ibShare = (ImageButton) dialog.findViewById(R.id.imgButShareZoom);
        ibShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the displayed text through a system chooser, with "QNot Memo" as the
                // subject.
                EditText etShare = (EditText) dialog.findViewById(R.id.editTextZoom);
                String Stesto = etShare.getText().toString();

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "QNot Memo");
                sendIntent.putExtra(Intent.EXTRA_TEXT, Stesto);
                sendIntent.setType("text/plain");
                mContext.startActivity(Intent.createChooser(sendIntent, mContext.getResources().getString(R.string.share_text)));
            }
        });

        dialog.show();
    }
}
