/*
 * Collects static helpers for the app: dp-to-pixel conversion, age and date handling,
 * relative-time text, tab/newline table splitting, SharedPreferences access, building a request
 * token and a User-Agent, MD5 hex hashing, and small dialog, keyboard and location checks. The
 * date helpers form a chain. formatRelativeTime calls toLocalDateString, which shifts a server
 * time string from UTC+9 into the device zone and writes it as "yyyy/MM/dd HH:mm:ss".
 * parseDateTime then reads that string back by fixed character positions. The preference getters
 * and putters are paired by the same file name ("title") and key. The class keeps no state of its
 * own.
 */
package com.ralvobex.rakuen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.RandomStringUtils;

// アプリで使用する共通機能を定義したクラス
public class ClientUtils {
    // dpをpixelに変換する
    static float dpToPx(Context context, float dp) {
        // densityDpi divided by the 160 dpi baseline gives the scale factor; for example 480 dpi
        // gives 3.0, so 10dp becomes 30px.
        float scale = context.getResources().getDisplayMetrics().densityDpi / 160f;
        return dp * scale;
    }

    // 文字列の各文字コードをずらす
    private static String shiftChars(String s, int i) {
        StringBuilder sb = new StringBuilder();
        for (int n = 0; n < s.length(); n++) {
            char c = s.charAt(n);
            // Each char is moved down by i code units; char arithmetic wraps modulo 65536, so a
            // result below zero wraps around instead of failing.
            c -= i;
            sb.append(String.valueOf(c));
        }
        return sb.toString();
    }

    // 生年月日から年齢を計算する
    static String getAgeFromBirthday(String date) throws ParseException {
        // Hyphens are stripped so "1990-04-15" and "19900415" both become the 8-digit yyyyMMdd
        // form that the parse and the numeric subtraction below rely on; other separators are not
        // stripped and make parsing fail.
        String birthday = date.replace("-", "");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN);
        Calendar cal = Calendar.getInstance();
        cal.setTime(sdf.parse(birthday));
        Date today = new Date();
        // A birthday in the future yields "0" rather than a negative age.
        if (cal.getTime().after(today)) {
            return "0";
        }

