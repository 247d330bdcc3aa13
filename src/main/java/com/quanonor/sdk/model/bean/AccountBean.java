/*
 * Pairs one account name with its password in a Serializable object; the fields are public and
 * also have getters.
 */
package com.quanonor.sdk.model.bean;

import java.io.Serializable;

/**
 * A saved account name and password, kept in BTSDKCache.
 */
public class AccountBean implements Serializable {

    /**
     * The fixed id lets cached copies read back after the class is recompiled, as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 4571093258824370562L;

    public String username;
    public String password;

    public AccountBean(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
