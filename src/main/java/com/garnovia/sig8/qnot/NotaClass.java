/*
 * Holds one note and moves it between three forms: a "%"-joined alarm string of day, month, year,
 * hour and minute; an Android Bundle; and a "_<!>_"-joined record kept in SharedPreferences under
 * the note's ID, next to a "ListaID" index of IDs. The InsertNota overloads fill the object either
 * by splitting an alarm string or by joining separate date parts. saveNote writes a record that
 * loadNota reads back through Reset and then InsertNota. The month part is used as a zero-based
 * Calendar month, while the creation date string carries a one-based month.
 */
package com.garnovia.sig8.qnot;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * Methods taking a NotaClass parameter (compareDateTime, alarmCheck, saveNote, loadNota) read or
 * fill that parameter, not this instance.
 */
public class NotaClass {

    public String ChannelID = "";
    public String NotificationID = "";
    public String Titolo = "" ;
    public String Testo = "" ;
    public String Tipo = "" ;
    public String Allarme = "" ;
    public String FlagNotifica = "SI" ;
    /**
     * These date parts are null on a new object until Reset, InsertNota or getBundle sets them;
     * getAllarme, getStrAllarme and alarmCheck unbox them.
     */
    public Integer dd ;
    public Integer mm ;
    public Integer yy ;
    public Integer hh ;
    public Integer mn ;
    /**
     * Null on a new object; the date-part InsertNota without a creation date calls equals on it,
     * so it must be non-null by then, as Reset makes it.
     */
    public String DataCreazione ;
    public String Allegato = "NO";
    public String pathAllegato = "";

    /**
     * loadNota calls this before InsertNota so that fields a record lacks, such as the attachment
     * fields or a missing creation date, do not keep values from an earlier note.
     */
    public void Reset () {
        ChannelID = "";
        NotificationID = "";
        Titolo = "" ;
        Testo = "" ;
        Tipo = "" ;
        Allarme = "";
        dd = 0;
        mm = 0;
        yy = 0;
        hh = 0;
        mn = 0;
        FlagNotifica = "SI";
        DataCreazione = "";
        Allegato = "NO";
        pathAllegato = "";
    }

    /**
     * Needs at least five "%" parts that parse as integers, otherwise an index or number-format
     * exception reaches the caller; leading zeros are accepted, so "07" gives 7.
     */
    public void InsertNota (String pChannelID, String pNotificationID, String pTitolo, String pTesto, String pTipo, String pAllarme, String pFlagNotifica) {
        ChannelID = pChannelID;
        NotificationID = pNotificationID;
        Titolo = pTitolo ;
        Testo = pTesto ;
        Tipo = pTipo ;
        Allarme = pAllarme;
        String[] imp = pAllarme.split("%");
        dd = Integer.parseInt(imp[0]);
        mm = Integer.parseInt(imp[1]);
        yy = Integer.parseInt(imp[2]);
        hh = Integer.parseInt(imp[3]);
        mn = Integer.parseInt(imp[4]);
        FlagNotifica = pFlagNotifica;
    }

    public void InsertNota (String pChannelID, String pNotificationID, String pTitolo, String pTesto, String pTipo, String pAllarme, String pFlagNotifica, String pDataCreazione) {
        ChannelID = pChannelID;
        NotificationID = pNotificationID;
        Titolo = pTitolo ;
        Testo = pTesto ;
        Tipo = pTipo ;
        Allarme = pAllarme;
        String[] imp = pAllarme.split("%");
        dd = Integer.parseInt(imp[0]);
        mm = Integer.parseInt(imp[1]);
        yy = Integer.parseInt(imp[2]);
        hh = Integer.parseInt(imp[3]);
        mn = Integer.parseInt(imp[4]);
        FlagNotifica = pFlagNotifica;
        DataCreazione = pDataCreazione;
    }

    /**
     * Allarme is joined without padding, so parts 3, 0, 10, 9, 5 give "3%0%10%9%5".
     */
    public void InsertNota (String pChannelID, String pNotificationID, String pTitolo, String pTesto, String pTipo, Integer _dd, Integer _mm, Integer _yy, Integer _hh, Integer _mn, String pFlagNotifica) {
        ChannelID = pChannelID;
        NotificationID = pNotificationID;
        Titolo = pTitolo ;
        Testo = pTesto ;
        Tipo = pTipo ;
        if (pTipo.equals("PROMEMORIA")){
            dd = _dd;
            mm = _mm;
            yy = _yy;
        }else{
            dd = _dd;
            mm = _mm;
            yy = _yy;
        }
        hh = _hh;
        mn = _mn;
        Allarme = Integer.toString(dd) + "%" + Integer.toString(mm) + "%" + Integer.toString(yy) + "%" + Integer.toString(hh) + "%" + Integer.toString(mn);
        FlagNotifica = pFlagNotifica;

        // Stamps today's date as day/month/year only when no creation date is set yet, using
        // MONTH+1 so the stored month is one-based.
        if (DataCreazione.equals("")) {
            final Calendar quando = Calendar.getInstance();
            quando.setTimeInMillis(System.currentTimeMillis());
            DataCreazione = Integer.toString(quando.get(Calendar.DAY_OF_MONTH));
            DataCreazione = DataCreazione + "/" + Integer.toString(quando.get(Calendar.MONTH)+1);
            DataCreazione = DataCreazione + "/" + Integer.toString(quando.get(Calendar.YEAR));
        }
    }

