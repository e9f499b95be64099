package de.daltatra.client.games.boards;

import de.IntVector;
import de.daltatra.client.base.ClientPanel;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.events.OverlayListener;
import de.daltatra.client.events.TradeListener;
import de.daltatra.client.events.UserClickListener;
import de.daltatra.client.games.tools.SuRGoldTool;
import de.daltatra.client.tool.InfoTool;
import de.daltatra.client.tool.TextTool;
import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Vector;

public class StaedteUndRitterBoard extends SiedlerBaseBoard implements ClientPanel, Runnable, ButtonListener, TradeListener, DialogListener, UserClickListener, OverlayListener {

    public String[] fortschrittText;
    public String[][] cardInfoText;
    String[][] cardFehlerText;
	public Image[] fortschrittImg;
	InfoTool ziehFenster, schatzFenster;
	TextTool falschFenster;
	SuRGoldTool gold;
	int[] goldanz;
	int[] goldgrund;
	boolean[] changed;
	int zwischenPlayer;
	int wPhaseF;
	long wInfoF;
	boolean[] gewonnen;

	@Override
	public void tutorialOk(int id) {
		System.err.println("pressed "+id+" "+tutorialPack.modusWaitQue.toString());
		if(id==72) sendBau(1,1,8,5);
		if(id==73) sendBau(1,2,9,3);
		if(id==74) {
			sendBau(1,3,9,3,0);
			showTutorialDialog(75,300);
		}
		super.tutorialOk(id);
	}

	public void setTradeStuff() {
		if (trt != null && iAmId>-1) {
			if(changed[iAmId]) {
			    for (int i = 0; i < trt.size; i++) {
					if (iAmId>-1)
					    trt.kurs[i] = kurs[iAmId][i];
				}
				if (phase == 2 || phase == 55 || phase==59 || phase==58 || phase == 10 || phase == 11) {
					// On a phase change or an inactive tool, the offer rows are cleared and the
					// full stock is loaded.
					if (!(oldphase == phase) || !trt.getActive()) {
						for (int i = 0; i < 8; i++) {
							trt.trade[16+i] = meinerohstoffe[i];
							trt.trade[8+i] = 0;
							trt.trade[0+i] = 0;
						}
					}
				} else if (iAmId>-1) {
					if (!trt.getActive()) {
						for (int i = 0; i < 8; i++) {
							trt.trade[16+i] = meinerohstoffe[i];
							trt.trade[8+i] = 0;
							trt.trade[0+i] = 0;
						}
					} else {
						// refill the trade tool only when the offer or the own resources changed
						boolean change = false;
						for (int i = 0; i < trt.size; i++) {
							if (oldangebot[i] != angebot[iAmId][i]) {
								change = true;
							}
							// The tool's three rows of 8 satisfy row3 + row2 - row1 == own stock.
							// For example, stock 5, 2 offered and 1 requested gives row3 = 5-2+1 =
							// 4 and 4+2-1 = 5. Any mismatch means the stock changed, so the rows
							// are rebuilt. The offsets agree with the fixed 8/16 below only when
							// trt.size is 8.
							if (meinerohstoffe[i] != (trt.trade[(2*trt.size)+i] + trt.trade[trt.size+i] - trt.trade[i])) {
								change = true;
							}
						}
						if (change) {
							for (int i = 0; i < 8; i++) {
								trt.trade[16+i] = (meinerohstoffe[i] - angebot[iAmId][i + 8] + angebot[iAmId][i]);
								trt.trade[8+i] = angebot[iAmId][i + 8];
								trt.trade[0+i] = angebot[iAmId][i];
							}
						}
					}
				}
			}
		}
		if(resV!=null) resV.setResource();
    }

	public void userValidate() {
		for (int i=0;i<3;i++) {
			if(users[i]!=null) {
				((StaedteUndRitterBoard.UserDisplay)users[i]).validate();
                ((StaedteUndRitterBoard.UserDisplay)users[i]).trAns.validate();
			}
		}
	}

