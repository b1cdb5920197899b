/*
 * Runs each user-facing job of the applet end to end through Harness. Each test sets parameters
 * and served lists, starts the applet, and drives it with synthetic mouse, key and action events.
 * It then checks the rows, header, tabs and buttons, along with the requests, documents and
 * statuses that the harness recorded. Each test gets a fresh Harness, and stop() disposes of it
 * afterwards, so no frame or server outlives a test.
 */
package app.listview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.Font;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;

/** One test a job, each through the applet as a page starts it. */
public class JobsTest {
    final Harness h = new Harness();

    @After
    public void stop() {
        h.stop();
    }

    @Test
    public void startShowsWhatTheParametersGive() throws Exception {
        // tabs begins with the index of the open tab, and menu begins with a word that gets no
        // button.
        h.param("title", "Hosts").param("links", "Help|help,Log|log").param("header", "Host:-1:1,Load:0:1")
                .param("tabs", "1,Hosts|hosts,Users|users").param("menu", "open,Graph|graph,Print|print")
                .param("bgcolor", "burgundy").param("fgcolor", "00FF00").param("selcolor", "bogus")
                .param("seltext", "yellow").param("font", "Serif,bold,16").param("rowheight", "30")
                .param("row1", "alpha|3;a").start();
        SortableHeader titleBar = h.field("linkBar");
        assertEquals("Hosts", titleBar.labels[0]);
        assertEquals(Arrays.asList("Help help", "Log log"), Harness.buttons(titleBar));
        assertArrayEquals(new String[] {"Host", "Load"}, h.header().labels);
        // The middle field of Load:0:1 becomes the column's numeric flag.
        assertEquals(0, h.list().columnNumeric[1]);
        assertEquals("Users", h.tabs().itemAt(1).caption);
        assertTrue(h.tabs().itemAt(1).isHighlighted());
        assertFalse(h.tabs().itemAt(0).isHighlighted());
        assertEquals(Arrays.asList("Graph graph", "Print print"), Harness.buttons(h.field("itemPanel")));
        ListView2 list = h.list();
        // burgundy is a known name and 00FF00 is hex for green; the unknown name bogus ends up as
        // (0,0,128).
        assertEquals(new Color(153, 0, 66), list.backgroundColor);
        assertEquals(Color.green, list.textColor);
        assertEquals(new Color(0, 0, 128), list.selectionColor);
        assertEquals(Color.yellow, list.backgroundColor2);
        assertEquals(new Font("Serif", Font.BOLD, 16), list.getFont());
        assertEquals(30, h.row(0).bounds.height);
    }

    @Test
    public void aPageLoadsItsRowsSortedUnderAHeaderFittingTheCells() throws Exception {
        h.hosts();
        // The request path is the url parameter with page=hosts appended.
        assertEquals("/list.cgi?page=hosts", h.requests.get(0));
        // HOSTS serves gamma, alpha, beta and delta, and the list shows them sorted by column 0.
        assertEquals(Arrays.asList("alpha", "beta", "delta", "gamma"), h.firstCells());
        SortableHeader header = h.header();
        ListView2 list = h.list();
        assertArrayEquals(new String[] {"Host", "Address", "Seen", "Load", "Proto"}, header.labels);
        assertSame(list.getParent(), header.getParent());
        assertTrue(header.getHeight() > 0 && header.getY() + header.getHeight() <= list.getY());
        int widest = list.getFontMetrics(list.getFont()).stringWidth("198.51.100.3");
        // Column 1 must be wider than its widest text, the address 198.51.100.3.
        assertTrue(list.columnSizes[1] > widest);
        for (int i = 0; i < 5; i++)
            assertTrue(header.columnWidths[i] >= list.columnSizes[i]);
    }

    @Test
    public void withoutAPageTheRowsComeFromTheParameters() throws Exception {
        h.param("header", "Name,Size").param("row1", "beta|2;  kb").param("row2", "#gone|9;kg")
                .param("row3", "alpha|1").param("row4", "gamma;kc").start();
        // Without a page the rows keep parameter order. #gone is dropped, beta's key is trimmed,
        // and alpha, which has no ';', gets an empty key.
        assertEquals(Arrays.asList("beta", "alpha", "gamma"), h.firstCells());
        assertEquals("kb", h.row(0).key);
        assertEquals("", h.row(1).key);
        // a row that leaves out a cell is measured and painted like the others
        assertTrue(h.header().columnWidths[0] >= h.list().columnSizes[0]);
        h.list().paint(new BufferedImage(500, 300, BufferedImage.TYPE_INT_RGB).getGraphics());
    }

