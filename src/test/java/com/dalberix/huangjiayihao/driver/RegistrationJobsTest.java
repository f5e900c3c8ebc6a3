/*
 * Runs the driver app's registration flows end to end under Robolectric and checks both the
 * validation toasts and the driver record the test server ends up holding. A new phone number gets
 * a code and joins through JoinToDriverActivity, and the button tapped there decides which form
 * opens. The special-car form picks a brand from the letter-grouped list in RegChooseCarActivity;
 * the chauffeur form needs a name, an ID number and one photo. The helpers join, pickPhoto,
 * uploaded and clickExpecting share these UI steps, and the plate rule is also checked on its own
 * against good and bad samples.
 */
package com.dalberix.huangjiayihao.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.dalberix.huangjiayihao.driver.activity.JoinToBeADesignateDriver2Activity;
import com.dalberix.huangjiayihao.driver.activity.JoinToBeADesignatedDriverActivity;
import com.dalberix.huangjiayihao.driver.activity.JoinToDriverActivity;
import com.dalberix.huangjiayihao.driver.activity.LoginActivity;
import com.dalberix.huangjiayihao.driver.activity.RegActivity;
import com.dalberix.huangjiayihao.driver.activity.RegChooseCarActivity;
import com.dalberix.huangjiayihao.driver.adapter.CarBranchesAdapter;
import com.dalberix.huangjiayihao.driver.fragment.BaseRegFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.State;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Jobs 5 (special-car registration), 6 (car brand) and 7 (chauffeur registration), with their input checks. */
public class RegistrationJobsTest extends AppTestBase {

    /**
     * A valid 18-digit ID number. The invalid cases in the tests are made from it by changing the
     * last digit to 1 or by dropping the last digit, leaving 17 digits.
     */
    static final String ID = "410102199003071230";

