/*
 * Draws a small trade panel and turns clicks on it into trade messages. The own offer is kept in
 * the eight slots of selected, slots 0–3 in the left box and 4–7 in the right. It is edited by
 * clicking icons in the top row and sent through sboard.master as a type 101 message, which
 * clearSend withdraws with eight zeros. Other players' offers arrive through setTypes into others
 * and their answers through setStatus into tradeStatus, and paintComponent draws both. Clicks on
 * those rows send type 102 messages.
 */
package de.daltatra.client.boards.games;

import de.Data;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

class Trade extends JPanel
{

	private static final long serialVersionUID = 3792935011243864308L;

	SiedlerBoard sboard;

	   /**
	    * Icon table indexed by slot value, so a slot holding 0 draws smallTypes[0].
	    */
	   Image[] smallTypes;
	   int[] selected = new int[8];
	   /**
	    * Rows 0–2 are the other players in seat order, with the own index (board.iAm-1) left out.
	    */
	   int[][] others = new int[4][8];
	   /**
	    * Indexed by absolute player index: 0 is drawn black, 1 darker with a red cross, and 2
	    * brighter, which is the only state that reacts to a click.
	    */
	   int[] tradeStatus = new int[4];
	   /**
	    * False only while a sent offer stands, so clearSend sends a withdrawal just once.
	    */
	   boolean cleared = true;

	   int offTop = 20;
	   int offTop2 = 90;

	   int offLeft = 4;
	   int offLeft2 = 46;
	   /**
	    * First slot that new icons are inserted at: 0 for the left box, 4 for the right.
	    */
	   int where = 0;
	   Color[] playerCol = {Color.white, Color.orange, Color.blue, Color.red};
	   boolean sendPressed = false;
	   Board board;
	   int width = 104;
	   int height = 192;


	   public Trade(Image[] smTyp,Board br,SiedlerBoard master) {
		sboard = master;
		board = br;
		smallTypes = smTyp;
		setSize(width,height);
		for (int p=0;p<4;p++)
		  for (int i=0;i<8;i++)   {selected[i] = 0;others[p][i] = 0;  }

	   }

	   /**
	    * The pair (-1,-1) resets the offer and all answers; any other call stores accept for
	    * absolute player nr.
	    */
	   public void setStatus(int nr,int accept) {
		if ( nr==-1 && accept == -1) {
		  for (int u=0;u<8;u++) selected[u] = 0;
		  for (int u=0;u<4;u++) tradeStatus[u] = 0;
		  cleared = true;
		}
		else {
		  tradeStatus[nr] = accept;
		}
		sboard.repaint();
	   }

	   /**
	    * pl is absolute. With iAm=2 (own index 1), pl=3 becomes row 2, and pl=1 is ignored.
	    */
	   public void setTypes(int pl,int feld,int what) {
		if (pl==board.iAm-1 || board.iAm <= 0) return;
		if (pl>board.iAm-1) pl--;
		others[pl][feld] = what;
	   }

	   /**
	    * Any edit after a send withdraws the standing offer and resets the answers.
	    */
	   public void clearSend() {
		if (!cleared) {
		  Data dat = sboard.master.makeData(101);
		  for (int u=0;u<8;u++) dat.v.addElement(new Integer(0));
		  sboard.master.sendDataObject(dat);
		  for (int u=0;u<4;u++) tradeStatus[u] = 0;
		  cleared = true;
		}
	   }

	   public boolean mouseDown(int x,int y) {
		int u,ay,fy;
		System.err.println("Clickiiii");
		if (board.iAm<=0) { sboard.master.showDocument("http://www.portal.example/content/view/5/34/lang,de_DE/","COWframe"); return false; }
		// Top-row icon x/20 gives type x/20+1, inserted at where while the box's last slot drops
		// out. With where=0, {1,2,0,0} and x=45, it becomes {3,1,2,0}.
		if (y<17 && x<100) {
		  x = x/20;
		  for (int v=2;v>=0;v--) selected[v+where+1] = selected[v+where];
		  selected[where] = x+1;
		  clearSend();
		  sboard.repaint();
		}
		if (y>offTop && y<offTop+30) {
		  // Row is 0 or 1 and column is 0 or 1, so u is the clicked slot. It is removed by
		  // shifting left, and the same click makes that box the insert target.
		  u = (y-offTop)/15;
		  if (x>offLeft && x<offLeft+40) {
		    u = u*2+(x-offLeft)/20;
		    where = 0;
		    for (;u<3;u++)
		      selected[u] = selected[u+1];
		    selected[3] = 0;
		    clearSend();
		  }
		  if (x>offLeft2 && x<offLeft2+40) {
		    u = u*2+(x-offLeft2)/20+4;
		    where = 4;
		    for (;u<7;u++)
		      selected[u] = selected[u+1];
		    selected[7] = 0;
		    clearSend();
		  }
		  sboard.repaint();
		}
		// The band under the boxes sends all eight slots and marks the offer as standing.
		if (y>offTop+30 && y<offTop2) {
		  Data dat = sboard.master.makeData(101);
		  for (int v=0;v<8;v++) dat.v.addElement(new Integer(selected[v]));
		  sboard.master.sendDataObject(dat);
		  for (int v=0;v<4;v++) tradeStatus[v] = 0;
		  cleared = false;
		  sendPressed = true;
		  sboard.repaint();
		}
		// Each 7-pixel row of indicators maps to an absolute player, skipping the own index.
		if (x>offLeft2+43 && x<offLeft2+52 && y>=offTop && y<offTop+21) {
		  ay = (y-offTop)/7;
		  if (ay>=board.iAm-1) ay++;
		  if (tradeStatus[ay]==2) {
		    Data dat = sboard.master.makeData(102);
		    dat.v.addElement(new Integer(0));
		    dat.v.addElement(new Integer(board.iAm-1));
		    dat.v.addElement(new Integer(ay));
		    sboard.master.sendDataObject(dat);
		  }
		}
		// Each 34-pixel row is one other player. The narrow strip at the right sends code 1 and
		// anywhere else code 2, both with that player and the own index.
		if (y>offTop2 && y<offTop2+102) {
		  fy = (y-offTop2)/34;
		  if (fy>=board.iAm-1) fy++;
		  if (x>offLeft2+41 && x<offLeft2+56) {
		    Data dat = sboard.master.makeData(102);
		    dat.v.addElement(new Integer(1));
		    dat.v.addElement(new Integer(fy));
		    dat.v.addElement(new Integer(board.iAm-1));
		    sboard.master.sendDataObject(dat);
		  }
		  else {
		    Data dat = sboard.master.makeData(102);
		    dat.v.addElement(new Integer(2));
		    dat.v.addElement(new Integer(fy));
		    dat.v.addElement(new Integer(board.iAm-1));
		    sboard.master.sendDataObject(dat);
		  }
		}
		return false;
	   }


