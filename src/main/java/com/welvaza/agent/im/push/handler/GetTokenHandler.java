/*
 * Empty subtype of ICallbackCode that inherits its contract with no additions.
 */
package com.welvaza.agent.im.push.handler;

import com.welvaza.agent.im.handler.ICallbackCode;

public interface GetTokenHandler extends ICallbackCode {
}
