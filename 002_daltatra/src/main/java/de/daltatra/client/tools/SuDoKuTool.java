/*
 * Runs a single-player Sudoku board that generates puzzles, takes mouse input and scores solved
 * boards. initFeld asks SudokuGenerator for a puzzle; the generator keeps adding random givens
 * until SudokuMultipleSolver, capped at two solutions, reports exactly one. The player's state
 * lives in parallel 81-cell arrays shared by mousePressed and paintComponent, which must walk the
 * grid with the same cell geometry. Clicks on the strip below the grid check a complete board with
 * SudokuSolver.validate, or reveal the solution, or start a new round once fertig is set.
 */
package de.daltatra.client.tools;

import de.daltatra.client.Client;
import de.daltatra.client.IconBar;
import de.daltatra.client.util.Clock;
import de.daltatra.client.util.UhrNutzer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import javax.swing.JPopupMenu;

/**
 * Cells are indexed x + y * 9 in every array; vorgabe holds the givens with 0 for an open cell,
 * ergebnis the player's value per cell with 0 for none, and real the solved board used to colour
 * answers once the round is over.
 */
public class SuDoKuTool extends LocalTool implements ToolGame, UhrNutzer {
	private static final long serialVersionUID = -6226602308604394891L;
	Clock clock;
	Image[] button = new Image[3];
	String[] localStrings, mnu;
	Font veryBigFont, bigFont, smallFont;

	long startZeit = 0;
	boolean preSelect = false, doubleSize = false;

	/**
	 * fertig ends input for the round and switches the button strip to "new game"; geschafft is
	 * set only when a complete player board passed validation.
	 */
	boolean geschafft = false, fertig = false;
	int cellSize = 25, smallSize = 8, baseLine = 20, multi = 1;
	int[] vorgabe, ergebnis, real;

	/**
	 * Both toggles match the ids set in setMenu; preSelect only takes effect at the next initFeld,
	 * while doubleSize rescales immediately.
	 */
	public void menuSelected(String id) {
		if (id.startsWith("*O*")) {
			preSelect = !preSelect;
		}
		if (id.startsWith("*D*")) {
			doubleSize = !doubleSize;
			setSizes();
		}
	}

	/**
	 * Every pixel constant in painting and hit testing scales by multi, so the grid at 9 cells of
	 * 25 plus 2 separator pixels is 227 wide in the 229-pixel panel, or twice that when doubled.
	 */
	protected void setSizes() {
		multi = doubleSize ? 2 : 1;
		cellSize = 25 * multi;
		baseLine = 20 * multi;
		smallSize = 8 * multi;

		veryBigFont = getFontLocal("veryBigFont", multi);
		bigFont = getFontLocal("bigFont", multi);
		smallFont = getFontLocal("smallFont", multi);

		setPreferredSize(new Dimension(229 * multi, 258 * multi));
		setSize(getPreferredSize());
	}

	public boolean hasMenu() {
		return true;
	}

	public JPopupMenu setMenu(JPopupMenu men) {
		men.add(IconBar.createCheckboxMenuItem(this, "*O*", mnu[0], preSelect));
		men.add(IconBar
				.createCheckboxMenuItem(this, "*D*", mnu[1], doubleSize));

		return men;
	}

	/**
	 * The clock is dropped here, so construct must run again before initFeld or scoring touches
	 * it.
	 */
	public void destruct() {
		clock.stop();
		clock = null;
	}

	/**
	 * The placeholder board makes every cell a given and sets fertig, so the grid takes no input
	 * and the first click on the button strip starts a real round.
	 */
	public void construct(Client master) {
		super.construct(master);
		setStartLocation(446, 130);

		vorgabe = new int[81];
		for (int i = 0; i < 81; i++)
			vorgabe[i] = 9;

		ergebnis = new int[81];

		user = new int[81];
		if (!preSelect)
			for (int i = 0; i < 81; i++)
				user[i] = 1023;

		geschafft = false;
		fertig = true;

		clock = new Clock(this, 100);
	}

