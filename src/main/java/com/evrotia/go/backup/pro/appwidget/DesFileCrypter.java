/*
 * Encrypts or decrypts a whole file into another file with DES, using a key built from a string.
 * Both public methods get a Cipher from createCipher, which builds its key through generateKey,
 * then stream the source through a CipherInputStream byte by byte into a buffered output file. Any
 * failure is printed and reported as false.
 */
package com.evrotia.go.backup.pro.appwidget;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesFileCrypter {
	/**
	 * Used as both the key factory name and the cipher transformation; with no mode or padding
	 * named, the provider's defaults apply.
	 */
	private final String algorithm = "DES";

	private SecretKey generateKey(String keyString) {
		SecretKey key = null;
		try {
			// The string is encoded with the platform default charset; DESKeySpec uses the first 8
			// bytes and throws InvalidKeyException when there are fewer, leaving key null.
			DESKeySpec dks = new DESKeySpec(keyString.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algorithm);
			key = keyFactory.generateSecret(dks);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}
		return key;
	}

	private Cipher createCipher(boolean isEncrypt, String keyString) {
		Cipher cipher = null;
		try {
			SecretKey key = generateKey(keyString);
			// Any exception, including init with a null key, yields null so callers return false
			// without touching either file.
			cipher = Cipher.getInstance(algorithm);
			if (isEncrypt) {
				cipher.init(Cipher.ENCRYPT_MODE, key);
			} else {
				cipher.init(Cipher.DECRYPT_MODE, key);
			}
		} catch (Exception e) {
			e.printStackTrace();
			cipher = null;
		}
		return cipher;
	}

	/**
	 * 加密
	 * 
	 * @param src
	 *            源文件
	 * @param dest
	 *            加密保存后的文件
	 * @param keyString
	 *            加密密码
	 * @return 是否成功
	 */
	public boolean encrypt(File src, File dest, String keyString) {
		boolean result = false;
		if (src != null && dest != null && keyString != null) {
			Cipher cipher = createCipher(true, keyString);
			if (cipher != null) {
				BufferedOutputStream out = null;
				CipherInputStream cis = null;
				try {
					// Opening dest creates or truncates it before src is read, so a failure midway
					// leaves a partial dest.
					out = new BufferedOutputStream(new FileOutputStream(dest));
					cis = new CipherInputStream(new BufferedInputStream(new FileInputStream(src)),
							cipher);
					int value = -1;
					// Buffered streams on both sides keep single-byte reads from reaching the
					// files one byte at a time; CipherInputStream finishes the cipher when read
					// returns -1.
					while ((value = cis.read()) != -1) {
						out.write(value);
					}
					out.flush();
					result = true;
				} catch (Exception e) {
					e.printStackTrace();
					result = false;
				} finally {
					// Close failures are ignored; result is already decided.
					try {
						if (cis != null) {
							cis.close();
						}
						if (out != null) {
							out.close();
						}
					} catch (Exception e) {
						// 关闭流失败时忽略
					}
				}
			}
		}
		return result;
	}

	/**
	 * 解密
	 * 
	 * @param src
	 *            源文件
	 * @param dest
	 *            保存后的文件
	 * @param keyString
	 *            加密密码
	 * @return 是否成功
	 */
	public boolean decrypt(File src, File dest, String keyString) {
		boolean result = false;
		if (src != null && dest != null && keyString != null) {
			Cipher cipher = createCipher(false, keyString);
			if (cipher != null) {
				// Set before copying and reset by the catch, so it ends true only when the copy
				// completes.
				result = true;
				BufferedOutputStream out = null;
				CipherInputStream cis = null;
				try {
					out = new BufferedOutputStream(new FileOutputStream(dest));
					cis = new CipherInputStream(new BufferedInputStream(new FileInputStream(src)),
							cipher);
					int value = -1;
					while ((value = cis.read()) != -1) {
						out.write(value);
					}
					out.flush();
				} catch (Exception e) {
					e.printStackTrace();
					result = false;
				} finally {
					try {
						if (cis != null) {
							cis.close();
						}
						if (out != null) {
							out.close();
						}
					} catch (Exception e) {
						// 关闭流失败时忽略
					}
				}
			}
		}
		return result;
	}
}
