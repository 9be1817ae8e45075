// Stand-in for the Meiqia customer-service SDK, which no registry serves: receives a list of messages.
package com.meiqia.core.callback;

import java.util.List;

public interface OnGetMessageListCallback {

	/** The messages as MessageParser gives them, oldest first. */
	void onSuccess(List messages);
}
