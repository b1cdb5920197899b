/*
 * Drives LstVwApp end to end for the JUnit tests. start() serves the registered lists from an
 * HttpServer on a free local port, makes this object the applet's stub and context, shows the
 * applet in a Frame, calls init() and start(), and then blocks until the applet's threads report
 * their runs. Tests then inject mouse and key events on the AWT event thread and read the applet's
 * private parts by reflection. The params must be filled before start(), while a list may be
 * replaced later to change the next answer. The request, document and status lists fill from the
 * server's and the applet's threads, so they are synchronized.
 */
package app.listview;

import com.sun.net.httpserver.HttpServer;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Hosts an LstVwApp as a browser would: its parameters, a Frame, and a list
 * server on 127.0.0.1 that answers page=P with lists.get(P) and records what
 * it is asked; showDocument and showStatus are recorded too.
 */
@SuppressWarnings("removal")
class Harness implements AppletStub, AppletContext {
    /** The applet, counting the runs of its loader and worker threads. */
    static class App extends LstVwApp {
        /**
         * Guarded by the App's own monitor; awaitRuns reads it while holding that monitor.
         */
        int runs;

        /**
         * The count goes up only after super.run() returns, so a run that ends in an exception is
         * never counted and awaitRuns waits out its timeout.
         */
        public void run() {
            super.run();
            synchronized (this) {
                runs++;
                // Wakes awaitRuns at once instead of at its next 100 ms poll.
                notifyAll();
            }
        }
    }

    static final String HOSTS = "Host:-1:1,Address:-1:0,Seen:-1:4,Load:0:1,Proto:-1:1\n"
            + "-;-;-;-;-1,TCP/UDP\n\n4\n"
            + "gamma|198.51.100.3|12:05A|88|TCP;g;\n"
            + "alpha|192.0.2.10|01:30P|42|UDP;a;\n"
            + "beta|192.0.2.9|11:59A|7|TCP;b;\n"
            + "delta|192.0.2.100|12:00P|15|UDP;d;\n";

    final Map<String, String> params = new HashMap<>();
    final Map<String, String> lists = new HashMap<>();
    /**
     * The server's handler thread and the applet's threads write these while tests read them,
     * hence the synchronized wrappers.
     */
    final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    final List<String> documents = Collections.synchronizedList(new ArrayList<>());
    final List<String> statuses = Collections.synchronizedList(new ArrayList<>());
    final App app = new App();
    private HttpServer server;
    private Frame frame;

    Harness param(String name, String value) {
        params.put(name, value);
        return this;
    }

    Harness list(String page, String text) {
        lists.put(page, text);
        return this;
    }

    /** Serves the lists, shows the applet, init()s it and waits for its first list. */
    Harness start() throws Exception {
        // Port 0 lets the system choose a free port, and codeBase() reads back the bound one.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // String.valueOf turns a missing query into the text "null", which the regex leaves as
            // it is, so such a request gets any list registered under "null".
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            requests.add(exchange.getRequestURI().toString());
            // Takes the value of page only when the query begins with page=: page=hosts&c4=2 gives
            // hosts, but c4=2&page=hosts would be looked up whole.
            String page = query.replaceAll("^page=([^&]*).*$", "$1");
            byte[] body = lists.getOrDefault(page, "").getBytes("UTF-8");
            // -1 tells HttpServer there is no body, which is what an unknown page gets; 0 would
            // mean a chunked body.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The stub must be set before init(), which reads the parameters through it.
        app.setStub(this);
        frame = new Frame();
        frame.add(app);
        frame.setSize(500, 300);
        frame.setVisible(true);
        app.init();
        // Lays out whatever init() added to the frame, which is already showing.
        frame.validate();
        app.start();
        // A page parameter starts a fetch, so two runs are awaited in that case and one otherwise.
        return awaitRuns(params.containsKey("page") ? 2 : 1);
    }

    /** Waits until the applet's threads have finished n runs in all. */
    Harness awaitRuns(int n) throws Exception {
        synchronized (app) {
            // Gives up after ten seconds without failing, which leaves the tests' assertions to
            // catch a run that never finished.
            long end = System.currentTimeMillis() + 10000;
            while (app.runs < n && System.currentTimeMillis() < end)
                app.wait(100);
        }
        // invokeAndWait on an empty task returns only after every event queued before it,
        // including those posted by the applet's threads, has been handled.
        onEventThread(() -> { });
        return this;
    }

    void stop() {
        // Either may be null when start() was never reached or failed early.
        if (frame != null)
            frame.dispose();
        if (server != null)
            server.stop(0);
    }

