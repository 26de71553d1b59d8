/*
 * Holds two lazily created, process-wide singletons: the IFoxMsdk instance and an IFoxPlatform
 * exposed as PlatformCore. Each getter uses double-checked locking on its own lock object. The
 * volatile fields let other threads see only a fully built object.
 */
package com.torvato.sdk.m;

import com.torvato.sdk.msdk.controller.MsdkCore;
import com.torvato.sdk.msdk.controller.PlatformCore;
import com.torvato.sdk.m.platform.IFoxPlatform;

public class IFoxMsdk extends MsdkCore {
	public static volatile IFoxMsdk instance;
	public static volatile PlatformCore platform;
	protected static byte[] instanceLock = new byte[0];
	protected static byte[] platformLock = new byte[0];
	protected static byte[] extraLock = new byte[0];

	public static IFoxMsdk getInstance() {
		if (instance == null) {
			synchronized (instanceLock) {
				if (instance == null) {
					instance = new IFoxMsdk();
				}
			}
		}
		return instance;
	}

	public static PlatformCore getPlatform() {
		if (platform == null) {
			synchronized (platformLock) {
				if(platform==null)
					platform = new IFoxPlatform();
			}
		}
		return platform;
	}
}
