package de.daltatra.client.games.boards;

import de.IntVector;
import de.daltatra.client.base.ClientPanel;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.events.OverlayListener;
import de.daltatra.client.events.TradeListener;
import de.daltatra.client.events.UserClickListener;
import de.daltatra.client.games.tools.BarbarenTool;
import de.daltatra.client.games.tools.SuRGoldTool;
import de.daltatra.client.games.tools.SuRKartenTool;
import de.daltatra.client.tool.ButtonTool;
import de.daltatra.client.tool.ImageButtonTool;
import de.daltatra.client.tool.InfoTool;

import java.awt.Color;

public class StaedteUndRitterBoard extends SiedlerBaseBoard implements ClientPanel, Runnable, ButtonListener, TradeListener, DialogListener, UserClickListener, OverlayListener {

	boolean[] hochzeitAbgabe;
	int ritterknopflength=4;
	String[] ritterBubbles;
	String[][] stadtausbauText;
	String[][] stadtausbauRsText;
	public String[] fortschrittText;
	public String[][] cardInfoText;
	ImageButtonTool[] ausbau;
	ButtonTool[] ritterknopf;
	InfoTool ziehFenster;
	SuRKartenTool kartenFenster;
	SuRGoldTool gold;
	BarbarenTool barbT;
	int[] anzahlrs;
	public int[][] anzahlsonder;
	IntVector handkarten;
	int skPointer, zwischenPlayer;
	boolean beendbar, passbar;
	int[] possibleKnights, metropolenbes;
	int[][] stadtausbau;
	public int[] ritterStaerke;
	int[] retterPunkte;
	int vertreibRitter;
	Ritter aktiverRitter;
	int[] schaetze;
	boolean baupressed, ritterpressed;
	boolean robAni;
	public String[] helpTexte;

