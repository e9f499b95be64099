/*
 * Caches and loads images, sounds, text files and data files from one static class, and draws
 * labelled buttons and signs from template images. The browser field picks the mode. Without an
 * applet, files are read from the working directory under subFolder, and getFileLocal downloads
 * any that are missing. With an applet, images come from the class path or from codeBase. Each
 * image is copied into a screen-compatible image and cached by file name in imageStore, while
 * named arrays of images and sound clips share imageSetStore. The button and sign renderers load
 * their templates and translation tables on their first call.
 */
package de.daltatra.client.util;

import de.Data;
import de.Settings;
import de.daltatra.client.base.Client;
import de.daltatra.client.base.TranslateObject;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioSystem;
import javax.swing.ImageIcon;

/**
* Diese Klasse stellt Zugriffe auf alle Icons, Fonts und Grafiken zur verfügung.
* Methoden dieser Klasse sollten von jeder Stelle aufgerufen werden die Bilder laden will.
* da die Bilder global werden und damit nicht in jedem Frame neu geladen werden.
*/

public class ImageStore implements Runnable
{
	// replace special space
	public static char MARKER = (char)160;
		
	// vokabeln für operationen
	static TranslateObject language;
	/**
	 * Both translation tables start null. getTextButton creates language and getTextSchild creates
	 * languageS, so t and ts throw NullPointerException until a button or sign of the matching
	 * kind has been built.
	 */
	static TranslateObject languageS;
		
	public static String t(String u)
	{
		return language.t(u);
	}

	public static String ts(String u)
	{
		return languageS.t(u);
	}

	/**
	 * When true, playClip returns before looking anything up; setMusic and the loaders do not
	 * check it.
	 */
	public static boolean soundMute = false;

	public static int scaleType = 16;
	// *** fonts ************************************************************

	public static Font largeFont =
		new Font("Helvetica", Font.BOLD, 22);
	public static Font verylargeFont =
		new Font("Helvetica", Font.BOLD, 32);

	public static Font textButtonFont =
		new Font("Helvetica", Font.BOLD, 12);

	public static Font textFont =
		new Font("TimesRoman", Font.BOLD, 12);

	public static Font infoFont =
		new Font("TimesRoman", Font.BOLD, 13);

	public static Font info14Font =
		new Font("Helvetica", Font.BOLD, 14);

	public static Font smallFont =
		new Font("Helvetica", Font.PLAIN, 9);

	public static Font normFont =
		new Font("Helvetica", Font.PLAIN, 10);
	
	public static Font norm12Font =
		new Font("Helvetica", Font.PLAIN, 12);
	
	public static Font norm14Font =
		new Font("Helvetica", Font.PLAIN, 14);
	
	public static Font norm18Font =
		new Font("Helvetica", Font.PLAIN, 18);

	public static Font tableFont =
		new Font("Helvetica", Font.PLAIN, 12);
	
	// *** image stores ************************************************************
	
	static Hashtable imageSetStore = new Hashtable();
	/**
	 * imageStore maps a file name to its compatible BufferedImage. imageSetStore maps an id to an
	 * Image[], an Image[][] or an AudioClip[], so each reader must cast to the kind its id was
	 * stored as.
	 */
	static Hashtable imageStore = new Hashtable();
		
	/**
	 * A file fn that is missing locally is downloaded from baseUrl+fn by getFileLocal.
	 */
	public static String baseUrl = "http://game.example/files/";
	/**
	 * Base for the data, text, music and sound URLs. When no applet is set, init or serverInit
	 * makes it a file: URL of the working directory plus subFolder.
	 */
	public static URL codeBase;
	/**
	 * The first getTextButton or getTextSchild call loads these templates and the sign glyph
	 * strip, and they are then kept for the rest of the process.
	 */
	static BufferedImage	textButtonTmpl;
	static BufferedImage	textSchildTmpl;
	static BufferedImage	schildFont;
	
