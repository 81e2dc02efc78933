/*
 * Drives MeBusinessUpActivity, opened with a WifiObjectId extra, against the in-process store. It
 * checks what the activity loads, how its two switches set their labels and the business panel,
 * and what OK and cancel write back. It also follows the picture flow from camera or album,
 * through a crop, to the saved image. start launches the activity and idles the main looper so the
 * store's posted fetch callbacks have run; click does the same after a click, because the save
 * callbacks arrive that way too. businessWifi saves a Wifi with share "sharewifi" and level
 * "business", which the activity shows with both switches on.
 */
package com.draravio.com.mywifi.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.AVObject;
import com.draravio.com.mywifi.R;
import com.draravio.com.mywifi.Records;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MeBusinessUpActivityTest {
    /**
     * One geo point is shared by every Wifi saved here; the store keeps values by reference, so
     * assertSame can check that a Business receives this very object.
     */
    private final AVGeoPoint point = new AVGeoPoint(22.54, 114.06);

    private Activity start(String wifiId) {
        Intent intent = new Intent().putExtra("WifiObjectId", wifiId);
        Activity activity = Robolectric.buildActivity(MeBusinessUpActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String businessWifi() {
        return Records.save("Wifi", "name", "CoffeeNet", "address", "12 Harbour Road", "location", point,
                "share", "sharewifi", "level", "business");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static Switch switchOf(Activity activity, int id) {
        return (Switch) activity.findViewById(id);
    }

    /**
     * Idling lets any callbacks the click posts to the main looper, such as the store's save
     * callbacks, run before the test reads the store.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsTheWifiAndItsBusiness() throws Exception {
        String wifiId = businessWifi();
        // The Business is tied to the Wifi only through its owner key, so the activity must find
        // it by that key.
        Records.save("Business", "owner", wifiId, "name", "Harbour Coffee", "band", "100",
                "address", "Shop 3, 12 Harbour Road", "server", "Free WiFi",
                "image", new AVFile("logo", Records.png(0xFFC62828)));

        Activity activity = start(wifiId);

        assertEquals("CoffeeNet", text(activity, R.id.business_name_edit));
        assertTrue(switchOf(activity, R.id.wifi_show_switch).isChecked());
        assertEquals("分享WiFi", text(activity, R.id.wifi_show_text));
        assertTrue(switchOf(activity, R.id.wifi_belong_switch).isChecked());
        assertEquals("商家", text(activity, R.id.wifi_belong_text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.business_edit_view).getVisibility());
        assertEquals("Harbour Coffee", text(activity, R.id.business_name_edit1));
        assertEquals("100", text(activity, R.id.business_band_edit1));
        // No introduce was saved, so its field is expected to be empty.
        assertEquals("", text(activity, R.id.business_introduce_edit1));
        assertEquals("Free WiFi", text(activity, R.id.business_server_edit1));
        assertEquals("Shop 3, 12 Harbour Road", text(activity, R.id.business_location_edit1));
        assertNotNull(Records.loaded((ImageView) activity.findViewById(R.id.round_Business_edit)));

        // a Wifi that can't be loaded closes the screen
        assertTrue(start("no-such-wifi").isFinishing());
    }

    @Test
    public void switchesSetTheLabelsAndThePanel() {
        // values other than the known ones leave the switches off
        Activity activity = start(Records.save("Wifi", "share", "unknown", "level", "unknown"));
        Switch show = switchOf(activity, R.id.wifi_show_switch);
        Switch belong = switchOf(activity, R.id.wifi_belong_switch);
        assertFalse(show.isChecked());
        assertFalse(belong.isChecked());
        assertEquals(View.GONE, activity.findViewById(R.id.business_edit_view).getVisibility());

        // setChecked alone is enough to update the labels and the panel, with no click or idling,
        // so the switches' change listeners do the work.
        show.setChecked(true);
        belong.setChecked(true);
        assertEquals("分享WiFi", text(activity, R.id.wifi_show_text));
        assertEquals("商家", text(activity, R.id.wifi_belong_text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.business_edit_view).getVisibility());

        show.setChecked(false);
        belong.setChecked(false);
        assertEquals("取消分享WiFi", text(activity, R.id.wifi_show_text));
        assertEquals("个人", text(activity, R.id.wifi_belong_text));
        assertEquals(View.GONE, activity.findViewById(R.id.business_edit_view).getVisibility());
    }

    @Test
    public void okAsPersonalSavesOnlyTheWifi() {
        String wifiId = businessWifi();
        String businessId = Records.save("Business", "owner", wifiId, "name", "Harbour Coffee");
        Activity activity = start(wifiId);

        type(activity, R.id.business_name_edit, "HomeNet");
        // This edit in the business panel must not reach the stored Business once the Wifi is
        // saved as personal.
        type(activity, R.id.business_name_edit1, "Renamed");
        switchOf(activity, R.id.wifi_show_switch).setChecked(false);
        switchOf(activity, R.id.wifi_belong_switch).setChecked(false);
        click(activity, R.id.business_ok);

        AVObject wifi = Records.fetch("Wifi", wifiId);
        assertEquals("HomeNet", wifi.getString("name"));
        // With both switches off, the Wifi is written with share "nosharewifi" and level "single".
        assertEquals("nosharewifi", wifi.getString("share"));
        assertEquals("single", wifi.getString("level"));
        assertEquals("Harbour Coffee", Records.fetch("Business", businessId).getString("name"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void okAsBusinessCreatesTheBusiness() {
        // No Business exists for this Wifi yet, so OK has to create one.
        String wifiId = businessWifi();
        Activity activity = start(wifiId);

        type(activity, R.id.business_name_edit1, "Harbour Coffee");
        type(activity, R.id.business_band_edit1, "100");
        type(activity, R.id.business_location_edit1, "12 Harbour Road");
        type(activity, R.id.business_introduce_edit1, "Coffee and cake");
        type(activity, R.id.business_server_edit1, "Free WiFi");
        click(activity, R.id.business_ok);

        // The new Business is found by its owner key, because its id is not known here.
        AVObject business = Records.first("Business", "owner", wifiId);
        assertEquals("Harbour Coffee", business.getString("name"));
        assertEquals("100", business.getString("band"));
        assertEquals("12 Harbour Road", business.getString("address"));
        assertEquals("Coffee and cake", business.getString("introduce"));
        assertEquals("Free WiFi", business.getString("server"));
        // The new Business takes the Wifi's location object as it is.
        assertSame(point, business.getAVGeoPoint("location"));
        // No picture was chosen, so no image is expected on the new Business.
        assertNull(business.getAVFile("image"));
        AVObject wifi = Records.fetch("Wifi", wifiId);
        // The Wifi links back to the Business by storing its id under business.
        assertEquals(business.getObjectId(), wifi.getString("business"));
        assertEquals("sharewifi", wifi.getString("share"));
        assertEquals("business", wifi.getString("level"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void okAsBusinessUpdatesTheFoundBusinessAndKeepsItsImage() {
        String wifiId = businessWifi();
        AVFile image = new AVFile("logo", Records.png(0xFFC62828));
        String businessId = Records.save("Business", "owner", wifiId, "name", "Harbour Coffee", "image", image);
        Activity activity = start(wifiId);

        type(activity, R.id.business_name_edit1, "Harbour Tea");
        type(activity, R.id.business_band_edit1, "50");
        click(activity, R.id.business_ok);

        AVObject business = Records.fetch("Business", businessId);
        assertEquals("Harbour Tea", business.getString("name"));
        assertEquals("50", business.getString("band"));
        // Equal URLs show that the existing file was kept when no new picture was picked.
        assertEquals(image.getUrl(), business.getAVFile("image").getUrl());
        assertSame(point, business.getAVGeoPoint("location"));
        // The found Business is updated in place: the Wifi still points at the same id.
        assertEquals(businessId, Records.fetch("Wifi", wifiId).getString("business"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelSavesNothing() {
        String wifiId = businessWifi();
        Activity activity = start(wifiId);

        type(activity, R.id.business_name_edit, "HomeNet");
        type(activity, R.id.business_name_edit1, "Harbour Coffee");
        click(activity, R.id.business_cancle);

        assertTrue(activity.isFinishing());
        // Neither the Wifi rename nor a Business for this Wifi reaches the store after cancel.
        assertEquals("CoffeeNet", Records.fetch("Wifi", wifiId).getString("name"));
        assertNull(Records.first("Business", "owner", wifiId));
    }

    @Test
    public void aCroppedPictureIsSavedAsTheBusinessImage() throws Exception {
        String wifiId = businessWifi();
        Activity activity = start(wifiId);
        // The shadow records each activity started for a result, which lets the test answer them
        // with receiveResult.
        ShadowActivity shadow = shadowOf(activity);

        // the camera writes to temp_image.jpg, which then goes to the crop
        activity.findViewById(R.id.round_Business_edit).performClick();
        ShadowAlertDialog choose = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("添加图片", choose.getTitle().toString());
        // The chooser's items are indexed by the activity's TAKE_PICTURE and CHOOSE_PICTURE
        // constants.
        assertEquals("拍照", choose.getItems()[MeBusinessUpActivity.TAKE_PICTURE].toString());
        choose.clickOnItem(MeBusinessUpActivity.TAKE_PICTURE);
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is told to write into temp_image.jpg, and the crop request must then carry
        // that same Uri.
        assertEquals("temp_image.jpg", photo.getLastPathSegment());
        // The camera result has no data intent, so the crop has to use the Uri the activity handed
        // out.
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(photo, shadow.getNextStartedActivityForResult().intent.getData());

        // the album's picture goes to the crop; a cancelled result changes nothing
        activity.findViewById(R.id.round_Business_edit).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(MeBusinessUpActivity.CHOOSE_PICTURE);
        ShadowActivity.IntentForResult album = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        assertEquals("image/*", album.intent.getType());
        shadow.receiveResult(album.intent, Activity.RESULT_CANCELED, null);
        // A cancelled album result must start no crop, so nothing is waiting to be started.
        assertNull(shadow.getNextStartedActivityForResult());
        // Any content Uri will do; the test only checks that it is passed through to the crop
        // unchanged.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadow.receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked, crop.getData());
        // The crop is asked for 200 pixels of width and for its result inline, which is why the
        // cropped bitmap comes back as the data extra below.
        assertEquals(200, crop.getIntExtra("outputX", 0));
        assertTrue(crop.getBooleanExtra("return-data", false));

        byte[] green = Records.png(0xFF2E7D32);
        Bitmap cropped = BitmapFactory.decodeByteArray(green, 0, green.length);
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        ImageView logo = (ImageView) activity.findViewById(R.id.round_Business_edit);
        // The view shows this very bitmap, not a copy of it.
        assertSame(cropped, ((BitmapDrawable) logo.getDrawable()).getBitmap());
        click(activity, R.id.business_ok);

        // In this store a saved file's URL is a local file: URL, so it can be opened and read
        // directly.
        String url = Records.first("Business", "owner", wifiId).getAVFile("image").getUrl();
        byte[] saved;
        try (InputStream in = new URL(url).openStream()) {
            saved = in.readAllBytes();
        }
        // Every PNG file starts with 0x89 followed by "PNG", so the image was saved as PNG even
        // though the camera file was named .jpg.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(saved, 4));
        // Pixel (3, 3) lies inside the 16-by-16 green image, and lossless PNG keeps its exact
        // colour.
        assertEquals(0xFF2E7D32, BitmapFactory.decodeByteArray(saved, 0, saved.length).getPixel(3, 3));
    }
}
