/*
 * Contract for the media service that the client's components share: it names the applet and the
 * helper objects, and answers parameter lookups. It also covers loading images, clips, strings,
 * help and phrases, choosing languages, and managing the appender registry and sound packs. In
 * LocalManager, setNation notifies the main consumer and sendLanguageChanged notifies the
 * registered appenders, so both reach everything that depends on the language.
 */
package de.daltatra.client.media;

import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.Container;
import java.awt.Image;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JApplet;

public interface  MediaManager
{
  public void     setLoader(JApplet applet);
  public JApplet  getLoader();
  public void     setHelpFormatter(HelpFormatter hf);
  public HelpFormatter  getHelpFormatter();
  public void           setMainConsumer(MediaConsumer consumer);
  public MediaConsumer  getMainConsumer();
  public void           setSoundProvider(SoundProvider sound);
  public SoundProvider  getSoundPrivider();
  public void           setProps(Properties props);
  public Enumeration    getPropKeys();
  /**
   * In LocalManager, the language is cut at its first space, and an unchanged value without
   * forceReload has no effect.
   */
  public void           setNation(String language, boolean forceReload);
  public String         getNation();
  public void           setSoundDevice(boolean flag);
  public boolean        hasSoundDevice();
  public void           setSound(boolean flag);
  public boolean        hasSound();
  
  public void           setProgress(int percent);
  /**
   * In LocalManager, properties, when set, take over all parameter lookups from the applet.
   */
  public String         getParameter(String par, String defa);
  public String         getParameter(String par);
  public URL            getCodeBase();
  public Image          getImage(URL url, String name);
  public AudioClip      getAudioClip(URL url, String name);
  public Image          getImageLocal(String myNation, URL url, String module, String dir, String file);
  public AudioClip      getAudioClipLocal(String myNation, URL url, String module, String dir, String file);
  public Hashtable      getStrings(String nation, String myFile);
  public void           setPhrases(Hashtable altPhrases);
  public String         getPhrase(String key);
  /**
   * Returns null when the key is unknown or the text does not fit the phrase; otherwise element 0
   * is the phrase and element N the text matched by placeholder N.
   */
  public String[]       matchPhrase(String key, String text);
  public String[][]     getHelp(String nation, String myFile);
  public String[]       getHelpStrings(Vector page);
  public String[]       getLanguages(String module);
  /**
   * Returns a colon-separated list of the nation's candidates and "de" that the module supports,
   * or null if none is supported.
   */
  public String         chooseLanguage(String module);
  public void           registerAppender(MediaAppender app);
  public void           unregisterAppender(MediaAppender app);
  public void           unregisterAllAppenders();
  public void           sendLanguageChanged();
  /**
   * Must be called for a pack before playSound can play from it.
   */
  public void           getSoundPack(MediaAppender app, String soundPackName, String soundPack[]);
  /**
   * snr is an offset added to the pack's base number.
   */
  public void           playSound(String soundPackName, int snr);
  public AppletContext  getAppletContext();
  public Container      getParent();
}
