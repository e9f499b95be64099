/*
 * Client board for a tile-laying desert game: getData unpacks server state into fields such as
 * mapDat, spDat and phase, paint and postpaint draw the 11 by 11 map with camels, stones and the
 * own tile and stone rows, and the mouse handlers turn clicks into numbered actions sent by
 * sendAction. Every map field is one int in the layout documented on Tile.setInt, and drawTile,
 * onTheTile and Mapchecker all decode it the same way. Mapchecker mirrors the map and traces
 * connected oasis edges to list their stones and goods for a hover popup. init must run first: it
 * loads images, creates tools and panels, and starts the animation thread.
 */
package de.daltatra.client.games.boards;

import de.Data;
import de.IntVector;
import de.daltatra.client.base.COWPreferences;
import de.daltatra.client.base.Client;
import de.daltatra.client.base.ClientPanel;
import de.daltatra.client.base.TranslateObject;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.games.tools.WuestensohnEndwertungTool;
import de.daltatra.client.games.tools.WuestensohnGeruechteOkTool;
import de.daltatra.client.games.tools.WuestensohnGeruechteTool;
import de.daltatra.client.games.tools.WuestensohnKlickTool;
import de.daltatra.client.games.tools.WuestensohnUserPopTool;
import de.daltatra.client.games.tools.WuestensohnWertungTool;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.tool.BubbleTool;
import de.daltatra.client.tool.ButtonTool;
import de.daltatra.client.tool.InfoTool;
import de.daltatra.client.tool.SettingsTool;
import de.daltatra.client.tool.StatusTool;
import de.daltatra.client.tool.TextButtonTool;
import de.daltatra.client.tool.TextTool;
import de.daltatra.client.tool.Tools;
import de.daltatra.client.tool.UserHeadTool;
import de.daltatra.client.util.ImageStore;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.util.Properties;
import java.util.Vector;

/**
 * Spielbrett für 'Wüstensohn'.
 */
public class WuestensohnBoard extends BaseGameBoard implements ClientPanel, Runnable, ButtonListener, DialogListener {
	private static final long serialVersionUID = 6337592059139421016L;

	/**
	 * Creates three opponent panels and lays out the menu, panel corners and board start from the
	 * current panel size. changedSettings and init repeat the same arithmetic, so all three must
	 * stay in step. Example: a 1024 by 768 panel gives feldstart (176 + 112, 10 + 84) = (288, 94).
	 */
	@Override
	public void construct(Client master) {
		
		this.master = master;
		users = new UserDisplay[3];
		for (int i = 0; i < 3; i++)
			users[i] = new UserDisplay(i);
		
		// menuXY[1] is the top of the bottom menu, 92 px above the panel bottom. The chat tool is
		// placed from menuXY[4] and is menuXY[2] - menuXY[4] - 20 px wide.
		menuXY = new int[] { 0, myHeight() - 92, myWidth() - 320, myHeight() - 92, 132, 64, 266, 92, 118, myHeight() - 52 };
		userkor = new int[][] { { 2, 120 }, { myWidth() - 160, 120 }, { myWidth() - 160, myHeight() - 286 }, { 87, myHeight() - 263 } };
		feldstart[0] = 176 + (myWidth() - 800) / 2;
		feldstart[1] = 10 + (myHeight() - 600) / 2;
		this.setTutorialDialogs(112, modusFlags, modusHead, modusText);
	}

	TranslateObject language = new TranslateObject(this);

	/**
	 * Translates through this board's TranslateObject. warenNamen calls this while fields are
	 * being initialised, so language has to be declared above warenNamen or it would still be
	 * null.
	 */
	public String t(String u) {
		return language.t(u);
	}

	
	/** Ist das Spiel durchgespielt */
	boolean spielBeendet = false;
	
	/**
	 * Flag table of 43 entries handed to setTutorialDialogs together with the heading and text
	 * arrays; only entry 18 is set to 1.
	 */
	static int[] modusFlags = new int[43];
	static {
		modusFlags[18] = 1;
	}
	
	/**
	 * Headings paired by position with modusText: entry k of one belongs to entry k of the other,
	 * so both arrays must gain or lose entries at the same index.
	 */
	static String[] modusHead = { "Kamel ziehen", "Einflussstein absetzen",
		"Oasenwertung", "Gerüchte", "Kärtchen passt nicht",
		"Gegnerische Auslage", "Gegner stiehlt Kärtchen", "Entdecken",
		"toolB1|Kärtchen anlegen", "Wüstenkärtchen", "Oasenwertung",
		"Oasenwertung", "Turban", "Kamel", "Entdecken nicht möglich",
		"Einflussstein zurücknehmen", "Gerüchteplättchen",
		"Karawane voll", "Letzte Runde", "Tipp: Kamele", "Tipp: Wasser",
		"Tipp: Gerüchte", "Einflussstein absetzen", "Gerücht zuordnen" };
	
	static String[] modusText = {
			"Klicken Sie auf eine Kreuzung, von der aus Sie mit Ihrem Kamel die Wüste erkunden möchten. Grüne Felder können Sie kostenlos erreichen. " +
			"Gelbe Felder kosten Sie ein 1 Wasser, da Sie mit Ihrer Karawane über mehr als eine weiße Verbindungslinien ziehen müssen.",
			"Sie dürfen einen Ihrer Einflusssteine auf dem entdeckten Oasenteil absetzen. " +
			"Klicken Sie auf einen Ihrer 4 Einflusssteine unten in Ihrer Statusleiste.",
			"Eine Oase wurde entdeckt und Sie waren daran beteiligt. Bedenken Sie bitte, dass der Spieler mit dem höchsten Machtstein ein Wasser zahlen muss. " +
			"Die Spieler dürfen nun in der Reihenfolge der Machtsteine Waren aussuchen. Der weiße Rahmen zeigt an, welcher Spieler grade dran ist. " +
			"Sobald Ihre Farbe an der Reihe ist, klicken Sie auf die gewünschte Ware, sofern diese noch verfügbar ist.",
			"Sie haben ein Gerücht (Ohr) gewählt. Klicken Sie auf ein beliebiges Gerüchteplättchen unten rechts.",
			"Das Kärtchen passt nicht. Es wandert zu Ihrer Auslage unterhalb Ihres Charakters. Sie können das Kärtchen in einem " +
			"späteren Zug an einer passenden Stelle anlegen.",
			"Ihr Gegner konnte ein Kärtchen nicht passend anlegen. Das Kärtchen befindet sich nun in der Auslage Ihres Gegners. Sie können " +
			"dieses Kärtchen Ihrem eigenen Zug gegen Abgabe von einem Wasser verwenden, sofern Sie es passend anlegen können.",
			"Ein Mitspieler hat sich ein Kärtchen von Ihrer Auslage genommen. Sie haben als Ersatz das oberste Kärtchen vom Stapel bekommen.",
			"Klicken Sie auf den Stapel mit den Entdeckerkärtchen unten in Ihrer Statusleiste.",
			"Das Kärtchen passt. Ziehen Sie es auf ein grünes Feld, drehen Sie es eventuell und bestätigen Sie die Position durch einen Klick auf den Pfeil.",
			"Sie haben ein reines Wüstenkärtchen gezogen und können es passend anlegen. Ein Wüstenkärtchen erlaubt es Ihnen, sofort nochmals ziehen.",
			"Sie haben eine kleine Oase entdeckt. Ihr Einflussstein und das bzw. die Symbole der Oase erscheinen nun in der Leiste 'Oasenwertung'. Klicken Sie auf ein Symbol.",
			"Eine Oase wurde komplett entdeckt. Alle Symbole und alle Einflusssteine dieser Oase erscheinen nun in der Leiste 'Oasenwertung'. " +
			"Der Spieler, dem der höchste Einflussstein gehört, muss ein Wasser zahlen. Kann er es nicht, darf er mit seinem höchsten Einflussstein kein Symbol auswählen. " +
			"Die Spieler suchen nun in der Reihenfolge ihrer Einflusssteine ein Symbol aus.",
			"Sie hatten bei der Oasenwertung Ihren Einflussstein mit dem Turban eingesetzt. Der nächste Spieler im Uhrzeigersinn erhält nun " +
			"den Turban und besitzt damit den höchsten Einflussstein.",
			"Sie haben ein Kamel gewählt und dürfen 2 Waren mehr transportieren. Die Gesamtzahl der Waren, die Sie transportieren können, " +
			"ist in Ihrer Statusleiste links neben der Abbildung des Kamels angegeben.",
			"Sie dürfen keine Karte vom Stapel ziehen und Sie haben keine passende Karte in Ihrer Auslage. Ziehen Sie möglichst auf eine Kreuzung, " +
			"an die sie ein Kärtchen Ihrer Auslage anlegen können.",
			"Wenn Sie in einem Zug keinen Einflussstein einsetzen können oder möchten, dürfen Sie einen eingesetzten Einflussstein zu Ihrem Vorrat zurückzunehmen. " +
			"Klicken Sie hierzu einfach auf den Einflussstein, den Sie zurücknehmen möchten.",
			"Alle Gerüchteplättchen sind eingesetzt. Sie dürfen jetzt ein Gerüchteplättchen entfernen. " +
			"Klicken Sie hierzu auf ein beliebiges Gerüchteplättchen auf der Gerüchtetafel.",
			"Sie besitzen nun eine Ware mehr als Sie Platz in Ihrer Karawane haben. Wählen Sie die Ware, die Sie abgeben möchten.",
			"Der Stapel ist aufgebraucht. Jeder Spieler ist noch einmal am Zug, dann ist das Spiel zu Ende.",
			"Es gibt im Spiel insgesamt nur 10 Kamele. Für jedes Kamel, das Sie erwerben, dürfen Sie 2 Waren mehr transportieren. Ohne zusätzliche Kamele " +
			"werden Sie daher kaum gewinnen können.",
			"Mit Wasser können Sie gegnerische Karten nutzen, sich einen Bonuszug kaufen und beliebig weit mit Ihrer Karawane ziehen. Wasser " +
			"ist selten, setzen Sie es daher überlegt ein.",
			"Mit den Gerüchteplättchen bestimmen Sie den Preis einer Ware. Zu Beginn des Spiels ist jede Ware 4 Gold Wert. Jeder Ware " +
			"können 2 Gerüchteplättchen zugeordnet werden. Jedes Gerüchteplättchen kann den Preis einer Ware um 1 oder 2 Gold erhöhen oder senken.",
			"Setzen Sie den Stein auf dem rot markierten Kreis ab. Manchmal besteht ein Oasenkärtchen aus zwei voneinander getrennten Oasenteilen. Dann erscheinen " +
			"2 Kreise und Sie müssen sich für einen entscheiden.",
			"Sie sehen eine positive oder negative Zahl. Ordnen Sie das Plättchen einer Ware zu. Hierzu klicken Sie " +
			"auf ein freies Feld neben einer Ware unten rechts. Der Wert der Ware ist nun der Zahl des Plättchens entsprechend gestiegen bzw. gefallen."
	};

	/** Schrittrichtung je Kante */
	static int[] vx = { 0, 1, 0, -1 };
	/**
	 * Together with vx: side 0 steps up, 1 right, 2 down and 3 left. The opposite side is (i + 2)
	 * & 3, which traceOverFromEntrance uses as the entry side of the neighbouring field.
	 */
	static int[] vy = { -1, 0, 1, 0 };

	
	/** Verfolgt zusammenhängende Oasenteile über den Spielplan und sammelt deren Boni und Einflusssteine. */
	class Mapchecker {
		/** Ein Feld des Spielplans */
		class Tile {
			/** Rotation (0-3) */
			int rot;
			
			/** Erreichbarkeit des Feldes.
			 * 0: Nicht ziehbar.
			 * 1: Kann ohne Wasser gezogen werden.
			 * 2: Kann mit Wasser gezogen werden.
			 * 3: Kann nicht gezogen werden, es fehlt ein Wasser.
			 */
			int moveIndx = 0;
			
			boolean traced = false;
			
			/** Teilnummer */
			int tileNr;

