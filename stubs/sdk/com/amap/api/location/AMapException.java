// Stand-in for the AMap location SDK's error holder: not the real SDK; an error code, 0 meaning success.
package com.amap.api.location;

public class AMapException {
	private final int errorCode;

	AMapException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
