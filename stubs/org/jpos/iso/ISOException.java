/*
 * Stand-in for org.jpos.iso.ISOException (jPOS is not used here for its licence): the checked
 * error of a bad field, length or message.
 */
package org.jpos.iso;

public class ISOException extends Exception {

    private static final long serialVersionUID = 1L;

    public ISOException(String message) {
        super(message);
    }
}
