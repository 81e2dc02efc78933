package com.draravio.com.mywifi;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.GetCallback;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;

/**
 * Saves records into the cloud store and reads them back, for the start and the tests.
 */
public class Records {
    /** Saves a new record with the given key, value pairs and returns its id. */
    public static String save(String className, Object... keysAndValues) {
        AVObject object = new AVObject(className);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        object.saveInBackground();
        return object.getObjectId();
    }

    /** The stored record, or null when there is none. */
    public static AVObject fetch(String className, String objectId) {
        Answer answer = new Answer();
        AVObject.createWithoutData(className, objectId).fetchInBackground(answer);
        return answer.get();
    }

    /** The first stored record whose key holds the value, or null when there is none. */
    public static AVObject first(String className, String key, Object value) {
        Answer answer = new Answer();
        new AVQuery<>(className).whereEqualTo(key, value).getFirstInBackground(answer);
        return answer.get();
    }

    private static class Answer extends GetCallback<AVObject> {
        private AVObject found;

        @Override
        public void done(AVObject avObject, AVException e) {
            found = avObject;
        }

        AVObject get() {
            shadowOf(Looper.getMainLooper()).idle();
            return found;
        }
    }

    /** PNG bytes of a small image of one colour. */
    public static byte[] png(int colour) {
        int[] pixels = new int[16 * 16];
        Arrays.fill(pixels, colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(pixels, 16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Waits, up to five seconds, for Picasso to put an image in the view; null when none came. */
    public static Drawable loaded(ImageView view) throws InterruptedException {
        for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
            // Picasso batches its results on a delay: the clock has to move on
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        return view.getDrawable();
    }
}
