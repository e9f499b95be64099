/*
 * Panel with one choice list titled "Set" and a "Wählen" button for picking a duel set; the list
 * shows two fixed entries until setDuellSets replaces them.
 */
package de.daltatra.client.games.tools;

import de.daltatra.client.tool.TextButtonTool;
import de.daltatra.client.tool.TextChooseTool;

public class CardGameDuellFuerstDeckChooserTool extends CardGameBaseTool {

	
	public TextChooseTool setter;
	public TextButtonTool chose;
	String duellSets[] = new String[0];
	
	public CardGameDuellFuerstDeckChooserTool(int x, int y,int w, int h) {
		super(x, y,w,h);
		setHeadLine(t("Duell Sets"));
		setter = new TextChooseTool();
		setter.x=10;
		setter.width = width-20;
		setter.y=56;
		setter.setTitle("Set");
		setter.setValues(new String[] {
				"Zeit des Goldes-2",
				"Zeit der Wirren-1"
				});
		chose  = addTextButton("Wählen",-10);
		add(setter);
	}
	

	
	public void setDuellSets(String[] sets) {
		// A null argument keeps the current list and duellSets; otherwise the names are shown
		// unchanged from a new array.
		if (sets==null) return;
		duellSets = sets;
		String choose[] = new String[sets.length];
		for (int i = 0; i < choose.length; i++) {
			choose[i] = sets[i];
		}
		setter.setValues(choose);
	}
	
}
