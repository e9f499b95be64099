package de.daltatra.client.games.boards;

import de.Settings;
import de.daltatra.client.base.Client;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.tool.OverlayTool;
import de.daltatra.client.tool.TradeAnswerTool;
import de.daltatra.client.util.TextRectangle;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.Properties;

public class SiedlerBaseBoard extends BaseGameBoard {

    public String pathAdd = "";
    public static final String[] grafikSetNames = {"","alternativ/","klassisch/"};
    public static final int[] kiSpeed={500,1000,250};
    
    public int zoom=0;
    int zoomStufen=4;
    /**
     * Percent per zoom level, where level 0 is unscaled. Row 0 scales all board geometry and row 1
     * only siedlungOff.
     */
    int zoomFaktoren[][]={
    	{100,80,65,50},
    	{100,80,75,65}
    };
    
    protected int Zeilen = 7;
    protected int Spalten = 7;

    static final int felddim[];
    static final int feldoffset[];
       
    int feldstart[] = { 600, 160};

    protected BufferedImage bgImg;
    protected int[] offset;
    
    protected int hafen[][];
    protected int hafenkante[][][];
    protected int raeuber[];
    int feldLimitKor[];
    protected int eckenkor[][][][];
    protected int kantenkor[][][][][];
    protected int landkor[][][][];
    int eckenOff[][];
    int kantenOff[][];
    int landOff[][];
    protected int zahlOff[][];
    protected int siedlungOff[][];
    protected int clickcor[][];
    protected int cor[][][];
    protected int kamelCor[][][];
    int hafencor[][][];
    protected int saebelcor[][][];
    int kuestenCor[][];

    protected boolean initialized;
    protected int sleeper;
    
    String[] shortCutText;
	Cursor boardCursor;
	
    class UserDisplay extends BaseGameBoard.UserDisplay implements ButtonListener {
       int dispCount=0;
       TextRectangle tr;
       TradeAnswerTool trAns;
       OverlayTool cardPlayed;
       int bubbleImage=-1;
       
