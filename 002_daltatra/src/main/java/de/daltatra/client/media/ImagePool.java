package de.daltatra.client.media;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ImageIcon;

/**
 * This class is responsible for loading the images of the clients.
 */
public class ImagePool {

	/*
	 * The appender the images and icons of this pool are loaded through.
	 */
	public MediaAppender loc;

	/*
	 * The loaded images of this consumer. The key for the lookup is the
	 * filename of the image.
	 */
	protected Hashtable pics;
	/*
	 * Same as the images, except that the key is the name of the icon.
	 */
	protected Hashtable icons;
	
	/**
	 * False until loadImages has returned without throwing. The image getters only print their
	 * "already loaded" warning while this is false, so a file requested twice during preloading is
	 * reported.
	 */
	protected boolean loaded=false;

	/**
	 * Creates a new image pool for the consuming client and calls
	 * {@link #loadImages()}. If an image is asked for which is not loaded
	 * yet, it is loaded.
	 * 
	 * @param app
	 *            The MediaAppender
	 */
	public ImagePool(MediaAppender app) {
		this.loc = app;
		init();
	}

	public void init() {
		// Cleared before the new tables are filled, so every lookup made by loadImages counts as
		// preloading.
		loaded=false;
		pics = new Hashtable();
		icons = new Hashtable();
		try {
			loadImages();
			loaded=true;
		} catch (Exception ex) {
			ex.printStackTrace();
			// An exception in loadImages leaves the pool usable but only partly filled, and the
			// warnings stay switched on.
			loaded=false;
		}
	}
	
	/**
	 * Load the images which has been registered previously.
	 */
	public void loadImages() {

	}

	/**
	 * Waits for every image in pics, not for icons that have no entry there. An empty pool returns
	 * true at once. Returns false if interrupted or if any image failed to load.
	 */
	public synchronized boolean waitForAll(Component comp) {
		// preload everything
		MediaTracker tracker = new MediaTracker(comp);
		for (Enumeration e = pics.elements(); e.hasMoreElements();) {
			tracker.addImage((Image) e.nextElement(), 0);
		}
		try {
			tracker.waitForID(0);
		} catch (InterruptedException ie) {
			return false;
		}
		return ((tracker.statusAll(false) & MediaTracker.ERRORED) == 0);
	}
	
	/**
	 * Checks only icons already in the pool and never loads one.
	 */
	public boolean existsIcon(String iconName) {
		if (icons.get(iconName) != null)
			return true;
		return false;
	}

	/**
	 * Never loads. Returns null and logs when the icon was not loaded earlier.
	 */
	public ImageIcon getIcon(String iconName) {
		ImageIcon img = (ImageIcon) icons.get(iconName);
		if (img == null) {
			System.err.println("ImagePool: Icon '" + iconName + "' expected, but not found!");
		}
		return img;
	}
	
	/**
	 * Loads the icon from the archive or elsewhere. If there is an icon
	 * already with the same name in the pool, return it. Otherwise load the
	 * new icon and add it to the pool.
	 * 
	 * @param fileName
	 *            The name of the file that represents the icon (usually the
	 *            same as the name)
	 */
	public ImageIcon loadIcon(String fileName) {
		return loadIcon(fileName, fileName);
	}
	
	/**
	 * Loads the icon with a different name from the archive or elsewhere. If
	 * there is an icon already with the same name in the pool, return it.
	 * Otherwise load the new icon and add it to the pool.
	 * 
	 * @param iconName
	 *            The name of the icon
	 * @param fileName
	 *            The name of the file that represents the icon
	 */
	public ImageIcon loadIcon(String iconName, String fileName) {
		// An empty or null iconName falls back to fileName. If both are null, Hashtable.get throws
		// NullPointerException.
		if (iconName == null || iconName.length() == 0)
			iconName = fileName;
		// The cache key is iconName alone. A later call with the same name but another file
		// returns the first icon.
		ImageIcon icon = (ImageIcon) icons.get(iconName);
		if (icon == null) {
			// Goes through the shared pics table, so the Image behind the icon is cached under
			// fileName as well.
			Image i = getImage(fileName);
			if (i != null)
				icon = new ImageIcon(i);
			if (icon != null)
				icons.put(iconName, icon);
			else
				icons.remove(iconName);
		}
		return icon;
	}
	
	/**
	 * Loads the icon form a different path from the archive or elsewhere. If
	 * there is an icon already with the same name in the pool, return it.
	 * Otherwise load the new icon and add it to the pool.
	 * 
	 * @param specialDir
	 *            The directory that contains the image.
	 * @param fileName
	 *            The name of the file that represents the icon
	 */
	public ImageIcon loadIcon2(String specialDir, String fileName) {
		return loadIcon2(fileName, specialDir, fileName);
	}
	
	/**
	 * Loads the icon with a different name form a different path from the
	 * archive or elsewhere. If there is an icon already with the same name in
	 * the pool, return it. Otherwise load the new icon and add it to the
	 * pool.
	 * 
	 * @param iconName
	 *            The name of the icon
	 * @param specialDir
	 *            The directory that contains the image.
	 * @param fileName
	 *            The name of the file that represents the icon
	 */
	public ImageIcon loadIcon2(String iconName, String specialDir, String fileName) {
		if (iconName == null || iconName.length() == 0)
			iconName = fileName;
		ImageIcon icon = (ImageIcon) icons.get(iconName);
		if (icon == null) {
			Image i = getImage2(specialDir, fileName);
			if (i != null)
				icon = new ImageIcon(i);
			if (icon != null)
				icons.put(iconName, icon);
			else
				icons.remove(iconName);
		}
		return icon;
	}
	