	static Color textButtonColor = new Color(0,0,0,180);
	static Color textButtonShadow = new Color(0,0,0,30);
	static Color textButtonGlow = new Color(230,217,182,150);
	public static Color textCol = new Color(0x493711);
	public static Color textColLight = new Color(0x856727);
	public static Color shadowCol = new Color(0,0,0,30);
	
	/**
	 * Prepended to every local path by plain concatenation, so a non-empty value needs its own
	 * trailing slash.
	 */
	public static String subFolder = "";
	final static boolean newSound = false;
	static double gain = 0.71;
	
	/**
	 * A non-null value switches to applet mode: getFileLocal does nothing, images come from the
	 * class path or codeBase, and audio clips come from the class path.
	 */
	public static Applet browser = null;
	
	// erzeugt existenz verzeichnisse
	public static boolean getFileLocal(String fn)
	{
		// In applet mode nothing is written to disk, and false tells the caller that no local file
		// was ensured.
		if (browser!=null) return false;
		File f = new File("./" + subFolder + fn);
		// An existing file is used as it is and gives true without contacting the server, so a bad
		// copy is only replaced after a caller deletes it, as getOneImage does.
		if (!f.exists())
		{
			// Creates the parent folders so the output stream below can open the target. For
			// example, subFolder "" and fn "buttons/a.png" create the folder "buttons".
			if ((subFolder+fn).lastIndexOf('/')>-1)
			{
				String pfad = (subFolder+fn).substring(0,(subFolder+fn).lastIndexOf('/'));
				f = new File(pfad);
				if (!f.exists()) f.mkdirs();
			}
			// local dont hit the server to get the files
			// only in ki mode we might want the newest file
			if ((Client.master != null) && (Settings.kiMode) && (!Settings.browserMode)) return false;
			
			// get from server ///////////////////////////////////////////////////////////
			InputStream is = null;
			FileOutputStream out = null;
			try
			{
				is = new URL(baseUrl+fn).openStream();
				// Copies in 8192-byte chunks until read returns -1, writing to the same relative
				// place that the "./" paths point to.
				out = new FileOutputStream(subFolder+fn);
				byte arr[] = new byte[8192];
				int len = -1;
				while ((len = is.read(arr,0,arr.length))!=-1)
				{
					out.write(arr,0,len);
				}
				out.close();
				is.close();
				return true;
			}
			catch (Exception ex)
			{
				try { if (out!=null) out.close(); } catch (Exception e) {}
				try { if (is!=null) is.close(); } catch (Exception e) {}
				ex.printStackTrace();
				// A failed download may leave a partial file behind. Deleting it makes the next
				// call try the server again.
				new File("./"+subFolder+fn).delete();
				System.out.println("file "+baseUrl+fn+" not found on server");
			}
			/////////////////////////////////////////////////////////////////////////
			return false;
		}
		return true;
	}

	public static BufferedImage createImage(int w,int h)
	{
		// A translucent image in the default screen's native layout, so drawing it to the screen
		// needs no pixel conversion.
		GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
		BufferedImage compatible=null;
		compatible = gc.createCompatibleImage(w,h,Transparency.TRANSLUCENT);
		return compatible;
	}

