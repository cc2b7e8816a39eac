package com.jalrolix.mobile.gateway.codec;

import com.jalrolix.mobile.gateway.connection.CoreFieldMap;

import org.apache.log4j.Logger;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.jpos.iso.AsciiPrefixer;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.packager.GenericPackager;

/**
 * Class ProtocolDecoder là một class kế thừa từ abstract class CumulativeProtocolDecoder (abstract
 * class này có tác dụng tích lũy dữ trên các lần receive. Tiện lợi khi dữ liệu được truyền tới
 * application theo phương thức receive chứ không phải theo message, phòng tránh trường hợp không
 * đọc hết message.).
 */
public class ProtocolDecoder extends CumulativeProtocolDecoder {

  private static final Logger logger = Logger.getLogger(ProtocolDecoder.class);
  public static final int DEFAULT_MAX_DATA_LENGTH = 8192;

  private int maxDataLength = DEFAULT_MAX_DATA_LENGTH;

  private final GenericPackager packager;

  public static final String VERSION = ProtocolDecoder.class.getSimpleName() + "[v1.3]";

  /**
   * ProtocolDecoder this function is used to set the maxDataLength and set packager
   *
   * @param maxDataLength the maxDataLength
   * @param packager set the packager
   * @throws ISOException
   */
  public ProtocolDecoder(int maxDataLength, GenericPackager packager) throws ISOException {
    this.packager = packager;
    this.maxDataLength = maxDataLength;
  }


  public ProtocolDecoder(GenericPackager packager) throws ISOException {
    this(DEFAULT_MAX_DATA_LENGTH, packager);
  }

  /**
   * set the maxDataLength
   *
   * @param maxDataLength
   */
  public void setMaxDataLength(int maxDataLength) {
    this.maxDataLength = maxDataLength;
  }

  /**
   * get the maxDataLength
   *
   * @return the maxDataLength
   */
  public int getMaxDataLength() {
    return maxDataLength;
  }

  /**
   * doDecode this function is used to decode the receiver data and update it.
   *
   * @param session set the session
   * @param in set the IoBuffer
   * @param out set the ProtocolDecoderOutput
   * @return True where the receiver is true and successful and False if the receiver is false and
   *         no successful.
   * @throws Exception
   */
  @Override
  protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out)
      throws Exception {
    try {
      int messageLength = 0;
      // A 4-byte ASCII length prefix must be present. Returning false makes
      // CumulativeProtocolDecoder keep the bytes and call again once more data arrives.
      if (in.remaining() < ProtocolEncoder.HEADER_LEN) {
        logger.info("[DECODE] Khong du 4 byte de doc message length trong header. Ignore!!");
        return false;
      }

      // doc header
      byte[] header = new byte[ProtocolEncoder.HEADER_LEN];
      in.get(header, 0, ProtocolEncoder.HEADER_LEN);
      // LLLL reads four ASCII digits as the body length, so "0123" means 123 body bytes follow.
      // The 4 header bytes are not counted.
      messageLength = AsciiPrefixer.LLLL.decodeLength(header, 0);

      // The body is only read once it has fully arrived.
      if (in.remaining() >= messageLength) {
        byte[] data = new byte[messageLength];
        in.get(data);

        logger.debug("ISO Byte to Decode: " + new String(data));

        ISOMsg msg = new ISOMsg();
        packager.unpack(msg, data);

        in.mark();

        if (msg.hasField(CoreFieldMap.TRANS_AMOUNT.getFldNo())) {
          String amountString = msg.getString(CoreFieldMap.TRANS_AMOUNT.getFldNo());

          msg.set(CoreFieldMap.TRANS_AMOUNT.getFldNo(), amountString);
        }

        out.write(msg);
        return true;
      } else {
        // Moves back to the mark, or to the buffer start, so the length header is read again on
        // the next call when more bytes have arrived.
        if (in.markValue() > 0) {
          in.position(in.markValue());
        } else {
          in.rewind();
        }
        return false;
      }
    } catch (Exception e) {
      // Any unpack or length error drops the connection, because the stream can no longer be
      // framed. close(false) lets already queued writes flush first.
      logger.error(ProtocolDecoder.VERSION + " decode error. Close this sesssion [" + session.getId()
          + "]", e);
      session.close(false);
      return false;
    }
  }
}
