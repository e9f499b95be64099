/*
 * Runs the server side of a truck-delivery board game: it holds the whole game state, turns each
 * client action integer into state changes, and pushes board, status, animation and error packets
 * to the connected clients. A client message with command 700 reaches execAction through doAnswer,
 * which dispatches on the bits of the action and on the shared phase and cardAusnahme fields.
 * Movement goes through getPlaces and possibleRoute, which fill the shared places list that
 * clients display and later actions are checked against; getRoute and moveToPlace then replay a
 * path. Orders move from a shuffled draw pile to a four-slot display, are auctioned or drawn into
 * a hand, loaded and delivered for money. initGame and los set the game up, and spielEnde runs
 * once checkEnd finds the display empty and some player without orders.
 */
package de.daltatra.server.games;

import de.Data;
import de.daltatra.server.base.Server;
import de.daltatra.server.base.ServerThread;
import de.IntVector;

import java.io.Serializable;

/**
 * The int arrays below are read-only lookup tables indexed by order number (0..53) or by board
 * field; the remaining fields are mutable game state shared by all handler methods.
 */
public class AufAchseInformer extends SpielInformer implements Serializable {
	private static final long serialVersionUID = 5261806114401257264L;
	// BASIS
	int auftragInf[] = { 18, 9, 11, 20, 13, 9, 14, 9, 1, 17, 23, 1, 25, 2, 12,
			23, 14, 10, 19, 7, 29, 13, 9, 28, 1, 25, 22, 12, 3, 16, 6, 19, 11,
			14, 6, 3, 2, 22, 25, 3, 30, 18, 7, 21, 23, 8, 16, 21, 20, 5, 3, 11,
			13, 20, 21, 6, 10, 29, 6, 13, 17, 27, 24, 2, 26, 18, 21, 25, 2, 18,
			19, 30, 12, 6, 18, 1, 15, 3, 7, 19, 10, 15, 20, 7, 27, 4, 9, 16, 8,
			14, 4, 21, 19, 2, 5, 17, 28, 26, 15, 10, 20, 23, 9, 11, 17, 5, 8, 12 };

	/**
	 * Payout per order number in hundreds: erledigeAuftrag credits gewinn * 100. auftragInf holds
	 * two entries per order number, start then destination, each an index into staedte; order 0,
	 * for example, runs from staedte[18] to staedte[9].
	 */
	int preiseInf[] = { 26, 32, 20, 22, 18, 16, 22, 18, 24, 24, 22, 33, 33, 33,
			33, 33, 27, 21, 18, 27, 21, 27, 18, 24, 24, 39, 42, 24, 39, 18, 32,
			36, 32, 28, 28, 36, 20, 20, 48, 48, 40, 44, 28, 40, 45, 25, 25, 35,
			35, 50, 30, 30, 42, 42 };


	/**
	 * Five bid prices per order, stored at nr * 5 + (bid - 1); winning an auction with bid b costs
	 * preiseInf2[nr * 5 + b - 1] * 100, so order 0 at bid 3 costs 12 * 100 = 1200. A bid of 0
	 * costs nothing.
	 */
	int preiseInf2[] = {
			4, 8, 12, 16, 20, // 1
			5, 10, 15, 20, 26, // 2
			2, 5, 8, 11, 14, // 3
			2, 5, 8, 12, 16, // 4
			2, 4, 6, 9, 12, // 5
			2, 4, 6, 8, 10, // 6
			2, 5, 8, 12, 16, // 7
			2, 4, 6, 9, 12, // 8
			3, 6, 9, 13, 18, // 9
			3, 6, 9, 13, 18, // 10
			2, 5, 8, 12, 16, // 11
			5, 10, 15, 21, 27, // 12
			5, 10, 15, 21, 27, // 13
			5, 10, 15, 21, 27, // 14
			5, 10, 15, 21, 27, // 15
			5, 10, 15, 21, 27, // 16
			4, 8, 12, 16, 21, // 17
			2, 5, 8, 11, 15, // 18
			2, 4, 6, 9, 12, // 19
			4, 8, 12, 16, 21, // 20
			2, 5, 8, 11, 15, // 21
			4, 8, 12, 16, 20, // 22
			2, 4, 6, 9, 12, // 23
			3, 6, 9, 13, 18, // 24
			3, 6, 9, 13, 18, // 25
			7, 14, 21, 28, 34, // 26
			7, 14, 21, 28, 36, // 27
			3, 6, 9, 13, 18, // 28
			7, 14, 21, 28, 34, // 29
			2, 4, 6, 9, 12, // 30
			5, 10, 15, 20, 26, // 31
			6, 12, 18, 24, 30, // 32
			5, 10, 15, 20, 26, // 33
			4, 8, 12, 17, 22, // 34
			4, 8, 12, 17, 22, // 35
			6, 12, 18, 24, 30, // 36
			2, 5, 8, 11, 14, // 37
			2, 5, 8, 11, 14, // 38
			8, 16, 25, 34, 43, // 39
			8, 16, 25, 34, 43, // 40
			7, 14, 21, 28, 35, // 41
			7, 14, 22, 30, 38, // 42
			4, 8, 12, 17, 22, // 43
			7, 14, 21, 28, 35, // 44
			8, 16, 24, 32, 40, // 45
			4, 8, 12, 16, 20, // 46
			4, 8, 12, 16, 20, // 47
			6, 12, 18, 24, 30, // 48
			6, 12, 18, 24, 30, // 49
			9, 18, 27, 36, 45, // 50
			5, 10, 15, 20, 25, // 51
			5, 10, 15, 20, 25, // 52
			7, 14, 21, 28, 36, // 53
			7, 14, 21, 28, 36, // 54
									};

	/**
	 * Number of goods each order takes up on the truck, indexed by order number; loading adds it
	 * to geladen and delivery subtracts it.
	 */
	int anzInf[] = { 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3,
			3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4,
			5, 5, 5, 5, 5, 5, 5, 5, 6, 6, 6 };

	/**
	 * Order currently under auction; set when phase 3 starts an auction and read by sendBoard,
	 * which sends zeros while it is still null.
	 */
	Auftrag versteigerAuftrag;

	/**
	 * Decoded view of an order code: the low 7 bits are the order number and bit 7 (value 128)
	 * marks it as loaded. Instances are built on demand from the ints in the order lists and never
	 * written back; only versteigerAuftrag is kept between calls.
	 */
	class Auftrag implements Serializable {
		private static final long serialVersionUID = -1032236095763821962L;
		int nr;
		/**
		 * True when the order has been loaded; erledigeAuftrag only delivers such orders.
		 */
		boolean offen = false;
		int fromOrt, toOrt;
		int amount;
		int gewinn;
		/**
		 * The order's five auction prices, copied from preiseInf2.
		 */
		int[] steigerWerte = new int[5];

		// versteigerung

		int versteigerungInitiator = -1;
		/**
		 * The owner is the current highest bidder and receives the order when the auction closes;
		 * the initiator may match the current bid while every other seat must raise it.
		 */
		int versteigerungOwner = -1;
		/**
		 * Current bid level 0..5; 0 means the order goes for free.
		 */
		int versteigerungWert = 0;
		/**
		 * Seat numbers that passed; the auction closes once it holds anzMitSpieler - 1 entries.
		 */
		IntVector versteigerungPasser = new IntVector();

		/**
		 * A code of -1 marks an empty display slot and leaves every other field at its default.
		 * Otherwise bit 7 is split off as offen before the masked number indexes the tables, so
		 * code 128 | 5 = 133 gives loaded order 5.
		 */
		public Auftrag(int nr) {
			if (nr == -1) {
				this.nr = nr;
				return;
			}
			offen = ((nr & 128) == 128);
			nr = nr & 127;
			this.nr = nr;
			fromOrt = auftragInf[nr * 2];
			toOrt = auftragInf[nr * 2 + 1];
			amount = anzInf[nr];
			gewinn = preiseInf[nr];
			for (int i = 0; i < 5; i++)
				steigerWerte[i] = preiseInf2[nr * 5 + i];
		}

		/**
		 * Packs the order for clients: number in bits 0-5, start city from bit 6, destination from
		 * bit 13, amount from bit 20, payout from bit 24, loaded flag in the sign bit. Unloaded
		 * order 0 gives 18<<6 | 9<<13 | 2<<20 | 26<<24 = 438379648; a loaded order comes out
		 * negative, and empty slots send -1.
		 */
		public int getShortSend() {
			if (nr == -1)
				return -1;
			int ret = 0;
			ret |= nr;
			ret |= (fromOrt << 6);
			ret |= (toOrt << 13);
			ret |= (amount << 20);
			ret |= (gewinn << 24);
			ret |= (offen ? (1 << 31) : 0);
			return ret;
		}
	}

	/**
	 * Per-seat truck: board field, goods on board and total capacity, which starts at 6 without
	 * trailers; vierer and sechser count bought trailers of 4 and 6 places.
	 */
	class Brummi implements Serializable {
		private static final long serialVersionUID = 9148309479001299848L;
		int nr;
		int pos;
		int geladen;
		/**
		 * Goods picked up from lost-goods fields; they count toward geladen and pay 200 each once
		 * no loaded order remains.
		 */
		int verloreneLadung = 0;
		int anhaengerCap = 6;
		int vierer = 0;
		int sechser = 0;