	public void setOverlay(int[] oldCards, int[] actCards) {
		for(int i=0;i<actCards.length;i++) {
			// A slot is recorded only when it holds a card (not -1) that differs from the previous
			// update, so repeated updates don't add it twice. Its time goes into the parallel
			// vector at the same index.
			if(actCards[i]!=-1 && oldCards[i]!=actCards[i]) {
				playedCards[i].addElement(actCards[i]);
				playedCardsTime[i].addElement(new Long(System.currentTimeMillis()));
			}
		}
		for(int i=0;i<3;i++) {
			if(users[i]!=null)
			((StaedteUndRitterBoard.UserDisplay)users[i]).setOverlay(playedCards,playedCardsTime);
		}
		// Spectators have no own overlay, since the method below indexes playedCards by iAmId.
		if(iAmId==-1) return; 
		setOverlay(playedCards,playedCardsTime);
	}

	public void setOverlay(IntVector[] playedCards, Vector[] playedCardsTime) {
		if(playedCards==null || playedCards.length==0 || playedCards[iAmId]==null || playedCards[iAmId].size()==0)  {
			cardPlayed.setData(null,null,null);
			cardPlayed.setActive(false);
			err("setOver to null");
			return;
		}
		err("set over to "+playedCards[iAmId].size()+" elems");
		Image[] im = new Image[playedCards[iAmId].size()];
		String[] bub = new String[playedCards[iAmId].size()];
		long[] lt = new long[playedCards[iAmId].size()];
		for(int i=0;i<playedCards[iAmId].size();i++) {
			err("add over"+ playedCards[iAmId].elementAt(i));
			// playedCardsTime[iAmId] must have as many entries as playedCards[iAmId].
			lt[i] = ((Long)playedCardsTime[iAmId].elementAt(i)).longValue();
			Image[] imh = {fortschrittImg[playedCards[iAmId].elementAt(i)]};
			Graphics g = imh[0].getGraphics();
			g.setColor(Color.black);
			g.setFont(ImageStore.infoFont);
			// The label is drawn into the stored card image itself, centred on x=53 with baseline
			// 20.
			g.drawString(fortschrittText[playedCards[iAmId].elementAt(i)],53-(g.getFontMetrics().stringWidth(fortschrittText[playedCards[iAmId].elementAt(i)])/2),20);
			im[i] = imh[0];
			bub[i] = cardInfoText[playedCards[iAmId].elementAt(i)][0];
		}
		cardPlayed.setData(im,bub,lt);
		cardPlayed.setActive(true);
		cardPlayed.validate();
	}

	public void setUserData() {
	    try {
		if (users != null && laufendesSpiel) {
			int sm = iAmId;
			// A spectator (-1) sees the data of seat 0.
			if (sm < 0) sm = 0;
			if (userBox != null) {
				userBox.setData(pdat[sm]);
				if (!human[sm]) {
					if (!kiInit[sm]) {
						kiInit[sm] = userBox.kiInit(true,spielerName[sm]);
						userBox.setActive(true);
						userBox.setPlace(menuXY[0]+4+11-14,menuXY[1]-25-87,115,87);
					}
					userBox.setStimmung(kipdat[sm]);
				}
			}
			for (int i = 0; i < 3; i++) {
				if (users[i] != null) {
					// seat shown in this display, counted from the own seat
					int ia = iAmId;
					int s = -1;
					// Spectators are laid out as if sitting in seat 0.
					if (iAmId == -1) ia = 0;
					// With 4 players, display i shows seat (ia+1+i)%4, so seat 2 sees 3, 0, 1.
					// With 3 players, display 2 gets seat 3, which fails s<anzMitSpieler below and
					// is deactivated.
					if (anzMitSpieler == 4)
						s = ((1 + i) + ia) % 4;
					else {
						if (i == 0)
							s = ((1) + ia) % 3;
						if (i == 1)
							s = ((2) + ia) % 3;
						if (i == 2) s = 3;
					}
					users[i].setSpieler(s, spielerName[s], pdat[s]);
					if (!human[s] && ((StaedteUndRitterBoard.UserDisplay)users[i]).userBild != null && s<anzMitSpieler) {
						if (!kiInit[s]) {
							kiInit[s] = ((StaedteUndRitterBoard.UserDisplay)users[i]).userBild.kiInit(true,spielerName[s]);
							((StaedteUndRitterBoard.UserDisplay)users[i]).userBild.setActive(true);
							((StaedteUndRitterBoard.UserDisplay)users[i]).userBild.setPlace(20,-87,115,87);
						}
						((StaedteUndRitterBoard.UserDisplay)users[i]).userBild.setStimmung(kipdat[s]);
					}
					((StaedteUndRitterBoard.UserDisplay)users[i]).setStatus();
					((StaedteUndRitterBoard.UserDisplay)users[i]).setUnused();
					if (s<anzMitSpieler) {
						users[i].setActive(true);
						master.chatTool.setBubbler(users[i].name,(i==0)? users[i].x+110 : users[i].x-10,users[i].y-60,(i==0)? 1 : 2,200);
						master.chatTool.toFront();
					} else users[i].setActive(false);
				}
			}
		}
		if (userBox != null)
			master.chatTool.setBubbler(spielerName[(iAmId > -1)? iAmId : 0],userBox.x+80,userBox.y,0,200);
		if (users[1] != null) {
			master.chatTool.setBubbler("*MAIN*",myWidth()-210,users[1].y+users[1].height+100,0,200);
		}
	    } catch (RuntimeException e) {
	        e.printStackTrace();
	    }
	}

