/*
 * Extracts a zip archive into a target directory, reading it from a file path or, when the path is
 * empty, from a supplied stream. Each entry name is appended to targetDir and checked by
 * resolveEntry against the directory's canonical base before anything is created. Directory
 * entries are made with mkdirs, and file entries are written after their parent folders are
 * created. Errors are logged and rethrown, and every stream is closed in finally.
 */
package app.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipDecompressor
{
    private static String logTag = "Decompress";
    private String zipPath;
    private String targetDir;
    private InputStream zipStream;


    public ZipDecompressor(String zipFile, String targetDir, InputStream stream)
    {
        this.zipPath = zipFile;
        this.targetDir = targetDir;
        this.zipStream = stream;

    }

    private File resolveEntry(String name) throws IOException
    {
        // Names are concatenated directly, so targetDir needs its trailing separator. For example,
        // "/data/out/" plus "a/b.txt" gives "/data/out/a/b.txt".
        File target = new File(targetDir + name);
        // Appending "_" and taking its parent yields the canonical form of targetDir itself. For
        // example, "/data/out/" gives "/data/out".
        String base = new File(targetDir + "_").getAbsoluteFile().getParentFile().getCanonicalPath();
        // The separator in the prefix stops a sibling such as "/data/outside" from matching
        // "/data/out".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        String targetPath = target.getCanonicalPath();
        // An entry such as "../x" resolves to "/data/x", which matches neither the base nor the
        // prefix, so it is rejected before any file is touched.
        if (!targetPath.equals(base) && !targetPath.startsWith(prefix))
        {
            throw new IOException("Zip entry outside of target directory: " + name);
        }
        return target;
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException
    {

        byte[] buffer = new byte[32768];
        int c;
        // On a ZipInputStream, read returns -1 at the end of the current entry, so each call
        // copies exactly one entry.
        while ((c = in.read(buffer)) != -1)
        {
            out.write(buffer,0,c);
        }
    }
    public final void extract() throws IOException
    {
        ZipInputStream zipInputStream = null;InputStream in = null;

        OutputStream out = null;
        try
        {
            // an empty path means the archive comes from the given stream
            if (zipPath.equals(""))
            {
                zipInputStream = new ZipInputStream(this.zipStream);
            }
            else
            {
                try
                {
                    in = new FileInputStream(zipPath);
                    zipInputStream = new ZipInputStream(in);
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                    throw e;
                }
            }
            // A missing archive file is thrown to the caller above, so zipInputStream is set here.
            while (zipInputStream != null)
            {
                ZipEntry entry = zipInputStream.getNextEntry();

                if (entry != null) {
                    Log.v(logTag,"Unzipping " + entry.getName());

                    if (entry.isDirectory())
                    {
                        File entryDir = resolveEntry(entry.getName());
                        // If a regular file already has the directory's name, it is left in place
                        // and no directory is created.
                        if(!entryDir.isFile()) {
                            if (!entryDir.exists()) {
                                boolean success = entryDir.mkdirs();
                                org.apache.cordova.LOG.d(logTag, String.valueOf(success));
                            }
                        }

                        continue;
                    }

                    String path = (targetDir + entry.getName());

                    File target = resolveEntry(entry.getName());


                    // Strips the trailing file name to get the folder that must exist before writing.
                    String parentPath = path.substring(0, path.lastIndexOf(target.getName()));

                    AppUtils.createDirectories(parentPath);

                    // out is reassigned for each file entry and closed after it. The finally block
                    // closes the last one again, which has no effect on an already closed stream.
                    out = new FileOutputStream(target);
                    copyStream(zipInputStream, out);
                    // closeEntry moves the stream past the rest of the entry, ready for the next
                    // getNextEntry call.
                    zipInputStream.closeEntry();
                    out.close();
                } else {
                    break;
                }
            }
        } catch (FileNotFoundException e) {

            Log.e(logTag, String.valueOf(e.getMessage()));
            throw e;


        } catch (IOException e) {
            Log.e(logTag, String.valueOf(e.getMessage()));
            throw e;


        } catch (Exception e) {
            Log.e(logTag, String.valueOf(e.getMessage()));

            throw e;

        }
        finally {
            // Closing the ZipInputStream also closes the stream under it, including a stream the
            // caller supplied.
            if (zipInputStream != null) try {
                zipInputStream.close();
            } catch (IOException e) {

                e.printStackTrace();
            }
            if (in != null) try {in.close();} catch (IOException e) {e.printStackTrace();}
            if (out != null) try {out.close();} catch (IOException e) {e.printStackTrace();}
        }

    }
}
