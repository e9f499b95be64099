/*
 * Single-line input field driven by input callbacks: inputChange stores the text and measures the
 * cursor, inputSubmit stores it and notifies the action listener, and paint draws the text inside
 * a clip and scrolls it when the part before the cursor is too wide.
 */
package de.daltatra.client.tool;

import de.daltatra.client.base.Client;
import de.daltatra.client.base.InputStats;
import de.daltatra.client.base.ListenerManager;
import de.daltatra.client.events.ActionListener;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.InputRec;

import java.awt.Color;
import java.awt.Graphics;

public class PlainInputTool extends BaseTool implements InputRec {
	String text = "";

	int left = 0;

	int right = 0;

	int lengthLimit = -1;

	ActionListener actionListener = null;

	/**
	 * The cursor position comes from ListenerManager.inputs under this tool's toString(); left and
	 * right are the pixel widths before and after it, measured only while the cursor lies inside
	 * the text. Input longer than lengthLimit is rejected and the previous text kept.
	 */
	public void inputChange(String input) {
		InputStats iSt = (InputStats) ListenerManager.inputs.get(this.toString());
		if (iSt != null && iSt.inputPos < input.length()) {
			left = Client.getFontMetrics().stringWidth(input.substring(0, iSt.inputPos));
			right = Client.getFontMetrics().stringWidth(input.substring(iSt.inputPos));
		}
		if (lengthLimit > -1 && input.length() > lengthLimit)
			return;
		text = input;
		validate();
	}

	public void setLengthLimit(int limit) {
		lengthLimit = limit;
	}

	/**
	 * Submitted text is stored without the length check.
	 */
	public void inputSubmit(String input) {
		text = input;
		if (actionListener != null) {
			actionListener.executeAction(this);
		}
	}

	public void getChat(String inp, String sender, int playing, int type) {
		// Hier gibt es nix zu tun
	}

	public void getStimmung(Integer laune, String sender, int playing) {
	}

	public void addActionListener(ActionListener listener) {
		this.actionListener = listener;
	}

	public void mouseDown(int x, int y) {
		requestFocus();
	}

	public void paint(Graphics g) {
		g.setFont(ImageStore.norm12Font);
		g.setColor(Color.white);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.black);
		g.drawRect(0, 0, width, height);
		int effWidth = (width - 8);
		g.setClip(4, 0, effWidth, 14);
		// Example: width 100 gives effWidth 92, and left 120 draws at 4 + 92 - 120 - 10 = -34,
		// shifting the text so the cursor area stays visible; empty text shows a lone bar.
		if (left < effWidth) {
			g.drawString(text.length() == 0 ? "|" : text, 4, 11);
		} else {
			g.drawString(text.length() == 0 ? "|" : text, 4 + (effWidth
					- left - 10), 11);
		}
		g.setClip(null);
	}
}
