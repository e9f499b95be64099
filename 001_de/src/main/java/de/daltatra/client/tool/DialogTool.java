/*
 * Base dialog that keeps a row of text buttons along its bottom edge and forwards each button
 * press, as the button's text, to a single DialogListener. Buttons are child tools named "dl-"
 * plus their text, and bottom-row buttons are renamed "dl-bottom-" plus their text; counting,
 * lookup, removal and activation all find buttons by these prefixes. Adding the first bottom
 * button grows the height by BUTTON_HEIGHT, removing the last one shrinks it back, and bottom
 * buttons sit 10 pixels above the lower edge.
 */
package de.daltatra.client.tool;

import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.util.ImageStore;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

public class DialogTool extends BaseTool implements ButtonListener
{
	Image[] imgs;
	DialogListener dialogListener;
	Font headFont = new Font("TimesRoman", Font.BOLD, 18);
	String headLine = "";
	BufferedImage headImg = null;
	static final int BUTTON_HEIGHT = 32;

	public DialogTool()
	{
		setTyp(DIALOG_TYP);
	}

	public DialogTool(int ax, int ay, int awidth, int aheight)
	{
		setTyp(DIALOG_TYP);
		x = ax;
		y = ay;

		width = awidth;
		height = aheight;
	}

	public void init()
	{
	}

	public void setDialogListener(DialogListener listener)
	{
		dialogListener = listener;
	}

	public void setHeadLine(String aheadLine)
	{
		// The headline is kept both as text and as a rendered image, which paint centres at the
		// top.
		headLine = aheadLine;
		
		headImg = ImageStore.getTextSchild(aheadLine);
	}

	public void setHeadLine(String aheadLine, boolean translate)
	{
		headLine = aheadLine;
		
		headImg = ImageStore.getTextSchild(aheadLine, translate);
	}

	public void removeTextButton(ButtonTool bt)
	{
		remove(bt);
		// The count is taken after removal, so the height shrinks only when the last bottom button
		// goes; removing one of two leaves it unchanged.
		if (bt.getName().startsWith("dl-bottom") && countAllTextButtons() == 0)
			height -= BUTTON_HEIGHT;
		validate();
	}

	public void removeTextButton(String name)
	{
		ButtonTool bt = getTextButton(name);
		if (bt != null)
			removeTextButton(bt);
	}

	public void removeAllTextButtons()
	{
		if (childs == null) return;
	
		// Iterates backwards so removals do not shift entries not yet visited; every "dl-" child
		// is removed, whether or not it is in the bottom row.
		for (int f=childs.size()-1;f>=0;f--)
		{
			BaseTool bt = (BaseTool)childs.elementAt(f);
			if (bt.getName()!=null && bt.getName().startsWith("dl-"))
					removeTextButton((TextButtonTool)bt);
		}
	}
	
	public int countAllTextButtons()
	{
		int ret = 0;
		if (childs == null) return 0;

		for (int f=childs.size()-1;f>=0;f--)
		{
			BaseTool bt = (BaseTool)childs.elementAt(f);
			// Counts only bottom-row buttons; buttons added directly with the three- or
			// four-argument forms keep the plain "dl-" name and are not counted.
			if (bt.getName()!=null && bt.getName().startsWith("dl-bottom-"))
					ret++;
		}

		return ret;
	}
	
	
	public TextButtonTool getTextButton(String name)
	{
		if (childs == null) return null;
		for (int f=childs.size()-1;f>=0;f--)
		{
			BaseTool bt = (BaseTool)childs.elementAt(f);
			// Accepts either naming form for the given button text, checking the last child first.
			if (bt.getName()!=null &&
				(bt.getName().equals("dl-"+name) || bt.getName().equals("dl-bottom-"+name))
			)
			{
				return (TextButtonTool)bt;
			}
		}
		
		return null;
	}
	
