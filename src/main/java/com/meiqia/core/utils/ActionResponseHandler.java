/*
 * Hands a parsed JSON response to a no-argument success callback; the response body is ignored and
 * only onSuccess fires.
 */
package com.meiqia.core.utils;

import org.json.JSONObject;

class ActionResponseHandler extends JsonResponseHandler {

    final ApiClient client;

    final VoidCallback callback;

    ActionResponseHandler(ApiClient client, VoidCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject response) {
        callback.onSuccess();

    }

}
