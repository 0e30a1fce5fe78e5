/*
 * Plain JUnit tests, run without Robolectric, of ListaQnot's decoding and of two rules from
 * NotaClass and Allarme. The shared list spesa holds two open items around one <!X!> item, so
 * every decode is also checked to drop the closed one.
 */
package com.garnovia.sig8.qnot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The list format's rules, which the widget, the adapters and the reminder screen show notes
 * through, and the alarm comparison that a changed wake-up time rests on.
 */
public class ListaQnotTest {

    final ListaQnot lista = new ListaQnot();
    final String spesa = "<!LISTA!><!O!>milk<!LISTA!><!X!>eggs<!LISTA!><!O!>bread";

    @Test
    public void plainTextComesBackUnchangedFromEveryDecode() {
        assertFalse(lista.isLista("milk, bread"));
        assertEquals("milk, bread", lista.decodeList("milk, bread"));
        assertEquals("milk, bread", lista.decodeList("milk, bread", 80));
        assertEquals("milk\nbread", lista.decodeListFormatted("milk\nbread"));
    }

    @Test
    public void listsKeepOnlyTheOpenItems() {
        assertTrue(lista.isLista(spesa));
        assertEquals("milk, bread", lista.decodeList(spesa));
        assertEquals("- milk\n- bread", lista.decodeListFormatted(spesa));
    }

    @Test
    public void decodeWithMaxCutsLongTextsOnly() {
        assertEquals("milk, bread", lista.decodeList(spesa, 11));
        // Decoded, spesa is "milk, bread", 11 characters: a max of 11 cuts nothing, while a max of
        // 5 keeps "milk," and adds "...".
        assertEquals("milk,...", lista.decodeList(spesa, 5));
        assertEquals("abcde...", lista.decodeList("abcdefgh", 5));
    }

    @Test
    public void compareDateTimeComparesValues() {
        NotaClass a = new NotaClass();
        NotaClass b = new NotaClass();
        a.Reset();
        b.Reset();
        a.InsertNota("QNot", "1", "", "", "PROMEMORIA", 5, 1, 2030, 7, 5, "SI", "");
        b.InsertNota("QNot", "2", "", "", "PROMEMORIA", 5, 1, 2030, 7, 5, "SI", "");
        // Same type, date and time under different ids gives false, so ids play no part in the
        // comparison.
        assertFalse(a.compareDateTime(a, b));
        b.InsertNota("QNot", "2", "", "", "PROMEMORIA", 5, 1, 2031, 7, 5, "SI", "");
        assertTrue(a.compareDateTime(a, b));
        // Only the type differs here, and that alone gives true.
        b.InsertNota("QNot", "2", "", "", "SVEGLIA", 5, 1, 2030, 7, 5, "SI", "");
        assertTrue(a.compareDateTime(a, b));
    }

    @Test
    public void promemoriaStringReadsBackTheSameDate() {
        Allarme scritto = new Allarme();
        scritto.Reset();
        scritto.setPromemoria(5, 1, 2030, 7, 5);
        Allarme letto = new Allarme();
        // The string from getPromemoria read back with set must show the same alarm as the
        // original.
        letto.set(scritto.getPromemoria(), true);
        assertEquals(scritto.Show(), letto.Show());
    }
}
