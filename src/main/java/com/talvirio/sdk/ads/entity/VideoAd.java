/*
 * Video ad record with exactly the NoxAd fields, made cloneable through Cloneable.
 */
package com.talvirio.sdk.ads.entity;

public class VideoAd extends NoxAd implements Cloneable {
}
