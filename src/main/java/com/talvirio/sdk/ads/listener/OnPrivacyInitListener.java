/*
 * Empty interface: it declares no callbacks, so implementing it requires nothing.
 */
package com.talvirio.sdk.ads.listener;

public interface OnPrivacyInitListener {
}
