/*
 * Shows a dialog with one text field and an OK button, and acts as its own dialog listener. On OK
 * it deactivates itself and reports to the ToolCloseListener, which must be set before OK is
 * pressed.
 */
package de.daltatra.client.tool;

import de.daltatra.client.base.Client;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.events.ToolCloseListener;

import java.awt.Graphics;

public class SingleLineTextInputTool extends DialogTool implements DialogListener {
	public TextFieldTool input;
	ToolCloseListener ml = null;
	int selected = 2;
	String toText = "";
	public String delTime = "";
	public boolean dispMode = false;
	public boolean viewMode = false;

	
	
	public SingleLineTextInputTool(String headLine, int x, int y, int w, int h){
		// Adds 36 to the requested height, which makes room for the button row under the field.
		super(x,y,w,h+36);
		setHeadLine(headLine,true);
		this.setDialogListener(this);
		input = new TextFieldTool(10,62,w-20,18);
		add(input);
		addTextButton("OK",-10);
	}
	
	public void setToolCloseListener(ToolCloseListener ml){
		this.ml = ml;
	}
	
	@Override
	public void construct(Client client) {
		super.construct(client);
	}
	
	@Override
	public void paint(Graphics g) {
		super.paint(g);
	}
	
	public void dialogSelect(String buttonText) {
		if ("OK".equals(buttonText)) {
			setActive(false);
			ml.toolClosed(this);
		}
	}
	
}
