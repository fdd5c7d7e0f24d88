package com.welnerio.utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * @class FileLogger
 * @description 本地文件写入器（单例模式）：
 *              向 DRIVER_DIR 下的指定文件追加写入一行，
 *              以及目录清理（clearDirectory）能力
 */
public final class FileLogger {

    /** 单例实例 */
    private final static FileLogger INSTANCE = new FileLogger();
    /** 追加写入通道 */
    private BufferedWriter bw;
    private FileLogger() {
        File file = new File(StoragePaths.DRIVER_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
    }
    /**
     * 获取FileLogger实例
     */
    public final static FileLogger getInstance() {
        return INSTANCE;
    }

    /**
     * Each call opens the day file in append mode, writes one line, and closes it again.
     * Synchronization keeps concurrent lines from interleaving.
     */
    public final synchronized void writeLine(String dayId,String msg) {
        OutputStream fos = null;
        try {
            String filename=StoragePaths.DRIVER_DIR + File.separator + dayId;
            // If the open or the write fails, the line is lost; the exception is only printed, and
            // the file is closed all the same.
            fos = new FileOutputStream(filename, true);
            bw = new BufferedWriter(new OutputStreamWriter(fos));

            bw.write(msg);
            bw.newLine();
            bw.flush();
            bw.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Deletes only the files directly inside the directory, without recursing. A path that is not
     * a directory is left alone.
     */
    public static void clearDirectory(String file){
        File dirfile=new File(file);
        if(dirfile.isDirectory()){
            File[] filelist=dirfile.listFiles();
            for(File f:filelist){
                if(f.exists()){
                    f.delete();
                }
            }
        }
    }
}
