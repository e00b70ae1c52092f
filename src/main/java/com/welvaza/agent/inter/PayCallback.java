/*
 * Reports a payment outcome as either success or failure, with no data attached.
 */
package com.welvaza.agent.inter;

public interface PayCallback {

   void  onSuccess();
   void onFailuer();
}
