/*
 * Runs the client view of a tile-board trading and building game, for one seat or for a viewer
 * without a seat (iAmId -1). getData reads each typed server message from a Data vector in a fixed
 * field order and stores it as board and player state. It then refreshes the opponent panels,
 * trade tool, card strip and buttons through setUserData, setTradeStuff, setSonderkarten and
 * setupButtons. Mouse handlers turn clicks on tiles, corners, edges and card slots into actions
 * sent back with sendBau, sendKoord and sendAction. A thread from start() steps the blink and
 * resource animations and repaints, lengthening its sleep when painting is slow; info messages
 * wait in windowP and windowI until setWindow shows them one at a time. init must run before most
 * of this, because it builds the tools the other methods use and then sets initialized.
 */
package de.daltatra.client.games.boards;

import de.Data;
import de.IntVector;
import de.Settings;
import de.daltatra.client.base.BrowserClient;
import de.daltatra.client.base.Client;
import de.daltatra.client.base.ClientPanel;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.events.OverlayListener;
import de.daltatra.client.events.TradeListener;
import de.daltatra.client.events.UserClickListener;
import de.daltatra.client.games.tools.BubbleRSDisplayTool;
import de.daltatra.client.games.tools.GoldTool;
import de.daltatra.client.games.tools.KarawanenShowTool;
import de.daltatra.client.games.tools.KarawanenTool;
import de.daltatra.client.games.tools.StatsTool;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.tool.BubbleListener;
import de.daltatra.client.tool.BubbleTool;
import de.daltatra.client.tool.ButtonTool;
import de.daltatra.client.tool.HighButtonTool;
import de.daltatra.client.tool.MatrixTool;
import de.daltatra.client.tool.OverlayTool;
import de.daltatra.client.tool.ResourceTool;
import de.daltatra.client.tool.ResourceViewTool;
import de.daltatra.client.tool.SpielhilfeTool;
import de.daltatra.client.tool.StatusBar;
import de.daltatra.client.tool.StatusTool;
import de.daltatra.client.tool.TextTool;
import de.daltatra.client.tool.Tools;
import de.daltatra.client.tool.TradeAnswerTool;
import de.daltatra.client.tool.TradeTool;
import de.daltatra.client.tool.UserHeadTool;
import de.daltatra.client.util.BrowserControl;
import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.Vector;