	protected boolean localInit() {
		localStrings = getStringsLocal("a", 1);
		mnu = getStringsLocal("m", 2);

		MediaTracker mediaTracker = new MediaTracker(master);

		toolImg = getImageLocal("who_t21.gif");
		mediaTracker.addImage(toolImg, 0);

		toolIconImg = getImageLocal("who_i21.gif");
		mediaTracker.addImage(toolIconImg, 0);

		button[0] = getImageLocal("sudoku_0.gif");
		mediaTracker.addImage(button[0], 0);
		button[1] = getImageLocal("sudoku_1.gif");
		mediaTracker.addImage(button[1], 0);
		button[2] = getImageLocal("sudoku_2.gif");
		mediaTracker.addImage(button[2], 0);

		// Waiting for all images matters because paintComponent sizes the buttons with getWidth
		// and getHeight, which give -1 for images not yet loaded; interruptions are ignored.
		mediaTracker.checkID(0, true);
		try {
			mediaTracker.waitForAll();
		} catch (Exception e) {
		}

		setSizes();
		setActive(true);

		return true;
	}

	public void repaintUhr(String zeit) {
	}

	/**
	 * Bit n of user[i] set means candidate n is struck out in cell i; 1023 sets bits 0 to 9,
	 * striking out every candidate, while 0 leaves all nine available.
	 */
	int[] user = new int[81];
	long clickTime;
	/**
	 * clickId encodes cell and candidate as place * 10 + n, so candidate 5 in cell x=2, y=1 is
	 * 115; with clickTime it detects a double click.
	 */
	int clickId;

	/**
	 * The return value of generate is not checked here; vorgabe is whatever board the generator
	 * holds afterwards.
	 */
	public void initFeld() {
		SudokuGenerator generator = new SudokuGenerator(81);
		generator.generate(0);
		vorgabe = generator.getBoard();

		ergebnis = new int[81];
		user = new int[81];
		if (!preSelect)
			for (int i = 0; i < 81; i++)
				user[i] = 1023;

		geschafft = false;
		fertig = false;
		clock.resetUhr();
	}

	/**
	 * Merges givens and player values into a fresh array, returning null as soon as any open cell
	 * has no value; paint uses this to pick the button image.
	 */
	public int[] createResult() {
		int[] ret = vorgabe.clone();
		for (int i = 0; i < 81; i++) {
			if (ret[i] == 0) {
				if (ergebnis[i] == 0)
					return null;
				else
					ret[i] = ergebnis[i];
			}

		}

		return ret;
	}

