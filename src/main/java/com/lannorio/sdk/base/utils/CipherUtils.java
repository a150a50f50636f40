package com.lannorio.sdk.base.utils;

public class CipherUtils {

    public static String rc4EncryptToHex(String moneyOrder) {
        return toHexString(rc4Crypt(moneyOrder, "oasisgamessdk"));
    }

    private static String rc4Crypt(String content, String pwd) {
        short i = 0;
        short j = 0;
        int[] sBox = new int[256];
        byte[] tempSBox = new byte[256];
        for (i = 0; i < 256; i++) {
            sBox[i] = i;
        }
        for (i = 0; i < 256; i = (short) (i + 1)) {
            int moder = i % pwd.length();
            tempSBox[i] = (byte) (0x00ff & pwd.charAt(moder));
        }
        short k = 0;
        for (i = 0; i < 256; i = (short) (i + 1)) {
            k = (short) (k + sBox[i] + tempSBox[i]);
            k = (short) (k % 256);
            int swapByte = sBox[i];
            sBox[i] = sBox[k];
            sBox[k] = swapByte;
        }
        char[] cipherText = content.toCharArray();
        char[] coded = new char[cipherText.length];
        i = 0;
        j = 0;
        for (int offerset = 0; offerset < cipherText.length;
             offerset = (short) (offerset + 1)) {
            i = (short) (i + 1);
            i = (short) (i % 256);
            j = (short) (j + sBox[i]);
            j = (short) (j % 256);
            int swapByte = sBox[i];
            sBox[i] = sBox[j];
            sBox[j] = swapByte;
            int cipherIndex = sBox[i] + (sBox[j] % 256);
            cipherIndex %= 256;
            coded[offerset] = getOffChar(cipherText[offerset], sBox[cipherIndex]);
        }
        return new String(coded);
    }

    private static char getOffChar(char sourceChar, int sBoxByte) {
        int targetChar = sourceChar ^ sBoxByte;
        return (char) targetChar;
    }

    /**
     * 传入字符串，返回字符串对应的hexString
     */
    public static String toHexString(String s) {
        String s1 = "";
        for (int i = 0; i < s.length(); i++) {
            int ch = s.charAt(i);
            String s4 = String.format("%02x", ch);
            s1 = s1 + s4;
        }
        return s1;
    }

}