public class SiedlerBoard extends SiedlerBaseBoard implements ClientPanel,
		Runnable, ButtonListener, TradeListener, DialogListener,
		UserClickListener, OverlayListener {

	private static final long serialVersionUID = 2549626902814579442L;
	/**
	 * Stays 0 everywhere in this class; a value of 1 makes buttonPressed return right after the
	 * superclass handling, so none of the board actions below run.
	 */
	int boardMode = 0;
	/**
	 * Size of the remaining development-card pile, as sent in messages 102 and 104. At 0,
	 * checkKosten(4) refuses the purchase, and setupButtons shows this number instead of a
	 * material stock in the bubble of build button 4.
	 */
	int sonderkartenstapel;
	static final int[][] RSkor = { { 270, 495, 12, 12 },
			{ 330, 495, 12, 12 }, { 390, 495, 12, 12 }, { 450, 495, 12, 12 },
			{ 510, 495, 12, 12 } };
	/**
	 * Indexed by resource number in the info texts of setWindow. Entries 5 to 8 all read as gold,
	 * so a monopoly or discovery code above 4 still finds a label.
	 */
	public String[] rsName = { translate("Holz"), translate("Lehm"),
			translate("Wolle"), translate("Getreide"), translate("Erz"),
			translate("Gold"), translate("Gold"), translate("Gold"),
			translate("Gold") };
	/**
	 * One row per card type 0 to 4, in the same order as cardName and sonderImg. Callers use
	 * element 0 as the bubble and dialog text, and mouseDown copies the whole row.
	 */
	public String[][] cardInfoText = {
			{ translate("Sie erhalten einen zusätzlichen Siegpunkt unsichtbar für die anderen Spieler! Diese Karte kann NICHT ausgespielt werden!") },
			{ translate("Wenn Sie diese Karte ausspielen, dürfen Sie den Räuber oder den Piraten versetzen! Versetzen Sie den Räuber, dürfen Sie einen Rohstoff von einem Spieler stehlen, der an dem Feld, auf das Sie den Räuber setzen, eine Siedlung oder Stadt besitzt. Versetzen Sie den Piraten, dürfen Sie einen Rohstoff von einem Spieler stehlen, der an dem Feld, auf das Sie den Piraten setzen, ein Schiff besitzt.") },
			{ translate("Wenn Sie diese Karte ausspielen, dürfen Sie Sie einen beliebigen Rohstoff wählen. Ihre Mitspieler müssen Ihnen dann von diesem Rohstoff alles geben, was sie besitzen!") },
			{ translate("Wenn Sie diese Karte ausspielen, dürfen Sie sofort zwei Rohstoffe Ihrer Wahl nehmen!") },
			{ translate("Wenn Sie diese Karte ausspielen, dürfen Sie kostenlos zwei Straßen bauen! In einem Seefahrerszenario dürfen Sie alternativ auch zwei Schiffe oder ein Schiff und eine Straße bauen.") } };
	/**
	 * Card labels, indexed by card type; they are drawn centred at x 53 on the card images and
	 * used as window titles.
	 */
	public String[] cardName = { translate("Siegpunkt"), translate("Ritter"),
			translate("Monopol "), translate("Erfindung"),
			translate("Strassenbau") };

	Graphics backG;

	Thread thread;

	Font besch = new Font("Helvetica", Font.BOLD, 20);

	/**
	 * Replaced in init by the loaded card image set. setOverlay and mouseDown paint the card name
	 * straight into these images through getGraphics, so the label becomes part of the shared
	 * image.
	 */
	Image sonderImg[] = new Image[15];

	public Image[] trade = new Image[14];
	Image[] userTrade = new Image[9];
	Image playerBg;

	Image[][] userImg = new Image[20][3];
	Image[][] koerperImg = new Image[6][11];
	Image[] koerperhelpImg;
	Image[] ordenImg;
	Image[] userStatusImg = new Image[4];
	Image[] statusImg = new Image[3];

	Color backC = new Color(22, 136, 118);

	StatusBar[] statusBar = new StatusBar[2];

	BubbleTool bubble;

	public SpielhilfeTool einf;

	boolean bau = false;

	boolean status = false;

	boolean tausch = false;

	int rittermacht;

	int rittermachtbes;

	int[] ritter = new int[4];

	int[] anzahlrs = new int[4];

	int[] anzahlsonder = new int[4];

	int[] goldanz = new int[4];

	/**
	 * Own development cards, counted per type 0 to 4. Index 0 holds victory-point cards, which
	 * setStatus adds to the shown points while the game runs.
	 */
	int[] sonderkarten = new int[5];

	/**
	 * How many of each card type in sonderkarten were newly gained. It is only sent while this
	 * seat is the active player, and setSonderkarten marks that many cards of each type as new.
	 */
	int[] neu = new int[5];

	/**
	 * Flat list of own card types in display order for the card strip. New cards are stored as
	 * type plus 10 and placed after all older cards; neusk below is only a scratch list for that
	 * ordering.
	 */
	IntVector sk = new IntVector(5, 5);

	IntVector neusk = new IntVector(5, 5);

	/**
	 * Index in sk of the leftmost card slot drawn. The arrow buttons move it one step at a time,
	 * and paintMenu pulls it back into the range 0 to sk.size() - skSize.
	 */
	int skPointer = 0;

	int[] partnerSonderkarten = new int[5];

	int[][][] siegpunktCor;

	/**
	 * Counters that paintWuestenReiter draws next to the tiles in row 1, columns 4 to 6; only the
	 * first three entries are read.
	 */
	int[] wrwueste = new int[4];

	/**
	 * Set when a stolen-resource view is shown. run() then steps par and par2 with the same timing
	 * as the resource animation and hides the view afterwards.
	 */
	boolean robAni = false;

	/**
	 * Animation data from message 116, handed to playAni; its element 2 is also used as the sound
	 * number.
	 */
	int[] as;

	/**
	 * Active player before the current message was parsed. getData compares it afterwards and
	 * drops the queued info windows when the turn has moved on.
	 */
	private int oldcur;

	private int[] sonderpoints = new int[4];

	/**
	 * Sixteen treasure slots of {corner row, corner column, flags}, where -1 marks an empty slot.
	 * paintSchatz draws a slot only when both coordinates are set and flags shifted right by 10 is
	 * positive. Message 132 replaces the whole table.
	 */
	private int[][] schatz = { { -1, -1, -1 }, { -1, -1, -1 }, { -1, -1, -1 },
			{ -1, -1, -1 }, { -1, -1, -1 }, { -1, -1, -1 }, { -1, -1, -1 },
			{ -1, -1, -1 }, { -1, -1, -1 }, { -1, -1, -1 }, { -1, -1, -1 },
			{ -1, -1, -1 }, { -1, -1, -1 }, { -1, -1, -1 }, { -1, -1, -1 },
			{ -1, -1, -1 } };

	/**
	 * When true, paintMenu shades every card in the strip, not only the new ones.
	 */
	boolean kartegespielt = false;

	/**
	 * Short phrases picked by index: 0 for finding nothing, 2 for the bank as trade partner, 4 as
	 * the prefix of the own seat label, and 8 as the stock label in build-button bubbles.
	 */
	String[] helpTexte = { translate("nichts."), translate("von"),
			translate("der Bank"), translate(""), translate("Platz"),
			translate("Karte"), translate("Karten"), translate("der Stadt"),
			translate("Vorrat:") };

	protected GoldTool gold;

	/**
	 * Treasure and harbour symbols per zoom level; init loads level 0 and scales the other levels
	 * from it.
	 */
	Image[][] multiImg = new Image[zoomStufen][2];
	/**
	 * Set when the game-end window is shown in browser mode. The next OK in dialogSelect then
	 * opens the end page and clears the flag.
	 */
	boolean pipeInfo = false;

	public int bubbleCard = -1;
	/**
	 * Seat whose resources should appear in bubbleRs. setBubble sets it together with lastMove,
	 * and run() shows the bubble once 900 ms have passed since lastMove, then resets this to -1.
	 */
	public int bubbleRsInfo = -1;
	public int bubbleDisplayInfo = -1;
	public long lastMove = -1;

	/**
	 * Panel for one opponent seat, one of three placed at userkor. It shows the name, a stats
	 * grid, the reply to trade offers, recently played cards and resources just gained. Its
	 * spielernr is set through setSpieler from setUserData, and most of its methods read that
	 * seat.
	 */
	class UserDisplay extends SiedlerBaseBoard.UserDisplay implements
			ButtonListener, UserClickListener, OverlayListener, BubbleListener {

		ResourceTool res;

		StatusTool[] userStats;

		boolean tradeVorschlag = false;

		public UserDisplay(int n) {
			super();
			nr = n;
		}

		/**
		 * Builds the child tools at offsets relative to the panel. Panel 0 sits at the left screen
		 * edge, so its trade answer and resource tools open to the right at x 155, while panels 1
		 * and 2 open to the left at negative x.
		 */
		@Override
		public void init() {
			userBild = new UserHeadTool();
			userBild.setActive(true);
			userBild.setPlace(34, -87, 87, 87);
			userBild.addUserClickListener(this);
			add(userBild);

			setPlace(userkor[nr][0], userkor[nr][1], 155, 127);

			cardPlayed = new OverlayTool();
			cardPlayed.setActive(false);
			cardPlayed.setPlace(2, -90, 150, 90);
			cardPlayed.setOverlayListener(this);
			add(cardPlayed);

			this.trAns = new TradeAnswerTool(-147, 28, 5, this);
			if (nr > 0)
				trAns.setPlace(-147, 28);
			else
				trAns.setPlace(155, 28);
			trAns.setActive(false);
			trAns.cancel.setMarkerName("tradeAnsCancel" + nr);
			trAns.ok.setMarkerName("tradeAnsOk" + nr);
			add(trAns);
			trAns.toFront();

			if (nr == 0)
				trAns.setInverse(true);

			if (nr > 0)
				res = new ResourceTool(-111, -7, 5, 0, this);
			else
				res = new ResourceTool(155, -7, 5, 1, this);
			res.setActive(false);
			add(res);
			res.toFront();

			// The speech bubble area takes the trade answer's x and width, so chat bubbles line up
			// with it above the panel.
			tr.setRect(new Rectangle(trAns.x, -77, trAns.width, 30));
			tr.sprechblase = true;

			// Six counters laid out in a 3 by 2 grid at x = 6 + (i % 3) * 48 and y = 31 + (i / 3)
			// * 23; for i = 4 that gives x 54, y 54. Slot 3 shows harbour points instead of
			// special points when hafenOption is on.
			String[] userStatusNames = { "siegpkt", "ritter", "strasse",
					"sonderSP", "rohstoffe", "karten" };
			if (serverId == 42) {
				hafenOption = true;
			}
			if (hafenOption) {
				userStatusNames[3] = "hafen";
			}
			userStats = new StatusTool[userStatusNames.length];
			for (int i = 0; i < userStatusNames.length; i++) {
				userStats[i] = new StatusTool(userStatusNames[i], 6 + i % 3
						* 48, 31 + i / 3 * 23);
				add(userStats[i]);
				// Only the resource and card counts get the bubble listener, so hovering over them
				// is what calls setBubble and can show a team partner's hand.
				if (i == 5 || i == 4)
					userStats[i].setBubbleListener(this);
				userStats[i].setActive(true);
			}
			String[] bubNam = { translate("Siegpunkte"),
					translate("Stärke der Rittermacht"),
					translate("Länge der Handelsstrasse"),
					translate("SonderSiepunkte (Entdeckte Inseln/Karten)"),
					translate("Anzahl Rohstoffkarten"),
					translate("Anzahl Sonderkarten") };
			if (hafenOption) {
				bubNam[3] = translate("Hafenpunkte");
			}
			for (int i = 0; i < bubNam.length; i++) {
				userStats[i].setBubbleText(bubNam[i]);
			}

			this.validate();
		}

		/**
		 * Copies the seat's public numbers into the grid. Points come from openpoints while the
		 * game runs and from points after it ends; a red counter marks the holder of the longest
		 * road, the largest army or, with hafenOption, the harbour lead.
		 */
		public void setStatus() {
			if (!initialized)
				return;
			userStats[0]
					.setValue(laufendesSpiel ? openpoints[spielernr] : points[spielernr]);
			userStats[1].setValue(ritter[spielernr]);
			userStats[2].setValue(handelsstr == null ? 0 : handelsstr[spielernr]);
			if (spielernr == handelsstrbes)
				userStats[2].setColor(Color.red);
			else
				userStats[2].setColor(Color.black);
			if (spielernr == rittermachtbes)
				userStats[1].setColor(Color.red);
			else
				userStats[1].setColor(Color.black);
			userStats[3].setValue(sonderpoints[spielernr]);
			userStats[4].setValue(anzahlrs[spielernr]);
			userStats[5].setValue(anzahlsonder[spielernr]);
			if (serverId == 42) {
				hafenOption = true;
			}
			if (hafenOption) {
				userStats[3].setValue(hafenmeister[spielernr]);
				if (spielernr == hafenmeisterbes) {
					userStats[3].setColor(Color.red);
				} else {
					userStats[3].setColor(Color.black);
				}
			}
			userStats[5].setMarkerName("userCards" + spielernr);

		}

		/**
		 * Shows another seat's trade offer. An offer holds ten entries: the first five are what
		 * the offering seat wants to receive, the next five what it gives. OK is enabled only when
		 * own stock covers every wanted amount, and both buttons stay disabled unless this client
		 * or the panel's seat is the one taking the turn.
		 */
		public void setTrade(int[] trade) {
			if (trade == null) {
				tradeVorschlag = false;
				trAns.setTrade(null);
				return;
			}
			tradeVorschlag = true;
			trAns.setTrade(trade);
			trAns.setActive(true);
			trAns.cancel.setHigh(false);
			trAns.ok.setHigh(false);
			trAns.cancel.setPressed(false);
			if (iAmPlaying || currentPlayer == spielernr) {
				trAns.cancel.enable();
				boolean zuwenig = false;
				for (int i = 0; i < 5; i++) {
					if (meinerohstoffe[i] < angebot[spielernr][i]) {
						zuwenig = true;
						break;
					}
				}
				if (!zuwenig) {
					trAns.ok.enable();
				}
			} else {
				trAns.cancel.disable();
				trAns.ok.disable();
			}
			trAns.validate();
		}

		/**
		 * Remembers which played-card image in this panel's overlay was clicked. removePlayedCards
		 * keeps that entry, and mouseMove keeps the bubble while it is set.
		 */
		public void overlayClick(int image) {
			bubbleImage = image;
		}

		public int getOverlayClick() {
			return bubbleImage;
		}

		/**
		 * Walks the list backwards so removeElementAt does not shift entries still to be checked.
		 * An entry is removed once it is older than CardTime milliseconds, but only in phases up
		 * to 5 and not while its image is the clicked one.
		 */
		public void removePlayedCards() {
			boolean changed = false;
			if (playedCards != null && spielernr > -1
					&& playedCards[spielernr] != null) {
				for (int i = playedCards[spielernr].size() - 1; i > -1; i--) {
					if (phase <= 5
							&& ((Long) playedCardsTime[spielernr]
									.elementAt(i)) < (System
									.currentTimeMillis() - CardTime)
							&& bubbleImage != i) {
						playedCards[spielernr].removeElementAt(i);
						playedCardsTime[spielernr].removeElementAt(i);
						changed = true;
					}
				}
			}
			if (changed) {
				setOverlay(playedCards, playedCardsTime);
			}
		}

		/**
		 * Rebuilds the overlay for this panel's seat from the shared played-card lists: one image,
		 * info text and timestamp per entry, with the card name drawn onto the image. An empty or
		 * missing list hides the overlay.
		 */
		public void setOverlay(IntVector playedCards[], Vector playedCardsTime[]) {
			if (cardPlayed == null)
				return;
			if (playedCards == null || playedCards.length == 0
					|| playedCards[spielernr] == null
					|| playedCards[spielernr].size() == 0) {
				cardPlayed.setData(null, null, null);
				cardPlayed.setActive(false);
				err("setOver to null");
				return;
			}
			err("set over to " + playedCards[spielernr].size() + " elems");
			Image[] im = new Image[playedCards[spielernr].size()];
			String[] bub = new String[playedCards[spielernr].size()];
			long[] lt = new long[playedCards[spielernr].size()];
			for (int i = 0; i < playedCards[spielernr].size(); i++) {
				err("add over" + playedCards[spielernr].elementAt(i));
				lt[i] = ((Long) playedCardsTime[spielernr].elementAt(i))
						.longValue();
				Image imh[] = { sonderImg[playedCards[spielernr].elementAt(i)] };
				Graphics g = imh[0].getGraphics();
				g.setColor(Color.black);
				g.setFont(ImageStore.infoFont);
				g.drawString(cardName[playedCards[spielernr].elementAt(i)],
						53 - g.getFontMetrics().stringWidth(
								cardName[playedCards[spielernr].elementAt(i)])
								/ 2, 20);
				im[i] = imh[0];
				bub[i] = cardInfoText[playedCards[spielernr].elementAt(i)][0];
			}
			cardPlayed.setData(im, bub, lt);
			cardPlayed.setActive(true);
			cardPlayed.validate();
		}

		/**
		 * Shows this seat's reply to the own offer: true selects answer state 0, false selects
		 * state 1.
		 */
		public void setTradeAnswer(boolean f) {
			trAns.setActive(true);
			if (f)
				trAns.setAnswer(0);
			else
				trAns.setAnswer(1);
			trAns.validate();

		}

		/**
		 * Hides the panel and its trade answer for a seat beyond the number of players, for a
		 * negative seat, or before init has finished.
		 */
		public void setUnused() {
			if (spielernr >= anzMitSpieler || spielernr < 0 || !initialized) {
				setActive(false);
				if (trAns != null)
					trAns.setActive(false);
			} else {
				setActive(true);
			}
		}

		/**
		 * Clicking the portrait while a robbery victim is being chosen sends the seat minus 10 as
		 * the row; for example, seat 2 sends -8. Corner clicks send rows of 0 or more, which keeps
		 * the two kinds of click apart.
		 */
		public void userClick(int mx, int my) {
			if (phase == 4 && iAmPlaying) {
				sendKoord(4, spielernr - 10, -1);
			}
		}

		/**
		 * Cancel sends refusal code 2 for this seat's offer. OK sends code 1 when this seat has
		 * already accepted the own offer. Otherwise, with enough stock and in phase 5, OK loads
		 * the seat's offer into the trade tool and either trades at once or only marks the seat as
		 * trade partner.
		 */
		@Override
		public void buttonPressed(BaseTool bt) {
			if (iAmId < 0)
				return;
			if (bt.equals(trAns.cancel)) {
				trAns.cancel.setHigh(true);
				playSound(17);
				sendTradeAnw(spielernr, 2);
				trAns.validate();
			}
			if (bt.equals(trAns.ok)) {
				if (angebotstatus[spielernr][iAmId] == 1) {
					sendTradeAnw(spielernr, 1);
					tradeVorschlag = false;
					trAns.setActive(false);
					trAns.ok.setHigh(false);
				} else {
					boolean substanz = false;
					boolean zuwenig = false;
					for (int i = 0; i < 5; i++) {
						if (meinerohstoffe[i] < angebot[spielernr][i]) {
							zuwenig = true;
							break;
						}
					}
					if (!zuwenig && phase == 5) {
						for (int i = 0; i < bauknopf.length; i++) {
							bauknopf[i].unactivate();
							bauknopf[i].disable();
						}
						uebernahme(angebot[spielernr]);
						// After uebernahme, the first five trade entries hold what is received and
						// the next five what is given. The trade runs at once only when at least
						// one entry on each side is positive.
						for (int i = 0; i < 5; i++) {
							if (trt.trade[i] > 0) {
								substanz = true;
								break;
							}
						}
						if (substanz) {
							substanz = false;
							for (int i = 5; i < 10; i++) {
								if (trt.trade[i] > 0) {
									substanz = true;
								}
							}
						}
						if (substanz) {
							trAns.ok.setHigh(true);
							executeTrade(trt, trt.trade, spielernr);
						} else {
							if (trt != null)
								trt.setTradePartner(spielernr);
						}
					}
				}
				users[nr].validate();
			}
		}

		/**
		 * Draws the panel frame and the name in the seat colour. It adds a blinking turn marker
		 * for the active seat and, while this client picks a robbery victim, a blinking icon on
		 * the panels of possible victims. Both markers shift left by half the name width so they
		 * sit just before the centred name.
		 */
		@Override
		public void paint(Graphics g) {
			if (!getActive())
				return;
			g.drawImage(userStatusImg[0], 0, 0, null);
			if (spielernr > -1) {
				g.setFont(ImageStore.info14Font);
				if (spielernr >= 0) {
					drawSizedBorderdString(g, farben[spielernr], Color.black,
							name, 75, 21, 135, true);
				} else {
					g.setColor(farben[spielernr]);
					g.drawString(name,
							75 - g.getFontMetrics().stringWidth(name) / 2, 20);
				}
				if (spielernr == currentPlayer && sblink) {
					g.drawImage(userStatusImg[2],
							60 - g.getFontMetrics().stringWidth(name) / 2, 6,
							13, 19, null);
				}
				if (phase == 4 && rdblink && iAmId == currentPlayer
						&& robberVictems[spielernr] == 1) {
					g
							.drawImage(
									bauwerkImg[zoom][35],
									54 - g.getFontMetrics().stringWidth(name)
											/ 2, 3, 25, 25, null);
				}
			}
			// Chat speech bubbles are painted only while dispCount is positive; run() lowers it by
			// one per animation tick.
			if (dispCount > 0) {
				tr.setGraphics(g);
				tr.paint();
			}
		}

		/**
		 * Clears the pending bubble request; a bubble of type 2 stays visible.
		 */
		public void removeBubble(Object src) {
			bubbleRsInfo = -1;
			if (bubbleRs.getTyp() != 2) {
				bubbleRs.setActive(false);
			}
			master.repaint();
		}

		/**
		 * Only the team partner's panel triggers the resource bubble. The bubble is placed at the
		 * hovered tool inside the panel and clamped so it ends at most 4 pixels past the screen
		 * edge; for example, on a screen 600 high, a bubble 200 high at y 500 moves to y 404.
		 */
		public void setBubble(Object src, int x, int y, int exec) {
			if (teamGame && partner == spielernr) {
				lastMove = System.currentTimeMillis();
				bubbleRsInfo = spielernr;
				int px = this.x + ((BaseTool) src).x;
				int py = this.y + ((BaseTool) src).y;
				if (py + bubbleRs.height > myHeight()) {
					py = myHeight() - bubbleRs.height + 4;
				}
				if (px + bubbleRs.width > myWidth()) {
					px = myWidth() - bubbleRs.width + 4;
				}
				bubbleRs.setPlace(px, py);
				bubbleRs.toFront();
			}
		}
	}

	/**
	 * Creates placeholder state before init: three opponent panels, all seats marked human, empty
	 * played-card lists and a first layout taken from the screen size. init later rebuilds the
	 * panels and the layout.
	 */
	@Override
	public void construct(Client master) {
		this.master = master;
		try {
			if (Settings.kiMode)
				readTutorialFile();
			setTutorialDialogs(199, modusFlags, modusHead, modusText);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		users = new SiedlerBoard.UserDisplay[3];
		for (int i = 0; i < 4; i++) {
			human[i] = true;
		}
		for (int i = 0; i < 3; i++) {
			users[i] = new SiedlerBoard.UserDisplay(i);
		}

		zahl = new int[9][14];
		displayRemove[0] = -1;
		// Robber animation path: 20 steps starting at (-320, -480) and moving 5 and 10 pixels per
		// step.
		for (int i = 0; i < 20; i++) {
			w_ani_cor[i][0] = -320 + i * 5;
			w_ani_cor[i][1] = -480 + i * 10;
		}
		// The chat area keeps 588 pixels unless that would leave less than 114 pixels for the card
		// strip. For example, a width of 900 gives 900 - 796 = 104, so chatSize becomes 900 - 322
		// = 578.
		if (myWidth() - 588 - 118 - 90 < 114) {
			chatSize = myWidth() - 118 - 204;
		} else {
			chatSize = 588;
		}

		// Menu layout as used by paintMenu, mouseDown and init: 0 and 1 are the menu's top-left
		// corner, 2 and 3 the left edge and top of the card strip, 4 the width of the own portrait
		// column, 6 the strip width and 13 the status bar height.
		menuXY = new int[] { 0, myHeight() - 118, chatSize + 118,
				myHeight() - 118, 118, 118, myWidth() - chatSize - 118, 118,
				118, myHeight() - 70, 0, 70, 0, 26 };
		userkor = new int[][] { { 10, 120 }, { myWidth() - 165, 90 },
				{ myWidth() - 165, myHeight() - 230 } };
		baumenu = new int[] { 225, myHeight() - 235 };

		for (int i = 0; i < actCards.length; i++) {
			playedCards[i] = new IntVector();
			playedCardsTime[i] = new Vector();
		}
	}

	/**
	 * Messages are read by position: c counts through dat.v, so fields must be read in exactly the
	 * order they were packed. Optional fields are read only when iAmId, iAmPlaying, schiffe or
	 * hasShips allow it, so those values must already be right when a message arrives. A failing
	 * cast is caught once per message, and super.getData and the shared refresh below still run.
	 */
	@Override
	public void getData(int typ, Data dat) {
		int c;
		c = 0;
		oldphase = phase;
		oldcur = currentPlayer;
		try {
			switch (typ) {
			// Board layout. serverId decides whether ships are used, whether there are 8 or 4
			// cities and whether there are 30 or 15 street pieces; the coordinates are set up
			// before the tile arrays are stored.
			case 100: {
				pdat = (int[][]) dat.v.elementAt(c++);
				Zeilen = ((Integer) dat.v.elementAt(c++)).intValue();
				Spalten = ((Integer) dat.v.elementAt(c++)).intValue();
				serverId = ((Integer) dat.v.elementAt(c++)).intValue();
				if (hasShips()) {
					schiffe = true;
				} else {
					schiffe = false;
				}
				if (hasMoreCities()) {
					anzStaedte = 8;
				} else {
					anzStaedte = 4;
				}
				if (serverId == 49) {
					anzStrassen = 30;
				} else {
					anzStrassen = 15;
				}
				initkor(Zeilen, Spalten);
				zahl = (int[][]) dat.v.elementAt(c++);
				rohstoff = (int[][]) dat.v.elementAt(c++);
				raeuber = (int[]) dat.v.elementAt(c++);
				hafen = (int[][]) dat.v.elementAt(c++);
				hafenkante = (int[][][]) dat.v.elementAt(c++);
				kueste = getKueste();
				initText("siedlerPics/" + serverId + "/", false);
			}
				break;

			// Full game state. iAmPlaying is worked out before the own fields are read, because
			// the move hints that follow are present only for the active seat.
			case 101: {
				for (int i = 0; i < 4; i++) {
					spielerName[i] = (String) dat.v.elementAt(c++);
				}
				round = ((Integer) dat.v.elementAt(c++)).intValue();
				phase = ((Integer) dat.v.elementAt(c++)).intValue();
				anzMitSpieler = ((Integer) dat.v.elementAt(c++)).intValue();
				iAmId = ((Integer) dat.v.elementAt(c++)).intValue();
				currentPlayer = ((Integer) dat.v.elementAt(c++)).intValue();
				laufendesSpiel = ((Boolean) dat.v.elementAt(c++)).booleanValue();
				aufbaustatus = ((Integer) dat.v.elementAt(c++)).intValue();
				handelsstrlen = ((Integer) dat.v.elementAt(c++)).intValue();
				rittermacht = ((Integer) dat.v.elementAt(c++)).intValue();
				handelsstrbes = ((Integer) dat.v.elementAt(c++)).intValue();
				rittermachtbes = ((Integer) dat.v.elementAt(c++)).intValue();
				openpoints = (int[]) dat.v.elementAt(c++);
				sonderpoints = (int[]) dat.v.elementAt(c++);
				wuerfelz = (int[]) dat.v.elementAt(c++);
				raeuber = (int[]) dat.v.elementAt(c++);

				handelsstr = (int[]) dat.v.elementAt(c++);
				ritter = (int[]) dat.v.elementAt(c++);
				if (currentPlayer == iAmId && iAmId != -1) {
					iAmPlaying = true;
				} else {
					iAmPlaying = false;
				}
				anzahlrs = (int[]) dat.v.elementAt(c++);
				anzahlsonder = (int[]) dat.v.elementAt(c++);
				neueRS = (int[][]) dat.v.elementAt(c++);
				robberVictems = (int[]) dat.v.elementAt(c++);

				if (iAmId > -1) {
					meinerohstoffe = (int[]) dat.v.elementAt(c++);
					sonderkarten = (int[]) dat.v.elementAt(c++);
					if (iAmPlaying) {
						neu = (int[]) dat.v.elementAt(c++);
						possibleStreets = (byte[][]) dat.v.elementAt(c++);
						possibleVillages = (int[]) dat.v.elementAt(c++);
						possibleCities = (int[]) dat.v.elementAt(c++);
						if (hasShips()) {
							possibleShipMovements = (byte[][]) dat.v
									.elementAt(c++);
						}
					}
				}

				// Pirate fields follow only when the last layout message enabled ships. Otherwise
				// the pirate position becomes a zeroed pair, so later lookups stay in bounds.
				if (schiffe) {
					seeraeuber = (int[]) dat.v.elementAt(c++);
					setseeraeuber = ((Boolean) dat.v.elementAt(c++))
							.booleanValue();
					movingShip = ((Boolean) dat.v.elementAt(c++))
							.booleanValue();
					move = ((Boolean) dat.v.elementAt(c++)).booleanValue();
				} else {
					seeraeuber = new int[2];
				}
			}
				break;

			// Pieces on the board. iAmPlaying is not recomputed here, so which optional fields are
			// read depends on the last message 101.
			case 102: {
				phase = ((Integer) dat.v.elementAt(c++)).intValue();
				aufbaustatus = ((Integer) dat.v.elementAt(c++)).intValue();
				materialvorrat = (int[][]) dat.v.elementAt(c++);

				ritter = (int[]) dat.v.elementAt(c++);

				siedlungen = (int[][][]) dat.v.elementAt(c++);
				strassen = (byte[][][]) dat.v.elementAt(c++);
				staedte = (byte[][][]) dat.v.elementAt(c++);
				kurs = (int[][]) dat.v.elementAt(c++);
				openpoints = (int[]) dat.v.elementAt(c++);
				sonderpoints = (int[]) dat.v.elementAt(c++);

				anzahlrs = (int[]) dat.v.elementAt(c++);
				anzahlsonder = (int[]) dat.v.elementAt(c++);

				if (iAmId > -1) {
					meinerohstoffe = (int[]) dat.v.elementAt(c++);
					sonderkarten = (int[]) dat.v.elementAt(c++);
					if (iAmPlaying) {
						neu = (int[]) dat.v.elementAt(c++);
						possibleStreets = (byte[][]) dat.v.elementAt(c++);
						possibleVillages = (int[]) dat.v.elementAt(c++);
						possibleCities = (int[]) dat.v.elementAt(c++);
						if (hasShips()) {
							possibleShipMovements = (byte[][]) dat.v
									.elementAt(c++);
						}
					}
					handelsstrlen = ((Integer) dat.v.elementAt(c++))
							.intValue();
					rittermacht = ((Integer) dat.v.elementAt(c++))
							.intValue();
					handelsstrbes = ((Integer) dat.v.elementAt(c++))
							.intValue();
					rittermachtbes = ((Integer) dat.v.elementAt(c++))
							.intValue();

					handelsstr = (int[]) dat.v.elementAt(c++);
					ritter = (int[]) dat.v.elementAt(c++);
				}

				if (schiffe) {
					siegpunktCor = (int[][][]) dat.v.elementAt(c++);
					movingShip = ((Boolean) dat.v.elementAt(c++))
							.booleanValue();
					move = ((Boolean) dat.v.elementAt(c++)).booleanValue();
				}
				sonderkartenstapel = ((Integer) dat.v.elementAt(c++))
						.intValue();
				// Harbour fields are optional at the end of the message. The c < size test keeps a
				// shorter message from failing, and hafenOption records whether the fields
				// arrived.
				if (hasHafenmeister() && c < dat.v.size()) {
					hafenOption = true;
					hafenmeister = (int[]) dat.v.elementAt(c++);
					hafenmeisterbes = ((Integer) dat.v.elementAt(c++))
							.intValue();
				} else {
					hafenOption = false;
				}
			}
				break;

			case 103: {
				phase = ((Integer) dat.v.elementAt(c++)).intValue();
				wuerfelz = (int[]) dat.v.elementAt(c++);
				abgeben = (boolean[]) dat.v.elementAt(c++);
				abgabeanzahl = (int[]) dat.v.elementAt(c++);
				abgegeben = (int[][]) dat.v.elementAt(c++);
				neueRS = (int[][]) dat.v.elementAt(c++);
				anzahlrs = (int[]) dat.v.elementAt(c++);
				if (iAmId > -1) {
					meinerohstoffe = (int[]) dat.v.elementAt(c++);
				}
				// Before init has finished, the dice message pauses this call for 100 ms.
				if (!initialized) {
					try {
						Thread.sleep(100);
					} catch (Exception e) {
					}
				}
			}
				break;

			// A card was played. The previous actCards is kept so setOverlay can add entries only
			// for seats whose card changed.
			case 104: {
				try {
					phase = ((Integer) dat.v.elementAt(c++)).intValue();
					anzahlsonder = (int[]) dat.v.elementAt(c++);
					int[] oldCards = actCards;
					actCards = (int[]) dat.v.elementAt(c++);
					sonderkartenstapel = ((Integer) dat.v.elementAt(c++))
							.intValue();
					if (iAmId > -1) {
						sonderkarten = (int[]) dat.v.elementAt(c++);
					}
					if (iAmPlaying) {
						neu = (int[]) dat.v.elementAt(c++);
					}
					kartegespielt = ((Boolean) dat.v.elementAt(c++))
							.booleanValue();
					if (initialized)
						setOverlay(oldCards, actCards);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
				break;

			case 105: {
				phase = ((Integer) dat.v.elementAt(c++)).intValue();
				neueRS = (int[][]) dat.v.elementAt(c++);
				anzahlrs = (int[]) dat.v.elementAt(c++);
				if (iAmId > -1) {
					meinerohstoffe = (int[]) dat.v.elementAt(c++);
				}
			}
				break;

			// The own offer row is saved before it is replaced, so setTradeStuff can tell whether
			// it changed.
			case 106: {
				if (iAmId > -1) {
					oldangebot = angebot[iAmId];
				}
				angebot = (int[][]) dat.v.elementAt(c++);
				angebotstatus = (int[][]) dat.v.elementAt(c++);
				setAngebote();
			}
				break;

			case 107: {
				phase = ((Integer) dat.v.elementAt(c++)).intValue();
				goldanz = (int[]) dat.v.elementAt(c++);
				windowClosed = false;
			}
				break;

			// Queues an info window. windowP and windowI are parallel queues holding the window
			// number and its packed details, which setWindow reads.
			case 108: {
				int wPhase = ((Integer) dat.v.elementAt(c++)).intValue();
				Long wInfo = (Long) dat.v.elementAt(c++);
				windowClosed = false;
				windowP.addElement(Integer.valueOf(wPhase));
				windowI.addElement(wInfo);
			}
				break;

			// Game end: any open windows are worked off first, then the winner window 1000 is
			// queued as the last entry.
			case 109: {
				laufendesSpiel = ((Boolean) dat.v.elementAt(c++))
						.booleanValue();
				gewinner = ((Integer) dat.v.elementAt(c++)).intValue();
				points = (int[]) dat.v.elementAt(c++);
				openpoints = (int[]) dat.v.elementAt(c++);
				sieger = (boolean[]) dat.v.elementAt(c++);
				userneu = true;
				if (initialized) {
					while (windowP.size() > 0) {
						closeWindow();
					}
				}
				if (serverId == 1 && master.premiumUser == 0) {
					initEndText("siedlerPics/end/");
					if (einf != null) {
						einf.setActive(true);
						einf.setModal(false);
						einf.toFront();
					}
				}
				if (hasKamele() && karawaneShow != null) {
					karawaneShow.stop();
				}

				windowP.addElement(Integer.valueOf(1000));
				windowI.addElement(new Long(0));
			}
				break;

			case 110: {

				setzen = ((Boolean) dat.v.elementAt(c++)).booleanValue();
				seX = -1;
				seY = -1;
				// While a ship is lifted (move false, movingShip true), seX gets a positive value
				// so paint draws the carried ship; mouse moves then supply the real position.
				if (!move && movingShip) {
					seX = 200;
				}
			}
				break;

			case 111: {
				int t = ((Integer) dat.v.elementAt(c++)).intValue();
				playSound(t);
				// Sound 5 also closes the current info window and hides both dialogs.
				if (t == 5) {
					if (info != null) {
						closeWindow();
						info.setActive(false);
						infoMatrix.setActive(false);
					}
				}
			}
				break;

			case 112: {
				phase = ((Integer) dat.v.elementAt(c++)).intValue();
				rohstoff = (int[][]) dat.v.elementAt(c++);
			}
				break;

			case 113: {
				phase = ((Integer) dat.v.elementAt(c++)).intValue();
				possibleChips = (int[]) dat.v.elementAt(c++);
			}
				break;

			case 114: {
				phase = ((Integer) dat.v.elementAt(c++)).intValue();
				zahl = (int[][]) dat.v.elementAt(c++);
			}
				break;

			case 115: {
				phase = ((Integer) dat.v.elementAt(c++)).intValue();
				wrwueste = (int[]) dat.v.elementAt(c++);
				feldgesperrt = (boolean[][]) dat.v.elementAt(c++);
				eckegesperrt = (boolean[][]) dat.v.elementAt(c++);
				// The blocked-edge table has 2 * Zeilen + 1 rows, one vector element each,
				// matching the edge loop in mouseDown.
				kantegesperrt = new boolean[2 * Zeilen + 1][][];
				for (int i = 0; i < kantegesperrt.length; i++) {
					kantegesperrt[i] = (boolean[][]) dat.v.elementAt(c++);
				}
				possibleStreets = (byte[][]) dat.v.elementAt(c++);
				possibleVillages = (int[]) dat.v.elementAt(c++);
				possibleCities = (int[]) dat.v.elementAt(c++);
				if (hasShips()) {
					possibleShipMovements = (byte[][]) dat.v.elementAt(c++);
				}
			}
				break;

			// Animation data. After super.getData the animation and its sound are played, and the
			// shared refresh is skipped.
			case 116:
				as = (int[]) dat.v.elementAt(c++);
				rsAniplayed = false;
				closeWindow();
				break;

			// History entries are only stored; the shared refresh below does not run for them.
			case 117:
				history.addElement(dat.v);
				break;

			case ANIBLINK:
				baublinkData = (byte[]) dat.v.elementAt(c++);
				baublinkCount = 0;
				baublink = false;
				break;

			case 120:
				dispRules = ((Boolean) dat.v.elementAt(c++)).booleanValue();
				if (regeln != null) {
					if (dispRules) {
						regeln.setActive(true);
						regeln.toFront();
						setStartCenter();
						setCentered();
					}
				}
				gameMode = ((Integer) dat.v.elementAt(c++)).intValue();
				dispRules = false;
				break;

			case 131:
				zahlGefallen = (int[]) dat.v.elementAt(c++);
				spezialGefallen = (int[]) dat.v.elementAt(c++);
				rsErtrag = (int[]) dat.v.elementAt(c++);
				spielerGesperrt = (int[][]) dat.v.elementAt(c++);
				spielerErtrag = (int[][][]) dat.v.elementAt(c++);
				spielerVerlust = (int[][][]) dat.v.elementAt(c++);
				setStatTool();
				break;

			case 132:
				schatz = (int[][]) dat.v.elementAt(c++);
				break;

			// Team data. The partner bubble shows the partner's hand, or no seat when this is not
			// a team game.
			case TEAMDATA:
				teamGame = ((Boolean) dat.v.elementAt(c++)).booleanValue();
				partner = ((Integer) dat.v.elementAt(c++)).intValue();
				partnerRohstoffe = (int[]) dat.v.elementAt(c++);
				partnerSonderkarten = (int[]) dat.v.elementAt(c++);
				if (bubbleRs != null) {
					bubbleRs.setSpielerId(teamGame ? partner : -1);
					bubbleRs.setRs(partnerRohstoffe);
					bubbleRs.setSonderkarten(partnerSonderkarten);
					bubbleRs.validate();
				}
				break;

			case KARAWANEDATA:
				phase = ((Integer) dat.v.elementAt(c++)).intValue();
				restKamele = ((Integer) dat.v.elementAt(c++)).intValue();
				zwischenPlayerKara = ((Integer) dat.v.elementAt(c++))
						.intValue();
				kamele = (byte[][]) dat.v.elementAt(c++);
				kamelBauplaetze = (int[][]) dat.v.elementAt(c++);
				kamelWunsch = (int[][]) dat.v.elementAt(c++);
				spenden = (IntVector[]) dat.v.elementAt(c++);

				abstimmungDone = (boolean[]) dat.v.elementAt(c++);
				abstimmungAktiv = (boolean[]) dat.v.elementAt(c++);
				endTime = (Long) dat.v.elementAt(c++);
				spendeDone = (boolean[]) dat.v.elementAt(c++);

				System.err.println("got endTime=" + endTime);
				break;
			case 150: {
				int p = ((Integer) dat.v.elementAt(c++)).intValue();
				int sc = ((Integer) dat.v.elementAt(c++)).intValue();
				setShortCut(p, sc);
			}
				break;
			case 200:
				pdat = (int[][]) dat.v.elementAt(c++);
				break;
			case 201:
				human = (boolean[]) dat.v.elementAt(c++);
				kipdat = (int[]) dat.v.elementAt(c++);
				break;
			case 202:
				kipdat = (int[]) dat.v.elementAt(c++);
				break;
			// Reads its selector from element 0 directly and passes the whole message to the entry
			// window.
			case 911: {
				int i = ((Integer) dat.v.elementAt(0)).intValue();
				if (einsteigWindow != null) {
					einsteigWindow.setData(i, dat);
					if (einsteigWindow.isOpen()) {
						einsteigWindow.validate();
						einsteigWindow.setActive(true);
					}
				}
			}
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			System.err.println("Fehler beim case: " + typ);
		}

		// The superclass parses its part of every message, even after an exception above.
		super.getData(typ, dat);
		if (typ == 998)
			return;
		if (typ == 116) {
			playAni(as, 6);
			playSound(as[2]);
			return;
		}
		// Shared refresh for every message except 116, 117 and 998. Only message 110 may leave
		// setzen false; the dice sum, panels, trade tool and card strip are rebuilt.
		if (typ != 117) {
			if (typ != 110)
				setzen = true;
			sum = wuerfelz[0] + wuerfelz[1];
			if (initialized && phase == 0 && round == 1) {
				for (int j = 0; j < kiInit.length; j++) {
					kiInit[j] = false;
				}
			}
			setUserData();
			setTradeStuff();
			// Queued windows belong to the previous turn once the active seat changes, so they are
			// dropped.
			if (oldcur != currentPlayer) {
				windowP.removeAllElements();
				windowI.removeAllElements();
			}

			setSonderkarten();
			// A new dice phase restarts the turn-marker and board blinking and clears any building
			// selection and carried piece.
			if (phase == 1) {
				blinkCount = 0;
				sblinkCount = 0;
				tobuild = -1;
				seX = -1;
				seY = -1;
			}
			// Leaving phase 1 while the statistics tool is open requests fresh numbers.
			if (oldphase == 1 && phase != 1 && stats != null
					&& stats.getActive()) {
				sendStatsReq();
			}
			if (phase == 3) {
				raeuberselected = 0;
			}
			if (initialized) {
				setupButtons();
				if (!iAmPlaying) {
					cardPlayFenster.setActive(false);
				}
			}
			// Tutorial hints for the set-up rounds, chosen by round and aufbaustatus.
			if (tutorialModus == 2 && serverId == 1 && phase == 0 && iAmPlaying) {
				if (round == 2 && aufbaustatus == 0) {
					showTutorialDialog(5, 300);
				}
				if (round == 2 && aufbaustatus == 1) {
					showTutorialDialog(6, 300);
					showTutorialDialog(7, 300);
				}
				if (round == 3 && aufbaustatus == 0) {
					showTutorialDialog(8, 300);
				}
				if (round == 3 && aufbaustatus == 1) {
					showTutorialDialog(9, 300);
				}
			}
		}
	}

	/**
	 * Passes a message to the superclass only, without this class's parsing and refresh.
	 */
	public void getBaseData(int typ, Data dat) {
		super.getData(typ, dat);
	}

	/**
	 * In the tutorial, confirming hints 5 and 8 places a settlement (type 1) at a fixed corner,
	 * and confirming hints 6 and 9 places a street (type 3) on a fixed edge, which takes a third
	 * coordinate.
	 */
	@Override
	public void tutorialOk(int id) {
		if (id == 5) {
			sendBau(1, 1, 11, 3);
		}
		if (id == 6) {
			sendBau(1, 3, 10, 4, 1);
		}
		if (id == 8) {
			sendBau(1, 1, 7, 5);
		}
		if (id == 9) {
			sendBau(1, 3, 6, 6, 1);
			showTutorialDialog(10, 300);
			showTutorialDialog(11, 300);
		}
		super.tutorialOk(id);
	}

	/**
	 * Builds sk from the card counts. For example, with sonderkarten {0,2,0,1,0} and neu
	 * {0,1,0,0,0} while active: type 1 gives one old card 1 and one new card 11, type 3 gives card
	 * 3, so sk = [1, 3, 11]. When this seat is not active, neu is ignored and every card counts as
	 * old.
	 */
	public void setSonderkarten() {
		sk.removeAllElements();
		neusk.removeAllElements();
		try {
			for (int i = 0; i < 5; i++) {
				for (int j = 0; j < sonderkarten[i]
						- (iAmPlaying ? neu[i] : 0); j++) {
					sk.addElement(i);
				}
				if (iAmPlaying) {
					for (int j = sonderkarten[i] - (iAmPlaying ? neu[i] : 0); j < sonderkarten[i]; j++) {
						neusk.addElement(i + 10);
					}
				}
			}
			for (int j = 0; j < neusk.size(); j++) {
				sk.addElement(neusk.elementAt(j));
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	public void userValidate() {
		for (int i = 0; i < 3; i++) {
			if (users[i] != null) {
				((SiedlerBoard.UserDisplay) users[i]).validate();
				if (((SiedlerBoard.UserDisplay) users[i]).trAns != null)
					((SiedlerBoard.UserDisplay) users[i]).trAns.validate();
			}
		}
	}

	/**
	 * Adds a timestamped entry for each seat whose played card changed to a value other than -1.
	 * It then refreshes all panels and, for a seated client, the own overlay. oldCards must be at
	 * least as long as actCards.
	 */
	public void setOverlay(int oldCards[], int actCards[]) {
		for (int i = 0; i < actCards.length; i++) {
			if (actCards[i] != -1 && oldCards[i] != actCards[i]) {
				playedCards[i].addElement(actCards[i]);
				playedCardsTime[i].addElement(new Long(System
						.currentTimeMillis()));
			}
		}
		for (int i = 0; i < 3; i++) {
			if (users[i] != null)
				((SiedlerBoard.UserDisplay) users[i]).setOverlay(playedCards,
						playedCardsTime);
		}
		if (iAmId == -1)
			return;
		setOverlay(playedCards, playedCardsTime);
	}

	/**
	 * Own-seat version of the panel overlay; callers make sure iAmId is not negative first.
	 */
	public void setOverlay(IntVector playedCards[], Vector playedCardsTime[]) {
		if (playedCards == null || playedCards.length == 0
				|| playedCards[iAmId] == null
				|| playedCards[iAmId].size() == 0) {
			cardPlayed.setData(null, null, null);
			cardPlayed.setActive(false);
			err("setOver to null");
			return;
		}
		err("set over to " + playedCards[iAmId].size() + " elems");
		Image[] im = new Image[playedCards[iAmId].size()];
		String[] bub = new String[playedCards[iAmId].size()];
		long[] lt = new long[playedCards[iAmId].size()];
		for (int i = 0; i < playedCards[iAmId].size(); i++) {
			err("add over" + playedCards[iAmId].elementAt(i));
			lt[i] = ((Long) playedCardsTime[iAmId].elementAt(i)).longValue();
			Image imh[] = { sonderImg[playedCards[iAmId].elementAt(i)] };
			Graphics g = imh[0].getGraphics();
			g.setColor(Color.black);
			g.setFont(ImageStore.infoFont);
			g.drawString(cardName[playedCards[iAmId].elementAt(i)], 53 - g
					.getFontMetrics().stringWidth(
							cardName[playedCards[iAmId].elementAt(i)])
					/ 2, 20);
			im[i] = imh[0];
			bub[i] = cardInfoText[playedCards[iAmId].elementAt(i)][0];
		}
		cardPlayed.setData(im, bub, lt);
		cardPlayed.setActive(true);
		cardPlayed.validate();
	}

	/**
	 * Maps panel slots to the seats around this client, with a viewer counted as seat 0. With four
	 * players, panel i shows seat (me + 1 + i) % 4, so seat 2 sees seats 3, 0 and 1. With three
	 * players, panels 0 and 1 show the next two seats mod 3 and panel 2 shows seat 3, which
	 * setUnused then hides.
	 */
	public void setUserData() {
		try {
			if (users != null) {
				int sm = iAmId;
				if (sm < 0)
					sm = 0;
				if (userBox != null) {
					userBox.setData(pdat[sm]);
					// Computer-controlled seats get their avatar set up once, tracked in kiInit,
					// and have their mood updated on every call.
					if (!human[sm]) {
						if (!kiInit[sm]) {
							kiInit[sm] = userBox.kiInit(true, spielerName[sm]);
							userBox.setActive(true);
							userBox.setPlace(menuXY[0] + 4 + 11 - 14,
									menuXY[1] - 25 - 87, 115, 87);
						}
						userBox.setStimmung(kipdat[sm]);
					}
				}
				for (int i = 0; i < 3; i++) {
					if (users[i] != null) {
						int ia = iAmId;
						if (iAmId == -1)
							ia = 0;
						int s = -1;
						if (anzMitSpieler == 4) {
							s = (ia + 1 + i) % 4;
						} else {
							if (i == 0) {
								s = (ia + 1) % 3;
							} else if (i == 1) {
								s = (ia + 2) % 3;
							} else if (i == 2) {
								s = 3;
							}
						}
						users[i].setSpieler(s, spielerName[s], pdat[s]);
						if (!human[s]
								&& ((SiedlerBoard.UserDisplay) users[i]).userBild != null
								&& s < anzMitSpieler) {
							if (!kiInit[s]) {
								kiInit[s] = ((SiedlerBoard.UserDisplay) users[i]).userBild
										.kiInit(true, spielerName[s]);
								((SiedlerBoard.UserDisplay) users[i]).userBild
										.setActive(true);
								((SiedlerBoard.UserDisplay) users[i]).userBild
										.setPlace(20, -87, 115, 87);
							}
							((SiedlerBoard.UserDisplay) users[i]).userBild
									.setStimmung(kipdat[s]);
						}
						((SiedlerBoard.UserDisplay) users[i]).setStatus();

						((SiedlerBoard.UserDisplay) users[i]).setUnused();
						// Visible panels register chat bubble anchors: panel 0 to its right at x +
						// 110, the others to their left at x - 10.
						if (s < anzMitSpieler) {
							users[i].setActive(true);
							master.chatTool.setBubbler(users[i].name, i == 0 ? users[i].x + 110
									: users[i].x - 10, users[i].y - 60,
									i == 0 ? 1 : 2, 200);
							master.chatTool.toFront();
						} else {
							users[i].setActive(false);
						}
					}
				}
			}
			if (userBox != null) {
				master.chatTool.setBubbler(spielerName[iAmId > -1 ? iAmId : 0],
						userBox.x + 80, userBox.y, 0, 200);
			}

			if (users[1] != null) {
				master.chatTool.setBubbler("*MAIN*", myWidth() - 210,
						users[1].y + users[1].height + 100, 0, 200);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * angebotstatus[a][b] holds seat b's state toward seat a's offer, and [a][a] == 1 marks an
	 * open offer by a. For each panel, its reply to the own open offer sets the answer display.
	 * Its own open offer is shown with the own reply highlighted: state 2 on cancel, state 1 on
	 * OK. In phase 1 the panels are hidden.
	 */
	public void setAngebote() {
		for (int i = 0; i < 3; i++) {
			if (users == null || users[i] == null
					|| ((SiedlerBoard.UserDisplay) users[i]).trAns == null
					|| iAmId <= -1 || users[i].spielernr <= -1)
				continue;
			users[i].setSpielerName(spielerName[users[i].spielernr]);
			((SiedlerBoard.UserDisplay) users[i]).trAns.setActive(false);
			if (users[i].name.length() > 0) {
				if (angebotstatus[users[i].spielernr][iAmId] == 2
						&& angebotstatus[iAmId][iAmId] == 1) {
					((SiedlerBoard.UserDisplay) users[i]).setTradeAnswer(false);
				} else if (angebotstatus[users[i].spielernr][iAmId] == 1
						&& angebotstatus[iAmId][iAmId] == 1) {
					((SiedlerBoard.UserDisplay) users[i]).setTradeAnswer(true);
				}
				if (angebotstatus[users[i].spielernr][users[i].spielernr] == 1) {
					((SiedlerBoard.UserDisplay) users[i])
							.setTrade(angebot[users[i].spielernr]);
					((SiedlerBoard.UserDisplay) users[i]).trAns.cancel
							.setHigh(false);
					((SiedlerBoard.UserDisplay) users[i]).trAns.cancel
							.setHigh(false);
					if (angebotstatus[iAmId][users[i].spielernr] == 2) {
						((SiedlerBoard.UserDisplay) users[i]).trAns.cancel
								.setHigh(true);
					} else if (angebotstatus[iAmId][users[i].spielernr] == 1) {
						((SiedlerBoard.UserDisplay) users[i]).trAns.ok
								.setHigh(true);
					}
					if (tutorialModus == 2 && round == 7 && phase > 0
							&& !TutorialPack.getModusDisplayed()[110]
							&& serverId == 1) {
						showTutorialDialog(110, 300);
					} else if (tutorialModus == 2 && round == 7 && phase > 0
							&& angebot[1][7] > 1
							&& TutorialPack.getModusDisplayed()[110]
							&& !TutorialPack.getModusDisplayed()[111]
							&& serverId == 1) {
						showTutorialDialog(111, 300);
					}
					if (tutorialModus == 2 && round == 6 && phase > 0
							&& serverId == 1
							&& !TutorialPack.getModusDisplayed()[158]) {
						showTutorialDialog(158, 300);
					} else if (tutorialModus == 2 && round == 6 && phase > 0
							&& serverId == 1 && angebot[1][6] > 0
							&& !TutorialPack.getModusDisplayed()[159]) {
						showTutorialDialog(159, 300);
					}
				} else {
					((SiedlerBoard.UserDisplay) users[i]).setTrade(null);
				}
				if (phase == 1) {
					((SiedlerBoard.UserDisplay) users[i]).setActive(false);
				}
			}
		}
		userValidate();
	}

	/**
	 * The trade tool's array has three blocks of size entries: amounts received, amounts given,
	 * and own stock after the trade. Outside active trading it is reset to the plain stock when a
	 * phase is entered. Otherwise it follows the own offer whenever that offer or the stock
	 * changes; for example, 3 wood with 1 given and none received gives a stock entry of 2.
	 */
	public void setTradeStuff() {

		if (trt != null && iAmId > -1) {
			for (int i = 0; i < trt.size; i++) {
				if (iAmId > -1)
					trt.kurs[i] = kurs[iAmId][i];
			}
			if (phase == 2 || !trt.getActive()) {
				if (oldphase != 2) {
					for (int i = 0; i < trt.size; i++) {
						trt.trade[2 * trt.size + i] = meinerohstoffe[i];
						trt.trade[trt.size + i] = 0;
						trt.trade[0 + i] = 0;
					}
				}
			} else if (iAmId > -1) {
				if (phase == 6 || phase == 7) {
					if (oldphase != phase) {
						for (int i = 0; i < trt.size; i++) {
							trt.trade[2 * trt.size + i] = meinerohstoffe[i];
							trt.trade[trt.size + i] = 0;
							trt.trade[0 + i] = 0;
						}
					}
				} else {
					// The stored blocks are stale when the offer changed or when stock no longer
					// equals stock-after-trade plus given minus received; for example, 2 + 1 - 0 =
					// 3 matches 3 wood.
					boolean change = false;
					for (int i = 0; i < trt.size; i++) {
						if (oldangebot[i] != angebot[iAmId][i])
							change = true;
						if (meinerohstoffe[i] != trt.trade[2 * trt.size + i]
								+ trt.trade[trt.size + i] - trt.trade[i]) {
							change = true;
						}
					}
					if (change) {
						for (int i = 0; i < trt.size; i++) {
							trt.trade[2 * trt.size + i] = meinerohstoffe[i]
									- angebot[iAmId][i + trt.size]
									+ angebot[iAmId][i];
							trt.trade[trt.size + i] = angebot[iAmId][i
									+ trt.size];
							trt.trade[0 + i] = angebot[iAmId][i];
						}
					}
				}
			}
		}
		if (resV != null)
			resV.setResource();
	}

	/**
	 * Checks run in order, and the last one that matches sets the cursor. For example, in phase 3
	 * the active seat gets cursor 10 with the pirate selected and cursor 11 with the robber.
	 * lastDataTime is stamped so run() repaints within 40 ms.
	 */
	public void setCursor() {
		setCursor(siedlercursor[0]);
		if (tobuild > 0 && tobuild < 5) {
			setCursor(siedlercursor[2 + tobuild]);
		}
		if (iAmId > -1) {
			if (phase == 1 && iAmPlaying) {
				setCursor(siedlercursor[2]);
			}
			if (phase == 5 && movingShip && iAmPlaying) {
				setCursor(siedlercursor[6]);
			}
			if (phase == 8 && iAmPlaying) {
				setCursor(siedlercursor[5]);
			}
			if (phase == 3) {
				if (iAmPlaying) {
					if (raeuberselected == 2) {
						setCursor(siedlercursor[10]);
					} else if (raeuberselected == 1) {
						setCursor(siedlercursor[11]);
					}
				} else {
					setCursor(siedlercursor[12]);
				}
			}
			if (phase == 4) {
				if (!iAmPlaying) {
					setCursor(siedlercursor[12]);
				} else if (hasWuestenreiter()) {
					setCursor(siedlercursor[11]);
				}
			}
			if (phase == 2) {
				if (abgeben[iAmId] && trt != null) {
					setCursor(siedlercursor[0]);
				} else {
					setCursor(siedlercursor[12]);
				}
			}
			if (phase == 6 && trt != null) {
				if (iAmPlaying) {
					setCursor(siedlercursor[0]);
				} else {
					setCursor(siedlercursor[12]);
				}
			}
			if (phase == 7 && iAmPlaying && trt != null) {
				if (iAmPlaying) {
					setCursor(siedlercursor[0]);
				} else {
					setCursor(siedlercursor[12]);
				}
			}
			if (phase == 16 && goldanz[iAmId] == 0) {
				setCursor(siedlercursor[12]);
			}
		}
		lastDataTime = System.currentTimeMillis();
	}

	/**
	 * Drops the window at the head of the queue and shows the next one. When the queue is empty,
	 * all window markers return to -1 and windowClosed is set.
	 */
	public void closeWindow() {
		if (windowP.size() > 0) {
			windowP.removeFirst();
			windowI.remove(0);
		}
		if (windowP.size() > 0) {
			windowPhase = ((Integer) windowP.elementAt(0)).intValue();
			windowInfo = ((Long) windowI.elementAt(0)).longValue();
			setWindow();
		} else {
			windowClosed = true;
			windowStillOpen = false;
			windowPhase = -1;
			windowInfo = -1;
		}
	}

	/**
	 * Fills the info dialog for the window at the head of the queue; windowPhase -1 means none is
	 * shown yet. Many windows pack their details into bit fields of windowInfo. Windows meant only
	 * for other seats call closeWindow here, which shows the next entry at once.
	 */
	public void setWindow() {

		if (windowPhase == -1) {
			windowPhase = ((Integer) windowP.elementAt(0)).intValue();
			windowInfo = ((Long) windowI.elementAt(0)).longValue();
			windowClosed = false;
		}
		TextTool.master = Client.master;
		info.setPlace(info.x, info.y, windowKor[2], windowKor[3]);
		// Points from hidden victory cards are total points minus open points; for example, 10 and
		// 8 give 2.
		if (windowPhase == 1000) {

			String[] h = { translate("Glückwunsch, \u00A71 hat mit \u00A72 Punkten, davon durch \u00A73 Siegpunktkarten, gewonnen.°"
					+ spielerName[gewinner]
					+ "°"
					+ points[gewinner]
					+ "°"
					+ (points[gewinner] - openpoints[gewinner])) };
			// Team games list all winners joined by " und ". substring(5) drops the leading copy
			// of that five-character joiner, and p holds the sum followed by each winner's points.
			if (teamGame) {
				String nameStr = "";
				int[] p = new int[3];
				int c = 1;
				for (int s = 0; s < anzMitSpieler; s++) {
					if (sieger[s]) {
						nameStr += " und " + spielerName[s];
						p[0] += points[s];
						p[c++] = points[s];
					}
				}
				if (nameStr.length() > 0) {
					nameStr = nameStr.substring(5);
				}
				h = new String[] { translate("Glückwunsch, \u00A71 haben mit \u00A72 Punkten (\u00A73 + \u00A74) gewonnen.°"
						+ nameStr
						+ "°"
						+ p[0]
						+ "°"
						+ p[1]
						+ "°"
						+ p[2]) };
			}

			String u = translate("Spielende");
			info.setText(u, h);
			// With Settings.kiMode, the end window gets its own buttons. Outside browser mode it
			// gets a save-and-leave button; in browser mode pipeInfo is set so that OK opens the
			// end page.
			if (Settings.kiMode) {
				info.removeAllTextButtons();
				if (!Settings.browserMode) {
					info.addTextButton("Speichern & Verlassen", 10);
				} else {
					pipeInfo = true;
				}
				info.addTextButton("OK", 210);
			}
			info.setActive(true);
		}
		if (windowPhase == 2) {
			int sid = iAmId;
			if (iAmId == -1)
				sid = 0;
			if (sid > -1 && abgeben[sid]) {
				String h[] = { translate("Der Räuber überfällt Sie, da Sie mehr Rohstoffe als die erlaubten 7 Rohstoffe besitzen. Geben Sie bitte \u00A71 Rohstoffe ab.°"
						+ abgabeanzahl[sid]) };
				String u = translate("Räuberberfall");
				info.setText(u, h);
				info.setActive(true);
			} else
				closeWindow();

		}
		// Table of discarded cards: one row per seat with the name followed by one image per card,
		// padded with null to the widest row. For example, discards of 2 and 4 cards give rows of
		// 5 cells.
		if (windowPhase == 3) {
			int[] sum = new int[anzMitSpieler];
			int max = 0;
			for (int i = 0; i < anzMitSpieler; i++) {
				for (int j = 0; j < 5; j++) {
					sum[i] += abgegeben[i][j];
				}
				if (sum[i] > max) {
					max = sum[i];
				}
			}
			Object o[][] = new Object[anzMitSpieler][max + 1];
			for (int i = 0; i < anzMitSpieler; i++) {
				o[i] = new Object[max + 1];
				o[i][0] = (Object) spielerName[i];
				int c = 1;
				for (int j = 0; j < 5; j++) {
					for (int k = 0; k < abgegeben[i][j]; k++) {
						o[i][c++] = rsImg[j + 1];
					}
				}
				for (int k = c; k < o[i].length; k++) {
					o[i][k] = null;
				}
			}
			info.setActive(false);
			infoMatrix.setHeadLine(translate("Räuberüberfall"));
			infoMatrix.setMatrix(o);
			infoMatrix.setActive(true);
		}
		if (windowPhase == 24) {
			if (iAmPlaying) {
				String h[] = { translate("Klicken Sie auf den Mitspieler, dem Sie einen Rohstoff klauen wollen.") };
				String u = translate("Rohstoff stehlen");
				info.setText(u, h);
				info.setActive(true);
			} else {
				closeWindow();
			}
		}
		if (windowPhase == 25) {
			String u = translate("Schiff setzen");
			String h[] = { translate("Sie müssen das Schiff vor dem Weitergeben einsetzen.") };
			info.setText(u, h);
			info.setActive(true);
		}
		// The low 10 bits are the victim seat, and -1 means nobody. The active seat gets no text;
		// instead the bits from 10 upward go to setResourceView to show the stolen cards.
		if (windowPhase == 4) {
			if (!iAmPlaying) {
				String h[] = { translate("\u00A71 zieht bei niemandem.°"
						+ spielerName[currentPlayer]),
						translate("\u00A71 zieht bei niemandem.°"
								+ spielerName[currentPlayer]) };
				int t = 0;
				if (windowInfo > -1) {
					t = 1;
					h[1] = translate("\u00A71 zieht bei \u00A72.°"
							+ spielerName[currentPlayer]
							+ "°"
							+ spielerName[((int) windowInfo) & 1023]);
				}
				String u = translate("Räuber versetzt");
				if (hasWuestenreiter()) {
					u = translate("Rohstoff gestohlen");
				}
				info.setText(u, h[t]);
				info.setActive(true);
			} else {
				setResourceView(true, (int) (windowInfo >> 10));
				closeWindow();
			}
		}
		// windowInfo is the card type drawn; only the active seat sees which card it was.
		if (windowPhase == 1) {
			if (!iAmPlaying) {
				String h[] = { translate("\u00A71 zieht eine Entwicklungskarte.°"
						+ spielerName[currentPlayer]) };
				String u = translate("Entwicklungskarte");
				info.setText(u, h);
				info.setActive(true);
			} else {
				String h[] = { translate("Gezogene Entwicklungskarte: \u00A71 \u00A72°"
						+ cardName[(int) windowInfo]
						+ "°"
						+ cardInfoText[(int) windowInfo][0]) };
				String u = cardName[(int) windowInfo];
				info.setText(u, h);
				info.setActive(true);
			}
		}
		// Packed trade: bits 50 to 52 are the acting seat and bits 53 to 55 the partner, and two
		// rows of five 3-bit counts start at bits 0 and 24. When both seats match, it is a bank
		// trade. The partner then reads as the bank, and each second-row resource shows the
		// first-row total times the active seat's rate for it; for example, one card at a wood
		// rate of 4 shows 4 wood.
		if (windowPhase == 5) {
			if (windowInfo != 0 && !iAmPlaying && hasAni == 0) {
				String h1 = "";
				String h2 = "";
				String p = spielerName[(int) ((windowInfo >> 53) & 0x07)];
				String a = spielerName[(int) ((windowInfo >> 50) & 0x07)];
				if (((windowInfo >> 50) & 0x07) == ((windowInfo >> 53) & 0x07)) {
					p = helpTexte[2];
					int anz = 0;
					for (int i = 0; i < 5; i++) {
						if (((windowInfo >> (3 * i)) & 0x07) > 0) {
							h1 += " " + ((windowInfo >> (3 * i)) & 0x07) + " "
									+ rsName[i];
							anz += ((windowInfo >> (3 * i)) & 0x07);
						}
					}
					for (int i = 0; i < 5; i++) {
						if (((windowInfo >> (24 + 3 * i)) & 0x07) > 0) {
							h2 += " " + anz * kurs[currentPlayer][i] + " "
									+ rsName[i];
						}
					}
				} else {
					for (int i = 0; i < 5; i++) {
						if (((windowInfo >> (3 * i)) & 0x07) > 0) {
							h1 += " " + ((windowInfo >> (3 * i)) & 0x07) + " "
									+ rsName[i];
						}
						if (((windowInfo >> (24 + 3 * i)) & 0x07) > 0) {
							h2 += " " + ((windowInfo >> (24 + 3 * i)) & 0x07)
									+ " " + rsName[i];
						}
					}
				}
				String h[] = { translate("\u00A71 tauscht mit \u00A72 \u00A73 gegen \u00A74.°"
						+ a + "°" + p + "°" + h2 + "°" + h1) };
				String u = translate("Handel");
				info.setText(u, h);
				info.setActive(true);
			} else {
				closeWindow();
			}
		}
		// windowInfo values 2 and 5 choose the two card texts; any other value leaves the card
		// name empty.
		if (windowPhase == 8) {
			if (!iAmPlaying && currentPlayer > -1) {
				String h[] = { translate("\u00A71 spielt \u00A72.°"
						+ spielerName[currentPlayer] + "°"
						+ ((windowInfo == 2) ? translate("einen Ritter") : "")
						+ ((windowInfo == 5) ? translate("eine Strassenbaukarte") : "")) };
				String u = translate("Entwicklungskarte");
				info.setText(u, h);
				info.setActive(true);
			} else {
				closeWindow();
			}
		}
		// Monopoly: bits 20 to 22 are the resource and windowInfo >> 24 is the total taken, where
		// zero gives a nothing-gained text. Otherwise each seat's share sits in 4 bits at 4 *
		// seat. The table leaves out the active seat, so it has one row fewer than there are
		// players.
		if (windowPhase == 6) {
			int anz = (int) (windowInfo >> 24);
			if (anz == 0) {
				String was = rsName[(int) ((windowInfo >> 20) & 0x07)];
				String h[] = { translate("\u00A71 spielt ein \u00A72 Monopol und erhält nichts.°"
						+ spielerName[currentPlayer] + "°" + was) };
				String u = translate("Rohstoff-Monopol");
				if (((windowInfo >> 20) & 0x07) > 4)
					u = translate("Handelswaren-Monopol");
				info.setText(u, h);
				info.setActive(true);
			} else {
				if (hasAni != 0) {
					closeWindow();
				} else {
					int[] sum = new int[anzMitSpieler];
					int max = 0;
					for (int i = 0; i < anzMitSpieler; i++) {
						sum[i] += (windowInfo >> (i * 4)) & 0xf;
						if (sum[i] > max) {
							max = sum[i];
						}
					}
					Object o[][] = new Object[anzMitSpieler - 1][max + 1];
					int p = 0;
					for (int i = 0; i < anzMitSpieler; i++) {
						if (i != currentPlayer) {
							o[p] = new Object[max + 1];
							o[p][0] = (Object) spielerName[i];
							int c = 1;
							for (int k = 0; k < ((windowInfo >> (4 * i)) & 0xf); k++) {
								o[p][c++] = rsImg[(int) ((windowInfo >> 20) & 0x07) + 1];
							}
							for (int k = c; k < o[p].length; k++) {
								o[p][k] = null;
							}
							p++;
						}
					}
					info.setActive(false);
					infoMatrix.setHeadLine(translate("Monopol"));
					infoMatrix.setMatrix(o);
					infoMatrix.setActive(true);
				}
			}
		}
		// Two bits per resource at 2 * i flag the invention's picks; the trailing ", " is cut off.
		if (windowPhase == 7) {
			if (!iAmPlaying) {
				String h1 = "";
				for (int i = 0; i < 5; i++) {
					if (((windowInfo >> (2 * i)) & 0x03) > 0) {
						h1 += rsName[i] + ", ";
					}
				}
				if (h1.length() > 0)
					h1 = h1.substring(0, h1.length() - 2);
				String h[] = { translate("\u00A71 spielt eine \u00A72 Erfindung.°"
						+ spielerName[currentPlayer] + "°" + h1) };
				String u = translate("Erfindung");
				info.setText(u, h);
				info.setActive(true);
			} else {
				closeWindow();
			}
		}
		if (windowPhase == 12) {
			String h[] = { translate("\u00A71 findet einen Siegpunkt-Schatz.°"
					+ spielerName[(int) windowInfo]) };
			String u = translate("Siegpunkt");
			info.setText(u, h);
			info.setActive(true);
		}
		// The low 10 bits are the finder's seat, and the bits above pick text 0 or 1.
		if (windowPhase == 14) {
			String h1[] = {
					translate("\u00A71 findet einen Gold-Schatz: 2 Rohstoffe auswählen°"
							+ spielerName[(int) (windowInfo & 1023)]),
					translate("\u00A71 findet eine Strassenbaukarte.°"
							+ spielerName[(int) (windowInfo & 1023)]) };
			String u = translate("Schatz");
			info.setText(u, h1[(int) (windowInfo >> 10)]);
			info.setActive(true);
		}
		if (windowPhase == 13) {
			String h[] = { translate("\u00A71 findet einen Lehm,Wolle,Getreide-Schatz.°"
					+ spielerName[(int) windowInfo]) };
			String u = translate("Schatz");
			info.setText(u, h);
			info.setActive(true);
		}
		if (windowPhase == 15) {
			if (iAmId > -1) {
				String h[] = { translate("Noch \u00A71 Strassen/Schiffe zu bauen.°"
						+ windowInfo) };
				String u = translate("Strassenbau");
				info.setText(u, h);
				info.setActive(true);
			} else {
				closeWindow();
			}
		}
		// Gold choice: 15 bits per seat and 3 per resource, at j * 3 + i * 15; for example, seat
		// 1's third resource sits at bit 21. Every seat gets a row, unlike the monopoly table.
		if (windowPhase == 16) {
			int[] sum = new int[anzMitSpieler];
			int max = 0;
			for (int i = 0; i < anzMitSpieler; i++) {
				for (int j = 0; j < 5; j++) {
					sum[i] += (windowInfo >> (j * 3 + i * 15)) & 0x07;
				}
				if (sum[i] > max) {
					max = sum[i];
				}
			}
			Object o[][] = new Object[anzMitSpieler][max + 1];
			int p = 0;
			for (int i = 0; i < anzMitSpieler; i++) {
				o[p] = new Object[max + 1];
				o[p][0] = (Object) spielerName[i];
				int c = 1;
				for (int j = 0; j < 5; j++) {
					for (int k = 0; k < ((windowInfo >> (j * 3 + i * 15)) & 0x07); k++) {
						o[p][c++] = rsImg[j + 1];
					}
				}
				for (int k = c; k < o[p].length; k++) {
					o[p][k] = null;
				}
				p++;
			}
			info.setActive(false);
			infoMatrix.setHeadLine(translate("Gold"));
			infoMatrix.setMatrix(o);
			infoMatrix.setActive(true);
		}
		// The low 10 bits are the seat, and the higher bits are the points awarded.
		if (windowPhase == 27) {
			if (!iAmPlaying) {
				String h[] = { translate("\u00A71 gründet seine erste Siedlung auf fremdem Gebiet und hat dafür \u00A72 Sondersiegpunkte erhalten.°"
						+ spielerName[(int) (windowInfo & 1023)]
						+ "°"
						+ (windowInfo >> 10)) };
				String u = translate("Sondersiegpunkte");
				info.setText(u, h);
				info.setActive(true);
			} else {
				closeWindow();
			}
		}
		// windowInfo is the discovered resource, or -1 for nothing.
		if (windowPhase == 17) {
			if (!iAmPlaying) {
				String h[] = new String[1];
				String he = helpTexte[0];
				if (windowInfo > -1)
					he = rsName[(int) (windowInfo)] + ".";
				h[0] = translate("\u00A71 entdeckt \u00A72 °"
						+ spielerName[currentPlayer] + "°" + he);
				String u = translate("Entdeckung");
				info.setText(u, h);
				info.setActive(true);
			} else {
				closeWindow();
			}
		}
		// Four 4-bit fields fill chipwechsel and bits 16 to 19 give neuChip. blinkCount is reset
		// so run() blinks the swap another 8 times.
		if (windowPhase == 18) {
			if (!iAmPlaying) {
				chipwechsel[0][0] = (int) windowInfo & 0x0F;
				chipwechsel[0][1] = (int) (windowInfo >> 4) & 0x0F;
				chipwechsel[1][0] = (int) (windowInfo >> 8) & 0x0F;
				chipwechsel[1][1] = (int) (windowInfo >> 12) & 0x0F;
				neuChip = (int) (windowInfo >> 16) & 0x0F;
				blinkCount = 0;
				String h[] = { (translate(" \u00A71 versetzt einen Zahlenchip. °" + spielerName[currentPlayer])) };
				String u = translate("Zahl versetzt");
				info.setText(u, h);
				info.setActive(true);
			} else {
				closeWindow();
			}
		}
		// The low 4 bits pick text and title 0 to 7. Bits 10 to 12 hold a seat plus one, so 0 adds
		// no name and 3 names seat 2.
		if (windowPhase == 19) {
			String karTxt[] = {
					"Es konnte keine Mehrheit gefunden werden. Der aktive Spieler darf das Kamel nun einsetzen.",
					"Es konnte keine Mehrheit gefunden werden. Sie dürfen als aktiver Spieler das Kamel einsetzen.",
					"Der aktive Spieler darf das Kamel nun einsetzen.",
					"Sie dürfen als aktiver Spieler das Kamel einsetzen.",
					"hat die Abstimmung gewonnen und darf das Kamel nun einsetzen.",
					"Sie haben die Abstimmung gewonnen. Wählen Sie Ihren Ort, an dem Sie das Kamel gerne einsetzen möchten.",
					"Sie können nicht abstimmen!",
					"Wählen Sie Ihren Ort, an dem Sie das Kamel gerne einsetzen möchten." };
			String karHead[] = { "Patt", "Patt", "Patt", "Patt", "Absolute Mehrheit",
					"Absolute Mehrheit", "Abstimmung", "Abstimmung" };
			int w = (int) windowInfo & 0x0F;
			int s = ((int) (windowInfo >> 10) & 0x07) - 1;
			String h[] = new String[1];
			h[0] = (translate(karTxt[w]));
			if (s > -1) {
				h[0] = spielerName[s] + " " + h[0];
			}
			String u = translate(karHead[w]);
			info.setText(u, h);
			info.setActive(true);
		}
		info.validate();
		master.repaint();
		windowStillOpen = true;
	}

	/**
	 * Starts with every main button disabled, then turns on what the phase allows: 1 dice, 2
	 * giving up cards through the trade tool, 5 own move, 8 free building, 0 set-up building, 6
	 * monopoly, 7 invention, 16 gold choice, and 100 to 102 the camel tools. Any exception ends
	 * the update silently.
	 */
	public void setupButtons() {
		try {
			setCursor();
			if (windowP.size() > 0) {
				setWindow();
			}
			bauen.disable();
			tauschen.disable();
			weiter.disable();
			wuerfel.disable();
			if (!iAmPlaying || phase != 5) {
				for (int i = 0; i < bauknopf.length; i++) {
					bauknopf[i].unactivate();
					bauknopf[i].disable();
				}
			} else if (bauknopf[0].getActive()) {
				for (int i = 0; i < bauknopf.length; i++) {
					bauknopf[i].activate();
					bauknopf[i].setPressed(false);
					if (tobuild > 0 && tobuild < 8) {
						bauknopf[tobuild - 1].setPressed(true);
					}

					// toBuild=8 entspricht nun Schiffbewegen aus Bautools
					if (i < 5 && checkKosten(i))
						bauknopf[i].enable();
					else
						bauknopf[i].disable();

				}
				if (hasShips() && checkKosten(5)
						&& ((!move && movingShip) || (move && !movingShip))) {
					bauknopf[5].enable();

				} else {
					bauknopf[5].disable();
				}
				if (tobuild == 8) {
					bauknopf[5].setPressed(true);
				}

			}

			trt.setHW(false);
			trt.setSaboteur(false);
			trt.setHochzeit(false);

			if (phase != 5) { // ausserhalb eigener Zug, tauschen geht nicht mehr
				trt.setActive(false);
			}
			if (iAmId == -1) {
				for (int i = 0; i < bauknopf.length; i++) {
					bauknopf[i].unactivate();
					bauknopf[i].disable();
				}
				trt.setHW(false);
				trt.setSaboteur(false);
				trt.setHochzeit(false);
				trt.setActive(false); // tauschfenster ist nicht sichtbar
			}

			if (iAmId > -1) {
				// Stock bubbles for build buttons 0 to 4: button 3 is skipped without ships, and
				// button 4 shows the card pile.
				for (int i = 0; i < bauknopf.length - 1; i++) {
					if (i == 3 && !schiffe) {
						continue;
					}
					bauknopf[i]
							.setBubbleText(bauBubbles[i] + " " + helpTexte[8]
									+ " "
									+ (i == 4 ? sonderkartenstapel
											: (materialvorrat[iAmId][i])));
				}
				if (phase == 1 && iAmPlaying) {
					wuerfel.enable();
				} // wuerfeln
				if (phase == 2 && abgeben[iAmId] && trt != null) {
					trt.setActive(true);
					trt.setAbgabe(true);
				}
				if (phase == 5) { // eigener Spielzug
					if (iAmPlaying) {
						bauen.enable();
						weiter.enable();
					}
					tauschen.enable();
					trt.setAbgabe(false);
					trt.setErfindung(false);
					trt.setMonopol(false);
					shortcut.setActive(false);
					// During another seat's turn, the shortcut appears when that seat's panel
					// shows a trade offer and the own trade tool is closed.
					if (!iAmPlaying && !trt.getActive()) {
						for (int i = 0; i < users.length; i++) {
							if (users[i] != null
									&& users[i].spielernr == currentPlayer) {
								if (((SiedlerBoard.UserDisplay) users[i]).trAns
										.getActive()) {
									shortcut.setActive(true);
								}
							}
						}
					}
				}
				if (phase == 8 && iAmPlaying) { // freie baumoeglichkeiten
					for (int i = 0; i < 5; i++) {
						bauknopf[i].activate();
					}
					if (getStreetPossible()) {
						bauknopf[2].enable();
					}
					if (schiffe && getShipPossible()) {
						bauknopf[3].enable();
					}

					for (int i = 0; i < bauknopf.length; i++) {
						bauknopf[i].setPressed(false);
					}
					if (tobuild > 0 && tobuild < 8) {
						bauknopf[tobuild - 1].setPressed(true);
					}
					if (tobuild == 8) {
						bauknopf[5].setPressed(true);
					}

				}

				// Set-up building: only settlements at aufbaustatus 0, then streets or ships where
				// they are possible.
				if (phase == 0 && iAmPlaying) { // freie baumoeglichkeiten
					for (int i = 0; i < 5; i++) {
						bauknopf[i].activate();
						bauknopf[i].disable();
					}
					if (aufbaustatus == 0) {
						bauknopf[0].enable();
					} else {
						if (getStreetPossible()) {
							bauknopf[2].enable();
						}
						if (schiffe && getShipPossible()) {
							bauknopf[3].enable();
						}
					}

					for (int i = 0; i < bauknopf.length; i++) {
						bauknopf[i].setPressed(false);
					}
					if (tobuild > 0 && tobuild < 8) {
						bauknopf[tobuild - 1].setPressed(true);
					}
					if (tobuild == 8) {
						bauknopf[5].setPressed(true);
					}

				}
				if (phase == 6 && iAmPlaying && trt != null) {
					trt.setMonopol(true);
					trt.setActive(true);
				}
				if (phase == 7 && iAmPlaying && trt != null) {
					trt.setErfindung(true);
					trt.setActive(true);
				}
				if (phase == 16 && goldanz[iAmId] > 0) {
					gold.setActive(true);
				}

				// The camel tools are hidden first, then shown only in phase 100 (the vote tool)
				// or phases 101 and 102 (the display tool); otherwise they are reset.
				karawane.setActive(false);
				karawaneShow.setActive(false);

				if (phase == 1) {
					kamelChanged = false;
				}

				if (phase == 100) {
					karawane.setup();
					karawane.setActive(true);
				} else {
					karawane.reset();
				}

				if (phase == 101 || phase == 102) {
					karawaneShow.setup();
					karawaneShow.setActive(true);
				} else {
					karawaneShow.reset();
				}

				if (trt.getActive()) {
					setButtons(trt);
				}
			}

			setStatus();

			setLinksRechts();
			setZoom();
			bubbleRs.toFront();
			lastDataTime = System.currentTimeMillis();
		} catch (Exception e) {
		}
	}

	/**
	 * Fills the two status bars. A viewer without a seat sees seat 0's public numbers and zero own
	 * stock. A seated client sees its own stock, where index 5 is the total count, turning red
	 * above 7. Points and special points include hidden victory cards while the game runs, and the
	 * card counter is the strip length.
	 */
	public void setStatus() {
		if (!initialized)
			return;

		if (iAmId == -1) {
			for (int i = 0; i < 5; i++) {
				meinerohstoffe[i] = 0;
			}
			for (int i = 0; i < 5; i++) {
				trt.trade[10 + i] = meinerohstoffe[i];
				trt.trade[5 + i] = 0;
				trt.trade[0 + i] = 0;
			}

			statusTool[0][5].setValue(anzahlrs[0]);
			statusTool[1][5].setValue(anzahlrs[0]);
			if (anzahlrs[0] > 7) {
				for (int i = 5; i < 6; i++) {
					statusTool[0][i].setColor(Color.red);
				}
			} else {
				for (int i = 5; i < 6; i++) {
					statusTool[0][i].setColor(Color.black);
				}
			}
			statusTool[1][0].setValue(laufendesSpiel ? openpoints[0]
					: points[0]);
			statusTool[1][1].setValue(ritter[0]);
			if (rittermachtbes == 0) {
				statusTool[1][1].setColor(Color.red);
			} else {
				statusTool[1][1].setColor(Color.black);
			}
			statusTool[1][2].setValue(handelsstr[0]);
			if (handelsstrbes == 0) {
				statusTool[1][2].setColor(Color.red);
			} else {
				statusTool[1][2].setColor(Color.black);
			}
			statusTool[1][3].setValue(sonderpoints[0]);
			statusTool[1][4].setValue(anzahlsonder[0]);
			if (serverId == 42) {
				hafenOption = true;
			}
			if (hafenOption) {
				statusTool[1][6].setValue(hafenmeister[0]);
				if (hafenmeisterbes == 0) {
					statusTool[1][6].setColor(Color.red);
				} else {
					statusTool[1][6].setColor(Color.black);
				}
			}
			for (int j = 0; j < 2; j++) {
				for (int i = 0; i < statusTool[j].length; i++)
					statusTool[j][i].validate();
			}
			return;
		}

		for (int i = 0; i < 6; i++) {
			statusTool[0][i].setValue(meinerohstoffe[i]);
		}
		if (meinerohstoffe[5] > 7) {
			for (int i = 0; i < 6; i++) {
				statusTool[0][i].setColor(Color.red);
			}
		} else {
			for (int i = 0; i < 6; i++) {
				statusTool[0][i].setColor(Color.black);
			}
		}
		statusTool[1][5].setValue(meinerohstoffe[5]);
		if (meinerohstoffe[5] > 7) {
			statusTool[1][5].setColor(Color.red);
		} else {
			statusTool[1][5].setColor(Color.black);
		}
		statusTool[1][0].setValue(laufendesSpiel ? openpoints[iAmId]
				+ sonderkarten[0] : points[iAmId]);
		statusTool[1][1].setValue(ritter[iAmId]);
		if (iAmId == rittermachtbes) {
			statusTool[1][1].setColor(Color.red);
		} else {
			statusTool[1][1].setColor(Color.black);
		}
		statusTool[1][2].setValue(handelsstr[iAmId]);
		if (iAmId == handelsstrbes) {
			statusTool[1][2].setColor(Color.red);
		} else {
			statusTool[1][2].setColor(Color.black);
		}
		statusTool[1][3].setValue(sonderpoints[iAmId]
				+ (laufendesSpiel ? sonderkarten[0] : 0));
		statusTool[1][4].setValue(sk.size());

		if (hafenOption) {
			statusTool[1][6].setValue(hafenmeister[iAmId]);
			if (iAmId == hafenmeisterbes) {
				statusTool[1][6].setColor(Color.red);
			} else {
				statusTool[1][6].setColor(Color.black);
			}
		}
		for (int j = 0; j < 2; j++) {
			for (int i = 0; i < statusTool[j].length; i++)
				statusTool[j][i].validate();
		}
	}

	public void setResourceView() {
		setResourceView(false, -1);
	}

	/**
	 * With klau set, rs packs up to three resource indexes in 4-bit fields at bits 0, 4 and 8, or
	 * only one when rs >> 20 is 1; a value of 15 adds nothing. For example, 0x100002 counts one
	 * card of resource 2. Without klau, the gains in neueRS are shown for this seat and each panel
	 * while rsAni runs, and everything is hidden when it does not.
	 */
	public void setResourceView(boolean klau, int rs) {
		if (hasAni > 1)
			return;
		int sid = iAmId;
		if (sid == -1)
			sid = 0;
		if (klau) {
			boolean set = false;
			int[] h = new int[5];
			int i;
			int l = 3;
			if ((rs >> 20) == 1)
				l = 1;
			for (i = 0; i < l; i++) {
				if (((rs >> (4 * i)) & 0x0F) < 15) {
					h[((rs >> (4 * i)) & 0x0F)]++;
				}
				set = true;
			}
			res.setResource(h);
			if (set) {
				res.setActive(true);
				robAni = true;
			} else {
				res.setActive(false);
			}

			return;
		}
		if (!rsAni) {
			res.setActive(false);
			for (int j = 0; j < anzMitSpieler - 1; j++) {
				if (users != null && users[j] != null
						&& users[j].spielernr > -1) {
					((SiedlerBoard.UserDisplay) users[j]).res.setActive(false);
				}
			}
			return;
		}
		int i;
		int c = 0;
		// Own gains count only the entries before the last one; panels count their first five.
		for (i = 0; i < neueRS[sid].length - 1; i++) {
			if (neueRS[sid][i] > 0)
				c++;
		}
		res.setResource(neueRS[sid]);
		if (c > 0) {
			res.setActive(true);
		} else {
			res.setActive(false);
		}
		for (int j = 0; j < users.length; j++) {
			if (users != null && users[j] != null && users[j].spielernr > -1) {
				c = 0;
				for (i = 0; i < 5; i++) {
					if (neueRS[users[j].spielernr][i] > 0)
						c++;
				}
				((SiedlerBoard.UserDisplay) users[j]).res
						.setResource(neueRS[users[j].spielernr]);
				if (c > 0) {
					((SiedlerBoard.UserDisplay) users[j]).res.setActive(true);
				} else {
					((SiedlerBoard.UserDisplay) users[j]).res.setActive(false);
				}
			}
		}
	}

	/**
	 * With 5 cards and 3 slots, the pointer runs from 0 to 2: the left arrow is enabled above 0
	 * and the right arrow below 2.
	 */
	public void setLinksRechts() {
		if (skPointer > 0) {
			links.enable();
		} else {
			links.disable();
		}
		if (skPointer < sk.size() - skSize) {
			rechts.enable();
		} else {
			rechts.disable();
		}
	}

	/**
	 * Adds two rules to the cost check: buying a card needs cards left in the pile, and moving a
	 * ship needs noShipMove to be false.
	 */
	@Override
	public boolean checkKosten(int i) {
		if (!super.checkKosten(i))
			return false;
		if (i == 4) {
			if (sonderkartenstapel == 0) {
				return false;
			}
		}
		if (i == 5 && noShipMove())
			return false;
		return true;
	}

	/**
	 * Sends the chosen gold resource as action 16, hides the gold tool and marks the window
	 * closed.
	 */
	public synchronized void sendGold(int w) {
		int a[] = new int[1];
		a[0] = w;
		sendAction(16, a);
		gold.setActive(false);
		windowClosed = true;
		master.repaint();
	}

	/**
	 * Sends the card type plus one as action 10. From the card dialog the type is 1 to 4, so
	 * values 2 to 5 are sent.
	 */
	public synchronized void sendKarte(int skp) {
		int[] a = new int[1];
		a[0] = skp + 1;
		sendAction(10, a);
	}

	/**
	 * Sets up the trade tool's three rows: row 0 adds wanted amounts, row 1 adds given amounts,
	 * and row 2 takes them back. A viewer without a seat gets every row hidden.
	 */
	public void setButtons(TradeTool t) {
		displayTrade = !trt.getActive();
		if (iAmId == -1) {
			for (int i = 0; i < trt.size; i++) {
				trt.rs[1][i].setActive(false);
				trt.rs[0][i].setActive(false);
				trt.rs[2][i].setActive(false);
			}
			return;
		}
		for (int i = 0; i < trt.size; i++) {
			trt.rs[1][i].setActive(true);
			trt.rs[0][i].setActive(true);
			trt.rs[2][i].setActive(true);
		}
		trt.cancel.setActive(true);
		trt.close.setActive(true);
		trt.ok.setActive(true);
		for (int i = 0; i < trt.size; i++) {
			// Row 0 stays usable in phase 5, during a monopoly until one resource is chosen, and
			// during an invention until two are chosen.
			if ((trt.monopol && trt.countAll(0) == 0)
					|| (trt.erfindung && trt.countAll(0) < 2) || phase == 5) {
				trt.rs[0][i].enable();
			} else {
				trt.rs[0][i].disable();
			}
		}
		// Row 1 needs something left to give and is off during monopoly and invention. While
		// giving up cards, it stops once abgabeanzahl cards are marked.
		for (int i = 0; i < trt.size; i++) {
			if (!trt.monopol
					&& !trt.erfindung
					&& trt.trade[2 * trt.size + i] + trt.trade[i] > 0
					&& (!trt.abgabe || (trt.abgabe && trt.countAll(trt.size) < abgabeanzahl[iAmId]))) {
				trt.rs[1][i].enable();
			} else {
				trt.rs[1][i].disable();
			}
		}
		for (int i = 0; i < trt.size; i++) {
			if (trt.trade[trt.size + i] + trt.trade[i] > 0) {
				trt.rs[2][i].enable();
			} else {
				trt.rs[2][i].disable();
			}
		}
		// OK needs phase 5, a complete give-up count, exactly two invention picks or one monopoly
		// pick.
		if (phase == 5
				|| (phase == 2 && trt.countAll(trt.size) == abgabeanzahl[iAmId])
				|| (trt.erfindung && trt.countAll(0) == 2)
				|| (trt.monopol && trt.countAll(0) == 1)) {
			trt.ok.enable();
		} else {
			trt.ok.disable();
		}
		if (phase == 5) {
			trt.close.enable();
		} else {
			trt.close.disable();
		}
		trt.cancel.enable();

		if (!(trt.abgabe) && (phase != 5)) {
			for (int i = 0; i < trt.size; i++) {
				trt.rs[1][i].setActive(false);
			}
		}
		if (!(trt.monopol) && (!trt.erfindung) && (phase != 5)) {
			for (int i = 0; i < trt.size; i++) {
				trt.rs[0][i].setActive(false);
			}
		}
		// Layout 1 uses separate get and give confirm buttons that copy OK's disabled state. It
		// hides rows 1 and 2 and records in rsAction which cells can still react; outside phase 5,
		// a cell also reacts when its take-back button is enabled.
		if (trt.layoutType == 1) {
			trt.okGet.setActive(true);
			if (!trt.monopol && !trt.erfindung) {
				trt.okGet.setActive(false);
			} else {
				trt.okGet.setDisabled(trt.ok.isDisabled());
			}
			trt.okAb.setActive(true);
			if (!trt.abgabe && !trt.hwabgabe && !trt.hochzeit && !trt.saboteur
					&& !trt.spenden && !trt.tausch) {
				trt.okAb.setActive(false);
			} else {
				trt.okAb.setDisabled(trt.ok.isDisabled());
			}

			if (phase != 5) {
				trt.cancel.setActive(false);
				trt.close.setActive(false);
				trt.ok.setActive(false);
			}

			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < trt.size; j++) {
					trt.rsAction[i][j] = (!trt.rs[i][j].isDisabled())
							|| (phase != 5 && !trt.rs[2][j].isDisabled());
					if (i > 0)
						trt.rs[i][j].setActive(false);
				}
			}
		}

		// The bank button needs, during the own move, exactly one resource type given, something
		// wanted, and enough of the given type for rate times total wanted, counting the stock
		// column plus the given amount. For example, a rate of 4 and 2 cards wanted need 8. s4
		// stays 0 when that fails, so the equality test fails too.
		boolean c = false;
		int s1 = 0;
		int s2 = 0;
		int s3 = 0;
		int s4 = 0;
		int ab = -1;
		for (int i = 0; i < trt.size; i++) {
			if (iAmId > -1 && iAmPlaying && phase == 5
					&& trt.trade[i + trt.size] > 0) {
				s1++;
				ab = i;
			}
			if (trt.trade[i] > 0) {
				s2++;
				s3 += trt.trade[i];
			}
		}
		if (ab > -1 && kurs[iAmId][ab] * s3 <= trt.trade[ab + 2 * trt.size]
				+ trt.trade[ab + trt.size]) {
			s4 = s3 * kurs[iAmId][ab];
		}
		if (s1 == 1 && s2 > 0 && s3 * kurs[iAmId][ab] == s4
				&& (phase == 5)) {
			trt.bank.setActive(true);
			trt.bank.ok.setActive(true);
		} else {
			trt.bank.setActive(false);
			trt.bank.ok.setActive(false);
		}

		for (int i = 0; i < trt.size; i++) {
			trt.rs[2][i].setActive(false);
		}

		if (resV != null)
			resV.setResource();
		trt.validate();
		resV.validate();
	}

	/**
	 * Copies another seat's offer into the own trade tool, mirrored: what the seat gives becomes
	 * own receive, and what it wants becomes own give. The give entry is filled only when the
	 * stock column before this step covers it; the stock column is then set to stock minus wanted
	 * plus offered. Monopoly, invention and give-up modes are cleared.
	 */
	public void uebernahme(int a[]) {
		int l = trt.size;
		for (int i = 0; i < l; i++) {
			if (iAmId > -1)
				trt.kurs[i] = kurs[iAmId][i];
			trt.trade[i] = a[i + l];
			if (trt.trade[i + 2 * l] >= a[i]) {
				trt.trade[i + l] = a[i];
			}
			trt.trade[i + 2 * l] = meinerohstoffe[i] - a[i] + a[i + l];
		}
		resV.setResource();
		trt.setActive(true);
		trt.erfindung = false;
		trt.monopol = false;
		trt.abgabe = false;
	}

	/**
	 * Appends the partner seat as an extra last element and clears tradePartner. Without that
	 * reset, the two-argument overload would pass the call straight back here.
	 */
	public void executeTrade(TradeTool t, int[] trade, int partner) {
		int send[] = new int[trade.length + 1];
		for (int i = 0; i < trade.length; i++) {
			send[i] = trade[i];
		}
		send[send.length - 1] = partner;
		t.tradePartner = -1;

		executeTrade(t, send);
	}

	/**
	 * Sends the trade only in a state that allows it: phase 2 when exactly abgabeanzahl cards are
	 * marked, phase 5, or phases 6 and 7. The action number is the phase, except that harbour mode
	 * 2 in phase 5 sends 14. After sending, all special modes and the partner are cleared and the
	 * main buttons are enabled again.
	 */
	public void executeTrade(TradeTool t, int[] trade) {

		if (iAmId < 0)
			return;
		if (t.tradePartner > -1) {
			executeTrade(t, trade, t.tradePartner);
			return;
		}
		int act = phase;
		boolean send = false;
		if (phase == 2 && trt.countAll(trt.size) == abgabeanzahl[iAmId]) {
			send = true;
		}
		if (phase == 5) {
			send = true;
		}
		if (phase == 7 || phase == 6) {
			send = true;
		}
		if (phase == 5 && trt.hafen == 2) {
			act = 14;
			send = true;
		}
		if (send) {
			sendAction(act, trade);
			trt.setAbgabe(false);
			trt.setMonopol(false);
			trt.setErfindung(false);
			trt.setHW(false);
			trt.hafen = 0;
			bauen.enable();
			tauschen.enable();
			weiter.enable();
			if (trt != null)
				trt.setTradePartner(-1);
			if (act == 5) {
				playSound(17);

			}
		}
	}

	/**
	 * Clicking the own portrait in phase 4 sends the own seat minus 10, like the panel version.
	 */
	public void userClick(int mx, int my) {
		if (phase == 4 && iAmPlaying) { // raeuber spielerauswahl
			sendKoord(4, iAmId - 10, -1);
		}
	}

	/**
	 * The superclass sees every button first. The arrows scroll the card strip and the camel tool
	 * buttons work for everyone. After that, a viewer without a seat stops, shortcuts take
	 * priority, and the remaining ids map to actions; ids 5 to 10 are the build buttons from init.
	 */
	@Override
	public void buttonPressed(BaseTool bt) {
		super.buttonPressed(bt);
		if (boardMode == 1)
			return;
		if (bt.equals(links) && skPointer > 0) {
			skPointer--;
			setLinksRechts();
		}
		if (bt.equals(rechts) && skPointer < sk.size() - skSize) {
			skPointer++;
			setLinksRechts();
		}
		if (bt.equals(karawane.commit) && phase == 100) {
			sendAction(phase, karawane.getRsChosen());
		}

		// The first confirmation without a changed choice only asks through a dialog and sets
		// kamelChanged, so the second press sends the vote.
		if (bt.equals(karawaneShow.commit) && (phase == 101 || phase == 102)) {
			if (kamelChanged) {
				sendAction(phase + 1, new int[] { 1 });
			} else {
				Client.master
						.showTextDialog(
								new String[] { "400", "150", "250", "100" },
								new String[] {
										"Bestätigung",
										"Sind Sie sicher, dass Sie ihre Wahl (Pfeil) nicht ändern möchten?" },
								true);
				kamelChanged = true;
			}
		}
		if (bt.equals(karawane.reset)) {
			karawane.reset();
		}
		if (iAmId < 0)
			return;
		if (pressShortcut(bt) == 1) {
			return;
		}
		int b = -1;
		switch (bt.id) {
		case 1:
			sendAction(0, null);
			break;
		// Does nothing while a ship is lifted. Otherwise the trade tool closes, the current trade
		// array goes out as action 5, and every build button flips its active state and is enabled
		// only if affordable.
		case 2:
			if (schiffe && movingShip) {
				break;
			}
			displayTrade = true;
			trt.setActive(false);

			if (displayTrade) {
				trt.closeTool();
				sendAction(5, trt.trade);
			}
			for (int i = 0; i < bauknopf.length; i++) {
				bauknopf[i].switchact();
				if (bauknopf[i].getActive()
						&& checkKosten(i))
					bauknopf[i].enable();
				else
					bauknopf[i].disable();
			}
			if (bauknopf[0].getActive() && phase > 0 && iAmPlaying
					&& tutorialModus == 2 && serverId == 1) {
				showTutorialDialog(19, 300);
				showTutorialDialog(20, 300);
				showTutorialDialog(21, 300);
				showTutorialDialog(22, 300);
				showTutorialDialog(23, 300);
				showTutorialDialog(24, 300);
			}
			break;
		case 3: // weiter
			if (tutorialModus == 2 && meinerohstoffe[5] > 7 && phase > 0
					&& !TutorialPack.getModusDisplayed()[60]
					&& serverId == 1) {
				showTutorialDialog(60, 300);
				break;
			}
			// A lifted ship must be placed before the turn ends: window 25 is queued and shown at
			// once if it is the only entry.
			if (schiffe && movingShip) {
				windowP.addElement(Integer.valueOf(25));
				windowI.addElement(new Long(1 << iAmId));
				if (windowP.size() == 1) {
					setWindow();
				}
				break;
			}
			bauen.disable();
			weiter.disable();
			for (int i = 0; i < bauknopf.length; i++) {
				bauknopf[i].unactivate();
				bauknopf[i].disable();
			}
			displayTrade = true;
			trt.setActive(!displayTrade);

			trt.closeTool();
			sendAction(11, null);
			break;
		// Toggles the trade tool. Closing it sends the trade through executeTrade; opening it
		// hides the shortcut.
		case 4:
			for (int i = 0; i < bauknopf.length; i++) {
				bauknopf[i].unactivate();
				bauknopf[i].disable();
			}
			displayTrade = !displayTrade;
			trt.setActive(!displayTrade);

			if (displayTrade) {
				trt.closeTool();
				executeTrade(trt, trt.trade);
			} else {
				shortcut.setActive(false);
				if (tutorialModus == 2 && phase == 5 && serverId == 1) {
					showTutorialDialog(32, 300);
					showTutorialDialog(33, 300);
					showTutorialDialog(34, 300);
					showTutorialDialog(35, 300);
					showTutorialDialog(36, 300);
				}
				if (tutorialModus == 2 && phase == 5 && serverId == 1
						&& TutorialPack.getModusDisplayed()[38]) {
					showTutorialDialog(112, 300);
					showTutorialDialog(113, 300);
					showTutorialDialog(114, 300);
				}
			}
			break;
		// Build ids map to b = id - 5, except id 10, which gives 7. tobuild becomes b + 1, so id 7
		// selects 3 and id 10 selects 8.
		case 5:
			b = 0;
			break;
		case 6:
			b = 1;
			break;
		case 7:
			b = 2;
			break;
		case 8:
			if (!movingShip) {
				b = 3;
			}
			break;
		case 9:
			b = 4;
			break;
		case 10:
			b = 7;
			break;
		}
		for (int i = 0; i < bauknopf.length; i++) {
			bauknopf[i].setPressed(false);
		}
		if (b > -1) {
			// The card button cancels an existing selection. Otherwise a card purchase (tobuild 5)
			// is sent at once, while types 1 to 4 stay selected for the next board click.
			if (tobuild > -1 && b == 4) {
				tobuild = -1;
			} else {
				tobuild = b + 1;
			}
			if (tobuild == 3 && tutorialModus == 2 && phase > 0
					&& serverId == 1) {
				showTutorialDialog(26, 300, "kante+10-4-2");
			}
			if (tobuild == 1 && tutorialModus == 2 && phase > 0
					&& serverId == 1 && ((possibleVillages[11] >> 4) & 1) == 1) {
				showTutorialDialog(28, 300, "ecke+11-4");
			}
			if (tobuild < 5 && tobuild > -1) {
				setCursor(siedlercursor[3 + b]);
				bauknopf[tobuild - 1].setPressed(true);
			}
			if (tobuild == 5) {
				sendBau(1, tobuild, -1, -1);
			}
			if (tobuild == 8) {
				bauknopf[5].setPressed(true);
			}

		} else {
			if (movingShip && iAmPlaying) {
				setCursor(siedlercursor[6]);
			}
			setCursor(siedlercursor[0]);
		}

		master.repaint();
	}

	/**
	 * OK closes the current window and shows the next one. With pipeInfo set, it also opens the
	 * end page, in the frame named by the page parameter when one is given. Spielen plays the card
	 * at strip index playCard; Abbrechen only closes the card dialog.
	 */
	@Override
	public void dialogSelect(String bText) {

		if (bText.equals("OK")) {
			info.setActive(false);
			infoMatrix.setActive(false);
			closeWindow();
			master.repaint();
			if (pipeInfo) {
				pipeInfo = false;
				String endUrl = ((BrowserClient) master.display)
						.getParameter("gameEndUrl");
				if (endUrl == null)
					endUrl = "http://www.game-portal.example/";
				if (((BrowserClient) master.display)
						.getParameter("targetFrameName") != null) {
					try {
						BrowserControl
								.displayURL(
										endUrl,
										((BrowserClient) master.display)
												.getParameter("targetFrameName"));
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					BrowserControl.displayURL(endUrl);
				}
			}
		}
		if (bText.equals("Spielen")) {
			if (playCard > -1) {
				sendKarte(sk.elementAt(playCard));
			}
			playCard = -1;
			cardPlayFenster.setActive(false);
			master.repaint();
		}
		if (bText.equals("Abbrechen")) {

			playCard = -1;
			cardPlayFenster.setActive(false);
			master.repaint();
		}
		super.dialogSelect(bText);
	}

	/**
	 * Starts the animation thread only when none is running. run() clears thread when it exits, so
	 * start works again after stop.
	 */
	public void start() {
		quit = false;
		if (thread == null) {
			thread = new Thread(this);
			thread.setPriority(Thread.MAX_PRIORITY);
			quit = false;
			thread.start();

		}
	}

	/**
	 * Ends the loop in run() at its next check.
	 */
	public void stop() {
		quit = true;
		if (karawaneShow != null)
			karawaneShow.stop();
	}

	public void removePlayedCards() {
		for (int i = 0; i < 3; i++) {
			if (users[i] != null) {
				((SiedlerBoard.UserDisplay) users[i]).removePlayedCards();
			}
		}

		boolean changed = false;
		if (iAmId == -1)
			return;
		if (playedCards != null && playedCards[iAmId] != null) {
			for (int i = playedCards[iAmId].size() - 1; i > -1; i--) {
				if (phase <= 5
						&& ((Long) playedCardsTime[iAmId].elementAt(i)) < (System
								.currentTimeMillis() - CardTime)
						&& bubbleImage != i) {
					playedCards[iAmId].removeElementAt(i);
					playedCardsTime[iAmId].removeElementAt(i);
					changed = true;
				}
			}
		}
		if (changed) {
			setOverlay(playedCards, playedCardsTime);
		}

	}

	/**
	 * Animation loop. Each pass sleeps its budget minus the time spent: 40 ms when fast, otherwise
	 * 50 * sleeper. Ten slow repaints in a row, each over 50 * sleeper - 20 ms, raise sleeper by
	 * one; ten quick ones lower it, but not below 3. For example, sleeper 3 gives 150 ms budgets
	 * and counts repaints over 130 ms as slow.
	 */
	@Override
	public void run() {
		int i;
		long deltat = 0;
		long tolong = 0;
		long enough = 0;
		long fastMod = 0;
		repaint();
		boolean fast = false;
		boolean skipWater = false;
		while (!quit) {
			try {
				long t = System.currentTimeMillis();
				paintagain = Settings.kiMode && hasWaterAni > 0;
				fast = paintagain;
				if (System.currentTimeMillis() - lastMove > 900
						&& bubbleRsInfo > -1) {
					if (bubbleRsInfo > -1) {
						bubbleRs.setSpielerId(bubbleRsInfo);
						bubbleRs.setTyp(0);
						bubbleRs.validate();
						bubbleRs.setActive(true);
						bubbleRsInfo = -1;
						paintagain = true;
					}
				}
				// The counters step on every pass when not fast, and otherwise only on every
				// sleeper-th pass, which keeps blinking near the slow rate.
				if ((fastMod += 1) == sleeper || !fast) {
					fastMod = 0;
					// Resource animation: pa rises by 2 up to 18, about nine steps. rsAni then
					// shows the gains for 12 par steps plus 10 par2 steps before hiding them.
					if (currentAni[0] > -1) {
						if (pa < 18) {
							pa += 2;
						} else {
							currentAni[0] = -1;
							rsAni = true;
							setResourceView();
							par = 0;
							par2 = 0;
						}
						paintagain = true;
					}
					if (rsAni) {
						if (par < 12) {
							par++;
						} else {
							par2++;
							if (par2 == 10) {
								par = 0;
								par2 = 0;
								rsAni = false;
								setResourceView();
								rsAniplayed = true;
							}
						}
						paintagain = true;
					}
					if (robAni) {
						if (par < 12) {
							par++;
						} else {
							par2++;
							if (par2 == 10) {
								par = 0;
								par2 = 0;
								robAni = false;
								setResourceView();
							}
						}
						paintagain = true;
					}
					// Blink pattern shared by the counters below: adding 3 while off and 1 while
					// on, a flag toggles after 4 steps off and 12 steps on. The turn marker and
					// board blinks stop after 8 toggles.
					if (phase == 1 && sblinkCount < 8) {
						if (!sblink) {
							p5 += 3;
						} else {
							p5++;
						}
						if (p5 > 11) {
							sblinkCount++;
							sblink = !sblink;
							paintagain = true;
							p5 = 0;
						}
					} else {
						sblink = true;
					}

					if (phase > 3 && blinkCount < 8) {
						if (!blink) {
							p2 += 3;
						} else {
							p2++;
						}
						if (p2 > 11) {
							blinkCount++;
							blink = !blink;
							paintagain = true;
							p2 = 0;
						}
					} else {
						blink = true;
					}

					if (phase == 18 || phase == 101 || phase == 102) {
						if (!removeblink) {
							p4 += 3;
						} else {
							p4++;
						}
						if (p4 > 11) {
							removeblink = !removeblink;
							paintagain = true;
							p4 = 0;
						}
					} else {
						removeblink = false;
					}
					if (windowPhase == 18 && blinkCount < 8) {
						if (!altblink) {
							p4 += 3;
						} else {
							p4++;
						}
						if (p4 > 11) {
							blinkCount++;
							altblink = !altblink;
							paintagain = true;
							p4 = 0;
						}
					} else {
						altblink = false;
					}

					for (i = 0; i < users.length; i++) {
						if (users[i] != null
								&& ((SiedlerBoard.UserDisplay) users[i]).dispCount > 0) {
							((SiedlerBoard.UserDisplay) users[i]).dispCount--;
						}
					}

					if (phase > 1 && phase < 4) {
						if (!rblink) {
							p3 += 3;
						} else {
							p3++;
						}
						if (p3 > 11) {
							blinkCount++;
							rblink = !rblink;
							paintagain = true;
							p3 = 0;
						}
					} else {
						rblink = true;
					}
					if (phase == 4) {
						if (!rdblink) {
							p3 += 3;
						} else {
							p3++;
						}
						if (p3 > 11) {
							blinkCount++;
							rdblink = !rdblink;
							paintagain = true;
							p3 = 0;
						}
					} else {
						rdblink = true;
					}

					// neue Bauplätze blinken
					if (baublinkData[0] > -1 && baublinkCount < 8) {
						// Building hints blink faster, adding 6 per step while off and 2 while on,
						// so they toggle after 2 and 6 steps. After 8 toggles the hint data is
						// cleared.
						if (!baublink) {
							p7 += 6;
						} else {
							p7 += 2;
						}
						if (p7 > 11) {
							baublinkCount++;
							baublink = !baublink;
							paintagain = true;
							p7 = 0;
						}
					} else {
						baublink = true;
						baublinkData[0] = -1;
						baublinkCount = 0;
					}
				}
				// Other animations and the water also force repaints. The water step wraps at 32
				// and repaints every WATERFACTOR steps unless the last fast frame was slow.
				if (handleAnim(skipWater)) {
					paintagain = true;
					fast = true;
				}
				if (hasWaterAni == 1) {
					waterAnimStep++;
					if (waterAnimStep >= 32) {
						waterAnimStep = 0;
					}
					if (waterAnimStep % WATERFACTOR == 0) {
						if (skipWater) {
							skipWater = false;
						} else {
							paintagain = true;
							fast = true;
						}
					}
				}
				// During a game, every fifth pass drops expired played cards, and data that
				// arrived recently forces a repaint within 40 ms.
				if (laufendesSpiel) {
					p1++;
					if (p1 == 5) {
						removePlayedCards();
						if (lastPaintTime < System.currentTimeMillis() - 80) {
							paintagain = true;
						}
						p1 = 0;
					}
					if (lastDataTime > System.currentTimeMillis() - 40) {
						paintagain = true;
					}
				}
				// A repaint validates the panels first; a pending skipWater swallows one master
				// repaint.
				if (paintagain) {
					for (i = 0; i < 3; i++) {
						if (users[i] != null) {
							((SiedlerBoard.UserDisplay) users[i]).validate();
							((SiedlerBoard.UserDisplay) users[i]).trAns
									.validate();
						}
					}
					if (skipWater) {
						skipWater = false;
					} else {
						master.repaint();
					}
					paintagain = false;
					deltat = System.currentTimeMillis() - t;
					if (deltat > 50 * sleeper - 20) {
						tolong++;
						enough = 0;
						if (tolong == 10) {
							sleeper++;
							tolong = 0;
						}

					} else {
						tolong = 0;
						enough++;
						if (enough == 10) {
							if (sleeper > 3) {
								sleeper--;
							}
							enough = 0;
						}
					}
				} else {
					deltat = System.currentTimeMillis() - t;
				}

				// A fast frame that took 30 ms or more skips the next water repaint.
				if (fast && deltat >= 30) {
					skipWater = true;
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			// After an overlong frame the value is negative, which makes Thread.sleep throw; the
			// empty catch lets the loop go straight on.
			try {
				Thread.sleep((fast ? 40 : ((long) 50 * sleeper)) - deltat);
			} catch (Exception e) {
			}

		}
		thread = null;
	}

	/**
	 * Event id 1 is handled as a click on the board and the card strip. Any other id starts a
	 * board drag above the menu and shows a card bubble. Clicks test card slots, tiles, corners
	 * and edges in that order, and a corner hit returns before any edge is tested.
	 */
	@Override
	public boolean mouseDown(Event e, int x, int y) {
		if (e.id != 1) {
			if (y < feldLimitKor[1]) {
				ceX = x - offset[0];
				ceY = y - offset[1];
			}
			if (iAmId > -1) {
				for (int i = 0; i < skSize; i++) {
					if (x > menuXY[2] + 46 + i * 114
							&& x < menuXY[2] + 46 + i * 114 + 110
							&& y > menuXY[3] + 16 - menuXY[13]
							&& y < menuXY[3] + 16 + 90 - menuXY[13]
							&& sk.size() > i + skPointer) {

						calcBubble(3 + i);
					}

				}
			}

		}
		// Card slot s spans 110 pixels of x from menuXY[2] + 46 + s * 114. A card opens the play
		// dialog in phase 5, or a knight (type 1) in phase 1, when it is neither a victory card
		// (0) nor new (10 or more).
		if (e.id == 1 && iAmId >= 0) {
			bubble.setActive(false);
			dispCardInfo = false;
			for (int s = 0; s < skSize; s++) {
				if ((skPointer + s < sk.size()) && x > menuXY[2] + 46 + s * 114
						&& x < menuXY[2] + 46 + s * 114 + 110
						&& y > menuXY[3] + 16 - menuXY[13]
						&& y < menuXY[3] + 16 + 90 - menuXY[13]) {

					System.out.println("click s " + s + " drin " + y + "meta "
							+ e.metaDown());
					int card = sk.elementAt(skPointer + s);
					if (((phase == 5) || (card == 1 && phase == 1))
							&& iAmPlaying
							&& sk.elementAt(skPointer + s) != 0
							&& sk.elementAt(skPointer + s) < 10
							&& sk.size() > 0 && iAmPlaying) {
						playCard = skPointer + s;
						String[] h = new String[cardInfoText[card].length];

						for (int i = 0; i < cardInfoText[card].length; i++) {
							h[i] = cardInfoText[card][i];
						}
						String u = translate("Sonderkarte");
						Image im[] = { sonderImg[card] };

						Graphics g = im[0].getGraphics();
						g.setColor(Color.black);
						g.setFont(ImageStore.infoFont);
						g.drawString(
								cardName[card],
								53 - g.getFontMetrics().stringWidth(
										cardName[card]) / 2, 20);
						cardPlayFenster.setText(u, h, im);
						cardPlayFenster.setActive(true);
					}
				}
			}
			for (int i = 0; i < Zeilen; i++) {
				for (int j = 0; j < Spalten; j++) {
					if (x > (offset[0] + landkor[zoom][i][j][1] + zahlOff[zoom][22])
							&& x < (offset[0] + landkor[zoom][i][j][1]
									+ zahlOff[zoom][22] + clickcor[zoom][4])
							&& y < offset[1] + landkor[zoom][i][j][0]
									+ zahlOff[zoom][23] + clickcor[zoom][5]
									+ zahlOff[zoom][25]
							&& y > offset[1] + landkor[zoom][i][j][0]
									+ zahlOff[zoom][23]) {
						System.out.println("land  " + i + "(zeile) y " + j
								+ " (spalte)");
						// Robber phase: the first click on the robber or pirate tile selects that
						// piece. A later click sends the move when the target passes the tile
						// test; otherwise it re-selects.
						if (phase == 3 && iAmPlaying) { // raeuber
							if (raeuberselected == 0) {
								if (seeraeuber[0] == i && seeraeuber[1] == j) {
									raeuberselected = 2;
								} else if (raeuber[0] == i && raeuber[1] == j) {
									raeuberselected = 1;
								}
								setCursor();
								if (tutorialModus == 2 && phase > 0
										&& serverId == 1) {
									showTutorialDialog(46, 300, "feld+"
											+ i + "-" + j);
								}
							} else {
								// Target tile test: the bits from 10 up must be clear, and the low
								// 4 bits must be above 1 for the robber or exactly 1 for the
								// pirate.
								if (rohstoff[i][j] >> 10 == 0
										&& ((raeuberselected == 1 && (rohstoff[i][j] & 0x0000000F) > 1)
										|| (raeuberselected == 2 && (rohstoff[i][j] & 0x0000000F) == 1))) {
									sendKoord(3, i, j);
									return true;
								} else {
									if (seeraeuber[0] == i && seeraeuber[1] == j) {
										raeuberselected = 2;
									} else if (raeuber[0] == i
											&& raeuber[1] == j) {
										raeuberselected = 1;
									}
									if (tutorialModus == 2 && phase > 0
											&& serverId == 1) {
										showTutorialDialog(46, 300,
												"feld+" + i + "-" + j);
									}
									setCursor();

								}
							}
						}
					}
					// Chip clicks: phase 18 accepts tiles flagged in possibleChips, where column j
					// holds one bit per row, and phase 19 accepts blocked tiles.
					if ((Math.abs(x - offset[0] - landkor[zoom][i][j][1]
							- zahlOff[zoom][0]) < clickcor[zoom][4] && Math
							.abs(y - offset[1] - landkor[zoom][i][j][0]
									- zahlOff[zoom][1]) < clickcor[zoom][4])) {
						if (phase == 18 && iAmPlaying
								&& (possibleChips[j] >> i & 1) == 1) {
							sendKoord(18, i, j);
							return true;
						}
						if (phase == 19 && iAmPlaying && feldgesperrt[i][j]) {
							sendKoord(19, i, j);
							return true;
						}
					}
				}
			}

			// Corners run over 2 * Zeilen + 2 rows of Spalten + 1. Settlement and city selections
			// are sent in phase 5 or during set-up at aufbaustatus 0, and in phase 4 without the
			// pirate a corner click picks the victim.
			for (int i = 0; i < 2 * Zeilen + 2; i++) { // siedlungen setzen
				for (int j = 0; j < Spalten + 1; j++) {
					if ((Math.abs(x - offset[0] - eckenkor[zoom][i][j][1]) < clickcor[zoom][0] && Math
							.abs(y - offset[1] - eckenkor[zoom][i][j][0]) < clickcor[zoom][1])) {
						if (tobuild > -1
								&& tobuild < 3
								&& (phase == 5 || (phase == 0 && aufbaustatus == 0))
								&& iAmPlaying) {
							sendBau(1, tobuild, i, j);
						}
						if (phase == 4 && iAmPlaying && !setseeraeuber) {
							sendKoord(4, i, j);
						}
						return true;
					}
				}
			}
			for (int i = 0; i < 2 * Zeilen + 1; i++) { // strassen setzen
				for (int j = 0; j < Spalten + 1; j++) {
					for (int k = 0; k < 3; k++) {

						// In phases 101 and 102, a click on an edge sends that edge with a
						// trailing 0 while this seat may still vote, and marks the choice as
						// changed.
						if (x > (offset[0] + kantenkor[zoom][i][j][k][1]
								+ siedlungOff[zoom][14]
								- siedlungOff[zoom][16])
								&& x < (offset[0] + kantenkor[zoom][i][j][k][1]
										+ siedlungOff[zoom][14] + 2 * siedlungOff[zoom][16])
								&& y > (offset[1] + kantenkor[zoom][i][j][k][0]
										+ siedlungOff[zoom][15] - 2 * siedlungOff[zoom][17])
								&& y < (offset[1] + kantenkor[zoom][i][j][k][0]
										+ siedlungOff[zoom][15] + siedlungOff[zoom][17])
								&& (phase == 101 || phase == 102)
								&& iAmId > -1 && abstimmungAktiv[iAmId] && !abstimmungDone[iAmId]) {
							kamelChanged = true;
							sendAction(101,
									new int[] { i, j, k, 0 });
						}
						// Edge hits build streets or ships (types 3 and 4): as a free build in
						// phase 8, or as a normal build in phase 5 or during set-up at
						// aufbaustatus 1. In phase 4 with the pirate, an edge click picks the
						// victim.
						if ((Math.abs(x
								- offset[0]
								- kantenkor[zoom][i][j][k][1]) < clickcor[zoom][2] && Math
								.abs(y - offset[1]
										- kantenkor[zoom][i][j][k][0]) < clickcor[zoom][3])) {
							if (iAmPlaying) {
								if (tobuild > 2 && tobuild < 5) {
									if (phase == 8) {
										sendBau(8, tobuild, i, j, k);
									} else if (phase == 5
											|| (phase == 0 && aufbaustatus == 1)) {
										sendBau(1, tobuild, i, j, k);
									}
								} else if (phase == 4 && iAmPlaying
										&& setseeraeuber) {
									sendKoord(4, i, j, k);
								}

								else if (phase == 5) {
									// Picking up a ship searches the own strassen entries from
									// anzStrassen on for this edge. A match sends action 12,
									// starts the carried image at the mouse and selects 8.
									// Dropping sends action 13 and clears the carried image for
									// clicks above y 610.
									if (move && !movingShip) {
										for (int j1 = 0; j1 < anzStrassen; j1++) {
											if (schiffe
													&& strassen[iAmId][anzStrassen
															+ j1][0] == i
													&& strassen[iAmId][anzStrassen
															+ j1][1] == j
													&& strassen[iAmId][anzStrassen
															+ j1][2] == k) {
												sendKoord(12, i, j, k);
												seX = x;
												seY = y;
												tobuild = 8;
												return true;
											}
										}
										return true;
									} else if (!move && movingShip) {
										sendKoord(13, i, j, k);
										if (seX != -1
												&& e.id == 1) {
											if (y < 610) {
												seX = -1;
												seY = -1;
											}
											master.repaint();
										}
									}
								}
							}

							return true;
						}
					}
				}
			}

			if (displayRemove[0] != -1) {
				displayRemove[0] = -1;
			}
		} else {

			return true;
		}
		return true;
	}

	/**
	 * Pans the board while a drag started by mouseDown is active; the offset keeps the grab point
	 * under the mouse, and a carried ship follows it.
	 */
	@Override
	public boolean mouseDrag(Event ev, int x, int y) {
		if ((ceX != 0) && (ev.id != 1)) {
			if (y < feldLimitKor[1]) {
				offset[0] = x - ceX;
				offset[1] = y - ceY;
				if (seX != -1)
					seX = x;
				seY = y;
				master.repaint();
			}
		}
		return true;
	}

	/**
	 * Moves a carried ship with the mouse and shows the bubble of a hovered card slot. It clears
	 * the bubble when no played-card overlay, here or in a panel, is selected.
	 */
	@Override
	public boolean mouseMove(Event ev, int x, int y) {

		if (seX != -1) {
			if (y < feldLimitKor[1]) {
				seX = x;
				seY = y;
				master.repaint();
			}
		}
		if (iAmId > -1) {
			for (int i = 0; i < skSize; i++) {
				if (x > menuXY[2] + 46 + i * 114
						&& x < menuXY[2] + 46 + i * 114 + 110
						&& y > menuXY[3] + 16 - menuXY[13]
						&& y < menuXY[3] + 16 + 90 - menuXY[13]
						&& sk.size() > i + skPointer) {
					calcBubble(3 + i);
					return true;
				}
			}
		}
		int userBub = -1;
		for (int i = 0; i < 3; i++) {
			if (users[i] != null
					&& ((SiedlerBoard.UserDisplay) users[i]).getOverlayClick() > -1)
				userBub = ((SiedlerBoard.UserDisplay) users[i])
						.getOverlayClick();
		}
		if (getOverlayClick() == -1 && userBub == -1) {
			Tools.setBubble(null, 0, 0);
		}
		return true;
	}

	/**
	 * Ends a drag; ceX 0 marks that no drag is in progress.
	 */
	@Override
	public boolean mouseUp(Event ev, int x, int y) {
		if ((ceX != 0) && (ev.id != 1)) {

			int i;
			i = feldLimitKor[1];
			ceX = 0;
			ceY = 0;
			master.repaint();
		}

		return true;
	}

	/**
	 * was is 3 plus the card slot. New cards are reduced by 10 to their type before the info text
	 * is looked up.
	 */
	public void calcBubble(int was) {

		int bx = menuXY[2] + 26 + (was - 3) * 114;
		int by = (menuXY[3]) - 10;
		String[] h = { "" };
		if (was >= 3) {
			int art = sk.elementAt(skPointer + was - 3);
			if (art > 9) {
				art -= 10;
			}

			bubble.setAll(bx, by, 150, 90, cardInfoText[art]);
			h = cardInfoText[art];
		}

		Tools.setBubbleText(h[0], bx, by);
	}

	/**
	 * Draws desert riders on blocked tiles whose low 4 bits are above 2, the three wrwueste
	 * counters beside row 1, and a mark on every placed street that lies on a blocked edge. A
	 * street entry with row and column 0 counts as not placed.
	 */
	public void paintWuestenReiter(Graphics backG) {

		backG.setColor(Color.black);
		backG.setFont(statusFont);
		for (int i = 0; i < Zeilen; i++) { // prints the wuestenreiter
			for (int j = 0; j < Spalten; j++) {
				if (feldgesperrt[i][j] && (rohstoff[i][j] & 0x0000000F) > 2) {
					backG.drawImage(wuestenreiterImg[zoom][0],
							offset[0] + landkor[zoom][i][j][1]
									+ zahlOff[zoom][22],
							offset[1] + landkor[zoom][i][j][0]
									+ zahlOff[zoom][23], null);
				}
			}
		}
		for (int i = 0; i < 3; i++) {
			if (wrwueste[i] > 0) {
				backG.drawImage(wuestenreiterImg[zoom][0], offset[0]
						+ landkor[zoom][1][4 + i][1] + zahlOff[zoom][24],
						offset[1] + landkor[zoom][1][4 + i][0]
								+ zahlOff[zoom][25], null);
				backG.drawString(
						"" + wrwueste[i],
						offset[0] + landkor[zoom][1][4 + i][1]
								+ zahlOff[zoom][24], offset[1]
								+ landkor[zoom][1][4 + i][0] + zahlOff[zoom][25]);
			}
		}
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < anzStrassen; j++) {
				if ((strassen[i][j][0] != 0 || strassen[i][j][1] != 0)
						&& kantegesperrt[(strassen[i][j][0])][(strassen[i][j][1])][(strassen[i][j][2])]) {
					backG
							.drawImage(
									wuestenreiterImg[zoom][1],
									offset[0]
											+ kantenkor[zoom][(strassen[i][j][0])][(strassen[i][j][1])][(strassen[i][j][2])][1]
											- cor[zoom][strassen[i][j][2]][0]
											+ saebelcor[zoom][strassen[i][j][2]][0],
									offset[1]
											+ kantenkor[zoom][(strassen[i][j][0])][(strassen[i][j][1])][(strassen[i][j][2])][0]
											- cor[zoom][strassen[i][j][2]][1]
											+ saebelcor[zoom][strassen[i][j][2]][1],
									null);
				}
			}
		}
	}

	/**
	 * Draws the treasure symbol at the corner of each slot that is set.
	 */
	public void paintSchatz(Graphics backG) {
		for (int j = 0; j < schatz.length; j++) {
			if (schatz[j][0] > -1 && schatz[j][1] > -1
					&& schatz[j][2] >> 10 > 0) {
				backG.drawImage(multiImg[zoom][0], offset[0]
						+ eckenkor[zoom][schatz[j][0]][schatz[j][1]][1]
						+ zahlOff[zoom][6], offset[1]
						+ eckenkor[zoom][schatz[j][0]][schatz[j][1]][0]
						+ zahlOff[zoom][7], null);
			}
		}
	}

	/**
	 * Draws the bottom menu: background tiles every 60 pixels across the strip, the own label in
	 * the seat colour with a blinking turn marker, and the visible card slots.
	 */
	public void paintMenu(Graphics backG) {
		backG.drawImage(menuImg[0], menuXY[0], menuXY[1], null);
		backG.drawImage(menuImg[0], menuXY[0] + 60, menuXY[1], null);

		for (int w = 0; w < menuXY[6]; w += 60) {
			backG.drawImage(menuImg[0], menuXY[2] + w, menuXY[1], null);
		}
		backG.drawImage(menuImg[1], menuXY[0] + 4, menuXY[1] - 25, null);
		backG.setColor(new Color(0x593D15));
		backG.drawLine(menuXY[2], menuXY[1], menuXY[2], menuXY[1] + 120
				+ menuXY[13]);
		backG.setFont(ImageStore.info14Font);
		// Seated human clients see "Platz" and their seat number counted from 1; otherwise seat
		// 0's name is used.
		String nameStr = (!isKI() && iAmId != -1) ? helpTexte[4] + " "
				+ (iAmId + 1) : spielerName[0];
		int nameId = iAmId == -1 ? 0 : iAmId;
		if (nameId >= 0) {
			int xs = drawSizedBorderdString(backG, farben[nameId], Color.black,
					nameStr, menuXY[0] + 62, menuXY[1] - 3, 100, true);
			if (iAmPlaying && sblink) {
				backG.drawImage(userStatusImg[2], xs - 17, menuXY[1] - 19, 13,
						19, null);
			}
		} else {
			backG.setColor(farben[nameId]);
			backG.drawString(nameStr,
					menuXY[0] + 62 - backG.getFontMetrics().stringWidth(nameStr)
							/ 2, menuXY[1] - 4);
		}

		for (int i = 0; i < skSize; i++) {
			backG.drawImage(menuImg[2], menuXY[2] + skRest + 46 + i * 114,
					menuXY[3] + 16, null);
		}
		// The pointer is pulled back so that no slot is left empty on the right, and reset to 0
		// when there are fewer cards than slots. For example, 4 cards, 3 slots and pointer 2 give
		// pointer 1.
		if (iAmId > -1 && sk.size() > 0) {
			if (skPointer > sk.size() - skSize) {
				skPointer = sk.size() - skSize;
			}
			if (sk.size() < skSize) {
				skPointer = 0;
			}
			backG.setFont(ImageStore.infoFont);
			for (int i = skPointer; i < skPointer + skSize; i++) {
				if (i < sk.size()) {
					int k = sk.elementAt(i);
					if (k > 9) {
						k -= 10;
					}
					backG.setColor(Color.black);
					backG.drawImage(sonderImg[k], menuXY[2] + skRest + 46 + (i - skPointer)
							* 114, menuXY[3] + 16, null);
					backG.drawString(cardName[k], (menuXY[2] + skRest + 99 + (i - skPointer)
							* 114 - backG.getFontMetrics().stringWidth(
							cardName[k])
							/ 2), menuXY[3] + 36);

					if (sk.elementAt(i) > 9 || kartegespielt) {
						backG.setColor(Tools.shadowCol);
						backG.fillRect(menuXY[2] + 46 + skRest + (i - skPointer)
								* 114, menuXY[3] + 16, 110, 90);
					}

				}
			}
		}

	}

	/**
	 * Paints directly, without the background clear that Component.update would do first.
	 */
	@Override
	public void update(Graphics g) {
		paint(g);
	}

	/**
	 * Composes the frame in layers in the master's offscreen graphics, with the board first and
	 * the menu and animations last. Nothing is drawn before the background image exists, and only
	 * the background until init completes. lastPaintTime feeds the repaint pacing in run().
	 */
	@Override
	public void paint(Graphics g) {
		backG = master.getOffScreenGraphics();
		backG.setClip(0, 0, myWidth(), myHeight());
		backG.setColor(backC);
		if (bgImg == null) {
			return;
		}
		backG.drawImage(bgImg, 0, 0, null);

		if (!initialized) {

			return;
		}

		paintPreField(backG);
		paintField(backG);
		paintPostField(backG);

		paintFigs(backG);
		if (hasSchatz())
			paintSchatz(backG);
		if (hasWuestenreiter()) {
			paintWuestenReiter(backG);
		}

		if (hasKamele()) {
			paintKamele(backG);
		}
		paintRaeuber(backG);
		paintMenu(backG);

		if (seX > 0 && iAmPlaying) { // setzt das noch nicht gesetzte Bauwerk
			backG.setColor(Color.black);
			backG.drawImage(bauwerkImg[zoom][20 + iAmId + 8], seX - 20, seY
					- 20, null);
		}

		paintAni(backG);
		if (animation == 1) {
			drawAnim(backG);
		}
		backG.dispose();
		lastPaintTime = System.currentTimeMillis();
	}

	/**
	 * The marker name "karten" followed by a slot number points at the top of that card slot. A
	 * suffix that is not a number falls back to slot 0, or to slot 1 when there is more than one
	 * card.
	 */
	@Override
	public Point getMarker(String name) {

		if (name.startsWith("karten")) {
			int i = 0;
			try {
				if (name.length() > 6) {
					i = Integer.parseInt(name.substring(6));
				}
			} catch (Exception e) {
				i = 0;
				if (sk.size() > 1) {
					i = 1;
				}
			}
			return new Point(menuXY[2] + skRest + 46 + i * 114 + 57, menuXY[3]
					+ 16);
		}
		return super.getMarker(name);
	}

	/**
	 * Reads the end texts from the folder of the client's language code and creates the help tool
	 * once, and only when the text starts with ">".
	 */
	public void initEndText(String file) {

		String txtNat = file
				+ (!Client.nation.equals("de") ? "/" + Client.nation : "/de");
		String[] txt = readFile(txtNat + "/text.txt");
		readFile(txtNat + "/size.txt");
		if (einf == null && txt[0].startsWith(">")) {
			einf = new SpielhilfeTool(txt);
			einf.setPlace(600, 50);
			einf.construct(master);
			einf.setId(450);
			master.to.addTool(einf);
			einf.setActive(true);
		}
		if (einf != null)
			einf.validate();
	}

	/**
	 * Builds all tools for a new game in a fixed order: layout from the screen size, images scaled
	 * per zoom level, trade tool, build buttons, arrows, status bars, panels, dialogs and camel
	 * tools. initialized is set near the end, and only then do the refresh calls fill in real
	 * data; setStatus returns early before that point.
	 */
	@Override
	public void init(String params) {

		int i;
		initialized = false;
		gewinner = -1;
		offset[1] = offset[0] = 0;
		for (i = 0; i < 20; i++) {
			w_ani_cor[i][0] = -320 + i * 5;
			w_ani_cor[i][1] = -480 + i * 10;
		}
		if (myWidth() - 588 - 118 - 90 < 114) {

			skSize = 1;
			skRest = 0;
			chatSize = myWidth() - 118 - 204;
		} else {
			chatSize = 588;
		}

		bauBubbles = new String[] { translate("Siedlung"), translate("Stadt"),
				translate("Strasse"), translate("Schiff"),
				translate("Sonderkarte") };
		int[] menuXYt = new int[] { 0, myHeight() - 118, chatSize + 118,
				myHeight() - 118, 118, 118, myWidth() - chatSize - 118, 118,
				118, myHeight() - 70, 0, 70, 0, 26 };

		menuXY = menuXYt;

		// Card slots are 114 pixels wide after a 90-pixel margin, and skRest centres the leftover
		// space. For example, a strip of 574 pixels gives 4 slots and skRest 14.
		skSize = (menuXY[6] - 90) / 114;
		skRest = ((menuXY[6] - 90) % 114) / 2;

		feldLimitKor = new int[] { 0, menuXY[1] };

		userkor = new int[][] { { 10, 120 }, { myWidth() - 165, 90 },
				{ myWidth() - 165, myHeight() - 230 } };
		baumenu = new int[] { 225, myHeight() - 235 };

		master.to.removeAllTools();
		master.to.addTool(master.buttonBar);
		master.to.addTool(master.chatTool);

		master.buttonBar.disable("zoom");

		master.chatTool.setPlace(menuXY[4], menuXY[1] - 9 - 78, menuXY[2]
				- menuXY[4], 118);
		master.chatTool.setMinimized(true);
		master.chatTool.setMinimizable(true);

		getBaseImg();

		resV = new ResourceViewTool(menuXY[4], menuXY[1] + 28, menuXY[2]
				- menuXY[4], 64, 5, rsKarten);
		resV.setMarkerName("toolRS");
		master.to.addTool(resV);
		resV.setActive(true);

		MediaTracker tracker = new MediaTracker(this);

		String[] sonderKartenNames = { "Siegpunkt.png", "Ritter.png",
				"Monopol.png", "Erfindung.png", "Strassenbau.png", };
		String[] wuestenreiterNames = { "Cow_Wuestenreiter.png", "Cow_brand.png", };
		String[] rohstoffNames = { "frage.png", "holz.png", "lehm.png",
				"wolle.png", "getreide.png", "erz.png", "buch.png",
				"tuch.png", "muenzen.png" };

		rsImg = ImageStore.readImageSet("gegnerHandel",
				"siedlerPicsNeu/rohstoffe/", rohstoffNames);

		String path = "siedlerPicsNeu/karten/";
		sonderImg = ImageStore.readImageSet("sonderKarten", path,
				sonderKartenNames);

		String[] multiNames = { "schatz.png", "COW_Hafen_Symb-Frage.png" };
		path = "multiCatanPics/";
		multiImg[0] = ImageStore.readImageSet("multiCatan", path, multiNames);

		path = "siedlerNeuPics/Wuestenreiter/";
		wuestenreiterImg[0] = ImageStore.readImageSet("wuestenreiter", path,
				wuestenreiterNames);

		// Zoom levels above 0 are scaled from level 0 by zoomFaktoren[0][i] percent and registered
		// with the tracker, so waitForAll below waits for them.
		for (i = 1; i < zoomStufen; i++) {
			try {
				multiImg[i] = new Image[multiImg[0].length];
				for (int j = 0; j < multiImg[i].length; j++) {
					multiImg[i][j] = getScaledInstance(
							multiImg[0][j],
							multiImg[0][j].getWidth(null) * zoomFaktoren[0][i]
									/ 100, multiImg[0][j].getHeight(null)
									* zoomFaktoren[0][i] / 100);
					tracker.addImage(multiImg[i][j], 5);
				}
			} catch (Exception e) {
			}
			try {
				wuestenreiterImg[i] = new Image[wuestenreiterImg[0].length];
				for (int j = 0; j < wuestenreiterImg[i].length; j++) {
					wuestenreiterImg[i][j] = getScaledInstance(
							wuestenreiterImg[0][j], wuestenreiterImg[0][j]
									.getWidth(null)
									* zoomFaktoren[0][i] / 100,
							wuestenreiterImg[0][j].getHeight(null)
									* zoomFaktoren[0][i] / 100);
					tracker.addImage(wuestenreiterImg[i][j], 5);
				}
			} catch (Exception e) {
			}
		}

		String[] Trad = { "tradeBack_neu.gif", "rsabgabe.gif",
				"rswunsch_neu.gif", "rohHolzM.gif", "rohLehmM.gif",
				"rohWolleM.gif", "rohGetreideM.gif", "rohErzM.gif",
				"rohHolzG.gif", "rohLehmG.gif", "rohWolleG.gif",
				"rohGetreideG.gif", "rohErzG.gif", "bank_neu.gif",
				"smallyes_p.gif", "rbox.gif", "frage.gif" };
		trade = ImageStore.readImageSet("siedlerTrade", "siedlerPics/rohstoffe/",
				Trad);

		String[] userTrad = { "Gegnerinfo_M.png", "gegnerHandel.png",
				"dran.gif,G", "hut.gif,G", "bgmhut.gif,G" };
		userStatusImg = ImageStore.readImageSet("userSied", "siedlerPicsNeu/gegner/",
				userTrad);

		scalePics(tracker);

		tracker.checkID(0, true);
		tracker.checkID(1, true);
		tracker.checkID(5, true);
		try {
			tracker.waitForAll();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		setBaseTools();

		// The trade tool and the resource view are linked to each other in both directions.
		trt = new TradeTool(menuXY[4], menuXY[1] - 52 - 175, 5, true, 1);

		trt.setId(12);
		trt.setActive(true);
		trt.setTradeListener(this);
		master.to.addTool(trt);
		trt.setRvt(resV);
		resV.setTt(trt);
		trt.setMarkerName("tausch");
		trt.setCardImgs(rsKarten);

		String[] bauNames = { "siedlung", "stadt", "strasse", "schiff",
				"entw_karte", "schiff-versetzen" };
		bauknopf = new HighButtonTool[bauNames.length];

		bauBubbles = new String[] { translate("Siedlung"), translate("Stadt"),
				translate("Strasse"), translate("Schiff"),
				translate("Entwicklungskarte"), translate("Schiff versetzen") };
		// Build buttons get ids 5 to 10, which buttonPressed maps to building types.
		for (i = 0; i < bauknopf.length; i++) {
			bauknopf[i] = new HighButtonTool(bauNames[i], bauknopfXY[0][i]
					+ baumenu[0], bauknopfXY[1][i] + baumenu[1], bauBubbles[i]);
			try {
				if (bauknopf[i] == null) {
					System.err.println("Komisches null");
				}
				bauknopf[i].setId(5 + i);
				bauknopf[i].setButtonListener(this);
				bauknopf[i].unactivate();
				bauknopf[i].disable();
				bauknopf[i].setMarkerName("bau" + (i + 1));
				master.to.addTool(bauknopf[i]);
				
			} catch (RuntimeException e) {
				e.printStackTrace();
			}

		}

		links = new ButtonTool("pfeil-li", menuXY[2]+8, menuXY[3] + 50);
		links.setId(10);
		links.setButtonListener(this);
		links.activate();
		master.to.addTool(links);

		rechts = new ButtonTool("pfeil-re", myWidth() - 38, menuXY[3] + 50);

		rechts.setId(11);
		rechts.setButtonListener(this);
		rechts.activate();
		master.to.addTool(rechts);
		err("x=" + (menuXY[2] + 280) + " y=" + (menuXY[3] + 50) + " x="+(menuXY[2]+8)+" y="+(menuXY[3] + 50));

		String[][] statNam = {
				{ "holz-gr", "lehm-gr", "wolle-gr", "getreide-gr", "erz-gr",
						"rohstoffe-gr", },
				{ "siegpkt", "ritter", "strasse", "sonderSP",
						"karten", "rohstoffe", } };
		String[][] bubNam = {
				{ translate("Holz"), translate("Lehm"), translate("Wolle"),
						translate("Getreide"), translate("Erz"),
						translate("Anzahl Rohstoffkarten"), },
				{ translate("Siegpunkte"),
						translate("Stärke der Rittermacht"),
						translate("Länge der Handelsstrasse"),
						translate("SonderSiepunkte (Entdeckte Inseln/Karten"),
						translate("Anzahl Sonderkarten"),
						translate("Anzahl Rohstoffkarten"), } };
		if (serverId == 42) {
			hafenOption = true;
		}
		if (hafenOption) {
			statNam[1] = new String[] { "siegpkt", "ritter", "strasse",
					"sonderSP", "karten", "rohstoffe", "hafen" };
			bubNam[1] = new String[] { translate("Siegpunkte"),
					translate("Stärke der Rittermacht"),
					translate("Länge der Handelsstrasse"),
					translate("SonderSiepunkte (Entdeckte Inseln/Karten"),
					translate("Anzahl Sonderkarten"),
					translate("Anzahl Rohstoffkarten"),
					translate("Hafenpunkte") };
		}
		// Two status bars: bar 0, with per-resource counts, is placed 1000 pixels below the
		// screen, and bar 1 runs along the bottom of the own column.
		statusTool = new StatusTool[2][];
		for (int j = 0; j < 2; j++) {
			if (j == 0) {
				statusBar[j] = new StatusBar("statusleiste-gr.png");
				statusBar[j].setCol(61);
				statusBar[j].setRow(28);
			} else
				statusBar[j] = new StatusBar();

			statusTool[j] = new StatusTool[statNam[j].length];
			for (i = 0; i < statNam[j].length; i++) {
				statusTool[j][i] = new StatusTool(statNam[j][i], 0);
				if (j == 0) {
					
					statusTool[j][i].setValFont(ImageStore.norm14Font);
					if (i < 5) {
						statusTool[j][i].setShowZero(false);
						statusTool[j][i].setValOff(0, 9);
						statusTool[j][i].setValOff(1, 8);
					} else {
						statusTool[j][i].setValOff(0, 6);
						statusTool[j][i].setValOff(1, 10);
					}

				} else {
					if (i == 1)
						statusTool[j][i].setMarkerName("statusR");
					if (i == 2)
						statusTool[j][i].setMarkerName("statusLHS");
					if (i == 0)
						statusTool[j][i].setMarkerName("statusSP");
					if (i == 5)
						statusTool[j][i].setMarkerName("statusRS");
					if (i == 4)
						statusTool[j][i].setMarkerName("statusK");
					if (i == 3)
						statusTool[j][i].setMarkerName("statusSSP");

				}
				statusBar[j].append(statusTool[j][i], i, 0);
			}
			master.to.addTool(statusBar[j]);

			for (i = 0; i < bubNam[j].length; i++) {
				statusTool[j][i].setBubbleText(bubNam[j][i]);
			}

			if (j == 1)
				statusBar[j].setPlace(menuXY[0] + menuXY[4], myHeight()
						- menuXY[13], menuXY[2] - menuXY[0] - menuXY[4],
						menuXY[13]);
			else { // ausserhalb des sichtbaren Bereichs
				statusBar[j].setPlace(menuXY[2], myHeight() - menuXY[13]
						+ 1000, menuXY[6], menuXY[13]);
			}
			err("status x=" + (menuXY[0] + menuXY[4]) + " y="
					+ (myHeight() - menuXY[13]) + " w="
					+ (menuXY[2] - menuXY[0] - menuXY[4]) + " h="
					+ (menuXY[13]));

		}

		for (i = 0; i < 4; i++) {
			kiInit[i] = false;
		}
		// The panels made in construct are replaced here by fresh ones with their child tools.
		for (i = 0; i < 3; i++) {
			users[i] = new SiedlerBoard.UserDisplay(i);
			((SiedlerBoard.UserDisplay) users[i]).init();
			master.to.addTool(((SiedlerBoard.UserDisplay) users[i]));
			users[i].setActive(true);
		}

		userBox = new UserHeadTool();
		userBox.setActive(true);
		userBox.setPlace(menuXY[0] + 4 + 11, menuXY[1] - 25 - 87, 87, 87);
		userBox.addUserClickListener(this);
		master.to.addTool(userBox);
		cardPlayed = new OverlayTool();
		cardPlayed.setActive(false);
		cardPlayed.setPlace(menuXY[0] + 4 + 11 - 32, menuXY[1] - 25 - 90, 150,
				90);
		cardPlayed.setOverlayListener(this);
		master.to.addTool(cardPlayed);

		res = new ResourceTool(menuXY[0] + 4, menuXY[1] - 25 - 35, 5, 2, this);
		res.setActive(false);
		master.to.addTool(res);
		res.toFront();

		bubbleRs = new BubbleRSDisplayTool(myWidth() - 350, 340, rsImg,
				sonderImg, cardName);
		bubbleRs.setActive(false);
		master.to.addTool(bubbleRs);

		initWindows(this, 4);

		cardPlayFenster = new TextTool(ImageStore.getImageSet("dialog"), null,
				"Sonderkarte:", "", 260, 190, 270, 200);
		cardPlayFenster.construct(master);

		master.to.addTool(cardPlayFenster);
		cardPlayFenster.setDialogListener(this);
		cardPlayFenster.setHeadLine(translate("Sonderkarte:"));
		cardPlayFenster.setActive(false);
		cardPlayFenster.addTextButton("Spielen", 10);
		cardPlayFenster.addTextButton("Abbrechen", 100);

		info = new TextTool(ImageStore.getImageSet("dialog"), null,
				"Spielverlauf", "", 260, 190, 270, 200);
		info.construct(master);

		info.setId(17);
		info.setDialogListener(this);
		info.setHeadLine(translate("Spielverlauf"));
		info.setActive(false);
		info.setCloseable(false);
		master.to.addTool(info);
		info.addTextButton("OK", 110);

		infoMatrix = new MatrixTool(260, 190, 270, 20, null);
		infoMatrix.construct(master);

		infoMatrix.setDialogListener(this);
		infoMatrix.setHeadLine(translate("Rohstoffe"));
		infoMatrix.setActive(false);
		infoMatrix.setCloseable(false);
		master.to.addTool(infoMatrix);
		infoMatrix.addTextButton("OK", 110);
		stats = new StatsTool();
		stats.construct(master);
		stats.setDialogListener(this);
		stats.setActive(false);
		stats.setCloseable(true);
		master.to.addTool(stats);

		gold = new GoldTool(ImageStore.getImageSet("dialog"), 260, 340, 270, 120);
		gold.construct(master);
		gold.setId(18);
		gold.setDialogListener(this);
		gold.setSiedlerBoard(this);
		gold.setHeadLine(translate("Wähle einen Rohstoff:"));
		gold.setActive(false);
		gold.setCloseable(false);
		master.to.addTool(gold);

		karawane = new KarawanenTool(10, 20, 480, 480);
		karawane.construct(master);
		karawane.setId(19);
		karawane.setDialogListener(this);
		karawane.setSiedlerBoard(this);
		karawane.setHeadLine(translate("Abstimmung"));
		karawane.setActive(false);
		karawane.setCloseable(false);
		karawane.commit = karawane.addTextButton("Bestätigen ", 10);
		karawane.reset = karawane.addTextButton("Zurücksetzen", 100);
		master.to.addTool(karawane);

		karawaneShow = new KarawanenShowTool(10, 300, 145, 170);
		karawaneShow.construct(master);
		karawaneShow.setId(19);
		karawaneShow.setDialogListener(this);
		karawaneShow.setSiedlerBoard(this);
		karawaneShow.setHeadLine(translate("Abstimmung"));
		karawaneShow.setActive(false);
		karawaneShow.setCloseable(false);
		karawaneShow.commit = karawaneShow.addTextButton("Bestätigen ", 10);
		master.to.addTool(karawaneShow);
		karawaneShow.start();
		bubble = new BubbleTool();
		bubble.setId(400);
		bubble.setActive(false);
		master.to.addTool(bubble);
		trt.toFront();
		for (i = 0; i < 6; i++) {
			weg[i] = 0;
		}
		// The trade array starts as the plain own stock, with nothing given or received.
		for (i = 0; i < 5; i++) {
			trt.trade[10 + i] = meinerohstoffe[i];
			trt.trade[5 + i] = 0;
			trt.trade[0 + i] = 0;
		}
		
		setupButtons();
		zoom = 2;
		offset[1] = 300;
		offset[0] = 60;

		setStartCenter();
		setCentered();
		setZoom();
		fillRect();
		start();
		initText("siedlerPics/" + serverId + "/", true);
		if (regeln != null && dispRules) {
			regeln.setActive(true);
			regeln.toFront();
		}
		currentAni[0] = -1;
		verlassen = false;
		initialized = true;
		setUserData();
		setTradeStuff();
		setSonderkarten();
		setupButtons();
		requestSpielTool();
		if (tutorialPack != null) {
			tutorialPack.reset();
		}
		master.buttonBar.getButton("zoom-m").setMarkerName("toolL");
	}

	/**
	 * Own-seat version: removePlayedCards keeps the selected card, and mouseMove keeps its bubble.
	 */
	public void overlayClick(int image) {
		bubbleImage = image;
	}

	public int getOverlayClick() {
		return bubbleImage;
	}
}
