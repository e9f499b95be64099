/*
 * Shows a map of nineteen countries with a marker for each city, and lets the user hover over and
 * click those markers. setCities parses the city list into parallel per-country arrays and picks
 * each country's capital. paint, mouseMove and mouseDown all place a city the same way: slot via
 * verteilung, coordinates from cC scaled to two thirds, then offset by (12, 35). mouseMove updates
 * a hover bubble, and mouseDown sends the clicked city's id to the server. construct loads the
 * images, so it must run before paint.
 */
package de.daltatra.client.tool;

import de.Data;
import de.daltatra.client.base.Client;
import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.util.StringTokenizer;

public class KartenTool extends DialogTool {

	/**
	 * Sizes every per-country array; setCities drops any city whose id / 1000 is 19 or more.
	 */
	static final int ANZ_LAND = 19;

	/**
	 * Maps the i-th city of a country to one of its 11 coordinate slots in cC, so cities 0, 1 and
	 * 2 land at slots 5, 4 and 8; with 11 entries a country holds at most 11 cities.
	 */
	int[] verteilung = { 5, 4, 8, 3, 9, 6, 2, 7, 1, 0, 10};
	
	/**
	 * One row per country holding 11 (x, y) pairs in full-size map pixels; each reader scales a
	 * value by /3*2 with integer division first, e.g. 389 becomes 129 and then 258.
	 */
	int[][] cC = {
		{389,215,313,218,270,230,348,235,391,243,304,241,291,262,333,261,365,272,284,294,320,290},
		{322,68 ,295,86 ,330,91 ,361,108,271,107,308,111,336,128,367,150,300,144,323,183,371,185},
		{183,36 ,221,64 ,182,74 ,219,98 ,225,130,177,110,116,116,169,138,214,159,139,131,250,148},
		{278,161,180,173,234,181,283,189,248,207,201,196,162,207,204,226,205,265,172,245,170,288},
		{133,149,145,172,102,165,119,182,132,200,95 ,193,108,210,59 ,223,86 ,229,62 ,246,89 ,260},
		{129,227,147,248,114,254,133,272,100,280,61 ,285,115,303,74 ,313,80 ,341,106,328,107,354},
		{132,312,177,313,151,324,182,331,126,339,156,344,170,363,148,379,122,366,114,386,77 ,383},
		{185,377,206,395,139,403,177,404,206,415,152,418,180,433,138,444,162,464,122,466,130,490},
		{244,425,285,431,324,440,295,453,247,443,214,451,265,467,196,475,233,478,314,474,265,489},
		{242,260,230,288,256,308,216,319,283,330,245,349,210,365,249,382,290,367,297,394,335,407},
		{324,450,300,445,314,400,324,450,300,445,314,400,324,450,300,445,314,400,324,450,300,445},
		{344,491,350,471,364,473,354,480,360,470,354,480,344,485,360,485,344,490,354,470,360,475},
		{63, 36 ,81, 64 ,72, 74 ,79, 98 ,85, 130,87, 110,116,116,169,138,214,159,139,131,250,148},
		{43, 56 ,81, 64 ,72, 74 ,79, 98 ,85, 130,47, 160,116,116,169,138,214,159,139,131,250,148},
		{43, 56 ,81, 64 ,72, 74 ,79, 98 ,85, 130,74, 387,116,116,169,138,214,159,139,131,250,148},
		{43, 56 ,81, 64 ,72, 74 ,79, 98 ,85, 130,104,464,116,116,169,138,214,159,139,131,250,148},
		{43, 56 ,81, 64 ,72, 74 ,79, 98 ,85, 130,370,320,116,116,169,138,214,159,139,131,250,148},
		{43, 56 ,81, 64 ,72, 74 ,79, 98 ,85, 130,360,120,116,116,169,138,214,159,139,131,250,148},
		{43, 56 ,81, 64 ,72, 74 ,79, 98 ,85, 130,365,190,116,116,169,138,214,159,139,131,250,148},
	};
	
