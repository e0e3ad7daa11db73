/*
 * Static helpers for the SDK: network checks, a device id, a persistent per-install machine code,
 * SMS and URL intents, regex input checks, a reused toast, and bitmap decoding and encoding. The
 * machine code lives in two stores: the "velrito" SharedPreferences and a file under
 * velrito/NAYSQ. getMachineCode keeps them in sync, so the same code survives if either store is
 * cleared. The only other shared state is the single cached Toast used by showToast.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VelritoSDKUtil {
    private static final String TAG = VelritoSDKUtil.class.getSimpleName();
    /**
     * Allows one or more letters, digits, dots or underscores, and nothing else, across the whole
     * string.
     */
    private static final String PASSWORD_REGEX = "^[a-zA-Z0-9._]+$";
    private static final String EMAIL_REGEX = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
    /**
     * Letters and digits only, with at least one character.
     */
    private static final String ACCOUNT_REGEX = "^[a-zA-Z0-9]+$";
    private static Pattern EmailPattern = Pattern.compile(EMAIL_REGEX, Pattern.CASE_INSENSITIVE);
    private static Pattern PasswordPattern = Pattern.compile(PASSWORD_REGEX, Pattern.CASE_INSENSITIVE);
    private static Pattern accountPattern = Pattern.compile(ACCOUNT_REGEX, Pattern.CASE_INSENSITIVE);

    /**
     * Holds one toast for the whole process, so a new message replaces the text on screen instead
     * of queuing another toast.
     */
    private static Toast toast = null;



    /**
     * 检查网络
     *
     * @param context
     */
    public static boolean checkNetworkState(Context context) {
        boolean flag = false;

        // Returns false when there is no connectivity service or no active network. Otherwise it
        // reports isAvailable, which does not prove the network can actually reach a server.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null || connectivityManager.getActiveNetworkInfo() == null) {
            return flag;
        }
        flag = connectivityManager.getActiveNetworkInfo().isAvailable();

        return flag;
    }

    /**
     * 获得设备的imei
     *
     * @param context
     * @return
     */
    public static String getIMEI(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null id is turned into "" so that callers only need to test for an empty string. A
            // null manager makes this line throw, and that case goes to the catch path below.
            imei = tm.getDeviceId();
            if (imei == null) {
                return "";
            }
            VelritoLog.i(TAG, " imei = " + imei);
            return imei;
        } catch (Exception e) {
            e.printStackTrace();
            // The id can't be read (newer Android, no phone permission), but a device with a phone
            // radio is still a phone: callers take a non-empty id to mean one.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE ? "unknown" : "";
        }

    }

    /**
     * 利用短信分享
     *
     * @param context
     * @param msgContent
     */
    public static void sendMsg(Context context, String msgContent) {
        // Any non-empty id counts as a phone, including the "unknown" value from getIMEI. The SMS
        // composer then opens with the body filled in and no recipient set.
        String imei = getIMEI(context);
        if (imei != null && !"".equals(imei.trim())) {
            Uri smsToUri = Uri.parse("smsto:");
            Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
            mIntent.putExtra("sms_body", msgContent);
            context.startActivity(mIntent);
        } else {
            Toast.makeText(context, "this machine is not a phone!", Toast.LENGTH_SHORT).show();
        }
    }

    public static String getMachineCode(Context context) {
        // Checks three sources in order: the preferences, then the mirror file, then a newly
        // generated code. Whichever source supplies the code also refills the other store, so
        // clearing app data or deleting the file alone does not change the code.
        SharedPreferences sp = context.getSharedPreferences("velrito", Context.MODE_PRIVATE);
        boolean hasGuestCode = sp.getBoolean("hasMachineCode", false);
        String parentPath = getGuestFilePath(context);
        String fileName = "machine_code.file";
        if (hasGuestCode) {
            String machineCode = sp.getString("machineCode", "");
            if (!machineCode.equals("")) {
                // The preferences still hold the code but the file is gone, so the file is written
                // again before the code is returned.
                if (!FileUtil.isFileExist(parentPath, fileName)) {
                    try {
                        FileUtil.writeFile(parentPath, fileName, machineCode);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return machineCode;
            }
        }

        if (FileUtil.isFileExist(parentPath, fileName)) {
            try {
                String machineCode = FileUtil.readFile(parentPath, fileName);
                // An empty file counts as absent, and the method falls through to generating a new
                // code.
                if (machineCode != null && !machineCode.equals("")) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("hasMachineCode", true);
                    editor.putString("machineCode", machineCode);
                    editor.commit();
                    return machineCode;
                }
            } catch (IOException e) {
                VelritoLog.e(TAG, "read file fail");
                e.printStackTrace();
            }
        }

        // The code is the prefix, the current time in milliseconds, and an unpadded number from 0
        // to 999. For example, a time of 123456 and a random value of 0.4567 give
        // "NAYSQ123456456".
        String machineCode = "NAYSQ" + System.currentTimeMillis() + ((int) (Math.random() * 1000d));
        try {
            // The preferences are committed before the file write, so if the file write fails, the
            // code is still kept in the preferences.
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("hasMachineCode", true);
            editor.putString("machineCode", machineCode);
            editor.commit();

            FileUtil.writeFile(parentPath, fileName, machineCode);
        } catch (IOException e) {
            VelritoLog.e(TAG, "write file is fail!");
            e.printStackTrace();
        }

        return machineCode;
    }

    private static String getGuestFilePath(Context context) {
        String parentPath = "";
        // External storage is used when it is available; otherwise the app's private files
        // directory is used.
        if (FileUtil.isSdCardAvailable()) {
            String sdcard = FileUtil.getSdCardPath();
            parentPath = sdcard + File.separator + "velrito" + File.separator + "NAYSQ";
        } else {
            parentPath = context.getFilesDir().getPath() + File.separator + "velrito" + File.separator + "NAYSQ";
        }
        return parentPath;
    }

    /**
     * 通过LINE的分享链接分享文字
     *
     * @param context
     * @param fileUri
     */
    public static void shareLine(Context context, String fileUri) {
        // The text is put into the query string unchanged, so any URL encoding is left to the
        // caller.
        Uri uri = Uri.parse("http://line.me/R/msg/text/?" + fileUri);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    /**
     * Share To Line By Uri
     *
     * @param context
     * @param uri
     * @param fileUri
     * @throws PackageManager.NameNotFoundException
     */
    private static void shareLineByApp(Context context, Uri uri, String fileUri) throws PackageManager.NameNotFoundException {
        // A null launch intent means the package is not installed, and this is reported as a
        // checked NameNotFoundException.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("jp.naver.line.android");
        if (intent == null) {
            throw new PackageManager.NameNotFoundException();
        }
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * Open Other Custom Url
     *
     * @param context
     * @param url
     */
    public static void openNewUrl(Context context, String url) {
        // The URL is opened with a plain ACTION_VIEW intent. Starting the activity throws
        // ActivityNotFoundException when no app can handle the URI.
        Uri uri = Uri.parse(url);
        Intent intent;
        try {
            context.getPackageManager().getLaunchIntentForPackage("");
        } catch (Exception e) {
            VelritoLog.e("share", "can not find line app!!!");
        }
        intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    /**
     * 邮箱地址有效性验证
     *
     * @param email
     * @return
     */
    public static boolean validateEmail(String email) {
        // matches() needs the whole string to fit the pattern, and a null email throws.
        Matcher matcher = EmailPattern.matcher(email);
        return matcher.matches();
    }

    /**
     * 密码有效性验证
     *
     * @param password
     * @return
     */
    public static boolean validatePassword(String password) {
        Matcher matcher = PasswordPattern.matcher(password);
        return matcher.matches();
    }

    public static void showToast(Context context, CharSequence messageStr) {
        // The first call builds the toast from the application context, so the cached toast does
        // not hold on to an Activity. Later calls only change its text.
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), messageStr, Toast.LENGTH_SHORT);
        } else {
            toast.setText(messageStr);
        }
        toast.show();
    }

    public static boolean validateAccount(String account) {
        Matcher matcher = accountPattern.matcher(account);
        return matcher.matches();
    }

    public static int checkNetworkType(Context context) {
        // Returns -1 when there is no active network or the network is not available, 50 for
        // Wi-Fi, Ethernet and WiMAX, a code for each listed mobile subtype, and 99 for anything
        // else.
        int netType = -1;

        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = conMan.getActiveNetworkInfo();
        if (info != null) {
            if (info.isAvailable()) {
                if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // Any mobile subtype that is not listed, as well as NETWORK_TYPE_UNKNOWN,
                    // falls through to 99.
                    switch (info.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            netType = 52;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            netType = 53;
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            netType = 60;
                            break;
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                            netType = 54;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            netType = 61;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            netType = 62;
                            break;
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            netType = 59;
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                            netType = 64;
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                            netType = 65;
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                            netType = 66;
                            break;
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            netType = 55;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            netType = 63;
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            netType = 70;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            netType = 71;
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            netType = 67;
                            break;
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        default:
                            netType = 99;
                            break;
                    }
                } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    netType = 50;
                } else if (info.getType() == ConnectivityManager.TYPE_DUMMY) {
                    netType = 99;
                } else if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    netType = 50;
                } else if (info.getType() == ConnectivityManager.TYPE_WIMAX) {
                    netType = 50;
                } else {
                    netType = 99;// other net
                }
            }
        }

        return netType;
    }

    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of 4 and drops the alpha channel, so transparent
        // areas do not stay transparent.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        // 获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is, null, opt);
    }

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        byte[] bitmapBytes = null;
        // A null bitmap gives null back instead of an empty array. Otherwise the bytes are a
        // lossless PNG encoding of the bitmap.
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            bitmapBytes = baos.toByteArray();
        }
        return bitmapBytes;

    }

}
