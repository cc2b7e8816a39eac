/*
 * Stand-in for org.jpos.iso.ISOUtil (jPOS is not used here for its licence): the padding helper
 * that the message dump calls.
 */
package org.jpos.iso;

public class ISOUtil {

    /**
     * Pads s on the left with c up to len characters; a text wider than len is an error.
     */
    public static String padleft(String s, int len, char c) throws ISOException {
        if (s.length() > len) {
            throw new ISOException("invalid len " + s.length() + "/" + len);
        }
        StringBuilder sb = new StringBuilder(len);
        for (int i = s.length(); i < len; i++) {
            sb.append(c);
        }
        return sb.append(s).toString();
    }
}
