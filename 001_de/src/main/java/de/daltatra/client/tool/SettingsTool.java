/*
 * Builds a settings dialog with one choice widget for each COWPreferences entry, stacked 30 px
 * apart below the headline, plus an apply button. When apply is pressed, it writes every widget's
 * selection back through COWPreferences.save and passes the stored properties to an optional game
 * board.
 */
package de.daltatra.client.tool;

import de.Settings;
import de.daltatra.client.base.COWPreferences;
import de.daltatra.client.games.boards.BaseGameBoard;

public class SettingsTool extends DialogTool {
	TextChooseTool[] setter = new TextChooseTool[COWPreferences.heads.length];
	TextButtonTool set;
	BaseGameBoard changeListener = null;
	
	public SettingsTool(){
		this(null);
	}
	
	public SettingsTool(boolean[] active){
		COWPreferences.init();
		setHeadLine(t("Einstellungen"));
		width = 200;
		if(active == null){
			active = new boolean[COWPreferences.heads.length];
			for(int i = 0; i < active.length; i++){
				active[i] = true;
			}
			// By default index 8 is always hidden, and indices 0, 4 and 7 are hidden unless
			// Settings.kiMode is set.
			if(! Settings.kiMode){
				active[0] = false;
				active[4] = false;
				active[7] = false;
			}
			active[8] = false;
			
		}
		int anz = 0;
		for(int i = 0; i < active.length; i++){
			if(active[i]) anz++;
		}
		// One extra row is kept for the apply button, so five visible rows give 60+6*30+10 = 250.
		height = 60 + (anz+1)*30 +10;
		int c = 0;
		for(int i = 0; i < COWPreferences.heads.length; i++){
			// A widget is built for every entry, hidden ones included, so that apply saves all
			// keys; only the visible ones are added and move the row counter c.
			setter[i] = new TextChooseTool();
			setter[i].x = 10;
			setter[i].width = width-20;
			setter[i].y = 60+ c*30;
			setter[i].setTitle(COWPreferences.heads[i]);
			setter[i].setValues(COWPreferences.possibilities[i].split(";"));
			if(!Settings.kiMode && i == 2){
				setter[i].setValues
					(new String[]{t("Aus") + "-0-aus2", 
							t("Tausch") + "-1-aus2"});
			}
			setter[i].setSelectionKey(COWPreferences.p.getProperty(COWPreferences.keys[i]));
			if(active[i]){
				add(setter[i]);
				c++;
			}
		}
		set = new TextButtonTool(10,60+anz*30,width-20,"\u00dcbernehmen");
		set.setButtonListener(this);
		add(set);
	}
	
	public void setSettingsChangeListener(BaseGameBoard board){
		changeListener = board;
	}
	@Override
	public void buttonPressed(BaseTool bt){
		if(bt == set){
			// Hidden widgets still hold the value they were loaded with, so their keys are saved
			// unchanged.
			String[] res = new String[COWPreferences.heads.length];
			for(int i = 0; i < COWPreferences.heads.length; i++){
				res[i] = setter[i].getSelectionKey();
			}
			COWPreferences.save(res);
			if(changeListener != null){
				changeListener.changedSettings(COWPreferences.p);
			}
			System.err.println("Gesetzt");
		}
		super.buttonPressed(bt);
	}

}
