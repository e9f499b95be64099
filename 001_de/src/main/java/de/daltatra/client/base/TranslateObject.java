/*
 * Translates UI strings through lookup tables loaded from language files, then fills numbered
 * placeholders in the result. languagePrepare builds a table keyed by a name, or reuses one from a
 * static cache, so each name's file is read once. t splits its argument at '°' into a lookup text
 * and up to ten parameters, looks up the text, and replaces '§n' markers with parameters.
 * prepareParam does the same splitting and substitution without a lookup, and unescape decodes
 * parameters that begin with '§'.
 */
package de.daltatra.client.base;

import de.daltatra.client.util.ImageStore;

import java.util.Hashtable;
import java.util.Vector;

public class TranslateObject {
    static Hashtable transtabs = new Hashtable();
    Hashtable transTable = null;
    String packName;

    /**
     * Keys are cut to this many characters both when loading and when looking up, so long texts
     * still match.
     */
    static final int HASH_LENGTH = 1000;

    static Vector gesendet = new Vector();

    public TranslateObject() {
        super();
    }

    public String makeWhite(String in) {
        String ret = "";
        for (int i = 0; i < in.length(); i++) {
            char u = in.charAt(i);
            // Only ASCII letters, digits, '-' and '+' survive, so lookup ignores spaces and
            // punctuation: "Hello, world!" becomes "Helloworld".
            if ((u >= 'a' && u <= 'z') || (u >= 'A' && u <= 'Z') || (u >= '0' && u <= '9') || u == '-' || u == '+') {
                ret += u;
            }
        }
        return ret;
    }

    public TranslateObject(Object obj) {
        languagePrepare(obj);
    }

    public void languagePrepare(Object obj) {
        // A String argument is used as the name directly; any other object contributes its class
        // name.
        if (transTable != null) return;
        if (obj instanceof String) {
            packName = (String) obj;
        }
        else {
            packName = obj.getClass().getName();
        }
        if (transTable == null) {
            transTable = (Hashtable) transtabs.get(packName);
        }
        if (transTable != null) return;

        transTable = new Hashtable();
        // Lines alternate: each even-index line is a source text and the next line is its
        // translation.
        String lines[] = ImageStore.getTxtFile("local/" + packName + "_" + Client.nation + ".lng");
        try {
            // An exception here, such as an odd line count leaving a key with no following line,
            // ends the loop with a message; the pairs read so far are kept and cached.
            for (int i = 0; i < lines.length; i += 2) {
                if (lines[i].length() > HASH_LENGTH) {
                    lines[i] = lines[i].substring(0, HASH_LENGTH);
                }
                transTable.put(makeWhite(lines[i]), lines[i + 1]);
            }
        }
        catch (Exception ex) {
            System.err.println("Fehler in Datei: " + packName + "_" + Client.nation);
        }
        transtabs.put(packName, transTable);
    }

    public String t(String text) {
        if (transTable == null && !this.getClass().getName().endsWith("TranslateObject")) {
            languagePrepare(this);
        }
        String tokens[] = new String[11];
        int laststart = 0;
        int maxtoken = -1;
        int length = text.length();
        // Splits at '°' into tokens 0 to 10: token 0 is the text to translate and the rest are
        // parameters. After the tenth separator the loop stops, and the remaining text is not
        // kept.
        for (int i = 0; i < length; i++) {
            if (text.charAt(i) == '°') {
                maxtoken++;
                tokens[maxtoken] = text.substring(laststart, i);
                laststart = i + 1;
                if (maxtoken == 10) break;
            }
        }
        if (maxtoken < 10) {
            maxtoken++;
            tokens[maxtoken] = text.substring(laststart);
        }
        for (int i = 1; i <= maxtoken; i++) {
            tokens[i] = unescape(Client.nation, tokens[i]);
        }
        String search = tokens[0];
        if (search.length() > HASH_LENGTH) {
            search = search.substring(0, HASH_LENGTH);
        }
        String ausgabe = (String) transTable.get(makeWhite(search));
        if (ausgabe == null) {
            // no translation found: fall back to the original text
            ausgabe = tokens[0];
            gesendet.contains(ausgabe);
        }
        if (ausgabe.length() == 0) ausgabe = tokens[0];
        StringBuffer neu = new StringBuffer();
        boolean paragraph = false;
        for (int i = 0; i < ausgabe.length(); i++) {
            if (paragraph) {
                // (c - '1') + 1 is the digit value of c. For "Hello §1°Bob", token 0 is "Hello §1"
                // and token 1 is "Bob", so with no table entry the output is "Hello Bob". A digit
                // outside 1..maxtoken, or a non-digit, gives "???".
                int n = (ausgabe.charAt(i) - '1') + 1;
                if (n >= 1 && n <= maxtoken) neu.append(tokens[n]);
                else neu.append("???");
                paragraph = false;
            }
            else {
                char ch = ausgabe.charAt(i);
                if (ch == '§') paragraph = true;
                else neu.append(ch);
            }
        }
        return neu.toString();
    }

    public static String prepareParam(String text) {
        String tokens[] = new String[11];
        int laststart = 0;
        int maxtoken = -1;
        if (text == null) return null;
        int length = (text == null) ? 0 : text.length();
        for (int i = 0; i < length; i++) {
            if (text.charAt(i) == '°') {
                maxtoken++;
                tokens[maxtoken] = text.substring(laststart, i);
                laststart = i + 1;
                if (maxtoken == 10) break;
            }
        }
        if (maxtoken < 10 && text != null) {
            maxtoken++;
            tokens[maxtoken] = text.substring(laststart);
        }
        for (int i = 1; i <= maxtoken; i++) {
            tokens[i] = unescape(Client.nation, tokens[i]);
        }
        String ausgabe = tokens[0];
        StringBuffer neu = new StringBuffer();
        boolean paragraph = false;
        for (int i = 0; i < ausgabe.length(); i++) {
            if (paragraph) {
                int n = (ausgabe.charAt(i) - '1') + 1;
                if (n >= 1 && n <= maxtoken) neu.append(tokens[n]);
                else neu.append("§" + ausgabe.charAt(i));
                paragraph = false;
            }
            else {
                char ch = ausgabe.charAt(i);
                if (ch == '§') paragraph = true;
                else neu.append(ch);
            }
        }
        return neu.toString();
    }

    private static String unescape(String nation, String par) {
        // A parameter of at least two characters that starts with '§' is escaped. Its first two
        // characters are dropped, and in the rest "§o" becomes '°' and "§§" becomes '§'; any other
        // character after '§' is dropped along with it. For example "§x50§o" decodes to "50°".
        if (par.length() >= 2 && par.charAt(0) == '§') {

            par = par.substring(2);
            StringBuffer b = new StringBuffer();
            boolean escape = false;
            for (int i = 0; i < par.length(); i++) {
                char c = par.charAt(i);
                if (escape) {
                    switch (c) {
                        case 'o':
                            b.append('°');
                            break;
                        case '§':
                            b.append('§');
                            break;
                    }
                    escape = false;
                }
                else {
                    if (c == '§') {
                        escape = true;
                    }
                    else {
                        b.append(c);
                    }
                }
            }
            return b.toString();
        }
        else {
            return par;
        }
    }

}
