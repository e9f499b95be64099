/*
 * Packs each written byte into a 12-bit value and writes two values as three bytes, so output is
 * half again the input size. write12 holds the first value in code12 and on the second emits the
 * word first<<12 | second, low byte first. flush pads a lone pending value with NOCODE, which
 * TwelveBitInputStream skips.
 */
package de.daltatra.tools;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class TwelveBitOutputStream extends OutputStream {
    static final int NOCODE=0b1111_1111_1111;
    static final int NOCODE2=0b1111_1111_1111_1111_1111_1111;
    int code12=NOCODE;
    OutputStream out;
    int byteCount;

    public TwelveBitOutputStream(OutputStream out) {
       this.out=out;
       code12=NOCODE;
    }  
  
    public void write(int b) throws IOException { write12(b); } 
       
    public void write12(int b) throws IOException {

       // Bytes passed through write(byte[]) arrive sign-extended, so -1 becomes 255.
       if(b<0) b=256+b;
       if(code12==NOCODE)
         code12=b;
       else { 
         code12=(code12<<12)|b;

         out.write((byte)code12);
         out.write((byte)(code12>>8));
         out.write((byte)(code12>>16));
         byteCount+=3;
         code12 = NOCODE;
       }
   }

   public void flush() throws IOException {
      // Writing 'a' and then flushing emits the word 0x061FFF as bytes 0xFF, 0x1F, 0x06, which
      // reads back as 97 alone.
      if(code12!=NOCODE) write12(NOCODE);
      out.flush();
      byteCount=0;
  }
  
   public void close() throws IOException {
     flush();
     out.close();
   }

  public static void main(String [] args) {
     try {
       TwelveBitOutputStream out
         =new TwelveBitOutputStream(new BufferedOutputStream(new FileOutputStream("test.dump")));
       (new ObjectOutputStream(out)).writeObject("test");
       System.gc();
       out.write('a');
       out.flush();
       out.write('a');
       out.flush();

       for(int i=0;i<100;i++) {
         String str=i+"Karl\n";
         out.write(str.getBytes());
       }  
       out.flush();
       out.write('a');
       out.write('b');
       out.flush();
       out.close();

     } catch(Exception e) {e.printStackTrace();}

   }
}
