/*
 * Stand-in for the browser's applet host: no registry serves one. It does the host's part and no
 * more. It reads the page's <applet code=... width=... height=...> tag and its <param> tags
 * (name=value arguments override them), makes the applet, gives it a stub and a context, puts it
 * in a Frame of the tag's size and calls init() and start(); closing that Frame calls stop() and
 * destroy() and exits. The document base and code base are the page's folder, images come through
 * the Toolkit, and showDocument prints "showDocument <url> <target>".
 *
 * java -cp "target/classes:target/lib/*" stubs/AppletViewer.java web/messenger.html [name=value ...]
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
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
public class AppletViewer implements AppletStub, AppletContext {
    private final Map<String, String> params;
    private final URL base;
    private boolean active;

    AppletViewer(Map<String, String> params, URL base) {
        this.params = params;
        this.base = base;
    }

    /** The name="value" pairs of a tag, with lower-case names. */
    static Map<String, String> attributes(String tag) {
        Map<String, String> result = new HashMap<>();
        Matcher m = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))").matcher(tag);
        while (m.find())
            result.put(m.group(1).toLowerCase(), m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4));
        return result;
    }

    public static void main(String[] args) throws Exception {
        File page = new File(args[0]).getAbsoluteFile();
        String html = Files.readString(page.toPath());
        Matcher tag = Pattern.compile("<applet\\s([^>]*)>", Pattern.CASE_INSENSITIVE).matcher(html);
        if (!tag.find())
            throw new IllegalArgumentException("No <applet> tag in " + page);
        Map<String, String> applet = attributes(tag.group(1));
        Map<String, String> params = new HashMap<>();
        Matcher param = Pattern.compile("<param\\s([^>]*)>", Pattern.CASE_INSENSITIVE).matcher(html);
        while (param.find()) {
            Map<String, String> p = attributes(param.group(1));
            params.put(p.get("name").toLowerCase(), p.get("value"));
        }
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            params.put(args[i].substring(0, eq).toLowerCase(), args[i].substring(eq + 1));
        }

        String code = applet.get("code").replaceAll("\\.class$", "");
        Applet instance = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
        AppletViewer host = new AppletViewer(params, page.getParentFile().toURI().toURL());
        instance.setStub(host);

        Frame frame = new Frame("Applet host: " + code);
        instance.setPreferredSize(new Dimension(Integer.parseInt(applet.get("width")), Integer.parseInt(applet.get("height"))));
        frame.add(instance);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                host.active = false;
                instance.stop();
                instance.destroy();
                System.exit(0);
            }
        });
        frame.pack();
        instance.init();
        instance.start();
        host.active = true;
        frame.setVisible(true);
        frame.validate();
    }

    public boolean isActive() { return active; }
    public URL getDocumentBase() { return base; }
    public URL getCodeBase() { return base; }
    public String getParameter(String name) { return params.get(name.toLowerCase()); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { }

    public AudioClip getAudioClip(URL url) { return null; }
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
    public void showDocument(URL url) { showDocument(url, "_self"); }
    public void showDocument(URL url, String target) { System.out.println("showDocument " + url + " " + target); }
    public void showStatus(String status) { }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
