package com.miot.api;

import android.content.Context;

import com.miot.api.bluetooth.BluetoothManager;
import com.miot.common.config.AppConfiguration;
import com.miot.common.exception.MiotException;
import com.miot.common.people.People;

/**
 * Stand-in for the MIOT SDK's MiotManager: the SDK's entry. initialize(context) makes the BLE
 * manager (which works through Android's own Bluetooth API) and the people manager; before it
 * both are null. open() starts the service once an app configuration is set; close() ends every
 * BLE link.
 */
public class MiotManager {

    private static final MiotManager INSTANCE = new MiotManager();

    private volatile BluetoothManager bluetoothManager;
    private volatile PeopleManager peopleManager;
    private AppConfiguration appConfig;
    private boolean opened = false;

    public static MiotManager getInstance() {
        return INSTANCE;
    }

    public static BluetoothManager getBluetoothManager() {
        return INSTANCE.bluetoothManager;
    }

    public static PeopleManager getPeopleManager() {
        return INSTANCE.peopleManager;
    }

    public synchronized void initialize(Context context) {
        if (bluetoothManager == null) {
            bluetoothManager = new BluetoothManager(context);
            peopleManager = new PeopleManager();
        }
    }

    public synchronized void setAppConfig(AppConfiguration appConfig) {
        this.appConfig = appConfig;
    }

    /**
     * @return 0 when the service is open, -1 when initialize or setAppConfig has not run
     */
    public synchronized int open() {
        if (bluetoothManager == null || appConfig == null) {
            return -1;
        }
        opened = true;
        return 0;
    }

    /**
     * Closes every BLE link and the service.
     *
     * @return 0
     */
    public synchronized int close() {
        if (bluetoothManager != null) {
            bluetoothManager.closeAll();
        }
        opened = false;
        return 0;
    }

    /**
     * Keeps the signed-in user.
     */
    public static class PeopleManager {
        private People people;

        public synchronized void savePeople(People people) throws MiotException {
            if (people == null) {
                throw new MiotException("people is null");
            }
            this.people = people;
        }
    }
}
