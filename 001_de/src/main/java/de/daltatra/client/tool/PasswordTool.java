/*
 * Modal password prompt: setExecutor stores a pending game action for a WirtshausBoard and shows
 * the dialog, and Ok sends that action together with the typed password through sendSpielAktion,
 * then closes the dialog.
 */
package de.daltatra.client.tool;

import de.daltatra.client.base.Client;
import de.daltatra.client.board.WirtshausBoard;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.util.ImageStore;

import java.awt.Graphics;

public class PasswordTool extends DialogTool implements ButtonListener {
	TextFieldTool tPassword;

	TextButtonTool tButton;

	int realWidth = 0;

	int leftOff = 0;

	int execId = -1;

	int execParams[] = new int[0];

	String execWunschTyp = "";

	private WirtshausBoard execWirtshaus;

	public PasswordTool() {
		setHeadLine("Passwort", true);

		tPassword = new TextFieldTool(8, 86, 120, 20);
		tPassword.setLabel(t("Passwort"));
		tPassword.setFormat("########");
		tPassword.setParentRep(this);
		add(tPassword);

		tButton = new TextButtonTool(140, 82, 44, "Ok");
		tButton.setButtonListener(this);

		add(tButton);
	}

	public void construct(Client ma) {
		super.construct(ma);
	}

	public void buttonPressed(BaseTool tool) {
		// execWirtshaus is null before setExecutor and again after triggerExecutor, so Ok sends
		// the action only once per setExecutor call.
		if (tool == tButton && execWirtshaus != null) {
			triggerExecutor();
		}
	}

	/**
	 * Copies params so later changes by the caller do not alter the pending action, then shows the
	 * dialog at 200,200 with size 210 by 116, in front, modal and with focus in the field.
	 */
	public void setExecutor(WirtshausBoard wirtshausBoard, int id,
			int params[], String wunschTyp) {
		execWirtshaus = wirtshausBoard;
		execId = id;
		execParams = new int[params.length];
		System.arraycopy(params, 0, execParams, 0, params.length);
		execWunschTyp = wunschTyp;

		setPlace(200, 200, 210, 116);
		master.to.toFront(this);
		setModal(true);
		setActive(true);
		tPassword.requestFocus();
	}

	public void triggerExecutor() {
		execWirtshaus.sendSpielAktion(execId, execParams, execWunschTyp,
				getPassword());
		execWirtshaus = null;
		this.setModal(false);
		this.setActive(false);
	}

	public String getPassword() {
		return tPassword.getText();
	}

	public void paint(Graphics g) {
		super.paint(g);

		g.setFont(ImageStore.norm12Font);
		g.drawString(t("Zum Beitreten bitte das ent-"), 6, 58);
		g.drawString(t("sprechende Passwort eingeben"), 6, 71);
	}
}