	/**
	 * Loads and converts the local icon from the archive or elsewhere. If
	 * there is an icon already with the same name in the pool, return it.
	 * Otherwise load the new icon and add it to the pool.
	 * 
	 * @param fileName
	 *            The name of the file that represents the icon (usually the
	 *            same as the name)
	 */
	public ImageIcon loadIconLocal(String fileName) {
		return loadIconLocal(fileName, fileName);
	}

	/**
	 * Loads the icon with a different name from the archive or elsewhere. If
	 * there is an icon already with the same name in the pool, return it.
	 * Otherwise load the new icon and add it to the pool.
	 * 
	 * @param iconName
	 *            The name of the icon
	 * @param fileName
	 *            The name of the file that represents the icon
	 */
	public ImageIcon loadIconLocal(String iconName, String fileName) {
		if (iconName == null || iconName.length() == 0)
			iconName = fileName;
		ImageIcon icon = (ImageIcon) icons.get(iconName);
		if (icon == null) {
			Image i = getImageLocal(fileName);
			if (i != null)
				icon = new ImageIcon(i);
			if (icon != null)
				icons.put(iconName, icon);
			else
				icons.remove(iconName);
		}
		return icon;
	}

	/**
	 * Loads the icon form a different path from the archive or elsewhere. If
	 * there is an icon already with the same name in the pool, return it.
	 * Otherwise load the new icon and add it to the pool.
	 * 
	 * @param specialDir
	 *            The directory that contains the image.
	 * @param fileName
	 *            The name of the file that represents the icon
	 */
	public ImageIcon loadIcon2Local(String specialDir, String fileName) {
		return loadIcon2Local(fileName, specialDir, fileName);
	}

	/**
	 * Loads the icon with a different name form a different path from the
	 * archive or elsewhere. If there is an icon already with the same name in
	 * the pool, return it. Otherwise load the new icon and add it to the
	 * pool.
	 * 
	 * @param iconName
	 *            The name of the icon
	 * @param specialDir
	 *            The directory that contains the image.
	 * @param fileName
	 *            The name of the file that represents the icon
	 */
	public ImageIcon loadIcon2Local(String iconName, String specialDir, String fileName) {
		if (iconName == null || iconName.length() == 0)
			iconName = fileName;
		ImageIcon icon = (ImageIcon) icons.get(iconName);
		if (icon == null) {
			Image i = getImage2Local(specialDir, fileName);
			if (i != null)
				icon = new ImageIcon(i);
			if (icon != null)
				icons.put(iconName, icon);
			else
				icons.remove(iconName);
		}
		return icon;
	}
	
	/**
	 * Get a singular Image with the given name from the pool. If the image is
	 * not in the pool, it will be loaded from the location returned by
	 * {@link MediaAppender#getGlobalDir()}.
	 * 
	 * @param fileName
	 *            the full filename of the image, including path and extension
	 * @return the requested Image
	 */
	public Image getImage(String fileName) {
		Object i = pics.get(fileName);
		if (i != null) {
			if (!loaded)
				System.err.println("ImagePool: Image '" + fileName + "' already loaded!");
			return (Image) i;
		}
		Image p = loc.getImage(fileName);
		if (p != null) {
			pics.put(fileName, p);
		} else {
			pics.remove(fileName);
		}
		return p;
	}
	/**
	 * Get a singular Image with the given name from the pool. If the image is
	 * not in the pool, it will be loaded from the path specified by 
	 * {@code specialDir}.
	 * 
	 * @param specialDir
	 *            The directory that contains the image.
	 * @param fileName
	 *            the full filename of the image, including extension
	 * @return the requested Image
	 */
	public Image getImage2(String specialDir, String fileName) {
		// The cache key is fileName only, without specialDir. The same file name in two
		// directories returns whichever image was loaded first.
		Object i = pics.get(fileName);
		if (i != null) {
			if (!loaded)
				System.err.println("ImagePool: Image '" + fileName + "' already loaded!");
			return (Image) i;
		}
		Image p = loc.getImage2(specialDir, fileName);
		if (p != null) {
			pics.put(fileName, p);
		} else {
			pics.remove(fileName);
		}
		return p;
	}

	/**
	 * Get a singular Image with the given name from the pool. If the image is
	 * not in the pool, it will be loaded from the location returned by
	 * {@link MediaAppender#getGlobalDir()}. The image
	 * is then converted to the current language.
	 * 
	 * @param fileName
	 *            the full filename of the image, including path and extension
	 * @return the requested Image
	 */
	public Image getImageLocal(String fileName) {
		// Shares pics with getImage under the same key. A localized image and a global image with
		// the same file name replace each other, and the first one loaded wins.
		Object i = pics.get(fileName);
		if (i != null) {
			if (!loaded)
				System.err.println("ImagePool: Image '" + fileName + "' already loaded!");
			return (Image) i;
		}
		Image p = loc.getImageLocal(fileName);
		if (p != null) {
			pics.put(fileName, p);
		} else {
			pics.remove(fileName);
		}
		return p;
	}

	/**
	 * Get a singular Image with the given name from the pool. If the image is
	 * not in the pool, it will be loaded from the path specified by
	 * {@code specialDir}. The image is converted to the current language.
	 * 
	 * @param specialDir
	 *            The directory that contains the image.
	 * @param fileName
	 *            The full filename of the image, including extension
	 * @return the requested Image
	 */
	public Image getImage2Local(String specialDir, String fileName) {
		Object i = pics.get(fileName);
		if (i != null) {
			if (!loaded)
				System.err.println("ImagePool: Image '" + fileName + "' already loaded!");
			return (Image) i;
		}
		Image p = loc.getImage2Local(specialDir, fileName);
		if (p != null) {
			pics.put(fileName, p);
		} else {
			pics.remove(fileName);
		}
		return p;
	}

	
}
