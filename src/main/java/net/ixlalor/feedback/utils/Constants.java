/*
 * Shared string keys for fragment arguments, the network-status broadcast and its intent extras,
 * and saved-state bundles; each value matches its name except FRAGMENT_BUG and FRAGMENT_FEATURE,
 * whose values drop the prefix.
 */
package net.ixlalor.feedback.utils;

public class Constants {
    public static final String PRIVACY_POLICY = "PRIVACY_POLICY";
    public static final String TERMS_AND_CONDITIONS = "TERMS_AND_CONDITIONS";
    public static final String FRAGMENT_TYPE = "FRAGMENT_TYPE";
    public static final String FRAGMENT_BUG = "BUG";
    public static final String FRAGMENT_FEATURE = "FEATURE";
    public static final String ST_BROADCAST_NETWORK_STATUS = "ST_BROADCAST_NETWORK_STATUS";
    public static final String INTENT_EXTRA_NETWORK_STATUS = "INTENT_EXTRA_NETWORK_STATUS";
    public static final String INTENT_EXTRA_NETWORK_TYPE = "INTENT_EXTRA_NETWORK_TYPE";
    public static final String BUNDLE_SAVED_SCREENSHOTS = "BUNDLE_SAVED_SCREENSHOTS";
    public static final String BUNDLE_LOGS = "BUNDLE_LOGS";
}
