/*
 * Read-only holder of an access token, its refresh token and the access token's lifetime. It has
 * no setters, so whatever creates it fills the fields.
 */
package com.dalberix.huangjiayihao.library.common.bean;

public class AuthToken {

    private String access_token;
    private String refresh_token;
    // Lifetime of the access token in seconds
    private int expires_in;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public int getExpires_in() {
        return expires_in;
    }
}
