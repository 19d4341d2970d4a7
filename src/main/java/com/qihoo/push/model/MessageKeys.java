/*
 * String keys for the parameters in Message2. OP_KEY names the parameter toBytes reads for the
 * real opcode. Each nested class groups the keys for one kind of message, and ReplyKeys.ID and
 * AckKeys.ID share the key "id".
 */
package com.qihoo.push.model;

@SuppressWarnings("unused")
public final class MessageKeys {

	/**
	 * 操作类型
	 */
	public static final String OP_KEY = "op";

	/** 地址字段 */
	public static final class AddrKeys {
		/**
		 * Key for an address value.
		 */
		public static final String ADDR = "addr";
	}

	/** START/REPLY消息字段列表 */
	public static final class ReplyKeys {
		/**
		 * 消息ID
		 */
		public static final String ID = "id";
		/**
		 * 返回结果
		 */
		public static final String RESULT = "r";
	}

	/** ACK消息字段列表 */
	public static final class AckKeys {
		/**
		 * 消息ID
		 */
		public static final String ID = "id";
		/**
		 * 是否已收到
		 */
		public static final String ACK = "ack";
	}

	/** 用户消息字段列表 */
	public static final class UserKeys {
		/**
		 * 用户
		 */
		public static final String USER = "u";
		/**
		 * 时间戳
		 */
		public static final String TIMESTAMP = "ts";
		/**
		 * 类型
		 */
		public static final String TYPE = "t";
	}

	/** 用户附加信息字段 */
	public static final class UserOptionKeys {
		/**
		 * 用户名
		 */
		public static final String USER_NAME = "un";
		/**
		 * 用户操作项
		 */
		public static final String USER_OPTION = "uo";
	}
}
