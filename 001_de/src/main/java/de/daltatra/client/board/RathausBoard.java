/*
 * Client board for the town hall. init creates the player table, message table, city-building,
 * gold-distribution, text-display and deputy-input tools, adds each inactive to master.to, then
 * requests the player list. Server replies reach getData by numeric type and fill and show the
 * matching tool. Menu choices in selectedAuswahl, a message-row selection and closing the deputy
 * input each send a numbered request through master, and every getData call is also passed on to
 * TileBoard.
 */
package de.daltatra.client.board;

import de.Data;
import de.daltatra.client.base.ClientPanel;
import de.daltatra.client.events.PassOnListener;
import de.daltatra.client.events.SelectListener;
import de.daltatra.client.events.ToolCloseListener;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.tool.GoldDistributeTool;
import de.daltatra.client.tool.SingleLineTextInputTool;
import de.daltatra.client.tool.StadtBauTool;
import de.daltatra.client.tool.TableTool;
import de.daltatra.client.tool.TextInputTool;
import de.daltatra.client.util.ImageStore;

import java.util.Vector;

/** ****************************************************************************
 *
 * RathausBoard - Client Board extending the TileBoard super class
 * and implementing the PassOnListener.
 *
 ***************************************************************************** */
/**
 * The RathausBoard Class
 */
public class RathausBoard extends TileBoard implements PassOnListener, ClientPanel, SelectListener, ToolCloseListener {

  /**
   * Given tool id 10 in init, which selectedAuswahl("chat") switches on together with id 9.
   */
  TableTool dt;
  TableTool ntab;
  StadtBauTool dsb;
  GoldDistributeTool gdt;
  TextInputTool di;
  SingleLineTextInputTool stelli;

  @Override
  /**
   * Sets up the tools of this board
   */
  public void init(String params) {
    String[] headl = {"Spieler"};
    super.init(params);
    dt = new TableTool(20, 50, 200, 450, null, headl);
    dt.setHeadLine("Anwesende Spieler", true);
    dt.setArt("anwesende");
    dt.construct(master);
    dt.setId(10);
    dt.setActive(false);
    master.to.addTool(dt);

    dsb = new StadtBauTool(ImageStore.getImageSet("dialog"), 220, 50);
    dsb.construct(master);
    dsb.setId(27);
    dsb.setActive(false);
    master.to.addTool(dsb);
    gdt = new GoldDistributeTool();
    gdt.construct(master);
    gdt.setActive(false);
    master.to.addTool(gdt);
    String[] headln = {t("Datum"), t("Von")};
    ntab = new TableTool(50, 100, 400, 200, null, headln);
    ntab.construct(master);
    ntab.setId(15);
    ntab.setHeadLine("Nachrichten", true);
    ntab.setSelectable(2);
    // Row selections in the message table are reported to tableSelect below.
    ntab.setSelectListener(this);
    ntab.setActive(false);
    master.to.addTool(ntab);

    di = new TextInputTool(ImageStore.getImageSet("dialog"), t("Neue Bürgermeister Meldung."), 150, 100, 570, 370);
    di.construct(master);
    di.setId(14);
    di.setActive(false);
    master.to.addTool(di);
    stelli =
            new SingleLineTextInputTool(t("Stellvertreter"), 150, 100, 270, 80);
    // Closing this input calls toolClosed, which sends its text as the new deputy.
    stelli.setToolCloseListener(this);
    stelli.setActive(false);
    master.to.addTool(stelli);

    // The reply of type 912 is handled in getData, where it fills and shows dt.
    sendUserReq();
  }

  @Override
  public void tableSelect(int i, String[] cont) {
    // Only four-column rows are acted on: the table is hidden, then column 2 is sent with request
    // 907 together with the board name.
    if (cont.length == 4) {
      ntab.setActive(false);
      System.out.println("Zeit:" + cont[2]);
      Data dat = master.makeData(907);
      dat.v.addElement(cont[2]);
      dat.v.addElement("RathausBoard");
      master.sendDataObject(dat);
    }

  }

