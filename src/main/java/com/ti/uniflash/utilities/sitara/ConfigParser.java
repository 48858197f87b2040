/*
 * Reads key=value lines from a config file into a map that keeps the order keys first appear. The
 * constructor only stores the file and rejects null. Each getConfigurations call reads the file
 * from disk again and returns null if reading fails.
 */
package com.ti.uniflash.utilities.sitara;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The class parsing the config file.
 * 
 *
 */

@Deprecated
public class ConfigParser {
    private File fConfigFile;
    private Map<String, String> fSettings;
    
    public ConfigParser(File file) throws Exception {
        if (file == null) {
            throw (new Exception("config file == null"));
        }
        this.fConfigFile = file;
    }
    
    private void parseConfigFile() throws IOException {
     // read each lines in config file
        Map<String, String> settings = new LinkedHashMap<String, String>();
        String line = null;
        FileInputStream fis = new FileInputStream(fConfigFile);
        BufferedReader br = new BufferedReader(new InputStreamReader(fis));
        while ((line=br.readLine()) != null) {
            // 1st token
            int offsetOfEqualSign = line.indexOf('=');
            // Lines without '=' are skipped, including blank lines.
            if (offsetOfEqualSign == -1) {
                continue;
            }
            // The split is at the first '=' and nothing is trimmed, so " a = b=c" gives key " a "
            // and value " b=c". A repeated key keeps its first position but takes its last value.
            String prop = line.substring(0, offsetOfEqualSign);
            String value = line.substring(offsetOfEqualSign+1);
            settings.put(prop, value);
        }
        br.close();
        this.fSettings = settings;
    }
    
    public Map<String, String> getConfigurations() {
        try {
            parseConfigFile();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return fSettings;
    }
}
