/*
 * Dialog that lets the player start a rated or a practice game and lists their last seven games,
 * with weekly and seven-week high scores. getGames parses a '#'-separated server string into the
 * button state, the explanatory text, the high scores and the games table, which paint then draws.
 * Choosing either button sends message 514 with 1 for rated or 0 for practice. The text rectangle
 * is set up in the constructor and moved below the table on each paint.
 */
package de.daltatra.client.tool;

import de.Data;
import de.daltatra.client.base.Client;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.TextRectangle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.sql.Date;
import java.text.DateFormat;
import java.util.Locale;

public class WuestensohnTool extends DialogTool implements ButtonListener,
		DialogListener {
	String headLine = "";

	int userLevel = 0;

	Color shadowColor = new Color(0, 0, 0, 128);

	TextRectangle tr = new TextRectangle();

	String text;

	String noText;

	int wanted = 365;

	TextButtonTool wertKnopf;

	TextButtonTool uebungKnopf;

	public WuestensohnTool(String l, int x, int y) {
		super(x, y, 300, 436);
		int w = 300;
		int h = 400;
		setHeadLine(l, true);
		setDialogListener(this);
		// The text box uses a 400-pixel height rather than the dialog's 436, giving a 260 by 320
		// rectangle; paint later moves it to y 390.
		tr.setRect(new Rectangle(20, 90, w - 40, h - 80));
		tr.setText(t("M\u00f6chtest Du ein Wertungsspiel starten, oder ein \u00dcbungsspiel?"));

		wertKnopf = addTextButton("Wertungsspiel", width - 230);
		uebungKnopf = addTextButton("\u00dcbungsspiel", width - 110);
	}

	public void construct(Client ma) {
		super.construct(ma);
	}

	public void afterAdd(int id) {
		super.afterAdd(id);
		validate();
	}

	/**
	 * hiscore[0] holds the weekly value and hiscore[1] the seven-week value, both kept and shown
	 * as raw text.
	 */
	String hiscore[] = new String[2];

	/**
	 * Up to seven games, each stored as formatted date, duration and score; gamesWertung marks the
	 * rated ones, which paint draws in red.
	 */
	String[][] games = new String[7][3];

	boolean[] gamesWertung = new boolean[7];

	int lang = 0;

	public void getGames(String games2) {
		int c = 0;
		try {
			hiscore[1] = hiscore[0] = "";
			String status = games2.substring(0, games2.indexOf('#'));
			// The rated button is always removed and re-added only for the status prefixes 51 and
			// 6, so any other status leaves only the practice button.
			removeTextButton(wertKnopf);
			if (status.startsWith("51")) {
				// Wertungsspiel moeglich
				wertKnopf = addTextButton("Wertungsspiel", width - 230);
				uebungKnopf.setDisabled(false);
				tr.setText(t("Möchtest Du ein Wertungsspiel starten, oder ein Übungsspiel?"));
			} else if (status.startsWith("6")) {
				// es laeauft ein Wertungsspiel
				wertKnopf = addTextButton("Wertungsspiel", width - 230);
				uebungKnopf.setDisabled(true);
				tr.setText(t("Momentan läuft ein Wertungsspiel das Du beenden musst."));
			} else {
				uebungKnopf.setDisabled(false);
				tr.setText(t("Du kannst momentan nur ein Übungsspiel starten."));
			}

			games2 = games2.substring(games2.indexOf('#') + 1);
			hiscore[0] = games2.substring(0, games2.indexOf('#'));
			games2 = games2.substring(games2.indexOf('#') + 1);
			hiscore[1] = games2.substring(0, games2.indexOf('#'));
			// This keeps the leading '#', which the loop below strips before each record.
			games2 = games2.substring(games2.indexOf('#'));

			// clear die Daten
			for (int i = 0; i < games.length; i++) {
				for (int j = 0; j < games[i].length; j++) {
					games[i][j] = "";
				}
				gamesWertung[i] = false;
			}
			// Each record reads as millis#seconds#score;...;flag#, so #1000#3725#120;x;1# gives
			// the date of millisecond 1000, "1h 02:05m" and score 120 marked as rated. Parsing
			// continues while more than one character is left. Any malformed field ends it in the
			// catch, and the rows already filled are kept.
			while (games2.length() > 1) {
				DateFormat df = DateFormat.getDateTimeInstance(
						DateFormat.SHORT, DateFormat.SHORT, lang == 0 ? Locale.GERMAN
								: Locale.ENGLISH);
				games2 = games2.substring(games2.indexOf('#') + 1);
				Date d = new Date(Long.parseLong(games2.substring(0,
						games2.indexOf('#'))));
				games[c][0] = df.format(d);
				games2 = games2.substring(games2.indexOf('#') + 1);
				games[c][1] = toDauer(Integer.parseInt(games2.substring(0,
						games2.indexOf('#'))));
				games2 = games2.substring(games2.indexOf('#') + 1);
				String scoreField = games2.substring(0, games2.indexOf('#'));

				// The rated flag is the text after the last ';', while the score is the text
				// before the first ';'.
				gamesWertung[c] = scoreField.substring(scoreField.lastIndexOf(';') + 1)
						.equals("1");
				games[c][2] = scoreField.substring(0, scoreField.indexOf(';'));
				c++;
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("kapuut");
		}

		for (int i = 0; i < games.length; i++) {
			System.err.println("wertung=" + gamesWertung[i] + " games[i][0]= "
					+ games[i][0] + " games[i][1]=" + games[i][1]
					+ " games[i][2]=" + games[i][2]);
		}
	}

	/**
	 * Formats seconds as hours plus zero-padded minutes and seconds: 3725 gives 1 h, 2 min and 5
	 * s, so "1h 02:05m".
	 */
	public String toDauer(int time) {
		int hou = time / 3600;
		int min = (time % 3600) / 60;
		int sec = time % 60;
		String ret = hou
				+ "h "
				+ (min < 10 ? "0" + min : "" + min)
				+ ":"
				+ (sec < 10 ? "0" + sec : "" + sec) + "m";
		return ret;

	}

	public void dialogSelect(String s) {
		int typ = -1;
		// Any button title other than Wertungsspiel counts as a practice game.
		if (s.equals("Wertungsspiel"))
			typ = 1;
		else
			typ = 0;
		Data dat = master.makeData(514);
		dat.v.addElement(new Integer(typ));
		master.sendDataObject(dat);
	}

	public void paint(Graphics g) {
		super.paint(g);
		int ox = 30;
		int oy = 60;
		g.setColor(new Color(0, 0, 0, 64));
		g.fillRoundRect(ox, oy, 240, 300, 4, 4);
		g.setColor(Color.black);
		g.setFont(ImageStore.largeFont);
		g
				.drawString(
						t("Die letzten Spiele"),
						ox + 115
								- g.getFontMetrics().stringWidth(
										t("Die letzten Spiele")) / 2,
						oy + 20);
		g.setFont(ImageStore.info14Font);
		g.drawString(
				t("Datum"),
				ox + 5, oy + 40);
		g.drawString(
				t("Spielzeit"),
				ox + 110, oy + 40);
		g.drawString(
				t("Punkte"),
				ox + 186, oy + 40);
		int c = 0;
		g.setFont(ImageStore.norm12Font);
		// Rows stop at seven or at the first empty score, so rows cleared by getGames are not
		// drawn.
		while (c < 7 && games[c][2] != null && games[c][2].length() > 0) {
			if (gamesWertung[c]) {
				g.setColor(Color.red);
			} else {
				g.setColor(Color.black);
			}
			g.drawString(games[c][0], ox + 5, oy + (60 + (c * 20)));
			g.drawString(games[c][1], ox + 110, oy + (60 + (c * 20)));
			g.drawString(
					games[c][2],
					ox + (218 - g.getFontMetrics().stringWidth(games[c][2]) / 2),
					oy + (60 + (c * 20)));
			c++;
		}
		g.setFont(ImageStore.norm12Font);
		g.setColor(Color.black);
		g.drawString(
				t("Wochenhighscore: ") + hiscore[0],
				ox, oy + 320);
		g.drawString(
				t("7-Wochen-High: ") + hiscore[1],
				ox + (240 - g.getFontMetrics().stringWidth(
						t("7-Wochen-High: ") + hiscore[1])),
				oy + 320);
		tr.rect.x = 20;
		tr.rect.y = oy + 330;
		tr.setGraphics(g);
		tr.paint();
	}
}