			/** Die Teiledefinitionstabelle: Typ, danach Paare aus Bonus und Seite */
			int[][] teilDef = { 
					/* 0 */ {1}, /* 1 */ {1}, /* 2 */ {1}, /* 3 */ {2}, /* 4 */ {2, 1, 0},
					/* 5 */ {2, 1, 0}, /* 6 */ {5, 3, 0, 4, 3}, /* 7 */ {5, 1, 0, 5, 3},
					/* 8 */ {5, 1, 0, 6, 3}, /* 9 */ {5, 3, 0, 5, 3}, /* 10 */ {4, 3, 0, 7, 2},
					/* 11 */ {3, 1, 0}, /* 12 */ {4, 7, 0}, /* 13 */ {7, 4, 0, 2, 1}, 
					/* 14 */ {8, 2, 0}, /* 15 */ {9, 2, 1, 8, 3}, /* 16 */ {9, 6, 1, 8, 3},
					/* 17 */ {1}, /* 18 */ {1}, /* 19 */ {2, 1, 0}, /* 20 */ {2, 1, 0},  
					/* 21 */ {2, 3, 0}, /* 22 */ {2, 3, 0},
					/* 23 */ {5, 2, 0, 4, 3}, /* 24 */ {5, 8, 3}, /* 25 */ {5, 7, 3},
					/* 26 */ {5, 3, 0, 6, 3}, /* 27 */ {4, 5, 0}, /* 28 */ {4, 3, 0}, /* 29 */ {3, 1, 2},
					/* 30 */ {6, 8, 0, 7, 1}, /* 31 */ {6, 6, 0, 5, 1}, /* 32 */ {7, 4, 1},
					/* 33 */ {9, 2, 1, 8, 3}, /* 34 */ {1}, /* 35 */ {1},
					/* 36 */ {2, 1, 0}, /* 37 */ {2}, /* 38 */ {2}, /* 39 */ {2, 3, 0}, 
					/* 40 */ {5, 5, 3}, /* 41 */ {5, 3, 3},
					/* 42 */ {5, 8, 0, 2, 3}, /* 43 */ {5, 8, 0, 6, 3}, /* 44 */ {4, 4, 0}, /* 45 */ {4, 6, 0}, /* 46 */ {3, 1, 2},
					/* 47 */ {6, 4, 0, 7, 1}, /* 48 */ {6, 8, 0, 5, 1}, /* 49 */ {8, 7, 0}, /* 50 */ {9, 2, 1, 3, 3},
					/* 51 */ {1}, /* 52 */ {1},
					/* 53 */ {1}, /* 54 */ {2}, /* 55 */ {2, 1, 0}, /* 56 */ {2, 1, 0},  
					/* 57 */ {2, 3, 0}, /* 58 */ {5, 7, 0}, /* 59 */ {5, 6, 0},
					/* 60 */ {5, 5, 0}, /* 61 */ {5, 6, 0}, /* 62 */ {4, 3, 0}, /* 63 */ {3, 1, 2},
					/* 64 */ {3, 1, 2}, /* 65 */ {6, 4, 0, 7, 1}, /* 66 */ {8, 5, 0},
					/* 67 */ {12, 8, 0, 2, 1, 4, 2}, /* 68 */ {1}, /* 69 */ {1},
					/* 70 */ {2}, /* 71 */ {2}, /* 72 */ {2, 1, 0},  
					/* 73 */ {2, 1, 0}, /* 74 */ {5, 7, 0}, /* 75 */ {5, 5, 0},
					/* 76 */ {5, 4, 0, 3, 3}, /* 77 */ {5, 6, 0, 3, 3}, /* 78 */ {11}, /* 79 */ {4, 5, 0},
					/* 80 */ {3, 1, 2}, /* 81 */ {3}, /* 82 */ {6, 8, 0, 6, 1}, /* 83 */ {7, 2, 1},
					/* 84 */ {9, 4, 1, 7, 3}
			};

			
			/** Aktuelle Wertungspöppel je Seite. -1 = nicht vorhanden, sonst Spieler << 2 | Steinnummer */
			int[] poeppel = new int[4];

			/** Aktuelle Bonusse je Seite. */
			int[] bonus = new int[4];

			/** Zur Wertungsfüllung */
			boolean[] visited = new boolean[4];

			/** 4 Kanten in der Basisdefinition */
			int[] border = new int[4];
			
			/** Verbindungen zwischen den Kanten in der Basisdefinition */
			boolean[][] connect = new boolean[4][4];

			/**
			 * Builds a tile from a teilDef row. The first value selects the edge layout through
			 * base, and each following pair stores a bonus on an unrotated side. Example: row 13
			 * {7, 4, 0, 2, 1} gives type 7 with bonus 4 on side 0 and bonus 2 on side 1.
			 */
			public Tile(int id) {
				base(teilDef[id][0]);
				for (int i = 1; i < teilDef[id].length; i += 2) {
					bonus[teilDef[id][i + 1]] = teilDef[id][i];
				}
			}
			
			/**
			 * Gives a tile of one edge type and rotation, with every bonus left at 0.
			 */
			public Tile(int typ, int rot) {
				base(typ);
				this.setRotation(rot);
			}
			
			public void setRotation(int r) {
				rot = r;
			}

			/**
			 * Sets the oasis edges (border 1) for an edge type, and which of those edges form one
			 * oasis area, all in unrotated sides. Example: type 7 has oasis on edges 0, 1 and 3; 0
			 * and 1 are one area and 3 is separate. Types without a branch here, such as 1, keep
			 * every edge empty. Entries are only ever set and never cleared, so this needs fresh
			 * arrays. connect is set only between bordered edges, so tracing that enters through
			 * an edge without oasis finds nothing.
			 */
			void base(int i) {
				tileNr = i;
				if (i == 2) {
					border[0] = 1;
					connect[0][0] = true;
				}
				if (i == 3) {
					border[0] = 1;
					border[2] = 1;
					connect[0][0] = true;
					connect[2][2] = true;
				}
				if (i == 4) {
					border[0] = 1;
					border[2] = 1;
					connect[0][0] = true;
					connect[0][2] = true;
					connect[2][2] = true;
					connect[2][0] = true;
				}
				if (i == 5) {
					border[0] = 1;
					border[3] = 1;
					connect[0][0] = true;
					connect[0][3] = true;
					connect[3][3] = true;
					connect[3][0] = true;
				}
				if (i == 6) {
					border[0] = 1;
					border[1] = 1;
					border[3] = 1;
					connect[0][0] = true;
					connect[0][1] = true;
					connect[0][3] = true;
					connect[1][0] = true;
					connect[1][1] = true;
					connect[1][3] = true;
					connect[3][0] = true;
					connect[3][1] = true;
					connect[3][3] = true;
				}
				if (i == 7) {
					border[0] = 1;
					border[1] = 1;
					border[3] = 1;
					connect[0][0] = true;
					connect[0][1] = true;
					connect[1][0] = true;
					connect[1][1] = true;
					connect[3][3] = true;
				}
				if (i == 8) {
					border[0] = 1;
					border[1] = 1;
					border[3] = 1;
					connect[0][0] = true;
					connect[0][3] = true;
					connect[1][1] = true;
					connect[3][0] = true;
					connect[3][3] = true;
				}
				if (i == 9) {
					border[0] = 1;
					border[1] = 1;
					border[2] = 1;
					border[3] = 1;
					connect[0][0] = true;
					connect[0][1] = true;
					connect[1][0] = true;
					connect[1][1] = true;
					connect[3][2] = true;
					connect[3][3] = true;
					connect[2][2] = true;
					connect[2][3] = true;
				}
				if (i == 10) {
					border[0] = 1;
					border[1] = 1;
					border[2] = 1;
					border[3] = 1;
					connect[0][0] = true;
					connect[0][1] = true;
					connect[1][0] = true;
					connect[1][1] = true;
					connect[3][3] = true;
					connect[2][2] = true;
				}
				if (i == 11) {
					border[0] = 1;
					border[3] = 1;
					connect[0][0] = true;
					connect[3][3] = true;
				}
				if (i == 12) {
					border[0] = 1;
					border[1] = 1;
					border[2] = 1;
					border[3] = 1;
					connect[0][0] = true;
					connect[0][1] = true;
					connect[0][2] = true;
					connect[0][3] = true;
					connect[1][0] = true;
					connect[1][1] = true;
					connect[1][2] = true;
					connect[1][3] = true;
					connect[2][0] = true;
					connect[2][1] = true;
					connect[2][2] = true;
					connect[2][3] = true;
					connect[3][0] = true;
					connect[3][1] = true;
					connect[3][2] = true;
					connect[3][3] = true;
				}
			}

			/**
			 * Maps a board side to the unrotated side by adding the rotation modulo 4. Example:
			 * with rot 1, board side 0 (top) reads base side 1, and board side 3 reads base side
			 * 0.
			 */
			int getRP(int r) {
				return (r + rot) & 0x3;			
			}
			
			public int getBorder(int i) {
				return border[getRP(i)];
			}
	
			/**
			 * An edge always counts as connected to itself, so a trace also handles the entry
			 * edge. Any other pair is looked up after rotating both sides.
			 */
			public boolean getConnect(int i, int j) {
				if (i == j) return true;
				return connect[getRP(i)][getRP(j)];
			}
	
			/**
			 * Visited flags are indexed by board side directly, while border, connect and bonus go
			 * through getRP. The two views agree as long as rot does not change between clearing
			 * and tracing.
			 */
			public void setVisited(int i) {
				visited[i] = true;
			}
			
			public boolean getVisited(int i) {
				return visited[i];
			}
			
			public void setWertungsstein(int i, int pup) {
				poeppel[i] = pup;
			}
			
			public int getWertungsstein(int i) {
				return poeppel[i];
			}
			
			public int getBonus(int i) {
				return bonus[getRP(i)];
			}
			
			/**
			 * Writes -1 for the bonus on a board side; traceOverFromEntrance calls this only while
			 * clearIt is set.
			 */
			public void removeBonus(int i) {
				bonus[getRP(i)] = -1;
			}
			
			public void clearVisited() {
				for (int i = 0; i < 4; i++)
					visited[i] = false;
			}
			
			/** Decoding:
			 * bits 0-1: rotation
			 * bits 2-5: type
			 * bits 6-7: moving intensity (0, 1, 2 or 3)
			 * bits 8-23: bonuses, 4 bits per side
			 * bits 24-25: player of the stone
			 * bits 26-27: stone number
			 * bits 28-31: side of the stone, 4 or more means none
			 */
			public void setInt(int w) {
				// Rebuilds the edge layout from bits 2-5, then reads rotation and reachability.
				// Example: stone 2 of player 1 on side 3 puts 3 in bits 28-31, 2 in bits 26-27 and
				// 1 in bits 24-25. That gives poeppel[3] = 2 | 1 << 2 = 6, and the other three
				// sides become -1.
				base((w >> 2) & 0xf);
				rot = w & 0x3;			
				moveIndx = (w >> 6) & 0x3;
				int popsPos = (w >> 28) & 0xf;
				// A side value from 4 to 15 means the tile holds no stone, so all four sides are
				// cleared.
				if (popsPos < 4) 
					{
					for (int u = 0; u < 4; u++)
					    if (u != popsPos)
						poeppel[u] = -1;
					poeppel[popsPos] = (w >> 26) & 0x3 | (((w >> 24) & 0x3) << 2);
					} 
				else {
					poeppel[0] = -1;
					poeppel[1] = -1;
					poeppel[2] = -1;
					poeppel[3] = -1;
				}
				
				// Bonuses are kept unrotated, in the side order of their bit fields; drawTile
				// shifts each one by the rotation when drawing.
				for (int i = 0; i < 4; i++)
					bonus[i] = (w >> (8 + i * 4)) & 0xf;			
			}		
			
			
			/**
			 * Packs the tile back into the setInt layout, with bits 24-30 set to 0x7f. setInt then
			 * reads the side field as 7 and records no stone, so a round trip drops any influence
			 * stone.
			 */
			public int getInt() {
				int boni = 0;
				int pops = 0x7f;
				for (int i = 0; i < 4; i++)
					boni |= bonus[i] << (i * 4);
				return (pops << 24) | (boni << 8) | (moveIndx << 6) | (tileNr << 2) | rot;	
			}
		}
		
		/**
		 * Indexed [x][y], while the server array mapDat is row-major with index x + y * 11.
		 */
		Tile[][] plan = new Tile[11][11];
		public void setPlan(int[] mapDat) {
			for (int i = 0; i < 11; i++) 
				for (int j = 0; j < 11; j++) {
					// Each field gets a fresh Tile so its edge arrays start empty before setInt
					// fills them.
					plan[i][j] = new Tile(0);
					plan[i][j].setInt(mapDat[i + j * 11]);
				}
		}	


		/**
		 * Depth-first walk from board side si of field (sx, sy). Each side that is an oasis edge,
		 * is connected to the entry side and is not yet visited has its stone and nonzero bonus
		 * collected. The side is then marked visited, and the walk continues into the neighbour
		 * through that side, entering it at the opposite side. Example: leaving (4, 5) through
		 * side 1 continues at (5, 5) with entry side 3.
		 */
		public void traceOverFromEntrance(int sx, int sy, int si) {			
			Tile s = plan[sx][sy];
			for (int i = 0; i < 4; i++)
				if (s.getBorder(i) == 1 && s.getConnect(si, i) && !s.getVisited(i)) {
					if (clearIt) s.removeBonus(i);
					int we = s.getWertungsstein(i);
					if (we != -1)
						collectedSteine.addElement(we);
					int bo = s.getBonus(i); 
					if (bo != 0)
						collectedBoni.addElement(bo);					
					// Marking before recursing matters, because the neighbour's trace can lead
					// straight back to this side of a closed oasis.
					s.setVisited(i);
					int stepIntoX = sx + vx[i];
					int stepIntoY = sy + vy[i];
					// Steps that leave the 11 by 11 plan are not followed.
					if (stepIntoX >= 0 && stepIntoX < 11 && stepIntoY >= 0 && stepIntoY < 11) {
						if (plan[stepIntoX][stepIntoY] != null) 
							traceOverFromEntrance(stepIntoX, stepIntoY, (i + 2) & 3);
						else
							open = true;										
					}					
				}
		}
		
