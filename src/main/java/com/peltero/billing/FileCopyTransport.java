/*
 * Copies a file byte for byte into a fixed target directory, optionally under a relative
 * subdirectory, and keeps the file's own name. Each call creates any missing parent directories,
 * and an existing file with that name is overwritten.
 */
package com.peltero.billing;

import com.peltero.central.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCopyTransport {

    private File targetDir;

    public FileCopyTransport(File targetDir) {
        this.targetDir = targetDir;

    }


    public void sendFile(File file) throws IOException {
        sendFile(file, null);
    }


    /**
     * Reads in 4 KB chunks until read reports end of file, and the finally block closes whichever
     * streams were opened, even when the copy fails.
     */
    public void sendFile(File file, File subDir) throws IOException {
        

        FileOutputStream out = null;
        FileInputStream in = null;

        try{

            File targFile;

            if (null != subDir)
            {       
                // subDir is taken as a path relative to targetDir; e.g. subDir "Michigan" and file
                // batch_7.txt give targetDir/Michigan/batch_7.txt.
                targFile = new File(targetDir, subDir.getPath()+ File.separator + file.getName());
            }
            else
            {
                targFile = new File(targetDir, file.getName());
                
            }
            
            Log.systemDebugln("Routing Billing File to: " + targFile.getPath());

            //  Make sure the destination directory exists.
            File theDir = targFile.getParentFile();
            theDir.mkdirs();

            // createNewFile returns false for a file that already exists; FileOutputStream then
            // truncates it, so the copy replaces its old contents.
            targFile.createNewFile();
            out = new FileOutputStream(targFile);
            in = new FileInputStream(file);

            byte[] buf = new byte[4 *1024];
            int len;
            while ((len = in.read(buf)) > 0){
                out.write(buf, 0, len);
            }
        } finally {
            if (in != null) in.close();
            if (out != null) out.close();
        }
    }


}