	public static BufferedImage getOneImage(String fileName)
	{
		String end = null;
		// The cache lookup uses the full name with any comma suffix. The store below uses the name
		// after the suffix is cut off and, in applet mode, after the extension may have been
		// swapped.
		if (imageStore.get(fileName)!=null)
		{
			return (BufferedImage)imageStore.get(fileName);
		}
		busy = true;
		Image loaded = null;
		// A comma separates flags from the name. For "a/b.png,LG", fileName becomes "a/b.png" and
		// end becomes "LG".
		if (fileName.indexOf(",")>-1)
		{
			end = fileName.substring(fileName.indexOf(",")+1);
			fileName = fileName.substring(0,fileName.indexOf(","));
		}
		try
		{
			if (browser==null)
			{
				try
				{
					// Downloads the file if it is missing, then decodes it from disk. ImageIO.read
					// returns null for a format it cannot read.
					getFileLocal(fileName);
					loaded = javax.imageio.ImageIO.read(new File("./"+subFolder+fileName));
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					// Outside ki mode, a failed decode deletes the local copy and downloads it
					// once more. If that fails too, the file is deleted again and loaded stays
					// null.
					if (!Settings.kiMode)
					{
						new File("./"+subFolder+fileName).delete();
						try
						{
							getFileLocal(fileName);
							loaded = javax.imageio.ImageIO.read(new File("./"+subFolder+fileName));
						}
						catch (Exception ex2)
						{
							new File("./"+subFolder+fileName).delete();
						}
					}
				}
			}
			else
			{
				// A flag starting with L swaps the extension: "a/b.png,LG" becomes "a/b.gif" and
				// "a/b.png,LJ" becomes "a/b.jpg". The cut is made at the first dot of the whole
				// path.
				if (end!=null && end.startsWith("L"))
				{
					String endung = end.endsWith("G") ? "gif" :"jpg";
					fileName = fileName.substring(0,fileName.indexOf("."))+"."+endung;
				}
				System.err.println("cp "+fileName+" jar/"+fileName);
				if (Settings.jarMode)
				{
					URL u = browser.getClass().getResource("/"+fileName);
					if (!u.toString().startsWith("jar:"))
					{
						System.err.println("url: "+u);
					}
					loaded = new ImageIcon(u).getImage();
				}
				else
				{
					URL u = new URL(codeBase,fileName);
					// ImageIcon may still be loading pixels, so the tracker blocks until they are
					// complete and the copy below is not blank.
					MediaTracker mt = new MediaTracker(Client.master);
					loaded = new ImageIcon(u).getImage();
					mt.addImage(loaded,1);
					mt.checkAll(true);
					mt.waitForAll();
					mt.removeImage(loaded);
					mt =null;
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
		BufferedImage compatible=null;
		// The transparency follows the last flag letter: J gives opaque, G gives bitmask, and
		// anything else gives full translucency. For example, ",J" gives an opaque image.
		int bildModus = Transparency.TRANSLUCENT;
		if (end!=null && end.endsWith("J"))
		{
			bildModus = Transparency.OPAQUE;
		}
		if (end!=null && end.endsWith("G"))
		{
			bildModus = Transparency.BITMASK;
		}
		// getWidth returns -1 while the size is still unknown, and that case is treated like a
		// missing image.
		if (loaded != null && loaded.getWidth(null)!=-1)
			compatible = gc.createCompatibleImage(loaded.getWidth(null),loaded.getHeight(null),bildModus);
		else compatible = gc.createCompatibleImage(1,1,Transparency.TRANSLUCENT); // a missing file: blank, of a plain ARGB type that boards copy (new BufferedImage(w,h,getType()))
		
		Graphics g = compatible.getGraphics();
		
		// Drawing into the compatible image converts it to the screen layout, after which the
		// source is flushed to free its resources.
		g.drawImage(loaded,0,0,null);
		if (loaded!=null) loaded.flush();
		loaded = null;
		imageStore.put(fileName,compatible);
		busy = false;
		return compatible;
	}
	
	public static void serverInit()
	{
		try
		{
			// Sets only codeBase and does not start the thread that init starts.
			if (browser==null)
				codeBase = new URL("file:"+System.getProperty("user.dir")+"/"+subFolder);
		}
		catch (MalformedURLException e)
		{
			System.err.println(e.getMessage());
		}
	}
	
	public static void init()
	{
		thread = new Thread(new ImageStore());
		thread.start();
		
		try
		{
			// With user.dir "/game" and an empty subFolder, this gives "file:/game/".
			if (browser==null)
				codeBase = new URL ("file:"+System.getProperty("user.dir")+"/"+subFolder);
		}
		catch (MalformedURLException e)
		{
			System.err.println(e.getMessage());
		}
	}
	
	public void run()
	{
		// Never ends; the thread running it does nothing but sleep in 200 ms steps.
		while (true)
		{
			try
			{
				Thread.sleep(200);
			}
			catch (Exception e) {}
		}
	}
	
	/**
	 * The glyph order of the sign strip. The double quote appears twice, and indexOf always finds
	 * the first one.
	 */
	static String chars ="ABCDEFGHIJKLMNOPQRSTUVWXYZÜÖÄabcdefghijklmnopqrstuvwxyzüöä1234567890!?,.:;-\"\"'";
	/**
	 * The start column of each glyph in schildFont. Glyph i spans charDist[i] to charDist[i+1], so
	 * the table needs one more entry than chars has characters.
	 */
	static int[] charDist;
	
	static
	{
		charDist = new int[]{0,17,30,48,66,78,91,110,128,135,144,159,170,192,212,229,242,260,275,287,304,319,
			336,355,370,386,403,420,437,454,465,474,484,495,504,511,521,532,539,546,556,561,577,588,599,610,619,627,
			637,645,655,666,680,691,703,713,723,734,744,751,759,768,778,787,797,807,816,827,838,844,850,858,865,869,876,
			883,893,902,908};
	}
	
	
	public static void drawString(Graphics g,int x,int y,String text)
	{
		// Needs schildFont to be loaded, which getTextSchild does. Each known glyph is copied from
		// its column range at full strip height. Characters not in chars, such as a space, draw
		// nothing and advance 5.
		int off = 0;
		for (int i=0 ; i < text.length() ; i++ )
		{
			char ch = text.charAt(i);
			int ind = chars.indexOf(ch);
			if (ind==-1) off += 5;
			else
			{
				int wi = charDist[ind+1]-charDist[ind];
				int wo = charDist[ind];
				g.drawImage(schildFont,x+off,y,x+wi+off,y+schildFont.getHeight(),
				wo,0,wo+wi,schildFont.getHeight(),null);
				// The pen moves one pixel less than the glyph width, so neighbouring glyphs
				// overlap by a column; after T it moves seven less.
				off += wi - (ch=='T' ? 7:1);
			}
		}
	}
	
	public static void drawBorderdString(Graphics backG,Color col1,Color col2,String str,int x,int y)
	{
		// The outline colour is drawn at all eight one-pixel neighbours, then the fill colour goes
		// on top at the exact spot, using the font already set on backG.
		backG.setColor(col2);
		backG.drawString(str,x+1,y+1);
		backG.drawString(str,x-1,y-1);
		backG.drawString(str,x-1,y+1);
		backG.drawString(str,x+1,y-1);

		backG.drawString(str,x+1,y);
		backG.drawString(str,x-1,y);
		backG.drawString(str,x,y+1);
		backG.drawString(str,x,y-1);
		backG.setColor(col1);
		backG.drawString(str,x,y);
	}

	public static int stringWidth(String text)
	{
		// Must advance exactly as drawString does, or centred text will shift. A glyph 12 pixels
		// wide advances 11, a 12-pixel T advances 5, and each unknown character adds 5.
		int off = 0;
		for (int i=0 ; i < text.length() ; i++ )
		{
			char ch = text.charAt(i);
			int ind = chars.indexOf(ch);
			if (ind==-1) off += 5;
			else
			{
				int wi = charDist[ind+1]-charDist[ind];
				off += wi - (ch=='T' ? 7:1);
			}
		}
		return off;
	}

	
	
	public static String[] breakString(String s,Font f,int w)
	{
		// Measuring needs Client.master and its offscreen graphics.
		FontMetrics fm = Client.master.getOffScreenGraphics().getFontMetrics(f);
		int maxW = w;
		Vector txt = new Vector();
		String vT = "";
		int sOff = 0;
		String te = s;
		while (te.length() > 0)
		{
			int end=1;
			sOff = 0;
			// Grows the candidate one character at a time until it reaches maxW-10 pixels or the
			// text ends. Because end starts at 1, each pass takes at least one character, so the
			// loop always moves on.
			while ((fm.stringWidth(te.substring(0,end))<maxW-10) && end < te.length())
			{
				end++;
			}
			vT = te.substring(0,end);
			// While text remains, the line is cut after its last space, and a line with no space
			// is cut mid-word. For example, with w=100, if "aa bb c" is the first candidate to
			// reach 90 pixels, the line becomes "aa bb" and the rest continues at "cc".
			if (end < te.length() && vT.lastIndexOf(' ') > -1)
			{
				end = vT.lastIndexOf(' ')+1;
				vT = te.substring(0,end);
			}
			// Lines that are empty after trimming are dropped, so runs of spaces never produce
			// blank lines.
			if (vT.trim().length() > 0) txt.addElement(vT.trim());
			te = te.substring(end+sOff);
		}
		String[] txtArray = new String[txt.size()];
		for (int j=0;j<txtArray.length;j++) txtArray[j] = (String)txt.elementAt(j);
		return txtArray;
	}
	
	/** returns an text image around a label of arbitrary length looking like the start pics
	**/
	public static BufferedImage getTextSchild(String text)
	{
		return getTextSchild(text,false);
	}
	
	/** returns an text image around a label of arbitrary length looking like the start pics
	* optionally translate label 
	**/
	public static BufferedImage getTextSchild(String text,boolean translate)
	{
		if (schildFont==null) schildFont = getOneImage("buttons/schrift1.png");
		if (textSchildTmpl==null) textSchildTmpl = getOneImage("buttons/schild-generisch.png");
		if (languageS==null)
			languageS = new TranslateObject("de.daltatra.client.labels");
		
		// This check comes after the loads above, so even a null label initialises the templates
		// and the table.
		if (text==null) return null;
		String nText = translate ? languageS.t(text) : text;
		
		int width = stringWidth(nText);
		// The width is the glyph-strip width of the text plus 26 pixels of margin.
		width += 26;
		
		return getTextSchild(nText,width);
	}
	
	public static BufferedImage getTextSchild(String text,int width)
	{
		if (schildFont==null) schildFont = getOneImage("buttons/schrift1.png");
		if (textSchildTmpl==null) textSchildTmpl = getOneImage("buttons/schild-generisch.png");
		
		int height = textSchildTmpl.getHeight();
		GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
		BufferedImage im = gc.createCompatibleImage(width,height,Transparency.TRANSLUCENT);
		Graphics2D g = (Graphics2D)(im.getGraphics());
		// The left part of the template is copied up to width-20, and the template's last 20
		// columns are copied as the right cap.
		g.drawImage(textSchildTmpl,0,0,width-20,height,0,0,width-20,height,null);
		g.drawImage(textSchildTmpl,width-20,0,width,height,textSchildTmpl.getWidth()-20,0,textSchildTmpl.getWidth(),height,null);
		// For example, width 100 and text width 60 give textPos 51-30=21, with the glyphs drawn 8
		// pixels below the top.
		int textPos = (width+2)/2-stringWidth(text)/2;
		drawString(g,textPos,8,text);
		return im;
	}
	
	/** returns an text image around a label of arbitrary length looking like the start pics
	**/
	public static BufferedImage getTextButton(String text)
	{
		return getTextButton(text,true);
	}
	
	/** returns an text image around a label of arbitrary length looking like the start pics
	**/
	public static BufferedImage getTextButton(String text,boolean translate)
	{
		if (textButtonTmpl==null) textButtonTmpl = getOneImage("buttons/button-generisch.png");
		if (language == null)
		{
			language = new TranslateObject("de.daltatra.client.buttons");
		}
		// The width is measured with textButtonFont on the label as it will be shown, translated
		// or not, plus 26 pixels. The overload called next translates the raw text again.
		int width = textButtonTmpl.getGraphics().getFontMetrics(textButtonFont).stringWidth(translate ? language.t(text) : text);
		width += 26;
		return getTextButton(text,width,translate);
	}
		
	/** returns an text image around a label of arbitrary length looking like the start pics
	**/
	public static BufferedImage getTextButton(String text,int width)
	{
		return getTextButton(text,width,true);
	}
	
	/** returns an text image around a label of arbitrary length looking like the start pics
	**/
	public static BufferedImage getTextButton(String text,int width,boolean translate)
	{
		if (textButtonTmpl==null) textButtonTmpl = getOneImage("buttons/button-generisch.png");
		int height = textButtonTmpl.getHeight() > 1 ? textButtonTmpl.getHeight() : 150; // 5 frames of 30 px when the template is missing
		GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
		BufferedImage im = gc.createCompatibleImage(width,height,Transparency.TRANSLUCENT);
		Graphics2D g = (Graphics2D)(im.getGraphics());
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		// The same cut as the sign, but with a 10-pixel right cap.
		g.drawImage(textButtonTmpl,0,0,width-10,height,0,0,width-10,height,null);
		g.drawImage(textButtonTmpl,width-10,0,width,height,textButtonTmpl.getWidth()-10,0,textButtonTmpl.getWidth(),height,null);
		g.setFont(textButtonFont);
		if (language == null)
		{
			language = new TranslateObject("de.daltatra.client.buttons");
		}
		String nText = translate ? language.t(text) : text;
		
		int textPos = (width+2)/2-g.getFontMetrics(textButtonFont).stringWidth(nText)/2;
		// The template stacks five frames of height/5 each, and every frame gets the label. The
		// baseline is the frame top plus 18, one pixel lower on odd frames, so height 150 gives
		// baselines 18, 49, 78, 109 and 138. Each frame gets a 3x3 glow smear, then dark text,
		// except the fifth frame, which uses the light colour.
		for (int z = 0;z<5;z++)
		{
			int toppy = height*z/5+18;
			if (z%2==1) toppy++;
			g.setColor(textButtonGlow);
			for (int x=0;x<3;x++)
				for (int y=0;y<3;y++)
					g.drawString(nText,textPos-1+x,toppy-1+y);
		
			if (z!=4)
				g.setColor(new Color(0x3f2e04));
			else
				g.setColor(new Color(0xac986a));
			g.drawString(nText,textPos,toppy);
		}
		return im;
	}
	
	/** loads a set of images once and caches it under the id **/
	public static Image[] readImageSet(String id,String path,String[] names)
	{
		// A set already stored under the id is returned even if path or names differ. Otherwise
		// each image goes through getOneImage and so also lands in its cache.
		Image[] ret = (Image[])imageSetStore.get(id);
		if (ret!=null) return ret;
		ret = new Image[names.length];
		for (int i=0;i<names.length;i++)
		{
			ret[i] = getOneImage(path+names[i]);
		}
		imageSetStore.put(id,ret);
		return ret;
	}

	public static Image[] readImageSet(Image[] old,String id,String path,String[] names)
	{
		// Ignores the cache and replaces whatever is stored under id, keeping the old entries
		// first and the new ones after them.
		Image[] ret = new Image[old.length+names.length];
		for (int i=0;i<old.length;i++)
		{
			ret[i] = old[i];
		}
		for (int i=0;i<names.length;i++)
		{
			ret[old.length+i] = getOneImage(path+names[i]);
		}
		imageSetStore.put(id,ret);
		return ret;
	}

	/** baut ein array von imagesets aus einem pfad auf **/
	public static Image[][] readImageSetArray(String id,String path,String[] names,String[] endung)
	{
		Image[][] ret = (Image[][])imageSetStore.get(id);
		if (ret!=null) return ret;
		// Indexed as [name][ending]: with names {a,b} and endings {1,2}, ret[1][0] is loaded from
		// path+"b1".
		ret = new Image[names.length][endung.length];
		for (int j=0;j<endung.length;j++)
			for (int i=0;i<names.length;i++)
			{
				ret[i][j] = getOneImage(path+names[i]+endung[j]);
			}
		imageSetStore.put(id,ret);
		return ret;
	}
	
	public static Image[] getImageSet(String id)
	{
		// Gives null for an unknown id. The cast fails for ids stored by readImageSetArray or
		// readSoundSet, because those hold Image[][] and AudioClip[].
		return (Image[]) imageSetStore.get(id);
	}

	// sets bg music
	public static AudioClip setMusic(String musi)
	{
		try
		{
			if (browser==null) getFileLocal("music/"+musi+".mid");
			System.out.println("Music: "+codeBase+"/music/"+musi+".mid");
			URL url = new URL(codeBase,"music/"+musi+".mid");
			// The clip loops from the start and is returned so the caller can stop it; any failure
			// is printed and gives null.
			AudioClip audio = Applet.newAudioClip(url);
			audio.loop();
			return audio;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
	
	public static String[] getTxtFile(String fileName)
	{
		return getTxtFile(fileName,false);
	}
		
	public static String[] getTxtFile(String fileName,boolean noEmptyLine)
	{
		// The URL is built by joining codeBase and the name as strings. A file that cannot be
		// opened gives an empty array.
		if (browser==null) getFileLocal(fileName);
		try
		{
			boolean langFile = false;
			if (fileName.endsWith(".lng"))
			{
				System.err.println("Getting LAnguage File: "+fileName);
				langFile = true;
			}
			URL stringsURL = new URL(codeBase + fileName);
			InputStream stringsStream = stringsURL.openStream();
			Vector myStrings = new Vector();
			boolean togg = false;
			try
			{
				String s2;
				BufferedReader stringsReader;
				int comment;
				int c=0;
				stringsReader = new BufferedReader(new InputStreamReader(stringsStream,"iso-8859-1"));
				while (true)
				{
					s2 = stringsReader.readLine();
					if (s2==null) break;
					// Only lines whose first character is # are skipped; a # later in a line stays
					// part of it.
					comment = s2.indexOf('#');
					if (comment==0) continue;
					// language files: odd lines are re-read below as UTF-8
					if (langFile && (c%2)!=0)
					{
						// In language files, c counts the kept lines. Odd ones get a null slot
						// here, while even ones keep their ISO-8859-1 reading. Both passes skip
						// the same # lines, so their counters line up as long as both decodings
						// split the lines alike.
						myStrings.addElement(null);
					}
					else myStrings.addElement(s2);
					c++;
				}
				stringsReader.close();
				stringsStream.close();
				if (langFile)
				{
					c=0;
					stringsStream = stringsURL.openStream();
					stringsReader = new BufferedReader(new InputStreamReader(stringsStream,"UTF-8"));
					while (true)
					{
						s2 = stringsReader.readLine();
						if (s2==null) break;
						if (s2.indexOf('#')==0) continue;
						// Here c equals the index the first pass gave this line, so the UTF-8 text
						// fills its null slot.
						if (c%2==1) myStrings.setElementAt(s2,c);
						c++;
					}
					stringsReader.close();
					stringsStream.close();
				}
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
				try { stringsStream.close(); } catch (Exception e) {}
			}
			if (noEmptyLine)
			{
				// Scans back from the end and removes only trailing empty lines, stopping at the
				// first non-empty one.
				for (int f=myStrings.size()-1 ; f>=0 ;f--)
				{
					if (((String)myStrings.elementAt(f)).length()==0) myStrings.removeElementAt(f);
					else break;
				}
			}
			String[] ret = new String[myStrings.size()];
			myStrings.copyInto(ret);
			return ret;
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			return new String[0];
		}
	}
	
	public void writeDataFile(String fileName,Data dat)
	{
		FileOutputStream outStream = null;
		try
		{
			// Unlike the other loaders, this is an instance method. It writes relative to the
			// working directory without subFolder, and errors are only printed.
			outStream = new FileOutputStream("./"+fileName);
			dat.v.makeData(dat.typ);
			outStream.write(dat.v.b,0,dat.v.bc);
			outStream.flush();
			outStream.close();
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			try { if (outStream!=null) outStream.close(); } catch (Exception e) {}
		}
	}
	
	/** The address of a file beside the code (applet: the codeBase). */
	public static URL getURL(String fileName) throws MalformedURLException
	{
		return new URL(codeBase + fileName);
	}
	
	public static Data getDataFile(String fileName)
	{
		if (browser==null) getFileLocal(fileName);
		try
		{
			Data dat = new Data();
			URL stringsURL = new URL(codeBase + fileName);
			InputStream inStream = null;
			try
			{
				inStream = stringsURL.openStream();
				// The first three bytes are a big-endian length that includes the header itself.
				// For bytes 00 01 00 the length is 256, and 253 body bytes follow at offset 3.
				// Because read() returns -1 at end of file, which becomes 0xFF, an empty file
				// reads as 0xFFFFFF and nothing more is read.
				dat.v.b[0] = (byte)inStream.read();
				dat.v.b[1] = (byte)inStream.read();
				dat.v.b[2] = (byte)inStream.read();
				int len = ((dat.v.b[0] & 0xFF)<<16) | ((dat.v.b[1] & 0xFF)<<8)
					| (dat.v.b[2] & 0xFF);
				if (len!=0xFFFFFF)
				{
					dat.v.bc = 3;
					dat.v.ensureCapacity(len+3);
					int got = 0;
					// read may return fewer bytes than asked for, so the loop runs until the body
					// is complete. An early end throws EOFException, which is printed, and the
					// partly filled object is still returned.
					while (got < len-3)
					{
						int n = inStream.read(dat.v.b,3+got,len-3-got);
						if (n < 0) throw new EOFException(fileName);
						got += n;
					}
					dat.v.bc = len;
					dat.typ = dat.v.toVector();
				}
				inStream.close();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				try { if (inStream!=null) inStream.close(); } catch (Exception e) {}
			}
			return dat;
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			// Null comes only when the object or the URL cannot be created; read errors are
			// handled inside.
			return null;
		}
	}
	
	// ===============================================================================
	
	// AUDIO SECTION
	
	// ===============================================================================
	
	
	public static void setMainVolume(float volume)
	{
		gain = volume;
	}
	
	public static void playClip(String id, int nr)
	{
		if (soundMute) return;
		AudioClip[] get = (AudioClip[])imageSetStore.get(id);
		// id must name an AudioClip[] stored by readSoundSet and nr must lie inside it, or the
		// cast or the index throws. Empty slots left by failed loads are skipped.
		if (get!=null && get[nr]!=null)
		{
			get[nr].play();
		}
	}
	
	public static AudioClip getOneAudioClip(String path,String name)
	{
		try
		{
			if (browser==null)
				getFileLocal(path+name);
			URL addie = new URL(codeBase,path+name);
			if (browser!=null)
			{
				// In applet mode the file URL is replaced by a resource at the root of the class
				// path, as for jar images.
				addie = browser.getClass().getResource("/"+path+name);
			}
			return Applet.newAudioClip(addie);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
	
	public static BClip getOneAudioStream(String path,String name)
	{
		try
		{
			if (browser==null)
				getFileLocal(path+name);
			// Always reads from the local file; in applet mode nothing is downloaded first, so the
			// file must already be on disk.
			return new BClip(AudioSystem.getAudioInputStream(new File("./"+subFolder+path+name)));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
	

	public static AudioClip[]  readSoundSet(String id,String path,String[] names)
	{
		// Unlike readImageSet, an id that is already present gives null instead of the stored set.
		if (imageSetStore.get(id)!=null) return null;
		AudioClip[] ret = new AudioClip[names.length];
		for (int i=0;i<names.length;i++)
		{
			// Names ending in .mp3, in any case, become Mp3clip objects after a local download;
			// all other names are loaded as AudioClips.
			if (names[i].toLowerCase().endsWith(".mp3"))
			{
				if (browser==null)
					getFileLocal(path+names[i]);
				ret[i] = new Mp3clip(path+names[i]);
			}
			else
			{
				ret[i] = getOneAudioClip(path,names[i]);
			}
		}
		for (int i=0;i<names.length;i++)
		{
			// Each non-mp3 clip is played and stopped once right after loading; null slots and mp3
			// entries only print a message.
			if (ret[i]!=null && !(ret[i] instanceof Mp3clip))
			{
				ret[i].play();
				ret[i].stop();
			}
			else
			{
				System.out.println("sound null");
			}
		}
		imageSetStore.put(id,ret);
		return ret;
	
	}
	
	public static Thread thread;
	
	/**
	 * True while getOneImage is loading and false once it has stored its result.
	 */
	public static boolean busy;
}
