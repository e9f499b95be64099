/*
 * Panel with one choice list titled "Deck" and a "Wählen" button for picking a tournament deck;
 * the list starts with two fixed entries.
 */
package de.daltatra.client.games.tools;

import de.daltatra.client.tool.TextButtonTool;
import de.daltatra.client.tool.TextChooseTool;

public class CardGameDuellSetChooserTool extends CardGameBaseTool {

	
	public TextChooseTool setter;
	public TextButtonTool chose;
	String duellSets[] = new String[0];
	
	public CardGameDuellSetChooserTool(int x, int y,int w, int h) {
		super(x, y,w,h);
		setHeadLine(t("Ihre Turnier-Decks"));
		setter = new TextChooseTool();
		setter.x=10;
		setter.width = width-20;
		setter.y=56;
		setter.setTitle("Deck");
		setter.setValues(new String[] {
				"None-0",
				"Test-1"
				});
		chose  = addTextButton("Wählen",-10);
		add(setter);
	}
	

	
	public void setDuellSets(String[] sets) {
		if (sets==null) return;
		duellSets = sets;
		String choose[] = new String[sets.length];
		for (int i = 0; i < choose.length; i++) {
			// The index suffix makes the entries {"A","B"} show as "A-0" and "B-1".
			choose[i] = sets[i]+"-"+i;
		}
		setter.setValues(choose,false);
	}
	
}
