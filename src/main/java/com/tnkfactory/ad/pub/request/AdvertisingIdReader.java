package com.tnkfactory.ad.pub.request;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id from Google Play services' identifier service, as
 * com.rentanix.adlib.GoogleAdIdProvider.fetchGaid does. Without Play services the id is null.
 */
final class AdvertisingIdReader {
    private static final String SERVICE = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    static AdvertisingIdInfo read(Context context) throws Exception {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
        } catch (PackageManager.NameNotFoundException e) {
            return new AdvertisingIdInfo(null, false);
        }
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            return new AdvertisingIdInfo(null, false);
        }
        try {
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                return new AdvertisingIdInfo(null, false);
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(SERVICE);
                binder.transact(1, data, reply, 0);
                reply.readException();
                String id = reply.readString();
                data.recycle();
                reply.recycle();
                data = Parcel.obtain();
                reply = Parcel.obtain();
                data.writeInterfaceToken(SERVICE);
                data.writeInt(1);
                binder.transact(2, data, reply, 0);
                reply.readException();
                return new AdvertisingIdInfo(id, reply.readInt() != 0);
            } finally {
                data.recycle();
                reply.recycle();
            }
        } finally {
            context.unbindService(connection);
        }
    }
}
