/*
 * Draws a player avatar as layered images from a packed int array, or, in the alternative mode,
 * one of four mood pictures of a computer character. setData must run before paint: it clamps the
 * part indices, stores the array, and lazily loads any missing images into the per-sex caches.
 * paint then only reads those caches. The caches are filled by setData, so a part that setData has
 * not loaded is not there when paint draws it. Clicks in the central 45-pixel band go to an
 * optional listener.
 */
package de.daltatra.client.tool;

import de.daltatra.client.events.UserClickListener;
import de.daltatra.client.util.ImageStore;

import java.awt.Graphics;
import java.awt.Image;

public class UserHeadTool extends BaseTool {

    int lcOff=0;

    int[] userData;
    boolean noData=true;
    /**
     * Indexed by animal value minus one; value 1 loads "tierSet/28.png".
     */
    int[] userTier = { 28,29,30,31, 16,17,18,19, 12,13,14,15, 0,1,2,3, 20,21,22,23,24,25,26,27, 8,9,10,11, 4,5,6,7};
    /**
     * Twelve medal kinds times three levels; an entry sits at kind*3+level-1.
     */
    String[] ordenFile={
      "raetselmeister.png","raetselmeister.png","raetselmeister.png","wuerfelmeister.png","wuerfelmeister.png","wuerfelmeister.png","gartenmeister.png",
    "gartenmeister.png","gartenmeister.png","held.png","held.png","held.png", "champion.png","champion.png","champion.png",
    "einzelcm_g.png","einzelcm_s.png","einzelcm_b.png",    "kartenspiel_g.png","kartenspiel_s.png","kartenspiel_b.png",    "teamspiel_g.png","teamspiel_s.png","teamspiel_b.png",
    "loewenherz_g.png","loewenherz_s.png","loewenherz_b.png",    "elasund_g.png","elasund_s.png","elasund_b.png",    "wuestensoehne_g.png","wuestensoehne_s.png","wuestensoehne_b.png",
    "adelverpflichtet_g.png","adelverpflichtet_s.png","adelverpflichtet_b.png"};
    String[] name = { "Avatar-Kopfbedeckung","Avatar-Haare","Avatar-Bart","Avatar-Sonstiges","Avatar-Koerper","Avatar-Kleidung" };
    // number of available images per category, per sex
    int amount[][] = new int[][]{ 
            				      {9,13,10,3,6,15},
            				      {12,12,0,3,6,15}
    };
    // headwear that hides the hair, per sex
    int hutHairKiller[][] = new int[][]{ { 0,1,1,1,1,1,1,1,1,1 },
            							 { 0,0,1,1,1,1,1,1,1,0,0,0,1 } };
    /**
     * Image caches indexed [sexOff][category][number]; an empty slot means setData has not loaded
     * that image yet.
     */
    Image[][][] img = new Image[2][8][46];
    Image[] tier = new Image[33];
    Image[][] ketten = new Image[2][4];
    Image[] ordenImg = new Image[36];
	
	boolean kiMode = false;
	int kiStimmung = 0;
	Image[] kiImg = new Image[4];
	
    public UserHeadTool(boolean kiMode, String kiType) {
       	kiInit(kiMode, kiType);
    }

    public UserHeadTool() {
    	width = 87; height = 87;
    	kiMode = false;
   	}
    
    /**
     * Width grows to 115 here, versus 87 for the avatar. The "raeuber" type fills only slot 0.
     * Other types have spaces replaced by hyphens and load four mood images in the order normal,
     * happy, sad, angry, which are the indices setStimmung selects.
     */
    public boolean kiInit(boolean kiMode, String kiType) {
    	this.kiMode = kiMode;
    	width=115; height=87;
    	
    	if (kiType.equals("raeuber")) kiImg[0] = ImageStore.getOneImage("wuestensohnPics/raeuber.png");
    	else {
    		kiType = kiType.replaceAll(" ", "-");
    		String[] chNames = new String[]{"COW_Figur_"+kiType+"-87px_normal.png",
												"COW_Figur_"+kiType+"-87px_froehlich.png",
												"COW_Figur_"+kiType+"-87px_traurig.png",
												"COW_Figur_"+kiType+"-87px_wuetend.png"};
    		kiImg = ImageStore.readImageSet("kiChar"+kiType,"siedlerKIPics/",chNames);
    	}
    	kiStimmung = 0;    	
    	return true;
    }
    
    public void setStimmung(int stimmung) {
    	kiStimmung = stimmung;
    	this.validate();
    }
    
    public void addUserClickListener(UserClickListener l){
        this.userClickListener = l;
    }

    UserClickListener userClickListener;

    @Override
    public void mouseDown(int x, int y){
        // Forwards only clicks with x in 23..66 and y in 1..86.
        if(x>22&&y>0&&x<67&&y<87&userClickListener!=null)
            userClickListener.userClick(x, y) ;
    }

