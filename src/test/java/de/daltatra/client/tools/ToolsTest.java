package de.daltatra.client.tools;

import static de.daltatra.client.StandInClient.client;
import static de.daltatra.client.base.StandIn.say;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daltatra.client.Client;
import de.daltatra.client.StandInClient;
import de.daltatra.client.base.StandIn;
import de.daltatra.client.tools.items.ToolTitledPanel;
import de.daltatra.client.util.KeyValueComboBoxModel;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.function.BooleanSupplier;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The tools as a user meets them: SelfClient against the stand-in server, which lists the tools
 * (typ 10000) and sends them their data; the puzzle tools are played by mouse and send their
 * score to the server (typ 55, read from the stand-in's log of what it receives).
 */
class ToolsTest {
    @RegisterExtension
    static StandInClient standIn = new StandInClient("Name=Alice");

    static void waitFor(BooleanSupplier cond) throws Exception {
        for (int i = 0; i < 300 && !cond.getAsBoolean(); i++)
            Thread.sleep(100);
        assertTrue(cond.getAsBoolean());
    }

    static boolean received(String msg) {
        return StandIn.lines.toString().contains("Alice " + msg);
    }

    @BeforeAll
    static void start() throws Exception {
        say("10000 \"Tools\" String[]{\"a;UserListTool\",\"a;TermineTool\",\"a;SuDoKuTool\","
                + "\"a;FluxTool\",\"a;SoloTool\",\"a;BBoxTool\",\"a;PresentTool\"} String[]{\"Users;10;200;10;10;o\",\"T;1;1;10;10;c\","
                + "\"S;1;1;10;10;c\",\"F;1;1;10;10;c\",\"W;1;1;10;10;c\",\"B;1;1;10;10;c\",\"P;1;1;10;10;c\"}");
        waitFor(() -> client.to.tools.containsKey("BBoxTool") && client.to.tools.containsKey("LastGameTool"));
        waitFor(() -> client.to.tools.containsKey("PresentTool")); // its thumbnail strip is missing (no art)
    }

    static String chat() {
        return ((javax.swing.text.JTextComponent) ((javax.swing.JScrollPane) Client.textArea).getViewport()
                .getView()).getText();
    }

    static void click(Component c, int x, int y) throws Exception {
        SwingUtilities.invokeAndWait(() -> ((BaseTool) c).mousePressed(
                new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, x, y, 1, false)));
    }

    @Test
    void listedToolShowsWhatTheServerSends() throws Exception {
        UserListTool ul = (UserListTool) client.to.tools.get("UserListTool");
        assertTrue(ul.isVisible());
        say("10002 \"UserListTool\" \"+\u00b0Alice\u00b0Titel\u00b0Tech\u00b0de\" \" \u00b0Bob\u00b0Gast\u00b0-\"");
        waitFor(() -> ul.colUp != null && ul.colUp.length == 2 && ul.colUp[1] != null); // the last one filled
        assertArrayEquals(new String[] {"Alice", "Bob"}, ul.nameUp);
        assertEquals(java.awt.Color.green, ul.colUp[0]);
        assertEquals("--", ul.langUp[1]);
        // the calendar's answer to a refused entry: the reason the server names, from its texts
        int lines = chat().length();
        say("10020 \"TermineTool\" 7");
        waitFor(() -> chat().substring(lines)
                .contains("-- Fehler: Termin ist voll."));
    }

    @Test
    void suDoKuNewGameSolveAndScore() throws Exception {
        SuDoKuTool t = (SuDoKuTool) client.to.tools.get("SuDoKuTool");
        // before the first game: placeholder givens, the strip below the grid starts a game
        assertTrue(t.fertig);
        click(t, 100, 250);
        assertFalse(t.fertig);
        int empty = 0;
        for (int v : t.vorgabe)
            if (v == 0)
                empty++;
        assertTrue(empty > 0);
        // candidates: striking all but one fixes the cell
        int p = 0;
        while (t.vorgabe[p] != 0)
            p++;
        t.user[p] = 1023;
        t.setFeldUsed(p % 9, p / 9, 4, false);
        assertEquals(4, t.ergebnis[p]);
        // the strip on an unfinished board shows the solution, no score
        click(t, 100, 250);
        assertTrue(t.fertig && !t.geschafft);
        int[] solution = t.ergebnis.clone();
        // a finished, correct board scores
        t.ergebnis = solution;
        t.fertig = false;
        click(t, 100, 250);
        assertTrue(t.geschafft);
        waitFor(() -> received("55 15 "));
    }

    @Test
    void fluxRowsMatchEndRoundsAndScoreAfterTheLast() throws Exception {
        FluxTool t = (FluxTool) client.to.tools.get("FluxTool");
        int[][] rows = {{1, 2, 1, 0}, {3, 3, 4, 2}, {1, 2, 1, 2}};
        for (int y = 0; y < 3; y++)
            for (int x = 0; x < 4; x++)
                t.feld[x][y] = rows[y][x];
        t.spiel = 1;
        t.moves = 10;
        assertFalse(t.checkMove(1, 1)); // neither row nor column of the empty cell
        click(t, 3 * 60 + 30, 60 + 30); // slides the 2 up: top and bottom rows match
        assertEquals(11, t.moves);
        assertEquals(0, t.spiel);
        waitFor(() -> received("55 13 11 "));
    }

    @Test
    void soloPairsTwoSumsAndScoresWhenALeftoverFillsUp() throws Exception {
        SoloTool t = (SoloTool) client.to.tools.get("SoloTool");
        click(t, 50, 10); // start
        assertFalse(t.ready);
        t.dice = new int[] {1, 2, 3, 4, 5};
        t.small[2] = 7;
        click(t, 50, 44 + 18 + 5); // sum 3
        click(t, 50, 44 + 7 * 18 + 5); // sum 9
        assertEquals(3, t.remain);
        click(t, 50, 10); // take it
        assertEquals(1, t.big[1]);
        assertEquals(1, t.big[7]);
        assertEquals(-400, t.score);
        assertTrue(t.ready);
        waitFor(() -> received("55 14 -400 "));
        t.big = new int[12];
        t.big[5] = 8;
        t.calcScore();
        assertEquals(90, t.score);
    }

    @Test
    void bBoxRaysAndScore() throws Exception {
        BBoxTool t = (BBoxTool) client.to.tools.get("BBoxTool");
        t.initFeld();
        int[][] balls = {{3, 3}, {6, 0}, {0, 7}, {7, 7}, {4, 6}};
        for (int[] b : balls)
            t.feld[b[0]][b[1]] = 1;
        click(t, 2 + 4 * 14 + 7, 7); // from the top into column 3: hit
        assertEquals(1, t.border[3]);
        click(t, 2 + 6 * 14 + 7, 7); // column 5, a ball diagonally ahead at the edge: reflected
        assertEquals(2, t.border[5]);
        click(t, 2 + 1 * 14 + 7, 7); // column 0 runs down to the ball in the corner: hit
        assertEquals(1, t.border[0]);
        // mark four balls and one empty cell, then score: 3 edge slots + 5 for the unmarked ball
        int[][] marks = {{3, 3}, {6, 0}, {0, 7}, {7, 7}, {1, 1}};
        for (int[] m : marks)
            click(t, 2 + (m[0] + 1) * 14 + 7, (m[1] + 1) * 14 + 7);
        assertEquals(5, t.anz);
        click(t, 50, 150);
        assertTrue(t.finished);
        waitFor(() -> received("55 35 8 "));
    }

    @Test
    void worldMapWithoutGamesShowsItsFirstLocationAndGuild() throws Exception {
        say("10001 \"Tools\" \"a;WorldMapTool\" \"M;1;1;10;10;c\"");
        // one location at 10,10 with id 5 and no games, and a guild there
        say("10000 \"WorldMapTool\" String[]{\"Ort\"} int[]{10250,5} String[]{\"Gilde\"} int[]{5} int[]{1,1,1}");
        waitFor(() -> client.to.tools.get("WorldMapTool") != null
                && "Ort".equals(((WorldMapTool) client.to.tools.get("WorldMapTool")).namen[0]));
        WorldMapTool t = (WorldMapTool) client.to.tools.get("WorldMapTool");
        SwingUtilities.invokeAndWait(() -> t.mouseMoved(
                new MouseEvent(t, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, 21, 36, 0, false)));
        assertEquals(0, t.showSelect);
        assertEquals("Gilde", t.bubbleText[t.bubbleH / 10 - 1]); // the last of its lines
    }

    @Test
    void listenToolSelectingAnEntryFillsTheFields() throws Exception {
        say("10001 \"Tools\" \"a;ListenTool\" \"L;1;1;10;10;c\"");
        say("10015 \"ListenTool\" String[]{\"Freunde\"} String[]{\"friends\"} String[]{\"friends\"} int[]{0}");
        say("10016 \"ListenTool\" String[][]{{\"Bob\",\"Kumpel\"}}");
        waitFor(() -> client.to.tools.get("ListenTool") != null
                && ((ListenTool) client.to.tools.get("ListenTool")).getList("friends") != null
                && ((ListenTool) client.to.tools.get("ListenTool")).getList("friends").getModel().getSize() == 1);
        ListenTool t = (ListenTool) client.to.tools.get("ListenTool");
        assertEquals(1, t.tabPane.getTabCount());
        SwingUtilities.invokeAndWait(() -> t.getList("friends").setSelectedIndex(0));
        assertEquals("Bob", t.edName.getText());
        assertTrue(t.btnDelete.isEnabled());
    }

    /** The calendar's organiser list: removing the selected last entry selects the new last one. */
    @Test
    void keyValueModelRemovingTheSelectedLastEntrySelectsTheOneBefore() {
        KeyValueComboBoxModel m = new KeyValueComboBoxModel(new int[] {1, 2}, new Object[] {"Ort", "Gilde"});
        JComboBox box = new JComboBox(m);
        m.setSelectedKey(2);
        m.removeKey(2);
        assertEquals("Ort", box.getSelectedItem());
    }

    /** A shown titled panel laid out without a title and given one later lays its content out below it. */
    @Test
    void titledPanelGivenATitleLaterIsLaidOutAgain() throws Exception {
        ToolTitledPanel p = new ToolTitledPanel("");
        JLabel child = new JLabel("x");
        p.add(child);
        JFrame f = new JFrame();
        f.add(p);
        SwingUtilities.invokeAndWait(() -> {
            f.setSize(300, 100);
            f.setVisible(true);
        });
        int y = child.getY();
        SwingUtilities.invokeAndWait(() -> p.setTitle("Spieler"));
        SwingUtilities.invokeAndWait(() -> {});
        assertTrue(child.getY() > y);
        f.dispose();
    }
}
