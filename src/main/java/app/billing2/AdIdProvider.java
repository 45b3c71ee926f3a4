/*
 * Reads the device advertising ID and limit-ad-tracking flag by binding to a Play services
 * identifier service and calling it through raw Binder transactions. getAdvertisingIdInfo binds
 * with an AdServiceConnection and blocks in awaitBinder until the connection callback hands over
 * the IBinder. It wraps that binder in AdIdServiceProxy for two calls and packs the answers into
 * AdIdInfo, unbinding in a finally block, so each call binds and releases its own connection.
 */
package app.billing2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public class AdIdProvider {

    public static AdIdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // Refused on the main thread because awaitBinder blocks until onServiceConnected runs, and
        // that callback is delivered on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper())
            throw new IllegalStateException("Cannot be called from the main thread");
        PackageManager pm = context.getPackageManager();
        // getPackageInfo throws NameNotFoundException when this package is absent, ending the call
        // before any binding; its return value is not used.
        pm.getPackageInfo("com.android.vending", 0);
        AdServiceConnection connection = new AdServiceConnection();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        // A false return means nothing was bound, so the IOException is thrown before the try
        // whose finally unbinds.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Google Play connection failed");
        }
        try {
            AdIdServiceProxy binder = new AdIdServiceProxy(connection.awaitBinder());
            // getId is sent before isLimitAdTrackingEnabled; a RemoteException from either
            // propagates after the unbind.
            return new AdIdInfo(binder.getId(), binder.isLimitAdTrackingEnabled(true));
        } finally {
            context.unbindService(connection);
        }
    }

    public static final class AdIdServiceProxy implements IInterface {
        public IBinder remote;

        public AdIdServiceProxy(IBinder remote) {
            this.remote = remote;
        }

        /**
         * Writes the interface token and the hint as 1 or 0, sends transaction code 2, rethrows
         * any exception the remote side wrote, and treats any nonzero reply int as true.
         */
        public boolean isLimitAdTrackingEnabled(boolean defaultHint) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                data.writeInt(defaultHint ? 1 : 0);
                this.remote.transact(2, data, reply, 0);
                reply.readException();
                return 0 != reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }


        public IBinder asBinder() {
            return this.remote;
        }

        /**
         * Same Parcel pattern as isLimitAdTrackingEnabled, with transaction code 1 and no
         * argument; the reply carries the ID as a string.
         */
        public String getId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                this.remote.transact(1, data, reply, 0);
                reply.readException();
                return reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }

    public static final class AdServiceConnection implements ServiceConnection {
        /**
         * Capacity 1, since it only carries the single binder from onServiceConnected to
         * awaitBinder.
         */
        public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);
        public boolean binderTaken = false;

        public AdServiceConnection() {
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                this.binderQueue.put(service);
            } catch (InterruptedException ignored) {
            }
        }

        public void onServiceDisconnected(ComponentName name) {
        }

        /**
         * Single use: a second call throws IllegalStateException, and the first blocks in take()
         * until a binder has been put.
         */
        public IBinder awaitBinder() throws InterruptedException {
            if (this.binderTaken) {
                throw new IllegalStateException();
            }
            this.binderTaken = true;
            return this.binderQueue.take();
        }
    }

    public static final class AdIdInfo {
        public final String adId;
        public final boolean limitAdTracking;

        public AdIdInfo(String adId, boolean limitAdTracking) {
            this.adId = adId;
            this.limitAdTracking = limitAdTracking;
        }
        public String getAdId() {return adId;}

    }
}
