/*
 * Opens an audio device by class name and hands out an FskInputStream and an FskOutputStream over
 * the one audio operator. The constructor gets the operator from AudioOperatorFactory with the
 * input and output code params and fails if capture or playback is already active. Each stream
 * getter checks the open flag and both params, then builds a new stream only while its direction
 * is idle, returning the stored one otherwise or failing when none was made here. close shuts
 * output, then input, once, and marks the socket closed so later getters and setKeepPlay throw.
 */
package com.a3650.fsk.io;

import com.a3650.fsk.audio.AudioOperatorFactory;
import com.a3650.fsk.audio.AudioOperatorImp;
import com.a3650.fsk.conversion.FskCodeParams;
import com.a3650.fsk.lib.Logger;

import java.io.IOException;

/*
 * 该类是提供对外FskData的获取接口
 * 声音设备的实例化和I/O数据通讯的实例化在此实现
 * 该类在使用时与Java的InputStream 和 OutputStream 一样，在使用完后需调用close方法，否则会占用系统资源
 * audioDeviceClassName --> 使用的声音设备类全径   --> 参照AudioOperatorFactory
 */

public class FskSocket {
	static Logger logger = Logger.getLogger(FskSocket.class);
    public static final String ANDROID_AUDIO_CLASSNAME = "com.a3650.fsk.audio.AudioOperatorAndroid";
	public static final String PC_AUDIO_CLASSNAME = "com.a3650.fsk.audio.AudioOperatorPc";
	
	/**
	 * Used for both directions by the one- and two-argument constructors.
	 */
	public static final FskCodeParams DEFAULT_FSKCODEPARAMS = new FskCodeParams(
			2200, 1200, 8000, 2, 1200,FskCodeParams.CommType.COM_FSK);
	
	/**
	 * Alternative set with CommType.COM_F2F, for use with the four-argument constructor.
	 */
	public static final FskCodeParams DEFAULT_F2FCODEPARAMS = new FskCodeParams(
			2000, 1000, 8000, 2, 1000,FskCodeParams.CommType.COM_F2F);
	
	public static final boolean DEFAULT_CHECKHEADERDATA = false;
	
	/**
	 * Subclass of IOException, so socket failures can be handled like other I/O errors.
	 */
	public static class FskSocketException extends IOException {
		public FskSocketException(String msg) {
			super(msg);
		}
	}
	
	private FskInputStream fskInputStream = null;
	private FskOutputStream fskOutputStream = null;
	
	private String audioDeviceClassName = null;
	private boolean checkHeaderData = DEFAULT_CHECKHEADERDATA;
	private AudioOperatorImp audioOperator = null;
	/**
	 * Cleared by close; the stream getters and setKeepPlay throw once it is false, while
	 * getAudioOperator does not check it.
	 */
	private boolean isEnable = true;
	private FskCodeParams infskCodeParams = null;
	private FskCodeParams outfskCodeParams = null;
	
	public FskSocket(String  audioDeviceClassName,boolean checkHeaderData,FskCodeParams infskCodeParams,FskCodeParams outfskCodeParams) throws FskSocketException {
		this.audioDeviceClassName = audioDeviceClassName;
		this.checkHeaderData = checkHeaderData;
		this.infskCodeParams = infskCodeParams;
		this.outfskCodeParams = outfskCodeParams;
		try {
			// Any factory failure is rethrown as FskSocketException carrying only the cause's
			// message.
			this.audioOperator = AudioOperatorFactory.getAudioOperator(audioDeviceClassName,this.infskCodeParams,this.outfskCodeParams);
		} catch (Exception e) {
			e.printStackTrace();
			throw new FskSocketException(e.getMessage());
		}
		
		synchronized (this) {
		    // Refuses an operator whose capture or playback is already active.
		    if ((this.audioOperator.getCaptureAudioState()) || (this.audioOperator.getPlayAudioState())) {
		      throw new FskSocketException("audio is using....");
		    }
	    }
	}
	
	public FskSocket(String  audioDeviceClassName) throws FskSocketException {
		this(audioDeviceClassName,DEFAULT_CHECKHEADERDATA,DEFAULT_FSKCODEPARAMS,DEFAULT_FSKCODEPARAMS);
	}
	
	public FskSocket(String  audioDeviceClassName,boolean checkHeaderData) throws FskSocketException {
		this(audioDeviceClassName,checkHeaderData,DEFAULT_FSKCODEPARAMS,DEFAULT_FSKCODEPARAMS);
	}
	
	public FskInputStream getFskInputStream() throws FskSocketException{
		if(!isEnable) {
			throw new FskSocketException("FskSocket is close");
		}
		if(infskCodeParams == null || outfskCodeParams == null) {
			throw new FskSocketException("FskCodeParams is null");
		}
	    try{
		    synchronized (this) {
			    // Capture running while this socket made no input stream means the device is held
			    // elsewhere.
			    if ((this.fskInputStream == null) && (this.audioOperator.getCaptureAudioState())) {
			      throw new FskSocketException("Audio is using by other");
			    }
			    // Example: the first call, with capture idle, builds a stream; a later call while
			    // capture runs returns that same stream, while a call with capture idle again
			    // replaces it.
			    if (!this.audioOperator.getCaptureAudioState())
			    	this.fskInputStream = new FskInputStream(this.audioOperator, this.checkHeaderData);
		    }
	    }catch(Exception e) {
	    	// Every exception here, including the one above, is rethrown with the fixed message
	    	// "FskInputStream is null", so the original reason appears only in the printed trace.
	    	e.printStackTrace();
	    	throw new FskSocketException("FskInputStream is null");
	    }
	    return this.fskInputStream;
    }
	
	public FskOutputStream getFskOutputStream() throws FskSocketException{
		if(!isEnable) {
			throw new FskSocketException("FskSocket is close");
		}
		if(infskCodeParams == null || outfskCodeParams == null) {
			throw new FskSocketException("FskCodeParams is null");
		}
		 try{
        	 synchronized (this) {
    		    if ((this.fskOutputStream == null) && (this.audioOperator.getPlayAudioState())) {
    		      throw new FskSocketException("Audio is using by other");
    		    }
    	        if (!this.audioOperator.getPlayAudioState())
    	        	this.fskOutputStream = new FskOutputStream(this.audioOperator, this.checkHeaderData);
		    }
		 }catch(Exception e) {
			 e.printStackTrace();
			 // Unlike the input getter, the original message is kept.
			 throw new FskSocketException(e.getMessage());
		 }
	    return this.fskOutputStream;
	}
	
	public void setKeepPlay(boolean keepPlay) throws FskSocketException {
      if (!isEnable) {
        throw new FskSocketException("FskSocket is close");
      }
      this.audioOperator.setKeepPlay(keepPlay);
    }
	
	public void close() {
		if(isEnable) {
			try {
				// Output is closed before input, each in its own try so a failure in one does not
				// skip the other.
				if (this.fskOutputStream != null) {
				 this.fskOutputStream.close();
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
			
			try {
				if (this.fskInputStream != null) {
				  this.fskInputStream.close();
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
			// Cleared even if a close threw, so a second close call does nothing.
			isEnable = false;
		}
	}

	/**
	 * Returns the operator even after close.
	 */
	public AudioOperatorImp getAudioOperator() {
		return audioOperator;
	}
}
