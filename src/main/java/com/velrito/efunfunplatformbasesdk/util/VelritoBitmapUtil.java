/*
 * Draws text onto a copy of a background image and saves the result as a PNG on external storage.
 * saveIdRecoveryBitmapNew and saveVelritoCountBitmap copy the source into an RGB_565 canvas. They
 * turn each text line into its own bitmap through drawRect or drawRectLeft, which snapshot an
 * off-screen TextView. Each piece is placed at a position scaled from a 720x1280 layout, and the
 * finished image goes to saveBitmap. saveBitmap returns a relative path on success or one of the
 * two marker constants on failure, so callers must check for HAS_EXCEPTION and NO_SDCARD before
 * using the result as a path.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class VelritoBitmapUtil {

    /**
     * saveBitmap returns this marker when any step inside its try block throws, including the
     * resource lookup for the game name.
     */
    public final static String HAS_EXCEPTION = "has_exception";
    /**
     * saveBitmap returns this marker when external storage is not mounted, and then nothing is
     * written.
     */
    public final static String NO_SDCARD = "no_sd_card";

    /**
     * Only the exact MEDIA_MOUNTED state counts, so storage mounted read-only is treated as having
     * no card.
     */
    public static boolean hasSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Returns an empty string rather than null when storage is not mounted.
     */
    public static String getSdCardPath() {
        if (hasSDCard()) {
            return Environment.getExternalStorageDirectory().getPath();
        }
        return "";
    }

    /**
     * An empty rootPath puts the image straight in the external storage root.
     */
    public static String saveBitmap(Bitmap bitmap, Context activity) {
        return saveBitmap(bitmap, "", activity);
    }

    /**
     * The file name is fixed, so every call with the same rootPath overwrites the previous image.
     */
    public static String saveBitmap(Bitmap bitmap, String rootPath, Context activity) {
        return saveBitmap(bitmap, rootPath, "velrito_uid_recovery.png", activity);
    }

    /**
     * rootPath is appended directly to the storage root, so it needs a leading slash. For example,
     * rootPath "/velrito/NAYSQ" with the default name writes
     * <storage>/velrito/NAYSQ/velrito_uid_recovery.png and returns
     * "/velrito/NAYSQ/velrito_uid_recovery.png". The returned value is relative to the storage
     * root, not an absolute path.
     */
    public static String saveBitmap(Bitmap bitmap, String rootPath, String fileName, Context activity) {
        String result = "";
        String filePath = "";
        String fullPath = "";
        try {
            if (hasSDCard()) {
                filePath = Environment.getExternalStorageDirectory().getPath() + rootPath + "/";
                fullPath = filePath + fileName;

                // Writes game_name_file.db beside the image, holding the app's game_name string
                // resource. If that resource is missing, getIdentifier returns 0 and getString
                // throws, so the call ends as HAS_EXCEPTION before any image is written.
                FileUtil.writeFile(Environment.getExternalStorageDirectory().getPath() + rootPath, "game_name_file.db", activity.getString(
                        activity.getResources().getIdentifier("game_name", "string", activity.getPackageName())));

                File path = new File(filePath);

                // mkdirs creates any missing parent directories as well.
                if (!path.exists()) {
                    path.mkdirs();
                }

                File file = new File(fullPath);
                // An existing file is kept and then truncated by the FileOutputStream below, so
                // old content never survives.
                if (!file.exists()) {

                    file.createNewFile();
                }
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                // The bitmap passed in is recycled here, so callers must not draw or reuse it
                // after this call returns.
                bitmap.recycle();

                // Asks the media scanner to index the new file so gallery apps can see the image.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(file);
                intent.setData(uri);
                activity.sendBroadcast(intent);
                fileOutputStream.flush();
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                // For example, rootPath "/velrito/NAYSQ" and fileName "velrito_42.png" give
                // "/velrito/NAYSQ/velrito_42.png".
                result = rootPath + "/" + fileName;
            } else {
                result = NO_SDCARD;
            }
        } catch (Exception ex) {
            // Every exception type ends the same way: it is logged and turned into the
            // HAS_EXCEPTION marker.
            VelritoLog.e("Exception", ex.toString());
            result = HAS_EXCEPTION;
        }

        return result;
    }

    /**
     * 加载本地图片
     *
     * @param url
     * @return
     */
    public static Bitmap getLocalBitmap(String url) {
        // Stays null when the file can't be opened or decoded, so callers must check for null.
        Bitmap img = null;

        FileInputStream fis;
        try {
            fis = new FileInputStream(new File(url));
            // The BitmapDrawable stream constructor decodes the whole stream when it is
            // constructed, so the stream can be closed as soon as the bitmap has been read.
            BitmapDrawable drawable = new BitmapDrawable(fis);
            img = drawable.getBitmap();
            if (fis != null) {
                fis.close();
            }
        } catch (Exception e) {
            img = null;
            e.printStackTrace();
        }

        return img;
    }

    /**
     * Together with FontColorEnd, wraps the label strings in a fixed HTML font color before
     * Html.fromHtml parses them in drawRect and drawRectLeft.
     */
    private static String FontColor = "<font color=\"#4a5a60\">";
    private static String FontColorEnd = "</font>";

    /**
     * Looks up a string resource by name at run time; an unknown name resolves to id 0 and
     * getString throws.
     */
    private static String getResString(Context context, String res) {
        return context.getString(context.getResources().getIdentifier(res, "string", context.getPackageName()));
    }

    /**
     * Turns HTML text into a bitmap of exactly rectWidth x rectHeigh. Text that contains the app's
     * game_name string is drawn white and left-aligned; any other text is black and centered.
     * Color and gravity are set after layout but before buildDrawingCache, so they still appear in
     * the snapshot. The returned bitmap is the view's drawing cache, and the composers recycle it
     * once it has been drawn.
     */
    public static Bitmap drawRect(Context activity, String desc, int rectWidth, int rectHeigh, int bgColor, float textSize) {
        TextView textView = new TextView(activity);
        int fontColor = Color.BLACK;
        int gravity = Gravity.CENTER;
        if (desc.contains(activity.getString(activity.getResources().getIdentifier("game_name", "string", activity.getPackageName())))) {
            fontColor = Color.WHITE;
            gravity = Gravity.LEFT;
        }
        CharSequence title = Html.fromHtml(desc);
        textView.setText(title);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setDrawingCacheEnabled(true);
        // EXACTLY specs fix the measured size no matter how long the text is, so text that does
        // not fit is clipped in the snapshot.
        textView.measure(View.MeasureSpec.makeMeasureSpec(rectWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(rectHeigh, View.MeasureSpec.EXACTLY));
        textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
        textView.setBackgroundColor(bgColor);
        textView.setTextColor(fontColor);
        textView.setGravity(gravity);
        textView.buildDrawingCache();
        return textView.getDrawingCache();
    }

    /**
     * Works the same way as drawRect, except the gravity is always left, so a game_name match only
     * changes the text color to white.
     */
    public static Bitmap drawRectLeft(Context activity, String desc, int rectWidth, int rectHeigh, int bgColor, float textSize) {
        TextView textView = new TextView(activity);
        int fontColor = Color.BLACK;
        int gravity = Gravity.LEFT;
        if (desc.contains(activity.getString(activity.getResources().getIdentifier("game_name", "string", activity.getPackageName())))) {
            fontColor = Color.WHITE;
            gravity = Gravity.LEFT;
        }
        CharSequence title = Html.fromHtml(desc);
        textView.setText(title);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setDrawingCacheEnabled(true);
        textView.measure(View.MeasureSpec.makeMeasureSpec(rectWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(rectHeigh, View.MeasureSpec.EXACTLY));
        textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
        textView.setBackgroundColor(bgColor);
        textView.setTextColor(fontColor);
        textView.setGravity(gravity);
        textView.buildDrawingCache();
        return textView.getDrawingCache();
    }

    /**
     * Passes straight through to saveIdRecoveryBitmapNew, so both names give the same output and
     * the same return value.
     */
    public static String saveIdRecoveryBitmap(Context activity, Bitmap bitmap, String uid, String recovery) {
        return saveIdRecoveryBitmapNew(activity, bitmap, uid, recovery);
    }

    /**
     * Builds an image with a uid line, a recovery line, a game-name notice and three labels, then
     * saves it with the default file name under /velrito/NAYSQ. For a 720x1280 source, each value
     * box is 610x60 px and the notice text size is 720*26/720 = 26 px.
     */
    public static String saveIdRecoveryBitmapNew(Context activity, Bitmap bitmap, String uid, String recovery) {
        Bitmap nBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(nBitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);

        String Game_name_notice_1 = getResString(activity,"eff_find_back_gamename_notice1");
        String Game_name_notice_2 = getResString(activity,"eff_find_back_gamename_notice2");
        // The game name is wrapped in a black font tag between the two notice strings. Because the
        // result contains game_name, drawRect draws it white and left-aligned, with only the name
        // itself shown in black.
        String nameStr = Game_name_notice_1+"<font color=\"#000000\">"+getResString(activity,"game_name")+"</font>"+Game_name_notice_2;
        String filePath = "/velrito/NAYSQ";

        // The product is computed in int before it is widened to float, so any fraction is cut
        // off. A width of 720 gives 50.0 and a width of 1000 gives 69.0.
        float textSize = bitmap.getWidth() * 25 / 360;
        // A fully transparent background lets the source image show around the text.
        Bitmap uidBitmap = drawRect(activity, uid, bitmap.getWidth() * 610 / 720, bitmap.getHeight() * 60 / 1280, Color
                .parseColor("#00000000"), textSize);
        Bitmap recoveryBitmap = drawRect(activity, recovery, bitmap.getWidth() * 610 / 720, bitmap.getHeight() * 60 / 1280, Color.parseColor
                ("#00000000"), textSize);
        Bitmap gameBitmap = drawRect(activity, nameStr, bitmap.getWidth() * 610 / 720, bitmap.getHeight() * 60 / 1280, Color.parseColor("#00000000"), bitmap
                .getWidth() * 26 / 720);

        // A width of 720 gives 32 px label text, and a width of 1000 gives 44 px because of
        // integer division.
        float fontSize = bitmap.getWidth() * 16 / 360;
        String UID = getResString(activity,"eff_find_picture_back_uid");
        String RECODE = getResString(activity,"eff_find_picture_back_recode");
        String GAMENAME = getResString(activity,"eff_find_picture_back_info");

        Bitmap uidNameBitmap = drawRectLeft(activity, FontColor + UID + FontColorEnd, bitmap.getWidth() * 610 / 720, bitmap.getHeight() * 60 / 1280, Color
                .parseColor("#00000000"), fontSize);
        Bitmap recoveryNameBitmap = drawRectLeft(activity, FontColor + RECODE + FontColorEnd, bitmap.getWidth() * 610 / 720, bitmap.getHeight() * 60 / 1280, Color
                .parseColor("#00000000"), fontSize);
        // This box is 100/1280 of the height instead of 60, which leaves room for a longer label.
        Bitmap gameNameBitmap = drawRectLeft(activity, FontColor + GAMENAME + FontColorEnd, bitmap.getWidth() * 610 / 720, bitmap.getHeight() * 100 / 1280, Color
                .parseColor("#00000000"), fontSize);

        // At 720x1280, the uid box goes at (60,480) and the recovery box at (60,730). The notice
        // uses a /640 scale, so it lands at y = 1280*510/640 = 1020.
        canvas.drawBitmap(uidBitmap, canvas.getWidth() * 60 / 720, canvas.getHeight() * 480 / 1280, null);
        canvas.drawBitmap(recoveryBitmap, canvas.getWidth() * 60 / 720, canvas.getHeight() * 730 / 1280, null);
        canvas.drawBitmap(gameBitmap, canvas.getWidth() * 60 / 720, canvas.getHeight() * 510 / 640, null);

        // The labels sit 80 px further right than their values at 720 width, and about 70 px above
        // them: 410 against 480, and 656 against 730.
        canvas.drawBitmap(uidNameBitmap, canvas.getWidth() * 140 / 720, canvas.getHeight() * 410 / 1280, null);
        canvas.drawBitmap(recoveryNameBitmap, canvas.getWidth() * 140 / 720, canvas.getHeight() * 656 / 1280, null);
        canvas.drawBitmap(gameNameBitmap, canvas.getWidth() * 30 / 720, canvas.getHeight() * 440 / 640, null);

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        // Only the intermediate text bitmaps are recycled here. The source bitmap is left to the
        // caller, and nBitmap is recycled inside saveBitmap.
        uidBitmap.recycle();
        recoveryBitmap.recycle();
        gameBitmap.recycle();
        uidNameBitmap.recycle();
        recoveryNameBitmap.recycle();
        gameNameBitmap.recycle();
        return saveBitmap(nBitmap, filePath, activity);
    }

    /**
     * Draws the account uid on a white box with a notice and two labels, then saves the image. The
     * file name comes from the uid, so each account keeps its own image; for example, uid "42"
     * gives velrito_42.png.
     */
    public static String saveVelritoCountBitmap(Context activity, Bitmap bitmap, String uid) {
        Bitmap nBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(nBitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);

        String Findback_gamename_notice_1 = getResString(activity,"eff_find_back_gamename_account_notice1");
        String Findback_gamename_notice_2 = getResString(activity,"eff_find_back_gamename_account_notice2");
        String nameStr = Findback_gamename_notice_1+"<font color=\"#000000\">"+getResString(activity,"game_name")+"</font>"+Findback_gamename_notice_2;
        String filePath = "/velrito/NAYSQ";

        // A width of 720 gives 19*720/360 = 38 px, and this same size is used for the account
        // label.
        float textSize = bitmap.getWidth() * 19 / 360;
        // Unlike the recovery image, the value box here is opaque white, so it hides whatever the
        // source image has behind it.
        Bitmap uidBitmap = drawRect(activity, uid, bitmap.getWidth() * 610 / 720, bitmap.getHeight() * 60 / 1280, Color.WHITE, textSize);
        Bitmap gameBitmap = drawRect(activity, nameStr, bitmap.getWidth() * 610 / 720, bitmap.getHeight() * 90 / 1280, Color.parseColor("#00000000"),
                bitmap.getWidth() * 30 / 720);

        String EFUNFUNACCOUNT = getResString(activity,"eff_find_picture_efun_account");
        String GAMENAME = getResString(activity,"eff_find_picture_back_info");

        Bitmap uidNameBitmap = drawRectLeft(activity, FontColor + EFUNFUNACCOUNT + FontColorEnd, bitmap.getWidth() * 610 / 720, bitmap.getHeight() * 90 / 1280, Color
                .parseColor("#00000000"), textSize);

        Bitmap gameNameBitmap = drawRectLeft(activity, FontColor + GAMENAME + FontColorEnd, bitmap.getWidth() * 610 / 720, bitmap.getHeight() * 90 / 1280, Color
                .parseColor("#00000000"), bitmap.getWidth() * 30 / 720);

        // At 720x1280, the uid box goes at (60,570) and the notice at (60,820).
        canvas.drawBitmap(uidBitmap, canvas.getWidth() * 60 / 720, canvas.getHeight() * 570 / 1280, null);
        canvas.drawBitmap(gameBitmap, canvas.getWidth() * 60 / 720, canvas.getHeight() * 820 / 1280, null);

        // Each label sits above its value: the account label at y 496 above 570, and the info
        // label at 700 above the notice at 820.
        canvas.drawBitmap(uidNameBitmap, canvas.getWidth() * 140 / 720, canvas.getHeight() * 496 / 1280, null);
        canvas.drawBitmap(gameNameBitmap, canvas.getWidth() * 30 / 720, canvas.getHeight() * 700 / 1280, null);

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        uidBitmap.recycle();
        gameBitmap.recycle();
        uidNameBitmap.recycle();
        gameNameBitmap.recycle();

        // The uid is put into the file name unchanged, so any characters it holds end up in the
        // path.
        String fileName = "velrito_" + uid + ".png";

        return saveBitmap(nBitmap, filePath, fileName, activity);
    }
}
