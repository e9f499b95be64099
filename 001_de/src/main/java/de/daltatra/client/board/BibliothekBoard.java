/*
 * Library room on top of TileBoard. init adds a hidden map tool (id 12) and a hidden residents
 * table (id 13), registers both with master.to and sends a type 910 request. getData fills the
 * map's city list on type 960 and loads and shows the table on type 961, and every message is also
 * passed on to TileBoard. The PassOnListener choice "map" opens the map; selecting a full
 * five-column table row hides both tools and sends the row's first cell as type 1004.
 */
package de.daltatra.client.board;

import de.Data;
import de.daltatra.client.base.ClientPanel;
import de.daltatra.client.events.PassOnListener;
import de.daltatra.client.events.SelectListener;
import de.daltatra.client.tool.KartenTool;
import de.daltatra.client.tool.TableTool;
import de.daltatra.client.util.ImageStore;

import java.util.Vector;

/**
 * Board for the library
 */

public class BibliothekBoard extends TileBoard
    implements PassOnListener, ClientPanel, SelectListener
{
	
    KartenTool kt;

	TableTool dtab;

	TableTool ntab;

    public String getPath()
    {
        return "biblioPics";
    }

    public String getName() {
        return "bibliothek";
    }

    public void init(String params)
    {
        super.init(params);
        kt = new KartenTool(ImageStore.getImageSet("dialog"), 80, 80);
        kt.construct(master);
        kt.setId(12);
        master.to.addTool(kt);
        kt.setActive(false);

        // Five column titles; tableSelect acts only on rows with exactly this many cells.
        String[] headl = new String[5];
        headl[0] = t("Name");
        headl[1] = t("Premium");
        headl[2] = t("Titel");
        headl[3] = t("Rat");
        headl[4] = t("Stadt");

        dtab = new TableTool(150,100,520,200,null,headl);
        dtab.construct(master);
        dtab.setId(13);
        dtab.setHeadLine("Einwohner der Stadt",true);

        // Selection mode 2 with this board as listener routes row clicks to tableSelect.
        dtab.setSelectable(2);
        dtab.setSelectListener(this);
        dtab.setActive(false);
        master.to.addTool(dtab);

        Data dat = master.makeData(910);
        master.sendDataObject(dat);
    }

  /**
     * Gets Data from Server
     */
    public void getData(int typ, Data dat)
    {
        int c = 0, k = 0;
        switch (typ)
        {
            case 960:
                String[] sta = (String[]) dat.v.elementAt(0);
                System.out.println("Setting cities: "+sta.length);
                kt.setCities(sta);
                break;
            case 961:
                dtab.setVector((Vector)dat.v.elementAt(0));
                dtab.setActive(true);
                break;
        }
        // Every message, handled or not, also reaches TileBoard.
        super.getData(typ, dat);
    }

    public void selectedAuswahl(String what)
    {
        if (what.equals("map"))
        {
            kt.setPlace(80, 80);
            kt.setActive(true);
        }
    }

	/**
	 * Rows of any other length are ignored; cont[0] is the name column.
	 */
	public void tableSelect(int i, String[] cont)
    {
        if (cont.length==5)
        {
            dtab.setActive(false);
            kt.setActive(false);
            Data dat = master.makeData(1004);
            dat.v.addElement(cont[0]);
            master.sendDataObject(dat);
        }
	}
}
