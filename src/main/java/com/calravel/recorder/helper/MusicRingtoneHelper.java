/*
 * Marks an audio file in the MediaStore as a ringtone, notification or alarm sound and makes it
 * the system default for those kinds. On Android M and later, setSystemRingtone first checks that
 * the app may write system settings. applyRingtone updates the file's existing MediaStore row and
 * sets defaults chosen by the TYPE_ constants. insertAndSetRingtone deletes and re-inserts the row
 * and takes RingtoneManager's type values, moving other defaults only if they pointed at the old
 * row.
 */
package com.calravel.recorder.helper;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.calravel.recorder.R;
import com.syrifen.liblibrary.utils.LogUtils;
import com.syrifen.liblibrary.utils.ToastUtils;

import java.io.File;

public class MusicRingtoneHelper {
    /**
     * 设置音频为铃声
     * @param musicPath 音频文件的地址
     * @param type 0 铃声 1 通知 2 闹钟,3 所有
     */
    public static void setSystemRingtone(Context context, String musicPath, int type) {
        if (TextUtils.isEmpty(musicPath)) {
            return;
        }
        // On M and later, writing system settings needs a grant from the user. Without it, the
        // user is sent to this package's write-settings screen and nothing is applied, so the call
        // has to be repeated after the grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean settingCanWrite = Settings.System.canWrite(context);
            if (!settingCanWrite) {
                Uri selfPackageUri = Uri.parse("package:" + context.getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, selfPackageUri);
                context.startActivity(intent);
            } else {
                //has permission,do operation directly
                applyRingtone(context,musicPath,type);
            }
        }else {
            applyRingtone(context,musicPath,type);
        }
    }

    /**
     * Only updates a row that already exists in the MediaStore for exactly this path; if there is
     * none, nothing is written, no default changes and no message is shown.
     */
    private static void applyRingtone(Context context,String musicPath,int type) {
        ContentValues values = new ContentValues();
        File sdfile = new File(musicPath);
        values.put(MediaStore.MediaColumns.DATA, sdfile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, sdfile.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        // A type outside 0 to 3 sets none of the four flags, and no default is set further down,
        // though an existing row still gets its data, title and MIME type written.
        if (type == TYPE_ALL){//所有铃声
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        }else if (type == TYPE_NOTIFICATION){//通知
            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        }else if (type == TYPE_ALARM){//闹钟
            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        }else if (type == TYPE_RINGTONE){//铃声
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        }

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(sdfile.getAbsolutePath());
        Cursor cursor = context.getContentResolver().query(uri, null, MediaStore.MediaColumns.DATA + "=?", new String[]{musicPath}, null);
        if (cursor == null) {
            return;
        }
        Uri newUri = null;
        try {
            // The value in the first column is appended to the table URI, so a value of 42 gives
            // the table URI followed by /42; that URI becomes the new default.
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                String _id = cursor.getString(0);
                context.getContentResolver().update(uri, values, MediaStore.MediaColumns.DATA + "=?", new String[]{musicPath});
                newUri = ContentUris.withAppendedId(uri, Long.valueOf(_id));
            }
        } finally {
            cursor.close();
        }

        if (newUri == null) {
            //保存失败
            return;
        }
        // Each type sets only its own default; TYPE_ALL sets all three kinds to the same URI.
        if (type == TYPE_RINGTONE){
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
            ToastUtils.showShort(R.string.clip_ring_success);
            Uri uri1 = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            LogUtils.debug("newUri ==> "+newUri.toString()+"   uri1==>"+uri1.toString());
        }else if (type == TYPE_NOTIFICATION){
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, newUri);
            ToastUtils.showShort("设置通知铃声成功!");
        }else if (type == TYPE_ALARM){
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, newUri);
            ToastUtils.showShort("设置闹钟铃声成功!");
        }else if (type == TYPE_ALL){
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, newUri);
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, newUri);
            ToastUtils.showShort("设置所有铃声成功!");
        }

    }


    /**
     * Values for the type argument of setSystemRingtone; they differ from RingtoneManager's own
     * TYPE_ constants, which insertAndSetRingtone expects instead.
     */
    public static final int  TYPE_RINGTONE =0;
    public static final int TYPE_NOTIFICATION=1;
    public static final int TYPE_ALARM  =2;
    public static final int TYPE_ALL   =3;
    /**
     * 将音乐从音乐库插入,并设为系统铃声
     * @param defaultRingtonType RingtoneManager的铃声类型：
     * type 1设为来电铃声；type 2设为通知铃声；type 4设为闹钟铃声
     */
    public static void insertAndSetRingtone(Context context,int defaultRingtonType, String musicPath) {
        // The current defaults are read before the MediaStore row is replaced, so that defaults
        // which pointed at the old row can be moved to the new one.
        Uri uri_1 = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);/*来电铃声*/
        Uri uri_2 = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);/*通知铃声*/
        Uri uri_3 = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);/*闹钟铃声*/

        File sdfile = new File(musicPath);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, sdfile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, sdfile.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        // Whatever type is requested, the new row is flagged for all three kinds and as music,
        // with the MIME type fixed at audio/mp3.
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);
        Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(sdfile.getAbsolutePath());
        Uri uri = null;
        String _id =  "";
        try {
            Cursor cursor = context.getContentResolver().query(contentUri, null, MediaStore.MediaColumns.DATA + "=?", new String[]{musicPath}, null);
            if (cursor == null) {
                return;
            }
            try {
                if (cursor.moveToFirst()) {
                    _id = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                }
            } finally {
                cursor.close();
            }
            // Deleting and re-inserting gives the file a new row id; _id keeps the old id, which
            // is used below to find defaults that pointed at it.
            context.getContentResolver().delete(contentUri, MediaStore.MediaColumns.DATA + "=?", new String[]{sdfile.getAbsolutePath()});
            uri = context.getContentResolver().insert(contentUri, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uri!=null) {
            String uri_r_1_id = (uri_1!=null ? uri_1.getLastPathSegment() : "");
            String uri_r_2_id = (uri_2!=null ? uri_2.getLastPathSegment() : "");
            String uri_r_3_id = (uri_3!=null ? uri_3.getLastPathSegment() : "");
            // A default moves to the new row when it is the requested type or its last path
            // segment equals the old id. For example, requesting TYPE_NOTIFICATION (2) while the
            // alarm default pointed at the old row moves both notification and alarm; the ringtone
            // default keeps its value.
            if (defaultRingtonType == RingtoneManager.TYPE_RINGTONE || uri_r_1_id.equals(_id))
                uri_1 = uri;
            if (defaultRingtonType == RingtoneManager.TYPE_NOTIFICATION || uri_r_2_id.equals(_id))
                uri_2 = uri;
            if (defaultRingtonType == RingtoneManager.TYPE_ALARM || uri_r_3_id.equals(_id))
                uri_3 = uri;

            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri_1);
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, uri_2);
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, uri_3);

            // Any other type value still moves defaults that pointed at the old row, but shows no
            // toast.
            if (defaultRingtonType == RingtoneManager.TYPE_ALARM) {
                Toast.makeText(context.getApplicationContext(), "设置闹钟铃声成功！", Toast.LENGTH_SHORT).show();
            } else if (defaultRingtonType == RingtoneManager.TYPE_NOTIFICATION) {
                Toast.makeText(context.getApplicationContext(), "设置通知铃声成功！", Toast.LENGTH_SHORT).show();
            } else if (defaultRingtonType == RingtoneManager.TYPE_RINGTONE) {
                Toast.makeText(context.getApplicationContext(), "设置来电铃声成功！", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
