/*
 * Keeps a static registry of temporary files under the directory from SysMgr.getTmpPath, each
 * named by a new uid. A timer started when the class loads runs removeExpired, which deletes
 * registry entries not accessed for 30 minutes. openTempFile finds a registered file by name,
 * refreshes its access time and opens it. Paths from getTempPath are never registered, so the
 * sweep never removes them. All registry access synchronizes on the files list.
 */
package com.hg.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 临时文件
 */
public class TempFile{
    private String fileName;

    /**
     * Time of creation or of the last openTempFile, in milliseconds. The sweep compares it with
     * the current time.
     */
    private long lastAccess;

    /**
     * Registry of live TempFile objects. It is guarded by synchronizing on the list itself.
     */
    private static ArrayList files=new ArrayList();
    private static String tempDir=SysMgr.getTmpPath();

    protected static void removeExpired(){
        long curTime=System.currentTimeMillis();

        synchronized(files){
            for(int i=0;i<files.size();i++){
                TempFile file=(TempFile)files.get(i);

                // 1800000 ms is 30 minutes. Because the sweep also runs every 30 minutes, a file
                // is removed between 30 and 60 minutes after its last access.
                if(curTime-file.lastAccess>=1800000L){
                    file=(TempFile)files.remove(i);

                    if(file.getFile().exists()){
                        file.getFile().delete();
                    }

                    // Steps the index back after a removal, so the element that shifted into slot
                    // i is checked too.
                    i--;
                }
            }
        }
    }

    /**
     * Each instance made this way is added to the registry at once, with the current time as its
     * access time.
     */
    private TempFile(){
        this.fileName=StringCodec.newUid();
        this.lastAccess=System.currentTimeMillis();

        synchronized(files){
            files.add(this);
        }
    }

    /**
     * Builds a lookup key only. It is not registered and its lastAccess stays 0.
     */
    private TempFile(String fileName){
        this.fileName=fileName;
    }

    private File getFile(){
        // Joins the directory and name with no separator, so tempDir must already end with one.
        return new File(tempDir+fileName);
    }

    public static File createTempFile(){
        return new TempFile().getFile();
    }
    
    /**
     * Makes a unique path under the temp directory but creates no file and registers nothing.
     */
    public static String getTempPath(String suffix){
    	return tempDir+StringCodec.newUid()+"."+suffix;
    }

    /**
     * Equality uses only the file name, and a non-TempFile object is compared through its
     * toString. This lets a key object find the registered entry.
     */
    public boolean equals(Object obj){
        if(obj!=null){
            if(obj instanceof TempFile){
                return fileName.equals(((TempFile)obj).fileName);
            }
            else{
                return fileName.equals(obj.toString());
            }
        }
        else{
            return false;
        }
    }

    public static FileInputStream openTempFile(String fileName) throws HgException{
        synchronized(files){
            try{
                TempFile tempFile=new TempFile(fileName);

                // contains and indexOf use equals, so they locate the registered instance with the
                // same name.
                if(files.contains(tempFile)){
                    tempFile=(TempFile)files.get(files.indexOf(tempFile));
                    tempFile.lastAccess=System.currentTimeMillis();

                    return new FileInputStream(tempDir+fileName);
                }
                else{
                    throw new FileNotFoundException();
                }
            }
            catch(FileNotFoundException e){
                // An unregistered name or a registered file that no longer exists on disk gives
                // the same HgException.
                throw new HgException(Messages.format("doc.InvalidTempFile",fileName));
            }
        }
    }

    static{
        // Runs at once and then every 30 minutes, on a daemon thread that does not keep the JVM alive.
        new Timer(true).schedule(
                new TimerTask(){
                    public void run(){
                        removeExpired();
                    }
                }
                ,0
                ,1800000L
        );
    }
}
