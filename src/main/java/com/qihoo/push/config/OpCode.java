/*
 * Short opcodes for the push protocol. Message2 writes them as two-byte fields, and PushAgent
 * sends START or STOP as the "op" extra to the service.
 */
package com.qihoo.push.config;

/**
 * 推送协议的操作代码
 */
public final class OpCode {

  /**
   * 探测包
   */
  public static final short PING = 0x00;
  public static final short CONNECT = 0x01;
  public static final short START = 0x02;
  public static final short ACK = 0x03;
  public static final short REPLY = 0x04;
  public static final short STOP = 0x05;
  public static final short SYNC = 0x06;
  public static final short QUERY = 0x07;
  /**
   * The values jump from 0x07 to 0x09; no constant uses 0x08.
   */
  public static final short STATUS = 0x09;

  public static final short REPORT = 0x0a;

  public static final short REPORT_ACK = 0x0b;
}
