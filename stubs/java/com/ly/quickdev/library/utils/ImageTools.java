// Stand-in for the quickdev library's photo picker: camera or gallery, then a bitmap of the set size saved to a JPEG file.
package com.ly.quickdev.library.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageTools {

    private static final int REQUEST_CAMERA = 0x3101;
    private static final int REQUEST_GALLERY = 0x3102;

    private Activity mActivity;
    private Fragment mFragment;
    private boolean mShouldClip = true;
    private int mWidth = 300;
    private int mHeight = 300;
    private File mCameraFile;

    public interface OnBitmapCreateListener {
        void onBitmapCreate(Bitmap bitmap, String path);
    }

    public ImageTools(Activity activity) {
        mActivity = activity;
    }

    public ImageTools(Fragment fragment) {
        mFragment = fragment;
    }

    /**
     * true: the picture is cut to exactly width x height; false: it is scaled to fit inside them.
     */
    public void setShouldClip(boolean clip) {
        mShouldClip = clip;
    }

    public void setHeight(int px) {
        mHeight = px;
    }

    public void setWidth(int px) {
        mWidth = px;
    }

    private Context getContext() {
        return mActivity != null ? mActivity : mFragment.getActivity();
    }

    private void startForResult(Intent intent, int requestCode) {
        if (mFragment != null) {
            mFragment.startActivityForResult(intent, requestCode);
        } else {
            mActivity.startActivityForResult(intent, requestCode);
        }
    }

    public void showGetImageDialog(String title) {
        new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            File dir = getContext().getExternalCacheDir();
                            mCameraFile = new File(dir != null ? dir : getContext().getCacheDir(),
                                    "camera_" + System.currentTimeMillis() + ".jpg");
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
                            startForResult(intent, REQUEST_CAMERA);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                            startForResult(intent, REQUEST_GALLERY);
                        }
                    }
                })
                .show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, OnBitmapCreateListener listener) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        Uri uri;
        if (requestCode == REQUEST_CAMERA && mCameraFile != null) {
            uri = Uri.fromFile(mCameraFile);
        } else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
            uri = data.getData();
        } else {
            return;
        }
        try {
            Bitmap bitmap = scale(decode(uri));
            File file = new File(getContext().getCacheDir(), "image_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            listener.onBitmapCreate(bitmap, file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private InputStream open(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        return getContext().getContentResolver().openInputStream(uri);
    }

    /**
     * Decodes with a power-of-two sample size that keeps the picture at least as large as the target.
     */
    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = open(uri);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int sample = 1;
        while (options.outWidth / (sample * 2) >= mWidth && options.outHeight / (sample * 2) >= mHeight) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        in = open(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        if (bitmap == null) {
            throw new IOException("not an image: " + uri);
        }
        return bitmap;
    }

    private Bitmap scale(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        if (!mShouldClip) {
            float ratio = Math.min((float) mWidth / w, (float) mHeight / h);
            return Bitmap.createScaledBitmap(source, Math.max(1, Math.round(w * ratio)),
                    Math.max(1, Math.round(h * ratio)), true);
        }
        // Cuts the centre part with the target's proportions, then draws it at the target size.
        Rect src;
        if (w * mHeight > h * mWidth) {
            int cw = h * mWidth / mHeight;
            src = new Rect((w - cw) / 2, 0, (w + cw) / 2, h);
        } else {
            int ch = w * mHeight / mWidth;
            src = new Rect(0, (h - ch) / 2, w, (h + ch) / 2);
        }
        Bitmap result = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, src, new Rect(0, 0, mWidth, mHeight), null);
        return result;
    }
}
