/*
 * Thread started by VampireTab.makeActive: every 500 ms it swaps the tab icon, blink icon on even
 * steps, resting icon on odd ones, maxBlink times, then leaves the resting icon. An interrupted
 * sleep is ignored.
 */
package de.daltatra.client.vampire;

/**
 * Thread that makes the icon of a tab blink a given number of times.
 */
public class VampireTabBlink extends Thread {

    private VampireTab tab;

    private int nbBlink;

    private int maxBlink;

    public VampireTabBlink(VampireTab tab, int max) {
        this.tab = tab;
        maxBlink = max;
    }

    public synchronized void run() {
        nbBlink = 0;
        while (nbBlink < maxBlink) {
            try {
                sleep(500);
            } catch (Exception e) {
            }
            if (nbBlink % 2 == 0)
                tab.setTellIcon(tab.getBlinkIcon());
            else
                tab.setTellIcon(tab.getBlinkedIcon());
            nbBlink++;
        }
        tab.setTellIcon(tab.getBlinkedIcon());
    }

}
