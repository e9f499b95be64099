/*
 * Draws a game board for one viewer and turns that viewer's mouse clicks into game actions, using
 * layout arrays, images and game state inherited from AlhambraBoard. Input reaches mouseDown and
 * mouseDrag as raw coordinates: master.to sees them first, then master.convert maps them into
 * board space, and a chain of hit tests chosen by phase, seat and open windows either changes
 * local view state or calls sendAction/sendKauf. paint reads that same state (phase, openPlayer,
 * selected, the scroll starts and the positions of the two movable windows) to redraw everything
 * into master's off-screen graphics, with buildUpField drawing the tiles of the shown player's
 * field. Many fields are packed ints whose bit fields are split the same way in both input and
 * drawing code.
 */
package de.daltatra.client.boards.games;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Board variant that doubles the inherited base layout in its constructor and then draws and
 * hit-tests at that doubled size.
 */
public class AlhambraBoard1 extends AlhambraBoard {

	/**
	 * Shared bold font; paint sets it again before each text block because buildUpField and colour
	 * changes alter the graphics state in between.
	 */
	Font defaultFont = new Font("Helvetica", Font.BOLD, 24);

	
	// Basisdaten:
	int[][] feldkantenXY={{-5,0},{0,70},{70,0},{0,-5}};
	/**
	 * feldkantenXY gives the offset of each of the four tile edges (index 0 to 3) at zoom 75, and
	 * feldkantenWH the width and height of an edge image for even and odd edge indices;
	 * buildUpField scales both by zoomFaktor/75.
	 */
	int[][] feldkantenWH={{9,75},{75,9}};
	/**
	 * Seven fonts from 18 pt down to 12 pt; buildUpField picks one from the current zoomFaktor.
	 */
	Font[] feldFont = new Font[7];
	
	public AlhambraBoard1() {
		picsDir="3/";
		
		feldFont[0] = new Font("Helvetica", Font.BOLD, 18);
		feldFont[1] = new Font("Helvetica", Font.BOLD, 17);
		feldFont[2] = new Font("Helvetica", Font.BOLD, 16);
		feldFont[3] = new Font("Helvetica", Font.BOLD, 15);
		feldFont[4] = new Font("Helvetica", Font.BOLD, 14);
		feldFont[5] = new Font("Helvetica", Font.BOLD, 13);
		feldFont[6] = new Font("Helvetica", Font.BOLD, 12);
		
	    // Every inherited layout array is scaled by 2 once, here, so this constructor must run
	    // only once per instance. The loop bounds match the length of each array that holds
	    // coordinates.
	    for (int i=0;i<4;i++) {
	      geldPfeileXY[i]*=2;randXY[i]*=2;bauhofXY[i]*=2;reserverXY[i]*=2;fensterXY[i]*=2;rfensterXY[i]*=2;dirkXY[i]*=2;wertungXY[i]*=2;
	    }
	    for (int i=0;i<8;i++) feldXY[i]*=2;
	    for (int i=0;i<6;i++) {
	      geldoffenXY[i]*=2;geldXY[i]*=2;gekaufteXY[i]*=2;reserePfeileXY[i]*=2;
	    }
	    for (int i=0;i<2;i++) {
	      nameXY[i]*=2;phasenXY[i]*=2;startXY[i]*=2;
	    }
	    // Only the first two rows of kantenWH are scaled, while kantenXY rows 2 and 3 are also
	    // covered by the kantenXY[2+i] step.
	    for (int j=0;j<2;j++) 
	      for (int i=0;i<2;i++) {
	        kantenXY[i][j]*=2;kantenWH[i][j]*=2;
	        kantenXY[2+i][j]*=2;
	      } 
	    // 75 is the unzoomed tile size in pixels, the value that feldkanten* and the font choice
	    // in buildUpField treat as scale 1.
	    zoomFaktor=75;
	}

	/**
	 * Returns true only for mode 3.
	 */
	public boolean hasMode(int mo) {
		if (mo==3) return true;
		else return false;
	}
	
	/**
	 * Always returns false, so a mouse release never consumes the event.
	 */
	public boolean mouseUp(Event ev, int x, int y) {
		x=master.convert(x);y=master.convert(y);	
		return false;
	}

	public boolean mouseDrag(Event ev, int x, int y) {

		// master.to gets the raw, unconverted coordinates first; a true result ends handling
		// before either window can move.
		if (master.to.mouseDrag(x,y)) {repaint();return true;}
			
			
		x=master.convert(x);y=master.convert(y);	
		// A non-negative ceOffX means mouseDown grabbed the title bar of the action window. The
		// window keeps the grab offset under the pointer, and pointer positions outside x 13..1200
		// and y 0..760 are ignored, which keeps the window on the board.
		if (ceOffX>-1 && x>13 && x<1200 && y>0 && y< 760 ) {
			ceX=x-ceOffX;
			ceY=y-ceOffY;
			repaint();
		}
		// Same drag rule for the reserve window, which uses reOffX/reOffY. mouseDown clears the
		// other offset when it starts a grab, so only one window moves at a time.
		if (reOffX>-1 && x>13 && x<1200 && y>0 && y< 760 ) {
			reX=x-reOffX;
			reY=y-reOffY;
			repaint();
		}

		return false;
	}
	
