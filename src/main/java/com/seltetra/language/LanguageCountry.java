package com.seltetra.language;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

/**
 * One entry of the language list: a language code, an optional country code, and the name
 * shown for it (the language's own name, e.g. "Español").
 */
public class LanguageCountry {

    private String mLanguage;

    private String mCountry;

    private String mLanguageName;

    public LanguageCountry(Context context, String language) {
        this(context, language, "");
    }

    public LanguageCountry(Context context, String language, String country) {
        mLanguage = language;
        mCountry = country == null ? "" : country;
        Locale locale = new Locale(mLanguage, mCountry);
        String name = locale.getDisplayName(locale);
        mLanguageName = TextUtils.isEmpty(name) ? mLanguage
                : name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }

    public String getLanguage() {
        return mLanguage;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getLanguageName() {
        return mLanguageName;
    }
}
