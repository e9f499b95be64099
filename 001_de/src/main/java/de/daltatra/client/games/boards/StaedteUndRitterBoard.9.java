package de.daltatra.client.games.boards;

import de.IntVector;
import de.daltatra.client.base.Client;
import de.daltatra.client.base.ClientPanel;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.events.OverlayListener;
import de.daltatra.client.events.TradeListener;
import de.daltatra.client.events.UserClickListener;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.tool.ButtonTool;
import de.daltatra.client.tool.ImageButtonTool;
import de.daltatra.client.tool.TradeTool;

/**
 * Board for the Städte und Ritter variant. It layers knights, city improvements, the caravan and
 * the extended trade tool over the base Siedler board.
 */
public class StaedteUndRitterBoard extends SiedlerBaseBoard implements ClientPanel, Runnable, ButtonListener, TradeListener, DialogListener, UserClickListener, OverlayListener {

	/** Rohstoffkosten der Ritteraktionen */
	static final int ritterkosten[][];
	/** Ausbauknöpfe */
	ImageButtonTool ausbau[];
	/** Buttons für Rittermenu */
	ButtonTool ritterknopf[];
	int ritterknopflength = 4;
	
	/** Handkarten */
	IntVector handkarten;

	/** anfangspunkt der in der übersicht angezeigten Handkarten */
	int skPointer;
	/** Spieler, der im Zwischenzug abgeben darf */
	int zwischenPlayer;
	/** Nummer des aktiven Ritters */
	int activeRitter;
	/** Ritter, der versetzt werden soll */
	int ritterVersetzen;
	/** Ritter, der vertreiben soll */
	int vertreibRitter;
	/** aktiver Ritter */
	Ritter aktiverRitter;
	/** Positionen der Schatzfelder */
	byte schatzPosition[][];
	/** Barbarenangriff ist erfolgt */
	boolean barbarenErfolgt;
	/** Bauknöpfe sind aktiv */
	boolean baupressed;
	/** Rittermenü ist aktiv */
	boolean ritterpressed;

        /** je Spieler: darf bei der Hochzeit abgeben */
	boolean[] hochzeitAbgabe;
	
	
	/**
	* sendet eine Action mit einer Handkarte als Parameter (Kartenabgabe)
	*/
	public synchronized void sendKartenAbgabe(int act, int index) {
		int[] args = new int[1];
		// The card value at the index is sent, not the index, so the server gets the card itself.
		args[0] = handkarten.elementAt(index);
		sendAction(act,args);
	}
	
	
	/** 
	* sendet eine Metropolen-Action
	* @param z x-koordinate
	* @param s y-koordinate
	*/
	public synchronized void sendMetro(int act,int z, int s) {
		int[] args = new int[2];
		args[0] = z;
		args[1] = s;
		sendAction(act,args);
	}
	

	/**
	 * seendet eine Action mit dem Kartentyp als Parameter
	 * @param act Action
	 * @param typ Kartentyp
	 */
	public synchronized void sendKartenZiehen(int act,int typ) {
		int[] args = new int[1];
		args[0] = typ;
		sendAction(act,args);
	}
	
	/**
	 * sendet Action um Befestigungen abzubauen
	 * @param act Action
	 * @param z x-Koordinate der Siedlung
	 * @param s y-Koordinate der Siedlung
	 */
    public synchronized void sendAbriss(int act,int z,int s) {
		int[] args = new int[2];
		args[0] = z;
		args[1] = s;
		sendAction(act,args);
    }

