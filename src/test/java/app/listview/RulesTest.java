/*
 * Checks the rules the jobs rest on: time and address parsing, sort types per column, reuse of
 * colour slots, the link parts built from the selection, overlapping tabs, and how a bad count
 * line or font size is handled. Most tests start the applet through Harness and then call
 * ListView2 directly.
 */
package app.listview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Event;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;

/** The rules that the jobs rest on. */
public class RulesTest {
    final Harness h = new Harness();

    @After
    public void stop() {
        h.stop();
    }

    @Test
    public void timeOfDayTakesTwelveAAsMidnightAndAddsTwelveHoursToP() {
        // 12A counts as hour 0, and P adds 12 hours unless the hour is 12.
        assertEquals(0, ListRow.parseTimeMinutes("12:00A"));
        assertEquals(11 * 60 + 59, ListRow.parseTimeMinutes("11:59A"));
        assertEquals(12 * 60 + 5, ListRow.parseTimeMinutes("12:05P"));
        assertEquals(13 * 60 + 30, ListRow.parseTimeMinutes("01:30P"));
    }

    @Test
    public void ipv4KeysAreNumbersAndAMalformedAddressIsMinusOne() {
        assertEquals(((192L * 256 + 0) * 256 + 2) * 256 + 10, ListRow.ipToLong("192.0.2.10"));
        // Fewer than four parts, or any part that is not a number, gives -1.
        assertEquals(-1, ListRow.ipToLong("192.0.2"));
        assertEquals(-1, ListRow.ipToLong("192.0.x.1"));
    }

    @Test
    public void eachColumnSortsByItsOwnType() throws Exception {
        h.hosts();
        h.clickColumn(1);
        assertEquals(Arrays.asList("beta", "alpha", "delta", "gamma"), h.firstCells());
        // TCP sorts before UDP, and within each group the sort keeps the earlier order, so beta
        // stays before gamma and alpha before delta.
        h.clickColumn(4);
        assertEquals(Arrays.asList("beta", "gamma", "alpha", "delta"), h.firstCells());
    }

    @Test
    public void eightColourSlotsAreHandedOutAndAFreedOneIsReused() throws Exception {
        h.param("header", "N");
        for (int i = 1; i <= 10; i++)
            h.param("row" + i, "r" + i + ";k" + i);
        h.start();
        ListView2 list = h.list();
        for (int i = 0; i < 9; i++)
            list.setItemSelected(i, true, false, true);
        // There are only eight slots, so the ninth selected row gets none.
        assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5, 6, 7, -1, -1}, h.slots());
        list.setItemSelected(3, false, false, true);
        list.setItemSelected(9, true, false, true);
        // Deselecting row 3 frees slot 3, and row 9 takes it.
        assertArrayEquals(new int[] {0, 1, 2, -1, 4, 5, 6, 7, -1, 3}, h.slots());
    }

    @Test
    public void theSelectionsAddressPartsFollowItsSlotsUnlessTheSuffixHoldsOne() throws Exception {
        h.param("suffix", "&sel=all").param("menu", "open,Graph|graph").hosts();
        ListView2 list = h.list();
        assertEquals("", list.encodeColumns());
        assertEquals("", list.selectionKey());
        list.setItemSelected(3, true, false, true);
        list.setItemSelected(1, true, false, true);
        // Keys appear in selection order with their slots, gamma (g) then beta (b); selectionKey
        // lists the row indices in ascending order.
        assertEquals("g,0|b,1|", list.encodeColumns());
        assertEquals("1_3", list.selectionKey());
        java.awt.Container menu = h.field("itemPanel");
        h.app.action(new Event(menu.getComponent(0), Event.ACTION_EVENT, null), null);
        // The suffix already carries sel, so the link shows that in place of the selection.
        assertEquals(h.getDocumentBase() + "list.cgi?page=hosts&cmd=graph&sel=all&sort=64 _self",
                h.documents.get(h.documents.size() - 1));
    }

    @Test
    public void ofTwoOverlappingTabsTheOpenOneWinsElseTheLaterOne() throws Exception {
        h.param("tabs", "0,First|a,Second|b,Third|c").hosts();
        ListView tabs = h.tabs();
        // Two pixels into tab 1 is where it overlaps tab 0; the open tab wins, giving status First
        // and no reload.
        Harness.mouse(tabs, MouseEvent.MOUSE_PRESSED, tabs.itemAt(1).bounds.y + 2, 1, 0);
        assertEquals(Arrays.asList("First"), h.statuses);
        assertTrue(tabs.itemAt(0).isHighlighted());
        // Neither tab 1 nor tab 2 is open, so the later one, Third, wins and loads page c.
        Harness.mouse(tabs, MouseEvent.MOUSE_PRESSED, tabs.itemAt(2).bounds.y + 2, 1, 0);
        h.awaitRuns(3);
        assertEquals(Arrays.asList("First", "Third"), h.statuses);
        assertEquals("/list.cgi?page=c", h.requests.get(h.requests.size() - 1));
    }

    @Test
    public void aCountLineThatIsNotANumberIsSkipped() throws Exception {
        // The line many is skipped, and the next line, 2, is taken as the count.
        h.param("url", "list.cgi").param("page", "p").list("p", "A\n\n\nmany\n2\nx;k1\ny;k2\n").start();
        assertEquals(Arrays.asList("x", "y"), h.firstCells());
    }

    @Test
    public void aFontWithABadSizeTakesTwelvePoints() throws Exception {
        // big is not a number, so the size becomes 12.
        h.param("header", "A").param("font", "Serif,italic,big").start();
        assertEquals(new Font("Serif", Font.ITALIC, 12), h.list().getFont());
    }
}
