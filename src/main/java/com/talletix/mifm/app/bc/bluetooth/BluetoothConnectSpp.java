/*
 * Connects to a classic Bluetooth device over an RFCOMM socket for the SPP_UUID service record,
 * retrying on a background thread until the connect succeeds or is cancelled. A connected socket
 * is handed to ConnectedThread, which feeds incoming bytes to the protocol parser and owns a
 * looper thread that writes queued commands at least 300 ms apart. A read failure calls
 * connectionLost, which tears down both threads and starts a new connect while a link is still
 * wanted and the adapter is on. Firmware updates reuse the BLE connection's file and CRC helpers
 * and stream the file in 512-byte writes, holding the output stream's lock so commands cannot be
 * interleaved with it.
 */
package com.talletix.mifm.app.bc.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talletix.mifm.app.bc.DataManager;
import com.talletix.mifm.lib.base.bluetooth.Constant;
import com.talletix.mifm.lib.common_util.LogUtil;
import com.talletix.mifm.lib.common_util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

class BluetoothConnectSpp implements BluetoothConnect {
    private static final String TAG = "车充spp";

    private final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Kept on the outer object, so the 300 ms spacing carries over from one connection's writer
     * thread to the next.
     */
    private long lastCommTime = -1;
    private static final int SEND_COMMAND_DIS_TIME = 300;

    private static final int MSG_SEND_COMMAND = -1;
    private static final String MSG_SEND_COMMAND_KEY = "msg_send_command_key";

    private ConnectThread mConnectThread = null;
    private ConnectedThread mConnectedThread = null;

    private int device_type = -1;

    private BluetoothDevice mMiFM = null;
    private BluetoothProtocol mProtocol = null;

    /**
     * Starts true; cleared by disconnect, or by connectionLost when the adapter is off, after
     * which sendCommand does nothing.
     */
    private boolean isConnected = true;
    /**
     * Set once a ConnectedThread has obtained both socket streams and cleared when the link is
     * lost or closed.
     */
    private boolean isSPPConnected = false;

    /**
     * Length of the file in the current transfer, set before its thread starts.
     */
    private long totalLen;
    /**
     * Firmware file being sent, and the size of one write of it.
     */
    private byte[] otaData = null;
    /**
     * A 2000-byte file goes out as 512, 512, 512 and 464 bytes, reporting 25, 51, 76 and 100
     * percent.
     */
    private static final int OTA_PACKET_SIZE = 512;

    @Override
    public void connect(BluetoothDevice miFM, BluetoothProtocol mProtocol) {
        isConnected = true;
        mMiFM = miFM;
        this.mProtocol = mProtocol;

        connect();
    }

    private void connect() {
        //3.启动客户端线程
        mConnectThread = new ConnectThread();
        mConnectThread.start();
    }

    /**
     * Called from ConnectThread once its socket connects; the ConnectedThread constructor also
     * sets the connection state and starts the writer thread.
     */
    private synchronized void connected(BluetoothSocket socket) {
        //4.启动管理连接的线程
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();
    }

    /**
     * The lost state is reported to the manager before anything else, whether or not a link is
     * still wanted.
     */
    private void connectionLost() {
        LogUtil.e(TAG, "SPP_State : CONNECT_LOST");

        isSPPConnected = false;
        device_type = -1;
        PluginBluetoothManager.instance.disConnect();

        // After disconnect has run, only the state reset above applies and no reconnect is
        // attempted.
        if (!isConnected) {
            return;
        }

        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }

