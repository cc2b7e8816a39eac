/*
 * Stand-in for org.jpos.iso.packager.GenericPackager (jPOS is not used here for its licence): reads
 * the isofield elements of a packager XML (id, length, class) and hands packing and unpacking to
 * j8583: ASCII MTI, hex bitmap, fixed numeric (zero-padded), fixed char (space-padded), LL and LLL.
 */
package org.jpos.iso.packager;

import com.solab.iso8583.IsoMessage;
import com.solab.iso8583.IsoType;
import com.solab.iso8583.MessageFactory;
import com.solab.iso8583.parse.FieldParseInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GenericPackager {

    private static final String ENCODING = "ISO-8859-1";

    private final Map<Integer, IsoType> types = new HashMap<Integer, IsoType>();
    private final Map<Integer, Integer> lengths = new HashMap<Integer, Integer>();
    /** Fixed numeric fields are read back as text, so leading zeros stay. */
    private final Map<Integer, FieldParseInfo> parseMap = new HashMap<Integer, FieldParseInfo>();

    public GenericPackager(String path) throws ISOException {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            NodeList list = dbf.newDocumentBuilder().parse(new File(path)).getElementsByTagName("isofield");
            for (int i = 0; i < list.getLength(); i++) {
                Element e = (Element) list.item(i);
                int id = Integer.parseInt(e.getAttribute("id"));
                int length = Integer.parseInt(e.getAttribute("length"));
                // Field classes are matched only by how their names end, and any other class is
                // packed as fixed space-padded text, whereas jPOS's GenericPackager builds the
                // field packager class the XML names.
                IsoType type = typeOf(e.getAttribute("class"));
                types.put(id, type);
                lengths.put(id, length);
                if (id >= 2) {
                    parseMap.put(id, FieldParseInfo.getInstance(type == IsoType.NUMERIC ? IsoType.ALPHA : type, length, ENCODING));
                }
            }
        } catch (Exception e) {
            throw new ISOException("cannot read packager " + path + ": " + e);
        }
    }

    private static IsoType typeOf(String clazz) {
        if (clazz.endsWith("LLLCHAR") || clazz.endsWith("LLLNUM")) {
            return IsoType.LLLVAR;
        }
        if (clazz.endsWith("LLCHAR") || clazz.endsWith("LLNUM")) {
            return IsoType.LLVAR;
        }
        return clazz.endsWith("NUMERIC") ? IsoType.NUMERIC : IsoType.ALPHA;
    }

    public byte[] pack(ISOMsg m) throws ISOException {
        IsoMessage iso = new IsoMessage();
        iso.setCharacterEncoding(ENCODING);
        try {
            iso.setType(Integer.parseInt(m.getMTI(), 16));
        } catch (NumberFormatException e) {
            throw new ISOException("invalid MTI " + m.getMTI());
        }
        for (int i = 2; i <= m.getMaxField(); i++) {
            if (m.hasField(i)) {
                if (!types.containsKey(i)) {
                    throw new ISOException("field " + i + " is not in the packager");
                }
                String value = m.getString(i);
                if (value.length() > lengths.get(i)) {
                    throw new ISOException("field " + i + " is longer than " + lengths.get(i) + ": " + value);
                }
                try {
                    iso.setValue(i, value, types.get(i), lengths.get(i));
                } catch (IllegalArgumentException e) {
                    throw new ISOException("field " + i + ": " + e.getMessage());
                }
            }
        }
        return iso.writeData();
    }

    /**
     * Returns nothing, unlike jPOS's unpack, which returns the number of bytes consumed; the MTI
     * is always taken as four ASCII characters.
     */
    public void unpack(ISOMsg m, byte[] data) throws ISOException {
        try {
            String mti = new String(data, 0, 4, ENCODING);
            MessageFactory<IsoMessage> factory = new MessageFactory<IsoMessage>();
            factory.setCharacterEncoding(ENCODING);
            factory.setParseMap(Integer.parseInt(mti, 16), parseMap);
            IsoMessage iso = factory.parseMessage(data, 0);
            m.setMTI(mti);
            for (int i = 2; i <= 128; i++) {
                if (iso.hasField(i)) {
                    String value = iso.getObjectValue(i).toString();
                    // fixed char fields come back without their padding
                    m.set(i, types.get(i) == IsoType.ALPHA ? value.replaceAll(" +$", "") : value);
                }
            }
        } catch (ISOException e) {
            throw e;
        } catch (Exception e) {
            throw new ISOException("cannot unpack: " + e);
        }
    }
}