	/**
	 * Hit testing repeats paintComponent's layout: a cell covers (px, px + cellSize] and each cell
	 * splits into a 3 by 3 grid of smallSize slots, slot (fx, fy) being candidate fy * 3 + fx + 1.
	 */
	public void mousePressed(MouseEvent e) {
		int mx = e.getX();
		int my = e.getY();
		e.consume();
		int px = 0, py = 0;

		for (int y = 0; y < 9; y++) {
			px = 0;
			for (int x = 0; x < 9; x++) {
				if (mx > px && my > py && mx <= px + cellSize
						&& my <= py + cellSize) {
					int place = y * 9 + x;

					if (vorgabe[place] == 0) {
						if (ergebnis[place] == 0) {
							for (int fy = 0; fy < 3; fy++)
								for (int fx = 0; fx < 3; fx++) {
									if (mx > px + fx * smallSize
											&& my > py + fy * smallSize
											&& mx <= px + fx * smallSize
													+ smallSize
											&& my <= py + fy * smallSize
													+ smallSize) {
										// Passing the current state back toggles the bit: an
										// available candidate becomes struck out and vice versa,
										// after which setFeldUsed may fix the cell if one
										// candidate is left.
										setFeldUsed(x, y, fy * 3 + fx + 1,
												getFeldUsed(x, y,
														fy * 3 + fx + 1));

										// double click on a candidate fixes it as the cell value
										if (clickId == (x + y
												* 9)
												* 10
												+ (fy
														* 3 + fx + 1)
												&& clickTime
														+ 300 > System
																.currentTimeMillis()) {
											// Clearing the bit keeps the fixed value listed as an
											// available candidate, so clearing ergebnis later
											// shows it again.
											ergebnis[x + y * 9] = fy * 3 + fx
													+ 1;
											user[x + y
													* 9] &= ~(1 << (fy * 3 + fx + 1));
										}
										clickId = (x + y * 9) * 10
												+ (fy * 3 + fx + 1);
										clickTime = System.currentTimeMillis();
									}
								}
						} else {
							// Clicking a cell that already shows a value clears it but keeps its
							// candidate bits, so the candidate view reappears unchanged.
							ergebnis[place] = 0;

						}
					}
				}

				// One extra pixel after every third column separates the boxes; with cellSize 25
				// the columns start at 0, 25, 50, 76, 101 and so on.
				px += cellSize + (x % 3 == 2 ? 1 : 0);
			}
			py += cellSize + (y % 3 == 2 ? 1 : 0);
		}

		// Below 236 * multi lies the button strip drawn at 235 * multi; clicks there also ran
		// through the grid loop above, but hit no cell.
		if (my > 236 * multi) {
			if (fertig) {
				initFeld();
				repaint();
				return;
			}

			int[] checkBoard = createResult();

			// fertig is set even when validation fails, which keeps the reveal branch below from
			// replacing the player's values; wrong cells then show red against real.
			if (checkBoard != null && !fertig) { // Loesung richtig?
				fertig = true;
				boolean val = true;
				if (val) {
					SudokuSolver so = new SudokuSolver(checkBoard);
					val = so.validate();

				}
				if (val) {
					geschafft = true;
					// The score is the clock reading divided by ten, truncated to int, and is
					// reported whether or not it is higher than before.
					int punkte = (int) (clock.readCurrentTime() / 10);
					master.sendScore(15, punkte, "SuDoKu");
					System.out.println("Scoring: " + punkte);
				}

				SudokuSolver so = new SudokuSolver(vorgabe);
				so.solve();
				real = so.board;
			}
			// Reached only for an incomplete board: the solution overwrites ergebnis, and because
			// real is the same array every cell then paints white.
			if (!fertig && !geschafft) { // Loesung, weil Loesen
				SudokuSolver so = new SudokuSolver(vorgabe);
				so.solve();
				ergebnis = so.board;
				real = so.board;
				fertig = true;
				geschafft = false;

			}
		}

		repaint();
	}

	/**
	 * Returns true while bit n is clear, meaning candidate n is still available in that cell.
	 */
	public boolean getFeldUsed(int x, int y, int n) {
		return ((user[x + y * 9] >> n & 1) == 1) ? false : true;
	}

	public void setFeldUsed(int x, int y, int n, boolean f) {
		if (f)
			user[x + y * 9] |= 1 << n;
		else
			user[x + y * 9] &= ~(1 << n);

		// Keeps ergebnis in step with the candidates: a cell with exactly one candidate left shows
		// it as its value, otherwise the value is cleared.
		int lo = lastOne(x, y);
		if (lo != 0)
			ergebnis[x + y * 9] = lo;
		else
			ergebnis[x + y * 9] = 0;

	}

	/**
	 * Scans candidates 1 to 9 and returns the only one whose bit is clear, or 0 when none or more
	 * than one are clear; with bits 1 to 9 all set except 4 it returns 4.
	 */
	public int lastOne(int x, int y) {
		int merk = 0;
		for (int n = 1; n < 10; n++)
			if ((user[x + y * 9] >> n & 1) == 0) {
				if (merk != 0)
					return 0;

				merk = n;
			}

		return merk;
	}

	public Color bgCol = new Color(0, 0, 80), lineCol = new Color(100, 100, 180);

