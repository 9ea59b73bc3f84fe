/*
 * Holds a panel stream's type, readable through its getter.
 */
package com.zenvizo.xtreamproiptv.models;

/**
 * A stream of the IPTV panel.
 */
public class StreamDataModel {
    private String streamType;

    public String getStreamType() {
        return streamType;
    }
}
