package de.daltatra.client.games.boards;
import de.IntVector;
import de.daltatra.client.base.ClientPanel;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.events.OverlayListener;
import de.daltatra.client.events.TradeListener;
import de.daltatra.client.events.UserClickListener;
import de.daltatra.client.games.tools.SuRKartenTool;
import de.daltatra.client.tool.BubbleTool;
import de.daltatra.client.tool.ImageButtonTool;
import de.daltatra.client.tool.Tools;
import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;

public class StaedteUndRitterBoard extends SiedlerBaseBoard implements ClientPanel, Runnable, ButtonListener, TradeListener, DialogListener, UserClickListener, OverlayListener {

	int raeuberToSet = 0;
	int[][] surCor;
	String[][] stadtausbauText; 
	String[][] stadtausbauRsText;
	public String[] fortschrittText;
	public String[][] cardInfoText;
	Image[][] ritterImg;
	public Image[] fortschrittImg;
	ImageButtonTool[] ausbau;
	SuRKartenTool kartenFenster;
	BubbleTool bubble;
	int seT;
	// myInfos
	IntVector handkarten;
	int skPointer;

	// zwischenspeicher und Status-Vars
	int zwischenPlayer;	// General Purpose Player

	// Board-Infos	
	int[][] metropolenpos;
	int[][] stadtausbau;
	int[][][] mauern;
	boolean[] verloren, abgabeKarten;
	int ritterVersetzen, vertreibRitter;
	Ritter aktiverRitter;

	/*--------------------------------------------
	--- Input-Methoden
	---------------------------------------------*/

