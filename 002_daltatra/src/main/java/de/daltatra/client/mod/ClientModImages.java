/*
 * Image pool for the mod that, when loading, logs the nation of the inherited loc and registers
 * one local background icon.
 */
package de.daltatra.client.mod;

import de.daltatra.client.media.ImagePool;
import de.daltatra.client.media.MediaAppender;

public class ClientModImages extends ImagePool {

    public ClientModImages(MediaAppender app) {
        super(app);
    }

    public void loadImages() {
        System.out.println("++ ClientModImages: Loading '"+loc.getNation()+"' images and icons..."); //$NON-NLS-1$ //$NON-NLS-2$

        loadIconLocal("textAreaBG", "bg2.jpg"); //$NON-NLS-1$,$NON-NLS-2$
    }

}
