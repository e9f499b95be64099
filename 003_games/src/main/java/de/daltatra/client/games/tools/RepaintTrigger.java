/*
 * Background thread that ticks about every 100 ms until app.quit turns true, advancing counters on
 * the shared SUSiedlerTool fields. It calls app.validate() on ticks where the resource animation,
 * the tutorial or the gelegt flag is active. It starts itself from the constructor.
 */
package de.daltatra.client.games.tools;

public class RepaintTrigger extends Thread {
    SUSiedlerTool app;

    RepaintTrigger(final SUSiedlerTool app) {
        this.app = app;
        start();
    }

    public void run() {
        boolean repaint = false;
        while (!app.quit) {
            final long s = System.currentTimeMillis();
            repaint = false;
            app.cnt++;
            if (app.rsAni) {
                for (int i = 0; i < app.aniRs.length; i++) {
                    if (app.aniRs[i] > -1) {// wenn im rs-Gewühle 1 rs-Kartentyp nicht vorhanden, dann gibt es auch keine Animation.
                        app.aniRs[i] = (int) (Math.random() * 6);
                    }
                }
                app.aniCnt++;
                // aniCnt runs 1 to 13, so the animation lasts 13 ticks, about 1.3 s, before a
                // pending newGame is applied and the buttons are set.
                if (app.aniCnt > 12) {
                    app.aniCnt = 0;
                    app.rsAni = false;
                    if (!app.gameSet) {
                        app.setGame(app.newGame);
                        app.setButtons();
                    }
                }
                repaint = true;
            }
            if (app.tutorial) {
                app.tutCnt++;
                repaint = true;
            }
            if (app.gelegt) {
                repaint = true;
            }
            if (repaint) {
                app.validate();
            }
            final long d = System.currentTimeMillis() - s;
            try {
                // If a pass took over 100 ms, the negative argument throws
                // IllegalArgumentException. The empty catch swallows it, so the next pass starts
                // at once.
                Thread.sleep(100 - d);
            } catch (final Exception e) {
            }
        }
    }
}