        // Reconnects only while the adapter is on; otherwise the link is marked as no longer
        // wanted.
        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            connect();
        } else {
            isConnected = false;
        }
    }

    /**
     * path is the firmware file. A start command is sent first when the protocol has
     * one, and the file follows when the device accepts it; otherwise the file goes at once.
     */
    @Override
    public void startOTA(int type, byte[] data, String path) {
        // Unlike the BLE version, an empty start command counts as none and the file goes at once.
        otaData = BluetoothConnectBle.readFile(path);
        if (otaData == null) {
            PluginBluetoothManager.instance.onOTAFailed();
        } else if (data != null && data.length > 0) {
            sendCommand(data);
        } else {
            startOTAUpdate();
        }
    }

    /**
     * Writes the file to the socket on its own thread, reporting the percent sent.
     */
    @Override
    public void startOTAUpdate() {
        final byte[] file = otaData;
        // Returns without reporting anything when there is no file or no connected socket.
        final ConnectedThread connectedThread = mConnectedThread;
        if (file == null || connectedThread == null) {
            return;
        }
        totalLen = file.length;
        new Thread(() -> {
            try {
                // Holding the output stream's monitor for the whole file makes the writer thread's
                // command writes, which lock the same stream, wait until the transfer ends.
                synchronized (connectedThread.mOutStream) {
                    for (int sent = 0; sent < totalLen; ) {
                        int len = (int) Math.min(OTA_PACKET_SIZE, totalLen - sent);
                        connectedThread.mOutStream.write(file, sent, len);
                        sent += len;
                        // Progress is reported after every packet, even when the whole percent has
                        // not changed.
                        PluginBluetoothManager.instance.onOTAProgress((int) (sent * 100 / totalLen));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A write error ends the transfer at the failed packet and reports failure.
                PluginBluetoothManager.instance.onOTAFailed();
            }
        }).start();
    }

    /**
     * CRC of the file being sent, null before startOTA.
     */
    @Override
    public byte[] getCRC() {
        return otaData == null ? null : BluetoothConnectBle.crc16(otaData);
    }

    @Override
    public void disconnect() {
        // Clearing isConnected first means a read failure caused by closing the socket leaves
        // connectionLost with nothing to reconnect; clearing mMiFM stops any new socket from being
        // made.
        isConnected = false;
        isSPPConnected = false;
        device_type = -1;
        PluginBluetoothManager.instance.disConnect();

        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }

        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        mMiFM = null;
    }

    @Override
    public void sendCommand(byte[] command) {
        LogUtil.v(TAG, "sendCommand");

        try {
            ConnectedThread connectedThread;
            // The connected flag and current thread are read together under the lock, then the
            // write is queued outside it.
            synchronized (this) {
                if (!isConnected) {
                    return;
                }
                connectedThread = mConnectedThread;
            }

            if (connectedThread != null) {
                connectedThread.write(command);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean getConnectState() {
        return isSPPConnected;
    }

    @Override
    public int getBluetoothDeviceType() {
        return device_type;
    }

    /**
     * The socket is created in the constructor on the caller's thread; if there is no device or
     * creation fails, run returns without connecting.
     */
    private class ConnectThread extends Thread {
        private BluetoothSocket mSocket = null;

        /**
         * Cleared either after a successful connect or by cancel.
         */
        private boolean isContinue = true;//是否需要进行reconnect

        ConnectThread() {
            if (mMiFM != null) {
                try {
                    mSocket = mMiFM.createRfcommSocketToServiceRecord(SPP_UUID);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void run() {
            if (mSocket == null) {
                return;
            }

            // num counts attempts; after the fifth failure in a row a fresh socket is made and the
            // count restarts.
            int num = 0;
            while (isContinue) {
                boolean success = true;

                ++num;
                try {
                    mSocket.connect();
                } catch (IOException connectException) {
                    // 连接不成功，需要关闭掉该socket
                    try {
                        if (mSocket != null) {
                            mSocket.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    success = false;

                    // 多次失败后重新创建socket，并重新计数
                    if (num > 4) {
                        mSocket = null;
                        if (mMiFM != null) {
                            try {
                                mSocket = mMiFM.createRfcommSocketToServiceRecord(SPP_UUID);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            num = 0;
                        } else {
                            return;
                        }
                    }
                } catch (NullPointerException e) {
                    try {
                        if (mSocket != null) {
                            mSocket.close();
                        }
                    } catch (IOException e0) {
                        e0.printStackTrace();
                    }

                    success = false;

                    mSocket = null;
                    if (mMiFM != null) {
                        try {
                            mSocket = mMiFM.createRfcommSocketToServiceRecord(SPP_UUID);
                        } catch (IOException e0) {
                            e0.printStackTrace();
                        }
                    } else {
                        return;
                    }
                }

                // A successful connect ends the loop and hands the socket to the reader thread.
                if (success) {
                    isContinue = false;
                    connected(mSocket);
                }
            }
        }

        /**
         * Closing the socket makes a blocking connect on the run thread fail, and the cleared flag
         * stops the retry loop.
         */
        void cancel() {
            isContinue = false;
            if (mSocket != null) {
                try {
                    mSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mSocket = null;
            }
        }
    }

    /**
     * All setup runs in the constructor, on the ConnectThread that made the connection.
     */
    private class ConnectedThread extends Thread {
        private BluetoothSocket mSocket;
        private InputStream mInStream = null;
        private OutputStream mOutStream = null;

        private boolean mIsContinue = true;

        private LooperThread mWriteThread = null;
        private Handler mCommHandler = null;
        private boolean mNotifyConnected = false;

        ConnectedThread(BluetoothSocket socket) {
            mSocket = socket;

            if (mSocket != null) {
                try {
                    //获取socket连接中输入流和输出流
                    mInStream = mSocket.getInputStream();
                    mOutStream = mSocket.getOutputStream();

                    // The device is treated as DEVICE_BC unless its non-empty name passes
                    // isLUName, in which case it is DEVICE_BU.
                    isSPPConnected = true;

                    if (mMiFM != null) {
                        device_type = Constant.DEVICE_BC;
                        if(!StringUtil.isEmpty(mMiFM.getName()) && DataManager.getInstance().isLUName(mMiFM.getName())){
                            device_type = Constant.DEVICE_BU;
                        }

                        // onBTConnected is held back until the writer handler exists, so listeners
                        // are told only once commands can be queued.
                        mNotifyConnected = true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The writer thread is started even when the streams could not be obtained; its
                // writes are then skipped because mOutStream is null.
                mWriteThread = new LooperThread() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        looper = Looper.myLooper();

                        mCommHandler = new Handler(looper) {

                            @Override
                            public void handleMessage(Message msg) {
                                //接收子线程消息
                                if (msg.what == MSG_SEND_COMMAND) {

                                    // Waits in 100 ms steps until 300 ms have passed since the
                                    // last write; two commands queued together go out at least 300
                                    // ms apart.
                                    while (System.currentTimeMillis() - lastCommTime < SEND_COMMAND_DIS_TIME) {
                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    Bundle bundle = msg.getData();
                                    byte[] command = bundle.getByteArray(MSG_SEND_COMMAND_KEY);

                                    LogUtil.v(TAG, "write_comm");

                                    try {
                                        //向蓝牙设备写数据
                                        if (mOutStream != null) {
                                            // The same monitor is held by startOTAUpdate, so a
                                            // command never lands in the middle of a firmware
                                            // transfer.
                                            synchronized (mOutStream) {
                                                // A null command is written as an empty array.
                                                mOutStream.write(command == null ? new byte[0] : command);
                                            }
                                            lastCommTime = System.currentTimeMillis();
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        };
                        if (mNotifyConnected) {
                            PluginBluetoothManager.instance.onBTConnected();
                        }
                        Looper.loop();
                    }
                };
                mWriteThread.start();
            }
        }

        //不断地读取数据流，处理信息
        @Override
        public void run() {
            // Each read of up to 1024 bytes goes to the parser with the count actually read.
            while (mIsContinue) {
                InputStream inStream = mInStream;
                if (inStream == null) {
                    continue;
                }

                try {
                    byte[] buffer = new byte[1024];
                    int bytes;

                    if ((bytes = inStream.read(buffer)) > 0) {
                        mProtocol.parseData(buffer, bytes);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    connectionLost();
                    break;
                }
            }
        }

        /**
         * The command is dropped when the writer handler does not exist yet or has been cleared by
         * cancel.
         */
        void write(byte[] command) {
            Bundle bundle = new Bundle();
            bundle.putByteArray(MSG_SEND_COMMAND_KEY, command);

            Message message = Message.obtain();
            message.what = MSG_SEND_COMMAND;
            message.setData(bundle);

            if (mCommHandler != null) {
                mCommHandler.sendMessage(message);
            }
        }

        /**
         * Closing the input stream and socket unblocks the read in run before the writer looper is
         * quit.
         */
        void cancel() {
            mIsContinue = false;
            if (mInStream != null) {
                try {
                    mInStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mInStream = null;
            }

            if (mSocket != null) {
                try {
                    mSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mSocket = null;
            }

            if (mWriteThread != null) {
                try {
                    mWriteThread.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mWriteThread = null;
            }

            mCommHandler = null;
        }

        /**
         * quitSafely lets messages that are already due finish and drops later ones, and the main
         * looper is never quit.
         */
        private static abstract class LooperThread extends Thread {
            /** The writer thread's own looper, prepared in run */
            volatile Looper looper;

            private void cancel() {
                if (looper != null && looper != Looper.getMainLooper()) {
                    looper.quitSafely();
                }
            }
        }
    }

}
