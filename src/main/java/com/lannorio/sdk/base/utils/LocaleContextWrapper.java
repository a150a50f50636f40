/*
 * Builds a ContextWrapper whose resources use a chosen language. forLanguage maps a language code
 * to a Locale, and applyLocale records that locale's country in PhoneInfo and installs it. On
 * Android N and later it places the locale ahead of the device list saved by SdkInitializer and
 * wraps a new configuration context; older versions change the given context's Resources in place.
 * SdkInitializer.initialize must have run for the device list to exist; without it only the chosen
 * locale is set.
 */
package com.lannorio.sdk.base.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import com.lannorio.sdk.base.entity.PhoneInfo;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public class LocaleContextWrapper extends ContextWrapper {

    public LocaleContextWrapper(Context base) {
        super(base);
    }

    /**
     * "tw" gives zh_TW and "zh" gives zh_CN; any other code, such as "en", becomes a language-only
     * Locale with no country.
     */
    public static LocaleContextWrapper forLanguage(Context context, String lang) {
        if ("tw".equals(lang)) {
            return applyLocale(context, Locale.TAIWAN);
        } else if ("zh".equals(lang)) {
            return applyLocale(context, Locale.SIMPLIFIED_CHINESE);
        } else {
            return applyLocale(context, new Locale(lang));
        }
    }

    @SuppressWarnings("deprecation")
    private static LocaleContextWrapper applyLocale(Context context, Locale locale) {
        PhoneInfo.instance().lang_area = locale.getCountry();
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = SdkInitializer.getLocaleList();

            // The saved device list is set first and the chosen locale then goes on top of it, so
            // the other device locales remain as fallbacks.
            if (localeList != null) {
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
            }

            // LinkedHashSet keeps insertion order and drops repeats, e.g. chosen zh_TW with device
            // list [en_US, zh_TW] gives [zh_TW, en_US].
            Set<Locale> locales = new LinkedHashSet<>(Collections.singleton(locale));
            for (int i = 0; localeList != null && i < localeList.size(); i++) {
                locales.add(localeList.get(i));
            }
            config.setLocales(new LocaleList(locales.toArray(new Locale[0])));
            context = context.createConfigurationContext(config);
        } else {
            config.locale = locale;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }

        LocaleContextWrapper wrapper = new LocaleContextWrapper(context);
        wrapper.getResources().flushLayoutCache();
        return wrapper;
    }
}
