/*
 * Holds the client's display and sound preferences in one static Properties object, loaded from
 * and stored to preferences.prop in ImageStore.subFolder, and turns them into window, fullscreen
 * and volume changes. init fills missing keys from the defaults and rebuilds the resolution
 * choices through getDeviceResolutions. That method fills the shared gross, gmode and gname slot
 * tables and sets maxResolutions. The save overloads merge new values, write the file outside
 * browser mode, then apply them through changeResolution and changeSettings. changeResolution
 * calls init first, so the slot tables exist before it indexes them.
 */
package de.daltatra.client.base;

import de.Settings;
import de.daltatra.client.util.ImageStore;

import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Properties;

public class COWPreferences {
    /**
     * Screen size captured by the first desktop init; once it is non-null, later init calls return
     * at once.
     */
    static Dimension desktopSize = null;
    /**
     * Number of usable resolution slots, the smaller of the listed entries and the slots in gross;
     * -1 until getDeviceResolutions runs.
     */
    static int maxResolutions = -1;

    /**
     * Raw resolution index read in changeResolution, which validates and clamps its own copy
     * before use.
     */
    static int resolution = 0;
    static boolean fullscreen = false;
    /**
     * Width and height per slot, slot k at indexes 2k and 2k+1, so 200 ints give 100 slots.
     */
    static int[] gross = new int[200];
    /**
     * Mode per slot: 0 for a 32-bit fullscreen size, 1 for a 16-bit one, 2 for windowed sizes and
     * separator entries; changeResolution forces windowed for 2.
     */
    static int[] gmode = new int[200];
    /**
     * Display label per slot, used as the first part of each resolution entry.
     */
    static String[] gname = new String[200];
    public static Properties p = new Properties();
    private static final long serialVersionUID = -1536244364507702839L;

    /**
     * heads, keys, defaults and possibilities are parallel, index i of each describing the same
     * setting, so reordering one means reordering all four and the arrays passed to save.
     */
    public static String[] heads = {"Geschwindigkeit", "Grafik-Set", "Animation", "Lautstärke", "Musik", "Auflösung", "Vollbild", "Wasser", "Tooltips", "Chat"};
    public static String[] keys = {"speed", "grafik", "animation", "volume", "bgvolume", "resolution", "fullscreen", "waterAni", "tooltips", "chat"};
    static String[] defaults = {"0", "0", "1", "2", "2", "0", "false", "1", "3", "acc"};
    /**
     * Each choice list separates entries with ';' and splits each entry into three '-' parts; the
     * middle parts use the same values as defaults, such as "false" and "true" for fullscreen.
     * Index 5 is replaced in init with the device list.
     */
    public static String[] possibilities = {
            "Normal-0-normal_speed;Langsam-1-slow_speed;Schnell-2-fast_speed", "Standard-0-gfx_standard;Viking-1-gfx_viking;Klassisch-2-gfx_klassisch",
            "Aus-0-aus2;Tausch-1-aus2;Vollständig-2-an2", "Aus-0-aus2;Leise-1-leise2;Normal-2-normal2;Laut-3-laut2",
            "Aus-0-aus2;Leise-1-leise2;Normal-2-normal2", "1024x768-0-display;1280x800-2-display;1024x640-3-display;1680x1050-4-display", "Aus-false-aus2;An-true-an2", "Aus-0-land_ani_aus;An-1-land_ani_an",
            "Aus-0-aus;Klick-2-clck;0.5 Sekunden-3-0sek;1 Sekunden-4-1sek;2 Sekunden-5-2sek;3 Sekunden-6-3sek", "Aus-false-aus2;An-true-an2"
    };

