package com.jalrolix.security;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Turns the secrets of the settings files back into plain text. A secret is stored as the Base64
 * of its AES/ECB/PKCS5 encryption under the hex key named "key" in the key file.
 */
public class PassTranformer {

    private static String keyPath;

    public static void setKeyPath(String path) {
        keyPath = path;
    }

    public static String decrypt(String text) throws Exception {
        Properties prop = new Properties();
        FileInputStream in = new FileInputStream(keyPath);
        try {
            prop.load(in);
        } finally {
            in.close();
        }
        String hex = prop.getProperty("key", "").trim();
        byte[] key = new byte[hex.length() / 2];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }
}
