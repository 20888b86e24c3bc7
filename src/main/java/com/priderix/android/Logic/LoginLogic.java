/*
 * Sends login and simulate requests through LoginRequest and turns each reply into one success or
 * error callback. Both request methods use the same listener shape: handlerSuccess parses the JSON
 * body with parserResult, and only a parsed result whose msg is "ok" reaches updateUIBySucess. Any
 * other reply, including an empty or unparseable body, is reported as a server-return error, while
 * transport failures go straight to updateUIByError. When Constants.isMoni is set, parsing also
 * copies the device and client fields of the reply into static Constants fields, so later readers
 * of Constants see the values from the last parsed reply.
 */
package com.priderix.android.Logic;

import com.google.gson.Gson;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.model.response.LoginResult;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.request.LoginRequest;
import com.priderix.android.requestclient.NewcgListener;
import com.priderix.android.utility.Constants;
import com.priderix.android.utility.Log;

public class LoginLogic {
    private String TAG = "LoginLogic";

    /**
     * The outcome never comes back as a return value; it arrives only through the listener, which
     * forwards it to updateUIBySucess or updateUIByError.
     */
    public void login(String username, String pwd, int loginMode) {
        LoginRequest request = new LoginRequest();
        request.login(username, pwd, loginMode, new NewcgListener() {
            @Override
            public void handlerSuccess(String response) {
                LoginResult result = parserResult(response);
                // A null result (empty body or failed parse) and a result whose msg is anything
                // other than "ok" take the same error path, with an error result built for the
                // server-return code.
                if (result != null && result.msg.equals("ok")) {
                    updateUIBySucess(result);
                } else {
                    updateUIByError(getBaseErrorResult(GlobalPamas.HTTP_ERROR_SERVER_RETURN));
                }
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                updateUIByError(result);
            }
        });

    }

    /**
     * Returns null for an empty body or when Gson throws; the exception is logged, not rethrown.
     * Because the Constants copy sits inside the try, an exception there is also only logged, and
     * the result parsed before it is still returned.
     */
    private LoginResult parserResult(String response) {
        LoginResult result = null;
        if (!response.isEmpty()) {
            try {
                Gson g = new Gson();
                result = g.fromJson(response, LoginResult.class);
                if (Constants.isMoni) {
                    Constants.device_type = result.device_type;
                    Constants.client_id = result.client_id;
                    Constants.device_token = result.device_token;
                    Constants.client_version = result.client_version;
                    Constants.os_version = result.os_version;
                    Constants.company = result.company;
                }
            } catch (Exception e) {
                Log.log(TAG, e);
            }
        }
        return result;
    }

    /**
     * Handled exactly like login except that the request carries only a user name; success and
     * error reach the same two hooks.
     */
    public void simulate(String userName) {
        LoginRequest request = new LoginRequest();
        request.simulate(userName, new NewcgListener() {
            @Override
            public void handlerSuccess(String response) {
                LoginResult result = parserResult(response);
                if (result != null && result.msg.equals("ok")) {
                    updateUIBySucess(result);
                } else {
                    updateUIByError(getBaseErrorResult(GlobalPamas.HTTP_ERROR_SERVER_RETURN));
                }
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                updateUIByError(result);
            }
        });
    }


    /**
     * Empty here; a subclass overrides it to receive the parsed login result whose msg was "ok".
     */
    public void updateUIBySucess(LoginResult result) {

    }

    /**
     * Empty here; when overridden it receives both transport errors and the server-return error
     * built for replies that are not "ok".
     */
    public void updateUIByError(RequestBaseResult result) {

    }
}
