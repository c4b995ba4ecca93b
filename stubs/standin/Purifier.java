/*
 * Keeps a car air purifier's state in public volatile fields and serves it as BLE GATT
 * characteristics. refresh encodes every field into its characteristic through show, which
 * notifies the connected central through the Link only when the bytes changed and that
 * characteristic's notifications are on. A central's write reaches written, which updates the
 * state or steps one of the two firmware-update sequences and then calls refresh. SUOTA runs as
 * 0x13, then the patch length, then data blocks, then 0xFE, then 0xFD. The MCU update runs as
 * 0x60, then packets numbered from 1 in order. Update statuses go out through reply, which
 * notifies even when the bytes repeat.
 */
package standin;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the car air purifier Pro (product 653): a plain device that keeps its state (power,
 * gear and fan speed, switches, filter, PM and efficiency readings, firmware) and serves it as the
 * GATT server the plug-in talks to through the MIOT BLE SDK: service ffd0 with the
 * characteristics ffd1–ffdc in the layouts that PluginBluetoothManager reads and writes, and the
 * SUOTA service fef5 that XmBluetoothUpdate drives.
 * <p>
 * Its characteristics are the ones a central reads ({@link #services()}); a central's write to one
 * reaches the device through setValue, which the device takes in before the write is answered.
 * While a central is connected ({@link #connected}) the device notifies
 * each characteristic whose notifications it switched on: once when they are switched on (the
 * device reports its state) and whenever the value changes.
 * <p>
 * Reports (byte 0 0x4D 'M' where nothing else is said):
 * <ul>
 * <li>ffd1 switches: power, buzzer, pilot lamp, turbo, sleep at bytes 1–5 (1 on), sleep minutes
 * (2 bytes). Write: 0x42, 0x01, the switch's byte (1–5), value, for sleep the minutes.</li>
 * <li>ffd2 versions, read: "v_" Bluetooth version (7 characters) "_m" MCU version "_" hardware
 * type ('0' or '1').</li>
 * <li>ffd3 gear: byte 2 gear (0 auto, 1 silent, 2 favourite), fan speed (2 bytes), screen (0 lit,
 * 1 dark), mirror flip. Write: 0x42, 0x01 and the same bytes. Auto and silent set their own fan
 * speed.</li>
 * <li>ffd4 / ffd5: minutes worked now / in all, 3 bytes from byte 2.</li>
 * <li>ffd6 filter: remaining life (%) at byte 1, minutes used (3 bytes), then the minutes at
 * four fan speeds, highest first (3 bytes each).</li>
 * <li>ffd7 state: filter not readable, filter expired, voltage fault, temperature fault, fan fault
 * at bytes 1–5, voltage in tenths of a volt (2 bytes).</li>
 * <li>ffd8 PM: PM (2 bytes from byte 2), then the minutes in bad, middling and good air (3 bytes
 * each).</li>
 * <li>ffd9 filter: "RM", 5 bytes of its number, type, first use as BCD year (2 bytes), month, day.
 * Write 0x52, 0x01 and a first-use date sets it.</li>
 * <li>ffda: the device's address (6 bytes); ffdb: the PM readings of the last purifying run, 2
 * bytes each.</li>
 * <li>ffdc MCU update: see {@link #mcuOta}.</li>
 * </ul>
 * A firmware image (Bluetooth or MCU) begins with the version it carries (7 characters).
 */
public class Purifier {

    /**
     * The BLE side: what the device can do to the central connected to it.
     */
    public interface Link {
        void notify(BluetoothGattCharacteristic characteristic);

        /**
         * The device drops the connection.
         */
        void disconnect();
    }

    static final UUID SERVICE = uuid16(0xffd0);
    static final UUID SWITCH = uuid16(0xffd1);
    static final UUID VERSION = uuid16(0xffd2);
    static final UUID GEAR = uuid16(0xffd3);
    static final UUID WORK_TIME = uuid16(0xffd4);
    static final UUID TOTAL_TIME = uuid16(0xffd5);
    static final UUID FILTER_TIME = uuid16(0xffd6);
    static final UUID STATE = uuid16(0xffd7);
    static final UUID PM = uuid16(0xffd8);
    static final UUID FILTER_ID = uuid16(0xffd9);
    static final UUID MAC = uuid16(0xffda);
    static final UUID EFFICIENCY = uuid16(0xffdb);
    static final UUID MCU_OTA = uuid16(0xffdc);
    static final UUID OTA_SERVICE = uuid16(0xfef5);
    static final UUID OTA_STATUS = UUID.fromString("5f78df94-798c-46f5-990a-b3eb6a065c88");
    static final UUID OTA_MEM_DEV = UUID.fromString("8082caa8-41a6-4021-91c6-56f9b954cc34");
    static final UUID OTA_GPIO_MAP = UUID.fromString("724249f0-5ec3-4b5f-8804-42345af08651");
    static final UUID OTA_PATCH_LEN = UUID.fromString("9d84b9a3-000c-49d8-9183-855b673fda31");
    static final UUID OTA_PATCH_DATA = UUID.fromString("457871e8-d516-4ca1-9116-57d0b17b9cb2");
    private static final UUID CCCD = uuid16(0x2902);

    public final String mac;
    /**
     * 653 this purifier; 332 its forerunner, which advertises the same way.
     */
    public final int productId;
    public volatile boolean power = true;
    public volatile boolean buzzer = true;
    public volatile boolean pilotLamp = true;
    public volatile boolean turbo = false;
    public volatile int sleepMinutes = 0;
    public volatile int gear = 0;
    public volatile int speed = 3000;
    public volatile boolean screenDark = false;
    public volatile boolean mirrorFlip = false;
    public volatile int workMinutes = 150;
    public volatile int totalMinutes = 6000;
    public volatile int filterLife = 80;
    public volatile int filterMinutes = 3000;
    /**
     * Minutes the filter ran at the highest, high, middle and low fan speed.
     */
    public volatile int[] filterSpeeds = {300, 600, 900, 1200};
    public volatile boolean filterUnreadable, filterExpired, voltageFault, temperatureFault, fanFault;
    public volatile int decivolts = 126;
    public volatile int pm = 35;
    /**
     * Minutes the filter ran in bad, middling and good air.
     */
    public volatile int[] pmMinutes = {500, 1000, 1500};
    public volatile byte[] filterNumber = {0x00, 0x12, 0x34, 0x56, 0x78};
    public volatile int filterType = 2;
    /**
     * BCD year (2 bytes), month, day; zeros while the filter has not been used.
     */
    public volatile byte[] firstUse = new byte[4];
    /**
     * PM readings of the last purifying run.
     */
    public volatile int[] efficiency = {150, 130, 110, 90, 75, 60, 48, 40, 33, 28};
    public volatile String btVersion = "0.0.2.1";
    public volatile String mcuVersion = "0.0.1.8";
    public volatile char hardware = '1';

    private final Map<UUID, Characteristic> characteristics = new HashMap<>();
    private final List<BluetoothGattService> services = new ArrayList<>();
    private Link link;

    // SUOTA: the image being received and the block of it under way
    private final ByteArrayOutputStream image = new ByteArrayOutputStream();
    private final ByteArrayOutputStream block = new ByteArrayOutputStream();
    private int patchLength;
    private boolean imageGood;
    // MCU update: packets announced, their byte sum, and the image received
    private final ByteArrayOutputStream mcuImage = new ByteArrayOutputStream();
    private int mcuPackets = -1;
    private int mcuTaken;
    private int mcuSum;

    public Purifier(String mac, int productId) {
        this.mac = mac;
        this.productId = productId;
        BluetoothGattService main = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : new UUID[]{SWITCH, GEAR, WORK_TIME, TOTAL_TIME, FILTER_TIME, STATE, PM, FILTER_ID, EFFICIENCY, MCU_OTA}) {
            add(main, uuid, true);
        }
        add(main, VERSION, false);
        add(main, MAC, false);
        BluetoothGattService ota = new BluetoothGattService(OTA_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : new UUID[]{OTA_MEM_DEV, OTA_GPIO_MAP, OTA_PATCH_LEN, OTA_PATCH_DATA}) {
            add(ota, uuid, false);
        }
        add(ota, OTA_STATUS, true);
        services.add(main);
        services.add(ota);
        refresh();
    }

    public List<BluetoothGattService> services() {
        return services;
    }

    /**
     * What the device advertises: its name and the MIOT service data (UUID 0xFE95, frame control,
     * product id, frame counter), little-endian.
     */
    public byte[] advertisement() {
        return new byte[]{
                0x02, 0x01, 0x06,
                0x08, 0x16, (byte) 0x95, (byte) 0xFE, 0x30, 0x58, (byte) productId, (byte) (productId >> 8), 0x01,
                0x0C, 0x09, 'P', 'u', 'r', 'i', 'f', 'i', 'e', 'r', 'P', 'r', 'o'};
    }

    /**
     * A central connected (null: it went away); notifications are off until it switches them on.
     */
    public synchronized void connected(Link link) {
        this.link = link;
        for (Characteristic characteristic : characteristics.values()) {
            characteristic.notifying = false;
        }
    }

    /**
     * Sends every report whose value changed to the central; call after changing the state.
     */
    public synchronized void refresh() {
        show(SWITCH, bytes(0x4D, on(power), on(buzzer), on(pilotLamp), on(turbo), on(sleepMinutes > 0), sleepMinutes >> 8, sleepMinutes));
        show(VERSION, ("v_" + btVersion + "_m" + mcuVersion + "_" + hardware).getBytes(StandardCharsets.US_ASCII));
        show(GEAR, bytes(0x4D, 0x01, gear, speed >> 8, speed, screenDark ? 1 : 0, on(mirrorFlip), 0));
        show(WORK_TIME, bytes(0x4D, 0x00, workMinutes >> 16, workMinutes >> 8, workMinutes));
        show(TOTAL_TIME, bytes(0x4D, 0x00, totalMinutes >> 16, totalMinutes >> 8, totalMinutes));
        int[] speeds = filterSpeeds;
        show(FILTER_TIME, bytes(0x4D, filterLife, filterMinutes >> 16, filterMinutes >> 8, filterMinutes,
                speeds[0] >> 16, speeds[0] >> 8, speeds[0], speeds[1] >> 16, speeds[1] >> 8, speeds[1],
                speeds[2] >> 16, speeds[2] >> 8, speeds[2], speeds[3] >> 16, speeds[3] >> 8, speeds[3]));
        show(STATE, bytes(0x4D, on(filterUnreadable), on(filterExpired), on(voltageFault), on(temperatureFault), on(fanFault),
                decivolts >> 8, decivolts));
        int[] air = pmMinutes;
        show(PM, bytes(0x4D, 0x00, pm >> 8, pm, air[0] >> 16, air[0] >> 8, air[0], air[1] >> 16, air[1] >> 8, air[1],
                air[2] >> 16, air[2] >> 8, air[2]));
        byte[] id = new byte[12];
        id[0] = 'R';
        id[1] = 'M';
        System.arraycopy(filterNumber, 0, id, 2, 5);
        id[7] = (byte) filterType;
        System.arraycopy(firstUse, 0, id, 8, 4);
        show(FILTER_ID, id);
        byte[] address = new byte[6];
        String[] parts = mac.split(":");
        for (int i = 0; i < 6; i++) {
            address[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        show(MAC, address);
        int[] readings = efficiency;
        byte[] run = new byte[readings.length * 2];
        for (int i = 0; i < readings.length; i++) {
            run[2 * i] = (byte) (readings[i] >> 8);
            run[2 * i + 1] = (byte) readings[i];
        }
        show(EFFICIENCY, run);
    }

    private static int on(boolean value) {
        return value ? 1 : 0;
    }

    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    private static UUID uuid16(int id) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
    }

    private void add(BluetoothGattService service, UUID uuid, boolean notifies) {
        Characteristic characteristic = new Characteristic(uuid, notifies);
        characteristics.put(uuid, characteristic);
        service.addCharacteristic(characteristic);
    }

    /**
     * Sets the characteristic's value; a changed value is notified.
     */
    private void show(UUID uuid, byte[] value) {
        Characteristic characteristic = characteristics.get(uuid);
        boolean changed = !Arrays.equals(characteristic.current, value);
        characteristic.current = value;
        if (changed) {
            send(characteristic);
        }
    }

    private synchronized void send(Characteristic characteristic) {
        if (link != null && characteristic.notifying) {
            link.notify(characteristic);
        }
    }

    private void reply(UUID uuid, byte... value) {
        Characteristic characteristic = characteristics.get(uuid);
        characteristic.current = value;
        send(characteristic);
    }

    /**
     * A central wrote value to the characteristic.
     */
    private synchronized void written(UUID uuid, byte[] value) {
        if (uuid.equals(SWITCH) && value.length >= 4 && value[0] == 0x42) {
            boolean on = value[3] == 1;
            switch (value[2]) {
                case 1:
                    power = on;
                    break;
                case 2:
                    buzzer = on;
                    break;
                case 3:
                    pilotLamp = on;
                    break;
                case 4:
                    turbo = on;
                    break;
                case 5:
                    sleepMinutes = on && value.length >= 6 ? (value[4] & 0xFF) << 8 | (value[5] & 0xFF) : 0;
                    break;
                default:
                    return;
            }
        } else if (uuid.equals(GEAR) && value.length >= 7 && value[0] == 0x42 && value[2] >= 0 && value[2] <= 2) {
            gear = value[2];
            // favourite runs at the speed asked for, silent slowly, auto by the air
            speed = gear == 2 ? (value[3] & 0xFF) << 8 | (value[4] & 0xFF) : gear == 1 ? 1500 : Math.min(9999, 2000 + pm * 20);
            screenDark = value[5] == 1;
            mirrorFlip = value[6] == 1;
        } else if (uuid.equals(FILTER_ID) && value.length == 6 && value[0] == 0x52 && value[1] == 0x01) {
            firstUse = Arrays.copyOfRange(value, 2, 6);
        } else if (uuid.equals(MCU_OTA)) {
            mcuOta(value);
        } else if (uuid.equals(OTA_MEM_DEV) && value.length == 4) {
            suota(value[3] & 0xFF);
        } else if (uuid.equals(OTA_PATCH_LEN) && value.length == 2) {
            patchLength = (value[0] & 0xFF) | (value[1] & 0xFF) << 8;
        } else if (uuid.equals(OTA_PATCH_DATA)) {
            block.write(value, 0, value.length);
            if (block.size() >= patchLength) {
                image.write(block.toByteArray(), 0, block.size());
                block.reset();
                reply(OTA_STATUS, (byte) 0x02);
            }
        }
        refresh();
    }

    /**
     * SUOTA memory-device commands (top byte of the little-endian value): 0x13 starts an image
     * (status 0x10), 0xFE ends it (0x02 when the XOR of the image and its check byte is 0, else
     * 0x04), 0xFD reboots into a good image once the write is answered, which drops the connection.
     */
    private void suota(int command) {
        if (command == 0x13) {
            image.reset();
            block.reset();
            imageGood = false;
            reply(OTA_STATUS, (byte) 0x10);
        } else if (command == 0xFE) {
            byte check = 0;
            for (byte b : image.toByteArray()) {
                check ^= b;
            }
            imageGood = image.size() > 7 && check == 0;
            reply(OTA_STATUS, imageGood ? (byte) 0x02 : (byte) 0x04);
        } else if (command == 0xFD && imageGood) {
            imageGood = false;
            btVersion = new String(image.toByteArray(), 0, 7, StandardCharsets.US_ASCII);
            Link dropped = link;
            connected(null);
            if (dropped != null) {
                new Handler(Looper.getMainLooper()).post(dropped::disconnect);
            }
        }
    }

    /**
     * The MCU update (ffdc). Each command starts with 0x55 and ends with the XOR of the bytes
     * before it: 0x60, hardware type, packet count (2 bytes), 16-bit byte sum of the image (2
     * bytes) starts it; 0x61, packet number from 1 (2 bytes), length, data sends a packet. The MCU
     * answers 8 bytes 0x55, status, packet number (2 bytes), 0, 0, 0, XOR: 0x60 ready, 0x61
     * packet taken, 0xFF all taken and the image checked (it then runs it), 0x58 refused (another
     * hardware type, a packet out of turn or a wrong sum).
     */
    private void mcuOta(byte[] command) {
        byte check = 0;
        for (int i = 0; i < command.length - 1; i++) {
            check ^= command[i];
        }
        if (command.length < 7 || command[0] != 0x55 || check != command[command.length - 1]) {
            mcuAnswer(0x58, 0);
        } else if (command[1] == 0x60) {
            mcuImage.reset();
            mcuTaken = 0;
            mcuPackets = command[2] == hardware ? (command[3] & 0xFF) << 8 | (command[4] & 0xFF) : -1;
            mcuSum = (command[5] & 0xFF) << 8 | (command[6] & 0xFF);
            mcuAnswer(mcuPackets > 0 ? 0x60 : 0x58, 0);
        } else if (command[1] == 0x61 && mcuPackets > 0) {
            int packet = (command[2] & 0xFF) << 8 | (command[3] & 0xFF);
            int length = command[4] & 0xFF;
            if (packet != mcuTaken + 1 || command.length != length + 6) {
                mcuPackets = -1;
                mcuAnswer(0x58, packet);
                return;
            }
            mcuImage.write(command, 5, length);
            mcuTaken = packet;
            if (packet < mcuPackets) {
                mcuAnswer(0x61, packet);
                return;
            }
            int sum = 0;
            for (byte b : mcuImage.toByteArray()) {
                sum += b & 0xFF;
            }
            boolean good = (sum & 0xFFFF) == mcuSum && mcuImage.size() >= 7;
            if (good) {
                mcuVersion = new String(mcuImage.toByteArray(), 0, 7, StandardCharsets.US_ASCII);
            }
            mcuPackets = -1;
            mcuAnswer(good ? 0xFF : 0x58, packet);
        } else {
            mcuAnswer(0x58, 0);
        }
    }

    private void mcuAnswer(int status, int packet) {
        byte[] answer = bytes(0x55, status, packet >> 8, packet, 0, 0, 0, 0);
        for (int i = 0; i < 7; i++) {
            answer[7] ^= answer[i];
        }
        reply(MCU_OTA, answer);
    }

    /**
     * One characteristic of the device. A central reads its current value; setValue is the
     * central's write. Notifications are switched on through its client configuration descriptor.
     */
    private class Characteristic extends BluetoothGattCharacteristic {
        volatile byte[] current = new byte[0];
        volatile boolean notifying;

        Characteristic(UUID uuid, boolean notifies) {
            super(uuid, PROPERTY_READ | PROPERTY_WRITE | (notifies ? PROPERTY_NOTIFY : 0), PERMISSION_READ | PERMISSION_WRITE);
            if (notifies) {
                addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE) {
                    @Override
                    public boolean setValue(byte[] value) {
                        boolean switchedOn = !notifying && Arrays.equals(value, ENABLE_NOTIFICATION_VALUE);
                        notifying = Arrays.equals(value, ENABLE_NOTIFICATION_VALUE);
                        // the device reports its state (not an update's status) when they are switched on
                        if (switchedOn && !uuid.equals(MCU_OTA) && !uuid.equals(OTA_STATUS)) {
                            send(Characteristic.this);
                        }
                        return super.setValue(value);
                    }
                });
            }
        }

        /**
         * Unlike Android's BluetoothGattCharacteristic, where setValue stores the bytes and
         * getValue returns them, here a read always returns current as refresh or reply set it.
         * setValue does not store its argument; it hands a copy to written as the central's write
         * and always returns true.
         */
        @Override
        public byte[] getValue() {
            return current;
        }

        @Override
        public boolean setValue(byte[] value) {
            written(getUuid(), value.clone());
            return true;
        }
    }
}
