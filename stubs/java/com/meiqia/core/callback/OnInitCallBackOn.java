// Stand-in for the Meiqia customer-service SDK, which no registry serves: the result of MQManager.init.
package com.meiqia.core.callback;

public interface OnInitCallBackOn {

	void onSuccess();

	void onFailure(int code, String message);
}
