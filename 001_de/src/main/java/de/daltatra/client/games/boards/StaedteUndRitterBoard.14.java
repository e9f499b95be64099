package de.daltatra.client.games.boards;

import de.IntVector;
import de.daltatra.client.base.ClientPanel;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.events.OverlayListener;
import de.daltatra.client.events.TradeListener;
import de.daltatra.client.events.UserClickListener;
import de.daltatra.client.tool.ImageButtonTool;
import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;

public class StaedteUndRitterBoard extends SiedlerBaseBoard implements
                               ClientPanel, Runnable,
                               ButtonListener, TradeListener,
                               DialogListener, UserClickListener,
                               OverlayListener {

    Image[][] zahlGrauImg = new Image[zoomStufen][];
    Image[][] kanalImg = new Image[zoomStufen][];
	public String[] fortschrittText;
    Graphics backG;
    Image[][] ritterImg;

	// 0-3 Metropole blau,gelb,rot,weiss, 4 Barbarenschiff, 5 Krone, 6 Stadtmauer,
	// 7-10 Händler blau,gelb,rot,weiss
    public Image[][] surImg;
    public Image[] fortschrittImg;
    Image[] userStatusImg;
    Color backC;
    Image[][] verLImg;
    ImageButtonTool[] ausbau;
    int seT;
    IntVector handkarten;
    int skPointer;
    boolean case101;
    int[] metropolenbes;

    public String[] helpTexte;

    @Override
    public void paint(Graphics g) {
		backG = master.getOffScreenGraphics();
		backG.setClip(0,0,myWidth(),myHeight());
		backG.setColor(backC);
		// Nothing is drawn until the background image exists.
		if(bgImg == null) return;
		backG.drawImage(bgImg,0,0,null);
		// Disposal and lastPaintTime happen only inside this branch.
		if(initialized && case101) {
			paintPreField(backG);
			paintField(backG);
			paintPostField(backG);
			paintFigs(backG);
			paintRaeuber(backG);
			if(hasKamele()) paintKamele(backG);
			backG.drawImage(menuImg[0],menuXY[0],menuXY[1],null);
			backG.drawImage(menuImg[0],menuXY[0]+60,menuXY[1],null);
			// Tiles the menu background in 60 px steps across the width menuXY[6].
			for(int w = 0;w < menuXY[6];w+=60) {
				backG.drawImage(menuImg[0],menuXY[2]+w,menuXY[1],null);
			}
			backG.drawImage(menuImg[1],menuXY[0]+4,menuXY[1]-25,null);
            backG.setColor(new Color(0x593d15));
            backG.drawLine(menuXY[2], menuXY[1], menuXY[2], menuXY[1] + 120);
            backG.setFont(ImageStore.info14Font);
			String nameStr = (!isKI() && iAmId != -1) ? (helpTexte[4] + " " + (iAmId+1)) : spielerName[0];
			// An id of -1 uses colour 0.
			int nameId = iAmId == -1 ? 0 : iAmId;
			if (nameId >= 0) {
                int xs = drawSizedBorderdString(backG,farben[nameId],Color.black,nameStr,menuXY[0]+62,menuXY[1]-3,100,true);
                if (iAmPlaying && sblink) backG.drawImage(userStatusImg[5],xs-17,menuXY[1]-19,13,19,null);
			} else {
				backG.setColor(farben[nameId]);
			    backG.drawString(nameStr,menuXY[0]+62-backG.getFontMetrics().stringWidth(nameStr)/2,menuXY[1]-4);
			}
            for (int i = 0; i < skSize; i++) {
                backG.drawImage(menuImg[2], menuXY[2] + skRest + 46 + i * 114, menuXY[3] + 16, null);  // Hintergrund der Kartenplätze
            }
			if(iAmId > -1) {
				for(int i = 0;i < 3;i++) {
					// The crown is drawn from zoom level 0 whatever the current zoom.
					if(metropolenbes[i] == iAmId) backG.drawImage(surImg[0][5],ausbau[i].x-2,ausbau[i].y-16,null);
				}
				backG.setColor(Color.black);
				backG.setFont(ImageStore.infoFont);
				if(handkarten.size() > 0) {
					// Clamp the scroll start so the skSize-slot window never runs past the last
					// card. For example, 7 cards, skSize 5 and skPointer 4 gives 2, showing cards
					// 2 to 6.
					if(skPointer > handkarten.size() - skSize) skPointer = handkarten.size() -skSize;
					// With fewer cards than slots, the line above goes negative, so this resets
					// the start to 0.
					if(handkarten.size() < skSize) skPointer = 0;
					for(int i = skPointer;i < skPointer+skSize;i++) {
						if(i < handkarten.size()) {
							// Cards are placed by their offset from skPointer, so the first
							// visible card fills slot 0.
							backG.drawImage(fortschrittImg[handkarten.elementAt(i)],menuXY[2]+skRest+46+(i-skPointer)*114,menuXY[3]+16,null);
							backG.drawString(fortschrittText[handkarten.elementAt(i)],menuXY[2]+skRest+99+(i-skPointer)*114-backG.getFontMetrics().stringWidth(fortschrittText[handkarten.elementAt(i)])/2,menuXY[3]+36);
						}
					}
				}
			}
			if(seX > 0 && iAmPlaying) {
				backG.setColor(Color.black);
                // The index depends on seT. seT 4 gives 28+iAmId, and seT 3 gives 16+iAmId. Other
                // seT values move it by a further 12 per step.
                backG.drawImage(bauwerkImg[zoom][20+iAmId+8-12*(4-seT)],seX-20,seY-20,null);
			}
			paintAni(backG);
			backG.dispose();
			lastPaintTime = System.currentTimeMillis();
        }
	}

	@Override
	public void paintAni(Graphics backG) {
		if(currentAni[0] > -1) {
            // Frame 11 is the last frame; it is also the resting frame drawn below.
            if(pa > 11) pa = 11;
			backG.drawImage(w_ani[currentAni[0]][pa],wkor[0]-3+w_ani_cor[19][0],wkor[1]+w_ani_cor[19][1]+1,null);
			backG.drawImage(w_ani[6+currentAni[1]][pa],wkor[0]+26+w_ani_cor[19][0],wkor[1]+w_ani_cor[19][1]+7,null);
			backG.drawImage(w_ani[12+currentAni[2]][pa],wkor[0]+14+w_ani_cor[19][0],wkor[1]+w_ani_cor[19][1]-24,null);
        } else {
	        if(phase > 1) {
 				// The first two dice are skipped when 0, but the third is always drawn. This means
 				// wuerfelz[2] must be at least 1 once phase exceeds 1.
 				if(wuerfelz[0] > 0) backG.drawImage(w_ani[wuerfelz[0]-1][11],wkor[0]-3+w_ani_cor[19][0],wkor[1]+w_ani_cor[19][1]+1,null);
				if(wuerfelz[1] > 0) backG.drawImage(w_ani[6+wuerfelz[1]-1][11],wkor[0]+26+w_ani_cor[19][0],wkor[1]+w_ani_cor[19][1]+7,null);
				backG.drawImage(w_ani[12+wuerfelz[2]-1][11],wkor[0]+14+w_ani_cor[19][0],wkor[1]+w_ani_cor[19][1]-24,null);
			}
        }
        if(animation == 1) drawAnim(backG);
    }

	@Override
	public void playSound(int clip) {
		// Clip numbers map onto several sound sets. Below 18 goes to the base set, 18-24 to
		// surSounds 0-6, and 25-26 to verLSounds 0-1. Clips from 27 up go to extraCatanSounds from
		// 0, so clip 26 plays verLSounds 1.
		if(clip < 18) super.playSound(clip);
		else if(clip < 25) ImageStore.playClip("surSounds",clip-18);
		else if(clip < 27) ImageStore.playClip("verLSounds",clip-25);
		else ImageStore.playClip("extraCatanSounds",clip-27);
	}

    public void scaleSuRPics(MediaTracker tracker) {
	    scaleSuRPics(tracker, false);
    }

    public void scaleSuRPics(MediaTracker tracker, boolean resized) {
	    // Level 0 holds the loaded originals, and each further level is scaled from them. A zoom
	    // factor is a percentage, so an 80 px image at 150 becomes 120 px.
	    for(int i = 1;i<zoomStufen;i++) {
	    	// When resized is true, only ritterImg and surImg are rescaled. This matches the sets
	    	// reloaded in getSetImg; kanalImg, zahlGrauImg and verLImg keep their existing scaled
	    	// levels.
	    	if(!resized) {
		        try {
		        	kanalImg[i] = new Image[kanalImg[0].length];
		        	for(int j = 0;j < kanalImg[i].length;j++) {
		        		kanalImg[i][j] = getScaledInstance(kanalImg[0][j],kanalImg[0][j].getWidth(null)*zoomFaktoren[0][i]/100,kanalImg[0][j].getHeight(null)*zoomFaktoren[0][i]/100);
		        		tracker.addImage(kanalImg[i][j],5);
					}
		        	zahlGrauImg[i] = new Image[zahlGrauImg[0].length];
		        	for(int j = 0;j < zahlGrauImg[i].length;j++) {
		        		zahlGrauImg[i][j] = getScaledInstance(zahlGrauImg[0][j],zahlGrauImg[0][j].getWidth(null)*zoomFaktoren[0][i]/100,zahlGrauImg[0][j].getHeight(null)*zoomFaktoren[0][i]/100);
		        		tracker.addImage(zahlGrauImg[i][j],5);
					}
		        	verLImg[i] = new Image[verLImg[0].length];
		        	for(int j = 0;j < verLImg[i].length;j++) {
		        		verLImg[i][j] = getScaledInstance(verLImg[0][j],verLImg[0][j].getWidth(null)*zoomFaktoren[0][i]/100,verLImg[0][j].getHeight(null)*zoomFaktoren[0][i]/100);
		        		tracker.addImage(verLImg[i][j],5);
					}
		        } catch(Exception ex) { ex.printStackTrace(); }
	    	}
	        try {
	        	ritterImg[i] = new Image[ritterImg[0].length];
	        	for(int j = 0;j < ritterImg[i].length;j++) {
	        		ritterImg[i][j] = getScaledInstance(ritterImg[0][j],ritterImg[0][j].getWidth(null)*zoomFaktoren[0][i]/100,ritterImg[0][j].getHeight(null)*zoomFaktoren[0][i]/100);
	        		tracker.addImage(ritterImg[i][j],5);
				}
	        	surImg[i] = new Image[surImg[0].length];
	        	for(int j = 0;j < surImg[i].length;j++) {
	        		// Entries 0 to 6 scale with zoomFaktoren row 1. Entries 7 and above (the
	        		// Händler images) use row 0 like the other sets.
	        		surImg[i][j] = getScaledInstance(surImg[0][j],surImg[0][j].getWidth(null)*zoomFaktoren[j > 6 ? 0 : 1][i]/100,surImg[0][j].getHeight(null)*zoomFaktoren[j > 6 ? 0 : 1][i]/100);
	        		tracker.addImage(surImg[i][j],5);
				}
	        } catch(RuntimeException e) {
	            e.printStackTrace();
	        }
	    }
    }

    @Override
    public void getSetImg(String pathAdd) {
    	getSetImg(pathAdd, true);
    }

	public void getSetImg(String pathAdd, boolean s) {
		// Passing false skips the base class image sets and reloads only the sets below.
		if(s) super.getSetImg(pathAdd);
		String path;
    	path = "siedlerNeuPics/Spielsteine/";
    	String[] surNames = {"Cow_Blau-Metropole.png","Cow_Gelb-Metropole.png","Cow_Rot-Metropole.png","Cow_Weiss-Metropole.png","Cow_Barbarenschiff.png","krone.gif,G","Cow_Stadtmauer.png","Cow_Blau-Haendler.png","Cow_Gelb-Haendler.png","Cow_Rot-Haendler.png","Cow_Weiss-Haendler.png",};
		surImg[0] = ImageStore.readImageSet("sur" + pathAdd,path + pathAdd,surNames);
		path = "siedlerNeuPics/Ritter/";
		String[] ritterNames = {"Cow_Blau-Ritter_1er.png","Cow_Blau-Ritter-aktiv_1er.png","Cow_Blau-Ritter_2er.png","Cow_Blau-Ritter-aktiv_2er.png","Cow_Blau-Ritter_3er.png","Cow_Blau-Ritter-aktiv_3er.png","Cow_Gelb-Ritter_1er.png","Cow_Gelb-Ritter-aktiv_1er.png","Cow_Gelb-Ritter_2er.png","Cow_Gelb-Ritter-aktiv_2er.png","Cow_Gelb-Ritter_3er.png","Cow_Gelb-Ritter-aktiv_3er.png","Cow_Rot-Ritter_1er.png","Cow_Rot-Ritter-aktiv_1er.png","Cow_Rot-Ritter_2er.png","Cow_Rot-Ritter-aktiv_2er.png","Cow_Rot-Ritter_3er.png","Cow_Rot-Ritter-aktiv_3er.png","Cow_Weiss-Ritter_1er.png","Cow_Weiss-Ritter-aktiv_1er.png","Cow_Weiss-Ritter_2er.png","Cow_Weiss-Ritter-aktiv_2er.png","Cow_Weiss-Ritter_3er.png","Cow_Weiss-Ritter-aktiv_3er.png"};
		ritterImg[0] = ImageStore.readImageSet("ritter" + pathAdd,path + pathAdd,ritterNames);
		MediaTracker tracker = new MediaTracker(this);
		scaleSuRPics(tracker, true);
	}

    // Bildschirmposition eines benannten Markers ("kartenN", "wuerfel...")
    @Override
    public Point getMarker(String name) {
        // A "karten" marker suffix is a card-slot index, and a missing or non-numeric suffix means
        // slot 0. The x value is the slot's left edge plus 57, half of the 114 px slot width.
        if(name.startsWith("karten")) {
            int i = 0;
            try {
                if(name.length() > 6) i = Integer.parseInt(name.substring(6));
            } catch(Exception e) {
                i = 0;
            }
            return new Point(menuXY[2]+skRest+46+i*114+57,menuXY[3]+16);
        } else if(name.startsWith("wuerfel")) {
            if(name.startsWith("wuerfelB"))
                return new Point(wkor[0]+14+w_ani_cor[19][0]+60,wkor[1]+w_ani_cor[19][1]-24+30);
            else
                return new Point(wkor[0]+12+w_ani_cor[19][0]+60,wkor[1]+w_ani_cor[19][1]+64);
        } else
            return super.getMarker(name);
    }

}
