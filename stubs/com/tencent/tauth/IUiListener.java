// Plain stand-in for the QQ open SDK (com.tencent.tauth, not served on Maven Central),
// written from the app's calls only.
package com.tencent.tauth;

/**
 * QQ 登录/分享结果回调
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
