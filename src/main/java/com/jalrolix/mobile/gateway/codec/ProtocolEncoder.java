package com.jalrolix.mobile.gateway.codec;

import com.jalrolix.mobile.gateway.connection.CoreFieldMap;

import org.apache.log4j.Logger;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.jpos.iso.AsciiPrefixer;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.packager.GenericPackager;

/**
 * Class ProtocolEncoder là 1 class kế thừa từ class ProtocolEncoderAdapter thực hiện việc mã hoá
 * message (có chiều dài HEADER_LEN bytes) để gửi qua TCP/IP, số chiều dài được lưu ở đầu mỗi
 * message.
 */
public class ProtocolEncoder extends ProtocolEncoderAdapter {

  private static final Logger logger = Logger.getLogger(ProtocolEncoder.class);
  public static final int DEFAULT_MAX_DATA_LENGTH = 8192;
  public static final int HEADER_LEN = 4;

  private final GenericPackager packager;
  private int maxDataLength = DEFAULT_MAX_DATA_LENGTH;

  public static final String VERSION =
      ProtocolEncoder.class.getSimpleName() + "v1.0 ";

  /**
   * Construct the ProtocolEncoder
   * 
   * @param maxDataLength set the maxDataLength
   * @param packager set the packager
   * @throws ISOException
   */
  public ProtocolEncoder(int maxDataLength, GenericPackager packager) throws ISOException {
    this.packager = packager;
    this.maxDataLength = maxDataLength;
  }

  public ProtocolEncoder(GenericPackager packager) throws ISOException {
    this(DEFAULT_MAX_DATA_LENGTH, packager);
  }

  /**
   * set maxDataLength
   */
  public void setMaxDataLength(int maxDataLength) {
    this.maxDataLength = maxDataLength;
  }

  /**
   * get maxDataLength
   * 
   * @return maxDataLength
   */
  public int getMaxDataLength() {
    return maxDataLength;
  }


  /**
   * First the message length (HEADER_LEN bytes) will be added. Second convert message to byte Array
   * 
   * @param session
   * @param message
   * @param out ProtocolEncoderOutput
   */
  @Override
  public void encode(IoSession session, Object message, ProtocolEncoderOutput out)
      throws Exception {
    // Only ISOMsg is accepted. Any other type fails the write with IllegalArgumentException.
    if (message instanceof ISOMsg) {
      ISOMsg msg = (ISOMsg) message;
      // The wire format is applied to a copy, so the caller's message keeps its dotted amounts.
      ISOMsg clonedMsg = (ISOMsg) msg.clone();
      
      // A zero amount is sent as it stands. Any other amount is padded, then its dot is dropped:
      // "12.5" becomes "12.50", then "1250". An amount outside MsgValidator's patterns is sent as
      // "".
      if (clonedMsg.hasField(CoreFieldMap.TRANS_AMOUNT.getFldNo()) && Double.valueOf(clonedMsg.getString(CoreFieldMap.TRANS_AMOUNT.getFldNo())) != 0) {
        clonedMsg.set(CoreFieldMap.TRANS_AMOUNT.getFldNo(), MsgValidator.getFormatTransAmount(clonedMsg.getString(CoreFieldMap.TRANS_AMOUNT.getFldNo())).replace(".", ""));
        logger.debug("Format trans_amount" + clonedMsg.getString(CoreFieldMap.TRANS_AMOUNT.getFldNo()));
      }
      
      
      // A zero interest amount is sent unchanged. Otherwise only the dot is removed, with no
      // padding.
      if (clonedMsg.hasField(CoreFieldMap.INTEREST_AMOUNT.getFldNo()) && Double.valueOf(clonedMsg.getString(CoreFieldMap.INTEREST_AMOUNT.getFldNo())) != 0) {
        clonedMsg.set(CoreFieldMap.INTEREST_AMOUNT.getFldNo(), clonedMsg.getString(CoreFieldMap.INTEREST_AMOUNT.getFldNo()).replace(".", ""));
        logger.debug("Padding '00' to the right of interest_amount" + clonedMsg.getString(CoreFieldMap.INTEREST_AMOUNT.getFldNo()));
      }
      
      clonedMsg.setPackager(packager); // Set Packager

      // The length prefix counts only the packed body, e.g. 123 bytes gives header "0123". The
      // buffer holds header plus body.
      int msgSize = clonedMsg.pack().length;
      byte[] headerByte = new byte[HEADER_LEN];
      AsciiPrefixer.LLLL.encodeLength(msgSize, headerByte);

      IoBuffer buffer = IoBuffer.allocate(HEADER_LEN + msgSize);
      buffer.put(headerByte);
      buffer.put(clonedMsg.pack());

      // ghi xuong socket
      buffer.flip();

      if (buffer.limit() > maxDataLength) {
        throw new IllegalArgumentException("Data length: " + buffer.limit());
      }

      if (logger.isDebugEnabled()) {
        logger.debug(ProtocolEncoder.VERSION + " encoded string is:"
            + new String(buffer.array(), 0, buffer.limit()));
      }

      out.write(buffer);
    } else {
      throw new IllegalArgumentException("Ivalide message type for encode by "
          + this.getClass().getName());
    }
  }

}
