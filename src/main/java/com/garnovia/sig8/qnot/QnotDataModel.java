/*
 * Holds one note's ID, text, type, flag and optional title for the main list adapter. Values are
 * set only by the constructors.
 */
package com.garnovia.sig8.qnot;

public class QnotDataModel {
    String text;
    String id;
    String type;
    String flagnotifica;
    String titolo;

    /**
     * Leaves titolo null; the five-argument form sets it.
     */
    public QnotDataModel(String ID, String txt, String typ, String fnotifica) {
        this.text = txt;
        this.type = typ;
        this.id = ID;
        this.flagnotifica = fnotifica;
    }

    public QnotDataModel(String ID, String txt, String typ, String fnotifica, String titolo) {
        this.text = txt;
        this.type = typ;
        this.id = ID;
        this.flagnotifica = fnotifica;
        this.titolo = titolo;
    }

    public String getText() {
        return this.text;
    }

    public String getTitolo() {
        return this.titolo;
    }

    public String getType() {
        return  type;
    }

    public String getID() {
        return  id;
    }

    public String getFlagnotifica() {
        return flagnotifica;
    }

    /**
     * True only when the text's first nine characters are "<!LISTA!>". For example,
     * "<!LISTA!>milk" gives true. Text shorter than nine characters, or null, makes substring
     * throw, and the catch returns false.
     */
    public Boolean isList() {
        try {
            String txt = this.text.substring(0, 9);
            if (txt.equals("<!LISTA!>")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }
}
