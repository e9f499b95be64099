package de.daltatra.client.mod;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

/**
 * This class is used to load parameters from a config file. An adaption of the
 * <code>Properties</code> class.
 * 
 */
public class ClientModConfigFile extends Properties {

    /**
     * Properties is Serializable. Keeping this value lets instances serialized earlier still be
     * read.
     */
    private static final long serialVersionUID = -401460454142090665L;

    private boolean caseSensitive = false;

    private String separator = ","; //$NON-NLS-1$

    private String textStart = "\""; //$NON-NLS-1$

    private String textEnd = "\""; //$NON-NLS-1$

    private final static String supportedCharsets[] = { "ISO-8859-1", "UTF-8", "US-ASCII" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    /**
     * Must always be one of supportedCharsets. getParameter compares it with defaultEncoding to
     * decide whether to re-decode values.
     */
    private String encoding = supportedCharsets[0];

    private final static String defaultEncoding = supportedCharsets[0];

    /**
     * Indicates if a config file is loaded.
     */
    public boolean loaded = false;

    /**
     * Create a new <code>ClientModConfigFile</code> and load corresponding
     * config file.
     * 
     * @param filename
     *            File to load.
     */
    public ClientModConfigFile(String filename) {
        super();
        this.loaded = loadConfig(filename);
    }

    /**
     * Create a new <code>ClientModConfigFile</code> with no file loaded.
     */
    public ClientModConfigFile() {
        super();
    }

    /**
     * @return A name of the used char set.
     */
    public String getEncoding() {
        return encoding;
    }

    /**
     * Set a char set for the Properties. Unsupported char sets fall back to
     * the default encoding.
     * 
     * @param charSet
     *            Name of the char set.
     */
    public void setEncoding(String charSet) {
        for (int i = 0; i < supportedCharsets.length; i++)
            if (supportedCharsets[i].equals(charSet)) {
                encoding = charSet;
                return;
            }
        String charsets = ""; //$NON-NLS-1$
        for (int i = 0; i < supportedCharsets.length; i++)
            charsets = charsets + " " + supportedCharsets[i]; //$NON-NLS-1$
        System.out.println("++ ClientModConfigFile: Encoding " + charSet //$NON-NLS-1$
                + " not supported, possible charsets:" + charsets); //$NON-NLS-1$
        // An unsupported name resets the encoding to the default rather than keeping the previous
        // choice.
        encoding = defaultEncoding;
    }

    /**
     * @param filename
     *            File to load.
     * @return <code>true</code> if loading was successfully.
     */
    public boolean loadConfig(String filename) {
        InputStream file = null;
        try {
            System.out.println("++ ClientModConfigFile: Loading '" + filename //$NON-NLS-1$
                    + "' at '" + ClientMod.master.med.getCodeBase() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
            // The file is first resolved relative to the code base. Under an applet sandbox this
            // may throw AccessControlException instead of IOException, so both are caught.
            file = new URL(ClientMod.master.med.getCodeBase(), filename).openStream();
        }
        catch (IOException e) {
            file = null;
        }
        catch (AccessControlException e) {
            file = null;
        }
        if (file == null) { // Not reachable relative to the code base, try it as an absolute URL
            try {
                // Used only when the code-base lookup fails. A name that is not a full URL throws
                // here, and the method then returns false.
                file = new URL(filename).openStream();
            }
            catch (Exception e) {
                e.printStackTrace();
                file = null;
            }
        }
        if (file != null) {
            try {
                // A failure while parsing is printed and the method reports failure.
                try {
                    load(file);
                } finally {
                    file.close();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            System.out.println("++ ClientModConfigFile: '" + filename //$NON-NLS-1$
                    + "' loaded..."); //$NON-NLS-1$
            return true;
        } else {
            System.out.println("++ ClientModConfigFile: '" + filename //$NON-NLS-1$
                    + "' could not be loaded..."); //$NON-NLS-1$
            return false;
        }
    }

    /**
     * Load a config form a String.
     * 
     * @param text
     *            Config Data.
     * @return <code>true</code> if loading was successfully.
     */
    public boolean loadFromString(String text) {
        try {
            // getBytes uses the platform charset while load reads ISO-8859-1, so non-ASCII text
            // can come out altered.
            InputStream reader = new ByteArrayInputStream(text.getBytes());
            super.load(reader);
            reader.close();
        }
        catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        System.out.println("++ ClientModConfigFile: loaded from String..."); //$NON-NLS-1$
        return true;

    }

    /**
     * Save a Config file. Must not overwriten an existing file.
     * 
     * @param filename
     *            The file to be saved.
     * @param description
     *            Description for this config.
     * @return If saving succeeded.
     */
    public boolean save(String filename, String description) {
        try {
            File file = new File(filename);
            // createNewFile returns false when the file already exists, so an existing file is
            // never overwritten.
            if (!file.createNewFile()) { return false; }
            FileOutputStream fs = new FileOutputStream(file);
            try {
                super.store(fs, description);
            } finally {
                fs.close();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        System.out.println("++ ClientModConfigFile: '" + filename //$NON-NLS-1$
                + "' saved..."); //$NON-NLS-1$
        return true;
    }

    /**
     * Import an other Config file into the existing one.
     * 
     * @param filename
     *            The file to be imported.
     * @param arrIgnore
     *            <code>ArrayList</code> of parameter names the will be
     *            ignored.
     * @return If loading succeeded.
     */
    public boolean importFile(String filename, ArrayList arrIgnore) {
        // Loads into a separate instance, so a failed load leaves this one unchanged.
        ClientModConfigFile temp = new ClientModConfigFile(filename);
        if (temp.loaded) {
            Enumeration names = temp.propertyNames();
            String param;

            while (true) {
                boolean ignore = false;
                if (names.hasMoreElements())
                    param = (String) names.nextElement();
                else
                    break;

                for (int i = 0; i < arrIgnore.size(); i++) {
                    // Ignored names must match exactly, including case. Every entry of arrIgnore
                    // must be a String and the list must not be null.
                    if (((String) arrIgnore.get(i)).equals(param)) {
                        System.out.println("++ ClientModConfigFile: " + param //$NON-NLS-1$
                                + " will be ignored on import..."); //$NON-NLS-1$
                        ignore = true;
                        break;
                    }
                }
                if (!ignore) {
                    // Values imported from the file replace any existing value under the same
                    // name.
                    setProperty(param, temp.getProperty(param));
                }
            }
            System.out.println("++ ClientModConfigFile: '" + filename //$NON-NLS-1$
                    + "' imported..."); //$NON-NLS-1$
            return true;
        }
        return false;

    }

    /**
     * Import an other Config file into the existing one.
     * 
     * @param filename
     *            The file to be imported.
     * @return If loading succeeded.
     */
    public boolean importFile(String filename) {
        return importFile(filename, new ArrayList());
    }

    /**
     * Set the case sensitivity flag.
     * 
     * @param caseSensitive
     *            the new value of the flag
     */
    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    /**
     * @see #setCaseSensitive(boolean)
     * @return boolean.
     */
    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    // Hilfs Methoden

    /**
     * @see #isSetOn(String,int)
     * @param param
     *            Name of parameter
     * @return true, if parameter is "on"
     */
    public boolean isSetOn(String param) {
        return isSetOn(param, -1);
    }

    /**
     * @see #isSetOff(String,int)
     * @param param
     *            Name of parameter
     * @return true, if parameter is "off"
     */
    public boolean isSetOff(String param) {
        return isSetOff(param, -1);
    }

    /**
     * @see #isSetYes(String,int)
     * @param param
     *            Name of parameter
     * @return true, if parameter is "yes"
     */
    public boolean isSetYes(String param) {
        return isSetYes(param, -1);
    }

    /**
     * @see #isSetNo(String,int)
     * @param param
     *            Name of parameter
     * @return true, if parameter is "no"
     */
    public boolean isSetNo(String param) {
        return isSetNo(param, -1);
    }

    /**
     * @see #isSetParameter(String,int)
     * @param param
     *            Name of parameter
     * @return true, if parameter is set
     */
    public boolean isSetParameter(String param) {
        return isSetParameter(param, -1);
    }

    /**
     * @see #getParameter(String, int)
     * @param param
     *            Name of parameter
     * @return value of parameter
     */
    public String getParameter(String param) {
        return getParameter(param, -1);
    }

    /**
     * @see #isIntParameter(String,int)
     * @param param
     *            Name of parameter
     * @return true, if the parameter can be converted to an int.
     */
    public boolean isIntParameter(String param) {
        return isIntParameter(param, -1);
    }

    /**
     * @see #getIntParameter(String,int)
     * @param param
     *            Name of parameter
     * @return value of parameter
     */
    public int getIntParameter(String param) {
        return getIntParameter(param, -1);
    }

    /**
     * @see #isColorParameter(String,int)
     * @param param
     *            Name of parameter
     * @return true, if the parameter is a hexadecimal value.
     */
    public boolean isColorParameter(String param) {
        return isColorParameter(param, -1);
    }

    /**
     * @see #getColorParameter(String,int)
     * @param param
     *            Name of parameter
     * @return value of parameter
     */
    public Color getColorParameter(String param) {
        return getColorParameter(param, -1);
    }

    /**
     * @param param
     *            The parameter to be checked.
     * @param index
     *            Index in a <code>separator</code> separated list.
     * @return If parameter is "on", returns <code>true</code>.
     */
    public boolean isSetOn(String param, int index) {
        // A missing parameter reads as an empty string, so these checks return false instead of
        // throwing. The comparison ignores case.
        if (getParameter(param, index).equalsIgnoreCase("on")) { //$NON-NLS-1$
            return true;
        }
        return false;
    }

    /**
     * @param param
     *            The parameter to be checked.
     * @param index
     *            Index in a <code>separator</code> separated list.
     * @return If parameter is "off", returns <code>true</code>.
     */
    public boolean isSetOff(String param, int index) {
        if (getParameter(param, index).equalsIgnoreCase("off")) { //$NON-NLS-1$
            return true;
        }
        return false;
    }

    /**
     * @param param
     *            The parameter to be checked.
     * @param index
     *            Index in a <code>separator</code> separated list.
     * @return If parameter is "yes", returns <code>true</code>.
     */
    public boolean isSetYes(String param, int index) {
        if (getParameter(param, index).equalsIgnoreCase("yes")) { //$NON-NLS-1$
            return true;
        }
        return false;
    }

    /**
     * @param param
     *            The parameter to be checked.
     * @param index
     *            Index in a <code>separator</code> separated list.
     * @return If parameter is "no", returns <code>true</code>.
     */
    public boolean isSetNo(String param, int index) {
        if (getParameter(param, index).equalsIgnoreCase("no")) { //$NON-NLS-1$
            return true;
        }
        return false;
    }

    /**
     * @param param
     *            The parameter to be checked.
     * @param index
     *            Index in a <code>separator</code> separated list.
     * @return If length of parameter > 0, returns <code>true</code>.
     */
    public boolean isSetParameter(String param, int index) {
        // Also true for a value made only of the text marks once they are stripped, such as "x"
        // but not "".
        if (getParameter(param, index).length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * @param param
     *            The parameter to be checked.
     * @param index
     *            Index in a <code>separator</code> separated list. If index is
     *            negative, the whole value is used.
     * @return the parameter trimmed by <code>textStart</code> and
     *         <code>textEnd</code>.
     */
    public String getParameter(String param, int index) {
        String value = ""; //$NON-NLS-1$
        // Properties.load reads bytes as ISO-8859-1. Turning the value back into those bytes and
        // decoding them with the chosen charset recovers text stored as UTF-8. If that fails, the
        // value stays empty.
        if (!encoding.equals(defaultEncoding)) {
            try {
                value = new String(getProperty(param, "").getBytes(defaultEncoding), encoding); //$NON-NLS-1$
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            value = getProperty(param, ""); //$NON-NLS-1$
        }
        // A negative index returns the whole value, trimmed and unquoted, without splitting on the
        // separator.
        if (index < 0) { return trim(value); }
        int start = 0, end = 0;
        String subValue = ""; //$NON-NLS-1$
        for (int i = 0; i <= index; i++) {
            int subStart = start;
            // Ignoriere Seperatoren innerhalb der textMarks
            while (true) {
                end = value.indexOf(getSeparator(), subStart);
                if (end == -1) {
                    end = value.length();
                }
                // These locals hide the fields of the same name, which is why the marks are read
                // through the getters here.
                int textStart = value.indexOf(getTextStart(), subStart);
                // Searches for the closing mark only after the opening one, so a start and end
                // mark that are the same string are never taken to be one token.
                int textEnd = value.indexOf(getTextEnd(), textStart + getTextStart().length());
                if (textStart == -1 || textEnd == -1 || textStart >= end || textEnd <= end) {
                    break;
                }
                subStart = textEnd + getTextEnd().length();
            }
            // An index past the last entry leaves start beyond the value's length, so end < start
            // and an empty string is returned. Example: a,b with index 2 gives "".
            if (start < 0 || end < start) {
                return ""; //$NON-NLS-1$
            }
            subValue = value.substring(start, end);

            start = end + getSeparator().length();
        }
        return trim(subValue);
    }

    /**
     * @param value
     *            The <code>String</code> to be trimmed.
     * @return Trimmed <code>String</code>.
     */
    public String trim(String value) {
        value = value.trim();
        if (value.length() < 2) { return value; }
        // Removes both marks once they match. Values shorter than two characters are returned
        // unquoted, so a lone quote is kept.
        if (value.length() >= textStart.length() + textEnd.length() && value.startsWith(textStart)
                && value.endsWith(textEnd)) {
            value = value.substring(textStart.length(), value.length() - textEnd.length());
        }
        return value;
    }

    /**
     * Set a <code>Sring</code> for the start and end of an quoted parameter
     * list.
     * 
     * @param start
     * @param end
     */
    public void setTextMarks(String start, String end) {
        textStart = start;
        textEnd = end;
    }

    /**
     * @return Token, the marks a quoted text value.
     */
    public String getTextStart() {
        return textStart;
    }

    /**
     * @return Token, the marks a quoted text value.
     */
    public String getTextEnd() {
        return textEnd;
    }

    /**
     * Set a <code>String</code> that separates the list entries.
     * 
     * @param separator
     */
    public void setSeparator(String separator) {
        this.separator = separator;
    }

    /**
     * @return Token, the separates a list entries.
     */
    public String getSeparator() {
        return separator;
    }

    /**
     * @see #isIntParameter(String,int)
     * @param param
     *            Name of parameter
     * @param index
     *            Index in a <code>separator</code> separated list.
     * @return true, if the parameter can be converted to an int.
     */
    public boolean isIntParameter(String param, int index) {
        if (!isSetParameter(param, index)) { return false; }
        try {
            Integer.parseInt(getParameter(param, index));
            return true;
        }
        catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * @see #isIntParameter(String,int)
     * @param param
     *            Name of parameter
     * @param index
     *            Index in a <code>separator</code> separated list.
     * @return value of the parameter
     */
    public int getIntParameter(String param, int index) {
        // Returns 0 for a missing or non-numeric value, which cannot be told apart from a stored
        // 0.
        if (!isIntParameter(param, index)) { return 0; }
        return Integer.parseInt(getParameter(param, index));
    }

    /**
     * Checks if a Parameter contains a hexadecimal value, that can be interpreted as an Color.
     * 
     * @see #isColorParameter(String,int)
     * @param param
     *            Name of parameter
     * @param index
     *            Index in a <code>separator</code> separated list.
     * @return true, if the parameter is a hexadecimal value.
     */
    public boolean isColorParameter(String param, int index) {
        if (!isSetParameter(param, index)) { return false; }

        String value = getParameter(param, index);
        if (value.startsWith("#")) { //$NON-NLS-1$
            value = value.substring(1, value.length());
        }

        try {
            // parseInt in base 16 accepts a leading minus sign and fails above 7FFFFFFF, so
            // FFFFFFFF counts as no colour.
            Integer.parseInt(value, 16);
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns a Parameter interpreted as an Color Object.
     * 
     * @see #getColorParameter(String,int)
     * @param param
     *            Name of parameter
     * @param index
     *            Index in a <code>separator</code> separated list.
     * @return value of parameter
     */
    public Color getColorParameter(String param, int index) {
        // A missing or unparsable value yields black, the same result as an explicit 000000.
        if (!isColorParameter(param, index)) { return new Color(0); }

        String value = getParameter(param, index);
        if (value.startsWith("#")) { //$NON-NLS-1$
            value = value.substring(1, value.length());
        }

        // Color(int) takes the low 24 bits as RGB and is fully opaque. Example: #FF8000 gives red
        // 255, green 128, blue 0.
        return new Color(Integer.parseInt(value, 16));
    }

}