    public static void init() {
        // A second desktop call returns here, so the file is read and the resolution list built
        // only once.
        if (desktopSize != null)
            return;

        // In browser mode only the defaults are filled in; desktopSize stays null, so every call
        // repeats this branch and no file is read.
        if (ImageStore.browser != null) {
            for (int i = 0; i < heads.length; i++)
                p.setProperty(keys[i], p.getProperty(keys[i], defaults[i]));
            return;
        }
        desktopSize = Toolkit.getDefaultToolkit().getScreenSize();
        // A missing or unreadable file only prints the trace; the defaults loop below then covers
        // every key.
        try {
            FileInputStream fi = new FileInputStream(ImageStore.subFolder + "preferences.prop");
            p.load(fi);
            fi.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs after loading so a saved frequency key limits the refresh rates considered.
        possibilities[5] = getDeviceResolutions();

        // Any stored value other than "false" counts as fullscreen; read before the defaults loop,
        // so a missing key means windowed.
        fullscreen = false;
        if (p.getProperty("fullscreen", "false").equals("false"))
            fullscreen = false;
        else
            fullscreen = true;

        // A missing chat key or the placeholder "acc" is resolved from the client: "true" when
        // chatOption is 1, "false" for any other option, and "acc" stays while no client exists.
        if (p.getProperty("chat") == null || p.getProperty("chat").equals("acc")) {
            p.remove("chat");
            p.setProperty("chat", Client.master != null && Client.master.chatOption == 1 ? "true" : Client.master != null ? "false" : "acc");
        }

        // Fills only keys still missing, so loaded values win over defaults.
        for (int i = 0; i < heads.length; i++)
            p.setProperty(keys[i], p.getProperty(keys[i], defaults[i]));
    }

    /**
     * Ignores its argument and always returns null.
     */
    public static String setFromServer(String elementAt) {
        return null;
    }

    /**
     * Builds the choice string "label-index-display;..." and sets maxResolutions.
     * Fullscreen-capable devices list the best 32-bit modes, outside kiMode a separator, the best
     * 16-bit modes, a "_WindowModes_" separator and fixed windowed sizes. Without fullscreen
     * support, or after any thrown error, fixed windowed lists are used.
     */
    public static String getDeviceResolutions() {
        String modes = "";
        try {
            int[] hertz = new int[180];
            int[] id = new int[180];

            GraphicsEnvironment gameEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsDevice dev = gameEnv.getDefaultScreenDevice();
            if (dev.isFullScreenSupported()) {
                DisplayMode[] dm = dev.getDisplayModes();
                // Only refresh rates up to this cap count: 75 Hz unless the frequency key
                // overrides it, and a non-numeric value throws and ends in the fixed list.
                int searchFreq = 75;
                if (p.getProperty("frequency") != null) {
                    searchFreq = Integer.parseInt(p.getProperty("frequency"));
                }
                int c = 0;
                for (int i = 0; i < dm.length; i++) {
                    // topRef becomes the highest rate at or below searchFreq among modes of
                    // dm[i]'s size, found only when dm[i] itself is 32-bit. Example with
                    // searchFreq 75 and 1280x1024 at 60, 75 and 85 Hz: topRef is 75, so only the
                    // 75 Hz mode passes below.
                    int topRef = 0;
                    for (int j = 0; j < dm.length; j++) {
                        if (dm[i].getWidth() == dm[j].getWidth() && dm[i].getHeight() == dm[j].getHeight() && dm[i].getBitDepth() == 32 && dm[j].getRefreshRate() > topRef && dm[j].getRefreshRate() <= searchFreq)
                            topRef = dm[j].getRefreshRate();
                    }
                    // Keeps 32-bit modes at least 800x600, or 1024 wide in kiMode, at their chosen
                    // rate.
                    if (dm[i].getWidth() >= (Settings.kiMode ? 1024 : 800) && dm[i].getHeight() >= 600 && dm[i].getBitDepth() == 32 && dm[i].getRefreshRate() == topRef) {
                        System.err.println("Display mode: " + dm[i].getWidth() + "," + dm[i].getHeight() + " : " + dm[i].getBitDepth() + " Hz:" + dm[i].getRefreshRate());
                        boolean overridden = false;
                        // A size already listed as 32-bit overwrites its own slot instead of
                        // adding one, so each size appears once.
                        for (int k = 0; k < c; k++) {
                            if (gross[k * 2] == dm[i].getWidth() && gross[k * 2 + 1] == dm[i].getHeight() && gmode[k] == 0) {
                                gross[k * 2] = dm[i].getWidth();
                                gross[k * 2 + 1] = dm[i].getHeight();
                                gmode[k] = 0;
                                gname[k] = gross[k * 2] + "x" + gross[k * 2 + 1] + " (32Bit)";
                                hertz[k] = dm[i].getRefreshRate();
                                id[k] = i;
                                overridden = true;
                                break;
                            }
                        }
                        // A new size takes slot c; past 100 slots gross overflows, the catch below
                        // clears modes and the fixed list is used.
                        if (overridden == false) {
                            gross[c * 2] = dm[i].getWidth();
                            gross[c * 2 + 1] = dm[i].getHeight();
                            gname[c] = gross[c * 2] + "x" + gross[c * 2 + 1] + " (32Bit)";
                            gmode[c] = 0;
                            hertz[c] = dm[i].getRefreshRate();
                            id[c] = i;

                            c++;
                        }
                    }
                }
                // Outside kiMode a "___" entry with mode 2 separates the 32-bit sizes from the
                // 16-bit ones.
                if (Settings.kiMode == false) {
                    gross[c * 2] = 800;
                    gross[c * 2 + 1] = 600;
                    gname[c] = "___";
                    gmode[c] = 2;

                    c++;
                }
                for (int i = 0; i < dm.length; i++) {
                    int topRef = 0;
                    for (int j = 0; j < dm.length; j++) {
                        if (dm[i].getWidth() == dm[j].getWidth() && dm[i].getHeight() == dm[j].getHeight() && dm[i].getBitDepth() == 16 && dm[j].getRefreshRate() > topRef && dm[j].getRefreshRate() <= searchFreq)
                            topRef = dm[j].getRefreshRate();
                    }

                    // The 16-bit pass keeps widths from the minimum up to 1024 and heights of at
                    // least 500, with the same refresh selection as the 32-bit pass.
                    if (dm[i].getWidth() >= (Settings.kiMode ? 1024 : 800) && dm[i].getWidth() <= 1024 && dm[i].getHeight() >= 500 && dm[i].getBitDepth() == 16 && dm[i].getRefreshRate() == topRef) {
                        System.err.println("Display mode: " + dm[i].getWidth() + "," + dm[i].getHeight() + " : " + dm[i].getBitDepth() + " Hz:" + dm[i].getRefreshRate());
                        boolean overridden = false;
                        for (int k = 0; k < c; k++) {
                            // Matching only gmode 1 lets a size appear once as 32-bit and once as
                            // 16-bit.
                            if (gross[k * 2] == dm[i].getWidth() && gross[k * 2 + 1] == dm[i].getHeight() && gmode[k] == 1) {
                                gross[k * 2] = dm[i].getWidth();
                                gross[k * 2 + 1] = dm[i].getHeight();
                                gmode[k] = 1;
                                gname[k] = gross[k * 2] + "x" + gross[k * 2 + 1] + " (16Bit)";
                                hertz[k] = dm[i].getRefreshRate();
                                id[k] = i;
                                overridden = true;
                                break;
                            }
                        }
                        if (overridden == false) {
                            gross[c * 2] = dm[i].getWidth();
                            gross[c * 2 + 1] = dm[i].getHeight();
                            gmode[c] = 1;
                            gname[c] = gross[c * 2] + "x" + gross[c * 2 + 1] + " (16Bit)";
                            hertz[c] = dm[i].getRefreshRate();
                            id[c] = i;
                            c++;
                        }
                    }
                }
                // The "_WindowModes_" separator precedes the fixed windowed sizes; its 800x600
                // makes it a usable windowed slot if chosen.
                gross[c * 2] = 800;
                gross[c * 2 + 1] = 600;
                gname[c] = "_WindowModes_";
                gmode[c] = 2;

                c++;
                int[] fgross = (int[]) null;
                int[] fgmode = (int[]) null;
                // fgmode must hold one entry per width-height pair in fgross, since the copy loop
                // runs fgmode.length times: 13 pairs in kiMode, 14 with the extra 800x600
                // otherwise.
                if (Settings.kiMode == true) {
                    int[] fgross2 = {1024, 600, 1024, 640, 1024, 768, 1280, 720, 1280, 768, 1280, 800, 1280, 1024, 1600, 900, 1680, 1050, 1920, 1080, 1920, 1200, 2560, 1440, 2560, 1600};
                    int[] fgmode2 = {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
                    fgross = fgross2;
                    fgmode = fgmode2;
                } else {
                    int[] fgross2 = {800, 600, 1024, 600, 1024, 640, 1024, 768, 1280, 720, 1280, 768, 1280, 800, 1280, 1024, 1600, 900, 1680, 1050, 1920, 1080, 1920, 1200, 2560, 1440, 2560, 1600};
                    int[] fgmode2 = {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
                    fgross = fgross2;
                    fgmode = fgmode2;
                }
                for (int i = 0; i < fgmode.length; i++) {
                    gross[c * 2] = fgross[i * 2];
                    gross[c * 2 + 1] = fgross[i * 2 + 1];
                    gname[c] = gross[c * 2] + "x" + gross[c * 2 + 1];
                    gmode[c] = fgmode[i];
                    c++;
                }
                // Each entry's middle number is its slot index, the number changeResolution reads
                // back from the resolution key.
                for (int i = 0; i < c; i++)
                    modes += ";" + gname[i] + "-" + i + "-display";
            } else {
                // Without fullscreen support gross and gmode are replaced by the fixed windowed
                // list plus one slot for the separator.
                int[] gross2 = {};
                int[] gmode2 = {};
                if (Settings.kiMode == true) {
                    int[] fgross2 = {1024, 600, 1024, 640, 1024, 768, 1280, 720, 1280, 768, 1280, 800, 1280, 1024, 1600, 900, 1680, 1050, 1920, 1080, 1920, 1200, 2560, 1440, 2560, 1600};
                    int[] fgmode2 = {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
                    gross2 = fgross2;
                    gmode2 = fgmode2;
                } else {
                    int[] fgross2 = {800, 600, 1024, 600, 1024, 640, 1024, 768, 1280, 720, 1280, 768, 1280, 800, 1280, 1024, 1600, 900, 1680, 1050, 1920, 1080, 1920, 1200, 2560, 1440, 2560, 1600};
                    int[] fgmode2 = {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
                    gross2 = fgross2;
                    gmode2 = fgmode2;
                }
                gross = Arrays.copyOf(gross2, gross2.length + 2);
                gmode = Arrays.copyOf(gmode2, gmode2.length + 1);
                hertz = (new int[]{60, 60, 60, 60, 60, 60});
                id = new int[5];

                id[1] = 1;
                id[2] = 2;
                id[3] = 3;
                id[4] = 4;
                int c = gmode2.length;
                gross[c * 2] = 800;
                gross[c * 2 + 1] = 600;
                gname[c] = "_WindowModes_";
                gmode[c] = 2;

                c++;

                // Two fixed entries point at slot 0, then each windowed size is listed with its
                // own slot; c - 1 leaves out the separator slot. Outside kiMode: 16 entries, 15
                // slots, so maxResolutions becomes 15.
                modes += ";Sorry no fullscreen Support-0-display;_WindowModes_-0-display";
                for (int i = 0; i < c - 1; i++)
                    modes += ";" + gross[i * 2] + "x" + gross[i * 2 + 1] + "-" + i + "-display";
            }
        } catch (Throwable ex) {
            // Catching Throwable means a headless environment or slot overflow still yields a
            // list; clearing modes sends control to the fallback below.
            ex.printStackTrace();
            modes = "";
        }
        // The fallback uses the windowed list alone, with no separator slot. Outside kiMode: 16
        // entries and 14 slots, so maxResolutions is 14 and the last two entries lie beyond it.
        if (modes.length() == 0) {
            int[] gross2 = {};
            int[] gmode2 = {};
            if (Settings.kiMode == true) {
                int[] fgross2 = {1024, 600, 1024, 640, 1024, 768, 1280, 720, 1280, 768, 1280, 800, 1280, 1024, 1600, 900, 1680, 1050, 1920, 1080, 1920, 1200, 2560, 1440, 2560, 1600};
                int[] fgmode2 = {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
                gross2 = fgross2;
                gmode2 = fgmode2;
            } else {
                int[] fgross2 = {800, 600, 1024, 600, 1024, 640, 1024, 768, 1280, 720, 1280, 768, 1280, 800, 1280, 1024, 1600, 900, 1680, 1050, 1920, 1080, 1920, 1200, 2560, 1440, 2560, 1600};
                int[] fgmode2 = {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
                gross2 = fgross2;
                gmode2 = fgmode2;
            }
            gross = gross2;
            gmode = gmode2;
            int c = gmode.length;

            modes += ";Sorry no fullscreen Support-0-display;_WindowModes_-0-display";
            for (int i = 0; i < c; i++) {
                modes += ";" + gross[i * 2] + "x" + gross[i * 2 + 1] + "-" + i + "-display";
            }
        }
        // Entries are counted after dropping the leading ';'; capping by gross.length / 2 keeps
        // changeResolution's index inside gross.
        maxResolutions = Math.min(modes.substring(1).split(";").length, gross.length / 2);
        return modes.substring(1);
    }

    public static void save(String[] ergs) {
        save(ergs, true);

    }

    /**
     * ergs is indexed like keys and needs at least keys.length entries; a null or empty entry
     * keeps the current value.
     */
    public static void save(String[] ergs, boolean changeFlag) {
        for (int i = 0; i < keys.length; i++) {
            if (ergs[i] != null && ergs[i].length() > 0)
                p.setProperty(keys[i], ergs[i]);
        }
        save(changeFlag);
    }

    public static void save() {
        save(true);
    }

    /**
     * Writes the file and, when changeFlag is true, changes resolution only outside browser mode;
     * sound settings are applied in every case, after the resolution.
     */
    public static void save(boolean changeFlag) {
        System.err.println("SAVINGSET");
        if (ImageStore.browser == null) {
            try {
                FileOutputStream fi = new FileOutputStream(ImageStore.subFolder + "preferences.prop");
                p.store(fi, "Preferences");
                fi.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (changeFlag)
                changeResolution(p);
        }
        changeSettings(p);
    }

    /**
     * Maps volume 0 to mute and 1, 2, 3 to main volumes 0.2, 0.5 and 1.0; other numbers leave
     * sound unchanged. The key must hold an integer, which init's default "2" provides.
     */
    public static void changeSettings(Properties properties) {
        Client cl = Client.master;

        int vol = Integer.parseInt(properties.getProperty("volume"));
        if (vol == 0) {
            ImageStore.soundMute = true;
        }
        if (vol == 1) {
            ImageStore.soundMute = false;
            ImageStore.setMainVolume(0.2f);
        }
        if (vol == 2) {
            ImageStore.soundMute = false;
            ImageStore.setMainVolume(0.5f);
        }
        if (vol == 3) {
            ImageStore.soundMute = false;
            ImageStore.setMainVolume(1.0f);
        }

    }

    public static void changeResolution(Properties properties) {
        if (Settings.browserMode == true)
            return;
        // Runs init first so desktopSize and the slot tables are filled before indexing.
        init();
        resolution = Integer.parseInt(properties.getProperty("resolution", "0"));
        if (properties.getProperty("fullscreen", "false").equals("false"))
            fullscreen = false;
        else
            fullscreen = true;
        System.err.println("FULLSCREEN: " + fullscreen);
        Client cl = Client.master;
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // An out-of-range index or a slot larger than the screen falls back to slot 0: with
        // maxResolutions 15 a stored 20 becomes 0, and a 2560x1600 slot on a 1920x1080 screen also
        // becomes 0.
        int resol = Integer.parseInt(properties.getProperty("resolution", "0"));
        if (resol >= maxResolutions || resol < 0)
            resol = 0;
        if (gross[resol * 2] > dim.width || gross[resol * 2 + 1] > dim.height)
            resol = 0;

        Client.resolution = resol;
        // Mode-2 slots are windowed sizes or separators, so a stored fullscreen flag is ignored
        // for them.
        if (gmode[Client.resolution] == 2) {
            fullscreen = false;
        }

        Client.fullScreenMode = fullscreen;

        // A zero width marks an empty slot; then 1024x768 windowed is used.
        if (gross[Client.resolution * 2] > 0) {
            cl.topWidth = gross[Client.resolution * 2];
            cl.topHeight = gross[Client.resolution * 2 + 1];
        } else {
            cl.topWidth = 1024;
            cl.topHeight = 768;
            Client.fullScreenMode = false;
        }
        // Windowed sizes larger than the desktop are shrunk to it, only when the desktop width
        // exceeds 100.
        if (!Client.fullScreenMode && desktopSize.width > 100) {
            if (desktopSize.width > 100 && (cl.topWidth > desktopSize.width || cl.topHeight > desktopSize.height)) {
                cl.topWidth = desktopSize.width;
                cl.topHeight = desktopSize.height;
            }
        }
        // Offsets centre an 800x600 area: 1280x800 gives offX 240 and offY 100, and sizes below
        // 800x600 give negative offsets.
        cl.offX = (cl.topWidth - 800) / 2;
        cl.offY = (cl.topHeight - 600) / 2;

        // A windowed frame exactly the desktop size drops its decorations.
        if (desktopSize != null && desktopSize.width == cl.topWidth && cl.topHeight == desktopSize.height && Client.fullScreenMode == false) {
            cl.undecorate = true;
        } else {
            cl.undecorate = false;
        }
        cl.invalidateBackBuffer();
        Frame frame = (java.awt.Frame) Client.frame;
        if (frame != null) {
            if (Client.fullScreenMode) {
                frame.setVisible(false);
                ((SelfClient) Client.frame).attemptFullScreenMode(cl);
            } else {
                // Disposing first matters because AWT rejects setUndecorated on a displayable
                // frame; any fullscreen window is released before showing the frame again.
                if (cl.undecorate) {
                    ((SelfClient) Client.frame).dispose();
                    frame.setVisible(false);

                    if (((SelfClient) Client.frame).dev != null)
                        ((SelfClient) Client.frame).dev.setFullScreenWindow(null);

                    ((SelfClient) Client.frame).setUndecorated(true);
                    ((SelfClient) Client.frame).setVisible(true);
                } else {
                    ((SelfClient) Client.frame).dispose();
                    frame.setVisible(false);

                    if (((SelfClient) Client.frame).dev != null)
                        ((SelfClient) Client.frame).dev.setFullScreenWindow(null);

                    ((SelfClient) Client.frame).setUndecorated(false);
                    ((SelfClient) Client.frame).setVisible(true);

                }

                ((SelfClient) Client.frame).setSize(cl.topWidth + frame.getInsets().left + frame.getInsets().right, cl.topHeight + frame.getInsets().top + frame.getInsets().bottom);
                // Size adds the insets so the content is exactly topWidth by topHeight. Example:
                // 1920x1080 screen, 1280x800 content, insets 8 left and right, 31 top, 8 bottom: x
                // = (1920 - 1280 - 16) / 2 = 312, y = 540 - 839 / 2 = 121.
                frame.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - Client.master.topWidth - frame.getInsets().left * 2) / 2, Toolkit.getDefaultToolkit().getScreenSize().height / 2 - (Client.master.topHeight + frame.getInsets().top + frame.getInsets().bottom) / 2);
            }
            // Reached only when a frame exists; without one, sizes and offsets change but nothing
            // is resized.
            Client.master.resized();
        }
    }
}
