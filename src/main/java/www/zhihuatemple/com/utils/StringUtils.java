/*
 * Converts between bytes and binary, hex and decimal text, and tests for or strips spaces in
 * strings. conver16HexStr writes uppercase digit pairs; conver16HexToByte reads uppercase digits
 * and decode reads lowercase.
 */
package www.zhihuatemple.com.utils;

import java.io.ByteArrayOutputStream;

public class StringUtils {

	/**
	 * 将二进制字节码集合转换为二进制字符串
	 * 
	 * @param pSrcByts
	 *            二进制字节码集合
	 * @return 二进制字符串
	 */
	public static String getBinaryStrFromByteArr(byte[] pSrcByts) {
		String sBinStr = "";
		for (byte bSrc : pSrcByts) {
			sBinStr += getBinaryStrFromByte(bSrc);
		}
		return sBinStr;
	}

	/**
	 * 将二进制字节码转为二进制字符串
	 * 
	 * @param pSrcByt
	 *            二进制字节码
	 * @return 二进制字符串
	 */
	public static String getBinaryStrFromByte(byte pSrcByt) {
		String result = "";
		byte bTemp = pSrcByt;
		// Each pass shifts right and then left to clear the lowest bit, and a changed value means
		// that bit was 1. The arithmetic shift keeps the sign, so -1 gives "11111111" and 5 gives
		// "00000101".
		for (int i = 0; i < 8; i++) {
			byte bRight = (byte) (bTemp >> 1);
			byte bHigh = (byte) (bRight << 1);
			if (bHigh == bTemp) {
				result = "0" + result;
			} else {
				result = "1" + result;
			}
			bTemp = bRight;
		}
		return result;
	}

	/**
	 * 将二进制字节码转为二进制字符串 利用取余和右移的方式
	 * 
	 * @param pSrcByt
	 *            二进制字节码
	 * @return 二进制字符串
	 */
	public static String getBinaryStrFromByte2(byte pSrcByt) {
		String result = "";
		// Masking with 0xff puts the value in 0..255, so each remainder is 0 or 1; (byte)0x81
		// becomes 129 and gives "10000001".
		int bTemp = pSrcByt & 0xff;
		for (int i = 0; i < 8; i++) {
			result = (bTemp % 2) + result;
			bTemp = (byte) (bTemp >> 1);
		}
		return result;
	}

	/**
	 * 将二进制字节码转为二进制字符串 利用取余取整的方式
	 * 
	 * @param pSrcByt
	 *            二进制字节码
	 * @return 二进制字符串
	 */
	public static String getBinaryStrFromByte3(byte pSrcByt) {
		String result = "";
		int bTemp = pSrcByt & 0xff;
		for (int i = 0; i < 8; i++) {
			result = (bTemp % 2) + result;
			bTemp = (byte) (bTemp / 2);
		}
		return result;
	}

	/**
	 * 将二进制字节码转为16进制字符串
	 * 
	 * @param pSrcByts
	 *            二进制字节码
	 * @return 16进制字符串
	 */
	public static String conver16HexStr(byte[] pSrcByts) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < pSrcByts.length; i++) {
			// A byte under 0x10 gets a leading zero so that every byte takes two digits; 0x0A
			// becomes "0A".
			if ((pSrcByts[i] & 0xff) < 0x10)
				sb.append("0");
			sb.append(Long.toString(pSrcByts[i] & 0xff, 16));
		}
		return sb.toString().toUpperCase();
	}

	private static String hexString = "0123456789abcdef";

	public static String decode(String bytes) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(bytes.length() / 2);
		// 将每2位16进制整数组装成一个字节
		for (int i = 0; i < bytes.length(); i += 2) {
			baos.write((hexString.indexOf(bytes.charAt(i)) << 4 | hexString.indexOf(bytes.charAt(i + 1))));
		}
		return new String(baos.toByteArray());
	}

	/**
	 * 将16进制字符串转为二进制字节码 通过String 和char关系的二进制
	 * 
	 * @param pHexStr
	 *            16进制字符串
	 * @return 二进制字节码
	 */
	public static byte[] conver16HexToByte(String pHexStr) {
		char[] hexChars = pHexStr.toCharArray();
		String s = "0123456789ABCDEF";
		// Integer division drops an odd trailing character, so "0A1" yields the single byte 0x0A.
		byte[] result = new byte[hexChars.length / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) ((s.indexOf(hexChars[2 * i]) << 4) | s.indexOf(hexChars[2 * i + 1]));
		}
		return result;
	}

	/**
	 * 将10进制的字节码转换为字符串
	 * 
	 * @param pSrcByts
	 *            10进制字节码
	 * @return 10进制字符串
	 */
	public static String convert10Str(byte[] pSrcByts) {
		if (pSrcByts == null){
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < pSrcByts.length; i++) {
			// Values are joined with no separator, so {1, 23} and {12, 3} both give "123".
			sb.append(pSrcByts[i] & 0xff);
		}
		return sb.toString();
	}

	/**
	 * 判断String是否为空或只包含空格
	 */
	public static boolean isBlank(String pValue) {
		if (pValue == null) {
			return true;
		}
		// Only the space character is removed, so tabs or newlines make a string non-blank.
		String s = pValue.replace(" ", "");
		return s.equals("")||s.length()==0;
	}
	
	/**
	 * 去除String中的空格
	 */
	public static String trimEmpty(String pValue) {
		if (pValue == null) {
			return null;
		}
		return pValue.replace(" ", "");
	}

	/**
	 * 功能测试区
	 */
	public static void main(String[] args) {
		byte[] bb = new byte[] { '1', '2', '3', '4', '5', '6', '2', '2', '2', '2', 'A', 'B', 'C', 'D', 'E', 'F' };
		byte[] bb2 = new byte[] { '1', '2', '3', '4', '5', '6' };
		String sResult = conver16HexStr(bb);
		String sResult2 = conver16HexStr(bb2);
		System.out.println(sResult);
		System.out.println(sResult2);
	}

}
