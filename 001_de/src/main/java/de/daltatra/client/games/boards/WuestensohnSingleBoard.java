/*
 * Client-side board for a tile-laying game on an 11 by 6 map. getData unpacks server messages into
 * map words, per-seat arrays and phase state. paint and postpaint draw the board from that state,
 * and the mouse handlers turn clicks into numbered actions sent back through sendAction. Cells
 * arrive as packed ints, and Mapchecker, the drawing helpers and the hit tests all decode the same
 * bit layout, so a change to it must be made in each of them. construct must run before init,
 * which rebuilds the panels, starts the tick thread in run (sounds, blinking, repaints) and sets
 * initialized, without which the status views are never filled.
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
import de.daltatra.client.games.tools.WuestensohnGeruechteOkTool;
import de.daltatra.client.games.tools.WuestensohnGeruechteTool;
import de.daltatra.client.games.tools.WuestensohnSingleEndwertungTool;
import de.daltatra.client.games.tools.WuestensohnSingleKlickTool;
import de.daltatra.client.games.tools.WuestensohnSingleUserPopTool;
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
 * Runs its own tick thread through run() and receives toolbar and dialog buttons through
 * buttonPressed.
 */
public class WuestensohnSingleBoard extends BaseGameBoard implements ClientPanel, Runnable, ButtonListener, DialogListener {

	private static final long serialVersionUID = 6337592059139421016L;
	/**
	 * t() forwards to this translator, and warenNamen below is built through t() while fields are
	 * initialised, so this field must stay declared before warenNamen.
	 */
	TranslateObject language = new TranslateObject(this);

	public String t(String u) {

		return language.t(u);

	}
	
	/**
	 * Set once the final-results message (code 109) arrives, cleared again by init, and reported
	 * by gameFinished.
	 */
	boolean spielBeendet = false;
	/**
	 * Flag array of 44 entries handed to setTutorialDialogs together with the heading and text
	 * tables; only entry 18 is set to 1, and what a set flag means is decided by the base class.
	 */
	static int[] modusFlags;
	static {
		modusFlags = new int[44];
		modusFlags[18] = 1;
	}

	/**
	 * Tutorial headings; the index passed to showTutorialDialog selects the heading here and the
	 * body at the same position in modusText, e.g. index 7 gives the 'Entdecken' pair shown in
	 * phase 2.
	 */
	static String modusHead[] = {
			"Kamel ziehen",
			"Einflussstein absetzen",
			"Oasenwertung",
			"Ger\u00fcchte",
			"K\u00e4rtchen passt nicht",
			"Gegnerische Auslage",
			"Gegner stiehlt K\u00e4rtchen",
			"Entdecken",
			"toolB1|K\u00e4rtchen anlegen",
			"W\u00fcstenk\u00e4rtchen",
			"Oasenwertung",
			"Oasenwertung",
			"Turban",
			"Kamel",
			"Entdecken nicht m\u00f6glich",
			"Einflussstein zur\u00fccknehmen",
			"Ger\u00fcchtepl\u00e4ttchen",
			"Karawane voll",
			"Letzte Runde",
			"Tipp: Kamele",
			"Tipp: Wasser",
			"Tipp: Ger\u00fcchte",
			"Einflussstein absetzen",
			"Ger\u00fccht zuordnen",
			"Gegnerische Auslage"  };

	/**
	 * Tutorial bodies, parallel to modusHead by index; several entries start mid-row after a
	 * comma, so count entries rather than rows when matching an index.
	 */
	static String modusText[] = {
			"Klicken Sie auf eine Kreuzung, von der aus Sie mit Ihrem Kamel die W\u00fcste erkunden m\u00f6chten. "
					+ "Sie k\u00f6nnen beliebig weit \u00fcber braune Wege ziehen, jedoch pro Zug immer nur \u00fcber eine"
					+ " wei\u00dfe Linie zwischen zwei Kreuzungen.",
			"Sie d\u00fcrfen einen Ihrer Einflusssteine auf dem entdeckten Oasenteil auf dem "
					+ "rot markierten Kreis absetzen. Manchmal besteht ein Oasenk\u00e4rtchen aus zwei voneinander"
					+ " getrennten Oasenteilen. Dann erscheinen 2 Kreise und Sie m\u00fcssen sich f\u00fcr einen"
					+ " entscheiden. Setzen Sie keinen Stein oder auf dem Feld sind zwei Aktionsfelder vorhanden,"
					+ " setzen die R\u00e4uber einen eigenen Einflusstein.",
			"Eine Oase wurde komplett entdeckt. Alle Symbole und alle Einflusssteine "
					+ "dieser Oase erscheinen nun in der Leiste 'Oasenwertung'. Sie und die R\u00e4uber suchen nun in"
					+ " der Reihenfolge ihrer Einflusssteine ein Symbol aus.",
			"Sie haben ein Ger\u00fccht (Ohr) gew\u00e4hlt. Klicken Sie auf ein beliebiges "
					+ "Ger\u00fcchtepl\u00e4ttchen unten rechts.",
			"Das K\u00e4rtchen passt nicht. Es wandert zu Ihrer Auslage unterhalb Ihres "
					+ "Charakters. Sie k\u00f6nnen das K\u00e4rtchen in einem sp\u00e4teren Zug an einer passenden"
					+ " Stelle anlegen.",
			"Ihr Gegner konnte ein K\u00e4rtchen nicht passend anlegen. Das K\u00e4rtchen "
					+ "befindet sich nun in der Auslage Ihres Gegners. Sie k\u00f6nnen dieses K\u00e4rtchen Ihrem"
					+ " eigenen Zug gegen Abgabe von einem Wasser verwenden, sofern Sie es passend anlegen k\u00f6nnen.",
			"Ein Mitspieler hat sich ein K\u00e4rtchen von Ihrer Auslage genommen. Sie "
					+ "haben als Ersatz das oberste K\u00e4rtchen vom Stapel bekommen.", "Klicken Sie auf den "
					+ "Stapel mit den Entdeckerk\u00e4rtchen unten in Ihrer Statusleiste.",
			"Das K\u00e4rtchen passt. Ziehen Sie es auf ein gr\u00fcnes Feld, drehen Sie "
					+ "es eventuell und best\u00e4tigen Sie die Position durch einen Klick auf den Pfeil.",
			"Sie haben ein reines W\u00fcstenk\u00e4rtchen gezogen und k\u00f6nnen es passend anlegen. Ein W\u00fcstenk\u00e4rtchen "
					+ "erlaubt es Ihnen, sofort nochmals zu ziehen.",
			"Sie haben eine kleine Oase entdeckt. Ihr Einflussstein und das bzw. die "
					+ "Symbole der Oase erscheinen nun in der Leiste 'Oasenwertung'. Klicken Sie auf ein Symbol.", "Eine Oase wurde komplett "
					+ "entdeckt. Alle Symbole und alle Einflusssteine dieser Oase erscheinen nun in der Leiste"
					+ " 'Oasenwertung'. Sie und die R\u00e4uber suchen nun in der Reihenfolge ihrer "
					+ "Einflusssteine ein Symbol aus.",
			"Sie hatten bei der Oasenwertung Ihren Einflussstein mit dem Turban eingesetzt. Die "
					+ "R\u00e4uber erhalten nun den Turban und besitzen damit den h\u00f6chsten Einflussstein.", "Sie haben ein Kamel"
					+ " gew\u00e4hlt und d\u00fcrfen 2 Waren mehr transportieren. Die Gesamtzahl der Waren, die Sie "
					+ "transportieren k\u00f6nnen, ist in Ihrer Statusleiste links neben der Abbildung des "
					+ "Kamels angegeben.", "Sie d\u00fcrfen keine Karte vom Stapel ziehen und Sie haben keine "
					+ "passende Karte in Ihrer Auslage. Ziehen Sie m\u00f6glichst auf eine Kreuzung, an die sie ein "
					+ "K\u00e4rtchen Ihrer Auslage anlegen k\u00f6nnen.", "Wenn Sie in einem Zug keinen Einflussstein einsetzen "
					+ "k\u00f6nnen oder m\u00f6chten, d\u00fcrfen Sie einen eingesetzten Einflussstein zu Ihrem "
					+ "Vorrat zur\u00fccknehmen. Klicken Sie hierzu einfach auf den Einflussstein, den Sie "
					+ "zur\u00fccknehmen m\u00f6chten.",
			"Alle Ger\u00fcchtepl\u00e4ttchen sind eingesetzt. Sie d\u00fcrfen jetzt ein Ger\u00fcchtepl\u00e4ttchen entfernen. "
					+ "Klicken Sie hierzu auf ein beliebiges Ger\u00fcchtepl\u00e4ttchen auf der Ger\u00fcchtetafel.", "Sie besitzen nun"
					+ " eine Ware mehr als Sie Platz in Ihrer Karawane haben. W\u00e4hlen Sie die Ware, die Sie"
					+ " abgeben m\u00f6chten.", "Der Stapel ist aufgebraucht. Jeder Spieler ist noch einmal am Zug, dann "
					+ "ist das Spiel zu Ende.", "Es gibt im Spiel insgesamt nur 10 Kamele. F\u00fcr jedes Kamel, "
					+ "das Sie erwerben, d\u00fcrfen Sie 2 Waren mehr transportieren. Ohne zus\u00e4tzliche "
					+ "Kamele werden Sie daher kaum gewinnen k\u00f6nnen.", "Jeder Zug kostet Sie eine Portion Wasser. "
					+ "Besitzen Sie kein Wasser mehr ist das Spiel zu Ende.", "Mit den Ger\u00fcchtepl\u00e4ttchen "
					+ "bestimmen Sie den Preis einer Ware. Zu Beginn des Spiels ist jede Ware 4 Gold Wert. Jeder Ware "
					+ "k\u00f6nnen 2 Ger\u00fcchtepl\u00e4ttchen zugeordnet werden. Jedes Ger\u00fcchtepl\u00e4ttchen kann den Preis einer Ware um 1 "
					+ "oder 2 Gold erh\u00f6hen oder senken.",
			"Setzen Sie den Stein auf dem rot markierten Kreis ab. Manchmal besteht ein Oasenk\u00e4rtchen aus zwei "
					+ "voneinander getrennten Oasenteilen. Dann erscheinen 2 Kreise und Sie m\u00fcssen sich f\u00fcr "
					+ "einen entscheiden. Setzen Sie keinen Stein oder auf einem Feld sind zwei Aktionsfelder vorhanden,"
					+ " setzen die R\u00e4uber einen eigenen Einflusstein.",
			"Sie sehen eine positive oder negative Zahl. Ordnen Sie das Pl\u00e4ttchen einer Ware zu. Hierzu "
					+ "klicken Sie auf ein freies Feld neben einer Ware unten rechts. Der Wert der Ware ist nun der "
					+ "Zahl des Pl\u00e4ttchens entsprechend gestiegen bzw. gefallen.", "Die R\u00e4uber besitzen ein oder zwei K\u00e4rtchen in Ihrer "
					+ "Auslage. Sie k\u00f6nnen eines dieser K\u00e4rtchen in Ihrem eigenen Zug gegen Abgabe von einem Wasser "
					+ "verwenden, sofern Sie es passend anlegen k\u00f6nnen." };

	/**
	 * Local model of the 11 by 6 map, filled from the same words as mapDat and used only to trace
	 * which stones and bonuses are linked to a hovered stone spot.
	 */
	class Mapchecker {
		/**
		 * One map cell. Sides are numbered 0 top, 1 right, 2 bottom, 3 left as in stepX/stepY;
		 * border, connect and bonus are stored for the unrotated tile and read through getRP,
		 * while visited and poeppel are indexed by the visible side.
		 */
		class Tile {
			int rot;
			/**
			 * Reachability class from bits 6 to 7 of the cell word; value 2 makes a phase-1 click
			 * ask for confirmation before moving.
			 */
			int moveIndx = 0;
			boolean traced = false;
			int tileNr;
			/**
			 * Tile definitions: element 0 is the shape passed to base, and each following pair is
			 * (bonus value, side). Row {5,3,0,4,3} gives shape 5 with bonus[0] = 3 and bonus[3] =
			 * 4. setPlan only uses row 0, whose shape 1 sets no borders, before setInt overwrites
			 * the cell.
			 */
			int teilDef[][] = {
					{ 1 }, { 1 }, { 1 },
					{ 2 },
					{ 2, 1, 0 },
					{ 2, 1, 0 },
					{ 5, 3, 0, 4, 3 },
					{ 5, 1, 0, 5, 3 },
					{ 5, 1, 0, 6, 3 },
					{ 5, 3, 0, 5, 3 },
					{ 4, 3, 0, 7, 2 },
					{ 3, 1, 0 },
					{ 4, 7, 0 },
					{ 7, 4, 0, 2, 1 },
					{ 8, 2, 0 },
					{ 9, 2, 1, 8, 3 },
					{ 9, 6, 1, 8, 3 },
					{ 1 },
					{ 1 },
					{ 2, 1, 0 },
					{ 2, 1, 0 },
					{ 2, 3, 0 },
					{ 2, 3, 0 },
					{ 5, 2, 0, 4, 3 },
					{ 5, 8, 3 },
					{ 5, 7, 3 },
					{ 5, 3, 0, 6, 3 },
					{ 4, 5, 0 },
					{ 4, 3, 0 },
					{ 3, 1, 2 },
					{ 6, 8, 0, 7, 1 },
					{ 6, 6, 0, 5, 1 },
					{ 7, 4, 1 },
					{ 9, 2, 1, 8, 3 },
					{ 1 },
					{ 1 },
					{ 2, 1, 0 },
					{ 2 },
					{ 2 },
					{ 2, 3, 0 },
					{ 5, 5, 3 },
					{ 5, 3, 3 },
					{ 5, 8, 0, 2, 3 },
					{ 5, 8, 0, 6, 3 },
					{ 4, 4, 0 },
					{ 4, 6, 0 },
					{ 3, 1, 2 },
					{ 6, 4, 0, 7, 1 },
					{ 6, 8, 0, 5, 1 },
					{ 8, 7, 0 },
					{ 9, 2, 1, 3, 3 },
					{ 1 },
					{ 1 },
					{ 1 },
					{ 2 },
					{ 2, 1, 0 },
					{ 2, 1, 0 },
					{ 2, 3, 0 },
					{ 5, 7, 0 },
					{ 5, 6, 0 },
					{ 5, 5, 0 },
					{ 5, 6, 0 },
					{ 4, 3, 0 },
					{ 3, 1, 2 },
					{ 3, 1, 2 },
					{ 6, 4, 0, 7, 1 },
					{ 8, 5, 0 },
					{ 12, 8, 0, 2, 1, 4, 2 },
					{ 1 },
					{ 1 },
					{ 2 },
					{ 2 },
					{ 2, 1, 0 },
					{ 2, 1, 0 },
					{ 5, 7, 0 },
					{ 5, 5, 0 },
					{ 5, 4, 0, 3, 3 },
					{ 5, 6, 0, 3, 3 },
					{ 11 },
					{ 4, 5, 0 },
					{ 3, 1, 2 },
					{ 3 },
					{ 6, 8, 0, 6, 1 },
					{ 7, 2, 1 },
					{ 9, 4, 1, 7, 3 } };

