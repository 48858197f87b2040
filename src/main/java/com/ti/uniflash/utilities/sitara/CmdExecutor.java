package com.ti.uniflash.utilities.sitara;

import com.ti.uniflash.utilities.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * A class to execute command line.
 * 
 */
@Deprecated
public class CmdExecutor {
    /**
     * The StreamGobbler drains an output stream of the process and prints
     * each line it reads.
     */
    class StreamGobbler extends Thread {
        InputStream is;
        StreamGobbler(InputStream is) { this.is = is; }
        public void run() {
            try {
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                String line = null;
                while (!isInterrupted()) {
                    line = br.readLine();
                    if(line == null) { return; }
                    System.out.println(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    String cmd;
    File workingDir;
    
    private Process process;
    Thread monitorThread;
    
    StreamGobbler errGobbler;
    StreamGobbler outGobbler;
    
    /**
     * Constructor
     * @param cmd Linux command
     * @param workingDir Working directory. Commands are executed in this
     * directory.
     * 
     * @exception AssertionError when cmd is null or empty
     */
    public CmdExecutor(String cmd, File workingDir) {
        assert(cmd != null && !cmd.isEmpty());
        
        this.cmd = cmd;
        this.workingDir = workingDir;
    }
    
    /**
     * Constructor
     * @param cmd Linux command, which is executed in the current directory.
     * 
     * @exception AssertionError when cmd is null or empty
     */
    public CmdExecutor(String cmd) {
        assert(cmd != null && !cmd.isEmpty());
        
        this.cmd = cmd;
        this.workingDir = null;
    }
    
    /**
     * Execute the command in a separate thread
     */
    public void runAsync() {
        this.monitorThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    exec();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    Logger.PRINTLN("runAsync() " + cmd + " interrupted\n");
                    e.printStackTrace();
                }
            }     
        });
        monitorThread.start();
    }
    
    /**
     * Execute the command SYNCHRONIZE.
     * 
     * @return the exit value of the command.
     * @throws IOException
     * @throws InterruptedException
     * @note This function should usually be run in a separate thread since it's 
     * a SYNCHRONIZED call.
     */
    public int exec() throws IOException, InterruptedException {
        List<String> cmdList = new ArrayList<String>();
        cmdList.add("bash");
        cmdList.add("-c");
        cmdList.add(this.cmd);
        
        ProcessBuilder pb = new ProcessBuilder(cmdList);
        if (workingDir != null && workingDir.exists() && workingDir.isDirectory()) {
            pb.directory(workingDir);
        }
        this.process = pb.start();
        
        // does not care about the output of command line for now.
        
        List<String> cmdLine = pb.command();
        Logger.PRINTLN(cmdLine + " begin.");
        int retValue = process.waitFor();
        Logger.PRINTLN(cmdLine + " return.");
        
        destroyOutputStreamGobblers();
        
        return retValue;
    }
    
    public void startOutputStreamGobblers() {
        errGobbler = new StreamGobbler(process.getErrorStream());
        outGobbler = new StreamGobbler(process.getInputStream());
        errGobbler.start();
        outGobbler.start();
    }
    
    private void destroyOutputStreamGobblers() {
        destroyThread(errGobbler);
        destroyThread(outGobbler);
    }
    
    public void shutdown() {
        destroyOutputStreamGobblers();
        
        // destroy the process
        try {
            process.exitValue();
        } catch (IllegalThreadStateException e) {
            process.destroy();
        }
        
        destroyThread(monitorThread);
    }
    
    private void destroyThread(Thread t) {
        if (t != null) {
            t.interrupt();
            // interrupt() does not guarantee that the thread stops; a thread
            // that ignores the interrupt signal continues to run.
            t = null;
        }
    }
}