    @Test
    public void aHeaderClickSortsByThatColumnAndASecondReverses() throws Exception {
        h.hosts();
        // Seen holds times: gamma 12:05A is 5 minutes, beta 11:59A is 719, delta 12:00P is 720 and
        // alpha 01:30P is 810, so ascending order gives gamma, beta, delta, alpha.
        h.clickColumn(2);
        assertEquals(Arrays.asList("gamma", "beta", "delta", "alpha"), h.firstCells());
        h.clickColumn(2);
        assertEquals(Arrays.asList("alpha", "delta", "beta", "gamma"), h.firstCells());
    }

    @Test
    public void aDragOnAHeaderEdgeResizesTheColumn() throws Exception {
        h.hosts();
        // Selects row 0 first, so the test can check that a resize clears the selection.
        h.clickRow(0, 0);
        SortableHeader header = h.header();
        int width = header.columnWidths[0];
        // A move 1 pixel inside column 0's right edge arms the resize; dragging 30 pixels right
        // and releasing there widens the column by 30.
        Harness.mouse(header, MouseEvent.MOUSE_MOVED, width - 1, 5, 0);
        Harness.mouse(header, MouseEvent.MOUSE_DRAGGED, width + 29, 5, 0);
        Harness.mouse(header, MouseEvent.MOUSE_RELEASED, width + 29, 5, 0);
        assertEquals(width + 30, header.columnWidths[0]);
        assertFalse(h.row(0).selected || h.row(0).hasBorder);
        // Rows hold the header's own width array, so a resize reaches every row.
        assertSame(header.columnWidths, h.row(0).columnWidths);
        // The offscreen image is one pixel wider than all the columns together.
        assertEquals(Arrays.stream(header.columnWidths).sum() + 1, h.list().offscreenImage.getWidth(null));
    }

    @Test
    public void aPopupChoiceReloadsTheListAndTheHeaderShowsIt() throws Exception {
        h.hosts();
        // In the next answer the Proto choices field holds 1 where it held -1.
        h.list("hosts", Harness.HOSTS.replace("-1,TCP/UDP", "1,TCP/UDP"));
        SortableHeader header = h.header();
        // A right-button press on column 4 arms the header's choice menu, and the choice is then
        // delivered straight to itemStateChanged.
        Harness.mouse(header, MouseEvent.MOUSE_PRESSED, h.columnX(4), 5, InputEvent.BUTTON3_MASK);
        Harness.onEventThread(() -> header.itemStateChanged(new ItemEvent(new CheckboxMenuItem("UDP"),
                ItemEvent.ITEM_STATE_CHANGED, "UDP", ItemEvent.SELECTED)));
        // start waited for two runs, and the reload adds a third.
        h.awaitRuns(3);
        // UDP is option 2 of TCP/UDP when counting from 1, so the request gets c4=2.
        assertEquals("/list.cgi?page=hosts&c4=2", h.requests.get(h.requests.size() - 1));
        assertEquals("UDP", header.labels[4]);
    }

    @Test
    public void aTabClickLoadsItsPageWithItsMenuInColumnZeroOrder() throws Exception {
        // The users list has an empty choices line, a menu line whose first word gets no button,
        // and rows served as bob, then ann.
        h.param("tabs", "0,Hosts|hosts,Users|users").list("users",
                "User:-1:1,Host:-1:1\n\nusers,Mail|mail,Graph|graph\n2\nbob|gamma;b;\nann|alpha;a;\n");
        h.hosts();
        // Sorting hosts by column 4 first shows that a new page still arrives in column 0 order.
        h.clickColumn(4);
        TabButton users = h.tabs().itemAt(1);
        Harness.mouse(h.tabs(), MouseEvent.MOUSE_PRESSED, users.bounds.y + users.bounds.height / 2, 8, 0);
        h.awaitRuns(3);
        assertEquals("/list.cgi?page=users", h.requests.get(h.requests.size() - 1));
        // Opening a tab puts its caption in the status.
        assertTrue(h.statuses.contains("Users"));
        assertEquals(Arrays.asList("ann", "bob"), h.firstCells());
        Container menu = h.field("itemPanel");
        assertEquals(Arrays.asList("Mail mail", "Graph graph"), Harness.buttons(menu));
        for (Component button : menu.getComponents())
            assertTrue(button.getX() >= 0);
        Component tabs = h.tabs();
        // The tab strip sits below the list and ends inside its parent.
        assertTrue(tabs.getHeight() > 0 && tabs.getY() >= h.list().getY() + h.list().getHeight());
        assertTrue(tabs.getY() + tabs.getHeight() <= tabs.getParent().getHeight());
    }