    /**
     * Same as the overload above, but the creation date is taken from the caller and never
     * stamped.
     */
    public void InsertNota (String pChannelID, String pNotificationID, String pTitolo, String pTesto, String pTipo, Integer _dd, Integer _mm, Integer _yy, Integer _hh, Integer _mn, String pFlagNotifica, String pDataCreazione) {
        ChannelID = pChannelID;
        NotificationID = pNotificationID;
        Titolo = pTitolo ;
        Testo = pTesto ;
        Tipo = pTipo ;
        if (pTipo.equals("PROMEMORIA")){
            dd = _dd;
            mm = _mm;
            yy = _yy;
        }else{
            dd = _dd;
            mm = _mm;
            yy = _yy;
        }
        hh = _hh;
        mn = _mn;
        Allarme = Integer.toString(dd) + "%" + Integer.toString(mm) + "%" + Integer.toString(yy) + "%" + Integer.toString(hh) + "%" + Integer.toString(mn);
        FlagNotifica = pFlagNotifica;
        DataCreazione = pDataCreazione;
    }

    /**
     * Rebuilt from the fields rather than returning Allarme, with the minute padded to two digits:
     * mn=5 ends in "%05", which InsertNota's parseInt reads back as 5.
     */
    public String getAllarme() {
        String a = Integer.toString(dd) + "%" + Integer.toString(mm) + "%" + Integer.toString(yy) + "%" + Integer.toString(hh) + "%" + String.format("%02d", mn);
        return a;
    }

    /**
     * NotificationID is read as an int and turned into a string, and ChannelID falls back to
     * "QNot"; DataCreazione and the attachment fields are not read, so they keep their previous
     * values.
     */
    public void getBundle(Bundle pNotaBundle) {
        ChannelID = pNotaBundle.getString("ChannelID","QNot");
        Titolo = pNotaBundle.getString("Titolo");
        Testo = pNotaBundle.getString("Testo");
        NotificationID = Integer.toString(pNotaBundle.getInt("NotificationID"));
        Tipo = pNotaBundle.getString("Tipo");
        String all = pNotaBundle.getString("Allarme");
        String []imp = all.split("%");
        dd = Integer.valueOf(imp[0]);
        mm = Integer.valueOf(imp[1]);
        yy = Integer.valueOf(imp[2]);
        hh = Integer.valueOf(imp[3]);
        mn = Integer.valueOf(imp[4]);
        FlagNotifica = pNotaBundle.getString("FlagNotifica");
    }

    public String getStrAllarme (Context _c) {
        String At = _c.getResources().getString(R.string.at_string);
        // Adds 1 to mm because mm holds the zero-based month that alarmCheck passes to
        // Calendar.set; for example mm=0 prints month 1.
        String a = Integer.toString(dd)+"/"+Integer.toString(mm+1)+"/"+Integer.toString(yy)+" "+At+Integer.toString(hh)+":"+String.format("%02d", mn);
        return a;
    }

    /**
     * Returns true when the notes differ in Tipo; for two SVEGLIA notes only hour and minute
     * count, for two PROMEMORIA notes all five parts count, and any other shared Tipo returns
     * false.
     */
    public Boolean compareDateTime (NotaClass n1, NotaClass n2) {
        Boolean ret = false;
        if (n1.Tipo.equals(n2.Tipo)){
            if (n1.Tipo.equals("SVEGLIA")){
                if (!n1.hh.equals(n2.hh) || !n1.mn.equals(n2.mn)) ret = true;
            }
            if (n1.Tipo.equals("PROMEMORIA")){
                if (!n1.hh.equals(n2.hh) || !n1.mn.equals(n2.mn) || !n1.dd.equals(n2.dd) || !n1.mm.equals(n2.mm) || !n1.yy.equals(n2.yy)) ret = true;
            }
        }else{
            ret = true;
        }
        return ret;
    }

    public Boolean alarmCheck (NotaClass _n) {
        Boolean ret = false;
        Calendar oggi = Calendar.getInstance();
        oggi.setTimeInMillis(System.currentTimeMillis());
        Calendar allarme = Calendar.getInstance();
        allarme.setTimeInMillis(System.currentTimeMillis());
        // clear() wipes the seconds and milliseconds that setTimeInMillis filled, since the
        // five-part set below leaves them untouched; the alarm moment therefore falls on a whole
        // minute.
        allarme.clear();
        allarme.set(_n.yy, _n.mm, _n.dd, _n.hh, _n.mn);

        // Only PROMEMORIA and SVEGLIA notes can report a past alarm; any other Tipo returns false.
        if (_n.Tipo.equals("PROMEMORIA")) if (allarme.before(oggi)) ret = true;
        if (_n.Tipo.equals("SVEGLIA")) if (allarme.before(oggi)) ret = true;

        return ret;
    }

