/*
 * Parses an authentication reply: a status other than "ok" marks it invalid with the server
 * message or an empty one, otherwise the session key is stored. Any JSON error, including a
 * missing sessionKey or bytes that are not a JSON object, is logged and marks it invalid with the
 * message left unset.
 */
package com.ralnovo.android.ralnovo_sdk;

import org.json.JSONException;
import org.json.JSONObject;

class ModelAuthenticationResponse extends ModelAPIContract{

    private String mSessionKey;

    public ModelAuthenticationResponse(byte[] json) {

        try {
            JSONObject jsonResponse = new JSONObject(new String(json));

            if (jsonResponse.has("status") && !jsonResponse.getString("status").equals("ok")) {
                setValid(false);
                setMessage(jsonResponse.has("message") ? jsonResponse.getString("message") : "");
            } else {
                // Valid only once the session key is read; a missing key throws below.
                mSessionKey = jsonResponse.getString("sessionKey");
                setValid(true);
                setMessage("");
            }


        } catch (JSONException e) {
            UtilLogger.e("Error while parsing JSON in ModelAuthenticationResponse : " + e.getMessage());
            e.printStackTrace();
            setValid(false);
        }
    }


    public String getSessionKey() {
        return mSessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.mSessionKey = sessionKey;
    }
}
