/*
 * Shows the player's campaign progress as a table and launches the campaign's next scenario. The
 * constructor registers a hidden NewPlayerTool with MenuBoard.master and makes this screen its
 * message listener. setTheFields creates the table from "table_" keys, and start fills it from the
 * player data. When the campaign is finished or a scenario was unlocked, start also calls addTool.
 * PLAYCAMPAIGN finds the first incomplete campaign row and resolves its game through getSpiel and
 * its co-players through getSpieler. It then passes them on through the session keys
 * "spielParameter0" to "spielParameter3" and sets "startGame".
 */
package de.daltatra.client.board;

import de.daltatra.client.board.menucomponents.SpielerData;
import de.daltatra.client.board.menucomponents.TableComponent;
import de.daltatra.client.events.MessageListener;
import de.daltatra.client.tool.NewPlayerTool;
import de.daltatra.client.util.CodedInputStream;

import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class MenuKampagnenUebersicht extends MenuDialogInputer implements MessageListener {

	private static final long serialVersionUID = 5020304255809589845L;

	NewPlayerTool tt = new NewPlayerTool(50,100,250,160);
	
	public MenuKampagnenUebersicht() {
		tt.construct(MenuBoard.master);
		tt.setActive(false);
		tt.setMessageListener(this);
		MenuBoard.master.to.addTool(tt);
	}
	
	public void buttonExecute(Object[] buttonDef, int toggle) {
		
		
		String b = (String) buttonDef[2];
		
		if (b.equalsIgnoreCase("PLAYCAMPAIGN")) {
			SpielerData sp = (SpielerData) session.get("spielerData");
			

			// Math.random() is below 1, so the id ranges from 0 to 16777214 (4096*4096 is
			// 16777216, minus 1 gives 16777215, and the cast truncates).
			sp.currentKampagneSpielId = (int) (Math.random()*(4096*4096-1));
			SpielerData.save(sp);
			Properties p = getActualSzenario(sp);

		//game				
		int spiel = Integer.parseInt(p.getProperty("Spiel"));	
		// Co-players are separated by "|". For example, "Jean|Louis" yields two names to look up.
		String [] mitspieler = p.getProperty("Mitspieler").split("\\|");
			
		String fnam = "";
		String snam = "";
			
			// Names that getSpieler cannot match are skipped, so the two strings list only the
			// players that were found, in the same order.
			for (int i = 0;i<mitspieler.length;i++) {
				String [] bl = getSpieler(mitspieler[i]);
				
				if (bl!=null) {
					fnam = fnam +"|"+ bl[1];
					snam = snam +"|"+ bl[0];
				}
			}
			
		// Parameter mitgeben:
			session.put("spielParameter", "true");
			// Index 2 of getSpiel's result is the third comma field of the scenario line. getSpiel
			// returns null for an unknown id, which makes this line throw.
			session.put("spielParameter0", getSpiel(spiel)[2]);
			// Each append adds a leading "|", which substring(1) removes. For example, "|a|b"
			// becomes "a|b". At least one co-player must have matched, because substring(1) on an
			// empty string throws.
			session.put("spielParameter1", fnam.substring(1));
			session.put("spielParameter2", snam.substring(1));
			session.put("spielParameter3", p.getProperty("Options"));
			session.put("startGame","go");
			weiterGehts = true;
		}
		

		super.buttonExecute(buttonDef, toggle);

	}

	
	public void sendMessage(String toName,String toText, String dummy, int dumint) {
		
		System.err.println("Message: "+toName);
	}
	
	TableComponent tc;
	
	@SuppressWarnings("unchecked")
	Vector tab;
	
	
	public void start() {


		DecimalFormat df = new DecimalFormat("#0.000");

		tab = getKampagnenTab();

		tc.setTable(tab,18);
		

		String [] tableHead = ((prop.getProperty("headlineKampagne", ""))).split(",");
		tc.setHead(tableHead);
		

		SpielerData sp = (SpielerData) session.get("spielerData");
		// The finished score is formatted with "#0.000", so 12.5 shows as "12.500".
		if (sp.kampagneBeendet()) {
			prop.setProperty("score", df.format(sp.valueKampagne(sp.aktuelleKampagne)));
			addTool(sp.aktuelleKampagne);
		
		} else {
		
			// The unlock notice is removed from the session after it is shown, so it appears only
			// once.
			String frei = session.getProperty("freigeschaltetesSzenario");
			if (frei!=null) {
				prop.remove("freigeschaltet");
				prop.setProperty("freigeschaltet",frei);
				addTool(0);
				session.remove("freigeschaltetesSzenario");
			}
		
		}
	
	}
	
	/**
	 * Loads each character file from the fixed list into one shared Properties and returns {Name,
	 * Filename} for the first whose Name contains the search text, ignoring case. It returns null
	 * if nothing matches or an I/O error occurs. Because the Properties is reused, keys a later
	 * file lacks keep the earlier file's values.
	 */
	public static String [] getSpieler(String name) {
		
		try {

			new File("KI/Chars");
			String [] list = new String[] {"0-Candamir.txt","1-Jean.txt","2-Hildergard.txt","3-Vincent.txt","4-Siegfried.txt","5-Marianne.txt","6-William.txt","7-Louis.txt"};
			
			
			Properties ch = new Properties();
			
			for (int i = 0;i<list.length;i++){ 
				
				if (!list[i].contains("CVS")) {

					InputStream fp = new CodedInputStream("KI/Chars/"+list[i]);
					ch.load(fp);					
					
					fp.close();
					if (ch.getProperty("Name").toLowerCase().contains(name.toLowerCase())) {
						
						return new String [] {ch.getProperty("Name"),ch.getProperty("Filename")};
					}
				}
			}
			
			

			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Scans szenarien.txt for lines of the form "name=id,a,b,..." and returns the first line whose
	 * trimmed id matches. For example, "Insel=3,a,b" with id 3 gives {"3","Insel","b","a"}. It
	 * returns null on no match or any error.
	 */
	public static String [] getSpiel(int id) {
		

		try (BufferedReader br = new BufferedReader(new InputStreamReader(new CodedInputStream(MenuBoard.dataPath+"script/szenarien.txt")))) {
			
			String line = "";
			while ((line = br.readLine())!=null) {
				if (line.contains("=")) {
			
					String [] li = line.split("="); 
					String [] bi = li[1].split(",");
					if ((id+"").equals(bi[0].trim())) 
						return new String[] {bi[0],li[0],bi[2],bi[1]};		
			}

				}

			br.close();

			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return null;
		
		
	}

	public int setTheFields() {

		int i = super.setTheFields();

		Enumeration e = prop.keys();

		while (e.hasMoreElements()) {

			String fk = (String) e.nextElement();

			if (fk.toLowerCase().startsWith("table_")) {

				String fieldDef = prop.getProperty(fk);
				StringTokenizer stw = new StringTokenizer(fieldDef, ",");

				String name = stw.nextToken();

				 tc = new TableComponent();

				fieldComponents[i] = tc;
				fieldComponents[i].setName(name);

				int x = Integer.parseInt(stw.nextToken());
				int y = Integer.parseInt(stw.nextToken());
				int w = Integer.parseInt(stw.nextToken());
				int h = Integer.parseInt(stw.nextToken());
				fieldComponents[i].setPlace(new Rectangle(x, y, w, h));

				tc.setTable(new Vector(),18);
				// This empty table and fixed head are placeholders until start loads the rows and
				// the "headlineKampagne" head.
				tc.setHead(new String[] { "Szenario", "Punkte","Spieler", "Punkte", "Spieler", "Punkte", "Spieler", "Punkte", "Versuche", "Ergebnis"});

				add(fieldComponents[i++]);

			}

		}

		return i;

	}
	
	
	public void toolSelect(String head, String text) {
		// Both answers return to MenuKampagneAuswahl, but only "ja" first clears and saves the
		// current campaign.
		if (head.equalsIgnoreCase("kampagne")) {
		if (text.equalsIgnoreCase("ja")) {
			SpielerData sp = (SpielerData) session.get("spielerData");
			sp.clearKampagne(sp.aktuelleKampagne);
			SpielerData.save(sp);
			setReturn("MenuKampagneAuswahl");
		} else {
			setReturn("MenuKampagneAuswahl");
		}		
		}
		
	}
	
	

	
	public Vector getKampagnenTab() {
 
		Vector ret = new Vector();
		
		SpielerData sp = (SpielerData) session.get("spielerData");
		return sp.getKampagnenTab();

		
	}

	
	/**
	 * completeRow is tried with rows 1, 2, 3 and so on until it returns null. kPC is incremented
	 * after each call, so the decrement lands on the first incomplete row. For example, if rows 1
	 * and 2 are complete, kPC ends at 4 and becomes 3.
	 */
	public static Properties getActualSzenario(SpielerData sp) {

		int kampagne = sp.aktuelleKampagne;
		
		int kPC = 1;
		String [] entry = null;
		
			// advance to the first row that is not yet complete
			while ((entry = sp.completeRow(kampagne,kPC++))!=null) {
			}
		
		kPC--;
		return sp.getKampagneProperties(kampagne,kPC);
	}
	
	

}
