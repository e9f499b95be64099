/*
 * Shows a start window before launching the client, and from that window can query an update
 * server for numbered update archives and install them. main loads this class through a
 * StarterClassLoader and reflectively calls go. go redirects the logs, reads settings.txt and
 * update.info, preloads images, and blocks until a click on the left part of the window sets
 * weiterGehts. Clicks on the right part first ask for the next update size via updateAvailable and
 * list pending ones via updatesAvailable, then start an Updater; checkUpdate downloads, unpacks
 * and records each version in update.info. After the window closes, go may start ServerKi, waits
 * for its port, checks registration data and calls SelfClient.main.
 */
package de.daltatra.client.base;

import de.daltatra.server.base.ServerKi;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class KiStarter extends Frame
 implements Runnable, MouseListener
{
  /**
   * Version number of the update being probed or installed; loaded from update.info and advanced
   * as each update is applied.
   */
  int fileName = 0;

  Enumeration list;

  Vector zipContent;

  ZipFile zip = null;

  String found = null;

  boolean da = false;

  int col = 0;

  /**
   * Written by the AWT event thread in mousePressed and polled by the main thread in go, so
   * volatile keeps the write visible to the polling loop.
   */
  volatile boolean weiterGehts = false;

  /**
   * Progress from 0 to 100, drawn as the bar width in paint; reused for both the download and the
   * copy phase.
   */
  int percent = 0;

  /**
   * Selects the progress bar colour in paint: 1 gives blue while downloading, 2 gives red while
   * copying files out of the archive.
   */
  int border = 0;

  /**
   * Shown as "Version: 1.N" in paint; static so go can set it from update.info before the frame
   * exists.
   */
  static int showVersion = 0;

  static Properties pBase = new Properties();

  static String nation = "de";

  Image startBild;

  Image button1;

  Image button2;

  boolean downloading = false;

  /**
   * Size in bytes of the next update reported by updateAvailable, or -1 when none is known; it
   * switches the button label and the extra button image in paint.
   */
  int updateSize = -1;

  public static ClassLoader theClassLoader;

  Image bgImg;

  Graphics bg;

  Font smallFont = new Font("Helvetica", Font.BOLD, 10);

  Font miniFont = new Font("Helvetica", Font.PLAIN, 7);

  Color blue = new Color(11517920);

  Color red = new Color(14725039);

  String infoString = new String("");

  /**
   * Lines returned by updatesAvailable, drawn below the main picture when not null.
   */
  String[] availableUpdates;

  /**
   * Cleared once an install starts, so later clicks on the update side only print a message.
   */
  boolean updated = true;

  /**
   * Must run before the frame is shown; closing the window ends the whole JVM, not just this
   * frame.
   */
  public void initIt()
  {
    setLayout(new BorderLayout());
    setResizable(false);
    setTitle(pBase.getProperty("StarterTitle_" + nation, "Herzlich Willkommen bei Catan - St\u00e4dte und Ritter"));
    addWindowListener(
      new WindowAdapter() {
        public void windowClosing(WindowEvent evt) {
          System.exit(0);
        }
      }
    );
  };

  /**
   * Runs on the thread started from go when Mode is KI, passing fixed arguments to the server's
   * main.
   */
  public void run()
  {
    de.daltatra.server.base.ServerKi.main(new String[]{"5002", "1"});
  };

  /**
   * Loads this class again through a StarterClassLoader and calls go on the class that loader
   * defines. If an argument is given, it first tries to set a static propFilename field; a failure
   * there is only printed, and startup continues.
   */
  public static void main(String[] argv)
  {
      try
    {
        theClassLoader = new StarterClassLoader("de.");
        Class kiClass = Class.forName("de.daltatra.client.base.KiStarter", true, theClassLoader);


        if (argv.length > 0) {
            try {
                Field f = kiClass.getDeclaredField("propFilename");
                f.setAccessible(true);
                f.set(null, argv[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // go is static, so the instance created here only serves as the receiver for invoke.
        Object k = kiClass.newInstance();
        Method m = kiClass.getMethod("go", new Class[] { argv.getClass() });
        m.invoke(k, new Object[] { argv });
    }
      catch(Exception ex)
    {
     ex.printStackTrace();
    }
  }


  public static void go(String[] argv)
  {
    theClassLoader = new StarterClassLoader("de.");
    try
    {
      // Each log file is redirected only if it already exists. It is appended to while under
      // 5,000,000 bytes, so a 6,000,000-byte err.log is truncated and started fresh.
      if(new File("err.log").exists())
        System.setErr(new PrintStream(new FileOutputStream("err.log", new File("err.log").length() < 5000000)));
      if(new File("out.log").exists())
        System.setOut(new PrintStream(new FileOutputStream("out.log", new File("out.log").length() < 5000000)));
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }


    pBase = new Properties();

    try
    {
      FileInputStream fp = new FileInputStream("settings.txt");
      pBase.load(fp);
      fp.close();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
    // Settings failures are only printed, so with no settings.txt the nation stays "de" and all
    // labels use their built-in defaults.
    nation = pBase.getProperty("Nation", "de");

    // Default client arguments; replaced below only when the registration check passes.
    String[] params = {"KI"};

    try
    {
      String line;
      DataInputStream fi = new DataInputStream(
       new FileInputStream("update.info"));
      // For a line "version=12" this yields 12. If several version lines exist, the last one wins,
      // and a missing file leaves showVersion unchanged.
      while((line = fi.readLine()) != null)
      {
        if(line.startsWith("version="))
          showVersion = Integer.parseInt(line.substring(line.indexOf('=') + 1));
      }
      fi.close();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
    
    
    KiStarter starter = new KiStarter();
    starter.initIt();
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    java.awt.MediaTracker tracker;
    Image hiddenImage = null;
    Image icon = toolkit.getImage("./mg32x32.gif");
    starter.startBild = toolkit.getImage("./starterPics/starterki.jpg");
    starter.button1 = toolkit.getImage("./starterPics/startbutton.jpg");
    starter.button2 = toolkit.getImage("./starterPics/download.gif");
    String[] fileList = (String[])null;
    tracker = new java.awt.MediaTracker(starter);
    try
    {
      // A missing directory makes list return null, and an empty banner list makes elementAt
      // throw; either is swallowed, so no banner is loaded. Math.random() times the count
      // truncates to an index from 0 to size minus 1.
      String[] fis = new File("./starterPics/").list();
      Vector banners = new Vector();
      for(int i = 0; i < fis.length; i++)
      {
        if(fis[i].startsWith("Banner"))
          banners.addElement(fis[i]);
      };
      String bannerName = (String)banners.elementAt((int)
       (Math.random() * banners.size()));
      tracker.addImage(toolkit.
       getImage("./starterPics/" + bannerName), 1);
    }
    catch(Exception ex)
    {
    }
                                
    // All images share tracker ID 1, and waitForAll blocks until each has finished loading or
    // failed.
    tracker.addImage(starter.startBild, 1);
    tracker.addImage(starter.button1, 1);
    tracker.addImage(starter.button2, 1);
    try
    {
      tracker.checkID(1);
      tracker.waitForAll();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
    
    tracker.removeImage(starter.startBild);

    starter.setIconImage(icon);
    starter.addMouseListener(starter);
    
    starter.showUp();
    // Polls once per second until a press at x 300 or less sets weiterGehts in mousePressed.
    while(starter.weiterGehts==false)
    {
      try
      {
        Thread.sleep(1000);
      }
      catch(Exception ex)
      {
      }
    }
    starter.dispose();

    // settings.txt is read a second time into a fresh Properties for Client.nation, which is set
    // only when Nation differs from "de".
    Properties properties = new Properties();

    try
    {
      FileInputStream fp = new FileInputStream("settings.txt");
      properties.load(fp);
      fp.close();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
    if(properties.getProperty("Nation","de").equals("de") == false)
    {
      Client.nation = properties.getProperty("Nation","de");
      System.err.println("Nation: " + Client.nation);
    }

      // The server thread runs only when the base settings have Mode=KI.
      if(pBase.getProperty("Mode", "").equals("KI"))
    new Thread(starter).start();

    // Waits, checking every 500 ms, until ServerKi reports a port other than -1.
    while(ServerKi.listeningOnPort == -1)
    {
      try
      {
        Thread.sleep(500);
      }
      catch(Exception ex)
      {
      }
    }
    try
      {
      // Registration data is stored XOR-masked; a decoded 176 starts the next entry.
      FileInputStream fos = new FileInputStream(
          "starterPics/register.jpg");
      int w;
      int k = -1;
      Vector namen = new Vector();
      String names = "";
      // Each decoded byte is appended, including the one that marks a new entry, so substring(1)
      // drops that leading marker. Inserting at index 0 leaves the entries in reverse file order.
      while((w = fos.read()) != -1)
      {
        if((w ^ 205) == 176)
        {
          namen.insertElementAt(names.substring(1),0);
          names = "";
        }
        names += (char)(w ^ 205);
      }
      namen.insertElementAt(names.substring(1),0);
      fos.close();
      // Because the vector is reversed, name[2] is the last entry in the file, name[1] the one
      // before it and name[0] the third from last. With fewer than three entries elementAt throws,
      // the catch swallows it, and params stays {"KI"}.
      String[] name = new String[3];
      name[2] = ((String) namen.elementAt(0));
      namen.remove(0);
      name[1] = ((String) namen.elementAt(0));
      namen.remove(0);
      name[0] = ((String) namen.elementAt(0));
      namen.remove(0);

      // Decode is looked up by name and checkSerial is invoked statically with the three entries;
      // only a true result adds the first two entries to the client arguments.
      Class decode = Class.forName("de.daltatra.client.base.Decode");
      Method meth = decode.getMethod("checkSerial", new Class[] { String.class, String.class, String.class });

      Object valObj = meth.invoke(null, new Object[] {name[0], name[1], name[2]});
      boolean valid = ((Boolean)valObj).booleanValue();

      if(valid)
        {
        params = new String[3];
        params[0] = "KI";
        params[1] = name[0];
        params[2] = name[1];
      }
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }

    // The client starts on the main thread after the starter frame has been disposed.
    SelfClient.main(params);
  };

  /**
   * Only the first call positions and shows the frame; da makes later calls, such as those from
   * checkUpdate, do nothing. The size is set after setVisible so getInsets reports the real border
   * widths and the 440-pixel image area fits inside them.
   */
  public void showUp()
  {
    if(da == false)
    {
      this.setLocation(Toolkit.getDefaultToolkit().getScreenSize().width / 2 - 282,
                     Toolkit.getDefaultToolkit().getScreenSize().height / 2 - 235);
      setVisible(true);
      da = true;
      this.setSize(440 + getInsets().left + getInsets().right, 235);
    }
  }

  /**
   * Removes children depth first, then the directory itself; the results of delete are ignored, so
   * anything that cannot be removed stays without notice.
   */
  public void deleteDir(File file)
  {
    if(file.isDirectory())
    {
      String[] nams = file.list();
      for(int i = 0; i < nams.length; i++)
        deleteDir(new File(file.getPath() + File.separator + nams[i]));
      file.delete();
    }
    else
      file.delete();
  }

  /**
   * Probes consecutive versions from the one in update.info, fetching each .txt file and
   * collecting its first line until a fetch or parse fails. That failure is the normal end and
   * returns what was gathered: for version 7 with files for 7 and 8 only, the result has two
   * lines.
   */
  public String[] updatesAvailable()
  {
    Vector ups = new Vector();
    int versionNumber = 0;
    try
    {
      String line;
      DataInputStream fi = new DataInputStream(
       new FileInputStream("update.info"));
      while((line = fi.readLine()) != null)
      {
        if(line.startsWith("version="))
          versionNumber = Integer.parseInt(line.substring(line.indexOf('=') + 1));
      }
      fi.close();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }

    boolean ready = false;
    int size = -1;
    while(!ready)
    {
      try
      {
        String urlString = "http://updates.vendor.example/updateCOW";
        if(pBase.getProperty("Nation", "de").equalsIgnoreCase("en"))
          urlString = "http://updates.vendor.example/updateCOW_en";
        if(pBase.getProperty("UpdateURL") != null)
          urlString = pBase.getProperty("UpdateURL", "http://updates.vendor.example/updateCOW");

        border = 1;
        URL url = new URL(urlString + versionNumber + ".zip");

        URL uInfo = new URL(urlString + versionNumber + ".txt");
        BufferedReader info = new BufferedReader(
         new InputStreamReader(uInfo.openStream()));
        String infoText;
        try
        {
          infoText = info.readLine();
        }
        finally
        {
          info.close();
        }

        ups.addElement(infoText);
        // The first line must start with the byte size and a space, so "204800 - Bugfixes" gives
        // 204800; a line without a space throws and ends the probing.
        size = Integer.parseInt(infoText.substring(0, infoText.indexOf(' ')));
      }
      catch(Exception ex)
      {
        ready = true;
        String[] ret = new String[ups.size()];
        ups.copyInto(ret);
        for(int i = 0; i < ret.length; i++)
          System.err.println("ret: " + ret[i]);
        return ret;
      }
      versionNumber++;
    }
    return new String[]{"nothing"};
  }

  /**
   * Checks only the next version: returns the size from the first line of its .txt file, or -1
   * when that file cannot be fetched or parsed. As a side effect, fileName is reset to the version
   * in update.info.
   */
  public int updateAvailable()
  {
    try
    {
      String line;
      DataInputStream fi = new DataInputStream(
       new FileInputStream("update.info"));
      while((line = fi.readLine()) != null)
      {
        if(line.startsWith("version="))
          fileName = Integer.parseInt(line.substring(line.indexOf('=') + 1));
      }
      fi.close();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }

    boolean ready = false;
    int size = -1;
    try
      {
      String urlString = "http://updates.vendor.example/updateCOW";
      if(pBase.getProperty("Nation", "de").equalsIgnoreCase("en"))
        urlString = "http://updates.vendor.example/updateCOW_en";
      if(pBase.getProperty("UpdateURL") != null)
        urlString = pBase.getProperty("UpdateURL", "http://updates.vendor.example/updateCOW");

      border = 1;
      URL url = new URL(urlString + fileName + ".zip");

      URL uInfo = new URL(urlString + fileName + ".txt");
      BufferedReader info = new BufferedReader(
       new InputStreamReader(uInfo.openStream()));
      String infoText;
      try
      {
        infoText = info.readLine();
      }
      finally
      {
        info.close();
      }

      size = Integer.parseInt(infoText.substring(0, infoText.indexOf(' ')));
    }
    catch(Exception ex)
    {
      ready = true;
      size = -1;
    }
    return size;
  }

  /**
   * Installs updates one after another until fetching or applying one throws, which ends the loop;
   * that exception is the normal way out when no further .txt exists. Each pass reads the info
   * file, applies its directives, downloads the .zip to update.zip, extracts it into the parent
   * directory, then moves to the next version.
   */
  public void checkUpdate()
  {
    try
    {
      String line;
      DataInputStream fi = new DataInputStream(
       new FileInputStream("update.info"));
      while((line = fi.readLine()) != null)
      {
        if(line.startsWith("version="))
          fileName = Integer.parseInt(line.substring(line.indexOf('=') + 1));
      }
      fi.close();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }

    boolean ready = false;
    while(ready == false)
    {
      try
      {
        String urlString = "http://updates.vendor.example/updateCOW";
        if(pBase.getProperty("Nation", "de").equalsIgnoreCase("en"))
          urlString = "http://updates.vendor.example/updateCOW_en";
        if(pBase.getProperty("UpdateURL") != null)
          urlString = pBase.getProperty("UpdateURL", "http://updates.vendor.example/updateCOW");

        border = 1;
        URL url = new URL(urlString + fileName + ".zip");

        URL uInfo = new URL(urlString + fileName + ".txt");
        BufferedReader info = new BufferedReader(
         new InputStreamReader(uInfo.openStream()));
        String infoText = info.readLine();

        int size = Integer.parseInt(infoText.substring(0, infoText.indexOf(' ')));

        // Directives after the first line work as follows. version=N sets the version counter, and
        // delete=path removes a file or tree under the working directory. localDelete=mod:path
        // removes that path from every localized subfolder. quit records the next version and
        // exits the JVM.
        String line = "";
        while((line = info.readLine()) != null)
        {
          if(line.startsWith("version"))
          {
            String value;
            value = line.substring(line.indexOf("=") + 1);
            // fileName is incremented after a successful pass, so version=20 here makes the next
            // probe ask for version 21.
            fileName = new Integer(value.trim()).intValue();
          }

          if(line.startsWith("delete"))
          {
            String value;
            value = line.substring(line.indexOf("=") + 1);
            value = value.replace('\\', File.separatorChar);
            // Paths that resolve outside the working directory are skipped without notice.
            if(isInside(".", value.trim()))
              deleteDir(new File(value.trim()));
          }

          if(line.startsWith("localDelete"))
          {
            String value;
            value = line.substring(line.indexOf("=") + 1);
            StringTokenizer tokenizer = new StringTokenizer(value, ":");
            String mod = "";
            if(tokenizer.hasMoreTokens())
              mod = tokenizer.nextToken();
            if(tokenizer.hasMoreTokens())
              value = tokenizer.nextToken();
            String[] files = new File("./localized/").list();
            for(int i = 0; files != null && i < files.length; i++)
            {
                String fl = ("./localized/" + files[i] + "/" + mod + "/" + value).replace('\\', File.separatorChar);
                if(isInside("./localized/", fl))
                  deleteDir(new File(fl));
            }
          }

          if(line.startsWith("quit"))
          {
            DataOutputStream fi = new DataOutputStream(
             new FileOutputStream("update.info"));
            // Stores fileName + 1, so the update carrying quit counts as installed at the next
            // start.
            fi.write(("version=" + (fileName + 1)).getBytes());
            fi.close();
            System.exit(0);
          }
        }

        info.close();

        String titleUpd = pBase.getProperty("UpdateTitle_" + nation,
         "Updating - Catan St\u00e4dte und Ritter");
        setTitle(titleUpd + infoText.substring(infoText.indexOf(' ')));
        showUp();
        FileOutputStream fo = new FileOutputStream("update.zip");
        try
        {
        repaint();
        int gesamt = 0;
        int an = 0;
        // Nothing is downloaded for a size of 0 or less, yet the pass still counts as applied.
        if(size > 0)
        {
          byte[] b = new byte[1024 * 16];
          int read;
          downloading = true;
          border = 1;
          BufferedInputStream ino = new
           BufferedInputStream(url.openStream());
          while((read = ino.read(b)) != -1)
          {
            fo.write(b, 0, read);
            gesamt += read;
            // The long cast keeps gesamt*100 from overflowing for downloads past about 21 MB; for
            // example, 8,192 of 16,384 bytes gives 50.
            percent = (int)(((long)gesamt * 100) / size);
            repaint();
          }

          fo.close();
          ino.close();

          percent = 0;
          String s = pBase.getProperty("StarterCopy_" + nation,
           "Kopiere Dateien ...");
          border = 2;
          getList();

          // Extracts every entry, since src is empty, relative to "../". A failed entry makes
          // writeOut throw after its loop, which ends this loop without advancing the version.
          writeOut("", "../", zipContent.size());
        }
        }
        finally
        {
          // Closes the output stream on every path, including when the download or extraction
          // throws.
          fo.close();
        }
        File zippi = new File("update.zip");
        if(zippi.exists())
          zippi.delete();
      }
      catch(Exception ex)
      {
        ready = true;
        ex.printStackTrace();
      }

      if(ready==false)
      {
        fileName++;
        showVersion = fileName;
        repaint();
      }
    }

    // Records the version reached after the loop. With no update applied, this rewrites the
    // version that was read, and nothing is written while it is 0.
    try
    {
      if(fileName > 0)
      {
        DataOutputStream fi = new DataOutputStream(
         new FileOutputStream("update.info"));
        fi.write(("version=" + fileName).getBytes());
        fi.close();
        showVersion = fileName;
        repaint();
      }
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Loads all entries of update.zip into zipContent and keeps the ZipFile open in zip for
   * writeOut, which closes it. A failure is rethrown unchecked, so checkUpdate stops.
   */
  public void getList()
  {
    try
    {
      zipContent = new Vector();
      zip = new ZipFile("update.zip");
      list = zip.entries();
      while(list.hasMoreElements())
        zipContent.addElement((ZipEntry)list.nextElement());
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
      throw new RuntimeException(ex);
    }
  }

  /**
   * Copies each non-directory entry whose name starts with src to dest plus the rest of the name,
   * creating its parent folders first; size is the progress divisor, normally the entry count. An
   * error on one entry is printed and the rest continue, but the method throws at the end if any
   * entry failed.
   */
  public void writeOut(String src, String dest, int size)
  {
    BufferedInputStream in = null;
    BufferedOutputStream fos = null;
    int len = 0;
    boolean failed = false;
    for(int i = 0; i < zipContent.size(); i++)
    {
      // With 40 entries, entry 10 shows 25 percent.
      percent = (i * 100) / size;
      repaint();
      ZipEntry e = (ZipEntry)zipContent.elementAt(i);
      String name = e.getName();
      if(!e.isDirectory() && name.startsWith(src))
      {
        try
        {
          try
          {
            String target = dest + name.substring(src.length());
            // An entry whose resolved target lies outside dest, such as a name containing "../",
            // is refused and counted as failed.
            if(!isInside(dest, target))
              throw new IOException("Entry outside target directory: " + name);
            String nameDir = name;
            try
            {
              String base = "";
              // For "data/img/a.png" with empty src, this creates dest+"data/" and then
              // dest+"data/img/"; the final segment is the file itself and is not made a
              // directory. mkdir results are ignored, so existing folders do not matter.
              while(nameDir.indexOf('/') > 0)
              {
                String name1 = nameDir.substring(0, nameDir.indexOf('/'));
                nameDir = nameDir.substring(nameDir.indexOf('/') + 1);
                base += name1 + "/";
                File file = new File(dest + base.substring(src.length()));
                file.mkdir();
              }
            }
            catch(Exception ex)
            {
              ex.printStackTrace();
            }
            name = dest + name.substring(src.length());
            in = new BufferedInputStream(zip.getInputStream(e), 10240);
            fos = new BufferedOutputStream(new FileOutputStream(name), 10240);
            len = (int)e.getSize();
            byte[] arr = new byte[8192];
            while((len = in.read(arr, 0, arr.length)) != -1)
                    fos.write(arr, 0, len);
          }
          finally
          {
            try{fos.close();}
            catch(Exception exc){}
            try{in.close();}
            catch(Exception exc){}
          }
        }
        catch(Exception ex)
        {
          ex.printStackTrace();
          failed = true;
          System.out.println("FILENAME: " + name + " (" + len + ")");
        }
      }
    }
    try
    {
      zip.close();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
    // Clears the progress state and the pending-update size whether or not every entry was
    // written.
    downloading = false;
    updateSize = -1;
    if(failed)
      throw new RuntimeException("Not all update files could be written");
  }

  /**
   * Compares canonical paths, which resolves ".." and symbolic links. Appending the separator to
   * the base means "/game2" is not taken as inside "/game", while the base itself counts as
   * inside.
   */
  private boolean isInside(String base, String path) throws IOException
  {
    String b = new File(base).getCanonicalPath();
    String p = new File(path).getCanonicalPath();
    String prefix = b.endsWith(File.separator) ? b : b + File.separator;
    return p.equals(b) || p.startsWith(prefix);
  }

  /**
   * Paints directly without AWT's default clearing of the frame, since paint covers the whole area
   * with an offscreen image.
   */
  public void update(Graphics g)
  {
    paint(g);
  }

  /**
   * Draws everything into a 440 by 407 offscreen image, created once, then copies it inside the
   * window insets.
   */
  public void paint(Graphics g)
  {
    if(bg==null)
        bgImg = createImage(440,407);
    bg = bgImg.getGraphics();
    bg.drawImage(startBild, 0, 0, null);
    bg.drawImage(button1, 69, 142, null);
    if(updateSize > -1)
      bg.drawImage(button2, 371, 146, null);

    String infoStartButton = pBase.getProperty("StarterStart_" + nation, "Nach Updates suchen");

    if(updateSize > -1)
      infoStartButton = pBase.getProperty("StarterStart1_" + nation, "Installieren");

    else
      infoStartButton = pBase.getProperty("StarterStart_" + nation, "Nach Updates suchen");

    // The label is centred on x 377, the area of the right-hand button.
    bg.drawString(infoStartButton, 377 - bg.getFontMetrics().stringWidth(infoStartButton) / 2, 182);
    bg.drawString(infoString, 8, 126);

    if(downloading)
    {
      bg.setColor(Color.black);
      bg.drawRoundRect(10, 114, 418, 14, 8, 8);
      if(border == 1)
        bg.setColor(blue);
      if(border == 2)
        bg.setColor(red);
      // The bar is 408 pixels at 100 percent, so 50 percent fills 204 pixels.
      bg.fillRect(15, 117, 408 * percent / 100, 9);
    }

    bg.setFont(smallFont);
    bg.setColor(Color.white);
    String s = "Version: 1." + showVersion;
    bg.drawString(s, 436 - bg.getFontMetrics().stringWidth(s), 102);

    if(availableUpdates != null)
      drawAvailableUpdates(bg, availableUpdates, 190, 440);

    g.drawImage(bgImg,getInsets().left,getInsets().top,null);
    bg.dispose();
  };

  /**
   * Each line needs a byte size before its first "-" and a description after it, so "204800 -
   * Bugfixes" draws "Bugfixes" and "200 kBytes". Rows are 24 pixels apart, starting 14 below y. A
   * line without "-" or with a non-numeric size throws out of paint.
   */
  public void drawAvailableUpdates(Graphics g, String[] ups, int y, int width)
  {
    int offY = 14;
    g.setColor(new Color(16117707));
    g.fillRect(0, y, width, 700);
    g.setColor(Color.black);
    for(int i = 0; i < ups.length; i++)
    {
      int size = Integer.parseInt(ups[i].substring(0, ups[i].indexOf("-")).trim());
      String desc = ups[i].substring(ups[i].indexOf("-") + 1).trim();
      g.setColor(Color.black);
      g.setFont(smallFont);
      g.drawString(desc, 8, y + offY);
      g.setFont(miniFont);
      g.drawString((size / 1024) + " kBytes",
       430 - g.getFontMetrics().stringWidth((size / 1024) + " kBytes"), y + offY + 8);
      g.setColor(new Color(9470819));
      g.drawRect(0, y + offY + 10, 450, 1);
      offY += 24;
    }
  }

  public void mouseClicked(MouseEvent me)
  {
  }
  public void mouseEntered(MouseEvent me)
  {
  }
  public void mouseExited(MouseEvent me)
  {
  }
  /**
   * A press right of x 300 hits the update button. The first press looks for an update and, if one
   * exists, lists all pending ones and grows the window by 24 pixels per line. The next press
   * clears updated and starts an Updater with this frame, after which presses only print a bell.
   * Any press at x 300 or less ends the wait in go.
   */
  public void mousePressed(MouseEvent me)
  {
    if(me.getX() > 300)
    {
      if(updated)
      {
        if(updateSize==-1)
        {
          updateSize = updateAvailable();
          if(updateSize==-1)
            infoString = pBase.getProperty("StarterNoUpd_" + nation, "Derzeit keine Updates verf\u00fcgbar.");
          else
          {
            availableUpdates = updatesAvailable();
            infoString = pBase.getProperty("StarterAvUpd_" + nation, "Es sind folgende Updates verf\u00fcgbar.");
            this.setSize(440 + getInsets().left + getInsets().right, 215 + 24 * availableUpdates.length);
          }
          repaint();
        }
        else
        {
          infoString = "";
          updated = false;

          new Updater(this).start();
        }
      }
      else
        System.err.println("*MOEP*" + (char)7);
    }
    else
      weiterGehts = true;
  }
  public void mouseReleased(MouseEvent me)
  {
  }

}
