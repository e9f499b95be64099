/*
 * Redraws a doubled-size variant of the Dudeln board. The constructor swaps in larger fonts, a
 * different picture directory, doubled hit rectangles and wider answer-row geometry. paint
 * composes each frame into the master's offscreen graphics, with layers chosen by phase values 0,
 * 1 and 2, and finishes by calling master.drawRest with the real Graphics.
 */
package de.daltatra.client.boards.games;

import de.daltatra.client.ClientPanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

public class DudelnBoard2 extends DudelnBoard implements ClientPanel{

	public DudelnBoard2 () {
		fontText = new Font ("Helvetica", Font.PLAIN,20);
		fontAnswer = new Font ("Helvetica", Font.PLAIN,18);
		fontNamen = new Font("Helvetica", Font.BOLD | Font.ITALIC, 24);
		fontQuestion = new Font("Helvetica", Font.BOLD, 32);
		fontQuestionSmaller = new Font ("Helvetica", Font.BOLD,24);
		picsDir = "3/";
		// Position and size are both multiplied, so a rectangle (10,5,30,20) becomes
		// (20,10,60,40).
		AnswerRect=resizeRect(AnswerRect,2);
		AnswerOKRect=resizeRect(AnswerOKRect,2);
		SendOkRect=resizeRect(SendOkRect,2);
		BackRect=resizeRect(BackRect,2);
		answerHeight = 60;
		answerWidth = 660;
		answerX0 = 10;
		answerXOffset = 40;
		answerYOffset = 60;
		myHeight = 784;
	}
	
	private Rectangle resizeRect(Rectangle r, int factor) {
		int x=r.x*factor;
		int y=r.y*factor;
		int width=r.width*factor;
		int height=r.height*factor;
		return new Rectangle(x,y,width,height);
	}
	
	/**
	 * Only mode 3 is accepted; every other value returns false.
	 */
	public boolean hasMode(int m) {
		if(m==3) {
			return true;
		}else{
			return false;
		}		
	} 
	
	public void paint(Graphics g) {
		backG = master.getOffScreenGraphics();
		backG.drawImage(DudelnImg[0],0,0,this);
		
		if(phase!=-1)  backG.drawImage(DudelnImg[11],772,248,this);

		backG.setFont(fontNamen);
		for(int i=0; i<anzSpieler; i++) {
			if(spielerName[i].length() > 0) {
				backG.setColor(col[i]);
				// An asterisk marks each player whose phaseDone is false; each row sits 26 px
				// lower and 4 px further left per index.
				if(!phaseDone[i]) backG.drawString("*", 954 - i*4, 284+i*26);
				drawClippedString(backG, spielerName[i], 970 -i*4, 284+i*26, 190, 26);
				drawClippedString(backG, ""+spielerPunkte[i], 1160 -i*4, 284+i*26, 40, 26);
			}
		}

		backG.setFont(fontText);
		backG.setColor(Color.yellow);

		
		
		if(phase==0)
			backG.drawString(localStrings[0], 800, 40);
		if(phase==1)
			backG.drawString(localStrings[1], 800, 40);
		if(phase==2)
			backG.drawString(localStrings[2], 800, 40);
		backG.setColor(Color.black);
		drawText(backG, Frage, myDeriveFont(fontText, 20), 20, 800, 60, 380, 110);

		if(phase==0 && iAmId!=-1){
			backG.drawImage(DudelnImg[2],140,140,this);
			backG.setColor(Color.black);
			backG.setFont(fontQuestion);
			drawText(backG, Frage, myDeriveFont(fontQuestion, 32), 32, 200, 200, 380, 190);

			tr.setGraphics(backG);
			tr.paint();
		}


		if(phase==0 || phase==1)
		{
			backG.setFont(fontQuestionSmaller);
			backG.setColor(Color.white);
			// Two-digit counts shift 8 px left, and a negative remaining is shown as 0.
			int dx=(remaining > 9?8:0);
			backG.drawString(""+(remaining>=0?remaining:0),820 - dx,420);
			// Picks one of seven images, 4 to 10. For example, duration 60 and remaining 15 give
			// 45*7/60=5, which is image 9; remaining 0 gives 7, which is clamped to 6.
			int ndx=(duration-remaining)*7/duration;
			if(ndx>6) ndx=6;
			backG.drawImage(DudelnImg[4+ndx],772,248,this);
		}

		if(phase==1 || phase==2)
		{
			backG.setFont(fontAnswer);
			// j counts only non-empty answers, so rows stay contiguous and odd rows are indented
			// by answerXOffset.
			for(int j=0,i=0;i<Antworten.length;i++)
			{
				if(Antworten[i]==null || Antworten[i].length()==0) continue;
				// With the constructor values, j=1 gives 2*60+60-20=160.
				int y=(j+1)*answerYOffset + j*answerHeight - answerHeight/3;
				int x=answerX0 + (j&1)*answerXOffset;
				if(i==myWahl)
					backG.drawImage(DudelnImg[20],x,y,this);
				else
					backG.drawImage(DudelnImg[1],x,y,this);
				if(phase==1)
					backG.setColor(i==myAnsw?col[iAmId]:Color.black);
				else
					backG.setColor(mix[i]==anzSpieler?Color.black:col[mix[i]]);
				drawText(backG, Antworten[i], myDeriveFont(fontAnswer, 18), 18, x+20, y+30, answerWidth, 80);
				j++;
			}
		}

		if(phase==2){
			for(int j=0,i=0;i<Antworten.length;i++)
			{
				if(Antworten[i]==null || Antworten[i].length()==0) continue;
				// This is the same row as in the earlier loop, but 30 px lower (+10 instead of -20
				// for height 60).
				int y=(j+1)*answerYOffset + j*answerHeight + answerHeight/6;
				int x=answerX0 + (j&1)*answerXOffset;
				j++;
				int cnt=0;
				for(int k=0;k<anzSpieler;k++){
					if(Wahl[k]==i){
						cnt++;
						// Markers stack right to left, 42 px apart, one for each player whose Wahl
						// equals i.
						backG.drawImage(DudelnImg[12+k],x+answerWidth - cnt*42 + 16,y,this);
					}
				}
			}
			if(!localok && iAmId!=-1){
				backG.drawImage(DudelnImg[3],SendOkRect.x,SendOkRect.y,this);
			}
		}

		master.drawRest(g);


	}
}