	/**
	 * sendet Actionn die Aktionen mit dem Ritter ausführt
	 * @param act Action
	 * @param wer Ritternummer
	 * @param z xPos
	 * @param s yPos
	 */
	public synchronized void sendRitter(int act, int wer, int z, int s) {
		int[] args = new int[4];
		args[0] = wer;
		args[1] = act;
		args[2] = z;
		args[3] = s;
		// Every knight action goes out as action 24 with the real knight action in args[1]. For
		// example, upgrading knight 2 on no field sends {2,4,-1,-1}.
		sendAction(24,args);
		
		// The knight selection is cleared after every send, so a later board click cannot act on a
		// knight that was already used.
		ritterVersetzen = -1;
		activeRitter = -1;
		aktiverRitter = null;
		vertreibRitter = -1;
		ritterpressed = false;
	}
	
	
	/**
	 * übernimmt die übergebenen Werte in das Handelstool
	 */
	public void uebernahme(int[] values) {
		// trt.trade holds three blocks of size l: receive at [0,l), give at [l,2l), remaining
		// stock at [2l,3l). In values, [0,l) is given away and [l,2l) is received.
		int l = trt.size;
		for (int i = 0;i < l;i++) {
			if(iAmId > -1) trt.kurs[i] = kurs[iAmId][i];
			trt.trade[i] = values[i+l];
			// The remaining stock is checked before it is recomputed below. A give amount is only
			// taken over if the old remainder covers it.
			if(trt.trade[i+2*l] >= values[i]) {
				trt.trade[i+l] = values[i];
			}
			// Example: 3 owned, 1 given and 2 received leaves 4 after the trade.
			trt.trade[i+2*l] = meinerohstoffe[i] - values[i] + values[i+l];
		}
		trt.setActive(true);
		trt.erfindung = false;
		trt.monopol = false;
		trt.abgabe = false;
		resV.setResource();
	}
	
	/**
	 * setzt die Knöpfe des Handelstools
	 */
	public void setButtons(TradeTool t) {
		displayTrade = !trt.getActive();
		if(iAmId == -1) {
			for (int i = 0;i < trt.size;i++) {
				trt.rs[1][i].setActive(false);
				trt.rs[0][i].setActive(false);
				trt.rs[2][i].setActive(false);
			}
			return;
		} 
		else {
			for (int i = 0;i < trt.size;i++) {
				trt.rs[1][i].setActive(true);
				trt.rs[0][i].setActive(true);
				trt.rs[2][i].setActive(true);
			}
			trt.cancel.setActive(true);
			trt.close.setActive(true);
			trt.ok.setActive(true);
						
			for (int i = 0;i < trt.size;i++) {
			// The receive row stays open only while a monopoly has nothing chosen yet, an
			// invention has fewer than 2 chosen, or during phase 5.
			if ((trt.monopol && trt.countAll(0) == 0) || (trt.erfindung && trt.countAll(0) < 2) || phase == 5) {
					trt.rs[0][i].enable();
				} 
				else {
					trt.rs[0][i].disable();
				}
			}
			for (int i = 0;i < trt.size;i++) {
				if (!(trt.monopol) && !(trt.erfindung) && (trt.trade[2*trt.size+i]+trt.trade[i]) > 0 && ((trt.abgabe == false && trt.saboteur == false && trt.hochzeit == false && trt.hwabgabe == false) 
						|| ((trt.abgabe || trt.saboteur) && trt.countAll(trt.size) < abgabeanzahl[iAmId]) || (trt.hochzeit && trt.countAll(trt.size) < 2)
						|| (trt.hwabgabe && trt.countAll(trt.size) < 1 && i > 4))) {
					trt.rs[1][i].enable();
				} 
				else {
					trt.rs[1][i].disable();
				}
			}
			for (int i = 0;i < trt.size;i++) {
				if (trt.trade[trt.size+i]+trt.trade[i] > 0) {
					trt.rs[2][i].enable();
				} 
				else {
					trt.rs[2][i].disable();
				}
			}

			// OK is enabled only once the current mode has exactly its required count. For
			// example, an invention needs 2 chosen cards and a monopoly needs 1.
			if (!((phase == 5)
				|| (phase == 2 && trt.countAll(8) == abgabeanzahl[iAmId])
				|| (phase == 59)
			|| (trt.erfindung && trt.countAll(0) == 2) 
				|| (trt.monopol && trt.countAll(0) == 1)
				|| (trt.hwabgabe && trt.countAll(8) == 1)
				|| (trt.hochzeit && (trt.countAll(8) == 2 || trt.countAll(16) == 0))
			))
			trt.ok.disable();
			else
			trt.ok.enable();
			
			if (phase == 5) {
				trt.close.enable();
			} else {
				trt.close.disable();
			}
			trt.cancel.enable();
			if (!(trt.abgabe || trt.hwabgabe || trt.hochzeit || trt.saboteur 
				|| trt.spenden || trt.tausch || phase == 5)) {
				for (int i = 0;i < trt.size;i++) {
					trt.rs[1][i].setActive(false);
				}
			}
			if (!(trt.monopol || trt.erfindung || phase == 5)) {
				for (int i = 0;i < trt.size;i++) {
					trt.rs[0][i].setActive(false);
				}
			}
			// In layout 1 the separate get and give buttons take over from OK, copying its
			// disabled state. Rows 1 and 2 are hidden, and rsAction records which slots still
			// react.
			if (trt.layoutType == 1) {
				trt.okGet.setActive(true);
				if (!trt.monopol && !trt.erfindung)
					trt.okGet.setActive(false);
				else
					trt.okGet.setDisabled(trt.ok.isDisabled());
				trt.okAb.setActive(true);
				if (!trt.abgabe && !trt.hwabgabe &&
					!trt.hochzeit && !trt.saboteur && !trt.spenden && !trt.tausch)
					trt.okAb.setActive(false);
				else
					trt.okAb.setDisabled(trt.ok.isDisabled());
				if (phase != 5) {
					trt.cancel.setActive(false);
					trt.close.setActive(false);
					trt.ok.setActive(false);
				}
				for (int i = 0;i < 3;i++) {
					for (int j = 0;j < trt.size;j++) {
						trt.rsAction[i][j] = !trt.rs[i][j].isDisabled() || (phase != 5 && !trt.rs[2][j].isDisabled());
						if (i > 0)
							trt.rs[i][j].setActive(false);
					}
				}
			}
			boolean c = false;
			int s1 = 0;
			int s2 = 0;
			int s3 = 0;
			int s4 = 0;
			int ab = -1;
			// The bank trade needs exactly one give kind (ab) and a receive total s3 whose price
			// at that kind's rate fits into give plus remaining stock. Example: rate 4 and 1
			// wanted needs 4 of that kind.
			for (int i = 0;i < trt.size;i++) {
				if (iAmId > -1 && iAmPlaying && phase == 5 && trt.trade[i+trt.size] > 0) {
					s1++;
					ab = i;
				}
				if (trt.trade[i] > 0) {
					s2++;
					s3 += trt.trade[i];
				}
			}
			if (ab > -1 && kurs[iAmId][ab]*s3 <= trt.trade[ab+2*trt.size]+trt.trade[ab+trt.size]) {
				s4 = s3*kurs[iAmId][ab];
			}
			// s4 is only set when the price is affordable, so this equality also encodes
			// affordability.
			if (s1 == 1 && s2 > 0 && s3*kurs[iAmId][ab] == s4 && phase == 5) {
				trt.bank.setActive(true);
				trt.bank.ok.setActive(true);
			} 
			else {
				trt.bank.setActive(false);
				trt.bank.ok.setActive(false);
			}
			
			for (int i = 0;i < trt.size;i++) {
				trt.rs[2][i].setActive(false);
			}
		}
		trt.validate();
		if (resV != null)
			resV.setResource();
		resV.validate();
	}


