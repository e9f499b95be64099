/*
 * Checks a registration code against a name and email, and runs a background watcher that enforces
 * registration. A static initializer starts one thread on run(). That thread reads name, email and
 * code from a file, passes them to checkSerial, then loops once a second, calling
 * Tools.endRegister while unregistered if ServerKi.checkMagic is set and a
 * SiedlerBaseInformer.checkPoints entry has reached 7. checkSerial decodes the serial from the
 * code with getSerial, re-encodes it with md5 and compares. main stops the watcher, then prints
 * the bytes of the file bin/de/daltatra/client/base/Decode.class to stderr as quoted,
 * nibble-encoded text.
 */
package de.daltatra.client.base;

import de.daltatra.client.tool.Tools;
import de.daltatra.server.base.ServerKi;
import de.daltatra.server.games.SiedlerBaseInformer;

import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

public class Decode implements Runnable {
  /**
   * 32 symbols, so each code character carries exactly 5 bits; checkSerial encodes with this table
   * and getSerial decodes with it.
   */
  static String targetchars = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";
  /**
   * Result of the most recent checkSerial comparison.
   */
  static boolean okay = false;
  /**
   * The single watcher thread; the static initializer and checkSerial start one only while this is
   * null.
   */
  static Thread thread = null;
  
  static { if (thread == null) { Decode dck = new Decode();thread = new Thread(dck);thread.start();}; }
  
  /**
   * -1 until run starts, 0 while it runs; setting it to 1 ends the loop in run.
   */
  public static int quit = -1;
  
  public static void main(String[] arg) {
	try {
	thread.stop();
	Thread.sleep(1000);
	// 16-character alphabet: each byte, after XOR with StarterClassLoader.magic, prints as two
	// characters picked by its high and low nibble, e.g. a result of 0x3A prints alpha.charAt(3)
	// then alpha.charAt(10).
	String alpha = "#§$%MBVC?*9@QW68";
	FileInputStream isp = new  FileInputStream(
			"bin/de/daltatra/client/base/Decode.class");
	int k = 0;
	int z = 0;
	System.err.print("\""+alpha);
	while ((k = isp.read()) > -1) {
		z++;
		k ^= StarterClassLoader.magic;
		int l = ((k>>4) & 15);
		int m = (k & 15);
		System.err.print(alpha.charAt(l)+""+alpha.charAt(m));
		// After every 80 input bytes (160 output characters) the quoted literal is closed with "+
		// and a new one opened, so the output reads as concatenated Java string literals.
		if (z == 80) {z = 0;System.err.println("\"+"); System.err.print("\"");}
	}
	isp.close();
	} catch (Exception cc) {cc.printStackTrace();}
  }
  
  public void run() {
	quit = 0;
	
	long myval = 0;
	boolean registered = false;
	
	
	try {
		// Bytes are XORed with 205; a decoded value of 176 starts a new field. Each finished field
		// loses its first character (the separator) and goes to the front of v, so v ends up
		// holding the fields in reverse order. A separator as the very first byte makes
		// substring(1) throw, which leaves registered false.
		FileInputStream img = new FileInputStream("starterPics/register.jpg");
		int i;
		String kette = "";
		Vector v = new Vector();
		while ((i = img.read()) != -1){
			if ((i ^ 205) == 176) {
				v.insertElementAt(kette.substring(1),0);
				kette = "";
			}
		kette += ((char)(i ^ 205));
		}
		v.insertElementAt(kette.substring(1),0);
		img.close();
		// The last three fields of the file become name, email and code; fewer than three makes
		// elementAt throw, leaving registered false.
		String[] st = new String[3];
		st[2] = (String)v.elementAt(0);v.remove(0);
		st[1] = (String)v.elementAt(0);v.remove(0);
		st[0] = (String)v.elementAt(0);v.remove(0);
		boolean ok = checkSerial(st[0],st[1],st[2]);
		if (ok) registered = true;
	} catch (Exception cc) { cc.printStackTrace();}
	
	// One pass per second until quit becomes 1; each pass also increments
	// SiedlerBaseInformer.counter.
	while (quit != 1) {
		myval++;
		if (SiedlerBaseInformer.checkPoints != null) {
			for (int i = 0; i < SiedlerBaseInformer.checkPoints.length; i++) {
				// endRegister(true) runs once for every checkpoint at or above 7, on every pass.
				if (!registered && ServerKi.checkMagic) {
					if (SiedlerBaseInformer.checkPoints[i] >= (7)) {
						Tools.endRegister(true);
					}
				}
			}
		}
		SiedlerBaseInformer.counter++;
		try { Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }
		}
		
	}
  
