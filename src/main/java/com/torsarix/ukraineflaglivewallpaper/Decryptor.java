/*
 * Turns DES-encrypted text or stream data back into plaintext with one fixed key, which each
 * method rebuilds from an embedded encoded string through Codec.keyDecoder. decrypt decodes its
 * argument with Codec.dataDecoder, decrypts it in a single doFinal pass and returns UTF-8 text,
 * falling back to "" on undecodable input or block and padding errors. decryptStream reads the
 * whole stream through readAllBytes, pushes it through a CipherOutputStream and returns the
 * collected plaintext bytes.
 */
package com.torsarix.ukraineflaglivewallpaper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class Decryptor {

    /**
     *
     * @param encrypted         encoded, DES-encrypted text
     * @return the decrypted text, or "" if it cannot be decrypted
     */
    public static String decrypt(String encrypted) {
        // The empty string is also what comes back when the data decoder rejects the input.
        String decrypted = "";
        Cipher cipher = null;
        try {
            // The key bytes come from decoding the embedded string and re-encoding it with the
            // platform default charset; DESKeySpec uses the first 8 of those bytes.
            DESKeySpec keySpec =
                    new DESKeySpec(new String(Codec.keyDecoder().decode("eXRxZTdvYnllNw==")).getBytes());
            SecretKey key =
                    SecretKeyFactory.getInstance("DES").generateSecret(keySpec);

            // With only "DES" given, the provider picks its default mode and padding, so the
            // ciphertext must have been produced with the same defaults.
            cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);

        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        byte[] stringBytes;
        try
        {
            // Malformed input surfaces as IllegalArgumentException and yields "" instead of
            // propagating.
            stringBytes = Codec.dataDecoder().decode(encrypted);
        }
        catch (IllegalArgumentException e)
        {
            return decrypted;
        }

        byte[] raw;
        try {
            // doFinal decrypts everything at once and strips padding; a length that is not a
            // multiple of the 8-byte DES block or bad padding ends here with "".
            raw = cipher.doFinal(stringBytes);
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            return "";
        } catch (BadPaddingException e) {
            e.printStackTrace();
            return "";
        }

        try {
            // "UTF8" is an alias Java accepts for UTF-8; the exception branch keeps the empty
            // result.
            decrypted =  new String(raw, "UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            decrypted = "";
        }

        return decrypted;
    }

    /**
     *
     * @param input InputStream to decrypt
     */
    public static byte[] decryptStream(InputStream input) {
        byte[] buffer = null;
        try {
            // Same key derivation as decrypt, so both methods accept data encrypted with the same
            // key.
            DESKeySpec keySpec =
                    new DESKeySpec(new String(Codec.keyDecoder().decode("eXRxZTdvYnllNw==")).getBytes());
            SecretKey key =
                    SecretKeyFactory.getInstance("DES").generateSecret(keySpec);

            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            // read the encrypted stream
            byte[] cBytes = readAllBytes(input);
            // wrap cipher in output stream and dump the encrypted stream to it
            ByteArrayOutputStream temp = new ByteArrayOutputStream();
            // CipherOutputStream decrypts as bytes are written, and close() processes the final
            // block and padding; closing also closes temp, which has no effect on a
            // ByteArrayOutputStream, so toByteArray still works afterwards.
            CipherOutputStream cipherOS = new CipherOutputStream(temp, cipher);
            cipherOS.write(cBytes);
            cipherOS.flush();
            cipherOS.close();
            // append whatever is still left in the input stream
            buffer = new byte[1024];
            int numRead = 0;
            while ((numRead = input.read(buffer, 0, buffer.length)) != -1)
            {
                temp.write(buffer, 0, numRead);
            }
            input.close();
            return temp.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is null when the failure came before the copy buffer was allocated, which
        // FlagListAdapter shows as an empty image.
        return buffer;
    }

    /**
     * @param is InputStream input
     * @return byte array from entire stream
     */
    public static byte[] readAllBytes(InputStream is) throws IOException{
        // Other stream types are copied in 1024-byte chunks until read returns -1.
        if (!(is instanceof ByteArrayInputStream)) {
            ByteArrayOutputStream temp = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int numRead = 0;
            while ((numRead = is.read(buffer, 0, buffer.length)) != -1) {
                temp.write(buffer, 0, numRead);
            }
            return temp.toByteArray();
        }
        // For a ByteArrayInputStream, available() is exactly the unread count, so one read fills
        // the array; 5000 unread bytes give a 5000-byte result.
        int length = is.available();
        byte[] bytes = new byte[length];
        is.read(bytes, 0, length);
        return bytes;
    }
}