	@Override
	public boolean mouseDown(Event e, int x, int y) {

		// Events whose id is not 1 only start a board drag and update tooltips. Game actions run
		// only in the id 1 branch below.
		if (e.id != 1) {

			// A drag starts only above feldLimitKor[1]. ceX/ceY hold the grab point relative to
			// offset, so mouseDrag can keep that point under the cursor. A grab exactly at
			// offset[0] gives ceX 0, which mouseDrag and mouseUp treat as "no drag".
			if (y < feldLimitKor[1]) {
				ceX = x-offset[0];
				ceY = y-offset[1];
			}
			
			// Bubble-Sachen
			if (iAmId > -1) {
				for (int i=0;i<skSize;i++) {
					// Visible hand card i spans 110 px at a 114 px pitch and maps to
					// handkarten[skPointer + i]. For i = 2 the box runs from menuXY[2]+274 to
					// menuXY[2]+384.
					if (x > menuXY[2] + 46 + i*114 && x < menuXY[2] + 46 + i*114 + 110 &&
						y > menuXY[3] + 16 - menuXY[13] && y < menuXY[3] + 16 + 90 - menuXY[13]
						&& handkarten.size() > i + skPointer)  {
						// Bubble indices 0..2 are the three Ausbau buttons, so hand cards start at
						// 3.
						calcBubble(3 + i);
					}
				} 
			} 
			// Ausbauten
			for (int i=0;i<3;i++) {
				if (ausbau[i].overTool(x,y))calcBubble(i);
			}
		}

		if ((e.id == 1) && iAmId >= 0) {

			bubble.setActive(false);		
			dispCardInfo = false;
						
			// Handkarten
			for (int s = 0; s < skSize ; s++) {
				if (skPointer + s < handkarten.size() 
					&& x > menuXY[2] + 46 + s*114 && x < menuXY[2] + 46 + s*114 + 110 &&
					y > menuXY[3] + 16 - menuXY[13] && y < menuXY[3] + 16 + 90 - menuXY[13])  {

					// The discard is sent without returning, so the same click still goes on to
					// the card-play check below.
					if (phase == 22 && abgabeKarten[iAmId]) {
						sendKartenAbgabe(22,skPointer+s);
						info.setActive(false);
						closeWindow();
						master.repaint();
					}

					int card = handkarten.elementAt(skPointer + s);
	
					// In phase 5 any card can be played. In phase 1 only card type 1 can be
					// played.
					if ((phase == 5 ||
						(phase == 1 && card==1))
						&& handkarten.size() > 0 && iAmPlaying
					) {
						playCard = skPointer + s;
						// The info text is copied so the dialog does not share the cardInfoText
						// row.
						String[] h = new String[cardInfoText[card].length];
						for (int i=0;i<cardInfoText[card].length;i++) h[i] = cardInfoText[card][i];
						String u = translate("Fortschrittskarte");
						Image[] im = { fortschrittImg[card] };
						// The title is drawn straight into the shared fortschrittImg image,
						// centred on x = 53. A 40 px wide title starts at x = 33.
						Graphics g = im[0].getGraphics();
						g.setColor(Color.black);
						g.setFont(ImageStore.infoFont);
						g.drawString(fortschrittText[card],53-g.getFontMetrics().stringWidth(fortschrittText[card])/2,20);
						cardPlayFenster.setText(u, h, im);
						cardPlayFenster.setActive(true);
						// Button 2 of the play dialog is enabled only with more than four hand
						// cards.
						if (handkarten.size() > 4)
							cardPlayFenster.getTextButton(2).setActive(true);
						else
							cardPlayFenster.getTextButton(2).setActive(false);
						
					}
				}
			}
			// Hexfeld ggfl. Räuber oder SeeR
			for (int i = 0; i < Zeilen; i++ ) {
				for (int j = 0; j < Spalten; j++ ) {
					if (x > offset[0] + landkor[zoom][i][j][1] + zahlOff[zoom][22] && 
						x < offset[0] + landkor[zoom][i][j][1] + zahlOff[zoom][22] + clickcor[zoom][4]&&
						y < offset[1] + landkor[zoom][i][j][0] + zahlOff[zoom][23] + clickcor[zoom][5] + 
									   zahlOff[zoom][25] && 
						y > offset[1] + landkor[zoom][i][j][0] + zahlOff[zoom][23]) {

						// Räuber versetzen
						if (phase == 3 && iAmPlaying) {
							// The first click picks a robber. The sea robber wins when both share
							// the hex, and each can be picked only if its bit in raeuberToSet is
							// set. The second click places it on a hex with rohstoff >> 10 == 0.
							// The land robber needs a low nibble above 1, the sea robber exactly
							// 1.
							if (raeuberselected == 0) {
								if (seeraeuber[0] == i && seeraeuber[1] == j && (raeuberToSet & 2) == 2)
									raeuberselected = 2;
								else if (raeuber[0] == i && raeuber[1] == j && (raeuberToSet & 1) == 1)
									raeuberselected = 1;
								setCursor();
							} 
							else if (rohstoff[i][j]>>10==0 && 
								(raeuberselected == 1 && (rohstoff[i][j] & 0x0f) > 1 || 	// normaler Räuber
								raeuberselected == 2 && (rohstoff[i][j] & 0x0f) == 1)			// seeräuber			
							) {
								sendKoord(3,i,j);
								return true;
							}
						}

						// Same two-click pick as phase 3, but the target hex is not checked for
						// land or sea here.
						if (phase == 48 && iAmPlaying) {
							if (raeuberselected == 0) {
								if (seeraeuber[0] == i && seeraeuber[1] == j && (raeuberToSet&2)==2)
									raeuberselected = 2;
								else if (raeuber[0] == i && raeuber[1] == j && (raeuberToSet&1)==1)
									raeuberselected = 1;
								setCursor();
							} 
							else if (rohstoff[i][j]>>10==0) {
								kartenFenster.setAction(0,i);
								kartenFenster.setAction(1,j);
								sendKartenAusführen(phase);
							}
						}
					}
						
					// Handelsangebote
					if ((Math.abs(x-offset[0]-landkor[zoom][i][j][1] - zahlOff[zoom][0])<clickcor[zoom][4] &&
						Math.abs(y-offset[1]-landkor[zoom][i][j][0] - zahlOff[zoom][1])<clickcor[zoom][4]) ||
						(Math.abs(x - offset[0] - landkor[zoom][i][j][1] - surCor[zoom][10]/2) < clickcor[zoom][4] &&
						Math.abs(y - offset[1] - landkor[zoom][i][j][0] - surCor[zoom][11]) < clickcor[zoom][4]/2))
					if (phase == 42 && iAmPlaying && (rohstoff[i][j] >> 10) == 0) {
						// This branch accepts a hit near the number chip or near the point at
						// surCor[10]/2, surCor[11]. The second point has half the vertical
						// tolerance.
						kartenFenster.setAction(0,i);
						kartenFenster.setAction(1,j);
						sendKartenAusführen(phase);
					}

					// andere Karten-Auswahlfelder
					if (Math.abs(x-offset[0]-landkor[zoom][i][j][1] - zahlOff[zoom][0]) < clickcor[zoom][4] && 
						Math.abs(y-offset[1]-landkor[zoom][i][j][0] - zahlOff[zoom][1]) < clickcor[zoom][4]) {
						// zwei Zahlenfelder wählen
						if (phase == 33 && iAmPlaying && 
							zahl[i][j] != 12 && zahl[i][j] != 8 && zahl[i][j] != 6 && 
							zahl[i][j] > 2 && (rohstoff[i][j] >> 10) == 0) {
							if (kartenFenster.getAction(0) < 0 && kartenFenster.getAction(2) < 0) {
								kartenFenster.setAction(0,i);
								kartenFenster.setAction(1,j);
								if (kartenFenster.getAction(2) > 0) {
									kartenFenster.setActiveButton(5,true);
									kartenFenster.setActiveButton(6,true);
								}
							}
							else if (kartenFenster.getAction(2) < 0) {
								kartenFenster.setAction(2,i);
								kartenFenster.setAction(3,j);
								if (kartenFenster.getAction(0) > 0) {
									kartenFenster.setActiveButton(5,true);
									kartenFenster.setActiveButton(6,true);
								}
							}
							kartenFenster.validate();
						}
						// Tauschen
						if (phase == 18 && iAmPlaying && (possibleChips[j]>>i&0x01) == 1) {
							sendKoord(18,i,j);
							return true;
						}
					}
				}
			}
			// Ritterfelder
			for (int i = 0; i < 2*Zeilen+2; i++) {
				for (int j = 0; j < Spalten+1; j++) {
					// The knight hit box lies just above the bottom of the knight image at this
					// corner. Only the height of ritterImg[zoom][0] is used.
					if (x > offset[0] + eckenkor[zoom][i][j][1] + surCor[zoom][4] + surCor[zoom][14] && 
						x < offset[0] + eckenkor[zoom][i][j][1] + surCor[zoom][4] + surCor[zoom][12] && 
						y > offset[1] + eckenkor[zoom][i][j][0] + surCor[zoom][5] + ritterImg[zoom][0].getHeight(null) - surCor[zoom][13] && 
						y < offset[1] + eckenkor[zoom][i][j][0] + surCor[zoom][5] + ritterImg[zoom][0].getHeight(null)) {
							
							if (phase == 5 && isRitter(iAmId,i,j) > -1 && iAmPlaying)
								ritterMenu(i,j);
							
							// Ritter wählen
							if (phase == 37 && iAmPlaying && isRitter(iAmId,i,j) > -1) {
								sendKartenAusführen(phase,isRitter(iAmId,i,j),i,j,-1);
								return true;
							}
							if (phase == 54 && iAmPlaying) {
								sendKartenAusführen(phase,i,j,-1,-1);
								return true;
							}
							if (phase == 60 && iAmId == zwischenPlayer
									&& isRitter(iAmId, i, j) > -1) {
								sendKartenAusführen(phase,i,j,-1,-1);
								return true;
							}
					}

												
					if (Math.abs(x - offset[0] - eckenkor[zoom][i][j][1]) < clickcor[zoom][0] &&
						Math.abs(y - offset[1] - eckenkor[zoom][i][j][0]) < clickcor[zoom][1]) {

						// BauAnweisungen Eckfeld -> Siedlungen & Staedte
						if (((tobuild > -1 && tobuild < 3) || (tobuild > 5 && tobuild < 8)) && iAmPlaying) {
							if (phase != 5 && (phase != 0 || aufbaustatus != 0)) {
								if (phase > 30 && phase < 60)
									sendKartenAusführen(phase, tobuild, i, j, -1);
							} else {
								sendBau(1, tobuild, i, j);
							}
							return true;
						} 

						// The active player sends Ritter code 6 and any other player sends code 5.
						if (phase == 26 && zwischenPlayer == iAmId && vertreibRitter > -1) {
							if (aktiverRitter.vertreibenMoeglich(i, j, iAmPlaying))
								if (!iAmPlaying) sendRitter(5, vertreibRitter, i, j);
								else sendRitter(6, vertreibRitter, i, j);
							return true;
						}
						if (ritterVersetzen > -1 && aktiverRitter.bewegenMoeglich(i,j) && iAmPlaying)
						{
							sendRitter(2,ritterVersetzen,i,j);
							return true;
						}
						if (phase == 4 && iAmPlaying && !setseeraeuber) {
							sendKoord(4,i,j);
						}
						// Metropole
						if (phase == 23 &&  iAmPlaying) {
							sendMetro(23,i,j);
						}
						// Abriss wählen
						if (phase == 21 && verloren[iAmId]) {
							sendAbriss(21,i,j);
						}
						// Karten
						if (phase == 61 && iAmPlaying) {
							sendKartenAusführen(phase,i,j,-1,-1);
							return true;
						}
					}
				}
			}
			// BauAnweisungen Kantenfeld -> Strassen
			for (int i=0;i<2*Zeilen+1;i++) {
				for (int j=0;j<Spalten+1;j++) {
					for (int k=0;k<3;k++) {
						// hinzufügen Kamel
						if (x > offset[0] + kantenkor[zoom][i][j][k][1] + siedlungOff[zoom][14] - siedlungOff[zoom][16] &&
							x < offset[0] + kantenkor[zoom][i][j][k][1] + siedlungOff[zoom][14] + siedlungOff[zoom][16]*2 &&
							y > offset[1] + kantenkor[zoom][i][j][k][0] + siedlungOff[zoom][15] - 2*siedlungOff[zoom][17] &&
							y < offset[1] + kantenkor[zoom][i][j][k][0] + siedlungOff[zoom][15] + siedlungOff[zoom][17] &&
							((phase == 101 || phase == 102) &&
							iAmId > -1 && abstimmungAktiv[iAmId] && !abstimmungDone[iAmId])
							) {
							kamelChanged = true;
							sendAction(101,new int[]{i,j,k,0});
						}
						// bauen
						if (Math.abs(x-offset[0]-kantenkor[zoom][i][j][k][1])<clickcor[zoom][2] &&
							Math.abs(y-offset[1]-kantenkor[zoom][i][j][k][0])<clickcor[zoom][3]) {

							if (iAmPlaying) {
								// tobuild 3 and 4 are edge builds. They are built directly in
								// phase 5 or in setup step 1 of phase 0, and sent as a card action
								// otherwise.
								if (tobuild > 2 && tobuild < 5) 
									if (phase != 5 && (phase != 0 || aufbaustatus != 1)) 
										sendKartenAusführen(phase, tobuild, i, j, k);
									else 
										sendBau(1, tobuild, i, j, k);
								else {
		
									// Seeräuber setzen	
									if (phase == 4 && iAmPlaying && setseeraeuber) 
										sendKoord(4, i, j, k);
									else {

										if (phase == 51 && iAmPlaying) {
											for (int j1=0;j1<anzStrassen;j1++) {
												// The strassen rows hold roads at 0..anzStrassen-1
												// and ships at anzStrassen onward. seT 3 marks a
												// road and seT 4 a ship.
												if (schiffe && strassen[iAmId][j1][0] == i && 
													strassen[iAmId][j1][1] == j && strassen[iAmId][j1][2] == k) {
														seX = x; seY = y; seT = 3; 
												}
												if (schiffe && strassen[iAmId][anzStrassen+j1][0] == i && 
													strassen[iAmId][anzStrassen+j1][1] == j && strassen[iAmId][anzStrassen+j1][2] == k) {
														seX = x; seY = y; seT = 4;
												}
											}
											sendKartenAusführen(phase,i,j,k,-1);
											return true;
										}

										if (phase == 62 && iAmPlaying) {
											sendKartenAusführen(phase,i,j,k,-1);
											// This stops the cursor-following marker. seX stays
											// set when the click was in the menu area below
											// feldLimitKor[1].
											if (seX != -1 && e.id == 1) {
												if (y < feldLimitKor[1]) seX = -1;
												seY = -1;
												seT = -1;
												master.repaint();
											}
										} else 

										// Schiffe bewegen
										if (phase == 5) {
											// Moving a ship takes two clicks. The first picks one
											// of our own ships on an edge allowed by
											// possibleShipMovements (code 12) and starts the
											// marker. The second sends the target (code 13).
											if (move && ! movingShip) {
												if ((possibleShipMovements[i][j] >> k & 1) ==1) {
													for (int j1=0;j1<anzStrassen;j1++)
														if (schiffe && strassen[iAmId][anzStrassen+j1][0] == i&& 
															strassen[iAmId][anzStrassen+j1][1] == j && 
															strassen[iAmId][anzStrassen+j1][2] == k) {
															
															sendKoord(12,i,j,k);
															seX = x; seY = y; seT = 4; tobuild = 8;
															return true;
														}
													return true;
												}
											}
											else if (!move && movingShip) {
												sendKoord(13,i,j,k);
												if (seX != -1 && e.id == 1) {
													if (y < feldLimitKor[1]) seX = -1;
													seY = -1;
													seT = -1;
													master.repaint();
												}
											}
										}
									}
								}
							}
							// Any click inside an edge hit box is consumed, even if nothing was
							// sent.
							return true;
						}
					}
				}
			}
			if (displayRemove[0] != -1) displayRemove[0] = -1;
			return true;
		}
		return true;
	}