		/**
		 * Field -1 means the truck has not been placed yet; phase 0 waits until every seat has a
		 * field.
		 */
		public Brummi() {
			pos = -1;
		}

		/**
		 * Packs field in bits 0-6, load from bit 7 and capacity from bit 12; while pos is -1 the
		 * OR yields -1 because every bit is already set.
		 */
		public int getSendValue() {
			int ret = 0;
			ret |= pos;
			ret |= (geladen << 7);
			ret |= (anhaengerCap << 12);
			return ret;
		}
	}

	/**
	 * Draw pile holding all 54 order numbers, reshuffled in initGame; hands, the auction stock and
	 * event cards draw from its front.
	 */
	IntVector wegAuftraege = new IntVector();
	/**
	 * Auction stock that refills the display through fillAuftrag; sendBoard sends its size.
	 */
	IntVector auftraege = new IntVector();
	/**
	 * Four-slot display of orders open for auction; fillAuftrag keeps filled slots packed to the
	 * left with -1 for empty ones, so slot 0 is -1 only when all four are empty.
	 */
	int[] offeneAuftraege = new int[4];
	/**
	 * Order codes per seat, with bit 7 set once loaded; the list order is the player's own
	 * sorting, changed by power-7 actions.
	 */
	IntVector[] spielerAuftraege = new IntVector[6];
	/**
	 * Event cards a seat holds, either to play later or as pending obligations such as
	 * SONDERAUFTRAG, INSPEKTION or a Stau.
	 */
	IntVector[] spielerEvents = new IntVector[6];

	/**
	 * Seats whose trucks were already moved while a SCHNEESTURM card is resolved.
	 */
	IntVector bereitsBewegt = new IntVector();
	/**
	 * Lost goods still to be placed for a VERLOREN card; the next one fills
	 * verloreneWaren[warenToPlace - 1].
	 */
	int warenToPlace = 0;
	// spielvariablen
	int eventKarte = -1;
	/**
	 * Counts down once per endMove after WOLKENBRUCH; while it is above -1 both dice are forced
	 * equal.
	 */
	int wolkenbruchWeg = -1;
	/**
	 * Seat that just drew a Stau card; its own next endMove keeps the traffic jam and only clears
	 * this marker.
	 */
	int noStauRemove = -1;
	/**
	 * Money per seat, starting at 5000 and used as the final score.
	 */
	int[] geld = new int[6];
	/**
	 * Turns to skip per seat; weiter consumes one when the turn lands on that seat.
	 */
	int[] aussetzen = new int[6];
	Brummi[] brummi = new Brummi[6];
	/**
	 * Shuffled event deck; the top card is first shown as eventKarte and later removed by
	 * takeCard.
	 */
	IntVector events = new IntVector();

	// versteigerung
	int aktuelleVersteigerung = -1;
	int aktuellerSteigerWert = 0;

	// moves
	boolean schnellVerladung = false;
	/**
	 * Two die values, plus in slot 2 a count sent to the client: 2 normally, 1 when both dice are
	 * forced to the same value.
	 */
	int[] wuerfel = new int[3];
	/**
	 * Die value chosen this turn; the move covers up to moveValue + 1 steps, and -1 means none
	 * chosen yet.
	 */
	int moveValue = -1;

	/**
	 * Field blocked by the construction site, -1 if none; possibleRoute does not enter it unless
	 * it is the start field or navigation is active.
	 */
	int baustelle = -1;
	/**
	 * Field blocked by the traffic jam, -1 if none, with the same passing rules as baustelle.
	 */
	int stauschild = -1;

	// Nachbarfelder je Feld
	int con[][] = { {},
			{ 2, 44, 45 }, { 1, 3 }, { 2, 4, 78 }, { 3, 5 },
			{ 4, 6, 79, 80 }, { 5, 7 }, { 6, 8, 83 }, { 7, 9 },
			{ 8, 10 }, { 9, 11, 84 },
			{ 10, 12 }, { 11, 13, 56, 57, 65 }, { 12, 14, 66 }, { 13, 15 },
			{ 14, 16 }, { 15, 17 }, { 16, 18 }, { 17, 19 }, { 18, 20, 67 },
			{ 19, 21 }, { 20, 22 }, { 21, 23 }, { 22, 24 }, { 23, 25, 62 },
			{ 24, 26 }, { 25, 27, 61 }, { 26, 28 }, { 27, 29 }, { 28, 30 },
			{ 29, 31 }, { 30, 32 }, { 31, 33 }, { 32, 34, 59 }, { 33, 35, 54 },
			{ 34, 36 }, { 35, 37 }, { 36, 38 }, { 37, 39 }, { 38, 40 },
			{ 39, 41, 71 }, { 40, 42 }, { 41, 43, 76 }, { 42, 44 }, { 1, 43 },
			{ 1, 46 },
			{ 45, 47, 77, 78 }, { 46, 48 }, { 47, 49, 81 }, { 48, 50 },
			{ 49, 51, 82, 85 }, { 50, 52 }, { 51, 53, 68, 84 },
			{ 52, 54, 68 },
			{ 34, 53, 55 }, { 54, 56 }, { 55, 12 },
			{ 12, 58 }, { 57, 59 },
			{ 33, 58, 60 }, { 59, 61 },
			{ 26, 60 },
			{ 24, 63 }, { 62, 64 }, { 63, 65 },
			{ 12, 64 },
			{ 13, 67 },
			{ 19, 66 }, { 52, 53, 69 }, { 68, 70 }, { 69, 71, 72 }, { 40, 70 },
			{ 70, 73, 85 },
			{ 72, 74 }, { 73, 75, 77 }, { 74, 76 }, { 42, 75 }, { 46, 74 },
			{ 3, 46, 79 }, { 5, 78 },
			{ 5, 81 }, { 48, 80 }, { 50, 83 }, { 7, 82 }, { 10, 52 }, { 50, 72 } };

	/**
	 * Maps city index to board field; index 0 is a placeholder that isCity skips, and order start
	 * and destination values index this array.
	 */
	int[] staedte = { 0, 1, 3, 5, 7, 10, 12, 13, 14, 16, 18, 21, 24, 26,
			30, 32, 33, 36, 40, 42, 46, 48, 50, 52, 53, 55, 59, 64, 70, 72, 83 };
	/**
	 * Board fields that reveal an event card when a move ends on them exactly.
	 */
	int[] ereignisse = { 4, 9, 15, 22, 28, 31, 35, 39, 47, 51, 56, 58,
			61, 62, 67, 69, 74, 78, 85 };
	/**
	 * The event deck with one entry per card, so NAVIGATION appears twice and STAU three times.
	 */
	int[] evCard = { 1, 2, 2, 2, 3, 4, 5, 6, 7, 8, 8, 9, 10, 11, 12, 13,
			14, 15, 16, 17, 18, 19, 21, 22, 23, 24, 25, 26 };
	/**
	 * Fields the current player may pick next; sent to clients and used to validate the following
	 * action. Exact-landing fields carry bit 7 unless ohneGenaue was set while they were computed.
	 */
	IntVector places = new IntVector();
	IntVector backupPlaces = new IntVector();
	/**
	 * Game state machine: 0 start field choice, 1 die choice, 2 move, 3 auction choice in a city,
	 * 4 bidding, 6 construction site placement, 7 free actions until the player passes, 8 event
	 * card shown and waiting for every player to acknowledge.
	 */
	int phase = 0;
	/**
	 * Event card waiting for follow-up input from the current player, -1 if none; while set it is
	 * handled before and instead of the phase logic.
	 */
	int cardAusnahme = -1;
	/**
	 * Seat that gets the turn back after an opponent moved under ROADRUNNER or SUBUNTERNEHMER.
	 */
	int saveCurPl = -1;
	/**
	 * Step within a multi-step card (ROADRUNNER, SUBUNTERNEHMER, SCHNEESTURM).
	 */
	int ausnahmePhase = -1;
	/**
	 * Fields holding lost goods; 0 marks an empty slot, and no route contains field 0 because
	 * board fields start at 1.
	 */
	int[] verloreneWaren = new int[3];
	/**
	 * Truck picked during SCHNEESTURM, -1 until one is selected.
	 */
	int brummiGewaehlt = -1;
	/**
	 * Non-negative while a move must be followed by placing the construction site; after the move
	 * it holds the result of moveToPlace for zielAngefahren.
	 */
	int baustelleToPlace = -1;
	/**
	 * Set by the NAVIGATION card for the rest of the turn so blocked fields become passable.
	 */
	boolean navigation = false;
	/**
	 * True once the player loaded an order this turn; SCHNELLE_VERLADUNG requires it.
	 */
	boolean beladung = false;
	/**
	 * When true, possibleRoute adds end fields without the exact-landing bit, so any reachable
	 * field counts as a plain stop.
	 */
	boolean ohneGenaue = false;
	/**
	 * Path buffer for getRoute: route[k] holds the field visited with k steps still remaining.
	 */
	int route[] = new int[9];
	/**
	 * Target field while getRoute searches; reset to -1 once reached, which freezes the recorded
	 * path.
	 */
	int routenZiel = -1;
	IntVector passed;
	/**
	 * Start field of the current search, exempt from the blocking check so a truck can leave a
	 * blocked field.
	 */
	int baseStart = -1;

