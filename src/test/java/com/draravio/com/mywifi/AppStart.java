/*
 * Runs the app's two business screens under Robolectric against the in-process store and prints
 * their text views, so their content can be read without a device. start saves a Wifi record and a
 * Business record linked to it, launches MeBusinessUpActivity with the Wifi id, then shows
 * BusinessDetailDialog for the Business id. After each step it idles the main looper, so the
 * store's posted callbacks have run before anything is printed. print walks the view tree depth
 * first.
 */
package com.draravio.com.mywifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.avos.avoscloud.AVGeoPoint;
import com.draravio.com.mywifi.activity.BusinessDetailDialog;
import com.draravio.com.mywifi.activity.MeBusinessUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric, as Android, starts MeBusinessUpActivity on a Wifi record of the store,
 * opens BusinessDetailDialog on its Business, and prints what both screens show.
 * Run it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        String wifiId = Records.save("Wifi", "name", "CoffeeNet", "address", "12 Harbour Road",
                "location", new AVGeoPoint(22.54, 114.06), "share", "sharewifi", "level", "business");
        // owner holds the Wifi's id, the key on which a Business is looked up for its Wifi.
        String businessId = Records.save("Business", "owner", wifiId, "name", "Harbour Coffee",
                "band", "100", "address", "12 Harbour Road", "introduce", "Coffee and cake",
                "server", "Free WiFi", "speed", 1536);

        Intent intent = new Intent().putExtra("WifiObjectId", wifiId);
        Activity activity = Robolectric.buildActivity(MeBusinessUpActivity.class, intent).setup().get();
        // The store answers through callbacks posted to the main looper; without idling, they
        // would not yet have run when the views are printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== MeBusinessUpActivity, Wifi " + wifiId);
        print(activity.getWindow().getDecorView());

        BusinessDetailDialog dialog = new BusinessDetailDialog(activity, businessId);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== BusinessDetailDialog, Business " + businessId);
        print(dialog.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Only views with an id that are TextViews are printed, which includes buttons and
        // switches; a CompoundButton shows on or off instead of its label, and a view not on
        // screen is marked hidden.
        if (view.getId() != View.NO_ID && view instanceof TextView) {
            String name = view.getResources().getResourceEntryName(view.getId());
            String state = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "on" : "off")
                    : "\"" + ((TextView) view).getText() + "\"";
            System.out.println(name + (view.isShown() ? ": " : " (hidden): ") + state);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
