/*
 * A launcher window that logs in, applies numbered updates and then starts the game client. main
 * redirects logs and calls protected_run, which builds the frame reflectively and calls construct
 * and then run on it. construct reads the nation and host and loads the local strings. run loads
 * the images and button definitions, probes the server, fetches news, shows the painted panel with
 * its login fields, then polls until the volatile flag weiterGehts is set by the event thread
 * after a good login or a click. After that, checkUpdate downloads and unpacks update zips, and
 * the client starts only if the server probe succeeded.
 */
package de.daltatra.client.base;

import de.daltatra.client.util.BrowserControl;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.TextRectangle;

import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.AttributedString;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JApplet;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * The frame is its own listener for mouse, wheel, menu and combo events, so its fields are shared
 * between the thread inside run and the Swing event thread.
 */
public class Starter extends JFrame implements MouseMotionListener,MouseListener,MouseWheelListener,ActionListener {

  private static final long serialVersionUID = 7198924878548747928L;

  JMenuBar menuBar;
  
  /**
   * The host default; construct replaces it with the trimmed Host value from settings.txt, and run
   * copies it into HOST_NAME.
   */
  public static String hostName = "game.boardgames.example";
  
  TextRectangle textRect = new TextRectangle();
  
  /**
   * Number of the next update to fetch; it is read from the last version= line of update.info, and
   * checkUpdate advances it once per applied update.
   */
  int version = 0;
  Enumeration list;
  /**
   * Filled by getList from update.zip and read by writeOut; zip stays open between those two calls
   * and writeOut closes it.
   */
  Vector<ZipEntry> zipContent;

  ZipFile zip   = null;
  String found=null;
  
  boolean shown=false;
  int column=0;
  /**
   * Volatile because the mouse and Enter handlers set it on the event thread while run polls it
   * every 20 ms; once it is true, the handlers return early and the panel switches to the progress
   * bar.
   */
  volatile boolean weiterGehts=false;
  
  /**
   * Port used only by the connect probe in getServerStatus; run sets it from a fixed "5000".
   */
  static int BSW_PORT=5000;
  static String HOST_NAME="game.boardgames.example";
  
  int panelHeight,panelWidth;
  /**
   * Progress from 0 to 100, set during download and extraction and drawn by paintBar.
   */
  int percent=0;
  Image bgImg;
  Graphics bg;
  /**
   * Update phase: 1 while fetching and downloading, 2 while unpacking. It picks the filled row of
   * the bar image and the status text.
   */
  int border=0;
  Font bigFont;
  
  String infoText;
  boolean bgFill=true;
  Image startBild;
  Image startBar;
  
  Image icon;
  
  Image startRahmen;
  ImageIcon userBild;  
  
  /**
   * Counts of consecutive startButtonN and startStatusN parameters found by load; they size the
   * arrays below.
   */
  static int startButtons=0;
  static int startStatus=0;
  /**
   * Rows of buttons hold an Image or a label String, a Rectangle and an action name. Rows of
   * status hold an Image, a Rectangle and a "name;toggleX" string.
   */
  static Object[][] buttons,status;
  Rectangle barPlace;
  /**
   * buttonsVal is 0 normal, 1 hovered or 2 pressed, used as the strip row in paintButton.
   * statusVal is 0 or 1 for toggles and 2 for fixed icons.
   */
  static int[] buttonsVal,statusVal;
  
  /**
   * 1 when the connect probe succeeded, else 0; it decides whether the client starts and is drawn
   * as the row of the serverStatus icon.
   */
  int serverStatus=0;
  /**
   * Each element is {title, link, description} as parsed by getNews.
   */
  Vector<String[]> serverNews;
    
  /**
   * These three flags choose the status line in paint: loading turns true after the login loop,
   * downloading when a zip download begins, and lWait is cleared by getServerStatus and set again
   * by checkUpdate.
   */
  boolean loading=false;
  boolean downloading=false;
  boolean lWait=true;
    
  Cursor curCursor=null;
  Cursor waitCursor,handCursor;
  Cursor defaultCursor;
  
  AudioClip over,click;
  MediaTracker tracker;
  
  protected String[] localStrings;
  protected String clientClass;
  
  JTextField name=new JTextField();
  JPasswordField pwd=new JPasswordField();
  JComboBox res=new JComboBox();
  
  /**
   * Number of localized strings t0 to t20 loaded by localInit; indices up to 20 are used below.
   */
  static final int NUM_TXTS=21;
  
  String nation="de";
  
