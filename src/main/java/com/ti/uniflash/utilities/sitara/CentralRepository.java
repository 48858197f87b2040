/*
 * Tracks the devices the server has seen and the listeners told about server messages, as a lazily
 * created singleton. processServerMessage is the entry point: an IP assignment adds a Device or
 * refreshes its lease, and on Linux also updates its progress state, while a TFTP request updates
 * progress for a live device at that IP. The raw text of every processed message then goes to all
 * listeners. updateDeviceList marks expired, unfinished devices as errored before notifying
 * listeners. IP lookups consider only devices whose lease is current and whose progress is neither
 * done nor stopped with an error.
 */
package com.ti.uniflash.utilities.sitara;

import com.ti.uniflash.utilities.OSType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class CentralRepository {
    private static CentralRepository instance = null;

    List<Device> fDeviceList;
    List<ServerMessageListener> listeners;
    
    private void init() {
        // Replaced wholesale by clearDevices, so a list obtained earlier from getListOfDevices
        // keeps the old entries.
        fDeviceList = Collections.synchronizedList(new ArrayList<Device>());
    }
    
    private CentralRepository() {
        init();
        
        listeners = new ArrayList<ServerMessageListener>();
    }
    
    public static CentralRepository getInstance() {
        if (instance == null) {
            instance = new CentralRepository();
        }
        
        return instance;
    }
    
    public List<Device> getListOfDevices() {
        return fDeviceList;
    }
    
    public void processServerMessage(ServerMessage msg) {
        assert(msg.getMsgType() != null);
        // Message types other than these two skip the state updates but still reach the listeners
        // below.
        switch (msg.getMsgType()) {
        case IPAssignment:
            updateDeviceIPLease(msg.getIpAddr(), msg.getMacAddr());
            if (OSType.isLinux())
                try {
                    updateDeviceState(msg.getIpAddr(), msg.getMsgContent());
                } catch (DeviceNotFoundException e) {
                    e.printStackTrace();
                }
            break;
        case TFTPRequest:
            try {
                updateDeviceState(msg.getIpAddr(), msg.getMsgContent());
            } catch (DeviceNotFoundException e) {
                e.printStackTrace();
            }
            break;
        }
        
        fireServerMessageListeners(msg.getRawMsg());
    }
    
    /**
     * An existing listener that reports isEqual is replaced, so equal listeners are registered at
     * most once; the break right after remove keeps the for-each iterator from advancing over a
     * modified list.
     */
    public void addServerMessageListener(ServerMessageListener listener) {
        for (ServerMessageListener l : listeners) {
            if (l.isEqual(listener)) {
                listeners.remove(l);
                break;
            }
        }
        
        listeners.add(listener);
    }
    
    /**
     * Matches by identity, unlike addServerMessageListener, which uses isEqual.
     */
    public void removeServerMessageListener (ServerMessageListener listener) {
        for (ServerMessageListener l : listeners) {
            if (l == listener) {
                listeners.remove(l);
                break;
            }
        }
    }
    
    private void fireServerMessageListeners(String msg) {
        for (ServerMessageListener l : listeners) {
            l.onMsgUpdate(msg);
        }
    }
    
    /**
     * Returns the first device with this exact IP that checkIfAlive accepts; an expired or
     * finished device at that IP is skipped, so a null here leads updateDeviceIPLease to add a new
     * Device for the address.
     */
    private Device findDevice(String ip) {
        for (Device d : fDeviceList) {
            if (d.getIP().compareTo(ip) == 0) {
                if (d.checkIfAlive()) {
                    return d;
                }
            }
        }
        return null;
    }
    
    private void updateDeviceIPLease(String ipAddr, String macAddr) {
        Device d = findDevice(ipAddr);
        
        // create a IP expiry date
        int leasePeriod = Integer.parseInt(
                ServerController.getInstance().getConfigObject().getLeaseTimeInSec());
        // The lease time comes from the server config as seconds in a string, and a non-numeric
        // value makes parseInt throw; "3600" gives an expiry one hour from now.
        Calendar expTime = Calendar.getInstance();
        expTime.add(Calendar.SECOND, leasePeriod);
        
        if (d == null) {
            // The constructor rejects an expiry already in the past, e.g. a lease of "-5" gives an
            // expiry five seconds ago, leaving d null so nothing is added.
            try {
                d = new Device(ipAddr, macAddr, expTime);
            } catch (Device.InvalidDeviceEntryException e) {
                d = null;
                e.printStackTrace();
            }
            if (d != null) {
                fDeviceList.add(d);
                System.out.println("Device: " + d.getMacAddr() + " IP:" + d.getIP() + "added.");
            }
        } else {
            // refresh the IP lease time
            assert(d.getMacAddr().compareTo(macAddr) == 0);
            // A live device at this IP only gets its expiry pushed forward; its stored MAC is
            // kept.
            d.setExpireTime(expTime);
        }
    }
    
    @SuppressWarnings("serial")
    class DeviceNotFoundException extends Exception {
        
    }
    
    private void updateDeviceState(String ipAddr, String msgContent) 
            throws DeviceNotFoundException {
        Device d = findDevice(ipAddr);
        
        // Thrown when no live device holds this IP; processServerMessage prints it and carries on.
        if (d == null) {
            throw new DeviceNotFoundException();
        }
        d.getDeviceProgress().updateState(msgContent);
    }
    
    public void clearDevices() {
        // Installs a fresh empty list rather than clearing the current one in place.
        init();
    }
    
    public void clearCompletedDevices() {
        // Dead devices are collected first and removed in a second pass, since removing inside the
        // for-each would break the list iterator.
        List<Device> removeList = new ArrayList<Device>();
        
        for (Device d : fDeviceList) {
            if (!d.checkIfAlive()) {
                removeList.add(d);
            }
        }
        
        for (Device d : removeList) {
            fDeviceList.remove(d);
        }
    }
    
    public void updateDeviceList() {
        for (Device d : fDeviceList) {
            if (!d.checkIfAlive()) {
                // A device that stopped being alive short of 100 percent, e.g. one whose lease ran
                // out mid-transfer, is marked as errored, while devices that reached 100 are left
                // as they are.
                if (d.getDeviceProgress().getPercentageDone() != 100) {
                    d.getDeviceProgress().setError();
                }
            }
        }
        // Listeners receive null here in place of a raw message text.
        fireServerMessageListeners(null);
    }
}
