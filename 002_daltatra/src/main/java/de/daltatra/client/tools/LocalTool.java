/*
 * Base class for tools whose texts, fonts, numbers, images, sounds and streams come from a
 * MediaAppender created in construct; most methods simply forward to it. construct must run before
 * init or any getter, because it creates loc, sets the base directories "basePics" and "sounds"
 * and names the component after loc with "Tool" appended. init runs the subclass hook localInit
 * only when loc.chooseLanguage() returns true, and calls BaseTool.init only when both succeed;
 * languageChanged clears initialized and calls checkInit.
 */
package de.daltatra.client.tools;

import de.daltatra.client.Client;
import de.daltatra.client.media.MediaAppender;
import de.daltatra.client.media.MediaConsumer;
import de.daltatra.client.media.MediaStreamReader;

import java.applet.AudioClip;
import java.awt.Font;
import java.awt.Image;

public class LocalTool extends BaseTool implements MediaConsumer {
    private static final long serialVersionUID = -1361881413758343901L;
    protected MediaAppender loc;

    public String getConsumerName() {
        // The consumer name comes from the class name, e.g. ListenTool gives "Listen".
        return getPanelNameByClassName(getClass().getName());
    }

    /**
     * Drops the package and a trailing "Tool": "de.daltatra.client.tools.ListenTool" gives
     * "Listen", and "a.b.Foo" gives "Foo".
     */
    protected String getPanelNameByClassName(String className) {
        String name = className;
        if (name.endsWith("Tool")) {
            // With no dot in the name lastIndexOf gives -1, so the cut starts at 0: "FooTool"
            // gives "Foo".
            name = name.substring(name.lastIndexOf('.') + 1, name.length() - 4);
        } else {
            name = name.substring(name.lastIndexOf('.') + 1, name.length());
        }

        return name;
    }

    public Image[] getToolImages() {
        return null;
    }

    public String hasAction() {
        // The component name set in construct, prefixed with "ToolOpen".
        return new StringBuffer("ToolOpen").append(getName()).toString();
    }

    public void construct(Client master) {
        super.construct(master);

        // The appender gets this tool as its consumer, so it can ask for getConsumerName.
        loc = master.fac.newMediaAppender(this);
        loc.setGlobalDir("basePics");
        loc.setSoundDir("sounds");
        // String.valueOf turns a null name into "null", so the component name is never null.
        setName(new StringBuffer(String.valueOf(loc.getName())).append("Tool").toString());
    }

    public void init() {
        // Short-circuit: localInit is not run when choosing the language fails, and the base init
        // runs only when both succeed.
        if (loc.chooseLanguage() && localInit())
            super.init();
    }

    protected boolean localInit() {
        return true;
    }


    public void languageChanged() {
        // initialized is cleared before checkInit so the setup is not treated as already done
        // under the new language.
        initialized = false;
        checkInit();
    }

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

    // Gibt Text zurück, welcher neben dem Icon des Fensters als Mouseover dargestellt werden soll.
    public String getBubbleText() {
        return loc.getBubbleText();
    }

    /**
     * Returns the appender's result; ListenTool loads its pack from "../clientPics/sounds" only
     * when the list is not empty.
     */
    protected boolean getSoundPack(String subDir, String[] sounds) {
        return loc.getSoundPack(subDir, sounds);
    }

    protected void playSound(int snr) {
        // ListenTool passes the index of the entry selected in its sound list.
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

    protected Image getImage(String filename) {
        return loc.getImage(filename);
    }

    protected Image getImage2(String specialDir, String filename) {
        return loc.getImage2(specialDir, filename);
    }

    protected Image getImageLocal(String filename) {
        return loc.getImageLocal(filename);
    }

    protected Image getImage2Local(String specialDir, String filename) {
        return loc.getImage2Local(specialDir, filename);
    }

    protected AudioClip getAudioClip(String filename) {
        return loc.getAudioClip(filename);
    }

    protected AudioClip getAudioClip2(String specialDir, String filename) {
        return loc.getAudioClip2(specialDir, filename);
    }

    protected AudioClip getAudioClipLocal(String filename) {
        return loc.getAudioClipLocal(filename);
    }

    protected AudioClip getAudioClip2Local(String specialDir, String filename) {
        return loc.getAudioClip2Local(specialDir, filename);
    }

    protected MediaStreamReader getStream(String filename) {
        return loc.getStream(filename);
    }

    protected MediaStreamReader getStream2(String specialDir, String filename) {
        return loc.getStream2(specialDir, filename);
    }

    protected MediaStreamReader getStreamLocal(String filename) {
        return loc.getStreamLocal(filename);
    }

    protected MediaStreamReader getStream2Local(String specialDir, String filename) {
        return loc.getStream2Local(specialDir, filename);
    }

}
