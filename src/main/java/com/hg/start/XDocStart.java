/*
 * Bootstraps a desktop client. It reads a JNLP-style descriptor from a local file, a bundled
 * resource or a server. It then syncs the listed jars into ~/.xdoc/lib against the sizes in the
 * server's update.txt. Next it loads com.hg.xdoc.XDocWebStart through a URLClassLoader over those
 * jars and calls startInstance. A progress dialog tracks each step, and the server URL is kept in
 * ~/.xdoc/XDocStart.ini. Afterwards startTray keeps the process alive as a loopback listener that
 * starts more instances on request; webStartClass, set once in start, must exist before
 * launchInstance or the background downloads use it.
 */
package com.hg.start;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XDocStart implements ActionListener {

    public static final int XDOC_START_PORT = 11382;

    private ServerSocket serverSocket;
    /**
     * Set in start after the jars load; launchInstance and downloadLibrary both rely on it, so
     * neither works before start reaches that point.
     */
    private Class webStartClass = null;

    /**
     * Created only in startTray; actionPerformed compares event sources against it to tell Exit
     * apart from every other action.
     */
    private MenuItem exitItem = null;

    /**
     * Builds a new XDocWebStart through its String constructor and calls startInstance; any
     * failure is shown in a dialog rather than thrown, so the tray listener keeps serving.
     */
    private void launchInstance(String args) {
        try {
            webStartClass.getMethod("startInstance").invoke(
                    webStartClass.getConstructor(new Class[]{String.class}).newInstance(args));
        } catch (Exception e) {
            showError(e.getMessage());
        }
    }

    /**
     * args is either empty, a path ending in .xnlp that serves as the descriptor and is deleted
     * after a successful launch, or a document name passed to the server's edit request.
     */
    public void start(String args) {
        try {
            // Theme failures are ignored so a missing look-and-feel never stops the launch.
            try {
                MetalLookAndFeel.setCurrentTheme(new XMetalTheme());
                UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
            } catch (Throwable e) {
            }

            String userHome = System.getProperty("user.home", "");
            // A missing trailing separator is added, so "/home/u" becomes "/home/u/" before
            // ".xdoc/..." is appended.
            if (!(userHome.endsWith("\\") || userHome.endsWith("/"))) {
                userHome = userHome + "/";
            }
            String configPath = userHome + ".xdoc/XDocStart.ini";

            Properties props = new Properties();
            // A missing or unreadable ini leaves props empty, so the default server URL is used
            // below.
            try {
                FileInputStream in = new FileInputStream(configPath);
                try {
                    props.load(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
            }

            InputStream is = null;

            if (args.endsWith(".xnlp")) {
                is = new FileInputStream(args);
            } else {
                try {
                    is = XDocStart.class.getResourceAsStream("XDocStart.jnlp");
                } catch (Exception e) {
                }
            }

            // With neither a .xnlp file nor the bundled descriptor, the descriptor is fetched from
            // the saved or default server. If that fails, the user is asked for a server URL
            // repeatedly until a fetch succeeds, or Cancel ends start without launching.
            if (is == null) {
                String defaultServerUrl = "http://www.doc-service.example";
                String url = props.getProperty("serverUrl", defaultServerUrl);
                is = openEditStream(args, url);

                if (is == null) {
                    JComboBox jurlComboBox = new JComboBox();
                    jurlComboBox.setEditable(true);
                    jurlComboBox.addItem(url);
                    // The default is offered as a second choice only when the saved URL differs
                    // from it.
                    if (!defaultServerUrl.equals(url)) {
                        jurlComboBox.addItem(defaultServerUrl);
                        jurlComboBox.setSelectedIndex(0);
                    }

                    for (;;) {
                        if (JOptionPane.showConfirmDialog(null, jurlComboBox, "XDOC服务器地址", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION) {
                            is = openEditStream(args, (String) jurlComboBox.getSelectedItem());
                        } else {
                            return;
                        }
                        if (is != null) {
                            break;
                        }
                    }
                }
            }

            JPanel panel = new JPanel(new BorderLayout());
            panel.setBorder(new EmptyBorder(10, 10, 10, 10));
            JProgressBar pb = new JProgressBar();
            pb.setStringPainted(true);
            panel.add(pb, BorderLayout.CENTER);

            final JDialog dlg = new JDialog();
            dlg.setIconImage(ImageIO.read(getClass().getResourceAsStream("xdoc.gif")));
            dlg.setTitle("XDOC正在启动...");
            dlg.setSize(400, 100);
            // Closing the progress window becomes a full exit instead of just hiding it.
            dlg.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            dlg.addWindowListener(new WindowAdapter() {

                @Override
                public void windowClosing(WindowEvent e) {
                    System.exit(0);
                }
            });
            Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
            dlg.setLocation((size.width - dlg.getWidth()) / 2, (size.height - dlg.getHeight()) / 2);
            dlg.getContentPane().add(panel);
            dlg.setVisible(true);

            pb.setValue(10);
            pb.setString("正在读取配置文件...");

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // external entities and DTDs are not loaded
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setExpandEntityReferences(false);
            Document doc = dbf.newDocumentBuilder().parse(is);
            is.close();

            // Only the first element of each tag is read; a descriptor lacking jnlp, information,
            // resources or application-desc fails here and reaches the outer catch, which exits.
            Element jnlp = (Element) doc.getElementsByTagName("jnlp").item(0);
            String codebase = jnlp.getAttribute("codebase");

            Element info = (Element) jnlp.getElementsByTagName("information").item(0);
            dlg.setTitle(info.getElementsByTagName("title").item(0).getTextContent());

            Element resources = (Element) jnlp.getElementsByTagName("resources").item(0);
            NodeList jarNodes = resources.getElementsByTagName("jar");
            String[] jarList = new String[jarNodes.getLength()];
            for (int i = 0; i < jarNodes.getLength(); i++) {
                // Drops the first five characters of each href, so "_lib/core.jar" becomes
                // "core.jar", the form used as update.txt keys and as local file names.
                jarList[i] = ((Element) jarNodes.item(i)).getAttribute("href").substring(5);
            }

            Element appDesc = (Element) jnlp.
                    getElementsByTagName("application-desc").item(0);
            // The first argument element becomes the constructor argument of the first instance,
            // in place of this method's args.
            String startArgs = appDesc.getElementsByTagName("argument").item(0).getTextContent();

            // 检查更新
            pb.setString("正在检查更新...");

            File dirServerLib = new File(userHome + ".xdoc/lib");
            if (!dirServerLib.exists()) {
                dirServerLib.mkdirs();
            }
            // update.txt holds name=size lines; each .jar whose local copy is absent or has a
            // different byte length is queued in libs with its expected size, e.g. core.jar=1024
            // against a 1000-byte file is queued.
            Map update = readKeyValueMap(new URL(codebase + "/_lib/" + "update.txt").openStream());
            Map<String, String> libs = new HashMap<String, String>();

            for (Object key : update.keySet()) {
                String lib = (String) key;
                if (lib.endsWith(".jar") && isInsideDir(dirServerLib, lib)) {
                    File f = new File(dirServerLib.getAbsolutePath() + "/" + lib);
                    if (!f.exists() || !update.get(lib).equals(String.valueOf(f.length()))) {
                        libs.put(lib, (String) update.get(lib));
                    }
                }
            }

            // Only queued jars named in the descriptor are downloaded now, before class loading,
            // and removed from libs; the rest stay queued for the background download.
            for (int i = 0; i < jarList.length; i++) {
                if (libs.containsKey(jarList[i])) {
                    String lib = jarList[i];
                    int length = Integer.parseInt(libs.get(lib));
                    InputStream in = new URL(codebase + "/_lib/" + lib).openStream();
                    FileOutputStream out = new FileOutputStream(dirServerLib.getAbsoluteFile() + "/" + lib);
                    int total = 0;
                    for (;;) {
                        byte[] b = new byte[4096];
                        int len = in.read(b);
                        total += len;
                        // Progress is bytes read so far over the size from update.txt, e.g. 2048
                        // of 4096 gives 50.
                        int percent = (int) ((double) total / length * 100);
                        pb.setValue(percent);
                        pb.setString("正在加载程序库" + lib + ":" + percent + "%");
                        if (len > 0) {
                            out.write(b, 0, len);
                        } else {
                            break;
                        }
                    }
                    out.flush();
                    out.close();
                    in.close();
                    libs.remove(lib);
                }
            }

            // The class path is every .jar in update.txt that is not still pending, so jars
            // awaiting background download stay out of the class loader.
            List<URL> urlList = new ArrayList<URL>();
            for (Object key : update.keySet()) {
                String lib = (String) key;
                if (lib.endsWith(".jar") && !libs.containsKey(lib) && isInsideDir(dirServerLib, lib)) {
                    urlList.add(new URL(new File(dirServerLib.getAbsoluteFile() + "/" + lib).toURI().toString()));
                }
            }
            URL[] urls = new URL[urlList.size()];
            for (int i = 0; i < urlList.size(); i++) {
                urls[i] = urlList.get(i);
            }

            pb.setValue(90);
            pb.setString("正在处理...");

            // The class resolves only through the downloaded jars; this must happen before
            // downloadLibrary, whose threads use this loader.
            webStartClass = Class.forName("com.hg.xdoc.XDocWebStart", true, new URLClassLoader(urls));
            webStartClass.getMethod("startInstance").invoke(
                    webStartClass.getConstructor(new Class[]{String.class}).newInstance(startArgs));

            // Failures from here on are reported but do not exit, since the first instance is
            // already running.
            try {
                pb.setString("正在加载其它程序库...");
                for (String fname : libs.keySet()) {
                    // Strips the four-character ".jar" suffix, so "extra.jar" is registered as
                    // "extra".
                    String libName = fname.substring(0, fname.length() - 4);
                    String url = codebase + "/_lib/" + fname;
                    String path = dirServerLib.getAbsolutePath() + "/" + fname;
                    downloadLibrary(libName, url, path);
                }

                pb.setValue(99);
                pb.setString("正在保存设置...");

                // The descriptor's codebase is saved as serverUrl, so the next run without a
                // descriptor asks that server.
                props.setProperty("serverUrl", codebase);
                FileOutputStream fos = new FileOutputStream(configPath);
                props.store(fos, "");
                fos.close();

                if (args.endsWith(".xnlp")) {
                    new File(args).delete();
                }
            } catch (Exception e) {
                showError(e.getMessage());
            }

            dlg.setVisible(false);

            // Runs on the calling thread and, when it becomes the listener, never returns.
            startTray();
        } catch (Exception ee) {
            showError(ee.getMessage());
            System.exit(0);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The Exit menu item ends the process; any other action, such as activating the tray icon,
        // opens a new instance with no arguments.
        if (e.getSource() == exitItem) {
            System.exit(0);
        } else {
            launchInstance("");
        }
    }

    /**
     * A successful connection to the local port means another process already serves it, so this
     * one adds no tray icon and returns. Otherwise it binds the port on loopback, adds the icon
     * and serves requests forever; without system tray support it just returns.
     */
    private void startTray() {
        try {
            new URL("http://127.0.0.1:" + XDOC_START_PORT).openStream().close();
        } catch (Exception e) {
            if (SystemTray.isSupported()) {
                try {
                    // this machine alone: the loopback address
                    serverSocket = new ServerSocket(XDOC_START_PORT, 50, InetAddress.getByName("127.0.0.1"));

                    PopupMenu popup = new PopupMenu();

                    exitItem = new MenuItem("Exit");
                    exitItem.addActionListener(this);
                    popup.add(exitItem);
                    TrayIcon trayIcon = new TrayIcon(
                            ImageIO.read(getClass().getResourceAsStream("xdoc.gif")),
                            "XDocStart",
                            popup);
                    trayIcon.addActionListener(this);
                    trayIcon.setImageAutoSize(true);

                    SystemTray tray = SystemTray.getSystemTray();
                    tray.add(trayIcon);

                    // Reads header lines up to the blank line; a GET line containing /?args= has
                    // the text between that marker and " HTTP/" URL-decoded and launched, e.g.
                    // "GET /?args=a%20b HTTP/1.1" launches with "a b".
                    for (;;) {
                        Socket socket = serverSocket.accept();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                        String inputLine;
                        String args = "";
                        while ((inputLine = reader.readLine()) != null) {
                            if (inputLine.length() == 0) {
                                break;
                            }
                            if (inputLine.startsWith("GET")) {
                                int start = inputLine.indexOf("/?args=");
                                if (start > 0) {
                                    int end = inputLine.indexOf(" HTTP/");
                                    args = inputLine.substring(start + 7, end);
                                    args = URLDecoder.decode(args, "UTF-8");
                                    launchInstance(args);
                                }
                            }
                        }

                        // Every connection gets the same JavaScript reply defining XDocStart as
                        // true, whether or not it launched an instance.
                        PrintWriter writer = new PrintWriter(socket.getOutputStream());
                        writer.println("HTTP/1.1 200 OK");
                        writer.println("Content-type:text/javascript");
                        writer.println();
                        writer.println("var XDocStart = true;");
                        writer.flush();
                        writer.close();

                        socket.close();
                    }
                } catch (Exception ee) {
                    showError(ee.getMessage());
                }
            }
        }
    }

    /**
     * Appends the edit query to serverUrl, adds _xdoc with the UTF-8 encoded name only when one is
     * given, and returns null after an error dialog if the connection fails.
     */
    private InputStream openEditStream(String file, String serverUrl) throws IOException {
        StringBuffer url = new StringBuffer(serverUrl);
        url.append("/xdoc?_func=edit&_xdocstart=true");
        if (file.length() > 0) {
            url.append("&_xdoc=").append(URLEncoder.encode(file, "UTF-8"));
        }
        InputStream is = null;
        try {
            is = new URL(url.toString()).openStream();
        } catch (Exception e) {
            showError("与XDOC服务器连接错误，请检查网络！");
        }
        return is;
    }

    private void showError(String msg) {
        JOptionPane.showMessageDialog(null, msg, "错误", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Downloads on a separate thread, then registers the file under name through ClsUtil.addLib
     * loaded from the XDocWebStart loader; any failure is dropped silently, leaving that library
     * unavailable.
     */
    private void downloadLibrary(final String name, final String url, final String path) {
        new Thread() {

            @Override
            public void run() {
                try {
                    copyStream(new URL(url).openStream(), new FileOutputStream(path));
                    Class clsUtil = Class.forName("com.hg.util.ClsUtil", true, webStartClass.getClassLoader());
                    clsUtil.getMethod("addLib", new Class[]{String.class, String.class}).
                            invoke(null, new Object[]{name, new File(path).toURI().toString()});
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * Copies in 4096-byte chunks until read returns zero or less; both streams are closed even on
     * failure, the output first.
     */
    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        try {
            try {
                for (;;) {
                    byte[] b = new byte[4096];
                    int len = in.read(b);
                    if (len > 0) {
                        out.write(b, 0, len);
                    } else {
                        break;
                    }
                }
                out.flush();
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Compares canonical paths, so a name like "../x.jar" that resolves outside dir is rejected;
     * the appended separator stops a sibling such as "lib2" from matching "lib".
     */
    private static boolean isInsideDir(File dir, String name) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return new File(dir, name).getCanonicalPath().startsWith(base);
    }

    /**
     * Splits each line at its first '='; lines with no '=' or starting with one are skipped, and a
     * repeated key keeps its last value.
     */
    private static Map readKeyValueMap(InputStream is) throws IOException {
        Map map = new HashMap();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            int i = line.indexOf('=');
            if (i > 0) {
                map.put(line.substring(0, i), line.substring(i + 1));
            }
        }
        is.close();
        return map;
    }

    public static void main(String[] args) {
        // Only the first command-line argument is used; with none, an empty string is passed.
        new XDocStart().start(args.length > 0 ? args[0] : "");
    }

}
