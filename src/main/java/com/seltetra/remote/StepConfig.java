/*
 * Holds values gathered during receiver setup; collectWifilist fills in mLiveWifiAp.
 */
package com.seltetra.remote;

import com.seltetra.connection.AccessPoint;

public class StepConfig {

    public AccessPoint mLiveWifiAp;
    public AccessPoint mTubiAp;
    public String deviceName;
    public String psw;
    public String fgHotSpotName;


    public int  mode=0;

}