	public boolean mouseDown(Event ev, int x, int y) {
		System.out.println("clicked"+x+" "+y+" in phase"+phase+" as "+iAmId+"while");			

        // The raw coordinates go to master.to before the right-button check and before conversion,
        // so it also sees right-clicks.
        if (master.to.mouseDown(x,y)) {repaint();return true;}

		// A click with the meta flag (right button in AWT) does nothing else.
		if (ev.metaDown()) return false;
		x=master.convert(x);y=master.convert(y);	
		
		// Reserve Fenster!
		if (reserverAktive) {
			// Close box in the reserve window's top-right 35 by 35 px corner. It is offered under
			// the same condition that paint uses to draw it, so during the viewer's own phases 6
			// to 8 the window cannot be closed from here.
			if (x>reX+rfensterXY[2]-35 && x<reX+rfensterXY[2] && y>reY && y<reY+35 
			    && (!iAmPlaying || openPlayer!=iAmId || phase<=5 ||phase>=9) ) {
				reserverAktive=false;
				master.repaint();
				return false;
			}
			// Left scroll arrow; reserveStart is the first of the three visible reserve slots and
			// stops at 0.
			if (x>reX+reserePfeileXY[0] && x<reX+reserePfeileXY[0]+reserePfeileXY[4]
			    && y>reY+reserePfeileXY[1] && y<reY+reserePfeileXY[1]+reserePfeileXY[5]
			    && reserveStart>0) {
				reserveStart--;
				master.repaint();
				return false;
			}
			// Right scroll arrow; three slots are visible, so the last start is size-3. With 5
			// entries reserveStart can reach 2 and show entries 2, 3 and 4. In a two-player game
			// seat 2 scrolls through the dirk vector, as paint shows it.
			if (x>reX+reserePfeileXY[0]+reserePfeileXY[2] && x<reX+reserePfeileXY[0]+reserePfeileXY[2]+reserePfeileXY[4]
			    && y>reY+reserePfeileXY[1] && y<reY+reserePfeileXY[1]+reserePfeileXY[5] ) {
				if (openPlayer==2 && anzMitSpieler==2) {
				    if (reserveStart<dirk.size()-3) {
						reserveStart++;
						master.repaint();
						return false;
					}
				} else {
					if (reserveStart<reserve[openPlayer].size()-3) {
						System.out.println("ziedrin II");
						reserveStart++;
						master.repaint();
						return false;
					}
				}	
			}
			// A click in the top 60 px of the window starts a drag and cancels any grab on the
			// action window.
			if (x>reX && x<reX+rfensterXY[2]  && y>reY && y<reY+60) {
				reOffX=x-reX;
				reOffY=y-reY;
				ceOffX=-1;
				return false;
			}
			// Any other click inside or outside the reserve window ends the reserve drag grab.
			reOffX=-1;
		}
		// Confirm button of the phase-0 start overlay. Only a seated viewer (iAmId > -1) sends the
		// action, but local_ok is set either way so the overlay also closes for a spectator.
		if (phase==0 && x>722 && y>184 && x<754 && y<216) {
			if (iAmId>-1) sendAction(0,0);
			local_ok=true;
			master.repaint();
			return false;
		}
		
		// Confirm button of the phase-9 scoring overlay. Its right edge depends on the number of
		// columns, which paint also raises from 2 to 3 in two-player games.
		if (phase==9) {
			int aMS=anzMitSpieler;
			if (anzMitSpieler==2) aMS=3;
			if (x>120+(aMS+1)*wertungXY[2]-35 && y>156 && x<120+(aMS+1)*wertungXY[2] && y<188) {
				if (iAmId>-1) sendAction(9,0);
				local_ok=true;
				master.repaint();
				return false;
			}
		}
		
		if (openPlayer==iAmId) {
			// Phase 19 uses the same window and layout as phase 5, but lists neuende[iAmId] and
			// does not require iAmPlaying.
			if (phase==19 && neuende[iAmId].size()>0) {
				// Title bar, 40 px high, grabs the window for dragging.
				if (x>ceX && x<ceX+gekaufteXY[2] && y>ceY && y<ceY+40) {
					ceOffX=x-ceX;
					ceOffY=y-ceY;
					reOffX=-1;
					return false;
				}
				
				ceOffX=-1;
				// Tiles sit in a two-column grid at a 110 px pitch with 100 px cells: column i%2,
				// row i/2, so tile 3 is in column 1, row 1. A second click on the selected tile
				// clears the selection.
				for (int i=0;i<neuende[iAmId].size();i++) {
					if (x>ceX+gekaufteXY[4]+110*(i%2) && x<ceX+gekaufteXY[4]+(i%2)*110+100
					    && y>ceY+gekaufteXY[4]+110*(i/2) && y<ceY+gekaufteXY[4]+110*(i/2)+100) {
						if (selected==i)  selected=-1;
						else selected=i;
						master.repaint();return false;
					}
				}
				if (selected>-1) {
					// With a tile selected, the button to the right of the grid sends target -1,
					// and in two-player games the button below it sends -2.
					if (x>ceX+gekaufteXY[4]+210 && x<ceX+gekaufteXY[4]+210+100
					    && y>ceY+gekaufteXY[5] && y<ceY+gekaufteXY[5]+100 ) {
						sendAction(phase,selected,-1);
						return false;
					}
					if (anzMitSpieler==2 && x>ceX+gekaufteXY[4]+210 && x<ceX+gekaufteXY[4]+210+100
					    && y>ceY+gekaufteXY[5]+110 && y<ceY+gekaufteXY[5]+210 ) {
						sendAction(phase,selected,-2);
						return false;
					}
					// Any other click left of x 992 counts as a board click. getFXY gives the
					// field cell and it is packed as x<<10|y, so cell {101, 99} is sent as
					// 101*1024+99 = 103523.
					if (x<992) {
						int[] kxy=getFXY(x,y);
						System.out.println(" x"+kxy[0]+" y"+kxy[1]);
						sendAction(phase,selected,(kxy[0]<<10)|kxy[1]);
						return false;
					}			        
				}
				
			}
			
			if (iAmPlaying) {
			    // rotieren und anlegen:
			    if (phase==1 || phase==4) {
					// Phases 1 and 4 show the three-choice window; its 60 px title bar starts a
					// drag.
					if (x>ceX && x<ceX+fensterXY[2] && y>ceY && y<ceY+60) {
						ceOffX=x-ceX;
						ceOffY=y-ceY;
						reOffX=-1;
						return false;
					}
					
					ceOffX=-1;
					// The three choices are 80 px wide, start 24 px in and sit 120 px apart; a hit
					// sends that choice index straight away.
					for (int i=0;i<3;i++) {
					    if (x>ceX+24+i*120 && x<ceX+104+i*120 && y>ceY+72 && y<ceY+72+fensterXY[3]) {
					    	sendAction(phase,i);return false;
					    }
				    }			        
			    }
			    
			 	// Same grid, buttons and board packing as phase 19, applied to the neu vector.
			 	if (phase==5) {
					if (x>ceX && x<ceX+gekaufteXY[2] && y>ceY && y<ceY+40) {
						ceOffX=x-ceX;
						ceOffY=y-ceY;
						reOffX=-1;
						return false;
					}
					
					ceOffX=-1;
					for (int i=0;i<neu.size();i++) {
						if (x>ceX+gekaufteXY[4]+110*(i%2) && x<ceX+gekaufteXY[4]+(i%2)*110+100
						    && y>ceY+gekaufteXY[4]+110*(i/2) && y<ceY+gekaufteXY[4]+110*(i/2)+100) {
						    if (selected==i)  selected=-1;
						    else selected=i;
							master.repaint();return false;
						}
					}
					if (selected>-1) {
						if (x>ceX+gekaufteXY[4]+210 && x<ceX+gekaufteXY[4]+210+100
						    && y>ceY+gekaufteXY[5] && y<ceY+gekaufteXY[5]+100 ) {
						    sendAction(phase,selected,-1);
						    return false;
						}
						if (anzMitSpieler==2 && x>ceX+gekaufteXY[4]+210 && x<ceX+gekaufteXY[4]+210+100
						    && y>ceY+gekaufteXY[5]+110 && y<ceY+gekaufteXY[5]+210 ) {
						    sendAction(phase,selected,-2);
						    return false;
						}						
						if (x<992) {
							int[] kxy=getFXY(x,y);
							System.out.println(" x"+kxy[0]+" y"+kxy[1]);
							sendAction(phase,selected,(kxy[0]<<10)|kxy[1]);
							return false;
						}			        
				    }				    
				 }
	        
			    // wegnehmen/ ferienhaus 1
			    if (phase==6 || phase==8 || phase==7) {
			    	// In phases 6 and 8 a reserve tile must be picked first. selected holds its
			    	// absolute index in the reserve (reserveStart plus slot), not the visible slot
			    	// number.
			    	if (phase!=7) {
						for (int i=reserveStart;i<reserveStart+3;i++) {
						   if (i<reserve[openPlayer].size()) {
						   	if (x>reX+24+(i-reserveStart)*120 && x<reX+104+(i-reserveStart)*120
						   	    && y>reY+72 && y<reY+72+rfensterXY[3]) {
							    if (selected==i)  selected=-1;
							    else selected=i;
						   		master.repaint();return false;
						   	}		    
						   }
					   }
			        }			       	
			    	// Phase 7 needs no reserve tile and always sends index 0 with the packed board
			    	// cell.
			    	if ((selected>-1 || phase==7) && x<992) {
			    		int[] kxy=getFXY(x,y);
						System.out.println(" x"+kxy[0]+" y"+kxy[1]);
			    		sendAction(phase,(phase==7)?0:selected,(kxy[0]<<10)|kxy[1]);
			    		return false;
			    	}
			        
				}
			
				if (phase==2) {// zufall nachziehen
					// A click on one of the four open money slots sends its index, but only for
					// slots holding a positive value.
					for (int i=0;i<4;i++) {
						if (offenGeld[i]>0 && x>geldoffenXY[0]+i*geldoffenXY[2] && x<geldoffenXY[0]+(i+1)*geldoffenXY[2]
						    && y>geldoffenXY[1] && y<geldoffenXY[1]+geldoffenXY[3]) {
							sendAction(phase,i);
							return false;
						}
					}
				}

				if (phase==3) {// zahlen
					// In phase 3 selected is a bit mask over the viewer's money cards, so only
					// indices below 32 fit in the int. Picking cards 0 and 2 gives mask 5.
					for (int i=geldStart;i<geldStart+11;i++) {
					   if (i<geldAnz[iAmId] && i<32 && x>geldXY[0]+(i-geldStart)*geldXY[2] && x<geldXY[0]+(i-geldStart+1)*geldXY[2] 
					       && y>geldXY[1] && y<geldXY[1]+geldXY[3]) {
							if ((selected>>i&1)==0) selected|=(1<<i);
							else selected&=~(1<<i);
					    	master.repaint();return false;
					   }		    
					}
					// A click on one of the four bauhof slots sends the purchase together with the
					// current card mask.
					for (int i=0;i<4;i++) {
						if (x>bauhofXY[0]+i*bauhofXY[2] && x<bauhofXY[0]+(i+1)*bauhofXY[2]
						    && y>bauhofXY[1] && y<bauhofXY[1]+bauhofXY[3]) {
							sendKauf(phase,i,selected);
							return false;
						}
					}
					
				}
			}
		
			// Money bar scroll arrows, shown only while the viewed seat is the viewer's own.
			// Eleven cards are visible, so with 14 cards geldStart ranges from 0 to 3.
			if (x>geldPfeileXY[0] && x<geldPfeileXY[0]+geldPfeileXY[2] && y>geldPfeileXY[1] && y<geldPfeileXY[1]+geldPfeileXY[3]) {
				if (geldStart>0) geldStart--;
				master.repaint();
				return false;
			}
			if (x>geldPfeileXY[0]+geldPfeileXY[2] && x<geldPfeileXY[0]+2*geldPfeileXY[2] && y>geldPfeileXY[1] && y<geldPfeileXY[1]+geldPfeileXY[3]) {
				if (geldStart<geldAnz[openPlayer]-11) geldStart++;
				master.repaint();
				return false;
			}
		}
		
		// Toggles the reserve window, and each opening resets it to its default position from
		// rfensterXY.
		if (x>reserverXY[0] && x<reserverXY[0]+reserverXY[2] && y>reserverXY[1] && y<reserverXY[1]+reserverXY[3]) {
			reserverAktive=!reserverAktive;
			if (reserverAktive) {
				reX=rfensterXY[0];
				reY=rfensterXY[1];
			}
			master.repaint();
			return false;
		}
		
	    // Each player bar is randXY[3] px high. Choosing one shows that player and resets both
	    // scroll positions, and opens the reserve automatically when it is the viewer's own seat
	    // during phases 6 to 8.
	    for (int i=0;i<aMS;i++)
	      if (x>randXY[0]  && y>i*randXY[3] && y<(i+1)*randXY[3]) {
	        openPlayer=i;
	        reserverAktive=false;
	        if (iAmPlaying && openPlayer==iAmId && phase>5 && phase<9) {
	            reserverAktive=true;        	
	        }
	        reserveStart=0;
	        geldStart=0;
	        master.repaint();
	        return false;
	      }

	    repaint(); 	
		// A click in the strip x < 40, 600 < y < 640 calls master.sendLeave.
		if (y<640 && x<40 && y>600) master.sendLeave();
		return false;
	}

