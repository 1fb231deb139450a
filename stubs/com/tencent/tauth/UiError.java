/* Stand-in for the QQ open SDK (not served by any registry here): called members only. */
package com.tencent.tauth;

public class UiError {
	public final String errorMessage;

	public UiError(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
