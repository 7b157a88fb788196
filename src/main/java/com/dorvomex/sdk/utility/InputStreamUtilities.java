/*
 * Static helper that drains an InputStream into a String.
 */
package com.dorvomex.sdk.utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class InputStreamUtilities {

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    public static String readAll(InputStream inputStream) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 8 KB chunks; read returns -1 only at the end of the stream.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // Bytes are decoded only after all of them are read, so a multi-byte character split
            // across two chunks is still decoded whole.
            return out.toString("UTF-8");
        } finally {
            // Closes the stream even when reading or decoding throws, so the caller must not close
            // it again.
            inputStream.close();
        }
    }
}