	@Override
	public boolean mouseDrag(Event ev, int x, int y) {

		// ceX != 0 marks a drag started in mouseDown.
		if (ceX != 0 && ev.id != 1 && y < feldLimitKor[1]) {
			offset[0] = x-ceX; 
			offset[1]= y-ceY;	
			if (seX != -1) seX = x;
			seY = y;
			master.repaint();
		}
		return true;
	}

	@Override
	public boolean mouseMove(Event ev, int x, int y) {
		// verschieben beim Straßenziehen-Menü
		if (seX != -1 && y < feldLimitKor[1]) {
			seX = x;
			seY = y;
			master.repaint();
		}

		// Handkarten
		if (iAmId > -1) {
			for (int i=0;i<skSize;i++) {
				if (x > menuXY[2] + 46 + i*114 && x < menuXY[2] + 46 + i*114 + 110 &&
					y > menuXY[3] + 16 - menuXY[13] && y < menuXY[3] + 16 + 90 - menuXY[13]
					&& handkarten.size() > i + skPointer)  {
					calcBubble(3 + i);
					return true;
				}
			} 
		}
		// The tooltip is cleared only when neither the overlay nor a user display shows one.
		if (getOverlayClick() == -1 && getUserBubs() == -1)	Tools.setBubble(null,0,0);
		return true;
	}
	
	
	/**
	 * Of the first three users, the last one with an active overlay click wins. Every non-null
	 * entry must be a StaedteUndRitterBoard.UserDisplay, or the cast throws.
	 */
	public int getUserBubs() {
		int userBub = -1;
		for (int i=0;i<3;i++) {
			if (users[i] != null && ((StaedteUndRitterBoard.UserDisplay)users[i]).getOverlayClick() > -1)
				userBub = ((StaedteUndRitterBoard.UserDisplay)users[i]).getOverlayClick();
		} 
		return userBub;
	}