	public void setupButtons(){
		setWindowFunktion();
		setCursor();
		if(phase!=20)ziehFenster.setActive(false);
		bauen.disable(); 		tauschen.disable(); 		weiter.disable(); 		wuerfel.disable(); 		setLinksRechts();
		if(iAmId==-1){                //for viewers
			for(int i=0; i<bauknopf.length; i++){
				bauknopf[i].unactivate(); bauknopf[i].disable();				}
			trt.setHW(false); trt.setSaboteur(false); trt.setHochzeit(false); trt.setActive(false);
			}
		// The trade tool also closes when phase 5 was entered from phase 55.
		if(phase!=5 || (phase==5 && oldphase==55))trt.setActive(false);
		if(phase==55) beendbar=true;	
		if(phase>30 && phase<63 && 
				phase!=58 && phase!=59 && phase!=60 && phase!=55 && phase!=61){
			if(iAmPlaying && zwischenPlayer==-1){
				kartenFenster.setInfo(fortschrittText[phase-30],cardInfoText[phase-30]);
				// Labels the next three seats after mine with 1-based numbers. With 4 players and
				// iAmId 2 these are [4], [1] and [2]. The check on anzMitSpieler avoids a modulo
				// by zero.
				for(int i=0; i<3; i++)if(anzMitSpieler>0)kartenFenster.setTextButton(2+i,"["+((iAmId+i+1)%anzMitSpieler+1)+"] "+spielerName[(iAmId+i+1)%anzMitSpieler], false);
				kartenFenster.setActive(true);
				kartenFenster.setKarte(phase-30);
				if((phase==44 || phase==37) && passbar)kartenFenster.setActiveButton(1,true);
				else kartenFenster.setActiveButton(1,false);
				if(phase==33 && kartenFenster.action[2]>0 && kartenFenster.action[0]>0){kartenFenster.setActiveButton(5,true); kartenFenster.setActiveButton(6,true);}
				else{kartenFenster.setActiveButton(5,false); kartenFenster.setActiveButton(6,false);}
				if(phase==38 || phase==39 || phase==50 || phase==49 || phase==52)kartenFenster.setActiveButton(0,true);
				else kartenFenster.setActiveButton(0,false);
				if(phase==32 || phase==34 || phase==35 || phase==36 || 
					(phase==37 && !passbar) ||
						phase==38 || phase==39 || 
						phase==48 || phase==51 ||
						phase==50 || phase==49 || phase==52 ||
						phase==42 || phase==54 || phase==62
				) kartenFenster.setActive(false);
			}
		}
		else kartenFenster.setActive(false);
		if(iAmId>-1){
			for(int i=0; i<ritterknopflength; i++)ritterknopf[i].setBubbleText(ritterBubbles[i]);
			// The last button gets no bubble, and index 3 gets one only when schiffe is set.
			for(int i=0; i<bauknopf.length-1; i++){if(i!=3 || schiffe)bauknopf[i].setBubbleText(bauBubbles[i]+" "+helpTexte[11]+" "+materialvorrat[iAmId][i]);}
			if(phase==55 && iAmId==zwischenPlayer  && trt!=null){trt.setActive(true); trt.setHW(true);}
			if((phase==58 || phase==59) && iAmId>-1 && hochzeitAbgabe[iAmId]  && trt!=null){trt.setActive(true); if(phase==58) trt.setHochzeit(true); else trt.setSaboteur(true);}
			if(phase!=26){
				// The knight buttons stay as they are while a knight action is pressed.
				if(!ritterpressed){
					for(int i=0; i<ritterknopflength; i++){
						ritterknopf[i].unactivate(); ritterknopf[i].disable();
					}
				}
			}
			else{
				if(zwischenPlayer==iAmId){
					aktiverRitter=getRitter(vertreibRitter);
				}
			}
			if(iAmPlaying && phase==5 && baupressed){for(int i=0; i<bauknopf.length; i++)
					{
					bauknopf[i].activate(); bauknopf[i].setPressed(false);
					// tobuild values below 5 press button tobuild-1, values above 5 press
					// tobuild-2, and 5 presses none. For example, tobuild 7 presses button 5.
					if(tobuild<5 && tobuild==i+1)bauknopf[i].setPressed(true);
					if(tobuild>5 && tobuild==i+2)bauknopf[i].setPressed(true);
					if(i<6 && bauknopf[i].getActive() && checkKosten(i) ) bauknopf[i].enable();
					else bauknopf[i].disable();
					}
				// Button 6 also needs ships, and move and movingShip must differ.
				if( hasShips() && checkKosten(6) && ((move && !movingShip) || (!move && movingShip))) bauknopf[6].enable();
				else bauknopf[6].disable();
				}
			else {for(int i=0; i<bauknopf.length; i++){bauknopf[i].unactivate(); bauknopf[i].disable();} baupressed=false;}
			if(phase==1 && iAmPlaying)wuerfel.enable();
			if(phase==2 && abgeben[iAmId] && trt!=null){trt.setActive(true); trt.setAbgabe(true);}

			if(phase==5){
				if(iAmPlaying){bauen.enable(); weiter.enable();}
				tauschen.enable();
				trt.setAbgabe(false);
				trt.setErfindung(false);
				trt.setMonopol(false);
				trt.setHW(false);
				trt.setSaboteur(false);
				trt.setHochzeit(false);
				shortcut.setActive(false);
				if(!iAmPlaying && !trt.getActive()){for(int i=0; i<users.length; i++){if(users[i]!=null && users[i].spielernr==currentPlayer){
					if(((UserDisplay)users[i]).trAns.getActive())shortcut.setActive(true);
				}}}
				}
			if(phase==34 && iAmPlaying){
				for(int i=0; i<bauknopf.length; i++)bauknopf[i].activate();
				if(getStreetPossible())bauknopf[2].enable();
				if(schiffe && getShipPossible())bauknopf[3].enable();
				} 
			if(phase==36 && iAmPlaying){
				for(int i=0; i<bauknopf.length; i++)bauknopf[i].activate();
				// Pressing the button at once puts the board straight into that build mode.
				bauknopf[1].enable(); buttonPressed(bauknopf[1]);
				} 
				if(phase==32 && iAmPlaying){ for(int i=0; i<bauknopf.length; i++)bauknopf[i].activate(); bauknopf[4].enable(); buttonPressed(bauknopf[4]);}
			if(phase==0 && iAmPlaying){
				for(int i=0; i<bauknopf.length; i++){bauknopf[i].activate(); bauknopf[i].disable();}
				if(aufbaustatus==0){
					// During setup, button 0 is used in the first and third rounds and button 1 in
					// the second. With 3 players that is rounds 0–2, 6 and up, and 3–5.
					if(round<anzMitSpieler)bauknopf[0].enable();
					else if(round>=2*anzMitSpieler)bauknopf[0].enable();
					else bauknopf[1].enable();
				}
				else {
					if(getStreetPossible())bauknopf[2].enable();
					if(schiffe && getShipPossible())bauknopf[3].enable();
				}
			}
			karawane.setActive(false); karawaneShow.setActive(false);
			if(phase==1)kamelChanged=false;
			if(phase==100){karawane.setup(); karawane.setActive(true);}
			else karawane.reset();
			if(phase==101 || phase==102)
			{	karawaneShow.setup();  karawaneShow.setActive(true);}
			else karawaneShow.reset();
				
				// Runs after all trt flags above are set, so the buttons match them.
				if(trt.getActive())setButtons(trt);
				
				for(int i=0; i<3; i++){
					boolean ausb=true; if(!iAmPlaying)ausb=false;
					if(stadtausbau[iAmId][i]>4 || materialvorrat[iAmId][1]==anzStaedte)ausb=false;
					// The track needs more commodity cards than its current level, and phase 35
					// counts one extra. At level 2 that means at least 3 cards, or 2 in phase 35.
					if(meinerohstoffe[5+i]+(phase==35?1:0)<=stadtausbau[iAmId][i])ausb=false;
					// Level 3 to 4 is blocked while every placed city already holds a metropolis
					// and this metropolis has no owner.
					if(stadtausbau[iAmId][i]==3 && anzMetros(iAmId)==anzStaedte-materialvorrat[iAmId][1] && metropolenbes[i]==-1)ausb=false;
					if(stadtausbau[iAmId][i]==4 && anzMetros(iAmId)==anzStaedte-materialvorrat[iAmId][1] && !metrosave(i) && metropolenbes[i]!=iAmId)ausb=false;
					if(ausb)ausbau[i].enable(); else ausbau[i].disable();
					if(stadtausbau[iAmId][i]>0)ausbau[i].setActiveImg(stadtausbau[iAmId][i]);
					else ausbau[i].setActiveImg(-1);
					// Level 0 shows cost row 0, higher levels show row 1, and level 5 shows the
					// final-stage text.
					if(iAmId>-1)ausbau[i].setBubbleText(stadtausbauText[i][stadtausbau[iAmId][i]]+translate((stadtausbau[iAmId][i]<5?" N\u00e4chster Ausbau kostet \u00a71 \u00a72.\u00b0"+(stadtausbau[iAmId][i]+1)+"\u00b0"+stadtausbauRsText[(stadtausbau[iAmId][i]==0?0:1)][i]:"Sie haben die letzte Ausbaustufe erreicht.")));
				}
		}	
		
		setStatus();
		bubbleRs.toFront();
		// Viewers see player 0's city improvements.
		if(iAmId<0){
			for(int i=0; i<3; i++){
				ausbau[i].disable();
				if(stadtausbau[0][i]>0)ausbau[i].setActiveImg(stadtausbau[0][i]);
			}
		}
		
		if(windowP.size()>0)setWindow();
		lastDataTime=System.currentTimeMillis();
	}

