package com.draterel.leiden.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.blankj.utilcode.util.SPUtils;
import com.draterel.leiden.activity.MainActivity;
import com.draterel.leiden.manager.TemplateManager;

import java.util.Locale;

/**
 * The app's language: 0 Chinese, 1 English. The choice is kept in SPUtils; without one the system
 * language decides.
 */
public class LanguageUtils {
    private static final String LANGUAGE_ID = "languageId";

    public static int getLanguageId(Context context) {
        int languageId = SPUtils.getInstance().getInt(LANGUAGE_ID, -1);
        if (languageId != -1) {
            return languageId;
        }
        return Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage()) ? 0 : 1;
    }

    public static String getLanguageString(Context context) {
        return getLanguageId(context) == 0 ? "中文" : "English";
    }

    /**
     * Saves the choice, applies it, reloads the entries (their names follow the language) and
     * starts the main screen in a new task, so every open screen is built again in the new
     * language.
     */
    public static void selectLanguage(Context context, int languageId) {
        SPUtils.getInstance().put(LANGUAGE_ID, languageId);
        applyLanguage(context);
        // The entries' names are read in the chosen language when they are loaded.
        if (PermissionUtil.isHasExternalStoragePermission(context)) {
            TemplateManager.getInstance().updateTemp();
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Sets the chosen locale on the resources of the context and of the application; a screen
     * calls it before its views are inflated.
     */
    public static void applyLanguage(Context context) {
        Locale locale = getLanguageId(context) == 0 ? Locale.SIMPLIFIED_CHINESE : Locale.ENGLISH;
        for (Resources resources : new Resources[]{context.getResources(), context.getApplicationContext().getResources()}) {
            Configuration configuration = resources.getConfiguration();
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }
}