	public TextButtonTool getTextButton(int id)
	{
		if (childs == null) return null;
		for (int f=childs.size()-1;f>=0;f--)
		{
			BaseTool bt = (BaseTool)childs.elementAt(f);
			// Matches the id given at creation, which is 9000 plus the child count at that time.
			if (bt.id == 9000+id)
			{
				return (TextButtonTool)bt;
			}
		}
		
		return null;
	}
	
	
	public TextButtonTool addTextButton(String aname, int x)
	{
		// Height grows only for the first bottom button, and this happens before the y position is
		// computed from it.
		if (countAllTextButtons() == 0)
			height += BUTTON_HEIGHT;
		TextButtonTool bt = null;
		if (x ==0)
		{
			// nächste freie Position benutzen ...
			int xn = 10;
			if (childs!=null)
			for (int f=childs.size()-1;f>=0;f--)
			{
				BaseTool bti = (BaseTool)childs.elementAt(f);
				if (bti.getName()!=null &&
					bti.getName().startsWith("dl-bottom-")
				)
				{
					// x 0 means place the button after the existing bottom buttons: start at 10
					// and add each one's width plus 5. For example, two 80-pixel buttons give
					// 10+85+85 = 180.
					xn+=bti.width + 5;
				}
			}
			bt = addTextButton(aname, xn, height - 10 - BUTTON_HEIGHT);
		} else
		{
			bt = addTextButton(aname, x, height - 10 - BUTTON_HEIGHT);
			// Negative x right-aligns the button, with its right edge -x pixels inside the dialog
			// width. For example, x=-10 in a 300-wide dialog with an 80-wide button gives
			// 300-10-80 = 210.
			if (x < 0)
			{
				bt.setPlace(width + x - bt.width, bt.y);
			}
		}
		// Renaming from "dl-" to "dl-bottom-" is what makes the button count as part of the bottom
		// row.
		bt.setName("dl-bottom-" + aname);
		return bt;
	}

	public TextButtonTool addTextButton(String aname, int x, int y)
	{
		return addTextButton(aname,x,y,true);
	}
	public TextButtonTool addTextButton(String aname, int x, int y, boolean translate)
	{
		TextButtonTool bt = new TextButtonTool(x, y, aname, translate);
		// Buttons added this way start inactive until setActive(true) on the dialog enables all
		// "dl-" children.
		bt.setActive(false);
		bt.setId(9000 + (childs != null ? childs.size() : 0));

		bt.setButtonListener(this);
		bt.setName("dl-" + aname);
		add(bt);
		return bt;
	}
	
	/**
	 * Returns true if any bottom-row button is currently active.
	 */
	public boolean getAddedSize()
	{
		if (childs!=null)
		for (int f=childs.size()-1;f>=0;f--)
		{
			BaseTool bt = (BaseTool)childs.elementAt(f);
			if (bt.getName()!=null && bt.getName().startsWith("dl-bottom-") && bt.getActive())
				return true;
		}
		return false;
	}
	
	public void resized()
	{
		// Each call adds BUTTON_HEIGHT plus 20 while bottom buttons exist, then moves those
		// buttons to the new bottom row.
		if (countAllTextButtons() > 0)
			height += BUTTON_HEIGHT + 20;
		if (childs!=null)
		for (int f=childs.size()-1;f>=0;f--)
		{
			BaseTool bt = (BaseTool)childs.elementAt(f);
			if (bt.getName()!=null && bt.getName().startsWith("dl-bottom-"))
				bt.setPlace(bt.x, height - 10 - BUTTON_HEIGHT);
		}
		validate();
	}

	public TextButtonTool addTextButton(String aname, int x, int y,	int w)
	{
		TextButtonTool bt = new TextButtonTool(x, y,w,aname);
		bt.setName("dl-" + aname);
		// This variant takes an explicit width and starts the button active.
		bt.setActive(true);
		bt.setId(9000 + (childs != null ? childs.size() : 0));

		bt.setButtonListener(this);
		add(bt);

		return bt;
	}
	
	public void setModal(boolean mod)
	{
		modal = mod;
	}

	public void setActive(boolean aactive)
	{
		// Activation is passed to every "dl-" child so the buttons follow the dialog's state.
		active = aactive;
		if (childs != null)
			for (int f=childs.size()-1;f>=0;f--)
			{
				BaseTool bt = (BaseTool)childs.elementAt(f);
				if (bt.getName()!=null && bt.getName().startsWith("dl-"))
					bt.setActive(aactive);
			}
		validate();
	}

	public void buttonPressed(BaseTool bt)
	{
		// The listener receives the button's text, which is how DataBaseTool tells ABSENDEN and
		// SETZEN apart.
		if (dialogListener != null)
			dialogListener.dialogSelect(((TextButtonTool)bt).getText());
	}

	public void paint(Graphics g)
	{
		if (headImg != null)
		{
			g.drawImage(headImg, width / 2 - headImg.getWidth() / 2, 8, null);
		}
	}

	public String getHeadLine()
	{
		return headLine;
	}
}