	/**
	 * Painting a null board starts a round, so a panel shown before any click still gets a puzzle.
	 */
	protected void paintComponent(Graphics g) {
		if (vorgabe == null)
			initFeld();

		g.setColor(bgCol);
		g.fillRect(0, 0, 229 * multi, 229 * multi);
		g.setColor(Color.white);

		int py = 0, px = 0;

		for (int y = 0; y < 9; y++) {
			px = 0;
			for (int x = 0; x < 9; x++) {
				int place = y * 9 + x;

				// Open cells without a value show all nine candidates, white when available and
				// dark grey when struck out, each centred in its smallSize slot.
				if (vorgabe[place] == 0) {
					int me = ergebnis[x + y * 9];
					if (me == 0) {
						g.setFont(smallFont);

						for (int fy = 0; fy < 3; fy++)
							for (int fx = 0; fx < 3; fx++) {
								if (getFeldUsed(x, y, fy * 3 + fx + 1))
									g.setColor(Color.white);
								else
									g.setColor(Color.gray.darker());

								g.drawString(
										(fy * 3 + fx + 1) + "",
										px
												+ fx
												* smallSize
												+ (smallSize / 2 + 1)
												- g.getFontMetrics().stringWidth(
														(fy * 3 + fx + 1) + "")
												/ 2, py + fy * smallSize
												+ smallSize);
								g.setColor(Color.white);
							}

					} else {
						// During play values are white; once fertig, a value differing from real
						// at that cell turns red.
						if (!fertig)
							g.setColor(Color.white);
						else if (real[place] == ergebnis[place]) {
							g.setColor(Color.white);
						} else {
							g.setColor(Color.red);
						}

						g.setFont(bigFont);
						g.drawString(me + "", px + cellSize / 2
								- g.getFontMetrics().stringWidth(me + "") / 2,
								py + baseLine);
					}
				} else {
					g.setColor(bgCol.brighter());
					g.fillRect(px, py, cellSize, cellSize);

					g.setColor(Color.white);
					g.setFont(bigFont);
					g.drawString(vorgabe[place] + "", px + cellSize / 2
							- g.getFontMetrics()
									.stringWidth(vorgabe[place] + "") / 2,
							py + baseLine);
				}

				g.setColor(lineCol);
				g.drawRect(px, py, cellSize, cellSize);

				px += cellSize + (x % 3 == 2 ? 1 : 0);
			}
			py += cellSize + (y % 3 == 2 ? 1 : 0);
		}

		g.setColor(Color.white);

		// Box outlines are drawn at multiples of three cell widths without the separator pixels,
		// so they sit near but not exactly on the cell borders.
		for (int y = 0; y < 3; y++)
			for (int x = 0; x < 3; x++) {
				g.drawRect(x * cellSize * 3 + 1, y * cellSize * 3 + 1,
						cellSize * 3, cellSize * 3);
			}

		// The message is drawn twice, black offset by two pixels and then red, for a shadow effect
		// centred at 114 * multi.
		if (geschafft) {
			g.setFont(veryBigFont);

			g.setColor(Color.black);
			g.drawString(localStrings[0], 114 * multi
					- g.getFontMetrics().stringWidth(localStrings[0]) / 2 + 2,
					132 * multi);
			g.setColor(Color.red);
			g.drawString(localStrings[0],
					114 * multi - g.getFontMetrics().stringWidth(localStrings[0])
							/ 2, 130 * multi);

		}

		// button[1] marks a finished round, button[2] a complete board ready to check, button[0]
		// an incomplete one.
		if (fertig)
			g.drawImage(button[1], 0, 235 * multi, button[1].getWidth(null)
					* multi, button[1].getHeight(null) * multi, null);
		else if (createResult() != null)
			g.drawImage(button[2], 0, 235 * multi, button[2].getWidth(null)
					* multi, button[2].getHeight(null) * multi, null);
		else
			g.drawImage(button[0], 0, 235 * multi, button[0].getWidth(null)
					* multi, button[0].getHeight(null) * multi, null);

	}

	/**
	 * The constructor accepts only sizes whose root is itself a perfect square, such as 81 giving
	 * 9 and 3; other sizes throw.
	 */
	class SudokuGenerator {

		private int num = 9;
		private int size;
		private int maxstep;
		private int[] board;
		private Random rand = new Random();
		private SudokuMultipleSolver solver;

		public SudokuGenerator(int size) {
			this.num = (int) Math.sqrt(size);
			if (num * num != size) {
				throw new RuntimeException("Wrong size: " + size);
			}
			int subsize = (int) Math.sqrt(num);
			if (subsize * subsize != num) {
				throw new RuntimeException("Wrong size: " + size);
			}

			this.board = new int[size];
			this.size = size;
			// maxstep bounds the recursion depth and so the number of givens; for num 9 it is 4 *
			// 9 = 36.
			this.maxstep = (num / 2) * num;

			solver = new SudokuMultipleSolver(size, 2);
		}

