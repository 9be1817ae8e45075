// Stand-in for the Meiqia customer-service SDK, which no registry serves: orders messages by creation time.
package com.meiqia.core.utils;

import org.json.JSONObject;

import java.util.Comparator;

/** Orders the JSONObjects of MessageParser by their "created_at" time text (ISO 8601, so text order is time order), oldest first. */
public class MessageTimeComparator implements Comparator {

	@Override
	public int compare(Object a, Object b) {
		return ((JSONObject) a).optString("created_at").compareTo(((JSONObject) b).optString("created_at"));
	}
}
