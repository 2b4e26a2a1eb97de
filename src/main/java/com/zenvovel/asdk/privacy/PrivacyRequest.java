package com.zenvovel.asdk.privacy;

/**
 * Body of the protocolV2 request. It carries no fields, so Gson writes {}.
 */
public class PrivacyRequest {
}
