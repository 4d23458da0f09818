package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings, kept in one SharedPreferences file.
 */
public class AppSettings {

    private final SharedPreferences prefs;

    public AppSettings(Context context) {
        prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    // Hand-held danmaku history (ToolStore): the items as one JSON map, and the last index given.
    public String getToolsJson() {
        return prefs.getString("toolsJson", "");
    }

    public void setToolsJson(String json) {
        prefs.edit().putString("toolsJson", json).apply();
    }

    public int getToolIndex() {
        return prefs.getInt("toolIndex", 0);
    }

    public void setToolIndex(int index) {
        prefs.edit().putInt("toolIndex", index).apply();
    }

    // Ad SDK app id and the privacy restriction the ad/statistics start reads (App).
    public String getBaiduAppId() {
        return prefs.getString("baiduAppId", "");
    }

    public boolean isPrivacyRestricted() {
        return prefs.getBoolean("privacyRestricted", false);
    }

    // Torch strength level (API 33+), 1 = the lowest level.
    public int getTorchStrength() {
        return prefs.getInt("torchStrength", 1);
    }

    public void setTorchStrength(int level) {
        prefs.edit().putInt("torchStrength", level).apply();
    }

    // Marquee text: colour as a Color.parseColor string, colour index, size/speed index, direction.
    public String getFontColor() {
        return prefs.getString("fontColor", "#FFFFFF");
    }

    public void setFontColor(String color) {
        prefs.edit().putString("fontColor", color).apply();
    }

    public int getFontColorIndex() {
        return prefs.getInt("fontColorIndex", 0);
    }

    public void setFontColorIndex(int index) {
        prefs.edit().putInt("fontColorIndex", index).apply();
    }

    public String getBgColor() {
        return prefs.getString("bgColor", "#000000");
    }

    public void setBgColor(String color) {
        prefs.edit().putString("bgColor", color).apply();
    }

    public int getBgColorIndex() {
        return prefs.getInt("bgColorIndex", 0);
    }

    public void setBgColorIndex(int index) {
        prefs.edit().putInt("bgColorIndex", index).apply();
    }

    public int getTextSize() {
        return prefs.getInt("textSize", 2);
    }

    public void setTextSize(int index) {
        prefs.edit().putInt("textSize", index).apply();
    }

    public int getSpeed() {
        return prefs.getInt("speed", 2);
    }

    public void setSpeed(int index) {
        prefs.edit().putInt("speed", index).apply();
    }

    public int getFontDirection() {
        return prefs.getInt("fontDirection", 0);
    }

    public void setFontDirection(int direction) {
        prefs.edit().putInt("fontDirection", direction).apply();
    }

    // Whether the camera permission was refused for good (protractor).
    public boolean isPermissionDenied() {
        return prefs.getBoolean("permissionDenied", false);
    }

    public void setPermissionDenied(boolean denied) {
        prefs.edit().putBoolean("permissionDenied", denied).apply();
    }
}
