/*
 * Plain holder of three public, mutable string fields with no behaviour.
 */
package com.seltetra.connection;

public class ApWifiInfo {
    public String apName;
    public String wifiName;
    public String wifiKey;
}