		/**
		 * Each level places one given and counts solutions: one means the puzzle is unique, more
		 * means recurse for another given, and zero or a failed recursion moves to the next value.
		 */
		public boolean generate(int step) {
			if (step >= maxstep) {
				return false;
			}

			// Erzeuge eine Zufallsposition, die auf "0" steht
			int pos;
			do {
				pos = rand.nextInt(size);
			} while (board[pos] != 0);

			// Lege in dieser Position einen Zufallswert fest
			int origValue = rand.nextInt(num) + 1;
			int value = origValue;

			// Values are tried cyclically from a random start, so starting at 7 the order is 7, 8,
			// 9, 1 to 6, each tried once.
			for (int i = 0; i < num; i++) {
				// Setze den Wert auf die Position und loese das Sudoku
				board[pos] = value;
				solver.setBoard(board);
				int numberOfSolutions = solver.solve();

				// Wenn es genau eine Loesung gibt, ist man fertig.
				if (numberOfSolutions == 1) {
					return true;
				}

				// anderenfalls versuche, eine weitere Vorgabe hinzuzufuegen.
				if (numberOfSolutions > 1) {
					if (generate(step + 1))
						return true;
				}

				// dieser Wert funktioniert nicht. nimm den naechsten Wert
				value++;
				if (value > num)
					value = 1;
			}

			// Keine Loesung gefunden. Setze auf den Startwert "0" und breche ab
			board[pos] = 0;
			// Returning false lets the caller try its next value; at step 0 the board is left
			// without this given.
			return false;
		}

		public void print(PrintStream out) {
			for (int i = 0; i < size; i++) {
				if (i % num == 0) {
					out.println();
				}
				int value = board[i];
				if (value < 10) {
					out.print(value + " ");
				} else {
					// Values above 9 print as letters from A, for larger board sizes.
					out.print((char) ('A' + (value - 10)) + " ");
				}
			}
			out.println();
		}

		public int presetCount() {
			int count = 0;
			for (int i = 0; i < size; i++) {
				if (board[i] != 0) {
					count++;
				}
			}
			return count;
		}

		public int[] getBoard() {
			return board;
		}

	}

	/**
	 * Backtracking counter that stops after maxSolutions solutions; the generator uses 2 so it can
	 * tell one solution from several without enumerating all.
	 */
	class SudokuMultipleSolver {
		private int num = 9;
		private int maxpos;
		private int[][] rowIndexes;
		private int[][] colIndexes;
		private int[][] subIndexes;
		private int[] board;
		private int count;
		private int maxSolutions;
		private List solvedBoards = new LinkedList();

		public SudokuMultipleSolver(int size, int maxSolutions) {
			this.maxSolutions = maxSolutions;
			this.num = (int) Math.sqrt(size);
			if (num * num != size) {
				throw new RuntimeException("Wrong size: " + size);
			}
			int subsize = (int) Math.sqrt(num);
			if (subsize * subsize != num) {
				throw new RuntimeException("Wrong size: " + size);
			}

			this.maxpos = (num * num) - 1;
			// For each cell it precomputes the num - 1 other cells of its row, column and box; for
			// cell 10 at row 1, column 1 the box peers are 0, 1, 2, 9, 11, 18, 19, 20.
			this.rowIndexes = new int[maxpos + 1][num - 1];
			this.colIndexes = new int[maxpos + 1][num - 1];
			this.subIndexes = new int[maxpos + 1][num - 1];

			for (int row = 0; row < num; row++) {
				for (int col = 0; col < num; col++) {
					int pos = row * num + col;

					int c;
					int r;
					int i;

					i = 0;
					for (c = 0; c < num; c++) {
						if (c != col) {
							rowIndexes[pos][i++] = row * num + c;
						}
					}

					i = 0;
					for (r = 0; r < num; r++) {
						if (r != row) {
							colIndexes[pos][i++] = num * r + col;
						}
					}

					int subrow = row / subsize;
					int subcol = col / subsize;
					i = 0;
					for (int sr = 0; sr < subsize; sr++) {
						for (int sc = 0; sc < subsize; sc++) {
							int index = (subrow * subsize + sr) * num + (subcol
									* subsize + sc);
							if (index != pos) {
								subIndexes[pos][i++] = index;
							}
						}
					}
				}
			}
		}

