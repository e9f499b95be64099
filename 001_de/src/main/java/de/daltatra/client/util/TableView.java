package de.daltatra.client.util;

import de.daltatra.client.base.Client;
import de.daltatra.client.tool.Tools;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Renders a Vector of String[] rows as a table. A "|" inside a cell splits it into stacked lines,
 * and a "button:" prefix draws an image instead of text. A trailing "[n]" is a hidden sort key and
 * "#" shows the row number. A head starting with "!" hides that column.
 */
public class TableView {
	int resolution=96; // Bildschirmaufloesung, standard 96dpi
	public Color borderCol=null;
    Font tableFont;
    
    int lineHeight=12;
    int baseLine=10;
    int[] width;
    int totalWidth=0;
    public int totalHeight=0;
    int cols=0;
    int rows=0;
    public int offset=0;
    public Vector v;
    boolean calculated=false;
    
    Color[] bg= { new Color(0xEDE3C0), new Color(0xFFF6DB), new Color(0x6B5524)};
    Color textCol= new Color(0x493711);
    Color textColSel= new Color(0xF6F0E2);
    Color rahmenCol=new Color(0x493711);
    int selectedRow=-1;
    public String[] heads;
    public int[] sort;
    boolean[] hide; // Spalte ausgeblendet, wenn ihr Kopf mit ! beginnt
    public TableView(Vector vi, int twidth, int theight) {
		// The real screen resolution replaces the 96 dpi default; calculate scales font metrics by
		// 96/resolution.
		resolution=Toolkit.getDefaultToolkit().getScreenResolution();
        setFont(ImageStore.tableFont);
        v=vi;
        setVector(vi);
        calculated=false;
		totalWidth=twidth;
        totalHeight=theight;
    }
    
    public TableView(Vector vi, int twidth, int theight, String[] hea) {
		resolution=Toolkit.getDefaultToolkit().getScreenResolution();
        setFont(ImageStore.tableFont);
        v=vi;
        setVector(vi);
        calculated=false;
		totalWidth=twidth;
        totalHeight=theight;
        setHeads(hea);
    }
    
    public void setColors(Color colText, Color colBg0, Color colBg1, Color colBgSel) {
        bg[0]=colBg0;
        bg[1]=colBg1;
        bg[2]=colBgSel;
        textCol=colText;
        textColSel=colText;
    }
    
    public void setFont(Font f) {
        tableFont=f;
        calculated=false;
    }
    
    public int getRows(String w) {
        return new StringTokenizer(w, "|").countTokens();
    }
    
    /**
     * Returns the pixel width of the widest "|"-separated line. For "button:" cells it returns the
     * full image width. If measuring fails, the widest width found so far is returned.
     */
    public int getWidth(Graphics g, String w) {
        int hi=0;
		if(w.startsWith("button:")) {
			String img=w.substring(7);
			return ImageStore.getOneImage(img).getWidth();
		}
        StringTokenizer st = new StringTokenizer(w, "|");
        while(st.hasMoreTokens()) {
            try {
                int b=g.getFontMetrics(tableFont).stringWidth(st.nextToken());
	            if( b> hi) {
    	            hi=b;
       	 	    }
			} catch (Exception ex) {
                System.err.println("null?");
                return hi;
            }
        }
        return hi;
    }
    
    public int getTotalHeight() {
		// calculate does nothing while Client.baG is null, so rows can still be 0 here.
		if(!calculated) calculate(Client.baG);
        // Only data rows count, because the header line adds no rows in calculate.
        return rows*lineHeight;
    }
    