       UserDisplay() {
    	   super();
    	   tr=new TextRectangle();
       }
   	public void setText(String text) {
		tr.setText(text);
		System.out.println("settext: dispcount "+dispCount);
		// Restarts the display counter at 40 each time a text is set.
		dispCount=40;
	}
	public void buttonPressed(BaseTool bt) {
	}
    }
    public Hashtable centerCor;
    public void initCenter() {
    	centerCor.put("1.3",new int[]{3,3});
    	centerCor.put("1.4",new int[]{3,3});
    	centerCor.put("41.3",new int[]{3,3});
    	centerCor.put("41.4",new int[]{3,3});
    	centerCor.put("42.3",new int[]{3,3});
    	centerCor.put("42.4",new int[]{3,3});
    	centerCor.put("16.3",new int[]{3,3});
    	centerCor.put("16.4",new int[]{3,3});
    	
    	centerCor.put("43.3",new int[]{4,4});
    	centerCor.put("43.4",new int[]{4,5});
    	centerCor.put("44.3",new int[]{4,4});
    	centerCor.put("44.4",new int[]{4,5});
    	
    	centerCor.put("50.3",new int[]{6,6});
    	centerCor.put("50.4",new int[]{6,6});
 
    	centerCor.put("45.3",new int[]{3,6});
    	centerCor.put("45.4",new int[]{4,5});
    	
    	centerCor.put("46.3",new int[]{3,5});
    	centerCor.put("46.4",new int[]{4,6});

    	centerCor.put("47.3",new int[]{4,5});
    	centerCor.put("47.4",new int[]{4,5});
    	
    	centerCor.put("48.3",new int[]{4,5});
    	centerCor.put("48.4",new int[]{5,5});

    	centerCor.put("49.3",new int[]{5,6});
    	centerCor.put("49.4",new int[]{5,6});

    	centerCor.put("51.3",new int[]{4,6});
    	centerCor.put("51.4",new int[]{5,6});
    	
    	centerCor.put("52.3",new int[]{4,4});
    	centerCor.put("52.4",new int[]{4,5});

    	centerCor.put("53.3",new int[]{4,5});
    	centerCor.put("53.4",new int[]{5,5});

    	centerCor.put("54.3",new int[]{4,6});
    	centerCor.put("54.4",new int[]{5,6});
    }
    /**
     * Level 0 of cor, hafencor, saebelcor and of every *Off array, and level 2 of kamelCor, must
     * be filled before this runs; the other levels are derived from them.
     */
    public void initkor(int z, int s) {

    	initCenter();
    	feldLimitKor=new int[2];
    	// Same bottom margin of 118 that getScreenCenter subtracts from the height.
    	feldLimitKor[1]=myHeight()-118;
    	eckenkor = new int[zoomStufen][2*z+2][s + 1][2];
    	kantenkor = new int[zoomStufen][2*z+1][s + 1][3][2];
    	landkor = new int[zoomStufen][z][s][2];
    	hafen = new int[2*z+2][s+1];
    	hafenkante=new int[2*z+1][s+1][3];
        // Felder berechnen
        for (int i = 0; i < Zeilen; i++) {
            // Loops run over Zeilen and Spalten while the arrays are sized from z and s, so
            // callers must pass z >= Zeilen and s >= Spalten.
            for (int j = 0; j < Spalten; j++) {
                if(i%2==0) {
                    // Element 1 becomes the screen x and element 0 the screen y (see getMarker).
                    // For odd i, (i-1)/2 equals i/2, so odd rows differ only by feldoffset.
                    landkor[0][i][j][1] = feldstart[1] + felddim[1] * (i / 2);
                    landkor[0][i][j][0] = feldstart[0] - (i / 2) * felddim[0] - felddim[0] * j;
                } else {
                    landkor[0][i][j][1] = feldstart[1] + feldoffset[1] + felddim[1] * (i / 2);
                    landkor[0][i][j][0] = feldstart[0] - ((i-1) / 2) * felddim[0] - feldoffset[0] - felddim[0] * j;                	
                }
            }
        }
        // Linien und Punkte berechnen
        for (int i = 0; i <= Zeilen; i++) {
        	
            // j starts at -1 and is stored at j+1, so column 0 holds the points left of the first
            // field and each row needs s+1 slots.
            for (int j = -1; j < Spalten; j++) {
            	
                if (i%2 == 0) {
                    // gerade Zeilen
                	eckenkor[0][2 * i][j + 1][1] = feldstart[1] + felddim[1] * (i / 2) + eckenOff[0][0];
                	eckenkor[0][2 * i][j + 1][0] = feldstart[0] - (i / 2) * felddim[0] - felddim[0] * (j - 1) + eckenOff[0][1] - felddim[0];

                    eckenkor[0][2 * i + 1][j + 1][1] = feldstart[1] + felddim[1] * (i / 2) + eckenOff[0][2];
                    eckenkor[0][2 * i + 1][j + 1][0] = feldstart[0] - (i / 2) * felddim[0] - felddim[0] * (j - 1) - felddim[0] + eckenOff[0][3];

                    kantenkor[0][2*i][j+1][2][1] = feldstart[1] + felddim[1] * (i / 2) + kantenOff[0][0];
                    kantenkor[0][2*i][j+1][2][0] = feldstart[0] - (i / 2) * felddim[0] - felddim[0] * (j - 1) + kantenOff[0][1] - felddim[0];

                    kantenkor[0][2*i][j+1][1][1] = feldstart[1] + felddim[1] * (i / 2) + kantenOff[0][2];
                    kantenkor[0][2*i][j+1][1][0] = feldstart[0] - (i / 2) * felddim[0] - felddim[0] * (j - 1) + kantenOff[0][3] - felddim[0];

                    // Edges with slot 0 exist only below a real row; for i == Zeilen, index 2*i+1
                    // would be past the 2*z+1 rows of kantenkor.
                    if (i<Zeilen) {                    	
	                    kantenkor[0][2 * i + 1][j + 1][0][1] = feldstart[1] + felddim[1] * (i / 2) + kantenOff[0][4];
	                    kantenkor[0][2 * i + 1][j + 1][0][0] = feldstart[0] - (i / 2) * felddim[0] - felddim[0] * (j - 1) - felddim[0] + kantenOff[0][5];
                    }

                } else if (i%2 == 1) {
                    // ungerade Zeilen
                	eckenkor[0][2 * i][j + 1][1] = feldstart[1] + feldoffset[1] + felddim[1] * (i / 2) + eckenOff[0][0];
                	eckenkor[0][2 * i][j + 1][0] = feldstart[0] - ((i-1) / 2) * felddim[0] - feldoffset[0] - felddim[0] * (j - 1) + eckenOff[0][1] - felddim[0];

                    eckenkor[0][2 * i + 1][j + 1][1] = feldstart[1] + feldoffset[1] + felddim[1] * (i / 2) + eckenOff[0][2];
                    eckenkor[0][2 * i + 1][j + 1][0] = feldstart[0] - ((i-1) / 2) * felddim[0] - feldoffset[0] - felddim[0] * (j - 1) - felddim[0] + eckenOff[0][3];

                    kantenkor[0][2*i][j+1][2][1] = feldstart[1] + feldoffset[1] + felddim[1] * (i / 2) + kantenOff[0][0];
                    kantenkor[0][2*i][j+1][2][0] = feldstart[0] - ((i-1) / 2) * felddim[0] - feldoffset[0] - felddim[0] * (j - 1) - felddim[0] +kantenOff[0][1];

                    kantenkor[0][2*i][j+1][1][1] = feldstart[1] + feldoffset[1] + felddim[1] * (i / 2) + kantenOff[0][2];
                    kantenkor[0][2*i][j+1][1][0] = feldstart[0] - ((i-1) / 2) * felddim[0] - feldoffset[0] - felddim[0] * (j - 1) - felddim[0] + kantenOff[0][3];

                    if (i<Zeilen) {                    	
		                kantenkor[0][2 * i + 1][j + 1][0][1] = feldstart[1] + feldoffset[1] + felddim[1] * (i / 2) + kantenOff[0][4];
		                kantenkor[0][2 * i + 1][j + 1][0][0] = feldstart[0] - ((i-1) / 2) * felddim[0] - feldoffset[0] - felddim[0] * (j - 1) - felddim[0] + kantenOff[0][5];
                    }
                }               

            }
        }        
        int i,j,k,l,l2;
        // Koordinaten für die weiteren Zoomstufen skalieren
        for (k=1;k<zoomStufen;k++) {
            // landkor
	        for (i = 0; i < Zeilen; i++) {
	            for (j = 0; j < Spalten; j++) {
	            	for(l=0;l<landkor[0][i][j].length;l++) {
	            		// Multiplying before dividing keeps integer precision. For example,
	            		// 600*80/100 = 480.
	            		landkor[k][i][j][l]=landkor[0][i][j][l]*zoomFaktoren[0][k]/100;
	            	}            	            	
	            }
	        }
	        // eckenkor
	        for (i = 0; i < eckenkor[0].length; i++) {
	            for (j = 0; j < eckenkor[0][i].length; j++) {
	            	for(l=0;l<eckenkor[0][i][j].length;l++) {
	            		eckenkor[k][i][j][l]=eckenkor[0][i][j][l]*zoomFaktoren[0][k]/100;
	            	}            	            	
	            }
	        }
	        // kantenkor
	        for (i = 0; i < kantenkor[0].length; i++) {
	            for (j = 0; j < kantenkor[0][i].length; j++) {
	            	for(l=0;l<kantenkor[0][i][j].length;l++) {
	            		for(l2=0;l2<kantenkor[0][i][j][l].length;l2++) {
	            			kantenkor[k][i][j][l][l2]=kantenkor[0][i][j][l][l2]*zoomFaktoren[0][k]/100;
	            		}
	            	}            	            	
	            }
	        }
	        // offsets
	        eckenOff[k]=new int[eckenOff[0].length];
	        kantenOff[k]=new int[kantenOff[0].length];
	        landOff[k]=new int[landOff[0].length];
	        zahlOff[k]=new int[zahlOff[0].length];
	        clickcor[k]=new int[clickcor[0].length];
	        kuestenCor[k]=new int[kuestenCor[0].length];
	        siedlungOff[k]=new int[siedlungOff[0].length];
            for(l=0;l<eckenOff[0].length;l++) {
            	eckenOff[k][l]=eckenOff[0][l]*zoomFaktoren[0][k]/100;
            }
            for(l=0;l<kantenOff[0].length;l++) {
            	kantenOff[k][l]=kantenOff[0][l]*zoomFaktoren[0][k]/100;
            }
            for(l=0;l<landOff[0].length;l++) {
            	landOff[k][l]=landOff[0][l]*zoomFaktoren[0][k]/100;
            }
            for(l=0;l<zahlOff[0].length;l++) {
            	zahlOff[k][l]=zahlOff[0][l]*zoomFaktoren[0][k]/100;
            }
            for(l=0;l<siedlungOff[0].length;l++) {
            	// Settlement offsets use row 1 of zoomFaktoren, so at level 2 they shrink to 75%
            	// instead of the 65% used for everything else.
            	siedlungOff[k][l]=siedlungOff[0][l]*zoomFaktoren[1][k]/100;
            }
            for(l=0;l<clickcor[0].length;l++) {
            	clickcor[k][l]=clickcor[0][l]*zoomFaktoren[0][k]/100;
            }
            for(l=0;l<kuestenCor[0].length;l++) {
            	kuestenCor[k][l]=kuestenCor[0][l]*zoomFaktoren[0][k]/100;
            }
            // cor
	        cor[k]=new int[cor[0].length][];
	        for(i=0;i<cor[0].length;i++) {
	        	cor[k][i]=new int[cor[0][i].length];
	        	for(j=0;j<cor[0][i].length;j++) {
	        		cor[k][i][j]=cor[0][i][j]*zoomFaktoren[0][k]/100;
	        	}
	        }
            // Häfen  
	        hafencor[k]=new int[hafencor[0].length][];
	        for(i=0;i<hafencor[0].length;i++) {
	        	hafencor[k][i]=new int[hafencor[0][i].length];
	        	for(j=0;j<hafencor[0][i].length;j++) {
	        		hafencor[k][i][j]=hafencor[0][i][j]*zoomFaktoren[0][k]/100;
	        	}
	        }
            // Säbel  
	        saebelcor[k]=new int[saebelcor[0].length][];
	        for(i=0;i<saebelcor[0].length;i++) {
	        	saebelcor[k][i]=new int[saebelcor[0][i].length];
	        	for(j=0;j<saebelcor[0][i].length;j++) {
	        		saebelcor[k][i][j]=saebelcor[0][i][j]*zoomFaktoren[0][k]/100;
	        	}
	        } 
	   }
	   for(k=0;k<zoomStufen;k++) {
		   // Kamel: Basis ist Zoomstufe 2
		   if (k!=2)
			for(l=0;l<kamelCor[0].length;l++) {
				for(l2=0;l2<kamelCor[0][l].length;l2++) {
					// Camel coordinates are entered at zoom level 2, not level 0, so every other
					// level is scaled by the ratio to that level's factor. For example, 130 at
					// level 2 becomes 130*100/65 = 200 at level 0.
					kamelCor[k][l][l2]=kamelCor[2][l][l2]*zoomFaktoren[0][k]/zoomFaktoren[0][2];
				}
			}
	   }
    }


