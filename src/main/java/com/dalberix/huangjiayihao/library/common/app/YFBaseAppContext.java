/*
 * Application class with a static image loader. displayImg resolves a relative path against
 * IMG_TOP and downloads and decodes the image on a two-thread pool. It then posts the bitmap to
 * the main thread to set it on the ImageView. There is no cache, so each call downloads again.
 */
package com.dalberix.huangjiayihao.library.common.app;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class YFBaseAppContext extends Application {

    /**
     * Server address that image paths are relative to.
     */
    public static String IMG_TOP = "";

    /**
     * At most two downloads run at once; later calls wait in the pool's queue.
     */
    private static final ExecutorService sImageExecutor = Executors.newFixedThreadPool(2);

    /**
     * The bitmap is handed to the view through the main thread, because views may only be changed
     * there.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void displayImg(final ImageView view, String url) {
        // A null or empty url leaves the view unchanged.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // A url starting with "http" (including "https") is used as it is; "/img/a.png" becomes
        // IMG_TOP + "/img/a.png".
        final String imgUrl = url.startsWith("http") ? url : IMG_TOP + url;
        sImageExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(imgUrl).openConnection();
                    final Bitmap bitmap;
                    try {
                        InputStream in = conn.getInputStream();
                        // decodeStream returns null for data it can't decode, and the view is then
                        // left unchanged.
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                    } finally {
                        // disconnect sits in finally so the connection is released even when
                        // reading throws.
                        conn.disconnect();
                    }
                    if (bitmap != null) {
                        sMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (IOException e) {
                    // Network errors are only logged, and the view keeps its current image.
                    e.printStackTrace();
                }
            }
        });
    }
}
