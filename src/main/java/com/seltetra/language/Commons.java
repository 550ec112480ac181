/*
 * Static helpers that launch activities without letting failures escape, and that choose, save and
 * apply the app language. setLanguageSelected stores a LanguageCountry's language and country in
 * UIConfigManager. getLanguageSelected reads them back and fills gaps from the system locale.
 * setLanguage pushes a locale into the given context's resources. LanguageActivity calls
 * setLanguageSelected and then setLanguage.
 */
package com.seltetra.language;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.seltetra.config.UIConfigManager;
import com.tubicast.R;

import java.util.Locale;

import org.chromium.chrome.browser.ChromeApplication;

public class Commons {

    /**
     * @param context 当前Context
     * @param intent 跳转Intent
     *
     * @return 跳转结果; true:成功;false:失败
     */
    public static boolean startActivity(Context context, Intent intent){
        // started begins true and becomes false on any exception. The second catch also covers
        // failures other than a missing activity, such as a SecurityException.
        boolean started = true;
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            started = false;
        } catch (Exception e) {
            started = false;
        }
        return started;
    }

    /**
     * @param context 当前Context
     * @param activityClass 跳转的activity
     *
     * @return 跳转结果; true:成功;false:失败
     */
    public static boolean startActivity(Context context, Class<?> activityClass){
        // Unlike the Intent overload, started begins false and is set true only once startActivity
        // returns, which gives the same result by another route.
        boolean started = false;
        try {
            context.startActivity(new Intent(context, activityClass));
            started = true;
        } catch (ActivityNotFoundException e) {
            started = false;
        } catch (Exception e) {
            started = false;
        }
        return started;
    }

    /**
     * 切换语言
     *
     * @param info 语言信息
     * @param context
     */
    public static void setLanguage(LanguageCountry info, Context context) {
        if ((null == info) || (null == context)) {
            return;
        }

        Locale locale = new Locale(info.getLanguage(), info.getCountry());

        Resources resources = context.getResources();
        if (null != resources) {
            Configuration configuration = resources.getConfiguration();
            if (null != configuration) {
                // The locale is written into the configuration held by these resources. It is then
                // applied with updateConfiguration, together with the current display metrics.
                configuration.locale = locale;
            }
            DisplayMetrics dm = resources.getDisplayMetrics();
            if (null != configuration && null != dm) {
                resources.updateConfiguration(configuration, dm);
            }
        }
    }

    /**
     * 保存语言设置
     *
     * @param info
     */
    public static void setLanguageSelected(LanguageCountry info) {
        if (null != info) {
            UIConfigManager.getInstance().setLanguageValue(info.getLanguage());
            UIConfigManager.getInstance().setCountryNameValue(info.getCountry());
        }
    }

    /**
     * 获得存储的语言设置
     *
     * @return 获得语言信息
     */
    public static LanguageCountry getLanguageSelected() {
        // Uses the application singleton, so the system locale is read from application-level
        // resources.
        Context context = ChromeApplication.getInstance();
        String lang = UIConfigManager.getInstance().getLanguageValue();
        String country = UIConfigManager.getInstance().getCountryNameValue();

        try {
            Configuration config = context.getResources().getConfiguration();
            // With no saved language, take the system locale's language and keep it only if
            // R.array.language lists it, otherwise fall back to "en". Example: a system set to
            // "de" with no "de" entry stores "en".
            if (TextUtils.isEmpty(lang)) {
                if (null != config && null != config.locale) {
                    lang = config.locale.getLanguage();
                }
    
                boolean isEqual = false;
                String[] langs = context.getResources().getStringArray(R.array.language);
                if (null != langs) {
                    for (String item : langs) {
                        if (!TextUtils.isEmpty(item) && item.equals(lang)) {
                            isEqual = true;
                            break;
                        }
                    }
    
                    if (!isEqual) {
                        lang = "en";
                    }
    
                    // The chosen language is saved only when the string array was found, so later
                    // calls read it straight from storage.
                    UIConfigManager.getInstance().setLanguageValue(lang);
                }
            }

            // The country, unlike the language, is never saved here, so while none is stored it is
            // taken from the system locale on each call.
            if (null != context && TextUtils.isEmpty(country)) {
                if (null != config && null != config.locale) {
                    country = config.locale.getCountry();
                }
            }
        } catch(Throwable e){
            // ignore
        }

        // This also catches an exception thrown before lang was filled, so the returned language
        // is never empty; the country may still be empty or null.
        lang = TextUtils.isEmpty(lang) ? "en" : lang;
        return new LanguageCountry(context, lang, country);
    }
}
