package com.selvarel;

import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.DESedeParameters;

public class TripleDesCodec {
	
	public static byte[] decrypt(byte[] bytes,byte[] key) throws Exception {
		byte[] tmp = process(bytes,key,false);
		if (tmp.length < 4)
			throw new Exception("Decrypted data too short");
		int outSize = HexUtil.readInt(tmp,0);
		if (outSize < 0 || outSize > tmp.length - 4)
			throw new Exception("Invalid decrypted length: " + outSize);
		byte[] out = new byte[outSize];
		System.arraycopy(tmp,4,out,0,outSize);
		return out;
	}


	public static byte[] encrypt(byte[] bytes,byte[] key) throws Exception {
		byte[] tmp = new byte[bytes.length + 4];
		HexUtil.writeInt(bytes.length,tmp,0);
		System.arraycopy(bytes,0,tmp,4,bytes.length);
		return process(tmp,key,true);
	}
	
	/**
	 * Processes the contents of a byte array with the block cipher. 
	 * @param aInput byte array to encrypt or decrypt
	 * @param aKey keying material, repeated or cut to a length of 24 bytes.
	 * @param aEncrypt when set to <b>true</b> Encrypt mode is used, otherwise Decrypt mode.
	 */
	public static byte[] process(byte[] aInput,byte[] aKey,boolean aEncrypt) throws Exception {
		DESedeEngine engine = new DESedeEngine();
		
		
		byte[] keyBytes;
		if (aKey.length < 24) {
			//need to fill in key to 24 bytes, that is 192 bits keying material.
			keyBytes = new byte[24];
			for (int i=0;i < keyBytes.length;i+=aKey.length) {
				int numBytes = aKey.length;
				if ((i + numBytes) >= keyBytes.length)
					numBytes = keyBytes.length - i;
				System.arraycopy(aKey,0,keyBytes,i,numBytes);
			}
		}
		else if (aKey.length > 24) {
			//need to use the first 24 bytes, that is 192 bits of keying material.
			keyBytes = new byte[24];
			System.arraycopy(aKey,0,keyBytes,0,keyBytes.length);
		}
		else 
			keyBytes = aKey;
		
		
		DESedeParameters tdesKey = new DESedeParameters(keyBytes);
		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(engine));
		cipher.init(aEncrypt,tdesKey);
		byte[] outbuf = new byte[cipher.getOutputSize(aInput.length)];
		int copyLen = cipher.processBytes(aInput,0,aInput.length,outbuf,0);
		cipher.doFinal(outbuf,copyLen);
		return outbuf;
	}
}
