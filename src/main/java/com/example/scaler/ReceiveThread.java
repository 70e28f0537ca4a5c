/*
 * Runs a background reader for the scale link. run reads up to 512 bytes per pass into a 1024-byte
 * receive buffer, and processBuffer cuts frames out of it with AclasScaler.parseFrame. Command
 * replies, short frames and unrecognised data go into a single response slot, which callers
 * collect with waitForResponse. Info, dump and weight frames go to the scaler's handlers and
 * listeners. The response slot and pause flag are guarded by this object's monitor: storeResponse
 * notifies, and waitForResponse waits. When the "goto" marker appears, the thread pauses and hands
 * raw bytes over as responses until unpauseThread clears the pause.
 */
package com.example.scaler;

import android.util.Log;

import com.example.data.St_PSData;
import com.example.util.FutureThreadPool;

import java.util.Arrays;

//==============================================================================================================//
class ReceiveThread extends Thread
{
	private final int		bufferSize		= 1024;
	private final int		chunkSize		= 512;		// read up to 512 bytes at a time.
	/**
	 * Counts every byte read since the thread started; it is updated only by the reader loop.
	 */
	private int				totalBytesRead	= 0;
	private boolean			running			= false;
	private byte []			rxBuffer		= new byte [bufferSize];
	private byte []			readBuffer		= new byte [chunkSize];
	/**
	 * A snapshot of unframed data, used to tell when the receive buffer has stopped changing and
	 * should be dropped.
	 */
	private byte []			lastBuffer		= new byte [bufferSize];
	private int				lastLength		= 0;
	private int				repeatCount		= 0;
	private int				bufferLength	= 0;
	/**
	 * The response slot fields (responseReady, responseBuffer, responseLength) are read and
	 * written only in synchronized methods.
	 */
	private boolean			responseReady	= false;
	/**
	 * True while a caller is inside waitForResponse; processBuffer uses it to decide whether to
	 * pass on stray bytes.
	 */
	private boolean			waiting			= false;
	private byte []			responseBuffer	= new byte [bufferSize];
	private int				responseLength	= -1;
	private boolean			paused			= false;
    /**
     * Set in run while a reset is in progress and not paused; it is cleared when a reply whose
     * third byte is 'A' or 'T' is stored.
     */
    private boolean			resetPending	= false;
    final AclasScaler scaler;
    
    private ReceiveThread(AclasScaler scaler){
    	super();
    	this.scaler = scaler;
    }
    
    /**
     * The second argument is ignored; this only delegates to the private constructor.
     */
    public ReceiveThread(AclasScaler scaler, ReceiveThread ignored)
    {
    	this(scaler);
    }
    
	/**
	 * Returns true only if the first len bytes match; len 0 returns false because the loop never
	 * runs.
	 */
	private boolean samePrefix(byte [] x, byte [] y, int len)
	{
    	for (int i=0; i < len; i++)
    		if (x [i] != y [i])
    			return false;
    		else if (i == len - 1)
    			return true;
    	return false;
	}
	
	private boolean containsMarker(byte [] buffer, int len)
	{
		boolean found = false;
    	// Stops at len - 4, so the four-byte window never reads past len; each occurrence is
    	// logged, and the result is true if any is found.
    	for (int i=0; i < len - 3; i++)
    		if (buffer [i + 0] == 'g' &&
    			buffer [i + 1] == 'o' &&
    			buffer [i + 2] == 't' &&
    			buffer [i + 3] == 'o')
    		{
    			AclasScaler.log(scaler, FutureThreadPool.decode(""));
    			found = true;
    		}
    	return found;
	}
	
	public synchronized void setPaused(boolean paused)
	{
		this.paused = paused;
	}
	
	@Override
	public synchronized void start()
	{
		// running is set before the thread starts, so the first check in run already sees true.
		running = true;
		super.start();
	}
	
	public synchronized void shutdown()
	{
		running = false;
		// notifyAll wakes any caller blocked in waitForResponse, which then returns null if
		// nothing was stored.
		notifyAll();
		interrupt();
		// sleep is the static Thread.sleep, so it pauses the calling thread for 150 ms while
		// holding this object's lock.
		try { sleep(150); }
		catch (Exception e) {}
		paused = false;
		Arrays.fill(AclasScaler.getCommBuffer(scaler), (byte)0x00);
	}
	
	public int getTotalBytesRead()
	{
		return totalBytesRead;
	}
	
