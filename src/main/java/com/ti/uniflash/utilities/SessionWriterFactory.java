/*
 * Maps a writer ID string to a new SessionWriter, returning null when the ID matches neither known
 * writer; a null ID throws at compareTo.
 */
package com.ti.uniflash.utilities;

public class SessionWriterFactory {
    public static SessionWriter createWriter(String ID){
        SessionWriter writer = null;
        if(ID.compareTo("SerializeSessionWriter") == 0)
            writer = new SerializeSessionWriter();
        else if(ID.compareTo(XMLSerializedSessionWriter.ID) == 0)
            writer = new XMLSerializedSessionWriter();

        return writer;
    }
}
