/*
 * Checks utility classes against expected values. It covers bitmap sample sizes, sampled and whole
 * decodes, EXIF rotation and rounded corners, the hex RC4 cipher, country dialing codes with their
 * lookup and sort order, the locale wrapper, and platform switches and optional-SDK availability.
 * rc4Hex and swap give an RC4 written here to compare the SDK's output against. Tests that change
 * the default locale or PhoneInfo fields set them back for later tests.
 */
package com.game.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.LocaleList;

import com.lannorio.sdk.base.entity.CountryInfo;
import com.lannorio.sdk.base.entity.CountryUtils;
import com.lannorio.sdk.base.entity.PhoneInfo;
import com.lannorio.sdk.base.entity.TargetImageOptions;
import com.lannorio.sdk.base.utils.BitmapUtils;
import com.lannorio.sdk.base.utils.CipherUtils;
import com.lannorio.sdk.base.utils.CountryInfoComparator;
import com.lannorio.sdk.base.utils.LocaleContextWrapper;
import com.lannorio.sdk.base.utils.SDKUtils;
import com.lannorio.sdk.base.utils.SdkInitializer;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

/** Job 19: the utilities as their comments describe them. */
public class UtilitiesTest extends GameTestCase {

    @Test
    public void bitmapUtilsSampleRoundRotateAndRoundCorners() throws Exception {
        assertEquals(3, sampleSize(4000, 3000, 1000, 1000));
        assertEquals(6, sampleSize(3000, 4000, 1000, 500));
        // A side already below the request gives 1, as does an image smaller on both sides.
        assertEquals(1, sampleSize(4000, 100, 1000, 1000));
        assertEquals(1, sampleSize(800, 600, 1000, 1000));
        // 2.5 * 3 = 7.5, rounded to 8.
        assertEquals(8, BitmapUtils.roundProduct(2.5f, 3f));

        Bitmap red = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File jpeg = new File(game.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            red.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Bitmap half = BitmapUtils.decodeSampledFile(jpeg.getPath(), 100, 100);
        // 400x200 requested at 100x100 decodes at half size, 200x100.
        assertEquals(Arrays.asList(200, 100), Arrays.asList(half.getWidth(), half.getHeight()));
        // A 0x0 request decodes the full 400 width.
        assertEquals(400, BitmapUtils.decodeSampledFile(jpeg.getPath(), 0, 0).getWidth());
        Bitmap whole = BitmapUtils.decodeTargetImage(jpeg.getPath(), new TargetImageOptions(0, 0, 20, false, true, false));
        assertEquals(Arrays.asList(400, 200), Arrays.asList(whole.getWidth(), whole.getHeight()));

        assertEquals(0, BitmapUtils.getExifRotation(jpeg.getPath()));
        // A missing file gives 0 rather than an error.
        assertEquals(0, BitmapUtils.getExifRotation(jpeg.getPath() + ".missing"));
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        // Pairs of EXIF orientation value and expected degrees; value 2 gives 0.
        for (int[] orientation : new int[][]{{6, 90}, {3, 180}, {8, 270}, {2, 0}}) {
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + orientation[0]);
            exif.saveAttributes();
            assertEquals(orientation[1], BitmapUtils.getExifRotation(jpeg.getPath()));
        }

        // Robolectric's default legacy graphics mode paints nothing, so only the size is checked.
        Bitmap rounded = BitmapUtils.toRoundedBitmap(red, 100, 60, 20);
        assertEquals(Arrays.asList(100, 60), Arrays.asList(rounded.getWidth(), rounded.getHeight()));
        // toRoundedBitmap recycles its source bitmap.
        assertTrue(red.isRecycled());
    }

    @Test
    public void rc4EncryptToHexIsRc4WithTwoHexDigitsAByte() {
        // A fixed key and text pair checks rc4Hex itself before it serves as the reference.
        assertEquals("bbf316e8d940af0ad3", rc4Hex("Key", "Plaintext"));
        for (String text : new String[]{"9.99", "ORDER-42|4.99|USD|server-1|role-77|lv-10"}) {
            // The SDK's function takes no key argument; the key it uses is the one passed to
            // rc4Hex here.
            assertEquals(rc4Hex("oasisgamessdk", text), CipherUtils.rc4EncryptToHex(text));
        }
    }

    @Test
    public void countryCodesAndTheirOrder() {
        assertEquals("+86", CountryUtils.getCode("cn"));
        // Unknown and empty codes both give an empty string.
        assertEquals("", CountryUtils.getCode("XX"));
        assertEquals("", CountryUtils.getCode(""));
        Locale device = Locale.getDefault();
        // Under a Turkish default locale, case conversion of 'i' differs, so this checks that
        // looking up "in" is unaffected.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertEquals("+91", CountryUtils.getCode("in"));
        } finally {
            Locale.setDefault(device);
        }
        Map<String, String> all = CountryUtils.getAll();
        assertEquals(Arrays.asList("+44", "+7"), Arrays.asList(all.get("JE"), all.get("KZ")));
        // No entry in the full map has an empty code.
        assertFalse(all.containsValue(""));

