/*
 * Character creation dialog. afterAdd builds arrow buttons that step single values in the user
 * array, plus gender buttons, five profession buttons and an Ok button, all routed to
 * buttonPressed. Each press edits user and refreshes the userHead preview. A profession or Ok
 * press also hands the array to the registered CharCreateListener. setBerufMode supplies the array
 * and enables or disables the profession buttons. It must run after afterAdd, since it uses bto
 * and bt.
 */
package de.daltatra.client.tool;

import de.daltatra.client.base.Client;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.events.CharCreateListener;
import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

public class CharCreateTool extends DialogTool implements ButtonListener {
	String headLine = "";
	
	Font headFont = new Font("TimesRoman", Font.BOLD, 18);
	Font descFont = new Font("TimesRoman", Font.PLAIN, 10);
	
	Color sa = new Color(0, 0, 0, 128);

	CharCreateListener hb;
	
	UserHeadTool userHead = new UserHeadTool();
	
	int koerper = 0;
	int kopf = 0;
	
	boolean gastMode = false;
	boolean berufMode = true;
	
	ButtonTool setter[] = new ButtonTool[10];
	Image frame;
	
	int[] user = new int[14]; 
		
	TextButtonTool bto;
	
	public CharCreateTool(int x, int y, int w, int h) {
		super(x, y, w, h + 36 + 28);
		
		setHeadLine(t("Character Erstellung"));
		
		frame = ImageStore.getOneImage("charPics/ct-fenster.png");
	}
	
	public void addCreateListener(CharCreateListener hb) {
		this.hb = hb;
	}

	public void construct(Client ma) {
		super.construct(ma);
	}
	
	public void afterAdd(int id) {
		String buttonNamen[] = {"beard", "face", "glasses", "hair", "hat"};
		String berufe[] = {"Holzfäller", "Müller", "Schäfer", "Schmied", "Ziegelbrenner"};
		
		int xOff = 10;
		int yOff = 82;

		for (int i = 0; i < 5; i++) {
			// Left buttons get ids 9000–9004 and right buttons 9005–9009; buttonPressed maps ids i
			// and i+5 to the same user slot.
			setter[i] = new ButtonTool(buttonNamen[i] + "-l", xOff, yOff + i * 28);
			setter[i + 5] = new ButtonTool(buttonNamen[i] + "-r", xOff + 153, yOff + i * 28);
				
			setter[i].setActive(true);
			setter[i + 5].setActive(true);
			
			setter[i].setId(9000 + i);
			setter[i + 5].setId(9005 + i);
			
			setter[i].setButtonListener(this);
			setter[i + 5].setButtonListener(this);
			
			add(setter[i]);
			add(setter[i + 5]);
		
		}

		// bs and bt are declared lower down, but field initializers run before any method, so the
		// arrays already exist here.
		bs[0] = new TextButtonTool(xOff, yOff - 30, 100, "männlich");
		bs[0].setActive(true);
		bs[0].setId(9120);
		bs[0].setButtonListener(this);
		add(bs[0]);
		
		bs[1] = new TextButtonTool(xOff + 103, yOff - 30, 100, "weiblich");
		bs[1].setActive(true);
		bs[1].setId(9121);
		bs[1].setButtonListener(this);
		add(bs[1]);
		
		
		for (int i = 0; i < 5; i++) {
			
			bt[i] = new TextButtonTool(xOff , yOff + (5 + i) * 28 + 5, 203, berufe[i]);
			bt[i].setActive(true);
			bt[i].setId(9100 + i);
			bt[i].setButtonListener(this);
			add(bt[i]);	
		}
		
		bto = new TextButtonTool(xOff, yOff + 280 + 5, 203, "Ok");
		bto.setActive(true);
		bto.setId(9106);
		bto.setButtonListener(this);
		add(bto);	
		
		// The preview starts on an empty 18-entry array until setBerufMode supplies real data.
		userHead.setData(new int[18]);
		userHead.setPlace(66, yOff +24);
		userHead.setActive(true);
		add(userHead);
		
		super.afterAdd(id);
	}
	 
	TextButtonTool[] bt = new TextButtonTool[5];
	TextButtonTool[] bs = new TextButtonTool[2];
	
	public void setGastMode(boolean ga) {
		gastMode = ga;
	}
	
	public void setBerufMode(boolean be, int data[]) {
		
		berufMode = be;
		// Keeps the caller's array itself, so later button presses change it in place.
		user = data;
		userHead.setData(user);
		
		// Both branches set the same size; only whether the profession buttons are enabled
		// differs.
		if (berufMode) {
			width = 223;
			height = 400;
			bto.setActive(true);
			for (int i = 0; i < 5; i++) {
				bt[i].setActive(true);
				bt[i].enable();
			}
		} else {
			width = 223;
			height = 400;
			bto.setActive(true);
			for(int i = 0; i < 5; i++){
				bt[i].setActive(true);
				bt[i].disable();
			}
		}
	}

	public void setActive(boolean f) {
		master.to.setActive(9111, f);
		master.to.setActive(9112, f);
		master.to.setActive(9113, f);
		master.to.setActive(9114, f);
		if(berufMode){
			master.to.setActive(9100, f);
			master.to.setActive(9101, f);
			master.to.setActive(9102, f);
			master.to.setActive(9103, f);
			master.to.setActive(9104, f);
		}else{
			master.to.setActive(9106, f);
		}
		super.setActive(f);
	}

	
	
	public void buttonPressed(BaseTool bt) {
		int id = bt.id;
		System.out.println("ID: " + id); 
		if (id == 9000) {
			// Left arrows increment and right arrows decrement the matching slot; no range limit
			// is applied here.
			user[10]++;
		}
		if (id == 9001) {
			user[13]++;
		}
		if (id == 9002) {
			user[11]++;
		}
		if (id == 9003) {
			user[9]++;
		}
		if (id == 9004) {
			user[7]++;
		}
		if (id == 9005) {
			user[10]--;
		}
		if (id == 9006) {
			user[13]--;
		}
		if (id == 9007) {
			user[11]--;
		}
		if (id == 9008) {
			user[9]--;
		}
		if (id == 9009) {
			user[7]--;
		}
		// Gender buttons set slot 4 (1 for 9120, 0 for 9121) and reset slot 13 to 1.
		if (id == 9120) {
			user[4] = 1;
			user[13] = 1;
		}
		if (id == 9121) {
			user[4] = 0;
			user[13] = 1;
		}
		
		// Keeps slot 1 at 1 or above after any change.
		if (user[1] <= 0) {
			user[1] = 1;
		}

		userHead.setData(user);
		
		validate();

		// A profession button passes its offset as the choice, e.g. 9102 gives 2, and Ok passes 8;
		// both need a listener to be set.
		if (id >= 9100 && id < 9105 && hb != null) {
			hb.createCharacter(user, id - 9100);
		}
		if (id == 9106 && hb != null) {
		      hb.createCharacter(user,8);
		}
		
	}

	public void paint(Graphics g) {
		super.paint(g);
		g.drawImage(frame,60,88,null);
		
	}

	
}
