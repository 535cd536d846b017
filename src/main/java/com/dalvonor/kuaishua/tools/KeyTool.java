package com.dalvonor.kuaishua.tools;

import java.io.FileInputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Signs request bodies with the terminal's private key, a PKCS#8 PEM file
 * ("-----BEGIN PRIVATE KEY-----") that activation unpacks into the pem directory.
 */
public class KeyTool {

	private static PrivateKey privateKey;

	/**
	 * 初始化秘钥. A missing or unreadable file leaves the key unset, and sign then returns "".
	 */
	public static void init(String pemPath) {
		try {
			FileInputStream fis = new FileInputStream(pemPath);
			String pem;
			try {
				pem = new String(KuaishuaTools.InputStreamToByte(fis), "UTF-8");
			} finally {
				fis.close();
			}
			pem = pem.replace("-----BEGIN PRIVATE KEY-----", "").replace("-----END PRIVATE KEY-----", "");
			privateKey = KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(pem)));
		} catch (Exception e) {
			privateKey = null;
			LogCat.e("KeyTool_init()", "" + e.getMessage());
		}
	}

	/**
	 * SHA1withRSA over the UTF-8 bytes of the given text, as Base64 without line breaks.
	 */
	public static String sign(String content) {
		try {
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(privateKey);
			signature.update(content.getBytes("UTF-8"));
			return new String(Base64.encode(signature.sign()));
		} catch (Exception e) {
			LogCat.e("KeyTool_sign()", "" + e.getMessage());
			return "";
		}
	}
}
