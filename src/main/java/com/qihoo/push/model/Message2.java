/*
 * Builds a push message from a transport op, a string parameter map and a list of Frames, then
 * serializes it. toBytes reads the real opcode from the "op" parameter. A PING becomes four bytes.
 * Any other op writes both opcodes, a two-byte parameter block length, the "key:value" lines, and,
 * when frames exist, a four-byte length followed by each Frame's encoding.
 */
package com.qihoo.push.model;

import android.text.TextUtils;

import com.qihoo.push.config.OpCode;
import com.qihoo.push.util.FormatUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推送消息，由操作代码、键值对参数和帧列表组成
 */
@SuppressWarnings("unused")
public final class Message2 {

	/**
	 * Transport op used by the no-argument constructor; it equals OpCode.STOP.
	 */
	public static final short DEFAULT_OP = 5;
	/**
	 * 消息操作代码
	 */
	private short op;
	/**
	 * 消息键值对参数集
	 */
	private Map<String, String> params;
	/**
	 * 消息帧列表
	 */
	private List<Frame> parts;

	public Message2(short aOp) {
		op = aOp;
		params = new HashMap<String, String>();
		parts = new ArrayList<Frame>();
	}

	public Message2() {
		op = DEFAULT_OP;
		params = new HashMap<String, String>();
		parts = new ArrayList<Frame>();
	}

	public void putParam(String aKey, String aValue) {
		params.put(aKey, aValue);
	}

	public String getParam(String aKey) {
		return params.get(aKey);
	}

	private boolean hasParam(String aKey) {
		return params.containsKey(aKey);
	}

	public void addPart(Frame aPart) {
		parts.add(aPart);
	}

	public List<Frame> getParts() {
		return parts;
	}

	/**
	 * 编码消息：
	 * PING消息为 [op][realOp]，
	 * 其他消息为 [op][realOp][参数长度][参数][帧集合长度][帧集合]，
	 * 没有帧时省略帧集合长度。
	 */
	public byte[] toBytes() {
		byte[] content = null;
		String strOp = getParam(MessageKeys.OP_KEY);
		// Without an "op" parameter, the message encodes to an empty array. A value that is not a
		// number throws NumberFormatException in Short.valueOf.
		if (TextUtils.isEmpty(strOp)) {
			return new byte[0];
		}
		short realOp = Short.valueOf(strOp);
		// 1. 特殊处理PING消息
		// [OP_PING]
		if (realOp == OpCode.PING) {
			// Two shorts, the transport op and realOp, make up the whole 4-byte PING; the
			// parameters and frames are not written.
			content = new byte[4];
			// 写操作代码
			byte[] bop = FormatUtil.shortToBytes(op);
			for (int i = 0; i < 2; i++) {
				content[0 + i] = bop[i];
			}

			bop = FormatUtil.shortToBytes(realOp);
			for (int i = 0; i < 2; i++) {
				content[2 + i] = bop[i];
			}
			return content;
		}

		// 2. 其他消息
		// [op][realop][pblockslength][pblocks][partslength][parts]
		// 2.1 编码参数为字节数组
		String paramString = "";
		// Lines follow HashMap iteration order, so the order of parameters on the wire is not
		// fixed.
		for (String key : params.keySet()) {
			if (paramString != "")
				paramString += "\n";
			paramString += key + ":" + params.get(key);
		}
		byte[] pBlock;
		if (paramString == "") {
			pBlock = new byte[0];
		} else
			pBlock = paramString.getBytes();
		// 2.2 编码Frames为字节数组
		byte[] parts = encodeParts();
		// 2.3 构建消息体content
		if (parts.length == 0)
			// [op][realop][pblockslength][pblocks]
			content = new byte[2 + 2 + 2 + pBlock.length + parts.length];
		else
			content = new byte[2 + 2 + 2 + pBlock.length + 4 + parts.length];
		// 写操作代码
		byte[] bop = FormatUtil.shortToBytes(op);
		for (int i = 0; i < 2; i++) {
			content[0 + i] = bop[i];
		}
		// 写操作子类型
		bop = FormatUtil.shortToBytes(realOp);
		for (int i = 0; i < 2; i++) {
			content[2 + i] = bop[i];
		}
		// 写参数blocks长度和数据
		bop = FormatUtil.shortToBytes((short) pBlock.length);
		for (int i = 0; i < 2; i++) {
			content[4 + i] = bop[i];
		}
		for (int i = 0; i < pBlock.length; i++) {
			content[6 + i] = pBlock[i];
		}

		// 写帧集合长度和数据
		int pos = 6 + pBlock.length;
		if (parts.length != 0) {
			// Each Frame encodes to 12 bytes plus its payload; one frame with a 3-byte payload
			// gives a parts length of 15.
			byte[] lengthb = FormatUtil.intToBytes(parts.length);
			// parts总长度
			for (int i = 0; i < 4; i++) {
				content[pos + i] = lengthb[i];
			}

			// parts数据
			int offset = pos + 4;
			for (int i = 0; i < parts.length; i++) {
				content[offset + i] = parts[i];
			}
		}
		return content;
	}

	/**
	 * 把消息参数键值对参数编码
	 */
	private byte[] encodeParams() {
		String paramString = "";
		for (String key : params.keySet()) {
			if (paramString != "")
				paramString += "\n";
			paramString += key + ":" + params.get(key);
		}
		byte[] pBlock;
		if (paramString == "") {
			pBlock = new byte[0];
		} else {
			pBlock = paramString.getBytes();
		}
		return pBlock;
	}

	/**
	 * 把消息帧集合编码
	 */
	private byte[] encodeParts() {
		// The first pass sums the encoded sizes so the second pass can copy into an array of
		// exactly that size.
		int length = 0;
		for (int i = 0; i < parts.size(); i++) {
			length += parts.get(i).encode().length;
		}
		byte[] pBlock = new byte[length];
		int index = 0;
		for (int i = 0; i < parts.size(); i++) {
			for (int j = 0; j < parts.get(i).encode().length; j++) {
				pBlock[index++] = parts.get(i).encode()[j];
			}
		}
		return pBlock;
	}
}
