package midsdk.device.emulator;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the channel's emulator-check service interface, written the way AIDL generates
 * one: a local Stub, and a Proxy when the service runs in another process.
 */
public interface EmulatorChecker extends IInterface {

    boolean isEmulator() throws RemoteException;

    abstract class Stub extends Binder implements EmulatorChecker {
        private static final String DESCRIPTOR = "midsdk.device.emulator.EmulatorChecker";
        static final int TRANSACTION_isEmulator = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static EmulatorChecker asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof EmulatorChecker) {
                return (EmulatorChecker) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_isEmulator) {
                data.enforceInterface(DESCRIPTOR);
                boolean result = isEmulator();
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Unlike an AIDL-generated Proxy, this one declares no getInterfaceDescriptor() method, so
         * code that calls that method on the proxy will not compile against this stub.
         */
        private static class Proxy implements EmulatorChecker {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isEmulator() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isEmulator, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
