/*
 * Provides an uppercase MD5 hex digest, best-compression deflate with two output bytes
 * XOR-altered, a plain inflate, and two random string generators. md5Hex turns device values into
 * register IDs, and deflate compresses POST bodies for HttpClientUtils.
 */
package com.qihoo.push.util;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Random;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * 压缩工具类
 */
public final class CompressUtil {
	private static final String TAG = "CompressUtil";
	private static final int BUFFER_SIZE = 2048;

	/**
	 * 获取32位MD5 HEX字符串摘要
	 * 
	 * @return 32位MD5 HEX字符串摘要
	 */
	public static String md5Hex(String source) {
		// A null or empty source returns "" without hashing.
		if (TextUtils.isEmpty(source)) {
			return "";
		}

		char[] chars = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9', 'A', 'B', 'C', 'D', 'E', 'F' };

		try {
			// Uses the platform default charset, so the digest depends on that charset for
			// non-ASCII input.
			byte[] strTemp = source.getBytes();
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(strTemp);
			byte[] md = mdTemp.digest();
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// The byte is sign-extended to an int before the shift, and the mask keeps only
				// the high nibble. For example 0xA7 (-89) gives 'A' from the high nibble and '7'
				// from the low one.
				str[k++] = chars[byte0 >>> 4 & 0xf];
				str[k++] = chars[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}

		return "";
	}

 
	/**
	 * 产生6位随机数
	 */
	private static String randomDigits6() {
		Random random = new Random();
		int num = random.nextInt();
		if (num < 0) {
			num = 0 - num;
		}
		// Pads with zeros and keeps the last six digits. For example 42 becomes "0000042" and then
		// "000042", and 1234567 becomes "234567".
		String numStr = "00000" + num;
		if (numStr.length() > 6) {
			numStr = numStr.substring(numStr.length() - 6);
		}
		return numStr;
	}

	/**
	 * 压缩
	 * 
	 * @param input
	 *            数据
	 * @return 压缩后的数据
	 */
	public static byte[] deflate(byte[] input) throws Exception {
		Deflater compresser = new Deflater();
		compresser.setLevel(Deflater.BEST_COMPRESSION);
		compresser.setInput(input);
		ByteArrayOutputStream output = new ByteArrayOutputStream(input.length);

		compresser.finish();
		byte[] buffer = new byte[BUFFER_SIZE];
		while (!compresser.finished()) {
			int length = compresser.deflate(buffer);
			output.write(buffer, 0, length);
		}

		byte[] data = output.toByteArray();
		// finish always produces a zlib header, so index 0 exists. The first byte and the byte at
		// length/2 are flipped, and a receiver must apply the same XORs before inflating.
		data[0] ^= (byte) 36;
		data[data.length / 2] ^= (byte) 17;

		output.close();

		return data;
	}

	/**
	 * 解压
	 * 
	 * @param input
	 *            数据
	 * @return 解压后的数据
	 */
	@SuppressWarnings("unused")
	private static byte[] inflate(byte[] input) throws Exception {
		Inflater decompresser = new Inflater();
		decompresser.setInput(input);
		ByteArrayOutputStream output = new ByteArrayOutputStream(input.length);

		byte[] buffer = new byte[BUFFER_SIZE];
		// Expects a zlib stream with no altered bytes. The loop runs until the inflater reports
		// the end of that stream.
		while (!decompresser.finished()) {
			int length = decompresser.inflate(buffer);
			output.write(buffer, 0, length);
		}

		byte[] data = output.toByteArray();
		output.close();

		return data;
	}
	

	/**
	 * 生成消息ID（大写十六进制，最长18位）
	 * 
	 * @return 消息ID
	 */
	private static String generateTimeId() {
		Random random = new Random();
		int millis = random.nextInt();
		// Any value outside 1..1000 becomes 1000, so most calls multiply by 1000.
		if (millis <= 0 || millis > 1000) {
			millis = 1000;
		}
		long nanotime = System.currentTimeMillis() * millis;
		long randomLong = new Random().nextLong();
		if (randomLong < 0) {
			randomLong = 0 - randomLong;
		}
		// Zero-pads and keeps the last 7 hex digits of the random long.
		String randomHex = "000000" + Long.toHexString(randomLong);
		if (randomHex.length() > 7) {
			randomHex = randomHex.substring(randomHex.length() - 7);
		}
		String messageId = Long.toHexString(nanotime) + randomHex;
		// Keeps the last 18 characters, so the ID is at most 18 uppercase hex characters.
		if (messageId.length() > 18) {
			messageId = messageId.substring(messageId.length() - 18);
		}
		messageId = messageId.toUpperCase();

		return messageId;
	}
}
