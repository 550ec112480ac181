/*
 * Scans the local subnet for active IP addresses and adds a device to the UPnP control point when
 * the hardware address matches one of four fixed prefixes. The constructor works out the scan
 * range from the local IP and the CIDR prefix length. startSearch runs IpScan, which calls
 * onActiveIp for each responding address. An address that already appears in a known device's URL
 * base is not added again.
 */
package com.seltetra.cable;

import android.content.Context;

import io.evercam.connect.net.Host;
import io.evercam.connect.net.NetInfo;
import io.evercam.network.discovery.IpScan;
import io.evercam.network.discovery.IpTranslator;
import io.evercam.network.discovery.MacAddress;
import io.evercam.network.discovery.ScanRange;
import io.evercam.network.discovery.ScanResult;

import java.util.List;
import java.util.concurrent.ExecutorService;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;

public class SearchByArp implements ScanResult {

    public ControlPoint mControlPoint;
    private IpScan ipScan = null;
    private ScanRange scanRange;
    private ExecutorService pool;

    public SearchByArp(ControlPoint controlPoint,Context context){
        this.mControlPoint = controlPoint;
        ipScan = new IpScan(this);
        NetInfo netInfo= new NetInfo(context);
        // If any of these steps throws, scanRange stays null and startSearch does nothing.
        try {
            String localIp = netInfo.getLocalIp();
            int cidr = netInfo.getCidr();
            int mask = IpTranslator.cidrToMask(cidr);
            scanRange = new ScanRange(localIp,mask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startSearch(){
        try {
            if (scanRange !=null ){
                ipScan.scanAll(scanRange);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActiveIp(String ip) {
        // The hardware address for the IP is looked up and tested against four fixed prefixes;
        // only matching hosts go further.
        Host host = new Host();
        host.setIpAddress(ip);
        String mac = MacAddress.getByIpLinux(ip);
        host.setHardwareAddress(mac);

        if (host.getHardwareAddress().startsWith("0a:ea:40") || 
            host.getHardwareAddress().startsWith("12:a4:be") ||
            host.getHardwareAddress().startsWith("c0:21:0d") || 
            host.getHardwareAddress().startsWith("f0:85:c1")) {

            List<Device> devices = DeviceContainer.getInstance().getDevices();
            Device oldDevice = null;
            // A device counts as known when its URL base contains the IP as text; only whether any
            // match was found matters.
            for (Device device : devices) {
                if (device.getURLBase().contains(ip)){
                    oldDevice = device;
                }
            }

            if (oldDevice == null){
                // Unknown addresses are handed to the control point by IP.
                mControlPoint.addDevice(ip);
            }
        }
    }

    @Override
    public void onIpScanned(String ip) {

    }
}
