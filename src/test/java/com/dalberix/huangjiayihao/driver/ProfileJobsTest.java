/*
 * Checks the Me screen's figures and head-photo change, and the personal info screen for two kinds
 * of driver, against server.state. The first test sets one order's status before signing in, so
 * the completion rate has a known value. It then changes the balance and pauses and resumes the
 * screen, to show that the figures reload on resume. The head photo is taken through a camera
 * intent, answered by writing a JPEG to the path the intent names. The second test first uploads a
 * PNG through YFHttpClientImpl and stores the returned path as driver 2's head image, so the info
 * screen has an image to load.
 */
package com.dalberix.huangjiayihao.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.dalberix.huangjiayihao.driver.activity.MeActivity;
import com.dalberix.huangjiayihao.driver.activity.MoreActivity;
import com.dalberix.huangjiayihao.driver.activity.PersonalInfoActivity;
import com.dalberix.huangjiayihao.driver.activity.SettingActivity;
import com.dalberix.huangjiayihao.library.common.network.YFHttpClient;
import com.dalberix.huangjiayihao.library.common.network.YFHttpClientImpl;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** Jobs 20 (profile with a new head photo) and 24 (personal info). */
public class ProfileJobsTest extends AppTestBase {

    /**
     * The wait passes only for a BitmapDrawable of exactly the given width and height, so a
     * placeholder or any other drawable does not count.
     */
    private void waitForImage(ImageView view, int width, int height) throws Exception {
        waitUntil(() -> {
            Drawable d = view.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == width
                    && ((BitmapDrawable) d).getBitmap().getHeight() == height;
        });
    }

    @Test
    public void profileShowsFiguresAndTakesNewHeadPhoto() throws Exception {
        server.state.orders.get(6).orderStatus = "ServiceEndUnpaid";   // 2 done, 1 dropped: 66.67 % shows 67 %
        Activity main = login("13800000001", "abc123");
        shadowOf(main).clickMenuItem(android.R.id.home);
        MeActivity me = next(MeActivity.class);
        waitUntil(() -> text(me, R.id.nick_name).equals("司机昵称：张师傅"));
        // The four texts are compared in the order given: completion rate, score ranking, order
        // count and balance.
        assertEquals(Arrays.asList("67%", "4", "2", "1280.50"), Arrays.asList(text(me, R.id.orderCompletionRate),
                text(me, R.id.serviceScoreRanking), text(me, R.id.orderCount), text(me, R.id.my_yue)));
        assertEquals(4.6f, ((RatingBar) me.findView(R.id.ratingBar)).getRating(), 0.01f);
        server.state.drivers.get(0).balance = 99900;   // changed meanwhile: back on the screen, the figures are current
        // Pausing and then resuming through the instrumentation matches leaving the screen and
        // coming back, which is when the figures must reload.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(me);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(me);
        waitUntil(() -> text(me, R.id.my_yue).equals("999.00"));

        ImageView head = me.findView(R.id.changeHead);
        head.performClick();   // 拍照, answered as a camera app does: the JPEG in EXTRA_OUTPUT, no data
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The app is given a real 80 x 60 JPEG at the exact output path it asked for, so it can
        // read the file back after the result.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // With null result data, the app has to take the picture from the output path and not from
        // the intent.
        shadowOf(me).receiveResult(camera, Activity.RESULT_OK, null);
        waitForToast("头像更改成功");
        waitForImage(head, 300, 300);   // the picker cuts it to 300 x 300; shown as the server serves it back
        assertTrue(server.state.drivers.get(0).headPortraitImg.startsWith("/upload/"));
    }

    @Test
    public void personalInfoShowsCarForSpecialCarOnly() throws Exception {
        Activity main = login("13800000002", "abc123");
        // The PNG is 50 x 40, so its size alone tells the later head-photo check that this image,
        // not another bitmap, was loaded.
        File png = new File(app.getCacheDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A one-element array lets the anonymous listener store the path for the lambda to wait
        // on; onError leaves it null, and then the wait never succeeds.
        String[] stored = new String[1];
        YFHttpClientImpl.getInstance().uploadFile(png.getPath(), new YFHttpClient.OnFileUploadListner() {
            @Override
            public void onUpload(String path) {
                stored[0] = path;
            }

            @Override
            public void onError(String error) {
            }
        });
        waitUntil(() -> stored[0] != null);
        // Index 1 is driver 2, the driver who is signed in.
        server.state.drivers.get(1).headPortraitImg = stored[0];

        shadowOf(main).clickMenuItem(R.id.more);
        GridView grid = next(MoreActivity.class).findView(R.id.gridview);
        // Position 3 is the settings tile, the fourth in the grid order that MoreJobsTest checks.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        click(next(SettingActivity.class), R.id.personal_info);
        PersonalInfoActivity info = next(PersonalInfoActivity.class);
        waitUntil(() -> text(info, R.id.name).equals("李师傅"));
        assertEquals(Arrays.asList("13800000002", "商务型", "京B67890", "2"), Arrays.asList(text(info, R.id.phone),
                text(info, R.id.car_type), text(info, R.id.car_number), text(info, R.id.rank)));
        assertEquals(View.VISIBLE, info.findViewById(R.id.fl_car_num).getVisibility());
        // The photo is expected at its uploaded size of 50 x 40, without the 300 x 300 cut made in
        // the camera flow.
        waitForImage((ImageView) info.findView(R.id.headPhoto), 50, 40);

        login("13800000003", "abc123");   // a chauffeur has no car rows
        // The info screen is launched directly, without going through the More and Settings
        // screens.
        PersonalInfoActivity chauffeur = launch(PersonalInfoActivity.class, null);
        waitUntil(() -> text(chauffeur, R.id.name).equals("王师傅"));
        assertEquals("3", text(chauffeur, R.id.rank));
        // All four car-related views must be gone for this driver.
        for (int id : new int[]{R.id.fl_car_num, R.id.fl_car_type, R.id.iv1, R.id.iv2}) {
            assertEquals(View.GONE, chauffeur.findViewById(id).getVisibility());
        }
    }
}
