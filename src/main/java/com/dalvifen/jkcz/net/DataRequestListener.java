/*
 * Callback pair DataRequest invokes with the HTTP status (0 when no response arrived) and the
 * request code.
 */
package com.dalvifen.jkcz.net;

public interface DataRequestListener {
    public void responseSuccess(int status, int requestCode, String response, String cacheUrl);

    public void responseFail(int status, int requestCode, String response);

}