  /**
   * Called reflectively by protected_run before run. If settings.txt is missing or unreadable, the
   * stack trace is printed and the nation stays "de" with the current host.
   */
  public void construct( Properties props ) {
  
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    
    Properties p=new Properties();
    try {
      FileInputStream fp=new FileInputStream(pfad+"settings.txt");
      p.load(fp);
      fp.close();
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
    // The nation selects the starterPics subfolder for strings and images and is sent with the
    // login and MOTD requests.
    nation=p.getProperty("Nation","de");  
    hostName=p.getProperty("Host",hostName).trim();

    languageChanged();
  }

  /**
   * Base directory prefix taken from the first argument. It is concatenated directly, so it needs
   * a trailing separator: "game/" gives "game/settings.txt".
   */
  public static String pfad="";
  
  
  /**
   * Logs are redirected only when err.log or out.log already exists. A file under 5,000,000 bytes
   * is appended to; a 6 MB file is reopened with append false and so starts empty.
   */
  public static void main(String[] argv) {
            
    if(argv.length>0&&argv[0]!=null) pfad=argv[0];
    
    try {
      if(new File(pfad+"err.log").exists()) {
        System.setErr(new PrintStream(new FileOutputStream(pfad+"err.log",new File(pfad+"err.log").length()<5000000)));
      }
      if(new File(pfad+"out.log").exists()) { 
        System.setOut(new PrintStream(new FileOutputStream(pfad+"out.log",new File(pfad+"out.log").length()<5000000)));
      }
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }


    
    protected_run( argv );
  }


  /**
   * Returns a fixed consumer name.
   */
  public String getConsumerName() {
    return "StarterFull";
  }  

  /**
   * Reloads strings and menu through localInit and repaints; getStringLocal keeps the Properties
   * from its first load, so later calls reuse it.
   */
  public void languageChanged() {
    localInit();
    repaint();
  }

  /**
   * Builds a File menu whose items send PROPS and QUIT to actionPerformed, which exits on QUIT.
   */
  public void createMenuBar() {
    menuBar = new JMenuBar();
    JMenu menu = new JMenu("File");
    JMenuItem item = new JMenuItem("Properties...");
    item.setActionCommand("PROPS");
    item.addActionListener(this);
    menu.add(item);
    menu.addSeparator();
    item = new JMenuItem("Exit");
    item.setActionCommand("QUIT");
    item.addActionListener(this);
    menu.add(item);
    menuBar.add(menu);
  }
  

  /**
   * Lazily loaded caches: strings from Starter.string and params from preferences.prop.
   */
  Properties strings=null;
  Properties params=null;
  
  /**
   * Loads Starter.string for the current nation on first use. A missing key or a failed load
   * yields "", so the result is never null.
   */
  public String getStringLocal( String id ) {
    if (strings == null) {
      strings = new Properties();
      try {
        FileInputStream fp=new FileInputStream(pfad+"starterPics/"+nation+"/"+"Starter.string");
        strings.load(fp);
        fp.close();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    return strings.getProperty(id, "");
  }

  /**
   * Reads keys id0 to id(anz-1); ("t", 21) returns t0 to t20 in order.
   */
  public String [] getStringsLocal( String id, int anz ) {
    String[] ret = new String[anz];
    for ( int i = 0; i < anz; i++ ) {
      ret[i]=getStringLocal(id+i);
    }
    return ret;
  }
  
  public String getParameter( String id ) {
    
    return getParameter(id,null);
  }

  /**
   * Loads preferences.prop on first use; a missing key or a failed load returns def.
   */
  public String getParameter( String id,String def ) {
    if (params == null) {
      params = new Properties();
      try {
        FileInputStream fp=new FileInputStream(pfad+"preferences.prop");
        params.load(fp);
        fp.close();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    return params.getProperty(id,def);
  }  

  /**
   * Changes only the in-memory table, so params must already be loaded by a getParameter call;
   * load calls getParameter before it calls this.
   */
  public void setParameter( String id,String cont ) {
    params.setProperty(id,cont);
  }

  /**
   * Reads an image from the nation's starterPics folder; on IOException it returns a 1x1
   * transparent image so that later size and draw calls still work.
   */
  public Image getImage(String name) {
    
    BufferedImage img=null;
    try {
      img=ImageIO.read(new File(pfad+"starterPics/"+nation+"/"+name));
    } catch (IOException e) {
      img=new BufferedImage(1,1,BufferedImage.TYPE_INT_ARGB);
    } 
    return img;
  }
  
  /**
   * Loads the fonts, strings and client class name, builds the error text table and the menu, and
   * always returns true.
   */
  protected boolean localInit() {
    try {
      bigFont = new Font("Helvetica", Font.BOLD, 12);
      localStrings = getStringsLocal("t", NUM_TXTS);
      clientClass = getStringLocal("clientClass");
    } catch (Exception ex) {
      ex.printStackTrace();
    } 

    // getStringLocal returns "" rather than null for a missing key, so SelfClient is used only
    // when clientClass is still null after an exception.
    clientClass = "de.daltatra.client."+
    		( clientClass != null ? clientClass : "SelfClient" );
    // The server error codes map to the localized texts t11 to t15.
    infoText=localStrings[1];
    errTxt=new Hashtable<String,String>();
    errTxt.put("WrongNameLength",localStrings[11]);
    errTxt.put("IllegalChars",localStrings[12]);
    errTxt.put("IsRegWrongPwd",localStrings[13]);
    errTxt.put("UnregNameOk",localStrings[14]);
    errTxt.put("Wrong",localStrings[15]);
    setFont(bigFont);
    COWPreferences.init();
    // The menu bar is rebuilt on every language change.
    createMenuBar();
    return true;
  }

  Hashtable<String,String> errTxt=new Hashtable<String,String>();
  
  
  /**
   * The picture box sits at bx,by with size bw by bh; mousePressed treats its 10x10 top-right
   * corner as a close box.
   */
  int bx=160;
  int by=264;
  int bw=85;
  int bh=100;
  boolean bildVisible=true;
  boolean bildDrag=false;
  
  /**
   * Runs on the caller's thread and blocks in a polling loop until weiterGehts is set, then
   * updates, and finally starts the client or exits.
   */
  public void run( String[] argv,Properties props ) {
    System.err.println("Starter.run() ");

    // The port is fixed at 5000 and HOST_NAME is taken from hostName set in construct.
    String po="5000";  
    if(po!=null) BSW_PORT=Integer.parseInt(po);      

    po=hostName;    
    if(po!=null) HOST_NAME=po;
    
    setResizable(false);

    // The last version= line wins; a missing file keeps version 0 and only prints a stack trace.
    try {
      BufferedReader fi=new BufferedReader(new FileReader(pfad+"update.info"));
      String line;
      while((line=fi.readLine())!=null) {
        if(line.startsWith("version=")) {
          version=Integer.parseInt(line.substring(line.indexOf('=')+1));
        }
      }
      fi.close();
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }     

    // With version 7 the title reads t0 followed by " - V1.7".
    setTitle(localStrings[0]+" - V1."+version);  

    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent event) {
        System.exit(0);
      }
    });  
    
    addMouseListener(this);
    addMouseWheelListener(this);
    addMouseMotionListener(this);
    
    // load must run before the panel paints, because painting reads buttons, status and barPlace.
    load();
    
    setIconImage(icon);
    System.err.println("Getting ServerStatus");
    // Both network calls block here before the window is shown.
    serverStatus=getServerStatus();
    serverNews=getNews();
    System.err.println("Getting ServerStatus Done");

    // Painting goes into an off-screen 564x411 buffer plus insets. bg stays non-null after the
    // first paint, so the buffer is created once and then reused.
    setContentPane(new JPanel(){
      public void paintComponent(Graphics g) {
        if(bg == null) bgImg=createImage(564+getInsets().left+getInsets().right,
                                         411+getInsets().top+getInsets().bottom);
        bg=bgImg.getGraphics();

        bg.drawImage(startBild,0,0,null);
        bg.setClip(230,16,310,200);
        
        bg.setClip(null);
        
        // Default text, replaced below by the loading and download texts; it is only drawn once
        // weiterGehts is true.
        String statusLine=localStrings[5];
        if(!weiterGehts) {
          statusLine=localStrings[6];
        }
        
        for(int i=0;i<buttons.length;i++) {
          // Label buttons are drawn as centred text, white on a plain background, or black on a
          // white box when hovered or pressed; image buttons use strip row 4 once weiterGehts is
          // true.
          if(buttons[i][0] instanceof String) {
            bg.setColor(Color.white);
            if(buttonsVal[i]!=0) {
              bg.fillRect(((Rectangle)buttons[i][1]).x,((Rectangle)buttons[i][1]).y,
                    ((Rectangle)buttons[i][1]).width,((Rectangle)buttons[i][1]).height);
              bg.setColor(Color.black);
            }
            // Horizontal centring: x + width/2 - textWidth/2. A 100 px box at x=10 and 40 px text
            // start at 40.
            bg.drawString((String)buttons[i][0],
                ((Rectangle)buttons[i][1]).x+((Rectangle)buttons[i][1]).width/2-
                bg.getFontMetrics().stringWidth((String)buttons[i][0])/2,
                ((Rectangle)buttons[i][1]).y+bg.getFontMetrics().getAscent()-2);

          } else {
            paintButton(bg,(Image)buttons[i][0],
                ((Rectangle)buttons[i][1]).x,((Rectangle)buttons[i][1]).y,
                weiterGehts?4:buttonsVal[i]);
          }
        }
        for(int i=0;i<status.length;i++) {
          int statusWert=statusVal[i];
          // The icon named serverStatus shows the probe result instead of its stored value.
          if(((String)status[i][2]).equals("serverStatus")) statusWert=serverStatus;
          paintStatus(bg,(Image)status[i][0],
              ((Rectangle)status[i][1]).x,((Rectangle)status[i][1]).y,statusWert);
        }
    
        if(weiterGehts) {
          paintBar(bg,startBar,barPlace.x,barPlace.y,border,percent);
        }  
    
        // Before loading, t7 shows while lWait holds. While downloading, phase 1 shows t8 and
        // phase 2 shows t9. While loading without a download, t8 shows during lWait and t10
        // otherwise.
        if(!loading) {
          if(lWait) statusLine=localStrings[7];
        } else {  
          if(downloading) {
            if(border==1) statusLine=localStrings[8];
            if(border==2) statusLine=localStrings[9];
          } else {  
          	if(lWait) {
          		statusLine=localStrings[8];
          	} else {
          		statusLine=localStrings[10];
          	}
          }
        }
    
        if(weiterGehts) {
          // outline the status text in black, then draw it in white
          bg.setColor(Color.black);
          // The text is centred on barPlace.x+150 and drawn 3 px above the bar.
          int brX=barPlace.x+150-bg.getFontMetrics().stringWidth(statusLine)/2;
          int brY=barPlace.y;
          bg.drawString(statusLine, brX - 1, brY - 3+1);
          bg.drawString(statusLine, brX +1, brY - 3+1);
          bg.drawString(statusLine, brX - 1, brY - 3);
          bg.drawString(statusLine, brX +1, brY - 3);
          bg.drawString(statusLine, brX - 1, brY - 3-1);
          bg.drawString(statusLine, brX +1, brY - 3-1);
          bg.drawString(statusLine, brX  , brY - 3-1);
          bg.drawString(statusLine, brX  , brY - 3+1);
          bg.setColor(Color.white);
          bg.drawString(statusLine, brX  , brY - 3);
        }
        String resp=response;
        // A response ending in "okay." (case-insensitive) is drawn green and anything else red,
        // centred on x=386.
        if(resp!=null) {
          bg.setColor(new Color(0,0,0,100));
          if(response.toLowerCase().endsWith("okay.")) {
            bg.setColor(new Color(10,128,10));          
          } else {
            bg.setColor(new Color(255,10,10));          
          }
          bg.drawString(resp, 386-bg.getFontMetrics().stringWidth(resp)/2, 266);
        }
        // News fills the left column at x=2, y=62, 200 wide and 330 high, and the MOTD frame fills
        // the area at 230,10.
        drawNews(bg,2,62,200,330);
        textRect.setBaseImage(startRahmen);
        textRect.setRect(new Rectangle(230,10,310,200));
        textRect.setGraphics(bg);
        textRect.paint();
        
        // The buffer is copied at the inset offset so that it sits below the title bar.
        g.drawImage(bgImg,getInsets().left,getInsets().top,null);      
        bg.dispose();
      }
    });
    
    // The null layout lets the fields below be placed with absolute setLocation and setSize inside
    // the 564x411 panel.
    getContentPane().setLayout(null);  
    getContentPane().setSize(564,411);
    getContentPane().setPreferredSize(new Dimension(564,411));
    
    pack();
    

    name.setText(COWPreferences.p.getProperty("nickname"));

    pwd.setText(props.getProperty("Password"));

    name.setLocation(250,280);
    name.setSize(200,20);   
    name.setFont(new Font("Helvetica" , Font.BOLD , 12));

    pwd.setLocation(250,310);
    pwd.setSize(200,20);
    pwd.setFont(new Font("Helvetica" , Font.PLAIN , 12));
        
    resAuswahlSetzen(false);

    // Sized to COWPreferences.keys; index 5 holds the resolution choice and index 6 the fullscreen
    // flag.
    settings=new String[COWPreferences.keys.length];
    settings[5]="1";
    res.setLocation(250,340);
    res.setSize(200,20);
    res.setFont(new Font("Helvetica" , Font.PLAIN , 12));
        
    // The third status icon (vollBild in the default set) starts from preference key 6, "false"
    // giving 0, and the combo is then refilled for fullscreen or window modes.
    statusVal[2]=COWPreferences.p.getProperty(COWPreferences.keys[6]).equals("false")?0:1;
    resAuswahlSetzen(getFlag("vollBild")!=0);
        
    // Keeps focus in the name field and colours it red while checkName reports an error.
    name.setInputVerifier(new InputVerifier() {
      public boolean verify( JComponent input ) {
        JTextField tf = (JTextField) input;
        boolean ret = checkName( tf.getText() ) == 0;
        if( !ret ) {
          tf.setForeground(Color.RED);
        } else  {
          tf.setForeground(Color.BLACK);
        }
        return ret;
      }
    });
    
    ActionListener at = null;
    // Enter in either field checks the name and then logs in; a response ending in "okay." stores
    // the nickname and releases the wait loop.
    name.addActionListener( at=new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        JTextField tf = name;
        boolean ret = checkName( tf.getText() ) == 0;
        if( !ret ) {
          tf.setForeground(Color.RED);
        } else  {
          tf.setForeground(Color.BLACK);                
          checkData(name.getText(),pwd.getText(),false,nation);
          if(response.toLowerCase().endsWith("okay.")) {
            COWPreferences.p.remove("nickname");
            COWPreferences.p.put("nickname",name.getText());
            COWPreferences.save(false);
            weiterGehts=true;
          }
        }
      } 
    });
    
    // The password field shares the same listener, so Enter there logs in too.
    pwd.addActionListener(at);  
    
    getContentPane().add(name);  
    getContentPane().add(pwd);  
    getContentPane().add(res);  
    
    String oldName="";
    String oldPwd="";
    int checkC=0;
    int tc=0;

    getMotd(nation);
    try {
      setIconImage(ImageIO.read(new File(pfad+"starterPics/logo.png")));
    } catch (IOException e1) {
      e1.printStackTrace();
    }
    showUp();
    // With a stored nickname, typing starts in the password field.
    if(COWPreferences.p.getProperty("nickname")!=null) {
      pwd.requestFocus();
    }
    repaint();
    // Each 20 ms tick scrolls the news while the mouse rests at its edges, and every 21 ticks it
    // compares the fields; checkC counts checks with unchanged input and resets on any edit.
    while(!weiterGehts) {
      try {
        Thread.sleep(20);
      } catch(Exception ex) {}
      
      // scroll the news while the mouse rests at the bottom or top of the list
      if(mouseX<200&&mouseY>370&&offY>-maxOffY+200) {
        // Scrolling down stops once offY reaches -maxOffY+200 and scrolling up at 12, the start
        // offset; each tick moves 3 px.
        offY-=3;
          repaint();
      }
      if(mouseX<200&&mouseY<50&&offY<12) {
        offY+=3;
        repaint();
      }
      if(tc++>20) {
        tc=0;
        if(name.getText().equals(oldName)&&pwd.getText().equals(oldPwd)) {
          checkC++;
        } else {
          oldName=name.getText();
          oldPwd=pwd.getText();
          checkC=0;
        }
      }
    }  
    // Switches the status line to the loading texts before the blocking update.
    loading=true;
    repaint();
    
    checkUpdate();
    
    dispose(); 
    COWPreferences.save(false);
    // The client starts only when the earlier probe reached the server; otherwise the process
    // exits after updating. The fullscreen flag is passed as the soundFlag argument.
    if(serverStatus==1) {
      props.remove("Name");
      props.put( "Name", name.getText() );  
      props.remove("Password");
      props.put( "Password", pwd.getText() );  
      props.put( "Room", ".1" ); 
      startClient( clientClass, argv, props,getFlag("vollBild")==1 );
    } else {
      System.exit(0);
    }
  }


