package com.talvirio.sdk.agreement.vast;

/**
 * One parsed XML element, as handed to {@link XmlParser}'s entity hook.
 */
public class XmlParserEntity {
}