		/**
		 * When set, tracing also removes the bonuses it passes; doTile always resets it to false
		 * before tracing.
		 */
		boolean clearIt = false;
		/**
		 * Set by tracing when a step reaches a field with no Tile; doTile clears it before each
		 * trace.
		 */
		boolean open = false;
		IntVector collectedSteine, collectedBoni;
		int wertCount = 0;
		int clearCount = 0;
		
		Vector[] wertBoni = new Vector[4];
		Vector[] wertSteine = new Vector[4];
		IntVector[] sendWertBoni = new IntVector[4];
		IntVector[] sendWertSteine = new IntVector[4];
		
		int[] rememberBorderToClear = new int[4];
		
		/**
		 * The null check lets this run before setPlan has filled the plan.
		 */
		public void clearAllvisited() {
			for (int i = 0; i < 11; i++) 
				for (int j = 0; j < 11; j++) {
					if (plan[i][j] != null)
					plan[i][j].clearVisited();
				}			
		}
		
		/**
		 * Returns, for the oasis area reached from one side of a field, its influence stones
		 * followed by its goods bonuses, for the hover popup in postpaint. Stones carry the flag
		 * 0x80, which no 4-bit stone or bonus code can reach. Visited flags are cleared first, so
		 * each call traces anew. A side without an oasis edge returns an empty vector.
		 */
		public IntVector doTile(int x, int y, int side) { 
			clearAllvisited();
			wertCount = 0;
			clearCount = 0;
			for (int i = 0; i < 4; i++) {
				wertBoni[i] = new Vector();
				wertSteine[i] = new Vector();
			}
			int i = side;
			collectedBoni = new IntVector();
			collectedSteine = new IntVector();
			if (!plan[x][y].getVisited(i) && plan[x][y].getBorder(i) == 1) {
				clearIt = false;
				open = false;
				traceOverFromEntrance(x, y, i);
				int f;
				// Steine nach Höhe sortieren
				for (f = 0; f < collectedSteine.size() - 1; f++) {
					for (int g = f + 1; g < collectedSteine.size(); g++) {
						int u = collectedSteine.elementAt(f);
						int t = collectedSteine.elementAt(g);
						int uSize = steinColSize[(u >> 2) & 3][u & 3]; 
						if (spDat[(u >> 2) & 3][15] == 1 && (u & 3) == 3) uSize += 4;
						int tSize = steinColSize[(t >> 2) & 3][t & 3]; 
						if (spDat[(t >> 2) & 3][15] == 1 && (t & 3) == 3) tSize += 4;
						if (uSize > tSize) {
							collectedSteine.setElementAt(t, f);
							collectedSteine.setElementAt(u, g);
						}
					}					
				}
				// Inserting each stone at the front reverses the ascending order, so the popup
				// shows the tallest stone first. With heights 4 and 11 the result starts 11, 4,
				// followed by the bonuses in trace order.
				for (f = 0; f < collectedSteine.size(); f++) 
					collectedBoni.insertElementAt(collectedSteine.elementAt(f) | 0x80, 0);
			}		
			return collectedBoni;
		}
	}
	
	Mapchecker mapc = new Mapchecker();
	
	/**
	 * Seat count; init builds mitsp - 1 opponent panels.
	 */
	final static int mitsp = 4;
	
	/**
	 * Stone heights indexed [player][stone number], used for sorting and for the 'Höhe' bubbles.
	 * Each row rises with the stone number, and rows never share a value.
	 */
	public int[][] steinColSize = { { 4, 5, 9, 16 }, { 2, 7, 11, 14 }, { 3, 6, 10, 15 }, { 1, 8, 12, 13 } };
	
	/**
	 * Names indexed by the 4-bit goods code of a side, where code 0 is empty. The same code c
	 * selects image baseImg[20 + c].
	 */
	String[] warenNamen = { "", t("Wasser"), t("Wasser(2x)"), t("Gerücht"), t("Salz"),
			t("Myrrhe"), t("Weihrauch"), t("Edelstein"), t("Kamel") };


	/**
	 * Panel for one opponent seat: a head picture, six goods counters, a pop-up for a taken tile
	 * or earned goods, and the seat's three display tiles. The local player may click a display
	 * tile to use it for water.
	 */
	class UserDisplay extends BaseGameBoard.UserDisplay {
		StatusTool[] userStats;
		
		/**
		 * Goods code just earned and tile shown in the pop-up, -1 when none. initPic keeps the
		 * pop-up image only while at least one of them is set.
		 */
		int earn = -1;
		int tile = -1;
		
		public WuestensohnUserPopTool userPop = new WuestensohnUserPopTool(0, -2, -68);
		
		public UserDisplay(int n) {
			super();
			nr = n;
		}

		/**
		 * Must run after userkor is set, because the panel is placed at userkor[nr]. The six
		 * counters sit in three columns of two, 48 px apart horizontally and 23 px apart
		 * vertically.
		 */
		public void init(WuestensohnBoard b) {
			userBild = new UserHeadTool();
			userBild.setActive(true);
			userBild.setPlace(58, -87, 87, 87);
			add(userBild);
			
			this.setPlace(userkor[nr][0], userkor[nr][1], 155, 127);

			String[] userStatusNames = { "wasser", "kamel", "salz", "myrrhe", "weihrauch", "edelstein" };
			String[] bubNam = { translate("Wasser"), translate("Kamel"), translate("Salz"), translate("Myrre"),
					translate("Weihrauch"), translate("Edelsteine") };

			userStats = new StatusTool[userStatusNames.length];
			for (int i = 0; i < userStatusNames.length; i++) {
				int px = i / 2; int py = i % 2;
				userStats[i] = new StatusTool(userStatusNames[i], 6 + px * 48, 31 + py * 23);
				this.add(userStats[i]);
				userStats[i].setActive(true);
			}
			for (int i = 0; i < bubNam.length; i++) userStats[i].setBubbleText(bubNam[i]);
						
			userPop = new WuestensohnUserPopTool(nr, -2, -68);
			userPop.setBoard(b);
			this.add(userPop);
			userPop.setPlace(-2, -68);
			this.validate();
		}

		public void initPic() {
			if ((earn > -1 || tile > -1) && userPop.tileD == null)
				userPop.tileD = new BufferedImage(50, 50, BufferedImage.TYPE_4BYTE_ABGR);
			if (earn == -1 && tile == -1 && userPop.tileD != null)
				userPop.tileD = null;
		}
		
		long lastEarn = 0;
		
		/**
		 * A clear request (-1) within 3 seconds of the last change is ignored, so newly earned
		 * goods stay visible. Otherwise earn is updated, and for a real code the good's image is
		 * painted into the 50 by 50 pop-up that initPic has just ensured.
		 */
		public void setEarn(int i) {
			if (i == -1 && lastEarn > System.currentTimeMillis() - 3000) return;
			earn = i;
			lastEarn = System.currentTimeMillis();
			initPic();
			if (i == -1) return;
			Graphics gf = userPop.tileD.getGraphics();
			// Goods code c maps to baseImg[21 + c - 1], which is the same image as baseImg[20 + c]
			// in drawTile.
			gf.drawImage(baseImg[21 + i - 1], 5, 5, null);
			gf.setColor(Color.black);
			gf.drawRect(5, 5, 39, 39);
			userPop.validate();
		}
		
		public void setPop(int nr) {
			userPop.nr = nr;
			userPop.validate();
		}
		
		/**
		 * Draws a full tile into the pop-up by setting the shared bWi to 50 for the call. It is
		 * restored afterwards because board painting and hit tests depend on it.
		 */
		public void setTile(int nr) {
			tile = nr;
			initPic();
			if (nr == -1) return;
			int oBW = bWi;
			bWi = 50;
			Graphics gf = userPop.tileD.getGraphics();
			drawTile(gf, nr, 0, 0, -1, false, false);
			gf.setColor(Color.black);
			gf.drawRect(0, 0, 49, 49);
			bWi = oBW;
			userPop.validate();
		}
		
		public void setStatus() {
			if (!initialized) return;
			for (int i = 0; i < 6; i++) {
				userStats[i].setValue(spielerWerte[spielernr][i]);
				userStats[i].validate();
			}
		}

		@Override
		public void mouseDown(int x, int y) {
			// Rows 77 to 122 hold the three displayed tiles, 49 pixels apart starting at x 7, so x
			// 100 selects slot 1. Only a selectable tile is kept in saveFremdNr and saveFremdSel
			// until the dialog answers in actionDone content 4.
			if (y > 77 && y < 122) {
				int sel = (x - 7) / 49;
				// x >= 7 is checked separately because integer division truncates toward zero: x 3
				// gives (3 - 7) / 49 = 0, which would otherwise select slot 0.
				if (x >= 7 && sel < 3 && waehlbareTeileContains((spielernr << 8) | 1 << sel)) {
					saveFremdNr = spielernr;
					saveFremdSel = sel;
					klickTool.setMode(1, 4);
				}
			}
		}

		/**
		 * Shows the water hint only over a selectable slot. The move is reported as handled in
		 * every case.
		 */
		@Override
		public boolean mouseMove(int x, int y) {
			if (y > 77 && y < 122) {
				int sel = (x - 7) / 49;
				if (sel >= 0 && sel < 3 && waehlbareTeileContains((spielernr << 8) | 1 << sel)) {
					Tools.setBubbleText(t("Dieses Teil kannst Du für ein Wasser einsetzen."), getScreenPos().x + x, getScreenPos().y + y - 20);
					return true;
				}
			}
			return true;
		}
		
		/**
		 * Draws the seat name in its colour and a turn marker while the current seat's blink is
		 * on. The three display tiles are drawn at 45 px with bWi saved and restored. Selectable
		 * tiles are tinted during the off phase of the blink, and only on the local player's turn.
		 */
		@Override
		public void paint(Graphics g) {
			if (!this.getActive()) return;
			g.drawImage(userStatusImg[0], 0, 0, null);
			if (this.spielernr > -1) {				
				g.setFont(ImageStore.info14Font);
				if (spielernr >= 0)
					drawSizedBorderdString(g, farben[spielernr], Color.black, name, 75, 21, 135, true);
				else {
					g.setColor(farben[spielernr]);
					g.drawString(name, 75 - g.getFontMetrics().stringWidth(name) / 2, 21);
				}

				if (spielernr == currentPlayer && sblink) {
					g.drawImage(userStatusImg[1], 60 - g.getFontMetrics().stringWidth(name) / 2, 6, 13, 19, null);
				}
				
				int sBwi = bWi;
				bWi = 45;
				
				for (int i = 0; i < 3; i++) {
					int wTile = spDat[spielernr][8 + i];
					if (wTile > 0) {
						drawTile(g, wTile, 7 + i * 49, 77, -1, false, false);
						if (waehlbareTeileContains((spielernr << 8) | 1 << i) && !sblink && iAmPlaying) {
							g.setColor(new Color(255, 200, 200, 64));
							g.fillRect(7 + i * 49, 77, bWi, bWi);
						}						
					}
				}
				
				bWi = sBwi;
			}
		}
	}

	/**
	 * Zoom step, kept between 4 and 13 by buttonPressed. The field size is bWi = 120 * zoom / 16,
	 * so the default 8 gives 60 px and 13 gives 97 px.
	 */
	int zoom = 8;
	
	final static int[][] felddim = { { 39, 39 }, { 54, 54 } };

	Graphics2D backG;
	volatile Thread thread;

	Font besch = new Font("Helvetica", Font.BOLD, 20);
	Font statusFont = new Font("Helvetica", Font.BOLD, 14);
	Font fortFont = new Font("Helvetica", Font.PLAIN, 14);
	Font normFont = new Font("Helvetica", Font.PLAIN, 12);

	Color[] farben = { new Color(0x4191FF), Color.yellow, Color.red, new Color(255, 0, 255) };

	/**
	 * Top-left corners of the opponent panels; construct, changedSettings and init replace these
	 * with values based on the panel size.
	 */
	int[][] userkor = { { 77, 35 }, { 700, 35 }, { 700, 325 }, { 77, 333 } };
	int[] feldstart = { 176, 10 };
	int[] feldLimitKor = { 0, 610 };
	int[] menuXY;
	Color backC = new Color(0xDABE6A);