	private int readInput()
    {
        // Reads at most 512 bytes into readBuffer; the third argument, 20, is passed through
        // unchanged.
        int len = AclasScaler.getDevice(scaler).readData(readBuffer, chunkSize, 20);
        if (len > 0)
        {
        	// If appending would reach or pass 1024 bytes, the buffered bytes are dropped and the
        	// new chunk starts at 0; e.g. 600 buffered plus 512 read gives 1112, so the buffer
        	// restarts and ends with length 512.
        	bufferLength = (bufferLength + len >= bufferSize) ? 0 : bufferLength;
        	System.arraycopy(readBuffer, 0, rxBuffer, bufferLength, len);
        	bufferLength += len;
        	AclasScaler.log(scaler, St_PSData.decode("") + len + FutureThreadPool.decode("") + bufferLength + St_PSData.decode("") + AclasScaler.bytesToHexString(readBuffer, len));
        }
        return len;
    }
	
	/*************************************************   Response   ***************************************************/
	
	public synchronized void resetResponse()
	{
		responseReady = false;
		responseLength = 0;
	}
	
	private synchronized void storeResponse(byte [] bytes, int len)
	{
		// Only the array length is checked against 1024; len itself must fit both the array and
		// the response buffer.
		if (bytes == null || bytes.length > bufferSize)
			return;
		int offset = 0;
		if (responseReady)
		{
			// A pending response is extended only while the total stays within 512 bytes; e.g. 500
			// pending plus 20 new gives 520, so the old bytes are replaced and the length becomes
			// 20.
			if (responseLength + len <= chunkSize)
			{
				offset = responseLength;
				responseLength += len;
			}
			else
			{
				AclasScaler.log(scaler, St_PSData.decode("") + responseLength + FutureThreadPool.decode("") + len);
				responseLength = len;
				offset = 0;
			}
		}
		else
		{
			offset = 0;
			responseLength = len;
		}
		
		System.arraycopy(bytes, 0, responseBuffer, offset, len);
		responseReady = true;
		AclasScaler.log(scaler, St_PSData.decode("") + responseLength + FutureThreadPool.decode("") + len + St_PSData.decode("") + AclasScaler.bytesToHexString(bytes, len));
		// Wakes one thread blocked in waitForResponse.
		notify();
	}
	
	/**
	 * @param timeout - wait time in milliseconds
	 * @param reset - if true, any earlier response is discarded before collecting
	 * @return the collected response, or null if nothing was received
	 */
	public synchronized byte [] waitForResponse(int timeout, boolean reset)
	{
		waiting = true;
		AclasScaler.log(scaler, FutureThreadPool.decode("") + responseReady + St_PSData.decode("") + FutureThreadPool.decode("") + responseLength + St_PSData.decode("") + reset);
		// Discarding first makes the call wait for bytes stored after this point.
		if (reset)
		{
			responseReady = false;
			responseLength = 0;
		}
		byte [] rc = null;
		if (!responseReady)
		{
			try
			{
				AclasScaler.log(scaler, FutureThreadPool.decode("") + timeout);
				// wait releases the monitor, so storeResponse can run; it returns on notify, on
				// timeout, or spuriously, and a timeout of 0 waits until notified.
				wait(timeout);
				AclasScaler.log(scaler, St_PSData.decode("") + responseLength);
				// Whatever has been stored by the time the wait ends is returned; a zero length,
				// such as after a timeout with no data, yields null.
				if (responseLength > 0)
				{
					rc = new byte [responseLength];
					System.arraycopy(responseBuffer, 0, rc, 0, responseLength);
					responseReady = false;
					responseLength = 0;
				}
				else
					AclasScaler.log(scaler, FutureThreadPool.decode("") + responseLength);
			}
			catch (InterruptedException e)
			{
				// On interrupt, for example from shutdown, the result stays null.
				Log.e("", St_PSData.decode("") + e.toString());
			}
		}
		else if (responseLength > 0)
		{
			rc = new byte [responseLength];
			System.arraycopy(responseBuffer, 0, rc, 0, responseLength);
			responseReady = false;
			responseLength = 0;
		}
		waiting = false;
		AclasScaler.log(scaler, FutureThreadPool.decode("") + ((rc == null) ? St_PSData.decode("") : String.valueOf(rc.length)));
		return rc;
	}
	
    public synchronized byte [] waitForResponse(int timeout)
    {
    	return waitForResponse(timeout, false);
    }
	
	/*************************************************   Processor   **************************************************/
	
