/*
 * Packs resources and compiled classes into zip archives whose entry bytes are scrambled with a
 * rolling XOR, or with the argument "delete" removes the listed resources and most compiled base
 * classes instead. writeZip walks bin/de through appendDir and stores every file found except
 * Packer.class, and generate stores the fixed resource list read from the Client folder chosen by
 * nation. Both use the same key sequence, restarted for each entry, so an entry is restored by
 * repeating the XOR from its first byte. The static nation field must be set from the arguments
 * before either archive is written.
 */
package de.daltatra.client.base;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Packer {
	/**
	 * Paths relative to the Client folder; generate uses each one both as the source path and as
	 * the zip entry name, so the archive mirrors the folder layout. A listed file that is absent
	 * makes FileInputStream throw, which ends generate with only the entries written before it.
	 */
	static String[] filenames= { "kiStuff/Main.txt",
		"kiStuff/Chooser.txt",
		"kiStuff/MenuOptions.txt",
		"kiStuff/MenuSpielen.txt",
		"kiStuff/MenuTutorial.txt",
		"kiStuff/MenuSpielerWahl.txt",
		"kiStuff/MenuSpielErstellen.txt",
		"kiStuff/MenuStorysequenz.txt",
		"kiStuff/MenuKampagneAuswahl.txt",
		"kiStuff/MenuKampagnenUebersicht.txt",
		"kiStuff/MenuRangliste.txt",
		"kiStuff/Inputer.Credits.txt",

		"kiStuff/script/kampagne.txt",

		"kiStuff/script/szenarien.txt",
		"kiStuff/script/basisspiel.txt",
		"kiStuff/script/surspiel.txt",

		"kiStuff/script/kampagne1/script.txt",
		"kiStuff/script/kampagne1/szenario1.txt",
		"kiStuff/script/kampagne1/szenario2.txt",
		"kiStuff/script/kampagne1/szenario3.txt",
		"kiStuff/script/kampagne1/szenario4.txt",
		"kiStuff/script/kampagne1/szenario5.txt",
		"kiStuff/script/kampagne1/szenario6.txt",
		"kiStuff/script/kampagne1/szenario7.txt",
		"kiStuff/script/kampagne1/szenario8.txt",
		"kiStuff/script/kampagne1/szenario9.txt",
		"kiStuff/script/kampagne1/szenario10.txt",
		"kiStuff/script/kampagne1/szenario11.txt",
		"kiStuff/script/kampagne1/szenario12.txt",
		"kiStuff/script/kampagne1/szenario13.txt",
		"kiStuff/script/kampagne1/szenario14.txt",
		"kiStuff/script/kampagne1/szenario15.txt",
		"kiStuff/script/kampagne1/szenario16.txt",
		"kiStuff/script/kampagne1/szenario17.txt",
		"kiStuff/script/kampagne1/szenario18.txt",
		"kiStuff/script/kampagne1/szenario19.txt",
		"kiStuff/script/kampagne1/szenario20.txt",

		"kiStuff/script/kampagne2/script.txt",
		"kiStuff/script/kampagne2/szenario1.txt",
		"kiStuff/script/kampagne2/szenario2.txt",
		"kiStuff/script/kampagne2/szenario3.txt",
		"kiStuff/script/kampagne2/szenario4.txt",
		"kiStuff/script/kampagne2/szenario5.txt",
		"kiStuff/script/kampagne2/szenario6.txt",
		"kiStuff/script/kampagne2/szenario7.txt",
		"kiStuff/script/kampagne2/szenario8.txt",
		"kiStuff/script/kampagne2/szenario9.txt",
		"kiStuff/script/kampagne2/szenario10.txt",
		"kiStuff/script/kampagne2/szenario11.txt",
		"kiStuff/script/kampagne2/szenario12.txt",
		"kiStuff/script/kampagne2/szenario13.txt",
		"kiStuff/script/kampagne2/szenario14.txt",
		"kiStuff/script/kampagne2/szenario15.txt",
		"kiStuff/script/kampagne2/szenario16.txt",
		"kiStuff/script/kampagne2/szenario17.txt",
		"kiStuff/script/kampagne2/szenario18.txt",
		"kiStuff/script/kampagne2/szenario19.txt",
		"kiStuff/script/kampagne2/szenario20.txt",

		"kiStuff/script/kampagne3/script.txt",
		"kiStuff/script/kampagne3/szenario1.txt",
		"kiStuff/script/kampagne3/szenario2.txt",
		"kiStuff/script/kampagne3/szenario3.txt",
		"kiStuff/script/kampagne3/szenario4.txt",
		"kiStuff/script/kampagne3/szenario5.txt",
		"kiStuff/script/kampagne3/szenario6.txt",
		"kiStuff/script/kampagne3/szenario7.txt",
		"kiStuff/script/kampagne3/szenario8.txt",
		"kiStuff/script/kampagne3/szenario9.txt",
		"kiStuff/script/kampagne3/szenario10.txt",
		"kiStuff/script/kampagne3/szenario11.txt",
		"kiStuff/script/kampagne3/szenario12.txt",
		"kiStuff/script/kampagne3/szenario13.txt",
		"kiStuff/script/kampagne3/szenario14.txt",
		"kiStuff/script/kampagne3/szenario15.txt",
		"kiStuff/script/kampagne3/szenario16.txt",
		"kiStuff/script/kampagne3/szenario17.txt",
		"kiStuff/script/kampagne3/szenario18.txt",
		"kiStuff/script/kampagne3/szenario19.txt",
		"kiStuff/script/kampagne3/szenario20.txt",

		"KI/surtables.txt",
		"KI/tables.txt",
		"KI/szenarios.txt",

		"KI/Chars/0-Candamir.txt",
		"KI/Chars/1-Jean.txt",
		"KI/Chars/2-Hildergard.txt",
		"KI/Chars/3-Vincent.txt",
		"KI/Chars/4-Siegfried.txt",
		"KI/Chars/5-Marianne.txt",
		"KI/Chars/6-William.txt",
		"KI/Chars/7-Louis.txt",
		
		"KI/Prefs/CandamirPref.txt",
		"KI/Prefs/JeanPref.txt",
		"KI/Prefs/HildegardPref.txt",
		"KI/Prefs/VincentPref.txt",
		"KI/Prefs/SiegfriedPref.txt",
		"KI/Prefs/MariannePref.txt",
		"KI/Prefs/WilliamPref.txt",
		"KI/Prefs/LouisPref.txt",
		
		"KI/SuRPrefs/CandamirPref.txt",
		"KI/SuRPrefs/JeanPref.txt",
		"KI/SuRPrefs/HildegardPref.txt",
		"KI/SuRPrefs/VincentPref.txt",
		"KI/SuRPrefs/SiegfriedPref.txt",
		"KI/SuRPrefs/MariannePref.txt",
		"KI/SuRPrefs/WilliamPref.txt",
		"KI/SuRPrefs/LouisPref.txt",
		
		"KI/Texts/CandamirTexte_2.csv",
		"KI/Texts/JeanTexte_2.csv",
		"KI/Texts/HildegardTexte_2.csv",
		"KI/Texts/VincentTexte_2.csv",
		"KI/Texts/SiegfriedTexte_2.csv",
		"KI/Texts/MarianneTexte_2.csv",
		"KI/Texts/WilliamTexte_2.csv",
		"KI/Texts/LouisTexte_2.csv"
		
		}; 

	/**
	 * Suffix appended to "Client" to form the source folder; with no suffix argument the folder is
	 * plain "Client/".
	 */
	public static String nation="";
	
	public static void main(String[] args)
	{
		if(args.length>1)
			nation=args[1];
		if(args.length > 0&& args[0].equals("delete"))
		{
			for(int i=0;i<filenames.length;i++)
			{
				new File("Client"+nation+"/"+filenames[i]).delete();
			}
			// list() returns null when the directory is absent, so
			// bin/de/daltatra/client/base must exist here.
			String[] files = new File("bin/de/daltatra/client/base").list();
			for(int i=0;i<files.length;i++)
			{
				System.err.println("Deleting: "+files[i]);
				// Files beginning with KiS, A, B, "C." or "C$" are kept, e.g. C.class and
				// C$1.class survive while Client.class is deleted, because "Cl" matches neither C
				// prefix; the message above is printed for kept files as well.
				if(files[i].startsWith("KiS") || files[i].startsWith("A") || files[i].startsWith("B") || files[i].startsWith("C.")  || files[i].startsWith("C$")) 
					continue;
				new File("bin/de/daltatra/client/base/"+files[i]).delete();
			}
			// AppLoader.class starts with A, so the loop kept it; it is removed here explicitly.
			new File("bin/de/daltatra/client/base/AppLoader.class").delete();
			// Delete mode ends here and never writes archives.
			return;
		}
		if(args.length>0)
			nation=args[0];
		// Both archives are written to the working directory, replacing any existing files of the
		// same name.
		writeZip();
		generate();
	}
	/**
	 * Writes basis.zip with one entry per listed resource; an IOException prints its trace and
	 * leaves the archive holding only the entries finished so far, since the finally blocks still
	 * close both streams.
	 */
	public static void generate()
	{
        byte[] buf = new byte[1024];
        try {
                String outFilename = "basis.zip";
                ZipOutputStream out = new ZipOutputStream(new 
                  FileOutputStream(outFilename));
                try {

                // Compress the files
                for (int i=0; i<filenames.length; i++) {
                        FileInputStream in = new FileInputStream("Client"+nation+"/"+filenames[i]);
                        try {
                        // Add ZIP entry to output stream.
                        out.putNextEntry(new ZipEntry(filenames[i]));
                        // Transfer bytes from the file to the ZIP file
                        int len;int key=238;
                        // read returns -1 at end of file; key is not reset between reads, so
                        // splitting a file into 1024-byte chunks does not change the output.
                        while ((len = in.read(buf)) > 0) {
                        	for(int k=0;k<len;k++)
							{
								// The key runs 238+3n modulo 256 over the entry's bytes: the first
								// byte is XORed with 241, the second with 244, and 253 wraps to 0
								// on the next step.
								key+=3;key&=255;
								buf[k]^=key;
							}
                          out.write(buf, 0, len);
                        }
                        // Complete the entry
                        out.closeEntry();
                        } finally {
                        in.close();
                        }
                }
                // Complete the ZIP file
                } finally {
                out.close();
                }
        } catch (IOException e) {e.printStackTrace();}
	}
	
	/**
	 * Recursively adds every file under bin/<path> as a path relative to bin with "/" separators,
	 * ready to be used as a zip entry name; a file named Packer.class is skipped in any directory.
	 * list() gives no defined order, so entry order can differ between runs.
	 */
	public static void appendDir(Vector paths,String path){
		String[] files = new File("bin/"+path).list();
		for(int i=0;i<files.length;i++)
		{
			if(files[i].equals("Packer.class"))
				continue;
			if(new File("bin/"+path+"/"+files[i]).isDirectory())
			{
				appendDir(paths,path+"/"+files[i]);
			} else {
				paths.addElement(path+"/"+files[i]);
			}
		}
		
	}
	/**
	 * Writes the archive "code" (no extension) from the files appendDir finds under bin/de, using
	 * the same per-entry XOR as generate.
	 */
	public static void writeZip()
	{
		Vector v =new Vector();
		appendDir(v,"de");
		// This local array shadows the static resource list, so only the class files found on disk
		// are packed here.
		String[] filenames=new String[v.size()];v.copyInto(filenames);
        byte[] buf = new byte[1024];
        try {
                String outFilename = "code";
                ZipOutputStream out = new ZipOutputStream(new 
                  FileOutputStream(outFilename));
                try {

                // Compress the files
                for (int i=0; i<filenames.length; i++) {
                        FileInputStream in = new FileInputStream("bin/"+filenames[i]);
                        try {
                        out.putNextEntry(new ZipEntry(filenames[i]));
                        int len;int key=238;
                        while ((len = in.read(buf)) > 0) {
                        	for(int k=0;k<len;k++)
							{
								key+=3;key&=255;
								buf[k]^=key;
							}
                          out.write(buf, 0, len);
                        }
                        out.closeEntry();
                        } finally {
                        in.close();
                        }
                }
                } finally {
                out.close();
                }
        } catch (IOException e) {e.printStackTrace();}
	}
}
