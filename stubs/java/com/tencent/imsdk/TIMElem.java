// Stand-in for the IM SDK's message element (com.tencent.imsdk); see IMServer.
package com.tencent.imsdk;

public abstract class TIMElem {
}