	public void executeTrade(TradeTool t, int[] trade, int partner) {
		// Handelspartner wird an das Angebot angehängt
		int[] send = new int[trade.length+1];
		for (int i = 0;i < trade.length;i++) {
			send[i] = trade[i];
		}
		send[send.length-1] = partner;
		// tradePartner is cleared before the recursive call. Otherwise the two-argument
		// executeTrade would forward here again.
		t.tradePartner = -1;
		executeTrade(t,send);
	}
	
	/**
	 * führt ein handelsaktion aus oder verschickt eine handelsaktion
	 * @param t das benutzte Handelstool
	 * @param trade die spezifizierenden Informationen
	 */
	public void executeTrade(TradeTool t, int[] trade) {
		if(iAmId < 0) return;
		if (t.tradePartner > -1) {
			executeTrade(t,trade,t.tradePartner);
			return;
		}
		// The action number defaults to the phase. A harbor trade (hafen 2) in phase 5 goes out as
		// action 14 instead.
		int act = phase;
		boolean send = false;
		if (phase == 2 && trt.countAll(trt.size) == abgabeanzahl[iAmId]) {
			send = true;
		}
		if (phase == 5) {
			send = true;
		}
		if (phase == 7 || phase == 6) send = true;
		if (phase == 5 && trt.hafen == 2) {
			act = 14;
			send = true;
		}
		if (phase == 55 && iAmId == zwischenPlayer) {
			send = true;
		}
		if (phase == 58 && hochzeitAbgabe[iAmId]) {
			send = true;
		}
		if (phase == 59 && hochzeitAbgabe[iAmId] && trt.countAll(trt.size) == abgabeanzahl[iAmId]) {
			send = true;
		}
		// If none of the phase rules above allow sending, nothing is sent and the trade tool keeps
		// its state.
		if (send) {
			sendAction(act,trade);
			
			if (act == 2 || act == 55) {
				info.setActive(false);
				closeWindow();
			}
			trt.setAbgabe(false);
			trt.setMonopol(false);
			trt.setErfindung(false);
			trt.setHW(false);
			trt.hafen = 0;
			bauen.enable();
			tauschen.enable();
			weiter.enable();
			if (trt != null) {
				trt.setTradePartner(-1);
			}
			if (act == 5) {
				playSound(17);
			}
		}
	}
	
	
	/** 
	* Können die benötigten Rohstoffe überhaupt abgegeben werden 
	* Der Spieler muss also die Rohstoffe besitzen.
	*/
	@Override
	public boolean checkKosten(int i) {
		if (i < 4) return super.checkKosten(i);
		
		// Ids 4 and 5 also depend on whether a wall or knight can be placed, and both need pieces
		// left in materialvorrat.
		if (i == 5 & !getKnightPossible()) return false;
		if (i == 4 & !getWallPossible()) return false;
		
		if (i < 6 && materialvorrat[iAmId][i] < 1) return false;
		if (i == 6 && noShipMove()) return false;

		// Resource costs are checked only in phase 5. In other phases only the stock and placement
		// checks apply.
		if (i < kosten.length)
		for (int j = 0; j < kosten[i].length;j++) {	
			if (phase == 5 && meinerohstoffe[j] < kosten[i][j]) {
                             return false;
			 }
		}
		return true;
		
	}		

	
	public boolean checkRitterKosten(int i) {
		// Only the first five resources count for knight actions. Row 0 is used for unrevealed
		// knights and row 3 for upgrading.
		for (int j = 0;j < 5;j++) {
			if (meinerohstoffe[j] < ritterkosten[i][j]) return false;
		}
		return true;
	}
	

