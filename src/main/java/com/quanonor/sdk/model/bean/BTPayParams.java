/*
 * Mutable holder for a payment's game-side fields. Callers use the no-argument constructor and
 * then fill fields one by one through the setters; every field starts null, and this class checks
 * none of them.
 */
package com.quanonor.sdk.model.bean;

/**
 * The game's side of a payment: its own order info (extendsinfo), server and role.
 */
public class BTPayParams {

    public String extendsinfo;
    public String serverid;
    public String servername;
    /**
     * role_id and role_name keep their underscores while serverid and servername have none, and
     * each getter and setter follows its field's spelling, for example getRole_id and getServerid.
     */
    public String role_id;
    public String role_name;

    public BTPayParams() {
    }

    public String getExtendsinfo() {
        return extendsinfo;
    }

    public void setExtendsinfo(String extendsinfo) {
        this.extendsinfo = extendsinfo;
    }

    public String getServerid() {
        return serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public String getServername() {
        return servername;
    }

    public void setServername(String servername) {
        this.servername = servername;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }
}
