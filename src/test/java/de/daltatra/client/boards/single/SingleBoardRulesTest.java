package de.daltatra.client.boards.single;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The rules the single-player boards FiveDice, Solitaire and FoulEgg play by. */
class SingleBoardRulesTest {

	static void throwDice(FiveDice b, int... v) {
		for (int i = 0; i < 5; i++)
			b.dice[i].value = v[i];
		b.rolls = 1;
	}

	@Test
	void fiveDiceScoresTheThrowInTheChosenField() {
		FiveDice b = new FiveDice();
		throwDice(b, 2, 2, 3, 3, 3);
		b.scores[8].calc(8);
		assertEquals(25, b.scores[8].value); // full house
		b.scores[9].calc(9);
		assertEquals(0, b.scores[9].value); // no small straight
		throwDice(b, 1, 2, 3, 4, 6);
		b.scores[9].calc(9);
		assertEquals(30, b.scores[9].value);
		assertFalse(b.fill(9)); // written, game goes on
		assertTrue(b.scores[9].filled);
		assertEquals(30, b.scores[13].value);
		assertFalse(b.fill(9)); // a filled field takes nothing (no throw left either)
		assertEquals(30, b.scores[13].value);
	}

	@Test
	void solitaireJumpsOnlyOverAPegIntoAFreeHole() {
		Solitaire s = new Solitaire();
		assertFalse(s.jump(3, 0, 3, 2)); // target not free
		assertFalse(s.jump(1, 1, 3, 3)); // no hole at 1,1
		assertTrue(s.jump(3, 1, 3, 3));
		assertEquals(0, s.brett[3][2]); // the jumped peg is gone
		assertEquals(1, s.brett[3][3]);
		assertFalse(s.jump(3, 3, 3, 1)); // nothing to jump over now
		assertFalse(s.over);
	}

	@Test
	void foulEggRemovesFourJoinedOfOneColour() {
		FoulEgg f = new FoulEgg();
		f.feldInit();
		for (int x = 1; x < 4; x++)
			f.feld[x + 8] = 2; // three in the bottom row, the fourth above the third
		f.feld[3 + 16] = 2;
		f.feld[4 + 8] = 3;
		f.chList[++f.chCount] = 3 + 16; // the piece that landed
		f.StartCheck();
		assertEquals("[0, 0, 0, 0, 3]", Arrays.toString(new int[] {f.feld[9], f.feld[10], f.feld[11], f.feld[19], f.feld[12]}));
		assertEquals(1, f.remAmount);
	}
}