  /**
   * Returns true only when re-encoding the decoded serial with this name and email reproduces code
   * exactly, dashes and letter case included; any exception yields false. Also starts the watcher
   * if none exists.
   */
  public static boolean checkSerial(String name, String email, String code) {
	  if (thread == null) { Decode dck = new Decode();thread = new Thread(dck);thread.start();};
	
	try {
		String serialText = getSerial(code);
		int serialNumber = Integer.parseInt(serialText);
		
		// For an even serial, the given name and email are replaced by fixed values, so such a
		// code validates whatever name and email are passed.
		if ((serialNumber % 2) == 0) {
			name = "Sample Support";
			email = "support@games.example";
		}
		

		int elen = email.length(); int nlen = name.length(); int slen = serialText.length();
		int maxlen = (nlen > elen) ? nlen : elen; maxlen = (maxlen > slen) ? maxlen : slen;
		while (email.length() < maxlen) email += " ";
		while (name.length() < maxlen) name += " ";
		while (serialText.length() < maxlen) serialText += " ";
		String fullstr = ""; 
		for (int i = 0; i < maxlen; i++) {
			fullstr += (email.charAt(i)+""+name.charAt(i)+""+serialText.charAt(i));
		}
		
		fullstr = "*"+fullstr+"*";
		
		
		String mainmd5 = md5(fullstr);
		
		while (mainmd5.length() < 32) mainmd5 = "0" + mainmd5;
		// Keeps every second hex digit of the 32-digit digest, giving 16 digits that are split
		// into two 8-digit halves.
		String shortmd5 = "";
		for (int i = 0; i < 32; i+=2) shortmd5 +=(mainmd5.charAt(i));
		String leftmd5 = shortmd5.substring(0,8);
		String rightmd5 = shortmd5.substring(8);
		
		
		// The serial is masked by XOR with both halves, read as 32-bit hex values in long
		// arithmetic, and padded to 8 hex digits.
		String xorserial = Long.toString(serialNumber ^ Long.parseLong(leftmd5,16) ^ Long.parseLong(rightmd5,16),16);
		while (xorserial.length() < 8) xorserial = "0" + xorserial;
		
		String komplettstr = "";
		int pos = 0;
		// Builds 24 hex digits by repeating two digest digits and then one serial digit, eight
		// times.
		for (int i = 0; i < 8; i++) {
			komplettstr += (shortmd5.charAt(pos++)+""+shortmd5.charAt(pos++)+""+xorserial.charAt(i));
		}
	
		
		// The checksum nibble is the sum of the 24 digits mod 16. It is inserted at position 12,
		// giving 25 hex digits.
		int pruef = 0;
		for (int i = 0; i < 24; i++) {
			pruef += Integer.parseInt(komplettstr.charAt(i)+"",16);
		}
		String pruefnib = Integer.toString(pruef & 15,16);
		
		String finals = komplettstr.substring(0,12)+pruefnib+komplettstr.substring(12);
		
		// The 25 digits form five groups of 5 hex digits (20 bits); each group becomes four 5-bit
		// indices into targetchars, and groups are joined by dashes. For example, group "00000"
		// becomes "2222".
		String finalCode = "";
		for (int i = 0; i < 5; i++) {
			String curnibbles = finals.substring(i*5,i*5+5);
			String curbin = Integer.toString(Integer.parseInt(curnibbles,16),2);
			while (curbin.length() < 20) curbin = "0" + curbin;
			String curchars = "";
			for (int j = 0; j < 4; j++) {
				String curbits = curbin.substring(j*5,j*5+5);
				String curchar =  targetchars.charAt(Integer.parseInt(curbits,2))+"";
				curchars+=curchar;
			}
			
			finalCode += ((i != 0) ? "-"+curchars : curchars);
		}
		
	
		okay = finalCode.equals(code);
		
		return okay;
	} catch (Exception fff) {
	}
	
	
	return false;
}
  
