package de.daltatra.client.tools.items;

import de.daltatra.client.Client;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.plaf.FontUIResource;

/**
 * Ein Helferchen, um bestimmte Werte abzurufen
 * 
 */
public class DaltatraUI {
	protected static Client master;
	protected static HashMap colorMap = new HashMap();
	protected static HashMap fontMap = new HashMap();
	
	public static boolean mac_10_4 = System.getProperty("os.name", "").startsWith("Mac") && System.getProperty("os.version", "").startsWith("10.4");
	
	public static void init(Client master) {
		DaltatraUI.master = master;
	}
	
	/**
	 * Holt eine Schrift aus den Parametern, sonst aus dem Default-Wert
	 */
	public static Font getFont(String propertyKey, String defaultFont) {
		
		// Results are cached per key on the first call, including defaults and null. A later
		// defaultFont for the same key is never used.
		if ( fontMap.containsKey(propertyKey) ) {
			return (Font) fontMap.get(propertyKey);
		}
		
		// init must have been called first, otherwise master is null.
		String s = master.med.getParameter(propertyKey);
		Font f = null;
		
		// Konnte Settings bekommen
		if ( s != null ) {
			
			f = fontFromString(s);
		}
		
		// Fallback => Default aus UI
		if ( f == null ) {
			f = fontFromString(defaultFont);
		}
		
		// Gefunden, einspeichern...
		fontMap.put(propertyKey, f);
		return f;
	}
	
	/**
	 * Erzeugt eine Schrift aus "Name,Stil,Größe"
	 */
	protected static Font fontFromString(String s) {
		
		try {
			// The format is "Name,Style,Size" with Font style numbers, so "Helvetica,1,12" is bold
			// 12. Extra tokens are ignored; any error gives null.
			StringTokenizer fontT = new StringTokenizer(s, ",");
			String fontName = fontT.nextToken();
			int fontType = Integer.parseInt(fontT.nextToken());
			int fontSize = Integer.parseInt(fontT.nextToken());
			return new FontUIResource(fontName, fontType, fontSize);
		} catch ( Exception e ) {
			System.err.println("Couldn't get font from string `" + s + "´.");
		}
		
		return null;
	}
	
	/**
	 * Holt aus Applet-Defintion in der HTML-Datei eine Farbe (Bzw. ein Font -> The Techno-Schäbbzzze...)
	 * Wenn nichts gefunden wurde, wird der Default-Value verwendet
	 * 
	 * @param propertyKey
	 * @param defaultColor
	 */
	public static Color getColor(String propertyKey, String defaultColor) {

		// Caching works as in getFont, null included.
		if ( colorMap.containsKey(propertyKey) ) {
			return (Color) colorMap.get(propertyKey);
		}
		
		String s = master.med.getParameter(propertyKey);
		Color c = null;
		
		// Konnte Settings bekommen
		if ( s != null ) {
			
			c = colorFromString(s);
		}
		
		// Fallback => Default aus UI
		if ( c == null ) {
			c = colorFromString(defaultColor);
		}
		
		// Gefunden, einspeichern...
		colorMap.put(propertyKey, c);
		return c;
	}

	/**
	 * Holt aus String eine Farbe, die String-Daten können auch alpha-haltig sein
	 * 
	 * Was geht:
	 * <ul>
	 *	<li>#031666
	 * 	<li>#541337ff
	 * 	<li>255,255,255
	 * 	<li>128,45,90,55
	 * <ul>
	 * 
	 * @param s
	 */
	protected static Color colorFromString(String s) {
		s = s.trim();
		
		// Variante #IIIIII und #IIIIIIRT
		if ( s.startsWith("#") ) {
			// Versuchen im Hex-Format
			try {
				// long, weil unsigned
				long color = Long.parseLong(s.substring(1).toUpperCase(), 16);
				
				// Six digits give an opaque color; eight digits read the first two as alpha. Eight
				// digits starting with 00 give a fully transparent color.
				if ( color >= 0 && color <= 0xffffffffL ) {
					return new AlphaColorUIResource((int)color, s.length() > 7);
				}
			} catch ( Exception e ) {}
		} else {
			// Variante RGB bzw. RGBA
			StringTokenizer st = new StringTokenizer(s, ",");
			// Alpha defaults to 255 and is read only if a fourth token exists; further tokens are
			// ignored. Tokens are not trimmed, so "255, 0, 0" fails.
			int[] rgba = {0, 0, 0, 255};
			
			// Einfach durchcheken...
			if ( st.countTokens() >= 3 ) {
				
				try {
					for ( int i = 0; i < 4; i++ ) {
						
						// Setzen (Alpha nur, wenn angegeben)
						if ( i < 3 || st.hasMoreTokens() ) {
							rgba[i] = Integer.parseInt(st.nextToken());
						}
						
						// Wertegrenzen checken 
						if ( rgba[i] < 0 || rgba[i] > 255 ) {
							throw new Exception();
						}
					}
					
					return new AlphaColorUIResource(rgba[0], rgba[1], rgba[2], rgba[3]);
				} catch ( Exception e ) {}
			}
		}
		
		System.err.println("Couldn't get color from string `" + s + "´.");
		return null;
	}
	
	/**
	 * Generiert transparente Wunderschäbbzze...
	 * 
	 * @param orig
	 * @param alpha Prozent, im Bereich 0 bis 1
	 */
	public static Color getAlphaColor(Color orig, float alpha) {
		 
		try {
			// This scales the existing alpha: 200 with 0.5 gives 100. A factor outside 0 to 1
			// leaves the range, Color throws, and orig is returned.
			return new Color(orig.getRed(), orig.getGreen(), orig.getBlue(), (int)(orig.getAlpha() * alpha));
		} catch ( Exception e ) {
			e.printStackTrace();
			return orig;
		}
	}
	
	/**
	 * Holt aus Applet-Defintion in der HTML-Datei einen Integer-Wert
	 * 
	 * @param propertyKey
	 * @param defaultInt
	 */
	public static int getInt(String propertyKey, int defaultInt) {
		// Unlike fonts and colors, this value is not cached.
		String s = master.med.getParameter(propertyKey);
		
		// Konnte Settings bekommen
		if ( s != null ) {
			
			try {
				return Integer.parseInt(s);
			} catch ( NumberFormatException e ) {
				System.err.println("Couldn't get integer from string `" + s + "´.");
				return defaultInt;
			}
		}
		
		return defaultInt;
	}
}
