package de.daltatra.client.media;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

/** This class retries an InputStream and a BufferedReader from a url relative to 
	the url location of the current MediaManager object.Additionally it is possible
	to save the file to the local filesystem while copying it from the url location.
*/
public class MediaStreamReader {
	/** Determines if image files will be copied to the local file system.
		True by default. Can be changed by the init method. */
	public static boolean saveFiles = true;

	/** the default app code base url */
	public static URL codeBase;

	/** the default language, will be used if lang is null or "" */
	public static String DEFAULT_LANG = "bsw";

	public static final String BACKUP_LANG = "de";

	/** the extension of unicode picture files */
	public static String UNICODE_EXT = "_UTF-8";

	/** the base url for pictures used if the "baseURL" parameter is not set */
	public static String DEFAULT_BASEURL = "http://game.boardgames.example/Client/";

	/** the base url for pictures */
	public static String basePicUrl;

	/** This method tries to set DEFAULTLANG if it was null or "bsw" before. 
		saveFiles is set to true, if app is true. This means that picture files will
		be copied to the local filesystem if the application was not applet.
		It will be copied only if not existing yet.
		@param med the current MediaManager reference - used for findung the current url.
		@param app indicates if the Class is a standalone application.
		*/
	public static void init(MediaManager med, boolean app) {
		// Only an unset value or the placeholder "bsw" is replaced, so a language set before init
		// is kept; applications use the JVM's user.language (default "de"), other callers always
		// get "de".
		if (DEFAULT_LANG==null || DEFAULT_LANG.equals("bsw")) {
			if (app) DEFAULT_LANG = System.getProperty("user.language","de");
			else DEFAULT_LANG = "de";
		}

		// The stored value is used as a plain prefix in checkFileLocal, so it has to end with "/"
		// as the default does.
		basePicUrl = med.getParameter("baseURL",DEFAULT_BASEURL);

		codeBase = med.getCodeBase();

		// Files are copied to and read from the local file system only when running as an
		// application; otherwise getStream reads straight from the server.
		saveFiles = app;

		System.err.println("DEFAULT_LANG="+DEFAULT_LANG+", basePicUrl="+basePicUrl+", codeBase="+codeBase+", saveFiles="+saveFiles);
	}


	// -- data fields and constructor --

	/** the language of the file that is retrieved. Default is set in INIT or 
		from the parameter "language". */
	public String     lang;
	/** The directory relative to the codebase. */
	public String     dir;
	/** The filename of the file that is retrieved. */
	public String     file;
	/** The path of the target file on the local filesystem. */
	public String     target;
	/** The path that finally has been used (relative to codeBase). */
	public String      path = null;
	/** the used InputStream */
	public InputStream stream = null;
	/** the used BufferedReader */
	public BufferedReader reader = null;
	/** Indicates if the file may be a unicode file as well. */
	public boolean testUnicode;
	/** Indicates if the default lang shall be tested when there is a problem. */
	public boolean testBaseLang;

	/** This constructor prepares the retrieval but does not start
		until getStream() or getStreamFromURL() are called.
		@param myLang the language of the file that is retrieved
		@param myDir the dir relative to the codeBase (memorized for later use)
		@param myFile the filename of the file that will be read
		@param myTarget the file to be copied
		@param myTestUnicode indicates if the file may be a unicode file as well
		@param myTestBaseLang indicates if the default lang shall be tested when there is a problem.
	*/
    public MediaStreamReader (String myLang, String myDir, String myFile, String myTarget, boolean myTestUnicode, boolean myTestBaseLang) {
		lang = myLang;
		dir = myDir != null ? myDir : "";
		file = myFile;
		target = myTarget != null ? myTarget : "";
		testUnicode = myTestUnicode;
		testBaseLang = myTestBaseLang;
	}

	/** Returns the file name relative to the code base. */
	public String fileSpec() {
		// Example: target "images/a.gif" with path "localized/en/images/a.gif" gives "images/a.gif
		// as localized/en/images/a.gif".
		if (target != null && target.length() > 0 && !target.equals(path)) {
			return target + " as " + path;
		} else {
			return path;
		}
	}

	/** Returns a line from the stream. */
	public String readLine() throws IOException {
		// reader is only set after getStream returned true; before that this call throws a
		// NullPointerException.
		return reader.readLine ();
	}

	/** Closes the reader. */
	public void close() throws IOException {
		reader.close ();
	}