	@Override
	public boolean mouseUp(Event ev, int x, int y) {

		if (ceX !=0 && ev.id != 1) {
			
			int i = feldLimitKor[1];
			ceX = 0; 
			ceY = 0;
			master.repaint();
		}
		return true;
	}

	// Hilfe für Metropolen
	public boolean isMetro(int[] wo) {
		// Only the first two coordinates are compared, against the three Metropole slots.
		for (int i=0;i<3;i++)
			if (metropolenpos[i][0] == wo[0] && metropolenpos[i][1] == wo[1]) return true;
		return false;
	}

	public boolean isMetro(byte[] wo) {
		for (int i=0;i<3;i++)
			if (metropolenpos[i][0] == wo[0] && metropolenpos[i][1] == wo[1]) return true;
		return false;
	}

	// Mauerhilfe
	public boolean hasMauer(int[] wo) {
		// The walls are stored as four rows of three, and only the first two coordinates are
		// compared.
		for (int i=0;i<4;i++) {
			for (int j=0;j<3;j++) {
				if (mauern[i][j][0] == wo[0] && mauern[i][j][1] == wo[1])
					return true;
			} 
		}
		return false;
	}

	public boolean hasMauer(byte[] wo) {
		for (int i=0;i<4;i++) {
			for (int j=0;j<3;j++) {
				if (mauern[i][j][0] == wo[0] && mauern[i][j][1] == wo[1])
					return true;
			} 
		}
		return false;
	}

