/*
 * Shared integer error codes, held as interface constants for any class to reference.
 */
package com.calbedor.dealers.ui.base;

public interface ErrorCode {
	int NETWORK_ERROR = 1000;
	int SERVER_ERROR = 1;
	int JSON_ERROR = -2000;
	int UI_ERROR = -3000;
}
