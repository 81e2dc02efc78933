/*
 * Checks BusinessDetailDialog against Business records saved in the in-process store: the texts it
 * fills, the speed wording, the card background taken from the record's image or a default colour,
 * the round image, the window width, and staying closed on an unknown id. show builds and shows
 * the dialog, then idles the main looper so the posted fetch callback has run before any view is
 * read.
 */
package com.draravio.com.mywifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.draravio.com.mywifi.R;
import com.draravio.com.mywifi.Records;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BusinessDetailDialogTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private BusinessDetailDialog show(String businessId) {
        BusinessDetailDialog dialog = new BusinessDetailDialog(activity, businessId);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static String text(BusinessDetailDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * The test images are a single colour, so any point of the background holds that colour; the
     * centre is sampled to stay clear of the edges.
     */
    private static int backgroundColour(BusinessDetailDialog dialog) {
        Bitmap background = ((BitmapDrawable) dialog.findViewById(R.id.business_card).getBackground()).getBitmap();
        return background.getPixel(background.getWidth() / 2, background.getHeight() / 2);
    }

    @Test
    public void showsTheRecordWithItsImage() throws Exception {
        int red = 0xFFC62828;
        String businessId = Records.save("Business", "name", "Harbour Coffee", "band", "100",
                "address", "12 Harbour Road", "introduce", "Coffee and cake", "server", "Free WiFi",
                "speed", 2000, "image", new AVFile("logo", Records.png(red)));

        BusinessDetailDialog dialog = show(businessId);

        assertEquals("Harbour Coffee", text(dialog, R.id.textView_businessname));
        assertEquals("100M", text(dialog, R.id.textView_band));
        assertEquals("12 Harbour Road", text(dialog, R.id.textView_address));
        assertEquals("Coffee and cake", text(dialog, R.id.textView_introduce));
        assertEquals("Free WiFi", text(dialog, R.id.textView_server));
        // 2000 * 100 / 1024 = 195, truncated
        assertEquals("1.95m/s", text(dialog, R.id.textView_fastestspeed));
        assertEquals(red, backgroundColour(dialog));
        // The round image is filled later, by Picasso, so it is waited for instead of being read
        // at once.
        assertNotNull(Records.loaded((ImageView) dialog.findViewById(R.id.round_Business)));
        int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        // The window is expected to be 80% of the screen width, truncated: a 320-pixel screen
        // gives 256.
        assertEquals((int) (screenWidth * 0.8), dialog.getWindow().getAttributes().width);
    }

    @Test
    public void fallsBackOnMissingValuesAndClosesOnUnknownIds() {
        String businessId = Records.save("Business", "name", "Corner Shop", "speed", 1024);

        BusinessDetailDialog dialog = show(businessId);

        // Keys missing from the record are expected to show as empty text.
        assertEquals("", text(dialog, R.id.textView_band));
        assertEquals("", text(dialog, R.id.textView_address));
        // Together with the first test this pins the wording: 1024 is shown as 1024kb/s, while
        // 2000 becomes 1.95m/s.
        assertEquals("1024kb/s", text(dialog, R.id.textView_fastestspeed));
        // With no image on the record, the card is expected to fall back to this fixed light
        // colour.
        assertEquals(0xFFE3F2FD, backgroundColour(dialog));
        assertTrue(dialog.isShowing());

        // A record with no speed at all still shows its name, with empty speed text.
        BusinessDetailDialog noSpeed = show(Records.save("Business", "name", "Kiosk"));
        assertEquals("Kiosk", text(noSpeed, R.id.textView_businessname));
        assertEquals("", text(noSpeed, R.id.textView_fastestspeed));

        // An id with no record should leave the dialog closed once the failed fetch has come back.
        assertFalse(show("no-such-business").isShowing());
    }
}
