/*
 * Renders a dice-and-card board from state the server sends, lets the local player build a card
 * action from dice and card selections, previews its result and sends the choice back. getData
 * queues board vectors in history. The run thread takes one every 50 ms while no animation plays,
 * unpacks it with getBoard, starts a roll or card-take animation and repaints. paintOffScreen
 * draws the dice (previewed through doAction on makeReply), the table rows, the hand, the action
 * bar, the players, the sign, any animation and the bubble. The mouse handlers move the focused
 * row, the hovered hand card and the bubble, and on a press they select dice or a card and walk
 * action[] through actionIndex. initPics must run before painting, because it sets the scaled
 * geometry and loads every image.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.Vect;
import de.daltatra.client.Client;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.BaseBoard;
import de.daltatra.client.boards.LocalPanel;
import de.daltatra.client.util.ImageColorFilter;
import de.IntVector;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;
import java.awt.image.FilteredImageSource;
import java.util.StringTokenizer;
import java.util.Vector;

public class UmKroneUndKragenBoard extends LocalPanel implements ClientPanel, Runnable {

  /**
   * Number of cards; it sizes the per-card image and flag arrays, and the hand-counting loops run
   * up to it.
   */
  protected static final int NUM_ROLES = 20;

  private static final long serialVersionUID = 1179165268693208855L;

  /**
   * Fill colour of a player's owner dot on a table card, indexed by player id 0..4, the same as
   * bit j+3 of a tisch entry.
   */
  Color playerCol[] = { new Color(0x6774ba), new Color(0xdf686a), new Color(0xa7c95b),
                        new Color(0xb755c4), new Color(0x978086) };
  /**
   * Overlay colours; initPics replaces them, with alpha 64 normally and opaque on a 1.1 runtime.
   */
  Color darkCol = new Color(0),
        brightCol = new Color(0),
        greenCol = new Color(0);
  Font nameFont, bubble1Font, bubble2Font;
  /**
   * diceImg, diceselImg and dicesel2Img hold 7 faces: six die values plus the extra image at index
   * 6. The per-card arrays are indexed through fi, not by card number.
   */
  Image ukukImg[], diceImg[] = new Image[7], diceselImg[] = new Image[7], dicesel2Img[] = new Image[7],
        diceoutImg[] = new Image[6], needImg[] = new Image[NUM_ROLES], costImg[] = new Image[NUM_ROLES],
        nameImg[] = new Image[NUM_ROLES], bildImg[] = new Image[NUM_ROLES];
  Graphics backG;

  /**
   * Loaded into ukukImg in this order, and the drawing code refers to entries by position (0
   * background, 1 die shadow, 2+w button w, 14 card frame, 15+player name plate, 20 hand, 21
   * title, 22 to 24 sign pieces), so reordering breaks drawing.
   */
  String imageNames[] = { "bg.jpg", "wuerfelshadow.gif",
                          "but0.jpg", "but1.jpg", "but2.jpg", "but3.jpg", "but4.jpg", "but5.jpg",
                          "but6.jpg", "but7.jpg", "but8.jpg", "but9.jpg", "but10.jpg", "but11.jpg",
                          "rahmen.gif",
                          "namens0.jpg", "namens1.jpg", "namens2.jpg", "namens3.jpg", "namens4.jpg",
                          "hand.gif", "titel.jpg", "infol.png", "infom.png", "infor.png" };

  String spielerName[] = { "", "", "", "", "" };
  /**
   * Packed per player: the value shifted right by 3 is the count drawn as text, and the low 3 bits
   * pick a diceoutImg.
   */
  int punkte[] = new int[5];
  /**
   * Scale numerator per mode(): layout values are multiplied by mo[mode()] and divided by 4, so
   * mode 1 draws at half size, mode 2 at three quarters and mode 3 at full size.
   */
  int mo[] = { 0, 2, 3, 4 };
  /**
   * jpx/jpy are the start point of the card-take animation, jpvx/jpvy the distance to its target
   * and jpc its step 0..15; jiy gives a lift per step, which is multiplied by 4 when painted, so
   * the card arcs upward.
   */
  int anzSpieler = 0, iAmId = -1, jpx, jpy, jpvx, jpvy,
      jpc, jpCol = 1, jiy[] = { 0, 4, 6, 8, 10, 12, 13, 14, 14, 13, 12, 10, 8, 6, 4, 0, 0, 0 };
  boolean iAmPlaying = false, kostenMode = false;
  Vector history = new Vector();
  /**
   * tisch has one byte per card: the low 3 bits are the count printed on the card and bits 3 to 7
   * flag ownership by players 0 to 4. scharlatane holds a per-player count of card 1 instead of a
   * flag.
   */
  byte playOrder[] = { }, tisch[] = { }, scharlatane[] = { };
  /**
   * diceSel holds indexes into activeDice in click order; diceSel2 is a second marking taken only
   * from dice already in diceSel.
   */
  IntVector activeDice = new IntVector(), out = new IntVector(), diceSel = new IntVector(), diceSel2 = new IntVector();
  int startSpieler = 0, oldPl, cardSel = -1, curPl;
  int animation = 0, animParm = 0, phase = 0;
  boolean allowedToTake[] = new boolean[NUM_ROLES], alreadyUsed[] = new boolean[NUM_ROLES];
  /**
   * action is the step list taken from actionArr for actionCard, and actionIndex is the current
   * step; oneMove is the main action offered this turn, or -1.
   */
  int oneMove = -1, actionCard = -1,
      action[] = new int[6], actionIndex = 0;  // Wenn actionCard .. action[actionIndex];
  /**
   * Maps a step code from actionArr to the button id used for actionWidth and for the button image
   * ukukImg[2+id].
   */
  int actionIds[] = { 0, 2, 3, 4, 5, 7, 1, 6, 11, 8, 9, 10 };
  String localStrings[], bubNamen[], bubDesc[], bubEffect[],
                         bubActionHead[], bubAction[][], infText[];

  /**
   * Unscaled button widths by button id; index 14 is the card slot, which uses the same base width
   * as actButW.
   */
  int actionWidth[] = { 25, 76, 25, 25, 25, 25, 25, 25, 76, 76, 76, 25, 76, 76, 166 };

  /**
   * Returns the screen row under (x, y), or act unchanged when no card is hit, so the focused row
   * follows the pointer. Screen row i shows fs[5-i], and each row's size depends on its distance
   * from act: 0 draws full cards, 1 name plus info and 2 or more the name only. At an edge the
   * second neighbour is forced to distance 1, so two medium rows still show. The geometry must
   * stay identical to drawTisch and selTisch.
   */
  public int moveTisch( int act, int x, int y ) {
    int offY = 0;
    for ( int i = 0; i < 6; i++ ) {
      int ri = 5 - i;
      int distance = i - act < 0 ? act - i : i - act;
      if ( act == 0 && i == 2 ) {
        distance = 1;
      }
      if ( act == 5 && i == 3 ) {
        distance = 1;
      }
      if ( distance > 2 ) {
        distance = 2;
      }
      // Gap above the row: 3 pixels for the focused row, then 2 and 1 as rows move away.
      offY += pixel * ( 3 - distance );
      // This centres the row the same way drawTisch does. A row of 2 starts 1.5 cards further in
      // than a row of 5.
      int offW = 5 * ( cardW + pixel ) / 2 - fs[ri].length * ( cardW + pixel ) / 2 + ( pixel * 2 );
      int ui = 0;
      for ( int o = 0; o < fs[ri].length; o++ ) {
        ui = sizeCard( 2 - distance );
        if ( x > offW + ( cardW + pixel ) * o && x < offW + ( cardW + pixel ) * o + cardW
            && y > offY && y < offY + sizeCard( 2 - distance ) ) {
          return i;
        }
      }
      // Advance past the row height plus a gap below that shrinks with distance in the same way.
      offY += ui + pixel * ( 2 - distance );
    }
    return act;
  }

  /**
   * Bubble type 2 for one of the main action buttons, with body text chosen by the main action
   * number.
   */
  private void bubHaupt( int onM ) {
    bubbleNr = 2;
    bubbleHead = bubActionHead[1];
    bubbleBody = bubAction[1][onM];
  }

  /**
   * Hover handling: every move hides the bubble and restarts bubbleTime, and run shows the new
   * bubble only after 600 ms without a move. Then the action bar, the right-hand panel (player
   * rows and hand) or the table is tested, and repaints are limited to real changes.
   */
  public void mouseMoved( MouseEvent e ) {
    int x = master.convert( e.getX() );
    int y = master.convert( e.getY() );

    spOver = -1;
    if ( bubbleRep > -1 ) {
      bubbleRep = -1;
      repaint();
    }
    bubbleNr = -1;
    bubbleTime = System.currentTimeMillis();
    // The bar is right-aligned, so its left edge is found by subtracting every width from maxWidth
    // before walking back to the right.
    if ( y > actY ) {
      int sx = maxWidth;
      int osx = 0;
      for ( int i = 0; i < action.length; i++ ) {
        sx -= ( ( actionWidth[actionIds[action[i]]] * mo[mode()] / 4 ) + pixel );
      }
      if ( actionCard != -1 ) {
        sx -= actButW;
      }
      if ( oneMove > -1 ) {
        sx -= ( ( actionWidth[9] * mo[mode()] / 4 ) + pixel );
      }
      if ( oneMove > -1 ) {
        osx = sx;
        sx += ( ( actionWidth[9] * mo[mode()] / 4 ) + pixel );
        if ( x > osx && x < sx ) {
          mx = x;
          my = y;
          bubHaupt( oneMove );
        }
      }
      if ( actionCard != -1 ) {
        osx = sx;
        sx += actButW;
        if ( x > osx && x < xLimit ) {
          mx = x;
          my = y;
          // Card numbers 20 and above are main actions 20+oneMove, so subtracting 20 gives the
          // main action number.
          if ( actionCard > 19 ) {  // Hauptaction
            bubHaupt( actionCard - 20 );
          } else {  // Action
            bubbleNr = 2;
            bubbleHead = bubActionHead[0];
            bubbleBody = bubAction[0][0];
          }
        }
      }
    }
    // Right-hand panel: player rows first, each namenH tall and mapped through playOrder to a
    // player id, then the hand rows below them.
    if ( x > dpX ) {
      int size = 0, aa = handAct, bb = spOver;
      int acC;

      handAct = -1;
      int offY = 2 * pixel + anzSpieler * namenH;
      if ( y > 2 * pixel && y < offY ) {
        spOver = playOrder[( y - 2 * pixel ) / namenH];
      }
      for ( int i = 0; i < countHandKarten( spielerKarten ); i++ ) {
        if ( i == handAct ) {
          size = infoH;
        } else {
          size = 0;
        }
        if ( y >= offY && y <= offY + size + namenH ) {
          handAct = i;
          break;
        }
        offY += size + namenH;
      }
      if ( handAct > -1 ) {
        acC = fillInKarten( spielerKarten ).elementAt( handAct );
        mx = x;
        my = y;
        bubbleNr = 3;
        bubbleHead = bubNamen[acC];
        // A "| |" join becomes a separate line holding one space in drawBubble, which reads as a
        // blank line between status and effect.
        bubbleBody = bubAction[2][alreadyUsed[acC] ? 1 : 0] + "| |" + bubEffect[acC];
      }
      if ( handAct != aa || spOver != bb ) {
        repaint();
      }
      // Returning here keeps table hover and kostenMode unchanged while the pointer is over the
      // panel.
      return;
    }
    int cari = -1;
    cari = selTisch( actLine, x, y );
    if ( cari > -1 ) {
      mx = x;
      my = y;
      bubbleNr = 1;
      bubbleHead = bubNamen[cari];
      bubbleBody = bubDesc[cari] + "| |" + bubEffect[cari];
    }
    boolean okost = kostenMode;
    // The left half of the table area switches drawCard to the cost images, and the right half
    // shows the requirement images.
    if ( x < dpX / 2 ) {
      kostenMode = true;
    } else {
      kostenMode = false;
    }
    int nLine = moveTisch( actLine, x, y );
    if ( nLine != actLine ) {
      actLine = nLine;
      repaint();
    }
    if ( okost != kostenMode ) {
      repaint();
    }
  }

  @Override
  public void mouseDragged( MouseEvent e ) {
    int x = master.convert( e.getX() );
    int y = master.convert( e.getY() );

    if ( x > dpX ) {
      int size = 0, aa = handAct, acC;

      handAct = -1;
      int offY = 2 * pixel + anzSpieler * namenH;
      for ( int i = 0; i < countHandKarten( spOver ); i++ ) {
        if ( i == handAct ) {
          size = infoH;
        } else {
          size = 0;
        }
        if ( y >= offY && y <= offY + size + namenH ) {
          handAct = i;
          break;
        }
        offY += size + namenH;
      }
      if ( handAct > -1 ) {
        acC = fillInKarten( spOver ).elementAt( handAct );
        mx = x;
        my = y;
        bubbleNr = 3;
        bubbleHead = bubNamen[acC];
        bubbleBody = bubAction[2][alreadyUsed[acC] ? 1 : 0] + "| |" + bubEffect[acC];
      }
      System.out.println( "HandAct:" + handAct );
      if ( handAct != aa ) {
        repaint();
      }
      return;
    }
  }

  /**
   * Unscaled defaults only; initPics recomputes them for the current mode before anything is
   * painted.
   */
  int doY = 710, dpX = 1012, dpY = 456, diceW = 60, diceH = 68,
      actX = 646, actY = 702, actW1 = 26, actW2 = 57, titleX = 68,
      titleY = 90, infoL = 11, infoM = 16, infoR = 11, infosH = 20,
      infoSX = 8, infoSY = 340, actModifierH = 38, xLimit = 610, yLimit = 392,

  actButW = 83, maxWidth = 1216, handH = 252, handW = 288;

  /**
   * spielerKarten is the player whose hand is listed on the right, or -1 for none.
   */
  int namenH = 26, infoH = 88, pictureH = 200, cardW = 196, spielerKarten = -1;
  boolean isSimple = false;

  /**
   * Clearing spOver brings back the own hand, and bubbleNr -1 hides the bubble on the next paint.
   */
  public void mouseExited( MouseEvent e ) {
    spOver = -1;
    bubbleNr = -1;
    repaint();
  }

  int mx, my;
  /**
   * Time of the last pointer move; a bubble appears only after 600 ms without a move.
   */
  long bubbleTime = 0;
  /**
   * modifier is the single adjustment sent by cards 3, 4, 9, 13 and 18; modifier0 to modifier2 are
   * the per-die adjustments of card 14, which the click handling keeps summing to zero.
   */
  byte modifier = 0, modifier0 = 0, modifier1 = 0, modifier2 = 0;
  /**
   * Indexed by step code; a nonzero entry means dice may be clicked while that step is current
   * (codes 1 to 4 and 7).
   */
  int selActions[] = { 0, 1, 1, 1, 1, 0, 0, 2, 0, 0, 0, 0, 0 };
  /**
   * Card numbers per row: 2+5+3+4+4+2 = 20 cards in all, so each card appears exactly once; the
   * last array is drawn in the top screen row.
   */
  int fs[][] = { { 0, 1 }, { 2, 3, 4, 5, 6 },
                  { 7, 8, 9 }, { 10, 11, 12, 13 }, { 14, 15, 16, 17 }, { 18, 19 } };

  /**
   * ac is the button id list built by drawAction and reused by clickAction for hit testing;
   * acStart is the index where the arrow id 0 was inserted.
   */
  int acStart = 0;
  IntVector ac = new IntVector();

  /**
   * Dice i goes to the i-th smallest of the first dice.size() shuffled slots in dicePos, the same
   * mapping selDice uses for hit testing. Shadows are drawn in a first pass so no shadow covers a
   * neighbouring die. During a roll only dice above handY are drawn: at diceAnim 0 handY is dpY-86
   * and hides them all, at 15 it is about dpY+40, and at 29 about dpY+165, so the dice appear from
   * the top down.
   */
  public void drawActiveDice( Graphics g, IntVector dice ) {
    IntVector p = new IntVector( dice.size() );
    for ( int i = 0; i < dice.size(); i++ ) {
      p.addElement( dicePos[i] );
    }
    p.sort();
    int ix, iy, handY = (int)( dpY - 126.0 * Math.cos( diceAnim * 3.14159 / 30.0 ) ) + 40;
    for ( int i = 0; i < p.size(); i++ ) {
      ix = dicepX + dicePosX[p.elementAt( i )] * mo[mode()] / 4;
      iy = dpY + dicePosY[p.elementAt( i )] * mo[mode()] / 4;
      if ( animation != 1 || iy <= handY ) {
        g.drawImage( ukukImg[1], ix, iy, null );
      }
    }
    for ( int i = 0; i < p.size(); i++ ) {
      ix = dicepX + dicePosX[p.elementAt( i )] * mo[mode()] / 4;
      iy = dpY + dicePosY[p.elementAt( i )] * mo[mode()] / 4;
      if ( animation != 1 || iy <= handY ) {
        if ( !diceSel.contains( i ) && !( actionCard == 18 && i == p.size() - 1 ) ) {  // zuletzt hinzugefügter Würfel?

          g.drawImage( diceImg[dice.elementAt( i )], ix, iy, null );
        } else {
          if ( diceSel2.contains( i ) ) {

            g.drawImage( dicesel2Img[dice.elementAt( i )], ix, iy, null );
          } else if ( actionCard == 8 || actionCard == 0 ) {

            g.drawImage( diceselImg[6], ix, iy, null );
          } else {

            g.drawImage( diceselImg[dice.elementAt( i )], ix, iy, null );
          }
        }
      }
    }
  }

  /**
   * Counts the hand of player sp from bit sp+3 of each tisch entry; card 1 comes from scharlatane,
   * so a player may hold it several times. Example: tisch[5] = 0x2B has count 3 and bits 3 and 5
   * set, so card 5 counts for players 0 and 2.
   */
  public int countHandKarten( int sp ) {
    if ( sp == -1 ) {
      return 0;
    }
    int anz = 0;
    if ( ( ( ( tisch[0] >> ( sp + 3 ) ) & 1 ) == 1 ) ) {

      anz++;
    }
    anz += scharlatane[sp];

    for ( int i = 2; i < NUM_ROLES; i++ ) {
      if ( ( ( ( tisch[i] >> ( sp + 3 ) ) & 1 ) == 1 ) ) {

        anz++;
      }
    }
    return anz;
  }

  /**
   * Lists the hand in the same order and with the same rules as countHandKarten; handAct indexes
   * this list, so both methods must change together.
   */
  public IntVector fillInKarten( int sp ) {
    if ( sp == -1 ) {
      return new IntVector();
    }
    IntVector handKarten = new IntVector( countHandKarten(sp) );
    if ( ( ( ( tisch[0] >> ( sp + 3 ) ) & 1 ) == 1 ) ) {

      handKarten.addElement(0);
    }
    for ( int i = 0; i < scharlatane[sp]; i++ ) {

      handKarten.addElement(1);
    }
    for ( int i = 2; i < NUM_ROLES; i++ ) {
      if ( ( ( ( tisch[i] >> ( sp + 3 ) ) & 1 ) == 1 ) ) {

        handKarten.addElement(i);
      }
    }
    return handKarten;
  }

  /**
   * Reloads all images and geometry, since the new board may use another mode.
   */
  public void changeBoard( BaseBoard old ) {
        
    initPics();
  }

  public UmKroneUndKragenBoard() {
  }
  
  @Override
  public void construct( Client master ) {
    
    // Start dicePos as the identity permutation; newRoll then only swaps entries, so it stays a
    // permutation of the 14 slots.
    super.construct( master );
    for ( int i = 0; i < dicePos.length; i++ ) {
      dicePos[i] = i;
    }
  }

  @Override
  public boolean hasMode( int mo ) {

    // Mode 3 (full size) is only offered in standalone use.
    return ( mo == 1 || mo == 2 || ( Client.standAlone && mo == 3 ) );
  }

  /**
   * Builds a sign from a left cap, middle tiles repeated every infoM up to the text width, and a
   * right cap. The middle is drawn under a clip, and getOffScreenGraphics is called to get
   * graphics without that clip before the right cap and text. The text is drawn twice, 1 pixel
   * apart, first in black as a shadow.
   */
  public void drawSchild( Graphics g, String text ) {
    int x = infoSX, y = infoSY;
    g.setFont( nameFont );
    int len = g.getFontMetrics().stringWidth( text );
    g.drawImage( ukukImg[22], x, y, null );
    g.clipRect( x, y, len + infoL, infosH );
    for ( int i = 0; i <= len; i += infoM ) {
      g.drawImage( ukukImg[23], x + infoL + i, y, null );
    }
    g = getOffScreenGraphics();
    g.drawImage( ukukImg[24], x + infoL + len, y, null );
    g.setColor( Color.black );
    g.setFont( nameFont );
    g.drawString( text, x + infoL + 1, y + 6 * pixel + 1 );
    g.setColor( new Color( 0xfcf7aa ) );
    g.drawString( text, x + infoL, y + 6 * pixel );
  }

  /**
   * Draws the hand top to bottom from fillInKarten order; the entry at handAct is drawn with its
   * info strip. Cards already used are dimmed only when the shown hand is the current player's.
   */
  public void drawHand( Graphics g, int spNr ) {
    int size = 0, viewed = 0;
    int welche;

    IntVector handKarten = fillInKarten( spNr );

    int offY = 2 * pixel + anzSpieler * namenH;
    for ( int i = 0; i < handKarten.size(); i++ ) {
      if ( viewed == handAct ) {
        size = 1;
      } else {
        size = 0;
      }
      welche = handKarten.elementAt( i );
      offY += drawCard( g, welche, dpX, offY, size, spNr == curPl && alreadyUsed[welche] ? 1 : 0 );
      viewed++;
    }
  }

  /**
   * Maps the card through fi to its image index, draws it at size 0 (name), 1 (name and info) or 2
   * (picture, name and info), and returns the height used, which sizeCard must match. modus 1 to 3
   * overlays dark, bright or green; in simple mode the overlay is only an outline, since opaque
   * colours would hide the card.
   */
  public int drawCard( Graphics g, int kNr, int x, int y, int size, int modus ) {
    kNr = fi[kNr];
    if ( modus == 1 ) {
      g.setColor( darkCol );
    }
    if ( modus == 2 ) {
      g.setColor( brightCol );
    }
    if ( modus == 3 ) {
      g.setColor( greenCol );
    }
    if ( size == 0 ) {
      g.drawImage( nameImg[kNr], x, y, null /*obs*/ );
      if ( modus != 0 ) {
        if ( isSimple ) {
          g.drawRect( x, y, cardW, namenH );
        } else {
          g.fillRect( x, y, cardW, namenH );
        }
      }
      return namenH;
    }
    if ( size == 1 ) {
      g.drawImage( nameImg[kNr], x, y, null /*obs*/ );
      if ( kostenMode ) {
        g.drawImage( costImg[kNr], x, y + namenH, null /*obs*/ );
      } else {
        g.drawImage( needImg[kNr], x, y + namenH, null /*obs*/ );
      }
      if ( modus != 0 ) {
        if ( isSimple ) {
          g.drawRect( x, y, cardW, namenH + infoH );
        } else {
          g.fillRect( x, y, cardW, namenH + infoH );
        }
      }
      return namenH + infoH;
    }
    if ( size == 2 ) {
      g.drawImage( bildImg[kNr], x, y, null /*obs*/ );
      g.drawImage( nameImg[kNr], x, y + pictureH, null /*obs*/ );
      if ( kostenMode ) {
        g.drawImage( costImg[kNr], x, y + namenH + pictureH, null /*obs*/ );
      } else {
        g.drawImage( needImg[kNr], x, y + namenH + pictureH, null /*obs*/ );
      }
      if ( modus != 0 ) {
        if ( isSimple ) {
          g.drawRect( x, y, cardW, namenH + infoH + pictureH );
        } else {
          g.fillRect( x, y, cardW, namenH + infoH + pictureH );
        }
      }
      return namenH + infoH + pictureH;
    }
    return 0;
  }

  /**
   * Height of a card at a size, for hit tests that must not draw; it must match the heights
   * drawCard returns.
   */
  public int sizeCard( int size ) {
    if ( size == 0 ) {
      return namenH;
    }
    if ( size == 1 ) {
      return namenH + infoH;
    }
    if ( size == 2 ) {
      return namenH + infoH + pictureH;
    }
    return 0;
  }

  /**
   * One row per player in playOrder, each namenH tall. With a nonzero score the packed punkte is
   * split: for example 26 gives count 3 (26 >> 3) and out-die image 2 (26 & 7), drawn left of the
   * plate. The current player gets two small squares either side of the name, spaced by its width
   * capped to the plate.
   */
  public void drawPlayer( Graphics g ) {
    int offY = pixel;
    g.setColor( Color.black );
    g.setFont( nameFont );
    for ( int i = 0; i < anzSpieler; i++ ) {
      int spi = playOrder[i];
      g.drawImage( ukukImg[15 + spi], dpX, offY, null );
      if ( punkte[spi] > 0 ) {
        int anz = punkte[spi] >> 3, wa = punkte[spi] & 7;
        int le = g.getFontMetrics().stringWidth( localStrings[0] + anz + localStrings[1] );

        g.drawImage( diceoutImg[wa], dpX - namenH, offY, namenH, namenH, null );
        g.clipRect( dpX - namenH - le, offY, le, namenH );
        g.drawImage( costImg[2], dpX - namenH - le - ( 8 * pixel ), offY, null );
        g.drawString( localStrings[0] + anz + localStrings[1], dpX - namenH - le, offY + g.getFontMetrics().getAscent() );
        // Get graphics without the clip set for the score, then restore colour and font for the
        // name.
        g = getOffScreenGraphics();
        g.setColor( Color.black );
        g.setFont( nameFont );
      }
      String str = spielerName[spi];
      int le = g.getFontMetrics().stringWidth( str );
      if ( le > cardW - ( pixel * 8 ) ) {
        le = cardW - ( pixel * 8 );
      }
      drawSizedString( g, str, dpX + cardW / 2, offY + g.getFontMetrics().getAscent(), cardW - ( pixel * 6 ), true );
      if ( spi == curPl ) {
        g.fillRect( dpX + cardW / 2 - le / 2 - ( 2 * pixel ), offY + g.getFontMetrics().getAscent() - ( 2 * pixel ), pixel, pixel );
        g.fillRect( dpX + cardW / 2 + le / 2 + ( 2 * pixel ), offY + g.getFontMetrics().getAscent() - ( 2 * pixel ), pixel, pixel );
      }
      offY += namenH;
    }
  }

  /**
   * Lays out the rows as moveTisch and selTisch describe. While the current step is code 8 (take a
   * card), kostenMode is forced off, and cards the server allows are brightened and the chosen one
   * turned green even when their count is 0. Otherwise cards with count 0 are dimmed. Only
   * full-size cards get the count badge and the owner dots.
   */
  public void drawTisch( Graphics g, int act ) {
    int offY = 0;
    g.setFont( nameFont );
    boolean canB = false;
    if ( actionIndex < action.length && action[actionIndex] == 8 ) {
      canB = true;
      kostenMode = false;
    }
    for ( int i = 0; i < 6; i++ ) {
      int ri = 5 - i;
      int distance = i - act < 0 ? act - i : i - act;
      if ( act == 0 && i == 2 ) {
        distance = 1;
      }
      if ( act == 5 && i == 3 ) {
        distance = 1;
      }
      if ( distance > 2 ) {
        distance = 2;
      }
      offY += pixel * ( 3 - distance );
      int offW = 5 * ( cardW + pixel ) / 2 - fs[ri].length * ( cardW + pixel ) / 2;
      int ui = 0;
      for ( int o = 0; o < fs[ri].length; o++ ) {
        boolean no = ( tisch[fs[ri][o]] & 7 ) == 0, nehmen = allowedToTake[fs[ri][o]] && canB;
        if ( nehmen ) {
          no = false;
        }
        int ox = offW + ( cardW + pixel ) * o + ( pixel * 2 );
        ui = drawCard( g, fs[ri][o],
                       ox,
                       offY,
                       2 - distance,
                       no ? 1 : nehmen ? ( cardSel == fs[ri][o] ? 3 : 2 ) : 0 );

        int si = g.getFontMetrics().getHeight(), si2 = si / 2;
        // Smaller cards are too short for badges, so the rest of the loop is skipped.
        if ( 2 - distance < 2 ) {
          continue;
        }
        if ( !no ) {
          g.setColor( darkCol );
          g.fillOval( ox + pixel, offY + ( pixel * 3 ), si, si );
          g.setColor( brightCol );
          g.fillOval( ox, offY + ( pixel * 2 ), si, si );
          String str = ( tisch[fs[ri][o]] & 7 ) + "";
          g.setColor( Color.black );
          g.drawString( str, offW + ( cardW + pixel ) * o + si / 2 - g.getFontMetrics().stringWidth( str ) / 2 + ( pixel * 2 ),
                   offY + ( pixel * 2 ) + g.getFontMetrics().getAscent() );
          ox += si;
        }
        int anzPunkte = 0;
        for ( int j = 0; j < 5; j++ ) {
          if ( ( ( ( tisch[fs[ri][o]] >> ( j + 3 ) ) & 1 ) == 1 ) ) {

            anzPunkte++;
          }
        }
        // Owner dots are centred. Example: 3 owners take 3*si2 of the card width, starting at
        // (cardW - 3*si2)/2.
        ox = offW + ( cardW + pixel ) * o + ( cardW - anzPunkte * si2 ) / 2;

        g.setColor( darkCol );
        int ot = 0;
        for ( int j = 0; j < 5; j++ ) {
          if ( ( ( ( tisch[fs[ri][o]] >> ( j + 3 ) ) & 1 ) == 1 ) ) {

            g.setColor( darkCol );
            g.fillOval( ox + pixel + ot, offY + pixel, si2, si2 );
            ot += si2;
          }
        }
        g.setColor( brightCol );
        ot = 0;
        for ( int j = 0; j < 5; j++ ) {
          if ( ( ( ( tisch[fs[ri][o]] >> ( j + 3 ) ) & 1 ) == 1 ) ) {

            g.setColor( playerCol[j] );
            g.fillOval( ox + ot, offY, si2, si2 );
            g.setColor( darkCol );
            g.drawOval( ox + ot, offY, si2, si2 );
            ot += si2;
          }
        }
      }
      offY += ui + pixel * ( 2 - distance );
    }
  }

  /**
   * Returns the card number under (x, y) or -1, using the same row geometry as drawTisch, so
   * hovering and clicking hit what is drawn.
   */
  public int selTisch( int act, int x, int y ) {
    int offY = 0;
    for ( int i = 0; i < 6; i++ ) {
      int ri = 5 - i;
      int distance = i - act < 0 ? act - i : i - act;
      if ( act == 0 && i == 2 ) {
        distance = 1;
      }
      if ( act == 5 && i == 3 ) {
        distance = 1;
      }
      if ( distance > 2 ) {
        distance = 2;
      }
      offY += pixel * ( 3 - distance );
      int offW = 5 * ( cardW + pixel ) / 2 - fs[ri].length * ( cardW + pixel ) / 2 + ( pixel * 2 );
      int ui = 0;
      for ( int o = 0; o < fs[ri].length; o++ ) {
        ui = sizeCard( 2 - distance );
        if ( x > offW + ( cardW + pixel ) * o && x < offW + ( cardW + pixel ) * o + cardW
            && y > offY && y < offY + sizeCard( 2 - distance ) ) {
          return fs[ri][o];
        }
      }
      offY += ui + pixel * ( 2 - distance );
    }
    return -1;
  }

  /**
   * Packs the position of card k as x << 16 | y for the card-take animation, which run unpacks
   * with >> 16 and & 0xffff. It also sets actLine to the row of the card as a side effect, and
   * returns 0 when k is in no row.
   */
  public int posTisch( int act, int k ) {
    int offY = 0;
    for ( int i = 0; i < 6; i++ ) {
      int ri = 5 - i;
      int distance = i - act < 0 ? act - i : i - act;
      if ( act == 0 && i == 2 ) {
        distance = 1;
      }
      if ( act == 5 && i == 3 ) {
        distance = 1;
      }
      if ( distance > 2 ) {
        distance = 2;
      }
      offY += pixel * ( 3 - distance );
      int offW = 5 * cardW / 2 - fs[ri].length * cardW / 2;
      int ui = 0;
      for ( int o = 0; o < fs[ri].length; o++ ) {
        ui = sizeCard( 2 - distance );
        if ( k == fs[ri][o] ) {
          actLine = i;
          return ( ( offW + ( cardW + pixel ) * o ) << 16 ) | offY;
        }
      }
      offY += ui + pixel * ( 2 - distance );
    }
    return 0;
  }


  /**
   * Encodes the current selection for doAction and sendAction. Main action 22 sends only the
   * chosen card, or nothing. Other cards send the selected die indexes in click order followed by
   * their modifiers. Example: card 3, die 2 selected and modifier 1 gives {2, 1}; card 14 with two
   * dice gives five bytes, which doAction takes as two indexes and three modifiers.
   */
  byte[] makeReply() {
    IntVector ve = new IntVector();
    if ( actionCard == 22 ) {
      if ( cardSel != -1 ) {
        ve.addElement( cardSel );
      }
      return ve.getByteArray();
    }
    for ( int i = 0; i < diceSel.size(); i++ ) {
      ve.addElement( diceSel.elementAt( i ) );
    }
    if ( actionCard == 14 || actionCard == 3 || actionCard == 4
        || actionCard == 9 || actionCard == 13 || actionCard == 18 ) {
      if ( actionCard == 14 ) {
        ve.addElement( modifier0 );
        ve.addElement( modifier1 );
        ve.addElement( modifier2 );
      } else {
        ve.addElement( modifier );
      }
    }
    return ve.getByteArray();
  }

  // Simuliert die Kartenaktion lokal; null bei ungültiger Auswahl
  public IntVector doAction( int kNr, byte reply[] ) {
    // -1 means no card is active, so there is nothing to preview.
    if ( kNr == -1 ) {
      return null;
    }
    byte dice[] = activeDice.getByteArray();
    switch( kNr ) {
      case 0:
        if ( reply.length < 1 ) {
          return null;
        }
        if ( reply[0] < 0 || reply[0] >= dice.length ) {
          return null;
        }
        // Cards 0 and 8 reroll a die, so each call gives a new value.
        dice[reply[0]] = (byte)rnd( 6 );
        break;
      case 3:
        if ( reply.length < 2 ) {
          return null;
        }
        if ( reply[0] < 0 || reply[0] >= dice.length ) {
          return null;
        }
        if ( reply[1] < 0 || reply[1] > 3 ) {
          return null;
        }
        // Example: a die showing 4 with modifier 2 becomes 6, which fails the final range check,
        // so clickAction undoes that modifier click.
        dice[reply[0]] += reply[1];
        break;
      case 4:
        if ( reply.length < 3 ) {
          return null;
        }
        if ( reply[0] < 0 || reply[0] >= dice.length ) {
          return null;
        }
        if ( reply[1] < 0 || reply[1] >= dice.length || reply[0] == reply[1] ) {
          return null;
        }
        // Moves reply[2] from the second die to the first, so the total of the two stays the same.
        dice[reply[0]] += reply[2];
        dice[reply[1]] -= reply[2];
        break;
      case 5: {
        // Cards 5, 6, 7, 11, 12 and 15 each append one new die with a fixed face, 0 to 5 in that
        // order.
        byte n1dice[] = new byte[dice.length + 1];
        System.arraycopy( dice, 0, n1dice, 0, dice.length );
        n1dice[dice.length] = 0;
        dice = n1dice;
        break;
      }
      case 6: {
        byte n2dice[] = new byte[dice.length + 1];
        System.arraycopy( dice, 0, n2dice, 0, dice.length );
        n2dice[dice.length] = 1;
        dice = n2dice;
        break;
      }
      case 7: {
        byte n3dice[] = new byte[dice.length + 1];
        System.arraycopy( dice, 0, n3dice, 0, dice.length );
        n3dice[dice.length] = 2;
        dice = n3dice;
        break;
      }
      case 8:
        for ( int i = 0; i < reply.length; i++ ) {
          if ( reply[i] < 0 || reply[i] >= dice.length ) {
            return null;
          }
          dice[reply[i]] = (byte)rnd( 6 );
        }
        break;
      case 9:
        if ( reply.length < 2 ) {
          return null;
        }
        if ( reply[0] < 0 || reply[0] >= dice.length ) {
          return null;
        }
        if ( reply[1] < 0 || reply[1] >= out.size() ) {
          return null;
        }
        // Replaces the die with the chosen entry of the out list.
        dice[reply[0]] = (byte)out.elementAt( reply[1] );
        break;
      case 10:
        for ( int i = 0; i < reply.length; i++ ) {
          if ( reply[i] < 0 || reply[i] >= dice.length ) {
            return null;
          }
          dice[reply[i]]++;
        }
        break;
      case 11: {
        byte n4dice[] = new byte[dice.length + 1];
        System.arraycopy( dice, 0, n4dice, 0, dice.length );
        n4dice[dice.length] = 3;
        dice = n4dice;
        break;
      }
      case 12: {
        byte n5dice[] = new byte[dice.length + 1];
        System.arraycopy( dice, 0, n5dice, 0, dice.length );
        n5dice[dice.length] = 4;
        dice = n5dice;
        break;
      }
      case 13:
        if ( reply.length < 2 ) {
          return null;
        }
        if ( reply[0] < 0 || reply[0] >= dice.length ) {
          return null;
        }
        if ( reply[1] < 0 || reply[1] >= 6 ) {
          return null;
        }
        dice[reply[0]] = reply[1];
        break;
      case 14:
        // With two selected dice the reply has five bytes: two indexes and three modifiers that
        // must sum to 0, of which the first two are applied.
        if ( reply.length == 5 ) {
          if ( reply[2] + reply[3] + reply[4] != 0 ) {
            return null;
          }
          if ( reply[0] < 0 || reply[0] >= dice.length ) {
            return null;
          }
          if ( reply[1] < 0 || reply[1] >= dice.length ) {
            return null;
          }
          if ( reply[0] == reply[1] ) {
            return null;
          }
          dice[reply[0]] += reply[2];
          dice[reply[1]] += reply[3];
          break;
        }
        if ( reply.length < 6 ) {
          return null;
        }
        if ( reply[3] + reply[4] + reply[5] != 0 ) {
          return null;
        }
        if ( reply[0] < 0 || reply[0] >= dice.length ) {
          return null;
        }
        if ( reply[1] < 0 || reply[1] >= dice.length ) {
          return null;
        }
        if ( reply[2] < 0 || reply[2] >= dice.length ) {
          return null;
        }
        if ( reply[0] == reply[1] || reply[1] == reply[2] || reply[2] == reply[0] ) {
          return null;
        }
        dice[reply[0]] += reply[3];
        dice[reply[1]] += reply[4];
        dice[reply[2]] += reply[5];
        break;
      case 15: {
        byte n6dice[] = new byte[dice.length + 1];
        System.arraycopy( dice, 0, n6dice, 0, dice.length );
        n6dice[dice.length] = 5;
        dice = n6dice;
        break;
      }
      case 16:
        for ( int i = 0; i < reply.length; i++ ) {
          if ( reply[i] < 0 || reply[i] >= dice.length ) {
            return null;
          }
          dice[reply[i]] += 2;
        }
        break;
      case 18: {
        byte nddice[] = new byte[dice.length + 1];
        System.arraycopy( dice, 0, nddice, 0, dice.length );
        // Card 18 appends a die whose face is the modifier, so the modifier clicks pick the face
        // of the new die.
        nddice[dice.length] = reply[0];
        dice = nddice;
        break;
      }
      default:
        break;
    }
    IntVector ret = new IntVector( dice.length );
    for ( int i = 0; i < dice.length; i++ ) {
      ret.addElement( dice[i] );
      // Every face must lie in 0..5, so any change that leaves that range rejects the whole action
      // and returns null.
      if ( dice[i] < 0 || dice[i] > 5 ) {
        return null;
      }
    }
    return ret;
  }

  /**
   * Builds ac from the end backwards: the main action buttons (8+oneMove, with button 9 placed
   * before or after it for main action 0), the card slot 14 when a hand card is active, then one
   * button per step after step 0. The last main button that is followed by a step button gets
   * arrow id 0 inserted in front of it. The bar is then right-aligned on maxWidth, and the current
   * step's button is highlighted.
   */
  public void drawAction( Graphics g ) {

    ac.removeAllElements();
    boolean needArrow = false;
    acStart = 0;
    if ( oneMove > -1 ) {
      if ( actionCard != 21 && oneMove == 0 ) {
        ac.addElement( 9 );
      }
      ac.addElement( 8 + oneMove );
      if ( actionCard == 21 && oneMove == 0 ) {
        ac.addElement( 9 );
      }
    }
    if ( actionCard != -1 && actionCard < 20 ) {
      ac.addElement( 14 );
    }
    for ( int i = 1; i < action.length; i++ ) {
      ac.addElement( actionIds[action[i]] );
    }
    for ( int i = ac.size() - 1; i >= 0; i-- ) {
      int w = ac.elementAt( i );
      // Button ids below 8, and 11, belong to steps; ids 8 to 10 and above are main buttons or the
      // card slot.
      if ( w < 8 || w == 11 ) {
        needArrow = true;
      }
      if ( w >= 8 && w != 11 && needArrow ) {
        acStart = i;
        ac.insertElementAt( 0, i );
        break;
      }
    }
    int sx = maxWidth;
    for ( int i = 0; i < ac.size(); i++ ) {
      sx -= ( ( ( actionWidth[ac.elementAt( i )] * mo[mode()] / 4 ) + pixel ) );
    }
    for ( int i = 0; i < ac.size(); i++ ) {
      int w = ac.elementAt( i );
      if ( w < 14 ) {
        // Ids 0 to 11 map to the images but0 to but11 at ukukImg[2] to ukukImg[13].
        backG.drawImage( ukukImg[2 + w], sx, actY, null );
        backG.setColor( brightCol );
        if ( actionIndex > 0 && actionIndex == i - acStart - 1 ) {
          if ( isSimple ) {
            backG.drawRect( sx, actY, actionWidth[w] * mo[mode()] / 4, 76 );
          } else {
            backG.fillRect( sx, actY, actionWidth[w] * mo[mode()] / 4, 76 );
          }
        }
      } else {
        // Card slot: the card's requirement image is clipped to the slot, graphics without the
        // clip are fetched, then the frame is drawn on top.
        backG.clipRect( sx, actY, actButW, 66 );
        backG.drawImage( needImg[fi[actionCard]], sx - ( pixel * 4 ), actY, null );
        backG = getOffScreenGraphics();
        backG.drawImage( ukukImg[14], sx, actY, null );
      }
      sx += ( ( ( actionWidth[w] * mo[mode()] / 4 ) + pixel ) );
    }
  }

  /**
   * Moves past up to three steps whose code is below 5 if their selection is already complete;
   * stepToNext returns without moving when it is not, so the later checks then do nothing. It
   * never moves past the last step.
   */
  public void fastForward() {
    if ( action[actionIndex] < 5 && actionIndex < action.length - 1 ) {
      stepToNext();
      if ( action[actionIndex] < 5 && actionIndex < action.length - 1 ) {
        stepToNext();
        if ( action[actionIndex] < 5 && actionIndex < action.length - 1 ) {
          stepToNext();
        }
      }
    }
  }

  int actLine = 3;

  /**
   * Hit tests the bar using the ac built by the last drawAction, so it depends on a paint having
   * happened. Main buttons 8 to 10 start main actions 20 to 22. A step button moves one step
   * forward or back to that step. The modifier step changes values by clicking the upper or lower
   * half, and the last step sends the reply.
   */
  public void clickAction( int x, int y ) {

    int acSel = 0;
    if ( y > actY ) {
      int sx = maxWidth;
      int osx = 0;
      int aCount = -1;
      for ( int i = ac.size() - 1; i >= 0; i-- ) {
        osx = sx;
        sx -= ( ( ( actionWidth[ac.elementAt( i )] * mo[mode()] / 4 ) + pixel ) );
        if ( x < osx && x > sx ) {
          acSel = ac.elementAt( i );
          // Step position relative to the arrow: ac holds the arrow and step 0 is not shown, hence
          // the -1.
          aCount = i - acStart - 1;
        }
      }
      if ( acSel >= 8 && acSel <= 10 ) {  // Hauptaction
        clearAction();
        actionCard = 12 + acSel;
        action = actionArr[actionCard];
        fastForward();
        return;
      }
      System.out.println( "ACOUNT: " + aCount );
      for ( int i = 0; i < action.length; i++ ) {
        osx = sx;
        sx += ( ( ( actionWidth[actionIds[action[i]]] * mo[mode()] / 4 ) + pixel ) );
        if ( i == aCount ) {
          int asel = i;
          if ( asel >= 0 && asel < 5 && asel > actionIndex ) {
            stepToNext();
          } else if ( asel >= 0 && asel < 5 && asel <= actionIndex ) {
            stepBackTo( asel );
          }
          if ( action[asel] == 5 && actionIndex == asel ) {
            byte amod = modifier, amod0 = modifier0, amod1 = modifier1, amod2 = modifier2;
            System.out.println( "Mod: " + modifier0 + "," + modifier1 + "," + modifier2 + ",  " + diceSel2.size() );
            // For card 14 the two dice marked in diceSel2 move in opposite directions so the
            // modifiers keep summing to 0. Example: diceSel {4, 1, 3} and diceSel2 {4, 3}; an
            // upper click gives modifier0 +1 and modifier2 -1, so the reply is {4, 1, 3, 1, 0,
            // -1}.
            if ( y < actY + actModifierH ) {
              modifier++;
              if ( actionCard == 14 ) {
                if ( diceSel2.contains( diceSel.elementAt( 0 ) ) ) {
                  modifier0++;
                  if ( diceSel2.contains( diceSel.elementAt( 1 ) ) ) {

                    modifier1--;
                  }
                  if ( diceSel.size() > 2 && diceSel2.contains( diceSel.elementAt( 2 ) ) ) {

                    modifier2--;
                  }
                } else {
                  if ( diceSel2.contains( diceSel.elementAt( 1 ) ) ) {
                    modifier1++;
                    if ( diceSel.size() > 2 && diceSel2.contains( diceSel.elementAt( 2 ) ) ) {

                      modifier2--;
                    }
                  }
                }
              }
            }
            if ( y > actY + actModifierH ) {
              modifier--;
              if ( actionCard == 14 ) {
                if ( diceSel2.contains( diceSel.elementAt( 0 ) ) ) {
                  modifier0--;
                  if ( diceSel2.contains( diceSel.elementAt( 1 ) ) ) {

                    modifier1++;
                  }
                  if ( diceSel.size() > 2 && diceSel2.contains( diceSel.elementAt( 2 ) ) ) {

                    modifier2++;
                  }
                } else {
                  if ( diceSel2.contains( diceSel.elementAt( 1 ) ) ) {
                    modifier1--;
                    if ( diceSel.size() > 2 && diceSel2.contains( diceSel.elementAt( 2 ) ) ) {

                      modifier2++;
                    }
                  }
                }
              }
            }
            System.out.println( "Mod: " + modifier0 + "," + modifier1 + "," + modifier2 + ",  " + diceSel2.size() );
            // The change is kept only if the preview stays valid; otherwise all four modifiers go
            // back to their saved values.
            IntVector nd = doAction( actionCard, makeReply() );
            if ( nd == null ) {
              modifier = amod;
              modifier0 = amod0;
              modifier1 = amod1;
              modifier2 = amod2;
            }
          }
          if ( action[asel] == 6 && actionIndex == asel ) {  // Fertig
            System.out.println( "Mod: " + modifier0 + "," + modifier1 + "," + modifier2 );
            sendAction( actionCard, makeReply() );
            clearAction();
          }
        }
      }
    }
  }

  /**
   * Returns to the idle state: actionArr[1] is empty, so no step, dice clicks or sign text apply.
   */
  public void clearAction() {
    actionCard = -1;
    action = actionArr[1];
    actionIndex = 0;
    diceSel.removeAllElements();
    diceSel2.removeAllElements();
    cardSel = -1;
    modifier = modifier0 = modifier1 = modifier2 = 0;
  }

  /**
   * Order matters: dice and table clicks use the current step first, then a hand card may start a
   * new action, and clickAction handles the bar last.
   */
  @Override
  public void mousePressed( MouseEvent e ) {
    int x = master.convert( e.getX() );
    int y = master.convert( e.getY() );

    selDice( x, y, activeDice, actionIndex );
    if ( actionIndex < action.length && action[actionIndex] == 8 ) {
      int cari = -1;
      cari = selTisch( actLine, x, y );
      if ( cari > -1 && allowedToTake[cari] ) {
        playSound( 8 + rnd(3) );
        cardSel = cari;
      }
    }
    if ( iAmPlaying && handAct > -1 && handAct < countHandKarten( spielerKarten ) ) {
      IntVector handKarten = fillInKarten( spielerKarten );
      int acC = handKarten.elementAt( handAct );
      // A card already used this turn cannot be started again.
      if ( alreadyUsed[acC] ) {
        return;
      }
      actionCard = acC;
      action = actionArr[actionCard];
      diceSel.removeAllElements();
      diceSel2.removeAllElements();
      actionIndex = 0;

      fastForward();
      System.out.println( "actionCard: " + actionCard );
      repaint();
    }
    clickAction( x, y );
    repaint();
  }

  /**
   * The limit comes from the latest dice step up to ai: code 1 allows any number, 2 one die, 3
   * two, 4 three, and 7 allows marking two of the selected dice. Dice are tested in reverse of
   * drawing order, so the topmost overlapping die wins. Clicking a selected die toggles its mark
   * while marking is allowed; otherwise it deselects the die.
   */
  public void selDice( int x, int y, IntVector dice, int ai ) {

    if ( action.length == 0 ) {
      return;
    }
    int maxSel = 0;
    int maxSel2 = 0;
    for ( int i = 0; i <= ai; i++ ) {
      if ( action[i] == 1 ) {

        maxSel = 99;
      }
      if ( action[i] == 2 ) {

        maxSel = 1;
      }
      if ( action[i] == 3 ) {

        maxSel = 2;
      }
      if ( action[i] == 4 ) {

        maxSel = 3;
      }
      if ( action[i] == 7 ) {

        maxSel2 = 2;
      }
    }
    // Step 0 always allows clicks; later steps only do so when selActions enables them.
    if ( ai > 0 && selActions[action[ai]] == 0 ) {
      return;
    }
    IntVector p = new IntVector( dice.size() );
    for ( int i = 0; i < dice.size(); i++ ) {
      p.addElement( dicePos[i] );
    }
    p.sort();
    int ix, iy;
    for ( int i = p.size() - 1; i >= 0; i-- ) {
      ix = dicepX + dicePosX[p.elementAt( i )] * mo[mode()] / 4;
      iy = dpY + dicePosY[p.elementAt( i )] * mo[mode()] / 4;
      if ( x > ix && y > iy && x < ix + diceW && y < iy + diceH ) {
        if ( diceSel.contains( i ) ) {
          if ( maxSel2 > 0 ) {
            if ( diceSel2.contains( i ) ) {
              diceSel2.removeElement( i );
            } else {
              if ( diceSel2.size() < maxSel2 ) {
                playSound( 8 + rnd(3) );
                diceSel2.addElement( i );
              }
            }
          } else {
            diceSel.removeElement( i );
          }
        } else {
          if ( diceSel.size() < maxSel ) {
            playSound( 8 + rnd(3) );
            diceSel.addElement( i );
          }
        }
        break;
      }
    }
  }

  /**
   * Trims both selections to what step ai allows, dropping the latest clicks first, then makes ai
   * the current step. Code 4 allows only two dice when just two are on the table, as stepToNext
   * requires.
   */
  public void stepBackTo( int ai ) {

    int maxSel = 0;
    int maxSel2 = 0;
    for ( int i = 0; i <= ai; i++ ) {
      if ( action[i] == 1 ) {

        maxSel = 99;
      }
      if ( action[i] == 2 ) {

        maxSel = 1;
      }
      if ( action[i] == 3 ) {

        maxSel = 2;
      }
      if ( action[i] == 4 ) {

        maxSel = activeDice.size() == 2 ? 2 : 3;
      }
      if ( action[i] == 7 ) {

        maxSel2 = 2;
      }
    }
    while ( diceSel.size() > maxSel ) {
      diceSel.removeLast();
    }
    while ( diceSel2.size() > maxSel2 ) {
      diceSel2.removeLast();
    }
    actionIndex = ai;
  }

  /**
   * Advances only when the current step's selection is complete: code 1 needs at least one die, 2,
   * 3 and 4 exactly one, two or three (two when only two dice exist, none possible with fewer),
   * and 7 two marks. Code 8 needs a chosen card only if some card with index 0..17 may be taken.
   */
  public boolean stepToNext() {
    if ( action[actionIndex] == 1 && diceSel.size() == 0 ) {
      return false;
    }
    if ( action[actionIndex] == 2 && diceSel.size() != 1 ) {
      return false;
    }
    if ( action[actionIndex] == 3 && diceSel.size() != 2 ) {
      return false;
    }
    if ( action[actionIndex] == 4 ) {
      if ( activeDice.size() > 2 && diceSel.size() != 3 ) {
        return false;
      }
      if ( activeDice.size() == 2 && diceSel.size() != 2 ) {
        return false;
      }
      if ( activeDice.size() < 2 ) {
        return false;
      }
    }
    if ( action[actionIndex] == 7 && diceSel2.size() != 2 ) {
      return false;
    }
    System.out.println( "CardAction: " + action[actionIndex] );
    boolean check = false;
    for ( int i = 0; i < 18; i++ ) {
      if ( allowedToTake[i] ) {
        check = true;
      }
    }
    if ( check && action[actionIndex] == 8 && cardSel == -1 ) {
      return false;
    }
    actionIndex++;
    return true;
  }

  /**
   * dicePos is a permutation of the 14 slots in dicePosX/dicePosY; sorting its first n entries
   * gives the positions of n dice.
   */
  int dicePos[] = new int[14], animC = 0;
  int pixel = 4, dicepX = 1004;

  /**
   * Shuffles the slots with 28 random swaps, so each roll puts the dice in different places.
   */
  public void newRoll() {
    for ( int i = 0; i < 28; i++ ) {
      int a = rnd( dicePos.length );
      int b = rnd( dicePos.length );
      int tm = dicePos[b];
      dicePos[b] = dicePos[a];
      dicePos[a] = tm;
    }
  }

  /**
   * Animation loop with 50 ms ticks until quit. Queued board states are applied only while no
   * animation runs, so they play one after another. A roll lasts 30 ticks (diceAnim 0 to 29) and a
   * card take 16 ticks. It repaints only after a change or while animating.
   */
  @Override
  public void run() {
    boolean rep = true;
    while ( !quit ) {
      try {
        Thread.sleep( 50 );
      } catch( InterruptedException e ) {
      }
      // Delays the turn-start sound by startSoundC ticks, so it follows the sound of the card just
      // taken.
      if ( startSoundC > 0 ) {  // Start Round
        startSoundC--;
        if ( startSoundC == 0 ) {
          playSound( 7 );
        }
      }
      if ( bubbleNr != bubbleRep ) {
        if ( bubbleTime + 600 < System.currentTimeMillis() ) {
          bubbleRep = bubbleNr;
          repaint();
        }
      }
      if ( history.size() == 0 ) {
        // An empty queue ends the wait after a send, so sendAction works again.
        noResponse = false;
      }
      if ( animation == 0 ) {
        if ( history != null && history.size() > 0 ) {
          getBoard( (Vect)history.elementAt( 0 ) );
          history.removeElementAt( 0 );
          rep = true;
          if ( animation == 1 ) {  // Roll..
            playSound( 6 );
            diceAnim = 0;
            newRoll();
          }
          if ( animation == 2 ) {  // Player takes a Card
            // animParm bits 4 to 11 hold the card number and its low 4 bits the player; the card
            // flies from its table position to that player's row beside dpX.
            int tId = ( animParm >> 4 ) & 0xff, du;
            playSound( soundDef[tId] );
            soundLength = soundLen[soundDef[tId]];
            int pId = animParm & 0xf;
            du = posTisch( actLine, tId );
            System.out.println( "Animationg card:" + tId + " ... " + du );
            jpx = du >> 16;
            jpy = du & 0xffff;
            jpCol = fi[tId];
            jpvx = dpX - jpx;
            jpvy = pId * namenH - jpy;
            jpc = 0;
          }
        }
      }
      if ( animation == 1 ) {
        diceAnim++;
        if ( diceAnim > 29 ) {
          diceAnim = 29;
          animation = 0;
          rep = true;
        }
      }
      if ( animation == 2 ) {  // Player takes a Card
        jpc++;
        if ( jpc == 16 ) {
          jpc = 0;
          animation = 0;
          rep = true;
        }
      }
      if ( !rep && animation <= 0 ) {
        continue;
      }
      rep = false;
      repaint();
    }
  }

  /**
   * Resets the action, picks the GIF image set, opaque colours and outline overlays when the
   * runtime reports version 1.1, then scales every layout value by mo[mode()]/4 and loads all
   * images. Several sizes are assigned twice, and the later assignment is the one that stays in
   * effect. All images are registered under tracker id 5 and waited for, so painting starts only
   * after loading ends or is interrupted.
   */
  public void initPics() {

    action = new int[0];
    actionCard = -1;
    isSimple = false;
    if ( System.getProperty( "java.version" ).startsWith( "1.1." ) ) {
      imageNames = new String[] { "bg.jpg", "wuerfelshadow.gif",
                                  "but0.jpg", "but1.jpg", "but2.jpg", "but3.jpg", "but4.jpg", "but5.jpg",
                                  "but6.jpg", "but7.jpg", "but8.jpg", "but9.jpg", "but10.jpg", "but11.jpg",
                                  "rahmen.gif",
                                  "namens0.jpg", "namens1.jpg", "namens2.jpg", "namens3.jpg", "namens4.jpg",
                                  "hand.gif", "titel.jpg", "infol.gif", "infom.gif", "infor.gif" };
      isSimple = true;
      darkCol = new Color( 0, 0, 0 );
      brightCol = new Color( 255, 255, 255 );
      greenCol = new Color( 0x80, 0xff, 0x80 );
    } else {
      darkCol = new Color( 0, 0, 0, 64 );
      brightCol = new Color( 255, 255, 255, 64 );
      greenCol = new Color( 0x80, 0xff, 0x80, 64 );
    }
    double scale = mo[mode()] / 4.0;
    nameFont = getFontLocal( "nameFont", scale );
    doY = 708 * mo[mode()] / 4;
    dpX = 1016 * mo[mode()] / 4;
    dicepX = 1004 * mo[mode()] / 4;
    dpY = 456 * mo[mode()] / 4;
    diceW = 60 * mo[mode()] / 4;
    diceH = 68 * mo[mode()] / 4;
    actX = 646 * mo[mode()] / 4;
    actY = 706 * mo[mode()] / 4;
    actW1 = 26 * mo[mode()] / 4;
    actW2 = 57 * mo[mode()] / 4;
    actModifierH = 38 * mo[mode()] / 4;
    pixel = 4 * mo[mode()] / 4;
    namenH = 26 * mo[mode()] / 4;
    infoH = 88 * mo[mode()] / 4;
    pictureH = 216 * mo[mode()] / 4;
    cardW = 196 * mo[mode()] / 4;
    maxWidth = 1216 * mo[mode()] / 4;
    titleX = 68 * mo[mode()] / 4;
    titleY = 90 * mo[mode()] / 4;
    actButW = 166 * mo[mode()] / 4;
    infoL = 22 * mo[mode()] / 4;
    infoM = 32 * mo[mode()] / 4;
    infoR = 22 * mo[mode()] / 4;
    infosH = 40 * mo[mode()] / 4;
    infoSX = 8 * mo[mode()] / 4;
    infoSY = 680 * mo[mode()] / 4;
    xLimit = 1220 * mo[mode()] / 4;
    yLimit = 784 * mo[mode()] / 4;
    namenH = 26 * mo[mode()] / 4;
    infoH = 88 * mo[mode()] / 4;
    pictureH = 200 * mo[mode()] / 4;
    cardW = 196 * mo[mode()] / 4;
    actButW = 166 * mo[mode()] / 4;
    maxWidth = 1216 * mo[mode()] / 4;
    handH = 252 * mo[mode()] / 4;
    handW = 288 * mo[mode()] / 4;

    MediaTracker tracker = new MediaTracker( this );
    ukukImg = new Image[imageNames.length];
    for ( int i = 0; i < imageNames.length; i++ ) {
      // Entry 17 is loaded through getImageLocal; all other entries use getImage.
      if ( i != 17 ) {
        ukukImg[i] = getImage( mode() + "/" + imageNames[i] );
      } else {
        ukukImg[i] = getImageLocal( mode() + "/" + imageNames[i] );
      }
      tracker.addImage( ukukImg[i], 5 );
    }
    for ( int i = 0; i < 7; i++ ) {
      if ( i < 6 ) {
        diceoutImg[i] = getImage( mode() + "/wout" + (i + 1) + ".jpg" );
        tracker.addImage( diceoutImg[i], 5 );
      }
      diceImg[i] = getImage( mode() + "/wuerfel" + (i + 1) + (isSimple ? ".gif" : ".png") );
      // The two selection looks are tinted copies of each die face made with ImageColorFilter, one
      // for selected and one for marked dice.
      diceselImg[i] = createImage( new FilteredImageSource(
          diceImg[i].getSource(), new ImageColorFilter( 0xcaec80 ) ) );
      dicesel2Img[i] = createImage( new FilteredImageSource(
          diceImg[i].getSource(), new ImageColorFilter( 0x80c6ec ) ) );
      tracker.addImage( diceImg[i], 5 );
      tracker.addImage( diceselImg[i], 5 );
      tracker.addImage( dicesel2Img[i], 5 );
    }
    for ( int i = 0; i < NUM_ROLES; i++ ) {
      needImg[i] = getImage( mode() + "/w" + (i + 1) + ".jpg" );
      costImg[i] = getImage( mode() + "/k" + (i + 1) + ".jpg" );
      nameImg[i] = getImageLocal( mode() + "/n" + (i + 1) + ".jpg" );
      bildImg[i] = getImage( mode() + "/b" + (i + 1) + ".jpg" );
      tracker.addImage( needImg[i], 5 );
      tracker.addImage( costImg[i], 5 );
      tracker.addImage( nameImg[i], 5 );
      tracker.addImage( bildImg[i], 5 );
    }
    try {
      tracker.checkID( 5, true );
      tracker.waitForID( 5 );
    } catch( Exception e ) {
    }
    for ( int i = 0; i < imageNames.length; i++ ) {
      tracker.removeImage( ukukImg[i] );
    }
    tracker = null;
  }

  /**
   * Loads the text for labels, bubbles and signs; the number of lines in each action bubble group
   * comes from a "ba<i>Count" entry. Images are loaded here too, and the result of loading the
   * sounds is returned. Sounds 0 to 5 follow soundDef, 6 is the roll, 7 the turn start and 8 to 10
   * the select sounds picked by 8+rnd(3).
   */
  protected boolean localInit() {
    localStrings = getStringsLocal( "t", 2 );
    bubNamen = getStringsLocal( "bn", NUM_ROLES );
    bubDesc = getStringsLocal( "bd", NUM_ROLES );
    bubEffect = getStringsLocal( "bf", NUM_ROLES );
    bubActionHead = getStringsLocal( "ba", 3 );
    bubAction = new String[bubActionHead.length][];
    for ( int i = 0; i < bubAction.length; i++ ) {
      int count = getIntLocal( "ba" + i + "Count" );
      bubAction[i] = getStringsLocal( "ba" + i + ".", count );
    }
    infText = getStringsLocal( "i", 9 );
    bubble1Font = getFontLocal( "bubble1Font" );
    bubble2Font = getFontLocal( "bubble2Font" );
    initPics();
    
    return getSoundPack( null, new String[] {
                "r0.au", "r1.au", "r2.au", "r3.au", "r4.au", "r5.au",
                "roll.au", "start.au", "select.au", "select1.au", "select2.au" } );
  }

  /**
   * Type 700 only queues a board state for run. Type 701 sets player count, own id (-1 offline)
   * and play order, with the low 4 bits of the third value as start player. Type 702 reads name
   * and score pairs for five players.
   */
  public void getData( int typ, Data dat ) {
    
    switch( typ ) {
      case 700:

        history.addElement( dat.v );
        break;

      case 701:  // player info
        int w;
        anzSpieler = ( (Integer) dat.v.elementAt( 0 ) ).intValue();
        iAmId = ( (Integer) dat.v.elementAt( 1 ) ).intValue();
        w = ( (Integer) dat.v.elementAt( 2 ) ).intValue();
        playOrder = (byte[]) dat.v.elementAt( 3 );
        startSpieler = w & 0xf;
        repaint();
        break;

      case 702: {
        for( int i = 0; i < 5; i++ ) {
          spielerName[i] = (String)dat.v.elementAt( i * 2 );
          punkte[i] = ( (Integer)dat.v.elementAt( i * 2 + 1 ) ).intValue();
        }
        break;
      }
    }
  }

  /**
   * Sends at most one choice per board update: noResponse blocks further sends until run finds the
   * queue empty, and nothing is sent during an animation. The card number goes in the low bits of
   * the first value, with the tag 0x2000 shifted into the upper 16 bits.
   */
  public synchronized void sendAction( int where, byte act[] ) {
    
    if ( animation == 0 && !noResponse ) {
      noResponse = true;
      System.out.println( "Sending Wahl of: " + where );
      Data dat = master.makeData( 700 );
      dat.v.addElement( new Integer( 0x2000 << 16 | where ) );
      dat.v.addElement( act );
      master.sendDataObject( dat );
    }
  }


  /**
   * soundDef maps a card number to the sound played when it is taken; soundLen gives that sound's
   * length in 50 ms ticks, used to delay the turn-start sound.
   */
  int soundDef[] = { 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5 },
      soundLen[] = { 87, 47, 78, 64, 65, 82 }, startSoundC = 0, soundLength = 40;
  /**
   * handAct is an index into fillInKarten of the shown hand, or -1.
   */
  int spOver = -1, bubbleRep = -1, handAct = 0;
  int diceAnim = 29;
  boolean noResponse = false;

  /**
   * Unpacks one board state in a fixed element order. The int packs curPl in bits 0 to 3, oneMove
   * in bits 4 to 7, animation in bits 8 to 15 and animParm in bits 16 to 31. Example: 0x00520201
   * gives player 1, main action 0, animation 2 and animParm 0x52, which is card 5 taken by player
   * 2. Online, when the turn passes to this client, main action 20 starts and the start sound is
   * scheduled; other players' turns clear any local action.
   */
  public void getBoard( Vect v ) {
    int w;

    tisch = (byte[])v.elementAt( 0 );
    scharlatane = (byte[])v.elementAt( 1 );
    allowedToTake = (boolean[])v.elementAt( 2 );
    alreadyUsed = (boolean[])v.elementAt( 3 );
    activeDice = (IntVector)v.elementAt( 4 );
    out = (IntVector)v.elementAt( 5 );
    w = ( (Integer)v.elementAt( 6 ) ).intValue();
    int animTmp = ( w >> 8 ) & 0xffffff;
    animation = animTmp & 0xff;
    animParm = ( animTmp >> 8 ) & 0xffff;
    oldPl = curPl;
    System.out.println( "OldPl: " + oldPl );
    curPl = w & 0xf;
    oneMove = ( w >> 4 ) & 0xf;

    iAmPlaying = false;
    if ( iAmId > -1 ) {  // Online Game
      if ( curPl == iAmId ) {
        iAmPlaying = true;
      } else {
        oneMove = -1;
        clearAction();
      }
      if ( oldPl != curPl && iAmPlaying ) {
        clearAction();
        actionCard = 20;
        action = actionArr[actionCard];
        fastForward();
        repaint();
        if ( animation != 0 ) {
          // Wait for the card sound to finish when an animation is playing; otherwise play on the
          // next tick.
          startSoundC = soundLength;
        } else {
          startSoundC = 1;
        }
      }
      spielerKarten = iAmId;
    } else {  // Offline Game
      if ( curPl < 5 ) {
        spielerKarten = curPl;
      } else {
        spielerKarten = -1;
      }
    }
    // Starts the offered main action automatically when no card action is in progress.
    if ( iAmPlaying && oneMove > -1 && actionCard == -1 ) {
      clearAction();
      actionCard = 20 + oneMove;
      action = actionArr[actionCard];
      fastForward();
    }
    if ( oldPl != curPl ) {
      repaint();
    }
  }

  /**
   * Step lists per actionCard: 0 to 19 are hand cards and 20 to 22 main actions. Codes: 0 start, 1
   * any dice, 2 one die, 3 two dice, 4 three dice, 5 modifier, 6 send, 7 mark two, 8 take a card.
   * Empty lists have no steps; clearAction uses entry 1 as the idle list.
   */
  int actionArr[][] = { { 0, 2, 6 },
                        { }, { },
                        { 0, 2, 5, 6 },
                        { 0, 3, 5, 6 },
                        { 0, 6 }, { 0, 6 }, { 0, 6 },
                        { 0, 1, 6 },
                        { 0, 2, 5, 6 },
                        { 0, 1, 6 },
                        { 0, 6 }, { 0, 6 },
                        { 0, 2, 5, 6 },
                        { 0, 4, 7, 5, 6 },
                        { 0, 6 },
                        { 0, 1, 6 },
                        { },
                        { 0, 5, 6 },
                        { },
                        { 0, 6 },
                        { 0, 1, 6 },
                        { 0, 8, 6 }
                      };

  /**
   * Maps a card number to its index in the card image arrays; the table holds each of 0..19 once.
   */
  int fi[] = { 10, 17, 2, 4, 15, 7, 18, 11, 6, 1, 9, 14, 16, 19, 0, 3, 5, 8, 13, 12 };

  /**
   * Unscaled offsets of the 14 die slots from dicepX and dpY, scaled by mo[mode()]/4 at use.
   */
  int dicePosX[] = { 148, 90, 18, 130, 52, 146, 84, 14, 50,
                      134, 80, 10, 152, 46 },
      dicePosY[] = { 2, 8, 6, 42, 44, 88, 78, 74, 112,
                      128, 146, 144, 168, 176 };

  /**
   * Bubble kind: 1 table card, 2 action bar button, 3 hand card, -1 none; 2 and 3 are placed next
   * to the right-hand panel rather than at the pointer.
   */
  int bubbleNr = -1;

  /**
   * The body is split on '|' into lines, one per token.
   */
  String bubbleHead = "", bubbleBody = "";

  /**
   * Sizes the bubble to the widest line plus 8, and to 30 + 10 per body line, then keeps it inside
   * xLimit and yLimit. Action bar bubbles sit above the bar and hand bubbles left of the panel.
   * Nothing is drawn before player info has arrived.
   */
  public void drawBubble( Graphics g, int x, int y ) {
    if ( anzSpieler == 0 ) {
      return;
    }
    int w = 0, h = 60;
    g.setFont( bubble1Font );
    w = g.getFontMetrics().stringWidth( bubbleHead ) + 8;
    g.setFont( bubble2Font );
    int ch = 0;
    if ( bubbleBody.length() != 0 ) {
      StringTokenizer st = new StringTokenizer( bubbleBody, "|" );
      while ( st.hasMoreTokens() ) {
        int wi2 = g.getFontMetrics().stringWidth( st.nextToken() ) + 8;
        if ( wi2 > w ) {
          w = wi2;
        }
        ch++;
      }
    }
    h = 30 + ch * 10;
    if ( x + w > xLimit ) {
      x = xLimit - w;
    }
    if ( y + h > yLimit ) {
      y = yLimit - h;
    }
    if ( bubbleNr == 2 ) {
      y = actY - h - 2 * pixel;
      x = dpX - w - 2 * pixel;
    }
    if ( bubbleNr == 3 ) {
      x = dpX - w - 2 * pixel;
    }
    if ( !isSimple ) {
      g.setColor( new Color( 255, 255, 255, 200 ) );
    } else {
      g.setColor( Color.white );
    }
    g.fillRect( x, y, w, h );
    g.setColor( Color.black );
    g.drawRect( x, y, w, h );
    g.setFont( bubble1Font );
    g.drawString( bubbleHead, x + 4, y + 18 );
    g.setFont( bubble2Font );
    g.drawLine( x + pixel, y + 22, x + w - pixel, y + 22 );
    if ( bubbleBody.length() != 0 ) {
      StringTokenizer st = new StringTokenizer( bubbleBody, "|" );
      int c = 1;
      while ( st.hasMoreTokens() ) {
        g.drawString( st.nextToken(), x + 4, y + 24 + c++ * 10 );
      }
    }
  }

  /**
   * Paint order matters: background, dice, out dice, table or title, hand, action bar, players,
   * then sign, animations and bubble on top. getOffScreenGraphics is fetched again to drop clips
   * set earlier. The dice show the preview of the current selection when doAction accepts it, and
   * the server's dice otherwise.
   */
  protected boolean paintOffScreen( Graphics osg ) {
    backG = osg;
    backG.drawImage( ukukImg[0], 0, 0, null );
    IntVector nd = doAction( actionCard, makeReply() );
    if ( nd != null ) {
      drawActiveDice( backG, nd );
    } else {
      drawActiveDice( backG, activeDice );
    }
    for ( int i = 0; i < out.size(); i++ ) {
      // Out dice run along the bottom at doY, spaced by the die height.
      backG.drawImage( diceoutImg[out.elementAt( i )], pixel + pixel + i * diceH, doY, null );
    }
    backG.setColor( Color.white );
    if ( anzSpieler > 0 ) {
      drawTisch( backG, actLine );
    } else {
      backG.drawImage( ukukImg[21], titleX, titleY, null );
    }
    if ( spOver > -1 ) {
      drawHand( backG, spOver );
    } else if ( spielerKarten > -1 ) {
      drawHand( backG, spielerKarten );
    }
    if ( iAmPlaying ) {
      drawAction( backG );
    }
    drawPlayer( backG );
    backG = getOffScreenGraphics();
    if ( action != null && actionIndex < action.length && action[actionIndex] > 0
        && infText[action[actionIndex]].length() > 0 ) {
      drawSchild( backG, infText[action[actionIndex]] );
    }
    backG = getOffScreenGraphics();
    backG.setColor( Color.white );
    if ( animation == 1 ) {  // Roll..
      int handY = (int)( dpY - handH * Math.cos( diceAnim * 3.14159 / 30.0 ) );
      backG.drawImage( ukukImg[20], (int)( xLimit - handW * Math.sin( diceAnim * 3.14159 / 30.0 ) ), handY, null );
    }
    if ( animation == 2 ) {  // Player takes a Card
      int x = jpx + jpvx * jpc / 16;
      int y = jpy + jpvy * jpc / 16 - jiy[jpc] * 4;
      // Over 16 steps the flying card shrinks from almost full height to the name alone: picture
      // and info shrink by (15-jpc)/16, reaching 0 at step 15.
      int hi = namenH + ( infoH + pictureH ) * ( 15 - jpc ) / 16;
      backG.clipRect( x, y, cardW, hi );
      backG.drawImage( bildImg[jpCol], x, y, null );
      backG.clipRect( x, y + pictureH * ( 15 - jpc ) / 16, cardW, hi );
      backG.drawImage( needImg[jpCol], x, y + hi - infoH, null );
      backG.drawImage( nameImg[jpCol], x, y + pictureH * ( 15 - jpc ) / 16, null );
      backG = getOffScreenGraphics();
    }
    if ( bubbleNr > -1 && bubbleTime + 600 < System.currentTimeMillis() ) {
      drawBubble( backG, mx + 16, my );
    }
    return true;
  }

}
