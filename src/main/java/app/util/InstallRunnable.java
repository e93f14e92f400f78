/*
 * Runs on its own thread after a DesignElementsDownloadTask returns "8019". It extracts the
 * owner's downloaded archive into the owner's savePath with ZipDecompressor, deletes the archive,
 * and reports "8021" on success or "8022" on any exception through the owner's reportResult.
 */
package app.util;

import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

final class InstallRunnable implements Runnable{

    private DesignElementsDownloadTask owner;

    InstallRunnable(DesignElementsDownloadTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        FileInputStream fileInputStream = null;
        String result = "8021";
        try {
            fileInputStream = new FileInputStream(owner.targetFile);
            ZipDecompressor zipDecompressor = new ZipDecompressor("",owner.savePath,fileInputStream);
            zipDecompressor.extract();
            // Deletion happens only after extract returns without throwing; on a failure the
            // archive is kept.
            if(owner.targetFile.exists()) {
                boolean deleteResult = owner.targetFile.delete();
                Log.d(DesignElementsDownloadTask.logTag, String.valueOf(deleteResult));

            }
        }
        catch (FileNotFoundException e){
            result = "8022";
            e.printStackTrace();
        }
        catch (Exception e) {
            result = "8022";
            e.printStackTrace();
        }
        finally {
            if(fileInputStream != null){
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Sent from this worker thread, and dropped if the shared cancelled flag is set.
        owner.reportResult(result);
    }
}
