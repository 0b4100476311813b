package com.selvarel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Contains utility methods for manipulating byte arrays.
 */
public class HexUtil {
	
	private static String lineSeparator = System.getProperty("line.separator");
	
	public static boolean bytesEqual(byte[] aB1,byte[] aB2) {
		int len = aB1.length;
		if (len == aB2.length) {
			for (int i=0;i < len;i++) {
				if (aB1[i] != aB2[i]) {
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	
	/**
	 * writes an integer value at the specified <tt>aDstOffset</tt> location in <tt>aDst</tt>.
	 * @param aSrc the value to write
	 * @param aDst output buffer of bytes, the length must be &gt;= <tt>aDstOffset + 4</tt>
	 * @param aDstOffset the offset within <tt>aDst</tt> to write the integer value
	 */
	public static void writeInt(int aSrc,byte[] aDst,int aDstOffset) {
		for (int i=0;i < 4;i++) {
			aDst[i + aDstOffset] = (byte)((aSrc >>> (i * 8)) & 0xFF);
		}
	}
	
	
	/**
	 * reads an integer value from the specified location in <tt>aSrc</tt>.
	 * This method reads four bytes starting at <tt>aOffset</tt>
	 * @param aSrc the byte array to read, length must be &gt;= <tt>aOffset + 4</tt>
	 * @param aOffset offset within the array to read from
	 * @return the value read from the array
	 */
	public static int readInt(byte[] aSrc,int aOffset) {
		int out = 0;
		for (int i=0;i < 4;i++) {
			out += (aSrc[i + aOffset] & 0xFF) << (i * 8);
		}
		return out;
	}
	
	
	/**
	 * Interprets the input text as hexadecimal notation and converts the text 
	 * into a stream of bytes.  This method ignores whitespace and will stop
	 * processing when the end of the text stream <tt>aIn</tt> is reached.
	 * Note that this method will stop processing the text stream <tt>aIn</tt> on the first 
	 * invalid hexadecimal digit it finds, throwing an I/O Exception at that point. 
	 * @param aIn text to process 
	 */
	public static byte[] parseHex(Reader aIn) throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		
		int inChar = aIn.read();
		int temp = 0;
		boolean savedDigit = false;
		while(inChar != -1) {
			char digit = (char)inChar;
			byte out = 0;
			boolean acceptChar = false;
			if (digit >= '0' && digit <= '9') {
				out = (byte)(digit - '0');
				acceptChar = true;
			}
			else if (digit >= 'A' && digit <= 'F') {
				out = (byte)(digit - 'A' + 10);
				acceptChar = true;
			}
			else if (digit >= 'a' && digit <= 'f') {
				out = (byte)(digit - 'a' + 10);
				acceptChar = true;
			}
			else if (!Character.isWhitespace(digit)) {
				throw new IOException("Invalid digit: '" + digit + "'");
			}
			
			if (acceptChar) {
				if (savedDigit) {
					temp += out;
					bout.write((byte)temp);
					savedDigit = false;
				}
				else {
					temp = (byte)(out * 16);
					savedDigit = true;
				}
			}
			
			inChar = aIn.read();
		}
		bout.close();
		return bout.toByteArray();
	}
	
	
	/**
	 * Interprets the input text as hexadecimal notation and converts the text 
	 * into a stream of bytes.  This method ignores whitespace and will stop
	 * processing when either the input is exhausted or if an invalid 
	 * hexadecimal digit is encountered.  Note that this method will stop processing
	 * the text stream <tt>aIn</tt> on the first invalid hexadecimal digit it finds.
	 * @param aIn text to process 
	 * @see HexUtil#parseHex(Reader)
	 */
	public static byte[] parseHex(InputStream aIn) throws IOException {
		Reader reader = new InputStreamReader(aIn,"UTF-8");
		return parseHex(reader);
	}

	/**
	 * Converts an array of octets into a single string, with each
	 * octet represented by two hexadecimal digits.
	 * @param aData the octets to convert
	 * @return a hexadecimal notation which represents the provided bytes
	 */
	public static String toHexString(byte[] aData,int aOffset,int aLen) {
		StringBuffer out = new StringBuffer();
		int numBytesWrote = 0;
		for (int i=aOffset;i < aOffset + aLen;i++) {
			if (i > aOffset) {
				if (numBytesWrote > 0)
					out.append(' ');
			}
			byte inByte = aData[i];
			byte out_nibble = (byte)((inByte >>> 4) & 0xF);
			byte out_nibble2 = (byte)(inByte & 0xF);
			out.append((char)(out_nibble >= 10 ? 'A' + out_nibble - 10 : '0' + out_nibble));
			out.append((char)(out_nibble2 >= 10 ? 'A' + out_nibble2 - 10 : '0' + out_nibble2));
			numBytesWrote++;
			
			//print 21 bytes and then skip to a new line
			if (numBytesWrote == 21) {
				numBytesWrote = 0;
				out.append(lineSeparator);
			}
		}
		
		return out.toString();
	}
	
	
	/**
	 * Converts an array of octets into a single string, with each
	 * octet represented by two hexadecimal digits.
	 * @param aData the octets to convert
	 * @return a hexadecimal notation which represents the provided bytes
	 */
	public static String toHexString(byte[] aData) {
		return toHexString(aData,0,aData.length);
	}
	
	
	/**
	 * Renders a byte value as a pair of hexadecimal digits.
	 * @param aByte the byte value to render
	 * @return the two-digit hexadecimal value of the input parameter.
	 */
	public static String toHexString(byte aByte) {
		StringBuffer sbuf = new StringBuffer();
		appendHex(aByte,sbuf);
		return sbuf.toString();
	}
	
	/**
	 * Performs a hexadecimal conversion of a byte and appends the result 
	 * to the provided StringBuffer
	 * @param aByte the value to convert
	 * @param aBuf destination
	 */
	public static void appendHex(byte aByte,StringBuffer aBuf) {
		byte nibble = (byte)((aByte >>> 4) & 0xF);
		byte nibble2 = (byte)(aByte & 0xF);
		aBuf.append((char)(nibble >= 10 ? 'A' + nibble - 10 : '0' + nibble));
		aBuf.append((char)(nibble2 >= 10 ? 'A' + nibble2 - 10 : '0' + nibble2));
	}
}