    @Test
    public void clicksAndArrowKeysSelectRowsInColours() throws Exception {
        h.hosts();
        h.clickRow(0, 0);
        assertArrayEquals(new int[] {0, -1, -1, -1}, h.slots());
        h.clickRow(2, InputEvent.CTRL_MASK);
        assertArrayEquals(new int[] {0, -1, 1, -1}, h.slots());
        // A shift-click on row 3 drops row 0, which frees slot 0 for row 3, while row 2 keeps slot
        // 1.
        h.clickRow(3, InputEvent.SHIFT_MASK);
        assertArrayEquals(new int[] {-1, -1, 1, 0}, h.slots());
        // VK_UP leaves only row 2 selected; VK_DOWN then moves the selection to row 3, which takes
        // the free slot 0.
        Harness.key(h.list(), KeyEvent.VK_UP);
        assertArrayEquals(new int[] {-1, -1, 1, -1}, h.slots());
        Harness.key(h.list(), KeyEvent.VK_DOWN);
        assertArrayEquals(new int[] {-1, -1, -1, 0}, h.slots());
    }

    @Test
    public void aWideListScrollsWithTheArrowKeysAndTheHeaderWithIt() throws Exception {
        // Three cells of 80 characters each make the rows wide enough to scroll sideways.
        String wide = "x".repeat(80);
        h.param("url", "list.cgi").param("page", "wide").list("wide",
                "A,B,C\n\n\n2\n" + wide + "|" + wide + "|" + wide + ";k1\nb|c|d;k2\n").start();
        int edge = h.header().columnWidths[0];
        // One right arrow scrolls 15 pixels.
        Harness.key(h.list(), KeyEvent.VK_RIGHT);
        assertEquals(15, h.list().offsetX);
        // The header scrolls along with the list: at offset 15, the point 7 pixels left of column
        // 0's edge lies 8 pixels inside column 1, so column 1 gets sorted.
        Harness.mouse(h.header(), MouseEvent.MOUSE_RELEASED, edge - 7, 5, 0);
        assertEquals(1, h.header().sortColumn);
        Harness.key(h.list(), KeyEvent.VK_LEFT);
        assertEquals(0, h.list().offsetX);
    }

    @Test
    public void buttonsOpenLinksBuiltFromTheSelection() throws Exception {
        h.param("target", "results").param("title", "T").param("links", "Help|manual=help")
                .param("menu", "open,Graph|graph,Print|print");
        h.hosts();
        String base = h.getDocumentBase().toString();
        // On start the applet opens blank.html in the target frame.
        assertEquals(base + "blank.html results", h.documents.get(0));
        // Rows 0 and 2 are alpha (key a) and delta (key d), and they take slots 0 and 1.
        h.list().setItemSelected(0, true, false, true);
        h.list().setItemSelected(2, true, false, true);
        Container menu = h.field("itemPanel");
        SortableHeader titleBar = h.field("linkBar");
        for (Component button : new Component[] {menu.getComponent(0), menu.getComponent(1), titleBar.getComponent(0)})
            assertTrue(h.app.action(new Event(button, Event.ACTION_EVENT, null), null));
        String link = base + "list.cgi?page=hosts&cmd=";
        // Graph and Help open in their own targets, while Print opens in _blank and also lists
        // rows 0 and 2.
        assertEquals(Arrays.asList(link + "graph&sel=a,0|d,1|&sort=64 results",
                link + "print&sel=a,0|d,1|&sort=64&rows=0_2 _blank",
                link + "help&sel=a,0|d,1|&sort=64 manual"), h.documents.subList(1, 4));
    }

    @Test
    public void aRowsIconFieldGivesItsIcons() throws Exception {
        // The third ';' field names the row's icon and, after a comma, its selected icon; both
        // rows naming dot.png get the same Image.
        h.param("url", "list.cgi").param("page", "p").list("p",
                "A\n\n\n3\na;a;dot.png,dotsel.png\nb;b;dot.png\nc;c\n").start();
        ListRow a = h.row(0);
        ListRow b = h.row(1);
        assertNotNull(a.icon);
        assertNotNull(a.selectedIcon);
        assertTrue(a.icon != a.selectedIcon);
        assertSame(a.icon, b.icon);
        assertNull(b.selectedIcon);
        assertNull(h.row(2).icon);
    }
}
