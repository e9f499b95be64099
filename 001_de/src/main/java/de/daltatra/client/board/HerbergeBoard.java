/*
 * Inn board that opens character creation, holiday, move, survey, database and table tools through
 * numbered messages with the server. init creates those tools hidden, registers them under fixed
 * ids and then sends request 952. Menu choices in selectedAuswahl send requests or open the
 * holiday tool. The replies in getData fill in and show the matching tool, and every reply then
 * goes on to TileBoard.getData. The tool callbacks (urlaubEinreich, umzugGewuenscht, tableSelect,
 * createCharacter) send the player's answer and hide the tool by id, so the ids set in init must
 * match the ones used in those methods.
 */
package de.daltatra.client.board;

import de.Data;
import de.daltatra.client.base.Client;
import de.daltatra.client.base.ClientPanel;
import de.daltatra.client.events.CharCreateListener;
import de.daltatra.client.events.PassOnListener;
import de.daltatra.client.events.SelectListener;
import de.daltatra.client.events.UmzugListener;
import de.daltatra.client.events.UrlaubListener;
import de.daltatra.client.tool.CharCreateTool;
import de.daltatra.client.tool.DataBaseTool;
import de.daltatra.client.tool.TableTool;
import de.daltatra.client.tool.UmfrageTool;
import de.daltatra.client.tool.UmzugTool;
import de.daltatra.client.tool.UrlaubTool;
import de.daltatra.client.util.ImageStore;

import java.util.Vector;

