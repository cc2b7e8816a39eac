/*
 * Stand-in for org.jpos.iso.ISOMsg (jPOS is not used here for its licence): an ISO 8583 message
 * as text fields by number, field 0 being the MTI; packing goes to a GenericPackager.
 */
package org.jpos.iso;

import java.util.TreeMap;

import org.jpos.iso.packager.GenericPackager;

public class ISOMsg implements Cloneable {

    private static final int MAX_FIELD = 128;

    /**
     * Fields are held only as text, unlike jPOS's ISOMsg, whose fields are components that can
     * hold binary values or nested messages.
     */
    private TreeMap<Integer, String> fields = new TreeMap<Integer, String>();
    private GenericPackager packager;

    public void setMTI(String mti) throws ISOException {
        set(0, mti);
    }

    public String getMTI() throws ISOException {
        if (!hasField(0)) {
            throw new ISOException("MTI not available");
        }
        return getString(0);
    }

    /**
     * A null value unsets the field.
     */
    public void set(int fldno, String value) throws ISOException {
        if (fldno < 0 || fldno > MAX_FIELD) {
            throw new ISOException("invalid field number " + fldno);
        }
        if (value == null) {
            fields.remove(fldno);
        } else {
            fields.put(fldno, value);
        }
    }

    public String getString(int fldno) {
        return fields.get(fldno);
    }

    public Object getValue(int fldno) throws ISOException {
        return fields.get(fldno);
    }

    public boolean hasField(int fldno) {
        return fields.containsKey(fldno);
    }

    public int getMaxField() {
        return fields.isEmpty() ? 0 : fields.lastKey();
    }

    public void setPackager(GenericPackager packager) {
        this.packager = packager;
    }

    public byte[] pack() throws ISOException {
        if (packager == null) {
            throw new ISOException("no packager");
        }
        return packager.pack(this);
    }

    @Override
    public Object clone() {
        try {
            ISOMsg copy = (ISOMsg) super.clone();
            copy.fields = new TreeMap<Integer, String>(fields);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
