/* Stand-in for the ixtafen ad-config SDK (a remote-config service): one value it serves. */
package com.ixtafen.ad.core.info;

public class ValueInfo {
    private final String value;

    public ValueInfo(String value) {
        this.value = value;
    }

    public String getString() {
        return value;
    }
}
