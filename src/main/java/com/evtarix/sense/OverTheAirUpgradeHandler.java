/*
 * Drives an over-the-air firmware upgrade through a BLE GATT service whose two characteristics
 * serve as identify (first) and block (second). startUpgradeFirmware checks the connection and the
 * running image type. loadFile reads the image into a buffer, parses its header and refuses an
 * image of the same type, then startProgramming writes the header to the identify characteristic
 * and arms a watchdog. Each onBlockTimer call sends one numbered 16-byte block and reports
 * progress until the last expected block, a skipped block number, a lost connection, a silence
 * longer than TIMEOUT_DELAY or cancelUpgradeFirmware ends the run. The state is shared through
 * mProgramming, mProgInfo, lastBlockIndex and lastPacketReceivedTime, and one reused UpgradeEvent
 * reports to the single listener.
 */
package com.evtarix.sense;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.util.Log;

import com.evtarix.sense.constants.AzUpgradeProgrammingStatus;
import com.evtarix.sense.constants.SDKLogMode;
import com.evtarix.sense.exceptions.AzErrorCode;
import com.evtarix.sense.exceptions.AzException;
import com.evtarix.sense.interfaces.ISenseUpgradeEvent;
import com.evtarix.sense.utils.Conversion;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * The Class OverTheAirUpgradeHandler handles the logic of upgrading an azoi
 * device firmware over the air (wirelessly).
 */
public class OverTheAirUpgradeHandler
{
	/* the log tag */
	private static final String TAG_NAME = "AZOI_OADUpgradeHandler";
	/**
	 * Watchdog interval in milliseconds; a run stops as timed out when no onBlockTimer call has
	 * come for longer than this.
	 */
	private final int TIMEOUT_DELAY = 2000;
	/**
	 * loadFile reads at most this many bytes, so a longer image file is cut off at this length.
	 */
	private static final int FILE_BUFFER_SIZE = 0x40000;
	private static final int OAD_BLOCK_SIZE           = 16;
	private static final int OAD_IMG_HDR_SIZE = 8;
	private static final int HAL_FLASH_WORD_SIZE      = 4;
	/**
	 * Two bytes of block number followed by one block of data, 18 bytes in all.
	 */
	private static final int OAD_BUFFER_SIZE          = 2 + OAD_BLOCK_SIZE;
	private final byte[] mFileBuffer = new byte[FILE_BUFFER_SIZE];
	private final byte[] mOadBuffer = new byte[OAD_BUFFER_SIZE];
	private ImgHdr mFileImgHdr = null;
	private ImgHdr mTargImgHdr = null;
	private BluetoothGattCharacteristic mCharIdentify = null;
	private BluetoothGattCharacteristic mCharBlock = null;
	private boolean mServiceOk = false;
	private boolean mProgramming = false;
	private ProgInfo mProgInfo = new ProgInfo();
	protected static final int UPGRADE_EVENT = 501;
	/**
	 * A block number one less than this (7935) ends the run in onBlockTimer, and stopProgramming
	 * reports FAILED when BluetoothLeService.count is below it.
	 */
	private  static final int EXPECTED_NUM_BLOCKS_FOR_UPGRADE = 7936;
	protected ISenseUpgradeEvent iSenseUpgradeEvent = null;
    private UpgradeEvent upgradeEvent = new UpgradeEvent();

    /**
     * A value of -1 means no block has been written yet in this run, so the next block number is
     * accepted whatever it is.
     */
    private int lastBlockIndex= -1;
    private long lastPacketReceivedTime;

    private Handler receivedPacketHandler = null;
    private Runnable receivedPacketRunnable = null;



	private ConnectionManager azConnectionMgr;
	private BluetoothLeService azBleService;
	private BluetoothGattService mOadService;
	private List<BluetoothGattCharacteristic> mCharListOad;