	Cursor[] wCursorImg = new Cursor[15];

	ButtonTool links;
	TextButtonTool weiter;
	TextTool info;
	InfoTool aktion;
	BubbleTool bubble;

	WuestensohnKlickTool klickTool = new WuestensohnKlickTool(2, 100);

	WuestensohnWertungTool wertungsTool = new WuestensohnWertungTool(10, 10);

	WuestensohnEndwertungTool endwertungsTool = new WuestensohnEndwertungTool(120, 20);

	WuestensohnGeruechteTool geruechteTool = new WuestensohnGeruechteTool(100, 100);

	WuestensohnGeruechteOkTool geruechteOkTool = new WuestensohnGeruechteOkTool(100, 100);

	/**
	 * Scoring data from the last phase 5 message, handed on to wertungsTool.
	 */
	IntVector[] wertBoni = null, wertSteine = null;

	/** Die Board-Offsets, wenn die Maus draufgezogen wird */
	int ceX = 0, ceY = 0, seX = -1, seY = -1, offset[] = new int[2];

	/**
	 * sblink drives every blinking highlight on the board, the panels and the scoring tool; run
	 * toggles it.
	 */
	boolean blink = true, sblink = true;
	int blinkCount = 0, sblinkCount = 0, sblinkTick = 0;
	int spareCounter0 = 0, spareCounter2 = 0, spareCounter3 = 0, spareCounter4 = 0, spareCounter5 = 0, spareCounter6 = 0, sleeper = 3;

	/**
	 * These flags are shared with the animation thread, hence volatile; quit ends run.
	 */
	volatile boolean quit = false, leaveFlag = false, verlassen = false, paintagain = false, dispRules = false;

	/**
	 * Selectable tiles sent in phase 2. Each entry is seat << 8 with one bit per display slot, or
	 * 255 for the draw pile.
	 */
	IntVector waehlbareTeile = new IntVector();

	String[] spielerName = { "", "", "", "" };
	/**
	 * Six counters per seat, copied from spDat rows, entries 2 to 7.
	 */
	int[][] spielerWerte = new int[4][6];
	
	boolean iAmPlaying = false;

	int anzMitSpieler = 0, round = 0, phase = 0, oldphase = 0, oldcur = 0, currentPlayer = -1;
	boolean laufendesSpiel = false, endwertung = false, endphase = false;

	/**
	 * Pending phase 4 choice: virtualPlaced is the side, virtualTyp the stone, and virtualTaken a
	 * field packed as x | y << 4 for taking a stone back; -1 means unset. pickedTile is the tile
	 * being placed, in map-int layout.
	 */
	int virtualPlaced = -1, virtualTaken = -1, virtualTyp = -1, pickedTile = 0, activTile = 0, pickedPop = -1, possiblePlaces = -1;
	/** An welche Stelle das Teil gelegt wurde */
	int pickedTilePlacedX = -1, pickedTilePlacedY = -1, pickedTileRot = 0;
	int pickedGeruecht;
	int geruechtePlayer, stapelSize;
	int[][] geruechte;
	Image[] feldOrgImg;
	Image[] feldBorderImg;
	BufferedImage[][] feldImg;
	Image[] menuImg;
	Image[] userStatusImg = new Image[4];
	public Image[] baseImg;
	int[] anzHandkarten;
	
	/** Wurde schon initialisiert */
	boolean initialized = false;
	boolean windowClosed = false, windowStillOpen = false, userneu = true;
	int windowPhase = -1;
	long windowInfo = -1;
	IntVector windowP = new IntVector();
	Vector windowI = new Vector();
	int wPhaseF = 0;
	long wInfoF = 0;
	int[] spielDat;
	int[] mapDat;
	public int[][] spDat;
	private StatusTool[] statusTool;
	IntVector soundQueue = new IntVector();
	int fremdPick = -1;
	int earned = 0;
	Cursor boardCursor = wCursorImg[0];
	int soundC = 0;
	int moveSaveX = 0, moveSaveY = 0;
	int saveFremdNr, saveFremdSel;
	TextTool wasserTextTool;
	Point overFeld = new Point(-1, -1);
	String bubbleText = null;
	IntVector colTeile = null;

	/**
	 * Current field size in px. Several methods change it temporarily to draw smaller tiles and
	 * must restore it, because clicks, hotspots and board drawing all divide by it.
	 */
	int bWi;

	/**
	 * Corner anchors per side in a 120-unit tile, used for goods icons: side 0 top-left, 1
	 * top-right, 2 bottom-right, 3 bottom-left.
	 */
	int[] mPos = { 4, 4, 76, 4, 76, 76, 4, 76 };
	/**
	 * Edge anchors per side in a 120-unit tile: side 0 top middle, 1 right, 2 bottom, 3 left. A
	 * stone hotspot is a bWi / 3 square starting at the anchor scaled by bWi / 120.
	 */
	int[] fPos = { 36, 4, 76, 32, 36, 76, 4, 32 };

	/**
	 * True on an 800 px wide panel; the stone and tile rows are then packed tighter.
	 */
	boolean acht = false; 
	
	/** x-Offset, XY Nullpunkt des Spielbretts */
	int feldX = 200;
	int feldY = 50;
	
	/**
	 * Dispatches server messages by type. Type 100 carries the full state as elements read in a
	 * fixed order, with extra elements only in phase 2 and phase 5, so this reader and the sender
	 * must agree on that order. setSpDat runs before any code that reads phase, pickedGeruecht or
	 * geruechtePlayer.
	 */
	@Override
	public void getData(int typ, Data dat) {
		int c = 0;
		// The previous phase and current player are kept before the message overwrites them.
		oldphase = phase;
		oldcur = currentPlayer;
		switch (typ) {
		case 100:
			pdat = (int[][]) dat.v.elementAt(c++);
			spielerName = (String[]) dat.v.elementAt(c++);
			spielDat = (int[]) dat.v.elementAt(c++);
			mapDat = (int[]) dat.v.elementAt(c++);
			mapc.setPlan(mapDat);
			spDat = (int[][]) dat.v.elementAt(c++);
			geruechte = (int[][]) dat.v.elementAt(c++);
			
			setSpDat(spDat, spielDat);	
			
			geruechteTool.setGeruechte(geruechte, pickedGeruecht,
					geruechtePlayer == iAmId && iAmId > -1);
			if (phase == 2) {
				waehlbareTeile = (IntVector) dat.v.elementAt(c++);
				// An empty selectable list on the local player's phase 2 turn opens a klickTool
				// prompt.
				if (waehlbareTeile.size() == 0 && iAmPlaying) klickTool.setMode(2, 9);
			}	else waehlbareTeile.removeAllElements();
			
			// Phase 5 shows the scoring tool, phase 7 keeps it visible but passive, and every
			// other phase hides it.
			if (phase == 5) {
				wertBoni = (IntVector[]) dat.v.elementAt(c++);
				wertSteine = (IntVector[]) dat.v.elementAt(c++);
				int[] wertStatus = (int[]) dat.v.elementAt(c++);
				String[] wertTexte = (String[]) dat.v.elementAt(c++);
				int[] wertStart = (int[]) dat.v.elementAt(c++);
				// turban stays -2 when no seat has spDat entry 15 set.
				int turban = -2;
				for (int i = 0; i < spDat.length; i++)
					if (spDat[i][15] == 1) turban = i;
				wertungsTool.setPassiv(false);
				wertungsTool.setResults(wertTexte, wertBoni,
						wertSteine, wertStatus, iAmId > -1 ? spDat[iAmId] : null, wertStart, turban);
				wertungsTool.setPlace(master.topWidth / 2 - wertungsTool.width / 2, 200);
				wertungsTool.setActive(true);
				if (wertStatus[2] != 0 && wertStatus[3] == 1) klickTool.setMode(0, 5);
			} else if (phase != 7) wertungsTool.setActive(false);
			else wertungsTool.setPassiv(true);
			if (phase == 6 && iAmPlaying) klickTool.setMode(1, 1);
			if (phase == 4 && iAmPlaying) klickTool.setMode(2, 2); else klickTool.clearMode(2);
			if (phase == 2 && iAmPlaying) klickTool.clearMode(8); 
			
			// The rumour owner gets the mode 6 prompt only in phase 7, with no rumour picked and
			// all six rumours placed.
			if (geruechtePlayer == iAmId && iAmId > -1 && pickedGeruecht <= 0 && phase == 7
					&& geruechteTool.countGeruechte() == 6) klickTool.setMode(0, 6);
			else klickTool.clearMode(6);
			
			if (phase == 1 && iAmPlaying) showTutorialDialog(0, 300);
			if (phase == 2 && iAmPlaying) showTutorialDialog(7, 300);
			if (phase == 4 && iAmPlaying) showTutorialDialog(1, 300);
			if (phase == 7 && geruechtePlayer == iAmId && iAmId > -1) showTutorialDialog(3, 300);
			if (phase == 7 && geruechtePlayer == iAmId && iAmId > -1 && pickedGeruecht > 0) 
				showTutorialDialog(23, 300);
			
			setCursor();
			break;
		case 120:
			initText("wuestensohnPics/", true);
			dispRules = (Boolean) dat.v.elementAt(c++);
			if (regeln != null && dispRules) {
				regeln.setActive(true);
				regeln.setModal(true);
				regeln.toFront();
			}			
			gameMode = (Integer) dat.v.elementAt(c++);
			dispRules = false;
			break;
		case 109:
			spielBeendet = true;
			String[] spielerN = (String[]) dat.v.elementAt(c++);
			int[][] ergDat = (int[][]) dat.v.elementAt(c++);
			endwertungsTool.setData(spielerN, ergDat);
			endwertungsTool.setPlace(master.topWidth / 2 - endwertungsTool.width / 2, 200);
			endwertungsTool.setActive(true);
			geruechteTool.setOpen(true);
			break;
		case 200:
			pdat = (int[][]) dat.v.elementAt(c++);
			break;
		case 911:
			int i = (Integer) dat.v.elementAt(0);
			if (einsteigWindow != null) {
				einsteigWindow.setData(i, dat);
				if (einsteigWindow.isOpen()) {
					einsteigWindow.validate();
					einsteigWindow.setActive(true);
				}
			}
			break;
		// Sounds are only queued here; the run loop plays them, at most one per 15 ticks.
		case 111:
			int s = (Integer) dat.v.elementAt(c++);
			soundQueue.addElement(s);
			break;
		case 113:
			int g = (Integer) dat.v.elementAt(c++);
			klickTool.setMode(0, g); 
			break;
		}
		// Sound messages skip the panel refresh.
		if (typ != 998 && typ != 111) 
			setUserData();
		super.getData(typ, dat);
		master.repaint();
	}

