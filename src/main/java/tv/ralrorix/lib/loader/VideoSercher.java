/*
 * Reads the external video library through the ContentResolver and turns each row into a
 * VideoBean. getVideoList queries id, path, duration and title in the provider's default order.
 * getAllVideoFiles reads every column sorted by last modification, skips zero-duration rows, and
 * adds the added-date and a thumbnail per video. Both run synchronously on the caller's thread and
 * close their cursor before returning.
 */
package tv.ralrorix.lib.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：视频加载类
 */

public class VideoSercher {
    /**
     * 获取视频列表
     * @param context
     */
    public static List<VideoBean> getVideoList(Context context) {
        List<VideoBean> videoList = new ArrayList<>();
        String[] selectionColumns = new String[] {
                BaseColumns._ID,
                MediaStore.MediaColumns.DATA,
                MediaStore.Video.VideoColumns.DURATION,
                MediaStore.MediaColumns.TITLE

        };

        ContentResolver contentResolver = context.getContentResolver();
        // No selection, arguments or sort order is given, so every video row comes back in
        // whatever order the provider uses.
        Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, selectionColumns, null, null,null);
        // A null cursor, which query returns when the provider cannot be reached, yields an empty
        // list rather than an exception.
        if(cursor == null) {
            return videoList;
        }
        // moveToFirst is false on an empty result, so zero videos also give an empty list;
        // otherwise each row becomes one bean in cursor order.
        if (cursor.moveToFirst()) {
            do {
                VideoBean videoBean = new VideoBean();
                int id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                // Duration is read as an int, in milliseconds as the MediaStore keeps it.
                int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));
                String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE));

                videoBean.setPath(path);
                videoBean.setDuration(duration);
                videoBean.setTitle(displayName);
                videoBean.setId(id);
                videoList.add(videoBean);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return videoList;
    }

    /**
     * 获取所有视频文件及其缩略图
     * @param context
     */
    public static ArrayList<VideoBean> getAllVideoFiles(Context context) {
        ArrayList<VideoBean> videoListBeanArrayList = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        Cursor cursorVideo = null;
        try {
            //查询所有列
            cursorVideo = cr.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                    null, null, MediaStore.Video.Media.DATE_MODIFIED + " desc");

            while (cursorVideo.moveToNext()) {
                VideoBean mVideoListBean = new VideoBean();
                long duration =  cursorVideo.getLong(cursorVideo.getColumnIndex(MediaStore.Video.Media.DURATION));
                // Rows with a duration of 0 get no bean, so they never appear in the result.
                if (duration == 0) {
                    continue;
                }
                long startTime = System.currentTimeMillis();
                // The long is narrowed to int; durations up to Integer.MAX_VALUE ms, about 24.8
                // days, keep their value.
                mVideoListBean.setDuration((int)duration);
                String pathVideo = cursorVideo.getString(cursorVideo.getColumnIndex(MediaStore.Video.Media.DATA));
                mVideoListBean.setPath(pathVideo);
                // DATE_ADDED is kept as the column's raw string, seconds since the epoch in
                // MediaStore, with no formatting.
                String create_time = cursorVideo.getString(cursorVideo.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
                mVideoListBean.setCreateTime(create_time);
                // The title comes from DISPLAY_NAME, the file name, whereas getVideoList uses
                // TITLE.
                String title = cursorVideo.getString(cursorVideo.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                mVideoListBean.setTitle(title);
                Integer  media_id = cursorVideo.getInt(cursorVideo.getColumnIndexOrThrow(BaseColumns._ID));
                String[] selectionArgs = { media_id + "" };
                ContentResolver cr2 = context.getContentResolver();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 2 makes the decoder halve width and height, so the bitmap holds a
                // quarter of the pixels.
                options.inSampleSize = 2;
                // Kind 1 is the MediaStore mini thumbnail. The call blocks while the thumbnail is
                // fetched or made, and the time from startTime to here is logged for each video.
                Bitmap curThumb = MediaStore.Video.Thumbnails.getThumbnail(cr2, media_id, 1, options);
                long time = System.currentTimeMillis() - startTime;
                // Without a thumbnail, the bean's thum stays unset, but the bean is still added.
                if(curThumb != null) {
                    Log.d("testGetThum","   get a thum ...  time : " + time);
                    mVideoListBean.setThum(curThumb);
                }else{
                    Log.d("testGetThum","   null");
                }

                videoListBeanArrayList.add(mVideoListBean);
            }
            cursorVideo.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the cursor if an exception skipped the close inside the try; the isClosed
            // check stops a second close after a normal run.
            if (cursorVideo != null && !cursorVideo.isClosed()) {
                cursorVideo.close();
            }
        }

        return videoListBeanArrayList;
    }
}
