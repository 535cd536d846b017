/*
 * Drives an audio-jack card reader through the link returned by CommandControl.getInstance().
 * Construction saves the ringer mode and music volume, then raises them; deleteCSwiper tears the
 * session down and restores the saved values. Each transaction sends a framed command with submit
 * and checks the echoed reply (sendcmdwithack). It then reads the reader's result and parses the
 * length-prefixed payload into a CardBean, a card-number string or a KSN. Results and failures go
 * to the CSwiperStateChangedListener, while the state field gates new starts and is set back to
 * idle by most callbacks. getCard, getKSN and Cancellastcmd act only once startConnect has opened
 * the link.
 */
package com.elvotro.aishua.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.a3650.fsk.conversion.FskCodeParams;
import com.a3650.fsk.io.FskInputStream;
import com.a3650.fsk.lib.Logger;
import com.a3650.fsk.lib.SharedPreferencesUtils;
import com.a3650.fsk.lib.TypeConversion;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

final class CSwiper {
    private Logger logger = new Logger(CSwiper.class, 4);
    private final CommandControl command = CommandControl.getInstance();
    /**
     * STATE_IDLE is the only state that startCSwiper accepts. startDetector sets STATE_RECORDING
     * for the whole wait, onDecodingStart sets STATE_DECODING, and resetCSwiper returns to idle.
     */
    private CSwiperController.CSwiperControllerState state;
    private Context context;
    private CSwiperController.CSwiperStateChangedListener stateChangedListener;
    /**
     * Written by ServiceReceiver from the plug broadcast: false when the state extra is 0, true
     * when it is 1, with or without a microphone.
     */
    private boolean devicestate = false;
    private AudioManager audioManager;
    /**
     * Only stored and returned by the two accessors below; nothing in this class acts on it.
     */
    private boolean detectDeviceChange;
    private CommandConstant CMD = new CommandConstant();
    private RouteChangeReceiver routeChangeReceiver;
    private ServiceReceiver serviceReceiver;
    /**
     * Result codes of sendcmdwithack. check_false is both the starting value and the code for a
     * reply that did not match, and it is the only code that earns one resend.
     */
    private  static int check_false = 2;
    private  static int check_success = 1;
    private  static int check_exit = 3;
    private  static int check_timeout = 4;



    /**
     * setAudioVolume stores the previous audio settings in preferences, so deleteCSwiper must run
     * later for getAudioVolume to put them back.
     */
    public CSwiper(Context ctx, CSwiperController.CSwiperStateChangedListener listener){
        context = ctx;
        state = CSwiperController.CSwiperControllerState.STATE_IDLE;
        stateChangedListener = listener;
        detectDeviceChange = false;
        command.setRecSampleFrequency();
        setAudioVolume();
    }

