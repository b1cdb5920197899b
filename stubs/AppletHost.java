/*
 * STAND-IN for the web browser that hosts the applet; it is not part of the applet.
 * Reads the first <applet> tag of an HTML page (code, codebase, width, height and its
 * <param>s), creates the applet, is its AppletStub and AppletContext, shows it in a Frame
 * and calls init() and start() (stop() and destroy() when the window closes).
 * showDocument and showStatus print what a browser would open or show.
 * Run: java -cp target/classes stubs/AppletHost.java stubs/example.html
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("removal")
public class AppletHost implements AppletStub, AppletContext {
    private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

    private final Map<String, String> params = new HashMap<>();
    private final URL documentBase;
    private URL codeBase;
    private Applet applet;

    AppletHost(URL documentBase) {
        this.documentBase = documentBase;
    }

    private static Map<String, String> attributes(String tag) {
        Map<String, String> map = new HashMap<>();
        Matcher m = ATTRIBUTE.matcher(tag);
        while (m.find()) {
            String value = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
            map.put(m.group(1).toLowerCase(), value);
        }
        return map;
    }

    public static void main(String[] args) throws Exception {
        File page = new File(args[0]);
        String html = Files.readString(page.toPath());
        Matcher tag = Pattern.compile("(?is)<applet\\b([^>]*)>(.*?)</applet>").matcher(html);
        if (!tag.find())
            throw new IllegalArgumentException("no <applet> tag in " + page);
        AppletHost host = new AppletHost(page.getAbsoluteFile().toURI().toURL());
        Map<String, String> attrs = attributes(tag.group(1));
        Matcher param = Pattern.compile("(?is)<param\\b([^>]*)>").matcher(tag.group(2));
        while (param.find()) {
            Map<String, String> p = attributes(param.group(1));
            host.params.put(p.get("name").toLowerCase(), p.get("value"));
        }
        String codebase = attrs.get("codebase");
        host.codeBase = codebase == null ? host.documentBase : new URL(host.documentBase, codebase);
        String code = attrs.get("code").replaceAll("\\.class$", "");
        host.show((Applet) Class.forName(code).getDeclaredConstructor().newInstance(),
                Integer.parseInt(attrs.get("width")), Integer.parseInt(attrs.get("height")));
    }

    private void show(Applet a, int width, int height) {
        applet = a;
        applet.setStub(this);
        Frame frame = new Frame(applet.getClass().getName());
        frame.add(applet);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                applet.stop();
                applet.destroy();
                frame.dispose();
                System.exit(0);
            }
        });
        frame.addNotify();
        Insets in = frame.getInsets();
        frame.setSize(width + in.left + in.right, height + in.top + in.bottom);
        frame.setVisible(true);
        applet.init();
        frame.validate();
        applet.start();
    }

    // AppletStub
    public boolean isActive() { return true; }
    public URL getDocumentBase() { return documentBase; }
    public URL getCodeBase() { return codeBase; }
    public String getParameter(String name) { return params.get(name.toLowerCase()); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { }

    // AppletContext
    public AudioClip getAudioClip(URL url) { return null; }
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
    /**
     * Returns null for any name, whereas a browser returns the applet on the page whose name
     * attribute matches.
     */
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singletonList(applet)); }
    public void showDocument(URL url) { showDocument(url, "_self"); }
    /**
     * Prints the URL and target instead of having a browser show the page.
     */
    public void showDocument(URL url, String target) { System.out.println("showDocument " + url + " " + target); }
    public void showStatus(String status) { System.out.println("status " + status); }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