	/** 
	* setzt das Rittermenü für den Ritter an der angeklickten Position
	*/
	public boolean ritterMenu(int i, int j) {
		aktiverRitter = getRitter(i,j);
		activeRitter = aktiverRitter.nr;
		displayTrade = true;
		trt.setActive(!displayTrade);
		trt.closeTool();
		ritterpressed = true;
		// Opening the knight menu closes the trade tool and submits the pending trade as action 5,
		// like the build button does.
		sendAction(5,trt.trade);
		for (int k = 0;k < bauknopf.length;k++) {
			bauknopf[k].unactivate();
			bauknopf[k].disable();
		}
		baupressed = false;
		for (int k = 0;k < ritterknopflength;k++) {
			ritterknopf[k].activate();
			// All knight buttons are shown disabled first, and then only those valid for this
			// knight's status are enabled.
			ritterknopf[k].disable();
		}
		if (aktiverRitter.status == 0) {
			if (checkRitterKosten(0))
				ritterknopf[0].enable();
		}
		else if (aktiverRitter.status == 2) {
			ritterknopf[1].enable();
			// Chasing the robber needs the robber next to the knight and a barbarian attack that
			// has already happened.
			if (aktiverRitter.raeuberdran > 0 && barbarenErfolgt)
				ritterknopf[2].enable();
			if (hasDragon()) {
				if (schatzFeld(aktiverRitter.pos))
					ritterknopf[4].enable();
				else
					ritterknopf[4].disable();
			}
		}
		if (aktiverRitter.aufwertenMoeglich() && checkRitterKosten(3))
			ritterknopf[3].enable();
		
		if (phase > 0 && iAmPlaying && tutorialModus == 2 && serverId == 16) {
			showTutorialDialog(90,300);
			showTutorialDialog(91,300);
			showTutorialDialog(92,300);
			showTutorialDialog(93,300);
			showTutorialDialog(94,300);
		}
	
		return true;
	}

