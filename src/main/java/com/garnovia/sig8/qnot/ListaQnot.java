package com.garnovia.sig8.qnot;

/**
 * Reads the to-do list format "<!LISTA!><!O!>item<!LISTA!><!O!>item..." for the widget, the
 * adapters and the reminder screen. A text that is not a list comes back unchanged from every
 * decode, so plain notes can be shown through it too.
 */
public class ListaQnot {

    NotificationClass nc = new NotificationClass();

    public Boolean isLista(String testo) {
        return nc.isLista(testo);
    }

    /**
     * The open items joined by ", ", as in the notification summary.
     */
    public String decodeList(String testo) {
        if (!isLista(testo)) return testo;
        return nc.decodeList(testo);
    }

    /**
     * As decodeList, cut to max characters plus "..." when longer.
     */
    public String decodeList(String testo, int max) {
        String d = decodeList(testo);
        if (d.length() > max) d = d.substring(0, max) + "...";
        return d;
    }

    /**
     * One open item a line, each as "- item", the form of the notification's inbox lines.
     */
    public String decodeListFormatted(String testo) {
        if (!isLista(testo)) return testo;
        String righe = "";
        for (String voce : testo.split("<!LISTA!>")) {
            if (voce.startsWith("<!O!>")) {
                if (!righe.equals("")) righe = righe + "\n";
                righe = righe + "- " + voce.replace("<!O!>", "");
            }
        }
        return righe;
    }
}
