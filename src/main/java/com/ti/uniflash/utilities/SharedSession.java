/*
 * Keeps one process-wide session whose SharedSessionData lives in a fixed file under the runtime
 * app directory, read and written through the SerializeSessionWriter format. getInstance creates
 * it lazily, init loads the stored session and falls back to fresh data when the read fails or
 * yields nothing, and addCacheEntry writes each change straight back through updateSession.
 */
package com.ti.uniflash.utilities;

import com.ti.uniflash.views.MainView;

public class SharedSession {
    protected BaseSession<SharedSessionData> session;
    protected static final String sharedSessionFileName = "/uniflash_shared.sharedsession";
    protected static SharedSession instance = null;


    public static String getSharedSessionFileName(){
        return MainView.getRuntimeAppDir() + sharedSessionFileName;
    }

    public static SharedSession getInstance(){
        if(instance == null)
            instance = new SharedSession();

        return instance;
    }

    protected SharedSession(){
        init(getSharedSessionFileName() ,"SerializeSessionWriter");
    }

    protected void init(String sessionPath, String type){
        session = new BaseSession<SharedSessionData>(sessionPath, type);

        try {
            session.getSession();
        } catch (UniflashSessionReadException e) {
            Logger.PRINTSTACK(e);
            session.setData(createNewData());
        }

        // Covers a read that succeeds but yields no data, so later callers find data present.
        if(session.getData() == null){
            session.setData(createNewData());
        }
    }

    public SharedSessionData getData(){
        try {
            return session.getData();
        } catch (Exception e) {
            Logger.PRINTSTACK(e);
        }

        return createNewData();
    }

    private SharedSessionData createNewData(){
        return new SharedSessionData();
    }

    public void purgeData(){
        session.replaceData(createNewData());
    }

    /**
     * ID must be one of the SharedSessionData cache constants, since any other value makes
     * getCache return null and this line throw; the entry is stored as a key with a null value.
     */
    public void addCacheEntry(int ID, String entry){
        session.getData().getCache(ID).put(entry, null);
        session.updateSession();
    }

}