    public void drawString(Graphics g, String w, int x, int y, boolean mouseOver) {

		if(w.startsWith("button:")) {
        	 String img=w.substring(7);
        	 BufferedImage bi=ImageStore.getOneImage(img);
        	 y-=bi.getHeight()/2;
        	 x-=bi.getWidth()/2;
        	 // The image holds two stacked states: the upper half is drawn normally and the lower
        	 // half when mouseOver.
        	 g.drawImage(bi, x,y,x+bi.getWidth(), y+bi.getHeight()/2, 0, mouseOver?bi.getHeight()/2:0, bi.getWidth(), mouseOver?bi.getHeight():bi.getHeight()/2, null);
        	 return;
        }
        StringTokenizer st = new StringTokenizer(w, "|");
        int c=0;
        while(st.hasMoreTokens()) {
            String f=st.nextToken();
            // Centering uses the Graphics' current font, so callers must set tableFont first, as
            // paint does.
            int px=x-g.getFontMetrics().stringWidth(f)/2;
            int py=y+lineHeight*c++;
            // Eight copies shifted by one pixel build an outline before the text is drawn on top.
            if(borderCol!=null) {
            	Color co=g.getColor();
            	g.setColor(borderCol);
	            g.drawString(f,px-1,py-1);
    	        g.drawString(f,px-1,py);
		    	g.drawString(f,px-1,py+1);
				g.drawString(f,px+1,py-1);
            	g.drawString(f,px+1,py);
	            g.drawString(f,px+1,py+1);
		    	g.drawString(f,px,py-1);
		    	g.drawString(f,px,py+1);
            	g.setColor(co);
            }
        	g.drawString(f,px,py);
        }
    }
    
    public void calculate(Graphics g) {
        if(g==null)return;
        // Example: a font height of 15 at 120 dpi gives 15*96/120 = 12.
        lineHeight=(g.getFontMetrics(tableFont).getHeight()*96)/resolution;
        baseLine=((g.getFontMetrics(tableFont).getLeading() + g.getFontMetrics(tableFont).getAscent())*96)/resolution;
	    if(v==null) { rows=0; return; }
	    // With no rows and no heads, five columns are assumed; heads always override the count.
	    if(v.size()>0) cols=((String[])v.elementAt(0)).length; else cols=5;
	    if(heads!=null) cols=heads.length;
	    width=new int[cols];
		if(hide==null) hide=new boolean[cols];
	    // hide is rebuilt from heads on every calculate, because setVector clears it.
	    if(heads!=null) {
	    	hide=new boolean[heads.length];
	    	for (int i=0; i<heads.length; i++) {
	    		if(heads[i].startsWith("!")) hide[i]=true;
	    	}
	    }
        for(int j=0; j<cols; j++) {
        	width[j]=0;
        }
        rows=0;
        // i == -1 is the header pass: it widens the columns but adds no rows.
        for(int i=-1; i<v.size(); i++) {
			String[] st;
	    	if(i==-1) {
	    		if(heads==null) continue;
				st=heads;
	    	} else st=(String[])v.elementAt(i);
        	int rowMax=0;
        	for(int j=0; j<st.length && j<cols; j++) {
        		int rom=getRows(st[j]);
        		if(rom>rowMax) rowMax=rom;
        		int lo= getWidth(g,st[j]);
        		if(lo>width[j]) width[j]=lo;
			}
            if(heads!=null && i==-1) { rowMax=0; }
	        rows+=rowMax;
        }
        int sum=0;
        // Each column gets 8 px padding, and hidden columns collapse to 0.
        for(int i=0; i<cols; i++) { width[i]=width[i]+8; if(hide[i]) width[i]=0; sum+=width[i]; }
        // Spare width is spread evenly. Example: totalWidth 300, sum 240 and 4 columns add 15 to
        // each; the integer remainder is dropped.
        if(sum<totalWidth && cols>0) {
	        int dif=(totalWidth-sum)/cols;
    	    for(int i=0; i<cols; i++) { width[i]+=dif; }
        }
       	calculated=true;
    }
    
    public void setTopOffset(int o) {
		// Scrolling applies only when the content is taller than the visible area; offset becomes
		// the negated value.
		if((rows*lineHeight)>totalHeight) {
	       	int diff=totalHeight-rows*lineHeight;
			offset=-o;
		}
	}
    
    public void setSelected(int row) {
        selectedRow=row;
    }

    public int getSelected() {
        return selectedRow;
    }
    
 	/**
 	 * dy is relative to the table top plus offset. A row is as tall as its cell with the most "|"
 	 * lines. Returns -1 below the last row.
 	 */
 	public int clickOn(int dx, int dy) {
 			System.err.println("Tab: "+dx+","+dy);
        	int rcy=offset;
    	    for(int i=0; i<v.size(); i++) {
    	    	int lineHei=1;
            	String[] st=(String[])v.elementAt(i);
        		lineHei=0;
    	        for(int u=0; u<st.length; u++) {
	        	    int nHei=getRows(st[u]);
        	    	if(nHei>lineHei) lineHei=nHei;
            	}
            	if((dy>=rcy) && (dy<rcy+(lineHeight*lineHei))) return i;
            	rcy+=(lineHei*lineHeight);
            }
            return -1;
        }

