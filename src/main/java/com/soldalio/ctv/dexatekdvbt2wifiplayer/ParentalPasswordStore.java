package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.soldalio.cipl.CiplSession;

/**
 * Parental control: the password, the age limit and the blocked content kinds, saved in the
 * app's preferences, and applied to the playing session until the password unlocks it.
 */
public class ParentalPasswordStore {

    private static ParentalPasswordStore instance;
    private boolean unlocked;

    public static ParentalPasswordStore getInstance() {
        if (instance == null) {
            instance = new ParentalPasswordStore();
        }
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** "" until a password is set up. */
    public String getPassword(Context context) {
        return prefs(context).getString("parental_password", "");
    }

    public void setPassword(Context context, String password) {
        prefs(context).edit().putString("parental_password", password).apply();
    }

    /**
     * Checks the current password and the repeated new one, and saves the new one on success.
     */
    public PasswordResult changePassword(Context context, String current, String password, String confirm) {
        if (!getPassword(context).equals(current)) {
            return PasswordResult.PASSWORD_WRONG;
        }
        if (password.isEmpty()) {
            return PasswordResult.PASSWORD_EMPTY;
        }
        if (!password.equals(confirm)) {
            return PasswordResult.PASSWORD_NOT_CONFIRM;
        }
        setPassword(context, password);
        return PasswordResult.PASSWORD_OK;
    }

    /** 0 (no limit), 10, 12, 14, 16 or 18. */
    public int getAgeLimit(Context context) {
        return prefs(context).getInt("parental_age", 0);
    }

    public void setAgeLimit(Context context, int age) {
        prefs(context).edit().putInt("parental_age", age).apply();
    }

    public boolean isSexBlocked(Context context) {
        return prefs(context).getBoolean("parental_sex", false);
    }

    public void setSexBlocked(Context context, boolean blocked) {
        prefs(context).edit().putBoolean("parental_sex", blocked).apply();
    }

    public boolean isViolenceBlocked(Context context) {
        return prefs(context).getBoolean("parental_violence", false);
    }

    public void setViolenceBlocked(Context context, boolean blocked) {
        prefs(context).edit().putBoolean("parental_violence", blocked).apply();
    }

    public boolean isDrugsBlocked(Context context) {
        return prefs(context).getBoolean("parental_drugs", false);
    }

    public void setDrugsBlocked(Context context, boolean blocked) {
        prefs(context).edit().putBoolean("parental_drugs", blocked).apply();
    }

    /**
     * Hands the saved limits to the session: "parentalage" and "parentalcontent", the blocked
     * kinds joined by "," or "none".
     */
    public void register(Context context, CiplSession session) {
        String content = (isSexBlocked(context) ? ",sex" : "")
                + (isViolenceBlocked(context) ? ",violence" : "")
                + (isDrugsBlocked(context) ? ",drugs" : "");
        session.setValue("parentalage", getAgeLimit(context));
        session.setString("parentalcontent", content.isEmpty() ? "none" : content.substring(1));
    }

    /** Whether the password lifted the limits of the session. */
    public boolean isUnlocked(Context context) {
        return unlocked;
    }

    public void setUnlocked(Context context, boolean unlocked) {
        this.unlocked = unlocked;
    }
}