        PhoneInfo info = PhoneInfo.instance();
        // With no country set the code is +1, ipToCountry gives +49, and iso2Country then takes
        // precedence with +81.
        assertEquals("+1", SDKUtils.getCountryCode());
        info.ipToCountry = "de";
        assertEquals("+49", SDKUtils.getCountryCode());
        info.iso2Country = "jp";
        assertEquals("+81", SDKUtils.getCountryCode());
        // Reset so later tests see no country set.
        info.iso2Country = info.ipToCountry = null;
        assertEquals("8613800000000", SDKUtils.removePlusPrefix("+8613800000000"));
        assertEquals("", SDKUtils.removePlusPrefix(null));

        List<CountryInfo> countries = new ArrayList<>();
        for (String letters : "K # B @ Z".split(" ")) {
            CountryInfo country = new CountryInfo();
            country.sortLetters = letters;
            countries.add(country);
        }
        countries.sort(new CountryInfoComparator());
        // '@' sorts first and '#' last, with the letters in order between them.
        assertEquals("@BKZ#", countries.stream().map(country -> country.sortLetters).collect(Collectors.joining()));
        assertEquals(0, new CountryInfoComparator().compare(countries.get(0), countries.get(0)));
    }

    @Test
    public void localeWrapperPutsTheChosenLanguageBeforeTheDeviceOnes() {
        // Each row holds the language passed in, the expected first locale tag and the expected
        // lang_area.
        for (String[] c : new String[][]{{"tw", "zh-TW", "TW"}, {"zh", "zh-CN", "CN"}, {"ko", "ko", ""}}) {
            LocaleList locales = LocaleContextWrapper.forLanguage(game.getApplication(), c[0])
                    .getResources().getConfiguration().getLocales();
            assertEquals(c[1], locales.get(0).toLanguageTag());
            // The device's first locale follows as the second entry.
            assertEquals(SdkInitializer.getLocaleList().get(0), locales.get(1));
            assertEquals(c[2], PhoneInfo.instance().lang_area);
        }
    }

    @Test
    public void platformSwitchesGameAreaAndOptionalSdks() {
        SDKUtils.setShowPlatform("vk", true);
        SDKUtils.setShowPlatform("line", false);
        assertTrue(SDKUtils.isShowVK(game));
        assertFalse(SDKUtils.isShowLine(game));

        PhoneInfo.instance().gameArea = null;
        // Null, an empty area and a map without "area" all leave the value unchanged; only "eu"
        // sets it.
        SDKUtils.setGameAreaFromMap(null);
        SDKUtils.setGameAreaFromMap(Collections.singletonMap("area", "eu"));
        SDKUtils.setGameAreaFromMap(Collections.singletonMap("area", ""));
        SDKUtils.setGameAreaFromMap(Collections.singletonMap("zone", "us"));
        assertEquals("eu", PhoneInfo.instance().gameArea);
        PhoneInfo.instance().gameArea = null;

        assertTrue(SDKUtils.isVtcPayAvailable() && SDKUtils.isSamsungIapAvailable());
        assertFalse(SDKUtils.isKTPlayAvailable() || SDKUtils.isVKAvailable() || SDKUtils.isLineSdkAvailable());
    }

    private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        // Only the sizes are set, so no image is decoded.
        options.outHeight = height;
        return BitmapUtils.calculateInSampleSize(options, reqWidth, reqHeight);
    }

    /** RC4 as published (the key schedule runs over all 256 entries), each byte as two hex digits. */
    private static String rc4Hex(String key, String text) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            // Key characters are reused cyclically; & 255 keeps every index within 0..255.
            j = (j + s[i] + key.charAt(i % key.length())) & 255;
            swap(s, i, j);
        }
        StringBuilder hex = new StringBuilder();
        for (int n = 0, i = 0, j = 0; n < text.length(); n++) {
            i = (i + 1) & 255;
            j = (j + s[i]) & 255;
            swap(s, i, j);
            // Each char is XORed with the next keystream byte; this works for chars below 256,
            // each printed as two lowercase hex digits.
            hex.append(String.format("%02x", text.charAt(n) ^ s[(s[i] + s[j]) & 255]));
        }
        return hex.toString();
    }

    private static void swap(int[] s, int i, int j) {
        int t = s[i];
        s[i] = s[j];
        s[j] = t;
    }
}
