/*
 * Runs an assembly-hall board that builds three tools on init (an attendee table, a dice tool and
 * a month picker), registers them with the master and leaves them hidden. Server messages arrive
 * through getData, which fills the matching tool or passes the message on to the base board.
 * Selections in selectedAuswahl set the month mode and request the month table. The reply (type
 * 994) fills that table, and a row chosen there in tableSelect requests the matching old list.
 */
package de.daltatra.client.board;

import de.Data;
import de.daltatra.client.base.ClientPanel;
import de.daltatra.client.events.PassOnListener;
import de.daltatra.client.events.SelectListener;
import de.daltatra.client.games.tools.SUSiedlerTool;
import de.daltatra.client.tool.TableTool;
import de.daltatra.client.util.ImageStore;

import java.util.Vector;

public class VersammlungsBoard	extends TileBoard implements ClientPanel, PassOnListener, SelectListener{
		
		TableTool attendeeTable;
		SUSiedlerTool settlersTool;
		TableTool monatsWahl;
		/**
		 * Set by each month selection and read in tableSelect to build the request name.
		 */
		boolean all=false;
		int monatsliste=35;
		/**
		 * Holds the number after "chat" in the last chat selection, for example "chat3" gives 3.
		 */
		int chatModus=-1;
		
		@Override
		public void init(String params){
			String [] headl={"Spieler"};
				
				super.init(params);
			
			
			attendeeTable=new TableTool(20,50,200,450,null,headl);
			attendeeTable.setHeadLine("Anwesende Spieler");
			attendeeTable.setArt("anwesende");
			attendeeTable.construct(master);
			attendeeTable.setId(10);
			master.to.addTool(attendeeTable);	
			
			// Each tool starts hidden and is shown only when data or a selection arrives for it.
			attendeeTable.setActive(false);
			settlersTool = new SUSiedlerTool(ImageStore.getImageSet("dialog"),25,50,750,500);
			settlersTool.setHeadLine("WürfelCatan");
			settlersTool.construct(master);
			settlersTool.setId(11);
			master.to.addTool(settlersTool);	
			
			settlersTool.setActive(false);
			String [] headl2={""};
			monatsWahl=new TableTool(400,10,200,250,null,headl2);
			monatsWahl.setHeadLine("Monatsauswahl",true);
			monatsWahl.setArt("monate");
			monatsWahl.construct(master);
			monatsWahl.setId(342);
			master.to.addTool(monatsWahl);
			monatsWahl.setSelectListener(this);
			monatsWahl.setSelectable(2);
			monatsWahl.setActive(false);
				}
		
		
		
		
		@Override
		public void getData(int typ,Data dat) {
			int c=0,k=0;
			switch (typ){
			
			
			
			// Type 700 expects two strings at positions 0 and 1 of dat.v.
			case 700: if (settlersTool!=null)
				settlersTool.getData((String)dat.v.elementAt(0),(String)dat.v.elementAt(1));
			break;
			case 701:
			case 702: if (settlersTool!=null) 
				settlersTool.getData(typ,dat.v);
			break;
		
			case 912:
				if (attendeeTable!=null){
					attendeeTable.setActive(true);
					// The column heads are replaced before the vector is set, giving a color
					// column and a name column.
					attendeeTable.tv.setHeads(new String[]{"!color","Name"});
					attendeeTable.setVector((Vector)dat.v.elementAt(0));
				}
					break;
		
					
					case 994:
						
						// A refresh is applied only while the picker is open, and the return keeps
						// the base board from also handling type 994.
						if ((monatsWahl!=null)&&(monatsWahl.getActive())){
							monatsWahl.setActive(false);
							monatsWahl.removeAllTextButtons();
							monatsWahl.setVector((Vector)dat.v.elementAt(0));
							monatsWahl.setActive(true);
							typ=8345;
							return;
						}
						break;
			}
			super.getData(typ,dat);
		}
		
		
		
		public void selectedAuswahl(String what) {
		
			System.out.println("Auswahl ........"+what);
			if (what.startsWith("chat")) {
			chatModus=Integer.parseInt(what.substring(4));
			}
			if (what.equals("wuerfel")){
				
				// Message 701 is sent before the dice tool is shown.
				Data dat=master.makeData(701);
				
				
				master.sendDataObject(dat);
				
				
				settlersTool.setActive(true);
			}
			
			
					
			
			if (what.startsWith("monat")){
				// "monatall12" skips the 8 characters of "monatall" and gives 12 with all set;
				// "monat7" gives 7. A suffix that is not a number throws NumberFormatException.
				if (what.indexOf("all")>-1){
				all=true;
				monatsliste=Integer.parseInt(what.substring(8));
				}
				else{
					all=false;
					monatsliste=Integer.parseInt(what.substring(5));
					
				}
				monatsWahl.setActive(true);
				// The reply comes back as type 994 and fills monatsWahl.
				baseRoom.sendTableRequest("monateSingle");
				
			}
		}
		
		@Override
		public String getPath(){
			return "versammlungPics";
		}
		@Override
		public String getName(){
			return "versammlungshalle";
		}

		public void tableSelect(int i, String[] cont) {
			if ((monatsWahl!=null)&&(monatsWahl.getActive())){
				int inf=Integer.parseInt(cont[0]);
			
				monatsWahl.setActive(false);
			
				// The numbers are joined with no separator, so list 7 and row "3" request
				// "altemonatslisteSingle73".
				if (all){
					baseRoom.virtualButtonPressed("tabaltemonatslisteSingleAll"+monatsliste);
					baseRoom.sendTableRequest("altemonatslisteSingleAll"+monatsliste+cont[0]);}
				else{	baseRoom.virtualButtonPressed("tabaltemonatslisteSingle"+monatsliste);
					baseRoom.sendTableRequest("altemonatslisteSingle"+monatsliste+cont[0]);
					
				}
			}
		}
		
}
