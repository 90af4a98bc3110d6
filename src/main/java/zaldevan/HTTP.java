/*
 * Sends an HTTP GET over the MIDP connection framework and returns the response body decoded with
 * the platform default charset, or the initial "err" text if any exception is caught.
 */
package zaldevan;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class HTTP {
    public static String connect(String url) throws IOException {
        HttpConnection c = null;
        InputStream is = null;
        // Stays "err" unless a body is fully read and decoded.
        String reply = "err";
        try {
            c = (HttpConnection) Connector.open(url);
            c.setRequestMethod(HttpConnection.GET);
            is = c.openInputStream();
            byte[] b = null;
            int n = (int) c.getLength();
            if (n > 0) {
                byte[] buf = new byte[512];
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int off = 0;
                int r;
                // Each read is capped at the bytes still declared, so with n = 1300 the chunks are
                // 512, 512 and 276; an early end of stream ends the loop with a shorter body.
                while (off < n && (r = is.read(buf, 0, Math.min(buf.length, n - off))) != -1) {
                    bos.write(buf, 0, r);
                    off += r;
                }
                b = bos.toByteArray();
                reply = new String(b, 0, b.length);
            } else {
                // length unknown: read until end of stream
                int ch;
                ByteArrayOutputStream bf = new ByteArrayOutputStream();
                while ((ch = is.read()) != -1) {
                    // Bytes are collected and decoded as a whole, like the branch above.
                    bf.write(ch);
                }
                b = bf.toByteArray();
                reply = new String(b, 0, b.length);
            }
        } catch (Exception ex) {
            System.out.println("err");
        } finally {
            // Runs even after a caught failure, stream before connection; an IOException from
            // close reaches the caller.
            if (is != null) is.close();
            if (c != null) c.close();
        }
        return reply;
    }
}
