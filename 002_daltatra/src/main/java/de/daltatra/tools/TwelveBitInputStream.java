/*
 * Unpacks the format written by TwelveBitOutputStream. Each three bytes, lowest first, form a
 * 24-bit word of two 12-bit values, returned high half first, and NOCODE values are skipped as
 * padding. A -1 from the first byte of a group makes code -1 and ends the stream.
 */
package de.daltatra.tools;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

public class TwelveBitInputStream extends InputStream {
    static final int NOCODE=0b1111_1111_1111;
    static final int NOCODE2=0b1111_1111_1111_1111_1111_1111;
    int code=NOCODE2;
    InputStream in;

    public TwelveBitInputStream(InputStream in) {
       this.in=in;
       code=NOCODE2;
    }

    public int read() throws IOException {
       int rc=NOCODE;
       while(rc==NOCODE) {
         if(code==NOCODE2) {
           int b1=in.read();
           int b2=in.read();
           int b3=in.read();

           code=b1|(b2<<8)|(b3<<16);

           if(code==-1) {
             return -1;
              }
         }
         rc=(code>>12)&(NOCODE);
         // Moving the second value up and filling with ones leaves code equal to NOCODE2 once that
         // value is taken, which forces a new three-byte read.
         code=(code<<12)|NOCODE;
         code=code&NOCODE2;
      }

      return rc;
   }
  
   public static void main(String [] args) {
      try {
        TwelveBitInputStream in=new TwelveBitInputStream(new BufferedInputStream(new FileInputStream("test.dump")));
        String str=(String)(new ObjectInputStream(in)).readObject();
        System.gc();
        int c;
        while((c=in.read())!=-1)
          System.out.write((char)c);
        System.out.flush();
      } catch(Exception e) {e.printStackTrace();}

   }
}
