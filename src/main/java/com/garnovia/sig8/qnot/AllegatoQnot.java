/*
 * Checks whether a note's text begins with the attachment marker "<!ALLEGATO!>".
 */
package com.garnovia.sig8.qnot;

import android.content.Context;

public class AllegatoQnot {

    Context context;

    AllegatoQnot(Context context){
        this.context=context;
    }

    public Boolean isAllegato(String testoNota) {
        Boolean isAllegato=false;
        try {
            // Text shorter than twelve characters makes substring throw, which is caught and
            // leaves the result false.
            String header = testoNota.substring(0, 12);
            if (header.equals("<!ALLEGATO!>")) {
                isAllegato = true;
            }
        }catch (Exception e) {}
        return  isAllegato;
    }

}
