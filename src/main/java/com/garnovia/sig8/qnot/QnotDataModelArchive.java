/*
 * Holds one archived note's ID, text, type, flag, title, creation text and evidence value for the
 * archive adapter. Values are set only by the constructors.
 */
package com.garnovia.sig8.qnot;

public class QnotDataModelArchive {
    String text;
    String id;
    String type;
    String flagnotifica;
    String titolo;
    String created;
    String inevidenza;

    /**
     * The short form fills titolo and created with "" and inevidenza with "SI", so getters return
     * no null for these three.
     */
    public QnotDataModelArchive(String ID, String txt, String typ, String fnotifica) {
        this.text = txt;
        this.type = typ;
        this.id = ID;
        this.flagnotifica = fnotifica;
        this.titolo = "";
        this.created = "";
        this.inevidenza = "SI";
    }

    /**
     * Every value is taken as given, including null.
     */
    public QnotDataModelArchive(String ID, String txt, String typ, String fnotifica, String titolo, String created, String evidenza) {
        this.text = txt;
        this.type = typ;
        this.id = ID;
        this.flagnotifica = fnotifica;
        this.titolo = titolo;
        this.created = created;
        this.inevidenza = evidenza;
    }

    public String getText() {
        return this.text;
    }

    public String getTitolo() {
        return this.titolo;
    }

    public String getType() {
        return this.type;
    }

    public String getID() {
        return this.id;
    }

    public String getCreated() {
        return this.created;
    }

    public String getInEvidenza() {
        return this.inevidenza;
    }

    /**
     * True only for the exact string "SI"; "si" or "NO" give false. The archive adapter's checkbox
     * goes by ListaArchivioID, not by this value.
     */
    public Boolean isInEvidenza() {
        if (this.inevidenza.equals("SI")) {
            return true;
        } else {
            return false;
        }
    }

    public String getFlagnotifica() {
        return this.flagnotifica;
    }

    /**
     * Same rule as QnotDataModel: true only for a "<!LISTA!>" prefix, and false when the text is
     * too short or null and substring throws.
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
