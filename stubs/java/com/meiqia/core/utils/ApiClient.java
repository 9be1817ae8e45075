// Stand-in for the Meiqia customer-service SDK, which no registry serves: the service's HTTP client (the service
// cannot be reached from here, so it has no requests).
package com.meiqia.core.utils;

public class ApiClient {
}
