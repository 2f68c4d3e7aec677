/*
 * Reads the device advertising id from Google Play services over raw Binder calls. fetchGaid binds
 * to the identifier service, waits in AdIdServiceConnection for the binder, asks AdIdServiceProxy
 * for the id and the limit-tracking flag, unbinds, and caches the result as a formatted string.
 * When the Play Store is not installed, binding fails or a call throws, the previously cached
 * value is returned, which is null before any success.
 */
package com.rentanix.adlib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.rentanix.adlib.util.AdLogger;

import java.util.concurrent.LinkedBlockingQueue;

public class GoogleAdIdProvider {
	private String gaid;
	private static GoogleAdIdProvider instance = null;
	
	public static GoogleAdIdProvider getInstance(){
		if(instance == null)instance = new GoogleAdIdProvider();
		return instance;
	}

	public String fetchGaid(Context context){
		try {
			// getPackageInfo throws when the Play Store package is absent; that case returns the
			// cached value without binding.
			context.getPackageManager().getPackageInfo("com.android.vending", 0);
		} catch (Exception e) {
			e.printStackTrace();
			return gaid;
		}
		AdIdInfo adInfo = null;
		AdIdServiceConnection connection = new AdIdServiceConnection();
		Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
		intent.setPackage("com.google.android.gms");
		if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			try {
				// takeBinder blocks until onServiceConnected delivers the binder; that callback
				// runs on the main thread, so calling this from the main thread would wait
				// forever.
				AdIdServiceProxy service = new AdIdServiceProxy(connection.takeBinder());
				adInfo = new AdIdInfo(service.getAdvertisingId(), service.isAdTrackingLimited(true));
			}
			catch(Exception e){
				e.printStackTrace();
				return gaid;
			}
			finally {
				if(context != null){
					try {
						context.unbindService(connection);
					} catch (Exception e) {
					}
				}
			}
		}
		
		if(adInfo != null){
			String adid = adInfo.getGaid();
			boolean limit = adInfo.isLimitAdTracking();
			// Stored as "GAID:" + id + "@" + "y" or "n", e.g. "GAID:abc@n" when tracking is not
			// limited.
			gaid = "GAID:"+adid+"@"+(limit ? "y":"n");
			AdLogger.getInstance().debug(null, gaid);
		}
		return gaid;
	}
	
	public static final class AdIdInfo {
		private final String gaid;
		private final boolean limitAdTracking;
		 
		AdIdInfo(String gaid, boolean limitAdTracking) {
			this.gaid = gaid;
			this.limitAdTracking = limitAdTracking;
		}
		 
		public String getGaid() {
			return this.gaid;
		}
		 
		public boolean isLimitAdTracking() {
			return this.limitAdTracking;
		}
	}

	static final class AdIdServiceConnection implements ServiceConnection {
		boolean binderTaken = false;
		/**
		 * Capacity 1 holds the single binder between the callback and takeBinder; put waits if a
		 * second binder arrives before the first is taken.
		 */
		private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(1);

		private AdIdServiceConnection() {
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				binderQueue.put(service);
			} catch (InterruptedException e) {
			}
		}
			
		@Override
		public void onServiceDisconnected(ComponentName name) { }
		 
		/* Blocks until the service binder arrives; may only be called once. */
		public IBinder takeBinder() throws InterruptedException {
			if (this.binderTaken) {
				throw new IllegalStateException();
			}
		 
			this.binderTaken = true;
			return this.binderQueue.take();
		}
	}
			

	static final class AdIdServiceProxy implements IInterface {
		private IBinder binder;
		 
		public AdIdServiceProxy(IBinder binder) {
			this.binder = binder;
		}
		 
		@Override
		public IBinder asBinder() {
			return this.binder;
		}
		 
		public String getAdvertisingId() throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			String id;
			try {
				// Each call writes the interface token and transacts; readException rethrows any
				// exception the service reported before the result is read, and both parcels are
				// recycled in finally.
				data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
				this.binder.transact(1, data, reply, 0);
				reply.readException();
				id = reply.readString();
			} finally {
				reply.recycle();
				data.recycle();
			}
			return id;
		}
		 
		public boolean isAdTrackingLimited(boolean value) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			boolean limitAdTracking;
			try {
				data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
				// The boolean goes over as int 1 or 0, and any non-zero reply int reads back as
				// true.
				data.writeInt(value ? 1 : 0);
				this.binder.transact(2, data, reply, 0);
				reply.readException();
				limitAdTracking = 0 != reply.readInt();
			} finally {
				reply.recycle();
				data.recycle();
			}
			return limitAdTracking;
		}
	}
}
