/*
 * Confirmation dialog for moving house. It shows a headline, the colony name centred in large type
 * over a one-pixel shadow, and an explanatory text whose wording depends on the mode set through
 * setKolonieMode and setHerbergMode. JA reports wanted to the UmzugListener and NEIN reports -1.
 * INFO opens a help page in the browser, chosen by Client.nation, and leaves the dialog open. A
 * listener must be set through setUmzugListener before JA or NEIN is pressed.
 */
package de.daltatra.client.tool;

import de.daltatra.client.base.Client;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.events.UmzugListener;
import de.daltatra.client.util.BrowserControl;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.TextRectangle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Kleines DialogWerkzeug zum Bestaetigen eines Umzugs
 */
public class UmzugTool extends DialogTool implements ButtonListener, DialogListener
{
  int userLevel = 0;

  Color shadowColor = new Color(0,0,0,128);
  TextRectangle  textRect = new TextRectangle();
  public String kolonieName = "";
  /**
   * 0 after setKolonieMode(true), 1 after setKolonieMode(false); setHerbergMode chooses its text
   * from this value.
   */
  public int kolonieMode = 0;

  String noText;
  /**
   * Value passed to the listener when JA is chosen.
   */
  int wanted = 7;

  UmzugListener umzugListener;

  public UmzugTool(String headLine, int x, int y, int w, int h)
  {
    super(x, y, w, h);
    this.setHeadLine(headLine, true);
    setDialogListener(this);
    textRect.setRect(new Rectangle(20, 80, w - 40, h - 80));
    textRect.setText(t("Es wurde eine neue Kolonie gegründet in die Sie §BR§umziehen könnten. §BR§Sie erhalten ein Haus der selben Ausbaustufe in §BR§der neuen Stadt. §BR§ §BR§    Wollen Sie entgültig umziehen?"));
  }

  public void setKolonieMode(boolean kolonie)
  {
    if(kolonie)
    {
      kolonieMode = 0;
      setHeadLine("Umzug in neue Kolonie?",true);
      textRect.setText(t("Es wurde eine neue Kolonie gegründet in die Sie §BR§umziehen könnten. §BR§Sie erhalten ein Haus der selben Ausbaustufe in §BR§der neuen Stadt. §BR§ §BR§    Wollen Sie entgültig umziehen?"));
    }
    else
    {
      kolonieMode = 1;
      setHeadLine("Umzug in fremde Stadt",true);
      textRect.setText(t("Sie haben eine Stadt ausgewählt in die Sie §BR§umziehen können. §BR§Ihr Haus und KLeidung wird dabei um eine Stufe §BR§abgewertet und in der neuen Stadt wieder errichtet. §BR§ §BR§    Wollen Sie entgültig umziehen?"));
    }
  }

  /**
   * Relies on kolonieMode, so it has effect as intended only when called after setKolonieMode.
   */
  public void setHerbergMode()
  {
    if(kolonieMode==1)
    {
      setHeadLine("Umzug in fremde Stadt",true);
      textRect.setText(t("Sie haben eine Stadt ausgewählt in die Sie §BR§umziehen können. §BR§Sie ziehen dabei in die §BR§Herberge der neuen Stadt ein. §BR§ §BR§    §CFFF060§Wollen Sie entgültig umziehen?"));
    }
    else
    {
      setHeadLine("Umzug in neue Kolonie?",true);
      textRect.setText(t("Es wurde eine neue Kolonie gegründet in die Sie §BR§umziehen könnten. §BR§Sie wohnen dort weiterhin in der §BR§Herberge der neuen Stadt. §BR§ §BR§    §CFFF060§Wollen Sie entgültig umziehen?"));
    }
  }

  public void setUmzugListener(UmzugListener l)
  {
    umzugListener = l;
  }

	public void construct(Client master)
  {
    super.construct(master);
  }

  public void afterAdd(int id)
  {
    addTextButton("JA", width - 140);
    addTextButton("NEIN", width - 90);
    addTextButton("INFO", 20);
    super.afterAdd(id);
  }

  public void setActive(boolean active)
  {
    // Entries 9111 and 9112 of master.to are switched on and off together with this dialog.
    master.to.setActive(9111, active);
    master.to.setActive(9112, active);
    super.setActive(active);
  }

  public void setKolonie(String s)
  {
    this.kolonieName = s;
  }

  //called when a user has choosen something in the dialog
  public void dialogSelect(String command)
  {
    // JA and NEIN both notify the listener; any other command, including INFO, does not.
    if(command.equals("JA"))
      umzugListener.umzugGewuenscht(wanted);
    else if(command.equals("NEIN"))
      umzugListener.umzugGewuenscht(-1);
    if(command.equals("INFO"))
    {
      // Every nation other than "de" gets the English page.
      if(Client.nation.equals("de"))
        BrowserControl.displayURL( "http://www.boardgame-world.example/anleitung/leben-in-der-onlinewelt.html#Umzug");
      else
        BrowserControl.displayURL( "http://www.boardgame-world.example/instructions/life-in-the-online-world.html#umzug");
    }
  }

  public void paint(Graphics g)
  {
    super.paint(g);

    g.setFont(ImageStore.largeFont);
    g.setColor(shadowColor);
    // The shadow is drawn first, one pixel right and down in half-transparent black, then the
    // white name on top; stringWidth centres it across the dialog width.
    g.drawString(""+kolonieName,
           1+(width - g.getFontMetrics().stringWidth(kolonieName))/2,
           66);
    g.setColor(Color.white);
    g.drawString(""+kolonieName,
           (width - g.getFontMetrics().stringWidth(kolonieName))/2,
           65);

    textRect.setFont(ImageStore.norm12Font);
    g.setColor(Color.black);
    textRect.setGraphics(g);
    textRect.paint();
  }

}
