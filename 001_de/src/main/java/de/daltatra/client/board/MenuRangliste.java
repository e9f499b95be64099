/*
 * Builds the player ranking. recalcRang loads every saved player from "save" and "save/ki", sorts
 * them, numbers their positions from 1 and saves each one again. getRankingTab turns that list
 * into table rows. start shows the rows under the head from "headlineRangliste", in a table that
 * setTheFields creates from "table_" keys.
 */
package de.daltatra.client.board;

import de.daltatra.client.board.menucomponents.SpielerData;
import de.daltatra.client.board.menucomponents.TableComponent;

import java.awt.Rectangle;
import java.io.File;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class MenuRangliste extends Inputer {

	@SuppressWarnings("unchecked")
	Vector tab;
	
	TableComponent tc;
	
	public void start() {

		tab = getRankingTab();
		tc.setTable(tab);

		String [] tableHead = ((prop.getProperty("headlineRangliste", ""))).split(",");
		tc.setHead(tableHead);
		
	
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

				tc.setTable(new Vector());
				String [] tableHead = ((prop.getProperty("headlineRangliste", ""))).split(",");
				tc.setHead(tableHead);

				add(fieldComponents[i++]);

			}

		}

		return i;

	}


	/**
	 * This rewrites every player's save file with its new position each time it runs. Both
	 * directories must exist, because File.list returns null otherwise.
	 */
	public static Vector<SpielerData> recalcRang() {
		Vector<SpielerData> v = new Vector<SpielerData>();
		
		String [] list = new File(MenuBoard.dataPath+"save").list();
		for (int i = 0; i < list.length; i++)
			if (!list[i].contains("CVS")&&!list[i].equals("ki")) {
				
				// The last four characters of the file name are dropped to get the load name.
				// Files that fail to load (null) are left out of the ranking.
				SpielerData sp = SpielerData.load(list[i].substring(0, list[i].length()-4));
				if (sp!=null)
					v.add(sp);
				
		}
		list = new File(MenuBoard.dataPath+"save/ki").list();
		for (int i = 0; i < list.length; i++) {

			if (!list[i].contains("CVS")&&!list[i].equals("ki")) {
				
				SpielerData sp = SpielerData.loadKi(list[i].substring(0, list[i].length()-4));
				if (sp!=null)
					v.add(sp);
				
			}
		}
		
		// The order comes from SpielerData's own Comparable implementation. Positions are then
		// assigned 1, 2, 3 in that order.
		Collections.sort(v);
		
		int c = 1;
		for (SpielerData dat : v) {
			dat.position = c++;
			SpielerData.save(dat);
		}
		
		
		return v;
		
	}
	
	
	public Vector getRankingTab() {
		Vector<SpielerData> v = recalcRang();

		DecimalFormat df = new DecimalFormat("#0.000");
		Vector ret = new Vector();
		try {
			for (SpielerData sp : v) {

				// Each row holds the position with a dot, the name, the average points per game as
				// "#0.000" (0.000 when no games were played), the wins and the games played.
				String [] entry = new String[] {sp.position+".",sp.name,df.format(((sp.anzSpiele==0)?0D:(sp.punktzahl/sp.anzSpiele))),sp.anzGewonnen+"",sp.anzSpiele+""};
				ret.add(entry);
			}

				return ret;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}
}
