/*
 * Shows a paged help dialog built from an array of lines, with back and home buttons and a stack
 * of visited pages. Each page is split into text for a TextFlow, an optional headline and link
 * buttons. Buttons either load another page, pushing it onto the history, or open a URL in the
 * browser. Mouse movement over the text highlights links, and a click opens the link under the
 * pointer.
 */
package de.daltatra.client.tool;

import de.daltatra.client.base.Client;
import de.daltatra.client.util.BrowserControl;
import de.daltatra.client.util.TextFlow;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Hashtable;
import java.util.Vector;

public class SpielhilfeTool extends DialogTool{
	String page="main";
	Hashtable<String,String> pages = new Hashtable<String,String>();
	TextFlow currentFlow = new TextFlow(); 
	TextButtonTool buts[] = new TextButtonTool[1];
	String target[] = new String[1];
	boolean inited = false;
	ButtonTool[] ctrlButtons = new ButtonTool[3];
	Vector<String> history = new Vector<String>();
	
	/**
	 * A line ">name" starts a page, and the lines after it are stored under name0, name1 and so
	 * on. Lines before the first such marker go under the empty name.
	 */
	public SpielhilfeTool(String[] cont){
		super(200,10,400,345);
		setHeadLine("Spielhilfe");
		String name = "";
		int c = 0;
		for(int i = 0; i < cont.length; i++){
			if(cont[i].startsWith(">")){ 
				name = cont[i].substring(1);
				c = 0;
			}else{
				pages.put(name+c,cont[i]);
				c++;
			}
			
		}
		// Buttons anlegen
		ctrlButtons[0] = new ButtonTool("back",10,57);
		ctrlButtons[1] = new ButtonTool("home",40,57);
		ctrlButtons[0].setActive(true);
		ctrlButtons[1].setActive(true);
		ctrlButtons[0].setButtonListener(this);
		ctrlButtons[1].setButtonListener(this);
		add(ctrlButtons[0]);
		add(ctrlButtons[1]);
		page = "main";
		inited = false;
		// history works as a stack with the current page at index 0, and back removes that entry.
		history.insertElementAt(page,0);
		initPage(page);
	}
	
	int overTag = -1;
	
	@Override
	public boolean mouseMove(int x, int y){
		int oOver = overTag;
		overTag = -1;
		int sum = 0;
		for(int i = 0; i < currentFlow.flow.size(); i++){
			int hi = currentFlow.flow.elementAt(i).getHeight()+4;
			// Dieses Stueck ist betroffen y im Bereich
			if(currentFlow.flow.elementAt(i).rect.contains(x,y)){
				overTag = currentFlow.flow.elementAt(i).mouseOn(x,y);
			}
			sum += currentFlow.flow.elementAt(i).getHeight()+4;
		}
		if(overTag!=oOver)validate();
		return true;
	}
	
	@Override
	public void mouseDown(int x, int y){
		int sum = 0;
		for(int i = 0; i < currentFlow.flow.size(); i++){
			int hi = currentFlow.flow.elementAt(i).getHeight()+4;
			// Dieses Stueck ist betroffen y im Bereich
			if(currentFlow.flow.elementAt(i).rect.contains(x,y)){
				String link = currentFlow.flow.elementAt(i).mouseLink(x,y);
				if(link!=null)BrowserControl.displayURL(link);
			}
			sum += currentFlow.flow.elementAt(i).getHeight()+4;
		}
	}
	
	public void reset(){
		page = "main";
		inited = false;
		history.removeAllElements();
		history.insertElementAt(page,0);
		initPage(page);
	}
	
	public void initPage(String name){
		// Removes the previous page's link buttons before building the new ones.
		for(int i = 0; i < buts.length; i++){
			if(buts[i] != null){
				remove(buts[i]);
				buts[i] = null;
			}
		}
		int c = 0;
		String line = "";
		Vector v = new Vector();
		Vector vb = new Vector();

		
		// Reads name0, name1 and so on until a key is missing. Lines beginning with "<" become
		// buttons, lines with "=" give the headline without their first and last character, and
		// all others form the text.
		while((line = pages.get(name+c)) != null){
			c++;
			if(line.startsWith("<")){
				vb.addElement(line);
			}else
			if(line.startsWith("=")){
				setHeadLine(line.substring(1,line.length()-1),false);
			}else
			v.addElement(line);
		}
		String flow[] = new String[v.size()];
		v.copyInto(flow);
		currentFlow = new TextFlow();
		currentFlow.setWidth(width-20);
		currentFlow.setup(flow);
		// Buttons start 86 px below the top plus the text height and are spaced 38 px apart; the
		// dialog is resized to fit them.
		int offTop = currentFlow.getHeight()+5+55+26;
		target = new String[vb.size()];
		buts = new TextButtonTool[vb.size()];
		for(int i = 0; i < vb.size(); i++){
			String bute = (String)vb.elementAt(i);
			// For a line such as "<Rules>rules", the label is "Rules" and the target is "rules".
			target[i] = bute.substring(bute.indexOf(">")+1).trim();
			buts[i] = new TextButtonTool(10,offTop+38*i,width-20,bute.substring(1,bute.indexOf(">")),false);
			buts[i].setButtonListener(this);
			add(buts[i]);
		}
		inited = true;
		setSize(width,offTop+38*vb.size()+10);
		validate();
		master.repaint();
	}
	
	@Override
	public void construct(Client client) {
		super.construct(client);
	}
	
	@Override
	public void buttonPressed(BaseTool bt){
		if(bt == ctrlButtons[1]){
			inited = false;
			history.insertElementAt("main",0);
			initPage("main");
			
		}
		if(bt == ctrlButtons[0]&&history.size()>0){
			history.removeElementAt(0);
			// When back empties the history, "main" is put back so that there is always a page to
			// show.
			if(history.size()==0)history.insertElementAt("main",0);
			String seite = history.elementAt(0);
			inited = false;
			initPage(seite);
		}
		for(int i = 0; i < buts.length; i++){
			if(buts[i] == bt){
				inited = false;
				// Targets starting with "http:" open in the browser and leave the history
				// unchanged.
				if(target[i].startsWith("http:")){
					BrowserControl.displayURL(target[i]);
				}else{
					history.insertElementAt(target[i],0);
					initPage(target[i]);
				}
			}
		}
	}
	
	@Override
	public void paint(Graphics g){
		super.paint(g);
		g.setColor(new Color(217,203,176,80));
		// Draws a translucent band behind the back and home buttons; the text starts just below it
		// at y=81.
		g.fillRect(2,55,width-4,27);
		g.setColor(new Color(0xd9,0xcb,0xb0));
		currentFlow.paint(g,10,81);
	}
}
