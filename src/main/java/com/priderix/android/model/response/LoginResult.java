/*
 * Login response: device and client details, user name and id, an access token and a cookie list,
 * each with an expiry kept as a string rather than a number.
 */
package com.priderix.android.model.response;

import com.priderix.android.model.cookie;

import java.io.Serializable;
import java.util.List;

public class LoginResult extends RequestBaseResult implements Serializable {

    public String device_type;
    public String device_token;
    public String os_version;
    public String client_id;
    public String client_version;
    public String company;
    public String username;
    public int user_id;
    public String access_token;
    public String token_expires_in;
    public List<cookie> cookie;
    public String cookie_expires_in;
}
