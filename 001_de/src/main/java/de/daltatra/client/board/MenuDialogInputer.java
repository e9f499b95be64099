/*
 * Shows modal dialog boxes over the menu, built either from tool entries in the component's
 * properties or from direct arguments. The clicked button is passed back through toolSelect
 * together with the dialog's name id. Only the latest dialog is kept in tt; dialogSelect closes it
 * and removes it from the master before forwarding.
 */
package de.daltatra.client.board;

import de.daltatra.client.events.DialogListener;
import de.daltatra.client.tool.TextTool;
import de.daltatra.client.util.ImageStore;

import java.awt.Font;
import java.awt.Graphics;

public class MenuDialogInputer extends Inputer implements DialogListener {

	public void paint(Graphics g) {
		// The first paint after the text is set lays it out and resizes the dialog to the text
		// height plus 70 pixels.
		if (tt != null && tt.tr != null && !tt.tr.isLayouted()) {
			tt.tr.layoutText();
			tt.setSize(tt.width, 55 + tt.tr.getHeight() + 15);
		}
		super.paint(g);
	}

	public void addTool(int id) {
		// An entry reads id;head;text;buttons, with an optional fifth image field, and buttons are
		// split on '|'. Any other field count adds no dialog.
		String[] tool = prop.getProperty("tool" + id).split(";");
		String text = tool[2];
		if (text.contains("§")) {
			// Text between § markers is a property key: "Hi §who§!" splits into "Hi ", "who" and
			// "!", and becomes "Hi " plus the value of who plus "!".
			String[] pa = text.split("§");
			text = "";
			for (int i = 0; i < pa.length; i++)
				text += i % 2 == 0 ? pa[i] : prop.getProperty(pa[i]);
		}
		if (tool.length == 4)
			addTool(tool[0], tool[1], text, tool[3].split("\\|"));
		if (tool.length == 5)
			addTool(tool[0], tool[1], text, tool[3].split("\\|"), tool[4]);
	}

	public void addTool(String id, String head, String text, String[] buttons) {
		addTool(id, head, text, buttons, "img/magister.png");
	}

	static Font toolFont = new Font("TimesRoman", Font.PLAIN, 17);

	public void addTool(String id, String head, String text, String[] buttons, String image) {
		String[] txt = new String[3];
		txt[0] = head;
		txt[1] = "img:" + MenuBoard.dataPath + image;
		txt[2] = text;
		String[] si = { "" + (MenuBoard.master.topWidth / 2 - 150), "150", "300", "20" };
		TextTool modusTextTool = new TextTool(txt, si, false);
		modusTextTool.setText(head, text, toolFont);
		modusTextTool.setNameId(id);
		modusTextTool.construct(MenuBoard.master);
		modusTextTool.setId(++BaseRoomBoard.maxButId);
		if (buttons != null) {
			int sub = 0;
			int wi = 10;
			// Buttons are placed from the right edge leftwards, starting 10 pixels in; each takes
			// its text width plus 30 pixels, so the first button ends up rightmost.
			for (int i = 0; i < buttons.length; i++) {
				wi += MenuBoard.master.getOffScreenGraphics().getFontMetrics(ImageStore.textButtonFont)
						.stringWidth(buttons[i])
						+ 30;
				modusTextTool.addTextButton(buttons[i], modusTextTool.width - wi);
			}
		} else
			modusTextTool.addTextButton("OK", modusTextTool.width - 58);
		modusTextTool.setActive(true);
		modusTextTool.setCloseable(false);
		modusTextTool.setDialogListener(this);
		modusTextTool.modal = true;
		modusTextTool.toFront();
		MenuBoard.master.to.addTool(modusTextTool);
		tt = modusTextTool;
	}

	public void dialogSelect(String text) {
		tt.setActive(false);
		MenuBoard.master.to.removeTool(tt);
		toolSelect(tt.getNameId(), text);
	}

	public void toolSelect(String head, String text) {
	}

	public TextTool tt;

}
