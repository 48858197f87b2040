/*
 * Tracks one device's network-boot flash progress as a state string and a percentage. updateState
 * reads an event string. A known event prefix sets the state, plus the percentage for the ready
 * and complete events. Any other string is taken as a requested file name, and its position in
 * FILES gives the percentage. Each updateState call stamps lastUpdatedTime. Callers can also set
 * the percentage directly, capped at 100, and poll isDone or isStoppedWithError.
 */
package com.ti.uniflash.utilities.sitara;

import com.ti.uniflash.utilities.Logger;

import java.util.Calendar;

/**
 * The class records all the info in device related to progression of the network
 * boot.
 * 
 *
 */
public class DeviceProgress {
    public final static String DebrickTargetReady       = "DebrickTargetReady";
    public final static String TargetProgrammingComplete= "TargetProgrammingComplete";
    public final static String TargetErrorExit          = "TargetErrorExit";
    public final static String TargetEraseError         = "TargetEraseError";
    public final static String TargetProgrammingError   = "TargetProgrammingError";
    public final static String TargetGetFileError       = "TargetGetFileError";
    public final static String NewlyCreatedDevice       = "NewlyCreatedDevice";
    public final static String FlashInProgress          = "FlashInProgress";
    public final static String FlashUnknownError        = "FlashUnknownError";
    
    /**
     * The order of these names sets the progress value that processPercentage gives for each file.
     */
    public final static String[] FILES = {
        "u-boot-spl-restore.bin", 
        "u-boot-restore.img",
        "debrick.scr",
        "flash-image.out"
    };
    
    /* 
     * The state of the network flash events. 
     * It can be 
     * 1. DebrickTargetReady
     * 2. TargetProgrammingComplete
     * 3. TargetErrorExit
     * 4. TargetEraseError
     * 5. TargetProgrammingError
     * 6. TargetGetFileError
     * 7. NewlyCreatedDevice
     * 8. FlashInProgress
     * 9. FlashUnknownError
     */
    private String currentState = NewlyCreatedDevice;
    private int percentageDone = 0;
    /**
     * This stays null until the first updateState call. setError and the percentage setters do not
     * change it.
     */
    private Calendar lastUpdatedTime;
    
    public String getCurrentState() {
        return currentState;
    }
    
    public int getPercentageDone() {
        return percentageDone;
    }

    private int processPercentage(String fileName) {
        int progress = 0;
        for (int i=0; i<FILES.length; i++) {
            // A name must match exactly. An unknown name leaves progress at 0.
            if (fileName.compareTo(FILES[i]) == 0) {
                // Integer division gives 100/4 = 25, plus 2 makes a step of 27, so the four files
                // map to 0, 27, 54 and 81.
                progress = i*(100/FILES.length + 2);
                break;
            }
        }
        Logger.PRINTLN("processPercentage = " + progress);
        return progress;
    }
    
    public void updateState (String eventStr) {
        // the parsed event str could be DebrickTargetReady, TargetProgrammingComplete ... 
        // or the name of a file requested while the flash is in progress
        System.out.println("DeviceProgress updateState() eventStr: " + eventStr);
        // Matching by prefix lets an event carry trailing text. None of these event names is a
        // prefix of another, so the order of the checks does not change the result.
        if (eventStr.startsWith(DebrickTargetReady)) {
            currentState = DebrickTargetReady;
            percentageDone = 20;
        } else if (eventStr.startsWith(TargetProgrammingComplete)) {
            currentState = TargetProgrammingComplete;
            percentageDone = 100;
        } else if (eventStr.startsWith(TargetErrorExit)) {
            // The error states change only the state and keep the last percentage.
            currentState = TargetErrorExit;
        } else if (eventStr.startsWith(TargetEraseError)) {
            currentState = TargetEraseError;
        } else if (eventStr.startsWith(TargetProgrammingError)) {
            currentState = TargetProgrammingError;
        } else if (eventStr.startsWith(TargetGetFileError)) {
            currentState = TargetGetFileError;
        } else {
            // Any unrecognised string lands here. For example, "u-boot-restore.img" gives 27, but
            // an unlisted name gives 0, so the percentage can drop, say from 20 to 0.
            currentState = FlashInProgress;
            percentageDone = processPercentage(eventStr);
        }
        
        // at each update, the lastUpdatedTime should change
        lastUpdatedTime = Calendar.getInstance();

    }
    
    public Calendar getLastUpdatedTime() {
        return lastUpdatedTime;
    }
    
    /**
     * This does not update lastUpdatedTime.
     */
    public void setError() {
        currentState = FlashUnknownError;
    }
    
    public void updatePercentage(int percentage) {
        percentageDone = percentage;
        // Only the upper bound is enforced, so a negative value is kept as given.
        if (percentageDone > 100) {
            percentageDone = 100;
        }
    }
    
    public void increasePercentage(int increment) {
        percentageDone += increment;
        if (percentageDone > 100) {
            percentageDone = 100;
        }
    }
    
    public boolean isDone() {
        // Reaching 100 through the setters counts as done even in an error state. With
        // TargetErrorExit and 100 percent, both isDone and isStoppedWithError return true.
        if ((currentState.compareTo(TargetProgrammingComplete) == 0) || 
            (percentageDone == 100)) {
            return true;
        }
        return false;
    }
    
    public boolean isStoppedWithError() {
        // NewlyCreatedDevice, DebrickTargetReady, FlashInProgress and TargetProgrammingComplete
        // are the states that give false.
        if ((currentState.compareTo(TargetErrorExit) == 0) || 
            (currentState.compareTo(TargetEraseError) == 0) ||
            (currentState.compareTo(TargetProgrammingError) == 0) ||
            (currentState.compareTo(TargetGetFileError) == 0) ||
            (currentState.compareTo(FlashUnknownError) == 0)) {
            return true;
        }
        return false;
    }
}
