package app.listview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.After;
import org.junit.Test;

/** One test a job, each through the applet as a page starts it. */
public class JobsTest {
    static final String HOSTS = "Host:-1:1,Address:-1:0,Seen:-1:4,Load:0:1,Proto:-1:1\n"
            + "-;-;-;-;-1,TCP/UDP\n\n4\n"
            + "gamma|198.51.100.3|01:30P|88|TCP;g;\n"
            + "alpha|192.0.2.10|12:05A|42|UDP;a;\n"
            + "beta|192.0.2.9|11:59A|7|TCP;b;\n"
            + "delta|192.0.2.100|12:00P|15|UDP;d;\n";

    private final Harness h = new Harness();

    @After
    public void stop() {
        h.stop();
    }

    private Harness hosts() throws Exception {
        return h.param("url", "list.cgi").param("header", "Host").param("page", "hosts").list("hosts", HOSTS).start();
    }

    @Test
    public void aPageLoadsItsRowsSortedWithTheHeaderFittingTheCells() throws Exception {
        hosts();
        assertEquals(Arrays.asList("alpha", "beta", "delta", "gamma"), h.firstCells());
        SortableHeader header = h.field("tileView");
        ListView2 list = h.list();
        assertArrayEquals(new String[] {"Host", "Address", "Seen", "Load", "Proto"}, header.labels);
        int widest = list.getFontMetrics(list.getFont()).stringWidth("198.51.100.3");
        assertTrue(list.columnSizes[1] > widest);
        for (int i = 0; i < 5; i++)
            assertTrue(header.columnWidths[i] >= list.columnSizes[i]);
        assertEquals("/list.cgi?page=hosts", h.requests.get(0));
    }
}
