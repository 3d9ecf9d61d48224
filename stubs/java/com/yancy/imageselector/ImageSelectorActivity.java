// Stand-in for yancy ImageSelector: the picker screen, listing the pictures folder's images in a grid to choose from.
package com.yancy.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Lists the images (jpg, jpeg, png, gif, bmp, webp) under the public Pictures folder, newest
 * first. With multi-select, taps toggle up to the maximum and the submit button returns them;
 * without it a tap returns that one image. The camera cell, when shown, saves the photo taken
 * into the configured folder and returns it with the ones already chosen.
 */
public class ImageSelectorActivity extends Activity {
    private static final int REQUEST_CAMERA = 100;

    private ImageConfig mConfig;
    private final List<String> mImages = new ArrayList<>();
    private final ArrayList<String> mSelected = new ArrayList<>();
    private TextView mSubmit;
    private ImageAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mConfig = ImageSelector.sConfig;
        if (mConfig == null) {
            finish();
            return;
        }
        mSelected.addAll(mConfig.pathList);
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(mConfig.steepToolBarColor);
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout titleBar = new LinearLayout(this);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(mConfig.titleBgColor);
        int pad = dip(12);
        titleBar.setPadding(pad, pad, pad, pad);
        TextView back = new TextView(this);
        back.setText("返回");
        back.setTextColor(mConfig.titleTextColor);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        titleBar.addView(back);
        TextView title = new TextView(this);
        title.setText("图片");
        title.setTextColor(mConfig.titleTextColor);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setGravity(Gravity.CENTER);
        titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        mSubmit = new TextView(this);
        mSubmit.setTextColor(mConfig.titleSubmitTextColor);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mSelected.isEmpty()) {
                    returnSelection();
                }
            }
        });
        mSubmit.setVisibility(mConfig.mutiSelect ? View.VISIBLE : View.GONE);
        titleBar.addView(mSubmit);
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setHorizontalSpacing(dip(2));
        grid.setVerticalSpacing(dip(2));
        mAdapter = new ImageAdapter();
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onCellClick(position);
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        loadImages();
        refreshSubmit();
    }

    private void loadImages() {
        mImages.clear();
        // The library queries the device's media store for all images; this stub only walks the
        // public Pictures folder and its subfolders.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        final List<File> files = new ArrayList<>();
        collectImages(dir, files);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                long diff = b.lastModified() - a.lastModified();
                return diff > 0 ? 1 : diff < 0 ? -1 : a.getPath().compareTo(b.getPath());
            }
        });
        for (File file : files) {
            mImages.add(file.getAbsolutePath());
        }
        mAdapter.notifyDataSetChanged();
    }

    private static void collectImages(File dir, List<File> out) {
        File[] children = dir != null ? dir.listFiles() : null;
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collectImages(child, out);
            } else if (isImage(child.getName())) {
                out.add(child);
            }
        }
    }

    private static boolean isImage(String name) {
        String lower = name.toLowerCase(Locale.US);
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
                || lower.endsWith(".gif") || lower.endsWith(".bmp") || lower.endsWith(".webp");
    }

    private void onCellClick(int position) {
        int offset = mConfig.showCamera ? 1 : 0;
        if (position < offset) {
            openCamera();
            return;
        }
        String path = mImages.get(position - offset);
        if (!mConfig.mutiSelect) {
            mSelected.clear();
            mSelected.add(path);
            returnSelection();
            return;
        }
        if (mSelected.contains(path)) {
            mSelected.remove(path);
        } else if (mSelected.size() >= mConfig.maxSize) {
            Toast.makeText(this, "最多选择" + mConfig.maxSize + "张图片", Toast.LENGTH_SHORT).show();
            return;
        } else {
            mSelected.add(path);
        }
        mAdapter.notifyDataSetChanged();
        refreshSubmit();
    }

    private void openCamera() {
        if (mConfig.mutiSelect && mSelected.size() >= mConfig.maxSize) {
            Toast.makeText(this, "最多选择" + mConfig.maxSize + "张图片", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }
        // The library has the camera write the full-size photo to a file it supplies; this stub
        // saves only the small bitmap the camera returns in the "data" extra.
        Object photo = data.getExtras().get("data");
        if (!(photo instanceof Bitmap)) {
            return;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), mConfig.filePath);
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot make " + dir);
            }
            out = new FileOutputStream(file);
            ((Bitmap) photo).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Toast.makeText(this, "照片保存失败", Toast.LENGTH_SHORT).show();
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (!mConfig.mutiSelect) {
            mSelected.clear();
        }
        mSelected.add(file.getAbsolutePath());
        returnSelection();
    }

    private void returnSelection() {
        Intent data = new Intent();
        data.putStringArrayListExtra(ImageSelector.EXTRA_RESULT, new ArrayList<>(mSelected));
        setResult(RESULT_OK, data);
        finish();
    }

    private void refreshSubmit() {
        mSubmit.setText("完成(" + mSelected.size() + "/" + mConfig.maxSize + ")");
        mSubmit.setEnabled(!mSelected.isEmpty());
        mSubmit.setAlpha(mSelected.isEmpty() ? 0.5f : 1f);
    }

    private int dip(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mImages.size() + (mConfig.showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            int offset = mConfig.showCamera ? 1 : 0;
            return position < offset ? null : mImages.get(position - offset);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int size = parent.getWidth() > 0 ? (parent.getWidth() - dip(4)) / 3 : dip(110);
            FrameLayout cell = new FrameLayout(ImageSelectorActivity.this);
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            String path = (String) getItem(position);
            if (path == null) {
                TextView camera = new TextView(ImageSelectorActivity.this);
                camera.setText("拍照");
                camera.setGravity(Gravity.CENTER);
                camera.setTextColor(Color.WHITE);
                camera.setBackgroundColor(Color.DKGRAY);
                cell.addView(camera, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                return cell;
            }
            ImageView image = new ImageView(ImageSelectorActivity.this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setBackgroundColor(Color.LTGRAY);
            cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (mConfig.imageLoader != null) {
                mConfig.imageLoader.displayImage(ImageSelectorActivity.this, path, image);
            }
            if (mConfig.mutiSelect) {
                boolean chosen = mSelected.contains(path);
                if (chosen) {
                    View shade = new View(ImageSelectorActivity.this);
                    shade.setBackgroundColor(0x66000000);
                    cell.addView(shade, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                }
                TextView mark = new TextView(ImageSelectorActivity.this);
                mark.setGravity(Gravity.CENTER);
                mark.setTextColor(Color.WHITE);
                mark.setText(chosen ? String.valueOf(mSelected.indexOf(path) + 1) : "");
                mark.setBackgroundColor(chosen ? mConfig.titleBgColor : 0x80FFFFFF);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dip(22), dip(22), Gravity.TOP | Gravity.RIGHT);
                lp.setMargins(0, dip(4), dip(4), 0);
                cell.addView(mark, lp);
            }
            return cell;
        }
    }
}
