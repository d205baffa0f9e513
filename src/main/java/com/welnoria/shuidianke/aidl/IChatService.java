/*
 * Defines the Binder interface a client uses to ask the chat service to send a message or set up
 * its socket. Stub is the service side: it checks the interface token on each incoming
 * transaction, reads the arguments and calls the service's own sendMessage or initSocket. Proxy is
 * the client side: it writes the same token and arguments into a Parcel and blocks on transact for
 * the reply. asInterface hands back the local Stub when the binder is in the same process, and a
 * Proxy otherwise. Both sides must agree on DESCRIPTOR and the transaction codes.
 */
package com.welnoria.shuidianke.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 自定义的一个服务接口,用于Client端发送消息
 * 如果Activity通过Binder访问Service，它可以使用AIDL来提供接口
 * 去和Service通信
 * 服务端和客户端是分开的进程，因此服务端要监听跨进程的访问，
 * 必须使用IPC（进程间通信）来侦听所有传入请求。如果你的服务
 * 允许跨进程访问，那么你的API只能通过Android接口定义语言（
 * AIDL）来实现。我们通过aidl语言，创建一个服务
 */

public interface IChatService extends IInterface {
    public abstract class Stub extends Binder implements IChatService {
        /**
         * Written as the interface token by Proxy and checked by enforceInterface in onTransact,
         * so changing it breaks every call.
         */
        private static final String DESCRIPTOR = "com.welnoria.shuidianke.aidl.IChatService";
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION; client and service must use the same
         * numbering.
         */
        static final int TRANSACTION_sendMessage = Binder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_initSocket = Binder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface can find it in the
            // same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IChatService asInterface(IBinder obj) {
            if (obj == null)
                return null;
            // Succeeds only when the binder is local, which lets calls skip parceling altogether.
            IInterface v = obj.queryLocalInterface(DESCRIPTOR);
            if (v != null && v instanceof IChatService)
                return (IChatService) v;
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }


        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with this interface's name.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_sendMessage:
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    boolean _result = this.sendMessage(_arg0);
                    reply.writeNoException();
                    // The boolean result travels as 1 or 0, and Proxy turns it back with 0 !=
                    // readInt.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                case TRANSACTION_initSocket:
                    data.enforceInterface(DESCRIPTOR);
                    this.initSocket();
                    reply.writeNoException();
                    return true;
            }
            // Codes not handled here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IChatService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            // Declare the interface methods that could be called by code running
            // in another process
            // 申明一个方法用来向服务端发送消息
            public boolean sendMessage(String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                // The finally block returns both parcels to the pool even when transact or
                // readException throws.
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(msg);
                    mRemote.transact(Stub.TRANSACTION_sendMessage, data, reply, 0);
                    // Rethrows on the client any exception the service side wrote into the reply,
                    // before the result is read.
                    reply.readException();
                    _result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            public void initSocket() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a two-way call, so the client waits for initSocket to
                    // finish on the service side.
                    mRemote.transact(Stub.TRANSACTION_initSocket, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

    }

    // 向服务端发送消息的方法
    public boolean sendMessage(String msg) throws RemoteException;

    public void initSocket() throws RemoteException;
}
