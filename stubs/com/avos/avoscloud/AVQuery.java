/*
 * Stand-in for the cloud SDK's AVQuery: it searches the in-process records of AVObject.STORE and
 * posts its answer to the main thread's Looper.
 */
package com.avos.avoscloud;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Each query keeps its equality conditions in a map, tests every record of the class table with
 * Objects.equals, and answers with the first match in HashMap iteration order, or with the error
 * from AVObject.notFound when none matches.
 */
public class AVQuery<T extends AVObject> {
    private final String className;
    private final Map<String, Object> conditions = new HashMap<>();

    public AVQuery(String className) {
        this.className = className;
    }

    public AVQuery<T> whereEqualTo(String key, Object value) {
        conditions.put(key, value);
        return this;
    }

    public void getFirstInBackground(GetCallback<T> callback) {
        for (Map.Entry<String, Map<String, Object>> record : AVObject.table(className).entrySet()) {
            if (matches(record.getValue())) {
                answer(callback, record.getKey(), record.getValue());
                return;
            }
        }
        answer(callback, null, null);
    }

    public void getInBackground(String objectId, GetCallback<T> callback) {
        answer(callback, objectId, AVObject.table(className).get(objectId));
    }

    private boolean matches(Map<String, Object> record) {
        for (Map.Entry<String, Object> condition : conditions.entrySet()) {
            if (!Objects.equals(record.get(condition.getKey()), condition.getValue())) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private void answer(final GetCallback<T> callback, String objectId, Map<String, Object> record) {
        final T found = record == null ? null : (T) AVObject.createWithoutData(className, objectId);
        final AVException error = record == null ? AVObject.notFound(className, objectId) : null;
        if (found != null) {
            for (Map.Entry<String, Object> field : record.entrySet()) {
                found.put(field.getKey(), field.getValue());
            }
        }
        AVObject.post(new Runnable() {
            @Override
            public void run() {
                callback.done(found, error);
            }
        });
    }
}