	public void setStatus(){
		if(!initialized)return;
		try{
			if(barbT.getSb()==null)
				barbT.setStaedteUndRitterBoard(this);
			barbT.setStatus();
			barbT.validate();
			if(iAmId==-1){
				// Viewers show player 0's values with an empty hand and trade. This path validates
				// before its early return.
				for(int i=0; i<9; i++) meinerohstoffe[i]=0;
				for(int i=0; i<8; i++){trt.trade[16+i]=meinerohstoffe[i]; trt.trade[8+i]=0; trt.trade[0+i]=0;}
				statusTool[0][8].setValue(anzahlrs[0]);
				statusTool[1][5].setValue(anzahlrs[0]);
				// Uses the same limit as the player view, measured against player 0.
				if(anzahlrs[0]>7+(3-materialvorrat[0][4])*2)for(int i=8; i<9; i++)statusTool[0][i].setColor(Color.red);
				else for(int i=8; i<9; i++)statusTool[0][i].setColor(Color.black);
				
				statusTool[1][0].setValue(laufendesSpiel?openpoints[0]:points[0]);				
				
				statusTool[1][1].setValue(ritterStaerke[0]);
				statusTool[1][2].setValue(handelsstr[0]);
				if(handelsstrbes==0)statusTool[1][2].setColor(Color.red);
				else statusTool[1][2].setColor(Color.black);
				statusTool[1][3].setValue(retterPunkte[0]);
				statusTool[1][4].setValue((anzahlsonder[0][0]+anzahlsonder[0][1]+anzahlsonder[0][2]));
				if(hasDragon()){statusTool[1][6].setValue(schaetze[0]);}
				if(hafenOption){statusTool[1][6].setValue(hafenmeister[0]); if(hafenmeisterbes==0) statusTool[1][6].setColor(Color.red); else statusTool[1][6].setColor(Color.black);}
				for(int j=0; j<2; j++)for(int i=0; i<statusTool[j].length; i++)statusTool[j][i].validate();
				return;
			}
			for(int i=0; i<9; i++)statusTool[0][i].setValue(meinerohstoffe[i]);
			// The hand limit is 7 plus 2 for each of the three pieces gone from
			// materialvorrat[..][4]. With 3 left the limit is 7, and with 1 left it is 11. A count
			// above the limit turns red.
			if(meinerohstoffe[8]>7+(3-materialvorrat[iAmId][4])*2)for(int i=0; i<9; i++)statusTool[0][i].setColor(Color.red);
			else for(int i=0; i<9; i++)statusTool[0][i].setColor(Color.black);
			statusTool[1][5].setValue(meinerohstoffe[8]);
			if(meinerohstoffe[8]>7+(3-materialvorrat[iAmId][4])*2)statusTool[1][5].setColor(Color.red);
			else statusTool[1][5].setColor(Color.black);
			statusTool[1][0].setValue(laufendesSpiel?openpoints[iAmId]:points[iAmId]);
			statusTool[1][1].setValue(ritterStaerke[iAmId]);
			statusTool[1][2].setValue(handelsstr[iAmId]);
			if(iAmId==handelsstrbes)statusTool[1][2].setColor(Color.red);
			else statusTool[1][2].setColor(Color.black);
			statusTool[1][3].setValue(retterPunkte[iAmId]);
			if(hasKanal()){statusTool[1][3].setValue(retterPunkte[iAmId]+schaetze[iAmId]);}
			statusTool[1][4].setValue(handkarten.size());
			if(handkarten.size()>4)statusTool[1][4].setColor(Color.red);
			else statusTool[1][4].setColor(Color.black);
			if(hasDragon()){statusTool[1][6].setValue(schaetze[iAmId]);}
			if(hafenOption){statusTool[1][6].setValue(hafenmeister[iAmId]); if(iAmId==hafenmeisterbes) statusTool[1][6].setColor(Color.red); else statusTool[1][6].setColor(Color.black);}
			
		}
		catch (RuntimeException e){e.printStackTrace();}
		for(int j=0; j<2; j++)for(int i=0; i<statusTool[j].length; i++)statusTool[j][i].validate();
		
}