	/**
	 * One bit per seat that acknowledged the shown event card in phase 8.
	 */
	int passer = 0;

	/**
	 * Event card numbers as stored in evCard and spielerEvents.
	 */
	static final int STAU_MUENCHEN = 1;
	static final int STAU = 2;
	static final int SUBUNTERNEHMER = 3;
	static final int SONDERAUFTRAG_FL = 4;
	static final int SONDERAUFTRAG_WI = 5;
	static final int INSPEKTION = 6;
	static final int PANNENHILFE = 7;
	static final int NAVIGATION = 8;
	static final int PLATTFUSS = 9;
	static final int LUFTFRACHT = 10;
	static final int SCHNELLE_VERLADUNG = 11;
	static final int WOLKENBRUCH = 12;
	static final int MOTIVATION = 13;
	static final int BAUSTELLE = 14;
	static final int VERTRAUEN = 15;
	static final int KUNDENSERVICE = 16;
	static final int ROADRUNNER = 17;
	static final int ZUSATZAUFTRAG = 18;
	static final int VORB_WARTUNG = 19;
	static final int ROUTENPLANUNG = 20;
	static final int BAHNVERLADUNG = 21;
	static final int TUNING = 22;
	static final int BEIFAHRER = 23;
	static final int SCHNEESTURM = 24;
	static final int VERLOREN = 25;
	static final int VERDORBEN = 26;

	/**
	 * Prepares a fresh game state right after the base setup.
	 */
	public void construct(int wo) {
		super.construct(wo);
		initGame();
	}

	public int getSpielID() {
		return 96;
	}

	public String getSpielClient() {
		return "AufAchseBoard";
	}

	/**
	 * Packs the maximum of 6 in the low 16 bits and the minimum above them: 1 when Server.mode is
	 * 2, otherwise 2, giving 6 | 2<<16 = 131078.
	 */
	public int getMinMaxPlayer() {
		if (Server.mode == 2)
			return 6 | (1 << 16);
		return 6 | (2 << 16);
	}

	/**
	 * Resets all state: shuffles the event deck and the 54 orders, moves 12 + (min(players, 5) -
	 * 2) * 4 orders into the auction stock and the first four of those onto the display. With 3
	 * players that is 16 orders, leaving 12 in stock; all six seats get 5000 and a fresh truck
	 * whatever the player count.
	 */
	public void initGame() {
		events.removeAllElements();
		for (int i = 0; i < evCard.length; i++)
			events.addElement(evCard[i]);
		events.mix(super.randGen);
		bereitsBewegt.removeAllElements();
		places.removeAllElements();
		passer = 0;
		wegAuftraege.removeAllElements();
		for (int i = 0; i < 54; i++)
			wegAuftraege.addElement(i);
		wegAuftraege.mix(super.randGen);
		auftraege.removeAllElements();
		// The player count is capped at 5, so 6 players get the same 24 orders as 5.
		for (int i = 0; i < 12 + ((super.anzMitSpieler > 5 ? 5
				: super.anzMitSpieler) - 2) * 4; i++)
			auftraege.addElement(wegAuftraege.removeFirst());
		for (int i = 0; i < 4; i++)
			offeneAuftraege[i] = auftraege.removeFirst();
		for (int i = 0; i < 6; i++) {
			geld[i] = 5000;
			aussetzen[i] = 0;
			brummi[i] = new Brummi();
			spielerEvents[i] = new IntVector();
			spielerAuftraege[i] = new IntVector();
		}
		places.removeAllElements();
		cardAusnahme = -1;
		ausnahmePhase = -1;
		phase = 0;
		baustelleToPlace = -1;
		saveCurPl = -1;
		for (int i = 0; i < 3; i++)
			verloreneWaren[i] = 0;
		brummiGewaehlt = -1;
		baustelleToPlace = -1;
		baustelle = -1;
		stauschild = -1;
		warenToPlace = 0;

		eventKarte = -1;
		wolkenbruchWeg = -1;
		noStauRemove = -1;
		aktuelleVersteigerung = -1;
		aktuellerSteigerWert = 0;

	}

	/**
	 * Advances to the next seat; a seat with turns to skip is passed over and its counter
	 * decremented. In phase 1 the new player's dice are rolled at once.
	 */
	public void weiter() {
		super.currentPlayer = (super.currentPlayer + 1) % super.anzMitSpieler;
		if (aussetzen[super.currentPlayer] > 0) {
			aussetzen[super.currentPlayer]--;
			super.currentPlayer = (super.currentPlayer + 1)
					% super.anzMitSpieler;
		}
		if (super.currentPlayer >= super.anzMitSpieler)
			super.currentPlayer -= super.anzMitSpieler;
		if (phase == 1)
			wuerfeln();
	}

	/**
	 * Rolls two dice; under WOLKENBRUCH the second copies the first and slot 2 drops to 1.
	 */
	public void wuerfeln() {
		wuerfel[0] = rnd(6);
		wuerfel[1] = rnd(6);
		wuerfel[2] = 2;
		if (wolkenbruchWeg > -1) {
			wuerfel[1] = wuerfel[0];
			wuerfel[2] = 1;
		}
	}

	/**
	 * Deals three orders from the draw pile to each of the six seats, gives the turn to the start
	 * player and opens phase 0 with every field selectable.
	 */
	public void los() {
		initGame();
		for (int i = 0; i < 6; i++) {
			spielerAuftraege[i].addElement(wegAuftraege.removeFirst());
			spielerAuftraege[i].addElement(wegAuftraege.removeFirst());
			spielerAuftraege[i].addElement(wegAuftraege.removeFirst());
		}
		super.currentPlayer = super.startSpieler;
		getStartPlaces();
		sendBoard();
		sendGameStatus();
	}

	public void spielStart() {
		initGame();
		super.spielStart();
		los();
	}

	/**
	 * Charges 1000 for each SONDERAUFTRAG_FL, SONDERAUFTRAG_WI or INSPEKTION card still held,
	 * reports each player's final money (naming the deduction when there was one) and records
	 * money as the score.
	 */
	public void spielEnde() {

		int[] malus = new int[super.anzMitSpieler];
		for (int i = 0; i < super.anzMitSpieler; i++) {
			if (spielerEvents[i].removeElement(SONDERAUFTRAG_FL)) {
				geld[i] -= 1000;
				malus[i] += 1000;
			}
			if (spielerEvents[i].removeElement(SONDERAUFTRAG_WI)) {
				geld[i] -= 1000;
				malus[i] += 1000;
			}
			if (spielerEvents[i].removeElement(INSPEKTION)) {
				geld[i] -= 1000;
				malus[i] += 1000;
			}
		}
		int[] scored = new int[super.anzMitSpieler];
		for (int i = 0; i < super.anzMitSpieler; i++) {
			scored[i] = geld[i];
			if (malus[i] > 0) {
				sendString(this, "-- §1 verdiente §2€. Musste vorher für Inspektion oder Sonderauftrag noch §3€ zahlen.°4°"
						+ super.spielerName[i]
						+ "°"
						+ geld[i]
						+ "°"
						+ malus[i]);
			}else {
				sendString(this,
						"-- §1 verdiente §2€.°4°" + super.spielerName[i] + "°"
								+ geld[i]);
			}
		}

		insertGame(getSpielID(), scored);
		super.spielEnde();
	}

	/**
	 * Sets currentPlayer to 7, outside seats 0..5, so no seat passes the turn check in execAction
	 * until los sets the start player.
	 */
	public void reset() {
		initGame();
		super.currentPlayer = 7;
		super.reset();
	}

	public void sendComplete() {
		sendGameStatus();
		sendBoard();
	}

	public void sendComplete(ServerThread pl) {
		sendGameStatus(pl);
		sendBoard(pl);
	}

	/**
	 * Standalone check of placeholder handling: the first loop moves each brace-enclosed text into
	 * params and leaves empty braces behind, the second puts the params back in order into each
	 * empty brace pair; params holds at most five values.
	 */
	public static void main(String arg[]) {
		String hash = "Spiele von {hansDampf} mit spielerin {votze}";
		String[] params = new String[5];
		int f = 0;
		int i = 0;
		while (hash.indexOf('{', f) > -1) {
			params[i++] = hash.substring(hash.indexOf('{', f) + 1, hash
					.indexOf('}', f));
			hash = hash.substring(0, hash.indexOf('{', f) + 1)
					+ hash.substring(hash.indexOf('}', f));
			f = hash.lastIndexOf("{}") + 2;
		}

		f = 0;
		i = 0;
		String ret = hash;
		while (ret.indexOf("{}", f) > -1) {
			ret = ret.substring(0, ret.indexOf("{}", f)) + params[i++]
					+ ret.substring(ret.indexOf("{}", f) + 2);
		}

	}

