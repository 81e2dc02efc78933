/*
 * Stand-in for the cloud SDK's AVObject (the SDK and its server can't be had here). The records
 * live in this process, in STORE; every callback is posted to the main thread's Looper.
 */
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AVObject {
    /** class name -> object id -> fields, in the order the records were created */
    static final Map<String, Map<String, Map<String, Object>>> STORE = new HashMap<>();

    private final String className;
    private String objectId;
    private final Map<String, Object> fields = new HashMap<>();

    public AVObject() {
        className = getClass().getSimpleName();
    }

    public AVObject(String className) {
        this.className = className;
    }

    public static AVObject createWithoutData(String className, String objectId) {
        AVObject object = new AVObject(className);
        object.objectId = objectId;
        return object;
    }

    public static <T extends AVObject> T createWithoutData(Class<T> clazz, String objectId) throws AVException {
        try {
            T object = clazz.getDeclaredConstructor().newInstance();
            ((AVObject) object).objectId = objectId;
            return object;
        } catch (ReflectiveOperationException e) {
            throw new AVException(AVException.OTHER_CAUSE, e.toString());
        }
    }

    public void put(String key, Object value) {
        fields.put(key, value);
    }

    public Object get(String key) {
        return fields.get(key);
    }

    public String getString(String key) {
        return (String) fields.get(key);
    }

    public AVFile getAVFile(String key) {
        return (AVFile) fields.get(key);
    }

    public AVGeoPoint getAVGeoPoint(String key) {
        return (AVGeoPoint) fields.get(key);
    }

    public String getObjectId() {
        return objectId;
    }

    public void fetchInBackground(final GetCallback<AVObject> callback) {
        Map<String, Object> record = table(className).get(objectId);
        final AVException error = record == null ? notFound(className, objectId) : null;
        if (record != null) {
            fields.putAll(record);
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.done(error == null ? AVObject.this : null, error);
            }
        });
    }

    public void saveInBackground() {
        saveInBackground(null);
    }

    /** A new object gets its id at once; a known one has the fields put on it merged in. */
    public void saveInBackground(final SaveCallback callback) {
        for (Object value : fields.values()) {
            if (value instanceof AVFile) {
                ((AVFile) value).save();
            }
        }
        // Unlike the cloud SDK, where the server assigns the id when the save completes, this stub
        // makes the id at once, from the first 24 hex characters of a random UUID.
        if (objectId == null) {
            objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        }
        table(className).computeIfAbsent(objectId, id -> new HashMap<>()).putAll(fields);
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.done(null);
                }
            });
        }
    }

    static Map<String, Map<String, Object>> table(String className) {
        return STORE.computeIfAbsent(className, name -> new LinkedHashMap<>());
    }

    static AVException notFound(String className, String objectId) {
        return new AVException(AVException.OBJECT_NOT_FOUND, "No " + className + " with id " + objectId);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