	   protected void paintComponent(Graphics g) {
		int tc;

		if (board.iAm>0) {
		  if (sendPressed)
		    g.drawImage(smallTypes[6],2,offTop2-37-36,this);
		  else
		    g.drawImage(smallTypes[6],2,offTop2-37,this);
		  for (int x = 0;x<5;x++)
		    g.drawImage(smallTypes[x+1],x*20+2,2,this);
		  g.setColor(playerCol[board.iAm-1]);
		  g.fillRect(2,offTop-2,99,34);
		  // The box currently taking inserts is drawn sunken and the other one raised.
		  g.draw3DRect(offLeft-1,offTop-1,41,31,where==4);
		  g.drawImage(smallTypes[selected[0]],offLeft,offTop,this);
		  g.drawImage(smallTypes[selected[1]],offLeft+20,offTop,this);
		  g.drawImage(smallTypes[selected[2]],offLeft,offTop+15,this);
		  g.drawImage(smallTypes[selected[3]],offLeft+20,offTop+15,this);
		  g.draw3DRect(offLeft2-1,offTop-1,41,31,where==0);
		  g.drawImage(smallTypes[selected[4]],offLeft2,offTop,this);
		  g.drawImage(smallTypes[selected[5]],offLeft2+20,offTop,this);
		  g.drawImage(smallTypes[selected[6]],offLeft2,offTop+15,this);
		  g.drawImage(smallTypes[selected[7]],offLeft2+20,offTop+15,this);
		  tc = 0;
		  // Indicators are packed by tc, so the own player takes no row.
		  for (int i = 0;i<board.anzSpieler;i++) {
		    if (i!=board.iAm-1) {
		      if (tradeStatus[i]==0) g.setColor(Color.black);
		      if (tradeStatus[i]==1) g.setColor(playerCol[i].darker());
		      if (tradeStatus[i]==2) g.setColor(playerCol[i].brighter());
		      g.fillRect(offLeft2+45,offTop+1+tc*7,6,6);
		      g.setColor(Color.gray);
		      g.draw3DRect(offLeft2+45,offTop+1+tc*7,6,6,tradeStatus[i]==2);
		      if (tradeStatus[i]==1) {
		        g.setColor(Color.red.brighter());
		        g.drawLine(offLeft2+45,offTop+1+tc*7,offLeft2+45+6,offTop+1+tc*7+6);
		        g.drawLine(offLeft2+45,offTop+1+tc*7+6,offLeft2+45+6,offTop+1+tc*7);
		      }
		      tc++;
		    }
		  }
		  tc = 0;
		  // Always three rows. The box outlines are raised for the current player.
		  for (int t=0;t<3;t++) {
		    if (tc==board.iAm-1) tc++;
		    g.setColor(playerCol[tc]);
		    g.fillRect(2,offTop2+t*34-2,99,34);
		    g.draw3DRect(offLeft-1,offTop2-1+t*34,41,31,tc==board.currentPlayer-1);
		    g.draw3DRect(offLeft2-1,offTop2-1+t*34,41,31,tc==board.currentPlayer-1);
		    g.drawImage(smallTypes[7],offLeft2+43,offTop2-1+t*34,this);
		    tc++;
		    // Slots 4–7 go in the left box and 0–3 in the right, so another player's offer appears
		    // mirrored against the own row.
		    g.drawImage(smallTypes[others[t][4]],offLeft,offTop2+t*34,this);
		    g.drawImage(smallTypes[others[t][5]],offLeft+20,offTop2+t*34,this);
		    g.drawImage(smallTypes[others[t][6]],offLeft,offTop2+t*34+15,this);
		    g.drawImage(smallTypes[others[t][7]],offLeft+20,offTop2+t*34+15,this);
		    g.drawImage(smallTypes[others[t][0]],offLeft2,offTop2+t*34,this);
		    g.drawImage(smallTypes[others[t][1]],offLeft2+20,offTop2+t*34,this);
		    g.drawImage(smallTypes[others[t][2]],offLeft2,offTop2+t*34+15,this);
		    g.drawImage(smallTypes[others[t][3]],offLeft2+20,offTop2+t*34+15,this);
		  }
		}
		else {
		  // With board.iAm at zero or less only this image is drawn, and clicks open a document
		  // instead of trading.
		  g.drawImage(smallTypes[8],2,2,this);
		}
	   }

}