	/**
	 * Finds one path of at most dice steps by running the getPlaces search with routenZiel set, on
	 * a scratch places list so the selectable fields stay untouched. Reading route from the top
	 * index down yields the path in travel order, skipping the start and zero entries. Returns
	 * null if the target was never reached.
	 */
	public IntVector getRoute(int startFeld, int zielFeld, int dice) {
		for (int i = 0; i < route.length; i++)
			route[i] = 0;
		backupPlaces = places;
		places = new IntVector();
		routenZiel = zielFeld;
		getPlaces(startFeld, dice);
		places = backupPlaces;
		routenZiel = -1;
		boolean isOk = false;
		for (int i = 0; i < route.length; i++)
			if (route[i] == zielFeld)
				isOk = true;

		if (isOk) {
			IntVector ret = new IntVector();
			for (int i = route.length - 1; i >= 0; i--)
				if (route[i] > 0 && route[i] != startFeld)
					ret.addElement(route[i]);

			return ret;
		}
		return null;
	}

	/**
	 * schnellVerladung forces ohneGenaue so no exact-landing bits appear, and the flag is cleared
	 * again afterwards.
	 */
	public void getPlaces(int startFeld, int dice) {
		if (schnellVerladung)
			ohneGenaue = true;
		places.removeAllElements();
		baseStart = startFeld;
		possibleRoute(new IntVector(), startFeld, dice);
		if (schnellVerladung)
			ohneGenaue = false;
	}

	/**
	 * Depth-first search over simple paths: a field reached with steps left is added plain, a
	 * field reached with the last step gets bit 7 unless ohneGenaue. From field 2 with dice 1,
	 * field 2 is added plain and its neighbours 1 and 3 as 129 and 131. visited is undone on
	 * return so other paths may reuse a field.
	 */
	public void possibleRoute(IntVector visited, int feld, int dice) {
		if (visited.contains(feld))
			return;
		if ((feld == baustelle || feld == stauschild) && feld != baseStart
				&& !navigation)
			return;
		// While a route is being searched, entries from this depth down are cleared before this
		// field is stored, so a dead end leaves no stale entries.
		if (routenZiel > 0) {
			for (int i = dice; i >= 0; i--)
				route[i] = 0;
			route[dice] = feld;
		}
		// Once the target is hit, routenZiel becomes -1 and later branches stop writing route.
		if (feld == routenZiel)
			routenZiel = -1;
		if (dice == 0) {
			if (ohneGenaue) {
				if (!places.contains(feld))
					places.addElement(feld);
			} else if (!places.contains(feld | (1 << 7)))
				places.addElement(feld | (1 << 7));
			return;
		}
		visited.addElement(feld);
		if (!places.contains(feld))
			places.addElement(feld);
		for (int i = 0; i < con[feld].length; i++)
			possibleRoute(visited, con[feld][i], dice - 1);
		visited.removeElement(feld);
	}

	/**
	 * Replays the move to target (with or without bit 7) over at most distanz steps, animating
	 * each step and collecting lost goods on the way. The target must also be in places, so only
	 * fields offered to the client are accepted. Returns 2 for an exact landing, 1 for a plain
	 * stop and 0 when the move is refused.
	 */
	public int moveToPlace(int sp, int target, int distanz) {
		IntVector weg = getRoute(brummi[sp].pos, target & 127, distanz);
		if (weg == null)
			return 0;
		if (!places.contains(target))
			return 0;
		sendSound("aufAchseSound", 0);
		int lp = brummi[sp].pos;
		for (int i = 0; i < weg.size(); i++) {
			int an[] = appendAnim(null, sp, 2, lp, 2,
					weg.elementAt(i) & 127);
			lp = weg.elementAt(i) & 127;
			sendAnim(an);
			sammelWare(sp, weg.elementAt(i));
		}
		for (int i = 0; i < places.size(); i++)
			if (places.elementAt(i) == target) {
				brummi[sp].pos = target & 127;
				if (((target >> 7) & 1) == 1) {
					for (int w = 0; w < weg.size(); w++)
						sammelWare(sp, weg.elementAt(w));
					return 2;
				}
				for (int w = 0; w < weg.size(); w++)
					sammelWare(sp, weg.elementAt(w));
				return 1;
			}
		return 0;
	}

	/**
	 * Picks up lost goods on a field while the truck has at least one free place; each item raises
	 * both geladen and verloreneLadung.
	 */
	public void sammelWare(int sp, int feld) {
		if (!(brummi[sp].geladen + 1 <= brummi[sp].anhaengerCap))
			return;
		for (int i = 0; i < 3; i++)
			if (feld == verloreneWaren[i]) {
				verloreneWaren[i] = 0;
				brummi[sp].geladen++;
				brummi[sp].verloreneLadung++;
			}
	}

	/**
	 * The game ends when the display is empty and at least one player holds no orders.
	 */
	public void checkEnd() {
		if (offeneAuftraege[0] == -1) {
			for (int i = 0; i < super.anzMitSpieler; i++)
				if (spielerAuftraege[i].size() == 0) {
					spielEnde();
					return;
				}
		}
	}

	/**
	 * nr is an index into the player's list. Only loaded orders are delivered, at the destination
	 * city unless platzUnabhaengig; the load is removed and gewinn * 100 paid, 2600 for order 0.
	 * If no loaded order remains afterwards, each lost good carried pays 200 and the truck is
	 * emptied. checkEnd runs on both outcomes.
	 */
	public boolean erledigeAuftrag(int sp, int nr, boolean platzUnabhaengig) {
		Auftrag at = new Auftrag(spielerAuftraege[sp].elementAt(nr));
		if (at.offen) {
			if (staedte[at.toOrt] == brummi[sp].pos || platzUnabhaengig) {
				brummi[sp].geladen -= at.amount;
				sendSound("aufAchseSound", 3);
				int an[] = null;
				for (int n = 0; n < at.amount; n++)
					an = appendAnim(an, 7, 2, brummi[sp].pos, 3, 0);
				sendAnim(an);
				spielerAuftraege[sp].removeElementAt(nr);
				geld[sp] += at.gewinn * 100;
				if (!hatOffenenAuftrag(sp) && brummi[sp].verloreneLadung > 0) {
					geld[sp] += brummi[sp].verloreneLadung * 200;
					brummi[sp].geladen = 0;
					brummi[sp].verloreneLadung = 0;
				}
				checkEnd();
				return true;
			}
			sendError(sp, "Nicht in Zielstadt.");
		} else
			sendError(sp, "Nur geladene Aufträge.");
		checkEnd();
		return false;
	}

	/**
	 * True when any held order has bit 7 set.
	 */
	public boolean hatOffenenAuftrag(int sp) {
		for (int i = 0; i < spielerAuftraege[sp].size(); i++) {
			if ((spielerAuftraege[sp].elementAt(i) & 128) == 128)
				return true;
		}
		return false;
	}