	protected OverTheAirUpgradeHandler() throws AzException  {
		Log.i(TAG_NAME, "OverTheAirUpgradeHandler: OverTheAirUpgradeHandler()");
		azConnectionMgr = ConnectionManager.getInstance(ConnectionManager.getContext());
		azBleService = azConnectionMgr.getBluetoothLeService();
		mOadService = azBleService.getUpgradeService();
		mCharListOad = mOadService.getCharacteristics();
		
		// The upgrade needs exactly two characteristics, taken in list order as identify then
		// block; with any other count both stay null.
		mServiceOk = (mCharListOad.size() == 2);
		if (mServiceOk) {
			mCharIdentify = mCharListOad.get(0);
			mCharBlock = mCharListOad.get(1);
		}
	}
	
	 /**
     * Register a iSenseUpgradeEvent listener; the listener will be notified when
     * available.
     *
     */
	public void registerListener(ISenseUpgradeEvent iSensorUpgradeEvent) {
		// Holds one listener; a new registration replaces the previous one.
		iSenseUpgradeEvent = iSensorUpgradeEvent;
	}

	 /**
     * Unregister a iSenseUpgradeEvent.
     *
     */
	public void unregisterListener(ISenseUpgradeEvent iSenseUpgradeEvent) {
		// Clears the listener slot whatever listener is passed in.
		this.iSenseUpgradeEvent = null;
	}

    /**
     * Called when a write occurs (upgrading)
     */
    public void onBlockTimer(short bnum)
    {
       lastPacketReceivedTime = System.currentTimeMillis();
	    // Prepare block
        mOadBuffer[0] = Conversion.loUint16(bnum);
        mOadBuffer[1] = Conversion.hiUint16(bnum);
        // The data offset follows successful writes, not bnum: after 10 written blocks iBytes is
        // 160, so this block carries file bytes 160 to 175.
        System.arraycopy(mFileBuffer, mProgInfo.iBytes, mOadBuffer, 2, OAD_BLOCK_SIZE);

        // Send block
        mCharBlock.setValue(mOadBuffer);

        // Any block number that is not exactly one more than the last written one counts as skipped:
        // the device is disconnected and FAILED is reported. The first block is accepted whatever
        // its number, because lastBlockIndex starts at -1.
        if(lastBlockIndex !=-1 && ((bnum - lastBlockIndex) != 1 )){
	       // Skipped block
	       resetBeforeStopProgramming();
	       cancelPacketHandler();
	       upgradeEvent.setProgrammingStatus(AzUpgradeProgrammingStatus.FAILED);
            sendOverTheUpgradeCallback(upgradeEvent);
        }
        else{

            boolean success = azBleService.writeCharacteristic(mCharBlock);

    	    if (success)
    	    {
	            // Updates
	            mProgInfo.iBlocks++;
	            mProgInfo.iBytes += OAD_BLOCK_SIZE;
	            // Recorded only for a written block, so the device may ask again for one that failed.
	            lastBlockIndex = bnum;

	            displayStats();

	            log("onBlockTimer","Chunk write success " + bnum);
	        }
	        else
	        {
	        	// A failed write leaves the counters and lastBlockIndex unchanged, so the same
	        	// block can be requested again. Only a lost connection clears mProgramming, which
	        	// makes the check below stop the run.
	        	if (!azConnectionMgr.getConnectionStatus()) {
	               mProgramming = false;
	            }
	            else {
	               log("onBlockTimer","Chunk write failed " + mProgInfo.iBlocks);
	            }
	        }
	    	// Finishing
	    	if (bnum == (EXPECTED_NUM_BLOCKS_FOR_UPGRADE -1)) {
	    		// Taken for block 7935 whether or not its write succeeded; stopProgramming then
	    		// chooses FINISHED, FAILED or CANCELLED from the counters.
	    		stopProgramming("Success");
	    		return;
			}

	        // Finished?
	        if (!mProgramming) {
				stopProgramming("! mProgramming");
			}
        }
    }

