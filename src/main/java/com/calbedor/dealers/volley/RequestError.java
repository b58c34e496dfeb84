/*
 * Failure kinds reported to HttpRequest.RequestListener when a request fails.
 */
package com.calbedor.dealers.volley;

public enum RequestError {
	/**网络错误*/
	NETWORK_ERROR,	
	/**Json解析错误*/
	JSON_ERROR;
}
