/*
 * Shows a statistics table whose query parameters come from drop-down choosers. setupSelector
 * builds the selectors registered by addSelector on first activation, and each one is filled
 * either inline or by a database request answered in dbResult. Pressing OK sends the statement
 * given to setStatement, filling its '{dropId}' placeholders with the matching choosers' keys. The
 * result then reaches the table through dbResult.
 */
package de.daltatra.client.tool;

import de.Data;
import de.daltatra.client.events.DbResultListener;

import java.util.Vector;

public class GameStatisticsTool extends DialogTool implements DbResultListener {
	
	TextChooseTool[] setter = new TextChooseTool[3];
	TextButtonTool set;

	PlainTableTool table;
	Vector content = new Vector();
	String[] tabHeads = { "" };
	
	String tableDbName = "tableDefault";
	String[] tableDbStmt;
	
	public GameStatisticsTool(int w,int h) {
		height = h;
		width = w;
		
		setHeadLine("Spielstatistiken");
	
		// 39 placeholder rows, each the single empty head, give the table content before any
		// result arrives.
		for (int i=0;i<39;i++) {
			content.add(tabHeads);
		}
	
		table = new PlainTableTool(10,90,width-20,height-100,content,tabHeads);
		table.setVector(content);
		add(table);
	}
	
	boolean setup=false;
	@Override
	public void setActive(boolean flag) {
		// Selectors are built once, on the first activation, which also enables OK.
		if (flag && !setup) {
			setupSelector();
			setup=true;
			set.setDisabled(false);
		}
		super.setActive(flag);
	}
	
	public void dbResult(String name,Vector result) {
		// Chooser results are named this+'Setter'+index, and the number after the prefix picks the
		// chooser. Row 0 of the result is skipped; each later row gives display text in column 0
		// and key in column 1. All choosers are then laid out again from the left with 8 px gaps,
		// because the new width shifts the ones after it.
		if (name.startsWith(this+"Setter")) {
			int id = Integer.parseInt(name.substring((this+"Setter").length()));
			String[] texts = new String[result.size()-1];
			String[] strKey = new String[result.size()-1];
			for (int i=1;i<result.size();i++) {
				String[] entry = (String[]) result.elementAt(i);
				texts[i-1]=entry[0];
				strKey[i-1]=entry[1];
			}
			setter[id].setValues(texts,strKey);
			setter[id].width=setter[id].calcWidth();
			int x = 0;
			for (int i=0;i<setter.length;i++) {
				setter[i].x=10+x;
				setter[i].y=60;
				x+=setter[i].width+8;
			}
		}
		if (name.equals(tableDbName)) {
			table.setHeadVector(result);
		}
		table.resetTop();
		System.err.println("Got SQL: "+name+ " - "+result.size());
		validate();
	}
	
	@Override
	public void buttonPressed(BaseTool bt) {
        if (bt==set) {
        	System.err.println("Sending Headfile "+tableDbName);
            // For example, statement 'stats {Jahr} {Spiel}' gives tableDbName 'stats' and two
            // parameters: the selection keys of the choosers with drop ids Jahr and Spiel, in that
            // order.
            String[] params = new String[tableDbStmt.length-1];
            for (int i=0;i<params.length;i++) {
            	int id=-1;
            	for (int j=0;j<setter.length;j++) {
            		if (("{"+setter[j].getDropId()+"}").equals(tableDbStmt[i+1])) id=j;
            	}
            	params[i] = setter[id].getSelectionKey();
            }
            Data dat = master.makeData(30);
            dat.v.addElement(tableDbName);
            dat.v.addElement(tableDbName);
            dat.v.addElement(params);
            master.sendDataObject(dat);
        	master.registerDbResult(tableDbName,this);
        }
	}
	
	public void setStatement(String statement) {
		String[] stmt = statement.split(" ");
		tableDbName = stmt[0];
		tableDbStmt = stmt;
	}
	
	Vector addedSels = new Vector();
	public void addSelector(String selector) {
		addedSels.addElement(selector);
	}
	
	public void setupSelector() {
		setter = new TextChooseTool[addedSels.size()];
		int x=0;
		for (int i=0;i<setter.length;i++) {
			String choose = (String) addedSels.elementAt(i);
			setter[i] = new TextChooseTool();
			
			setter[i].x=10+x;
			setter[i].y=60;
			// Each selector has the form 'title:data'. Data containing ';' is an inline value
			// list; otherwise it names a query whose answer comes back in dbResult.
			setter[i].setTitle(choose.split(":")[0]);
			setter[i].setDropId(choose.split(":")[0]);
			String daten = choose.split(":")[1];
			if (daten.indexOf(";")>-1) {
				setter[i].setValues(daten.split(";"));
			} else {
				// values are loaded from the database
		    	Data dat = master.makeData(30);
		    	dat.v.addElement(this+"Setter"+i);
		    	dat.v.addElement(daten.trim());
		    	dat.v.addElement(new String[0]);
				master.sendDataObject(dat);
				master.registerDbResult(this+"Setter"+i,this);
			}
			int iWid = setter[i].calcWidth();
			setter[i].width=iWid;
			add(setter[i]);
			x+=iWid+8;
		}
		
        set = new TextButtonTool(width-50,60,40,"OK");
        // OK starts disabled, and setActive enables it right after setupSelector returns.
        set.setDisabled(true);
        set.setButtonListener(this);
        add(set);
	}
	
}
