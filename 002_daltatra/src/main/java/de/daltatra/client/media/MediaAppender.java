/*
 * Describes a named client component that the media manager can register, notify of language
 * changes and ask for sound packs. Through this contract it also looks up localized fonts,
 * numbers, strings, bubble texts, images, clips and streams, either by name or by module and name.
 */
package de.daltatra.client.media;

import java.applet.AudioClip;
import java.awt.Font;
import java.awt.Image;
import java.util.Hashtable;

public interface MediaAppender
{
  public void register();

  public void unregister();

  /**
   * LocalManager calls this with the registry key before it stores the appender.
   */
  public void registeredAs(String name);

  /**
   * LocalManager calls this after removing the appender, or during unregisterAllAppenders, with
   * the key it was stored under.
   */
  public void unregisteredAs(String name);

  public void languageChanged();

  public boolean chooseLanguage();

  public void setName(String n);

  public void setNation(String nat);

  public void setGlobalDir(String name);

  public void setSoundDir(String name);

  /**
   * A null name, or the main consumer's name, keeps LocalManager from registering this appender at
   * all.
   */
  public String getName();

  public String getNation();

  public String getGlobalDir();

  public String getSoundDir();

  public String getHelp();

  public String getBubbleText();

  public Hashtable getStringHash();

  /**
   * The pack name is the key that the manager's playSound looks up.
   */
  public boolean getSoundPack(String soundPackName, String[] soundPack);

  public void playSound(int snr);

  public Font getFontLocal(String name);

  public Font getFontLocal(String name, double factor);

  public int getIntLocal(String name);

  public int[] getIntsLocal(String name, int elemCount);

  public float getFloatLocal(String name);

  public float[] getFloatsLocal(String name, int elemCount);

  public String[] getBubbleArray(String name);

  public String[][] getBubbleArray(String[] name);

  public String[] getArrayLocal(String name);

  public String[][] getArraysLocal(String names);

  public String getStringLocal(String name);

  public String[] getStringsLocal(String name, int elemCount);

  public Image getImage(String name);

  public Image getImage2(String module, String name);

  public Image getImageLocal(String name);

  public Image getImage2Local(String module, String name);

  public AudioClip getAudioClip(String name);

  public AudioClip getAudioClip2(String module, String name);

  public AudioClip getAudioClipLocal(String name);

  public AudioClip getAudioClip2Local(String module, String name);

  public MediaStreamReader getStream(String name);

  public MediaStreamReader getStream2(String module, String name);

  public MediaStreamReader getStreamLocal(String name);

  public MediaStreamReader getStream2Local(String module, String name);
}
