/*
 * Runs a dice game dialog. The player picks up to three different faces and one resource they hold
 * as the stake. Clicking the dice area then sends the packed choice through master as message 993.
 * checkGewinn turns the chosen faces into a payout count, and checkWuerfeln allows a roll only
 * when that payout fits lagerFrei, plays remain, no result is pending and a stake is set.
 * setResult clears the stake, so each roll needs a new one.
 */
package de.daltatra.client.tool;

import de.Data;
import de.daltatra.client.base.Client;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

public class CasinoTool extends DialogTool implements ButtonListener {

	 

  int cor[] = { 69, 36, 7, 74, 123, 79, 25, 142,103, 142 };
  /**
   * Payout indexed by the number of nonzero faces: none gives -1 (not playable), one face 5, two
   * faces 2, three faces 1.
   */
  int gew[] = { -1, 5, 2, 1 };
  
  public int lagerFrei=0;
  public int spielStatus=0;
  public int spielBenutzt=0;
  String statusStr = t("Herzlich Willkommen im Badhaus.");
  
  Font headFont = new Font("TimesRoman", Font.BOLD, 24);
  Font descFont = new Font("TimesRoman", Font.PLAIN, 10);
  // graphics
  Image[] roh, dia, casImg;

  Color sa = new Color(0, 0, 0, 128);
  boolean[] selected = new boolean[6];
  int[] auswahl = new int[3];
  int[] toBuy;
  int anzAuswahl = 0;
  int rohYPos = 150;

  /**
   * Index 0–4 of the staked resource, or -1 while none is chosen.
   */
  int give=-1;
  int result=0;
  boolean noBut = true;
  /**
   * The three chosen faces, each 0 (unused) to 6; mouseDown keeps the nonzero entries distinct.
   */
  int[] drei = new int[3];

  public CasinoTool(int x, int y) {
    super(x, y, 465, 296);
    String[] trad = { "tradeBack.gif", "rohHolzM.gif", 
                      "rohLehmM.gif","rohWolleM.gif", "rohGetreideM.gif", 
                      "rohErzM.gif", "rohHolzG.gif", "rohLehmG.gif", 
                      "rohWolleG.gif", "rohGetreideG.gif", "rohErzG.gif", 
                      "rohJokerG.gif" };
    this.roh = ImageStore.readImageSet("trade", "cityStuff/", trad);

    setHeadLine("Badhaus Glück", true);
  }

  public void construct(Client ma) {
    super.construct(ma);
    String[] casS = { "casino.jpg", "dice.jpg", "kl0.png",
                      "kl1.png", "kl2.png", "kl3.png", "kl4.png",
                      "kl5.png", "kl6.png","kl0.png", "kl1.png",
                      "kl2.png", "kl3.png", "kl4.png", "kl5.png",
                      "kl6.png", "einsatz.png" };
    // casImg is loaded here rather than in the constructor, so paint needs construct to have run
    // first. Index 2 marks a roll as ready, 2+result shows the result, 9–15 show faces 0–6 and 16
    // the stake prompt.
    this.casImg = ImageStore.readImageSet("casinoTool", "casinoPics/", casS);
    // Starts with one face chosen, since all zeros would give gew[0] = -1 and block play.
    drei[0] = 1;
  }

  public void setActive(boolean f) {

    super.setActive(f);
  }

  public void setRohstoffe(int[] bd) {
    toBuy = bd;
  }
  public void setResult(int res) {
    result = res;
    // Clearing the stake makes checkWuerfeln refuse until a resource is picked again.
    give=-1;
    removeAllTextButtons();
    noBut = true;

  }
  public void setupStatus() {
    String str=t("Herzlich Willkommen im Badhaus");
    if (spielStatus == 1)
      str=t("Gratulation zu Ihren Sieg");
    if (spielStatus == 2)
      str=t("Leider haben Sie verloren");
    if ((spielBenutzt > 0)&&(spielStatus>0))
      str+=t(", wollen Sie es nocheinmal versuchen?");
    if ((spielBenutzt <= 0)&&(spielStatus==0)){
      str+=t(", Sie dürfen nur 5 mal am Tag spielen.");
    }
    statusStr=str ;
      
  }
  