    /**
     * Pads to two digits for file names: 7 becomes "07", 12 stays "12".
     */
    String toDigitNum(int i){
        return (i<10?"0"+i:""+i);
    }

    @Override
    public void paint(Graphics g){
    	
    	if (kiMode) {
    		g.drawImage(kiImg[kiStimmung],0,0,null);
    		return;
    	}
    	
        // Only indices 0 and 1 are read, one per sexOff.
        int[] drawOffX = new int[]{ 
        		                    -5, 2, 22, 19,0,0,0,0
        		    };
        int[] drawOffY = new int[]{ 1, 2, 26,18,6,6,26,30 };        
        if(userData==null||noData){
            return;
        }
        
        // The low four bits of field 1 pick the clothing image, 0..15; setData does not clamp this
        // value.
        int klSt = userData[1]&15;
        
        // Field 4 with low bits equal to 1 selects set 0. Any other value selects set 1, whose
        // file names carry the "W-" prefix.
        int sexOff = 1;
        if((userData[4]&3)==1) sexOff=0;
            
        // koerper
        g.drawImage(img[sexOff][4][userData[13]],lcOff+drawOffX[0+sexOff],drawOffY[0+sexOff],null);
        g.drawImage(img[sexOff][5][klSt],lcOff+drawOffX[0+sexOff],drawOffY[0+sexOff],null);
                
        if(userData[11]>0)
            g.drawImage(img[sexOff][3][userData[11]],lcOff+drawOffX[0+sexOff],drawOffY[0+sexOff],null);

        if(userData[10]>0){
        	g.drawImage(img[sexOff][2][userData[10]],lcOff+drawOffX[0+sexOff],drawOffY[0+sexOff],null);
        }

        // Hair is skipped when the chosen headwear is flagged as hiding it.
        if((hutHairKiller[sexOff][userData[7]]==0||userData[7]==0)&&userData[9]>0){
            g.drawImage(img[sexOff][1][userData[9]],lcOff+drawOffX[0+sexOff],drawOffY[0+sexOff],null);
        }
        
        if(userData[7]>0)
            g.drawImage(img[sexOff][0][userData[7]],lcOff+drawOffX[0+sexOff],drawOffY[0+sexOff],null);


        // ketten daten holen
        boolean stv    =((userData[1] >>28)&1)==1;
        boolean bauherr=((userData[1] >>29)&1)==1;
        boolean rat    =((userData[1] >>30)&1)==1;
        boolean bgm    =((userData[1] >>31)&1)==1;
        // Only one chain is drawn. Precedence is bit 31, then 28, then 30, then 29.
        if(bgm)
            g.drawImage(ketten[sexOff][2],lcOff+drawOffX[0+sexOff],drawOffY[0+sexOff],null);
        else if(stv)
            g.drawImage(ketten[sexOff][3],lcOff+drawOffX[0+sexOff],drawOffY[0+sexOff],null);
        else if(rat)
            g.drawImage(ketten[sexOff][1],lcOff+drawOffX[0+sexOff],drawOffY[0+sexOff],null);
        else if(bauherr) 
            g.drawImage(ketten[sexOff][0],lcOff+drawOffX[0+sexOff],drawOffY[0+sexOff],null);
                
        if(userData[5]>0){
            // The animal ignores lcOff and the per-sex offsets.
            g.drawImage(tier[userData[5]],0,20,null);
        }
        // orden drawing
        int orden[] = new int[12];
        int ordenAnz=0;
        for(int o=0;o<12;o++){
            // Field 6 packs twelve 2-bit medal levels, kind 0 in the lowest bits. For example,
            // 0b1001 gives kind 0 level 1 and kind 1 level 2.
            orden[o] = (userData[6]>>(o*2))&3;
            if(orden[o]>0) ordenAnz++;
        }

        int v=0;
        for(int i = 0;i<12;i++) {
            if(orden[i]<=0) continue;            
            v++;            
            // Medals stack at the right edge, 25 px apart from y=25. In the 0b1001 example, image
            // 0 is drawn at y 25 and image 4 at y 50.
            g.drawImage(ordenImg[i*3+orden[i]-1],width-16,25*v,null);            
        }
        
        return;
    }