	/** This method uses the current lang, dir, file and codeBase in order to retrieve
		the corresponding stream.
		@return <code>true</code> after success, <code>false</code> if failed.
	*/
	public boolean getStreamFromURL () {
		if (this == null || file == null) {
			System.err.println ("getStream: file "+(this!=null?fileSpec():"null")+" not found!");
			return false;
		}
		String localized = "localized/";

		// A leading "./" keeps its slash, so "./x.txt" becomes "/x.txt"; otherwise dir "images"
		// and file "a.gif" give "/images/a.gif".
		String relPath = file.startsWith("./") ? file.substring(1) : "/" + dir + "/" + file;
		
		// if default language was requested return to basis dir
		if (lang == null) {lang = "de";} else {
			if (lang.length() == 0) {
				// "." means do not search lang special dir, use basis only
				localized = "";
				// With lang "." and no "localized/" prefix the single candidate is
				// "./images/a.gif", the base directory.
				lang = ".";
			}

			// if a base lang exists, it will be appended at the very end
			else if ((":" + lang + ":").indexOf(":de:") < 0 && testBaseLang) {lang += ":de";}
		}

		path = null;
		stream = null;
		reader = null;

		try {
			// first try to get a lang specific path

			StringTokenizer langT = new StringTokenizer(lang,":");
			while (langT.hasMoreTokens()) {
				String oneLang = langT.nextToken().trim();
				// Without testBaseLang every "de" token is skipped, so only the other languages
				// are tried.
				if (!testBaseLang && oneLang.equals("de")) continue;

				path = localized + oneLang + relPath;

				try {
					stream = new URL(codeBase, path).openStream ();
					InputStreamReader isr = new InputStreamReader(stream,"ISO-8859-1");
					// A stream without a first character, for example an empty file, counts as not
					// found and the next candidate is tried. The read waits for the first bytes,
					// which over the network may arrive after the stream was opened.
					BufferedReader br = new BufferedReader(isr);
					br.mark(1);
					if (br.read() >= 0) {br.reset();reader = br;break;} else isr.close();
				} catch (Exception ex) {}
				System.out.println("getStream: Tried "+fileSpec()+"...");

				stream = null;
				reader = null;

				if (testUnicode) {
					try {
						// The Unicode variant is the same path plus "_UTF-8" and is decoded as
						// UTF-8 instead of ISO-8859-1.
						path += UNICODE_EXT;
						stream = new URL(codeBase, path).openStream ();
						InputStreamReader isr = new InputStreamReader(stream,"UTF-8");
						BufferedReader br = new BufferedReader(isr);
						br.mark(1);
						if (br.read() >= 0) {br.reset();reader = br;break;} else isr.close();
					} catch (Exception ex) {}
					System.out.println("getStream: Tried "+fileSpec()+"...");

					stream = null;
					reader = null;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			stream = null;
			reader = null;
		}


		if (reader != null) {
			System.out.println ("getStreamFromURL: Found "+fileSpec());
			target = path;
			// The found path becomes the target, without a leading "./", e.g. "./images/a.gif"
			// gives "images/a.gif".
			if (target.startsWith("./")) target = target.substring(2);
			return true;
		} else if (testBaseLang) {
			System.err.println ("getStreamFromURL: "+localized+"*"+relPath+" not found!");
		}
		return false;
	}

	/** This method copies the file from the server to the target path.
		It prepares a InputStream and a BufferedReader for the file.
		@return <code>true</code> after success, <code>false</code> if failed.
	*/
	public boolean getStreamFromFilesystem () {
		if (this == null || file == null) {
			System.err.println ("getStream: file "+(this!=null?fileSpec():"null")+" not found!");
			return false;
		}
		String localized = "localized/";
		boolean copyData = false;

		String relPath = file.startsWith("./") ? file.substring(1) : "/" + dir + "/" + file;
		
		// A non-empty target means the file is read from its copy at target rather than from path.
		copyData = target != null && target.length() > 0;
		
		// if default language was requested return to basis dir
		if (lang == null) lang = "de";
		else {
			if (lang.length() == 0) {
				// "." means do not search lang special dir, use basis only
				localized = "";
				lang = ".";
			}
			// if a base lang exists, it will be appended at the very end
			else if ((":" + lang + ":").indexOf(":de:") < 0 && testBaseLang) {lang += ":de";}
		}

		path = null;
		stream = null;
		reader = null;

		try {
			// first try to get a lang specific path

			StringTokenizer langT = new StringTokenizer(lang,":");
			while (langT.hasMoreTokens()) {
				String oneLang = langT.nextToken().trim();
				if (!testBaseLang && oneLang.equals("de")) continue;

				path = localized + oneLang + relPath;

				// 0 moves on to the next language; 2 and -2 open the "_UTF-8" variant; 1 and -1
				// open the plain file. Any other result ends the search.
				switch (checkFileLocal(path,target,testUnicode)) {
					case  0: System.out.println("getStream: Tried "+fileSpec()+"...");
							 continue;
					case -2: 
					case  2: path += UNICODE_EXT;
							 target += UNICODE_EXT;
							 // When copying, the copy at target is opened, so target got the same
							 // "_UTF-8" suffix as path.
							 stream = new FileInputStream(copyData ? target : path);
							 reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
							 break;
					case -1: 
					case  1: stream = new FileInputStream(copyData ? target : path);
							 reader = new BufferedReader(new InputStreamReader(stream, "ISO-8859-1"));
							 break;
					default: 
				}
				// the file was found or could not be checked, so the search ends here
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			stream = null;
			reader = null;
		}


		if (reader != null) {
			System.out.println ("getStreamFromFilesystem: Found "+fileSpec());
			if (!copyData) target = path;
			if (target.startsWith("./")) target = target.substring(2);
			return true;
		} else if (testBaseLang) {
			System.err.println ("getStreamFromFilesystem: "+fileSpec()+" not found!");
		}
		return false;
	}

	/** This method checks if the file exists in the local filesystem.
		In case it does not, but exists on the server it will be loaded.
		@param name the name of the file to check.
		@param target the name for the copied file. "" means that name is also the target name.
		@return <code>true</code> if file is present in the local file system.
	*/
	public static boolean checkFileLocal(String name, String target) {
		// Any non-zero code counts as present, including a fresh download.
		return checkFileLocal(name,target,false) != 0;
	}

	/** This method checks if the file exists in the local filesystem.
		In case it does not, but exists on the server it will be loaded.
		@param name the name of the file to check.
		@param target the name for the copied file. "" means that name is also the target name.
		@param testUnicode indicates if the file may be a unicode file as well
		@return 2 if unicode file exists in the local file system but not in server path.
		@return 1 if file exists in the local file system
		@return 0 if it could not be detected if file exists
		@return -1 if file could be copied from the server
		@return -2 if unicode file could be copied from the server
	*/
	protected static int checkFileLocal(String name, String target, boolean testUnicode) {
		// Stays 1 when the file already exists locally, even if no copy to target is needed.
		int rc = 1;
		File source = new File("./" + name);
		if (!source.exists()) {
			if (testUnicode) {
				File source2 = new File("./" + name + UNICODE_EXT);
				if (source2.exists()) rc = 2;
			}
			if (rc != 2) {
				if (name.lastIndexOf('/') > -1) {
				   String pfad = name.substring (0, name.lastIndexOf ('/'));
				   File f = new File (pfad);
				   if (!f.exists()) f.mkdirs();
				}
				try {
					// The server URL is basePicUrl followed by the relative name, e.g.
					// ".../Client/localized/en/images/a.gif".
					URL u = new URL(basePicUrl + name);
					InputStream is = u.openStream();
					// An empty target means the download is saved under name itself.
					String target2 = target.length() == 0 ? name : target;
					FileOutputStream fo = null;
					try {
						fo = new FileOutputStream(target2);
						byte[] arr = new byte[8192];
						int len = -1;
						while ((len = is.read(arr, 0, arr.length)) != -1) {
							fo.write(arr, 0, len);
						}
						fo.close();
						fo = null;
					} finally {
						if (fo != null) {
							try {fo.close();} catch (IOException e) {}
							new File(target2).delete();
						}
						is.close();
					}
					return -1;
				} catch (Exception ex) {
					System.out.println("checkFileLocal: File "+name+" not found on server");
					// The nested call cannot find the "_UTF-8" file locally, as that was just
					// checked, so it returns -1 or 0, doubled here to -2 or 0.
					rc = testUnicode ? 2 * checkFileLocal(name+UNICODE_EXT,target.length() > 0 ? target+UNICODE_EXT : target,false) : 0;
				}
			}
		} else if (target.length() > 0 && name.compareTo(target) != 0) {
			try {
				URL u = source.toURI().toURL();
				InputStream is = u.openStream();
				if (target.length() == 0) target = name;
				FileOutputStream fo = null;
				try {
					fo = new FileOutputStream(target);
					byte[] arr = new byte[8192];
					int len = -1;
					while ((len = is.read(arr, 0, arr.length)) != -1) {
						fo.write(arr, 0, len);
					}
				} finally {
					try {if (fo != null) fo.close();} finally {is.close();}
				}
			} catch (Exception ex) {rc = 0;}
		}
		return rc;
	}

	/** This method uses the current lang, dir, file, target and codeBase in order to retrieve
		 the corresponding stream. If saveFiles is set, it opens the file in the local
		 filesystem, otherwise reads it directly from the server.
		@return <code>true</code> after success, <code>false</code> if failed.
	*/
	public boolean getStream () {
		if (saveFiles) return getStreamFromFilesystem();
		else return getStreamFromURL();
	}

	/** returns a MediaStreamReader from an image file on the local filesystem.
		@param myNation the language setting of the current client 
		@param game the name of the game dir inside dir that has all images 
				(i. e. "GrafLand" for images/GrafLand)
		@param dir the dir where the game dir is located. should be "images"
		@param file the name of the image file inside the game dir
	*/
	public static MediaStreamReader getStreamLocal(String myNation, String game, String dir, String file) {
		MediaStreamReader sr = null;
		String target = null;


		// The appended ":" makes "de" match only as the first whole token, so "de" and "de:en" use
		// the base directory.
		if (myNation == null || (myNation.trim() + ":").startsWith("de:")) {
			target = "./"+dir+"/"+file;
		} else {
			String firstNation = myNation;
			// Only the first language names the copy, e.g. "en:fr" gives
			// "localized/en/images/GrafLand/x.gif".
			if (myNation.indexOf(':')>0) firstNation = myNation.substring(0,myNation.indexOf(':')).trim();
			target = "localized/" + firstNation + "/images/" + game + "/"+file;
			sr = new MediaStreamReader(myNation,"images", game + "/"+file, target, false,false);
			if (!sr.getStream()) sr=null;
		}
		// fall back to the base dir
		if (sr == null) {
			// lang "" searches the base directory only; target stays as set above, so for a
			// non-"de" language the base file is saved under the localized name.
			sr = new MediaStreamReader("",dir,file,target,false,true);
			if (!sr.getStream()) sr = null;
		}
		return sr;
	}



    /** This method returns an Array of Strings.
	<P>Example - file "testtxt.txt": 
	<PRE>
	string, sonst nichts
	string2, sonst gar nichts
	# comment
	</PRE>
        <P>The result of getTxtFile ("text","testtxt.txt") on "testtxt.txt" is:
	<PRE>
	"string, sonst nichts"
	"string2, sonst gar nichts"
	</PRE>
	@return the lines of the specified file as array of strings.
    */
    public String[] getTxtFromStream() {
		Vector myStrings = new Vector();
        String line;
        try {
			while ((line = readLine ()) != null) {
				int comment = line.indexOf('#');    // is there a comment?
				// Only lines starting with '#' are dropped; a '#' later in a line is kept.
				if (comment == 0) {continue;}	// this line is a comment -> continue
				myStrings.addElement (line);
			}
        } catch (Exception exception) {
			exception.printStackTrace ();
        } finally {
			// The reader is closed whether or not reading finished without an exception.
			try {close ();} catch (Exception ex) {}
        }

        String[] ret = new String[myStrings.size()];
        myStrings.copyInto(ret);
        return ret;
    }


    /** This method returns an Array of Strings.
		@param myDir the directory of the file.
		@param myFile the file without the dir path
 	@return the lines of the specified file as array of strings.
    */
	public static String[] getTxtFile (String myDir, String myFile) {
		try {
			// lang "" reads from the base directory, the "_UTF-8" variant is also accepted, and
			// the empty target means no separate copy.
			MediaStreamReader sr = new MediaStreamReader("",myDir,myFile,"",true,true);
			if (sr != null && sr.getStream()) return sr.getTxtFromStream();
		} catch (Exception ex) {ex.printStackTrace();}
		// Any failure yields an empty array, never null.
		return new String[0];
    }
	



}
