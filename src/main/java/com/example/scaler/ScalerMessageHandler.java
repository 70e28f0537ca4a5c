/*
 * Runs scaler actions on the given Looper's thread, chosen by the message code. Code 0 reads the
 * tare value; PAUSE_DATA_COLLECTION clears the receive thread's pause and the scaler's
 * collection-paused flag; TEST_WRITE writes the stored test data; DISCONNECT disconnects the
 * scaler. Any other code is ignored.
 */
package com.example.scaler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.example.util.SystemProperties;

//==============================================================================================================//
class ScalerMessageHandler extends Handler
{
	static final int PAUSE_DATA_COLLECTION		= 1;
	static final int TEST_WRITE					= 2;
	static final int DISCONNECT					= 3;
	final AclasScaler scaler;
	
	public ScalerMessageHandler (AclasScaler scaler, Looper looper)
    {
	  super(looper);
	  this.scaler = scaler;
    }
	
	@Override
	public void handleMessage (Message message)
    {
        switch(message.what)
        {
        // Code 0 has no named constant.
        case 0x00:
         	scaler.AclasReadTareValue();
        	break;
        // This case resumes collection: it unpauses the receive thread, if one exists, then clears
        // the scaler's paused flag.
        case PAUSE_DATA_COLLECTION:
			if (AclasScaler.getReceiveThread(scaler) != null)
				ReceiveThread.unpauseThread(AclasScaler.getReceiveThread(scaler));
            AclasScaler.setCollectionPaused(scaler, false);
            break;
        case TEST_WRITE:
        	AclasScaler.log(scaler, SystemProperties.decode("") + AclasScaler.getTestData(scaler));
        	// The same stored test data is logged and then written.
        	AclasScaler.writeTestData(scaler, AclasScaler.getTestData(scaler));
        	break;
        case DISCONNECT:
        	AclasScaler.log(scaler, SystemProperties.decode(""));
    		scaler.AclasDisconnect();
    		break;
		default:
			break;
        }
    }
}
