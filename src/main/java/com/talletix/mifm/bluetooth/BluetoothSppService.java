/*
 * Keeps a Bluetooth connection to one device by running a connect thread and, once a socket
 * exists, a connected thread. The flags active and connected are shared with those package-level
 * threads. connect must run first, because it creates the MessageRouter that reset and disconnect
 * both close. Outgoing bytes are queued to a Handler instead of being written by the caller.
 */
package com.talletix.mifm.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.talletix.mifm.callback.ConnectionCallback;

import java.util.UUID;

public class BluetoothSppService extends BluetoothTransport {
	static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private ConnectThread connectThread = null;
	ConnectedThread connectedThread = null;
	BluetoothDevice device = null;
	MessageRouter router = null;
	boolean active = true;
	boolean connected = false;
	long lastAttemptTime = -1L;

	private Handler handler = new IncomingHandler(this);

	private void startConnectedThread(BluetoothSocket socket) {
		connectedThread = new ConnectedThread(this, socket);
		connectedThread.start();
	}

	/**
	 * Closes the router and marks the link down. If the service is still active, it cancels both
	 * threads and starts a new connect attempt. If the adapter is off, it clears active instead,
	 * so no further retries begin.
	 */
	final void reset() {
		connected = false;
		router.close();
		if (active) {
			if (connectedThread != null) {
				connectedThread.cancel();
				connectedThread = null;
			}
			if (connectThread != null) {
				connectThread.cancel();
				connectThread = null;
			}
			if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
				startConnectThread();
			} else {
				active = false;
			}
		}
	}

	void startConnectThread() {
		connectThread = new ConnectThread(this);
		connectThread.start();
	}

	@Override
	public void connect(BluetoothDevice device, ConnectionCallback callback) {
		active = true;
		this.device = device;
		router = new MessageRouter(callback);
		startConnectThread();
	}

	@Override
	public void send(byte[] bytes) {
		/*
		 * Create a Bundle and store the bytes to be sent in it.
		 */
		Bundle bundle = new Bundle();
		// The bytes travel inside a Bundle under this key with what set to -1. The handler reads
		// them from there.
		bundle.putByteArray("msg_send_command_key", bytes);

		Message message = Message.obtain();
		message.what = -1;
		message.setData(bundle);
		handler.sendMessage(message);
	}

	@Override
	public void disconnect() {
		// Clearing active first means a reset racing with this call will not start a new connect
		// attempt.
		active = false;
		connected = false;
		router.close();
		if (connectedThread != null) {
			connectedThread.cancel();
			connectedThread = null;
		}
		if (connectThread != null) {
			connectThread.cancel();
			connectThread = null;
		}
		device = null;
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means a bind request gets no interface from this service.
		return null;
	}
}
