/*
 * Dialog asking the user to confirm a vacation request. JA passes wanted to
 * UrlaubListener.urlaubEinreich, and any other command passes -1, so a listener must be set before
 * a button is pressed. The text box is drawn at a fixed position below the headline.
 */
package de.daltatra.client.tool;

import de.daltatra.client.base.Client;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.events.UrlaubListener;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.TextRectangle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Kleines DialogWerkzeug zum Einreichen eines Urlaubs
 */
public class UrlaubTool extends DialogTool implements ButtonListener, DialogListener
{
  String headLine = "";
  int userLevel = 0;

  Color shadowColor = new Color(0,0,0,128);
  TextRectangle  textRect = new TextRectangle();

    String text;
  String noText;
  /**
   * Value handed to the listener when JA is chosen.
   */
  int wanted = 365;

  UrlaubListener urlaubListener;

  public UrlaubTool(String headLine, int x, int y, int w, int h)
  {
    // The dialog is made 36 pixels taller than requested, while the text box height stays based on
    // h.
    super(x,y,w,h+36);
    setHeadLine(headLine);

    setDialogListener(this);

    textRect.setRect(new Rectangle(20, 90, w-40, h-80));

    textRect.setText(t("ACHTUNG !! Möchtest Du diesen Urlaub wirklich einreichen? %BR% %BR%Das Einloggen in die Catan Online Welt %BR%während dieser Zeit ist nicht möglich."));
  }

  public void setUrlaubListener(UrlaubListener l)
  {
    urlaubListener = l;
  }

	public void construct(Client master)
  {
    super.construct(master);
  }

  public void afterAdd(int id)
  {
    addTextButton("JA",width-140);
    addTextButton("NEIN",width-90);
    super.afterAdd(id);
    validate();
  }


  //called when a user has choosen something in the dialog
  public void dialogSelect(String command)
  {
    // Every command other than JA counts as a refusal.
    if(command.equals("JA"))
      urlaubListener.urlaubEinreich(wanted);
    else
      urlaubListener.urlaubEinreich(-1);
  }

  public void paint(Graphics g)
  {
    super.paint(g);

    g.setFont(ImageStore.norm12Font);

    // The text box position is reset to 20, 90 before every paint.
    textRect.rect.x = 20;
    textRect.rect.y = 90;
    textRect.setGraphics(g);
    textRect.paint();

  }

}