	/**
	 * act packs the action kind in bits 28-30 (power) and its arguments in the low bits. Power-7
	 * reordering works at any time and phase-8 acknowledgements come from any seat; everything
	 * else requires curPl to be the current player.
	 */
	public void execAction(int curPl, int act) {
		int power = ((act >> 28) & 7);
		if (super.laufendesSpiel && curPl >= -1 && power == 7) {
			// Looks the order up first as unloaded, then as loaded, and moves it one place toward
			// the front of the list; indexes 0 and 1 both end at 0.
			int nr = (act & 127);
			if (!spielerAuftraege[curPl].contains(nr))
				nr |= 128;
			if (spielerAuftraege[curPl].contains(nr)) {
				int p = spielerAuftraege[curPl].indexOf(nr);
				spielerAuftraege[curPl].removeElement(nr);
				spielerAuftraege[curPl].insertElementAt(nr, (p - 1 > 0 ? p - 1
						: 0));
				sendBoard();
				sendGameStatus();
				return;
			}
		}
		// Each seat acknowledges the shown card once; when the low anzMitSpieler bits are all set
		// (7 for three players) the current player takes the card. A result of -2 ends the move,
		// -3 grants another roll, and anything else waits in phase 7 with the card, or -1, in
		// cardAusnahme.
		if (super.laufendesSpiel && curPl >= -1 && phase == 8 && power == 0) {
			if (((passer >> curPl) & 1) == 0)
				passer |= (1 << curPl);
			if ((passer & ((1 << super.anzMitSpieler) - 1)) == (1 << super.anzMitSpieler)
					- 1) {
				passer = 0;
				
				// andere karten
				int[] ani = appendAnim(null, 8 | (eventKarte << 8), 5, 0,
						1, super.currentPlayer);
				sendAnim(ani);
				cardAusnahme = takeCard(super.currentPlayer);
				eventKarte = -1;
				if (cardAusnahme == -2) {
					cardAusnahme = -1;
					endMove();
				} else if (cardAusnahme == -3) {
					cardAusnahme = -1;
					phase = 1;
				} else
					phase = 7;
			}
			sendBoard();
			sendGameStatus();
			return;
		}

		if (super.laufendesSpiel && curPl == super.currentPlayer) {
			if (cardAusnahme > -1) {
				int card = cardAusnahme;
				// Places the traffic jam on a field from getStauPlaces; target must equal a places
				// entry exactly.
				if (card == STAU) {
					int target = act & 255;
					for (int i = 0; i < places.size(); i++)
						if (power == 1 && places.elementAt(i) == target) {
							stauschild = target & 127;
							cardAusnahme = -1;
							places.removeAllElements();
						}
				}
				// Option 1 takes 1000 and skips the next turn, any other nonzero option declines,
				// and 0 leaves the card pending.
				if (card == PANNENHILFE && power == 6) {
					if ((act & 3) == 1) {
						geld[curPl] += 1000;
						aussetzen[curPl] = 1;
					}
					if ((act & 3) != 0)
						cardAusnahme = -1;
				}
				// Pays 500 to deliver the chosen loaded order anywhere; act carries the order
				// number in its low 6 bits.
				if (card == LUFTFRACHT && power == 6
						&& spielerAuftraege[curPl].contains((act & 63) | 128)) {
					geld[curPl] -= 500;
					erledigeAuftrag(curPl, spielerAuftraege[curPl]
							.indexOf((act & 63) | 128), true);
					cardAusnahme = -1;
				}
				// Three steps: pick an opponent's truck by its field, then the opponent
				// (temporarily currentPlayer so their actions pass the seat check) moves it up to
				// 3 fields, then the card holder moves their own truck up to 3 fields.
				if (card == ROADRUNNER || card == SUBUNTERNEHMER) {
					if (ausnahmePhase == 0) {
						// waehle ouponent
						int gegner = -1;
						int brP = act & 127;
						for (int i = 0; i < super.anzMitSpieler; i++)
							if (brummi[i].pos == brP && i != curPl)
								gegner = i;
						if (gegner != -1) {
							saveCurPl = curPl;
							super.currentPlayer = gegner;
							ohneGenaue = true;
							getPlaces(brummi[gegner].pos, 3);
							ohneGenaue = false;
							ausnahmePhase = 1;
						}
					} else if (ausnahmePhase == 1 && power == 1) {
						// curPl is the opponent here, since currentPlayer was switched to them.
						if (moveToPlace(curPl, act & 255, 3) > 0) {
							super.currentPlayer = saveCurPl;
							ohneGenaue = true;
							getPlaces(brummi[super.currentPlayer].pos, 3);
							ohneGenaue = false;
							ausnahmePhase = 2;
						}
					} else if (ausnahmePhase == 2 && power == 1) {
						if (moveToPlace(curPl, act & 255, 3) > 0) {
							places.removeAllElements();
							ausnahmePhase = -1;
							cardAusnahme = -1;
						}
					}
				}
				// Takes a displayed order from slot 0..3 into the hand and refills the display.
				if (card == ZUSATZAUFTRAG && power == 3
						&& (act & 255) < 4) {
					if (offeneAuftraege[act & 3] != -1) {
						spielerAuftraege[curPl]
								.addElement(offeneAuftraege[act & 3
										]);
						fillAuftrag(act & 3);
						cardAusnahme = -1;
					} else
						sendError(curPl, "Hier liegt kein Auftrag.");
				}
				// Free move of up to 3 fields over the places computed when the card was drawn.
				if (card == VORB_WARTUNG && power == 1) {
					if (moveToPlace(curPl, act & 255, 3) > 0) {
						places.removeAllElements();
						cardAusnahme = -1;
					}
				}
				if (card == ROUTENPLANUNG && power == 1) {
					if (moveToPlace(curPl, act & 255, -1) > 0) {
						cardAusnahme = -1;
					}
				}
				// Both need a loaded order chosen by number: BAHNVERLADUNG delivers it anywhere
				// for 500, VERDORBEN sends the truck back to the order's start city and pays 500,
				// leaving the order loaded.
				if ((card == BAHNVERLADUNG || card == VERDORBEN)
						&& power == 6
						&& spielerAuftraege[curPl].contains((act & 63) | 128)) {
					int auftrag = spielerAuftraege[curPl]
							.indexOf((act & 63) | 128);
					if (card == BAHNVERLADUNG) {
						erledigeAuftrag(curPl, auftrag, true);
						geld[curPl] -= 500;
						cardAusnahme = -1;
					}
					if (card == VERDORBEN) {
						Auftrag at = new Auftrag(spielerAuftraege[curPl]
								.elementAt(auftrag));
						brummi[curPl].pos = staedte[at.fromOrt];
						geld[curPl] += 500;
						cardAusnahme = -1;
					}
				}

				// Moves every truck once, chosen by the current player: step 0 picks an unmoved
				// truck by its field, step 1 sets it directly onto a field within 3 steps other
				// than its own, without route or animation. The card ends once every seat is in
				// bereitsBewegt.
				if (card == SCHNEESTURM) {
					if (ausnahmePhase == 1 && power == 1) {
						if (places.contains(act & 127)) {
							brummi[brummiGewaehlt].pos = (act & 127);
							bereitsBewegt.addElement(brummiGewaehlt);
							getBrummiPlaces(bereitsBewegt);
							brummiGewaehlt = -1;
							if (bereitsBewegt.size() == super.anzMitSpieler) {
								cardAusnahme = -1;
								bereitsBewegt.removeAllElements();
							}
							ausnahmePhase = 0;
						}
					} else if (ausnahmePhase == 0 && power == 1
							&& brummiGewaehlt == -1) {
						// waehle ouponent
						int brP = act & 127;
						brummiGewaehlt = -1;
						for (int i = 0; i < super.anzMitSpieler; i++)
							if (brummi[i].pos == brP
									&& !bereitsBewegt.contains(i))
								brummiGewaehlt = i;
						if (brummiGewaehlt > -1) {
							ohneGenaue = true;
							getPlaces(brummi[brummiGewaehlt].pos, 3);
							ohneGenaue = false;
							places.removeElement(brummi[brummiGewaehlt].pos);
							ausnahmePhase = 1;
						}
					}
				}

				// Each action uses up one of the three lost goods; only a power-1 action on an
				// offered field places it, filling slots 2, 1, 0 in that order, and the offered
				// fields are then recomputed.
				if (card == VERLOREN && warenToPlace > 0) {
					int target = act & 255;
					if (power == 1)
						for (int i = 0; i < places.size(); i++)
							if (places.elementAt(i) == target)
								verloreneWaren[warenToPlace - 1] = target;
					warenToPlace--;
					getWarenPlaces();
					if (warenToPlace == 0)
						cardAusnahme = -1;
				}

				// The action's field is the move target; zielAngefahren does nothing for a refused
				// move, and cardAusnahme is cleared either way.
				if (card == MOTIVATION) {
					int target = act & 127;
					int ziel = moveToPlace(curPl, target, 3);
					zielAngefahren(curPl, ziel, target);
					cardAusnahme = -1;
				}

			} else {
				if (power == 3) {
					// Trailer trade, only in a city: 1 buys a 4-place trailer for 2000, 2 a
					// 6-place one for 3000, each while fewer than 4 of that size exist among all
					// players; 3 sells one for 500, a 4-place first, if the remaining capacity
					// still holds the load.
					if (((act >> 8) & 3) != 0) {
						// kaufe anhaengern
						if (isCity(brummi[curPl].pos)) {
							int anhS = ((act >> 8) & 3);
							if (anhS == 2) {
								if (countAnhanger(6) < 4) {
									if (geld[curPl] >= 3000) {
										brummi[curPl].sechser++;
										brummi[curPl].anhaengerCap += 6;
										geld[curPl] -= 3000;
									} else
										sendError(curPl, "Nicht genug Geld.");
								} else
									sendError(curPl, "Keine Anhänger mehr.");
							}
							if (anhS == 1) {
								if (countAnhanger(4) < 4) {
									if (geld[curPl] >= 2000) {
										brummi[curPl].vierer++;
										brummi[curPl].anhaengerCap += 4;
										geld[curPl] -= 2000;
									} else
										sendError(curPl, "Nicht genug Geld.");
								} else
									sendError(curPl, "Keine Anhänger mehr.");
							}
							if (anhS == 3) {
								if (brummi[curPl].anhaengerCap > 6) {
									// verkaufe anhaenger
									if (brummi[curPl].vierer > 0
											&& brummi[curPl].anhaengerCap - 4 >= brummi[curPl].geladen) {
										brummi[curPl].vierer--;
										brummi[curPl].anhaengerCap -= 4;
										geld[curPl] += 500;
									} else if (brummi[curPl].sechser > 0
											&& brummi[curPl].anhaengerCap - 6 >= brummi[curPl].geladen) {
										brummi[curPl].sechser--;

										brummi[curPl].anhaengerCap -= 6;
										geld[curPl] += 500;
									}
								} else
									sendError(curPl, "Kein Anhänger.");
							}
						}
					} else if (((act >> 10) & 1) == 1) {
						int aNr = act & 127;
						for (int i = 0; i < spielerAuftraege[curPl].size(); i++) {
							if ((spielerAuftraege[curPl].elementAt(i) & 127) == aNr) {
								Auftrag at = new Auftrag(spielerAuftraege[curPl]
										.elementAt(i));
								if (!at.offen) {
									if (staedte[at.fromOrt] == brummi[curPl].pos) {
										if (brummi[curPl].geladen + at.amount <= brummi[curPl].anhaengerCap) {
											spielerAuftraege[curPl]
													.setElementAt(at.nr | 128,
															i);
											brummi[curPl].geladen += at.amount;
											beladung = true;
											sendSound("aufAchseSound", 2);
											int an[] = null;
											for (int n = 0; n < at.amount; n++)
												an = appendAnim(an, 7,
														3, 0, 2,
														brummi[curPl].pos);
											sendAnim(an);
										} else
											sendError(curPl,
													"Nicht genügend Kapazität.");
									} else
										sendError(curPl, "Nicht in Startstadt.");
								}
							}
						}
					}
				}
				// Delivers the order with this number; the loop runs backwards so removing an
				// entry does not shift the ones still to visit.
				if (power == 4 && ((act >> 10) & 1) == 1) {
					int aNr = act & 127;
					for (int i = spielerAuftraege[curPl].size() - 1; i >= 0; i--) {
						if ((spielerAuftraege[curPl].elementAt(i) & 127) == aNr) {
							erledigeAuftrag(curPl, i, false);
						}
					}
				}

				// Plays a held event card; each card checks its own preconditions and leaves the
				// hand only when it takes effect.
				if (power == 5) {
					// setze event ein
					int eventCard = act & 127;
					if (spielerEvents[curPl].contains(eventCard)) {
						if ((phase == 1 || phase == 2)
								&& eventCard == NAVIGATION) {
							spielerEvents[curPl].removeElement(eventCard);
							navigation = true;
							// If a die is already chosen, the reachable fields are recomputed so
							// they now pass blocked fields.
							if ((phase == 1 || phase == 2) && moveValue > -1)
								getPlaces(brummi[curPl].pos, moveValue + 1);
						}

						if (eventCard == LUFTFRACHT) {
							if (brummi[curPl].pos == 52) {
								if (geld[curPl] >= 500
										&& hatOffenenAuftrag(curPl)) {
									cardAusnahme = LUFTFRACHT;
									spielerEvents[curPl]
											.removeElement(eventCard);
								} else
									sendError(curPl,
											"Nur mit Auftrag und 500€.");
							} else
								sendError(curPl, "Nur in Frankfurt.");
						}
						// Grants an extra move with two equal dice after loading; schnellVerladung
						// makes every reachable field a plain stop.
						if (eventCard == SCHNELLE_VERLADUNG) {
							if (beladung) {
								spielerEvents[curPl].removeElement(eventCard);
								wuerfel[0] = wuerfel[1] = rnd(6);
								wuerfel[2] = 1;
								schnellVerladung = true;
								phase = 1;
							} else
								sendError(curPl, "Nur nach beladung.");
						}
						if (eventCard == MOTIVATION) {
							cardAusnahme = MOTIVATION;
							spielerEvents[curPl].removeElement(eventCard);
							ohneGenaue = true;
							getPlaces(brummi[curPl].pos, 3);
							ohneGenaue = false;
						}
					}
				}

				// Start field choice: any field 1..85 is accepted and the offered list is reset to
				// all fields; once every seat has a truck the game enters phase 1, so weiter then
				// rolls for the next player.
				if (phase == 0 && power == 1 && brummi[curPl].pos == -1
						&& (act & 127) > 0 && (act & 127) < con.length) {
					// erste auswahl eines Startfeldes
					brummi[curPl].pos = act & 127;
					getStartPlaces();
					boolean allDone = true;
					for (int i = 0; i < super.anzMitSpieler; i++) {
						if (brummi[i].pos == -1)
							allDone = false;
					}
					if (allDone){
						places.removeAllElements();
						phase = 1;
					}
					weiter();
				} else if (phase == 1 && power == 2) {
					// wuerfeln
					int choosen = (act & 1);
					if (spielerEvents[curPl].contains(PLATTFUSS)
							&& wuerfel[choosen] > wuerfel[1 - choosen]) {
						// plattfuss
					} else {
						moveValue = wuerfel[choosen];
						if (moveValue == 5)
							moveValue = ((act >> 1) & 7);
						if (((act >> 8) & 1) == 1) {
							if (moveValue == 0)
								baustelleToPlace = 0;
							phase = 2;
						}
						if (((act >> 8) & 1) != 1)
							getPlaces(brummi[curPl].pos, moveValue + 1);
					}
				} else if (phase == 2 && power == 1) {
					int target = act & 255;
					int from = brummi[curPl].pos;
					int ziel = moveToPlace(curPl, target, moveValue + 1);
					if (ziel > 0) {
						spielerEvents[curPl].removeElement(PLATTFUSS);
						places.removeAllElements();
						if (baustelleToPlace > -1) {
							baustelleToPlace = ziel;
							getBaustellenPlaces();
							phase = 6;
						} else
							zielAngefahren(curPl, ziel, target);
					} else
						sendError(curPl, "Ziel nicht erreichbar.");
				} else if (phase == 3 && power == 3) {
					// 255 passes and discards the leftmost displayed order. Otherwise the chosen
					// slot's order leaves the display and bidding starts with the next seat, with
					// the initiator as owner at bid 0.
					if ((act & 255) == 255) {
						// passen
						fillAuftrag(0);
						checkEnd();
						phase = 7;
					} else {
						int ver = (act & 255) < offeneAuftraege.length ? offeneAuftraege[act & 255]
								: -1;
						if (ver > -1) {
							sendSound("aufAchseSound", 4);
							fillAuftrag( act & 255);
							versteigerAuftrag = new Auftrag(ver);
							versteigerAuftrag.versteigerungInitiator = curPl;
							versteigerAuftrag.versteigerungOwner = curPl;
							versteigerAuftrag.versteigerungWert = 0;
							versteigerAuftrag.versteigerungPasser
									.removeAllElements();
							phase = 4;
							super.currentPlayer = (super.currentPlayer + 1)
									% super.anzMitSpieler;
						} else
							sendError(curPl, "Kein Auftrag.");
					}
				} else if (phase == 4 && power == 4) {
					// Passing adds the seat to the passers; once all but one have passed, the
					// owner receives the order and pays the bid's price (order 0 at bid 3 costs
					// 1200), and the turn returns to the initiator in phase 7.
					sendSound("aufAchseSound", 4);
					// versteiger
					if ((act & 255) == 255) {
						// passen
						versteigerAuftrag.versteigerungPasser.addElement(curPl);
						weiterSteiger();
						if (versteigerAuftrag.versteigerungPasser.size() >= super.anzMitSpieler - 1) {
							spielerAuftraege[versteigerAuftrag.versteigerungOwner]
									.addElement(versteigerAuftrag.nr);
							super.currentPlayer = versteigerAuftrag.versteigerungInitiator;
							int[] ani = appendAnim(null, 9 | (versteigerAuftrag.nr << 8), 6, 0,
									1, versteigerAuftrag.versteigerungOwner);
							sendAnim(ani);
							if (versteigerAuftrag.versteigerungWert > 0)
								geld[versteigerAuftrag.versteigerungOwner] -= preiseInf2[versteigerAuftrag.nr
										* 5 + versteigerAuftrag.versteigerungWert
										- 1] * 100;
							phase = 7;
						}
					} else {
						// hoeher bieten
						int biet = act & 255;
						// A bid must exceed the current one, or the initiator may equal it; bids
						// go up to 5 and must be affordable.
						if ((biet > versteigerAuftrag.versteigerungWert || (curPl == versteigerAuftrag.versteigerungInitiator && biet >= versteigerAuftrag.versteigerungWert))
								&& biet <= 5) {
							if (biet == 0 || geld[curPl] >= preiseInf2[versteigerAuftrag.nr
									* 5
									+ biet - 1] * 100) {
								versteigerAuftrag.versteigerungOwner = curPl;
								versteigerAuftrag.versteigerungWert = biet;
								weiterSteiger();
							} else
								sendError(curPl, "Nicht genug Geld.");
						}
					}
				} else if (phase == 6 && power == 1) {
					// The construction site moves to an offered field; zielAngefahren then resumes
					// with the stored move result and the truck's own field as target.
					int target = act & 255;
					boolean placed = false;
					for (int i = 0; i < places.size(); i++)
						if (places.elementAt(i) == target) {
							animBaustelle(target);
							baustelle = target;
							zielAngefahren(curPl, baustelleToPlace,
									brummi[curPl].pos);
							baustelleToPlace = -1;
							places.removeAllElements();
							placed = true;
						}
				} else if (phase == 7 && power == 0 && (act & 511) == 511) {
					// passen
					endMove();
				}
			}
			// Every seat gets the new board and status after each action by the current player,
			// even a refused one.
			sendBoard();
			sendGameStatus();
		}
	}

