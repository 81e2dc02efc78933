/*
 * Setters that store a business's name, address, band, introduce and server text under keys of the
 * same names, through AVObject's put, ready for a later save.
 */
package com.draravio.com.mywifi.entity;

import com.avos.avoscloud.AVObject;

/**
 * The "Business" cloud record that a business Wifi links to.
 */
public class Business extends AVObject {
    public void setName(String name) {
        put("name", name);
    }

    public void setAddress(String address) {
        put("address", address);
    }

    public void setBand(String band) {
        put("band", band);
    }

    public void setIntroduce(String introduce) {
        put("introduce", introduce);
    }

    public void setServer(String server) {
        put("server", server);
    }
}
