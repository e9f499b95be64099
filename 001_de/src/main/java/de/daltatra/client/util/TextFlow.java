/*
 * Turns content lines into a vertical stack of TextRectangle blocks and paints them one below
 * another. Either setup stores the lines and calls init, which rebuilds the flow list; getHeight
 * and paint then walk that list in order, giving each block its own height plus a 4-pixel gap.
 */
package de.daltatra.client.util;

import de.daltatra.client.base.Client;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Hashtable;
import java.util.Vector;

public class TextFlow {
	public String[] content={"Line1.", "Line2.", "Line3." };
	Hashtable<String, BufferedImage> imgs=new Hashtable<String, BufferedImage>();
	public Vector<TextRectangle> flow=new Vector<TextRectangle>();
	int width=300;
	
	public void setup(String[] content) {
		this.content=content;
		init();
	}
	
	public void init() {
		flow.removeAllElements();
		for(int i=0; i<content.length; i++) {
			String cont=content[i].trim();
			TextRectangle t=new TextRectangle();
			t.setGraphics(Client.baG);
			t.setRect(new Rectangle(0, 0, width, 100));
			// For "[name] text", the named image becomes the base and the text starts two
			// characters after "]", skipping one separator; "[name]" alone gives a centered image.
			if(cont.startsWith("[") && cont.indexOf("]")>0) {
				t.setBaseImage(ImageStore.getOneImage(cont.substring(1, cont.indexOf("]"))));
				if(!cont.endsWith("]")) t.setText(cont.substring(cont.indexOf("]")+2));
				else t.setCentered(true);
			} else t.setText(cont);
			flow.addElement(t);
		}
	}
	
	public void setup(String fileName) {
		BufferedReader br=null;
		try {
			br=new BufferedReader(new FileReader(fileName));
			String line="";
			Vector<String> v=new Vector<String>();
			while ((line=br.readLine())!=null) {
				v.addElement(line.trim());
			}
			content=new String[v.size()];
			v.copyInto(content);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try { if(br!=null) br.close(); } catch (Exception ex) { ex.printStackTrace(); }
		}
		init();
	}
	
	public int getHeight() {
		int sum=0;
		for(int i=0; i<flow.size(); i++) {
			sum+=flow.elementAt(i).getHeight()+4;
		}
		return sum;
	}
	
	public void paint(Graphics g, int x, int y) {
		int sum=0;
		for(int i=0; i<flow.size(); i++) {
			int hi=flow.elementAt(i).getHeight()+4;
			flow.elementAt(i).setGraphics(g);
			// Each block is placed again on every paint at the running offset, so the 100-pixel
			// rectangle set in init does not fix the layout.
			flow.elementAt(i).setRect(new Rectangle(0+x, sum+y, width, hi));
			flow.elementAt(i).paint();
			sum+=hi;
		}
	}
	
	public void setWidth(int i) { width=i; }
}
