/*
 * Loads floor, house and object images lazily by index from the current media directory and caches
 * them. Each load blocks on tracker ID 88 until that single image is ready. getInfoFile parses
 * info.txt into house and object tables and three 16×16 grids. getObject relies on objCount from
 * getInfoFile and returns null until that has run. A language change reruns localInit through the
 * MediaAppender.
 */
package de.daltatra.client.boards;

import de.daltatra.client.Client;
import de.daltatra.client.media.MediaAppender;
import de.daltatra.client.media.MediaConsumer;
import de.daltatra.client.media.MediaStreamReader;
import de.daltatra.client.util.BlackFilter;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.io.InputStream;
import java.net.URL;
import java.util.StringTokenizer;


public class TerrainImages implements MediaConsumer {
	Client master;
	MediaTracker mt;
	protected MediaAppender loc;

	/**
	 * Each array holds indexes 0 to 254.
	 */
	Image floor[]=new Image[255];
	Image dfloor[]=new Image[255];
	Image house[]=new Image[255];
	Image object[]=new Image[255];
	int objCount=0;
	int houseCount=0;
	int houseInfo[][]=new int[255][7];
	int objectInfo[][]=new int[256][7];
	int objectMatrix[][]=new int[16][16];
	boolean floorMatrix[][]=new boolean[16][16];
	public boolean transitionTable[]=new boolean[256];
	public TerrainImages(Client ma) {
		master=ma;
		mt=new MediaTracker(ma);
		loc=master.fac.newMediaAppender(this);
		languageChanged();
	}

	public String getConsumerName() {
		return "NewCity";
	}

	public void languageChanged() {
		if(loc.chooseLanguage())
			localInit();
	}

	protected boolean localInit() {
		return true;
	}

	public void getInfoFile(int nr) {
		String z[]=MediaStreamReader.getTxtFile(loc.getGlobalDir(),
				"info.txt");
		// mode counts "-----" separators: 1 holds houses, 2 objects, 3 the object matrix, 4 the
		// floor matrix and 5 the transition table. Rows are counted from the line after the last
		// separator.
		int mode=0;
		int start=0;
		// sections are separated by "-----" lines
		for(int i=0;i<z.length;i++) {
			if(z[i].startsWith("-----")) {
				mode++;
				start=i+1;
			}
			if(mode==1) {
				StringTokenizer st = new StringTokenizer(z[i],",");
				// Lines with too few tokens are skipped but still use up a row index.
				if (st.countTokens()>=7) {
					for (int j=0; j<7;j++)
						houseInfo[i-start][j]=Integer.parseInt(st.nextToken().trim());
					houseCount++;
				}
			}
			if(mode==2) {
				StringTokenizer st = new StringTokenizer(z[i],",");
				if (st.countTokens()>=7) {
					for (int j=0; j<7;j++)
						objectInfo[i-start][j]=Integer.parseInt(st.nextToken().trim());
					// objCount is the last valid row plus one, not the number of rows parsed.
					objCount=i-start+1;
				}
			}
			if(mode==3) {
				StringTokenizer st = new StringTokenizer(z[i],",");
				if (st.countTokens()>=16) {
					for (int j=0; j<16;j++)
						objectMatrix[i-start][j]=Integer.parseInt(st.nextToken().trim());
				}
			}
			if(mode==4) {
				StringTokenizer st = new StringTokenizer(z[i],",");
				if (st.countTokens()>=16) {
					for (int j=0; j<16;j++)
						floorMatrix[i-start][j]=Integer.parseInt(st.nextToken().trim())==0;
				}
			}
			if(mode==5) {
				StringTokenizer st = new StringTokenizer(z[i],",");
				if (st.countTokens()>=16) {
					for (int j=0; j<16;j++)
						transitionTable[j*16+(i-start)]= (1 == Integer.parseInt(st.nextToken().trim()));
				}
			}
		}
	}

	public Image getFloor(int i) {
		if (floor[i]!=null) return floor[i];

		floor[i]=loc.getImage((i)+".gif");

		mt.addImage(floor[i],88);
		try {
			mt.checkID(88,true);
			mt.waitForID(88);
		}
		catch (Exception e) {}
		mt.removeImage(floor[i]);


		return floor[i];
	}

	/**
	 * Returns null until getFloor has loaded tile i; the darkened copy is built once and then
	 * cached.
	 */
	public Image getDarkFloor(int i) {
		if (floor[i]!=null) {
			if (dfloor[i]==null) {
				ImageFilter colorfilter= new BlackFilter(80);
				dfloor[i]=master.createImage(new FilteredImageSource(floor[i].getSource(), colorfilter));
			}
		}
		return dfloor[i];
	}

	public Image getHouse(int i) {
		if (house[i]!=null) return house[i];

		house[i]=loc.getImage("nhaus"+(i)+".gif");

		mt.addImage(house[i],88);
		try {
			mt.checkID(88,true);
			mt.waitForID(88);
		}
		catch (Exception e) {}
		mt.removeImage(house[i]);

		return house[i];
	}

	public Image getObject(int i) {
		if (i >= objCount) return null;
		if (object[i]!=null) return object[i];

		// In applet mode, opening the gif URL on the code base tests whether it exists; any
		// failure switches to the png name.
		if(!Client.standAlone) {
			// probe for the gif on the server, fall back to png
			try {
				URL url=new URL(master.med.getCodeBase(),
					loc.getGlobalDir()+"/nobj"+(i)+".gif");
				InputStream is=url.openStream();
				is.close();
				object[i]=loc.getImage("nobj"+(i)+".gif");
			}
			catch (Exception e) {
				object[i]=loc.getImage("nobj"+(i)+".png");
			}
		}
		else {
			object[i]=loc.getImage("nobj"+(i)+".gif");
			if(object[i]==null)
				object[i]=loc.getImage("nobj"+(i)+".png");
		}


		mt.addImage(object[i],88);
		try {
			mt.checkID(88,true);
			mt.waitForID(88);
		}
		catch (Exception e) {}
		mt.removeImage(object[i]);

		return object[i];
	}
}