	public boolean schatzFeld(int[] wo) {
		// This assumes schatzPosition has at least 19 rows.
		for (int i = 0;i < 19;i++) {
			if (schatzPosition[i][0] == wo[0] && schatzPosition[i][1] == wo[1])
			return true;
		}
		return false;
	}

	@Override
	public void buttonPressed(BaseTool bt) {
		int id = bt.id;
		int r,b;

		
		//---------------------- Bauknöpfe ---------------------
		for (int i = 0;i < 3;i++) {
			if (bt.equals(ausbau[i])) {
				if (phase == 5 && iAmPlaying) {
					// Improvement buttons map to ids 10 to 12. They are built in phase 5 or played
					// from a card in phase 35.
					sendBau(25,10+i,-1,-1);
				}
				if (phase == 35 && iAmPlaying) {
					sendKartenAusführen(phase,10+i,-1,-1,-1);
				}
			}
		}		
		
		if (bt.equals(links) && skPointer > 0) {
			skPointer--;
			setLinksRechts();
		}
		// skPointer stays between 0 and handkarten.size()-skSize.
		if (bt.equals(rechts) && skPointer < handkarten.size()-skSize) {
			skPointer++;
			setLinksRechts();
		}
		
		if (bt.equals(karawane.commit) && phase == 100) {
			sendAction(phase,karawane.getRsChosen());
		}
		if (bt.equals(karawaneShow.commit) && (phase == 101 ||  phase == 102)) {
			// The first confirm without a change only shows a warning and sets kamelChanged, so a
			// second press sends.
			if (kamelChanged)
				sendAction(phase+1,new int[]{1});
			else {
				Client.master.showTextDialog(new String[]{"400","150","250","100"},
					new String[]{"Bestätigung","Sind Sie sicher, dass Sie ihre Wahl (Pfeil) nicht ändern möchten?"},true);
				kamelChanged = true;
			}
		}
		if (bt.equals(karawane.reset)) {
			karawane.reset();
		}
		// The base handler runs after the variant buttons. Spectators (iAmId < 0) stop here.
		super.buttonPressed(bt);
		if (iAmId < 0)
			return;
		if (pressShortcut(bt) == 1) {
			return;
		}

		b = -1;
		r = -1;
		
		switch (id) {
			case 1 : 
				sendAction(0,null);
				break;
			
			case 2 : //Bauen
				if (schiffe && movingShip) break;
				displayTrade = true;
				trt.setActive(!displayTrade);
				
				if (displayTrade) {
					trt.closeTool();
					sendAction(5,trt.trade);
				}
				for (int k = 0;k < ritterknopflength;k++) {
					ritterknopf[k].unactivate();
					ritterknopf[k].disable();
				}
				ritterpressed = false;
				for (int i = 0;i < bauknopf.length;i++) {
					bauknopf[i].switchact();
					if (bauknopf[i].getActive() && checkKosten(i))
					bauknopf[i].enable();
					else
					bauknopf[i].disable();
				}
				if (bauknopf[0].getActive())
					baupressed = true;
				else
					baupressed = false;
				if (baupressed && phase > 0) {
					if (iAmPlaying && tutorialModus == 2 && serverId == 16) {
						showTutorialDialog(86,300);
						showTutorialDialog(87,300);
						showTutorialDialog(88,300);
					}
					if (iAmPlaying && tutorialModus == 2 && serverId == 16 && meinerohstoffe[2] > 0 && meinerohstoffe[4] > 0 && phase > 0 && TutorialPack.getModusDisplayed()[131] == false && serverId == 16) {
						showTutorialDialog(131,300);
					}
				}
				break;

			case 3 : //Weiter
				if (tutorialModus == 2 && round < 9 && meinerohstoffe[2] > 0 && meinerohstoffe[4] > 0 && phase > 0 && TutorialPack.getModusDisplayed()[148] == false && serverId == 16) {
					showTutorialDialog(148,300);
				}
				// The turn ends only with at most 4 hand cards. Otherwise window 22 (too many
				// cards) or window 25 is queued for this player's bit.
				if (handkarten.size() <= 4 && (!schiffe || !movingShip)) {
					bauen.disable();
					weiter.disable();
					for (int i = 0;i < bauknopf.length;i++) {
						bauknopf[i].unactivate();
						bauknopf[i].disable();
					}
					for (int k = 0;k < ritterknopflength;k++) {
						ritterknopf[k].unactivate();
						ritterknopf[k].disable();
					}
					ritterpressed = false;
					displayTrade = true;
					trt.setActive(!displayTrade);
					trt.closeTool();
					aktiverRitter = null;
					activeRitter = -1;
					ritterVersetzen = -1;
					vertreibRitter = -1;
					sendAction(11,null);
					
				}
				else {
					if (handkarten.size() > 4) {
						windowP.addElement(22);
						windowI.addElement(new Long(1<<iAmId));
						// A window is opened only if the queue was empty, so windows are shown one
						// after another.
						if (windowP.size() == 1) setWindow();
					}
					else {
						windowP.addElement(25);
						windowI.addElement(new Long(1<<iAmId));
						if (windowP.size() == 1) setWindow();
					}
				}
				break;
				
			case 4 : //Handel
				for (int i = 0;i < bauknopf.length;i++) {
					bauknopf[i].unactivate();
					bauknopf[i].disable();
				}
				for (int k = 0;k < ritterknopflength;k++) {
					ritterknopf[k].unactivate();
					ritterknopf[k].disable();
				}
				ritterpressed = false;
				baupressed = false;
				// Closing the trade tool submits its current contents through executeTrade.
				displayTrade = !displayTrade;
				trt.setActive(!displayTrade); 
				
				if (displayTrade) {
					trt.closeTool();
					executeTrade(trt,trt.trade);
				} else {
					shortcut.setActive(false);
				}
				break;
			case 5: b = 0; 
				break;
			case 6: b = 1; 
				break;
			case 7: b = 2; 
				break;
			case 8: if(!movingShip) b = 3; 
				break;
			case 9: b = 5; 
				break;
			case 10: b = 6; 
				break;
			case 11: b = 7; 
				break;
			case 13 : statuson = !statuson;
				break;
			case 25 : r = 1;
				break;
			case 26 : r = 2;
				break;
			case 27 : r = 3;
				break;
			case 28 : r = 4;
				break;
			case 29 : r = 5;
				break;
		}
		if (r > -1) {
			System.out.println(" send rittr "+r);
			if (r == 1) { //Ritter aufdecken
				sendRitter(1,activeRitter,-1,-1);
			}
			if (r == 2) { //Ritter bewegen
				// Moving only marks the knight. The target comes from a later board click.
				ritterVersetzen = activeRitter;
			}
			if (r == 3) { //Räuber vertreiben
				sendRitter(3,activeRitter,-1,-1);
			}
			if (r == 4) { //Ritter aufwerten
				sendRitter(4,activeRitter,-1,-1);
			}
			if (r == 5) { //Schatz heben
				if (aktiverRitter != null)
				sendRitter(7,activeRitter,aktiverRitter.pos[0],aktiverRitter.pos[1]);
				else {
					System.err.println("Ritter null beim Scahtz heben");
				}
			}
		}
		for (int i = 0;i < bauknopf.length;i++) {
			bauknopf[i].setPressed(false);
		}
		// Button index 4 is skipped, so b 5 to 7 map to bauknopf[b-1]. Example: id 10 gives b 6,
		// tobuild 7, cursor 14 and bauknopf[5].
		if (b > -1) {
			tobuild = b+1;
				if (tobuild < 5 && tobuild > -1) {
					setCursor(siedlercursor[3+b]);
					bauknopf[tobuild-1].setPressed(true);
				} 
				else if (tobuild < 8) {
					if (tobuild == 6) setCursor(siedlercursor[13]);
					if (tobuild == 7) setCursor(siedlercursor[14]);
					bauknopf[tobuild-2].setPressed(true);
				} 
				else if (tobuild == 8)
				bauknopf[tobuild-2].setPressed(true);
			
			if (iAmPlaying && tutorialModus == 2 && serverId == 16 && phase > 0 && b == 6 && TutorialPack.getModusDisplayed()[132] == false && serverId == 16) {
				showTutorialDialog(132, 300);
			}
			}
			else if (movingShip && iAmPlaying) {
				setCursor(siedlercursor[6]);
			}
			else {
				setCursor(siedlercursor[0]);
			}
			master.repaint();
	}

}
