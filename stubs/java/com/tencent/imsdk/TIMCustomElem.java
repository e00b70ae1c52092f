// Stand-in for the IM SDK's custom element (com.tencent.imsdk): raw bytes, here the app's JSON.
package com.tencent.imsdk;

public class TIMCustomElem extends TIMElem {
    private byte[] data = new byte[0];

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