	/**
	 * Parallel arrays indexed [country][city in arrival order], filled by setCities; anzCities
	 * tells how many slots of each row are valid.
	 */
	String[][] cities;
	/**
	 * Index of each country's most populous city, which is drawn with the larger marker.
	 */
	int[] hauptStadt;
	int[] anzCities;
	int[][] einwohner;
	int[][] premium;
	int[][] modi;
	int[][] ids;
	
	Font descFont = new Font("TimesRoman",Font.PLAIN,10);
	
	/**
	 * -1 in both means no marker is under the mouse; mouseMove compares them with their previous
	 * values.
	 */
	int selectedCity = -1;
	int selectedPLZ = -1;
	
	/**
	 * Index 0 is the map, 1 the capital marker, 2 the village marker, and 3 and 4 overlays chosen
	 * by mode bits.
	 */
	Image[] kImg;
		
	public KartenTool(Image[] totalImg, int x, int y){
		super(x,y,325,402);

		cities = new String[ANZ_LAND][11];
		hauptStadt = new int[ANZ_LAND];
		anzCities = new int[ANZ_LAND];
		einwohner = new int[ANZ_LAND][11];
		premium = new int[ANZ_LAND][11];
		modi = new int[ANZ_LAND][11];
		ids = new int[ANZ_LAND][11];
		
		setHeadLine("Die Länder Cataniens", true);
	}

	public void construct( Client master){
		super.construct(master);
		String[] kartenS = new String[]{ "karte.jpg", "stadt.gif", "dorf.gif", "hauptstadt.gif", "schoenstestadt.gif" };
		kImg = ImageStore.readImageSet("kartenTool", "kartenPics/", kartenS);
	}
	
	/**
	 * Draws white text with a one-pixel black outline by first drawing it in black at all eight
	 * neighbouring offsets.
	 */
	public void drawBString(Graphics g, String t, int x, int y){
		g.setColor(Color.black);
		g.drawString(t, x-1, y-1);
		g.drawString(t, x-1, y);
		g.drawString(t, x-1, y+1);
		g.drawString(t, x+1, y-1);
		g.drawString(t, x+1, y);
		g.drawString(t, x+1, y+1);
		g.drawString(t, x, y-1);
		g.drawString(t, x, y+1);
		g.setColor(Color.white);
		g.drawString(t, x, y);
	}
	
	/**
	 * Each entry is "name,id,population,mode,premium"; the country is id / 1000, so id 3017 goes
	 * to the next free slot of country 3. Resetting anzCities first makes a call replace the
	 * previous list instead of adding to it.
	 */
	public void setCities(String[] ci){
		for(int i = 0; i < ANZ_LAND; i++){
			anzCities[i] = 0;
		}

		for(int i = 0; i < ci.length; i++)
		{
			System.err.println("-- "+ci[i]);
			StringTokenizer st = new StringTokenizer(ci[i], ",");
			String name = st.nextToken();
			int id = Integer.parseInt(st.nextToken());
			int anz = Integer.parseInt(st.nextToken());
			int mod = Integer.parseInt(st.nextToken());
			int anzPremium = Integer.parseInt(st.nextToken());
			int sid = id / 1000;
			if(sid < ANZ_LAND) {
				cities[sid][anzCities[sid]] = name;
				einwohner[sid][anzCities[sid]] = anz;
				ids[sid][anzCities[sid]] = id;
				modi[sid][anzCities[sid]] = mod;
				premium[sid][anzCities[sid]] = anzPremium;
				anzCities[sid]++;
			}
		}
		
		// The capital is the first city with the strictly highest population, so on a tie the
		// earlier one wins; a country without cities keeps its previous capital index.
		for(int i = 0; i < ANZ_LAND; i++){
			int hi = -1; int be = -1;
			for(int j = 0; j < anzCities[i]; j++){
				if(einwohner[i][j] > hi){
					hi = einwohner[i][j];
					be = j;
				}
			}
			if(be > -1) hauptStadt[i] = be;
		}
	}
	
