package de.daltatra.client.boards.single;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The rules the single-player boards FiveDice and Solitaire play by. */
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
}
