/*
 * Stand-in for the FLEXlm Java client (com.macrovision.flexlm), which can't be had here: a reconnection event of a license's feature.
 */
package com.macrovision.flexlm;

public class HeartbeatEvent {

    private final FeatureSpecifier m_feature;

    public HeartbeatEvent(FeatureSpecifier feature) {
        m_feature = feature;
    }

    public FeatureSpecifier getFeature() {
        return m_feature;
    }
}
