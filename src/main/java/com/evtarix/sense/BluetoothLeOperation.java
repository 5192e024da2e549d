/*
 * Runs Bluetooth GATT reads, characteristic writes and descriptor writes one at a time through a
 * shared FIFO queue. add enqueues an operation and starts it only if nothing was queued before it.
 * The head stays queued while the service performs it, and remove must be called when its result
 * arrives, to drop it, cancel its timer and start the next one. Each started operation arms a
 * timer, and if remove does not come within GATT_TIMEOUT the runnable drops the head and asks the
 * service to handle a connection timeout.
 */
package com.evtarix.sense;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;
import android.util.Log;

import com.evtarix.sense.constants.BLEEnum;
import com.evtarix.sense.constants.SDKLogMode;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Helper class to manage BluetoothLeOperationQueue
 */
class BluetoothLeOperation
{

    private static final String tag = "AZOI_BluetoothLeOperation";
    private Queue<IOOperation> bleQueue = new LinkedList<IOOperation>();
    private BluetoothLeService mService = null;
    /**
     * Delay in milliseconds passed to postDelayed, so 10000 gives each operation 10 seconds to
     * complete.
     */
    private volatile int GATT_TIMEOUT = 10000;
    private Handler mHandler = new Handler();
    /**
     * Timer armed for the operation now at the head of the queue, or null when none is armed.
     */
    private GattCallbackRunnable gattCallbackRunnable = null;
    private static BluetoothLeOperation mOperation = null;

    private BluetoothLeOperation( BluetoothLeService aService)
    {
        mService = aService;
    }

    protected void clearCallbacks()
    {
        mHandler.removeCallbacks(gattCallbackRunnable);
        gattCallbackRunnable = null;
    }

    /**
     * The first call fixes the service, and later calls return the same instance whatever service
     * they pass.
     */
    protected static BluetoothLeOperation getInstance(BluetoothLeService aService)
    {
        if ( mOperation == null ){
            mOperation = new BluetoothLeOperation(aService);
        }
        return mOperation;
    }

    protected void add(IOOperation ioOperation)
    {
        bleQueue.add(ioOperation);
        if( SDKManager.sdkLogMode == SDKLogMode.DEBUG)
            Log.i(tag, "add: ioOperation size = "+bleQueue.size());
        // A size of 1 means the queue was empty before this add, so nothing is in flight.
        // Otherwise the next remove starts this operation in turn.
        if( bleQueue.size() == 1)
        {
            performNextOperation();
        }
    }

    protected int size()
    {
        return bleQueue.size();
    }

    /**
     * The timer is cancelled before the next operation starts, so the old timer cannot fire
     * against the new head.
     */
    protected void remove()
    {
        if(!bleQueue.isEmpty())
            bleQueue.remove();
        mHandler.removeCallbacks(gattCallbackRunnable);
        gattCallbackRunnable = null;
        if(!bleQueue.isEmpty())
            performNextOperation();
    }

    /**
     * Only the queue is emptied here; clearCallbacks cancels an armed timer separately.
     */
    protected void clearAll()
    {
        while ( !bleQueue.isEmpty() )
            bleQueue.remove();
    }

    private void performNextOperation()
    {
        // element reads the head without removing it, and it stays queued until remove or a
        // timeout drops it.
        final IOOperation ioOperation = bleQueue.element();

        if( SDKManager.sdkLogMode == SDKLogMode.DEBUG)
            Log.i(tag, ioOperation.toString());


        // Each branch issues its GATT call and then arms a fresh timer for it.
        if ( ioOperation.getOperation() == BLEEnum.WRITE_CHARACTERISTIC )
        {
            mService.writeCharacteristic((BluetoothGattCharacteristic) ioOperation.getObject() );
            gattCallbackRunnable = new GattCallbackRunnable();
            mHandler.postDelayed(gattCallbackRunnable, GATT_TIMEOUT);
        }
        else if (ioOperation.getOperation() == BLEEnum.READ_CHARACTERISTIC)
        {
            mService.readCharacteristic((BluetoothGattCharacteristic) ioOperation.getObject() );
            gattCallbackRunnable = new GattCallbackRunnable();
            mHandler.postDelayed(gattCallbackRunnable, GATT_TIMEOUT);
        }
        else if (ioOperation.getOperation() == BLEEnum.WRITE_DESCRIPTOR)
        {
            mService.writeDescriptor((BluetoothGattDescriptor) ioOperation.getObject() );
            gattCallbackRunnable = new GattCallbackRunnable();
            mHandler.postDelayed(gattCallbackRunnable, GATT_TIMEOUT);
        }
    }

    class GattCallbackRunnable implements Runnable
    {

        @Override
        public void run()
        {
            if (!bleQueue.isEmpty())
            {
                // The timed-out head is removed, but the next operation is not started here; the
                // service's timeout handling takes over.
                IOOperation ioOperation = bleQueue.poll();

                // Handle timeouts here.
                try
                {
                    // The instanceof checks pick a UUID for the log where the object has one; a
                    // null object ends in the catch below.
                    if (ioOperation.getObject() instanceof BluetoothGattCharacteristic)
                    {
                        Log.e(tag, "Timeout occured for " + ((BluetoothGattCharacteristic) ioOperation.getObject()).getUuid().toString() + " and of type " + ioOperation.getOperation().toString());
                    } else if (ioOperation.getObject() instanceof BluetoothGattDescriptor)
                    {
                        Log.e(tag, "Timeout occured for " + ((BluetoothGattDescriptor) ioOperation.getObject()).getUuid().toString() + " and of type " + ioOperation.getOperation().toString());
                    } else
                    {
                        Log.e(tag, "Timeout occured for " + ioOperation.getObject().toString() + " and of type " + ioOperation.getOperation().toString());
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                    Log.e(tag, "ioOperation.Object could be NULL");
                }

                /*
                 * This Code is for Timeout handling
                 */
                if ( mService != null){
                    mService.doConnectionTimeout();
                }
                else{
                    Log.e(tag, "mService is null" );
                }
            }
        }
    }
}