		/**
		 * The board is copied, so the search never changes the caller's array.
		 */
		public void setBoard(int[] board) {
			if (board.length != maxpos + 1)
				throw new RuntimeException("Invalid size of board.");
			this.board = copyBoard(board);
		}

		/**
		 * Givens are checked first, because the search only checks cells it fills itself; a
		 * conflicting board reports 0 solutions.
		 */
		public int solve() {
			solvedBoards.clear();
			count = 0;
			if (validate()) {
				solve(0);
				return solvedBoards.size();
			}
			return 0;
		}

		public void print() {
			int i;

			for (i = 0; i <= maxpos; i++) {
				if (i % num == 0) {
					System.out.println();
				}
				int value = board[i];
				if (value < 10) {
					System.out.print(value + " ");
				} else {
					System.out.print((char) ('A' + (value - 10)) + " ");
				}
			}
			System.out.println();
		}

		/**
		 * Each solution is assigned to the board field for printing, so after this the solver
		 * holds the last solution until setBoard runs again.
		 */
		public void printAllSolutions() {
			Iterator i = solvedBoards.iterator();
			while (i.hasNext()) {
				board = (int[]) i.next();
				print();
			}
		}

		public List getSolutionList() {
			return solvedBoards;
		}

		public int[] getSolution() {
			if (solvedBoards.size() != 1)
				throw new RuntimeException(solvedBoards.size()
						+ " solutions found.");
			return (int[]) solvedBoards.iterator().next();
		}

		private boolean solve(int pos) {
			count++;

			// Past 100000 calls the list is cleared and every later call returns false at once, so
			// the search unwinds and reports 0, which the generator treats as unsolvable.
			if (count > 100000) {
				solvedBoards.clear();
				return false;
			}

			// A complete board is stored as a copy, since board is changed again as the search
			// backtracks.
			if (pos > maxpos) {
				saveBoard();
				if (solvedBoards.size() >= maxSolutions) {
					return true;
				}

				return false;
			}

			if (board[pos] == 0) {
				int i;
				for (i = 1; i <= num; i++) {
					if (possibleEntry(pos, i)) {
						board[pos] = i;
						if (solve(pos + 1)) {
							if (solvedBoards.size() >= maxSolutions) {
								return true;
							}
						}
						// Resetting after each try keeps the board equal to its state on entry
						// whenever this level returns false.
						board[pos] = 0;
					}
				}
				return false;
			} else {
				return solve(pos + 1);
			}
		}

		private int[] copyBoard(int[] b) {
			int[] copyOfB = new int[b.length];
			System.arraycopy(b, 0, copyOfB, 0, b.length);
			return copyOfB;
		}

		private void saveBoard() {
			solvedBoards.add(copyBoard(board));
		}

		/**
		 * A value fits when none of the cell's 24 peers in row, column and box holds it; the cell
		 * itself is not among its peers.
		 */
		private boolean possibleEntry(int pos, int value) {
			for (int i = 0; i < num - 1; i++) {
				if (board[rowIndexes[pos][i]] == value) {
					return false;
				}
				if (board[colIndexes[pos][i]] == value) {
					return false;
				}
				if (board[subIndexes[pos][i]] == value) {
					return false;
				}
			}
			return true;
		}

		public boolean validate() {
			for (int pos = 0; pos <= maxpos; pos++) {
				if (board[pos] != 0) {
					if (!possibleEntry(pos, board[pos])) {
						return false;
					}
				}
			}
			return true;
		}

	}

	/**
	 * Finds one solution by backtracking over a copy of the given board; callers read the result
	 * directly from the board field.
	 */
	class SudokuSolver {
		private int num = 9;
		private int maxpos;
		private int rowIndexes[][];
		private int colIndexes[][];
		private int subIndexes[][];
		private int[] board;
		private int count;
		private boolean isReversed;

