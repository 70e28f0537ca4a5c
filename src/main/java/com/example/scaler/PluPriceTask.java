/*
 * Reads the current price of each PLU entry in the list from the scale and stores it back into
 * that entry. It switches the scaler to mode 0, then mode 1, sends one 0x55/0xF9 query per entry
 * through sendCommand, and accepts only 13-byte replies whose checksum matches. After the loop it
 * always switches to mode 2. It returns true only if every entry was read; if either mode change
 * fails, it returns false and never switches to mode 2.
 */
package com.example.scaler;

import com.example.data.St_PSData;
import com.example.data.St_Plu;
import com.example.util.FutureThreadPool;

import java.util.ArrayList;
import java.util.concurrent.Callable;

//==============================================================================================================//
class PluPriceTask implements Callable <Boolean>
{
    private final ArrayList		m_pluList;
    final AclasScaler scaler;

    public PluPriceTask(AclasScaler scaler, ArrayList pluList)
    {
    	this.scaler = scaler;
        m_pluList = pluList;
    }
    
    @Override
    public Boolean call() throws Exception
    {
    	if (AclasScaler.changeMode(scaler, 0, null))
        {
	    	if (AclasScaler.changeMode(scaler, 1, null))
	        {
	    		// Cleared by any failed entry, but the loop keeps going, so later entries are
	    		// still priced.
	    		boolean allRead = true;
	    		for (int i=0; i < m_pluList.size(); i++)
	            {
	            	St_Plu p = (St_Plu) m_pluList.get(i);
	            	byte [] data = AclasScaler.buildCommand(scaler, (byte) 0x55, (byte) 0xF9, p.m_iIndex, 0);
	            	// A command that cannot be built stops the loop, but mode 2 is still set
	            	// below.
	            	if (data == null)
	            	{
	            		allRead = false;
	            		break;
	            	}
	            	data = AclasScaler.sendCommand(scaler, 4, data);
	            	if (data != null && data.length == 13)
	            	{
	                	// only accept replies with a valid checksum
	                	if (AclasScaler.checksum(scaler, data, 1, 9) == data [10])
	                	{
	                        // The price is the 4 bytes starting at offset 6 of the reply.
	                        p.m_iPrice = AclasScaler.bytesToInt(scaler, data, 6, 4);
	                        AclasScaler.log(scaler, St_PSData.decode("") + p.m_iIndex + FutureThreadPool.decode("") + p.m_iPrice);
	                    }
	                	else allRead = false;
	                }
	            	else allRead = false;
	            }
                AclasScaler.changeMode(scaler, 2, null);
				return allRead;
	        }
        }
	    return false;
    }
}
