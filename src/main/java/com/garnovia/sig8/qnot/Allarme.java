/*
 * Keeps one alarm's day, month, year, hour, minute and an active flag, filled either from a
 * percent-separated string by set or field by field through the setters. getPromemoria writes the
 * same five-field string that set parses back, and getSveglia writes only hour and minute. Every
 * show and get method returns an empty string while the alarm is inactive, so callers can test the
 * result for emptiness.
 */
package com.garnovia.sig8.qnot;

import android.content.Context;

/**
 * Holds the date and time of a note alarm; mm is zero-based like Calendar months, so it is shown
 * as mm+1 and saved as it is, as in NotaClass.
 */
public class Allarme {

    public Integer mn;
    public Integer hh;
    public Integer yy;
    public Integer mm;
    public Integer dd;
    public boolean attivo = false; // attivare qui l'allarme significa attivarlo di default sempre

    public void Reset () {
        mn = 0;
        hh = 0;
        yy = 0;
        mm = 0;
        dd = 0;
        attivo = false;
    }

    /**
     * The flag is set before parsing, so it holds even if parsing fails. Parsing stops at the
     * first missing or non-numeric field: earlier fields keep their new values and later ones keep
     * what they held before. For example, "5%2%2024%9%30" gives dd 5, mm 2, yy 2024, hh 9, mn 30.
     */
    public void set(String allarme, Boolean isAttivo) {
        attivo = isAttivo;
        String[] A = allarme.split("%");
        try {
            dd = Integer.parseInt(A[0]);
            mm = Integer.parseInt(A[1]);
            yy = Integer.parseInt(A[2]);
            hh = Integer.parseInt(A[3]);
            mn = Integer.parseInt(A[4]);
        } catch (Exception e) {}
    }

    /**
     * Stores only hour and minute and leaves the date fields as they were, and Show relies on the
     * day field to choose between a reminder and a wake-up alarm.
     */
    public void setSveglia (Integer ddf, Integer mmf, Integer yyf, Integer hhf, Integer mnf){
        hh = hhf;
        mn = mnf;
        attivo = true;
    }
    public void setPromemoria (Integer ddf,Integer mmf,Integer yyf,Integer hhf, Integer mnf) {
        dd = ddf;
        mm = mmf;
        yy = yyf;
        hh = hhf;
        mn = mnf;
        attivo=true;
    }
    /**
     * Unlike setOrario and setPromemoria, this leaves attivo unchanged.
     */
    public void setData (Integer ddf,Integer mmf,Integer yyf) {
        dd = ddf;
        mm = mmf;
        yy = yyf;
    }
    public void setOrario(Integer hhf,Integer mnf) {
        hh = hhf;
        mn = mnf;
        attivo=true;
    }
    public void attivaSveglia(boolean isAttivo) {
        attivo = isAttivo;
    }
    public String showPromemoria() {
        String showAllarme="";
        if (attivo) {
            showAllarme = "PROMEMORIA il " + String.format("%02d/%02d/%d alle ", dd, mm+1, yy);
            showAllarme = showAllarme + String.format("%02d:%02d", hh, mn);
        }
        return showAllarme;
    }
    public String showPromemoria(Context contest) {
        String showAllarme="";
        if (attivo) {
            // yy%100 keeps only the last two digits, so 2024 shows as 24, while 2005 shows as 5
            // because %d does not pad.
            Integer yyAA = yy%100;
            showAllarme = contest.getString(R.string.reminder_on) + String.format("%02d/%02d/%d "+contest.getString(R.string.at_string), dd, mm+1, yyAA);
            showAllarme = showAllarme + String.format("%02d:%02d", hh, mn);
        }
        return showAllarme;
    }
    public String showSveglia() {
        String showAllarme="";
        if (attivo) {
            showAllarme = "Sveglia alle " + String.format("%02d:%02d", hh, mn);
        }
        return showAllarme;
    }
    public String showSveglia(Context contest) {
        String showAllarme="";
        if (attivo) {
            showAllarme = contest.getString(R.string.alarm_on) + String.format("%02d:%02d", hh, mn);
        }
        return showAllarme;
    }
    public String Show() {
        String showAllarme="";
        if (attivo) {
            // A nonzero day marks a dated reminder; with dd still 0, as after Reset, only the time
            // is shown as a wake-up alarm.
            if (dd != 0) {
                showAllarme = "PROMEMORIA il " + String.format("%02d/%02d/%d alle ", dd, mm+1, yy);
            } else {
                showAllarme = "SVEGLIA alle ";
            }
            showAllarme = showAllarme + String.format("%02d:%02d", hh, mn);
        }
        return showAllarme;
    }
    public String Show(Context contest) {
        String showAllarme="";
        if (attivo) {
            if (dd != 0) {
                Integer yyAA = yy%100;
                showAllarme = contest.getString(R.string.reminder_on) + String.format("%02d/%02d/%d "+contest.getString(R.string.at_string), dd, mm+1, yyAA);
            } else {
                showAllarme = contest.getString(R.string.alarm_on);
            }
            showAllarme = showAllarme + String.format("%02d:%02d", hh, mn);
        }
        return showAllarme;
    }
    public String getSveglia() {
        String a = "";
        if (attivo) {
            a = Integer.toString(hh) + "%" + Integer.toString(mn);
        }
        return a;
    }
    public String getPromemoria() {
        String a = "";
        if (attivo) {
            // Writes mm as it is, which set() reads back unchanged.
            a = Integer.toString(dd)+"%"+Integer.toString(mm)+"%"+Integer.toString(yy)+"%";
            a = a + Integer.toString(hh) + "%" + Integer.toString(mn);
        }
        return a;
    }
}