  public int getGamble(){
    int ret=0;
    int c=0;
    for (int i=0;i<3;i++){
      // Each face takes three bits at offset 3*i, which fits 0–6; e.g. {1,2,0} packs to 1 | 2<<3 =
      // 17.
      ret|=drei[i]<<i*3;
    }
    // The stake goes in bits 16 and up; with none chosen, 7 is written there (0x70000), outside
    // the 0–4 range.
    if (give>-1)
      ret|=give<<16;
    else
      ret|=0x70000;
    return ret;
  }
  public boolean checkWuerfeln(){
    if (spielBenutzt<=0) return false;
    int cg=checkGewinn();
    // The payout must be valid and fit in free storage; e.g. one face pays 5, so lagerFrei must be
    // at least 5.
    if ((cg!=-1) &&(cg<=lagerFrei)){
      if (result!=0) return false;
      if (give==-1) return false;
      return true;
    }
    return false;
  }
  public int checkGewinn(){
    for (int i=0;i<2;i++)
      for (int j=i+1;j<3;j++){
        // Two equal nonzero faces make the choice invalid.
        if ((drei[i]!=0) && (drei[i]==drei[j])) return -1;
      }
    int c=0;
    for (int i=0;i<3;i++){
      if (drei[i]!=0) c++;
    }
    return gew[c];
  }
  public void mouseDown(int mx, int my) {
     
    int ox = 12, oy = 45, center = 20;
     int sels = 0;
    // A click inside the dice area sends only when checkWuerfeln passes.
    if (mx > ox+40 && my > oy+57 && mx<ox+173 && my<oy+166 && checkWuerfeln()) {
      System.out.println("Sending casino dingsel");
      Data dat = master.makeData(993);
      dat.v.addElement(new Integer(getGamble()));
      master.sendDataObject(dat);
    }
    for (int i = 0; i < 3; i++) {
      if ((mx> ox + 249+52*i) && (my > oy + 126) && (my< oy + 126+50) && (mx < ox + 249 + 52 * i + 50)) {
        // Steps this die 1..6 and then back to 0, skipping any value that checkGewinn rejects;
        // e.g. with {1,2,0}, clicking die 2 goes 1 (duplicate), 2 (duplicate), 3.
        do{
        drei[i]++;
        if (drei[i] > 6)
          drei[i] = 0;
        }while(checkGewinn()==-1);
      }
    }
    for (int i=0;i<5;i++){
      if ((mx> ox + 202+i*40) && (mx< ox + 202+40+i*40) && (my > oy + 182) && (my< oy + 182+40)){
        // Only a resource held at least once can be staked, and toBuy needs five entries. Picking
        // one clears the old result so a new roll is allowed.
        if (toBuy[i]>=1){
           give=i;
           result=0;
        }
      }
    }
    
    validate();
  }
  public void drawBString(Graphics g,String t,int x,int y){
    g.setColor(Color.black);
    // Eight black copies offset by one pixel form an outline around the white text.
    g.drawString(t,x-1,y-1);
    g.drawString(t,x-1,y);
    g.drawString(t,x-1,y+1);
    g.drawString(t,x+1,y-1);
    g.drawString(t,x+1,y);
    g.drawString(t,x+1,y+1);
    g.drawString(t,x,y-1);
    g.drawString(t,x,y+1);
    g.setColor(Color.white);
    g.drawString(t,x,y);
  }
  

  public void paint(Graphics g) {
    int center = 10 + (width-20) / 2;
    int ox = 12, oy = 45;

    g.drawImage(casImg[0], ox, oy, null);

    super.paint(g);

    String statusStr2="";
    if (spielBenutzt>0)
      statusStr2=t("Sie dürfen heute das Badhaus noch §1x benutzen°"+spielBenutzt);
    else
      statusStr2=t("Das Badhaus darf nur 5 mal pro Tag benutzt werden.");
    g.setFont(descFont);
    g.setColor(Tools.shadowCol); 
    // The shadow is drawn one pixel down-right first, then the black text over it, both centered
    // on ox + 220.
    g.drawString(statusStr2, ox + 220 - g.getFontMetrics().stringWidth(statusStr2) /2 + 1, oy + 20 + 1);
    g.drawString(statusStr, ox + 220 - g.getFontMetrics().stringWidth(statusStr) /2 + 1, oy + 10 + 1);

    g.setColor(Color.black); 
    g.drawString(statusStr2, ox + 220 - g.getFontMetrics().stringWidth(statusStr2) /2 , oy + 20 );
    g.drawString(statusStr, ox + 220 - g.getFontMetrics().stringWidth(statusStr) /2 , oy + 10 );
    g.setFont(headFont);
    g.setColor(Color.black);

    this.drawBString(g, "" + lagerFrei, ox + 275, oy + 75);
    if (checkWuerfeln()){
      g.drawImage(casImg[2], ox + 76, oy + 76, null);
    }
    if (result>0){
      g.drawImage(casImg[2+result], ox + 76, oy + 76, null);
    }

    for (int i = 0; i < 3; i++) {
      // 9 + face maps 0–6 onto the second kl0–kl6 image set.
      g.drawImage(casImg[9+drei[i]], ox + 249 + 52 * i, oy + 126, null);
    }
    if (toBuy!=null){
      center -= 120;
      for (int i=0;i<5;i++){
         for (int j=0;j<toBuy[i];j++){
            // Each held unit is drawn 2px further down-right, stacking the icons.
            g.drawImage(roh[6+i],ox+202+i*40+j*2,oy+182+j*2,null);
         }
      }
    }
    if (give>-1){
      int u = checkGewinn();
      if (u!=-1){
        // Draws u stake icons diagonally, shifted back by 3px per icon to keep the stack in place;
        // e.g. u = 5 gives sub = 15.
        int sub=u*3;
        for (int i=0;i<u;i++){
           g.drawImage(roh[6+give],ox+385+i*6-sub-20,oy+38+i*6-20,null);
        }
      }
    }
    else {
      // No stake chosen yet: show the stake prompt.
      g.drawImage(casImg[16],ox+350,oy+28,null);
    }

  }
  
}
