/*
 * Shows a dialog with a headline and wrapped text, drawn through a TextRectangle, with paging,
 * optional per-page images, link handling and optional action buttons. Content comes from a folder
 * holding size.txt and text.txt, from string arrays, or from text passed in directly.
 * setupTextTool splits the lines into pages or into one page plus button specs, translates them
 * and sizes the dialog to the laid-out text height. dialogSelect then moves between pages using
 * the stored size groups, and buttonPressed turns a configured button into a Data message sent
 * through master.
 */
package de.daltatra.client.tool;

import de.Data;
import de.daltatra.client.base.Client;
import de.daltatra.client.base.TranslateObject;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.util.BrowserControl;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.TextRectangle;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Tool, das Text auf dem Bildschirm anzeigt
*/
public class TextTool extends DialogTool implements ButtonListener,DialogListener {
    Font headFont=new Font("TimesRoman",Font.BOLD, 18);
    Font descFont=new Font("TimesRoman",Font.PLAIN, 10);
    Font textFont=new Font("TimesRoman",Font.BOLD, 12);
    Image[] top;
    Image[] dia;
    Color sa=new Color(0,0,0,128);
    public TextRectangle tr=new TextRectangle();
    /**
     * -1 means a single page; otherwise it holds the number of pages, which is also the number of
     * four-value groups in si.
     */
    int multiPage=-1;
    int currentPage=0;
    /**
     * Per-page body text and headline, indexed by currentPage; only filled for multi-page content.
     */
    String[] texte;
    String[] hdlns;
    /**
     * Size groups of four values: x, y, width, height. Group n is read from si[4n] to si[4n+3].
     */
    String[] si;
    String nameId;

    TranslateObject language = new TranslateObject(this);
    public String t(String u)
     {return language.t(u);}

    /**
     * Loads size.txt and text.txt from the folder pfad and always translates the content.
     */
    public TextTool(TranslateObject obj,String pfad) {
        super(0,0,0,0);
        String[] si=ImageStore.getTxtFile(pfad+"/size.txt",true);
        String[] txt=ImageStore.getTxtFile(pfad+"/text.txt",true);
        System.out.println("TextTool: "+pfad);
        System.err.println("TextLast: "+si[si.length-1]);
        // Image lines name files relative to the folder, so "img:a.png" with pfad "help" becomes
        // "img:help/a.png".
        for(int i=0;i<txt.length;i++) {
            if(txt[i].startsWith("img:"))
                txt[i]="img:"+pfad+"/"+txt[i].substring(4);
        }
        setupTextTool(obj,txt,si,true);
    }

    public TextTool(String[] txt,String[] si) {
        super(0,0,0,0);
        setupTextTool(language,txt,si,true);
    }

    public TextTool(String[] txt,String[] si,boolean translate) {
        super(0,0,0,0);
        setupTextTool(language,txt,si,translate);
    }

    public void setupTextTool(String[] txt,String[] si,boolean translate) {
        setupTextTool(language,txt,si,translate);
    }
    
