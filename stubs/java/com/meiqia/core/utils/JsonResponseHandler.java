// Stand-in for the Meiqia customer-service SDK, which no registry serves: handles a JSON response of the service.
package com.meiqia.core.utils;

import org.json.JSONObject;

public abstract class JsonResponseHandler {

	public abstract void onResponse(JSONObject response);
}
