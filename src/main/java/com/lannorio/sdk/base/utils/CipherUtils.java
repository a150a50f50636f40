/*
 * Encrypts a string with RC4 under a fixed key and renders the result as lowercase hex.
 * rc4EncryptToHex chains the private rc4Crypt, which works on chars rather than bytes, into
 * toHexString.
 */
package com.lannorio.sdk.base.utils;

public class CipherUtils {

    public static String rc4EncryptToHex(String moneyOrder) {
        return toHexString(rc4Crypt(moneyOrder, "oasisgamessdk"));
    }

    private static String rc4Crypt(String content, String pwd) {
        short i = 0;
        short j = 0;
        // Key scheduling: sBox starts as the identity permutation 0..255, and keyBytes repeats the
        // low byte of each key char until all 256 slots are filled.
        int[] sBox = new int[256];
        byte[] keyBytes = new byte[256];
        for (i = 0; i < 256; i++) {
            sBox[i] = i;
        }
        for (i = 0; i < 256; i++) {
            int keyIndex = i % pwd.length();
            keyBytes[i] = (byte) (0x00ff & pwd.charAt(keyIndex));
        }
        short k = 0;
        // k stays in 0..255 after the modulo, so it is always a valid sBox index for the swap.
        for (i = 0; i < 256; i++) {
            k = (short) (k + sBox[i] + keyBytes[i]);
            k = (short) (k % 256);
            int swapByte = sBox[i];
            sBox[i] = sBox[k];
            sBox[k] = swapByte;
        }
        char[] inputChars = content.toCharArray();
        char[] outputChars = new char[inputChars.length];
        i = 0;
        j = 0;
        // Keystream generation: each step advances i, swaps two sBox entries and XORs the input
        // char with the entry at (sBox[i] + sBox[j]) mod 256. Running the same key over the output
        // therefore restores the input.
        for (int offset = 0; offset < inputChars.length;
             offset = (short) (offset + 1)) {
            i = (short) (i + 1);
            i = (short) (i % 256);
            j = (short) (j + sBox[i]);
            j = (short) (j % 256);
            int swapByte = sBox[i];
            sBox[i] = sBox[j];
            sBox[j] = swapByte;
            int cipherIndex = sBox[i] + (sBox[j] % 256);
            cipherIndex %= 256;
            outputChars[offset] = getOffChar(inputChars[offset], sBox[cipherIndex]);
        }
        return new String(outputChars);
    }

    private static char getOffChar(char sourceChar, int sBoxByte) {
        return (char) (sourceChar ^ sBoxByte);
    }

    /**
     * 传入字符串，返回字符串对应的hexString
     */
    public static String toHexString(String s) {
        // Each char becomes its code as at least two lowercase hex digits, e.g. "A" (65) gives
        // "41", and a char above 0xFF gives more digits. Empty input returns "".
        String hex = "";
        for (int i = 0; i < s.length(); i++) {
            int ch = s.charAt(i);
            hex = hex + String.format("%02x", ch);
        }
        return hex;
    }

}
