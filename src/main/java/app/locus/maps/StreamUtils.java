/*
 * Copies every byte of one stream into another through a 2048-byte buffer, and holds default
 * account and pack-name constants.
 */
package app.locus.maps;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
    public static final String TAG = "Utilities";
    public static final String DEFAULT_ACCOUNT_ID = "ACCOUNT_ID_PLACEHOLDER";
    public static final String DEFAULT_PACK_NAME = "android-ACCOUNT_ID_PLACEHOLDER-2015-10-02T14-43-12.tar";

    // Helper function to copy an input stream to an output stream, then closes the output stream and its buffer.
    static public void copy(InputStream input, OutputStream output) throws Exception {

        BufferedOutputStream bos = null;
        try {
            byte[] buffer = new byte[2048];
            bos = new BufferedOutputStream(output);

            int read = 0;
            while ((read = input.read(buffer)) != -1) {
                bos.write(buffer, 0, read);
            }
            // Flushing pushes the buffered bytes into output before the finally block closes it.
            bos.flush();
        } finally {
            // The input stream is never closed here, so a tar reader can keep reading further
            // entries. Closing runs even when reading fails, and close errors are ignored.
            if (output != null) {
                try {
                    output.close();
                } catch (Exception ex) {
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception ex) {
                }
            }
        }
    }
}
