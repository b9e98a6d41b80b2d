/*
 * Plain holder for one member's uid, display name and avatar, set and read through its accessors
 * with no checks.
 */
package com.dorrobex.module.tiny.live.entity;

/**
 * A viewer in the live room's member list.
 */
public class Member {

    private String avatar;
    private String name;
    private String uid;

    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
}
