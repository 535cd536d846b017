/*
 * Declares the operations a connected card-reader device offers to callers: connecting and
 * disconnecting, firmware update, printing text or bitmaps, screen messages, indexed parameters,
 * printer status, device info and reset. It also covers the card flow: access to the EMV module,
 * starting a transfer, reading a swiped card's tracks and PIN entry. Behaviour comes only from the
 * implementing classes.
 */
package com.dalvonor.kuaishua.menu.reader.bluetooth;

import android.graphics.Bitmap;

import com.newland.mtype.DeviceInfo;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.printer.PrinterStatus;
import com.newland.mtype.module.common.swiper.SwipResult;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

public interface BTController {
    
    public void connect() throws Exception;
    
    public void disConnect();
    
    public void updateFirmware(String masterControlVersion) throws Exception;
    
    public void print(String context, long timeout, TimeUnit unit);
    
    public void clearScreen();
    
    public void showMessage(String context);
    
    public void printBitMap(int rotate, Bitmap bitMap);
    
    /**
     * Parameters are addressed by an integer index, in a raw byte form and a String form that pair
     * with getParam and getParamStr.
     */
    public void setParam(int index, byte[] ps);

    public void setParamStr(int index, String ps);
    
    public byte[] getParam(int index);
    
    public String getParamStr(int index);
    
    public PrinterStatus getPrinterStatus();
    
    public DeviceInfo getDeviceInfo();
    
    public void reset();
    
    public EmvModule getEmvModule();

    /**
     * The transfer names the device modules it needs and gives an amount and a timeout. Results go
     * to the listener, and isAsyn selects asynchronous mode.
     */
    public int startTransfer(ModuleType[] necessaryModuleType,
            String transferName, BigDecimal amount, long time, TimeUnit unit,
            TransferListener transferListener, boolean isAsyn);
    
    /**
     * This and the next two calls declare InterruptedException, so they may block on the device,
     * and a caller's thread can be interrupted while waiting.
     */
    public SwipResult swipCard(String prompt, long time, TimeUnit unit) throws InterruptedException;
    
    public SwipResult getTrackText() throws InterruptedException;
    
    public PinInputEvent startPininput(AccountInputType accType, String accountNo, 
            int showCardNoConfig, boolean useSpacialPinPad, String posCardRandomNoKey, long time) throws InterruptedException;
    
}