    /**
     * Saves the current ringer mode and music volume as strings under "Config" before changing
     * anything. It then forces normal ringer mode and sets music to 85% of the maximum with
     * integer math, for example max 15 gives 15*85/100 = 12. The flag 0 passed to setStreamVolume
     * requests no volume UI.
     */
    private void setAudioVolume(){
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume;
        logger.error("getRingerMode"+audioManager.getRingerMode());
        SharedPreferencesUtils shputils = new SharedPreferencesUtils(context);
        shputils.setConfigString("Config","AudioMode",audioManager.getRingerMode()+"");

        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        logger.error("getStreamVolume"+audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        shputils.setConfigString("Config","AudioVolume",audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)+"");

        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume*85/100, 0);
    }

    /**
     * Reads back the two keys written by setAudioVolume and applies them. It depends on
     * setAudioVolume having assigned audioManager and stored both values.
     */
    private void getAudioVolume(){
        SharedPreferencesUtils shputils = new SharedPreferencesUtils(context);
        int Mode = Integer.valueOf(shputils.getConfigString("Config","AudioMode"));
        audioManager.setRingerMode(Mode);

        int Volume = Integer.valueOf(shputils.getConfigString("Config","AudioVolume"));
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Volume, 0);
    }

    /**
     * Default start with control mode 0, no random or appended data and a 30 s timer. Returns true
     * only when card data was parsed into a CardBean.
     */
    public boolean startCSwiper(){
        boolean result = false;
        if(state == CSwiperController.CSwiperControllerState.STATE_IDLE) {

            registerServiceReceiver();
            result = startDetector(0, null, null, 30);
        }
        return result;
    }

    /**
     * timer is in seconds. The command is built with timer-3 while the host read waits timer*1000
     * ms, so 30 gives 27 in the command and a 30000 ms read.
     */
    public boolean startCSwiper(int ctrlmode,byte[]random,byte[] appenddata,int timer){
        boolean result = false;
        if(state == CSwiperController.CSwiperControllerState.STATE_IDLE) {
            registerServiceReceiver();
            result = startDetector(ctrlmode, random, appenddata, timer);
        }
        return result;
    }

    /**
     * Opens the link with a 5000 timeout only when it is not already open. An IOException is
     * printed and dropped, so callers must check isConnect afterwards.
     */
    public void startConnect(FskCodeParams.CommType commType){
        if( !command.isConnect() ) {
            try {
                command.connect(5000,commType);
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Closes the link only; it does not reset state, which is why deleteCSwiper calls resetCSwiper
     * as well.
     */
    public void stopCSwiper(){
        try {
            if(command.isConnect()){
                command.closeConnect();
            }
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
    }
   //停止正在进行的读取
    public void initFskCSwiper(){
        // Aborts a blocked read only while a transaction is in progress (state not idle). The
        // waiting paths below catch FskInputStreamUserStop and return without a result. When the
        // link is closed it reports error 7 instead, and any exception here is swallowed.
        try {
            if(command.isConnect()){
                logger.error("开始关闭inputstream");
                if(state != CSwiperController.CSwiperControllerState.STATE_IDLE){
                     command.in.stopRead();
                }
                logger.error("发送取消指令完成");
            }else{
                onError(7,"设备已停止");
            }
        }catch (Exception e){

        }

    }


    CSwiperController.CSwiperControllerState getCSwiperState(){
        return state;
    }

    /*判断设备是否进入*/
    public boolean isDevicePresent(){
        boolean result = false;

        IntentFilter filter =new IntentFilter();
        filter.addAction(AudioManager.ACTION_HEADSET_PLUG);
        // Registering a null receiver returns the last sticky ACTION_HEADSET_PLUG intent without
        // subscribing. With no such broadcast yet the intent is null and the result stays false.
        Intent intent = context.registerReceiver(null, filter);
        if(intent != null) {
            int state = intent.getExtras().getInt("state");
            int microphone = intent.getExtras().getInt("microphone");
            // Both extras must be 1, so headphones without a microphone count as no device.
            if(state == 1 && microphone == 1) {
                result = true;
            }
        }

        return result;
    }

    public boolean detectDeviceChange(){
        return detectDeviceChange;
    }

    public void setDetectDeviceChange(boolean detect){
        detectDeviceChange = detect;
    }

    public void  getKSN(){
        // onGetKSN is called exactly once: with nulls when SearchDevice returns null (line busy,
        // not connected, cancelled or timed out), else with the bean's serial and version, which
        // may themselves be null if the reply did not parse.
        registerServiceReceiver();
        CardBean data = SearchDevice();
        if(data != null) {
            onGetKSN(data.Card_terserilNo,data.Card_version);
        }
        else{
            onGetKSN(null,null);
        }
    }

    /*取消指令*/
    public void Cancellastcmd(){
        // onDeviceStop fires only after submit returns within 5000 ms. A failure other than a user
        // stop is reported as a timeout, which also resets state.
        if(command.isConnect()){

            try {
                logger.error("发送退出指令");
                command.submit(CommandConstant.RRQUEST_EXIT, 5000);
                stateChangedListener.onDeviceStop();
            } catch (FskInputStream.FskInputStreamUserStop e){
                e.printStackTrace();
                logger.error("用户取消操作异常");
            } catch (IOException e) {
                e.printStackTrace();
                onTimeout();
            }
        }

    }

    /*获取卡号*/
    public boolean getCard(int timer){
        // Returns true only for a non-blank card number. getCardNo returns " " after ack timeout,
        // user exit or read timeout, which it has already reported, so those skip onDecodeError.
        // "" (no matching ack) and null (cancelled read) do reach onDecodeError(null). When not
        // connected it returns false with no callback.
        boolean returnbool = false;
        String Idcode = null;
        if(command.GetUsedState())
        {
            logger.error("in communication, can not accept another command");
            onusedError();
        }else{
            logger.error("startDetector()");
            if(command.isConnect()){
                Idcode = getCardNo(timer);
                if (Idcode != null && Idcode.trim().length() > 0) {
                    returnbool = true;
                }else if (!" ".equals(Idcode)) {
                    onDecodeError(null);
                }
            }

        }
        return returnbool;
    }
    /**
     * Sends the card-number request and resends it once if the first reply does not match. No
     * reply or a user stop ends with " ". A matching reply leads to onWaitingForCardSwipe and a
     * read, while a still-unmatched reply calls onNoDeviceDetected and yields "".
     */
    private String getCardNo(int timer){
        String Idcode = null;
        byte[] recdata = null;
        int ackResult = check_false;
        byte[] data = CMD.RRQUEST_CARDNO(timer-3);
        ackResult  = sendcmdwithack(data);
        if(ackResult == check_false){
            logger.error("第一次发送失败");
            ackResult  = sendcmdwithack(data);
        }
        if(ackResult == check_timeout){
            onError(8,"未收到应答");
            return " ";
        }else if(ackResult == check_exit){
            onError(6,"用户退出");
            return " ";
        }
        else{
            /*ack*/
            if(ackResult == check_success){
                logger.error("------刷卡设备正确接受---");

                onWaitingForCardSwipe();
            }else{
                logger.error("接受数据错误,关闭连接");
                onNoDeviceDetected();
            }
        }
        if(ackResult == check_success){
            try {
                // Blocks for up to timer seconds; the Exception branch below turns any other
                // failure into a timeout callback.
                recdata = command.read(timer*1000);
            }
            catch (FskInputStream.FskInputStreamUserStop e){
                logger.error("用户取消操作异常");
                e.printStackTrace();
                return Idcode;
            }catch (Exception e){
                logger.error("用户刷卡超时");
                onTimeout();
                return " ";
            }
            if(recdata == null){
                onError(5,"校验和错误");
            }
            // A null read falls into parseCard, which returns "" for it, so the error-1 branch
            // below also runs.
            Idcode = parseCard(recdata);
            resetCSwiper();
            if (Idcode != null && Idcode.length() > 0) {
                logger.debug("磁道数据:" + Idcode);
                onGetCardNo(Idcode);
            }else {
                onError(1,"设备刷卡错误");
            }
        }else{
            Idcode = "";
        }

        return Idcode;
    }

    public void deleteCSwiper(){

        logger.debug("deleteCSwiper()");
        // Both branches reset state; the busy branch additionally closes the link first through
        // stopCSwiper.
        if(state != CSwiperController.CSwiperControllerState.STATE_IDLE) {
            stopCSwiper();
            resetCSwiper();
        }
        else{
            resetCSwiper();
        }

        try {
            logger.error("关闭输入输出流");

            // Closing again here covers the idle case, where stopCSwiper was not called.
            if(command.isConnect())
            {command.closeConnect();}
        } catch (java.io.IOException e1) {
            e1.printStackTrace();
        }
        // Receivers are unregistered before the audio settings are restored, so plug events stop
        // reaching the listener during teardown.
        if(routeChangeReceiver != null) {
            context.unregisterReceiver(routeChangeReceiver);
            routeChangeReceiver = null;
        }
        unregisterServiceReceiver();
        getAudioVolume();
    }
    /**
     * Changes only the state field; the link and receivers are left as they are.
     */
    public void resetCSwiper(){
        logger.debug("resetCSwiper()");
        state = CSwiperController.CSwiperControllerState.STATE_IDLE;
    }
    /**
     * The GetUsedState check comes first so a busy line gives error 9 without touching state.
     * Setting STATE_RECORDING before the blocking wait makes a second start return false. State is
     * reset whether or not a CardBean came back.
     */
    private boolean startDetector(int ctrlmode,byte[]random,byte[] appenddata,int timer) {
        boolean result = false;
        if (command.GetUsedState()) {
            logger.error("in communication, can not accept another command");
            onusedError();
        } else {
            if (state == CSwiperController.CSwiperControllerState.STATE_IDLE) {
                state = CSwiperController.CSwiperControllerState.STATE_RECORDING;
                CardBean cardBean = onWaitingCard(ctrlmode, random, appenddata, timer);
                resetCSwiper();
                if (cardBean != null) {
                    onDecodeCompleted(cardBean);
                    result = true;
                }
            }
        }

        return result;
    }
    /**
     * Submits with a 5000 ms wait and maps the outcome to a check code. A user stop becomes
     * check_exit, any other IOException becomes check_timeout, and a reply that isSueecePan
     * rejects stays check_false.
     */
    private int sendcmdwithack(byte[] data){
        byte[] temp = null;
        int ackResult = check_false;
        try {
            temp = command.submit(data, 5000);
            ackResult = isSueecePan(temp,data);

        } catch (FskInputStream.FskInputStreamUserStop e) {
            logger.error("用户取消操作异常");
            ackResult = check_exit;
        } catch (IOException e) {
            ackResult = check_timeout;
        }
        return ackResult;
    }

    private CardBean onWaitingCard(int ctrlmode,byte[]random,byte[] appenddata,int timer){
        CardBean cardBean = null;
        byte[] temp = null;
        int ackResult = check_false;
        // Same retry-once pattern as getCardNo. Here every failure path reports through a callback
        // and returns null, and only a parsed payload yields a CardBean.
        byte[] cmd = CMD.RRQUEST_CARDDATA(ctrlmode,random,appenddata,timer-3);
        ackResult = sendcmdwithack(cmd);
        if(ackResult == check_false)
        {
            logger.error("第一次发送失败");
            ackResult = sendcmdwithack(cmd);
        }
        if(ackResult == check_timeout){
            onError(8,"未收到应答");
            return cardBean;
        }else if(ackResult == check_exit){
            onError(6,"用户退出");
            logger.error("user exit");
            return cardBean;
        } else{
            if(ackResult == check_success){
                try {
                    onWaitingForCardSwipe();
                    temp = command.read(timer * 1000);
                    if(temp != null) {
                        cardBean  = parseCardData(ctrlmode, temp);
                    }
                    else{
                        onError(5,"校验和错误");
                    }
                } catch (FskInputStream.FskInputStreamUserStop e) {
                    logger.error("用户取消操作");
                    e.printStackTrace();
                    return cardBean;
                }catch (IOException e){
                    e.printStackTrace();
                    onTimeout();
                }
            }else
            {
                // A reply that still does not match after the resend is reported with the same
                // code 8 as no reply at all.
                onError(8,"未收到应答");
            }

            return cardBean;
        }

    }
    /**
     * A frame is a 2-byte length followed by the payload. The length must be at least 4 so payload
     * bytes 0..3 can be read, and at most data.length-2. For example, 10 bytes with length 6 pass,
     * while length 9 fails; bytes past the length are ignored.
     */
    private static boolean hasFrame(byte[] data){
        if(data == null || data.length < 2){
            return false;
        }
        int commandlen = TypeConversion.bytesToShortEx(data,0);
        return commandlen >= 4 && commandlen <= data.length - 2;
    }

    /**
     * Accepts only a payload whose bytes 1..3 are 0x03, 0x01, 0x80, regardless of which command
     * was sent.
     */
    private boolean isSueece(byte[] temp){
        boolean returnbool = false;
        if(hasFrame(temp))
        {
            int commandlen = TypeConversion.bytesToShortEx(temp,0);
            byte[] com1 = new byte[commandlen];
            System.arraycopy(temp,2,com1,0,com1.length);
            if(com1[1] == 0x03&&com1[2] == 0x01&& com1[3] == (byte)0x80)
            {
                returnbool = true;
            }

        }
        return  returnbool;
    }
    /**
     * A reply matches when payload bytes 1 and 2 equal cmd[1] and cmd[2] and byte 3 is 0x80.
     * Anything else, including a missing frame, gives check_false.
     */
    private int isSueecePan(byte[] temp,byte[] cmd){
        int ackResult = check_false;
        if(!hasFrame(temp))
        {
            ackResult = check_false;
        }else{
            int commandlen = TypeConversion.bytesToShortEx(temp,0);
            byte[] com1 = new byte[commandlen];
            System.arraycopy(temp,2,com1,0,com1.length);
            logger.debug(TypeConversion.BinToHex(com1,0,com1.length));
            if(com1[1] == cmd[1]&&com1[2] == cmd[2]&& com1[3] == (byte)0x80)
            {
                ackResult = check_success;
            }

        }
        return  ackResult;
    }

    /**
     * Payload layout: bytes 1..3 are the header 02 03 00, 4..5 the data length, 6..8 three track
     * lengths, 9 the random length, 10 the serial length and 11 the card-number length. From 12
     * come tracks, random, serial, card number, a 4-byte expiry, then an 8-byte MAC when ctrlmode
     * bit 0x02 is set. Header 02 03 01 gives onTimeout and null.
     */
    private CardBean parseCardData(int ctrlmode,byte[] data)
    {
        int datalen = 0;
        int cardTracklen = 0;
        int randomlength = 0;
        int terlength = 0;
        int datalength = 0;
        int cardlen = 0;
        CardBean cardbean = null;
        if(!hasFrame(data)){
            return cardbean;
        }
        int commandlen = TypeConversion.bytesToShortEx(data,0);
        byte[] com1 = new byte[commandlen];
        System.arraycopy(data,2,com1,0,com1.length);
        if(com1[1] == 0x02&&com1[2] == 0x03&& com1[3] == (byte)0x00) {
            datalen = commandlen >= 6 ? TypeConversion.bytesToShortEx(com1, 4) : 0;
            if(datalen >6 && commandlen>11){
                cardbean = new CardBean();
                cardbean.setTrack1Length(com1[6]);
                cardbean.setTrack2Length(com1[7]);
                cardbean.setTrack3Length(com1[8]);
                // Length fields are signed bytes, so a value of 0x80 or more is negative; the >= 0
                // checks below reject a negative sum.
                cardTracklen = com1[6]+com1[7]+com1[8];
                randomlength = com1[9];
                terlength = com1[10];
                cardlen = com1[11];
                // Example: tracks 24+0+0, random 8, serial 10, card 19 give 24+6+8+10+19 = 67.
                // That becomes 79 with the MAC bit or 71 without, and datalen must be at least
                // that value.
                datalength = cardTracklen+6+randomlength+terlength+cardlen;
                // The byte cast does not change the test: ctrlmode 3 masks to 2 and expects a MAC,
                // while ctrlmode 1 masks to 0.
                if(((byte)(ctrlmode &0x02))!=0){
                    datalength = datalength+12;
                }else{
                    datalength = datalength+4;
                }
                if(cardTracklen >= 0 && randomlength >= 0 && terlength >= 0 && cardlen >= 0
                        && datalen >= datalength &&(commandlen-datalen )>=6) {

                    if(cardTracklen != 0) {
                        byte[] enctrack = new byte[cardTracklen];
                        System.arraycopy(com1, 12, enctrack, 0, cardTracklen);
                        cardbean.setEncTrack(enctrack);
                        logger.debug("磁卡密文" + ": " + TypeConversion.BinToHex(enctrack, 0, enctrack.length));
                        // The same track bytes are also kept as a hex string.
                        String track = TypeConversion.byte2hex(com1,12, enctrack.length);
                        cardbean.setEncTracks(track);
                    }

                    byte[] cardrandom = new byte[randomlength];
                    System.arraycopy(com1,cardTracklen+12,cardrandom,0,randomlength);
                    cardbean.setRandom(cardrandom);
                    logger.debug("随机数"+": " + TypeConversion.BinToHex(cardrandom, 0, cardrandom.length));
                    if(terlength != 0){
                        byte[] cardterNo = new byte[terlength];
                        System.arraycopy(com1,cardTracklen+12+randomlength,cardterNo,0,terlength);
                        cardbean.setCardterNo(cardterNo);
                        logger.debug("serial no" + ": " + TypeConversion.BinToHex(cardterNo, 0, cardterNo.length));
                        try {
                            cardbean.setKsn(TypeConversion.asciiToString(cardterNo,0,cardterNo.length));
                            logger.debug("sserialno: " + TypeConversion.asciiToString(cardterNo,0,cardterNo.length));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    if(((byte)(ctrlmode &0x02))!= 0)
                    {
                        byte[] mac = new byte[8];
                        // The offset skips the card number and the 4-byte expiry that precede the
                        // MAC.
                        System.arraycopy(com1,cardTracklen+12+randomlength+terlength+cardlen+4,mac,0,8);
                        cardbean.setCardMAC(mac);
                        logger.debug("MAC" + ": " + TypeConversion.BinToHex(mac, 0, mac.length));
                    }
                    // Start of the ASCII card number, directly after the serial.
                    int i = cardTracklen+12+randomlength+terlength;

                    try {
                        String cardstr = TypeConversion.asciiToString(com1,i,cardlen);
                        logger.debug("卡号:"+cardstr);
                        cardbean.setMaskedPAN(cardstr);

                        String carddate = TypeConversion.asciiToString(com1,cardTracklen+12+randomlength+terlength+cardlen,4);
                        logger.debug("卡有效期:"+carddate);
                        cardbean.setExpiryDate(carddate);
                        // The random bytes are stored both raw (setRandom above) and as hex.
                        String randomNumber = TypeConversion.byte2hex(com1,cardTracklen+12, randomlength);
                        cardbean.setRandomNumber(randomNumber);


                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }else{
                    logger.error("parse card length error, commandlength=" + commandlen + "  datalength=" + datalen);
                    cardbean = null;
                }

            }

        }else if(com1[1] == 0x02&&com1[2] == 0x03&& com1[3] == (byte)0x01)
        {
            onTimeout();
        }

        return cardbean;
    }
    /*获取设备信息*/
    private CardBean SearchDevice(){
        // The KSN query gets a longer 8000 ms wait. A cancel or timeout returns null, while any
        // received reply is handed to parseKsn.
        CardBean cardbean = null;
        byte[] temp;
        if(command.GetUsedState())
        {
            logger.error("in communication, can not accept another command");
            onusedError();
        }else{
            if(command.isConnect()){
                try {
                    temp = command.submit(CommandConstant.RRQUEST_GETKSN,8000);

                } catch (FskInputStream.FskInputStreamUserStop e){
                    logger.error("用户取消操作异常");
                    return cardbean;
                } catch (IOException e) {
                    onTimeout();
                    return cardbean;
                }
                cardbean = parseKsn(temp);
            }
        }

        return cardbean;
    }
    /**
     * Always returns a CardBean, left empty when the reply does not parse. The payload must start
     * 02 00 00 with a length at 4..5. The serial is datalen-7 bytes from offset 6, and the version
     * is the last 7 payload bytes; datalen 17 gives a 10-byte serial at 6..15. Only a missing
     * frame reports error 5.
     */
    private CardBean parseKsn(byte[] result){
        CardBean cardbean = new CardBean();

        if(hasFrame(result)){
            int commandlen = TypeConversion.bytesToShortEx(result,0);
            byte[] com1 = new byte[commandlen];
            System.arraycopy(result,2,com1,0,com1.length);
            if(com1[1] == 0x02&&com1[2] == 0x00&& com1[3] == (byte)0x00 && com1.length >= 7) {
                int datalen = TypeConversion.bytesToShortEx(com1,4);
                if(datalen < 7 || datalen - 1 > com1.length){
                    return cardbean;
                }
                byte[] cardterNo = new byte[datalen-7];
                System.arraycopy(com1,6,cardterNo,0,datalen-7);
                cardbean.setCardterNo(cardterNo);
                logger.debug("serial no" + ": " + TypeConversion.BinToHex(cardbean.Card_terserilNo, 0, cardbean.Card_terserilNo.length));
                try {
                    cardbean.setKsn(TypeConversion.asciiToString(cardterNo,0,cardterNo.length));
                    logger.debug("sserialno: " + TypeConversion.asciiToString(cardterNo,0,cardterNo.length));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                byte[] ver = new byte[7];
                System.arraycopy(com1,com1.length-7,ver,0,7);
                cardbean.SetterVersion(ver);
                logger.debug("version" + ": " + TypeConversion.BytesToString(ver, 0, ver.length));
            }
        }
        else{
            onError(5,"校验和错误");
        }

        return cardbean;
    }
    /**
     * Payload 03 00 00 carries a length at 4..5 and ASCII digits from 6. Returns "" when there is
     * no frame and null for other headers or an out-of-range length. Header 03 01 01 also triggers
     * onTimeout.
     */
    private String parseCard(byte[] data)
    {
        int datalen = 0;
        String Idcode = null;
        byte[]com1;
        if(!hasFrame(data)){
            Idcode = "";
        }else
        {
            int commandlen = TypeConversion.bytesToShortEx(data,0);
            com1 = new byte[commandlen];
            System.arraycopy(data,2,com1,0,com1.length);
            if(com1[1] == 0x03&&com1[2] == 0x00&& com1[3] == (byte)0x00 && com1.length >= 6) {
                datalen = TypeConversion.bytesToShortEx(com1, 4);

                if(datalen >= 0 && datalen <= com1.length - 6) {
                    try {
                        Idcode = TypeConversion.asciiToString(com1,6,datalen);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }else if(com1[1] == 0x03&&com1[2] == 0x01&& com1[3] == (byte)0x01)
            {
                onTimeout();
            }
        }

        return Idcode;
    }

    /**
     * The null check makes repeated calls from startCSwiper and getKSN register only one receiver,
     * and unregisterServiceReceiver clears it again.
     */
    public void registerServiceReceiver(){
        if(serviceReceiver == null) {
            serviceReceiver = new ServiceReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(AudioManager.ACTION_HEADSET_PLUG);
            context.registerReceiver(serviceReceiver, filter);
            logger.debug("register ServiceReceiver");
        }
    }

    public void unregisterServiceReceiver(){
        if(serviceReceiver != null) {
            context.unregisterReceiver(serviceReceiver);
            serviceReceiver = null;
            logger.debug("unregister ServiceReceiver");
        }
    }
    /**
     * Unlike onError it leaves state alone, so the transaction already holding the line keeps its
     * state.
     */
    private void onusedError(){stateChangedListener.onError(9,"线路占用中");}
    private void onWaitingForDevice(){
        stateChangedListener.onWaitingForDevice();
    }


    private void onWaitingForCardSwipe(){
        stateChangedListener.onWaitingForCardSwipe();
    }


    private void onCardSwipeDetected(){
        stateChangedListener.onCardSwipeDetected();
    }


    /**
     * This and the reset-then-notify callbacks below set state to idle before calling the
     * listener, so a listener that starts again from inside the callback is accepted.
     */
    private void onNoDeviceDetected(){
        resetCSwiper();
        stateChangedListener.onNoDeviceDetected();
    }


    private void onError(int errcode,String message){
        resetCSwiper();
        stateChangedListener.onError(errcode, message);
    }


    private void onInterrupted(){
        resetCSwiper();
        stateChangedListener.onInterrupted();
    }

    private void onTimeout(){
        resetCSwiper();
        stateChangedListener.onTimeout();
    }


    /**
     * The only place that sets STATE_DECODING.
     */
    private void onDecodingStart(){
        state = CSwiperController.CSwiperControllerState.STATE_DECODING;
        stateChangedListener.onDecodingStart();
    }


    private void onGetKSN(byte[] ksn,byte[] version) {
        stateChangedListener.onGetKSN(ksn,version);
    }

    /**
     * Notifies both listener overloads; the field-based one receives null for its last four
     * arguments.
     */
    private void onDecodeCompleted(CardBean cardBean){
        resetCSwiper();
        stateChangedListener.onDecodeCompleted(cardBean.formatID, cardBean.ksn, cardBean.encTracks, cardBean.maskedPAN, cardBean.expiryDate, cardBean.cardHolderName, null, null, null, null);
        stateChangedListener.onDecodeCompleted(cardBean);
    }


    private void onDecodeError(CSwiperController.DecodeResult decoderState){
        resetCSwiper();
        stateChangedListener.onDecodeError(decoderState);
    }

    private void onGetCardNo(String cardNo){
        resetCSwiper();
        stateChangedListener.onGetCardNo(cardNo);
    }
    /*
    *耳机插拔广播
    * */
    private class RouteChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {


            // Plugged only when both extras are 1; anything else, including headphones without a
            // microphone, is reported as unplugged.
            boolean isDevicePresent = true;
            if (intent.getAction().equals(AudioManager.ACTION_HEADSET_PLUG)) {
                int state = intent.getExtras().getInt("state");
                int microphone = intent.getExtras().getInt("microphone");
                if (state != 1 || microphone != 1) {
                    isDevicePresent = false;
                }
                if (isDevicePresent == true) {
                    stateChangedListener.onDevicePlugged();
                } else {
                    stateChangedListener.onDeviceUnplugged();
                }


            }
        }
    }

    private class ServiceReceiver extends BroadcastReceiver {
            /**
             * Unlike RouteChangeReceiver, a microphone-less insertion produces no callback here.
             * Only state 0 (unplug) and state 1 with a microphone reach the listener, and other
             * state values are ignored.
             */
            @Override
            public void onReceive(Context context, Intent intent) {


                if (intent.getAction().equals(AudioManager.ACTION_HEADSET_PLUG)) {
                    int state = intent.getExtras().getInt("state");
                    int microphone = intent.getExtras().getInt("microphone");

                    logger.error("----state:"+state +"microphone"+microphone);
                    // The outer state field is needed because the local int state shadows it.
                    if ( CSwiper.this.state == CSwiperController.CSwiperControllerState.STATE_RECORDING) {
                        logger.debug("received ACTION_HEADSET_PLUG: " + (state == 0 ? "Unplugged" : "Plugged") + " " + (microphone == 1 ? "Present" : "NotPresent"));
                    }
                    if(state == 0 ){

                        logger.error("耳机拔出");
                        devicestate = false;

                        stateChangedListener.onDeviceUnplugged();
                    }
                    else if(state == 1 )
                    {
                        devicestate = true;

                        if(microphone == 1)
                        {
                            logger.error("带麦克风的耳机插入");
                            stateChangedListener.onDevicePlugged();
                        }else{
                            logger.error("无麦克风的耳机插入");
                        }

                    }



                }

            }
        }
    }