  @Override
  public void getData(int typ, Data dat) {
    //Interpret Commands
    int c = 0;
    switch (typ) {
      case 912:  //Users im Haus
        if (dt != null) {
          dt.setActive(true);
          // The column heads are set again on each 912 reply; element 0 holds the row vector.
          dt.tv.setHeads(new String[]{"!color", "Name"});
          dt.setVector((Vector) dat.v.elementAt(0));
        }
        break;
      case 976:
        ntab.setVector((Vector) dat.v.elementAt(0));
        ntab.setActive(true);
        break;
      case 977:
        // Type 977 reads the text from element 1 and the display-mode argument from element 2.
        di.tr.setText((String) dat.v.elementAt(1));
        di.setDispMode(true, (String) dat.v.elementAt(2));
        di.setActive(true);
        break;
      case 992:
        // Type 992 carries the amount as an Integer in element 0 and the recipient vector in
        // element 1.
        int geld = ((Integer) dat.v.elementAt(0)).intValue();
        Vector v = (Vector) dat.v.elementAt(1);
        gdt.setUser(v);
        gdt.setMoney(geld);
        gdt.setActive(true);
        master.repaint();
        break;
      case 993:
        System.out.println("Got abstimmung");
        // Elements 0 to 4 are read by position with fixed types; a different element type makes
        // the cast throw ClassCastException.
        int[] wh = (int[]) dat.v.elementAt(0);
        int wahlerf = ((Integer) dat.v.elementAt(1)).intValue();
        int zeitBisZumEnde = ((Integer) dat.v.elementAt(2)).intValue();
        int[][] gebInfos = (int[][]) dat.v.elementAt(3);
        int kostendef = ((Integer) dat.v.elementAt(4)).intValue();
        dsb.setStimmen(wh, wahlerf, zeitBisZumEnde, gebInfos, kostendef);
        dsb.setActive(true);
        master.repaint();
        break;
    }
    // Reached for every type, whether or not a case above handled it.
    super.getData(typ, dat);
  }

  public void sendUserReq() {
    System.out.println("senduserreq ");
    Data dat = master.makeData(912);
    master.sendDataObject(dat);
  }

  @Override
  public void selectedAuswahl(String what) {
    System.out.println("Auswahl ........" + what);
    // Each choice is checked on its own and unknown values do nothing; "chat" only shows tools and
    // sends no request.
    if (what.equals("wahl")) {
      Data dat = master.makeData(992);
      master.sendDataObject(dat);
    }
    if (what.equals("goldverteilen")) {
      Data dat = master.makeData(990);
      master.sendDataObject(dat);
    }
    if (what.equals("chat")) {
      master.to.setActive(10, true);
      master.to.setActive(9, true);
      master.repaint();
    }
    if (what.equals("stellvertreter")) {
      stelli.setActive(true);
    }
    if (what.equals("removeStellvertreter")) {
      Data dat = master.makeData(909);
      dat.v.addElement("RathausBoard");
      // Request 909 with an empty string, the same type that toolClosed sends with the typed
      // deputy name.
      dat.v.addElement("");
      master.sendDataObject(dat);
    }
    if (what.equals("nalist")) {
      Data dat = master.makeData(906);
      dat.v.addElement("RathausBoard");
      master.sendDataObject(dat);
    }
  }

  @Override
  /**
   * returns the path of the imageset used in this board
   */
  public String getPath() {
    return "rathausPics";
  }

  @Override
  /**
   * returns the name of this board
   */
  public String getName() {
    return "rathaus";
  }

  @Override
  public void toolClosed(BaseTool bt) {
    // The cast holds while only SingleLineTextInputTool instances report here; in init only stelli
    // registers this board as its close listener.
    SingleLineTextInputTool inp = (SingleLineTextInputTool) bt;
    System.err.println("Text: " + inp.input.getText());
    Data dat = master.makeData(909);
    dat.v.addElement("RathausBoard");
    dat.v.addElement(inp.input.getText());
    master.sendDataObject(dat);
  }
}
