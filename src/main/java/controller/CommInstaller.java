/*
 * Copies two native comm libraries and a javax.comm.properties file from classpath resources into
 * the running JVM's folders. installCommApi picks the library folder from java.library.path (the
 * entry containing java.home, otherwise the user's pick in a dialog), then copies each resource
 * through copyFile and reports each step through the model's log. The File overload of copyFile
 * opens a stream and hands it to the stream overload, which writes the destination and closes both
 * streams.
 */
package controller;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class CommInstaller {
	private Model model;
	
	public CommInstaller(Model model){
		this.model = model;
	}
	
	public void installCommApi(JFrame frame){
		String sep = System.getProperty("file.separator");
		
		// auswählen was denn kopiert werden soll
        String jhome = System.getProperty("java.home");
        String libfolder = System.getProperty("java.library.path");
        String jlibpath = null;
        // Entries are split on ';', the Windows path separator.
        String[] folder = libfolder.split(";");
        // There is no break, so the last matching entry wins: with "C:\jre\bin;C:\x;C:\jre\lib"
        // and java.home "C:\jre", jlibpath becomes "C:\jre\lib".
        for(int i = 0; i < folder.length; i++){
        	if(folder[i].indexOf(jhome) != -1)
        		jlibpath = folder[i];
        }
        
        if(jlibpath == null){
	        // The dialog offers the path entries as choices and returns null on cancel, which the
	        // check below treats as an abort.
	        jlibpath = (String)JOptionPane.showInputDialog(frame,
	        						"",
	        						"Select Library-Folder to install",
	                              	JOptionPane.PLAIN_MESSAGE,
	                              	null, folder, "");
	
	        if (jlibpath == null || jlibpath.length() <= 0) {
	        	jlibpath = null;
	            model.log("Installation aborted.");
	            return;
	        }
        }
        // The properties file goes to java.home/lib rather than to the chosen library folder.
        String propfolder = jhome + sep + "lib";
        
        // These names resolve relative to the class's package, i.e. under controller/lib/.
        URL serialdll = this.getClass().getResource("lib/rxtxSerial.dll");
        URL paralleldll = this.getClass().getResource("lib/rxtxParallel.dll");
        URL propfile = this.getClass().getResource("lib/javax.comm.properties");
        // The first IOException stops the remaining copies, but files already copied stay in
        // place.
        try {
        	model.log("Copying rxtxSerial.dll to "+jlibpath);
	        copyFile(serialdll.openStream(),
                    new File(jlibpath + sep + "rxtxSerial.dll"), 1024);
	        model.log("Copying rxtxParallel.dll to "+jlibpath);
	        copyFile(paralleldll.openStream(),
	        			new File(jlibpath + sep + "rxtxParallel.dll"), 1024);
		    model.log("Copying javax.comm.properties to "+propfolder);
	        copyFile(propfile.openStream(),
	        			new File(propfolder + sep + "javax.comm.properties"), 1024);
        }catch (IOException e) {
        	model.log(e.getMessage());
        	return;
        }
        model.log("Comm-API has been successfully installed.");
	}
	
	//Kopierfunktion Anfang
    /**
     * Copies a file.
     * @param src the source file
     * @param dest the destination file
     * @param bufSize the buffer size in bytes
     */

    public void copyFile(File src, File dest, int bufSize) throws IOException {

        InputStream in = null;

        try {
            in = new FileInputStream(src);
            copyFile(in, dest, bufSize);
        } finally {
            if (in != null) {
                in.close();
            }
        }

    }
    /**
     * Copies an input stream.
     * @param in the input stream
     * @param dest the destination file
     * @param bufSize the buffer size in bytes
     */

    public void copyFile(InputStream in, File dest, int bufSize) throws IOException {

        byte[] buffer = new byte[bufSize]; // make the buffer fit the arguments
        int read = 0;
        OutputStream out = null;

        try {
            out = new FileOutputStream(dest);

            // The last read may fill only part of the buffer, so only read bytes are written: a
            // 2500-byte file with a 1024-byte buffer writes 1024, 1024 and then 452.
            for (;;) {

                read = in.read(buffer); // read the file to the buffer

                if (read == -1) { // end of file
                    break;
                } else { // write the buffer
                    out.write(buffer, 0, read);
                }

            }

        } finally {
            if (in != null) {
                // The nested finally still closes out even if closing in throws.
                try {
                    in.close();
                } finally {
                    if (out != null) {
                        out.close();
                    }
                }
            }
        }
    }
    //Kopierfunktion Ende
}
