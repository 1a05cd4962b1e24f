package com.talvirio.sdk.entity;

/**
 * A bid server's answer for one placement.
 */
public class SDKBidResponseEntity {
}
