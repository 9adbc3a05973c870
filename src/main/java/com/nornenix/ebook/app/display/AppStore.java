/*
 * Process-wide in-memory key-value store reached through a lazily created singleton with
 * double-checked locking. The map is static but created in the private constructor, so it exists
 * only after the first getInstance call. get returns null both for a missing key and for a key
 * mapped to null; contains tells the two apart.
 */
package com.nornenix.ebook.app.display;

import java.util.HashMap;
import java.util.Map;

public class AppStore {
    private static AppStore instance;
    private static Map<String, Object> values;
    private boolean enabled;

    private AppStore() {
        values = new HashMap();
    }

    public static AppStore getInstance() {
        if (instance == null) {
            synchronized (AppStore.class) {
                if (instance == null) {
                    instance = new AppStore();
                }
            }
        }
        return instance;
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        if (values.containsKey(key)) {
            return values.get(key);
        }
        return null;
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
