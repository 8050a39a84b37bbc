package cn.com.zalneza.fall.utils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

/**
 * backinfo: 加解密算法.
 * 
 */
public class BlowfishUtil {
	/**
	 * 字符码
	 */
	private static final String  DEFAULT_ENCODE = "UTF-8";          		//字符码
	/**
	 * 功能:采用Blowfish加密算法对字符串进行加密,并返回加密后的字节数组
	 * @param key  加密密钥
	 * @param text 原文本
	 * @return 加密后的字节数组
	 */
	public static byte[] encrypt(String key, String text)
			throws IllegalBlockSizeException, InvalidKeyException,
			NoSuchAlgorithmException, UnsupportedEncodingException,
			BadPaddingException, NoSuchPaddingException {
		SecretKeySpec sksSpec = null;
		Cipher cipher = null;
		try {
			// The key bytes come from the platform default charset, while the text uses UTF-8, so
			// a non-ASCII key must be encrypted and decrypted under the same default charset. A
			// key length the provider rejects raises InvalidKeyException.
			sksSpec = new SecretKeySpec(key.getBytes(), "Blowfish");
			// Only the algorithm is named, so mode and padding are the provider's defaults; both
			// directions must resolve them the same way.
			cipher = Cipher.getInstance("Blowfish");
			cipher.init(Cipher.ENCRYPT_MODE, sksSpec);
			return cipher.doFinal(text.getBytes(DEFAULT_ENCODE));
		} finally {
			
			sksSpec = null;
			cipher = null;
		}
	}
	/**
	 * 功能:采用Blowfish加密算法对字节数组进行解密,并返回解密后的文本
	 * @param key  解密密钥
	 * @param encrypted 加密后的字节数组
	 * @return 解密后的文本
	 */
	public static String decrypt(String key, byte[] encrypted)
			throws IllegalBlockSizeException, InvalidKeyException,
			NoSuchAlgorithmException,
			UnsupportedEncodingException, BadPaddingException,
			NoSuchPaddingException {
		SecretKeySpec sksSpec = null;
		Cipher cipher = null;
		try {	
			sksSpec = new SecretKeySpec(key.getBytes(), "Blowfish");
			cipher = Cipher.getInstance("Blowfish");
			cipher.init(Cipher.DECRYPT_MODE, sksSpec);
			byte[] decrypted = cipher.doFinal(encrypted);
			// Decodes as UTF-8, matching the encoding used in encrypt.
			return new String(decrypted, DEFAULT_ENCODE);
		} finally {
			sksSpec = null;
			cipher = null;
		}
	}
	/**
	 * 功能说明: 对字符串进行加密
	 * @param key 加密密钥, 即加密所要用到的key
	 * @param text 等待加密的字符串
	 * @return 对字符串加密之后,返回的十六进制形式的加密后的字符串
	 */
	public static String encryptToHexString(String key, String text)
			throws IllegalBlockSizeException, InvalidKeyException,
			NoSuchAlgorithmException, UnsupportedEncodingException,
			BadPaddingException, NoSuchPaddingException, Exception {
		byte[] ret = null;
		try {
			ret = encrypt(key, text);
			// Lowercase hex with two characters per byte, so 8 encrypted bytes give a 16-character
			// string.
			return byteToHexString(ret);
		} finally {
			ret = null;
		}
	}
	/**
	 * 功能说明: 对加密后的字符串进行解密
	 * @param key  解密密钥
	 * @param encrypted 十六进制形式的加密后的字符串
	 * @return 解密后的字符串
	 */
	public static String decryptFromHexString(String key, String encrypted)
			throws IllegalBlockSizeException, InvalidKeyException,
			NoSuchAlgorithmException, UnsupportedEncodingException,
			BadPaddingException, NoSuchPaddingException, Exception {
		byte[] ret = null;
		try {
			ret = hexStringToByte(encrypted);
			return decrypt(key, ret);
		} finally {
			ret = null;
		}
	}
	/**
	 * 功能: 字节数组转换为十六进制字符串
	 * @param source 字节数组
	 * @return 返回格式化后的字符串时，遵循以下规则：
	 *     若字节数组为：new byte[] {0, (byte)0xFF, 1}
	 *     返回的结果是: 00ff01
	 *                  
	 * @throws Exception
	 */
	public static String byteToHexString(byte[] source) throws Exception {
		return new String(Hex.encodeHex(source));
	}
	/**
	 * 功能: 十六进制字符串转换为字节数组
	 * @param source 十六进制字符串
	 * @return 若参数为：
	 *     "000102e8edf4" ;
	 *		返回的结果是：new byte[] {0, (byte)0x01, ....,(byte)0xf4},并依次类推
	 *
	 * @throws Exception
	 */
	public static byte[] hexStringToByte(String source) throws Exception {
		// An odd-length string or a non-hex character makes commons-codec throw DecoderException.
		return Hex.decodeHex(source.toCharArray());
	}

}
