/*
 * Serves an applet-based client its media: parameters, images, sound clips, localized string
 * tables, help pages, phrases and a language choice, and keeps a registry of appenders that it can
 * notify of language changes. The loading applet supplies parameters (unless a Properties object
 * overrides them), the code base, and the actual image and clip loading. If the applet also
 * implements the formatter, consumer or progress panel types, it takes those roles too.
 * getImageLocal and getAudioClipLocal return shared placeholders instead of null when something is
 * missing. setNation drops the cached language table that getLanguages fills. Sound packs map a
 * pack name to a base number from the sound provider, and playSound adds an offset to that number.
 */
package de.daltatra.client.media;

import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.Container;
import java.awt.Image;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JApplet;

public class LocalManager implements MediaManager, HelpFormatter
{
  protected JApplet loader = null;
  protected HelpFormatter helpFormatter = null;
  protected MediaConsumer mainConsumer = null;
  protected SoundProvider soundProvider = null;

  protected Properties properties = null;
  protected String nation = null;

  /**
   * Registered appenders, keyed by the part of each appender's toString() from its '@' on;
   * registerAppender fills it, and unregisterAllAppenders empties it.
   */
  protected Hashtable appender = new Hashtable();
  /**
   * Cache of the module-to-languages table read by getLanguages; null until first use, and reset
   * to null by setNation whenever the nation changes or a reload is forced.
   */
  protected Hashtable languages = null;
  /**
   * Phrase patterns used by getPhrase and matchPhrase; setPhrases may replace the table, even with
   * null, in which case every lookup returns null.
   */
  protected Hashtable mainPhrases = new Hashtable();
  /**
   * Maps a sound pack name to the base sound number, as a string, that the current provider
   * returned for it.
   */
  protected Hashtable soundMap = new Hashtable();
  protected boolean soundFlag = true;
  protected boolean soundActive = true;
  /**
   * The main consumer's name, or "" when there is none; appenders with this name are never put in
   * the registry.
   */
  protected String mainConsumerName = null;

  /**
   * The applet becomes the help formatter only if it implements HelpFormatter, otherwise this
   * object formats help itself; it becomes the main consumer only if it implements MediaConsumer.
   */
  public LocalManager(JApplet loader)
  {
    setLoader(loader);
    setHelpFormatter(loader instanceof HelpFormatter ? (HelpFormatter)loader : this);
    setMainConsumer(loader instanceof MediaConsumer ? (MediaConsumer)loader : null);
  }

  /**
   * Same role choice as the one-argument constructor; the properties then take over all parameter
   * lookups from the applet.
   */
  public LocalManager(JApplet loader, Properties props)
  {
    setLoader(loader);
    setHelpFormatter(loader instanceof HelpFormatter ? (HelpFormatter)loader : this);
    setMainConsumer(loader instanceof MediaConsumer ? (MediaConsumer)loader : null);
    setProps(props);
  }

  public void setLoader(JApplet applet)
  {
    loader = applet;
  }

  public JApplet getLoader()
  {
    return loader;
  }

  public void setHelpFormatter(HelpFormatter formatter)
  {
    helpFormatter = formatter;
  }

  public HelpFormatter getHelpFormatter()
  {
    return helpFormatter;
  }

  public void setMainConsumer(MediaConsumer consumer)
  {
    mainConsumer = consumer;
    // The name is cached here so the register and unregister methods can compare against it
    // without asking the consumer each time.
    mainConsumerName = (mainConsumer != null) ? mainConsumer.getConsumerName() : "";
  }

  public MediaConsumer getMainConsumer()
  {
    return mainConsumer;
  }

  public void setSoundProvider(SoundProvider sound)
  {
    soundProvider = sound;
    // Base numbers from an earlier provider would point at the wrong sounds, so packs must be
    // fetched again through getSoundPack after a change.
    soundMap.clear();
  }

  public SoundProvider getSoundPrivider()
  {
    return soundProvider;
  }

  public void setProps(Properties props)
  {
    properties = props;
  }

  public Enumeration getPropKeys()
  {
    // With no properties set, this returns an empty enumeration rather than failing.
    return (properties != null ? properties : new Properties()).keys();
  }