	/**
	 * Counts trailers of size g (4 or 6) over all players; any other size yields 0.
	 */
	public int countAnhanger(int g) {
		int ret = 0;
		if (g == 4)
			for (int i = 0; i < super.anzMitSpieler; i++)
				ret += brummi[i].vierer;
		if (g == 6) {
			for (int i = 0; i < super.anzMitSpieler; i++)
				ret += brummi[i].sechser;
			return ret;
		}
		return ret;
	}

	/**
	 * Advances to the next seat that has not passed; lp allows anzMitSpieler + 2 tries so the loop
	 * ends even if every seat has passed.
	 */
	public void weiterSteiger() {
		int lp = super.anzMitSpieler + 2;
		do {
			super.currentPlayer = (super.currentPlayer + 1)
					% super.anzMitSpieler;
			lp--;
		} while (versteigerAuftrag.versteigerungPasser
				.contains(super.currentPlayer) && lp >= 0);
	}

	/**
	 * Animates the construction site: source type 2 from its current field, or 3 when none is on
	 * the board yet, so it must run before baustelle is overwritten.
	 */
	public void animBaustelle(int to) {
		sendSound("aufAchseSound", 5);
		int[] ani = appendAnim(null, 6, baustelle > -1 ? 2 : 3,
				baustelle, 2, to);
		sendAnim(ani);

	}