	public void paint(Graphics g) {
		// calcField must succeed before any drawing; while calculated stays false nothing is
		// painted.
		calcField();
		if (!calculated) return;
		backG = master.getOffScreenGraphics();
		backG.setColor(Color.black);
		backG.setFont(defaultFont);
		backG.drawImage(alImg[0], 0, 0, this);
		FontMetrics fm = backG.getFontMetrics(defaultFont);
		int i,j;

		// Spieler Leisten malen
		for (i=0;i<anzMitSpieler;i++) {
			if (spielerName!=null && spielerName[i]!=null && spielerName[i].length()>0) {
				if (currentPlayer==i)
					drawClippedString(backG,""+"* "+spielerName[i],randXY[0]+2,randXY[1]+randXY[3]*i+30,220,30);
				else
					drawClippedString(backG,spielerName[i],randXY[0]+2,randXY[1]+randXY[3]*i+30,220,30);
				drawClippedString(backG,""+localStrings[0]+points[i],randXY[0]+2,randXY[1]+randXY[3]*i+58,105,30);
				drawClippedString(backG,""+localStrings[1]+geldAnz[i],randXY[0]+110,randXY[1]+randXY[3]*i+58,65,30);
				drawClippedString(backG,""+localStrings[2]+anzahl[i][7],randXY[0]+178,randXY[1]+randXY[3]*i+58,52,30);
				for (j=0;j<7;j++) {
					drawClippedString(backG,""+anzahl[i][j],randXY[0]+8+j*30,randXY[1]+randXY[3]*i+120,30,30);
				}
			}
		}
	    // In two-player games a third bar is drawn from row 2 of the same arrays, under a fixed
	    // label.
	    if (anzMitSpieler==2) {
	    	backG.setFont(defaultFont);
	    	backG.setColor(Color.black);
	    	drawClippedString(backG,"Dirk",randXY[0]+2,randXY[1]+randXY[3]*2+30,220,30);
	      	drawClippedString(backG,""+localStrings[0]+points[2],randXY[0]+2,randXY[1]+randXY[3]*2+58,105,30);
	      	drawClippedString(backG,""+localStrings[1]+geldAnz[2],randXY[0]+110,randXY[1]+randXY[3]*2+58,65,30);
	      	drawClippedString(backG,""+localStrings[2]+anzahl[2][7],randXY[0]+178,randXY[1]+randXY[3]*2+58,52,30);
			for (j=0;j<7;j++) {
				drawClippedString(backG,""+anzahl[2][j],randXY[0]+8+j*30,randXY[1]+randXY[3]*2+120,30,30);
			}
	    };

		backG.setFont(defaultFont);
		if (openPlayer>-1) {
			// Centres the shown player's name on nameXY[0] by subtracting half its measured width.
			drawClippedString(backG,spielerName[openPlayer],nameXY[0]-fm.stringWidth(spielerName[openPlayer])/2,
				 nameXY[1],fm.stringWidth(spielerName[openPlayer]),30);
		}
			

		if (laufendesSpiel) {
			backG.drawString(""+localStrings[3]+stapelHoehen[0],geldoffenXY[0],geldoffenXY[1]+102);
			backG.drawString(""+localStrings[4]+stapelHoehen[1],geldoffenXY[0]+2*geldoffenXY[2]+48,geldoffenXY[1]+102);
		}

		int p=phase;
		// Phase 19 reuses the text image of phase 5; a phasenText entry of -1 means no text.
		if (p==19) p=5;
		if (phasenText[p]>-1)backG.drawImage(textImg[phasenText[p]], phasenXY[0], phasenXY[1],this);


	    // Bauhof letzte Reihe
	    for (i=0;i<4;i++)
	      if (bauhof[i]>0) {
	      	// Tile values in teile are packed: bits 0 to 3 flag the four edges, bits from 4 up
	      	// hold the type, and bits from 10 up hold the cost. The sprite is shifted 100 px left
	      	// per type value (bits 4 to 6) so that type's cell falls in the 100 by 100 box.
	      	backG.drawImage(geldImg[i],bauhofXY[0]+i*bauhofXY[2]+10,bauhofXY[1]-40,this);
	      	drawClipImage(alImg[1],bauhofXY[0]+i*bauhofXY[2],bauhofXY[1],100,100,bauhofXY[0]+i*bauhofXY[2]-100*((teile[bauhof[i]]>>4)&7),bauhofXY[1]);
	      	// Type 4 gets black text and every other type gets white.
	      	if (((teile[bauhof[i]]>>4)&63)==4)backG.setColor(Color.black);
	      	else backG.setColor(Color.white);
			backG.setFont(defaultFont);
	      	backG.drawString(""+(teile[bauhof[i]]>>10),bauhofXY[0]+i*bauhofXY[2]+16-fm.stringWidth(""+(teile[bauhof[i]]>>10))/2,bauhofXY[1]+24);
	      	for (j=0;j<4;j++) if(((teile[bauhof[i]]>>j)&1)==1) backG.drawImage(alImg[14+(j%2)],bauhofXY[0]+i*bauhofXY[2]+kantenXY[j][0],bauhofXY[1]+kantenXY[j][1],this);
	      } // bauhof[i]

	    // Offene Stapel obere Reihe
	    if (laufendesSpiel) 
	      for (i=0;i<4;i++)
	        if (offenGeld[i]>0) {
	          // Money values are packed as image index above bit 10 and number in the low 10 bits.
	          // Index 0 uses zahlImg entries 9 and up, so value 0<<10|3 draws zahlImg[12].
	          backG.drawImage(geldImg[offenGeld[i]>>10],geldoffenXY[0]+i*geldoffenXY[2],geldoffenXY[1],this);
	          backG.drawImage(zahlImg[(offenGeld[i]&1023)+(((offenGeld[i]>>10)==0)?9:0)],geldoffenXY[0]+i*geldoffenXY[2]+geldoffenXY[4],geldoffenXY[1]+geldoffenXY[5],this);
	        } else // falls abgewählt!
	        	if (phase<5 && offenGeld[i]<0 && offenGeld[i]!=-100) {
		          // Unary minus binds tighter than >>, so this reads (-offenGeld[i])>>10. Negative
		          // entries are redrawn in the +4 image set, and an empty slot (0 or -100) draws
		          // nothing.
		          backG.drawImage(geldImg[4+(-offenGeld[i]>>10)],geldoffenXY[0]+i*geldoffenXY[2],geldoffenXY[1],this);
	              backG.drawImage(zahlImg[(-offenGeld[i]&1023)+((-offenGeld[i]>>10==0)?9:0)],geldoffenXY[0]+i*geldoffenXY[2]+geldoffenXY[4],geldoffenXY[1]+geldoffenXY[5],this);
	            }

	    // Geldleiste

		for (i=geldStart;i<geldStart+11;i++) {
			if ( i<geldAnz[openPlayer]) {
				if (openPlayer==iAmId){
					if ((selected>>i&1)==1 && phase<5) {
				      	// The viewer's own selected cards, before phase 5, are drawn from the
				      	// image set 4 entries higher. Other players' cards are all drawn with
				      	// geldImg[8].
				      	backG.drawImage(geldImg[(geld.elementAt(i)>>10)+4],geldXY[0]+(i-geldStart)*geldXY[2],geldXY[1],this);
					    backG.drawImage(zahlImg[(geld.elementAt(i)&1023)+((geld.elementAt(i)>>10==0)?9:0)],geldXY[0]+(i-geldStart)*geldXY[2]+geldXY[4],geldXY[1]+geldXY[5],this);
				    } else {
				      	backG.drawImage(geldImg[geld.elementAt(i)>>10],geldXY[0]+(i-geldStart)*geldXY[2],geldXY[1],this);
					    backG.drawImage(zahlImg[(geld.elementAt(i)&1023)+((geld.elementAt(i)>>10==0)?9:0)],geldXY[0]+(i-geldStart)*geldXY[2]+geldXY[4],geldXY[1]+geldXY[5],this);
				    }
			    } else {
			    	backG.drawImage(geldImg[8],geldXY[0]+(i-geldStart)*geldXY[2],geldXY[1],this);
			    }
		    }
		}
		// Each scroll arrow is drawn only when there are cards to scroll to on that side, the same
		// limits mouseDown enforces.
		for (i=0;i<2;i++) if ((geldStart>0 && i==0) || (geldStart+11<geldAnz[openPlayer] && i==1))
		     backG.drawImage(alImg[12+i],geldPfeileXY[0]+i*geldPfeileXY[2],geldPfeileXY[1],this);
		
	    if (feld[openPlayer]!=null) buildUpField();
		backG.setFont(defaultFont);

		if (reserverAktive) {
			// resVect is set here on each paint, and in two-player games seat 2 shows dirk instead
			// of a reserve.
			resVect=reserve[openPlayer];
			if (anzMitSpieler==2 && openPlayer==2) resVect=dirk;
			backG.setColor(Color.black);
			// The black rectangle drawn 2 px offset under the window image acts as a shadow; the
			// action windows below use a 4 px offset.
			backG.fillRect(reX+2,reY+2, fensterXY[2],fensterXY[3]);
			backG.drawImage(alImg[5], reX,reY, null);
			if (!iAmPlaying || openPlayer!=iAmId || phase<=5 ||phase>=9)
					backG.drawImage(textImg[6],reX+rfensterXY[2]-35,reY,null);
		    for (i=0;i<2;i++) if ((reserveStart>0 && i==0) || (reserveStart+3<resVect.size() && i==1))
		     backG.drawImage(alImg[12+i],reX+reserePfeileXY[0]+i*reserePfeileXY[2],reY+reserePfeileXY[1],this);
			for (i=reserveStart;i<reserveStart+3;i++) {
				if (i<resVect.size()) {
					// A selected reserve tile is drawn from sprite sheet alImg[18] instead of
					// alImg[1], but only when the viewer is playing.
					if (selected==i && iAmPlaying) drawClipImage(alImg[18],reX+24+(i-reserveStart)*120,reY+72,100,100,reX+24+(i-reserveStart)*120-100*((teile[resVect.elementAt(i)]>>4)&7),reY+72);
					else drawClipImage(alImg[1],reX+24+(i-reserveStart)*120,reY+72,100,100,reX+24+(i-reserveStart)*120-100*((teile[resVect.elementAt(i)]>>4)&7),reY+72);
					if (((teile[resVect.elementAt(i)]>>4)&63)==4)backG.setColor(Color.black);
			      	else backG.setColor(Color.white);
					backG.setFont(defaultFont);
	      			backG.drawString(""+(teile[resVect.elementAt(i)]>>10),reX+24+(i-reserveStart)*120+16-fm.stringWidth(""+(teile[resVect.elementAt(i)]>>10))/2,reY+96);
				   
					for (j=0;j<4;j++) if(((teile[resVect.elementAt(i)]>>j)&1)==1) backG.drawImage(alImg[14+(j%2)],reX+24+(i-reserveStart)*120+kantenXY[j][0],reY+72+kantenXY[j][1],this);
				}
			}
		}
		if (iAmPlaying) {
		    if (phase==1 || phase==4) {
		    	backG.setColor(Color.black);
		    	backG.fillRect(ceX + 4, ceY + 4, fensterXY[2], fensterXY[3]);
				// Phase 4 uses the next window image after phase 1's.
				backG.drawImage(alImg[2+((phase==4)?1:0)], ceX,ceY,null);
		    }
		    if (phase==5) {
		    	backG.setColor(Color.black);
		    	backG.fillRect(ceX + 4, ceY + 4, gekaufteXY[2], gekaufteXY[3]);
				backG.drawImage(alImg[4], ceX,ceY,null);		    
				// The extra button image appears only in two-player games, matching the -2 hit
				// test in mouseDown.
				if (anzMitSpieler==2) backG.drawImage(alImg[11], ceX+gekaufteXY[4]+210,ceY+gekaufteXY[5]+110,null);
				for (i=0;i<neu.size();i++) {
					if (selected==i) drawClipImage(alImg[18],ceX+gekaufteXY[4]+110*(i%2),ceY+gekaufteXY[5]+110*(i/2),100,100,ceX+gekaufteXY[4]+110*(i%2)-100*(teile[neu.elementAt(i)]>>4&7),ceY+gekaufteXY[5]+110*(i/2));
					else drawClipImage(alImg[1],ceX+gekaufteXY[4]+110*(i%2),ceY+gekaufteXY[5]+110*(i/2),100,100,ceX+gekaufteXY[4]+110*(i%2)-100*(teile[neu.elementAt(i)]>>4&7),ceY+gekaufteXY[5]+110*(i/2));
					if (((teile[neu.elementAt(i)]>>4)&63)==4)backG.setColor(Color.black);
			      	else backG.setColor(Color.white);
					backG.setFont(defaultFont);
	      			backG.drawString(""+(teile[neu.elementAt(i)]>>10),ceX+gekaufteXY[4]+110*(i%2)+16-fm.stringWidth(""+(teile[neu.elementAt(i)]>>10))/2,ceY+gekaufteXY[5]+110*(i/2)+24);
					for (j=0;j<4;j++) if(((teile[neu.elementAt(i)]>>j)&1)==1) backG.drawImage(alImg[14+(j%2)],ceX+gekaufteXY[4]+110*(i%2)+kantenXY[j][0],ceY+gekaufteXY[5]+110*(i/2)+kantenXY[j][1],this);
				}
		    }
		}
		
		if (iAmId>-1 && phase==19 && neuende[iAmId].size()>0) {
	    	backG.setColor(Color.black);
	    	backG.fillRect(ceX + 4, ceY + 4, gekaufteXY[2], gekaufteXY[3]);
			backG.drawImage(alImg[4], ceX,ceY,null);		    
			if (anzMitSpieler==2) backG.drawImage(alImg[11], ceX+gekaufteXY[4]+210,ceY+gekaufteXY[5]+110,null);
			for (i=0;i<neuende[iAmId].size();i++) {
				if (selected==i) drawClipImage(alImg[18],ceX+gekaufteXY[4]+110*(i%2),ceY+gekaufteXY[5]+110*(i/2),100,100,ceX+gekaufteXY[4]+110*(i%2)-100*(teile[neuende[iAmId].elementAt(i)]>>4&7),ceY+gekaufteXY[5]+110*(i/2));
				else drawClipImage(alImg[1],ceX+gekaufteXY[4]+110*(i%2),ceY+gekaufteXY[5]+110*(i/2),100,100,ceX+gekaufteXY[4]+110*(i%2)-100*(teile[neuende[iAmId].elementAt(i)]>>4&7),ceY+gekaufteXY[5]+110*(i/2));
				if (((teile[neuende[iAmId].elementAt(i)]>>4)&63)==4)backG.setColor(Color.black);
		      	else backG.setColor(Color.white);
				backG.setFont(defaultFont);
	  			backG.drawString(""+(teile[neuende[iAmId].elementAt(i)]>>10),ceX+gekaufteXY[4]+110*(i%2)+16-fm.stringWidth(""+(teile[neuende[iAmId].elementAt(i)]>>10))/2,ceY+gekaufteXY[5]+110*(i/2)+24);
				for (j=0;j<4;j++) if(((teile[neuende[iAmId].elementAt(i)]>>j)&1)==1) backG.drawImage(alImg[14+(j%2)],ceX+gekaufteXY[4]+110*(i%2)+kantenXY[j][0],ceY+gekaufteXY[5]+110*(i/2)+kantenXY[j][1],this);
			}
	    }
		
	    // The start overlay stays until this viewer confirms, either ok[iAmId] for a seat or
	    // local_ok for a spectator. Each player row shows their starting money at a 60 px pitch.
	    if (phase==0 && ((iAmId==-1)?!local_ok:!ok[iAmId]) ) {
	    	backG.setColor(Color.black);
		    backG.fillRect(252,184, startXY[0],anzMitSpieler*startXY[1]+40);
			backG.drawImage(alImg[9], 248,180,null);
	      for (i=0;i<anzMitSpieler;i++) {
	        backG.drawImage(alImg[10], 248,260+i*startXY[1]-40,null);
	        backG.drawImage(alImg[10], 248,260+i*startXY[1],null);
	        drawClippedString(backG,spielerName[i],248,296+i*startXY[1],100,30);
	        for (j=0;j<geldAnz[i];j++) {
	        	backG.drawImage(geldImg[startGeld[i].elementAt(j)>>10],348+j*60,260+i*startXY[1]-40,80,80,this);
		        backG.drawImage(zahlImg[(startGeld[i].elementAt(j)&1023)+((startGeld[i].elementAt(j)>>10==0)?9:0)],348+j*60+geldoffenXY[4],260+i*startXY[1]+geldoffenXY[5]-40,this);
		    }
	      } // i
	    } // phase
	    
	    // Scoring overlay: a left frame, aMS-1 middle columns and a right end piece, with per-type
	    // counts and points for each column and the total in wertungspoints[i][7].
	    if (phase==9 && ((iAmId==-1)?!local_ok:!ok[iAmId]) ) {
	    	int aMS=anzMitSpieler;
	    	if (anzMitSpieler==2) aMS=3;
	    	backG.setColor(Color.black);    	
	    	backG.setFont(defaultFont);
	    	backG.fillRect(124,156, wertungXY[0]+aMS*wertungXY[2],wertungXY[1]);
	    	backG.drawImage(alImg[6], 120,152,null);
	    	for (i=0;i<aMS-1;i++) backG.drawImage(alImg[7],wertungXY[0]+120+i*wertungXY[2],152,null);
	    	backG.drawImage(alImg[8], wertungXY[0]+120+(aMS-1)*wertungXY[2],152,null);
	    	
	      	for (i=0;i<aMS;i++) {
		        drawClippedString(backG,spielerName[i],120+wertungXY[0]+i*wertungXY[2]+24,152+40,124,30);
		        for (j=0;j<7;j++) {
		          backG.drawString(""+anzahl[i][j],120+wertungXY[0]+i*wertungXY[2]+24,266+j*46);
		          backG.drawString(""+wertungspoints[i][j],120+wertungXY[0]+i*wertungXY[2]+84,266+j*46);
		        }
		        backG.drawString(""+wertungspoints[i][7],120+wertungXY[0]+i*wertungXY[2]+84,588);
		        
	      	} // i
	    } // phase
		
	    
		
		backG.drawImage(master.baseImage[0], 2, 303,this);
		
		// Everything above is drawn into backG, and master.drawRest receives the real Graphics.
		master.drawRest(g);
	}

	
	public void buildUpField() {
		// Chooses the field font from the zoom: 75 gives index 0 (18 pt), 51 gives (75-51)/4 = 6
		// (12 pt), and smaller zooms are capped at 6.
		int z=(75-zoomFaktor)/4;
		if (z>6) z=6;
		backG.setFont(feldFont[z]);
		FontMetrics fm = backG.getFontMetrics(feldFont[z]);
		int[] cor; // Lo-Pos
		int j,tei,type,kosten;
		for (int i=0;i<feld[openPlayer].size();i++) {
			// Field entries are packed as tile index from bit 20, x+100 in bits 10 to 19 and y+100
			// in bits 0 to 9. The +100 keeps negative cells representable, so cell (-2, 3) is
			// stored as 98<<10|103.
			int f=feld[openPlayer].elementAt(i);
			cor=new int[2];
			cor[0]=(f>>10&1023)-100;
			cor[1]=(f&1023)-100;
			
			tei=teile[f>>20];
			type=(tei>>4)&63;
			kosten=(tei>>10)&15;
	      	// zahlImg[0] serves here as a strip of seven tile cells of zoomFaktor size each,
	      	// shifted left by the type.
	      	drawClipImage(zahlImg[0], feldXY[6]+cor[0]*zoomFaktor,feldXY[7]+cor[1]*zoomFaktor,zoomFaktor,zoomFaktor,feldXY[6]+cor[0]*zoomFaktor-zoomFaktor*type,feldXY[7]+cor[1]*zoomFaktor,7*zoomFaktor,zoomFaktor);
	      	if (((tei>>4)&63)==4)backG.setColor(Color.black);
	      	else backG.setColor(Color.white);

	      	// Type 0 shows no cost; the text offset of 12 px at zoom 75 is scaled along with the
	      	// tile.
	      	if (type>0) backG.drawString(""+(kosten),feldXY[6]+cor[0]*zoomFaktor+12*zoomFaktor/75-fm.stringWidth(""+(kosten))/2,feldXY[7]+cor[1]*zoomFaktor+12*zoomFaktor/75+6);
	      	// Edge offsets and sizes scale by zoomFaktor/75 with integer division: at zoom 60 edge
	      	// 1 moves to (0, 56) and is 60 by 7 px.
	      	for (j=0;j<4;j++) if (((tei>>j)&1)==1) backG.drawImage(alImg[16+(j%2)],feldXY[6]+cor[0]*zoomFaktor+feldkantenXY[j][0]*zoomFaktor/75,feldXY[7]+cor[1]*zoomFaktor+feldkantenXY[j][1]*zoomFaktor/75,feldkantenWH[j%2][0]*zoomFaktor/75,feldkantenWH[j%2][1]*zoomFaktor/75,this);
		}
	}
	
    public int getBestZoomFaktor() {
    	int ret=75,z1=75,z2=75;
    	// Each axis shrinks only if the field would not fit at 75 px per cell, and the smaller
    	// result wins. For example, a 10-cell width in 600 px gives 60 while a 4-cell height in
    	// 500 px keeps 75, so the result is 60.
    	if (feldWidth*75>=feldXY[2]) z1=feldXY[2]/feldWidth;
    	if (feldHeight*75>=feldXY[3]) z2=feldXY[3]/feldHeight;
    	if (z1<z2) ret=z1; else ret=z2;
    	return ret;
    }
	
}
