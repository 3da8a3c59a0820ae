/*
 * Stand-in for the QQ sign-in SDK's callback interface (com.tencent.tauth.IUiListener),
 * written for this project; it is not the vendor's code.
 */
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
