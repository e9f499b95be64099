/*
 * Declares one entry method taking command-line style arguments and a MediaManager.
 */
package de.daltatra.client;

import de.daltatra.client.media.MediaManager;

public interface DownloadClient {
    public void doMain(String[] args, MediaManager mediaManager);

}
