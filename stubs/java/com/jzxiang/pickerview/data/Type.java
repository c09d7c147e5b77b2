// Stand-in for the jzxiang pickerview library (not served by a reachable registry): which wheels the
// time picker shows; ALL is year, month, day, hour and minute.
package com.jzxiang.pickerview.data;

public enum Type {
    ALL
}