	/**
	 * Requires heads and sort, both set by setHeads. got becomes the last visible column whose
	 * left edge is left of xp. That column cycles 0, 1, 2, 0, and every other column's sort state
	 * is reset.
	 */
	public void headClick(int xp) {
		int tx=0;
		int got=0;
        for(int j=0; j<cols && j<heads.length; j++) {
	        if(!hide[j]) {
	        	if(xp>tx) { got=j; }
    	    	tx+=width[j];
        	}
        }
        System.err.println("GOT: "+got);
        for(int i=0; i<sort.length; i++) {
        	if(i!=got) sort[i]=0;
        }
        sort[got]=(sort[got]+1) % 3; // 0 unsortiert 1 aufsteigend 2 absteigend
		sortVector(got, sort[got]);
	}

	/**
	 * The last 3 px of each column, the gap left when painting, count as outside any cell.
	 */
	public int getCell(int dx, int dy) {
	    int tx=0;
    	for(int j=0; j<cols; j++) {
	        if(dx>tx && dx<tx+width[j]-3) return j;
        	if(!hide[j]) tx+=width[j];
        }
     	return -1;
    }

    /**
     * Clears hide; calculate restores it from heads once a Graphics is available.
     */
    public void setVector(Vector v) {
		calculated=false;
        this.v=v;
	    if(v!=null && v.size()>0) cols=((String[])v.elementAt(0)).length; else cols=5;
	    if(heads!=null) cols=heads.length;
	    width=new int[cols];
	    hide=new boolean[cols];
		rows=0;
		calculate(Client.baG);
    }
    
    /**
     * mode 0 compares the number in "[...]", mode 1 the cell as a decimal and mode 2 natural text
     * order. upDown 1 is ascending and 2 is descending. Returns 1 when o1 belongs after o2, 0 for
     * equal keys, otherwise -1.
     */
    class SortCmp implements Comparator {
		int mode=0; int upDown=1; int spalte=0;
        public SortCmp(int mo, int u, int s) { mode=mo; upDown=u; spalte=s; }
        
        public int compare(Object o1, Object o2) {
        	String[] sti=(String[])o1;
            String[] stj=(String[])o2;
            switch(mode) {
            case 0:
				long wi=0; long wj=0;
				// The key lies between the first "[" and "]", e.g. "Anna [1520]" gives 1520. A
				// cell without a trailing "]" counts as 0.
				if(sti[spalte].endsWith("]")) wi=Long.parseLong(sti[spalte].substring(sti[spalte].indexOf('[')+1,sti[spalte].indexOf(']')));
	       	 	if(stj[spalte].endsWith("]")) wj=Long.parseLong(stj[spalte].substring(stj[spalte].indexOf('[')+1,stj[spalte].indexOf(']')));
				int t=wi>wj?1:(wi<wj?-1:0);
				if(t==0) return 0;
				if((t<0 && upDown==2) || (t>0 && upDown==1)) return 1;
	       	 	break;
	        case 1:
        		// A comma is read as the decimal point, so "3,5" compares as 3.5.
        		int t1=Double.compare(Double.valueOf(sti[spalte].replaceAll(",", ".")), Double.valueOf(stj[spalte].replaceAll(",", ".")));
        		if(t1==0) return 0;
        		if((t1<0 && upDown==2) || (t1>0 && upDown==1)) return 1;
        		break;
		 	case 2:

        	 	int t2=compareNatural(sti[spalte], stj[spalte], false);
        	 	if(t2==0) return 0;
        	 	if((t2<0 && upDown==2) || (t2>0 && upDown==1)) return 1;
	       	 	break;
	        }
            return -1;
        }
    }