  int resOffSet=0;
  String[] settings;
  String uidLogin;
  
  /**
   * Rebuilds the resolution combo from possibilities[5], a ';' list whose entries are "label-...".
   * Entries before the WindowModes marker are fullscreen modes and those after it are window
   * modes. resOffSet is the list index of the first added entry, which converts between the stored
   * index and the combo index.
   */
  public void resAuswahlSetzen(boolean fullScreenModes) {
    resOffSet=-1;
    int sels=0;
    // Each call drops at most one registration of this, so up to four duplicates are cleared and
    // refilling cannot reach actionPerformed and overwrite the stored settings.
    res.removeActionListener(this);
    res.removeActionListener(this);
    res.removeActionListener(this);
    res.removeActionListener(this);
    res.removeAllItems();
    String pt[] = COWPreferences.possibilities[5].split(";");
    boolean addIt=false;
    // addIt starts true for fullscreen and flips at the marker. For [A,B,WindowModes,C,D],
    // fullscreen adds A and B, and window adds C and D with resOffSet 3.
    addIt=!!fullScreenModes;
    for(int i=0;i<pt.length;i++) {
      String pf[] = pt[i].split( "-" );
      if(pf[0].indexOf("WindowModes")>-1) {
        addIt=!fullScreenModes;
      } else if(addIt) {
        res.addItem(pf[0]);
        sels++;
        if(resOffSet==-1) resOffSet=i;
      }
    }
        
    int selection=Integer.parseInt(COWPreferences.p.getProperty(COWPreferences.keys[5]));
    // Window mode subtracts resOffSet: a stored 4 with offset 3 selects D at combo index 1. Values
    // out of range fall back to index 0.
    int resSelection=(selection-(fullScreenModes?0:resOffSet));
        
    if(resSelection<sels&&resSelection>-1) {
      res.setSelectedIndex(resSelection);
    } else {
      res.setSelectedIndex(0);
    }    
    res.addActionListener(this);
  }
  