    @Override
    public Point getMarker(String name){
		// Names look like "ecke-3-4": the character after the prefix is skipped, and the numbers
		// sit around the last '-'. A name with no numbers, or one that fails to parse, resolves to
		// index 0,0.
		if (name.startsWith("ecke")) {
			int x=0,y=0;
			try {
				if(name.length()>5) {
					x=Integer.parseInt(name.substring(5,name.lastIndexOf('-')));
					y=Integer.parseInt(name.substring(name.lastIndexOf('-')+1));
				}
			} catch (Exception e) { x=0; }
			return new Point(offset[0]+eckenkor[zoom][x][y][1],offset[1]+eckenkor[zoom][x][y][0]);
		} else if (name.startsWith("kante")) {
			int x=0,y=0,z=0;
			try {
				if(name.length()>6) {
					x=Integer.parseInt(name.substring(6,name.indexOf('-')));
					y=Integer.parseInt(name.substring(name.indexOf('-')+1,name.lastIndexOf('-')));
					z=Integer.parseInt(name.substring(name.lastIndexOf('-')+1));
				}
			} catch (Exception e) { x=0;y=0;z=2; }
			return new Point(offset[0]+kantenkor[zoom][x][y][z][1],offset[1]+kantenkor[zoom][x][y][z][0]);
		} else if (name.startsWith("feld")) {
			int x=0,y=0;
			try {
				if(name.length()>5) {
					x=Integer.parseInt(name.substring(5,name.lastIndexOf('-')));
					y=Integer.parseInt(name.substring(name.lastIndexOf('-')+1));
				}
			} catch (Exception e) { x=0;y=0; }			
			return new Point(offset[0]+landkor[zoom][x][y][1]+zahlOff[zoom][0],offset[1]+landkor[zoom][x][y][0]+zahlOff[zoom][1]);
		} else if (name.startsWith("raeuber")) {
			// Reads the robber's field from raeuber and uses entries 22 and 23 of zahlOff, so
			// zahlOff needs at least 24 entries per level.
			return new Point(offset[0]+landkor[zoom][raeuber[0]][raeuber[1]][1]+zahlOff[zoom][22],offset[1]+landkor[zoom][raeuber[0]][raeuber[1]][0]+zahlOff[zoom][23]);
		} else return null;
	}