	public void mouseDown(int mx, int my) {
		super.mouseDown(mx,my);
		int x = 0, y = 0;
		int sId = -1;
		for(int s = 0; s < ANZ_LAND; s++ ){
			for(int i = 0; i < anzCities[s]; i++){
				// A hit lies within 17 px horizontally and 12 px vertically of the scaled city
				// point, offset by (12, 35) where the map image is drawn.
				int cx = (cC[s][verteilung[i]*2]/3*2);
				int cy = (cC[s][verteilung[i]*2+1]/3*2);
				if((hauptStadt[s] == i)){
					if(mx>x+12+cx-17 && mx<x+12+cx+17){
						if(my>y+35+cy-12 && my<y+35+cy+12){
							sId = ids[s][i];
							break;
						}
					}
				}
				else{
					if(mx>x+12+cx-17 && mx<x+12+cx+17){
						if(my>y+35+cy-12 && my<y+35+cy+12){
							sId = ids[s][i];
							break;
						}
					}
				}
			}
		}
		// Message type 911 carries the clicked city's full id, not its slot index.
		if(sId != -1){
			Data dat = master.makeData(911);
			dat.v.addElement(new Integer( sId ));
			master.sendDataObject(dat);
		}
	}

	/**
	 * Returns false when the hovered city is unchanged; otherwise it hides the bubble when nothing
	 * is hovered, or shows "name (premium/population)", e.g. "Name (3/120)".
	 */
	public boolean mouseMove(int mx, int my) {
		int x = 0, y = 0;
		int oldPLZ = selectedPLZ;
		int oldCity = selectedCity;
		selectedCity = -1;
		selectedPLZ = -1;
		for(int s = 0; s < ANZ_LAND; s++ ){
			for(int i = 0; i < anzCities[s]; i++){
				int cx = (cC[s][verteilung[i]*2]/3*2);
				int cy = (cC[s][verteilung[i]*2+1]/3*2);
				if((hauptStadt[s] == i)){
					if(mx>x+12+cx-17 && mx<x+12+cx+17){
						if(my>y+35+cy-12 && my<y+35+cy+12){
							selectedPLZ = s;
							selectedCity = i;
							break;
						}
					}
				}
				else{
					if(mx>x+12+cx-17 && mx<x+12+cx+17){
						if(my>y+35+cy-12 && my<y+35+cy+12){
							selectedPLZ = s;
							selectedCity = i;
							break;
						}
					}
				}
			}
		}
		if(oldPLZ == selectedPLZ && oldCity == selectedCity) return false;
		if(selectedPLZ == -1){
			Tools.setBubble(null, getScreenPos().x + mx, getScreenPos().y + my);
		}
		else {
			String str = cities[selectedPLZ][selectedCity] + " (" + premium[selectedPLZ][selectedCity] + "/" + einwohner[selectedPLZ][selectedCity] + ")";
			Tools.setBubble(new String[] { str }, getScreenPos().x + mx, getScreenPos().y + my);
		}
		return true;
	}
	
	public void paint(Graphics g){
		int x = 0, y = 0;
		// The map comes first, then super.paint, then the markers, so the markers lie on top.
		g.drawImage(kImg[0], x+12, y+35, null);
		super.paint(g);
		g.setFont(descFont);
		for(int s = 0; s < ANZ_LAND; s++ ){
			for(int i = 0; i < anzCities[s]; i++){
				int cx = (cC[s][verteilung[i]*2]/3*2);
				int cy = (cC[s][verteilung[i]*2+1]/3*2);
				int mod = modi[s][i];
				if((hauptStadt[s] == i)){
					g.drawImage(kImg[1], x+12+cx-16, y+35+cy-11, null);
				}
				else{
					g.drawImage(kImg[2], x+12+cx-8, y+35+cy-7, null);
				}
				// Mode bits 0x01 and 0x02 draw their overlays at the same spot, so when both are
				// set the 0x02 image covers the 0x01 one.
				if( ( mod & 0x01 ) == 0x01 )
					g.drawImage(kImg[4], x+12+cx-10, y+35+cy-20, null);
				if( ( mod & 0x02 ) == 0x02 )
					g.drawImage(kImg[3], x+12+cx-10, y+35+cy-20, null);
			}
		}
	}

}