        // Today is formatted with the same pattern, in the device's default time zone, so both
        // numbers have the same digit layout.
        String s = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN).format(today);
        // Month and day sit in the last four digits, so the difference divided by 10000 counts
        // whole years; e.g. 20240314 − 19900415 = 339899, /10000 = 33, since the April birthday
        // has not yet come in March.
        long year = (Long.parseLong(s) - Long.parseLong(birthday)) / 10000;
        return String.valueOf(year);
    }

    // android_idを取得する
    static String getAndroidId(Context context) {
        // Reads the device's Settings.Secure.ANDROID_ID value through the content resolver.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // 文字列をCalendarに変換する
    private static Calendar parseDateTime(String value) {
        // Returns null when value is null or shorter than 10 characters; otherwise digits are
        // taken by position (year 0–3, month 5–6, day 8–9), so any one-character separator works,
        // and non-digits there throw NumberFormatException.
        Calendar ret = null;
        if (value != null && value.length() >= 10) {
            // The Calendar is in the default time zone, and MILLISECOND is never set, so it keeps
            // the milliseconds of the current moment.
            ret = Calendar.getInstance();
            int year = Integer.parseInt(value.substring(0, 4));
            int month = Integer.parseInt(value.substring(5, 7));
            int day = Integer.parseInt(value.substring(8, 10));
            // Calendar months are zero-based, hence month - 1.
            ret.set(year, month - 1, day);
            // With at least 19 characters the time is read from positions 11–12, 14–15 and 17–18,
            // as in "2024/03/14 09:05:30"; shorter input is set to midnight.
            if (value.length() >= 19) {
                int hour = Integer.parseInt(value.substring(11, 13));
                int minutes = Integer.parseInt(value.substring(14, 16));
                int seconds = Integer.parseInt(value.substring(17, 19));
                ret.set(Calendar.HOUR_OF_DAY, hour);
                ret.set(Calendar.MINUTE, minutes);
                ret.set(Calendar.SECOND, seconds);
            } else {
                ret.set(Calendar.HOUR_OF_DAY, 0);
                ret.set(Calendar.MINUTE, 0);
                ret.set(Calendar.SECOND, 0);
            }
        }
        return ret;
    }

    // 相対時間の文字列を取得する
    static String formatRelativeTime(String s, Context context) {
        // Null or empty input returns "" without touching the clock.
        String dateStr = "";
        if (s != null && s.length() > 0) {
            // Produces the device-zone string "yyyy/MM/dd HH:mm:ss", the input unchanged when the
            // device is already at UTC+9, or "" when it cannot be parsed.
            dateStr = toLocalDateString(s);
            Calendar now = Calendar.getInstance();
            Calendar dateValue = parseDateTime(dateStr);
            // Null here means dateStr was too short (for example ""), so it is returned as is.
            if (dateValue == null) {
                return dateStr;
            }
            long nowTime = now.getTimeInMillis();
            long dateTime = dateValue.getTimeInMillis();
            // Times in the future skip the relative text and fall through to the date-only output
            // below.
            if (nowTime >= dateTime) {
                // diff is fractional minutes; casting to long truncates, so 59.9 minutes counts as
                // 59.
                double diff = (nowTime - dateTime) / 1000.0 / 60.0;// 分
                long minutes = (long) diff;
                // Buckets: under 1 minute gives textNow, 1–59 minutes gives minutes, 60 minutes to
                // under 24 hours gives hours, 1–30 days gives days; e.g. 90 minutes → 1 hour, 50
                // hours → 2 days.
                if (minutes >= 60) {
                    long hours = (long) (diff / 60.0);
                    if (hours < 24) {
                        // hours is already at least 1 once minutes reach 60; the guard keeps the
                        // displayed value at 1 or more.
                        if (hours <= 0) {
                            hours = 1;
                        }
                        return hours + context.getString(R.string.textHour);
                    } else {
                        // hours 24 to 743 truncate to 1–30 days; 31 days or more leave the branch
                        // and show the date instead.
                        long days = (long) (hours / 24.0);
                        if (days <= 30) {
                            if (days <= 0) {
                                days = 1;
                            }
                            return days + context.getString(R.string.textDay);
                        }
                    }
                } else {
                    if (minutes <= 0) {
                        return context.getString(R.string.textNow);
                    }
                    return minutes + context.getString(R.string.textMinute);
                }
            }
            // For times over 30 days old or in the future only the date part is kept: "2024/03/14
            // 09:05:30" becomes "2024/03/14"; a string without a space is returned whole.
            String[] result = dateStr.split(" ");
            if (result.length == 2) {
                dateStr = result[0];
            }
        }
        return dateStr;
    }

    // ja/en/zh/zh-Hans/zh-Hantを取得する
    static String getLanguageTag() {
        // Keeps "ja"; maps "zh" with country CN to "zh-Hans" and TW to "zh-Hant"; other "zh"
        // countries keep plain "zh"; every other language becomes "en".
        String language = Locale.getDefault().getLanguage();
        switch (language) {
            case "ja":
                break;
            case "zh":
                String country = Locale.getDefault().getCountry();
                if (country.equals("CN")) {
                    language += "-Hans";
                } else if (country.equals("TW")) {
                    language += "-Hant";
                }
                break;
            default:
                language = "en";
                break;
        }

        return language;
    }

    // TSVテーブルをパースする
    public static ArrayList<ArrayList<String>> parseTable(String s) {
        // Rows split on "\n", columns on "\t", and "||" in a cell becomes a newline; e.g.
        // "a\tb||c\nd" gives [[a, "b\nc"], [d]]. Null or empty gives an empty list, and
        // String.split drops trailing empty pieces, so trailing empty columns and lines vanish and
        // rows can differ in length.
        ArrayList<ArrayList<String>> result = new ArrayList<>();
        if (s != null && s.length() != 0) {
            String[] lines = s.split("\n");
            for (String line : lines) {
                ArrayList<String> row = new ArrayList<>();
                String[] cols = line.split("\t");
                for (String col : cols) {
                    row.add(col.replace("||", "\n"));
                }
                result.add(row);
            }
        }
        return result;
    }

    // token値を生成する
    static String buildEncodedToken(String id, int random) {
        // Each character of this literal is shifted down by random through shiftChars, and the
        // result is used as the SimpleDateFormat pattern, so the timestamp's format depends on the
        // random argument.
        String s = "/}}}}QQhhLLqqww";
        String s2 = shiftChars(s, random);
        SimpleDateFormat fmt = new SimpleDateFormat(s2, Locale.getDefault());

        Date date = new Date(System.currentTimeMillis());
        String randome3 = RandomStringUtils.randomAlphanumeric(1);
        String rand = RandomStringUtils.random(1, "123456789");
        String udid = RandomStringUtils.randomAlphanumeric(1);
        // The plain text is one random alphanumeric, the id, the formatted current time and
        // another random alphanumeric; it is encoded with the default charset, and without NO_WRAP
        // the Base64 output gets a line break every 76 characters.
        String enc = Base64.encodeToString((udid + id + fmt.format(date) + randome3).getBytes(), Base64.NO_PADDING);
        // rand is one digit 1–9; the token is that digit, the first rand characters of enc,
        // randome3 again, then the rest of enc. For example, rand "3", enc "ABCDEFG" and randome3
        // "x" give "3ABCxDEFG". substring requires enc to have at least rand characters.
        String tk = rand +
                enc.substring(0, Integer.valueOf(rand)) + randome3 + enc.substring(Integer.valueOf(rand));
        // The finished token is written to the debug log under the tag "op".
        AppLog.logDebugWithTag("op", tk);
        return tk;
    }

    // SharedPreferencesから値を取得_Boolean
    public static boolean getSharedBoolean(Context context, String title, String key) {
        // Private preference file named by title; a missing key reads as false here, 0 in
        // getSharedInt and "" in getSharedString.
        SharedPreferences pref = context.getSharedPreferences(title, Context.MODE_PRIVATE);
        return pref.getBoolean(key, false);
    }

    // SharedPreferencesから値を取得_Int
    public static int getSharedInt(Context context, String title, String key) {
        SharedPreferences pref = context.getSharedPreferences(title, Context.MODE_PRIVATE);
        return pref.getInt(key, 0);
    }

    // SharedPreferencesから値を取得_String
    public static String getSharedString(Context context, String title, String key) {
        SharedPreferences pref = context.getSharedPreferences(title, Context.MODE_PRIVATE);
        return pref.getString(key, "");
    }

    // Tabで分割するメソッド
    public static ArrayList<String> splitTabList(String s) {
        // Works like one row of parseTable: it splits on tabs and turns "||" into newlines. Null
        // or empty input gives an empty list, and trailing empty columns are dropped.
        ArrayList<String> result = new ArrayList<>();
        if (s != null && s.length() != 0) {
            String[] cols = s.split("\t");
            for (String col : cols) {
                result.add(col.replace("||", "\n"));
            }
        }
        return result;
    }

    // 日本時間を端末のタイムゾーンの時間に変換するメソッド
    private static String toLocalDateString(String s) {
        // The input is treated as Japan time, a fixed UTC+9 offset with no daylight saving. It is
        // moved by the difference between that offset and the device zone's offset at that
        // instant.
        String dateStr = "";
        if (s != null && s.length() > 0) {
            // 文字列をDateに変換
            Calendar dateValue = parseDateTime(s);
            if (dateValue == null) {
                return "";
            }
            Date date = dateValue.getTime();

            // parseDateTime builds the time in the device zone, so shifting by (device offset −
            // 9h) yields the Japan wall-clock time seen locally; e.g. at UTC+1 the diff is
            // 3,600,000 − 32,400,000 = −28,800,000 ms, turning 09:00:00 into 01:00:00.
            long diff = TimeZone.getDefault().getOffset(date.getTime()) - 9 * 60 * 60 * 1000;
            // At UTC+9 the input is returned untouched, so its separators and length stay as
            // received rather than being reformatted.
            if (diff == 0) {
                return s;
            }
            date.setTime(date.getTime() + diff);

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // Output is always the 19-character "yyyy/MM/dd HH:mm:ss" form that parseDateTime
            // reads back by position; date-only input gains a time part here.
            dateStr = String.format(Locale.getDefault(), "%04d/%02d/%02d %02d:%02d:%02d",
                    cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH),
                    cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
        }
        return dateStr;
    }

    // User_Agent名の生成
    static String buildUserAgent(Context context) {
        // Yields "Rakuen/<versionName> Android", e.g. "Rakuen/2.1.0 Android".
        String version = getAppVersionName(context);
        return "Rakuen/" + version + " Android";
    }

    // バージョン名の取得
    static String getAppVersionName(Context context) {
        PackageInfo packageInfo;
        try {
            PackageManager packageManager = context.getPackageManager();
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // ここにはこない
            e.printStackTrace();
        }
        return "1.0.0.0";
    }

    // Softキーボードを隠す
    public static void hideKeyboard(Activity context, View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    // 位置情報機能の設定状態をチェックする
    static boolean isLocationEnabled(Context context) {
        // Location counts as enabled when either the GPS or the network provider is on.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    // MD5文字列に変換する
    public static String md5Hex(String s) {
        // Returns 32 lowercase hex characters, or "" if the MD5 algorithm is not available; the
        // input is encoded with the platform default charset.
        String m = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(s.getBytes());
            byte[] digest = md5.digest();
            StringBuilder outStr = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xFF gives 0–255, so each byte always yields exactly two hex
                // digits, e.g. byte −1 becomes "ff".
                outStr.append(String.format("%02x", b & 0xFF));
            }
            m = outStr.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return m;
    }

    // SharedPreferenceに保存するメソッド_int
    public static void putSharedInt(Context context, String title, String key, int value) {
        // apply() updates memory at once and writes to disk in the background, so later reads of
        // the same file and key see the value right away; each putter also logs the key and value.
        SharedPreferences pref = context.getSharedPreferences(title, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        editor.apply();
        AppLog.logDebugWithTag("SharedPreferences.apply", key + ": " + value);
    }

    // SharedPreferenceに保存するメソッド_String
    public static void putSharedString(Context context, String title, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences(title, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.apply();
        AppLog.logDebugWithTag("SharedPreferences.apply", key + ": " + value);
    }

    // SharedPreferenceに保存するメソッド_Boolean
    public static void putSharedBoolean(Context context, String title, String key, boolean value) {
        SharedPreferences pref = context.getSharedPreferences(title, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.apply();
        AppLog.logDebugWithTag("SharedPreferences.apply", key + ": " + value);
    }

    // AlertDialogを表示するメソッド
    public static void showAlertDialog(Context context, int titleId, int messageId, int buttonId) {
        // A titleId of 0 means no title. The dialog cannot be cancelled, so only the button closes
        // it; its null listener just dismisses.
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        if (titleId != 0) {
            alert.setTitle(context.getString(titleId));
        }
        alert.setMessage(context.getString(messageId));
        alert.setPositiveButton(context.getString(buttonId), null);
        alert.setCancelable(false);
        alert.show();
    }

    // AlertDialogを表示するメソッド2
    public static void showAlertDialogWithMessage(Context context, int titleId, String message, int buttonId) {
        // Same as showAlertDialog except the message is passed as a ready-made string rather than
        // a resource id.
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        if (titleId != 0) {
            alert.setTitle(context.getString(titleId));
        }
        alert.setMessage(message);
        alert.setPositiveButton(context.getString(buttonId), null);
        alert.setCancelable(false);
        alert.show();
    }
}
