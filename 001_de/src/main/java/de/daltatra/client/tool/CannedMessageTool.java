/*
 * A popup listing canned chat messages as a tree, with a scroll bar that shifts the tree
 * vertically. Entries are "id|text" strings or an Object[] of a group label and a Vector of such
 * strings, handed to the tree by setCannedMessages. Picking an entry sends its id through
 * sendAway, prefixed with the command of the chat's selected tell frame, and hides the popup;
 * otherwise fixSize refits it so its right edge stays on the chat tool's right edge. The popup
 * also hides once the pointer has entered and then left it.
 */
package de.daltatra.client.tool;

import de.daltatra.client.base.Client;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.events.ScrollListener;
import de.daltatra.client.events.TreeListener;
import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

public class CannedMessageTool extends BaseTool implements DialogListener, ButtonListener, TreeListener, ScrollListener{

	TreeBaseTool tree=null;
	ScrollTool scroll=new ScrollTool();
	Vector cannedMessages=new Vector();
	TextButtonTool[] butts=new TextButtonTool[3];
	private ChatTool2 chatTool;

	public CannedMessageTool(int x,int y) {
		// withFrame chooses between a bottom button row with a shorter tree and a full-height
		// tree; it is false here, so the buttons are never added or given a listener.
		boolean withFrame=false;
		this.x=x;
		this.y=y;
		width=480;
		height=190;

		tree=new TreeBaseTool(0,6,width-20,height-(withFrame?32:6));
		tree.clip=new Rectangle(6,0,width-20,height-(withFrame?32:6)-6); 
		tree.construct(master);
		tree.setTreeListener(this);
		
		butts[0]=new TextButtonTool(4,height-32,width/3-8,"Send");
		butts[1]=new TextButtonTool(width/3+4,height-32,width/3-8,"Send&Close");
		butts[2]=new TextButtonTool(width/3*2+4,height-32,width/3-8,"Close");
		
		
		add(tree);
		scroll.setPlace(width-18,6,14,height-(withFrame?32:6)-6);
		scroll.setActive(true);
		scroll.horizontal=false;
		scroll.vertical=true;
		scroll.setScrollListener(this);
		add(scroll);
		
		if(withFrame){
			for(int i=0;i<butts.length;i++){
				butts[i].setButtonListener(this);
			}
			
			add(butts[0]);
			add(butts[1]);
			add(butts[2]);
		}
		
		Vector vtr=new Vector();
		vtr.add("Can1|Hallo wie geht es Euch denn?");
		vtr.add("Can2|Mann mann, wie die Zeit vergeht.");
		vtr.add("Can3|Was geht denn hier ab. Tauscht hier auch wer?");

		
		cannedMessages.add("Can4|Hallo alle zusammen, schön das wir Spielen.");
		cannedMessages.add(new Object[] {"Unnötiges Zeug.",vtr});
		cannedMessages.add("Can5|Ich begrüße Euch alle ganz froehlich.");
		cannedMessages.add("Can6|Tralla... ich kann Singen, gaaaanz Laut.");
		
		setCannedMessages(cannedMessages);
		
		tree.validate();
		
		
	}
	/**
	 * chatTool must be set before this runs, since the new x comes from it. Example: a chat at x
	 * 100 with width 400 and a 350-pixel tree give width 380 and x 120, with x clamped to 0.
	 */
	public void fixSize() {
		// recalc height
		int hei=tree.recalcSize();
		width=tree.width+30;
		int nx=chatTool.x+chatTool.width-width;
		if(nx<0) nx=0;
		setPlace(nx,y);
		tree.setPlace(20,10);
		scroll.x=width-20;
		
		// When the tree is shorter than the popup, scrolling returns to the top.
		if(hei<height){
			scroll.hPos=0;
			scroll.vPos=0;
		}
		tree.topOff=0; 
		// The scroll range is the full tree height against a visible span of height minus 28.
		scroll.setHMax(tree.height);
		scroll.setHSize(height-28);
		
		if(hei<height){
			scroll.hPos=0;
			scroll.vPos=0;
		}
		tree.topOff=0;
		tree.validate();
		validate();
		if(master!=null) master.repaint();
	}
	public void setActive(boolean act){
		// Clearing onIt means a newly shown popup is not hidden by mouseLeave until the pointer
		// has entered it.
		if(act) onIt=false;
		fixSize();
		super.setActive(act);
		
	}
	public void setChatTool(ChatTool2 chat) {
		chatTool=chat;
		fixSize();
	}
	public void dialogSelect(String bText) {
			
	}
	public void mouseWheel(int mx,int my,int notches){
		System.out.println("CannedMouseDown "+mx+","+my);
		scroll.mouseWheel(mx,my,notches*2);
	}
	public void mouseDown(int mx,int my){
		System.out.println("CannedMouseDown "+mx+","+my);
	}
	boolean onIt=false;
	public void mouseEnter(int mx,int my){
		onIt=true;
	}
	public void mouseLeave(int mx,int my){
		if(onIt){
			setActive(false);
			master.repaint();
		}
	}
	public void buttonPressed(BaseTool bt) {
		// Send and Send&Close send the current id when one is set; Send&Close and Close remove the
		// tool.
		if(bt==butts[0]||bt==butts[1]){
			if(cannedMsgId.length()>0)
				sendAway(cannedMsgId);
		}
		if(bt==butts[1]||bt==butts[2]){
			master.to.removeTool(this);
		}
	}
	public void sendAway(String cannedMsg){
		TellFrame activeFrame=null;
		// The prefix comes from the selected tell frame only when selList indexes the chat list;
		// otherwise it is empty, giving e.g. "^Can4^".
		if(master.chatTool.selList<master.chatTool.list.size()&& master.chatTool.selList>-1)
			activeFrame=(TellFrame)master.chatTool.list.elementAt(master.chatTool.selList);
		String exec=activeFrame==null?"":activeFrame.command;
       Client.master.sendString(exec+"^"+cannedMsg+"^");
	}
	public void paint(Graphics g){
		// Translucent white body (alpha 192) with a double black rounded border.
		g.setColor(new Color(255,255,255,192));
		g.fillRoundRect(0,0,width,height,20,20);
		g.setColor(new Color(0,0,0));
		g.drawRoundRect(0,0,width,height,20,20);
		g.drawRoundRect(2,2,width-4,height-4,20,20);
		
		g.setColor(Color.black);
		g.setFont(ImageStore.norm12Font);
		
	}
	String cannedMsgId="";
	public void changeSelect(String id, String[] sel, Vector branch) {
		cannedMsgId="";
		int ke=-1;
		// ke becomes the index just before the first empty element of the selection path, the
		// deepest chosen entry; e.g. {"Can4|...", ""} gives 0 and id "Can4". If the first element
		// is empty or none is, ke stays -1 and no id is set.
		for(int i=0;i<sel.length;i++)
			if(sel[i].length()==0){
				ke=i-1;
				break;
			}
		if(ke>-1){
			String entry=sel[ke];
			int idIndx=entry.indexOf('|');
			if(idIndx>-1) cannedMsgId=entry.substring(0,idIndx);
		}
		
		System.err.println(tree.height+" -> "+sel[0]+" "+sel[1]+" Sel: "+cannedMsgId);
		// An entry with an id sends and closes; without one (a group or an entry lacking '|') the
		// popup is refitted instead.
		if(cannedMsgId.length()!=0){
			sendAway(cannedMsgId);
			setActive(false);
			master.repaint();
		}else {
			fixSize();
			scroll.setScrollListener(this);
		}
	}
	public void scrollChange(int id, int v) {
		// The tree moves up by the scroll value.
		tree.topOff=-v;
		tree.validate();
		System.err.println(tree.height+" --"+v);
	}
	public void setCannedMessages(Vector ele) {
		tree.setActiveId(null);
		tree.setTreeVector("msg",ele);
	}
}