public class HerbergeBoard
    extends TileBoard
    implements PassOnListener,CharCreateListener,
    ClientPanel,UrlaubListener,UmzugListener,SelectListener {
	
	private static final long serialVersionUID = -5709874747741886834L;

    /**
     * The move tool is shared: the 970 reply and tableSelect both configure it, and
     * umzugGewuenscht later reads its kolonieName and kolonieMode.
     */
    UmzugTool dm;
    
    /**
     * dtab is the fixed city table with id 13. teuber is rebuilt on each 975 reply under id 1115.
     */
    TableTool dtab,teuber;
    
    
	CharCreateTool dt;
    
    DataBaseTool rdt;
	
	UmfrageTool dsb;
    
	

    	
	boolean truheActive=false;
	
	@Override
	public void construct(Client master) {
		super.construct(master);

	}
	@Override
	public String getPath() {
		return "herbergePics";
	}

	@Override
	public String getName() {
		return "herberge";
	}

	@Override
	public void init(String params) {
		super.init(params);
		System.out.println("Sending the wirtshausrequest");
		String[] userCreateS={"empty.gif","left.gif","left1.gif","right.gif"
                                ,"right1.gif"};
        ImageStore.readImageSet("userCreate","charPics/",userCreateS);
		
		
		// Id 10 is what the 970 reply and createCharacter use to show and hide this tool.
		dt = new CharCreateTool(190, 100,350, 250);
			dt.construct(master);
			dt.setId(10);
			dt.setActive(false);
            dt.addCreateListener(this);
			master.to.addTool(dt);
            
			// Only a local variable keeps this tool, so later code reaches it through id 11.
			UrlaubTool du = new UrlaubTool(language.t("Urlaub einreichen."),
                    100, 100, 300, 150);
			du.construct(master);
			du.setId(11);
			du.setUrlaubListener(this);
			master.to.addTool(du);
			du.setActive(false);
            dm=new UmzugTool(language.t("Umzug in neue Kolonie."),
                             200,100,320,170);
            dm.construct(master);
            dm.setId(12);
            dm.setUmzugListener(this);
            master.to.addTool(dm);
            dm.setActive(false);
			// The survey tool has id 91 and is shown when reply 960 arrives.
			dsb = new UmfrageTool(ImageStore.getImageSet("dialog"),
                    "Umfrage", 100, 100, 450, 250);
			dsb.construct(master);
			dsb.setId(91);
			master.to.addTool(dsb);
			dsb.setActive(false);
            Vector v=new Vector();
            String[] nimmerlandRow={"Nimmerland","4","10","100%"
                              ,"Offen f\u00fcr viele Dinge die|das Leben schoener und|laenger machen."};
              v.addElement(nimmerlandRow);
              String[] suacityRow={"Suacity","12","8","50%","Geschlossen"};
            v.addElement(suacityRow);
            v.addElement(nimmerlandRow);
            v.addElement(suacityRow);
            v.addElement(nimmerlandRow);
            v.addElement(suacityRow);
            v.addElement(nimmerlandRow);
            v.addElement(suacityRow);
            v.addElement(nimmerlandRow);
            v.addElement(suacityRow);
            v.addElement(nimmerlandRow);
            v.addElement(suacityRow);
            v.addElement(nimmerlandRow);
            v.addElement(suacityRow);
            v.addElement(nimmerlandRow);
            v.addElement(suacityRow);
            v.addElement(nimmerlandRow);
            v.addElement(suacityRow);
            
            
            v.addElement(nimmerlandRow);
              
              
            rdt = new DataBaseTool(ImageStore.getImageSet("dialog"),
                                   "Datenbank Tool", 50, 50, 300, 250);
            rdt.construct(master);
            rdt.setId(23);
            master.to.addTool(rdt);
            rdt.setActive(false);
            // The table has three columns, which matches tableSelect, since it only reacts to rows
            // of exactly three cells.
            String headl[] = {t("PLZ"),t("Stadtname"),t("Gr\u00fcndungsdatum")};
            dtab=new TableTool(150,100,400,200,null,headl);
            dtab.construct(master);
			dtab.setId(13);
			dtab.setHeadLine("Umzug in Stadt",true);
			dtab.setSelectable(2);
			dtab.setSelectListener(this);
			dtab.setActive(false);
			master.to.addTool(dtab);
            
            // The request is sent only after every tool exists, because the reply handlers in
            // getData use these fields directly.
            Data dat = master.makeData(952);
            master.sendDataObject(dat);


	}
	
	@Override
	public void getData(int typ, Data dat) {
	      int c=0,k=0;
		  switch (typ) {
          case 950:
              // A 950 reply carries two String[][] arrays, which go straight to the database tool.
              rdt.setStatements((String[][]) dat.v.elementAt(0),
                                (String[][]) dat.v.elementAt(1));
              rdt.setActive(true);
              break;
          case 960:
              dsb.setUmfrage((Vector) dat.v.elementAt(0));
              dsb.setActive(true);
              break;
		  case 970:
		      // A value of 1 opens the character tool. A value of 2 reads a colony name from
		      // element 1 and opens the move tool in colony mode. Any other value only repaints.
		      int aktBeforeLeave=((Integer) dat.v.elementAt(0)).intValue();
		        if (aktBeforeLeave==1)
                   master.to.setActive(10, true);
              if (aktBeforeLeave==2) {
                  dm.setKolonie((String)dat.v.elementAt(1));
                  dm.setKolonieMode(true);
                  dm.setHerbergMode();
                  master.to.setActive(12,true);
              }
              master.repaint();
              break;
          case 971:
              dtab.setVector((Vector)dat.v.elementAt(0));
              dtab.setActive(true);
              break;
          case 972:
              dt.setBerufMode(
                      ((Boolean) dat.v.elementAt(0)).booleanValue(),
                      ((int[]) dat.v.elementAt(1)));
              dt.setActive(true);
              break;
          case 975:
          {
        	  // The previous table is hidden and removed first, so only one tool with id 1115 is
        	  // registered at a time.
        	  if (teuber!=null){
        		  master.to.setActive(1115,false);
        		  master.to.removeTool(teuber);
        	  }
        	  // The first four numbers fill the same constructor positions as the four numbers in
        	  // dtab's constructor.
        	  int sizel[]=(int[])dat.v.elementAt(0);
        	  String headl[]=(String[])dat.v.elementAt(1);
        	  Vector v=(Vector)dat.v.elementAt(2);
              System.out.println("Head:"+headl+","+v.size());
			  teuber=new TableTool(sizel[0],sizel[1],sizel[2],sizel[3],v,headl);
			  teuber.construct(master);
			  teuber.setId(1115);
			  teuber.setHeadLine("Hallo Otto");
			  teuber.setSelectable(0);
			  master.to.addTool(teuber);
			  master.to.setActive(1115,true);

        	  break;
          }
          }
          // Every message type, handled or not, is passed on to TileBoard.getData.
          super.getData(typ,dat);
	}
	
	/**
	 * The requests map as follows: char sends 910, nachricht 1004, umzug 903, nalist 1001, dbtool
	 * 950 and umfrage 960, while urlaub only opens tool 11.
	 */
	public  void selectedAuswahl(String what)  {
		if (what.equals("char")) {
           requestCharacter();
        }
		if (what.equals("nachricht")) {
			Data dat=master.makeData(1004);
			master.sendDataObject(dat);
		}
		if (what.equals("urlaub")){
			master.to.setActive(11, true);
		}
        if (what.equals("umzug")) {
		//Spieler will ins Herberge umziehen.
	      	Data dat = master.makeData(903);
        	master.sendDataObject(dat);
        }
        if (what.equals("nalist")){
        	Data dat = master.makeData(1001);
								
			master.sendDataObject(dat);
        }
        if (what.equals("dbtool")) {
           Data dat = master.makeData(950);
           master.sendDataObject(dat);
        }
        
        if (what.equals("umfrage")) {
           Data dat = master.makeData(960);
           master.sendDataObject(dat);
        }

        
	}


	/**
	 * Fewer than 3 days sends nothing. For example, 2 days only closes the tool, while 5 days
	 * sends 901 carrying 5.
	 */
	public  void urlaubEinreich(int tage) {
		if (tage>=3) {
			Data dat = master.makeData(901);
			dat.v.addElement(new Integer(tage));
			master.sendDataObject(dat);
		}
			master.to.setActive(11, false);

	}
    
    
    /**
     * -1 declines the move. Any other value sends 902 with the colony name and mode. On a decline,
     * 904 is sent only when kolonieMode is 0, and the tool closes in every case.
     */
    public void umzugGewuenscht(int jaNein) {
        if (jaNein!=-1) {
        	Data dat = master.makeData(902);
			dat.v.addElement(dm.kolonieName);
            dat.v.addElement(new Integer(dm.kolonieMode));
			master.sendDataObject(dat);
        }else {
            if (dm.kolonieMode==0)
            {
                Data dat = master.makeData(904);
                master.sendDataObject(dat);
            }
   
		}
			master.to.setActive(12, false);
}	
    /**
     * cont[1] is the second column, which is headed Stadtname. Choosing a row hides the table and
     * opens the move tool outside colony mode.
     */
    public void tableSelect(int i,String[] cont){
    	if (cont.length==3) {
            dtab.setActive(false);
            dm.setKolonie(cont[1]);
            dm.setKolonieMode(false);
            dm.setHerbergMode();
            master.to.setActive(12, true);
        }
    }
    
    public void requestCharacter() {
         	Data dat = master.makeData(910);
			master.sendDataObject(dat);
    }
    
     /**
      * The tool's array and the beruf number are sent together as message 900, and the tool is
      * then hidden.
      */
     public void createCharacter(int[] data,int beruf) {
     	Data dat = master.makeData(900);
        dat.v.addElement(data);
        dat.v.addElement(new Integer(beruf));
		master.sendDataObject(dat);
        master.to.setActive(10, false);
	}

	 public void setBoard() {


		master.repaint();
	 }
   
    
	/**
	 * Message 999 carries no payload.
	 */
	public void sendLeaveHouse() {
		Data dat = master.makeData(999);
		master.sendDataObject(dat);
	}

	
	

}
