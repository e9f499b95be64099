/*
 * Checkbox tool that draws a checked or unchecked icon at the left with its translated title
 * beside it, and flips its state when clicked.
 */
package de.daltatra.client.tool;

import de.daltatra.client.util.ImageStore;

import java.awt.Graphics;
import java.awt.Image;

/** Tool that represents a checkbox that can be checked / unchecked
 */
public class CheckboxTool extends BaseTool {

	  Image[] imgs;

	  boolean checked = false;
	  
	  public CheckboxTool() {
	    String[] bNam = { "nocheck.png", "check.png", "select.png" };
	    this.imgs = ImageStore.readImageSet("gameListTitle", "treePics/", bNam);
	  }

	  public void setTitle(String title) {
	    this.title = t(title);
	  }
	  
	  public void paint(Graphics g) {
	    g.setFont(ImageStore.normFont);
	    g.drawString(title, 18, 11);
	    if (checked) {
	      g.drawImage(imgs[1], 0, 0, null);
	    } else {
	      g.drawImage(imgs[0], 0, 0, null);
	    }
	  }

	  public void mouseDown(int x, int y) {
	    // Only clicks in the 16px icon strip toggle; the title starts at x 18.
	    if (x < 16) {
	      checked = !checked;
	      validate();
	    }
	  }

	  public boolean isChecked() {
	    return checked;
	  }

	  public void setChecked(boolean checked) {
	    this.checked = checked;
	  }
}