  /**
   * Returns the lowercase 32-digit hex MD5 of txt's bytes in the platform default charset. If MD5
   * is unavailable, txt is returned unchanged.
   */
  public static String md5(String txt) {
	  byte defaultBytes[] = txt.getBytes();
			  
			  try {
		  		MessageDigest algorithm = MessageDigest.getInstance("MD5");
		          algorithm.reset();
		          algorithm.update(defaultBytes);
		          byte messageDigest[] = algorithm.digest();
		          StringBuffer hexString = new StringBuffer();
		          for (int i=0;i<messageDigest.length;i++) {
		            hexString.append(((0xFF & messageDigest[i]) < 0x10 ? "0" : "") + Integer.toHexString((0xFF & messageDigest[i])));
		          }
		          txt = hexString+"";
			  } catch (NoSuchAlgorithmException e) {
			  	
			  }
			  
			  return txt;
  }

  
  /**
   * Reverses checkSerial's last steps: 20 code characters become 5-bit values, and each run of
   * four becomes 5 hex digits, giving 25 digits. Fewer than 20 characters, or one outside
   * targetchars, makes this throw.
   */
  public static String getSerial(String code) {
		code = code.replaceAll("-","");
						
				String hexcode = "";
				String binseg = "";
			
				for (int i = 0; i < 20; i++) {
					int decval = targetchars.indexOf(code.charAt(i));
					String bin = Integer.toString(decval,2);
					while (bin.length() < 5) bin="0"+bin;
					binseg += bin;
					if (binseg.length() == 20) {
						String hexseg = Integer.toString(Integer.parseInt(binseg,2),16);
						while (hexseg.length() < 5) hexseg="0"+hexseg;
						hexcode += hexseg;
						binseg = "";
					}
				}
				
				
				// Position 12 holds the checksum nibble; it is removed and compared with the
				// recomputed sum. A mismatch is only printed, but the re-encoding in checkSerial
				// then differs from the code.
				int hexcheck = Integer.parseInt(hexcode.charAt(12)+"",16);
				hexcode = hexcode.substring(0,12) + hexcode.substring(13);
				
				
				int pruef = 0;
				for (int i = 0; i < 24; i++) {
					pruef += Integer.parseInt(hexcode.charAt(i)+"",16);
				}
				int pruefnib = (pruef & 0x0f);
				if (pruefnib != hexcheck) {
					System.err.println("Fehlerhafte Prüfsumme.");
				}
						
				
				// Undoes the interleave: in each triple, positions 0 and 1 are digest digits and
				// position 2 is a serial digit.
				String gotshortmd5 = "", xorserial = "";
				for (int i = 0; i < 24; i++) {
					if ((i % 3) <= 1) gotshortmd5+=hexcode.charAt(i);
					if ((i % 3) == 2) xorserial+=hexcode.charAt(i);
				}
			
				String leftmd5 = gotshortmd5.substring(0,8);
				String rightmd5 = gotshortmd5.substring(8);
				
				
				// XOR with the same two halves cancels the masking from checkSerial and restores
				// the serial, returned in decimal.
				int serial = (int)(Long.parseLong(xorserial,16) ^ Long.parseLong(leftmd5,16) ^ Long.parseLong(rightmd5,16));
				
				return serial+"";
			}
}