    /**
     * Sorts v in place, so selectedRow and overCell keep their old indices. upDown 0 returns at
     * once and does not restore the earlier order.
     */
    public void sortVector(final int spalte, final int upDown) {
    	if(upDown==0) return;
		boolean numerisch=true; boolean sorter=false; int i;
	    // The scan stops at the first cell that ends with "]" (bracket mode) or is not a number
	    // (text mode). Whichever comes first decides the mode, and an empty table counts as
	    // numeric.
	    for(i=0; i<v.size(); i++) {
			String[] sti=(String[])v.elementAt(i);
			if(sti[spalte].endsWith("]")) { sorter=true; break; }
		    try {
        		Double.valueOf(sti[spalte].replaceAll(",", ".")).doubleValue();
       		} catch(NumberFormatException e) { numerisch=false; break; }
    	}
    	if(sorter) {
			// nach drangehaengter Zahl in []
            Collections.sort(v, new SortCmp(0, upDown, spalte));
		} else if(numerisch) {
	         // nach Zahl
             Collections.sort(v, new SortCmp(1, upDown, spalte));
         } else {
         	// alphabetisch
            Collections.sort(v, new SortCmp(2, upDown, spalte));
        }
    }

	/**
	 * Also sets selectedRow as a side effect. Example: lineHeight 12, offset 0 and y = 72 give
	 * (72-48)/12 = 2.
	 */
	public int getRow(int x, int y) {
        int ly=-1;
        if(x>0 && y>=lineHeight) {
            ly=(y-48-offset)/lineHeight;
            if(rows>ly && ly>=0) { selectedRow=ly; return ly; }
        }
        return -1;
    }

	/**
	 * Resets the sort state and widths, and marks the "!" columns as hidden.
	 */
	public void setHeads(String[] he) {
		heads=he;
		if(heads!=null) {
			hide=new boolean[heads.length];
			sort=new int[heads.length];
			for(int i=0; i<heads.length; i++) {
				if(heads[i].startsWith("!")) hide[i]=true;
			}
			cols=heads.length;
	    	width=new int[cols];
	    	calculated=false;
		}
	}
	
	/**
	 * x is the column and y the row index under the mouse; that cell's button is drawn in its
	 * hover state.
	 */
	public Point overCell=new Point(-1,-1);
	
    public void paint(Graphics g, int x, int y) {
    	Font ba=g.getFont();
        g.setFont(tableFont);
        String t1="Bitte warten...";
        // With no data, only a shadowed waiting message is drawn.
        if(v==null) {
	            int lo=g.getFontMetrics().stringWidth(t1)/2;
                g.setColor(Tools.shadowCol);
        	    g.drawString(t1,x+totalWidth/2-lo+1,y+totalHeight/2-4); 
            	g.setColor(textCol);
	            g.drawString(t1,x+totalWidth/2-lo,y+totalHeight/2-5); 
            g.setClip(null);
            g.setFont(ba);
            return;
        }
        if(!calculated) calculate(g);

        int cl=0;
        int s=0;
        int tx=x;
        if(heads!=null) {
	        for(int j=0; j<cols && j<heads.length; j++) {
    	        if(!hide[j])  {
	       	       	String add="";
        		   	if(sort[j]==1) add=" (A)";
           		   	if(sort[j]==2) add=" (D)";
	       	        int lo=g.getFontMetrics().stringWidth(heads[j]+add)/2;
	            	
            	    g.setColor(textCol);
           	    	if(borderCol!=null) g.setColor(Color.white);
            	    // The header sits 4 px above y, outside the clip set below. (A) and (D) mark
            	    // the ascending or descending sort column.
            	    drawString(g, heads[j]+add, tx+width[j]/2,y-4, false);
    	        	tx+=width[j];
        	    }
        	}
        }
	        
        tx=x;
        g.setClip(x,y,totalWidth,totalHeight);
        int ty=y+offset;
        int rcy=0;
        for(int i=0; i<v.size(); i++) {
        	int lineHei=0;
            String[] st=(String[])v.elementAt(i);
        	for(int u=0; u<st.length; u++) {
	       	    int nHei=getRows(st[u]);
    	    	if(nHei>lineHei) lineHei=nHei;
            }
            // Rows that end above the visible top after scrolling are skipped.
            if((ty+rcy+(lineHeight*lineHei))>y) {
                tx=x;
                // cl only flips for drawn rows, so the two background colours alternate on screen.
                cl=cl^1;
                Color schriftCol=textCol;
                if(i==selectedRow) schriftCol=textColSel;
                for(int j=0; j<cols; j++) {
                	if(i==selectedRow) g.setColor(bg[2]);
                	else g.setColor(bg[cl]);
                    g.fillRect(tx, ty+rcy, (width[j]-3), lineHeight*lineHei);
                    if(st.length>j && st[j]!=null && !hide[j]) {
                        int lo=0;
                		g.setColor(schriftCol);
	                    String rowText=st[j];
	                    // "#" shows the 1-based row number.
	                    if(st[j]!=null && st[j].equals("#")) rowText=""+(i+1); // # zeigt die laufende Zeilennummer
	                    // Drops the "[...]" key and the character before "[", e.g. "Anna [1520]"
	                    // shows "Anna".
	                    if(rowText.endsWith("]")) rowText=rowText.substring(0, rowText.indexOf('[')-1); // angehaengtes [..] ausblenden
                    	if(i==selectedRow) g.setColor(textColSel);
           	        	drawString(g, rowText, tx+width[j]/2-lo+1,ty+rcy+baseLine+1, overCell.x==j && overCell.y==i);
                    } else if(heads!=null && heads[j]!=null && heads[j].equals("!color")) {
            			schriftCol=new Color(Integer.parseInt(st[j]));
        			}
        			if(!hide[j]) tx+=width[j];
                }
            }
            rcy+=(lineHei*lineHeight);
            // Stops once the next row would start below the visible area.
            if(ty+rcy>(y+totalHeight)) break;
        }
        // The column frames are only as tall as the drawn rows, and at most totalHeight.
        int hiT=rcy>totalHeight?totalHeight:rcy;
        tx=x;
        g.setClip(null);
        g.setColor(rahmenCol);
        for(int j=0; j<cols; j++) {
	        if(!hide[j]) {
    	        g.drawRect(tx, y, (width[j]-3), hiT); tx+=width[j];
            }
        }
    }
    
