package de.daltatra.client.games.boards;
import de.IntVector;
import de.Settings;
import de.daltatra.client.base.Client;
import de.daltatra.client.base.ClientPanel;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.events.OverlayListener;
import de.daltatra.client.events.TradeListener;
import de.daltatra.client.events.UserClickListener;
import de.daltatra.client.tool.TextTool;

/**
 * in diesem Bretts kommen Handkarten und Handelsgueter dazu
 */
public class StaedteUndRitterBoard extends SiedlerBaseBoard implements ClientPanel, Runnable,

        ButtonListener, TradeListener, DialogListener, UserClickListener, OverlayListener {
	
	
	String[] rsName = new String[8];
	String[] farbe = new String[13];
	
	String[][] stadtausbauText;
	String[][] stadtausbauInfo;
	
	public String[] fortschrittText;
	
	public String[][] cardInfoText;
	
	boolean pipeInfo = false;
	
	IntVector handkarten;
	
	int[] retterPunkte;
	
	boolean ritterBlink = false;
	
	int blinkRitter;
	int blinkAusbau;
	int blinkAusbauPl;
	int ausblinkCount;
	
	public String[] helpTexte;
	
	
	public void setWindow() {
		try {
			System.out.println("               setWindow "+windowP.toString());
			// When no window is showing (-1), the oldest queued phase and its matching Long info
			// are taken. A window that was closed earlier is reopened.
			if (windowPhase == -1 && windowP.size() > 0) {
				windowPhase = windowP.elementAt(0);
				windowInfo = ((Long) windowI.elementAt(0)).longValue();
				windowClosed = false;
			}
                        // TextTool.master is set and the info window is resized before any text is
                        // set. A failure here is only printed, so phase handling still runs.
                        try {
		TextTool.master = Client.master;
                info.setPlace(info.x, info.y, windowKor[2], windowKor[3]);
                } catch (Exception e) {e.printStackTrace();}			
			if (windowPhase == 1000 && !windowClosed && gewinner > -1) {
				
				String[] lines = new String[] { translate("Glückwunsch, \u00A71 hat mit \u00A72 Punkten, davon \u00A73 durch  Siegpunktkarten, gewonnen.\u00b0"
						+ spielerName[gewinner] + "\u00b0" + openpoints[gewinner] + "\u00b0" + retterPunkte[gewinner]) };
				
				String title = translate("Spielende");
				if (teamGame) {
					String nameStr = "";
					// p holds the team total at index 0 and the individual scores at 1 and 2, so
					// it has room for two winners.
					int[] p = new int[3];
					int c = 1;
					for (int s = 0; s < anzMitSpieler; s++) {
						if (sieger[s]) {
							nameStr += " und " + spielerName[s];
							// The loop adds points, while the single-winner text uses openpoints.
							p[0] += points[s];
							p[c++] = points[s];
						}
					}
					if (nameStr.length() > 0) {
						// This cuts the leading " und " (5 characters) added before the first
						// name.
						nameStr = nameStr.substring(5);
					}
					lines = new String[] { translate("Glückwunsch, \u00A71 haben mit \u00A72 Punkten (\u00A73 + \u00A74) gewonnen.\u00b0"
							+ nameStr + "\u00b0" + p[0] + "\u00b0" + p[1] + "\u00b0" + p[2]) };
				}
				
				info.setText(title, lines);
				
				// The OK button uses id 210. The save button (id 10) is offered only outside
				// browser mode, and browser mode sets pipeInfo instead.
				if (Settings.kiMode) {
					info.removeAllTextButtons();
					if (!Settings.browserMode) info.addTextButton("Speichern & Verlassen", 10);
					else pipeInfo = true;
					info.addTextButton("OK", 210);
					
				}
				info.setActive(true);
			}
			
			// Phase windows are built only while the game is running and the current window has
			// not been closed.
			if (!windowClosed && laufendesSpiel) {
				if (windowPhase == 2) {
					int sid = iAmId;
					// Without a seat (iAmId -1), the state of player 0 is used so the arrays are
					// still indexed in range.
					if (iAmId == -1) sid = 0;
					
					// The lines are copied into a new array so that prefixing the player name does
					// not change the shared stadtausbauInfo entry for later windows. Bits 10 and
					// up pick the row, and the low 10 bits hold the player. The title is taken
					// from column 6 of stadtausbauText.
					if (abgeben[sid]) {
						// The allowed limit is 7 + 2 * (3 - materialvorrat[sid][4]). For example,
						// a stored value of 1 gives 7 + 4 = 11.
						String[] lines = new String[] { translate("Der Räuber überfällt Sie, da Sie mehr Rohstoffe als die erlaubten \u00A71 Rohstoffe besitzen. Geben Sie bitte \u00A72 Rohstoffe ab.\u00b0"
								+ (7 + (2 * (3 - materialvorrat[sid][4]))) + "\u00b0" + abgabeanzahl[sid]) };
						
						String title = translate("R\u00e4uberberfall");
						info.setText(title, lines);
						
						info.setActive(true);
					} else {
						closeWindow();
					}
				}
				
				if (windowPhase == 3) {
					int[] sum = new int[anzMitSpieler];
					int max = 0;
					
					for (int i = 0; i < anzMitSpieler; i++) {
						for (int j = 0; j < 8; j++) {
							sum[i] += abgegeben[i][j];
						}
						if (sum[i] > max) {
							max = sum[i];
						}
					}
					
					// Each row holds the name followed by one image per card given. Rows are
					// widened to the largest total, and shorter rows end in null cells.
					Object[][] rows = new Object[anzMitSpieler][max + 1];
					
					for (int i = 0; i < anzMitSpieler; i++) {
						rows[i] = new Object[max + 1];
						rows[i][0] = spielerName[i];
						int c = 1;
						for (int j = 0; j < 8; j++) {
							for (int k = 0; k < abgegeben[i][j]; k++) {
								rows[i][c++] = rsImg[j + 1]; // Image
							}
						}
						for (int k = c; k < rows[i].length; k++) {
							rows[i][k] = null;
						}
					}
					
					infoMatrix.setHeadLine(translate("Rohstoffabgabe"));
					infoMatrix.setMatrix(rows);
					infoMatrix.setActive(true);
				}
				
				if (windowPhase == 24 && windowInfo == 0) {
					if (iAmPlaying) {
						String[] lines = new String[] { translate("Klicken Sie auf den Mitspieler, dem Sie einen Rohstoff klauen wollen.") };
						
						String title = translate("Rohstoff stehlen");
						info.setText(title, lines);
						
						info.setActive(true);
					} else {
						closeWindow();
					}
				}
				
				if (windowPhase == 24 && (windowInfo == 1 || windowInfo == 2)) {
					if (!iAmPlaying) {
						String[] lines = new String[] { translate("Der Räuber wurde von \u00A71 vertrieben.\u00b0" + spielerName[currentPlayer]) };
						String title = translate("Räuber vertrieben");
						if (windowInfo == 2) {
							title = translate("Seeräuber vertrieben");
							lines[0] = translate("Der Seeräuber wurde von \u00A71 vertrieben.\u00b0" + spielerName[currentPlayer]);
						}
						info.setText(title, lines);
						
						info.setActive(true);
					} else {
						closeWindow();
					}
				}
				
				if (windowPhase == 4) {
					if (!iAmPlaying) {
						int t = 0;
						String[] lines = new String[2];
						lines[0] = translate("\u00A71 zieht bei niemandem.\u00b0" + spielerName[currentPlayer]);
						lines[1] = translate("\u00A71 zieht bei niemandem.\u00b0" + spielerName[currentPlayer]);
						
						if (windowInfo > -1) {
							t = 1;
							// The low 10 bits hold the victim. A value of -1 or below means nobody
							// was drawn from.
							lines[1] = translate("\u00A71 zieht bei \u00A72.\u00b0" + spielerName[currentPlayer] + "\u00b0" + spielerName[((int) windowInfo) & 1023]);
						}
						
						String title = translate("Räuber versetzt");
						if (serverId == 8) title = translate("Rohstoff gestohlen");
						info.setText(title, lines[t]);
						
						info.setActive(true);
					} else {
						// The acting player sees the bits above 10 in the resource view instead of
						// a message.
						setResourceView(true, ((int) (windowInfo >> 10)));
						closeWindow();
					}
				}
				
				// Bit layout of windowInfo: bits 0-23 hold eight 3-bit counts given, bits 24-47
				// eight 3-bit counts received, and bits 50-52 and 53-55 hold the two player
				// indexes. Each count is therefore at most 7.
				if (windowPhase == 5 && windowInfo != 0) {
					if (!iAmPlaying && hasAni == 0) {
						String h1 = "", h2 = "";
						String t2 = spielerName[(int) ((windowInfo >> 53) & 7)];
						String t1 = spielerName[(int) ((windowInfo >> 50) & 7)];
						
						// When both player fields are equal, the partner name becomes helpTexte[2]
						// and every received resource is shown as the total given times kurs. For
						// example, giving 2 and 1 makes anz 3, and with a kurs of 4 that reads 12.
						if (((windowInfo >> 50) & 7) == ((windowInfo >> 53) & 7)) {
							int anz = 0;
							t2 = helpTexte[2];
							
							for (int i = 0; i < 8; i++) {
								if (((windowInfo >> (3 * i)) & 7) > 0) {
									h1 += " " + ((windowInfo >> (3 * i)) & 7) + " " + rsName[i];
									anz += ((windowInfo >> (3 * i)) & 7);
								}
							}
							
							for (int i = 0; i < 8; i++) {
								if (((windowInfo >> (24 + (3 * i))) & 7) > 0) {
									h2 += " " + (anz * kurs[currentPlayer][i]) + " " + rsName[i];
								}
							}
						} else {
							for (int i = 0; i < 8; i++) {
								if (((windowInfo >> (3 * i)) & 7) > 0) {
									h1 += " " + ((windowInfo >> (3 * i)) & 7) + " " + rsName[i];
								}
								if (((windowInfo >> (24 + (3 * i))) & 7) > 0) {
									h2 += " " + ((windowInfo >> (24 + (3 * i))) & 7) + " " + rsName[i];
								}
							}
						}
						String[] lines = new String[] { translate("\u00A71 tauscht mit \u00A72 \u00A73 gegen \u00A74.\u00b0" + t1 + "\u00b0" + t2 + "\u00b0" + h2 + "\u00b0"
								+ h1) };
						
						String title = translate("Handel");
						info.setText(title, lines);
						
						info.setActive(true);
					} else {
						closeWindow();
					}
				}
				
				if (windowPhase == 6 && trt != null) {
					
					// Bits 24 and up hold the total taken, and bits 20-22 the resource index.
					// Indexes above 4 are titled as a trade goods monopoly.
					int anz = (int) (windowInfo >> 24);
					if (anz == 0) {
						String was = rsName[(int) ((windowInfo >> 20) & 7)];
						
						String[] lines = new String[] { translate("\u00A71 spielt ein \u00A72 Monopol und erhält nichts.\u00b0"
								+ spielerName[currentPlayer] + "\u00b0" + was) };
						String title = translate("Rohstoff-Monopol");
						if (((windowInfo >> 20) & 7) > 4) title = translate("Handelswaren-Monopol");
						
						info.setText(title, lines);
						
						info.setActive(true);
					} else {
						if (hasAni == 0) {
							
							Object[][] rows = new Object[anzMitSpieler][3];
							
							int row = 0;
							
							for (int i = 0; i < anzMitSpieler; i++) {
								if (i != currentPlayer) {
									rows[row] = new Object[3];
									rows[row][0] = spielerName[i];
									int c = 1;
									// Player i's count starts at bit 4*i and is masked to 3 bits.
									// The current player is skipped, so rows fill from the top
									// without gaps.
									for (int k = 0; k < ((windowInfo >> (4 * i)) & 7); k++) {
										rows[row][c++] = rsImg[((int) ((windowInfo >> 20) & 7)) + 1]; // Image
									}
									for (int k = c; k < rows[row].length; k++) {
										rows[row][k] = null;
									}
									row++;
								}
							}
							
							infoMatrix.setHeadLine(translate("Monopol"));
							infoMatrix.setMatrix(rows);
							infoMatrix.setActive(true);
						} else {
							closeWindow();
						}
					}
				}
				
				if ((windowPhase == 7 || windowPhase == 8) && trt != null) {
					if (hasAni == 0) {
						
						int anz = (int) (windowInfo & 1023);
						
						// Phases 7 and 8 map to rsName[3] and rsName[4] and to fortschrittText[8]
						// and fortschrittText[9]. The amount is in the low 10 bits.
						String was = rsName[windowPhase - 4];
						
						String[] lines = new String[] { translate("\u00A71 spielt \u00A72 und erhält \u00A73 \u00A74.\u00b0" + spielerName[currentPlayer] + "\u00b0"
								+ fortschrittText[windowPhase + 1] + "\u00b0" + anz + "\u00b0" + was) };
						String title = fortschrittText[windowPhase + 1];
						
						info.setText(title, lines);
						
						info.setActive(true);
						
					} else {
						closeWindow();
					}
				}
				
				if (windowPhase == 16) {
					
					int[] sum = new int[anzMitSpieler];
					int max = 0;
					
					for (int i = 0; i < anzMitSpieler; i++) {
						for (int j = 0; j < 5; j++) {
							// Each player uses 15 bits, a 3-bit count for each of the five
							// resources. Player i, resource j sits at bit j*3 + i*15, so player 2,
							// resource 1 starts at bit 33.
							sum[i] += ((windowInfo >> (j * 3 + i * 15)) & 7);
						}
						if (sum[i] > max) {
							max = sum[i];
						}
					}
					
					Object[][] rows = new Object[anzMitSpieler][max + 1];
					
					int row = 0;
					
					for (int i = 0; i < anzMitSpieler; i++) {
						
						rows[row] = new Object[max + 1];
						rows[row][0] = spielerName[i];
						int c = 1;
						for (int j = 0; j < 5; j++) {
							for (int k = 0; k < ((windowInfo >> (j * 3 + i * 15)) & 7); k++) {
								rows[row][c++] = rsImg[j + 1]; // Image
							}
						}
						for (int k = c; k < rows[row].length; k++) {
							rows[row][k] = null;
						}
						row++;
					}
					
					infoMatrix.setHeadLine(translate("Aquädukt,Gold"));
					infoMatrix.setMatrix(rows);
					infoMatrix.setActive(true);
					
				}
				
				if (windowPhase == 19) {
					String[] karTxt = new String[] { "Es konnte keine Mehrheit gefunden werden. Der aktive Spieler darf das Kamel nun einsetzen.",
							"Es konnte keine Mehrheit gefunden werden. Sie dürfen als aktiver Spieler das Kamel einsetzen.", "Der aktive Spieler darf das Kamel nun einsetzen.",
							"Sie dürfen als aktiver Spieler das Kamel einsetzen.", "hat die Abstimmung gewonnen und darf das Kamel nun einsetzen.",
							"Sie haben die Abstimmung gewonnen. Wählen Sie Ihren Ort, an dem Sie das Kamel gerne einsetzen möchten.", "Sie können nicht abstimmen!",
							"Wählen Sie Ihren Ort, an dem Sie das Kamel gerne einsetzen möchten." };
					
					String[] karHead = new String[] { "Patt", "Patt", "Patt", "Patt", "Absolute Mehrheit", "Absolute Mehrheit", "Abstimmung", "Abstimmung" };
					
					// The low 4 bits index karTxt and karHead, which both have 8 entries. Bits
					// 10-12 hold the player plus one, so 0 means no name is prefixed. For example,
					// a value of 3 << 10 | 4 names player 2 with text 4.
					int textIdx = (int) windowInfo & 15;
					
					int playerIdx = (((int) (windowInfo >> 10) & 7) - 1);
					
					String[] lines = new String[1];
					
					lines[0] = translate(karTxt[textIdx]);
					if (playerIdx > -1) lines[0] = spielerName[playerIdx] + " " + lines[0];
					String title = translate(karHead[textIdx]);
					
					info.setText(title, lines);
					
					info.setActive(true);
				}
				
				if (windowPhase == 27) {
					if (!iAmPlaying) {
						String[] lines = new String[] { translate("\u00A71 gründet seine erste Siedlung auf fremdem Gebiet und hat dafür \u00A72 Sondersiegpunkte erhalten.\u00b0"
								+ spielerName[(int) (windowInfo & 1023)] + "\u00b0" + (windowInfo >> 10)) };
						String title = translate("Sondersiegpunkte");
						
						info.setText(title, lines);
						
						info.setActive(true);
					} else {
						closeWindow();
					}
				}
				
				if (windowPhase == 129) {
					String[][] schatzText = new String[][] { { translate("Sie heben einen Schatz,"), translate("der von einem Drachen der Stärke "), translate("verteidigt wurde.") },
							{ translate("Sie versuchten vergebens einen Schatz,"), translate("der von einem Drachen der Stärke "), translate("verteidigt wurde, zu heben.") },
							{ translate(" hob einen Schatz,"), translate("der von einem Drachen der Stärke "), translate("verteidigt wurde.") },
							{ translate(" versuchte vergebens einen Schatz"), translate("zu heben."), "" } };
					
					String[] lines = new String[3];
					
					int variant = 0;
					
					int wIh = 0;
					
					wIh = (int) windowInfo;
					
					// A negative windowInfo marks a failed attempt, and its magnitude is the
					// dragon strength. For example, -5 gives variant 1 and strength 5.
					if (windowInfo < 0) {
						variant = 1;
						wIh *= -1;
						
					}
					
					// Observers get variants 2 and 3, which start with the current player's name.
					// Variant 3 has no strength to append, so the number is added only below
					// variant 3.
					if (!iAmPlaying) variant += 2;
					for (int i = 0; i < 3; i++) {
						lines[i] = schatzText[variant][i];
					}
					if (variant < 3) {
						for (int i = 0; i < 3; i++) {
							if (i == 1) lines[i] += wIh;
						}
					}
					if (variant > 1) {
						for (int i = 0; i < 3; i++) {
							if (i == 0) lines[i] = spielerName[currentPlayer] + lines[i];
						}
					}
					String title = translate("Schatz gehoben");
					// odd variants are the failed attempts
					if ((variant & 1) == 1) title = translate("Schatz nicht gehoben");
					info.setText(title, lines);
					
					info.setActive(true);
				}
				
				if (windowPhase == 17) {
					if (!iAmPlaying) {
						String[] lines = new String[1];
						String he = helpTexte[0];
						
						// A negative windowInfo keeps the text from helpTexte[0]. Otherwise it
						// indexes rsName.
						if (windowInfo > -1) he = rsName[(int) windowInfo] + ".";
						
						lines[0] = translate("\u00A71 entdeckt \u00A72 \u00b0" + spielerName[currentPlayer] + "\u00b0" + he);
						
						String title = translate("Entdeckung");
						info.setText(title, lines);
						
						info.setActive(true);
					} else {
						closeWindow();
					}
				}
				
				if (windowPhase == 106) {
					
					String[] lines = new String[] { translate("\u00A71 nimmt einen Stadtausbau vor.\u00b0" + spielerName[(int) (windowInfo & 1023)]) };
					
					String title = translate("Stadtausbau");
					
					info.setText(title, lines);
					
					info.setActive(true);
					// The upgrade (bits 10 and up) and its player (low 10 bits) are stored for
					// blinking, and the blink counter restarts at 0.
					blinkAusbau = (int) (windowInfo >> 10);
					blinkAusbauPl = (int)(windowInfo & 1023);
					ausblinkCount = 0;
				}
				
				if (windowPhase == 105) {
					
					String[] lines = new String[] { translate("\u00A71 vertauscht 2 Zahlenchips.\u00b0" + spielerName[currentPlayer]) };
					
					String title = translate("Erfinder");
					
					info.setText(title, lines);
					
					info.setActive(true);
				}
				
				if (windowPhase == 102) {
					
					String[] lines = new String[] { translate("Die Barbaren überfallen Catan! Zu den Waffen.") };
					
					String title = translate("Barbarenüberfall");
					
					info.setText(title, lines);
					
					info.setActive(true);
				}
				
				if (windowPhase == 20) {
					
					// x is taken from bits 10-19 and y from bits 20-29. Each player's strength is
					// a 4-bit value from bit 30 + 4*i, so player 1 uses bits 34-37 and a value
					// cannot exceed 15.
					int x = (int) ((windowInfo >> 10) & 1023);
					int y = (int) ((windowInfo >> 20) & 1023);
					
					int allein = (int) ((windowInfo >> 4) & 15);
					
					boolean iAmAbriss = false;
					
					String[] lines = new String[] { translate("Die Barbaren treten mit einer Streitmacht der Stärke \u00A71 gegen \u00A72 Ritter aus Catan an und werden von diesen"
							+ " vernichtend geschlagen. Die Barbaren fliehen.\u00b0" + x + "\u00b0" + y), "", "", "" };
					
					// When bits 4-7 are 0, the players flagged in bits 0-3 each draw a card.
					// Otherwise, the flag in bit 4+i names the single player who gets a point.
					if (allein == 0) {
						int anz = 0;
						String h1 = "";
						for (int i = 0; i < anzMitSpieler; i++) {
							
							if (((windowInfo >> i) & 1) == 1) {
								h1 += " " + spielerName[i];
								
								if (i == iAmId) {
									iAmAbriss = true;
								}
								anz++;
							}
						}
						
						if (anz > 1) {
							lines[1] = translate(" \u00A71 dürfen eine Fortschrittskarte ziehen.\u00b0" + h1);
						} else {
							lines[1] = translate(" \u00A71 darf eine Fortschrittskarte ziehen.\u00b0" + h1);
						}
						
						
					}
					else {
						for (int i = 0; i < anzMitSpieler; i++) {
							
							if (((windowInfo >> (4+i)) & 1) == 1) {
								lines[1] = translate("\u00A71 erhält einen Siegpunkt.\u00b0"+spielerName[i]);
							}
						}
					}
					
					Object[][] rows = new Object[anzMitSpieler + 2][2];
					
					int p = 2;
					
					rows[0] = new Object[2];
					rows[0][0] = translate("Barbarenstärke") + ":";
					rows[0][1] = (windowInfo >> 10) & 1023;
					
					rows[1] = new Object[2];
					rows[1][0] = translate("Ritterstärke Catan") + ":";
					rows[1][1] = (windowInfo >> 20) & 1023;
					
					for (int i = 0; i < anzMitSpieler; i++) {
						
						rows[p] = new Object[2];
						rows[p][0] = translate("Stärkepunkte") + " " + spielerName[i] + ":";
						rows[p][1] = "" + ((windowInfo >> (30 + i * 4)) & 15);
						
						p++;
						
					}
					
					infoMatrix.setHeadLine(translate("Barbaren  besiegt"));
					infoMatrix.setText(lines[0] + lines[1]);
					infoMatrix.setMatrix(rows);
					infoMatrix.setActive(true);
				}
				
				if (windowPhase == 21) {
					
					int c = 0;
					
					int x = (int) ((windowInfo >> 10) & 1023);
					int y = (int) ((windowInfo >> 20) & 1023);
					boolean iAmAbriss = false;
					
					String[] lines = new String[] { translate("Die Barbaren treten mit einer Streitmacht der Stärke \u00A71 gegen \u00A72 Ritter aus Catan an und fegen"
							+ " unsere Verteidigung hinweg. Catan wird geplündert.\u00b0" + x + "\u00b0" + y), "", "", "" };
					
					// Low bits flag the players who lose a city. A value of 0 or less lists
					// nobody.
					if (windowInfo > 0) {
						String h1 = "";
						for (int i = 0; i < anzMitSpieler; i++) {
							
							if (((windowInfo >> i) & 1) == 1) {
								h1 += " " + spielerName[i];
								c++;
								if (i == iAmId) {
									iAmAbriss = true;
								}
							}
						}
						
						lines[1] = translate("\u00A71 müssen eine Stadt abreissen.\u00b0" + h1);
						
						if (c == 1) lines[1] = translate("\u00A71 muss eine Stadt abreissen.\u00b0" + h1);
						
						// The click prompt is added only for an affected player whose
						// materialvorrat[iAmId][1] is below 3.
						if (iAmAbriss && materialvorrat[iAmId][1] < 3) {
							lines[3] = translate("Klicken sie die abzureissende Stadt an.");
						}
						
					}
					
					Object[][] rows = new Object[anzMitSpieler + 2][2];
					
					int p = 2;
					
					rows[0] = new Object[2];
					rows[0][0] = translate("Barbarenstärke") + ":";
					rows[0][1] = (windowInfo >> 10) & 1023;
					
					rows[1] = new Object[2];
					rows[1][0] = translate("Ritterstärke Caten") + ":";
					rows[1][1] = (windowInfo >> 20) & 1023;
					
					for (int i = 0; i < anzMitSpieler; i++) {
						
						rows[p] = new Object[2];
						rows[p][0] = translate("Stärkepunkte") + " " + spielerName[i] + ":";
						rows[p][1] = "" + ((windowInfo >> (30 + i * 4)) & 15);
						p++;
						
					}
					
					infoMatrix.setHeadLine(translate("Barbaren siegen"));
					// lines[2] is never filled, so only the intro, the player list and the
					// optional click prompt are joined.
					infoMatrix.setText(lines[0] + lines[1] + lines[3]);
					infoMatrix.setMatrix(rows);
					infoMatrix.setActive(true);
				}
				
				if (windowPhase == 25) {
					
					String title = translate("Schiff setzen");
					String[] lines = new String[] { translate("Sie müssen das Schiff vor dem Weitergeben einsetzen.") };
					
					info.setText(title, lines);
					
					info.setActive(true);
				}
				
				if (windowPhase == 22) {
					int c = 0;
					int total = 0;
					String title = translate("Fortschrittskarte abgeben");
					String[] lines = new String[] { "", "", "", "" };
					boolean iAmAbriss = false;
					if (windowInfo > 0) {
						String h1 = "";
						for (int i = 0; i < anzMitSpieler; i++) {
							
							if (((windowInfo >> i) & 1) == 1) {
								if (i != currentPlayer) {
									c++;
									h1 += spielerName[i] + ", ";
								}
								total++;
								
								if (i == iAmId) {
									iAmAbriss = true;
								}
							}
						}
						if (c > 0) {
							h1 = h1.substring(0, h1.length() - 2);
							
							lines[0] = translate("\u00A71 müssen eine Fortschrittskarte abgeben.\u00b0" + h1);
							
							if (c == 1) lines[0] = translate("\u00A71 muss eine Fortschrittskarte abgeben.\u00b0" + h1);
						}
						if (iAmAbriss) {
							if (iAmId != currentPlayer) {
								lines[1] = translate("Klicken Sie die Karte an, die Sie abgeben möchten.");
							} else {
								lines[1] = translate("Sie müssen in diesem Zug eine ihrer Fortschrittskarten spielen oder ablegen.");
							}
						}
					}
					// No window is shown when nobody other than the current player has to give a
					// card and this client is not affected.
					if (c <= 0 && !iAmAbriss) closeWindow();
					else {
						info.setText(title, lines);
						info.setActive(true);
						// An affected player who is not on turn and holds more than 4 cards cannot
						// confirm with OK and has to click a card to give away first.
						if (iAmAbriss && iAmId != currentPlayer && handkarten.size() > 4) {
							info.getTextButton("OK").setActive(false);
						}
					}
				}
				
				if (windowPhase == 23) {
					
					if (iAmId != (windowInfo & 15)) {
						String[] lines = new String[] { translate("\u00A71 erhält die \u00A72  Metropole.\u00b0" + spielerName[(int) (windowInfo & 3)] + "\u00b0"
								+ farbe[(int) (windowInfo >> 10)]) };
						String title = translate("Metropole");
						
						info.setText(title, lines);
						
						info.setActive(true);
					} else {
						String[] lines = new String[] { translate("Sie erhalten die \u00A71 Metropole. Wählen Sie die Stadt, die sie zur Metropole aufwerten wollen.\u00b0"
								+ farbe[(int) (windowInfo >> 10)]) };
						String title = translate("Metropole einsetzen");
						
						info.setText(title, lines);
						
						info.setActive(true);
					}
				}
				
				if (windowPhase == 26) {
					boolean ok = true;
					String[] lines = new String[] { translate("Ein Ritter wurde von \u00A71 vertrieben. Er floh auf den einzigen möglichen Platz.\u00b0"
							+ spielerName[(int) (windowInfo & 1023)]) };
					String title = translate("Ritter vertrieben");
					
					// Bit 11 set means the knight was removed. Otherwise, bit 10 clear means the
					// owner must move it. Only the owner gets that prompt, and every other client
					// closes the window.
					if ((int) ((windowInfo >> 11) & 1) == 1) {
						lines = new String[] { translate("Ein Ritter wurde von \u00A71 vertrieben. Da kein Fluchtplatz zur Verfügung stand, wurde er entfernt.\u00b0"
								+ spielerName[(int) (windowInfo & 1023)]) };
						
					} else {
						if (iAmId == (windowInfo & 1023) && ((windowInfo >> 10) & 1) == 0) {
							lines = new String[] { translate("Einer ihrer Ritter wurde vertrieben. Versetzen sie ihn auf einen der möglichen freien Plätze") };
						} else {
							if (iAmId != (windowInfo & 1023) && ((windowInfo >> 10) & 1) == 0) ok = false;
						}
					}
					if (ok) {
						info.setText(title, lines);
						info.setActive(true);
					} else {
						closeWindow();
					}
				}
				
				if (windowPhase == 29) {
					int c = 0;
					int c2 = 0;
					String title = translate("Fortschrittskarte erhalten");
					String[] lines = new String[] { "", "", "", "" };
					if (windowInfo > 0) {
						String h1 = "", h2 = "", h3 = "";
						for (int i = 0; i < anzMitSpieler; i++) {
							if (((windowInfo >> i) & 1) == 1) {
								h1 += spielerName[i] + ", ";
								c++;
								// Bits 0-3 flag players who got a card and bits 4-7 flag those who
								// also score a point. Bits 8-11 choose which card text goes in h3.
								// h3 keeps only the text of the last such player.
								if (((windowInfo >> (4 + i)) & 1) == 1) {
									c2++;
									h2 += spielerName[i] + ", ";
									
									if (((windowInfo >> (8 + i)) & 1) == 0) {
										h3 = translate(" den Buchdruck");
									} else {
										h3 = translate(" die Verfassung");
									}
								}
							}
						}
						if (c > 0) h1 = h1.substring(0, h1.length() - 2);
						if (c2 > 0) h2 = h2.substring(0, h2.length() - 2);
						
						lines[0] = translate("\u00A71 haben eine Fortschrittskarte erhalten.\u00b0" + h1);
						
						if (c == 1) lines[0] = translate("\u00A71 hat eine Fortschrittskarte erhalten.\u00b0" + h1);
						
						if (c2 > 0) {
							lines[1] = translate("\u00A71 erhält einen Siegpunkt durch \u00A72.\u00b0" + h2 + "\u00b0" + h3);
						}
					}
					info.setText(title, lines);
					info.setActive(true);
				}
				
				if (windowPhase == 30 || windowPhase == 46) {
					// windowInfo is the player index itself.
					String[] lines = new String[] { translate("\u00A71 erhält einen Siegpunkt.\u00b0" + spielerName[((int) windowInfo)]) };
					String title = translate("Buchdruck");
					if (windowPhase == 46) title = translate("Verfassung");
					info.setText(title, lines);
					info.setActive(true);
				}
				
				if (windowPhase == 103) {
					// Only the knight index is stored for blinking. No window is shown.
					ritterBlink = true;
					blinkRitter = (int) windowInfo;
					closeWindow();
					
				}
				
				if (windowPhase == 101) {
					String[] lines = new String[stadtausbauInfo[(int) (windowInfo >> 10)].length];
					
					for (int i = 0; i < stadtausbauInfo[(int) (windowInfo >> 10)].length; i++) {
						lines[i] = stadtausbauInfo[(int) (windowInfo >> 10)][i];
					}
					
					lines[0] = spielerName[(int) ((long) (windowInfo & 1023))] + lines[0];
					String title = stadtausbauText[(int) (windowInfo >> 10)][6];
					
					info.setText(title, lines);
					info.setActive(true);
				}
				
				if (windowPhase == 100) {
					
					if (!iAmPlaying) {
						// The first line is the play message, followed by every line of the card's
						// info text.
						String[] lines = new String[1 + cardInfoText[(int) windowInfo].length];
						lines[0] = translate("\u00A71 spielt die Karte \u00A72 aus:\u00b0" + spielerName[currentPlayer] + "\u00b0" + fortschrittText[(int) windowInfo]);
						
						for (int i = 1; i < lines.length; i++) {
							lines[i] = cardInfoText[(int) windowInfo][i - 1];
						}
						String title = translate("Fortschrittskarte");
						
						info.setText(title, lines);
						info.setActive(true);
					} else {
						closeWindow();
					}
				}
				
				if (windowPhase == 42) {
					if (!iAmPlaying) {
						String[] lines = new String[] { translate("\u00A71 setzt den Händler auf \u00A72.\u00b0" + spielerName[currentPlayer] + "\u00b0" + rsName[(int) windowInfo]) };
						String title = translate("Händler");
						
						info.setText(title, lines);
						info.setActive(true);
					} else {
						closeWindow();
					}
				}
				
				if (windowPhase == 43) {
					if (!iAmPlaying) {
						String[] lines = new String[] { translate("\u00A71 setzt die Handelsflotte für \u00A72 ein.\u00b0"
								+ spielerName[currentPlayer] + "\u00b0" + rsName[(int) windowInfo]) };
						String title = translate("Handelsflotte");
						
						info.setText(title, lines);
						info.setActive(true);
					} else {
						closeWindow();
					}
				}
				
				if (windowPhase == 45) {
					if (!iAmPlaying && hasAni == 0) {
						
						String[] lines = new String[] { translate("\u00A71 nimmt sich 2 Rohstoffe von \u00A72.\u00b0" + spielerName[currentPlayer] + "\u00b0"
								+ spielerName[(int) windowInfo]) };
						String title = translate("Handelsmeister");
						
						info.setText(title, lines);
						info.setActive(true);
					} else {
						closeWindow();
					}
				}
				
				if (windowPhase == 47) {
					if (!iAmPlaying) {
						String[] lines = new String[] { translate("\u00A71 spielt den Spion gegen \u00A72.\u00b0" + spielerName[currentPlayer] + "\u00b0"
								+ spielerName[(int) windowInfo]) };
						String title = translate("Spion");
						
						info.setText(title, lines);
						info.setActive(true);
					} else {
						closeWindow();
					}
				}
				
				if (windowPhase == 48) {
					if (hasAni == 0) {
						String title = translate("Bischof");
						String[] lines = new String[] { "", "", "" };
						if (windowInfo > 0) {
							String h1 = "";
							for (int i = 0; i < anzMitSpieler; i++) {
								
								// Only the low 10 bits form the player mask. The acting player
								// sees the bits above 10 in the resource view.
								if ((((windowInfo & 1023) >> i) & 1) == 1) {
									h1 += spielerName[i] + ", ";
								}
							}
							// This removes the trailing ", " left after the last name.
							if (h1.length() > 0) h1 = h1.substring(0, h1.length() - 2);
							lines[1] = h1;
							lines[0] = translate("\u00A71 zieht bei\u00b0" + spielerName[currentPlayer]);
						}
						if (iAmPlaying) {
							setResourceView(true, (int) (windowInfo >> 10));
						}
						info.setText(title, lines);
						info.setActive(true);
					} else {
						closeWindow();
					}
				}
				
				if (windowPhase == 49) {
					
					int c = 0;
					String title = translate("Hochzeit");
					String[] lines = new String[] { "", "", "" };
					if (windowInfo > 0) {
						String h1 = "";
						for (int i = 0; i < anzMitSpieler; i++) {
							
							if (((windowInfo >> i) & 1) == 1) {
								h1 += spielerName[i] + ", ";
								c++;
							}
						}
						
						if (c > 0) h1 = h1.substring(0, h1.length() - 2);
						
						lines[0] = translate("Die Spieler \u00A71 müssen 2 Handkarten an \u00A72 abgeben.\u00b0" + h1 + "\u00b0" + spielerName[currentPlayer]);
						
						if (c == 1) lines[0] = translate("\u00A71 muss 2 Handkarten an \u00A72 abgeben.\u00b0" + h1 + "\u00b0" + spielerName[currentPlayer]);
					}
					info.setText(title, lines);
					info.setActive(true);
				}
				
				if (windowPhase == 52) {
					int c = 0;
					String title = translate("Saboteur");
					String[] lines = new String[] { "", "", "" };
					if (windowInfo > 0) {
						String h1 = "";
						for (int i = 0; i < anzMitSpieler; i++) {
							
							if (((windowInfo >> i) & 1) == 1) {
								h1 += spielerName[i] + ", ";
								c++;
							}
						}
						
						if (c > 0) h1 = h1.substring(0, h1.length() - 2);
						
						lines[0] = translate("Die Spieler \u00A71 müssen die Hälfte ihrer Handkarten abgeben.\u00b0" + h1);
						
						if (c == 1) lines[0] = translate("\u00A71 muss die Hälfte der Handkarten abgeben.\u00b0" + h1);
					}
					info.setText(title, lines);
					info.setActive(true);
				}
				
				if (windowPhase == 53) {
					if (!iAmPlaying) {
						String[] lines = new String[] { translate("\u00A71 spielt den Überläufer gegen \u00A72.\u00b0" + spielerName[currentPlayer] + "\u00b0"
								+ spielerName[(int) windowInfo]) };
						String title = translate("Überläufer");
						if (iAmId == windowInfo) {
							
							lines[0] = translate("\u00A71  spielt den Überläufer gegen Sie. Sie müssen einen Ritter vom Feld nehmen.\u00b0" + spielerName[currentPlayer]);
						}
						info.setText(title, lines);
						info.setActive(true);
					} else {
						closeWindow();
					}
				}
				
				if (windowPhase == 60) {
					// Bits 10 and up hold the player, and the low 10 bits the knight level. The
					// player who removed the knight gets no message.
					if (iAmId != (windowInfo >> 10)) {
						String[] lines = new String[] { translate("\u00A71 nimmt einen Ritter der Stufe \u00A72 vom Feld.\u00b0" + spielerName[(int) (windowInfo >> 10)] + "\u00b0"
								+ (windowInfo & 1023)) };
						String title = translate("Überläufer");
						info.setText(title, lines);
						info.setActive(true);
					} else {
						closeWindow();
					}
				}
				
				if (windowPhase == 55) {
					
					int was = (int) (windowInfo & 1023);
					int wem = (int) ((windowInfo >> 10) & 1023);
					// Bits 0-9 hold the resource, bits 10-19 the target player, and a value of 1
					// in bits 20-29 adds the second line.
					String[] lines = new String[] { translate("\u00A71 bietet \u00A72 einen Rohstoff.\u00b0" + spielerName[currentPlayer] + "\u00b0" + spielerName[wem]), "" };
					
					if (iAmId == wem) {
						lines[0] = translate("\u00A71 bietet \u00A72 für eine Handelsware.\u00b0" + spielerName[currentPlayer] + "\u00b0" + rsName[was]);
					}
					
					if (((windowInfo >> 20) & 1023) == 1) {
						lines[1] = translate("Aber \u00A71 besitzt keine Handelsware.\u00b0" + spielerName[wem]);
					}
					
					String title = translate("Handelshafen");
					info.setText(title, lines);
					info.setActive(true);
					
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This runs in its own try so the window is validated and raised and the repaint still
		// happens even when building a phase failed above.
		try {
			info.validate();
			info.toFront();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		master.repaint();
		// This is set on every call, including when the phase closed its window.
		windowStillOpen = true;
	}
	
}
