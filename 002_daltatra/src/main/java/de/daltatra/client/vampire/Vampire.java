/*
 * Keeps the mod's client-wide state in static fields. init records the client and the user name,
 * rebuilds the configuration with reloadConfig, copies display and sound flags out of it and, when
 * auto logging is on, starts a timer that periodically saves every log of the collection panel.
 * The getters return those cached flags, so the flags change only on the next init and not on
 * reloadConfig alone.
 */
package de.daltatra.client.vampire;

import de.daltatra.client.Client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class Vampire {
    public static final String VERSION = "2.1.1";
    public static Client master;
    public static VampireStrings str = null;
    public static VampireImages img = null;
    private static boolean popupEnable;
    private static boolean smileyEnable;
    private static boolean fixedTab;
    private static boolean autoLog;
    private static boolean roundTabEnable;
    private static boolean randomColorTab;
    private static boolean gameBackgroundCode;
    private static Timer saveLog;
    public static VampireConfig cfg = null;
    public static String userName;

    public static void init(Client c) {
        Vampire.master = c;
        // Must come before reloadConfig, which builds the per-user file name from userName.
        userName = master.med.getParameter("Name");

        if (str == null) str = new VampireStrings(c);

        reloadConfig();

        if (master.colFrame != null &&
                master.colFrame instanceof VampireCollectionPanel) {
            VampireCollectionPanel colFrame = (VampireCollectionPanel) master.colFrame;
            colFrame.setTellSound(cfg.getBooleanParameter("TellMsgSound", false));
            colFrame.setChanTellSound(cfg.getBooleanParameter("ChanMsgSound", false));
            colFrame.setMainMsgSound(cfg.getBooleanParameter("MainMsgSound", false));
        }
        popupEnable = cfg.getBooleanParameter("DisplayPopup", true);
        smileyEnable = cfg.getBooleanParameter("DisplaySmiley", true);
        fixedTab = cfg.getBooleanParameter("fixedTab", true);
        // The autoLog key is read twice: here as the on/off flag with argument 0, and below as the
        // interval in minutes with argument 1.
        autoLog = cfg.getBooleanParameter("autoLog", 0, false);
        roundTabEnable = cfg.getBooleanParameter("roundTabEnable", true);
        randomColorTab = cfg.getBooleanParameter("rnd_bgTab", false);
        gameBackgroundCode = cfg.getParameter("gameBackground") != null;
        // Intervall holen
        int delay = cfg.getIntParameter("autoLog", 1);
        // An earlier timer is cancelled first, so repeated init calls never leave two save timers
        // running.
        if (saveLog != null) {
            saveLog.cancel();
            saveLog = null;
        }
        if (autoLog && delay > 0) {
            if (delay < 5) delay = 5; // Mindestintervall in Minuten
            // A daemon timer does not keep the JVM alive. The first run and the period are both
            // delay minutes in milliseconds, so 5 gives 300000.
            saveLog = new Timer(true);
            saveLog.schedule(new TimerTask() {
                public void run() {
                    // Runs on the timer thread and reads master.colFrame again at every tick.
                    VampireCollectionPanel vcp = (VampireCollectionPanel) master.colFrame;
                    if (vcp != null) {
                        vcp.saveAllLog();
                    }
                }
            }, delay * 60 * 1000, delay * 60 * 1000);
        }

    }

    public static boolean hasGameBackground() {
        return gameBackgroundCode;
    }

    public static boolean roundTabEnable() {
        return roundTabEnable;
    }

    public static boolean popupEnable() {
        return popupEnable;
    }

    public static boolean smileyEnable() {
        return smileyEnable;
    }

    public static boolean isFixedTab() {
        return fixedTab;
    }

    public static boolean isAutoLog() {
        return autoLog;
    }

    public static boolean isRandomColorTab() {
        return randomColorTab;
    }

    /**
     * Daltatra.prop is always read, but the collected files are loaded and applied only in
     * standalone mode. Names are queued in this order: VampireMod.prop, the user file, then each
     * name listed in Daltatra.prop.
     */
    public static void reloadConfig() {
        // Each call builds a fresh config and drops values from any earlier load. A null userName
        // yields the file name null.prop.
        cfg = new VampireConfig();
        ArrayList props = new ArrayList<>();
        String[] subProp = cfg.loadFile("Daltatra.prop");
        if (Client.standAlone) {
            props.add("VampireMod.prop");
            props.add(userName + ".prop");
            for (int i = 0; i < subProp.length; i++) {
                props.add(subProp[i].trim());
            }
            // The loaded list starts empty, so Daltatra.prop is not marked as loaded and is
            // read again if a sub file names it.
            loadConfigs(props, new ArrayList<>());
            cfg.loadProperties();
        }
    }

    // Lädt die Dateien rekursiv, jede höchstens einmal
    private static void loadConfigs(ArrayList props, ArrayList loaded) {
        // Works level by level. Each name in props that is not yet in loaded is read, the names it
        // lists are gathered in subProps, and the recursion continues with that next level until a
        // level is empty. Because loaded grows as each file is read, duplicates within a level and
        // cycles are skipped. For example, if A lists B and B lists A, the levels are [A], then
        // [B], then [A], which is skipped, then an empty level, which stops the recursion.
        if (props != null && props.size() != 0) {
            ArrayList subProps = new ArrayList<>();
            Iterator it = props.iterator();
            while (it.hasNext()) {
                String propFile = (String) it.next();
                if (!loaded.contains(propFile)) {
                    String[] subProp = cfg.loadFile(propFile);
                    for (int i = 0; i < subProp.length; i++) {
                        subProps.add(subProp[i].trim());
                    }
                    loaded.add(propFile);
                }
            }
            loadConfigs(subProps, loaded);
        }
    }

    public static void setUserName(String userName) {
        Vampire.userName = userName;
    }
}
