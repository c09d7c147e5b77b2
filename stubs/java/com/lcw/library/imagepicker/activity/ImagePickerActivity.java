// Stand-in for the image-picker library (com.lcw.library.imagepicker), which is not served:
// lists the device's images and/or videos (MediaStore), lets the user choose up to maxCount (of
// one type when singleType) or take one with the camera, and returns the paths as the
// string-array-list extra "selectItems".
package com.lcw.library.imagepicker.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lcw.library.imagepicker.ImagePicker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePickerActivity extends Activity {

    private static final int REQUEST_CAPTURE = 1;
    private static final String[] VIDEO_EXTS = {".mp4", ".3gp", ".mkv", ".webm"};

    private final ImagePicker picker = ImagePicker.getInstance();
    private final List<String> items = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private Button confirm;
    private Uri captured;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (picker.showImage) items.addAll(query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        if (picker.showVideo) items.addAll(query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        TextView title = new TextView(this);
        title.setText(picker.title);
        title.setTextSize(18);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (picker.showCamera) {
            Button camera = new Button(this);
            camera.setText("拍摄");
            camera.setOnClickListener(v -> capture());
            bar.addView(camera);
        }
        confirm = new Button(this);
        confirm.setOnClickListener(v -> finishWith(selected));
        bar.addView(confirm);
        root.addView(bar);

        // The items are shown as a single-column list of thumbnail and file name, where the
        // library shows a grid with folder filtering and a full-size preview. As a result,
        // loadPreImage is never called here.
        ListView list = new ListView(this);
        adapter = new BaseAdapter() {
            @Override public int getCount() { return items.size(); }
            @Override public Object getItem(int position) { return items.get(position); }
            @Override public long getItemId(int position) { return position; }
            @Override public View getView(int position, View convertView, ViewGroup parent) {
                return row(items.get(position));
            }
        };
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        updateConfirm();
    }

    private View row(String path) {
        LinearLayout row = new LinearLayout(this);
        row.setPadding(8, 8, 8, 8);
        row.setOnClickListener(v -> toggle(path));
        row.setBackgroundColor(selected.contains(path) ? Color.rgb(30, 136, 229) : Color.TRANSPARENT);
        ImageView thumb = new ImageView(this);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (picker.imageLoader != null) picker.imageLoader.loadImage(thumb, path);
        int size = (int) (72 * getResources().getDisplayMetrics().density);
        row.addView(thumb, new LinearLayout.LayoutParams(size, size));
        TextView name = new TextView(this);
        name.setText((selected.contains(path) ? "✓ " : "") + new File(path).getName());
        name.setPadding(16, 0, 0, 0);
        row.addView(name);
        return row;
    }

    private void toggle(String path) {
        if (!selected.remove(path)) {
            if (selected.size() >= picker.maxCount) {
                Toast.makeText(this, "最多只能选择" + picker.maxCount + "个", Toast.LENGTH_SHORT).show();
                return;
            }
            if (picker.singleType && !selected.isEmpty() && isVideo(selected.get(0)) != isVideo(path)) {
                Toast.makeText(this, "不能同时选择图片和视频", Toast.LENGTH_SHORT).show();
                return;
            }
            selected.add(path);
        }
        adapter.notifyDataSetChanged();
        updateConfirm();
    }

    private void updateConfirm() {
        confirm.setText("确定(" + selected.size() + "/" + picker.maxCount + ")");
    }

    private void finishWith(ArrayList<String> paths) {
        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(ImagePicker.EXTRA_SELECT_IMAGES, paths));
        }
        finish();
    }

    /** The camera app writes the shot to a new media store entry, which is returned. */
    private void capture() {
        Intent intent = new Intent(picker.showImage ? MediaStore.ACTION_IMAGE_CAPTURE : MediaStore.ACTION_VIDEO_CAPTURE);
        captured = intent.resolveActivity(getPackageManager()) == null ? null : getContentResolver().insert(
                picker.showImage ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new ContentValues());
        if (captured == null) {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivityForResult(intent.putExtra(MediaStore.EXTRA_OUTPUT, captured), REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE || resultCode != RESULT_OK) return;
        Cursor cursor = getContentResolver().query(captured, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) return;
        ArrayList<String> taken = new ArrayList<>();
        if (cursor.moveToFirst()) taken.add(cursor.getString(0));
        cursor.close();
        finishWith(taken);
    }

    private static boolean isVideo(String path) {
        String lower = path.toLowerCase();
        for (String ext : VIDEO_EXTS) if (lower.endsWith(ext)) return true;
        return false;
    }

    /** The media store's files of one kind, newest first. */
    private List<String> query(Uri uri) {
        List<String> paths = new ArrayList<>();
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor == null) return paths;
        while (cursor.moveToNext()) paths.add(cursor.getString(0));
        cursor.close();
        return paths;
    }
}
