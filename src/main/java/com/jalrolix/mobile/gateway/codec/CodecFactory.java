package com.jalrolix.mobile.gateway.codec;

import com.jalrolix.mobile.gateway.connection.ConnectionPool;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.jpos.iso.ISOException;
import org.jpos.iso.packager.GenericPackager;

/**
 * Gives the length-prefixed ISO 8583 encoder and decoder over the packager of one XML file. The
 * decoder keeps its partial data in each session, so one pair serves every session.
 */
public class CodecFactory implements ProtocolCodecFactory {

    private final ProtocolEncoder encoder;
    private final ProtocolDecoder decoder;

    /**
     * Used when connector.cfg names this class; reads ../etc/ISO87-BankPlus.xml.
     */
    public CodecFactory() throws ISOException {
        this(ConnectionPool.XML_FILE_PATH);
    }

    public CodecFactory(String path) throws ISOException {
        GenericPackager packager = new GenericPackager(path);
        encoder = new com.jalrolix.mobile.gateway.codec.ProtocolEncoder(packager);
        decoder = new com.jalrolix.mobile.gateway.codec.ProtocolDecoder(packager);
    }

    @Override
    public ProtocolEncoder getEncoder(IoSession session) {
        return encoder;
    }

    @Override
    public ProtocolDecoder getDecoder(IoSession session) {
        return decoder;
    }
}