    @Override
    public void changedSettings(Properties settings) {
        int grafikSet=0;
        try {
        	// A missing or non-numeric "grafik" value, or one outside grafikSetNames, is caught,
        	// and pathAdd keeps its previous value.
        	grafikSet=Integer.parseInt(settings.getProperty("grafik"));
            pathAdd=grafikSetNames[grafikSet];
	        if (initialized)
	                getSetImg(pathAdd);        		
        } catch (Exception e) {
        	grafikSet=0;
        }
        try {
            // The water animation setting is read only in KI mode outside the browser; otherwise
            // it is forced off.
            if (Settings.kiMode&&!Settings.browserMode)
            	hasWaterAni = Integer.parseInt(settings.getProperty("waterAni"));
            else hasWaterAni=0;
        } catch (Exception e) {
        	hasWaterAni = 0;
        }
        if (initialized&&hasWaterAni==1) {
        	getAnimImg();
        }
        try {
        	if (Settings.kiMode) {
        		int speed=Integer.parseInt(settings.getProperty("speed"));
        		// The speed setting is an index into kiSpeed; a missing value throws
        		// NumberFormatException, which is only printed.
        		Client.master.sendString("/setkisleep "+kiSpeed[speed]);
        	}
        } catch (NumberFormatException e) { e.printStackTrace(); }
        bgImg=null;
        if (initialized)
        fillRect();
        super.changedSettings(settings);
        // Set after the superclass has processed the settings.
        sleeper=3;
    }