  /**
   * Fetches MOTD plus the nation from port 5001, drops the first line and gives the second to
   * textRect; on failure the old text stays.
   */
  private void getMotd(String nation) {
    try {
      URL uCheck=new URL("http://"+HOST_NAME+":5001/MOTD"+nation);
      BufferedReader info=new BufferedReader(new InputStreamReader(uCheck.openStream(),"ISO-8859-1"));
      String pt=info.readLine();
      pt=info.readLine();
      textRect.setText(pt);
      info.close();
    } catch(Exception e) {
      e.printStackTrace();
    }  
  }  
  
  /**
   * Sends LOG plus URL-encoded "name;md5;nation", so each ';' travels as %3B. Reply line one
   * becomes response, line two uidLogin and line three is read and dropped. On failure response
   * keeps its previous value.
   */
  private void checkData(String oldName,String oldPwd,boolean loop,String nation) {
    try {
      URL uCheck=new URL("http://"+HOST_NAME+":5001/LOG"+
                         URLEncoder.encode(oldName+";"+md5It(oldPwd)+";"+nation,"UTF-8"));
      BufferedReader info=new BufferedReader(new InputStreamReader(uCheck.openStream(),"ISO-8859-1"));
      String pt=info.readLine();
      response=pt;
      uidLogin=info.readLine();
      pt=info.readLine();
      info.close();
    } catch(Exception e) {
      e.printStackTrace();
    }  
    // The empty-field messages t16 and t17 replace the server reply after the request has been
    // sent.
    if(oldName.length()<=0) {
      response=localStrings[16];
      return;
    }    
    if(oldPwd.length()<=0) {
      response=localStrings[17];
      return;
    }    
  }
  