   /**
    * This is the watchdog timer that is triggered whenever
    * there hasnt been a single data packet received in the last
    * TIMEOUT_DELAY milliseconds.
    *
    */
    private void schedulePacketHandler(){
       // new Handler() binds to the calling thread's Looper, so startProgramming has to run on a
       // thread that has one.
       receivedPacketHandler = null;
       receivedPacketRunnable = null;
       receivedPacketHandler = new Handler();
       receivedPacketRunnable = new Runnable(){
          @Override
          public void run() {
             Log.i("schedulePacketHandler","current: " + System.currentTimeMillis() + ", last: " + lastPacketReceivedTime);
             // Checks the time since the last onBlockTimer call: more than 2000 ms ends the run,
             // otherwise the check is posted again 2000 ms later.
             if((System.currentTimeMillis() - lastPacketReceivedTime) > TIMEOUT_DELAY){
                stopProgramming("timeout");
             }else {
                   receivedPacketHandler.postDelayed(receivedPacketRunnable, TIMEOUT_DELAY);
             }
          }
       };
       receivedPacketHandler.postDelayed(receivedPacketRunnable, TIMEOUT_DELAY);
    }

    /**
    * Invoked when a firmware upgrade ends
    */
    private void cancelPacketHandler(){
       // Nulling both fields turns later calls into no-ops, so every end path can call this even
       // when the watchdog is already gone.
       if(receivedPacketHandler != null && receivedPacketRunnable != null) {
          receivedPacketHandler.removeCallbacks(receivedPacketRunnable);
          receivedPacketHandler = null;
          receivedPacketRunnable = null;
       }
    }


    /**
     * Callback that contains informations about the upgrade progress.
     */
    @SuppressLint("DefaultLocale")
	private void displayStats()
    {
    	upgradeEvent.setProgrammedByte(mProgInfo.iBytes);
    	
    	// Percent of blocks written, rounded down by integer division: 3968 of 7936 blocks gives
    	// 50. nBlocks must be nonzero here.
    	int progressBarVal = (mProgInfo.iBlocks*100)/mProgInfo.nBlocks;
    	upgradeEvent.setProgressBarVal(progressBarVal);
    	upgradeEvent.setProgrammingStatus(AzUpgradeProgrammingStatus.PROGRESS);
    	sendOverTheUpgradeCallback(upgradeEvent);
    }

    /**
     * start the firmware upgrading.
     */
    private void startProgramming()
    {
        // Request image identify
        mProgramming = true;
        // Reset so that the first block of a new run passes the skipped-block check in
        // onBlockTimer.
        lastBlockIndex = -1;

        // Send header
        byte[] buf = new byte[OAD_IMG_HDR_SIZE + 4];
        // The identify payload is the version low then high byte, the length low then high byte,
        // then the four uid bytes; the last four of the twelve bytes stay zero.
        buf[0] = Conversion.loUint16(mFileImgHdr.ver);
        buf[1] = Conversion.hiUint16(mFileImgHdr.ver);
        buf[2] = Conversion.loUint16(mFileImgHdr.len);
        buf[3] = Conversion.hiUint16(mFileImgHdr.len);
        System.arraycopy(mFileImgHdr.uid, 0, buf, 4, 4);

        mCharIdentify.setValue(buf);
        // The watchdog is armed before the header is written. Because lastPacketReceivedTime moves
        // only in onBlockTimer, the first block has to arrive within about 2000 ms or the first
        // watchdog check stops the run.
        schedulePacketHandler();
        azBleService.writeCharacteristic(mCharIdentify);

        // Clears the counters and derives nBlocks from the header length, which loadFile must
        // already have parsed.
        mProgInfo.reset();
    }

   /**
    * Stops programming and disconnects the device if it is connected
    */
    public void resetBeforeStopProgramming(){
       mProgramming = false;
       if(azConnectionMgr.getConnectionStatus()) {
          azConnectionMgr.disconnect();
       }
    }

