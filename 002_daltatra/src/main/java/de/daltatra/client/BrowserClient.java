/*
 * Declares the contract for a client component. construct supplies a MediaManager, and init,
 * start, stop and destroy are its lifecycle hooks, alongside a readiness query and a
 * language-change notification. No behaviour is defined here, so the order and effect of these
 * calls depend entirely on each implementation.
 */
package de.daltatra.client;

import de.daltatra.client.media.MediaManager;

//##########################################################################
//###  BrowserClient  ######################################################
//##########################################################################

public interface BrowserClient {

    //##################################################################
    //  Konstruktor
    //##################################################################

    public void construct (MediaManager loader);


    //##################################################################
    //  Lebenszyklus
    //##################################################################

    public void init ();

    public void start ();

    public void stop ();

    public void destroy ();


    //##################################################################
    //  Status
    //##################################################################

    /**
     * Fragt, ob die Komponente bereit ist, benutzt zu werden.
     */
    public boolean ready ();

    /**
     * Wird aufgerufen, wenn eine neue Oberflächensprache ausgewählt wurde.
     */
    public void languageChanged ();

}

//##########################################################################
//###  Ende  ###############################################################
//##########################################################################