    public void setData(int[] data){
        // The array is kept by reference, and the clamps below write into it. The caller therefore
        // sees the corrected values.
        userData = data;
        int sum=0;
        try{
            for(int i=0;i<data.length;i++)
                sum+=data[i];
            // All-zero data marks the avatar empty and returns before validate.
            if(sum==0) { noData=true; return; }
            noData=false;
            
            
            int sexOff = 1;
            if((data[4]&3)==1) sexOff=0;

            // tiere
            if((data[5]!=0)&&tier[data[5]]==null) {
                // Only indices 1..32 have a userTier entry. This value is not range-checked before
                // use.
                tier[data[5]]=ImageStore.getOneImage("tierSet/"+userTier[data[5]-1]+".png");
            }

            // gueltigkeitstest:
            if(data[7]>amount[sexOff][0]) data[7]=0;
            if(data[9]>amount[sexOff][1]) data[9]=0;
            if(data[10]>amount[sexOff][2]) data[10]=0;
            if(data[11]>amount[sexOff][3]) data[11]=0;
            if(data[7]<0) data[7]=amount[sexOff][0];
            if(data[9]<0) data[9]=amount[sexOff][1];
            if(data[10]<0) data[10]=amount[sexOff][2];
            if(data[11]<0) data[11]=amount[sexOff][3];
            // The body is never empty. Above the count wraps to 1, and zero or below wraps to the
            // count: with count 6, 7 becomes 1 and 0 becomes 6.
            if(data[13]>amount[sexOff][4]) data[13]=1;
            if(data[13]<=0) data[13]=amount[sexOff][4];
            
            int klSt = data[1]&15;
            if(data[7]>0&&img[sexOff][0][data[7]]==null) {                
                // Paths follow "charPics/chars2/COW_" plus an optional "W-", the category, "_" and
                // two digits. For example, set 0 hair 3 gives "COW_Avatar-Haare_03.png".
                img[sexOff][0][data[7]]=ImageStore.getOneImage("charPics/chars2/COW_"+(sexOff==1?"W-":"")+name[0]+"_"+toDigitNum(data[7])+".png");                
            }
            if(data[9]>0&&img[sexOff][1][data[9]]==null) {
                img[sexOff][1][data[9]]=ImageStore.getOneImage("charPics/chars2/COW_"+(sexOff==1?"W-":"")+name[1]+"_"+toDigitNum(data[9])+".png");
            }
            if(data[10]>0&&img[sexOff][2][data[10]]==null) {
                img[sexOff][2][data[10]]=ImageStore.getOneImage("charPics/chars2/COW_"+(sexOff==1?"W-":"")+name[2]+"_"+toDigitNum(data[10])+".png");
            }
            if(data[11]>0&&img[sexOff][3][data[11]]==null) {
                String s = "charPics/chars2/COW_"+(sexOff==1?"W-":"")+name[3]+"_"+toDigitNum(data[11])+".png";
                img[sexOff][3][data[11]]=ImageStore.getOneImage(s);
            }
            if(data[13]>0&&img[sexOff][4][data[13]]==null) {
                img[sexOff][4][data[13]]=ImageStore.getOneImage("charPics/chars2/COW_"+(sexOff==1?"W-":"")+name[4]+"_"+toDigitNum(data[13])+".png");
            }
            if(img[sexOff][5][klSt]==null) {
                img[sexOff][5][klSt]=ImageStore.getOneImage("charPics/chars2/COW_"+(sexOff==1?"W-":"")+name[5]+"_"+toDigitNum(klSt)+".png");
            }

            
            // ketten daten holen
            boolean stv    =((data[1] >>28)&1)==1;
            boolean bauherr=((data[1] >>29)&1)==1;
            boolean rat    =((data[1] >>30)&1)==1;
            boolean bgm    =((data[1] >>31)&1)==1;
            // Unlike the parts above, chain and medal images reload on every call that has the
            // flag or level set.
            if(bauherr)
                ketten[sexOff][0]=ImageStore.getOneImage("charPics/chars2/COW_"+(sexOff==1?"W-":"")+"Avatar-Kette_"+toDigitNum(1)+".png");
            if(rat)
                ketten[sexOff][1]=ImageStore.getOneImage("charPics/chars2/COW_"+(sexOff==1?"W-":"")+"Avatar-Kette_"+toDigitNum(2)+".png");
            if(bgm)
                ketten[sexOff][2]=ImageStore.getOneImage("charPics/chars2/COW_"+(sexOff==1?"W-":"")+"Avatar-Kette_"+toDigitNum(3)+".png");
            if(stv)
                ketten[sexOff][3]=ImageStore.getOneImage("charPics/chars2/COW_"+(sexOff==1?"W-":"")+"Avatar-Kette_"+toDigitNum(4)+".png");                
                        
            // orden gruppieren
           int orden[] = new int[12];
           for(int o=0;o<12;o++){
               orden[o] = (data[6]>>(o*2))&3;      
           }
            // orden daten holen
            for(int i=0;i<12;i++){
                if(orden[i]<=0) continue;
                ordenImg[i*3+orden[i]-1]=ImageStore.getOneImage("orden/"+ordenFile[i*3+orden[i]-1]);
            }
          
        }catch(Exception e){ e.printStackTrace(); }
      this.validate();
    }

}
