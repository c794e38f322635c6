/*
 * Binder interface with three calls, startActivity, onPayEnd and isPaying, written in the shape of
 * an AIDL stub. Stub is the receiving side and is extended with the three methods; its onTransact
 * unpacks each incoming Parcel and calls them. asInterface gives callers either the local object,
 * when the binder lives in the same process, or a Proxy that packs the arguments into a Parcel and
 * sends them with transact. Both sides must write and read fields in the same order, under the
 * same descriptor and transaction codes.
 */
package cn.m4399.operate;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteServiceCallback extends IInterface {
    void startActivity(String packageName, String className, int iCallingPid, Bundle bundle)
            throws RemoteException;

    void onPayEnd(boolean result, final String memo) throws RemoteException;

    boolean isPaying() throws RemoteException;

    abstract class Stub extends Binder implements RemoteServiceCallback {
        /**
         * Interface token written by every Proxy call and checked by enforceInterface on the
         * receiving side.
         */
        private static final String DESCRIPTOR = "com.alipay.android.app.IRemoteServiceCallback";

        /**
         * Codes count up from FIRST_CALL_TRANSACTION, and both ends must use the same numbering.
         */
        static final int TRANSACTION_startActivity = IBinder.FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_onPayEnd = IBinder.FIRST_CALL_TRANSACTION + 1;

        static final int TRANSACTION_isPaying = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface finds it when
            // caller and receiver share a process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder.
         */
        public static RemoteServiceCallback asInterface(IBinder obj) {
            RemoteServiceCallback result = null;
            if (obj != null) {
                IInterface localInterface = obj.queryLocalInterface(DESCRIPTOR);
                if (localInterface != null && localInterface instanceof RemoteServiceCallback)
                    result = (RemoteServiceCallback) localInterface;
                else
                    result = new Stub.Proxy(obj);
            }

            return result;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the standard descriptor query without checking a token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_startActivity:
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    String className = data.readString();
                    int callingPid = data.readInt();
                    Bundle bundle;
                    // An int flag comes before the Bundle: non-zero means a Bundle follows and
                    // zero stands for null, matching Proxy.startActivity.
                    if (data.readInt() != 0)
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    else
                        bundle = null;

                    startActivity(packageName, className, callingPid, bundle);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onPayEnd:
                    data.enforceInterface(DESCRIPTOR);
                    // The boolean travels as an int, non-zero meaning true, followed by the memo
                    // string.
                    onPayEnd(data.readInt() != 0, data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isPaying:
                    data.enforceInterface(DESCRIPTOR);
                    boolean paying = isPaying();
                    reply.writeNoException();
                    // The reply holds the exception status first and then the result int, which
                    // Proxy.isPaying reads in the same order.
                    reply.writeInt((paying ? 1 : 0));
                    return true;
                default:
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static final class Proxy implements RemoteServiceCallback {
            /**
             * Remote binder that every call is sent through.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final void startActivity(String packageName, String className, int iCallingPid, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(getDescriptor());
                    data.writeString(packageName);
                    data.writeString(className);
                    data.writeInt(iCallingPid);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // Flags 0 makes a blocking call that waits for the reply, and readException
                    // then rethrows any exception the receiver reported.
                    remote.transact(TRANSACTION_startActivity, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels come from the shared pool and are returned in finally, even
                    // when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final boolean isPaying() throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(getDescriptor());

                    remote.transact(TRANSACTION_isPaying, data, reply, 0);
                    reply.readException();
                    if (0 != reply.readInt()) {
                        result = true;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public final void onPayEnd(boolean result, final String memo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(getDescriptor());

                    data.writeInt((result ? 1 : 0));
                    data.writeString(memo);

                    remote.transact(TRANSACTION_onPayEnd, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();

                }
            }

            private static String getDescriptor() {
                return DESCRIPTOR;
            }
        }

    }
}
