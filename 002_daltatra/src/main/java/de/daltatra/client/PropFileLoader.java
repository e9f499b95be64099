/*
 * Loads the client properties from a file and lays any sibling ".userSet" file over them. It then
 * configures the JVM: it redirects stdout and stderr to log files, writes a start banner with Java
 * and OS details, and copies "System"-prefixed keys into system properties. Finally it sets an
 * HTTP proxy and installs the native look and feel. Each stage has its own catch, so a failure is
 * printed and the later stages still run. readProperties always returns an object, which is empty
 * when the main file cannot be read.
 */
package de.daltatra.client;

import de.daltatra.client.util.JavaVersionChecker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.UIManager;

public class PropFileLoader {

    /**
     * Private, so the class is used only through its static methods.
     */
    private PropFileLoader() {
    }

    /**
     * Try to read properties file.
     * @return non-null reference to Properties object
     */
    public static Properties readProperties(String propFilename) {
        // If the main file is missing, the exception skips the rest of this block. PropFile and
        // UserPropFile then stay unset, but initProperties still runs on the empty object.
        Properties props = new Properties();
        try {
            FileInputStream f = new FileInputStream(propFilename);
            try {
                props.load(f);
            } finally {
                f.close();
            }

            // These are set after the main load, so they replace same-named entries from the file;
            // the user file, merged next, can still replace them.
            props.setProperty("PropFile", propFilename);
            props.setProperty("UserPropFile", propFilename + ".userSet");

            // Read optional, overwriting properties
            if (new File(props.getProperty("UserPropFile")).exists()) {
                FileInputStream fp = new FileInputStream(props.getProperty("UserPropFile"));
                Properties pubs = new Properties();
                try {
                    pubs.load(fp);
                } finally {
                    fp.close();
                }
                // Each key in the user file replaces the main value, and keys found only in the
                // main file are kept. For example, main a=1,b=2 with user b=3 gives a=1,b=3.
                Enumeration e = pubs.propertyNames();
                while (e.hasMoreElements()) {
                    String pName = (String) e.nextElement();
                    props.remove(pName);
                    props.setProperty(pName, pubs.getProperty(pName));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            initProperties(props);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return props;
    }

    /** Put system properties out, analyse properties for HTTP proxy settings. */
    protected static void initProperties(Properties props) {
        try {
            // Logs are appended while smaller than 5,000,000 bytes. At or above that size the
            // append flag is false and the file is truncated; a 6,000,000-byte log starts empty.
            final long maxLogSize = 5000000L;

            String userDir = System.getProperty("user.home", ".");
            String BSWlog = userDir + File.separator + "BSWlog.txt";
            boolean writeErrStream = props.getProperty("errStream") != null;
            boolean writeOutStream = props.getProperty("outStream") != null;
            // The home-directory BSWlog is used only if it already exists and at least one of
            // errStream and outStream is unset. A single stream pr then serves both err and out.
            boolean writeBSWlog = new File(BSWlog).exists() && (!writeErrStream || !writeOutStream);
            PrintStream pr = writeBSWlog ? new PrintStream(new FileOutputStream(BSWlog, new File(BSWlog).length() < maxLogSize)) : null;
            // Order of choice for stderr: the errStream file in the home directory (never
            // appended), then BSWlog, then err.log in the working directory if it exists.
            // Otherwise stderr is left as it is.
            if (writeErrStream)
                System.setErr(new PrintStream(new FileOutputStream(userDir + File.separator + props.getProperty("errStream"))));
            else if (writeBSWlog)
                System.setErr(pr);
            else if (new File("err.log").exists())
                //Logfile checken und nach Ueberschreiten einer gewissen Groesse neu anlegen
                System.setErr(new PrintStream(new FileOutputStream("err.log", new File("err.log").length() < maxLogSize)));
            // stdout follows the same order, using outStream and out.log.
            if (writeOutStream)
                System.setOut(new PrintStream(new FileOutputStream(userDir + File.separator + props.getProperty("outStream"))));
            else if (writeBSWlog)
                System.setOut(pr);
            else if (new File("out.log").exists())
                System.setOut(new PrintStream(new FileOutputStream("out.log", new File("out.log").length() < maxLogSize)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The banner goes to whichever stderr was chosen above.
            System.err.println();
            System.err.println("################## START ################## (" + new Date() + ")");
            String os = System.getProperty("os.arch") + " - " + System.getProperty("os.version") + " - " + System.getProperty("os.name");
            String javaVersion = System.getProperty("java.version");
            // Charset.defaultCharset is only called when the version check allows 1.5.
            String charset = JavaVersionChecker.isPossible(1, 5, 0) ? Charset.defaultCharset().displayName() : "unknown";
            System.err.println("Version info ------------------------------------------------------------");
            System.err.println("Java: " + javaVersion + " Charset: " + charset);
            System.err.println("OS: " + os);
            System.err.println("-------------------------------------------------------------------------");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Enumeration e = props.keys();

            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();

                // The name after the first dot becomes the system key: "System.file.encoding" sets
                // "file.encoding". Any key that starts with "System" matches, even without a dot
                // right after it. Keys with no dot are skipped, and values are trimmed.
                if (key.startsWith("System")) {
                    int index = key.indexOf(".");
                    if (index > -1) {
                        String systemKey = key.substring(index + 1);
                        String value = props.getProperty(key).trim();
                        System.setProperty(systemKey, value);
                        System.out.println("Setting System property `" + systemKey + "´ to `" + value + "´...");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Setup a proxy, if wanted.
        String httpProxyHost = props.getProperty("HttpProxyHost", "").trim();
        // The port defaults to 8080 and is applied only when a non-blank host is given.
        String httpProxyPort = props.getProperty("HttpProxyPort", "8080").trim();
        if (httpProxyHost.length() > 0) {
            System.err.println("HttpProxyHost=" + httpProxyHost + ", HttpProxyPort=" + httpProxyPort);
            System.getProperties().put("http.proxyHost", httpProxyHost);
            System.getProperties().put("http.proxyPort", httpProxyPort);
        }

        // Use the system's native look and feel.
        if (JavaVersionChecker.isPossible(1, 4, 2)) {
            try {
                String nativeLF = UIManager.getSystemLookAndFeelClassName();
                UIManager.setLookAndFeel(nativeLF);

                // Lists every installed look and feel and marks the one just set; any failure here
                // is only printed.
                UIManager.LookAndFeelInfo[] info = UIManager.getInstalledLookAndFeels();
                for (int i = 0; i < info.length; ++i) {
                    String humanReadableName = info[i].getName();
                    String className = info[i].getClassName();
                    System.out.println("UI: " + className + " -- " + humanReadableName + (className.equals(nativeLF) ? " <- used" : ""));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