    static void onEventThread(Runnable r) throws Exception {
        EventQueue.invokeAndWait(r);
    }

    static void dispatch(Component c, AWTEvent e) throws Exception {
        // Hands the event straight to the component on the event thread, so the call returns once
        // the component has handled it.
        onEventThread(() -> c.dispatchEvent(e));
    }

    static void mouse(Component c, int id, int x, int y, int modifiers) throws Exception {
        dispatch(c, new MouseEvent(c, id, System.currentTimeMillis(), modifiers, x, y, 1, false));
    }

    static void key(Component c, int code) throws Exception {
        dispatch(c, new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
    }

    /** A private field of the applet, as the applet holds it. */
    @SuppressWarnings("unchecked")
    <T> T field(String name) throws Exception {
        // Looked up on LstVwApp because App declares none of these fields, and getDeclaredField
        // does not search superclasses.
        Field f = LstVwApp.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(app);
    }

    ListView2 list() throws Exception {
        return field("viewer");
    }

    SortableHeader header() throws Exception {
        return field("header");
    }

    /** The tab strip, found beside the list as init places it. */
    ListView tabs() throws Exception {
        // Returns the first ListView among the list's siblings, or null if there is none.
        for (Component c : list().getParent().getComponents())
            if (c instanceof ListView)
                return (ListView) c;
        return null;
    }

    ListRow row(int i) throws Exception {
        return (ListRow) list().items.elementAt(i);
    }

    /** The rows' first cells, in list order. */
    List<String> firstCells() throws Exception {
        List<String> cells = new ArrayList<>();
        for (Object row : list().items)
            cells.add(((ListRow) row).cells[0]);
        return cells;
    }

    Harness hosts() throws Exception {
        return param("url", "list.cgi").param("page", "hosts").list("hosts", HOSTS).start();
    }

    /** The labels and tags of a panel's buttons. */
    static List<String> buttons(Container panel) {
        List<String> found = new ArrayList<>();
        for (Component c : panel.getComponents())
            found.add(((TaggedButton) c).getLabel() + " " + ((TaggedButton) c).tag);
        return found;
    }

    /** A point on the header, inside the given column. */
    int columnX(int column) throws Exception {
        // Starts 6 pixels inside column 0, shifted left by the list's horizontal scroll, then adds
        // the widths of the earlier columns; e.g. column 2 with widths 80 and 120 and no scroll
        // gives 206.
        int x = 6 - list().offsetX;
        for (int i = 0; i < column; i++)
            x += header().columnWidths[i];
        return x;
    }

    void clickColumn(int column) throws Exception {
        mouse(header(), MouseEvent.MOUSE_RELEASED, columnX(column), 5, 0);
    }

    void clickRow(int row, int modifiers) throws Exception {
        // Aims 3 pixels into the row, so it needs every row to be as tall as row 0 and the list
        // not to be scrolled vertically.
        int y = row * row(0).bounds.height + 3;
        mouse(list(), MouseEvent.MOUSE_PRESSED, 5, y, modifiers);
        mouse(list(), MouseEvent.MOUSE_RELEASED, 5, y, modifiers);
    }

    /** Each row's colour slot, -1 where it is not selected. */
    int[] slots() throws Exception {
        int[] slots = new int[list().items.size()];
        for (int i = 0; i < slots.length; i++)
            slots[i] = row(i).selected ? row(i).colorIndex : -1;
        return slots;
    }

    // AppletStub
    public boolean isActive() { return true; }
    /**
     * The document base is the code base, so relative links the applet builds resolve under the
     * test server's root.
     */
    public URL getDocumentBase() { return codeBase(); }
    public URL getCodeBase() { return codeBase(); }
    public String getParameter(String name) { return params.get(name); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { }

    private URL codeBase() {
        try {
            // Needs start() first. Before it, server is null, and that NullPointerException comes
            // out as an IllegalStateException, just as a malformed URL would.
            return new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // AppletContext
    public AudioClip getAudioClip(URL url) { return null; }
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
    public java.applet.Applet getApplet(String name) { return null; }
    public Enumeration<java.applet.Applet> getApplets() { return null; }
    /**
     * A call without a target is recorded as _self, so tests can compare every document as its URL
     * plus its target.
     */
    public void showDocument(URL url) { showDocument(url, "_self"); }
    public void showDocument(URL url, String target) { documents.add(url + " " + target); }
    public void showStatus(String status) { statuses.add(status); }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return null; }
}
