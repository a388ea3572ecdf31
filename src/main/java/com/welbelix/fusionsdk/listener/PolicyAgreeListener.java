/*
 * Tells the caller that the player agreed to the privacy policy.
 */
package com.welbelix.fusionsdk.listener;

/** 隐私政策同意回调 */
public interface PolicyAgreeListener {

    void onAgreeSuccess();
}