    public void setupTextTool(TranslateObject obj,String[] txt,String[] si,boolean translate) { // Konstruiere ein- oder mehrseitige Texte
        // Only the first group sets the initial place; 36 extra pixels are added to its height.
        setPlace(Integer.parseInt(si[0]),Integer.parseInt(si[1]),Integer.parseInt(si[2]),Integer.parseInt(si[3])+36);
        Vector buttonV=new Vector();
        // One image slot per page; the single-page branch only uses top[0].
        top=new Image[si.length/4];
        this.si=si;
        // Page format: any "img:" lines, then a headline line, then body lines up to a "---" line;
        // the next line starts a new page header.
        if(si.length/4>1) {
            multiPage=si.length/4;
            this.texte=new String[multiPage];
            this.hdlns=new String[multiPage];
            boolean hd=true;
            int c=0;
            for(int i=0;i<txt.length;i++) {
                if(hd) {
                    if (txt[i].startsWith("img:")) {
	                     top[c] = ImageStore.getOneImage(txt[i].substring(4));
                    } else {
                        hdlns[c] = txt[i];
                        texte[c]="";
                        hd=false;
                    }
                } else {
                    if(txt[i].equals("---")) {
                        // § is turned into % before translation and every % back into §
                        // afterwards, so translated text keeps § markers.
                        texte[c]=texte[c].replaceAll("§","%");
                        texte[c]=translate?obj.t(texte[c]).replaceAll("%","§"):texte[c].replaceAll("%","§");
                        hdlns[c]=translate?obj.t(hdlns[c]).replaceAll("%","§"):hdlns[c].replaceAll("%","§");
                        c++;
                        hd=true;
                    } else {
                        texte[c]=texte[c]+txt[i];
                    }
                }
            }
            // The last page has no closing "---", so it is finished here after the loop.
            texte[c]=texte[c].replaceAll("§","%");
            texte[c]=translate?obj.t(texte[c]).replaceAll("%","§"):texte[c].replaceAll("%","§");
            hdlns[c]=translate?obj.t(hdlns[c]).replaceAll("%","§"):hdlns[c].replaceAll("%","§");
            if (top[0] != null) tr.setBaseImage(top[0]);
            setText(hdlns[0],texte[0]);
            setDialogListener(this);
        } else {
            String textc="";
            String hdln=null;
            // Single-page format: "img:" lines set the image, the first other line is the
            // headline, and lines starting with "[" are button specs; everything else is joined
            // without separators.
            for(int i=0;i<txt.length;i++) {
                if(txt[i].startsWith("img:"))
                    top[0]=ImageStore.getOneImage(txt[i].substring(4));
                else if(hdln==null)
                    hdln=txt[i];
                else if(txt[i].startsWith("[")) {
                    // Keeps the text between "[" and the last "]", e.g. "[12;Ja;yes;close]"
                    // becomes "12;Ja;yes;close".
                    buttonV.addElement(txt[i].substring(1,txt[i].lastIndexOf(']')));
                } else 
                    textc+=txt[i];
            }
            if (top != null && top.length > 0 && top[0] != null) tr.setBaseImage(top[0]);
            textc = textc.replaceAll("§","%");
            setText(translate?obj.t(hdln):hdln,translate?obj.t(textc).replaceAll("%","§"):textc.replaceAll("%","§"));
        }
        tr.setGraphics(Client.baG);
        // Height is 55 for the header area plus the laid-out text height plus 15, replacing the
        // height set by setPlace.
        setSize(width,55+tr.getHeight()+15);
        if(multiPage>-1) {
            // The first page of multi-page text only offers the centred forward button.
            addTextButton("WEITER",width/2-40);
        }
        Enumeration e=buttonV.elements();
        while(e.hasMoreElements()) {
            String bu=(String)e.nextElement();
            TextButtonTool tb=addTextButton(bu.split(";")[1],0);
            // Maps each created button to its full spec so buttonPressed can find it; the label is
            // the second field.
            table.put(tb,bu);
        }
    }
    Hashtable table=new Hashtable();
    
    /**
     * For a mapped spec "12;Ja;yes;close", it builds a Data of type 12, adds "yes" to its vector,
     * sends it and then closes the dialog. The spec needs four fields. Unmapped buttons go to
     * DialogTool.
     */
    public void buttonPressed(BaseTool bt) {
        String v=(String)table.get(bt);
        if(v!=null) {
            String[] vr=v.split(";");
            Data dat=master.makeData(Integer.parseInt(vr[0]));
            dat.v.addElement(vr[2]);
            master.sendDataObject(dat);
            if(vr[3].equalsIgnoreCase("close"))
                setActive(false);
        } else
            super.buttonPressed(bt);
    }
    
    /**
     * The text area starts at (20,40) and is 40 pixels narrower and shorter than the given size.
     */
    public TextTool(Image[] images, Image baseImg, String headLine, String text, int x, int y, int w, int h) {
        super(x,y,w,h+36);
        dia=images;
        setHeadLine(headLine);
        tr.setRect(new Rectangle(20,40,w-40,h-40));
        if (baseImg!=null) tr.setBaseImage(baseImg);
        tr.setGraphics(Client.baG);
        tr.setTextPercent(text);
        setSize(width,55+tr.getHeight()+30);
    }

    public TextTool(Image[] images, Image baseImg, String text, int x, int y, int w, int h) {
        super(x,y,w,h+36);
        dia=images;
        tr.setRect(new Rectangle(20,40,w-40,h-40));
        if (baseImg!=null) tr.setBaseImage(baseImg);
        tr.setGraphics(Client.baG);
        tr.setTextPercent(text);
        setSize(width,55+tr.getHeight()+30);
    }

    public TextTool(Image[] images, Image baseImg, String[] headLine, String[] text, int x, int y, int w, int h) {
        super(x,y,w,h+36);
        dia=images;
        setHeadLine(headLine[0]);
        tr.setRect(new Rectangle(20,40,w-40,h-40));
        if (baseImg!=null) tr.setBaseImage(baseImg);
        tr.setTextPercent(text[0]);
        tr.setGraphics(Client.baG);
        texte=text;
        hdlns=headLine;
        // Page count is the length of the text array; the heading and text arrays are used in
        // parallel by dialogSelect.
        multiPage=text.length;
        setSize(width,55+tr.getHeight()+15);
        setDialogListener(this);
        if(multiPage>-1) {
            addTextButton("WEITER",width/2-40);
        }
    }

