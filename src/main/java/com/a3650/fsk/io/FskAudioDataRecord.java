/*
 * Records received audio into a wave file while a flag is on. createRecordFilePath must run first:
 * it closes any earlier writer, builds a WaveFileParams from the operator's input code params,
 * makes the directory and creates the file, and only then stores path and name.
 * setRecordReceveData refuses to change the flag until both are stored. recordData appends a
 * buffer only when a writer exists and the flag is true, and turning the flag off closes the file.
 */
package com.a3650.fsk.io;

import com.a3650.fsk.audio.AudioOperatorImp;
import com.a3650.fsk.lib.Logger;

import java.io.File;
import java.io.IOException;

/**
 * FskStream声音录制模块
 */
public class FskAudioDataRecord{
    static Logger logger = Logger.getLogger(FskAudioDataRecord.class);
    private AudioOperatorImp audioOperatorImp = null;
    /**
     * Checked by recordData before each append; starts false, so nothing is written until
     * recording is enabled.
     */
    private Boolean recordReceveData = false;
    private String recordFilePath = null;
    private String recordFileName = null;
    /**
     * Current wave writer; null until createRecordFilePath succeeds, and reset to null when that
     * call fails.
     */
    private WaveFileParams waveFileParams = null;
    
    public FskAudioDataRecord(AudioOperatorImp audioOperatorImp) {
        logger.debug("FskStreamImp is initing.....");
        this.audioOperatorImp = audioOperatorImp;
    }
    
    /*
     * 确定是否录制接收数据（一直接收）,接收录制在一个线程中 设置是否需要录制接到的声音，声音录制可以和传统方式和FskStream方式混合使用 
     * @bRecordReceveData 起始设置为false
     */
    public boolean setRecordReceveData(boolean mRecordReceveData) {
        // Path and name are set only after a successful createRecordFilePath, so this returns
        // false until a file has been created.
        if ((recordFilePath == null) || (recordFileName == null)) {
            return false;
        }
        synchronized (recordReceveData) {
            recordReceveData = mRecordReceveData;
        }
        
        // Only disabling does extra work: it closes the current wave file.
        if (mRecordReceveData == false) {
            waveFileParams.closeFile();
        }
        return true;
    }
    
    public boolean getRecordReceveData(){
        synchronized (recordReceveData) {
            return recordReceveData;
        }
    }
    
    /**
     * Receives each captured buffer; only the first length bytes go to the file, and the call does
     * nothing without a writer or while recording is off.
     */
    public void recordData(byte[] datas,int length){
        if (waveFileParams != null) {
            if (recordReceveData) {
                waveFileParams.appendData(datas,length);
            }
        }
    }
    
    /*
     * 创建一个用于接收Fsk录制文件的文件,一般在 PC段录制的文件，特别是用于测试
     */
    public void createRecordFilePath(String filePath, String fileName) throws IOException{
        try {
            // An earlier file is closed before its writer is replaced, so repeated calls do not
            // leave it open.
            if (waveFileParams != null) {
                waveFileParams.closeFile();
            }
            // The wave format is taken from the operator's input code params, so the file matches
            // the receive side.
            waveFileParams = new WaveFileParams(audioOperatorImp.getInFskCodeParams());
            createDir(filePath);
            waveFileParams.createFile(filePath + File.separator + fileName);
        } catch (Exception e) {
            // On any failure no writer is left and the message is rethrown as IOException; path
            // and name keep their earlier values.
            waveFileParams = null;
            throw new IOException(e.getMessage());
        }
        // Stored only after success; this is what lets setRecordReceveData change the flag.
        this.recordFilePath = filePath;
        this.recordFileName = fileName;
    }
    
    
    
    /**
     * 创建文件夹，递归创建
     * @param filePath 目录
     * @return  成功返回目录，失败为null
     */
    public String createDir(String filePath) {
        // 新建文件夹，根据指定的路径名称,递归创建
        File fileDir = new File(filePath);
        boolean disDirRet = fileDir.exists();
        if (!disDirRet) {
            // Segments are rebuilt in order, e.g. "a/b" tries "a" then "a/b"; the result
            // reflects only the last mkdir attempted.
            String fileDirs[] = filePath.split("/");
            StringBuffer fileDirStr = new StringBuffer();
            // For an absolute path such as "/tmp/x" the split gives "", "tmp", "x", so the builder
            // grows to "", "/tmp", "/tmp/x".
            for (int i = 0; i < fileDirs.length; i++) {
                File fileDir1 = new File(fileDirStr.append(i > 0 ? "/" : "")
                        .append(fileDirs[i]).toString());
                if (!fileDir1.exists()) {
                    disDirRet = fileDir1.mkdir();
                }
            }
        }
        // Null when the path did not exist and the last mkdir attempted returned false.
        if (!disDirRet) {
            return null;
        }
        return filePath;
    }
    
}