  public void setNation(String language, boolean forceReload)
  {
    // Only the first word is kept: " en extra" becomes "en".
    if (language != null)
    {
      language = language.trim();
      int index = language.indexOf(" ");
      if (index > -1)
        language = language.substring(0, index);
    }
    // The very first call without forceReload only records the language, without clearing the
    // cache or notifying the main consumer.
    if (nation == null)
    {
      System.err.println("setNation(" + language + ")");
      if (!forceReload)
      {
        nation = language;
        return;
      }
    }
    else if (nation.equals(language) && !forceReload)
      return;
    else
      System.err.println("setNation(" + language + "), old language was " + nation);
    // Reached on a real change or a forced reload: the language table cache is dropped and the
    // main consumer is told.
    nation = language;
    languages = null;
    if (mainConsumer != null)
      mainConsumer.languageChanged();
  }

  public String getNation()
  {
    return (nation != null) ? nation : MediaStreamReader.DEFAULT_LANG;
  }

  public void setSoundDevice(boolean exists)
  {
    soundFlag = exists;
  }

  public boolean hasSoundDevice()
  {
    return soundFlag;
  }

  public void setSound(boolean active)
  {
    soundActive = active;
  }

  public boolean hasSound()
  {
    // Sound plays only if a provider is set, a device is present and sound is switched on.
    if ((soundProvider != null) && soundFlag && soundActive)
      return true;
    else
      return false;
  }

  public void setProgress(int percent)
  {
    if (loader instanceof ProgressPanel)
      ((ProgressPanel)loader).setProgress(percent);
  }

  public String getParameter(String par, String defa)
  {
    // When properties are set, they fully replace the applet parameters; a key missing from them
    // gives the default, and the applet is not consulted.
    if (properties != null)
      return properties.getProperty(par, defa);
    String val = loader.getParameter(par);
    return (val != null) ? val : defa;
  }

  public String getParameter(String par)
  {
    if (properties != null)
      return properties.getProperty(par);
    else
      return loader.getParameter(par);
  }

  public URL getCodeBase()
  {
    return loader.getCodeBase();
  }

  public Image getImage(URL u, String name)
  {
    Image image = loader.getImage(u, name);
    if (image != null)
      System.out.println("getImage: Read image " + u.toString() + name);
    else
    {
      System.err.println("getImage: Couldn't read image " + u.toString() + name);
      // A failed load gives the shared blank placeholder, so callers can test for it by identity,
      // as sheet does.
      image = MISSING_IMAGE;
    }
    return image;
  }