    /**
     * Every display whose spielernr equals p receives the text, and sc indexes shortCutText.
     */
    public void setShortCut(int p,int sc) {
		for (int i=0;i<users.length;i++) {
			if((users[i]!=null)&&(((UserDisplay)users[i]).spielernr==p)) {
				((UserDisplay)users[i]).setText(shortCutText[sc]);
			}
		} 
    }
    @Override
    public Cursor getCursor() { return boardCursor; }
    @Override
    public void setCursor(Cursor c) { boardCursor=c; master.changeCursor(boardCursor); }
    
    
    /**
     * A higher zoom index means a smaller factor. "zoom-m" stays available until the last level,
     * and "zoom" stays available above level 0.
     */
    public void setZoom() {
    	if  (zoom<zoomStufen-1) {
    		master.buttonBar.enable("zoom-m");
    	} else master.buttonBar.disable("zoom-m");
    	if  (zoom>0) {
    		master.buttonBar.enable("zoom");
    	} else master.buttonBar.disable("zoom");   
    }
    public int[] getScreenCenter() {
    	int[] ret=new int[2];
    	// Width is paired with felddim[1] and height with felddim[0], matching the swapped element
    	// order of the coordinate arrays.
    	ret[0]=(myWidth()/2)-(felddim[1]/2*zoomFaktoren[0][zoom])/100;
    	ret[1]=((myHeight()-118)/2)-(felddim[0]/2*zoomFaktoren[0][zoom])/100;
    	return ret;
    }   
    public boolean inCenterRect(int cor[]) {
    	// The comparisons are strict, so a point lying exactly on a limit counts as outside.
    	int[] limits = { 155, myWidth()-155, 40, myHeight()-158 }; // { minx, maxx, miny, maxy }
		int xy[]=getOutOfBoundsCor(cor[0],cor[1]);
		xy[1]+=offset[0];xy[0]+=offset[1];
		if (xy[1]>limits[0]&&xy[1]<limits[1]&&xy[0]>limits[2]&&xy[0]<limits[3]) return true;
		return false;    	
    }
    /**
     * Same formula as landkor level 0 scaled to the current zoom, but computed directly, so it
     * also works for row and column indexes outside the arrays. For in-range indexes it equals
     * landkor[zoom][i][j].
     */
    public int[] getOutOfBoundsCor(int i, int j) {
    	int ret[]=new int[2];
        if(i%2==0) {
            ret[1] = (feldstart[1] + felddim[1] * (i / 2))*zoomFaktoren[0][zoom]/100;
            ret[0] = (feldstart[0] - (i / 2) * felddim[0] - felddim[0] * j)*zoomFaktoren[0][zoom]/100;
        } else {
            ret[1] = (feldstart[1] + feldoffset[1] + felddim[1] * (i / 2))*zoomFaktoren[0][zoom]/100;
            ret[0] = (feldstart[0] - ((i-1) / 2) * felddim[0] - feldoffset[0] - felddim[0] * j)*zoomFaktoren[0][zoom]/100;                	
        }
        return ret;
    }
}