	private void processBuffer()
	{
		// With retry starting at 3, the do-while check allows the first pass plus at most three
		// more while bytes remain.
		int retry = 3;
		do
		{
			// While paused, raw bytes are handed over as a response without parsing, and continue
			// goes straight to the loop check, which ends the loop once the buffer is cleared.
			if (isPaused())
			{
				// pause received and buffer is ready
				if (bufferLength > 0)
				{
					storeResponse(rxBuffer, bufferLength);
					bufferLength = 0;
				}
				continue;
			}
			if (bufferLength <= 0)
				return;
    		// Integer values are immutable, so parseFrame cannot change these locals; the real
    		// values come from the last two bytes of the returned frame.
    		Integer prophead = -1;
            Integer propoff = -1;
            AclasScaler.log(scaler, FutureThreadPool.decode("") + retry + St_PSData.decode("") + waiting + FutureThreadPool.decode("") + bufferLength + St_PSData.decode("") + AclasScaler.bytesToHexString(rxBuffer, bufferLength));
            byte [] data = AclasScaler.parseFrame(scaler, rxBuffer, bufferLength, prophead, propoff);
            if (data != null)
            {
            	AclasScaler.log(scaler, FutureThreadPool.decode("") + waiting + St_PSData.decode("") + data.length + FutureThreadPool.decode("") + AclasScaler.bytesToHexString(data, data.length));
            	int datalen = data.length;
            	prophead = AclasScaler.byteToInt(scaler, data[datalen - 2]);
            	propoff = AclasScaler.byteToInt(scaler, data[datalen - 1]);
            	// Hand the bytes in front of the frame to a waiting caller
            	if (prophead > 0 && waiting)
            		storeResponse(rxBuffer, prophead);
            	// Otherwise the unconsumed tail is moved to the front; e.g. with 30 bytes
            	// buffered, prophead 2 and propoff 20, bytes 22 to 29 move to 0 to 7 and 8 bytes
            	// remain.
            	if (prophead + propoff >= bufferLength)
        			bufferLength -= (prophead + propoff);
        		else
        		{
        			int newlen = bufferLength - (prophead + propoff);
        			for (int i=0; i < newlen; i++)
        				rxBuffer [i] = rxBuffer [i + prophead + propoff];
        			bufferLength -= (prophead + propoff);
        			AclasScaler.log(scaler, St_PSData.decode("") + newlen + FutureThreadPool.decode("") + prophead + St_PSData.decode("") + AclasScaler.bytesToHexString(rxBuffer, newlen + prophead));
        		}
        		// A leftover of 512 bytes or more is discarded rather than kept.
        		if (bufferLength >= chunkSize)
        		{
        			AclasScaler.log(scaler, FutureThreadPool.decode("") + bufferLength + St_PSData.decode("") + prophead);
            		bufferLength = 0;
        		}
        		// Frames with a propoff of 1 or 2 go straight to the response slot.
        		if (propoff == 2 || propoff == 1)
        		{
        			storeResponse(data, data.length);
        			AclasScaler.log(scaler, FutureThreadPool.decode("") + bufferLength);
        			continue;
        		}
            	else if (propoff >= 0x07 && (data [0] == 0x02) && (data [1] == 0x55))
            	{
            		// 0xF9 is the price query PluPriceTask sends, so its reply reaches sendCommand
            		// through this path.
            		if (data [2] == (byte) 0xF9 || data [2] == (byte) 0x38 || data [2] == (byte) 0x3A)
            		{
		            	// pass the command reply on to waitForResponse
		            	if (!AclasScaler.isCommandMode(scaler))
		            		AclasScaler.setCommandMode(scaler, true);
            			storeResponse(data, data.length);
		            	AclasScaler.log(scaler, St_PSData.decode("") + bufferLength);
		            	continue;
            		}
            	}
            	// Info frames (first byte 0x12, propoff at least 16) and 0xF4 dump frames also
            	// switch the scaler into command mode.
            	if ((data [0] == 0x12) && (propoff >= 0x10))
        		{
        			if (!AclasScaler.isCommandMode(scaler))
                		AclasScaler.setCommandMode(scaler, true);
        			AclasScaler.processInfoResponse(scaler, data);
        		}
                else if ((propoff >= 0x10) && (data[0] == 0x02) && (data[1] == 0x55) && (data[2] == (byte)0xF4))
                {
                	if (!AclasScaler.isCommandMode(scaler))
                		AclasScaler.setCommandMode(scaler, true);
                    // The dump listener is called only when parseDump succeeds.
                    if (AclasScaler.parseDump(scaler, data, AclasScaler.getDumpData(scaler)) && AclasScaler.getDumpListener(scaler) != null)
                    {
                    	AclasScaler.getDumpListener(scaler).onRcvData(AclasScaler.getDumpData(scaler));
                    }
                }
                else
                {
                    AclasScaler.WeightInfo weightInfo = AclasScaler.parseWeight(scaler, data);
            		// A frame that is not a weight is stored as a response, unless bytes 5 and 6
            		// are 'P' and 0x07, in which case it is dropped.
            		if (weightInfo == null)
            		{
                		if (data.length <= 6 || data[5] != 'P' || data[6] != 0x07)
        	            {
                			if (data.length > 3)
                			{
            					if (data [2] == 'A' | data [2] == 'T')
            					{
            						if (resetPending)
            		                	resetPending = false;
                        			storeResponse(data, data.length);
            					}
            					else
            	        			storeResponse(data, data.length);
            				}
                			else
                			{
                    			storeResponse(data, data.length);
                			}
        	            }
            		}
            		else
            		{
		            	// A weight frame starting with 0xAB while the protocol state is -1 sets
		            	// the state to 0 and leaves command mode.
		            	if (AclasScaler.getProtocolState(scaler) == -1 && (data[0] == (byte)0xAB))
			            {
				            AclasScaler.setProtocolState(scaler, 0);
				            AclasScaler.setCommandMode(scaler, false);
			            }
    	            	// Tare, zero tracking and the last weight are updated only when a weight
    	            	// listener is set.
    	            	if (AclasScaler.getWeightListener(scaler) != null)
    	            	{
    	            		AclasScaler.WeightInfoNew weightInfoNew = scaler.new WeightInfoNew(weightInfo);
    	            		AclasScaler.setTare(scaler, weightInfoNew.isTare);
    	            		// Return-to-zero is flagged only when the new reading is in zero mode
    	            		// and the previous reading was stable and not in zero mode; the last
    	            		// weight is overwritten only after the listener runs, so this compares
    	            		// against the previous reading.
    	            		if (AclasScaler.isZeroTrackingEnabled(scaler))
    	            		{
    	            			if (!weightInfoNew.isZeroMode)
    	            				;
    	            			else if (!AclasScaler.getLastWeight(scaler).isStable)
    	            				;
    	            			else if (AclasScaler.getLastWeight(scaler).isZeroMode)
    	            				;
    	            			else
    	            				AclasScaler.setReturnedToZero(scaler, true);
    	            		}
    	            		AclasScaler.getWeightListener(scaler).onRcvData(weightInfoNew);
            				AclasScaler.getLastWeight(scaler).setData(weightInfoNew);
    	            	}
            		}
                }
            }
            else
            {
        		// With no frame and no "goto" marker, the buffer is kept for a later pass, and
        		// only data that stays unchanged is eventually dropped.
        		if (!containsMarker(rxBuffer, bufferLength))
        		{
                	if (lastLength != bufferLength)
                	{
                		lastLength = bufferLength;
                		repeatCount = 0;
                		System.arraycopy(rxBuffer, 0, lastBuffer, 0, lastLength);
                	}
                	else if (samePrefix(rxBuffer, lastBuffer, lastLength) && repeatCount++ > 10)
                	{
                		AclasScaler.log(scaler, FutureThreadPool.decode("") + retry + St_PSData.decode("") + waiting + FutureThreadPool.decode("") + bufferLength + St_PSData.decode("") + repeatCount);
                		if (waiting)
                		{
                			storeResponse(rxBuffer, bufferLength);
                		}
                		bufferLength = 0;
                		lastLength = 0;
                	}
                	AclasScaler.log(scaler, FutureThreadPool.decode("") + retry + St_PSData.decode("") + bufferLength + FutureThreadPool.decode("") + repeatCount);
        			return;
        		}
	            else
	            {
	        		// When the marker is found, the whole buffer becomes a response and the thread
	        		// pauses, so later reads are passed on raw until unpaused.
	        		storeResponse(rxBuffer, bufferLength);
	        		setPaused(true);
	        		bufferLength = 0;
	            }
            }
		}
		while (bufferLength > 0 && retry-- > 0);
	}
	
	@Override
	public void run()
	{
		// The thread is built without a Runnable, so Thread.run does nothing here; the work is the
		// loop below.
		super.run();
		while (running)
		{
			int len = readInput();
			if (len > 0)
				totalBytesRead += len;
			
			processBuffer();
    		// resetPending is set only while not paused; the 5 ms sleep keeps the loop from
    		// spinning.
    		if (!isPaused() && AclasScaler.isResetInProgress(scaler))
                resetPending = true;
			
			try
			{
				sleep(5);
			}
			catch (Exception ex) {}
		}
	}
	
	public synchronized boolean isPaused()
	{
		return paused;
	}
	
	private synchronized void unpause()
	{
		paused = false;
	}
	
	/**
	 * Lets the handler clear the pause without calling the private unpause directly.
	 */
	public static void unpauseThread(ReceiveThread receiveThread)
	{
		receiveThread.unpause();
	}
}
