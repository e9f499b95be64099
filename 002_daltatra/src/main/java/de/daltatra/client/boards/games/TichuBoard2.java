/*
 * Draws a Tichu table at one and a half times the layout coordinates inherited from TichuBoard,
 * with images taken from the "2/" subdirectory. The constructor rescales the inherited layout
 * arrays once, so that has to happen before any painting. paintOffScreen then builds the whole
 * frame on the off-screen Graphics from back to front: background, buttons, scores, the seat list,
 * trick and hand cards, messages, dialogs, the dragged card and finally the master overlay.
 * mouseDragged moves the dragged card through ceX/ceY and asks for a repaint, which paintOffScreen
 * draws when ceOffX and ceTile mark a drag in progress.
 */
package de.daltatra.client.boards.games;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

public class TichuBoard2 extends TichuBoard {
private static final long serialVersionUID = 1L; 
/**
 * Fonts for this layout: bold 18 for defaults, plain 18 for names and centred messages, bold 15
 * after the Tichu button, and bold 27 for the large point totals.
 */
Font fontDefault=new Font("Helvetica",Font.BOLD,18);
Font midFont=new Font("Helvetica",Font.PLAIN,18);
Font smallFont=new Font("Helvetica",Font.BOLD,15);
Font tichuFont=new Font("Helvetica",Font.BOLD,27);

public TichuBoard2()
 {
  
	picsDir="2/";
	// Each coordinate is multiplied by 3 here and divided by 2 in the matching loops further down,
	// a factor of 1.5. Multiplying first loses less to integer division: 33 becomes 99 and then
	// 49, while halving first would give 16 and then 48.
	for (int i=0;i<4;i++)
	{
		drXorg[i]*=3;
		drYorg[i]*=3;	
		
		drX[i]*=3;
		drY[i]*=3;
		
		wuX[i]*=3;
		wuY[i]*=3;
		
		wuXorg[i]*=3;
		wuYorg[i]*=3;
		selXY[i]*=3;
		wunschXY[i]*=3;
	}
	for (int i=0;i<2;i++)
	{
		handkartenXY[i]*=3;
		handkartenWH[i]*=3;			
		kartenSize[i]*=3;
	}
	for (int i=0;i<2;i++)
	 for (int j=0;j<2;j++)
	 {
		gtFlagXY[j][i]*=3;
		tichuXY[j][i]*=3;
		getauschtXY[j][i]*=3;	

		stichXY[j][i]*=3;
		meldungsXY[j][i]*=3;	 
	 }
	for (int i=0;i<3;i++)
	 for (int j=0;j<2;j++)
	 {
		weiterXY[i][j]*=3;
		gtXY[i][j]*=3;
		schupf[i][j]*=3;	 
	 }
	for (int i=0;i<4;i++)
	 for (int j=0;j<2;j++)
	 {
		knoepfe[i][j]*=3;
		namenXY[i][j]*=3;
		pointsXY[i][j]*=3;	 
	 }
	for (int i=0;i<5;i++)
	 for (int j=0;j<2;j++)
	 {
		drachenXY[i][j]*=3;	
	 }
 
	// Second half of the 1.5 scaling. Each array must be visited over exactly the same index
	// ranges as in the multiplying loops above, or its entries end up at 3 times or half their
	// value.
	for (int i=0;i<4;i++)
	{
		drXorg[i]/=2;
		drYorg[i]/=2;	
		
		drX[i]/=2;
		drY[i]/=2;
		
		wuX[i]/=2;
		wuY[i]/=2;
		
		wuXorg[i]/=2;
		wuYorg[i]/=2;
		// After scaling, the wish grid origin moves one pixel left and two pixels up; the wish
		// dialog's highlight rectangles are drawn relative to wuXorg.
		wuXorg[i]--;
		wuYorg[i]-=2;
		selXY[i]/=2;
		wunschXY[i]/=2;
	}
	for (int i=0;i<2;i++)
	{
		handkartenXY[i]/=2;
		handkartenWH[i]/=2;			
		kartenSize[i]/=2;

	}
	for (int i=0;i<2;i++)
	 for (int j=0;j<2;j++)
	 {
		gtFlagXY[j][i]/=2;
		tichuXY[j][i]/=2;
		getauschtXY[j][i]/=2;	

		stichXY[j][i]/=2;
		meldungsXY[j][i]/=2;	 
	 }
	for (int i=0;i<3;i++)
	 for (int j=0;j<2;j++)
	 {
		weiterXY[i][j]/=2;
		gtXY[i][j]/=2;
		schupf[i][j]/=2;	 
	 }
	for (int i=0;i<4;i++)
	 for (int j=0;j<2;j++)
	 {
		knoepfe[i][j]/=2;
		namenXY[i][j]/=2;
		pointsXY[i][j]/=2;	 
	 }	
	for (int i=0;i<5;i++)
	 for (int j=0;j<2;j++)
	 {
		drachenXY[i][j]/=2;	
	 } 
	// The dragged card starts at 150,150 with no drag active. A ceOffX of -1 and a ceTile of -1
	// are the "nothing dragged" markers tested in mouseDragged and at the end of paintOffScreen.
	ceX=150;
	ceY=150;
	ceOffX=-1;
	ceOffY=-1;
	ceTile=-1;
	
}

/**
 * Returns true for mode 2 and false for every other value.
 */
public boolean hasMode(int mo)
{ if(mo==2) return true;
  return false;
}

public void mouseDragged(MouseEvent e) 
{
 	// Pointer positions go through master.convert before they are compared with board coordinates.
 	int x=master.convert(e.getX());
	int y=master.convert(e.getY());
 	// The card follows the pointer only while a running game is in the exchange phase (phase 0,
 	// exchange not finished), a drag is active and the pointer is inside x 20 to 899, y 1 to 569.
 	// Outside that area the card stays where it last was.
 	if (currentPhase==0 && ceOffX>-1 && laufend && !allegetauscht && x>19 && x<900 && y>0 && y<570)
	{ ceX=x-ceOffX;
	  ceY=y-ceOffY;
	  repaint();
	} 
}


