/*
 * Handles ClientMod chat commands of the form /mod_name or /mod-name, which may also arrive after
 * the target of a /tell or /gtell line. runCommand strips that wrapper with parseCommand, splits
 * the rest into words with getCommandParameter, and runs the matching action against the shared
 * ClientMod.cfg, the ClientMod.str texts or the given window. It then writes every collected
 * message line into that window's text area. runStartupCommands replays the configured startup_N
 * lines through the same path or hands them to master.sendString, and replaceVariables fills $...$
 * placeholders in outgoing text.
 */
package de.daltatra.client.mod;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.CollectionPanel;
import de.daltatra.client.SelfClient;
import de.daltatra.client.boards.BoardCache;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;

/****************************************************************************/
class ClientModCommand
/****************************************************************************/
{
	/** parses a command or message, if it starts with /mod it will returned without /mod */
	private String parseCommand(String command)
	{
		// For /tell and /gtell the target name is skipped by cutting after the first space found
		// past the prefix, e.g. "/tell bob /mod_help" gives "/mod_help".
		String cmd = "";
		if (command.startsWith("/tell "))
			cmd = command.substring(command.indexOf(" ",7)+1, command.length());
		else if (command.startsWith("/gtell "))
			cmd = command.substring(command.indexOf(" ",8)+1, command.length());
		else
			cmd = command;
		if (cmd==null || cmd.length()==0)
			return "";
		// Only the five-character prefix is removed, so "/mod_show font" becomes "show font"; text
		// without the prefix yields "" and runCommand then does nothing.
		if (cmd.startsWith("/mod_") || cmd.startsWith("/mod-"))
			cmd = cmd.substring(5, cmd.length());
		else
			return "";  // kein command
		
		return cmd;
	}
	
	/**
	 * Returns only the single word at index, without the rest of the line.
	 */
	private String getCommandParameter(String command, int index)
	{
		return getCommandParameter(command, index, false);
	}
	/* ignoreFinalSpaces = true: wird erst an der letzten stelle beendet,
	 *   sonst an der nächsten leerstelle
	 */
	private String getCommandParameter(String command, int index, boolean ignoreFinalSpaces)
	{
		// Walks the space-separated words, cutting one word off the front on each pass after the
		// first, so after the loop command starts at word index and param holds just that word.
		// Example: "set color ff 00" with index 2 gives "ff", or "ff 00" when ignoreFinalSpaces is
		// true. Asking past the last word, e.g. index 1 of "show", returns "".
		if (index<0) return ""; // invalid index
		String param = command;
		int i = 0;
		while (i<=index)
		{
			// Checked on every pass: once the remaining text has no space, a higher index has no
			// word, while index 0 is the whole remaining text.
			if (command.indexOf(" ")<0 && index>0) // keine weiteren Parameter vorhanden!
				return "";
			if (command.indexOf(" ")<0 && index==0) // ok, command = param1
				return command;

			if (i>0)
				command = command.substring(command.indexOf(" ")+1, command.length());
			param = command.substring(0, command.indexOf(" ")>0? command.indexOf(" ") : command.length());
			i++;
		}
		if (ignoreFinalSpaces)
			return command;
		else
			return param;
	}
	
	public void runCommand(String command, ClientModWindow window)
	{
		// cmd0 is the command word; each action reads the rest of cmd through getCommandParameter.
		String cmd = parseCommand(command);
		String cmd0 = getCommandParameter(cmd, 0);
		
		// Input without the /mod prefix ends here with no output.
		if (cmd.length()==0)
			return;

		// Branches only append lines here; they are all printed together at the end.
		ArrayList message = new ArrayList();
		System.out.println("++ ClientModCommand: command: '"+cmd+"' (cmd0: '"+cmd0+"')");
		
		// "import", "saveconf", "showconf", "showmem" and "freemem" are matched as prefixes, so
		// e.g. "showconfig" runs showconf, while the other words must match exactly.
		if (cmd0.equals("version"))
		{
			String version = "ClientMod v8.1, ";
			version += ClientModPrintf.format(ClientMod.str.cm[21], 
				new String[] { System.getProperty("java.version"), System.getProperty("java.vendor"), System.getProperty("os.name"), System.getProperty("os.version"), System.getProperty("os.arch") });
			message.add(version);
		}
			else if (cmd0.equals("help"))
		{
			// Help is the fixed list cm[0] to cm[16] without cm[12]; two entries get the config
			// file name filled in.
			message.add(ClientMod.str.cm[0]);
			message.add(ClientMod.str.cm[1]);
			message.add(ClientMod.str.cm[2]);
			message.add(ClientMod.str.cm[3]);
			message.add(ClientMod.str.cm[4]);
			message.add(ClientModPrintf.format(ClientMod.str.cm[5], new String[] { "ClientMod.prop" }));
			message.add(ClientMod.str.cm[6]);
			message.add(ClientMod.str.cm[7]);
			message.add(ClientMod.str.cm[8]);
			message.add(ClientMod.str.cm[9]);
			message.add(ClientModPrintf.format(ClientMod.str.cm[10], new String[] {"ClientMod.prop"}));
			message.add(ClientMod.str.cm[11]);
			message.add(ClientMod.str.cm[13]);
			message.add(ClientMod.str.cm[14]);
			message.add(ClientMod.str.cm[15]);
			message.add(ClientMod.str.cm[16]);
		}
		else if (cmd0.equals("reload"))
		{
			try
			{
				ClientMod.reloadConfig();
				// Only a successful load restores the chat layout and returns input focus;
				// otherwise the failure text cm[18] is shown.
				if (ClientMod.cfg.loaded)
				{
					message.add(ClientModPrintf.format(ClientMod.str.cm[17], new String[] { "ClientMod.prop" }) );
					ClientMod.master.colFrame.restoreChat();
					Client.input.requestFocus();
				}
				else
					message.add(ClientModPrintf.format(ClientMod.str.cm[18], new String[] {"ClientMod.prop"}));
			}
			catch(NoSuchMethodError ex)
			{
					// A NoSuchMethodError is logged and reported like a failed load.
					ex.printStackTrace();
					message.add(ClientModPrintf.format(ClientMod.str.cm[18], new String[] {"ClientMod.prop"}));
			}
		}
		else if (cmd0.startsWith("import"))
		{
			String filename = getCommandParameter(cmd, 1);
			// Without a file name the import shows nothing.
			if (filename.length()>0)
			{
				try
				{
					if (ClientMod.cfg.importFile(filename))
						message.add(ClientModPrintf.format(ClientMod.str.cm[19], new String[] {filename}) );
					else
						message.add(ClientModPrintf.format(ClientMod.str.cm[20], new String[] {filename}) );
				}
				catch(NoSuchMethodError ex)
				{
					ex.printStackTrace();
					message.add(ClientModPrintf.format(ClientMod.str.cm[20], new String[] {filename}) );
				}
			}
		}
		else if (cmd0.startsWith("saveconf"))
		{
			String filename = getCommandParameter(cmd, 1);
			if (filename.length()>0)
			{
				try
				{
					if (ClientMod.cfg.save(filename, ""))
						message.add(ClientModPrintf.format(ClientMod.str.cm[22], new String[] {filename}) );
					else
						message.add(ClientModPrintf.format(ClientMod.str.cm[23], new String[] {filename}) );
				}
				catch(NoSuchMethodError ex)
				{
					ex.printStackTrace();
					message.add(ClientModPrintf.format(ClientMod.str.cm[23], new String[] {filename}));
				}
			}
		}
		else if (cmd0.equals("show"))
		{
			String parameter = getCommandParameter(cmd, 1);
			// Unset or missing names, including the empty name from "/mod_show" alone, give
			// cm[25].
			if (ClientMod.cfg.isSetParameter(parameter))
				message.add(ClientModPrintf.format(ClientMod.str.cm[24], new String[] { parameter, ClientMod.cfg.getProperty(parameter) }));
			else 
				message.add(ClientModPrintf.format(ClientMod.str.cm[25], new String[] { parameter }));
		}
		else if (cmd0.equals("set"))
		{
			String parameter = getCommandParameter(cmd, 1);
			// The option keeps all remaining words, so "set font Arial Bold" stores "Arial Bold";
			// a missing option stores nothing and shows cm[27].
			String option = getCommandParameter(cmd, 2, true);
			if (option.length()>0) {
				ClientMod.cfg.setProperty(parameter, option);
				message.add(ClientModPrintf.format(ClientMod.str.cm[26], new String[] { parameter, option }));
			}
			else
				message.add(ClientMod.str.cm[27]);
		}
		else if (cmd0.equals("unset"))
		{
			String parameter = getCommandParameter(cmd, 1);
			// Unset stores an empty string rather than removing the key.
			ClientMod.cfg.setProperty(parameter, "");
			message.add(ClientModPrintf.format(ClientMod.str.cm[28], new String[] { parameter }));
		}
		else if (cmd0.equals("reset"))
		{
			String parameter = getCommandParameter(cmd, 1);
			// A separate ClientModConfigFile for ClientMod.prop supplies the stored value, which
			// is copied into the live ClientMod.cfg.
			ClientModConfigFile ini = new ClientModConfigFile("ClientMod.prop");
			if (ini.isSetParameter(parameter))
			{
				ClientMod.cfg.setProperty(parameter, ini.getParameter(parameter));
				message.add(ClientModPrintf.format(ClientMod.str.cm[29], new String[] { parameter, ini.getParameter(parameter) }));				
			}
			else
				message.add(ClientModPrintf.format(ClientMod.str.cm[30], new String[] { parameter, "ClientMod.prop" }));
			ini = null;
		}
		else if (cmd0.equals("scroll") || cmd0.equals("noscroll") )
		{
			try
			{
				ClientModTextArea ta = window.getTextArea();
				// "scroll switch" toggles the current state, "noscroll" or "scroll off" turns
				// scrolling off, and any other "scroll" turns it on.
				if (cmd0.equals("scroll") && getCommandParameter(cmd,1).equalsIgnoreCase("switch"))
				{
					if (ta.scrollingDisabled)
						ta.setScrolling(true);
					else
						ta.setScrolling(false);					
				}
				else
				{
					if (cmd0.equals("noscroll") || (cmd0.equals("scroll") && getCommandParameter(cmd, 1).equalsIgnoreCase("off")))
						ta.setScrolling(false);
					else
						ta.setScrolling(true);
				}
			}
			catch(NoSuchMethodError ex)
			{
				ex.printStackTrace();
			}
		}
		else if (cmd0.equals("info"))
		{
			String textProp = "";
			String from = window.getAddr();

			if (window.isChannel()) {
				message.add("Channel "+from);
				// substring(1) drops the first character of the channel address when building the
				// key.
				textProp += "channel_"+from.substring(1)+" = \""+from+"\"";
			}
			if (window.isTell()) { 
				message.add("Tell "+from);
				textProp += "tell_"+from+" = \""+from+"\"";
			}
			// Appends x and y, then width and height, each pair left empty (", , ") when the
			// position is outside the virtual screen or the size is below the minimum, followed by
			// four colours.
			if (window.isTell() || window.isChannel()) {
				ClientModTellFrame tf = (ClientModTellFrame)window;
				if (tf.isInVirtualBounds(tf.getX(), tf.getY()))
					textProp += ", "+tf.getX()+", "+tf.getY();
				else 
					textProp += ", , ";

				if (tf.isMinWindowSize(tf.getWidth(), tf.getHeight()))
					textProp += ", "+tf.getWidth()+", "+tf.getHeight();
				else 
					textProp += ", , ";
								
				// getRGB of an opaque colour is FF followed by RRGGBB, so substring(2, 8) of the
				// hex string keeps RRGGBB, e.g. white FFFFFFFF gives FFFFFF.
				textProp += ", "+Integer.toHexString(tf.getTextArea().getForeground().getRGB()).toUpperCase().substring(2, 8);
				textProp += ", "+Integer.toHexString(tf.getTextArea().getBackground().getRGB()).toUpperCase().substring(2, 8);
				
				textProp += ", "+Integer.toHexString(tf.input.getForeground().getRGB()).toUpperCase().substring(2, 8);
				textProp += ", "+Integer.toHexString(tf.input.getBackground().getRGB()).toUpperCase().substring(2, 8);				
				
			}

			if (window.isMainChat()) {
				message.add(ClientMod.str.cm[31]);
				textProp += "screensize = "+(int)ClientMod.virtualBounds.getX()+", "+(int)ClientMod.virtualBounds.getY()+", "+
					(int)ClientMod.virtualBounds.getWidth()+", "+(int)ClientMod.virtualBounds.getHeight();
			}

			message.add(ClientModPrintf.format(ClientMod.str.cm[32], new String[] {"ClientMod.prop"}) );
			// The finished property line follows the cm[32] text that names ClientMod.prop.
			message.add(textProp);
		}
		else if (cmd0.startsWith("showconf"))
		{
			message.add(ClientMod.str.cm[34]);
			message.add(ClientMod.cfg.toString());
		}
		else if (cmd0.startsWith("showmem"))
		{
			message.add(ClientMod.str.cm[36]);
			NumberFormat nf = NumberFormat.getInstance(); // für Kommas
			nf.setMaximumFractionDigits(2);
			long totalMemory = Runtime.getRuntime().totalMemory();
			long freeMemory = Runtime.getRuntime().freeMemory();
			long maxMemory = Runtime.getRuntime().maxMemory();
			// Memory still obtainable is the unallocated heap up to the maximum plus the free
			// space inside it, e.g. max 256 MiB, total 64 MiB, free 16 MiB gives 208 MiB.
			long leftMemory = maxMemory-totalMemory+freeMemory;
			// Each line shows the byte count and the MiB value (divided by 1048576) with at most
			// two decimals in the locale's number format.
			message.add(ClientModPrintf.format(
				ClientMod.str.cm[37], new String[] { String.valueOf(totalMemory), nf.format(totalMemory / 1048576.0) }));
			message.add(ClientModPrintf.format(
				ClientMod.str.cm[38], new String[] { String.valueOf(freeMemory), nf.format(freeMemory / 1048576.0) }));
			message.add(ClientModPrintf.format(
				ClientMod.str.cm[39], new String[] { String.valueOf(maxMemory), nf.format(maxMemory / 1048576.0) }));
			message.add(ClientModPrintf.format(
				ClientMod.str.cm[40], new String[] { String.valueOf(leftMemory), nf.format(leftMemory / 1048576.0) }));				
		}
		else if (cmd0.startsWith("freemem"))
		{
			message.add(ClientMod.str.cm[35]);
			System.out.println("++ FreeMem:"+Client.appLoader.boardCache.getBoardCount());
			// The old cache gets its quit flag and its reference is dropped before gc, then a new
			// BoardCache replaces it; the two printed counts show before and after.
			Client.appLoader.boardCache.quit = true;
			Client.appLoader.boardCache = null;
			System.gc();
			Client.appLoader.boardCache = new BoardCache();
			System.out.println("++ FreeMem:"+Client.appLoader.boardCache.getBoardCount());
		}
		else
			message.add(ClientMod.str.cm[33]);

		
		// **** Ausgabe der Befehle ****
		try
		{
			// Each line is prefixed with a newline, the timestamp from localCmd.DateTime() and "++
			// "; any exception while writing is only logged.
			for(int i=0; i<message.size(); i++)
				window.getTextArea().appendText("\n"+ClientMod.master.localCmd.DateTime()+"++ "+(String)message.get(i));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
	}

	/** Local config command hook; nothing is handled here.
	 *  @return always false */
	public boolean lcCommand(String io, Data data, Client master)
	{
		return false;
	}
	
	public void runStartupCommands(Client master)
	{
		System.out.println("++ ClientModCommand: startup-commands");
		String param;
		// Tries startup_1 up to startup_MAXSTARTUPCOMMANDS in order, skipping unset numbers
		// without stopping.
		for (int i=1; i<=ClientMod.MAXSTARTUPCOMMANDS; i++)
		{
			param = new String("startup_"+i);
			if (ClientMod.cfg.isSetParameter(param, 0)) {
				String command = ClientMod.cfg.getParameter(param, 0); 
				System.out.println("++ ClientModCommand: "+command);
				// /mod lines run locally against the main collection panel, which must be a
				// ClientModCollectionPanel for the cast; all other lines go through
				// master.sendString.
				if (command.startsWith("/mod_") || command.startsWith("/mod-"))
					runCommand(ClientMod.cfg.getParameter(param, 0), (ClientModCollectionPanel)master.colFrame);
				else
					master.sendString(ClientMod.cfg.getParameter(param, 0));
			}
		}
		// setMaximizedBounds(null) restores the platform default for maximised frames; any
		// exception is logged and the message is still printed.
		if (SelfClient.frame != null && ClientMod.cfg.isSetOn("fullscreen")) {
			try {
				SelfClient.frame.setMaximizedBounds(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println("++ ClientModCommand: fullscreenmode enabled");
		}
	}

	/**
	 *  searches for variables in a command to replace them
	 */
	public String replaceVariables(String text, ClientModWindow window)
	{
		window.getTextArea().getSelectionFirstWord();
		if (window.isTell())
		{
			// In a tell the whole teller name is used; in a channel its first three characters are
			// dropped.
			text = text.replaceAll("\\$channel\\$", Matcher.quoteReplacement(window.getTellFrame().teller));
		}
		else if (window.isChannel())
		{
			text = text.replaceAll("\\$channel\\$", Matcher.quoteReplacement(window.getTellFrame().teller.substring(3)));
		}
		else
			text = text.replaceAll("\\$channel\\$", "");
		// replaceAll reads '$' and '\' in the replacement text as group syntax, so the names and
		// selection are quoted to be inserted as-is. $channel$ and $user$ are
		// case-sensitive; the rest use (?i:).
		text = text.replaceAll("\\$user\\$", Matcher.quoteReplacement(ClientMod.master.getName()));
		text = text.replaceAll("(?i:\\$selection\\$)", Matcher.quoteReplacement(ClientModTextArea.lastSelectionFirstWord));
		text = text.replaceAll("(?i:\\$sel\\$)", Matcher.quoteReplacement(ClientModTextArea.lastSelectionFirstWord));
		text = text.replaceAll("(?i:\\$selection100\\$)", Matcher.quoteReplacement(ClientModTextArea.lastSelection));
		text = text.replaceAll("(?i:\\$sel100\\$)", Matcher.quoteReplacement(ClientModTextArea.lastSelection));
		try  // $date$, $time$, $datetime$
		{
			Date date = new Date();
			// Each stored format has its first character and last two characters cut off before
			// use. All three formats are built before any replacement, so an exception from any of
			// them leaves $date$, $time$ and $datetime$ all unreplaced.
			SimpleDateFormat formatDate = new SimpleDateFormat(ClientMod.master.localCmd.fmtDate.substring(1, ClientMod.master.localCmd.fmtDate.length()-2));
			SimpleDateFormat formatTime = new SimpleDateFormat(ClientMod.master.localCmd.fmtTime.substring(1, ClientMod.master.localCmd.fmtTime.length()-2));
			SimpleDateFormat formatDateTime = new SimpleDateFormat(ClientMod.master.localCmd.fmtDateTime.substring(1, ClientMod.master.localCmd.fmtDateTime.length()-2));
			text = text.replaceAll("(?i:\\$date\\$)", formatDate.format(date));
			text = text.replaceAll("(?i:\\$time\\$)", formatTime.format(date));
			text = text.replaceAll("(?i:\\$datetime\\$)", formatDateTime.format(date));
		}
		catch (Exception ex) {  /* SimpleDateFormat may cause an error */  }
		return text;
	}	
}
