// Stand-in for the Meiqia customer-service SDK, which no registry serves: reads messages out of a response.
package com.meiqia.core.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MessageParser {

	/** The JSON objects of the array, one per message; an empty list for null. Entries that are not objects are skipped. */
	public static List parseMessageList(JSONArray array) {
		List<JSONObject> messages = new ArrayList<JSONObject>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject message = array.optJSONObject(i);
				if (message != null) {
					messages.add(message);
				}
			}
		}
		return messages;
	}
}