	/** Übernimmt die Spieldaten und Spielerwerte, die 
	 * bei jedem Schicken vom Server mitgeschickt werden. */
	public void setSpDat(int[][] dat, int[] spiel) {
		// spiel holds, in order: player count, running flag, phase, current seat, own seat (-1 for
		// a spectator), picked tile, active tile, possible places, picked rumour, rumour owner,
		// pile size, foreign tile and earned goods.
		anzMitSpieler = spiel[0];
		laufendesSpiel = spiel[1] == 1;
		phase = spiel[2];
		currentPlayer = spiel[3];
		iAmId = spiel[4];
		pickedTile = spiel[5];
		activTile = spiel[6];
		possiblePlaces = spiel[7];
		pickedGeruecht = spiel[8];
		geruechtePlayer = spiel[9];
		stapelSize = spiel[10];
		fremdPick = spiel[11];
		earned = spiel[12];
		// iAmPlaying requires a real seat, so a spectator with -1 never counts as playing, even
		// while currentPlayer is also -1.
		iAmPlaying = currentPlayer == iAmId && iAmId > -1;
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 6; j++) {
				spielerWerte[i][j] = dat[i][2 + j];
			}		
		}
	}

	/**
	 * Assigns seats to the three opponent panels relative to the own seat, then pushes name, data,
	 * pop-up tile and earned goods into each. Seat 3 fills spare panels in smaller games and is
	 * switched off because it is not below anzMitSpieler. Example: 4 players with own seat 1 give
	 * panels 2, 3, 0. 3 players with own seat 2 give 0, 1 and the inactive 3.
	 */
	public void setUserData() {
		if (users != null) {
			int sm = iAmId;
			if (sm < 0) sm = 0;
			if (userBox != null)
				userBox.setData(pdat[sm]);
			for (int i = 0; i < 3; i++) {
				if (users[i] != null) {
					int ia = iAmId;int s = -1;
					if (iAmId == -1) ia = 0;
					if (anzMitSpieler == 4) s = (ia + 1 + i) % 4;
					else {
						if (anzMitSpieler == 2) {
							if (i == 0) s = 2;
							else if (i == 1) s = (ia + 1) % 2;
							else if (i == 2) s = 3;
						} else {
							if (i == 0) s = (ia + 1) % 3;
							else if (i == 1) s = (ia + 2) % 3;
							else if (i == 2) s = 3;
						}
					}
					// Only the current seat's panel shows the foreign tile it took.
					if (s == currentPlayer && fremdPick > 0)
						((UserDisplay) users[i]).setTile(fremdPick);
					else ((UserDisplay) users[i]).setTile(-1);
					// earned packs the seat in bits 8 and up and the goods code in the low byte;
					// 0x205 means seat 2 earned code 5.
					int earnedP = earned >> 8;
					int earnedT = earned & 0xff;
					if (earnedT > 0 && earnedP == s)
						((UserDisplay) users[i]).setEarn(earnedT);
					else ((UserDisplay) users[i]).setEarn(-1);
					((UserDisplay) users[i]).setPop(s);
					users[i].setSpieler(s, spielerName[s], pdat[s]);					
					((UserDisplay) users[i]).setStatus();
					if (s < anzMitSpieler) {
						users[i].setActive(true);
						master.chatTool.setBubbler(users[i].name, i == 0 ? users[i].x + 110
								: users[i].x - 10, users[i].y - 60, i == 0 ? 1 : 2, 200);
					} else
						users[i].setActive(false);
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
		}
		setStatus();
	}

	@Override
	public Cursor getCursor() {
		return boardCursor;
	}

	@Override
	public void setCursor(Cursor c) {
		boardCursor = c;
		master.changeCursor(boardCursor);
	}

	/**
	 * Picks the cursor from the phase while the local player moves. The rumour owner's cursor then
	 * overrides it whatever the phase.
	 */
	public void setCursor() {
		setCursor(null);
		if (iAmPlaying) {
			if (phase == 1) setCursor(wCursorImg[0]);
			if (phase == 2) setCursor(wCursorImg[2]);
			if (phase == 4) setCursor(wCursorImg[3]);
		} else setCursor(null);
		
		if (geruechtePlayer == iAmId && iAmId > -1) setCursor(wCursorImg[1]);
	}

	public void setStatus() {
		if (!initialized)
			return;
		int sia = iAmId;
		// A spectator sees seat 0's counters.
		if (sia == -1)
			sia = 0;
		for (int i = 0; i < 6; i++) {
			statusTool[i].setValue(spielerWerte[sia][i]);
		}
		for (int i = 0; i < statusTool.length; i++)
			statusTool[i].validate();
	}

	@Override
	public void sendLeaveHouse() {
		Data dat = master.makeData(999);
		master.sendDataObject(dat);
	}

	@Override
	public synchronized void sendJoinAnswer(int janein) {
		Data dat = master.makeData(911);
		dat.v.addElement(new Integer(janein));
		master.sendDataObject(dat);
	}

	@Override
	public synchronized void sendRemove(int wen) {
		Data dat = master.makeData(912);
		dat.v.addElement(new Integer(wen));
		master.sendDataObject(dat);
	}

	/**
	 * Game moves go out as message 100 with an action code and its parameters: 1 moves the camel,
	 * 2 takes a tile, 3 places a tile, and 4 sets or takes back a stone. actionDone builds action
	 * 6 the same way.
	 */
	public synchronized void sendAction(int act, int[] p) {
		Data dat = master.makeData(100);
		dat.v.addElement(new Integer(act));
		dat.v.addElement(p);
		master.sendDataObject(dat);
	}

	/**
	 * Hier wird signalisiert das der übergebene oder irgendein Button gedrückt
	 * wurde
	 */
	@Override
	public void buttonPressed(BaseTool bt) {
		// Both dialog buttons close the water text, but only 'Wasser abgeben' sends the saved
		// camel move.
		if (bt != null && bt.getName().equals("dl-bottom-Nicht ziehen"))
			master.to.removeTool(wasserTextTool);
		if (bt != null && bt.getName().equals("dl-bottom-Wasser abgeben")) {
			master.to.removeTool(wasserTextTool);
			sendAction(1, new int[] { moveSaveX, moveSaveY });
		}
		if (bt != null) System.err.println("Button: " + bt.getName());
		// Zooming keeps the point five fields into the board fixed: add 5 old fields, change bWi,
		// then subtract 5 new ones. Example: zoom 8 to 9 turns bWi from 60 into 67, so feldX moves
		// by 300 - 335 = -35.
		if (bt != null && bt.getName().equals("zoom")) {
			if (zoom < 13) zoom++;
			feldX += bWi * 5;
			feldY += bWi * 5;
			bWi = 120 * zoom / 16;
			feldX -= bWi * 5;
			feldY -= bWi * 5;
		}
		if (bt != null && bt.getName().equals("zoom-m")) {
			if (zoom > 4) zoom--;
			feldX += bWi * 5;
			feldY += bWi * 5;
			bWi = 120 * zoom / 16;
			feldY -= bWi * 5;
			feldX -= bWi * 5;
		}
		super.buttonPressed(bt);
		master.repaint();
	}

	/**
	 * Recomputes the layout for a new panel size and moves the tools. It uses statusTool and
	 * userBox, so init must have created them first.
	 */
	@Override
	public void changedSettings(Properties settings) {
		if (myWidth() == 800) this.acht = true;
		
		menuXY = new int[] { 0, myHeight() - 92, myWidth() - 320, myHeight() - 92, 132, 64, 266, 92, 118, myHeight() - 52 };
		userkor = new int[][] { { 2, 120 }, { myWidth() - 160, 120 }, { myWidth() - 160, myHeight() - 286 }, { 87, myHeight() - 263 } };
		feldstart[0] = 176 + (myWidth() - 800) / 2;
		feldstart[1] = 10 + (myHeight() - 600) / 2;
		
		master.chatTool.setPlace(menuXY[4], menuXY[1] - 100 + 3, menuXY[2]
				- menuXY[4] - 20, 100);
		master.chatTool.setMinimized(true);
		master.chatTool.setMinimizable(true);
		wertungsTool.setCloseable(false);
		endwertungsTool.setCloseable(false);
		
		klickTool.setPlace(2, myHeight() - 380);
		geruechteTool.setPlace(myWidth() - 350, myHeight() - 80);
		
		for (int i = 0; i < statusTool.length; i++) {
			statusTool[i].setPlace(i % 2 * 50 + 4, myHeight() - 75 + i / 2 * 24);			
		}
		
		userBox.setPlace(menuXY[0] + 4 + 11, menuXY[1] - 25
				- 87, 87, 87);
	}

	/**
	 * Starts the animation thread only if none is stored.
	 */
	public void start() {
		quit = false;
		if (thread == null) {
			thread = new Thread(this);
			thread.setPriority(3);
			thread.start();
		}
	}

	/**
	 * Clearing thread makes the old loop end after its current sleep, because run only continues
	 * while it is the thread stored here.
	 */
	public void stop() {
		quit = true;
		if (thread != null) thread = null;
	}

	/**
	 * Each tick plays at most one queued sound, advances the blink, and repaints when something
	 * changed. It then sleeps 50 * sleeper ms less the repaint time. Ten slow repaints in a row
	 * raise sleeper by one, so a slow machine ticks less often.
	 */
	public void run() {
		int w = 0;
		long deltat = 0, tolong = 0;
		repaint();
		while (!quit && thread == Thread.currentThread()) {
			long t = System.currentTimeMillis();
			deltat = 0;
			
			if (soundQueue.size() > 0 && soundC <= 0) {
				playSound(soundQueue.removeElementAt(0));
				soundC = 15;
			}
			if (soundC > 0) soundC--;
			if (sblinkCount < 16) {
				// The tick counter grows by 1 while the blink is on and by 3 while it is off, so
				// it flips after 7 ticks on and 3 ticks off. At sleeper 3 that is 1050 ms on and
				// 450 ms off.
				if (!sblink) sblinkTick += 3; else sblinkTick += 1;
				if (sblinkTick > 6) {
					sblinkCount++;
					sblink = !sblink;
					if (wertungsTool.getActive()) {
						wertungsTool.sblink = sblink;
						wertungsTool.validate();
					}
					paintagain = true;
					sblinkTick = 0;
				}
				sblinkCount = 0;				
			} else sblink = true;
			
			if (paintagain) {
				master.repaint();
				for (int i = 0; i < 3; i++)
					if (users[i] != null)
						((UserDisplay) users[i]).validate();
				paintagain = false;
				deltat = System.currentTimeMillis() - t;
				if (deltat > 50 * sleeper - 20) {
					tolong++;
					if (tolong == 10) {
						sleeper++;
						tolong = 0;
					}
				} else tolong = 0;
			}
			try {	// Schlafe
				// A repaint longer than the interval makes the duration negative; the exception is
				// caught and the loop goes on at once.
				Thread.sleep(50 * sleeper - deltat);
			} catch (Exception e) {}
		}
	}

	/**
	 * Dragging moves the board by the anchor set in mouseDown, but only while the mouse is above y
	 * 610 (feldLimitKor[1]).
	 */
	@Override
	public boolean mouseDrag(Event ev, int x, int y) {
		if (ceX != 0 && ev.id != 1 && y < feldLimitKor[1]) {
			feldX = x - ceX;
			feldY = y - ceY;
			master.repaint();
		}
		return true;
	}

	/**
	 * Handles answers from klickTool dialogs by content code and selection, sending the matching
	 * action and resetting the prompt. Content 3 confirms a move that costs water. Content 1
	 * answers the extra-turn question with 1 or 0, or -1 for any other choice. Content 2 with
	 * selection 3 sends a stone action with every value -1. Content 4 sends the tile saved by
	 * UserDisplay.mouseDown.
	 */
	public void actionDone(int content, int sel) {
		if (content == 3) {
			if (sel == 1)
				sendAction(1, new int[] { moveSaveX, moveSaveY });
			if (sel == 2)
				klickTool.setMode(0, 0);
		}
		if (content == 1) {
			int zusatzZug = -1;
			if (sel == 1) {
				zusatzZug = 1;
				klickTool.setMode(0, 0);
			}
			if (sel == 2) {
				zusatzZug = 0;
				klickTool.setMode(0, 0);
			}
			Data dat = master.makeData(100);
			dat.v.addElement(new Integer(6));
			dat.v.addElement(new int[] { zusatzZug });
			master.sendDataObject(dat);
		}
		if (content == 2) {
			if (sel == 3) {
				pickedPop = -1;
				virtualPlaced = -1;
				virtualTyp = -1;
				virtualTaken = -1;
				sendAction(4, new int[] { virtualPlaced, virtualTyp, virtualTaken });
			}
		}
		if (content == 4) {
			if (sel == 1) sendAction(2, new int[] { saveFremdNr, saveFremdSel }); 
			klickTool.setMode(0, 0);
		}
		if (content == 10) {
			if (sel == 2) {
				sendAction(2, new int[] { 256, 256 });
			}
			klickTool.setMode(0, 0);
		}
		if (content == 9) {
			if (sel == 3) {
				sendAction(2, new int[] { 256 });
			}
			klickTool.setMode(0, 0);
		}
	}
	
	/**
	 * Events with an id other than 1 only record the drag anchor. Game clicks are read by phase: 1
	 * moves the camel, 2 takes a tile, 3 rotates or places the picked tile, and 4 picks, sets or
	 * takes back an influence stone.
	 */
	@Override
	public boolean mouseDown(Event e, int x, int y) {
		if (e.id != 1) {
			ceX = x - feldX;
			ceY = y - feldY;			
		}
		if (e.id != 1) return true;
		int px = (x - feldX) / bWi;
		int py = (y - feldY) / bWi;
		
		if (phase == 1 && iAmPlaying && px >= 0 && py >= 0 && px < 11 && py < 11) {
			// A field reachable only with water asks first. moveSaveX and moveSaveY hold the
			// target until actionDone or the dialog button sends it.
			if (mapc.plan[px][py] != null && mapc.plan[px][py].moveIndx == 2) {
				klickTool.setMode(1, 3);
				moveSaveX = px;
				moveSaveY = py;
				master.repaint();
			} else sendAction(1, new int[] { px, py });
		}
		if (phase == 2 && iAmPlaying) {
			int[] cl = clickTiles(iAmId, 70, 250, myHeight() - 65, x, y);
			if (cl != null) sendAction(2, cl); 
		}	
		if (phase == 3 && iAmPlaying && px >= 0 && py >= 0 && px < 11 && py < 11) {
			int halfWi = bWi / 2;
			// The left half of a field turns the picked tile a quarter back and the right half
			// places it. Example: rotation 0 becomes 3, and the low two bits of pickedTile follow.
			if (x - feldX - px * bWi < halfWi) // Rotierung klick
				{
				pickedTileRot = ((pickedTileRot + 3) & 3);
				pickedTile = (pickedTile & 0xfffffffc) | pickedTileRot;
				} else sendAction(3, new int[] { px, py, pickedTile & 3 });
		}
		if (phase == 4 && iAmPlaying) {
			// Without a picked stone, a click on the stone row picks one. A click on the board
			// asks to take back the stone on that field, packed as x | y << 4, so (3, 5) gives 83.
			if (pickedPop == -1) { // Wahlphase StartPop
				int nr = clickPops(20, 150, myHeight() - 60, x, y);
				if (nr > -1) {
					showTutorialDialog(22, 300);
					pickedPop = nr;
					virtualPlaced = -1;
					virtualTyp = -1;
					virtualTaken = -1;
				} else if (px >= 0 && py >= 0 && px < 11 && py < 11) {
					virtualTaken = px | py << 4;						
					virtualPlaced = -1;
					virtualTyp = -1;
					
					sendAction(4, new int[] { virtualPlaced, virtualTyp, virtualTaken });
					
					virtualTaken = -1;
					virtualTyp = -1;
					virtualPlaced = -1;
				}
			} else { // Wahlphase
				// With a stone picked, a click on the stone row drops the choice. A click on an
				// allowed side of the active field sends that side and stone, then clears the
				// pending values.
				if (clickInPops(20, 150, myHeight() - 60, x, y)) pickedPop = -1;
				else {
					int onFeld = activeFeldClick(0, 0, x, y);
					if (onFeld > -1) {
						virtualPlaced = onFeld;
						virtualTyp = pickedPop;
						virtualTaken = -1;							
						sendAction(4, new int[] { virtualPlaced, virtualTyp, virtualTaken });
						virtualTaken = -1;
						virtualTyp = -1;
						virtualPlaced = -1;
						pickedPop = -1;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Hovering a side hotspot computes the oasis summary in colTeile for postpaint. Bubble text
	 * then follows: reachability during the own camel move (mode 1), otherwise goods and stone
	 * heights (mode 6). Over the own stone row the bubble shows that stone's height.
	 */
	@Override
	public boolean mouseMove(Event ev, int x, int y) {
		String oldbubbleText = bubbleText; 
		seX = x;
		seY = y;
		if (getBorder(x, y) > -1) {
			Point oFeld = getOverFeld(x, y);
			colTeile = mapc.doTile(oFeld.x, oFeld.y, getBorder(x, y));
			master.repaint();
		} else {
			if (colTeile != null) master.repaint();
			colTeile = null;
		}
		
		if (phase == 1 && iAmPlaying) {
			Point oldOver = overFeld;
			overFeld = getOverFeld(x, y);
			if (getBorder(x, y) > -1) {
				colTeile = mapc.doTile(overFeld.x, overFeld.y, getBorder(x, y));
			}
			if (!overFeld.equals(oldOver)) master.repaint();
			bubbleText = onTheTile(1, overFeld.x, overFeld.y, x, y);
		} else {
			Point overFeld = getOverFeld(x, y);
			bubbleText = onTheTile(6, overFeld.x, overFeld.y, x, y);
		}
		
		int nr = clickPops(20, 150, myHeight() - 60, x, y);
		if (nr > -1) {
			int pl = iAmId > -1 ? iAmId : 0;
			int si = steinColSize[pl][nr];
			if (getPoeppelNumber(pl, nr) >= 37) si += 4;
			bubbleText = t("Höhe: ") + si;
		}
		if (pickedTile > 0 || pickedPop > -1) master.repaint();
		if (bubbleText != null || bubbleText != oldbubbleText) Tools.setBubbleText(bubbleText, x, y - 20);
		return true;
	}

	/** Liefert das Feld des Spielbretts unter x und y */
	public Point getOverFeld(int mx, int my) {
		// Java integer division truncates toward zero, so points less than one field left of or
		// above the board also give 0.
		return new Point((mx - feldX) / bWi, (my - feldY) / bWi);		
	}
	
	/**
	 * Ends a board drag by clearing the anchor.
	 */
	@Override
	public boolean mouseUp(Event ev, int x, int y) {
		if (ceX != 0 && ev.id != 1) {
			ceX = 0;
			ceY = 0;
			master.repaint();
		}
		return true;
	}

	/** Liefert den Bubble-Text für die Mausposition auf dem Feld, oder null */
	public String onTheTile(int bubbleMode, int fx, int fy, int mx, int my) {
		// bubbleMode is a set of bits: 1 gives reachability text, 2 goods names over their corner
		// icons, and 4 the height over a stone. Later matches overwrite earlier ones, so a stone
		// text wins over a goods text.
		int x = feldX + fx * bWi;
		int y = feldY + fy * bWi;
		String toolText = null;
		if (fx >= 0 && fy >= 0 && fx <= 10 && fy <= 10) {
			int nr = mapDat[fy * 11 + fx];
			if (nr == 0) return null;

			int tTyp = (nr >> 2) & 0xf;
			int tMvIndx = (nr >> 6) & 3;
			// poep is bits 24-30: player in its bits 0-1, stone in 2-3 and side in 4-6, with 127
			// meaning no stone. Player 1, stone 2 on side 3 gives 1 | 8 | 48 = 57.
			int poep = (nr >> 24) & 0x7f;

			if ((bubbleMode & 1) == 1 && tMvIndx == 1) toolText = t("Kostenlos erreichbar.");
			if ((bubbleMode & 1) == 1 && tMvIndx == 2) toolText = t("Durch Einsatz von Wasser erreichbar.");
			if ((bubbleMode & 1) == 1 && tMvIndx == 3) {
				toolText = t("Nicht erreichbar - Ihnen fehlt ein Wasser.");
				// A field holding a camel, whose position is spDat entries 0 and 1, is reported as
				// blocked instead.
				for (int i = 0; i < anzMitSpieler; i++)			
					if (fx == spDat[i][0] && fy == spDat[i][1])
						toolText = t("Blockiert - Hier können Sie nicht hinziehen.");
			}
			
			for (int i = 0; i < 4; i++) {
				int boni = (nr >> (8 + 4 * i)) & 0xf;
				// Turns the unrotated side of a bonus into its drawn corner by subtracting the
				// rotation: bonus side 0 with rotation 1 is drawn at corner 3.
				int p = (4 + i - (nr & 3)) & 3;
				if (boni > 0 && new Rectangle(x + mPos[p * 2] * bWi / 120, y + mPos[p * 2 + 1] * bWi / 120, bWi / 3, bWi / 3).contains(mx, my)
						&& (bubbleMode & 2) == 2) toolText = warenNamen[boni];
			}

			{
				int p = (poep >> 4) & 3;
				if (poep < 127 && 
						nr > 0 && new Rectangle(x + fPos[p * 2] * bWi / 120 + bWi / 6 - 17 * bWi / 120,
						y + fPos[p * 2 + 1] * bWi / 120 + bWi / 6 - 26 * bWi / 120, 34 * bWi / 120, 53 * bWi / 120).contains(mx, my) 
						&& (bubbleMode & 4) == 4) {
					int si = steinColSize[poep & 3][(poep >> 2) & 3];
					if (getPoeppelNumber(poep & 3, (poep >> 2) & 3) >= 37) si += 4;
					toolText = t("Höhe: ") + si;
				}
			}
		}
		return toolText;
	}

	/**
	 * Draws one map int at (x, y) scaled to bWi. Parts drawn: the rotated picture, an optional
	 * reachability tint (green free, yellow with water, red out of reach), goods icons at the
	 * corners, in phase 4 red circles on the sides in the possible mask with a preview of the
	 * chosen stone, and optionally the placed stone. Nothing is drawn until the tile images exist;
	 * an int of 0 draws no picture.
	 */
	public void drawTile(Graphics g, int nr, int x, int y, int possible, boolean drawPoeppel, boolean drawColor) {
		int tTyp = (nr >> 2) & 0xf;
		int tMvIndx = (nr >> 6) & 3;
		int poep = (nr >> 24) & 0x7f;
		if (feldImg != null && feldImg[tTyp][nr & 3] != null) { 
			if (nr > 0) {
				g.drawImage(feldImg[tTyp][nr & 3], x, y, bWi, bWi, null);
			}
			Color co = new Color(255, 255, 255, 64);
			if (tMvIndx == 1) co = new Color(0, 255, 0, 64);
			if (tMvIndx == 2) co = new Color(255, 255, 0, 64);
			if (tMvIndx == 3) co = new Color(255, 0, 0, 64);
			if (tMvIndx > 0 && drawColor) {
				g.setColor(co);
				g.fillRect(x, y, bWi, bWi);
			}
			for (int i = 0; i < 4; i++) {
				int boni = (nr >> (8 + 4 * i)) & 0xf;
				int p = (4 + i - (nr & 3)) & 3;
				// For types 7 and 8, some bonus sides are drawn one corner further on.
				if (tTyp == 7 && (i == 1 || i == 0)) p = (p + 1) & 3;
				if (tTyp == 8 && i == 1) p = (p + 1) & 3;
				if (boni > 0) g.drawImage(baseImg[20 + boni], x + mPos[p * 2] * bWi / 120, y + mPos[p * 2 + 1] * bWi / 120, bWi / 3, bWi / 3, null); 
				if (possible > -1 && ((possible >> i) & 1) == 1 && phase == 4 && iAmPlaying) {
					int ip = i & 3;
					g.setColor(new Color(255, 0, 0, 128));
					g.fillOval(x + fPos[ip * 2] * bWi / 120, y + fPos[ip * 2 + 1] * bWi / 120, bWi / 3, bWi / 3);
					g.setColor(new Color(255, 255, 255));
					g.drawOval(x + fPos[ip * 2] * bWi / 120, y + fPos[ip * 2 + 1] * bWi / 120, bWi / 3, bWi / 3);
					if (virtualPlaced == ip)
						g.drawImage(baseImg[getPoeppelNumber(iAmId, virtualTyp)], x + fPos[ip * 2] * bWi / 120 + bWi / 6 - 17 * bWi / 120,
								y + fPos[ip * 2 + 1] * bWi / 120 + bWi / 6 - 26 * bWi / 120, 34 * bWi / 120, 53 * bWi / 120, null);
				}
			}
			if (drawPoeppel && poep < 127 && nr > 0) {
				int p = (poep >> 4) & 3;
				// The stone image, 34 by 53 units of 120, is centred on its hotspot square.
				g.drawImage(baseImg[getPoeppelNumber(poep & 3, (poep >> 2) & 3)], x + fPos[p * 2] * bWi / 120 + bWi / 6 - 17 * bWi / 120, y + fPos[p * 2
						+ 1] * bWi / 120 + bWi / 6 - 26 * bWi / 120, 34 * bWi / 120, 53 * bWi / 120, null);
			}
		} 
		return;
	}

	/**
	 * Returns which of the own four stones lies under the mouse. Stones are si px apart but wider
	 * than that, so their areas overlap. The scan runs from 3 down and takes the first hit. For a
	 * seated player, a place with no stone (spDat entry 11 + i of 0) is passed over so a lower one
	 * can still match. With si 20 and x 150, stone 2 starts at 190.
	 */
	public int clickPops(int si, int x, int y, int mx, int my) {
		if (acht) si /= 2;
		int ret = -1;
		for (int i = 3; i >= 0; i--)
			if (mx > x + i * si && my > y && mx < x + i * si + baseImg[5].getWidth(null)) {
				ret = i;
				if (iAmId > -1) // Valid only for me
					if (spDat[iAmId][11 + ret] == 0) ret = -1;
				if (ret != -1) return ret;
			}
		return ret;
	}

	/**
	 * Uses the same hit areas as clickPops but reports any hit, with or without a stone.
	 */
	public boolean clickInPops(int si, int x, int y, int mx, int my) {
		if (acht) si /= 2;
		int ret = -1;
		for (int i = 3; i >= 0; i--)
			if (mx > x + i * si && my > y && mx < x + i * si + baseImg[5].getWidth(null)) 
				return true;
		return false;
	}
	
	/**
	 * Image index of a stone: 5 + player * 4 + stone, except stone 3 of the player with spDat
	 * entry 15 set, which uses 37 + player. Player 2 stone 1 is image 14. Callers treat an index
	 * of 37 or more as height plus 4.
	 */
	public int getPoeppelNumber(int sp, int si) {
		int ret = 5 + sp * 4 + si;
		if (si == 3 && spDat[sp][15] == 1) ret = sp + 37;
		return ret;
	}

	/**
	 * Draws the own stone row, skipping the stone being dragged or previewed. The stored value
	 * minus 1 is the stone number. Each place is drawn 8 px lower than the one to its left, so
	 * place 0 sits 24 px above place 3.
	 */
	public void paintPops(Graphics g, int nr, int si, int x, int y) {
		if (acht) si /= 2;
		for (int i = 0; i < 4; i++) {
			if (i == virtualTyp || i == pickedPop) continue;
			int w = spDat[nr][11 + i];
			if (w > 0) {
				g.drawImage(baseImg[getPoeppelNumber(nr, w - 1)], x + i * si, y - 8 * (3 - i), null);
			}
		}
		return;
	}

	/**
	 * Maps a click in the bottom tile row to {own seat, slot} for the three display slots, or
	 * {255, 0} for the pile. Example: x 250, si 70 and the mouse at 400 give slot 2, and the pile
	 * covers 460 to 530. On an 800 px panel the slots are 45 px apart, starting 30 px further
	 * left.
	 */
	public int[] clickTiles(int nr, int si, int x, int y, int mx, int my) {
		if (acht) {si = 45; x -= 30;}
		if (my > y && mx > x && mx < x + 3 * si) {
			if (iAmId > -1) return new int[] { iAmId, (mx - x) / si };
		} else if (my > y && mx > x + 3 * si && mx < x + 4 * si) {
			return new int[] { 255, 0 };
		}
		return null;
	}

	/**
	 * Uses the same geometry as clickTiles. bWi is set to 60 (42 on an 800 px panel) for the row
	 * and restored at the end.
	 */
	public void paintTiles(Graphics g, int nr, int si, int x, int y) {
		int oldBwi = bWi;
		bWi = 60;
		if (acht) {si = 45; bWi = 42; x -= 30;}
		for (int i = 0; i < 3; i++) {
			g.setColor(Color.black);
			int wTile = spDat[nr][8 + i];
			if (wTile > 0) {
				drawTile(g, wTile, x + i * si, y + (60 - bWi) / 2, -1, false, false);
			} else g.drawRect(x + i * si, y + (60 - bWi) / 2, bWi, bWi);
			if (waehlbareTeileContains((nr << 8) | 1 << i) && !sblink && iAmPlaying) {
				g.setColor(new Color(255, 200, 200, 64));
				g.fillRect(x + i * si, y + (60 - bWi) / 2, bWi, bWi);
			}
		}

		g.drawImage(baseImg[36], (x + 3 * si), (y - 8), null);
		g.setFont(ImageStore.verylargeFont);
		g.setColor(new Color(0x3D2A1D));
		// The pile count is drawn three times, shifted up-left in dark and down-right in light,
		// then in the main colour at the centre, for a raised look.
		g.drawString("" + stapelSize, (x + 3 * si + 42) - g.getFontMetrics().stringWidth("" + stapelSize) / 2 - 1, (y + 35 - 1));
		g.setColor(new Color(0xAE794A));
		g.drawString("" + stapelSize, (x + 3 * si + 42) - g.getFontMetrics().stringWidth("" + stapelSize) / 2 + 1, (y + 35 + 1));
		g.setColor(new Color(0x844C1A));
		g.drawString("" + stapelSize, (x + 3 * si + 42) - g.getFontMetrics().stringWidth("" + stapelSize) / 2, (y + 35));
		if (waehlbareTeile.contains(255) && !sblink && iAmPlaying) {
			g.setColor(new Color(255, 200, 200, 64));
			g.fillRect(x + 3 * si + 10, y - 8, 64 - 1, 64 - 1);
		}
		bWi = oldBwi;
	}

	/**
	 * Tests a key of seat << 8 | slot mask: an entry matches when its seat is equal and it has
	 * every slot bit of the key. Key 0x202 (seat 2, slot 1) matches entry 0x206. The pile entry
	 * 255 never matches here.
	 */
	public boolean waehlbareTeileContains(int x) {
		int sp = (x >> 8) & 0xf;
		int f = x & 0xf;
		for (int i = 0; i < waehlbareTeile.size(); i++) {
			int w = waehlbareTeile.elementAt(i);
			if (w != 255 && ((w >> 8) & 0xf) == sp && (w & f) == f) { return true; }
		}
		return false;
	}

	/**
	 * Returns the board side whose stone hotspot is under the mouse, or -1. With bWi 60, side 0
	 * covers x 18 to 38 and y 2 to 22 inside the field, bounds excluded.
	 */
	public int getBorder(int mx, int my) {
		mx -= feldX; 
		my -= feldY;
		int fx = (mx - 0) / bWi, fy = (my - 0) / bWi;
		if (fx >= 0 && fx < 11 && fy >= 0 && fy < 11) {
			int nr = mapDat[fy * 11 + fx];
			for (int i = 0; i < 4; i++) {
				int p = i;
				if (mx > fx * bWi + fPos[p * 2] * bWi / 120 && mx < fx * bWi + fPos[p * 2] * bWi / 120 + bWi / 3 && my > fy
						* bWi + fPos[p * 2 + 1] * bWi / 120 && my < fy * bWi + fPos[p * 2 + 1] * bWi / 120 + bWi / 3) return p;
			}
			return -1;
		}
		return -1;
	}

	/**
	 * activTile packs field x in bits 0-3, y in bits 4-7 and a mask of allowed sides in bits 8-11.
	 * A click counts only on that field and on an allowed hotspot, and the side is returned.
	 */
	public int activeFeldClick(int x, int y, int mx, int my) {
		mx -= feldX; 
		my -= feldY;
		int possible = (activTile >> 8) & 0xf;
		int fx = (mx - x) / bWi, fy = (my - y) / bWi;
		if ((activTile & 0xf) == fx && ((activTile >> 4) & 0xf) == fy) {
			int nr = mapDat[fy * 11 + fx];
			for (int i = 0; i < 4; i++) {
				int p = i;
				if (possible > -1 && ((possible >> i) & 1) == 1) 
				if (mx > fx * bWi + fPos[p * 2] * bWi / 120 && mx < fx * bWi + fPos[p * 2] * bWi / 120 + bWi / 3 && my > fy
						* bWi + fPos[p * 2 + 1] * bWi / 120 && my < fy * bWi + fPos[p * 2 + 1] * bWi / 120 + bWi / 3) return i;
			}
			return -1;
		}
		return -1;
	}

	/**
	 * possiblePlaces holds up to four fields, one per byte, with x in the low nibble and y in the
	 * high one; 255 marks an empty byte. The byte of the field under the mouse is returned, so
	 * 0x53 stands for field (3, 5).
	 */
	public int isOnPossiblePlace(int mx, int my) {
		for (int i = 0; i < 4; i++) {
			int p = (possiblePlaces >> (8 * i)) & 0xff;
			if (p != 255) {
				if (new Rectangle(feldX + (p & 0xf) * bWi, feldY + ((p >> 4) & 0xf) * bWi, bWi, bWi).contains(mx, my)) return p;
			}
		}
		return -1;
	}

	/**
	 * Paints directly instead of running the default update, which would clear the area first.
	 */
	@Override
	public void update(Graphics g) {
		paint(g);
	}

	/**
	 * Builds the frame in the master's offscreen graphics. It draws a tiled background, the board
	 * frame, all 121 fields, phase tints and camels, then the bottom menu with the own stones and
	 * tiles, and the own name. postpaint adds the floating parts afterwards.
	 */
	@Override
	public void paint(Graphics g) {
		if (phase == 7 && iAmId == geruechtePlayer && iAmId > -1) geruechteTool.sblink = sblink;
		else geruechteTool.sblink = false;
		
		// First, paint background
		backG = (Graphics2D) master.getOffScreenGraphics();
		backG.setClip(0, 0, myWidth(), myHeight());

		for (int i = 0; i < myWidth(); i += 256)
			for (int j = 0; j < myHeight(); j += 256)
				backG.drawImage(baseImg[41], i, j, null);
		for (int i = 0; i < myWidth(); i += 256)
			backG.drawImage(baseImg[i == 0 ? 43 : 42], myWidth() - 256 - i, 0, null);
		
		backG.setColor(backC);
		backG.fillRect(feldX, feldY, 11 * bWi, 11 * bWi);
		
		// bWi is reset from zoom here, which also undoes any temporary value left by other drawing
		// code.
		bWi = 120 * zoom / 16;
		int halfS = bWi / 2;
		int bWi2 = halfS * 2;
		int sf = 10 * bWi - halfS;
		
		// Edge strips and corner pieces around the board, each half a field thick.
		backG.drawImage(feldBorderImg[0], feldX - halfS, feldY + halfS, halfS, sf + halfS, null);
		backG.drawImage(feldBorderImg[1], feldX + halfS, feldY - halfS, sf + halfS, halfS, null);
		backG.drawImage(feldBorderImg[2], feldX + sf + bWi2 + halfS, feldY + halfS, halfS, sf + halfS, null);
		backG.drawImage(feldBorderImg[3], feldX + halfS, feldY + sf + bWi2 + halfS, sf + halfS, halfS, null);
		backG.drawImage(feldBorderImg[4], feldX - halfS, feldY - halfS, bWi2, bWi2, null);
		backG.drawImage(feldBorderImg[5], feldX + sf + bWi2, feldY - halfS, bWi2, bWi2, null);
		backG.drawImage(feldBorderImg[6], feldX + sf + bWi2, feldY + sf + bWi2, bWi2, bWi2, null);
		backG.drawImage(feldBorderImg[7], feldX - halfS, feldY + sf + bWi2, bWi2, bWi2, null);
				
		for (int x = 0; x < 11; x++)
			for (int y = 0; y < 11; y++) {
				int nr = mapDat[y * 11 + x];
				// Only the active field gets the allowed-side mask. On other fields the stone is
				// hidden where one is being taken back.
				if ((activTile & 0xf) == x && ((activTile >> 4) & 0xf) == y) 
					drawTile(backG, nr, feldX + x * bWi, feldY + y * bWi, (activTile >> 8) & 0xf, true, iAmPlaying && phase == 1 && overFeld.x == x && overFeld.y == y);
				else
					drawTile(backG, nr, feldX + x * bWi, feldY + y * bWi, -1, !(virtualTaken > -1 && x == (virtualTaken & 0xf) && y == ((virtualTaken >> 4) & 0xf)), iAmPlaying && phase == 1 && overFeld.x == x && overFeld.y == y);
			}
		// Phase 3 tints the possible places of the picked tile green.
		if (phase == 3)
		  {
			backG.setColor(new Color(100, 200, 100, 64));
			for (int i = 0; i < 4; i++)
			{
			int p = (possiblePlaces >> (8 * i)) & 0xff;
			if (p != 255)
				{
				backG.fillRect(feldX + (p & 0xf) * bWi, feldY + ((p >> 4) & 0xf) * bWi, bWi, bWi);
				}
			}
		  }
		Composite bo = backG.getComposite();
		// During the own stone phase, camels are drawn at 30 % opacity; the previous composite is
		// restored after the loop.
		if (phase == 4 && iAmPlaying) backG.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f));
		
		int pWi = baseImg[1].getWidth(null) / 2;
		for (int i = 0; i < anzMitSpieler; i++) {
			// The own camel is left out during the off blink of the own move, so it flashes.
			if (phase == 1 && !sblink && iAmPlaying && iAmId == i) continue;
			int poWi = 62;
			// A camel is 62 by 50 units of 120, centred in its field.
			int poHi = 59 * poWi / 72;
			backG.drawImage(baseImg[1 + i], feldX + spDat[i][0] * bWi + (120 - poWi) / 2 * bWi / 120, feldY + spDat[i][1] * bWi + (120 - poHi) / 2 * bWi / 120, poWi * bWi / 120, poHi * bWi / 120, null);
		}
		
		backG.setComposite(bo);
		for (int w = 0; w < myWidth(); w += 60)
			backG.drawImage(menuImg[0], w, myHeight() - 90, null);
		backG.drawImage(menuImg[1], 4, menuXY[1] - 25, null);
		backG.setColor(Color.black);
		if (iAmId > -1) {
			paintPops(backG, iAmId, 20, 150, myHeight() - 60);
			paintTiles(backG, iAmId, 70, 250, myHeight() - 65);
		}
		backG.setFont(ImageStore.info14Font);
		String nameStr = iAmId == -1 ? spielerName[0] : "Platz " + (iAmId + 1);
		int nameId = iAmId == -1 ? 0 : iAmId;

		if (nameId >= 0) {
			drawSizedBorderdString(backG, farben[nameId], Color.black, nameStr, 62, menuXY[1] - 3, 100, true);
			if (iAmPlaying && sblink) {
				backG.drawImage(userStatusImg[1], 45 - backG.getFontMetrics().stringWidth(nameStr) / 2, menuXY[1] - 19, 13, 19, null);
			}
		} else {
			backG.setColor(farben[nameId]);
			backG.drawString(nameStr, 71 - backG.getFontMetrics().stringWidth(nameStr) / 2, menuXY[1] - 4);
		}		
		
	}

	/**
	 * A picked tile snaps to a possible place under the mouse, drawn with the placer overlay;
	 * otherwise it follows the cursor centred. The oasis popup is 25 px wide per stone and 40 per
	 * good. Two stones and one good give 90 px, centred on the mouse and 85 px above it.
	 */
	@Override
	public void postpaint(Graphics g) {
		if (pickedTile > 0) {
			int pi = isOnPossiblePlace(seX, seY);
			if (pi > -1) {
				int posX = feldX + (pi & 0xf) * bWi, posY = feldY + ((pi >> 4) & 0xf) * bWi;
				
				drawTile(backG, pickedTile, posX, posY, -1, false, false);
				backG.drawImage(baseImg[35], posX, posY, bWi, bWi, null);
			} else drawTile(backG, pickedTile, seX - bWi / 2, seY - bWi / 2, -1, false, false);
		}
		if (pickedPop > -1) {
			g.drawImage(baseImg[getPoeppelNumber(iAmId, pickedPop)], seX - 17, seY - 45, null);
		}
		if (colTeile != null && colTeile.size() > 0) {
			int wi = 0;
			for (int i = 0; i < colTeile.size(); i++) {
				int u = colTeile.elementAt(i);
				if ((u & 0x80) == 0x80)
					wi += 25;
				else wi += 40;
			}
			int off = wi / 2;
			g.setColor(new Color(0, 0, 0, 16));
			g.fillRect(seX - off + 4, seY - 85 + 4, off * 2, 40);
			g.fillRect(seX - off + 5, seY - 85 + 5, off * 2 - 2, 40 - 2);
			g.fillRect(seX - off + 6, seY - 85 + 6, off * 2 - 4, 40 - 4);
			int o = 0;
			for (int i = 0; i < colTeile.size(); i++) {
				int u = colTeile.elementAt(i);
				if ((u & 0x80) == 0x80) {
					int uSize = steinColSize[(u >> 2) & 3][u & 3]; 
					if (spDat[(u >> 2) & 3][15] == 1 && (u & 3) == 3) uSize += 4;
					g.setColor(new Color(0xD5D5D7));
					g.fillRect(seX - off + o, seY - 85, 25, 40);
					g.drawImage(baseImg[getPoeppelNumber((u >> 2) & 3, (u & 3))], seX - off + o + 1, seY - 85 + 2, 23, 36, null);
					g.setColor(Color.black);
					g.drawString("" + uSize, seX - off + o + 4, seY - 85 + 37);
					g.setColor(Color.white);
					g.drawString("" + uSize, seX - off + o + 3, seY - 85 + 36);
				} else {
					g.drawImage(baseImg[21 + u - 1], seX - off + o, seY - 85, null);
					o += 15;
				}
				o += 25;
			}
			
			g.setColor(new Color(0, 0, 0));
			g.drawRect(seX - off, seY - 85, off * 2, 40);
			g.drawRect(seX - off + 2, seY - 85 + 2, off * 2 - 2 - 2, 40 - 2 - 2);
		}		
	}

	public Image getMouseImage() {
		return null;
	}

	public void playSound(int clip) {
		ImageStore.playClip("wuestensohnSounds", clip);
	}

	
	/**
	 * Creates the settings tool with every head enabled except indexes 0, 1, 2, 4 and 7.
	 */
	@Override
	public void initSettings() {
		boolean[] active = new boolean[COWPreferences.heads.length];
		for (int i = 0; i < active.length; i++) active[i] = true;
		active[0] = false; active[4] = false;active[7] = false; active[1] = false; active[2] = false;
		settingsTool = new SettingsTool(active);
		settingsTool.setSettingsChangeListener(this); 		
		settingsTool.setActive(false);
		master.to.addTool(settingsTool);
	}	
	/**
	 * Loads images and sounds, registers the tools, and builds the rotated tile pictures, panels
	 * and status counters. It then starts the animation thread and sets initialized before the
	 * first setUserData.
	 */
	@Override	
	public void init(String dummy) {
		if (myWidth() == 800) this.acht = true;
		
		menuXY = new int[] { 0, myHeight() - 92, myWidth() - 320, myHeight() - 92, 132, 64, 266, 92, 118, myHeight() - 52 };
		userkor = new int[][] { { 2, 120 }, { myWidth() - 160, 120 }, { myWidth() - 160, myHeight() - 286 }, { 87, myHeight() - 263 } };
		bWi = 120 * zoom / 16;
		// Add Special buttonBar
		master.to.addTool(master.buttonBar);
		// Add standard ChatTool for board
		master.to.addTool(master.chatTool);
		master.chatTool.setPlace(menuXY[4], menuXY[1] - 100 + 3, menuXY[2] - menuXY[4] - 20, 100);
		master.chatTool.setMinimized(true);
		master.chatTool.setMinimizable(true);
		
		wertungsTool.setCloseable(false);
		endwertungsTool.setCloseable(false);
		master.to.addTool(wertungsTool);
		master.to.addTool(endwertungsTool);
		master.to.addTool(klickTool);
		
		klickTool.setPlace(2, myHeight() - 380);
		klickTool.setBoard(this);
		klickTool.setMode(0, 0);
		
		geruechteTool.setPlace(myWidth() - 350, myHeight() - 80);
		geruechteTool.setOpen(false);
		master.to.addTool(geruechteTool);
		geruechteTool.setActive(true);
		String[] soundNames = { "oasis.wav", "camel.wav", "gossip.wav", "good.wav", "camel2.wav", "water.wav", "ueberl.wav", "water.wav", "nextplayer.wav", "winner.wav" };
		String path = "wuestensohnPics/";
		ImageStore.readSoundSet("wuestensohnSounds", path, soundNames);
		
		String[] menuNames = {  "spielMenu.png,O", "spielerName.png", "kartenRahmenHoch.png", "statusleiste.png,O" };
		menuImg = ImageStore.readImageSet("menuL", "siedlerPicsNeu/menu/", menuNames);
		String[] feldBorderNames = { "border1.png", "border2.png", "border3.png", "border4.png", 
				"borderc0.png", "borderc1.png", "borderc3.png", "borderc4.png" };
		feldBorderImg = ImageStore.readImageSet("feldBorderWS", path, feldBorderNames);
		
		String[] feldNames = { 
				/* 0 */ "1.png", 
				/* 1 */ "1.png", 
				/* 2 */ "2.png", 
				/* 3 */ "3.png", 
				/* 4 */ "4.png", 
				/* 5 */ "5.png", 
				/* 6 */ "6.png", 
				/* 7 */ "7.png", 
				/* 8 */ "8.png", 
				/* 9 */ "9.png", 
				/* A */ "11.png", 
				/* B */ "11.png", 
				/* C */ "12.png"};
		// Type codes index this array; types 0 and 1 share a picture, as do types 10 and 11.
		feldOrgImg = ImageStore.readImageSet("feldWS", path, feldNames);
		
		// Vier gedrehte Fassungen je Feldbild
		feldImg = new BufferedImage[feldOrgImg.length][4];
		for (int sp = 0; sp < feldOrgImg.length; sp++) {
			int width = feldOrgImg[sp].getWidth(null);
			int height = feldOrgImg[sp].getHeight(null);
			BufferedImage bi = (BufferedImage) feldOrgImg[sp];
			feldImg[sp][0] = new BufferedImage(height, width, bi.getType());
			feldImg[sp][1] = new BufferedImage(height, width, bi.getType());
			feldImg[sp][2] = new BufferedImage(height, width, bi.getType());
			feldImg[sp][3] = new BufferedImage(height, width, bi.getType());
			for (int i = 0; i < width; i++)
				for (int j = 0; j < height; j++) {
					feldImg[sp][0].setRGB(i, j, bi.getRGB(i, j));
					feldImg[sp][3].setRGB(height - 1 - j, i, bi.getRGB(i, j));
					feldImg[sp][2].setRGB(height - 1 - i, width - 1 - j, bi.getRGB(i, j));
					feldImg[sp][1].setRGB(j, width - 1 - i, bi.getRGB(i, j));
				}
		}

		String[] otherStuff = { "warentab.png",
				"kamel_blau.png", "kamel_gelb.png", "kamel_rot.png", "kamel_volett.png",
				"Fig_blau_4.png", "Fig_blau_5.png", "Fig_blau_9.png", "Fig_blau_16.png",
				"Fig_gelb_2.png", "Fig_gelb_7.png", "Fig_gelb_11.png", "Fig_gelb_14.png",
				"Fig_rot_3.png", "Fig_rot_6.png", "Fig_rot_10.png", "Fig_rot_15.png",
				"Fig_violett_1.png", "Fig_violett_8.png", "Fig_violett_12.png", "Fig_violett_13.png",
				"Wasser_1_h.png", "Wasser_2_h.png", "Ohr_h.png", "Salz_h.png", "Myrrhe_h.png", "Weihrauch_h.png", "Edelstein_h.png", "Kamel_h.png",
				"Wasser_2_light.png", "Ohr_light.png", "Salz_light.png", "Myrrhe_light.png", "Weihrauch_light.png", "Edelstein_light.png",
				"placer.png", "stapel.png",
				"Fig_blau_Hut_20.png", "Fig_gelb_Hut_18.png", "Fig_rot_Hut_19.png", "Fig_violett_Hut_17.png", "layer.jpg", "designa.png", "designb.png",
				"ix.png"};
		
		baseImg = ImageStore.readImageSet("imagesWS", path, otherStuff);
		spielBeendet = false;
		wertungsTool.setImages(baseImg);
		endwertungsTool.setImages(baseImg);
		endwertungsTool.setData(new String[] { "Spieler A", "Spieler B", "Spieler C", "Spieler D" }, new int[4][8]);
		endwertungsTool.setActive(false);
		
		String userTrad[] = { "Gegnerinfo_WS_2.png", "dran.gif,G", "hut.gif,G", "bgmhut.gif,G" };
		userStatusImg = ImageStore.readImageSet("userStatusWS", path, userTrad);
		String cursorNames[] = { "Cursor_camel.png", "Cursor_ear.png", "Cursor_tile.png", "Cursor_power.png" };
		Image[] cursorImg = ImageStore.readImageSet("cursorWS", path, cursorNames);
		// Every cursor gets a hotspot 3 px in from its top-left corner.
		int[][] ps = { { 3, 3 }, { 3, 3 }, { 3, 3 }, { 3, 3 }, { 3, 3 }, { 3, 3 }, { 3, 3 }, { 3, 3 }, { 3, 3 } };
		String[] cn = { "Cursor_camel.png", "Cursor_ear.png", "Cursor_tile.png", "Cursor_power.png" };
		for (int i = 0; i < cursorNames.length; i++)
			wCursorImg[i] = Toolkit.getDefaultToolkit().createCustomCursor(
					cursorImg[i], hotSpot(cursorImg[i], ps[i]), cn[i]);
		String[] statusNames = { "wasser", "kamel", "salz", "myrrhe", "weihrauch", "edelstein" };
		String[] bubNam = { translate("Wasser"), translate("Kamel"), translate("Salz"), translate("Myrrhe"), translate("Weihrauch"), translate("Edelsteine") };

		// Status counters from an earlier init are removed before new ones are added.
		if (statusTool != null)
			for (int i = 0; i < statusTool.length; i++) {
				master.to.removeTool(statusTool[i]);
			}
		statusTool = new StatusTool[6];
		for (int i = 0; i < statusTool.length; i++) {
			statusTool[i] = new StatusTool(statusNames[i], 0);
			statusTool[i].setPlace((i % 2) * 50 + 4, myHeight() - 75 + i / 2 * 24);
			statusTool[i].setActive(true);
			master.to.addTool(statusTool[i]);
		}
		
		for (int i = 0; i < bubNam.length; i++) statusTool[i].setBubbleText(bubNam[i]);
		
		// Opponent panels from an earlier init are likewise removed from the tool list before they
		// are replaced.
		for (int i = 0; i < mitsp - 1; i++) {
			if (users[i] != null) master.to.removeTool(users[i]);
			users[i] = new UserDisplay(i);
			((UserDisplay) users[i]).init(this);
			master.to.addTool((UserDisplay) users[i]);
			users[i].setActive(true);
		}
		if (userBox == null) userBox = new UserHeadTool();
		userBox.setActive(true);
		userBox.setPlace(menuXY[0] + 4 + 11, menuXY[1] - 25 - 87, 87, 87);
		master.to.addTool(userBox);
		initWindows(this, 4);
		initText("wuestensohnPics/", true);
		master.buttonBar.enable("zoom");
		master.buttonBar.enable("zoom-m");
		master.repaint();
		start();
		verlassen = false;
		// initialized must be true before setUserData, or setStatus would skip the counters.
		initialized = true;
		setUserData();
		requestSpielTool();
	}

	/**
	 * True after message 109 with the final results; init resets it to false.
	 */
	@Override
	public boolean gameFinished() {
		return spielBeendet;
	}
	
}
