package com.app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.app.model.CoreConst;

import java.util.Locale;

/**
 * In-app language choice, saved under {@link CoreConst#LOCALE_LANGUAGE}: 0 follows the system,
 * 1 is Chinese, 2 is English.
 */
public class LocalManageUtil {

    public static final int LANGUAGE_SYSTEM = 0;
    public static final int LANGUAGE_CHINESE = 1;
    public static final int LANGUAGE_ENGLISH = 2;

    public static void saveSelectLanguage(Context context, int index) {
        SPManager.getInstance(context).putInt(CoreConst.LOCALE_LANGUAGE, index);
    }

    /**
     * Language code of the chosen language ("zh", "en", or the system's when following it).
     */
    public static String getLocalSaveLanguage(Context context) {
        return getSelectedLocale(context).getLanguage();
    }

    /**
     * Wraps a base context so its resources use the chosen language; unchanged when following
     * the system.
     */
    public static Context setLocal(Context context) {
        int index = SPManager.getInstance(context).getInt(CoreConst.LOCALE_LANGUAGE, LANGUAGE_SYSTEM);
        // When following the system, or below API 17 where createConfigurationContext does not
        // exist, the base context is returned unchanged.
        if (index == LANGUAGE_SYSTEM || Build.VERSION.SDK_INT < 17) {
            return context;
        }
        Locale locale = getSelectedLocale(context);
        // Copied so the configuration held by the shared resources is not changed in place.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }

    private static Locale getSelectedLocale(Context context) {
        int index = SPManager.getInstance(context).getInt(CoreConst.LOCALE_LANGUAGE, LANGUAGE_SYSTEM);
        switch (index) {
            case LANGUAGE_CHINESE:
                return Locale.SIMPLIFIED_CHINESE;
            case LANGUAGE_ENGLISH:
                return Locale.ENGLISH;
            default:
                // Any unknown saved index also falls back to the system locale.
                return getSystemLocale();
        }
    }

    private static Locale getSystemLocale() {
        // Resources.getSystem() gives the device's locale even when this app's context was wrapped
        // by setLocal.
        Configuration config = Resources.getSystem().getConfiguration();
        if (Build.VERSION.SDK_INT >= 24) {
            // From API 24 the system keeps a list of locales; index 0 is the user's first choice.
            return config.getLocales().get(0);
        }
        return config.locale;
    }
}
