/*
 * Binds QnotDataModel items to rows of the qnot_row_item layout for a list view, keeping each
 * row's child views in a holder stored as the row's tag. Each bind does the following: shows the
 * decoded text and ID, picks a type icon from the item's type, text and flag, shows or clears the
 * attach image according to a key in the SIG8QNOT preferences, and stripes the background by
 * position. A caller can set posItemColor to have one row painted yellow on its next bind.
 */
package com.garnovia.sig8.qnot;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The adapter registers itself as the click listener of every row's type image.
 */
public class QnotCustomAdapter extends ArrayAdapter<QnotDataModel> implements View.OnClickListener{

    /**
     * Preferences file name that both adapters open with mode 0, so they read and write the same
     * keys.
     */
    final String FILEQNOT = "SIG8QNOT";
    public SharedPreferences SPnot;
    public SharedPreferences.Editor EditSPnot;

    private ArrayList<QnotDataModel> dataSet;
    Context mContext;
    /**
     * Position to paint yellow once; -1 matches no row, since positions start at 0.
     */
    public Integer posItemColor = -1;

    // View lookup cache
    private static class ViewHolder {
        TextView txtText;
        TextView txtID;
        ImageView info;
        TextView txtType;
        ImageView attach;
    }

    public QnotCustomAdapter(ArrayList<QnotDataModel> data, Context context) {
        super(context, R.layout.qnot_row_item, data);
        this.dataSet = data;
        mContext=context;

        SPnot = context.getSharedPreferences(FILEQNOT, 0);
        EditSPnot = SPnot.edit();
    }

    private int lastPosition = -1;

    @Override
    public void onClick(View v) {

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        QnotDataModel dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        // No view types are declared here, so a recycled convertView can come from any row. Each
        // branch below must therefore set or clear every view it touches.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.qnot_row_item, parent, false);

            viewHolder.txtText = (TextView) convertView.findViewById(R.id.TestoNota);
            viewHolder.txtID = (TextView) convertView.findViewById(R.id.IDnota);
            viewHolder.info = (ImageView) convertView.findViewById(R.id.ImgNota);
            viewHolder.attach = (ImageView) convertView.findViewById(R.id.imgRowAttach);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        lastPosition = position;

        // Runs on every bind, so a tablet always gets size 20 whatever the reused view held.
        if (mContext.getResources().getBoolean(R.bool.isTablet)) {
            viewHolder.txtText.setTextSize(20);
        }

        ListaQnot Lqnot = new ListaQnot();
        viewHolder.txtText.setText(Lqnot.decodeList(dataModel.getText()));

        // The else clears the drawable so a recycled row does not keep the attach icon of the note
        // it showed before.
        if (this.haAllegato(dataModel.getID())) {
            viewHolder.attach.setImageDrawable(mContext.getDrawable(R.drawable.allegato_little));
        } else {
            viewHolder.attach.setImageDrawable(null);
        }

        viewHolder.txtID.setText(dataModel.getID());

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

        // Applied after the stripe so it wins. It is reset at once, so the next bind of that row,
        // for example after scrolling, shows the normal stripe.
        if (position == posItemColor) {
            convertView.setBackgroundColor(Color.YELLOW);
            posItemColor = -1;
        }

        return convertView;
    }

    /**
     * True when the preferences hold a non-empty string under "A" plus the ID. For example, ID "7"
     * reads key "A7"; a missing key returns the default "" and so gives false.
     */
    public Boolean haAllegato(String ID) {

        String pos = SPnot.getString("A" + ID, "");
        if (pos.equals("")) {
            return false;
        } else {
            return true;
        }
    }

}