	// ***** Tooltip
	// immer fest am Anfang
	public int getBubbleX() {
		return 550;
	}
	
	// Ausbau und HandkartenInfos
	public void calcBubble(int was) {
		// bx is meant for hand cards. was = 3 gives menuXY[2] + 26.
		int bx = menuXY[2] + 26 + (was - 3) * 114;
		int by = menuXY[3] - 10;
		String[] h = { "" };
		if (was >= 3) {
			int art = handkarten.elementAt(skPointer + was - 3);
			bubble.setAll(bx,by,150,90,cardInfoText[art]);
			h = cardInfoText[art];
		} else {
			// Levels below 5 show the cost of the next stage. The cost text uses row 0 at level 0
			// and row 1 above it.
			h[0] = stadtausbauText[was][stadtausbau[iAmId][was]] + 
				translate(stadtausbau[iAmId][was] < 5 ?
					(" N\u00e4chster Ausbau kostet \u00a71 \u00a72.\u00b0"+(stadtausbau[iAmId][was]+1)+"\u00b0" + 
					stadtausbauRsText[(stadtausbau[iAmId][was]==0?0:1)][was])
					: "Sie haben die letzte Ausbaustufe erreicht."
				);
			bubble.setAll(ausbau[was].x,ausbau[was].y-15,150,30,h);
		}
		Tools.setBubbleText(h[0],bx,by);
	}

	// Hilfsfunktion
	public boolean tauschbar(int z) {
		// True only for numbers above 2 other than 6, 8 and 12.
		return (z > 2 
			&& z != 12 
			&& z != 6 
			&& z != 8);
	}

}