			/**
			 * Stone code per visible side after setInt2: size index in bits 0 to 1, seat in bits 2
			 * to 3, or -1 for none.
			 */
			int poeppel[] = new int[4];
			/**
			 * Bonus value per stored side: 0 means none, and removeBonus writes -1.
			 */
			int bonus[] = new int[4];
			/**
			 * 1 marks a stored side as part of a region that traceOverFromEntrance may enter.
			 */
			int border[] = new int[4];
			boolean[] visited = new boolean[4];
			/**
			 * connect[a][b] says stored sides a and b belong to one region; only bordered sides
			 * get entries, so a trace entering an unbordered side finds nothing.
			 */
			boolean connect[][] = new boolean[4][4];

			/**
			 * Builds a cell from a teilDef row index, which must exist; its bonus pairs fill
			 * bonus[] directly by stored side.
			 */
			public Tile(int tyD) {
				base(teilDef[tyD][0]);
				for (int i = 1; i < teilDef[tyD].length; i += 2) {
					bonus[teilDef[tyD][i + 1]] = teilDef[tyD][i];
				}
			}

			public Tile(int tile, int rot) {
				base(tile);
				setRotation(rot);
			}

			public void setRotation(int r) {
				rot = r;
			}

			/**
			 * Sets tileNr and the border/connect flags for shapes 2 to 12; other values set
			 * nothing. It only ever sets flags and never clears them, so it relies on a fresh
			 * Tile, which setPlan creates for every cell.
			 */
			void base(int tile) {
				tileNr = tile;
				if (tile == 2) {
					border[0] = 1;
					connect[0][0] = true;
				}
				if (tile == 3) {
					border[0] = 1;
					border[2] = 1;
					connect[0][0] = true;
					connect[2][2] = true;
				}
				if (tile == 4) {
					border[0] = 1;
					border[2] = 1;
					connect[0][0] = true;
					connect[0][2] = true;
					connect[2][2] = true;
					connect[2][0] = true;
				}
				if (tile == 5) {
					border[0] = 1;
					border[3] = 1;
					connect[0][0] = true;
					connect[0][3] = true;
					connect[3][3] = true;
					connect[3][0] = true;
				}
				if (tile == 6) {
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
				// Shape 7: sides 0 and 1 form one region, while side 3 is bordered but linked only
				// to itself, so it is a separate region.
				if (tile == 7) {
					border[0] = 1;
					border[1] = 1;
					border[3] = 1;
					connect[0][0] = true;
					connect[0][1] = true;
					connect[1][0] = true;
					connect[1][1] = true;
					connect[3][3] = true;
				}
				// Shape 8: sides 0 and 3 join, side 1 stands alone.
				if (tile == 8) {
					border[0] = 1;
					border[1] = 1;
					border[3] = 1;
					connect[0][0] = true;
					connect[0][3] = true;
					connect[1][1] = true;
					connect[3][0] = true;
					connect[3][3] = true;
				}
				// Shape 9: two regions, sides {0,1} and sides {2,3}.
				if (tile == 9) {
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
				// Shape 10: sides 0 and 1 join, while sides 2 and 3 are single regions.
				if (tile == 10) {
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
				// Shape 11 borders sides 0 and 3 like shape 5 but does not connect them.
				if (tile == 11) {
					border[0] = 1;
					border[3] = 1;
					connect[0][0] = true;
					connect[3][3] = true;
				}
				// Shape 12 joins all four sides into one region.
				if (tile == 12) {
					border[0] = 1;
					border[1] = 1;
					border[2] = 1;
					border[3] = 1;
					for (int i = 0; i < 4; i++) {
						for (int j = 0; j < 4; j++) {
							connect[i][j] = true;
						}
					}
				}
			}

			/**
			 * Maps a visible side to the stored one; with rot 1, visible side 3 reads stored side
			 * (3 + 1) & 3 = 0, and the & 3 keeps the result in 0 to 3.
			 */
			int getRP(int side) {
				return (side + rot) & 3;
			}

			public int getBorder(int i) {
				return border[getRP(i)];
			}

			/**
			 * A side always counts as linked to itself, so a trace entering through side si
			 * reaches si when it is bordered; other pairs come from the stored table through
			 * getRP.
			 */
			public boolean getConnect(int i, int j) {
				if (i == j)
					return true;
				return connect[getRP(i)][getRP(j)];
			}

			/**
			 * visited uses visible sides without getRP; setVisited and getVisited agree with each
			 * other, and clearVisited resets all four.
			 */
			public void setVisited(int i) {
				visited[i] = true;
			}

			public boolean getVisited(int i) {
				return visited[i];
			}

			public void setWertungsstein(int i, int id) {
				poeppel[i] = id;
			}

			public int getWertungsstein(int i) {
				return poeppel[i];
			}

			public int getBonus(int i) {
				return bonus[getRP(i)];
			}

			/**
			 * Writes -1 rather than 0, so getBonus reports a non-zero value afterwards.
			 */
			public void removeBonus(int i) {
				bonus[getRP(i)] = -1;
			}

			public void clearVisited() {
				for (int i = 0; i < 4; i++) {
					visited[i] = false;
				}
			}

			/**
			 * Decodes a cell word: bits 0-1 rotation, bits 2-5 shape, bits 6-7 moveIndx, bits 8-23
			 * four 4-bit bonus values for stored sides 0 to 3. Example v = 917: shape (917 >> 2) &
			 * 15 = 5, rotation 1, moveIndx 2, bonus[0] = 3 and the other bonuses 0.
			 */
			public void setInt(int v) {
				base((v >> 2) & 15);
				rot = v & 3;
				moveIndx = (v >> 6) & 3;
				for (int i = 0; i < 4; i++) {
					bonus[i] = (v >> (8 + i * 4)) & 0xf;
				}
			}

			/**
			 * Decodes four stone bytes, byte i for visible side i; any byte above 126 means no
			 * stone. Otherwise the two 2-bit fields are swapped: the byte carries the seat in bits
			 * 0-1 and the size in bits 2-3, as drawTile reads it, while doTile expects the seat in
			 * bits 2-3. Byte 13 becomes (1 << 2) | 3 = 7; bits 4 to 6 are dropped.
			 */
			public void setInt2(int v) {
				for (int i = 0; i < 4; i++) {
					int q = (v >> (i * 8)) & 255;

					if ((q & 0xff) > 126) {
						poeppel[i] = -1;
					} else
						poeppel[i] = (((q & 3) << 2) | ((q >> 2) & 3) & 0xf);
				}
			}
		};

		/**
		 * Indexed [x][y]; only x 0 to 10 and y 0 to 5 are filled, the remaining rows stay null.
		 */
		Tile plan[][] = new Tile[11][11];

		/**
		 * Rebuilds every cell from x, which needs at least 132 entries: the cell word for (i, j)
		 * at i + j * 11 and its stone word 66 entries later, the same row-major layout paint reads
		 * from mapDat.
		 */
		public void setPlan(int[] x) {

			for (int i = 0; i < 11; i++) {
				for (int j = 0; j < 6; j++) {
					plan[i][j] = new Tile(0);
					plan[i][j].setInt(x[i + j * 11]);
					plan[i][j].setInt2(x[i + j * 11 + 66]);

				}
			}

		}

		/**
		 * Depth-first walk of one region from side si of cell (sx, sy). Each unvisited bordered
		 * side linked to si adds its stone (if not -1) and bonus (if not 0), is marked visited,
		 * and the walk continues into the neighbour on that side through the opposite side (i + 2)
		 * & 3, so leaving by side 1 enters the right-hand cell by side 3. Visited flags keep it
		 * from circling closed regions.
		 */
		public void traceOverFromEntrance(int sx, int sy, int si) {
			Tile tile = plan[sx][sy];
			for (int i = 0; i < 4; i++) {
				if ((tile.getBorder(i) == 1) && (tile.getConnect(si, i))
						&& (!tile.getVisited(i))) {
					if (clearIt)
						tile.removeBonus(i);
					int stone = tile.getWertungsstein(i);
					if (stone != -1)
						collectedSteine.addElement(stone);

					int bonus = tile.getBonus(i);
					if (bonus != 0)
						collectedBoni.addElement(bonus);
					tile.setVisited(i);
					// Steps outside the 11 by 6 board are dropped, so regions end at the board
					// edge.
					int stepIntoX = sx + stepX[i];
					int stepIntoY = sy + stepY[i];
					if (stepIntoX >= 0 && stepIntoX < 11 && stepIntoY >= 0
							&& stepIntoY < 6) {

						if (plan[stepIntoX][stepIntoY] != null) {
							traceOverFromEntrance(stepIntoX, stepIntoY,
									(i + 2) & 3);
						} else
							open = true;
					}
				}
			}

		}
		/**
		 * When true the walk removes each traversed bonus; doTile always resets it to false before
		 * tracing.
		 */
		boolean clearIt = false;
		/**
		 * Set when the walk steps onto an in-range cell that has no Tile.
		 */
		boolean open = false;
		/**
		 * Results of the latest walk; doTile replaces both lists before each trace.
		 */
		IntVector collectedSteine, collectedBoni;
		
		int wertCount = 0;
		int clearCount = 0;
		Vector wertBoni[] = new Vector[4];
		Vector wertSteine[] = new Vector[4];
		IntVector sendWertBoni[] = new IntVector[4];
		IntVector sendWertSteine[] = new IntVector[4];
		int rememberBorderToClear[] = new int[4];

		/**
		 * Resets visited flags so a new trace is not blocked by sides marked during the previous
		 * one.
		 */
		public void clearAllvisited() {
			for (int i = 0; i < 11; i++) {
				for (int j = 0; j < 6; j++) {
					if (plan[i][j] != null)
						plan[i][j].clearVisited();
				}
			}
		}

		/**
		 * Traces the region behind one stone spot and returns a display list: every stone found,
		 * with bit 128 set and ordered tallest first, followed by the collected bonus values. x
		 * and y must name a filled cell and side must be 0 to 3; an unbordered or already visited
		 * side yields an empty list. mouseMove calls it with getOverFeld and getBorder results.
		 */
		public IntVector doTile(int x, int y, int side) {
			clearAllvisited();
			wertCount = 0;
			clearCount = 0;
			int i;
			for (int j = 0; j < 4; j++) {
				wertBoni[j] = new Vector();
				wertSteine[j] = new Vector();
			}
			// The loop covers only the requested side.
			for (i = side; i < side + 1; i++) {
				collectedBoni = new IntVector();
				collectedSteine = new IntVector();
				if ((!plan[x][y].getVisited(i))
						&& (plan[x][y].getBorder(i) == 1)) {
					clearIt = false;
					open = false;
					traceOverFromEntrance(x, y, i);
				}
			}
		
			int o, t;
			// Exchange sort into ascending height. A stone code has the seat in bits 2-3 and the
			// size in bits 0-1; its height is steinColSize[seat][size], plus 4 for size 3 when
			// spDat[seat][15] is 1, so seat 0 size 3 with that flag gives 16 + 4 = 20.
			for (int j = 0; j < collectedSteine.size() - 1; j++)
				for (int k = j + 1; k < collectedSteine.size(); k++) {
					o = collectedSteine.elementAt(j);
					t = collectedSteine.elementAt(k);
					int uSize = steinColSize[(o >> 2) & 3][o & 3];
					if ((spDat[(o >> 2) & 3][15] == 1) && ((o & 3) == 3))
						uSize += 4;
					int tSize = steinColSize[(t >> 2) & 3][t & 3];
					if ((spDat[(t >> 2) & 3][15] == 1) && ((t & 3) == 3))
						tSize += 4;
					if (uSize > tSize) {
						collectedSteine.setElementAt(t, j);
						collectedSteine.setElementAt(o, k);
					}
				}
			// Inserting each sorted stone at position 0 reverses the order, so heights 4, 9, 20
			// end up as 20, 9, 4 ahead of the bonuses; bit 128 lets postpaint tell stones from
			// bonus values.
			for (int m = 0; m < collectedSteine.size(); m++) {
				collectedBoni.insertElementAt(
						collectedSteine.elementAt(m) | 128, 0);
			}
			return collectedBoni;
		}
	};

	Mapchecker mapc = new Mapchecker();

	/**
	 * Side panel for one other seat: name, six counters, three face-up tiles and a pop-up showing
	 * a picked tile or earned item. Slot nr 1 uses the 'raeuber' head; which seat a slot shows is
	 * set later by setUserData.
	 */
	class UserDisplay extends BaseGameBoard.UserDisplay {
		StatusTool userStats[];
		/**
		 * -1 means nothing to show; initPic keeps the 50 by 50 pop-up picture allocated only while
		 * either is set.
		 */
		int earn = -1;
		int tile = -1;
		/**
		 * Placeholder instance; init replaces it with one built for this panel's slot.
		 */
		public WuestensohnSingleUserPopTool userPop = new WuestensohnSingleUserPopTool(
				0, -2, -68);

		public UserDisplay(int n) {
			super();
			nr = n;
		}

		/**
		 * Lays out the panel and must run before setStatus, which reads userStats. Counters go
		 * into 3 columns of 2: counter i sits at column i / 2 and row i % 2, so i = 3 lands at (6
		 * + 48, 31 + 23) = (54, 54).
		 */
		public void init(WuestensohnSingleBoard b) {
			userBild = (nr == 1) ? new UserHeadTool(true, "raeuber")
					: new UserHeadTool();
			userBild.setActive(true);
			userBild.setPlace((nr == 1) ? 15 : 58, -87, 87, 87);
			add(userBild);
			setPlace(userkor[nr][0], userkor[nr][1], 155, 127);
			String[] userStatusNames = { "wasser", "kamel", "salz", "myrrhe",
					"weihrauch", "edelstein" };
			String bubNam[] = { translate("Wasser"), translate("Kamel"),
					translate("Salz"), translate("Myrre"),
					translate("Weihrauch"), translate("Edelsteine") };
			userStats = new StatusTool[userStatusNames.length];
			for (int i = 0; i < userStatusNames.length; i++) {
				int px = i / 2;
				int py = i % 2;
				userStats[i] = new StatusTool(userStatusNames[i], 6 + px * 48,
						31 + py * 23);
				add(userStats[i]);
				userStats[i].setActive(true);
			}
			for (int i = 0; i < bubNam.length; i++) {
				userStats[i].setBubbleText(bubNam[i]);
			}
			userPop = new WuestensohnSingleUserPopTool(nr, -2, -68);
			userPop.setBoard(b);
			add(userPop);
			userPop.setPlace(-2, -68);
			validate();
		}

		/**
		 * Allocates the pop-up picture when an item or tile appears and drops it when both are
		 * cleared; setEarn and setTile draw into this same picture.
		 */
		public void initPic() {
			if (((earn > -1) || (tile > -1)) && (userPop.tileD == null))
				userPop.tileD = new BufferedImage(50, 50,
						BufferedImage.TYPE_4BYTE_ABGR);
			if ((earn == -1) && (tile == -1) && (userPop.tileD != null))
				userPop.tileD = null;
		}

		/**
		 * Time of the last setEarn call that was not ignored.
		 */
		long lastEarn = 0;

		/**
		 * setUserData calls this on every update, usually with -1; a -1 arriving within 3000 ms of
		 * the last change is ignored, so an earned item stays visible for at least three seconds.
		 * Item nr is drawn from baseImg[20 + nr], so 1 gives baseImg[21], the 'Wasser_1_h'
		 * picture.
		 */
		public void setEarn(int nr) {
			if ((nr == -1) && (lastEarn > (System.currentTimeMillis() - 3000)))
				return;
			earn = nr;
			lastEarn = System.currentTimeMillis();
			initPic();
			if (earn == -1)
				return;
			Graphics gf = userPop.tileD.getGraphics();
			gf.drawImage(baseImg[21 + nr - 1], 5, 5, null);
			gf.setColor(Color.black);
			gf.drawRect(5, 5, 39, 39);
			userPop.validate();
		}

		/**
		 * Passes the seat number on to the pop-up tool.
		 */
		public void setPop(int nr) {
			userPop.nr = nr;
			userPop.validate();
		}

		/**
		 * Draws tile word nr at 50 px by temporarily setting the board's shared bWi, which
		 * drawTile scales by, and restoring it so the board keeps its zoom size.
		 */
		public void setTile(int nr) {
			tile = nr;
			initPic();
			if (tile == -1)
				return;
			int oBW = bWi;
			bWi = 50;
			Graphics gf = userPop.tileD.getGraphics();
			drawTile(gf, nr, 0, 0, -1, false, false);
			gf.setColor(Color.black);
			gf.drawRect(0, 0, 49, 49);
			bWi = oBW;
			userPop.validate();
		}

		/**
		 * Shows this panel's seat values, with values above 100 shown as 0; does nothing until the
		 * board's init has finished.
		 */
		public void setStatus() {
			if (!initialized)
				return;
			for (int i = 0; i < 6; i++) {
				userStats[i]
						.setValue(((spielerWerte[spielernr][i] > 100) ? 0
								: spielerWerte[spielernr][i]));
				userStats[i].validate();
			}
		}

		/**
		 * Clicks in the face-up strip (y 78 to 121) pick one of three 49 px slots starting at x 7;
		 * x = 60 gives slot (60 - 7) / 49 = 1. If spielernr << 8 | 1 << slot is offered in
		 * waehlbareTeile, seat and slot are saved and klickTool mode (1, 4) asks for confirmation,
		 * answered in actionDone content 4.
		 */
		public void mouseDown(int x, int y) {
			if ((y > 77) && (y < 77 + 45)) {
				int sel = (x - 7) / 49;
				// x >= 7 is needed because integer division truncates toward zero, so x from 1 to
				// 6 would also yield slot 0.
				if ((x >= 7) && (sel >= 0) && (sel < 3)
						&& (waehlbareTeileContains(spielernr << 8 | (1 << sel)))) {
					saveFremdNr = spielernr;
					saveFremdSel = sel;
					klickTool.setMode(1, 4);
				}
			}
		}

		/**
		 * Shows the cost hint over a selectable face-up tile; it returns true either way, so the
		 * event always counts as handled.
		 */
		public boolean mouseMove(int x, int y) {
			if ((y > 77) && (y < 77 + 45)) {
				int sel = (x - 7) / 49;
				if ((sel >= 0) && (sel < 3)
						&& (waehlbareTeileContains(spielernr << 8 | (1 << sel)))) {
					Tools
							.setBubbleText(
									t("Dieses Teil kannst Du f\u00fcr ein Wasser einsetzen."),
									getScreenPos().x + x,
									getScreenPos().y + y - 20);
					return true;
				}
			}
			return true;
		}

		/**
		 * Draws only while active: background, seat name in the seat colour, a current-player
		 * marker that vanishes while sblink is false, and the three face-up tiles from
		 * spDat[seat][8..10] at 45 px, tinted pink when selectable during the blink-off phase on
		 * this client's turn.
		 */
		public void paint(Graphics g) {
			if (!getActive())
				return;
			g.drawImage(userStatusImg[0], 0, 0, null);
			if (spielernr > -1) {
				g.setFont(ImageStore.info14Font);
				if (spielernr >= 0)
					drawSizedBorderdString(g, farben[spielernr], Color.black,
							name, 75, 21, 135, true);
				else {
					g.setColor(farben[spielernr]);
					g.drawString(name, 75 - g.getFontMetrics().stringWidth(name)
							/ 2, 21);
				}
				if ((spielernr == currentPlayer) && (sblink))
					g.drawImage(userStatusImg[1], (60)
							- (g.getFontMetrics().stringWidth(name) / 2), 6,
							13, 19, null);
				int sBwi = bWi;
				bWi = 45;
				for (int i = 0; i < 3; i++) {
					int wTile = spDat[spielernr][8 + i];
					if (wTile > 0) {
						drawTile(g, wTile, 7 + (i * 49), 77, -1, false, false);
						if (waehlbareTeileContains((spielernr << 8) | (1 << i))
								&& (!sblink) && (iAmPlaying))
							{
							g.setColor(new Color(255, 200, 200, 64));
							g.fillRect(7 + (i * 49), 77, bWi, bWi);
						}
					}
				}
				bWi = sBwi;

			}
		}
	}

	static final int mitsp = 4;
	/**
	 * Stone heights by [seat][size]. Each value 1 to 16 appears once and the +4 results for size 3
	 * (17 to 20) are distinct too, so heights never tie; the Fig_ picture names loaded in init
	 * carry the same numbers.
	 */
	public int[][] steinColSize = { { 4, 5, 9, 16 }, { 2, 7, 11, 14 },
			{ 3, 6, 10, 15 }, { 1, 8, 12, 13 } };
	/**
	 * Names indexed by bonus value: 0 is empty for no bonus, and 1 to 8 match the item pictures
	 * baseImg[21] to baseImg[28].
	 */
	String warenNamen[] = { "", t("Wasser"),
			t("Wasser(2x)"), t("Ger\u00fccht"),
			t("Salz"), t("Myrrhe"),
			t("Weihrauch"), t("Edelstein"),
			t("Kamel") };
	
	
	/**
	 * Zoom step: cell size bWi = 120 * zoom / 16, so the start value 8 gives 60 px; the zoom
	 * buttons keep it between 4 (30 px) and 13 (97 px).
	 */
	int zoom = 8;
	static final int felddim[][] = { { 39, 39 }, { 54, 54 } };
	Graphics2D backG;
	volatile Thread thread;
	
	Font besch = new Font("Helvetica", Font.BOLD, 20);
	Font statusFont = new Font("Helvetica", Font.BOLD, 14);
	Font fortFont = new Font("Helvetica", Font.PLAIN, 14);
	Font normFont = new Font("Helvetica", Font.PLAIN, 12);

	/**
	 * Seat colours, indexed by seat number.
	 */
	Color farben[] = { new Color((65 << 16) + (145 << 8) + 255), Color.yellow,
			Color.red, new Color(255, 0, 255) };

	/**
	 * Panel anchors per display slot; construct, changedSettings and init replace them with values
	 * from the window size.
	 */
	int[][] userkor = { { 77, 35 }, { 700, 35 }, { 700, 325 }, { 77, 333 } };


	int feldstart[] = { 176, 10 };
	/**
	 * Board dragging is applied only while the pointer is above y = 610 (index 1).
	 */
	int[] feldLimitKor = { 0, 610 };
	int[] menuXY;

	Color backC = new Color((218 << 16) + (190 << 8) + 106);

	/**
	 * Room for 15 cursors, of which init fills the first four: camel, ear, tile and power.
	 */
	Cursor[] wCursorImg = new Cursor[15];

	ButtonTool links;
	TextButtonTool weiter;
	TextTool info;
	InfoTool aktion;
	BubbleTool bubble;
	WuestensohnSingleKlickTool klickTool = new WuestensohnSingleKlickTool(2, 100);
	WuestensohnWertungTool wertungsTool = new WuestensohnWertungTool(10, 10);
	WuestensohnSingleEndwertungTool endwertungsTool = new WuestensohnSingleEndwertungTool(
			120, 20);
	WuestensohnGeruechteTool geruechteTool = new WuestensohnGeruechteTool(100,
			100);
	WuestensohnGeruechteOkTool geruechteOkTool = new WuestensohnGeruechteOkTool(
			100, 100);

	
	IntVector wertBoni[], wertSteine[];
	/**
	 * ceX/ceY hold the pointer offset from feldX/feldY while a drag is under way, and ceX of 0
	 * means no drag. seX/seY is the last pointer position, used by postpaint.
	 */
	int ceX = 0, ceY = 0, seX = -1, seY = -1;
	int offset[] = new int[2];
	boolean blink = true;
	/**
	 * Toggled by run and read by the painting code for every blinking highlight.
	 */
	boolean sblink = true;
	int blinkCount = 0;
	int sblinkCount = 0;
	int blinkStep = 0;
	int extra0 = 0;
	int extra2 = 0;
	int extra3 = 0;
	int extra4 = 0;
	int extra5 = 0;
	int extra6 = 0;
	/**
	 * Tick length multiplier: run sleeps about 50 * sleeper ms per tick, 150 ms at the start, and
	 * raises it when repaints stay slow.
	 */
	int sleeper = 3;

	volatile boolean quit = false;
	boolean leaveFlag = false, verlassen = false;
	boolean paintagain = false;
	boolean dispRules = false;
	/**
	 * Tiles offered in phase 2: each entry is seat << 8 plus a bitmask of that seat's face-up
	 * slots, or 0xff for the draw pile.
	 */
	IntVector waehlbareTeile = new IntVector();
	String spielerName[] = { "", "", "", "" };
	int spielerWerte[][] = new int[4][6];
	boolean iAmPlaying = false;
	int anzMitSpieler = 0;
	int round = 0;
	int phase = 0;
	int oldphase = 0, oldcur = 0;
	int currentPlayer = -1;
	boolean laufendesSpiel = false;
	boolean endwertung = false;
	boolean endphase = false;
	/**
	 * Pending stone action for phase 4: virtualPlaced is a side on the active tile, virtualTyp the
	 * carried stone and virtualTaken a cell packed as x | y << 4; mouseDown resets them to -1
	 * right after each send.
	 */
	int virtualPlaced = -1;
	int virtualTaken = -1;
	int virtualTyp = -1;

	/**
	 * Packed tile word being placed; its low two bits are the rotation, changed in phase 3 by
	 * clicks on the left half of a cell.
	 */
	int pickedTile = 0;
	int activTile = 0;
	/**
	 * Supply slot of the stone carried by the pointer in phase 4, or -1.
	 */
	int pickedPop = -1;
	/**
	 * Four bytes, each a candidate cell as x | y << 4; a byte of 255 means unused.
	 */
	int possiblePlaces = -1;
	int pickedTilePlacedX = -1, pickedTilePlacedY = -1;
	int pickedTileRot = 0;
	int pickedGeruecht = 0;
	int geruechtePlayer = 0;
	int stapelSize;
	int geruechte[][];
	Image[] feldOrgImg;
	Image[] feldBorderImg;
	BufferedImage feldImg[][];
	Image[] menuImg;
	Image userStatusImg[] = new Image[4];
	public Image[] baseImg;

	int anzHandkarten[];
	boolean initialized = false, windowClosed = false,
			windowStillOpen = false, userneu = true;
	int windowPhase = -1;
	long windowInfo = -1;
	IntVector windowP = new IntVector();
	Vector windowI = new Vector();
	int wPhaseF = 0;
	long wInfoF = 0;
	int[] spielDat;
	int[] mapDat;
	public int[][] spDat;
	private StatusTool statusTool[];
	IntVector soundQueue = new IntVector();
	/**
	 * Tile word another seat picked, shown on that seat's panel while it is the current player; 0
	 * or less shows nothing.
	 */
	int fremdPick = -1;
	/**
	 * Packed as seat << 8 | item, so 0x203 means seat 2 earned item 3.
	 */
	int earned = 0;
	/**
	 * wCursorImg is still empty when this initializer runs, so the board starts with a null cursor
	 * until setCursor is called.
	 */
	Cursor boardCursor =
		wCursorImg[0];
	int soundC = 0;
	int moveSaveX = 0, moveSaveY = 0;
	int saveFremdNr;
	int saveFremdSel;
	TextTool wasserTextTool;
	/**
	 * Cell under the pointer in phase 1, used to tint that cell.
	 */
	Point overFeld = new Point(-1, -1);
	String bubbleText = null;
	/**
	 * Display list from mapc.doTile for the hovered stone spot; null when the pointer is not over
	 * one.
	 */
	IntVector colTeile = null;

	/**
	 * Current cell size in pixels. Drawing and hit tests scale by it, and setTile, paintTiles and
	 * UserDisplay.paint change it briefly and restore it.
	 */
	int bWi;

	/**
	 * Bonus icon corners as four (x, y) pairs in a 120-unit cell, scaled by bWi / 120; at bWi 60
	 * corner 1 (76, 4) lands at (38, 2).
	 */
	int[] mPos = { 3 + 1, 3 + 1, 75 + 1, 3 + 1, 75 + 1, 75 + 1, 3 + 1, 75 + 1 };
	/**
	 * Stone spot per side as (x, y) in 120 units: side 0 (36, 4) top, 1 (76, 32) right, 2 (36, 76)
	 * bottom, 3 (4, 32) left. Drawing, getBorder and activeFeldClick all use them, so hit areas
	 * follow the drawn circles.
	 */
	int[] fPos = { 42 - 6, 3 + 1, 82 - 6, 38 - 6, 42 - 6, 82 - 6, 3 + 1,
			38 - 6 };

	/**
	 * True for an 800 px wide window, which compacts the supply and tile rows.
	 */
	boolean acht = false;
	/**
	 * Board's top-left corner in pixels, moved by dragging and by zoom.
	 */
	int feldX = 200, feldY = 250;
	// Neighbour offsets per side: 0 = up, 1 = right, 2 = down, 3 = left
	static int[] stepX = new int[4];
	static int[] stepY = new int[4];

	static {
		stepX[1] = 1;
		stepX[3] = -1;
		stepY[0] = -1;
		stepY[2] = 1;
	}

	/**
	 * Empty; setup happens in construct and init.
	 */
	public WuestensohnSingleBoard() {
	}
     
	/**
	 * First setup step: creates three display slots for the other seats and derives the layout
	 * from the window size, then hands the flag, heading and text tables to setTutorialDialogs.
	 */
	public void construct(Client master) {
		this.master = master;
		users = new WuestensohnSingleBoard.UserDisplay[3];
		for (int i = 0; i < 3; i++)
			users[i] = new WuestensohnSingleBoard.UserDisplay(i);

		menuXY = new int[] { 0, myHeight() - 92, myWidth() - 320,
				myHeight() - 92, 132, 64, 266, 92, 118, myHeight() - 52 };
		userkor = new int[][] {
				{ 2, 120 }, { myWidth() - 160, 120 },
				{ myWidth() - 160, myHeight() - 286 }, { 87, myHeight() - 263 } };
		feldstart[0] = 176 + ((myWidth() - 800) / 2);
		feldstart[1] = 10 + ((myHeight() - 600) / 2);
		setTutorialDialogs(112, modusFlags, modusHead, modusText);
	}

	/**
	 * Handles one server message by code art, then refreshes the seat panels (except for codes 998
	 * and 111), lets the base class see the message and repaints. oldphase and oldcur keep the
	 * phase and current player from before the message.
	 */
	public void getData(int art, Data dat) {
		int idx = 0;
		oldphase = phase;
		oldcur = currentPlayer;
		switch (art) {

		// Full state: elements are read in a fixed order, pdat, names, spielDat, mapDat, spDat and
		// rumours, then extras that depend on the phase. setSpDat must run first, because it sets
		// the phase that decides which extras follow.
		case 100:
			pdat = (int[][]) dat.v.elementAt(idx++);
			spielerName = (String[]) dat.v.elementAt(idx++);
			spielDat = (int[]) dat.v.elementAt(idx++);
			mapDat = (int[]) dat.v.elementAt(idx++);
			mapc.setPlan(mapDat);
			spDat = (int[][]) dat.v.elementAt(idx++);
			geruechte = (int[][]) dat.v.elementAt(idx++);
			setSpDat(spDat, spielDat);
			geruechteTool.setGeruechte(geruechte, pickedGeruecht, (geruechtePlayer == iAmId) && (iAmId > -1));
			// Phase 2 carries the offered tiles, and if none are offered on this client's turn
			// klickTool dialog 9 opens; any other phase clears the list so old highlights vanish.
			if (phase == 2) {
				waehlbareTeile = (IntVector) dat.v.elementAt(idx++);
				if ((waehlbareTeile.size() == 0) && (iAmPlaying))
					klickTool.setMode(2, 9);
			} else
				waehlbareTeile.removeAllElements();
			// Phase 5 carries five more elements for the scoring tool. turban is the seat whose
			// spDat[i][15] is 1, the last such seat if several, or -2 when none.
			if (phase == 5) {
				wertBoni = (IntVector[]) dat.v.elementAt(idx++);
				wertSteine = (IntVector[]) dat.v.elementAt(idx++);
				int[] wertStatus = (int[]) dat.v.elementAt(idx++);
				String[] wertTexte = (String[]) dat.v.elementAt(idx++);
				int wertStart[] = (int[]) dat.v.elementAt(idx++);
				int turban = -2;
				for (int i = 0; i < spDat.length; i++)
					if (spDat[i][15] == 1)
						turban = i;
				wertungsTool.setPassiv(false);
				wertungsTool.setResults(wertTexte, wertBoni, wertSteine,
						wertStatus, (iAmId > -1) ? spDat[iAmId] : null,
						wertStart, turban);
				wertungsTool.setPlace((master.topWidth / 2)
						- (wertungsTool.width / 2), 200);
				wertungsTool.setActive(true);
				if ((wertStatus[2] != 0) && (wertStatus[3] == 1))
					klickTool.setMode(0, 5);
			} else {
				// Outside phase 5 the scoring tool is hidden, except in phase 7, where it stays up
				// in passive mode.
				if (phase != 7)
					wertungsTool.setActive(false);
				else {
					wertungsTool.setPassiv(true);

				}
			}
			if ((phase == 6) && (iAmPlaying)) {
				klickTool.setMode(1, 1);
			}
			// Phase 4 on this client's turn opens dialog 2; every other case clears it.
			if ((phase == 4) && (iAmPlaying)) {
				klickTool.setMode(2, 2);

			} else
				klickTool.clearMode(2);
			if ((phase == 2) && (iAmPlaying))
				klickTool.clearMode(8);
			// Dialog 6 opens only when this client is the rumour player, nothing is picked yet,
			// the phase is 7 and the rumour tool counts exactly 6; otherwise it is cleared.
			if ((geruechtePlayer == iAmId) && (iAmId > -1)
					&& (pickedGeruecht <= 0) && (phase == 7)
					&& (geruechteTool.countGeruechte() == 6)) {
				klickTool.setMode(0, 6);
			} else
				klickTool.clearMode(6);
			// Tutorial 20 (water tip) when seat 0's first counter, the one the 'wasser' status
			// view shows, is at most 10.
			if ((phase == 1) && (iAmPlaying) && (spielerWerte[0][0] <= 10)) {
				showTutorialDialog(20, 300);
			}
			if ((phase == 1) && (iAmPlaying))
				showTutorialDialog(0, 300);
			if ((phase == 2) && (iAmPlaying))
				showTutorialDialog(7, 300);
			if ((phase == 4) && (iAmPlaying))
				showTutorialDialog(1, 300);
			if ((phase == 7) && (geruechtePlayer == iAmId) && (iAmId > -1))
				showTutorialDialog(3, 300);
			if ((phase == 7) && (geruechtePlayer == iAmId) && (iAmId > -1)
					&& (pickedGeruecht > 0))
				showTutorialDialog(23, 300);
			setCursor();
			break;
		// Final results: marks the game as over, shows the result table and opens the rumour
		// board.
		case 109:
			spielBeendet = true;
			String[] spielerN = (String[]) dat.v.elementAt(idx++);
			int[][] ergDat = (int[][]) dat.v.elementAt(idx++);
			endwertungsTool.setData(spielerN, ergDat);
			endwertungsTool.setPlace(
					(master.topWidth / 2) - (endwertungsTool.width / 2), 200);
			endwertungsTool.setActive(true);
			geruechteTool.setOpen(true);
			break;
		// Sound index; queued here and played later by the run thread.
		case 111:
			int s = (Integer) dat.v.elementAt(idx++);
			soundQueue.addElement(s);
			break;
		case 113:
			int mode = (Integer) dat.v.elementAt(idx++);
			klickTool.setMode(0, mode);
			break;
		// Rules flag and game mode; the rules window comes up modally when requested, and
		// dispRules is reset right after.
		case 120:
			initText("wuestensohnPics/", true);
			dispRules = ((Boolean) dat.v.elementAt(idx++)).booleanValue();
			if (regeln != null) {
				if (dispRules) {
					regeln.setActive(true);
					regeln.setModal(true);
					regeln.toFront();
				}
			}
			gameMode = ((Integer) dat.v.elementAt(idx++)).intValue();
			dispRules = false;
			break;
		case 200:
			pdat = (int[][]) dat.v.elementAt(idx++);
			break;
		// Join request: element 0 is read as an int and the whole message goes to the join window,
		// which is refreshed only if open.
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

		}
		if ((art != 998) && (art != 111))
			setUserData();
		super.getData(art, dat);
		master.repaint();
	}

	/**
	 * Copies the spielDat header into fields (0 player count, 1 running flag, 2 phase, 3 current
	 * player, 4 own seat, 5 to 12 picked tile, active tile, candidate places, rumour, rumour
	 * player, pile size, foreign pick, earned) and each seat's six counters from dat[i][2..7]; dat
	 * needs four rows even with fewer players.
	 */
	public void setSpDat(int[][] dat, int[] spiel) {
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
		int i, j;
		// Own turn only when seated; spectators have iAmId -1.
		iAmPlaying = (currentPlayer == iAmId) && (iAmId > -1);
		for (i = 0; i < 4; i++) {
			for (j = 0; j < 6; j++) {
				spielerWerte[i][j] = dat[i][(2) + j];
			}
		}

	}

	/**
	 * Maps the three display slots to seats relative to this client's seat (seat 0 for
	 * spectators). Four players: slot i shows (ia + 1 + i) % 4, so ia = 2 shows seats 3, 0, 1. Two
	 * players: seat 2, the other player, seat 3. Three players: the two others in turn order, then
	 * seat 3. Panels whose seat is not below anzMitSpieler are hidden, yet pdat and spielerName
	 * still need four entries.
	 */
	public void setUserData() {
		if (users != null) {
			int sm = iAmId;
			if (sm < 0)
				sm = 0;
			if (userBox != null)
				userBox.setData(pdat[sm]);
			for (int i = 0; i < 3; i++) {
				if (users[i] != null) {
					int s = -1, ia = iAmId;
					if (iAmId == -1)
						ia = 0;
					if (anzMitSpieler == 4)
						s = (ia + 1 + i) % 4;
					else if (anzMitSpieler == 2) {
						if (i == 0)
							s = 2;
						else if (i == 1)
							s = (ia + 1) % 2;
						else if (i == 2)
							s = 3;
					} else {
						if (i == 0)
							s = ((ia + 1) % 3);
						else if (i == 1)
							s = ((ia + 2) % 3);
						else if (i == 2)
							s = 3;
					}
					// Only the current player's panel shows a foreign pick.
					if (s == currentPlayer) {
						if (fremdPick > 0)
							((WuestensohnSingleBoard.UserDisplay) users[i])
									.setTile(fremdPick);
						else
							((WuestensohnSingleBoard.UserDisplay) users[i])
									.setTile(-1);
					} else {
						((WuestensohnSingleBoard.UserDisplay) users[i])
								.setTile(-1);
					}
					// earned splits into seat (high bits) and item (low byte); only that seat's
					// panel gets the item, the rest get -1, which setEarn ignores for three
					// seconds after a change.
					int earnedP = (earned >> 8);
					int earnedT = (earned & 255);
					if ((earnedT > 0) && (earnedP == s))
						((WuestensohnSingleBoard.UserDisplay) users[i])
								.setEarn(earnedT);
					else
						((WuestensohnSingleBoard.UserDisplay) users[i])
								.setEarn(-1);
					((WuestensohnSingleBoard.UserDisplay) users[i]).setPop(s);
					users[i].setSpieler(s, spielerName[s], pdat[s]);
					((WuestensohnSingleBoard.UserDisplay) users[i])
							.setStatus();
					if (s < anzMitSpieler) {
						users[i].setActive(true);
						// Chat bubbles point right of the left-hand panel and left of the others.
						master.chatTool.setBubbler(users[i].name,
								(i == 0) ? (users[i].x + 110) : (users[i].x - 10),
								users[i].y - 60, (i == 0) ? 1 : 2, 200);
					} else
						users[i].setActive(false);
				}
			}
			if (userBox != null) {
				master.chatTool.setBubbler(spielerName[(iAmId > -1) ? iAmId : 0],
						userBox.x + 80, userBox.y, 0, 200);
			}
			if (users[1] != null)
				master.chatTool.setBubbler("*MAIN*",
						myWidth() - 210, users[1].y
								+ users[1].height + 100, 0, 200);
		}
		// Also refreshes the own status row.
		setStatus();
	}

	public Cursor getCursor() {
		return boardCursor;
	}

	public void setCursor(Cursor c) {
		boardCursor = c;
		master.changeCursor(boardCursor);
	}

	/**
	 * Picks the cursor for the phase on this client's turn (1 camel, 2 tile, 4 power, otherwise
	 * none); the rumour player gets the ear cursor regardless, because that check comes last.
	 */
	public void setCursor() {
		setCursor(null);
		if (iAmPlaying) {
			if (phase == 1)
				setCursor(wCursorImg[0]);
			if (phase == 2)
				setCursor(wCursorImg[2]);
			if (phase == 4)
				setCursor(wCursorImg[3]);
		} else
			setCursor(null);
		if ((geruechtePlayer == iAmId) && (iAmId > -1))
			setCursor(wCursorImg[1]);
	}

	/**
	 * Own counters, or seat 0's for spectators, with values above 100 shown as 0; needs the
	 * statusTool array built by init, hence the initialized check.
	 */
	public void setStatus() {
		if (!initialized)
			return;
		int sia = iAmId;
		if (sia == -1)
			sia = 0;
		for (int i = 0; i < 6; i++) {
			statusTool[i].setValue(((spielerWerte[sia][i] > 100) ? 0 : spielerWerte[sia][i]));

		}
		for (int i = 0; i < statusTool.length; i++)
			statusTool[i].validate();
	}

	/**
	 * Message 999 without payload.
	 */
	public void sendLeaveHouse() {
		Data dat = master.makeData(999);
		master.sendDataObject(dat);
	}

	synchronized public void sendJoinAnswer(int janein) {
		Data dat = master.makeData(911);
		dat.v.addElement(new Integer(janein));
		master.sendDataObject(dat);
	}

	synchronized public void sendRemove(int wen) {
		Data dat = master.makeData(912);
		dat.v.addElement(new Integer(wen));
		master.sendDataObject(dat);
	}

	/**
	 * Message 100 with an action number and its int payload. Actions used here: 1 move to cell (x,
	 * y), 2 take a tile, 3 place the picked tile (x, y, rotation), 4 place or take back a stone;
	 * actionDone also builds action 6 by hand.
	 */
	synchronized public void sendAction(int act, int[] payload) {
		Data dat = master.makeData(100);
		dat.v.addElement(new Integer(act));
		dat.v.addElement(payload);
		master.sendDataObject(dat);
	}

	/**
	 * Handles the water dialog buttons, then zoom in and out, and passes every button on to the
	 * base class.
	 */
	public void buttonPressed(BaseTool bt) {
		if ((bt != null) && (bt.getName().equals("dl-bottom-Nicht ziehen")))
			master.to.removeTool(wasserTextTool);
		// Giving water sends the move saved by the phase-1 confirmation.
		if ((bt != null) && (bt.getName().equals("dl-bottom-Wasser abgeben"))) {
			master.to.removeTool(wasserTextTool);
			sendAction(1, new int[] { moveSaveX, moveSaveY });
		}

		System.err.println("Button: " + bt.getName());
		// Zoom keeps the board point 5 cells right and down from feldX/feldY fixed: going from
		// zoom 8 to 9 changes bWi from 60 to 67, so feldX moves by 300 - 335 = -35. At the zoom
		// limits bWi stays the same and the board does not move.
		if ((bt != null) && (bt.getName().equals("zoom"))) {
			if (zoom < 13)
				zoom++;
			feldX += bWi * 5;
			feldY += bWi * 5;
			bWi = 120 * zoom / 16;
			feldX -= bWi * 5;
			feldY -= bWi * 5;
		}

		// Same anchor rule when zooming out.
		if ((bt != null) && (bt.getName().equals("zoom-m"))) {
			if (zoom > 4)
				zoom--;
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
	 * Recomputes the layout that depends on window size; init must have run, because this
	 * repositions statusTool and userBox.
	 */
	public void changedSettings(Properties settings) {
		if (myWidth() == 800)
			acht = true;
		menuXY = new int[] { 0, myHeight() - 92, myWidth() - 320,
				myHeight() - 92, 132, 64, 266, 92, 118, myHeight() - 52 };
		userkor = new int[][] {
				{ 2, 120 }, { myWidth() - 160, 120 },
				{ myWidth() - 160, myHeight() - 286 }, { 87, myHeight() - 263 } };
		feldstart[0] = 176 + ((myWidth() - 800) / 2);
		feldstart[1] = 10 + ((myHeight() - 600) / 2);
		master.chatTool.setPlace(menuXY[4], menuXY[1] - 100 + 3, menuXY[2]
				- menuXY[4] - 20, 100);
		master.chatTool.setMinimized(true);
		master.chatTool.setMinimizable(true);
		wertungsTool.setCloseable(false);
		endwertungsTool.setCloseable(false);
		klickTool.setPlace(2, myHeight() - 380);
		geruechteTool.setPlace(myWidth() - 350, myHeight() - 80);
		for (int i = 0; i < statusTool.length; i++)
			statusTool[i].setPlace((i % 2) * 50 + 4, myHeight() - 75 + (i / 2)
					* 24);
		userBox.setPlace(menuXY[0] + 4 + 11, menuXY[1] - 25 - 87, 87, 87);

	}

	/**
	 * Starts the tick thread only if none is set; a restart after stop works because stop clears
	 * thread.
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
	 * Does not wait: run leaves its loop at its next check, since thread no longer matches the
	 * running thread.
	 */
	public void stop() {
		quit = true;
		if (thread != null) {
			thread = null;
		}
	}

	/**
	 * Tick loop: plays at most one queued sound and then waits 15 ticks before the next, advances
	 * the blink, repaints when asked and adapts the tick length.
	 */
	public void run() {
		int w = 0;
		long deltat = 0, tolong = 0;
		repaint();
		while (!quit && thread == Thread.currentThread()) {
			long t = System.currentTimeMillis();
			deltat = 0;
			if ((soundQueue.size() > 0) && (soundC <= 0)) {
				playSound(soundQueue.removeElementAt(0));
				soundC = 15;
			}
			if (soundC > 0)
				soundC--;
			// blinkStep grows by 1 while sblink is true and by 3 while false, and sblink flips
			// once it exceeds 6, so the visible phase lasts 7 ticks and the hidden one 3.
			if (sblinkCount < (8 * 2)) {
				if (!sblink)
					blinkStep += 3;
				else
					blinkStep++;
				if (blinkStep > 6) {
					sblinkCount++;
					sblink = !sblink;
					if (wertungsTool.getActive()) {
						wertungsTool.sblink = sblink;
						wertungsTool.validate();
					}
					paintagain = true;
					blinkStep = 0;
				}
				sblinkCount = 0;
			} else {
				sblink = true;
			}

			if (paintagain) {
				master.repaint();
				for (int i = 0; i < 3; i++)
					if (users[i] != null)
						((WuestensohnSingleBoard.UserDisplay) users[i]).validate();
				paintagain = false;
				deltat = System.currentTimeMillis() - t;
				// Ten repaints in a row longer than 50 * sleeper - 20 ms (130 ms at sleeper 3)
				// raise sleeper by one, lengthening every tick by 50 ms.
				if (deltat > 50 * sleeper - 20) {
					tolong++;
					if (tolong == 10) {
						sleeper++;
						tolong = 0;
					}
				} else
					tolong = 0;
			}
			try {
				// deltat counts only repaint time; if it exceeds the tick length the argument is
				// negative, Thread.sleep throws IllegalArgumentException, and the empty catch
				// skips the pause for that tick.
				Thread.sleep((50 * sleeper - deltat));
			} catch (Exception e) {
			}
		}
	}


	/**
	 * Moves the board by the offset captured in mouseDown, only during a drag (ceX != 0) of events
	 * whose id is not 1, and only above feldLimitKor[1].
	 */
	public boolean mouseDrag(Event ev, int x, int y) {
		if ((ceX != 0) && (ev.id != 1)) {
			if (y < feldLimitKor[1]) {
				feldX = x - ceX;
				feldY = y - ceY;
				master.repaint();
			}
		}
		return true;
	}

	/**
	 * Receives klickTool answers: content identifies the dialog and sel the pressed choice.
	 */
	public void actionDone(int content, int sel) {
		// Dialog 3 confirms a move saved in moveSaveX/moveSaveY: choice 1 sends it, choice 2
		// closes the dialog.
		if (content == 3) {
			if (sel == 1)
				sendAction(1, new int[] { moveSaveX, moveSaveY });
			if (sel == 2)
				klickTool.setMode(0, 0);
		}
		// Dialog 1 sends action 6 with 1 for choice 1, 0 for choice 2, and -1 for any other
		// choice, which is still sent.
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
		// Dialog 2 choice 3 drops any carried stone and sends action 4 with all values -1.
		if (content == 2) {
			if (sel == 3) {
				pickedPop = -1;
				virtualPlaced = -1;
				virtualTyp = -1;
				virtualTaken = -1;
				sendAction(4, new int[] { virtualPlaced, virtualTyp,
						virtualTaken });
			}
		}
		// Dialog 4 choice 1 takes the saved face-up tile of another seat; any choice closes the
		// dialog.
		if (content == 4) {
			if (sel == 1)
				sendAction(2, new int[] { saveFremdNr, saveFremdSel });
			klickTool.setMode(0, 0);
		}
		// Dialogs 10 and 9 send fixed payloads of 256 as action 2 for choices 2 and 3.
		if (content == 10) {
			if (sel == 2)
				sendAction(2, new int[] { 256, 256 });
			klickTool.setMode(0, 0);
		}
		if (content == 9) {
			if (sel == 3)
				sendAction(2, new int[] { 256 });
			klickTool.setMode(0, 0);
		}
	}

	/**
	 * Events whose id is not 1 only record the drag anchor; id 1 clicks become game actions by
	 * phase and only on this client's turn. The cell is (x - feldX) / bWi, so feldX 200, bWi 60
	 * and x 330 give column 2.
	 */
	public boolean mouseDown(Event e, int x, int y) {
		if (e.id != 1) {
			ceX = x - feldX;
			ceY = y - feldY;
		}
		if (e.id != 1) {
			return true;
		}

		int px = (x - feldX) / bWi;
		int py = (y - feldY) / bWi;
		int[] cl;
		if ((phase == 1) && (iAmPlaying) && (px >= 0) && (py >= 0) && (px < 11)
				&& (py < 6)) {
			// Targets whose moveIndx is 2 need confirmation (dialog 3) and are saved for
			// actionDone or the water dialog; others are sent at once.
			if ((mapc.plan[px][py] != null) && (mapc.plan[px][py].moveIndx == 2)) {
				klickTool.setMode(1, 3);
				moveSaveX = px;
				moveSaveY = py;
				master.repaint();
			} else
				sendAction(1, new int[] { px, py });
		}
		if ((phase == 2) && (iAmPlaying)) {
			// clickTiles gives {seat, slot} for a face-up tile or {0xff, 0} for the pile.
			if ((cl = clickTiles(iAmId, 70, 250, myHeight() - 65, x, y)) != null) {
				sendAction(2, cl);
			}
		}
		// Phase 3: a click on the left half of a cell turns the picked tile one step with (rot +
		// 3) & 3, so 0 becomes 3; a click on the right half sends the placement with the current
		// rotation.
		if ((phase == 3) && (iAmPlaying) && (px >= 0) && (py >= 0) && (px < 11)
				&& (py < 6)) {
			int halfWi = bWi / 2;
			if (((x - feldX) - (px * bWi)) < halfWi) {
				pickedTileRot = (pickedTileRot + 3) & 3;
				pickedTile = (pickedTile & ~3) | pickedTileRot;
			} else {
				sendAction(3, new int[] { px, py, pickedTile & 3 });
			}
		}
		if ((phase == 4) && (iAmPlaying)) {
			// Phase 4, first click: a supply slot picks up a stone, while a board cell instead
			// sends a take-back of that cell packed as x | y << 4, e.g. (3, 2) gives 35.
			if (pickedPop == -1) {
				int nr;
				if ((nr = clickPops(20, 150, myHeight() - 60, x, y)) > -1) {
					showTutorialDialog(22, 300);
					pickedPop = nr;
					virtualPlaced = -1;
					virtualTyp = -1;
					virtualTaken = -1;
				} else {
					if ((px >= 0) && (py >= 0) && (px < 11) && (py < 6)) {
						virtualTaken = ((px | (py << 4)));
						virtualPlaced = -1;
						virtualTyp = -1;
						sendAction(4, new int[] { virtualPlaced, virtualTyp,
								virtualTaken });
						virtualTaken = -1;
						virtualTyp = -1;
						virtualPlaced = -1;
					}
				}
			} else {
				// Second click: clicking the supply again drops the stone; clicking an allowed
				// spot on the active tile sends side and stone and clears the carried state.
				if (clickInPops(20, 150, myHeight() - 60, x, y))
					pickedPop = -1;
				else {
					int onFeld;
					if ((onFeld = activeFeldClick(0, 0, x, y)) > -1) {
						virtualPlaced = onFeld;
						virtualTyp = pickedPop;
						virtualTaken = -1;
						sendAction(4, new int[] { virtualPlaced, virtualTyp,
								virtualTaken });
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
	 * Hover handling: over a stone spot the linked region is traced into colTeile. The bubble text
	 * comes from onTheTile, mode 1 (reachability) in phase 1 on this client's turn and mode 6
	 * (bonus names and stone heights) otherwise, and over the own supply it is replaced by that
	 * stone's height.
	 */
	public boolean mouseMove(Event ev, int x, int y) {
		int nr;
		String oldbubbleText = bubbleText;
		seX = x;
		seY = y;

		if (getBorder(x, y) > -1) {
			Point oFeld = getOverFeld(x, y);
			colTeile = mapc.doTile(oFeld.x, oFeld.y, getBorder(x, y));
			master.repaint();
		} else {
			if (colTeile != null)
				master.repaint();
			colTeile = null;
		}
		if ((phase == 1) && (iAmPlaying)) {
			Point oldOver = overFeld;
			overFeld = getOverFeld(x, y);
			if (getBorder(x, y) > -1) {
				colTeile = mapc.doTile(overFeld.x, overFeld.y, getBorder(x, y));
			}
			if (!overFeld.equals(oldOver))
				master.repaint();
			bubbleText = onTheTile(1, overFeld.x, overFeld.y, x, y);
		} else {
			Point overFeld = getOverFeld(x, y);
			bubbleText = onTheTile(6, overFeld.x, overFeld.y, x, y);
		}
		if ((nr = clickPops(20, 150, myHeight() - 60, x, y)) > -1) {
			int pl = (iAmId > -1) ? iAmId : 0;
			int si = steinColSize[pl][nr];
			// Pictures numbered 37 and above are the variant for size 3 with spDat[seat][15] set,
			// which adds 4 to the height.
			if (getPoeppelNumber(pl, nr) >= 37)
				si += 4;
			bubbleText = t("H\u00f6he: ") + si;
		}
		if ((pickedTile > 0) || (pickedPop > -1))
			master.repaint();

		// Passes the text when there is one, or null once after a text disappears, since the old
		// reference then differs.
		if ((bubbleText != null) || (bubbleText != oldbubbleText))
			Tools.setBubbleText(bubbleText, x, y - 20);

		return true;
	}

	/**
	 * No range check; the cell may lie outside the 11 by 6 board, so callers must test it.
	 */
	public Point getOverFeld(int mx, int my) {
		return new Point((mx - feldX) / bWi, (my - feldY) / bWi);
	}

	/**
	 * Ends a drag started by an event whose id is not 1.
	 */
	public boolean mouseUp(Event ev, int x, int y) {
		if ((ceX != 0) && (ev.id != 1)) {
			ceX = 0;
			ceY = 0;
			master.repaint();
		}
		return true;
	}

	/**
	 * Builds bubble text for cell (fx, fy) from its mapDat word; mode value 1 adds reachability, 2
	 * bonus names and 4 stone heights, and later matches overwrite earlier ones. Cells off the
	 * board or with word 0 give null.
	 */
	public String onTheTile(int bubbleMode, int fx, int fy, int mx, int my) {
		int x = feldX + fx * bWi;
		int y = feldY + fy * bWi;
		String toolText = null;
		if ((fx < 0) || (fy < 0) || (fx > 10) || (fy > 5)) {
			return null;
		} else {
			int nr = mapDat[(fy * 11) + fx];
			if (nr == 0)
				return null;
			int tTyp = (nr >> 2) & 15;
			int tMvIndx = (nr >> 6) & 3;
			// The stone shown here comes from bits 24 to 30 of the same word; bits 4-5 of it pick
			// the spot, and 127 means none.
			int poep = (nr >> 24) & 127;
			if (((bubbleMode & 1) == 1) && (tMvIndx == 1))
				toolText = t("F\u00fcr ein Wasser erreichbar.");
			if (((bubbleMode & 1) == 1) && (tMvIndx == 2))
				toolText = t("Durch Einsatz von Wasser erreichbar.");
			// moveIndx 3 reads as unreachable, or as blocked when a player's camel (spDat[i][0],
			// spDat[i][1]) stands on the cell.
			if (((bubbleMode & 1) == 1) && (tMvIndx == 3)) {
				toolText = t("Dieses Feld ist in diesem Zug nicht erreichbar.");
				for (int i = 0; i < anzMitSpieler; i++)
					if ((fx == spDat[i][0]) && (fy == spDat[i][1]))
						toolText = t("Blockiert - Hier k\u00f6nnen Sie nicht hinziehen.");
			}
			for (int i = 0; i < 4; i++) {
				int boni = (nr >> (8 + (4 * i))) & 15;
				// Bonus slot i is drawn at corner (i + 4 - rotation) & 3, so with rotation 1 slot
				// 0 sits at corner 3.
				int p = ((i + 4) - (nr & 3)) & 3;
				if ((boni > 0)
						&& (new Rectangle(x + mPos[p * 2] * bWi / 120, y
								+ mPos[(p * 2) + 1] * bWi / 120, bWi / 3, bWi
								/ 3).contains(mx, my))) {
					if ((bubbleMode & 2) == 2)
						toolText = warenNamen[boni];
				}
			}
			int p = (poep >> 4) & 3;
			if (poep < 127)
				if ((nr > 0)
						&& (new Rectangle(x + (fPos[p * 2]) * bWi / 120
								+ bWi / 6 - 17 * bWi / 120, y
								+ (fPos[p * 2 + 1]) * bWi / 120 + (bWi / 6)
								- (26 * bWi / 120), 34 * bWi / 120, 53
								* bWi / 120).contains(mx, my))) {
					if ((bubbleMode & 4) == 4) {
						// Seat from bits 0-1, size from bits 2-3.
						int si = steinColSize[(poep & 3)][(poep >> 2) & 3];
						if (getPoeppelNumber((poep & 3), ((poep >> 2) & 3)) >= 37)
							si += 4;
						toolText = t("H\u00f6he: ") + si;
					}
				}
			return toolText;

		}
	}

	/**
	 * Draws without stones: every byte of 2139062143 is 127, which the stone loop treats as empty.
	 */
	public void drawTile(Graphics g, int nr, int x, int y, int possible,
			boolean drawPoeppel, boolean drawColor) {
		drawTile(g, nr, 2139062143, x, y, possible, drawPoeppel, drawColor);
	}

	/**
	 * Draws one cell word at (x, y) in size bWi: picture by shape and rotation, a tint by moveIndx
	 * (green 1, yellow 2, red 3) when drawColor is set, bonus icons, red spot circles from the
	 * side mask in phase 4 on this client's turn, and up to four stones from the bytes of nr2.
	 * Returns at once while pictures are not loaded.
	 */
	public void drawTile(Graphics g, int nr, int nr2, int x, int y,
			int possible, boolean drawPoeppel, boolean drawColor) {
		int tTyp = (nr >> 2) & 15;
		int p;
		int tMvIndx = (nr >> 6) & 3;
		if ((feldImg == null) || (feldImg[tTyp][nr & 3] == null))
			return;
		else {
			if (nr > 0)
				g.drawImage(feldImg[tTyp][nr & 3], x, y, bWi, bWi, null);
			Color co = new Color(255, 255, 255, 64);
			if (tMvIndx == 1)
				co = new Color(0, 255, 0, 64);
			if (tMvIndx == 2)
				co = new Color(255, 255, 0, 64);
			if (tMvIndx == 3)
				co = new Color(255, 0, 0, 64);
			if ((tMvIndx > 0) && (drawColor)) {
				g.setColor(co);
				g.fillRect(x, y, bWi, bWi);
			}
			for (int i = 0; i < 4; i++) {
				int boni = (nr >> (8 + (4 * i))) & 15;
				p = ((i + 4) - (nr & 3)) & 3;
				// Shapes 7 and 8 put some bonus icons one corner further clockwise than the usual
				// mapping.
				if ((tTyp == 7) && ((i == 1) || (i == 0)))
					p = (p + 1) & 3;
				if ((tTyp == 8) && (i == 1))
					p = (p + 1) & 3;
				if (boni > 0)
					g.drawImage(baseImg[20 + boni], x + mPos[p * 2] * bWi
							/ 120, y + mPos[(p * 2) + 1] * bWi / 120, bWi / 3,
							bWi / 3, null);
				if ((possible > -1) && (((possible >> i) & 1) == 1)
						&& (phase == 4) && (iAmPlaying)) {
					int ip = i & 3;
					g.setColor(new Color(255, 0, 0, 128));
					g.fillOval(x + fPos[ip * 2] * bWi / 120, y
							+ fPos[(ip * 2) + 1] * bWi / 120, bWi / 3, bWi / 3);
					g.setColor(new Color(255, 255, 255));
					g.drawOval(x + fPos[ip * 2] * bWi / 120, y
							+ fPos[(ip * 2) + 1] * bWi / 120, bWi / 3, bWi / 3);
					// Preview of the stone being placed on spot ip.
					if (virtualPlaced == ip)
						g.drawImage(baseImg[getPoeppelNumber(iAmId, virtualTyp)],
								x + fPos[ip * 2] * bWi / 120 + (bWi / 6) - 17
										* bWi / 120, y + (fPos[(ip * 2) + 1])
										* bWi / 120 + (bWi / 6) - (26 * bWi / 120),
								34 * bWi / 120, 53 * bWi / 120, null);

				}
			}
			// Stone byte p goes to spot p: bits 0-1 seat, bits 2-3 size, drawn 34 by 53 units
			// centred on the spot.
			for (p = 0; p < 4; p++) {
				int poep = (nr2 >> (p * 8)) & 127;
				if (poep < 127)
					g.drawImage(
							baseImg[getPoeppelNumber((poep & 3), ((poep >> 2) & 3))], x
									+ (fPos[p * 2]) * bWi / 120 + (bWi / 6)
									- (17 * bWi / 120), y + (fPos[(p * 2) + 1])
									* bWi / 120 + (bWi / 6) - (26 * bWi / 120),
							34 * bWi / 120, 53 * bWi / 120, null);
			}
		}

	}

	/**
	 * Returns the supply slot under the pointer, testing slot 3 down to 0 so a higher slot wins
	 * where pictures overlap; an empty slot of the own seat (spDat[seat][11 + slot] == 0) is
	 * skipped. Spacing is si, halved in the compact layout, slot width is that of baseImg[5], and
	 * vertically only the top edge is checked.
	 */
	public int clickPops(int si, int x, int y, int mx, int my) {
		if (acht)
			si = si / 2;
		int ret = -1;
		for (int i = 3; i >= 0; i--) {
			if ((mx > x + i * si) && (my > y)
					&& (mx < x + i * si + baseImg[5].getWidth(null))) {
				ret = i;
				if ((iAmId > -1) && (spDat[iAmId][11 + ret] == 0))
					ret = -1;

				if (ret != -1)
					return ret;
			}
		}
		return ret;
	}

	/**
	 * Same geometry as clickPops but true for any slot, empty or not, so a second click on the
	 * supply always cancels.
	 */
	public boolean clickInPops(int si, int x, int y, int mx, int my) {
		if (acht)
			si = si / 2;
		int ret = -1;
		for (int i = 3; i >= 0; i--) {
			if ((mx > x + i * si) && (my > y)
					&& (mx < x + i * si + baseImg[5].getWidth(null))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Picture index for a stone: 5 + seat * 4 + size, so seat 2 size 1 gives 14 ('Fig_rot_6');
	 * size 3 of a seat with spDat[seat][15] = 1 uses 37 + seat instead.
	 */
	public int getPoeppelNumber(int sp, int si) {
		int ret = 5 + (sp * 4) + si;
		if ((si == 3) && (spDat[sp][15] == 1))
			ret = sp + 37;
		return ret;
	}

	/**
	 * Draws the own supply, skipping the slot being carried or previewed; a slot value w > 0 shows
	 * size w - 1, and slot i is raised by 8 * (3 - i) px, so slot 0 sits 24 px above slot 3.
	 */
	public void paintPops(Graphics g, int nr, int si, int x, int y) {
		if (acht)
			si = si / 2;
		for (int i = 0; i < 4; i++) {
			if ((i != virtualTyp) && (i != pickedPop)) {
				int w = spDat[nr][11 + i];
				if (w > 0)
					g.drawImage(baseImg[getPoeppelNumber(nr, w - 1)],
							x + i * si, y - (8 * (3 - i)), null);
			}
		}
	}

	/**
	 * Maps a click below y to {own seat, slot} in the three face-up slots of width si, or to
	 * {0xff, 0} in the pile slot after them; in the compact layout si becomes 45 and x shifts left
	 * by 30, as in paintTiles.
	 */
	public int[] clickTiles(int nr, int si, int x, int y, int mx, int my) {
		if (acht) {
			si = 45;
			x -= 30;
		}
		if ((my > y) && (mx > x) && (mx < x + 3 * si) && (iAmId > -1))
			return new int[] { iAmId, (mx - x) / si };
		if ((my > y) && (mx > x + 3 * si) && (mx < x + 4 * si))
			return new int[] { 0xff, 0 };
		return null;
	}

	/**
	 * Draws the own face-up tiles at 60 px (42 compact), centred in a 60 px row, then the pile
	 * with its size written three times at offsets for shadow and highlight; bWi is restored at
	 * the end.
	 */
	public void paintTiles(Graphics g, int nr, int si, int x, int y) {
		int oldBwi = bWi;
		bWi = 60;
		if (acht) {
			si = 45;
			bWi = 42;
			x -= 30;
		}
		for (int i = 0; i < 3; i++) {
			g.setColor(Color.black);
			int wTile = spDat[nr][8 + i];
			if (wTile > 0)
				drawTile(g, wTile, x + i * si, y + ((60 - bWi) / 2), -1, false,
						false);
			else
				g.drawRect(x + i * si, y + ((60 - bWi) / 2), bWi, bWi);
			if ((waehlbareTeileContains((nr << 8) | (1 << i))) && (!sblink)
					&& (iAmPlaying)) {
				g.setColor(new Color(255, 200, 200, 64));
				g.fillRect(x + i * si, y + ((60 - bWi) / 2), bWi, bWi);
			}
		}

		g.drawImage(baseImg[36], x + 3 * si, y - 8, null);
		g.setFont(ImageStore.verylargeFont);
		g.setColor(new Color(4008477));
		g
				.drawString(stapelSize + "", x + 3 * si + 42
						- g.getFontMetrics().stringWidth(stapelSize + "") / 2
						- 1, y + 35 - 1);
		g.setColor(new Color(11434314));
		g
				.drawString(stapelSize + "", x + 3 * si + 42
						- g.getFontMetrics().stringWidth(stapelSize + "") / 2
						+ 1, y + 35 + 1);
		g.setColor(new Color(8670234));
		g
				.drawString(stapelSize + "", x + 3 * si + 42
						- g.getFontMetrics().stringWidth(stapelSize + "") / 2,
						y + 35);
		if ((waehlbareTeile.contains(0xff)) && (!sblink) && (iAmPlaying)) {
			g.setColor(new Color(255, 200, 200, 64));
			g.fillRect(x + 3 * si + 10, y - 8, 63, 63);
		}
		bWi = oldBwi;
	}

	/**
	 * Checks whether the slots in x (seat << 8 | slot mask) are offered: an entry of the same seat
	 * matches when its mask contains all of x's bits, and the 0xff pile entry is skipped. Entry
	 * 0x105 (seat 1, slots 0 and 2) matches 0x104.
	 */
	public boolean waehlbareTeileContains(int x) {
		int sp = ((x >> 8) & 15);
		int w, f = x & 15;
		for (int i = 0; i < waehlbareTeile.size(); i++) {
			w = waehlbareTeile.elementAt(i);
			if (w == 0xff)
				continue;
			if (((w >> 8) & 15) == sp) {
				if ((w & f) == f)
					return true;
			}
		}
		return false;
	}

	/**
	 * Returns the side whose stone spot square (bWi / 3 wide at the fPos offset) contains the
	 * pointer inside its cell, or -1. At bWi 60 side 1 covers x 39 to 57 and y 17 to 35 within the
	 * cell, because the bounds are strict.
	 */
	public int getBorder(int mx, int my) {
		mx -= feldX;
		my -= feldY;
		int fx = (mx - (0)) / bWi;
		int fy = (my - (0)) / bWi;
		if ((fx < 0) || (fy < 0) || (fx >= 11) || (fy >= 6)) {
			return -1;
		} else {
			int nr = mapDat[(fy * 11) + fx];
			for (int i = 0; i < 4; i++) {
				int p = (1 * i);
				if ((mx > fx * bWi + (fPos[p * 2] * bWi / 120))
						&& (mx < fx * bWi + (fPos[p * 2] * bWi / 120)
								+ (bWi / 3))
						&& (my > fy * bWi + (fPos[(p * 2) + 1] * bWi / 120))
						&& (my < fy * bWi + (fPos[(p * 2) + 1] * bWi / 120)
								+ (bWi / 3)))
					return p;
			}
			return -1;
		}
	}

	/**
	 * Like getBorder but only for the active tile: activTile holds x in bits 0-3, y in bits 4-7
	 * and a mask of allowed sides in bits 8-11, and only allowed sides count.
	 */
	public int activeFeldClick(int x, int y, int mx, int my) {
		mx -= feldX;
		my -= feldY;

		int possible = ((activTile >> 8) & 15);
		int fx = (mx - (x)) / bWi;
		int fy = (my - (y)) / bWi;
		if (((activTile & 15) != fx) || (((activTile >> 4) & 15) != fy))
			return -1;
		int nr = mapDat[(fy * 11) + fx];
		for (int i = 0; i < 4; i++) {
			int p = (1 * i);
			if ((possible > -1)
					&& (((possible >> i) & 1) == 1)
					&& (mx > fx * bWi + (fPos[p * 2] * bWi / 120))
					&& (mx < fx * bWi + (fPos[p * 2] * bWi / 120) + (bWi / 3))
					&& (my > fy * bWi + (fPos[(p * 2) + 1] * bWi / 120))
					&& (my < fy * bWi + (fPos[(p * 2) + 1] * bWi / 120)
							+ (bWi / 3)))
				return p;
		}
		return -1;

	}

	/**
	 * Returns the packed candidate cell (x | y << 4) under the pointer, or -1.
	 */
	public int isOnPossiblePlace(int mx, int my) {
		for (int i = 0; i < 4; i++) {
			int p = (possiblePlaces >> (8 * i)) & 255;
			if ((p != 255)
					&& (new Rectangle(feldX + ((p & 15) * bWi), feldY
							+ (((p >> 4) & 15) * bWi), bWi, bWi)
							.contains(mx, my)))
				return p;
		}
		return -1;
	}

	/**
	 * Skips AWT's default background clear and paints at once.
	 */
	public void update(Graphics g) {
		paint(g);
	}

	/**
	 * Renders into the master's off-screen buffer rather than g: background pictures, board frame,
	 * cells, phase-3 candidates, camels, the bottom menu, own supply and tiles, and the own name.
	 */
	public void paint(Graphics g) {
		if ((phase == 7) && (iAmId == geruechtePlayer) && (iAmId > -1))
			geruechteTool.sblink = sblink;
		else
			geruechteTool.sblink = false;
		backG = (Graphics2D) master.getOffScreenGraphics();
		backG.setClip(0, 0, myWidth(), myHeight());
		for (int i = 0; i < myWidth(); i += 256)
			for (int j = 0; j < myHeight(); j += 256)
				backG.drawImage(baseImg[41], i, j, null);

		for (int i = 0; i < myWidth(); i += 256)
			backG.drawImage(baseImg[i == 0 ? 43 : 42],
					myWidth() - 256 - i, 0, null);
		backG.setColor(backC);
		backG.fillRect(feldX, feldY, 11 * bWi, 6 * bWi);
		// Recomputed from zoom on every frame.
		bWi = 120 * zoom / 16;
		int halfS = bWi / 2;
		int bWi2 = halfS * 2;
		// Frame pieces are sized from half a cell: at bWi 60, halfS = 30, sf = 570 and sfh = 270,
		// so the right edge starts at feldX + 570 + 60 + 30 = feldX + 660, exactly 11 cells in,
		// and the bottom edge at 6 cells.
		int sf = 10 * bWi - halfS;
		int sfh = 5 * bWi - halfS;
		backG.drawImage(feldBorderImg[0], feldX - halfS, feldY + halfS, halfS,
				sfh + halfS, null);
		backG.drawImage(feldBorderImg[1], feldX + halfS, feldY - halfS, sf
				+ halfS, halfS, null);
		backG.drawImage(feldBorderImg[2], feldX + sf + bWi2 + halfS, feldY
				+ halfS, halfS, sfh + halfS, null);
		backG.drawImage(feldBorderImg[3], feldX + halfS, feldY + sfh + bWi2
				+ halfS, sf + halfS, halfS, null);
		backG.drawImage(feldBorderImg[4], feldX - halfS, feldY - halfS, bWi2,
				bWi2, null);

		backG.drawImage(feldBorderImg[5], feldX + sf + bWi2, feldY - halfS,
				bWi2, bWi2, null);

		backG.drawImage(feldBorderImg[6], feldX + sf + bWi2, feldY + sfh + bWi2,
				bWi2, bWi2, null);

		backG.drawImage(feldBorderImg[7], feldX - halfS, feldY + sfh + bWi2,
				bWi2, bWi2, null);

		for (int x = 0; x < 11; x++) {
			for (int y = 0; y < 6; y++) {
				int nr = mapDat[(y * 11) + x];
				int nr2 = mapDat[(y * 11) + x + 66];
				// The active tile gets its allowed-side mask for the spot circles; the phase-1
				// tint goes only to the hovered cell on this client's turn.
				if (((activTile & 15) == x) && (((activTile >> 4) & 15) == y)) {
					drawTile(backG, nr, nr2, feldX + x * bWi, feldY + y * bWi,
							((activTile >> 8) & 15), true, ((iAmPlaying) && (phase == 1)
									&& (overFeld.x == x) && (overFeld.y == y)));
				} else
					drawTile(backG, nr, nr2, feldX + x * bWi, feldY + y * bWi, -1,
							(virtualTaken > -1) ? ((x != (virtualTaken & 15)) || (y != ((virtualTaken >> 4) & 15)))
									: true, ((iAmPlaying) && (phase == 1)
									&& (overFeld.x == x) && (overFeld.y == y)));
			}
		}
		// Candidate cells for the picked tile get a green wash.
		if (phase == 3) {
			backG.setColor(new Color(100, 200, 100, 64));
			int p;
			for (int i = 0; i < 4; i++) {
				p = ((possiblePlaces >> (8 * i)) & 255);
				if (p != 255)
					backG.fillRect(feldX + ((p & 15) * bWi), feldY
							+ (((p >> 4) & 15) * bWi), bWi, bWi);
			}
		}

		Composite bo = backG.getComposite();
		// During stone placement on this client's turn camels are drawn at 30% opacity.
		if ((phase == 4) && (iAmPlaying))
			backG.setComposite(AlphaComposite.getInstance(
					AlphaComposite.SRC_OVER, 0.3f));
		int pWi = baseImg[1].getWidth(null) / 2;
		for (int i = 0; i < anzMitSpieler; i++) {
			// The own camel vanishes in the blink-off phase of phase 1 on this client's turn, so
			// it blinks; camels are 62 by 50 units, centred with margins of 29 and 35 units.
			if (!((phase == 1) && (!sblink) && (iAmPlaying) && (iAmId == i))) {
				int poWi = 62;
				int poHi = 59 * poWi / 72;
				backG.drawImage(baseImg[1 + i], feldX + spDat[i][0] * bWi
						+ (((120 - poWi) / 2) * bWi / 120), feldY
						+ spDat[i][1] * bWi + (((120 - poHi) / 2) * bWi / 120),
						poWi * bWi / 120, poHi * bWi / 120, null);
			}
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
		// Spectators see seat 0's name, seated clients 'Platz n' counted from 1.
		String nameStr = (iAmId == -1) ? spielerName[0] : ("Platz " + (iAmId + 1));
		int nameId = (iAmId == -1) ? 0 : iAmId;
		if (nameId >= 0) {
			drawSizedBorderdString(backG, farben[nameId], Color.black, nameStr,
					62, menuXY[1] - 3, 100, true);

			if ((iAmPlaying) && (sblink))
				backG.drawImage(userStatusImg[1], 45 - (backG.getFontMetrics()
						.stringWidth(nameStr) / 2), menuXY[1] - 19, 13, 19, null);
		} else {
			backG.setColor(farben[nameId]);
			backG.drawString(nameStr, 71
					- (backG.getFontMetrics().stringWidth(nameStr) / 2), menuXY[1] - 4);
		}

	}

	/**
	 * Overlay drawn after paint: the carried tile snaps to a candidate cell with the placer
	 * picture or follows the pointer, the carried stone follows the pointer, and the hover list
	 * from colTeile appears 85 px above it.
	 */
	public void postpaint(Graphics g) {
		int pi;
		if (pickedTile > 0) {
			if ((pi = isOnPossiblePlace(seX, seY)) > -1) {
				int posX = feldX + ((pi & 15) * bWi);
				int posY = feldY + (((pi >> 4) & 15) * bWi);
				drawTile(backG, pickedTile, posX, posY, -1, false, false);
				backG.drawImage(baseImg[35], posX, posY, bWi, bWi, null);
			} else
				drawTile(backG, pickedTile, seX - bWi / 2, seY - bWi / 2, -1,
						false, false);
		}

		if (pickedPop > -1)
			g.drawImage(baseImg[getPoeppelNumber(iAmId, pickedPop)],
					seX - 17, seY - 45, null);
		if ((colTeile != null) && (colTeile.size() > 0)) {
			int u, o, wi = 0;
			// Width is 25 px per stone and 40 per bonus, so two stones and one bonus give 90 px,
			// centred with off 45.
			for (int i = 0; i < colTeile.size(); i++) {
				u = colTeile.elementAt(i);
				if ((u & 128) == 128)
					wi += 25;
				else
					wi += 40;
			}
			int off = wi / 2;
			g.setColor(new Color(0, 0, 0, 16));
			g.fillRect(seX - off + 4, seY - 85 + 4, off * 2, 40);
			g.fillRect(seX - off + 5, seY - 85 + 5, off * 2 - 2, 38);
			g.fillRect(seX - off + 6, seY - 85 + 6, off * 2 - 4, 36);
			o = 0;
			for (int i = 0; i < colTeile.size(); i++) {
				u = colTeile.elementAt(i);
				if ((u & 128) == 128) {
					int uSize = steinColSize[(u >> 2) & 3][u & 3];
					if ((spDat[(u >> 2) & 3][15] == 1) && ((u & 3) == 3))
						uSize += 4;

					g.setColor(new Color(14013911));
					g.fillRect(seX - off + o, seY - 85, 25, 40);

					g.drawImage(baseImg[getPoeppelNumber((u >> 2) & 3, u & 3)],
							seX - off + o + 1, seY - 85 + 2, 23, 36, null);
					g.setColor(Color.black);
					g.drawString(uSize + "", seX - off + o + 4, seY - 85
							+ 37);
					g.setColor(Color.white);
					g.drawString(uSize + "", seX - off + o + 3, seY - 85
							+ 36);
				}

				else {
					// Bonus icon baseImg[20 + u]; it takes 15 px on top of the 25 added for every
					// entry.
					g.drawImage(baseImg[21 + u - 1], seX - off + o, seY - 85,
							null);
					o += 15;
				}
				o += 25;
			}
			g.setColor(new Color(0, 0, 0));
			g.drawRect(seX - off, seY - 85, off * 2, 40);
			g.drawRect(seX - off + 2, seY - 85 + 2, off * 2 - 4, 36);
		}
	}

	public Image getMouseImage() {
		return null;
	}

	/**
	 * i indexes the sound set registered in init, so 0 is 'oasis.wav'.
	 */
	public void playSound( int i) {
		ImageStore.playClip("wuestensohnSounds", i);
	}

	/**
	 * Enables every settings head except indices 0, 1, 2, 4 and 7.
	 */
	public void initSettings() {
		boolean f[] = new boolean[COWPreferences.heads.length];
		for (int i = 0; i < f.length; i++)
			f[i] = true;
		f[0] = false;
		f[4] = false;
		f[7] = false;
		f[1] = false;
		f[2] = false;
		settingsTool = new SettingsTool(f);
		settingsTool.setSettingsChangeListener(this);
		settingsTool.setActive(false);
		master.to.addTool(settingsTool);
	}

	/**
	 * Main setup, run after construct: lays out the tools, loads sounds and pictures, builds
	 * rotated cell pictures, recreates status and seat panels, starts the tick thread and sets
	 * initialized before the first setUserData so the status views get filled.
	 */
	public void init(String sIn) {

		if (myWidth() == 800)
			acht = true;
		menuXY = new int[] { 0, myHeight() - 92, myWidth() - 320,
				myHeight() - 92, 132, 64, 266, 92, 118, myHeight() - 52 };
		userkor = new int[][] {
				{ 2, 120 }, { myWidth() - 160, 120 },
				{ myWidth() - 160, myHeight() - 286 }, { 87, myHeight() - 263 } };
		bWi = ((120 * zoom) / 16);
		master.to.addTool(master.buttonBar);
		master.to.addTool(master.chatTool);
		master.chatTool.setPlace(menuXY[4], menuXY[1] - 100 + 3, menuXY[2]
				- menuXY[4] - 20, 100);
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

		String[] soundNames = { "oasis.wav", "camel.wav", "gossip.wav",
				"good.wav", "camel2.wav", "water.wav", "ueberl.wav",
				"water.wav", "nextplayer.wav", "winner.wav" };
		String sn = "wuestensohnPics/";
		ImageStore.readSoundSet("wuestensohnSounds", sn, soundNames);

		String[] menuNames = { "spielMenu.png,O", "spielerName.png",
				"kartenRahmenHoch.png", "statusleiste.png,O" };
		menuImg = ImageStore.readImageSet("menuL",
				"siedlerPicsNeu/menu/", menuNames);
		String[] feldBorderNames = { "border1.png", "border2.png",
				"border3.png", "border4.png", "borderc0.png", "borderc1.png",
				"borderc3.png", "borderc4.png" };
		feldBorderImg = ImageStore.readImageSet("feldBorderWS", sn,
				feldBorderNames);
		// Index is the shape from bits 2-5: shapes 0 and 1 share '1.png', 10 and 11 share
		// '11.png'.
		String[] feldNames = { "1.png", "1.png", "2.png", "3.png", "4.png",
				"5.png", "6.png", "7.png", "8.png", "9.png", "11.png",
				"11.png", "12.png" };
		feldOrgImg = ImageStore.readImageSet("feldWS", sn, feldNames);

		// Four pictures per shape: [0] a copy, [1] turned 90 degrees counter-clockwise (pixel (i,
		// j) to (j, width-1-i)), [2] 180 degrees, [3] 90 degrees clockwise. This matches getRP,
		// where rotation 1 shows stored side 1 at the top. Targets are created height by width, so
		// source pictures must be square.
		feldImg = new BufferedImage[feldOrgImg.length][4];
		for (int sp = 0; sp < feldOrgImg.length; sp++) {
			int width = feldOrgImg[sp].getWidth(null);
			int height = feldOrgImg[sp].getHeight(null);
			BufferedImage bi = (BufferedImage) feldOrgImg[sp];
			feldImg[sp][0] = new BufferedImage(height, width, bi.getType());
			feldImg[sp][1] = new BufferedImage(height, width, bi.getType());
			feldImg[sp][2] = new BufferedImage(height, width, bi.getType());
			feldImg[sp][3] = new BufferedImage(height, width, bi.getType());
			for (int i = 0; i < width; i++) {
				for (int j = 0; j < height; j++) {

					feldImg[sp][0].setRGB(i, j, bi.getRGB(i, j));
					feldImg[sp][3].setRGB(height - 1 - j, i, bi.getRGB(i, j));
					feldImg[sp][2].setRGB(height - 1 - i, width - 1 - j, bi
							.getRGB(i, j));
					feldImg[sp][1].setRGB(j, width - 1 - i, bi.getRGB(i, j));

				}
			}
		}

		// Pictures addressed by fixed indices elsewhere: 1-4 camels, 5-20 stones, 21-28 items, 35
		// placer, 36 pile, 37-40 variant stones, 41-43 background and top strip.
		String[] otherStuff = {
				"warentab.png", "kamel_blau.png",
				"kamel_gelb.png", "kamel_rot.png", "kamel_volett.png",
				"Fig_blau_4.png", "Fig_blau_5.png", "Fig_blau_9.png",
				"Fig_blau_16.png", "Fig_gelb_2.png", "Fig_gelb_7.png",
				"Fig_gelb_11.png", "Fig_gelb_14.png", "Fig_rot_3.png",
				"Fig_rot_6.png", "Fig_rot_10.png", "Fig_rot_15.png",
				"Fig_violett_1.png", "Fig_violett_8.png",
				"Fig_violett_12.png", "Fig_violett_13.png",
				"Wasser_1_h.png", "Wasser_2_h.png", "Ohr_h.png", "Salz_h.png",
				"Myrrhe_h.png", "Weihrauch_h.png", "Edelstein_h.png",
				"Kamel_h.png", "Wasser_2_light.png", "Ohr_light.png",
				"Salz_light.png", "Myrrhe_light.png", "Weihrauch_light.png",
				"Edelstein_light.png", "placer.png", "stapel.png",
				"Fig_blau_Hut_20.png",
				"Fig_gelb_Hut_18.png", "Fig_rot_Hut_19.png",
				"Fig_violett_Hut_17.png", "layer.jpg", "designa.png",
				"designb.png", "ix.png" };
		baseImg = ImageStore.readImageSet("imagesWS", sn,
				otherStuff);
		spielBeendet = false;
		wertungsTool.setImages(baseImg);
		endwertungsTool.setImages(baseImg);
		// Placeholder results so the final table holds data before message 109 arrives.
		endwertungsTool.setData(new String[] { "Spieler A", "Spieler B", "Spieler C",
				"Spieler D" }, new int[4][8]);
		endwertungsTool.setActive(false);
		String[] userTrad = { "Gegnerinfo_WS_2.png",
				"dran.gif,G", "hut.gif,G", "bgmhut.gif,G" };

		userStatusImg = ImageStore.readImageSet("userStatusWS",
				sn, userTrad);
		String[] cursorNames = { "Cursor_camel.png", "Cursor_ear.png",
				"Cursor_tile.png", "Cursor_power.png" };
		Image[] cursorImg = ImageStore.readImageSet("cursorWS", sn,
				cursorNames);

		// Hot spot (3, 3) for each cursor; only the first four rows are used.
		int[][] ps = { { 3, 3 }, { 3, 3 }, { 3, 3 }, { 3, 3 }, { 3, 3 },
				{ 3, 3 }, { 3, 3 }, { 3, 3 }, { 3, 3 } };
		String[] cn = cursorNames;
		for (int i = 0; i < cursorNames.length; i++) {
			wCursorImg[i] = Toolkit.getDefaultToolkit().createCustomCursor(
					cursorImg[i], hotSpot(cursorImg[i], ps[i]), cn[i]);
		}
		String statusNames[] = { "wasser", "kamel", "salz", "myrrhe",
				"weihrauch", "edelstein" };
		String bubNam[] = { translate("Wasser"), translate("Kamel"),
				translate("Salz"), translate("Myrrhe"), translate("Weihrauch"),
				translate("Edelsteine") };
		// Old status tools are removed first so repeated init calls do not stack them.
		if (statusTool != null)
			for (int i = 0; i < statusTool.length; i++)
				master.to.removeTool(statusTool[i]);
		statusTool = new StatusTool[6];
		for (int i = 0; i < statusTool.length; i++) {
			statusTool[i] = new StatusTool(statusNames[i], 0);
			statusTool[i].setPlace((i % 2) * 50 + 4, myHeight() - 75 + ((i / 2) * 24));
			
			statusTool[i].setActive(true);
			master.to.addTool(statusTool[i]);
		}
		for (int i = 0; i < bubNam.length; i++) {
			statusTool[i].setBubbleText(bubNam[i]);
		}
		// Seat panels are rebuilt the same way, replacing those made by construct.
		for (int i = 0; i < 3; i++) {
			if (users[i] != null)
				master.to.removeTool(users[i]);
			users[i] = new WuestensohnSingleBoard.UserDisplay(i);
			((WuestensohnSingleBoard.UserDisplay) users[i]).init(this);
			master.to.addTool((WuestensohnSingleBoard.UserDisplay) users[i]);
			users[i].setActive(true);

		}
		if (userBox == null)
			userBox = new UserHeadTool();
		userBox.setActive(true);
		userBox.setPlace(menuXY[0] + 4 + 11, menuXY[1] - 25 - 87, 87, 87);
		master.to.addTool(userBox);
		initWindows(this, 4);
		getLeaveQuestionWindow().removeTextButton(
				"Beendigung des Spiels beantragen");

		initText("wuestensohnSinglePics/", true);
		master.buttonBar.enable("zoom");
		master.buttonBar.enable("zoom-m");
		master.repaint();
		start();
		verlassen = false;
		initialized = true;
		setUserData();
		requestSpielTool();
	}

	public boolean gameFinished() {

		return spielBeendet;
	}

}