    public void construct(Client ma) {
        super.construct(ma);
    }

    /**
     * Non-null parts are joined, each followed by one space. The images replace the page images,
     * and top[0], or none, becomes the base image.
     */
    public void setText(String head,String[] inf,Image[] im) {
        String text="";
        if (inf!=null) for (int i=0; i<inf.length; i++) if (inf[i]!=null) text=text+inf[i]+" ";
        setText(head,text);
        if(im!=null) {
            top=new Image[im.length];
            for(int i=0;i<im.length;i++)
                top[i]=im[i];
        } else { top=null;  }
        if (top != null && top.length > 0 && top[0] != null) tr.setBaseImage(top[0]);
        else tr.setBaseImage(null);
        setSize(width,55+tr.getHeight()+15);
    }

    public void setText(String head,String[] inf) {
        setText(head,inf,null);
    }
    public void setNameId(String name)
    {
    	nameId = name;
    }
    public String getNameId()
    {
    	return nameId;
    }

    public void setText(String head,String text) {
        setText(head,text,null);
    }

    public void setText(String head,String text,Font font) {
        if (font!=null) tr.setFont(font);
        // The text area uses the current height plus 40, and the dialog is then resized to fit the
        // wrapped text.
        tr.setRect(new Rectangle(20,40,width-40,height+40));
        tr.setGraphics(Client.baG);
        tr.setTextPercent(text);
        setSize(width,55+tr.getHeight()+15);
        if(head.length()>0)
            setHeadLine(head);
    }


    int overTag=-1;
    /**
     * overTag holds the result of tr.mouseOn under the pointer, or -1 outside the text area.
     */
    public boolean mouseMove(int x, int y) {
        int oOver=overTag;
        overTag=-1;
        if(tr.rect.contains(x,y))
            overTag=tr.mouseOn(x,y);
        // Redraws only when the hovered part changes, not on every mouse move.
        if (overTag!=oOver) validate();
        return true;
    }

    public void mouseDown(int x,int y) {
        if(tr.rect.contains(x,y)) {
            String link = tr.mouseLink(x,y);
            if (link!=null) BrowserControl.displayURL(link);
        }
        return;
    }

    /**
     * ENDE closes the dialog; WEITER and ZURÜCK step currentPage by one and rebuild the page and
     * its buttons.
     */
    public void dialogSelect(String choice) {
        if (choice.equals("ENDE"))  setActive(false);
        if (choice.equals("WEITER") || choice.equals("ZURÜCK")) {
            if(choice.equals("ZURÜCK"))
                currentPage--;
            else
                currentPage++;
            // Position and width come from the page's group of four, if there is one; height is
            // taken from the text, not from si.
            if (si!=null) {
                // Page 1 reads x, y and width from si[4], si[5] and si[6].
                x=Integer.parseInt(si[currentPage*4+0]);
                y=Integer.parseInt(si[currentPage*4+1]);
                width=Integer.parseInt(si[currentPage*4+2]);
            }
            setHeadLine(hdlns[currentPage]);
            tr.setRect(new Rectangle(20,40,width-40,height-40));
            if (top!=null && top[currentPage]!=null) tr.setBaseImage(top[currentPage]);
            tr.setTextPercent(texte[currentPage]);
            tr.setGraphics(Client.baG);
		    setSize(width,55+tr.getHeight()+15);
            // The dialog is deactivated while the buttons are replaced and activated again
            // afterwards. The last page gets ENDE and ZURÜCK, the first page a centred WEITER, and
            // middle pages WEITER and ZURÜCK.
            setActive(false);
            if(currentPage>=multiPage-1) {
                removeAllTextButtons();
                addTextButton("ENDE",width/2+5);
                addTextButton("ZURÜCK",width/2-90);
                setActive(true);
            } else {
                removeAllTextButtons();
                if(currentPage==0) {
                    addTextButton("WEITER",width/2-40);
                }
                if (currentPage!=0) {
                    addTextButton("WEITER",width/2+5);
                    addTextButton("ZURÜCK",width/2-90);
                }
                setActive(true);
            }
        }
    }

    public void paint(Graphics g) {
        super.paint(g);
        Font f = g.getFont();
        // Every paint moves the text area to (20,55), below the headline, whatever position
        // setText or dialogSelect gave it.
        tr.rect.x=20;
        tr.rect.y=55;
        tr.setGraphics(g);
        tr.paint();
        g.setFont(f);
    }
}
