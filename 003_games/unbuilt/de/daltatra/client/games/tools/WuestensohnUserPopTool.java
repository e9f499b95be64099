/*
 * Shows one player's pieces in a small panel for the multi-player board. paint draws an optional
 * background tile and up to four piece images read from board.spDat. Hovering over a piece shows a
 * bubble with its height. Both methods dereference the board, so setBoard has to run first.
 */
package de.daltatra.client.games.tools;

import de.daltatra.client.games.boards.WuestensohnBoard;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.tool.Tools;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

public class WuestensohnUserPopTool extends BaseTool {
    
    public int nr = 0;
    Image[] baseImg;
    int si = 10;
    WuestensohnBoard board;
    public BufferedImage tileD = null;
    
    public WuestensohnUserPopTool(int nr, int x, int y) {
        this.nr = nr;
        this.x = x;
        this.y = y;
        width = 50;
        height = 80;
        setActive(true);
    }
    
    String bubbleText = null;
    public void mouseLeave(int x,int y) {
        if (bubbleText!=null) 
            Tools.setBubble(null, 0, 0);
        bubbleText = null;
    }
    public boolean mouseMove(int mx,int my) {
        // Slots go from 3 down to 0, so the lowest matching slot sets the text last; when nothing
        // matches, the previous text stays until mouseLeave.
        for (int i=3;i>=0;i--) {
            if (mx>(i*si) && mx<(i*si+board.baseImg[5].getWidth(null)/2) && my>50) {
                // Here si is the column height, hiding the field si that spaces the slots 10
                // pixels apart.
                int si = board.steinColSize[nr][i];
                int hi = board.getPoeppelNumber(nr,i);
                // the turban piece adds to the height
                if (hi>=37) si+=4;
                if (board.spDat[nr][11+i]>0) {
                    bubbleText = t("Höhe: ")+si;
                }
            }
        }                        
        
        if (bubbleText!=null) 
            Tools.setBubble(new String[] {bubbleText}, getScreenPos().x+mx, getScreenPos().y+my);
        return true;
    }
    
    public void setBoard(WuestensohnBoard board) {
        this.board = board;
    }
    
    public void paint(Graphics g) {
        if (tileD!=null) g.drawImage(tileD, 0, 0, null);
        if (board.spDat[nr]!=null) {
            for (int i=0;i<4;i++) {
                int w = board.spDat[nr][11+i];
                if (w>0) {
                    
                    // Slot i sits at x i*10 and y 50-4*(3-i), so slot 0 is 12 pixels higher than
                    // slot 3; images are scaled to 17 by 26.
                    g.drawImage(board.baseImg[board.getPoeppelNumber(nr, w-1)], i*si, 50-4*(3-i), 17,26, null);
                }
            }
        }
    }
    
}
