package com.qihoo.push.model;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import com.qihoo.push.util.FormatUtil;

@SuppressWarnings("unused")
public final class Frame {

  /**
   * 序列号
   */
  private long sequence;
  /**
   * 接收消息的应用Id
   */
  private long appId;
  /**
   * 消息载荷
   */
  private byte[] payload;

  public Frame(long sequence, long appId, byte[] payload) {
    this.sequence = sequence;
    this.appId = appId;
    this.payload = payload;
  }

  private long getSequence() {
    return sequence;
  }

  public String getPayloadText() {
    // Decodes the payload with the platform default charset.
    return new String(payload);
  }

  public long getAppId() {
    return appId;
  }

  private byte[] getPayload() {
    return payload;
  }

  private int getPayloadLength() {
    return payload.length;
  }

  /**
   * 编码为 [8字节序列号][4字节载荷长度][载荷]
   */
  public byte[] encode() {
    // sequence
    // The sequence is written big-endian into 8 bytes. array() returns the whole backing array, so
    // flip does not change the result.
    ByteBuffer bbuffer = ByteBuffer.allocate(8);
    bbuffer.order(ByteOrder.BIG_ENDIAN);
    bbuffer.putLong(sequence);
    ((Buffer) bbuffer).flip();
    byte[] bsequence = bbuffer.array();

    // The app id is not encoded; only the sequence, length and payload are.
    byte[] blength = FormatUtil.intToBytes(payload.length);

    // Layout is 8-byte sequence, 4-byte length, then payload, e.g. a 5-byte payload gives a
    // 17-byte frame.
    byte[] frameBuffer = new byte[12 + payload.length];
    // sequence
    for (int i = 0; i < bsequence.length; i++) {
      // bsequence is always 8 bytes long, so the offset starts at 0.
      frameBuffer[8 - bsequence.length + i] = bsequence[i];
    }

    // length
    int length_index = 8;
    for (int i = 0; i < 4; i++) {
      frameBuffer[length_index + i] = blength[i];
    }

    // payload
    for (int p = 0; p < payload.length; p++) {
      frameBuffer[length_index + 4 + p] = payload[p];
    }
    return frameBuffer;
  }
}
