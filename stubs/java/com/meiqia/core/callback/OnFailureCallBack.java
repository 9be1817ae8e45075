// Stand-in for the Meiqia customer-service SDK, which no registry serves: the base of the result callbacks.
package com.meiqia.core.callback;

public interface OnFailureCallBack {
}
