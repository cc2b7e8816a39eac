/*
 * Stand-in for org.jpos.iso.AsciiPrefixer (jPOS is not used here for its licence): a length
 * written as a fixed number of ASCII digits, as the codecs frame each message.
 */
package org.jpos.iso;

public class AsciiPrefixer {

    public static final AsciiPrefixer LLLL = new AsciiPrefixer(4);

    private final int digits;

    public AsciiPrefixer(int digits) {
        this.digits = digits;
    }

    /**
     * Writes length as digits ASCII digits at the start of b, e.g. 123 as "0123".
     */
    public void encodeLength(int length, byte[] b) throws ISOException {
        String text = ISOUtil.padleft(Integer.toString(length), digits, '0');
        for (int i = 0; i < digits; i++) {
            b[i] = (byte) text.charAt(i);
        }
    }

    public int decodeLength(byte[] b, int offset) throws ISOException {
        int length = 0;
        for (int i = offset; i < offset + digits; i++) {
            if (b[i] < '0' || b[i] > '9') {
                throw new ISOException("invalid length prefix byte " + b[i]);
            }
            length = length * 10 + (b[i] - '0');
        }
        return length;
    }
}
