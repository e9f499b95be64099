package de.daltatra.tools;

/**
 * Callback for reporting elapsed time; visible only within this package.
 */
interface ThreadListener {

   /**
    * Reports the elapsed time.
    * @param timeMS the elapsed time in ms
    */
   public void timeElapsed(long timeMS);
   
}