    /**
     * ListaID is a string of "_<!>_"+ID entries. An ID is appended only when it is not already
     * one of the entries.
     */
    public void saveNote(Context _c, NotaClass _n, String UnicaNota) {
        // Mi creo l'oggetto condiviso
        SharedPreferences spref;
        SharedPreferences.Editor speditor;
        // UnicaNota names the preferences file, so ListaID and the note records live in whichever
        // file the caller chooses.
        spref = _c.getSharedPreferences(UnicaNota, Context.MODE_PRIVATE);
        speditor = spref.edit();
        // Recupero il vettore con gli ID delle alert
        String v = spref.getString("ListaID", "");

        // Creo il nuovo ID della notifica, lo aggiungo al vettore con gli altri ID
        if (!inLista(v, _n.NotificationID)) speditor.putString("ListaID", v + "_<!>_" + _n.NotificationID);

        // Ricostruisco l'oggetto SharedPreference per la nota corrente
        speditor.putString(_n.NotificationID, "");
        // Seven fields in this order, which loadNota splits back. A title or text that contains
        // "_<!>_" would shift the fields. The attachment fields are not written.
        String a = _n.ChannelID+"_<!>_"+_n.Titolo+"_<!>_"+_n.Testo+"_<!>_"+_n.Tipo+"_<!>_"+_n.getAllarme()+"_<!>_"+_n.FlagNotifica+"_<!>_"+_n.DataCreazione;
        // Replaces the empty value put just above in the same editor; at commit the last put for a
        // key is the one stored.
        speditor.putString(_n.NotificationID, a);

        // Salvo le modifiche
        speditor.commit();
    }

    /**
     * Fills _n instead of returning a note; an unknown ID yields a reset note whose Testo is
     * "<DELETED>", and any exception is swallowed, which can leave _n reset or only partly filled.
     */
    public void loadNota (Context _c, String _ID, NotaClass _n, String UnicaNota) {
        try {
            // Mi creo l'oggetto condiviso
            Context ctx = _c.getApplicationContext();
            SharedPreferences spref;
            spref = ctx.getSharedPreferences(UnicaNota, Context.MODE_PRIVATE);
            // Recupero la nota
            String Nota = spref.getString(_ID, "");
            if (Nota.equals("")){
                _n.Reset();
                _n.Testo = "<DELETED>";
            }else {
                // split drops trailing empty strings, so a record saved with an empty creation
                // date ends in a bare separator and yields six parts, which sends it to the
                // six-field branch below.
                String[] splitStr = Nota.split("_<!>_");
                // Valorizzo l'oggetto _n
                _n.Reset();
                try {
                    if (splitStr.length == 6) {
                        _n.InsertNota(splitStr[0], _ID, splitStr[1], splitStr[2], splitStr[3], splitStr[4], splitStr[5]);
                    }else{
                        _n.InsertNota(splitStr[0], _ID, splitStr[1], splitStr[2], splitStr[3], splitStr[4], splitStr[5],splitStr[6]);
                    }
                }catch (Exception e){
                    _n.InsertNota(splitStr[0], _ID, splitStr[1], splitStr[2], splitStr[3], splitStr[4],"SI");
                }
            }
        }catch (Exception e) {
        }
    }

    /**
     * True when id is one whole entry of a "_<!>_"+ID list, so 1 is not found in "_<!>_12".
     */
    public static boolean inLista(String lista, String id) {
        // The separator appended to lista lets the last entry match too: looking up 12 in
        // "_<!>_3_<!>_12" searches "_<!>_3_<!>_12_<!>_" and finds it.
        return (lista + "_<!>_").contains("_<!>_" + id + "_<!>_");
    }

    /**
     * Drops every whole entry id from a "_<!>_"+ID list; removing 1 leaves "_<!>_12" as it is.
     */
    public static String togliDaLista(String lista, String id) {
        // Pattern.quote makes the id literal, and the lookahead leaves the following separator in
        // place, so removing 3 from "_<!>_3_<!>_12" gives "_<!>_12".
        return lista.replaceAll("_<!>_" + Pattern.quote(id) + "(?=_<!>_|$)", "");
    }

    public String getCreated() {
        return DataCreazione;
    }

    /**
     * Overwrites any existing creation date with today's, in the same day/month/year form with a
     * one-based month.
     */
    public void setCreated() {
        final Calendar quando = Calendar.getInstance();
        quando.setTimeInMillis(System.currentTimeMillis());
        DataCreazione = Integer.toString(quando.get(Calendar.DAY_OF_MONTH));
        DataCreazione = DataCreazione + "/" + Integer.toString(quando.get(Calendar.MONTH)+1);
        DataCreazione = DataCreazione + "/" + Integer.toString(quando.get(Calendar.YEAR));
    }
}
