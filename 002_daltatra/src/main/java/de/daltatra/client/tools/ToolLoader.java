/*
 * Creates a tool from a class name and makes sure that its construction and GUI building run on
 * the Swing event dispatch thread. getTool is the entry point: it resolves clazz before run reads
 * it, then calls init and derives a smaller icon image. If anything fails, the tool name is logged
 * and the result is null.
 */
package de.daltatra.client.tools;

import de.daltatra.client.Client;
import de.daltatra.client.boards.BaseBoard;

import javax.swing.SwingUtilities;

class ToolLoader implements Runnable {
	
	Client master;
	String className;
	String toolName;
	private Class clazz;
	private BaseTool tool;
	
	public ToolLoader(Client master, String toolName, String className) {
		this.master = master;
		this.toolName = toolName;
		this.className = className;
	}
	
	public void run() {
		try {
			// The class needs a no-argument constructor, and the cast to BaseTool must succeed;
			// any failure is caught below.
			tool = (BaseTool)clazz.newInstance();
			tool.construct(master);
			// The given toolName is used when the tool sets no name, and it always overrides names
			// that start with "CT_".
			if(tool.getName() == null || toolName.startsWith("CT_"))
				tool.setName(toolName);
			tool.buildGUI();
		}
		catch (Exception e) {
			handleException(e);
		}
	}
	
	public BaseTool getTool() {
		try {
			clazz = Class.forName(className);
			// invokeAndWait throws an Error when it is called on the event dispatch thread, so in
			// that case run is called directly.
			if(SwingUtilities.isEventDispatchThread())
				this.run();
			else
				SwingUtilities.invokeAndWait(this);
			tool.init();
			
			int w = tool.toolImg.getWidth(null);
			int h = tool.toolImg.getHeight(null);
			// The icon is 65% of the tool image, truncated to whole pixels: 40x50 becomes 26x32.
			int targetWidth = (int) (w * 0.65);
			int targetHeight = (int) (h * 0.65);
			tool.toolIconImg = BaseBoard.scaleImage(tool.toolImg, w, h, targetWidth, targetHeight); // Create a correct-size icon image
		}
		catch(Exception e) {
			handleException(e);
		}
		return tool;		
	}
	
	private void handleException(Exception e) {
		System.err.println("Fehler beim laden des Tools: " + toolName);
		e.printStackTrace();
		// Clearing tool makes getTool return null after a failure.
		tool = null;
	}
}
