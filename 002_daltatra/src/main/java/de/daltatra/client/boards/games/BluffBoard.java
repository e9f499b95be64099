/*
 * Board panel for a dice bluffing game. Server messages reach getData, which fills the fields for
 * board position, own dice, player names and reroll state, then usually repaints. paintOffScreen
 * draws the background, dice, bid marker, selection box and player rows from those fields.
 * mousePressed turns clicks into dice toggles, field selection or actions sent through sendAction.
 * construct fills feldXY and localInit loads bluffImg, and painting and hit tests index both.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.LocalPanel;
import de.daltatra.client.util.ImageColorFilter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;
import java.awt.image.FilteredImageSource;

public class BluffBoard extends LocalPanel implements ClientPanel
{
  
  private static final long serialVersionUID = -720756023793309291L;
  
  Font fontDefault = new Font("Helvetica", Font.BOLD, 12);
  
  Image backImage;
  
  Graphics backG;
  
  // generelle Bilder
  Image bluffImg[];
  
  // Bilder der Wuerfel beim Nachwuerfeln
  Image rerollImg[];
  
  boolean reroll = false;
  
  // Grossen Einsatz nutzen?
  boolean highBids = false;
  
  // Bilder der Farbwuerfel
  Image diceImg[] = new Image[6];
  
  String localStrings[];
  
  String imageNames[] =
    { "w1.gif", "w2.gif", "w3.gif", "w4.gif", "w5.gif", "w6.gif", "bluffbg1.jpg", "wbc.gif", "wbo.gif", "ok.gif",
        "wa1.gif", "wa2.gif", "wa3.gif", "wa4.gif", "wa5.gif", "wa6.gif", "smw1.gif", "smw2.gif", "smw3.gif",
        "smw4.gif", "smw5.gif", "smw6.gif", "bluffbg2.jpg" };
  
  String rerollNames[] =
    { "wb1.gif", "wb2.gif", "wb3.gif", "wb4.gif", "wb5.gif", "wb6.gif" };
  
  // Namen der Spieler
  String spielerName[] =
    { "", "", "", "", "", "" };
  
  Font fontSmall = new Font("Helvetica", Font.PLAIN, 10);
  
  // Variablen fernes Steuern
  boolean open = true;
  
  boolean rerolling = false;
  
  int selection = 0;
  
  int subselect = 0;
  
  int rolled = 0;
  
  boolean iAmPlaying = false;
  
  int anzSpieler = 0;
  
  int iAmId = -1;
  
  int currentRound = 0;
  
  int currentPlayer = -1;
  
  int currentMove = -1;
  
  Color col[] =
    { Color.red, Color.green, Color.blue, Color.yellow, Color.pink, Color.white };
  
  int diceCount = 0;
  
  int dice[] = new int[5]; // Farbe von 1-6 erhalten
  
  /**
   * 1 marks a die chosen for rerolling; mousePressed toggles it and every sendAction transmits the
   * whole array.
   */
  int diceClicked[] = new int[5];
  
  /**
   * 1 means the die ignores clicks and is framed in red; lockDice sets it and unlockDice clears
   * it.
   */
  int diceLocked[] = new int[5];
  
  /**
   * One row per player, one column per die; a value above zero selects small die image 15 + value,
   * so 1 gives bluffImg[16].
   */
  int diceExposed[][] = new int[6][5];
  
  /**
   * Each entry packs one player's five dice in 3-bit groups, die j in bits 3j to 3j+2, with 0
   * meaning no die shown.
   */
  int otherDice[] = new int[6];
  
  // Board-Variablen
  int board = 0;
  
  int boardValue = 0;
  
  int boardStatus = 0;
  
  /**
   * Indexed by selection; a negative entry forces subselect to 5 in mousePressed.
   */
  int feld[] =
    { 1, -1, 2, 3, -2, 4, 5, -3, 6, 7, -4, 8, 9, -5, 10, 11, -6, 12, 13, -7, 14, 15, -8, 16, 17, -9, 18, 19, -10, 20,
        21, -11, 22 };
  
  int feldHigh[] =
    { 0, -10, 20, 21, -11, 22, 23, -12, 24, 25, -13, 26, 27, -14, 10, 11, -6, 12, 13, -7, 14, 15, -8, 16, 17, -9, 18,
        19, -10, 20, 21, -11, 22 };
  
  /**
   * Top-left corners of the 28 fields; hit tests treat each field as a box 110 wide and 33 high.
   */
  int[][] feldXY = new int[28][2];
  
  @Override
  public void construct(Client master)
  {
    super.construct(master);
    
    // Left column runs upward: i = 0 gives y = 343, i = 10 gives y = 343 - 330 = 13.
    for (int i = 0; i < 11; i++)
    {
      feldXY[i][0] = 22;
      feldXY[i][1] = 343 - i * 33;
    }
    // Top row at x = 132, 242, 352.
    for (int i = 0; i < 3; i++)
    {
      feldXY[i + 11][0] = 132 + 110 * i;
      feldXY[i + 11][1] = 13;
    }
    // Right column runs downward from y = 13 to y = 343.
    for (int i = 0; i < 11; i++)
    {
      feldXY[i + 14][0] = 460;
      feldXY[i + 14][1] = 13 + i * 33;
    }
    // Bottom row runs right to left at x = 352, 242, 132, closing a ring of 28 fields.
    for (int i = 0; i < 3; i++)
    {
      feldXY[i + 25][0] = 352 - 110 * i;
      feldXY[i + 25][1] = 343;
    }
  }
  
  protected boolean localInit()
  {
    localStrings = getStringsLocal("a", 2);
    MediaTracker mt = new MediaTracker(this);
    bluffImg = new Image[imageNames.length];
    for (int i = 0; i < imageNames.length; i++)
    {
      bluffImg[i] = getImage(imageNames[i]);
      mt.addImage(bluffImg[i], 5);
    }
    rerollImg = new Image[rerollNames.length];
    for (int i = 0; i < rerollNames.length; i++)
    {
      rerollImg[i] = getImage(rerollNames[i]);
      mt.addImage(rerollImg[i], 5);
    }
    // Tinted copies of bluffImg[10..15], indexed by subselect 0 to 5 when the selection box is
    // drawn.
    for (int i = 0; i < 6; i++)
    {
      diceImg[i] = createImage(new FilteredImageSource(bluffImg[10 + i].getSource(), new ImageColorFilter(0x8080FF)));
      mt.addImage(diceImg[i], 5);
    }
    try
    {
      // checkID with true starts loading, and waitForID blocks until every image in group 5 is
      // done; a thrown exception is swallowed so init still continues.
      mt.checkID(5, true);
      mt.waitForID(5);
    }
    catch (Exception e)
    {
    }
    return getSoundPack(null, new String[]
      { "alleweg.au", "manlaugh.au" });
  }
  
  @Override
  public void getData(int typ, Data dat)
  {
    // Index into dat.v; each read advances it, so fields must be read in the order the message
    // carries them.
    int c = 0;
    switch (typ)
    {
      // Layout: board, boardValue, boardStatus, highBids flag where only 1 means true, then six
      // packed otherDice values only when status is -2 or -3.
      case 700: // Brett rekonstruieren
        
        board = (Integer) dat.v.elementAt(c++);
        boardValue = (Integer) dat.v.elementAt(c++);
        boardStatus = (Integer) dat.v.elementAt(c++);
        if ((Integer) dat.v.elementAt(c++) == 1)
        {
          highBids = true;
        }
        else
        {
          highBids = false;
        }
        
        if (boardStatus == -2 || boardStatus == -3)
        {
          unlockDice();
          for (int i = 0; i < 6; i++)
          {
            otherDice[i] = (Integer) dat.v.elementAt(c++); // die Wuerfel der
            // anderen Spieler
          }
        }
        
        repaint();
        break;
      // Setzt Statusfunktionen
      case 701:
        // Layout: player count, own id, current player, packed roll states, dice count, then that
        // many die values.
        anzSpieler = (Integer) dat.v.elementAt(c++);
        iAmId = (Integer) dat.v.elementAt(c++); // Mein Name ist ...
        currentPlayer = (Integer) dat.v.elementAt(c++);
        rolled = (Integer) dat.v.elementAt(c++);
        diceCount = (Integer) dat.v.elementAt(c++);
        for (int i = 0; i < diceCount; i++)
        {
          dice[i] = (Integer) dat.v.elementAt(c++);
        }
        if (iAmId != -1)
        {
          // Two bits per player; for iAmId 2 the state sits in bits 4 and 5, and only state 0
          // leaves the cup open.
          int u = (rolled >> (2 * iAmId)) & 3; // 2 Bit pro Spieler
          if (u == 0)
          {
            open = true;
          }
          else
          {
            open = false;
          }
        }
        if (currentPlayer == iAmId && iAmId != -1)
        {
          iAmPlaying = true;
        }
        else
        {
          iAmPlaying = false;
        }
        
        repaint();
        break;
      // Six names are read; no repaint follows, so they appear on the next paint.
      case 702:
        for (int i = 0; i < 6; i++)
        {
          spielerName[i] = (String) dat.v.elementAt(c++);
        }
        break;
      case 703: // Reroll oder Open?
        if (((Integer) dat.v.elementAt(0)).intValue() == 1)
        {
          reroll = true;
          // lockDice must run before diceClicked is cleared because it reads the clicks to decide
          // which dice to lock.
          lockDice();
          for (int j = 0; j < 5; j++)
          {
            diceClicked[j] = 0;
          }
          diceExposed = (int[][]) dat.v.elementAt(1);
        }
        else
        {
          reroll = false;
        }
        break;
    }
  }
  
  public void setBoard()
  {
    repaint();
  }
  
  public void unlockDice()
  {
    for (int i = 0; i < 5; i++)
    {
      diceLocked[i] = 0;
    }
  }
  
  /**
   * Locks every unchosen die, but only if at least one die is chosen: clicks {1,0,0,0,0} lock dice
   * 1 to 4, no clicks lock nothing.
   */
  public void lockDice()
  {
    boolean usedReroll = false;
    for (int i = 0; i < diceCount; i++)
    {
      if (diceClicked[i] == 1)
      {
        usedReroll = true;
      }
    }
    for (int i = 0; i < diceCount; i++)
    {
      if (diceClicked[i] == 0 && usedReroll)
      {
        diceLocked[i] = 1;
      }
    }
  }
  
  /**
   * Sends message type 700 with the action code and the diceClicked array itself.
   */
  public synchronized void sendAction(int act)
  {
    Data dat = master.makeData(700);
    dat.v.addElement(new Integer(act));
    dat.v.addElement(diceClicked);
    master.sendDataObject(dat);
  }
  
  public void mousePressed(MouseEvent e)
  {
    int x = master.convert(e.getX());
    int y = master.convert(e.getY());
    if (iAmPlaying)
    {
      // Die i occupies x from 155 + 56i to 206 + 56i and y from 260 to 318; locked dice do not
      // toggle.
      for (int i = 0; i < diceCount; i++)
      {
        if (x >= (i * 56 + 155) && x <= (i * 56 + 206) && y >= 260 && y <= 318)
        {
          if (diceClicked[i] == 1 && diceLocked[i] == 0)
          {
            diceClicked[i] = 0;
          }
          else if (diceClicked[i] == 0 && diceLocked[i] == 0)
          {
            diceClicked[i] = 1;
          }
        }
      }
      for (int i = 0; i < 28; i++)
      {
        // The lower-right corner of the selected field is its confirm button and lies inside the
        // field box, so it is tested first. Selection 3 with subselect 2 sends 0x20000203.
        if (x > feldXY[i][0] + 87 && x < feldXY[i][0] + 110 && y > feldXY[i][1] + 16 && y < feldXY[i][1] + 33
            && i == selection)
        {
          sendAction(0x20000000 | selection | (subselect << 8));
          break;
        }
        else if (x > feldXY[i][0] && x < feldXY[i][0] + 110 && y > feldXY[i][1] && y < feldXY[i][1] + 33)
        {
          if (i != selection)
          {
            selection = i;
            subselect = 0;
          }
          else
          {
            // Repeated clicks on the same field cycle subselect through 0 to 4.
            subselect = (subselect + 1) % 5;
          }
          if (feld[selection] < 0)
          {
            subselect = 5;
          }
          break;
        }
      }
      // Roll button area; the click is ignored while any die is marked for rerolling, as last
      // found by paintOffScreen.
      if (x > 370 && x < 416 && y > 184 && y < 260 && !rerolling)
      {
        sendAction(0);
      }
    }
    // At status -2 or lower the same area sends 0x40000000, whether or not it is this player's
    // turn.
    if (boardStatus <= -2)
    {
      if (x > 370 && x < 416 && y > 184 && y < 260) // Open wuerfeln?
      {
        sendAction(0x40000000);
      }
    }
    repaint();
    // Leave button in the bottom-right corner, checked on every click.
    if (x > 575 && x < 610 && y > 355)
    {
      master.sendLeave();
      
    }
  }
  
  protected boolean paintOffScreen(Graphics osg)
  {
    int ax = 0, ay = 0;
    backG = osg;
    backG.setColor(Color.black);
    if (highBids)
    {
      backG.drawImage(bluffImg[22], 0, 0, this);
    }
    else
    {
      backG.drawImage(bluffImg[6], 0, 0, this);
    }
    // 260 matches the top of the dice hit boxes in mousePressed.
    ay = 264 - 4;
    ax = 0;
    backG.setColor(Color.red);
    for (int i = 0; i < diceCount; i++)
    {
      ax = i * 56 + 155;
      if (diceLocked[i] == 1)
      {
        backG.drawRect(ax, ay, 51, 58);
        backG.setFont(fontSmall);
        backG.drawString(localStrings[1], ax, ay + 75);
        backG.setFont(fontDefault);
      }
    }
    // Recomputed on every paint; mousePressed reads it to block the roll button.
    rerolling = false;
    if (reroll)
    {
      backG.setColor(Color.yellow);
      for (int i = 0; i < diceCount; i++)
      {
        ax = i * 56 + 155;
        if (diceClicked[i] == 0)
        {
          // Die values 1 to 6 map to bluffImg[0..5].
          backG.drawImage(bluffImg[dice[i] - 1], 156 + i * 56, 264, this);
        }
        else
        {
          rerolling = true;
          backG.drawRect(ax, ay, 51, 58);
          backG.drawImage(rerollImg[dice[i] - 1], 156 + i * 56, 264, this);
          backG.setFont(fontSmall);
          backG.drawString(localStrings[0], ax, ay + 75);
          backG.setFont(fontDefault);
        }
      }
    }
    else
    {
      for (int i = 0; i < diceCount; i++)
      {
        backG.drawImage(bluffImg[dice[i] - 1], 156 + i * 56, 264, this);
      }
    }
    // The cup image is hidden while dice are marked; bluffImg[7] shows when not open, bluffImg[8]
    // when open.
    if (!rerolling)
    {
      if (!open)
      {
        backG.drawImage(bluffImg[7], 373, 198, this);
      }
      else
      {
        backG.drawImage(bluffImg[8], 370, 184, this);
      }
    }
    if ((boardStatus >= 0 || boardStatus == -2) && board >= 0)
    {
      // boardValue picks image 9 + value, so value 1 draws bluffImg[10].
      backG.drawImage(bluffImg[9 + boardValue], feldXY[board][0] + 45, feldXY[board][1] + 2, null);
    }
    // The tinted die at offset 70 shows the subselect choice; the image at offsets 87 and 16 is
    // drawn over the confirm hit area.
    if (iAmPlaying && boardStatus >= -1 && selection >= 0)
    {
      backG.drawImage(diceImg[subselect], feldXY[selection][0] + 70, feldXY[selection][1] + 2, null);
      backG.drawImage(bluffImg[9], feldXY[selection][0] + 87, feldXY[selection][1] + 16, null);
    }
    // Spielerwuerfel eintragen
    for (int i = 0; i < anzSpieler; i++)
    {
      if (reroll)
      {
        for (int j = 0; j < 5; j++)
        {
          if (diceExposed[i][j] > 0)
          {
            backG.drawImage(bluffImg[15 + diceExposed[i][j]], 290 + 14 * j, 191 + i * 13 - 11, null);
          }
        }
      }
      // State 0 draws bluffImg[8], 1 draws bluffImg[7], 3 draws bluffImg[7] crossed in red, and 2
      // draws nothing.
      int u = (rolled >> (2 * i)) & 3;
      if (u < 2)
      {
        backG.drawImage(bluffImg[8 - u], 150, 191 + i * 13 - 11, 9, 13, this);
      }
      if (u == 3)
      {
        backG.drawImage(bluffImg[7], 150, 191 + i * 13 - 11, 9, 13, this);
        backG.setColor(Color.red);
        backG.drawLine(150, 191 + i * 13 - 11, 159, 191 + i * 13 - 11 + 13);
        backG.drawLine(159, 191 + i * 13 - 11, 150, 191 + i * 13 - 11 + 13);
      }
      if (spielerName[i].length() > 0)
      {
        backG.setColor(Color.green.darker());
        // The current player's name gets a black shadow one pixel down and right, then is redrawn
        // in bright green.
        if (currentPlayer == i)
        {
          backG.setColor(Color.black);
          backG.drawString(spielerName[i], 163, 192 + i * 13);
          backG.setColor(Color.green);
        }
        backG.drawString(spielerName[i], 162, 191 + i * 13);
      }
      if (boardStatus == -2)
      {
        for (int j = 0; j < 5; j++)
        {
          // Example: otherDice 0b010001 yields die 0 = 1 and die 1 = 2, and the rest are 0 and
          // skipped.
          int w = (otherDice[i] >> (j * 3)) & 7;
          if (w != 0)
          {
            backG.drawImage(bluffImg[15 + w], 290 + 14 * j, 191 + i * 13 - 11, null);
          }
        }
      }
    }
    backG.drawImage(master.baseImage[0], 575, 355, this);
    return true;
  }
}