   /**
    * Ends programming and reports it as finished, failed or cancelled
    *
    */
    private void stopProgramming(String from)
    {
        // Stop

        log("stopProgramming", "mProgInfo.iBlocks = " + mProgInfo.iBlocks + ", mProgInfo.nBlocks = " + mProgInfo.nBlocks + ", from: " + from );
        // Only a run that wrote every block counts as complete. Any other stop, including a
        // timeout or cancelUpgradeFirmware, disconnects and reports CANCELLED.
        if(mProgInfo.iBlocks == mProgInfo.nBlocks) {
        	
        	// Even with all blocks written, the run is FAILED and the device disconnected when
        	// BluetoothLeService.count is below 7936. Only otherwise is it FINISHED, and the
        	// connection is kept.
        	if(BluetoothLeService.count < EXPECTED_NUM_BLOCKS_FOR_UPGRADE) {
        		resetBeforeStopProgramming();
        	    cancelPacketHandler();
        		upgradeEvent.setProgrammingStatus(AzUpgradeProgrammingStatus.FAILED);
        	} else {
            mProgramming = false;
            cancelPacketHandler();
            upgradeEvent.setProgrammingStatus(AzUpgradeProgrammingStatus.FINISHED);
           }
           sendOverTheUpgradeCallback(upgradeEvent);
           log("stopProgramming","Programming completed. count=" + BluetoothLeService.count);
        }else {
           resetBeforeStopProgramming();
           cancelPacketHandler();
           upgradeEvent.setProgrammingStatus(AzUpgradeProgrammingStatus.CANCELLED);
           sendOverTheUpgradeCallback(upgradeEvent);
           log("stopProgramming","Programming Cancelled");
        }

    }


    private class ProgInfo
    {
        int iBytes = 0;
        short iBlocks = 0;
        short nBlocks = 0;
        int mTick = 0;

        void reset()
        {
            iBytes = 0;
            iBlocks = 0;
            mTick = 0;

            // Start at block 0
            nBlocks = (short)(mFileImgHdr.len / (OAD_BLOCK_SIZE / HAL_FLASH_WORD_SIZE));
            log("ProgInfo.reset", "total number of blocks = " + nBlocks);
        }
    }

    /**
     * The Class ImgHdr.
     */
    private class ImgHdr
    {
        short ver = 0;
        short len = 0;
        byte[] uid = new byte[4];
        /**
         * For the file, 'A' or 'B' from the header; for the target, whatever the bound device
         * reports.
         */
        Character imgType;
    }

    /**
     * start upgrading firmware
     * @param absoluteUpgradeFilePath the upgrade file path
     */
    public boolean startUpgradeFirmware(File absoluteUpgradeFilePath, boolean isAsset) throws AzException {
    	log("startUpgradeFirmware", "start Upgrading Firmware - " + System.currentTimeMillis());
    	// A live connection is required before anything else is touched.
    	if (!azConnectionMgr.getConnectionStatus()) {
			throw new AzException(AzErrorCode.AFTER_DISCONNECTED_OPERATION);
		}

    	// Try to determine if current image is A or B to select other
        mTargImgHdr = new ImgHdr();

        AzoiDevice azDevice = (AzoiDevice) azConnectionMgr.getBindedDevice();
        mTargImgHdr.imgType = azDevice.getImageType();
        log("startUpgradeFirmware","mTargImgHdr.imgType: " + mTargImgHdr.imgType);
        // Target runs image B: switch to service mode instead of programming
        if(mTargImgHdr.imgType == 'B'){
        	log("startUpgradeFirmware", "Valid image found while updating.. switching to service mode");
            ((AzoiDevice) azConnectionMgr.getBindedDevice()).switchToServiceMode();
            return false;
		}

        log("startUpgradeFirmware", "startProgramming, mProgramming is set to " + mProgramming);
        // A run already in progress makes the call throw instead of loading the file again.
        if (mProgramming) {
        	throw new AzException(AzErrorCode.UPGRADE_PROCESS_IN_PROGRESS);
		}

        // source path
        log("startUpgradeFirmware", "loading File = " + absoluteUpgradeFilePath.getPath());
        // Programming starts inside loadFile when the image is accepted, so a return of true means
        // programming has begun.
        loadFile(absoluteUpgradeFilePath.getPath(), isAsset);

    	return true;
    }

