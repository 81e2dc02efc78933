package com.draravio.com.mywifi;

import com.avos.avoscloud.AVObject;

/**
 * The "Wifi" cloud record. Its fields are read back as "name", "share" and "level".
 */
public class Wifi extends AVObject {
    public void setName(String name) {
        put("name", name);
    }

    public void setShare(String share) {
        put("share", share);
    }

    public void setLevel(String level) {
        put("level", level);
    }
}