    /** Taps the photo view, picks 从相册选择 and answers the gallery with a small PNG, as Android would. */
    static void pickPhoto(Activity host, View photo) {
        // Clicking the photo view opens a list dialog, and item index 1 is the gallery choice this
        // helper depends on.
        photo.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // If the app asks for anything other than ACTION_GET_CONTENT, the test fails here, before
        // any result is delivered.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 80×60 ARGB bitmap encoded as PNG gives the app real image bytes to decode and upload;
        // PNG ignores the quality value of 100.
        Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // nanoTime makes each pick's content URI distinct, so a second photo in the same test gets
        // its own supplier.
        Uri uri = Uri.parse("content://media/external/images/" + System.nanoTime());
        // The supplier builds a fresh stream on every open, so the app can read the image more
        // than once.
        shadowOf(host.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        // Toasts are cleared before the result arrives, so the wait in uploaded only sees toasts
        // raised by this upload.
        ShadowToast.reset();
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private void uploaded(Activity host, View photo) throws Exception {
        pickPhoto(host, photo);
        // The toast holds the success text followed by the server path under /upload/.
        // String.valueOf turns a missing toast into "null", so startsWith never throws while
        // waiting.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("上传成功/upload/"));
    }

    private void clickExpecting(Activity a, int id, String toast) {
        // If the click shows no toast, the latest toast text is null and the assertion fails
        // rather than matching an older toast.
        ShadowToast.reset();
        click(a, id);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Job 4's way in: a new phone gets a code, registers and is signed in, then the chosen kind's form opens. */
    private <T extends Activity> T join(String phone, int kind, Class<T> form) throws Exception {
        JoinToDriverActivity join = launch(JoinToDriverActivity.class, null);
        type(join, R.id.driver_phone, phone);
        click(join, R.id.get_code);
        // The get-code button only turns disabled after the code request is handled, so
        // sentCode(phone) can read the code once this wait ends.
        waitUntil(() -> !join.findViewById(R.id.get_code).isEnabled());
        type(join, R.id.regcode, sentCode(phone));
        // kind is the id of the driver-kind button: R.id.driver leads to RegActivity and
        // R.id.driver1 to the chauffeur form, as the tests use them.
        click(join, kind);
        return next(form);
    }

    @Test
    public void specialCarRegistrationWithBrandChoiceSubmitsAudit() throws Exception {
        RegActivity reg = join("13912340001", R.id.driver, RegActivity.class);
        // job 6: brands sorted under letter headers; the tapped row comes back into the car model
        click(reg, R.id.model_area);
        RegChooseCarActivity choose = next(RegChooseCarActivity.class);
        StickyListHeadersListView list = choose.findView(R.id.list);
        // The brand list loads asynchronously, so the test waits for all 14 rows before reading
        // the adapter.
        waitUntil(() -> list.getCount() == 14);
        CarBranchesAdapter adapter = (CarBranchesAdapter) list.getAdapter();
        List<String> rows = new ArrayList<>();
        StringBuilder headers = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getItem(i).getName());
            // Each header id cast to a char gives the row's initial letter; for example, row 0
            // (奥迪) yields 'A'. getSections holds each letter once, in row order.
            headers.append((char) adapter.getHeaderId(i));
        }
        assertEquals(Arrays.asList("奥迪", "阿尔法·罗密欧", "别克", "奔驰", "宝马", "本田", "东风", "大众", "丰田", "福特",
                "吉利", "捷豹", "现代", "雪佛兰"), rows);
        assertEquals("AABBBBDDFFJJXX", headers.toString());
        assertArrayEquals(new Character[]{'A', 'B', 'D', 'F', 'J', 'X'}, adapter.getSections());
        ListView items = list.getWrappedList();
        // Position 3 is the fourth row, 奔驰, which is the model asserted after the result comes
        // back.
        items.performItemClick(items.getChildAt(3), 3, 3);
        assertTrue(choose.isFinishing());
        // Robolectric does not pass a finished activity's result back on its own, so the chooser's
        // result code and intent are handed to reg by hand.
        shadowOf(reg).receiveResult(choose.getIntent(), shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("奔驰", text(reg, R.id.car_model));

        // A lowercase letter after the province character fails the plate rule; only the uppercase
        // form passes.
        type(reg, R.id.car_number, "豫a12345");
        clickExpecting(reg, R.id.next_button, "请输入合法的车牌号");
        type(reg, R.id.car_number, "豫A12345");
        click(reg, R.id.next_button);
        // Idling lets the form switch to its personal-details page, where the name and ID fields
        // exist.
        idle(500);
        type(reg, R.id.name, "陈师傅");
        // Only the last digit differs from ID, so the ID check itself rejects it, not its length.
        type(reg, R.id.id_card, "410102199003071231");
        clickExpecting(reg, R.id.next_button, "请输入正确的身份证号");
        type(reg, R.id.id_card, ID);
        // With the ID valid and no photos yet, the photo check fails. It still fails after one
        // photo, so both photos are required.
        clickExpecting(reg, R.id.next_button, "请上传证件图片");
        uploaded(reg, reg.findViewById(R.id.drive_card_photo));
        clickExpecting(reg, R.id.next_button, "请上传证件图片");
        uploaded(reg, reg.findViewById(R.id.road_card_photo));
        click(reg, R.id.next_button);
        // After submitting, the summary reuses the same view ids with labelled text, and the
        // car_model view may be absent while the page changes, hence the null check.
        waitUntil(() -> reg.findViewById(R.id.car_model) != null && text(reg, R.id.car_model).equals("汽车品牌：奔驰"));
        assertEquals("姓名：陈师傅", text(reg, R.id.name));
        assertEquals("身份证号：" + ID, text(reg, R.id.id_card));
        assertEquals("车牌号：豫A12345", text(reg, R.id.car_number));

        State.Driver d = driver("13912340001");
        assertEquals("WaitingAudit", d.auditStatus);
        assertEquals("SpecialTrain", d.driverType);
        assertEquals(Arrays.asList("陈师傅", ID, "郑州", "奔驰", "豫A12345"),
                Arrays.asList(d.name, d.idCard, d.city, d.carInfo.carModel, d.carInfo.carNo));
        assertTrue(d.driveCardImg.startsWith("/upload/") && d.roadCardImg.startsWith("/upload/"));
        // The two photos must come back from the server under different paths.
        assertNotEquals(d.driveCardImg, d.roadCardImg);
        // Next on the submitted summary goes to LoginActivity.
        click(reg, R.id.next_button);
        next(LoginActivity.class);
    }

    @Test
    public void plateRule() {
        for (String good : new String[]{"豫A12345", "京B2C4D6"}) {
            // A province character followed by five uppercase letters or digits after the first
            // letter is accepted.
            assertTrue(good, BaseRegFragment.isCarNumberNO(good));
        }
        // Rejected: null, empty, a tail one short or one long, a Latin first character, a digit in
        // place of the letter, a lowercase letter and an embedded space.
        for (String bad : new String[]{null, "", "豫A1234", "豫A123456", "AA12345", "豫112345", "豫A1234a", "豫A 1234"}) {
            assertFalse(bad, BaseRegFragment.isCarNumberNO(bad));
        }
    }

    @Test
    public void chauffeurRegistrationSubmitsAudit() throws Exception {
        JoinToBeADesignatedDriverActivity form = join("13912340002", R.id.driver1, JoinToBeADesignatedDriverActivity.class);
        type(form, R.id.id_card, ID);
        // The ID is already valid, so the checks run in this order: name, then photo, then ID. The
        // 17-digit ID is only rejected after the photo is uploaded.
        clickExpecting(form, R.id.next_button, "请填写姓名");
        type(form, R.id.name, "孟师傅");
        clickExpecting(form, R.id.next_button, "请上传证件图片");
        uploaded(form, form.findViewById(R.id.drive_card_photo));
        type(form, R.id.id_card, "41010219900307123");
        clickExpecting(form, R.id.next_button, "请输入正确的身份证号");
        type(form, R.id.id_card, ID);
        click(form, R.id.next_button);
        JoinToBeADesignateDriver2Activity summary = next(JoinToBeADesignateDriver2Activity.class);
        // The success toast is still the latest toast once the summary screen opens.
        assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());
        assertEquals("姓名：孟师傅", text(summary, R.id.name));
        assertEquals("身份证号：" + ID, text(summary, R.id.id_card));

        State.Driver d = driver("13912340002");
        assertEquals(Arrays.asList("WaitingAudit", "ChauffeurDrive", "孟师傅", ID),
                Arrays.asList(d.auditStatus, d.driverType, d.name, d.idCard));
        assertTrue(d.driveCardImg.startsWith("/upload/"));
        click(summary, R.id.next_button);
        next(LoginActivity.class);
    }
}
