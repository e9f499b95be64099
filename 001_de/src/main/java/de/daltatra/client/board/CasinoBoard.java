/*
 * Casino room on top of TileBoard. init creates a hidden CasinoTool with id 12, registers it with
 * master.to and sends a type 993 request with 0. Each type 993 reply refreshes the tool's
 * resources, result and counters, and every message is passed on to TileBoard. The PassOnListener
 * choice "game" shows the tool.
 */
package de.daltatra.client.board;

import de.Data;
import de.daltatra.client.events.PassOnListener;
import de.daltatra.client.tool.CasinoTool;

/**
 * Board for the Casino
 */

public class CasinoBoard extends TileBoard
    implements PassOnListener
{
	
    CasinoTool ct;

    public String getPath()
    {
        return "badhausPics";
    }

    public String getName()
    {
        return "badhaus";
    }

    public void init(String params)
    {
        super.init(params);
        ct = new CasinoTool(100, 100);
        ct.construct(master);
        ct.setId(12);
        ct.setActive(false);
        master.to.addTool(ct);
        sendCasinoRequest(0);
    }

  /**
     * Gets Data from Server
     */
    public void getData(int typ, Data dat)
    {
        switch (typ)
        {
            // Elements by position: resource array, then Integer result, game status, times used
            // and free storage; setupStatus runs after the counters are set.
            case 993:
                ct.setRohstoffe((int[]) dat.v.elementAt(0));
                int res = ((Integer) dat.v.elementAt(1)).intValue();
                ct.setResult(res);
                ct.spielStatus = ((Integer) dat.v.elementAt(2)).intValue();
                ct.spielBenutzt = ((Integer) dat.v.elementAt(3)).intValue();
                ct.lagerFrei = ((Integer) dat.v.elementAt(4)).intValue();
                ct.setupStatus();
                ct.validate();
                break;
        }
        super.getData(typ, dat);
    }

    /**
     * Sends the given number as type 993; init uses 0.
     */
    public void sendCasinoRequest(int what)
    {
        Data dat = master.makeData(993);
        dat.v.addElement(new Integer(what));
        master.sendDataObject(dat);
    }


    public void selectedAuswahl(String what)
    {
        if (what.equals("game"))
        {
            ct.setActive(true);
        }
    }
}