		public SudokuSolver(int[] board) {
			this.board = copyBoard(board);
			this.num = (int) Math.sqrt(board.length);
			if (num * num != board.length) {
				throw new RuntimeException("Wrong board size: " + board.length);
			}
			int subsize = (int) Math.sqrt(num);
			if (subsize * subsize != num) {
				throw new RuntimeException("Wrong board size: " + board.length);
			}

			this.maxpos = (num * num) - 1;
			this.rowIndexes = new int[maxpos + 1][num - 1];
			this.colIndexes = new int[maxpos + 1][num - 1];
			this.subIndexes = new int[maxpos + 1][num - 1];

			for (int row = 0; row < num; row++) {
				for (int col = 0; col < num; col++) {
					int pos = row * num + col;

					int c;
					int r;
					int i;

					i = 0;
					for (c = 0; c < num; c++) {
						if (c != col) {
							rowIndexes[pos][i++] = row * num + c;
						}
					}

					i = 0;
					for (r = 0; r < num; r++) {
						if (r != row) {
							colIndexes[pos][i++] = num * r + col;
						}
					}

					int subrow = row / subsize;
					int subcol = col / subsize;
					i = 0;
					for (int sr = 0; sr < subsize; sr++) {
						for (int sc = 0; sc < subsize; sc++) {
							int index = (subrow * subsize + sr) * num + (subcol
									* subsize + sc);
							if (index != pos) {
								subIndexes[pos][i++] = index;
							}
						}
					}
				}
			}
		}

		/**
		 * Returns false for conflicting givens or when no solution is found; otherwise board holds
		 * the first solution in value order.
		 */
		public boolean solve() {
			if (!validate())
				return false;
			return solve(0);
		}

		public void print() {
			int i;

			for (i = 0; i <= maxpos; i++) {
				if (i % num == 0) {
					System.out.println();
				}
				int value = board[i];
				if (value < 10) {
					System.out.print(value + " ");
				} else {
					System.out.print((char) ('A' + (value - 10)) + " ");
				}
			}
			System.out.println();
		}

		private int[] copyBoard(int[] b) {
			int[] copyOfB = new int[b.length];
			System.arraycopy(b, 0, copyOfB, 0, b.length);
			return copyOfB;
		}

		private boolean solve(int pos) {
			count++;

			// Unlike the multiple solver, hitting the cap of 1000000 calls only makes each call
			// fail, so the search unwinds and reports false.
			if (count > 1000000) {
				return false;
			}

			if (pos > maxpos) {
				return true;
			}

			if (board[pos] == 0) {
				int i;
				for (i = 1; i <= num; i++) {
					if (possibleEntry(pos, i)) {
						board[pos] = i;
						if (solve(pos + 1)) {
							return true;
						}
					}
				}
				// A previously tried value may stay in the cell during the loop, which is harmless
				// since possibleEntry never reads the cell itself; it is cleared only when all
				// values fail.
				board[pos] = 0;
				return false;
			} else {
				return solve(pos + 1);
			}
		}

		private boolean possibleEntry(int pos, int value) {
			for (int i = 0; i < num - 1; i++) {
				if (board[rowIndexes[pos][i]] == value) {
					return false;
				}
				if (board[colIndexes[pos][i]] == value) {
					return false;
				}
				if (board[subIndexes[pos][i]] == value) {
					return false;
				}
			}
			return true;
		}

		/**
		 * Swaps each cell with its mirror through the centre; for 81 cells offset is 40, so cell
		 * 40 swaps with itself.
		 */
		public void reverseBoard() {
			int i;
			int t;
			int offset = maxpos / 2;
			for (i = 0; i <= offset; i++) {
				t = board[i];
				board[i] = board[maxpos - i];
				board[maxpos - i] = t;
			}
			isReversed = !isReversed;
		}

		/**
		 * Only filled cells are tested, so a board with open cells passes as long as its values do
		 * not conflict.
		 */
		public boolean validate() {
			for (int pos = 0; pos <= maxpos; pos++) {
				if (board[pos] != 0) {
					if (!possibleEntry(pos, board[pos])) {
						return false;
					}
				}
			}
			return true;
		}
	}

}
