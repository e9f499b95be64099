/*
 * Board that gets localized fonts, values, images, sounds and streams through a MediaAppender
 * created in construct. Nearly all protected getters forward their arguments unchanged to that
 * appender, so construct must run before any of them is used. updateLocal runs the subclass hook
 * localInit and refreshes the GUI only when the appender's chooseLanguage returns true.
 * languageChanged unregisters the appender, repeats that update and repaints.
 */
package de.daltatra.client.boards;

import de.daltatra.client.Client;
import de.daltatra.client.media.MediaAppender;
import de.daltatra.client.media.MediaConsumer;
import de.daltatra.client.media.MediaStreamReader;

import java.applet.AudioClip;
import java.awt.Font;
import java.awt.Image;

public class LocalPanel extends BaseBoard implements MediaConsumer
{
	private static final long serialVersionUID = 1560975243274568240L;
/**
 * Created by the client's factory with this panel as its consumer; null until construct runs.
 */
protected MediaAppender loc;
  /**
   * Result of the most recent localInit; it keeps its old value when chooseLanguage returns false.
   */
  public boolean lastInit = false;

  public String getConsumerName() {
    return panelName;
  }

  public void construct(Client master) {
    super.construct(master);
    setLayout(null);
    // The layout is switched off before the appender is made, so children are placed by absolute
    // coordinates.
    loc = master.fac.newMediaAppender(this);
  }

  public void updateLocal() {
    if (loc.chooseLanguage()) {
      // localInit and the GUI refresh run only when a language is chosen; otherwise nothing
      // changes.
      lastInit = localInit();
      callupdateGUI();
    }

  }

  public void endLocal() {
    loc.unregister();
  }

  /**
   * Default hook with nothing to load; subclasses override it, for example LagerRoomDisplay loads
   * its images and waits for them.
   */
  protected boolean localInit() {
    return true;
  }

  public void languageChanged() {
    // Unregisters first so updateLocal chooses the language again, then repaints with whatever
    // localInit loaded.
    endLocal();
    updateLocal();
    repaint();
  }

  /* from MediaAppender */
  public String getPanelName() {
    return loc.getName();
  }

  public String getNation() {
    return loc.getNation();
  }

  public String getGlobalDir() {
    return loc.getGlobalDir();
  }

  public String getSoundDir() {
    return loc.getSoundDir();
  }

  public String getHelp() {
    return loc.getHelp();
  }

  public String getBubbleText() {
    return loc.getBubbleText();
  }

  /**
   * Returns the appender's result for loading the named sounds from the given subdirectory.
   */
  protected boolean getSoundPack(String subDir, String[] sounds) {
    return loc.getSoundPack(subDir, sounds);
  }

  protected void playSound(int snr) {
    loc.playSound(snr);
  }

  protected Font getFontLocal(String key) {
    return loc.getFontLocal(key);
  }

  protected Font getFontLocal(String key, double scale) {
    return loc.getFontLocal(key, scale);
  }

  protected int getIntLocal(String key) {
    return loc.getIntLocal(key);
  }

  protected int[] getIntsLocal(String prefix, int size) {
    return loc.getIntsLocal(prefix, size);
  }

  protected float getFloatLocal(String key) {
    return loc.getFloatLocal(key);
  }

  protected float[] getFloatsLocal(String prefix, int size) {
    return loc.getFloatsLocal(prefix, size);
  }

  protected String[] getBubbleArray(String s) {
    return loc.getBubbleArray(s);
  }

  protected String[][] getBubbleArray(String[] arr) {
    return loc.getBubbleArray(arr);
  }

  protected String getStringLocal(String key) {
    return loc.getStringLocal(key);
  }

  protected String[] getStringsLocal(String prefix, int size) {
    return loc.getStringsLocal(prefix, size);
  }

  protected String[] getArrayLocal(String key) {
    return loc.getArrayLocal(key);
  }

  protected String[][] getArraysLocal(String prefix) {
    return loc.getArraysLocal(prefix);
  }

  /**
   * Image, audio and stream lookups each come in four forms that match the appender's: plain, with
   * an extra directory ("2"), and "Local" versions of both.
   */
  protected Image getImage(String fileName) {
    return loc.getImage(fileName);
  }

  protected Image getImage2(String specialDir, String fileName) {
    return loc.getImage2(specialDir, fileName);
  }

  protected Image getImageLocal(String fileName) {
    return loc.getImageLocal(fileName);
  }

  protected Image getImage2Local(String specialDir, String fileName) {
    return loc.getImage2Local(specialDir, fileName);
  }

  protected AudioClip getAudioClip(String fileName) {
    return loc.getAudioClip(fileName);
  }

  protected AudioClip getAudioClip2(String specialDir, String fileName) {
    return loc.getAudioClip2(specialDir, fileName);
  }

  protected AudioClip getAudioClipLocal(String fileName) {
    return loc.getAudioClipLocal(fileName);
  }

  protected AudioClip getAudioClip2Local(String specialDir, String fileName) {
    return loc.getAudioClip2Local(specialDir, fileName);
  }

  protected MediaStreamReader getStream(String fileName) {
    return loc.getStream(fileName);
  }

  protected MediaStreamReader getStream2(String specialDir, String fileName) {
    return loc.getStream2(specialDir, fileName);
  }

  protected MediaStreamReader getStreamLocal(String fileName) {
    return loc.getStreamLocal(fileName);
  }

  protected MediaStreamReader getStream2Local(String specialDir,
      String fileName) {
    return loc.getStream2Local(specialDir, fileName);
  }
}