 /**
  * Renders the complete table into osg and always returns true. Later layers cover earlier ones,
  * which is why dialogs and the dragged card come after cards and scores.
  */
 protected boolean paintOffScreen(Graphics osg)										//|-Offscreen Painting
{

 int h=0,k,j,f,i,aS;
 // aS selects the current row of the three-row turnierfolge seating table, cycled by game count;
 // an anzSpiele of -1 counts as game 0. myPos becomes this client's seat in that row and keeps its
 // previous value if iAmId is not found.
 aS=anzSpiele;
 if (anzSpiele==-1) aS=0;
 for (k=0;k<4;k++) if (turnierfolge[aS%3][k]==iAmId) myPos=k;

	
	backG=osg;
	backG.drawImage(TichuImg[0],0,0,null);

	// midFont metrics are used to centre names and messages, by taking the centre x minus half the
	// string width.
	FontMetrics fm2 = backG.getFontMetrics(midFont);

	backG.setColor(Color.white);	 
if (hi>-1 && iAmPlaying && aufgespielt!=-1)
  {if (hi!=iAmId) backG.drawImage(TichuImg[4],knoepfe[1][0],knoepfe[1][1],this);
   else backG.drawImage(TichuImg[3],knoepfe[1][0],knoepfe[1][1],this);
  }

	// Only one of these button images is drawn, checked in order: phase 0, the play image, the
	// bomb-phase image, and only otherwise the bomb button at knoepfe[0].
	if (currentPhase==0) backG.drawImage(TichuImg[5],knoepfe[2][0],knoepfe[2][1],this);
	else if (iAmPlaying && !zwischenbomben && (hi!=iAmId || aufgespielt<1))
	 backG.drawImage(TichuImg[6],knoepfe[2][0],knoepfe[2][1],this);
	else 
	 if (iAmPlaying && zwischenbomben)
	    backG.drawImage(TichuImg[2],knoepfe[2][0],knoepfe[2][1],this);
	  else if (iAmId>-1 && hatbombe>0 && !zwischenbomben)	
    backG.drawImage(TichuImg[1],knoepfe[0][0],knoepfe[0][1],this);

backG.setFont(fontDefault);

// Outside tournament mode, seats use the team colours col[i%2] and the board shows game points and
// team points.
if (!turnierModus)
{  if (gtf) backG.drawImage(TichuImg[13],gtFlagXY[0][0]-2,gtFlagXY[0][1]+2,this);
	else             backG.drawImage(TichuImg[8],gtFlagXY[0][0],gtFlagXY[0][1],this);

backG.setFont(fontDefault);
// All four names share one x. The y adds namenXY[1][0] for the second pair (i/2) and namenXY[1][1]
// for the second member of a pair (i%2).
for (i=0;i<4;i++)
  drawSizedBorderdString(backG,col[i%2][0],Color.black,spielerName[i],namenXY[0][0],namenXY[0][1]+(i/2)*(namenXY[1][0])+(i%2)*namenXY[1][1],165);
backG.setFont(tichuFont);
// Leading spaces right-align totals by digit count: 7 becomes "   7", -5 becomes "  -5", 150
// becomes " 150", 1000 becomes "1000". Values below -999 are drawn without padding through the
// first branch.
for (i=0;i<2;i++)
	if (gpoints[i]<-99 || gpoints[i]>999) drawString(backG,col[i][0],gpoints[i]+"",pointsXY[0][0],pointsXY[0][1]+i*pointsXY[1][1]);		     
	 else if (gpoints[i]<-9 || gpoints[i]>99) drawString(backG,col[i][0]," "+gpoints[i],pointsXY[0][0],pointsXY[0][1]+i*pointsXY[1][1]);	 	           		   
	      else if (gpoints[i]<0 || gpoints[i]>9) drawString(backG,col[i][0],"  "+gpoints[i],pointsXY[0][0],pointsXY[0][1]+i*pointsXY[1][1]);		   	
	           else if (gpoints[i]>-1) drawString(backG,col[i][0],"   "+gpoints[i],pointsXY[0][0],pointsXY[0][1]+i*pointsXY[1][1]);
backG.setFont(midFont);

// Even seats get a name width of 165 and odd seats 120, from 120+(1-i%2)*45.
for (i=0;i<4;i++)
 drawSizedBorderdString(backG,col[i%2][0],Color.black,spielerName[i],namenXY[2][0],(namenXY[2][1]+(i/2)*namenXY[3][0]+(i%2)*namenXY[3][1]),120+(1-i%2)*45);

for (i=0;i<2;i++)
	if (teampoints[i]<-99 || teampoints[i]>999) drawString(backG,col[i][0],teampoints[i]+"",pointsXY[2][0],pointsXY[2][1]+i*pointsXY[3][1]);
	else if (teampoints[i]<-9 || teampoints[i]>99) drawString(backG,col[i][0]," "+teampoints[i],pointsXY[2][0],pointsXY[2][1]+i*pointsXY[3][1]);
	     else if (teampoints[i]<0 || teampoints[i]>9) drawString(backG,col[i][0],"  "+teampoints[i],pointsXY[2][0],pointsXY[2][1]+i*pointsXY[3][1]);
	          else if (teampoints[i]>-1) drawString(backG,col[i][0],"   "+teampoints[i],pointsXY[2][0],pointsXY[2][1]+i*pointsXY[3][1]);
}
else
{ backG.setFont(midFont);
// In tournament mode each player has their own colour turniercol[i] and one row, with tichupoints
// drawn 30 pixels right of the points x and turnierpoints 45 pixels left of it.
for (i=0;i<4;i++)
  drawSizedBorderdString(backG,turniercol[i],Color.black,spielerName[i],namenXY[0][0],namenXY[0][1]+i*namenXY[1][0],120);
backG.setFont(tichuFont);
for (i=0;i<4;i++)
 {
	if (tichupoints[i]<-99 || tichupoints[i]>999) drawString(backG,turniercol[i],tichupoints[i]+"",pointsXY[0][0]+30,namenXY[0][1]+i*namenXY[1][0]);
	 else if (tichupoints[i]<-9 || tichupoints[i]>99) drawString(backG,turniercol[i]," "+tichupoints[i],pointsXY[0][0]+30,namenXY[0][1]+i*namenXY[1][0]);
	      else if (tichupoints[i]<0 || tichupoints[i]>9) drawString(backG,turniercol[i],"  "+tichupoints[i],pointsXY[0][0]+30,namenXY[0][1]+i*namenXY[1][0]);
	           else if (tichupoints[i]>-1) drawString(backG,turniercol[i],"   "+tichupoints[i],pointsXY[0][0]+30,namenXY[0][1]+i*namenXY[1][0]);

	if (turnierpoints[i]<-99 || turnierpoints[i]>999) drawString(backG,turniercol[i],turnierpoints[i]+"",pointsXY[0][0]-45,namenXY[0][1]+i*namenXY[1][0]);
	 else if (turnierpoints[i]<-9 || turnierpoints[i]>99) drawString(backG,turniercol[i]," "+turnierpoints[i],pointsXY[0][0]-45,namenXY[0][1]+i*namenXY[1][0]);
	      else if (turnierpoints[i]<0 || turnierpoints[i]>9) drawString(backG,turniercol[i],"  "+turnierpoints[i],pointsXY[0][0]-45,namenXY[0][1]+i*namenXY[1][0]);
	           else if (turnierpoints[i]>-1) drawString(backG,turniercol[i],"   "+turnierpoints[i],pointsXY[0][0]-45,namenXY[0][1]+i*namenXY[1][0]);
 }
// The game counter is shown 1-based, one row below the four players.
if (anzSpiele>-1)
 { backG.setColor(Color.black);
   backG.drawString(localStrings[0]+": "+(anzSpiele+1),pointsXY[0][0]-45,namenXY[0][1]+5*namenXY[1][0]);
 }
System.out.println("anzSpiele"+anzSpiele);
// (anzSpiele+2)%3 equals (anzSpiele-1)%3 here, which is the previous game's seating row. For
// example, anzSpiele 3 uses row 2 while the current row is 0. The previous team points tteampoints
// are drawn 60 pixels left of the current ones.
if (anzSpiele>0)
 { backG.setFont(midFont);
   // previous game's seating
   for (i=0;i<4;i++)
    drawSizedBorderdString(backG,turniercol[turnierfolge[(anzSpiele+2)%3][i]],Color.black,spielerName[turnierfolge[(anzSpiele+2)%3][i]],namenXY[2][0],(namenXY[2][1]+(i/2)*namenXY[3][0]+(i%2)*namenXY[3][1]),120);

   for (i=0;i<2;i++)
	if (tteampoints[i]<-99 || tteampoints[i]>999) drawString(backG,col[i][0],tteampoints[i]+"",pointsXY[2][0]-60,pointsXY[2][1]+i*pointsXY[3][1]);
	else if (tteampoints[i]<-9 || tteampoints[i]>99) drawString(backG,col[i][0]," "+tteampoints[i],pointsXY[2][0]-60,pointsXY[2][1]+i*pointsXY[3][1]);
	     else if (tteampoints[i]<0 || tteampoints[i]>9) drawString(backG,col[i][0],"  "+tteampoints[i],pointsXY[2][0]-60,pointsXY[2][1]+i*pointsXY[3][1]);
	          else if (tteampoints[i]>-1) drawString(backG,col[i][0],"   "+tteampoints[i],pointsXY[2][0]-60,pointsXY[2][1]+i*pointsXY[3][1]);

   for (i=0;i<2;i++)
	if (teampoints[i]<-99 || teampoints[i]>999) drawString(backG,col[i][0],teampoints[i]+"",pointsXY[2][0],pointsXY[2][1]+i*pointsXY[3][1]);
	else if (teampoints[i]<-9 || teampoints[i]>99) drawString(backG,col[i][0]," "+teampoints[i],pointsXY[2][0],pointsXY[2][1]+i*pointsXY[3][1]);
	     else if (teampoints[i]<0 || teampoints[i]>9) drawString(backG,col[i][0],"  "+teampoints[i],pointsXY[2][0],pointsXY[2][1]+i*pointsXY[3][1]);
	          else if (teampoints[i]>-1) drawString(backG,col[i][0],"   "+teampoints[i],pointsXY[2][0],pointsXY[2][1]+i*pointsXY[3][1]);
 }
}
        
 	// Each seat is drawn twice: pass k=1 at a one-pixel offset in col[..][1] underneath, then pass
 	// k=0 in col[..][0] on top.
 	for (k=1;k>-1;k--) 
 	{
  	for (j=0;j<4;j++)
    {backG.setColor(col[j%2][k]);
 	   backG.setFont(midFont);
     	 if (currentPlayer==turnierfolge[aS%3][j] || (currentPhase<1 && ok[turnierfolge[aS%3][j]]))				// current player, or confirmed player before play starts, gets asterisks
	        	drawSizedBorderdString(backG,col[j%2][k],Color.black,"*"+spielerName[turnierfolge[aS%3][j]]+"*",22+k,69+j*63+k,125);
    		else drawSizedBorderdString(backG,col[j%2][k],Color.black,spielerName[turnierfolge[aS%3][j]],22+k,69+j*63+k,125);
    
    		// Card counts below 10 get a leading space so single and double digits line up.
    		if (anzahlkarten[turnierfolge[aS%3][j]]<10) drawString(backG,col[j%2][k],(" "+anzahlkarten[turnierfolge[aS%3][j]]),174+k,69+j*63+k);	  
     		else  
      drawString(backG,col[j%2][k],anzahlkarten[turnierfolge[aS%3][j]]+"",174+k,69+j*63+k);

    	// Tichu and grand Tichu icons are drawn only in the k==1 pass, once per seat; tichu==1
    	// takes priority.
    	if (k==1)
  		 {if (tichu[turnierfolge[aS%3][j]]==1) backG.drawImage(TichuImg[11],210+k,45+j*63+k,this);
     		else if (grtichu[turnierfolge[aS%3][j]]) backG.drawImage(TichuImg[12],210+k,45+j*63+k,this);
		  		}
  	}
}
// During play, the cards of seat i's current trick go in row i, with card j shifted by
// stichXY[1][0]. Entries of -1 are skipped, and the image index is shifted by 56 into KartenImg.
if (currentPhase>0 && laufend)
	{for (i=0;i<4;i++)
  	if (stich[turnierfolge[aS%3][i]].size()>0)    												// cards each player laid in the current trick
	  	for (j=0;j<stich[turnierfolge[aS%3][i]].size();j++)             
    		if (stich[turnierfolge[aS%3][i]].elementAt(j)!=-1)			
					backG.drawImage(KartenImg[stich[turnierfolge[aS%3][i]].elementAt(j)+56],stichXY[0][0]+j*stichXY[1][0],stichXY[0][1]+i*stichXY[1][1],null);
	// cardAt maps the 14 display slots to positions in cards, and a card value of -1 leaves its
	// slot empty.
	for (i=0;i<14;i++)
  	if (cards[cardAt[i]]!=-1)    // hand cards, selected ones raised
   		backG.drawImage(KartenImg[cards[cardAt[i]]],handkartenXY[0]+i*handkartenWH[0],selektiert[i]?handkartenXY[1]-30:handkartenXY[1],null);
	}

 	// For each seat, h is set to the index at which fertig holds that player; players with no
 	// cards left are announced with rank h+1, drawn twice for the shadow.
 	for (k=1;k>-1;k--) 
 	 for (j=0;j<4;j++)
  	{	for (f=0;f<4;f++)
           	  if (fertig[f]==turnierfolge[aS%3][j]) h=f;

		backG.setColor(col[0][k]);           if (anzahlkarten[turnierfolge[aS%3][j]]==0)
                                        	drawString(backG,col[j%2][k],(spielerName[turnierfolge[aS%3][j]]+" "+localStrings[1]+" "+(h+1)+". "+localStrings[2]+"."),420+k,69+j*63+k);
  	}
backG.setColor(Color.white);
backG.setFont(midFont);
  	// A gewu above 1 shows the wish panel. Values 2 to 10 are printed as numbers, and 11 and above
  	// go through gewuStr, e.g. 12 shows gewuStr[1].
  	if (gewu>1)
   	{
   		backG.drawImage(TichuImg[9],15,282,this);
   		if (gewu<11)
  			drawString(backG,Color.white,gewu+"",meldungsXY[0][0]-fm2.stringWidth(gewu+"")/2,meldungsXY[0][1]-1);
  		else drawString(backG,Color.white,gewuStr[gewu-11],meldungsXY[0][0]-fm2.stringWidth(gewuStr[gewu-11])/2,meldungsXY[0][1]);     
   	}
  	// A second pass one pixel left (and one down for gewuStr text) gives the message its outlined
  	// look.
  	if (gewu>1)
   	{
  		if (gewu<11)
   			drawString(backG,Color.white,gewu+"",meldungsXY[0][0]-1-fm2.stringWidth(gewu+"")/2,meldungsXY[0][1]);
  		else drawString(backG,Color.white,gewuStr[gewu-11],meldungsXY[0][0]-1-fm2.stringWidth(gewuStr[gewu-11])/2,meldungsXY[0][1]+1);      
   	}

  
  // Shows which player received the dragon, centred and drawn twice one pixel apart.
  if (drachebekommen>-1)
   {backG.drawImage(TichuImg[10],15,322,this);
    drawString(backG,Color.white,spielerName[drachebekommen],meldungsXY[0][0]-fm2.stringWidth(spielerName[drachebekommen])/2,meldungsXY[1][1]);
   } 
   if (drachebekommen>-1)drawString(backG,Color.white,spielerName[drachebekommen],meldungsXY[0][0]-1-fm2.stringWidth(spielerName[drachebekommen])/2,meldungsXY[1][1]-1);
backG.setFont(midFont);

 	// Separator lines: a white line at y 225 (and 120 outside tournament mode) framed by black
 	// lines directly above and below, after localStrings[3] is drawn in white.
 	if (!turnierModus)	  backG.fillRect(728,120,177,1);
 	backG.fillRect(728,225,177,1);
 	drawString(backG,Color.white,localStrings[3],730,244);
	backG.setColor(Color.black);
 	backG.fillRect(728,224,177,1);

 	backG.fillRect(728,226,177,1);  
 	if (!turnierModus)	  backG.fillRect(728,121,177,1);

	if (!turnierModus)  backG.fillRect(728,119,177,1);


	// While cards are still being chosen for passing, hand slots marked abgeben are left out of
	// the hand.
	if (currentPhase==0  && !allegetauscht && laufend)
    	for (i=0;i<14;i++)
    
    	 if (cards[cardAt[i]]!=-1 && !abgeben[i]) backG.drawImage(KartenImg[cards[cardAt[i]]],handkartenXY[0]+i*handkartenWH[0],handkartenXY[1],null);

	backG.setFont(fontDefault);

    backG.setColor(Color.black);
	// After the exchange, received cards (neu) are raised 30 pixels and labelled with the giver's
	// name from von.
	if (currentPhase==0 && allegetauscht && laufend)
	{ backG.setColor(Color.black);		
     for (i=0;i<14;i++)
     {
    	if (cards[cardAt[i]]!=-1) backG.drawImage(KartenImg[cards[cardAt[i]]],handkartenXY[0]+i*handkartenWH[0],neu[i]?handkartenXY[1]-30:handkartenXY[1],null);

      if (neu[i]) 
       backG.drawString(spielerName[von[i]],30+handkartenXY[0]+i*handkartenWH[0],handkartenXY[1]-15);
     }  
  	}

	backG.setColor(Color.white);
	// In phase -1 with gtf set, only the first 8 cards are shown, plus the fensterImg[1] dialog
	// over a black shadow rectangle until grtklar is set. Otherwise the full hand of 14 is shown.
	if (currentPhase==-1 && laufend)
	{ 
     if (gtf)
 	 {for (i=0;i<8;i++)
     	 if (cards[cardAt[i]]!=-1) backG.drawImage(KartenImg[cards[cardAt[i]]],handkartenXY[0]+i*handkartenWH[0],handkartenXY[1],null);
	  if (!grtklar)  
	   {backG.setColor(Color.black);		         		
	 	backG.fillRect(247,113,318,170);
		backG.drawImage(fensterImg[1],243,108,null);
 	   backG.setColor(Color.white);  
     }
	 }
 	 else 
  	 {for (i=0;i<14;i++)
     	if (cards[cardAt[i]]!=-1) backG.drawImage(KartenImg[cards[cardAt[i]]],handkartenXY[0]+i*handkartenWH[0],handkartenXY[1],null);
	 }
	}
	backG.setColor(Color.white);

  	// The Tichu button appears only while this player still holds 14 cards and has called neither
  	// Tichu nor grand Tichu.
  	if (iAmId>-1 && anzahlkarten[iAmId]==14 && tichu[iAmId]==0 && !grtichu[iAmId])
  	{backG.drawImage(TichuImg[7],807,367,this); 
  	 backG.setColor(Color.white);                        
  	 backG.setFont(smallFont);
  	}		 		
// Each dialog is drawn as a black rectangle offset a few pixels right and down, then the window
// image over it, which gives a drop shadow.
if (iAmId>-1 && currentPhase==3)
 { backG.setColor(Color.black);		
   backG.fillRect(397,172,364,226);
   backG.drawImage(fensterImg[0],393,168,null);
   backG.setColor(Color.white);                        
  } 
  if (currentPhase==0 && allegetauscht && !bestaetigt && iAmId>-1)
  	  { backG.setColor(Color.black);		
  	    backG.fillRect(247,127,276,152);
   	    backG.drawImage(fensterImg[2],243,123,null);
	    backG.setColor(Color.white);   

     }
     
 // Dragon dialog: the players at myPos+1 and myPos+3 are named at x 387 and 537, and the one
 // matching weg (1 or 3) turns red.
 if (currentPhase==1 && drachendialog)
   { backG.setColor(Color.black);		
     backG.fillRect(drachenXY[0][0]+2,drachenXY[0][1]+2,435,279);
     backG.drawImage(fensterImg[3],drachenXY[0][0],drachenXY[0][1],null);
     backG.setFont(midFont);
     Color c1=Color.white;
     if (weg==1) c1=red;
     drawString(backG,c1,spielerName[turnierfolge[aS%3][(myPos+1)%4]],387-fm2.stringWidth(spielerName[turnierfolge[aS%3][(myPos+1)%4]])/2,339);//centered popup
     c1=Color.white;
     if (weg==3) c1=red;
     drawString(backG,c1,spielerName[turnierfolge[aS%3][(myPos+3)%4]],537-fm2.stringWidth(spielerName[turnierfolge[aS%3][(myPos+3)%4]])/2,339);//centered popup
     backG.setColor(Color.white);   
   }    
  // Wish grid of 2 rows by 7: cell (k,i) stands for value 2+i+k*7, i.e. 2 to 15, spaced 60 by 67
  // pixels. Dialog 1 marks wunsch and dialog 2 marks phoenix, and a wunsch of 1 is marked in
  // column 6 (360 pixels) one row above.
  if (iAmId>-1 && wunschdialog>0)
   	{ backG.setColor(Color.black);		
     backG.fillRect(247,172,435,279);
    if (wunschdialog==1) backG.drawImage(fensterImg[5],243,168,null);
    else backG.drawImage(fensterImg[6],243,168,null);
     backG.setFont(midFont);
     for (k=0;k<2;k++)
     	for (i=0;i<7;i++)
       	 if ((wunschdialog==1&&wunsch==2+i+k*7) || (wunschdialog==2&&phoenix==2+i+k*7))
       	 {backG.setColor(red);
       	   backG.drawRect(wuXorg[0]-3+i*60,wuYorg[0]-3+k*67,56,56);
         }

    if (wunschdialog==1&&wunsch==1)
      	 {backG.setColor(red);
       	  backG.drawRect(wuXorg[0]-3+360,wuYorg[0]-67-3,56,56);
         }
    }
  // Passing dialog: the three other players from myPos+1 to myPos+3 are centred 135 pixels apart,
  // above the slot of the card chosen for each.
  if (currentPhase==0 && iAmId>-1 && !kartenweg && !allegetauscht && laufend)
  {backG.setColor(Color.black);		
  backG.fillRect(255,7,435,282);
  backG.drawImage(fensterImg[4],251,2,null);
  backG.setFont(midFont);
  drawString(backG,Color.white,spielerName[turnierfolge[aS%3][(myPos+1)%4]],336-fm2.stringWidth(spielerName[turnierfolge[aS%3][(myPos+1)%4]])/2,273);
  drawString(backG,Color.white,spielerName[turnierfolge[aS%3][(myPos+2)%4]],471-fm2.stringWidth(spielerName[turnierfolge[aS%3][(myPos+2)%4]])/2,273);
  drawString(backG,Color.white,spielerName[turnierfolge[aS%3][(myPos+3)%4]],606-fm2.stringWidth(spielerName[turnierfolge[aS%3][(myPos+3)%4]])/2,273);//centered popup 
  
    // abgabe holds positions in cards directly, not display slots, and -1 means no card has been
    // chosen for that recipient yet.
    for (i=0;i<3;i++)   
 	 {
 	if (abgabe[i]>-1) 
 	 backG.drawImage(KartenImg[cards[abgabe[i]]],schupf[0][0]+i*134,schupf[0][1]-1,null);
    }
  }
   // The dragged card is drawn only while its slot and card are valid, and comes after the dialogs
   // so it stays visible above them.
   if (ceOffX>-1 && ceTile!=-1 && cardAt[ceTile]!=-1 && cards[cardAt[ceTile]]>-1)
    backG.drawImage(KartenImg[cards[cardAt[ceTile]]],ceX,ceY,null);
 		   
// The master's base image is painted last, on top of everything at 2,2.
backG.drawImage(master.baseImage[0],2,2,this);

return true;
}  // end offScreen
}
