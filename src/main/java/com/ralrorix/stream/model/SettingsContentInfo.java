/*
 * Plain data holder for one settings entry: a delivered flag and a snap string.
 */
package com.ralrorix.stream.model;

/**
 * 设置类
 **/

public class SettingsContentInfo {
    //是否已交付
    public boolean delivered;
    public String snap;
}