  /**
   * Hashes the platform-default bytes and writes each byte as two lowercase hex digits, so 0x0a
   * becomes "0a" and the result has 32 characters; without MD5 the input is returned unchanged.
   */
  public static String md5It(String txt) {
        byte[] defaultBytes = txt.getBytes();
        try{
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.reset();
            algorithm.update(defaultBytes);
            byte messageDigest[] = algorithm.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i=0;i<messageDigest.length;i++) {
                hexString.append(((0xFF&messageDigest[i])<0x10?"0":"")+Integer.toHexString(0xFF&messageDigest[i]));
            }
          txt=hexString+"";
        } catch (NoSuchAlgorithmException nsae) {
        }
        return txt;
    }

  
  /**
   * response holds the last login reply; dpaSel holds the link of the hovered news item, which
   * mousePressed opens.
   */
  String response = "";
  String dpaSel="";
  /**
   * offY is the news scroll offset, starting at 12 and falling as the list scrolls down; maxOffY
   * is the list height measured by the first drawNews.
   */
  int offY=12;
  int maxOffY=0;
  
  Font smallFont=new Font( "Helvetica", Font.PLAIN, 10 );
  
  /**
   * Mouse position in content coordinates, set by mouseMoved and parked off the list by
   * mouseExited.
   */
  int mouseX = 0;
  int mouseY=0;
  /**
   * For each item it wraps the title in bigFont and the description in smallFont 8 px below,
   * highlights the item under the mouse, draws a separator and leaves a 20 px gap. offy carries
   * the running height.
   */
  public void drawNews( Graphics g, int x, int y, int width, int height) {
    g.setClip(x,y,width-8,height-8);
    int sel=2;
    dpaSel="";
    int offy=offY,oldOffy;
    g.setColor(Color.black);
    for(int ix=0;ix<serverNews.size();ix++) {
    	String dpa[] = serverNews.elementAt( ix );
      oldOffy=offy;
      g.setFont(bigFont);
        
      Point pen = new Point( x + 8, y + offy - 10);
      FontRenderContext frc = ((Graphics2D)g).getFontRenderContext();
        AttributedString attText = new AttributedString(dpa[0]);   
        attText.addAttribute( TextAttribute.FONT, g.getFont() );   
        LineBreakMeasurer measurer = new LineBreakMeasurer(attText.getIterator(), frc); 
        float wrappingWidth = width-16;
        // Each line advances the pen by its ascent before drawing and by descent plus leading
        // after it; right-to-left lines are right-aligned through dx.
        while (measurer.getPosition() < dpa[0].length()) {   
          TextLayout layout = measurer.nextLayout(wrappingWidth);   
          pen.y += layout.getAscent();
          float dx = layout.isLeftToRight() ?   
                    0 : wrappingWidth - layout.getAdvance();
          layout.draw((Graphics2D)g, pen.x + dx, pen.y);
          pen.y += layout.getDescent() + layout.getLeading();   
        }   
    
      offy=pen.y-y;
      g.setFont(smallFont);
      Point pen1 = new Point( x + 8, y + offy+8);
      FontRenderContext frc1 = ((Graphics2D)g).getFontRenderContext();
        AttributedString attText1 = new AttributedString(dpa[2]);   
        attText1.addAttribute( TextAttribute.FONT, g.getFont());   
        LineBreakMeasurer measurer1 = new LineBreakMeasurer(attText1.getIterator(), 
                                                                  frc1); 
        float wrappingWidth1 = width-16;
        while (measurer1.getPosition() < dpa[2].length()) {   
          TextLayout layout = measurer1.nextLayout(wrappingWidth1);   
          pen1.y += layout.getAscent();
          float dx = layout.isLeftToRight() ?   
                    0 : wrappingWidth1 - layout.getAdvance();
          layout.draw((Graphics2D)g, pen1.x + dx, pen1.y);
          pen1.y += layout.getDescent() + layout.getLeading();   
        }   
      // The hover band runs from 11 px above the separator to the bottom of the description, left
      // of x=width-8.
      if(mouseY>=y+offy+4-15&&mouseY<=pen1.y&&mouseX<width-8) {
        dpaSel=dpa[1];
        g.setColor(new Color(255,255,255,64));
        g.fillRect(x+8,y+offy+4,width-16,pen1.y-(y+offy+4));
        g.setColor(Color.black);
      }
      g.setFont(bigFont);
      g.drawLine(x+8,y+offy+4,x+width-8,y+offy+4);
      offy=pen1.y-y+20;
      // After the first full pass has set maxOffY, drawing stops below y=500, outside the visible
      // column.
      if(pen1.y>500&&maxOffY>0) {
        break;
      }
    }
    // Set only once, so maxOffY is the height of the whole list plus the start offset of the first
    // pass.
    if(maxOffY==0) maxOffY=offy;
    g.setFont(bigFont);
    g.setClip(null);
  }
  
  /**
   * Returns 2 for a length outside 2 to 20 and 1 if any character is outside the allowed set; 1
   * replaces 2. "a" gives 2, "ab cd" gives 1 because of the space, "Max" gives 0.
   */
  public int checkName( String nick ) {
    String validChars="!\"#()*+,-./0123456789<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz[]{}\\_^´`~öäüÖÄÜßÇéâäàåçêëèïîìÄÅÉæÆôöòûùÿ£Ø×?áíóúñÑÑÁÁÂÀ¥¢ããÃ";
    int status = 0;
    if( nick.length() < 2 || nick.length() > 20 )
      status = 2;
    int errIndex = -1;
      for( int i = 0; i < nick.length(); i++ ) {
	if( validChars.indexOf( nick.substring( i, i + 1 ) ) == -1 ) {
	  errIndex = i;
	  break;
	}
      }
      if( errIndex > -1 )
        status = 1;
      return status;
  }

  /**
   * Creates Starter through reflection and invokes construct and then run with the same new
   * Properties; any exception, including one thrown inside run, is only printed.
   */
  static protected void protected_run( String[] argv ) {
    try {
      Properties props = new Properties();
      Class rtc = Class.forName("de.daltatra.client.base.Starter");
      Object	starter = rtc.newInstance();
      Method m = rtc.getMethod("construct", new Class[]{ props.getClass() } );
      m.invoke( starter, new Object[]{ props } );
      m = rtc.getMethod("run", new Class[]{ argv.getClass(), props.getClass() } );
      m.invoke(starter, new Object[]{ argv, props } );
    } catch (Exception e) {
      e.printStackTrace();  
    }
  }
  
  /**
   * Re-reads settings.txt, points ImageStore at the host and pfad, overrides Client.nation only
   * for nations other than "de", and passes "wirtshaus" as the second argument when wirtshausFlag
   * is 0.
   */
  static protected void startClient( String clientClass, String[] argv, Properties props, boolean soundFlag ) {
        Properties p=new Properties();
        try {
          FileInputStream fp=new FileInputStream(pfad+"settings.txt");
          p.load(fp);
          fp.close();
        } catch(Exception ex) {
          ex.printStackTrace();
        }

      ImageStore.baseUrl="http://"+hostName+"/COW3/";
      if(!p.getProperty("Nation","de").equals("de")) {
        Client.nation=p.getProperty("Nation","de");
      }
      
      if(pfad.length()>0) ImageStore.subFolder=pfad;
      
      SelfClient.main(new String[]{ "", (getFlag("wirtshausFlag")==0?"wirtshaus":""),
                                    props.getProperty("Name", ""),
                                    props.getProperty("Password", "") });
  }
  
  /**
   * Returns statusVal of the first status whose name starts with the given text, so "vollBild"
   * matches "vollBild;toggleOff"; with no match it returns 0.
   */
  public static int getFlag(String name) {
    for(int i=0;i<startStatus;i++) {
      if(((String)status[i][2]).startsWith(name)) {
        return statusVal[i];
      }
    }
    return 0;
  }
  
  /**
   * Centres the window horizontally and 235 px above the screen middle. The size is set again
   * after becoming visible so that it uses the insets the shown frame reports.
   */
  public void showUp() {
    if(!shown) {
      this.setSize(new Dimension(564+getInsets().left+getInsets().right,411+getInsets().top+getInsets().bottom));
      this.setLocation(Toolkit.getDefaultToolkit().getScreenSize().width/2-(564/2),
                       Toolkit.getDefaultToolkit().getScreenSize().height/2-235);
      this.setVisible(true);
      this.setSize(new Dimension(564+getInsets().left+getInsets().right,411+getInsets().top+getInsets().bottom));
      shown=true;
    }  
  }
  
  /**
   * Deletes children first, because File.delete leaves a non-empty directory in place.
   */
  public void deleteDir(File f) {
    if(f.isDirectory()) {
      String[] nams=f.list();
      for(int i=0;i<nams.length;i++) {
        deleteDir(new File(f.getPath()+File.separator+nams[i]));
      }
      f.delete();
    } else {
    f.delete();
    }
  }

  /**
   * "data\\x.txt_UTF-8" becomes "data/x.txt", and both that path and its "_UTF-8" twin are
   * deleted; the twin only when the base path is not a directory.
   */
  public void deleteFiles(String name) {
    name=name.replace('\\',File.separatorChar).trim();
    if(name.endsWith("_UTF-8")) {
    	name=name.substring(0,name.length()-6);
    }
    File weg=new File(name);
    File weg2=new File(name+"_UTF-8");
    if(!weg.isDirectory()) deleteDir(weg2);
    deleteDir(weg);
  }
    
  /**
   * Fetches UpdateURL+version+".txt" repeatedly. Each file applies its delete, localDelete and
   * quit lines and downloads and unpacks the matching zip when its size is above 0. Any failure,
   * such as a missing next file, ends the loop. From version 7, success on 7 and failure on 8
   * stores version=8.
   */
  public void checkUpdate() {
    String urlString = "http://"+hostName+"/COW/update/updateCOW";

    lWait=true;
    changeCursor(waitCursor);
    
    try {
      BufferedReader fi=new BufferedReader(new FileReader(pfad+"update.info"));
      String line;
      while((line=fi.readLine())!=null) {
        if(line.startsWith("version=")) {
          version=Integer.parseInt(line.substring(line.indexOf('=')+1));
        }
      }
      fi.close();
    }
    catch(Exception ex) {
      ex.printStackTrace();
    } 

    // fetch consecutive updates until the next one is not available
    boolean ready=false;
    while(!ready) {
      try {
        border=1;
        URL uInfo=new URL(getParameter("UpdateURL",urlString).trim()+version+".txt");
        BufferedReader info=new BufferedReader(new InputStreamReader(uInfo.openStream(),"ISO-8859-1"));
        String infoText=info.readLine();
        // The first line is "size text": "12345 Patch" gives size 12345, while a line without a
        // space throws and ends the loop.
        int size=Integer.parseInt(infoText.substring(0,infoText.indexOf(' ')));
        String line="";
        while((line=info.readLine())!=null) {
          if(line.startsWith("delete")) {
            String toDel=line.substring(line.indexOf("=")+1); 
            // The target is deleted only when its canonical path lies under pfad.
            if(isWithin(pfad+"./",pfad+toDel)) deleteFiles(pfad+toDel);
          }
          
          // "localDelete=sounds:a.wav" deletes sounds/a.wav under every subfolder of localized;
          // without a ':' the same text serves as both folder and file.
          if(line.startsWith("localDelete")) {
            String toDel=line.substring(line.indexOf("=")+1); 
            StringTokenizer st=new StringTokenizer(toDel,":");
            String mod="";
            if(st.hasMoreTokens()) mod=st.nextToken();
            if(st.hasMoreTokens()) toDel=st.nextToken();
            
            File ci=new File(pfad+"./localized/");
            String files[]=ci.list();
            for(int i=0;files!=null&&i<files.length;i++) {
              String fl=pfad+"./localized/"+files[i]+"/"+mod+"/"+toDel;
              if(isWithin(pfad+"./",fl)) deleteFiles(fl);
            }
          }
                    
          // Stores the next version and exits at once, so the rest of the info file and the zip
          // are skipped and the next start fetches the following update.
          if(line.startsWith("quit")) {
            DataOutputStream fi= new DataOutputStream(new FileOutputStream(pfad+"update.info"));
            String line2="version="+(version+1);
            fi.write(line2.getBytes());
            fi.close();
            System.exit(0);
          }
          
        }
        info.close();
        // The title shows t2 followed by the text after the size, including the leading space.
        setTitle(localStrings[2]+infoText.substring(infoText.indexOf(' ')));
        // Opened before the size check, so update.zip is always created and is removed again
        // below.
        FileOutputStream fo=new FileOutputStream(pfad+"update.zip");
        downloading=true;
        this.repaint();
        int gesamt=0;
        int an=0;
        byte[] b=new byte[16384];
        try {
        if(size>0) {
          URL u=new URL(getParameter("UpdateURL",urlString).trim()+version+".zip");
          BufferedInputStream ino=new BufferedInputStream(u.openStream());
          try {
          while((an=ino.read(b))!=-1) {
            fo.write(b,0,an);
            gesamt+=an;
            // The long arithmetic keeps gesamt*100 from overflowing above about 21 MB; 5,000,000
            // of 20,000,000 bytes gives 25. The size>0 guard keeps the divisor non-zero.
            percent=(int)(gesamt*100L/size);
            repaint();
          }
          } finally {
            ino.close();
          }
          // Closed before ZipFile opens it; the second close in finally has no further effect.
          fo.close();
          percent=0;
          setInfoText(localStrings[3]);
          border=2;
          getList();
          // An empty src extracts every entry below pfad.
          writeOut("",pfad+"./",zipContent.size());
        }
        } finally {
          fo.close();
        }
        File zippi=new File(pfad+"update.zip");
        if(zippi.exists()) {
          zippi.delete();
        }
      }
      catch(Exception ex) {
        // The version is not advanced, so a failed update is requested again on the next start.
        ready=true;
      }
      
      if(!ready) version++;
    }
    
    try {
      // A version of 0 means no version was stored and no update was applied, and t4 is shown as
      // an error.
      if(version>0) {
        DataOutputStream fi= new DataOutputStream(new FileOutputStream(pfad+"update.info"));
        String line="version="+version;
        fi.write(line.getBytes());
        fi.close();
      } else {
        JOptionPane.showMessageDialog(this,localStrings[4],"",JOptionPane.ERROR_MESSAGE);
      }
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
    dispose();  
  }

  /**
   * A failure to open update.zip becomes a RuntimeException, which checkUpdate treats like the end
   * of the updates.
   */
  public void getList() {
    try {
      zipContent = new Vector<ZipEntry>();
      zip  =new java.util.zip.ZipFile(pfad+"update.zip");
      list = zip.entries();
      while (list.hasMoreElements()) {
        zipContent.addElement((java.util.zip.ZipEntry)list.nextElement());
      }

    }
    catch(Exception ex) {
      System.err.println("Error unzipping update file #"+version);
      throw new RuntimeException(ex);
    }
  }

  /**
   * Fetches NewsURL, or t18, as UTF-8. Lines before the first containing "<item>" are skipped, and
   * the rest are trimmed and joined. Each chunk between <item> tags with title, link and
   * description becomes one entry; chunks without all three are dropped.
   */
  public Vector<String[]> getNews() {
    
    Vector<String[]> ret=new Vector<String[]>();
    
    try {
      URL uInfo = new URL(getParameter("NewsURL",localStrings[18]).trim());
      BufferedReader info = new BufferedReader(new InputStreamReader(uInfo.openStream(),"UTF-8"));
      String line="";

      String news="";
      while((line=info.readLine())!=null) {
        if(news.length()<=0&&line.indexOf("<item>")<=-1) {
          continue;
        } else {
          news+=line.trim();
        }
      }
      
      String items[] = news.split("<item>");
      for(int i=0;i<items.length;i++) {
        Pattern p=Pattern.compile("<title>(.*)</title>.*<link>(.*)</link>.*<description>(.*)</description>");
        Matcher m=p.matcher(items[i]);
        boolean matchFound=m.find();
        if(matchFound) {
          String[] ab=new String[3];
          for (int j=1; j<=m.groupCount(); j++) {
              String groupStr = m.group(j);
              // The groups are URL-decoded, so '+' turns into a space and %XX escapes are
              // resolved.
              if(j<=3) ab[j-1]=URLDecoder.decode(groupStr);
          }
          
          // strip CDATA markers and HTML tags from the description
          String desc="";
          boolean open=false;
          ab[2]=ab[2].replaceAll("<!\\[CDATA\\[","");
          ab[2]=ab[2].replaceAll("\\]\\]>","");
          // '<' opens and '>' closes skipped text, so "<p>Hi <b>all</b></p>" becomes "Hi all".
          for(int k=0;k<ab[2].length();k++) {
            char ch=ab[2].charAt(k);
            if(ch=='<') open=true;
            if(!open) desc+=ch;
            if(ch=='>') open=false;
          }
          ab[2]=desc;
          ret.addElement(ab);
        }
  
      }      
      if(info!=null) info.close();
      return ret;
    } catch(Exception e) {
      e.printStackTrace();
    }  
    return ret;
  }
   
   
  /**
   * Compares canonical paths, which resolve "." and "..". Base "g/./" with target "g/../etc/x" is
   * false, base itself is true, and an IOException gives false.
   */
  private boolean isWithin(String base,String path) {
    try {
      String b=new File(base).getCanonicalPath();
      String t=new File(path).getCanonicalPath();
      if(!b.endsWith(File.separator)) b+=File.separator;
      return (t+File.separator).equals(b)||t.startsWith(b);
    } catch(IOException ex) {
      return false;
    }
  }

  /**
   * For each zip entry it updates progress, skips directories and names outside src or outside
   * dest, creates the parent folders and copies the data in 8 KB blocks. A failed entry is logged
   * and the rest still run; the zip is closed and an exception is thrown at the end.
   */
  public void writeOut(String src,String dest,int size) {
    ZipEntry e;
    int i;

    BufferedInputStream in=null;
    BufferedOutputStream fos=null;
    int len=0;
    boolean failed=false;
    for (i=0;i<zipContent.size(); i++) {
      // Progress counts entries, not bytes: entry 5 of 20 gives 25.
      percent=i*100/size;
      repaint();
      e= zipContent.elementAt(i);
      String name = e.getName();
      if(e.isDirectory()==false&&name.startsWith(src)&&isWithin(dest,dest+name.substring(src.length()))) {
        try {
          String nameDir=name;
          try {
            String base="";
            // For "a/b/c.txt" this creates dest+"a/" and then dest+"a/b/" one level at a time,
            // since mkdir creates only the last level.
            while(nameDir.indexOf('/')>0) {
              String name1=nameDir.substring(0,nameDir.indexOf('/'));
              nameDir=nameDir.substring(nameDir.indexOf('/')+1);
              base+=name1+"/";
            
              File file=new File(dest+base.substring(src.length()));
              file.mkdir();
            } 
          } catch(Exception ex) {
            ex.printStackTrace();
          }
          name=dest+name.substring(src.length());
          in  = new BufferedInputStream(zip.getInputStream(e),10240);
          fos= new BufferedOutputStream(new FileOutputStream(name),10240);
          len=(int)e.getSize();
          byte[] arr= new byte[8192];
          while (((len = in.read(arr, 0, arr.length))) != -1) {
            fos.write(arr,0,len);
          }
        }
        catch(Exception ex) {
          ex.printStackTrace();
          failed=true;
          System.out.println("FILENAME: "+name+" ("+len+")");
        } finally {   
          try {
            fos.close();
          } catch(Exception ex) {
          }
          try {
            in.close();
          }catch(Exception ex) {
          }  
        }
      }
    }
    try {
      zip.close();
    }catch(Exception ex) {
      ex.printStackTrace();
    }  
    if(failed) throw new RuntimeException("Not all update files could be written");
  }


  /**
   * Sets up cursors, sounds and images, then reads consecutive startButtonN and startStatusN
   * parameters; a gap stops the count. When neither exists, in-memory defaults are used. It waits
   * for the images with tracker id 10 and places the bar.
   */
  public void load() {

    waitCursor  = new Cursor(Cursor.WAIT_CURSOR);
    handCursor  = new Cursor(Cursor.HAND_CURSOR);
    defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
    changeCursor(waitCursor);

    tracker=new MediaTracker(this);    
    getName();
    try {
      // The sounds come from the working directory's starterPics, not from pfad.
      over=JApplet.newAudioClip(new URL("file:///"+System.getProperty("user.dir",".")+"/starterPics/mouseover.wav"));
      click=JApplet.newAudioClip(new URL("file:///"+System.getProperty("user.dir",".")+"/starterPics/click.wav"));
    } catch(Exception ex) { ex.printStackTrace();	}
  
    startBild=getImage("starternew.jpg");
    startRahmen=getImage("marianne.png");
  
    startBar=getImage("loading.png");

    tracker.addImage(startBild, 10);
    tracker.addImage(startBar, 10);
  
    while(getParameter("startButton"+startButtons)!=null) {
      startButtons++;
    }  
    
    while(getParameter("startStatus"+startStatus)!=null) {
      startStatus++;
    }  
    if(startButtons==0&&startStatus==0) {
      setParameter("startButton0","start.png,465,333,79,30,start");
      // t19 and t20 must use the same comma syntax as startButton0.
      setParameter("startButton1",localStrings[19]);
      setParameter("startButton2",localStrings[20]);
      startButtons=3;

      setParameter("startBar","234,200,loading.png,vertical");
      setParameter("startStatus0","status.png,525,225,16,18,serverStatus");              
      // A startup preference of "1" yields toggleOff and so statusVal 1; mousePressed writes that
      // value back as startup, which closes the round trip.
      setParameter("startStatus1","wirtshaus.png,422,225,16,18,wirtshausFlag;toggle"+(COWPreferences.p.getProperty("startup","0").equals("1")?"Off":"On"));              
      setParameter("startStatus2","check.png,310,225,16,18,vollBild;toggleOff");              
      startStatus=3;
    }
    
    buttons=new Object[startButtons][3];
    buttonsVal=new int[startButtons];
    for(int i=0;i<startButtons;i++) {
      StringTokenizer stw=new StringTokenizer(getParameter("startButton"+i),",");
      String imgName=stw.nextToken();
      // A token containing '.' is loaded as an image; any other token is drawn as a text label.
      if(imgName.contains(".")) {
        buttons[i][0]=getImage(imgName);
      } else {
        buttons[i][0]=imgName;
      }
      buttons[i][1]=new Rectangle(
        Integer.parseInt(stw.nextToken()),
        Integer.parseInt(stw.nextToken()),
        Integer.parseInt(stw.nextToken()),
        Integer.parseInt(stw.nextToken())
      );
      buttons[i][2]=stw.nextToken();
      if(imgName.contains(".")) {
        tracker.addImage((Image)buttons[i][0],10);
      }
    }

    status=new Object[startStatus][3];
    statusVal=new int[startStatus];
    for(int i=0;i<startStatus;i++) {
      StringTokenizer stw=new StringTokenizer(getParameter("startStatus"+i),",");
      status[i][0]=getImage(stw.nextToken());
      status[i][1]=new Rectangle(
        Integer.parseInt(stw.nextToken()),
        Integer.parseInt(stw.nextToken()),
        Integer.parseInt(stw.nextToken()),
        Integer.parseInt(stw.nextToken())
      );
      status[i][2]=stw.nextToken();
      // ;toggleOff starts at 1, ;toggleOn at 0, and an icon without ;toggle uses fixed row 2.
      if(((String)status[i][2]).indexOf(";toggleOff")>-1) {
        statusVal[i]=1;
      }
      if(((String)status[i][2]).indexOf(";toggleOn")>-1) {
        statusVal[i]=0;
      }
      if(((String)status[i][2]).indexOf(";toggle")==-1) {
        statusVal[i]=2;
      }
      
      tracker.addImage(((Image)status[i][0]),10);
    }  
    try {
      tracker.checkAll(true);
      tracker.waitForID(10);
    } catch(Exception ex) {
      ex.printStackTrace();
    }
      
      
    // Only the first two fields, x and y, are used; the bar image gives the width and height.
    String bar=getParameter("startBar","244,244");
    StringTokenizer stw=new StringTokenizer(bar,",");
    barPlace=new Rectangle(Integer.parseInt(stw.nextToken()),
                           Integer.parseInt(stw.nextToken()),
                           startBar.getWidth(null),startBar.getHeight(null));
    
  }
    
  /**
   * Compares Cursor objects by identity and records curCursor only after setCursor succeeds.
   */
  public void changeCursor(Cursor c) {
    if(curCursor!=c) {
      try {
        setCursor(c);
        curCursor=c;
      }
      catch(Exception ex) {  }
    }
  }


  /**
   * Only tests whether a TCP connection to HOST_NAME:BSW_PORT opens and closes; 1 on success,
   * otherwise 0. It clears lWait either way.
   */
  public int getServerStatus() {
    changeCursor(waitCursor);
    Socket sock;
    int ret=1;
    try {
      StringTokenizer st=new StringTokenizer(HOST_NAME,".");
      byte[] byteAdr=new byte[4];
      // treat the host as a numeric address first, fall back to name lookup
      try {
        byteAdr[0]=new Integer(st.nextToken()).byteValue();
        byteAdr[1]=new Integer(st.nextToken()).byteValue();
        byteAdr[2]=new Integer(st.nextToken()).byteValue();
        byteAdr[3]=new Integer(st.nextToken()).byteValue();
        sock=new Socket(InetAddress.getByAddress(HOST_NAME,byteAdr),BSW_PORT);
      } catch(Throwable t) {
        sock=new Socket(InetAddress.getByName(HOST_NAME), BSW_PORT);
      }
    }
    catch(Exception ex) {
      ex.printStackTrace();
      sock=null;
      ret=0;
    }

    try {
      if(sock!=null) sock.close();
      else ret=0;
    }
    catch(Exception ex) {
      sock = null;
      ret=0;
    }
    lWait=false;
    return ret;
  }
  
  public void setInfoText(String text) {
    infoText=text;
    bgFill=true;
    this.repaint();
  }

  /**
   * The bar image stacks 3 equal rows. Row 0 is drawn at full width, then row status over the left
   * part: width 300 at 40 percent fills 120 px.
   */
  public void paintBar(Graphics g,Image but,int x,int y,int status,int percent) {
    int h=but.getHeight(null)/3;   
    int w=but.getWidth(null);
    int wi=percent*w/100;
    
    g.drawImage(but,x,y,x+w,y+h,0,0,w,h,null);
    
    if(status>0) g.drawImage(but,x,y,x+wi,y+h,0,0+status*h,wi,h+status*h,null);
  }

  /**
   * The button image stacks 5 equal rows, indexed by hover state or by 4 after login.
   */
  public void paintButton(Graphics g,Image but,int x,int y,int status) {
    int h=but.getHeight(null)/5;
    int w=but.getWidth(null);
    g.drawImage(but,x,y,x+w,y+h,0,0+status*h,w,h+status*h,null);
  }

  /**
   * The status image stacks 3 equal rows: 0 and 1 for toggle or probe state, 2 for fixed icons.
   */
  public void paintStatus(Graphics g,Image but,int x,int y,int status) {
    int h=but.getHeight(null)/3;
    int wi=but.getWidth(null);
    g.drawImage(but,x,y,x+wi,y+h,0,0+status*h,wi,h+status*h,null);
  }
  
  /**
   * Stores the content-relative position for news hover and scrolling, then updates hover states.
   * Edges are excluded, the hover sound plays only on entering a button, and toggle icons show the
   * hand cursor.
   */
  public void mouseMoved(MouseEvent arg0) {
    changeCursor(defaultCursor);
    int x=arg0.getX()-getInsets().left;                    
    int y=arg0.getY()-getInsets().top;

    mouseY=y;
    mouseX=x;
    this.repaint();
    if(weiterGehts) return;
    
    int[] buttonsBac=new int[buttonsVal.length];
    System.arraycopy(buttonsVal,0,buttonsBac,0,buttonsBac.length);
    
    for(int i=0;i<buttons.length;i++) {
      buttonsVal[i]=0;
    }
    
    for(int i=0;i<buttons.length;i++) {
      if(x>((Rectangle)buttons[i][1]).x && y>((Rectangle)buttons[i][1]).y &&
          x<((Rectangle)buttons[i][1]).x+((Rectangle)buttons[i][1]).width &&
          y<((Rectangle)buttons[i][1]).y+((Rectangle)buttons[i][1]).height) {
        buttonsVal[i]=1;
        if(buttonsVal[i]!=buttonsBac[i]) over.play();
        changeCursor(handCursor);
      }
    }
    
    for(int i=0;i<buttons.length;i++) {
      if(buttonsBac[i]!=buttonsVal[i]) {
        this.repaint();
      }
    }

    for(int i=0;i<status.length;i++) {
      if(((String)status[i][2]).indexOf(";toggle")>-1) {
        if(x>((Rectangle)status[i][1]).x && y>((Rectangle)status[i][1]).y &&
            x<((Rectangle)status[i][1]).x+((Rectangle)status[i][1]).width &&
            y<((Rectangle)status[i][1]).y+((Rectangle)status[i][1]).height) {
          changeCursor(handCursor);
        }
      }
    }
  }
  
  /**
   * Moves the picture only while bildDrag is true.
   */
  public void mouseDragged(MouseEvent arg0) {
    if(bildDrag) {
      bx=arg0.getX()-20;
      by=arg0.getY()-50;
      this.repaint();
    }
  }
  
  /**
   * Handles, in order: the picture close box, a MOTD link, a hovered news link (which ends
   * handling), pressed button state 2, and toggle icons.
   */
  public void mousePressed(MouseEvent arg0) {
    int x=arg0.getX()-getInsets().left;                    
    int y=arg0.getY()-getInsets().top;
    if(weiterGehts) return;
    
    if(bildVisible) {
      if((new Rectangle(bx+bw-10,by,10,10)).contains(x,y)) {
        bildVisible=false;
        this.repaint();
        return;
      } else {
        bildDrag=false;
        (new Rectangle(bx,by,bw,bh)).contains(x,y);
      }
    }
    
    if(textRect.rect.contains(x,y)) {
      String link=textRect.mouseLink(x,y);
      System.err.println("Boaahh "+link);
      if(link!=null) {
        BrowserControl.init();
        BrowserControl.displayURL(link);
      }
    }
    
    if(dpaSel.length()>0) {
      BrowserControl.init();
      BrowserControl.displayURL(dpaSel);
      return;
    }
    
    int[] buttonsBac=new int[buttonsVal.length];
    System.arraycopy(buttonsVal,0,buttonsBac,0,buttonsBac.length);
    
    for(int i=0;i<buttons.length;i++) {
      buttonsVal[i]=0;
    }
    
    for(int i=0;i<buttons.length;i++) {
      if(x>((Rectangle)buttons[i][1]).x && y>((Rectangle)buttons[i][1]).y &&
          x<((Rectangle)buttons[i][1]).x+((Rectangle)buttons[i][1]).width &&
          y<((Rectangle)buttons[i][1]).y+((Rectangle)buttons[i][1]).height) {
        buttonsVal[i]=2;
        click.play();
        changeCursor(handCursor);
      }
    }
    
    for(int i=0;i<buttons.length;i++) {
      if(buttonsBac[i]!=buttonsVal[i]) {
        this.repaint();
      }
    }
  
    for(int i=0;i<status.length;i++) {
      if(((String)status[i][2]).indexOf(";toggle")>-1) {
        if(x>((Rectangle)status[i][1]).x && y>((Rectangle)status[i][1]).y &&
            x<((Rectangle)status[i][1]).x+((Rectangle)status[i][1]).width &&
            y<((Rectangle)status[i][1]).y+((Rectangle)status[i][1]).height) {
          // XOR flips a toggle between 0 and 1; the fullscreen and startup preferences are then
          // saved and the resolution combo rebuilt.
          statusVal[i]^=1;
          click.play();
          settings[6]=getFlag("vollBild")==0?"false":"true";
          COWPreferences.p.remove("startup");
          COWPreferences.p.put("startup",getFlag("wirtshausFlag")+"");
          COWPreferences.save(settings,false);
          COWPreferences.save(false);
          resAuswahlSetzen(getFlag("vollBild")!=0);
          this.repaint();
          changeCursor(handCursor);
        }
      }
    }
  }
  
  /**
   * Buttons released over take state 1 and run their action. "start" logs in, and here any reply
   * containing "okay" counts. A reply with '|' opens the text after it and exits, "exit" quits,
   * and an http: or file: name opens in the browser.
   */
  public void mouseReleased(MouseEvent arg0) {
    int x=arg0.getX()-getInsets().left;                    
    int y=arg0.getY()-getInsets().top;
    if(weiterGehts) return;
    
    int[] buttonsBac=new int[buttonsVal.length];
    System.arraycopy(buttonsVal,0,buttonsBac,0,buttonsBac.length);
    
    for(int i=0;i<buttons.length;i++) {
      buttonsVal[i]=0;
    }
    
    for(int i=0;i<buttons.length;i++) {
      if(x>((Rectangle)buttons[i][1]).x && y>((Rectangle)buttons[i][1]).y &&
          x<((Rectangle)buttons[i][1]).x+((Rectangle)buttons[i][1]).width &&
          y<((Rectangle)buttons[i][1]).y+((Rectangle)buttons[i][1]).height) {
        buttonsVal[i]=1;
        changeCursor(handCursor);
      }
    }
    
    for(int i=0;i<buttons.length;i++) {
      if(buttonsBac[i]!=buttonsVal[i]) {
        this.repaint();
      }
    }

    boolean hasStartButton=false;

    for(int i=0;i<buttons.length;i++) {
      String b=(String)buttons[i][2];
      if(b.equals("start")) hasStartButton=true;
      if(buttonsVal[i]==1) {
        hasStartButton=true;
        if(b.equals("start")) {
          checkData(name.getText(),pwd.getText(),false,nation);
          if(response.toLowerCase().indexOf("okay")>-1) {
            COWPreferences.p.remove("nickname");
            COWPreferences.p.put("nickname",name.getText());
            COWPreferences.save(false);
            weiterGehts=true;
          }
          if(response.indexOf('|')>-1) {
            BrowserControl.init();
            BrowserControl.displayURL(response.substring(response.indexOf('|')+1));
            System.exit(0);
          }
        }
        if(b.equals("exit")) System.exit(0);
        if(b.startsWith("http://")||b.startsWith("file:")) {
          BrowserControl.init();
          // Button fields are split at commas, so a ';' in a configured URL stands for ',' and is
          // turned back here.
          BrowserControl.displayURL(b.replace(';',','));
        }
        b.startsWith("exec:");
      }
    }
    
    // Only when no button is named start and the release was not over a button or a status icon
    // does any click continue; the defaults define a start button.
    if(!hasStartButton) {
      for(int i=0;i<status.length;i++) {
        if(x>((Rectangle)status[i][1]).x && y>((Rectangle)status[i][1]).y &&
            x<((Rectangle)status[i][1]).x+((Rectangle)status[i][1]).width &&
            y<((Rectangle)status[i][1]).y+((Rectangle)status[i][1]).height) {
          return;
        }
      }
      weiterGehts=true;
    }
  }
  
  /**
   * Each notch moves 20 px within the same limits as the run loop; the limit is checked before the
   * move, so one step can pass it.
   */
  public void mouseWheelMoved(MouseWheelEvent e) {
      int notches = e.getWheelRotation();
      if (notches > 0&&offY>-maxOffY+200) {
        offY-=notches*20;
        this.repaint();
      } if (notches < 0&&offY<12) {
        offY-=notches*20;
        this.repaint();
      } 
  }
  
  public void mouseClicked(MouseEvent arg0) {
  
  }
  public void mouseEntered(MouseEvent arg0) {
  }
  
  /**
   * Parking the mouse at 800,200 clears news hover and stops the edge scrolling in run, which
   * needs mouseX below 200.
   */
  public void mouseExited(MouseEvent arg0) {
    bildDrag=false;
    dpaSel="";
    mouseX=800;
    mouseY=200;
    this.repaint();
  }


  /**
   * A combo change stores selectedIndex+resOffSet with the fullscreen flag; QUIT exits, while the
   * combo's own command does not match it.
   */
  public void actionPerformed( ActionEvent e ) {
		System.err.println("E: "+e);
	  if(e.getSource()==res) {
      System.err.println("TTT: "+getFlag("vollBild"));
      settings[6]=getFlag("vollBild")==0?"false":"true";
      settings[5]=(res.getSelectedIndex()+resOffSet)+"";
      COWPreferences.save(settings,false);
      COWPreferences.save(false);
    }
  	if( e.getActionCommand().equals("QUIT") )
	    System.exit(0);
  }

}
