/*
 * Fills numbered placeholders %1, %2, ... in order with the given strings.
 */
package de.daltatra.client.mod;

/**
 * Class for PHP like string format
 */
public class ClientModPrintf {
	public static String format(String format, String str[]) {
		int i, pos;
		
		for(i= 0; i < str.length; i++) {
			String ph= "%"+(i+1);
			pos= format.indexOf(ph);
			// A match followed by a digit is skipped, so format("%10 %1", {"a"}) gives "%10 a". A
			// missing placeholder stops all later replacements.
			while(pos >= 0 && pos+ph.length() < format.length() && Character.isDigit(format.charAt(pos+ph.length())))
				pos= format.indexOf(ph, pos+1);
			if(pos < 0) break;
			
			format= format.substring(0, pos) + str[i] + format.substring(pos+ph.length());
		}
		
		return format;
	}
}