	/**
	 * Decides what follows a move: an exact landing on a city opens auction phase 3 (phase 7 if
	 * the display is empty), on an event field reveals the top event card in phase 8, elsewhere
	 * ends the move; a plain stop in a city allows phase 7 actions, elsewhere ends the move. A
	 * result of 0 changes nothing.
	 */
	public void zielAngefahren(int curPl, int ziel, int target) {
		if (ziel == 2) {
			if (isCity(target & 127)) {
				if (offeneAuftraege[0] == -1)
					phase = 7;
				else
					phase = 3;
			} else if (isEreigniss(target & 127)) {
				// Only peeks; takeCard later removes this same top card once every player has
				// acknowledged it.
				eventKarte = events.elementAt(0);
				phase = 8;
			} else {
				endMove();
			}
		}
		if (ziel == 1) {
			if (isCity(target & 127))
				phase = 7;
			else
				endMove();
		}
	}

	/**
	 * Only one Stau card may be held at a time, so both kinds are taken from every player before
	 * the new one is stored.
	 */
	public void storeCard(int sp, int karte) {
		if (karte == STAU_MUENCHEN || karte == STAU) {
			for (int i = 0; i < super.anzMitSpieler; i++) {
				spielerEvents[i].removeElement(STAU);
				spielerEvents[i].removeElement(STAU_MUENCHEN);
			}
		}
		spielerEvents[sp].addElement(karte);
	}

	/**
	 * Draws the top event card for seat sp and applies it. Returns -2 to end the move, -3 for an
	 * immediate extra roll with equal dice, the card number when it needs follow-up input via
	 * cardAusnahme, and -1 when nothing more is needed, including stored cards and cards with no
	 * valid use right now.
	 */
	public int takeCard(int sp) {
		int card = events.removeFirst();
		int cardId = card;
		// Blocks field 12 at once; the drawing seat's own endMove keeps it via noStauRemove.
		if (card == STAU_MUENCHEN) {
			stauschild = 12;
			noStauRemove = sp;
			storeCard(sp, card);
			return -2;
		} else if (card == STAU) {
			noStauRemove = sp;
			storeCard(sp, card);
			getStauPlaces();
			return card;
		} else if (card == SONDERAUFTRAG_FL || card == SONDERAUFTRAG_WI
				|| card == INSPEKTION) {
			storeCard(sp, cardId);
		} else if (card == PANNENHILFE) {
			return card;
		} else if (card == NAVIGATION) {
			storeCard(sp, cardId);
		} else if (card == PLATTFUSS || card == LUFTFRACHT
				|| card == SCHNELLE_VERLADUNG || card == MOTIVATION) {
			storeCard(sp, cardId);
		} else if (card == WOLKENBRUCH) {
			// Forces equal dice for the next anzMitSpieler rolls made through endMove, one full
			// round.
			wolkenbruchWeg = super.anzMitSpieler;
		} else if (card == BAUSTELLE) {
			// Moves the construction site to field 51.
			animBaustelle(51);
			baustelle = 51;
		} else if (card == VERTRAUEN || card == KUNDENSERVICE) {
			// An extra order straight from the draw pile.
			spielerAuftraege[sp].addElement(wegAuftraege.removeFirst());
		} else if (card == ROADRUNNER || card == SUBUNTERNEHMER) {
			// Offers every truck except the drawer's own.
			IntVector t = new IntVector();
			t.addElement(sp);
			getBrummiPlaces(t);
			ausnahmePhase = 0;
			return card;
		} else if (card == ZUSATZAUFTRAG) {
			// Only usable while the display holds an order.
			boolean okay = false;
			for (int i = 0; i < 4; i++)
				if (offeneAuftraege[i] != -1)
					okay = true;
			if (okay)
				return card;
		} else if (card == VORB_WARTUNG) {
			ohneGenaue = true;
			getPlaces(brummi[sp].pos, 3);
			ohneGenaue = false;
			return card;
		} else if (card == ROUTENPLANUNG) {
			return card;
		} else if (card == BAHNVERLADUNG || card == VERDORBEN) {
			if (hatOffenenAuftrag(sp))
				return card;
		} else if (card == TUNING || card == BEIFAHRER) {
			// gleiche Wuerfel, sofort nochmal ziehen
			schnellVerladung = true;
			wuerfel[0] = wuerfel[1] = rnd(6);
			wuerfel[2] = 1;
			return -3;
		} else if (card == SCHNEESTURM) {
			// zug verschieben
			bereitsBewegt = new IntVector();
			ausnahmePhase = 0;
			getBrummiPlaces(bereitsBewegt);
			return card;
		} else if (card == VERLOREN) {
			// ware verschieben
			warenToPlace = 3;
			getWarenPlaces();
			return card;
		}
		return -1;
	}

	/**
	 * staedte[0] is a placeholder, so the scan starts at 1.
	 */
	public boolean isCity(int p) {
		for (int i = 1; i < staedte.length; i++)
			if (p == staedte[i])
				return true;
		return false;
	}

	public boolean isEreigniss(int p) {
		for (int i = 0; i < ereignisse.length; i++)
			if (p == ereignisse[i])
				return true;
		return false;
	}

	/**
	 * Ends the turn: resets per-turn flags, counts down WOLKENBRUCH and lifts a Stau held by this
	 * player unless they drew it this turn. Ending on field 12 with INSPEKTION hands that card to
	 * the previous seat and lets the same player continue in phase 1 without advancing. Ending on
	 * field 1 or 16 fulfils the matching SONDERAUFTRAG for 2000, and then the next seat's turn
	 * begins.
	 */
	public void endMove() {
		schnellVerladung = false;
		navigation = false;
		beladung = false;
		if (wolkenbruchWeg > -1)
			wolkenbruchWeg--;
		if (super.currentPlayer == noStauRemove)
			noStauRemove = -1;
		else {
			if (spielerEvents[super.currentPlayer].removeElement(STAU)
					|| spielerEvents[super.currentPlayer]
							.removeElement(STAU_MUENCHEN))
				stauschild = -1;
		}
		if (brummi[super.currentPlayer].pos == 12 && spielerEvents[super.currentPlayer].removeElement(INSPEKTION)) {
			spielerEvents[(super.currentPlayer + super.anzMitSpieler - 1)
					% super.anzMitSpieler].addElement(INSPEKTION);
			phase = 1;
			moveValue = -1;
			return;
		}

		if (brummi[super.currentPlayer].pos == 1 &&  spielerEvents[super.currentPlayer]
				.removeElement(SONDERAUFTRAG_FL)) {
			geld[super.currentPlayer] += 2000;
		}
		if (brummi[super.currentPlayer].pos == 16
				&& spielerEvents[super.currentPlayer]
						.removeElement(SONDERAUFTRAG_WI)) {
			geld[super.currentPlayer] += 2000;
		}
		moveValue = -1;
		phase = 1;
		weiter();
	}

	/**
	 * Removes display slot p by shifting the later slots left, then refills slot 3 from the stock
	 * or marks it -1; with p = 1 and slots [a, b, c, d] the display becomes [a, c, d, next].
	 */
	public void fillAuftrag(int p) {
		for (int i = p; i < 3; i++)
			offeneAuftraege[i] = offeneAuftraege[i + 1];
		if (auftraege.size() > 0)
			offeneAuftraege[3] = auftraege.removeFirst();
		else
			offeneAuftraege[3] = -1;

	}

	/**
	 * All 85 board fields, offered for the start choice.
	 */
	public void getStartPlaces() {
		places.removeAllElements();
		for (int i = 1; i < 86; i++) {
			places.addElement(i);
		}
	}

