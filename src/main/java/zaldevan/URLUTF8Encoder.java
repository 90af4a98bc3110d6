package zaldevan;

import java.io.UnsupportedEncodingException;

public class URLUTF8Encoder {
    private static final String HEX = "0123456789ABCDEF";

    // Keeps ASCII letters, digits and "-_.~"; every other UTF-8 byte becomes %XX, so ';', spaces
    // and Czech letters survive inside one query value.
    public static String encode(String s) throws UnsupportedEncodingException {
        byte[] b = s.getBytes("UTF-8");
        StringBuffer bf = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            int ch = b[i] & 0xFF;
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')
                    || "-_.~".indexOf(ch) >= 0) {
                bf.append((char) ch);
            } else {
                bf.append('%').append(HEX.charAt(ch >> 4)).append(HEX.charAt(ch & 0xF));
            }
        }
        return bf.toString();
    }
}