	public void setResourceView(){setResourceView(false,-1);}
	public void setResourceView(boolean klau, int rs){
		// Nothing is updated while hasAni is above 1.
		if(hasAni>1)return;
		// Viewers watch player 0's resources.
		int sid = iAmId; if(sid==-1) sid=0;
		if(klau){
			boolean set=false;
			int[] h = new int[8];
			int l =3;
			// rs holds up to three 4-bit resource numbers; bit 20 set means only one
			if(rs>>20==1)l=1;
			for(int i=0; i<l; i++){
				// A nibble of 15 adds no card but still sets the flag, so the overlay opens. For
				// example, 0x0F21 counts one card each of types 1 and 2 and skips the 15.
				if(((rs>>(i*4))&0xf)<15) h[((rs>>(i*4))&0xf)]++;
				set=true;
			} 
			res.setResource(h);
			if(set){res.setActive(true); robAni=true;}
			else res.setActive(false);
			return;
		}
		// Covers the anzMitSpieler-1 other player displays and hides all overlays.
		if(!rsAni || sum==7){res.setActive(false); for(int j=0; j<anzMitSpieler-1; j++)if(users!=null && users[j]!=null && users[j].spielernr>-1)((UserDisplay)users[j]).res.setActive(false); return;}
		int c=0;
		for(int i=0; i<8; i++)if(neueRS[sid][i]>0)c++;
		res.setResource(neueRS[sid]);
		if(c>0)res.setActive(true); else res.setActive(false);
		for(int j=0; j<anzMitSpieler-1; j++)
			if(users!=null && users[j]!=null && users[j].spielernr>-1){
				c=0;
				for(int i=0; i<8; i++)if(neueRS[users[j].spielernr][i]>0)c++;
				((UserDisplay)users[j]).res.setResource(neueRS[users[j].spielernr]);
				if(c>0)((UserDisplay)users[j]).res.setActive(true); else ((UserDisplay)users[j]).res.setActive(false);
			}
	}