    /**
     * Runs of digits compare by value, so "Tisch 9" sorts before "Tisch 10". Leading zeros only
     * break ties: "007" comes after "7". collator is always null, so letters are compared one by
     * one.
     */
    private static int compareNatural(String s, String t, boolean caseSensitive) {
         int sIndex = 0, tIndex = 0;
         Collator collator = null;
    
         char sChar, tChar;
         boolean sCharIsDigit, tCharIsDigit;
         final int sLength = s.length();
         final int tLength = t.length();
    
         // While neither string has reached the end:
         while (sIndex != sLength || tIndex != tLength) {
             // If s has reached the end, then t is greater:
             if (sIndex == sLength) return -1;
             // If t has reached the end, then s is greater:
             if (tIndex == tLength) return 1;
    
             // Pick a char from each string:
             sChar = s.charAt(sIndex);
             tChar = t.charAt(tIndex);
    
             // Check if either char is a digit:
             sCharIsDigit = Character.isDigit(sChar);
             tCharIsDigit = Character.isDigit(tChar);
    
             // If both chars are a digit, do an exclusively numeric comparison:
             if (sCharIsDigit && tCharIsDigit) {
                 // Ignore (skip) leading zeros, counting how many are skipped:
                 int sLeadingZeroCount = 0;
                 while (sChar == '0') {
                     sLeadingZeroCount++;
                     sIndex++;
                     if (sIndex == sLength) break;
                     sChar = s.charAt(sIndex);
                 }
                 int tLeadingZeroCount = 0;
                 while (tChar == '0') {
                     tLeadingZeroCount++;
                     tIndex++;
                     if (tIndex == tLength) break;
                     tChar = t.charAt(tIndex);
                 }
    
                 // Check whether the number consisted of zeros only:
                 boolean sAllZero = sIndex == sLength || !Character.isDigit(sChar);
                 boolean tAllZero = tIndex == tLength || !Character.isDigit(tChar);
                 if (sAllZero && tAllZero) continue;   // Treat "00" == "000"...
                 if (sAllZero && !tAllZero) return -1; // Treat "000" < "001".
                 if (tAllZero) return 1; // Treat "001" > "000".
    
                 // Compare digit by digit until the numbers end:
                 int diff = 0;
                 // A longer digit run wins; otherwise the first differing digit decides. Example:
                 // "12" against "9" returns 1.
                 for ( ; ; ) {
                     // Record the difference between the first differing digits:
                     if (diff == 0) diff = sChar - tChar;
                     // Increment and record where each string may have ended:
                     sIndex++;
                     tIndex++;
    
                     // And if both have ended, then return the saved diff:
                     if (sIndex == sLength && tIndex == tLength) {
                         // If diff is zero, then return based on the leading zero counts:
                         return diff != 0 ? diff : sLeadingZeroCount - tLeadingZeroCount;
                     }
                     // If s has reached the end:
                     if (sIndex == sLength) {
                         /* If t has another digit, it's greater. Otherwise the
                          * numbers have the same length, thus saved diff:
                          */
                         if (diff == 0) return -1;
                         else return Character.isDigit(t.charAt(tIndex)) ? -1 : diff;
                     }
                     // If t has reached the end:
                     if (tIndex == tLength) {
                         /* If s has another digit, it's greater. Otherwise the
                          * numbers have the same length, thus saved diff:
                          */
                         if (diff == 0) return 1;
                         else return Character.isDigit(s.charAt(sIndex)) ? 1 : diff;
                     }
                     // Read the next char of each:
                     sChar = s.charAt(sIndex);
                     tChar = t.charAt(tIndex);
                     // Check if either char is a digit:
                     sCharIsDigit = Character.isDigit(sChar);
                     tCharIsDigit = Character.isDigit(tChar);
                     // If s' next char is not a digit, then t is greater:
                     if (!sCharIsDigit && tCharIsDigit) return -1;
                     // If s' char is a digit, t's is not, then s greater:
                     if (sCharIsDigit && !tCharIsDigit) return 1;
                     // If neither char is a digit, both numbers ended with the same length:
                     if (!sCharIsDigit && !tCharIsDigit) {
                         if (diff != 0) return diff;
                         break;
                     }
                     // (Else both are digits, thus continue.)
                 }
             }
             // Otherwise, if a collator is given...
             else if (collator != null) {
                 // ...then use the collator for the next "word":
                 // Set start index for each word:
                 int aw = sIndex, bw = tIndex;
                 // Find end index for each word:
                 while (++sIndex < sLength && !Character.isDigit(s.charAt(sIndex)));
                 while (++tIndex < tLength && !Character.isDigit(t.charAt(tIndex)));
                 // Get each complete word:
                 String as = s.substring(aw, sIndex);
                 String bs = t.substring(bw, tIndex);
                 // Compare words with the collator:
                 int subwordResult = collator.compare(as, bs);
                 // If the subwords are different, return the result:
                 if (subwordResult != 0) return subwordResult;
             }
             // Else compare the letters directly:
             else {
                 do {
                     if (sChar != tChar) {
                         // Check for exactly equality of the letter values:
                         if (caseSensitive) return sChar - tChar;
                         // If the caller wants a case-insensitive comparison ("a" == "A"):
                         else {
                             // Convert each to upper case:
                             sChar = Character.toUpperCase(sChar);
                             tChar = Character.toUpperCase(tChar);
                             // If they are still unequal, then convert to lower case:
                             if (sChar != tChar) {
                                 // Convert each to lower case and return the difference:
                                 sChar = Character.toLowerCase(sChar);
                                 tChar = Character.toLowerCase(tChar);
                                 if (sChar != tChar) return sChar - tChar;
                             }
                         }
                     }
    
                     // Read to the next pair of chars:
                     sIndex++;
                     tIndex++;
                     
                     // If they both also have ended... return they're equal.
                     if (sIndex == sLength && tIndex == tLength) return 0;
                     // If s has reached the end, then t is greater.
                     else if (sIndex == sLength) return -1;
                     // If t has reached the end, then s is greater.
                     else if (tIndex == tLength) return 1;
    
                     // Read the next chars and determine if they are digits.
                     sChar = s.charAt(sIndex); tChar = t.charAt(tIndex);
                     sCharIsDigit = Character.isDigit(sChar);
                     tCharIsDigit = Character.isDigit(tChar);
                 } while (!sCharIsDigit && !tCharIsDigit);
             }
        } // Bottom while (neither string has reached the end).
        // If this point is ever reached, the strings are equal:
        return 0;
    } // compareNatural
 /**
  * Height of the content, capped at the visible totalHeight.
  */
 public int getDrawnSize() {
	if(!calculated) calculate(Client.baG);
 	return (rows*lineHeight)>totalHeight?totalHeight:(rows*lineHeight);
 }
    
}
