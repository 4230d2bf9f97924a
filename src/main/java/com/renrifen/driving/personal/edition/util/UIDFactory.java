/*
 * Each instance holds one random UUID string, fixed at construction.
 */
package com.renrifen.driving.personal.edition.util;

import java.util.UUID;

public class UIDFactory {
	
	public String mUid;
	
	public UIDFactory()
	{
		mUid = UUID.randomUUID().toString();
	}
	
	public String getUID()
	{
		return mUid;
	}

}
