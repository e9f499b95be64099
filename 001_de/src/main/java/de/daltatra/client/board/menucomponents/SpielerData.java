/*
 * Serializable per-player record holding statistics, unlocked scenarios and campaigns, and
 * campaign progress. Progress lives in kampagnenuebersicht as int[10] rows: [0] campaign id, [1]
 * 1-based scenario position, [2..5] four player results from a won game, [6] attempts and [7] the
 * sum of lastRate*1000. A position counts as won when [2] is positive. Scenario details come from
 * script/kampagne.txt, which maps a campaign id to a directory holding szenarioN.txt property
 * files, read through CodedInputStream. The table builders combine both sources, and save/load
 * write the whole object to save/ or save/ki/.
 */
package de.daltatra.client.board.menucomponents;

import de.daltatra.client.base.Client;
import de.daltatra.client.board.MenuBoard;
import de.daltatra.client.util.CodedInputStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class SpielerData implements Serializable, Comparable{
	/**
	 * Keeping this value lets existing .sav files still deserialize after compatible class
	 * changes.
	 */
	private static final long serialVersionUID = -6481488274046648261L;
    /**
     * Chooses the save/ki/ directory in save(); load and loadKi overwrite it after reading.
     */
    boolean ki=false;
    public String name;
    public Hashtable defaultStore=new Hashtable();
    public String kampagnenName="-";
    public String szenarioName="-";
    public int position=0;
    public int anzGewonnen=0;
    public int anzSpiele=0;
    public double punktzahl=0;
    /**
     * doneKampagnenSpiel adds this times 1000 to a row's [7], so it must be set before that call.
     */
    public double lastRate=0;
    public int currentSpielId=-1;
    public int currentKampagneSpielId=-1;
    public Vector kampagnenuebersicht=new Vector();
    public Vector<String> freigeschalteneSzenarien=new Vector<String>();
    public Vector<String> freigeschalteneKampagnen=new Vector<String>();
    /**
     * Campaign id used by getActualSzenario, getKampagnenTab and kampagneBeendet.
     */
    public int aktuelleKampagne=0;
    public SpielerData(String name){
        this.name=name;
    }
    public SpielerData(){
    }
    /**
     * Walks positions upward until completeRow returns null; if positions 1 and 2 are won, the
     * loop ends with kPC at 4, which is reduced to 3, so szenario3 is loaded.
     */
    public Properties getActualSzenario(){
        String[] entry=null;
        int kampagne=aktuelleKampagne;
        int kPC=1;
        while((entry=completeRow(kampagne,kPC++))!=null);
        kPC--;
        
        return getKampagneProperties(kampagne,kPC);
    }
    /**
     * Adds one row per won position plus the next position, which is the one in progress. It then
     * appends a summary row whose last cell averages column 9 over the rows that have a result.
     */
    public Vector getKampagnenTab(){
        Vector ret=new Vector();
        String[] entry;
        int kampagne=aktuelleKampagne;
        int kPC=1;
        int rows=getKampagnenEintraege(kampagne);
        for(int i=0;i<rows;i++){
        	entry=incompleteRow(kampagne, i+1);
        	if (entry!=null) {
        		ret.add(entry);
			}
        }
        entry=incompleteRow(kampagne, rows+1);
        if (entry!=null) {
    		ret.add(entry);
		}
        String[] summ = new String[10];
        DecimalFormat df = new DecimalFormat("#0.000");
        for (int i = 0; i < 8; i++) {
        	summ[i] = "";
		}
        // Client.nation "de" selects the German label.
        summ[8]=Client.nation.equals("de")?"Schnitt:":"Average:";
        double sum = 0;
        int counted = 0;
        for (int i = 0; i < ret.size(); i++) {
			if (!((String[]) ret.elementAt(i))[1]
					.equals("-")) {
				double d = Double.valueOf(((String[]) ret
						.elementAt(i))[9].replace(',', '.'));
				sum += d;
				counted++;
			}
		}
		// The summary row is added only when at least one row has a result.
		if (counted > 0) {
			summ[9] = "" + df.format(sum / counted);
			ret.add(summ);
		}
		return ret;
    }
    public void doneKampagnenSpiel(int kId,String result){
        // result is "status|entry,entry,..." and the third "-"-separated field of each entry is
        // the player's number.
        String[] b=result.split("\\|");
        String[] erg=b[1].split(",");
        int rows=getKampagnenEintraege(kId);
        // The game always belongs to the position after the highest won one; a missing row is
        // created with zeros.
        int[] dat=getKampagnenLine(kId, rows+1);
        if (dat==null) {
			dat = new int[10];
            kampagnenuebersicht.add(dat);
		}
        dat[0]=kId;
        dat[1]=rows+1;
        dat[6]++;
        dat[7]+=(int)(lastRate*1000);
        // Only a win fills [2..5], which makes this position count in getKampagnenEintraege. For
        // example, "won|a-b-3,c-d-1" gives 3, 1, 0, 0.
        if (b[0].equals("won")){
        	for (int i=0;i<4;i++){
        		if (i<erg.length){
        			String[] pla=erg[i].split("-");
        			dat[2+i]=Integer.parseInt(pla[2]);
        		} else {
        			dat[2+i]=0;
        		}
        	}
        }
    }
    /**
     * Returns the first row with matching campaign and position, or null.
     */
    public int[] getKampagnenLine(int kId,int kPC){
        int[] data=null;
        for (int i=0;i<kampagnenuebersicht.size();i++){
            int[] erg=(int[])kampagnenuebersicht.elementAt(i);
            if(erg[0]==kId&&erg[1]==kPC){
                data=erg; break;
            }
        }
        if (data==null) return null;
        return data;
    }
    /**
     * Highest won position of the campaign, or 0; rows that only hold attempts are ignored.
     */
    public int getKampagnenEintraege(int kId){
    	int max=0;
    	for (int i=0;i<kampagnenuebersicht.size();i++){
            int[] erg=(int[])kampagnenuebersicht.elementAt(i);
            if(erg[0]==kId&&erg[1]>max&&erg[2]>0) {
            	max = erg[1];
            }
        }
    	return max;
    }
    /**
     * Builds a display row even for an unplayed position by treating a missing progress row as
     * zeros; it returns null only when the scenario properties are missing. Opponent names come
     * from the "|"-separated Mitspieler property.
     */
    public String[] incompleteRow(int kId,int kPC){
    	DecimalFormat df = new DecimalFormat("#0.000");
    	int[] data=getKampagnenLine(kId,kPC);
        if (data==null) data=new int[10];
        Properties p=getKampagneProperties(kId,kPC);
        if (p==null) return null;
        String[] ret=new String[10];
        ret[0]=p.getProperty("Name", "-");
        ret[1]=data[2]==0?"-":""+data[2];
        ret[2]=data[2]==0?"":p.getProperty("Mitspieler", "-|-|-").split("\\|")[0];
        ret[3]=data[2]==0?"":""+data[3];
        ret[4]=data[2]==0?"":p.getProperty("Mitspieler", "-|-|-").split("\\|")[1];
        ret[5]=data[2]==0?"":""+data[4];
        ret[6]=data[2]==0?"":p.getProperty("Mitspieler", "-|-|-").split("\\|")[2];
        ret[7]=data[2]==0?"":""+data[5];
        ret[8]=""+data[6];
        // Average rate is [7]/[6]/1000; for example 2500 over 2 attempts gives 1.250.
        ret[9]=""+df.format(data[6]==0?0:(((double)data[7])/data[6])/1000);
        return ret;
    }
    /**
     * Same columns as incompleteRow, but null unless the position has a win.
     */
    public String[] completeRow(int kId,int kPC){
    	DecimalFormat df = new DecimalFormat("#0.000");
        int[] data=getKampagnenLine(kId,kPC);
        if (data==null||data[2]==0) return null;
        Properties p=getKampagneProperties(kId,kPC);
        String[] ret=new String[10];
        ret[0]=p.getProperty("Name", "-");
        ret[1]=""+data[2];
        ret[2]=p.getProperty("Mitspieler", "-|-|-").split("\\|")[0];
        ret[3]=""+data[3];
        ret[4]=p.getProperty("Mitspieler", "-|-|-").split("\\|")[1];
        ret[5]=""+data[4];
        ret[6]=p.getProperty("Mitspieler", "-|-|-").split("\\|")[2];
        ret[7]=""+data[5];
        ret[8]=""+data[6];
        ret[9]=""+df.format(data[6]==0?0:(((double)data[7])/data[6])/1000);
        return ret;
    }
    public Properties getKampagneProperties(int kId,int kPC){
        String ret=null;
        try{
            BufferedReader br=new BufferedReader(new InputStreamReader(
                    new CodedInputStream(MenuBoard.dataPath+"script/kampagne.txt")));
            String line="";
            while((line=br.readLine())!=null){
                if (line.contains("=")){
                    String[] li=line.split("=");
                    String[] bi=li[1].split(",");
                    // The loop does not stop on a match, so the last kampagne.txt line with this
                    // id sets the path.
                    if ((kId+"").equals(bi[0].trim())){
                        ret=MenuBoard.dataPath+"script/"+bi[1].trim()+"/szenario"+kPC+".txt";
                    }
                }
            }
            br.close();
            if (ret!=null){
            	CodedInputStream fr=new CodedInputStream(ret);
            	Properties p=new Properties();
            	p.load(fr);
            	fr.close();
            	return p;
            } else return null;
        } catch(Exception ex){
            ex.printStackTrace();
        }
        return null;
    }
    public static void save(SpielerData th){
        try{
            ObjectOutputStream oo=new ObjectOutputStream(
                    new FileOutputStream(MenuBoard.dataPath+"save/"+(th.ki?"ki/":"")+th.name+".sav"));
            oo.writeObject(th);
            oo.close();
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * On any read failure, the file is deleted and a fresh record with only the name is returned.
     */
    public static SpielerData load(String name){
        SpielerData ret=null;
        try{
            ObjectInputStream oi=new ObjectInputStream(
                new FileInputStream(MenuBoard.dataPath+"save/"+name+".sav"));
            ret=(SpielerData)oi.readObject();
            oi.close();
        } catch(Exception ex){
            System.err.println("Cannot read: "+name+".sav");
            new File(MenuBoard.dataPath+"save/"+name+".sav").delete();
            ret=new SpielerData(name);
        }
        ret.ki=false;
        return ret;
    }
    /**
     * If reading fails, a new record is created with the ki flag set and saved at once, so the
     * next call finds it.
     */
    public static SpielerData loadKi(String name){
        SpielerData ret=null;
        try{
            ObjectInputStream oi=new ObjectInputStream(
                new FileInputStream(MenuBoard.dataPath+"save/ki/"+name+".sav"));
            ret=(SpielerData)oi.readObject();
            oi.close();
        } catch(Exception ex){
            System.err.println("Cannot read: "+name+".sav");
        }
        if (ret==null){
            SpielerData th=new SpielerData();
            th.ki=true;
            th.name=name;
            SpielerData.save(th);
            ret=th;
        }
        ret.ki=true;
        return ret;
    }

	
	/**
	 * Compares average points per game in descending order, so higher averages sort first. A
	 * player with no games gets -99990 and sorts last. For example, this at 10/5=2 against another
	 * at 9/3=3 returns 1.
	 */
	public int compareTo(Object o) {
		double ov=((SpielerData)o).anzSpiele==0?-99990:((SpielerData)o).punktzahl/((SpielerData)o).anzSpiele;
		double tv=this.anzSpiele==0?-99990:this.punktzahl/this.anzSpiele;
		if(ov>tv) return 1;
		if (ov<tv) return -1;
		return 0;
	}
    /**
     * Each row counts equally, whatever its number of attempts; rows averaging 1.0 and 0.5 give
     * 0.75.
     */
    public double valueKampagne(int kampagne){
        double ret=0;
        int anz=0;
        for (int i=kampagnenuebersicht.size()-1;i>=0;i--){
            int data[]=(int[])kampagnenuebersicht.elementAt(i);
            if (data[0]==kampagne){
            	anz++;
            	ret+=data[6]==0?0:(((double)data[7])/data[6])/1000;
            }
        }
        return anz==0?0:ret/anz;
    }
    public void clearKampagne(int kampagne){
        // Iterating backward keeps the indices still to be visited valid after a removal.
        for (int i=kampagnenuebersicht.size()-1;i>=0;i--){
            int[] erg=(int[])kampagnenuebersicht.elementAt(i);
            if(erg[0]==kampagne){
                kampagnenuebersicht.removeElementAt(i);
            }
        }
    }
    public boolean kampagneBeendet(){
        try{
            BufferedReader br=new BufferedReader(new InputStreamReader(
                    new CodedInputStream(MenuBoard.dataPath+"script/kampagne.txt")));
            String line="";
            while((line=br.readLine())!=null){
                if (line.contains("=")){
                    String[] li=line.split("=");
                    String[] bi=li[1].split(",");
                    if (aktuelleKampagne==Integer.parseInt(bi[0].trim())){
                        // The third field of the campaign line is its scenario count; the campaign
                        // is finished once that many positions are won.
                        int szenen=Integer.parseInt(bi[2]);
                        if (getKampagnenEintraege(aktuelleKampagne)>=szenen) {
                            br.close();
                            return true;
                        }
                    }
                }
            }
            br.close();
        } catch(Exception ex){
            ex.printStackTrace();
        }
        return false;
    }
}