    /**
     * Cancel upgrading firmware
     */
    public void cancelUpgradeFirmware() {
    	if (mProgramming) {
    		log("cancelUpgradeFirmware", "stop programming");
    		stopProgramming("cancelUpgradeFirmware");
		} else {
			log("cancelUpgradeFirmware", "mProgramming is false");
		}
    }

    /**
     * Loads a file image A or B and parses its header.
     */
    @SuppressLint("DefaultLocale")
	private void loadFile(String filepath, boolean isAsset) throws AzException{
        boolean ready = true;
        InputStream stream;
        try {
        	if (isAsset) {
                stream = ConnectionManager.getContext().getAssets().open (filepath);
			} else {
				File f = new File(filepath);
			    stream = new FileInputStream(f);
			}
            int total = 0;
            int n;
            // Reads until the buffer is full or read returns -1 or 0, since one read may return
            // fewer bytes than asked.
            while (total < mFileBuffer.length
                    && (n = stream.read(mFileBuffer, total, mFileBuffer.length - total)) > 0) {
                total += n;
            }
            stream.close();
        } catch (IOException e) {
        	// Any open or read failure is rethrown as UNEXPECTED_ERROR with the IOException's
        	// message.
        	throw new AzException(AzErrorCode.UNEXPECTED_ERROR, e.getMessage());
        }


        // Parse header - bytes 4 & 5 are the image version, 6 & 7 the length
        mFileImgHdr = new ImgHdr();
        mFileImgHdr.ver = Conversion.buildUint16(mFileBuffer[5], mFileBuffer[4]);
        mFileImgHdr.len = Conversion.buildUint16(mFileBuffer[7], mFileBuffer[6]);
        // The low bit of the version picks the type: an odd version such as 3 means 'B', and an
        // even one such as 2 means 'A'.
        mFileImgHdr.imgType = (mFileImgHdr.ver & 0x01) == 0x01 ? 'B' : 'A';
        System.arraycopy(mFileBuffer, 8, mFileImgHdr.uid, 0, 4);


        // Checks
        if (mFileImgHdr.imgType == mTargImgHdr.imgType)
        {
            // An image of the same type as the running one is refused with INCOMPATIBLE_IMAGE, so
            // only a file of the other type gets programmed.
            ready = false;
        }

        log("loadFile", "File image version type and info loaded - " + mFileImgHdr.toString());
        log("loadFile","source img type = " + mFileImgHdr.imgType + " and target = " + mTargImgHdr.imgType);
        log("loadFile", "Image " + mFileImgHdr.imgType + " selected.\n");

        if (!ready)
        {
        	throw new AzException(AzErrorCode.INCOMPATIBLE_IMAGE,
            		"Incompatible image type. Image " + mFileImgHdr.imgType + " selected." +
                    " Target Image info " + mTargImgHdr.imgType);
        }

        // Start programming now
        startProgramming();
        displayStats();
        log("loadFile", "Ready to program device!");
    }

	/**
	 * Callback that contains informations about the upgrade progress.
	 * @param upgradeEvent the current upgrade event
	 */
	protected void sendOverTheUpgradeCallback(UpgradeEvent upgradeEvent) {
		// Every report passes the same UpgradeEvent object, so a listener that keeps it sees later
		// changes. With no listener the report is dropped.
		if (iSenseUpgradeEvent != null) {
			iSenseUpgradeEvent.onUpgradeProgress(upgradeEvent);
		}
	}

	protected void sendServiceModeDisconnection() {
		if (iSenseUpgradeEvent != null) {
			iSenseUpgradeEvent.onServiceModeDisconnection();
		}
	}

	/**
	 * Log.
	 *
	 * @param informationToLog the information to log
	 */
	private void log(String method, String informationToLog) {
		// Messages are written only when the SDK log mode is DEBUG.
		if (SDKManager.sdkLogMode == SDKLogMode.DEBUG) {
			Log.i(TAG_NAME, method + ": " + informationToLog);
		}
	}


}