	public int anzMetros(int wer){
		int c=0;
		for(int i=0; i<3; i++)
			if(metropolenbes[i]==wer) c++;
		return c;
	}
	
	/**
	 * True when the player holding metropolis welche has reached level 5 on that track. Only
	 * players 0 to 3 are checked.
	 */
	public boolean metrosave(int welche) {
		for(int i=0; i<4; i++)
			if((metropolenbes[welche]==i && stadtausbau[i][welche]==5)) return true;
		return false;
	}

	public void setLinksRechts(){
		if(skPointer>0)links.enable();
		else links.disable();
		// Enabled while cards remain to the right of the skSize window.
		if(skPointer<handkarten.size()-skSize)rechts.enable();
		else rechts.disable();
		
	}
	
	public boolean getWallPossible(){
		// True while fewer walls are built than cities are placed.
		if(3-materialvorrat[iAmId][4] < anzStaedte-materialvorrat[iAmId][1]) return true;
		return false;
	}

	
	public boolean getKnightPossible(){
		// Each row of possibleKnights is a bit mask with one bit per column.
		for(int i=0; i<2*Zeilen+2; i++)
			for(int j=0; j<Spalten+1; j++)
				if(((possibleKnights[i]>>j)&1)==1) return true;
		return false;
	}
	
	public synchronized void sendGold(int w){
		int[] a = new int[1];
		a[0]=w;
		sendAction(16,a); 
		gold.setActive(false);
		master.repaint();
	}

	public synchronized void sendKartenAusführen(int act){
		int[] a = new int[4];
		
		a[0]=kartenFenster.getAction(0); 
		a[1]=kartenFenster.getAction(1);
		a[2]=kartenFenster.getAction(2);
		a[3]=kartenFenster.getAction(3);
		sendAction(act,a); 
		
		// Reset to -1 so a later send does not reuse these values.
		kartenFenster.setAction(0,-1); 
		kartenFenster.setAction(1,-1);
		kartenFenster.setAction(2,-1);
		kartenFenster.setAction(3,-1);
	}
	public synchronized void sendKartenAusführen(int act,int z, int s,int z1, int s1){
		int[] a = new int[4];
		
		a[0]=z; 
		a[1]=s;
		a[2]=z1;
		a[3]=s1;
		sendAction(act,a); 
		// Ends the pending build choice.
		tobuild=-1;
	}
}
