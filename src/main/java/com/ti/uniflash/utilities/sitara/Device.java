/*
 * Records one device's IP, MAC, lease expiry and progress, and decides whether it still counts as
 * active. checkIfAlive recomputes that on each call from the clock and the progress state. The
 * constructor uses it to refuse an entry that is not alive at creation.
 */
package com.ti.uniflash.utilities.sitara;

import java.util.Calendar;

public class Device {
    private String ipAddress;
    private String macAddress;
    private Calendar leaseExpireTime;
    private DeviceProgress progress;
    private boolean isAlive;
    
    /**
     * Inner non-static class, so an instance needs an enclosing Device, which the constructor
     * supplies.
     */
    public class InvalidDeviceEntryException extends Exception { }
    
    public Device(String ipAddr, String macAddr, Calendar leaseExpiry) 
            throws InvalidDeviceEntryException {
        this.ipAddress = ipAddr;
        this.macAddress = macAddr;
        this.leaseExpireTime = leaseExpiry;
        this.progress = new DeviceProgress();
        
        this.isAlive = checkIfAlive();
        if (!isAlive) {
            // leaseExpiry has already passed; throw an exception
            throw new InvalidDeviceEntryException();
        }
    }
    
    public String getIP() {
        return ipAddress;
    }
    
    public String getMacAddr() {
        return macAddress;
    }
    
    public Calendar getExpireTime() {
        return leaseExpireTime;
    }
    
    public void setExpireTime(Calendar time) {
        this.leaseExpireTime = time;
    }

    /**
     * Alive only while the current time is not after the lease expiry and progress is neither done
     * nor stopped with an error; the result is also stored in isAlive.
     */
    public boolean checkIfAlive() {
        Calendar currentDate = Calendar.getInstance();
        if (currentDate.after(leaseExpireTime)) {
            isAlive = false;
        } else if (progress.isDone()) {
            isAlive = false;
        } else if (progress.isStoppedWithError()) {
            isAlive = false;
        } else {
            isAlive = true;
        }
        return isAlive;
    }
    
    public DeviceProgress getDeviceProgress() {
        return this.progress;
    }
}
