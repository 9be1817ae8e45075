/*
 * Turns a JSON response into a message list for its callback: the "messages" array is parsed, put
 * in time order, then handed over.
 */
package com.meiqia.core.utils;

import com.meiqia.core.callback.OnGetMessageListCallback;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

class MessageListHandler extends JsonResponseHandler {

    final ApiClient client;

    final OnGetMessageListCallback callback;

    MessageListHandler(ApiClient client, OnGetMessageListCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject response) {
        List messageList = MessageParser.parseMessageList(response.optJSONArray("messages"));
        // Sorting before delivery means the callback sees the comparator's time order rather than
        // the array order the server sent.
        Collections.sort(messageList, new MessageTimeComparator());
        callback.onSuccess(messageList);
    }

}
