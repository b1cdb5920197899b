package app.listview;

import com.sun.net.httpserver.HttpServer;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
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
        int runs;

        public void run() {
            super.run();
            synchronized (this) {
                runs++;
                notifyAll();
            }
        }
    }

    final Map<String, String> params = new HashMap<>();
    final Map<String, String> lists = new HashMap<>();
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
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            requests.add(exchange.getRequestURI().toString());
            String page = query.replaceAll("^page=([^&]*).*$", "$1");
            byte[] body = lists.getOrDefault(page, "").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        app.setStub(this);
        frame = new Frame();
        frame.add(app);
        frame.setSize(500, 300);
        frame.setVisible(true);
        app.init();
        frame.validate();
        app.start();
        return awaitRuns(params.containsKey("page") ? 2 : 1);
    }

    /** Waits until the applet's threads have finished n runs in all. */
    Harness awaitRuns(int n) throws Exception {
        synchronized (app) {
            long end = System.currentTimeMillis() + 10000;
            while (app.runs < n && System.currentTimeMillis() < end)
                app.wait(100);
        }
        onEventThread(() -> { });
        return this;
    }

    void stop() {
        if (frame != null)
            frame.dispose();
        if (server != null)
            server.stop(0);
    }

    static void onEventThread(Runnable r) throws Exception {
        EventQueue.invokeAndWait(r);
    }

    static void dispatch(Component c, AWTEvent e) throws Exception {
        onEventThread(() -> c.dispatchEvent(e));
    }

    /** A private field of the applet, as the applet holds it. */
    @SuppressWarnings("unchecked")
    <T> T field(String name) throws Exception {
        Field f = LstVwApp.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(app);
    }

    ListView2 list() throws Exception {
        return field("viewer");
    }

    /** The rows' first cells, in list order. */
    List<String> firstCells() throws Exception {
        List<String> cells = new ArrayList<>();
        for (Object row : list().items)
            cells.add(((ListRow) row).cells[0]);
        return cells;
    }

    // AppletStub
    public boolean isActive() { return true; }
    public URL getDocumentBase() { return codeBase(); }
    public URL getCodeBase() { return codeBase(); }
    public String getParameter(String name) { return params.get(name); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { }

    private URL codeBase() {
        try {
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
    public void showDocument(URL url) { showDocument(url, "_self"); }
    public void showDocument(URL url, String target) { documents.add(url + " " + target); }
    public void showStatus(String status) { statuses.add(status); }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return null; }
}