	public void setAngebote() {
		for (int i=0;i<3;i++) {
			if(users!=null && users[i]!=null) {
				if(((StaedteUndRitterBoard.UserDisplay)users[i]).trAns!=null && iAmId>-1) if(users[i].spielernr>-1) {
					users[i].setSpielerName(spielerName[users[i].spielernr]);
					((StaedteUndRitterBoard.UserDisplay)users[i]).trAns.setActive(false);
					if(users[i].name.length()>0) {
						// angebotstatus[a][a]==1 marks an open offer by seat a. An entry [a][b] is
						// a's answer to b's offer, where 1 shows as accept and 2 as reject.
						if(angebotstatus[users[i].spielernr][iAmId]==2 && angebotstatus[iAmId][iAmId]==1) {
							((StaedteUndRitterBoard.UserDisplay)users[i]).setTradeAnswer(false);
						}
						else if(angebotstatus[users[i].spielernr][iAmId]==1 && angebotstatus[iAmId][iAmId]==1) {
							((StaedteUndRitterBoard.UserDisplay)users[i]).setTradeAnswer(true);
						}
						if(angebotstatus[users[i].spielernr][users[i].spielernr]==1) {
							((StaedteUndRitterBoard.UserDisplay)users[i]).setTrade(angebot[users[i].spielernr]);
							((StaedteUndRitterBoard.UserDisplay)users[i]).trAns.cancel.setHigh(false);
							((StaedteUndRitterBoard.UserDisplay)users[i]).trAns.cancel.setHigh(false);
							if(angebotstatus[iAmId][users[i].spielernr]==2) ((StaedteUndRitterBoard.UserDisplay)users[i]).trAns.cancel.setHigh(true);
							else if(angebotstatus[iAmId][users[i].spielernr]==1) ((StaedteUndRitterBoard.UserDisplay)users[i]).trAns.ok.setHigh(true);

						} else ((StaedteUndRitterBoard.UserDisplay)users[i]).setTrade(null);
						if(phase==1) ((StaedteUndRitterBoard.UserDisplay)users[i]).setActive(false);
					}
				}
			}
		}
		userValidate();
	}

	/*-------------------------------------------------------------	Graphics stuff	-------------------------------------------------------------*/
	public void setCursor() {
		// Later calls override earlier ones, so the phase-specific cursors below win over the
		// build cursor.
		setCursor(siedlercursor[0]);
		// In phase 5, build mode is cleared once the first build button is inactive.
		if(phase==5 && !bauknopf[0].getActive()) tobuild=-1;
		// tobuild 1..4 uses cursors 3..6.
		if(tobuild>0 && tobuild<5) {setCursor(siedlercursor[2+tobuild]);}
		if(tobuild==6) setCursor(siedlercursor[13]);
		if(tobuild==7) setCursor(siedlercursor[14]);
		if(iAmId>-1) {
			if(phase == 23  && iAmPlaying) tobuild = -1;
			if(phase==1  && iAmPlaying) setCursor(siedlercursor[2]);
			if(phase==5 && movingShip && iAmPlaying) setCursor(siedlercursor[6]);
			if(phase==8 && iAmPlaying) setCursor(siedlercursor[5]);
			if(phase==3  || phase==48) {
				if(iAmPlaying) {
					if(raeuberselected==2) setCursor(siedlercursor[10]);
					else if(raeuberselected==1) setCursor(siedlercursor[11]);
				} else setCursor(siedlercursor[12]);
			}
			if(phase==4) {
				if(!iAmPlaying) setCursor(siedlercursor[12]);
				else if(serverId==8) setCursor(siedlercursor[11]);
			}
			if(phase == 2) {
				if(abgeben[iAmId] && trt!=null) setCursor(siedlercursor[0]);
				else setCursor(siedlercursor[12]);
			}
			if(phase == 6 && trt!=null) {
				if(iAmPlaying) setCursor(siedlercursor[0]);
				else setCursor(siedlercursor[12]);
			}
			if(phase==7 && iAmPlaying && trt!=null) {
				if(iAmPlaying) setCursor(siedlercursor[0]);
				else setCursor(siedlercursor[12]);
			}
			if(phase==16 && goldanz[iAmId] == 0) setCursor(siedlercursor[12]);
			if(phase == 55 && iAmId!= zwischenPlayer) setCursor(siedlercursor[12]);
		}
		lastDataTime = System.currentTimeMillis();
    }