	/**
	 * Fields for lost goods: no city, no truck, no goods already lying there.
	 */
	public void getWarenPlaces() {
		places.removeAllElements();
		for (int i = 1; i < 86; i++)
			places.addElement(i);
		for (int j = 0; j < staedte.length; j++)
			places.removeElement(staedte[j]);
		for (int j = 0; j < super.anzMitSpieler; j++)
			places.removeElement(brummi[j].pos);
		for (int j = 0; j < 3; j++)
			places.removeElement(verloreneWaren[j]);
	}

	/**
	 * Fields of all trucks except those of the seats in remove.
	 */
	public void getBrummiPlaces(IntVector remove) {
		places.removeAllElements();
		for (int j = 0; j < super.anzMitSpieler; j++)
			places.addElement(brummi[j].pos);
		for (int i = 0; i < remove.size(); i++)
			places.removeElement(brummi[remove.elementAt(i)].pos);
	}

	/**
	 * Fields for the traffic jam: anywhere except the construction site and truck fields.
	 */
	public void getStauPlaces() {
		places.removeAllElements();
		for (int i = 1; i < 86; i++)
			places.addElement(i);
		places.removeElement(baustelle);
		for (int j = 0; j < super.anzMitSpieler; j++)
			places.removeElement(brummi[j].pos);
	}

	/**
	 * Fields for the construction site: no city, no truck, not its current field.
	 */
	public void getBaustellenPlaces() {
		places.removeAllElements();
		for (int i = 1; i < 86; i++)
			places.addElement(i);
		for (int j = 0; j < staedte.length; j++)
			places.removeElement(staedte[j]);
		for (int j = 0; j < super.anzMitSpieler; j++)
			places.removeElement(brummi[j].pos);
		places.removeElement(baustelle);
	}

	/**
	 * Sends two packets: 701 with player count, the receiver's seat, turn, phase and card state,
	 * then 702 with the six seat names, empty for vacant seats.
	 */
	public void sendGameStatus(ServerThread st) {
		Data dat = st.makeData(701, "AufAchseBoard");
		dat.v.addElement(new Integer(super.anzMitSpieler));
		dat.v.addElement(new Integer(st.playing));
		dat.v.addElement(new Integer(super.currentPlayer));
		dat.v.addElement(new Integer(phase));
		dat.v.addElement(new Integer(cardAusnahme));
		dat.v.addElement(new Integer(ausnahmePhase));
		st.sendDataObject(dat);

		dat = st.makeData(702, "AufAchseBoard");
		for (int i = 0; i < 6; i++) {
			if (super.spieler[i] != null)
				dat.v.addElement(super.spieler[i].getPName());
			else
				dat.v.addElement("");
		}
		st.sendDataObject(dat);
	}

	public void sendGameStatus() {
		for (int t = 0; t < player.size(); t++) {
			ServerThread playerInfo = (ServerThread) player.elementAt(t);
			sendGameStatus(playerInfo);
		}
	}

	public void sendBoard() {
		for (int t = 0; t < player.size(); t++) {
			ServerThread playerInfo = (ServerThread) player.elementAt(t);
			sendBoard(playerInfo);
		}
	}

	/**
	 * Builds packet 700, whose elements the client reads by position, so any change must keep
	 * their order. Other players' unloaded orders are withheld and only the receiver's own money
	 * is sent. The passer sent near the end is the phase-8 acknowledgement field, since the local
	 * passer exists only inside the auction block.
	 */
	public void sendBoard(ServerThread st) {
		Data dat = st.makeData(700, "AufAchseBoard");
		int[] brummiP = new int[super.anzMitSpieler];
		int[] offAuftr = new int[4];

		for (int i = 0; i < super.anzMitSpieler; i++) {
			brummiP[i] = brummi[i].getSendValue();
		}
		for (int i = 0; i < 4; i++) {
			offAuftr[i] = new Auftrag(offeneAuftraege[i]).getShortSend();
		}
		dat.v.addElement(brummiP);
		dat.v.addElement(places);
		dat.v.addElement(wuerfel);
		dat.v.addElement(new Integer(baustelle));
		dat.v.addElement(new Integer(stauschild));
		dat.v.addElement(new Integer(eventKarte));
		dat.v.addElement(offAuftr);
		dat.v.addElement(new Integer(auftraege.size()));

		if (versteigerAuftrag != null) {
			dat.v.addElement(new Integer(versteigerAuftrag.getShortSend()));
			dat.v.addElement(new Integer(
					versteigerAuftrag.versteigerungInitiator));
			dat.v.addElement(new Integer(
					versteigerAuftrag.versteigerungOwner));
			dat.v
					.addElement(new Integer(
							versteigerAuftrag.versteigerungWert));
			int passer = 0;
			for (int i = 0; i < versteigerAuftrag.versteigerungPasser.size(); i++)
				passer |= 1 << versteigerAuftrag.versteigerungPasser
						.elementAt(i);
			dat.v.addElement(new Integer(passer));
		} else {
			dat.v.addElement(new Integer(0));
			dat.v.addElement(new Integer(0));
			dat.v.addElement(new Integer(0));
			dat.v.addElement(new Integer(0));
			dat.v.addElement(new Integer(0));
		}

		int[][] auftr = new int[super.anzMitSpieler][];
		for (int i = 0; i < super.anzMitSpieler; i++)
			auftr[i] = getSpielerAuftraege(i, (i == st.playing));
		dat.v.addElement(auftr);
		int spD[] = new int[super.anzMitSpieler];
		byte br[][] = new byte[super.anzMitSpieler][];
		for (int i = 0; i < super.anzMitSpieler; i++) {
			// Capacity in bits 0-5, load from bit 6, order counts from bit 12 and the number of
			// held events from bit 22.
			spD[i] = brummi[i].anhaengerCap | (brummi[i].geladen << 6)
					| (countAuftraege(i) << 12)
					| (spielerEvents[i].size() << 22);
			br[i] = spielerEvents[i].getByteArray();
		}
		dat.v.addElement(spD);
		dat.v.addElement(br);
		dat.v.addElement(verloreneWaren);
		dat.v.addElement(new Integer(passer));
		dat.v.addElement(new Integer(st.playing>-1?geld[st.playing]:0));
		// Trailers in play: 4-place count in the low 4 bits, 6-place count above them.
		dat.v.addElement(new Integer(countAnhanger(4) | (countAnhanger(6) << 4)));
		st.sendDataObject(dat);
	}

	/**
	 * Returns the loaded count shifted left by 5, OR the unloaded count; 2 loaded and 1 unloaded
	 * give 65.
	 */
	public int countAuftraege(int sp) {
		int o = 0, g = 0;
		for (int i = 0; i < spielerAuftraege[sp].size(); i++) {
			Auftrag at = new Auftrag(spielerAuftraege[sp].elementAt(i));
			if (at.offen)
				o++;
			else
				g++;
		}
		return (o << 5) | g;
	}

	/**
	 * All orders when all is true, otherwise only loaded ones, each packed by getShortSend.
	 */
	public int[] getSpielerAuftraege(int sp, boolean all) {
		IntVector retv = new IntVector();
		for (int i = 0; i < spielerAuftraege[sp].size(); i++) {
			Auftrag at = new Auftrag(spielerAuftraege[sp].elementAt(i));
			if (at.offen || all)
				retv.addElement(at.getShortSend());
		}
		return retv.getArray();
	}

	/**
	 * Only command 700 is handled, and spectators' actions are ignored.
	 */
	public void doAnswer(int command, ServerThread pl, Data dat) {
		switch (command) {
		case 700:
			if (!pl.kiebitz)
				execAction(pl.playing, ((Integer) dat.v.elementAt(0)).intValue());
			break;
		}
	}

	/**
	 * Appends one five-int record holding the five arguments in order to a copy of arr, or starts
	 * a new array when arr is null, so several records can be chained and sent in one packet.
	 */
	public int[] appendAnim(int[] arr, int wh, int fr1, int fr2, int to1, int to2) {
		int le = (arr == null ? 0 : arr.length);
		int[] ret = arr != null ? new int[arr.length + 5] : new int[5];
		if (arr != null)
			System.arraycopy(arr, 0, ret, 0, arr.length);
		ret[le] = wh;
		ret[le + 1] = fr1;
		ret[le + 2] = fr2;
		ret[le + 3] = to1;
		ret[le + 4] = to2;
		return ret;
	}

	/**
	 * Broadcasts the animation as packet 703 to every connected thread.
	 */
	public void sendAnim(int[] anim) {
		for (int t = 0; t < player.size(); t++) {
			ServerThread playerInfo = (ServerThread) player.elementAt(t);
			sendAnim(playerInfo, anim);
		}
	}

	public void sendAnim(ServerThread st, int[] an) {
		Data dat = st.makeData(703, "AufAchseBoard");
		dat.v.addElement(an);
		st.sendDataObject(dat);
	}

	/**
	 * Sends the error text as packet 704 to the seat's thread; vacant seats get nothing.
	 */
	public void sendError(int nr, String err) {
		ServerThread st = super.spieler[nr];
		if (st == null)
			return;
		Data dat = st.makeData(704, "AufAchseBoard");
		dat.v.addElement(err);
		st.sendDataObject(dat);
	}
}