  /** Stands for a picture that is not there (no art ships with the client): blank, 1x1. */
  public static final Image MISSING_IMAGE = new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_ARGB);

  /** A picture sheet to cut up: for a missing one (the blank 1x1), a blank one of the sheet's size. */
  public static Image sheet(Image img, int w, int h)
  {
    // Lets a caller cut w by h regions from a missing sheet, because it gets a blank image of that
    // full size instead of the 1x1 placeholder.
    return img == MISSING_IMAGE ? new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_ARGB) : img;
  }

  public AudioClip getAudioClip(URL u, String name)
  {
    // Unlike getImage, this returns null when the clip cannot be read; only getAudioClipLocal
    // substitutes the silent placeholder.
    AudioClip clip = loader.getAudioClip(u, name);
    if (clip != null)
      System.out.println("getAudioClip: Read clip " + u.toString() + name);
    else
      System.err.println("getAudioClip: Couldn't read clip " + u.toString() + name);
    return clip;
  }

  public Image getImageLocal(String myNation, URL u, String module, String dir, String file)
  {
    Image image = null;
    // The reader resolves which localized file exists; only its resolved target name is used, so
    // the stream is closed at once and the applet loads the file relative to u.
    MediaStreamReader sr = MediaStreamReader.getStreamLocal(myNation, module, dir, file);
    if (sr != null)
    {
      try
      {
        sr.close();
        image = getImage(u, sr.target);
      }
      catch (IOException ex)
      {
        ex.printStackTrace();
      }
    }
    else
      System.err.println("getImageLocal: no image " + module + "/" + file);
    // Never returns null: a missing file, a read error and a failed load all give the placeholder.
    return image != null ? image : MISSING_IMAGE;
  }

  public AudioClip getAudioClipLocal(String myNation, URL u, String module, String dir, String file)
  {
    AudioClip clip = null;
    MediaStreamReader sr = MediaStreamReader.getStreamLocal(myNation, module, dir, file);
    if (sr != null)
    {
      try
      {
        sr.close();
        clip = getAudioClip(u, sr.target);
      }
      catch (IOException ex)
      {
        ex.printStackTrace();
      }
    }
    // Never returns null: a missing file, a read error or a failed load all give the silent
    // placeholder.
    return clip != null ? clip : MISSING_CLIP;
  }

  /** Stands for a sound that is not there (no sounds ship with the client): plays nothing. */
  public static final AudioClip MISSING_CLIP = new AudioClip()
  {
    public void play() {}
    public void loop() {}
    public void stop() {}
  };

  public Hashtable getStrings(String nation, String myFile)
  {
    String s2;
    Hashtable myStrings = new Hashtable(128);
    int count = 0;
    myStrings.clear();
    // Reads the named file from the "strings" area for the given nation; the two boolean flags are
    // passed to MediaStreamReader as they stand.
    MediaStreamReader sr = new MediaStreamReader(nation, "strings", myFile, "", true, true);
    if ((sr != null) && sr.getStream())
    {
      try
      {
        while ((s2 = sr.readLine()) != null)
        {
          // Only a '#' in the first column marks a comment; a '#' later in the line stays part of
          // the key or value.
          int comment = s2.indexOf('#');
          if (comment == 0) continue;
          // Lines without '=' are skipped; the text is split at the first '=', so later '=' signs
          // stay in the value.
          int i1 = s2.indexOf('=');
          if (i1 > -1)
          {
            String myKeyValue = s2.substring(0, i1).trim();
            String myStringValue = s2.substring(i1 + 1).trim();
            // Trimming comes first, so a pair of quotes can keep edge spaces: title = " Hi "
            // stores " Hi " under key "title".
            if (myStringValue.startsWith("\"") && myStringValue.endsWith("\""))
              myStringValue = myStringValue.substring(1, myStringValue.length() - 1);
            // A key that appears again overwrites the earlier value.
            myStrings.put(myKeyValue, myStringValue);
            count++;
          }
        }
        sr.close();
        return myStrings;
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
        // On a read error, the lines parsed so far are still returned.
        closeQuietly(sr);
      }
    }
    return myStrings;
  }

  private static void closeQuietly(MediaStreamReader sr)
  {
    try
    {
      sr.close();
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
    }
  }

  public void setPhrases(Hashtable altPhrases)
  {
    mainPhrases = altPhrases;
  }

  public String getPhrase(String key)
  {
    return (String)((mainPhrases == null) ? null : mainPhrases.get(key));
  }

  // Placeholders in a phrase are written as "\u00A7N" with a backslash in front;
  // element 0 of the result is the phrase itself, element N the text matched by placeholder N.
  public String[] matchPhrase(String key, String text)
  {
    String phrase = getPhrase(key);
    if (phrase == null) return null;
    String rest = text;
    int index = 0, maxInd = 0, ind, startIndex;
    Vector parInd = new Vector(), parVal = new Vector();

    startIndex = 0;
    // Each placeholder is three characters: backslash, section sign and one digit, so indexes run
    // from 0 to 9.
    while ((index = phrase.indexOf("\\\u00A7", startIndex)) != -1)
    {
      // The literal text between the previous placeholder and this one is searched for in what is
      // left of the input.
      int restIndex = rest.indexOf(phrase.substring(startIndex, index));
      if (startIndex > 0)
      {
        // The text before that literal is the value of the previous placeholder; the first
        // occurrence is taken, so values are matched as short as possible.
        if (restIndex != -1) parVal.add(rest.substring(0, restIndex));
      }
      else
      {
        // Before the first placeholder, the literal must be a prefix of the input; an empty
        // literal matches at 0.
        if (restIndex != 0) restIndex = -1;
      }
      if (restIndex == -1) return null;
      ind = phrase.charAt(index + 2) - '0';
      if (ind > maxInd) maxInd = ind;
      parInd.add(new Integer(ind));
      // Skips past the matched literal; rest then starts at this placeholder's value.
      rest = rest.substring(restIndex + (index - startIndex));
      startIndex = index + 3;
    }
    // Whatever follows the last placeholder must end the input.
    if (!rest.endsWith(phrase.substring(startIndex))) return null;
    if (startIndex > 0)
    {
      // Example: phrase "\§1 has \§2 points" and text "red has 5 points" give "red" for 1 when "
      // has " is found, then rest "5 points" minus " points" gives "5".
      parVal.add(rest.substring(0, rest.length() - (phrase.length() - startIndex)));
    }
    else
    {
      // Without placeholders, endsWith plus equal length means the text must equal the phrase
      // exactly.
      if (rest.length() != phrase.length()) return null;
    }
    // The array is sized by the highest index used, so unused slots are null; if an index appears
    // twice, the later value wins.
    String[] params = new String[maxInd + 1];
    // Element 0 is the phrase with the backslash removed before each section sign, e.g. "§1 has §2
    // points".
    params[0] = phrase.replaceAll("\\\\\u00A7", "\u00A7");
    for (int i = 0; i < parInd.size(); i++)
    {
      ind = (Integer)parInd.get(i);
      params[ind] = (String)parVal.get(i);
    }
    return params;
  }

  public String[][] getHelp(String nation, String myFile)
  {
    String s2;
    Vector pages = new Vector(), page = new Vector();
    MediaStreamReader sr = new MediaStreamReader(nation, "help", myFile, "", true, true);
    if ((sr != null) && sr.getStream())
    {
      try
      {
        while ((s2 = sr.readLine()) != null)
        {
          // A line starting with "---" closes the current page; a page is only kept when such a
          // line follows it, so lines after the last separator are not returned.
          if (s2.startsWith("---"))
          {
            pages.addElement(page);
            page = new Vector();
          }
          else
            page.addElement(s2);
        }
        sr.close();
        String[][] myStrings = new String[pages.size()][0];
        for (int i = 0; i < pages.size(); i++)
        {
          // Each page goes through the help formatter chosen in the constructor, which is the
          // applet or this object.
          myStrings[i] = helpFormatter.formatHelpPage(myFile, i, (Vector)pages.elementAt(i));
        }
        return myStrings;
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
        closeQuietly(sr);
      }
    }
    // A missing or unreadable help file falls back to the "error" help file once; if that fails as
    // well, an empty array is returned, which ends the recursion.
    if (!myFile.equalsIgnoreCase("error"))
      return getHelp(nation, "error");
    else
      return new String[0][0];
  }

  public String[] getHelpStrings(Vector page)
  {
    String[] ret = new String[page.size()];
    for (int i = 0; i < page.size(); i++)
      ret[i] = (String)page.elementAt(i);
    return ret;
  }

  /**
   * Default formatting when the applet is not a HelpFormatter: the page lines are returned
   * unchanged.
   */
  public String[] formatHelpPage(String topic, int index, Vector page)
  {
    return getHelpStrings(page);
  }

  public String[] getLanguages(String module)
  {
    String[] result = new String[0];
    String slang;
    int i;

    if (languages == null)
    {
      // Read once, with no nation, then cached until setNation clears it; each entry maps a module
      // name to a comma-separated list of language codes.
      languages = getStrings("", "./localized/languages.txt");
    }
    // An unknown module gives an empty array, not null.
    if (!languages.containsKey(module)) return result;
    slang = languages.get(module).toString();
    StringTokenizer tokens = new StringTokenizer(slang, ",", false);
    result = new String[tokens.countTokens()];
    i = 0;
    while (tokens.hasMoreElements())
    {
      String s = tokens.nextToken();
      result[i++] = s;
    }
    return result;
  }

  public String chooseLanguage(String module)
  {
    // The nation is set lazily from the "Nation" parameter, falling back to the default language.
    if (nation == null)
      setNation(getParameter("Nation", MediaStreamReader.DEFAULT_LANG), false);
    String[] myLangs = getLanguages(module);
    String resLangs = "";
    // The candidates are the nation, which may itself be a colon-separated list, followed by "de".
    StringTokenizer line = new StringTokenizer((nation != null ? nation + ":" + "de" : "de"), ":");

    while (line.hasMoreTokens())
    {
      String next = line.nextToken().trim();
      // Candidates already chosen are skipped, so "de:en" plus the appended "de" yields "de" only
      // once.
      if ((resLangs + ":").indexOf(":" + next + ":") >= 0) continue;
      for (int i = 0; i < myLangs.length; i++)
      {
        if (next.equals(myLangs[i]))
        {
          // Example: nation "en", module languages "de,fr": "en" is not offered, "de" is, so the
          // result is "de".
          resLangs += ":" + myLangs[i];
          break;
        }
      }
    }
    // Returns null if no candidate is supported by the module, otherwise a colon-separated list in
    // candidate order.
    if (resLangs.length() == 0)
      resLangs = null;
    else
      resLangs = resLangs.substring(1);

    System.out.println(">> chooseLanguage(\"" + module + "\", \"" + nation + "\") = \"" + resLangs + "\"");

    return resLangs;
  }

  public synchronized void registerAppender(MediaAppender app)
  {
    if (app != null)
    {
      String panelName = app.getName();
      // Appenders without a name, or named like the main consumer, are ignored.
      if ((panelName != null) && !panelName.equals(mainConsumerName))
      {
        String key = "" + app;
        // The key is the text from the '@' in toString(), e.g. "@1a2b3c" for a default toString;
        // registering the same object again replaces its entry.
        key = key.substring(key.indexOf("@"));
        // The appender learns its key before it is stored.
        app.registeredAs(key);
        appender.put(key, app);
      }
    }
  }

  public synchronized void unregisterAppender(MediaAppender app)
  {
    if (app != null)
    {
      String panelName = app.getName();
      if ((panelName != null) && !panelName.equals(mainConsumerName))
      {
        String key = "" + app;
        key = key.substring(key.indexOf("@"));
        // Removal happens before the appender is told, the reverse of the order in
        // registerAppender.
        appender.remove(key);
        app.unregisteredAs(key);
      }
    }
  }

  public synchronized void unregisterAllAppenders()
  {
    System.out.println("unregisterAllAppenders() >>");
    // The registry is copied and emptied first, so appenders being notified already find it empty.
    Hashtable oldAppender = (Hashtable)appender.clone();
    appender.clear();
    MediaAppender app;
    Object obj;
    Enumeration e = oldAppender.elements();
    Enumeration k = oldAppender.keys();
    String key;
    while (e.hasMoreElements())
    {
      obj = e.nextElement();
      // Keys and values are drawn from two enumerations of the same unchanged copy, which walk the
      // entries in the same order.
      key = (String)k.nextElement();
      try
      {
        if (obj instanceof MediaAppender)
        {
          app = (MediaAppender)obj;
          app.unregisteredAs(key);
        }
      }
      catch (Exception ex)
      {
        // One appender failing does not stop the others from being notified.
        ex.printStackTrace();
      }
    }
  }

  public synchronized void sendLanguageChanged()
  {
    System.out.println("sendLanguageChanged() >>");
    MediaAppender app;
    Object obj;
    Enumeration e = appender.elements();
    Enumeration k = appender.keys();
    String key;
    while (e.hasMoreElements())
    {
      obj = e.nextElement();
      key = (String)k.nextElement();
      try
      {
        if (obj instanceof MediaAppender)
        {
          app = (MediaAppender)obj;
          System.out.println(">> " + app.getName() + ".languageChanged() [" + key + "]");
          app.languageChanged();
        }
      }
      catch (Exception ex)
      {
        // An exception from one appender is printed, and the loop continues with the rest.
        ex.printStackTrace();
      }
    }
  }

  public void getSoundPack(MediaAppender app, String soundPackName, String[] soundPack)
  {
    // Needs a sound provider; the base number the provider returns for the pack is stored as a
    // string under the pack name.
    String soundPackNr = "" + soundProvider.getSoundPack(app, soundPack);
    soundMap.put(soundPackName, soundPackNr);
  }

  public void playSound(String soundPackName, int snr)
  {
    String soundPackNr = (String)soundMap.get(soundPackName);
    // Plays the sound at the pack's base number plus snr, e.g. base 12 and snr 3 play sound 15; an
    // unknown pack name plays nothing.
    if (soundPackNr != null)
      soundProvider.play(Integer.parseInt(soundPackNr) + snr);
  }

  public AppletContext  getAppletContext()
  {
    return loader.getAppletContext();
  }
  public Container  getParent()
  {
    return loader.getParent();
  }
}