	public void closeWindow() {
		// windowP and windowI are parallel queues. Closing drops the head and opens the next
		// pending window, if any.
		if(windowP.size()>0) {windowP.removeFirst();windowI.remove(0);}
		if(windowP.size()>0) {
			windowPhase = windowP.elementAt(0);
			windowInfo = ((Long)windowI.elementAt(0)).longValue();
			setWindow();
		} else {
			windowClosed = true;
			windowStillOpen = false;
			windowPhase=-1;
			windowInfo=-1;
		}
	}

	public void setWindowFunktion() {

		if(wPhaseF==129) {
			String[][] schatzText ={
					{
						translate("Sie heben einen Schatz,"),
						translate("der von einem Drachen der St\u00E4rke "),
						translate("verteidigt wurde.")
					},
					{
						translate("Sie versuchten vergebens einen Schatz,"),
						translate("der von einem Drachen der St\u00E4rke "),
						translate("verteidigt wurde, zu heben.")
					},
					{
						translate(" hob einen Schatz,"),
						translate("der von einem Drachen der St\u00E4rke "),
						translate("verteidigt wurde.")
					},
					{
						translate(" versuchte vergebens einen Schatz"),
						translate("zu heben."),
						""}};
			String[] h = new String[3];
			int s=0;
			int wIh=0;
			// a negative value means the treasure was not won; its amount is the dragon's strength
			wIh = (int)wInfoF;
			if(wInfoF<0) {
				s=1;
				wIh *= -1;
			}
			if(!iAmPlaying) s+=2;
			for(int i=0;i<3;i++) h[i] = schatzText[s][i];
			// Only texts 0 to 2 mention the dragon, so the strength is appended to their second
			// line.
			if(s<3) for(int i=0;i<3;i++) if(i==1) h[i] += wIh;
			// For another player's turn, the lines start with that player's name.
			if(s>1) for(int i=0;i<3;i++) if(i==0) h[i] = spielerName[currentPlayer]+h[i];
			String u = translate("Schatz gehoben");
			if(wInfoF<0) u = translate("Schatz nicht gehoben");
			schatzFenster.setInfo(u,h);
			schatzFenster.setActive(true);
		}

		if(iAmId>-1 && phase==16) {
			// The gold tool appears only when an amount is pending and goldgrund is not negative.
			if(goldanz[iAmId]!=0 && goldgrund[iAmId]>-1) gold.setActive(true);
			else gold.setActive(false);
		}
		if(wPhaseF==104) {
			if(iAmPlaying) {
				// wInfoF indexes the reason texts for a card that can't be played.
				String[] h = new String[cardFehlerText[(int)wInfoF].length];
				for(int i=0;i<cardFehlerText[(int)wInfoF].length;i++) h[i] = cardFehlerText[(int)wInfoF][i];
				String u =translate("Karte nicht einsetzbar");
				falschFenster.setText(u,h);
				falschFenster.setActive(true);
				falschFenster.getTextButton(1).setActive(false);
			} else {
				// Players not at turn get no error window, and the pending window data is cleared.
				wPhaseF = -1;
				wInfoF = -1;
			}
		}

		if(phase==20 && iAmId>-1) if(gewonnen[iAmId]) ziehFenster.setActive(true);

		master.repaint();
}

}
