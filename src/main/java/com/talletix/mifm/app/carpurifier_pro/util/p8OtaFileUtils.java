/*
 * Reads a firmware file fully into memory and turns it into a start command and numbered data
 * packets for an MCU upgrade. The constructor fixes the packet count from the file length.
 * startOTA builds the start command and resets the current packet, and getOtaData builds packet n
 * and records it as current. Callers therefore send startOTA first and then packets 1 to getBagMax
 * as the MCU replies. Both kinds of packet end with the check value from xor.
 */
package com.talletix.mifm.app.carpurifier_pro.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * 净化器Pro MCU固件升级文件：把固件分成若干包，生成开始升级命令和各数据包
 * <p>
 * Every packet starts with 0x55 and ends with the XOR of all bytes before it.
 * <ul>
 * <li>start: 0x55, 0x60, hardware index, packet count (2 bytes, high first), 16-bit sum of the
 * file bytes (2 bytes, high first), XOR - 8 bytes</li>
 * <li>data packet n (from 1): 0x55, 0x61, n (2 bytes, high first), payload length, payload (up to
 * 14 bytes), XOR - at most 20 bytes</li>
 * </ul>
 * The MCU answers each with 8 bytes 0x55, status, ...: 0x60 ready, 0x61 packet received, 0x58
 * refused, 0xFF finished (see PluginBluetoothManager.solveMCUOTA).
 */
public class p8OtaFileUtils {
    private static final int PAYLOAD_SIZE = 14;
    private byte[] bytes = new byte[0];
    private final int bagMax;
    private int bagI = 0;

    /**
     * A file that cannot be read counts as empty, so startOTA gives null.
     */
    public p8OtaFileUtils(String filePath) {
        try (InputStream inputStream = new FileInputStream(filePath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int size;
            while ((size = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, size);
            }
            this.bytes = out.toByteArray();
        } catch (IOException e) {
            Log.e("p8OtaFileUtils", "读取固件失败：" + filePath);
        }
        // Rounds up: a 30-byte file gives (30 + 13) / 14 = 3 packets carrying 14, 14 and 2 bytes,
        // and an empty or unread file gives 0.
        this.bagMax = (bytes.length + PAYLOAD_SIZE - 1) / PAYLOAD_SIZE;
    }

    /**
     * 开始升级命令
     *
     * @param index 硬件类型
     * @return null when the file is empty
     */
    public byte[] startOTA(byte index) {
        if (bagMax == 0) {
            return null;
        }
        bagI = 0;
        int sum = 0;
        for (byte b : bytes) {
            // Masking adds each byte as 0 to 255 instead of as a negative value; the casts below
            // keep only the low 16 bits of the sum.
            sum += b & 0xFF;
        }
        byte[] data = new byte[]{0x55, 0x60, index,
                (byte) (bagMax >> 8), (byte) bagMax,
                (byte) (sum >> 8), (byte) sum, 0};
        data[data.length - 1] = xor(data, data.length - 1);
        return data;
    }

    /**
     * 第bag包数据 (from 1 to getBagMax()); it becomes the current packet, getBagI().
     */
    public byte[] getOtaData(int bag) {
        if (bag < 1 || bag > bagMax) {
            return null;
        }
        bagI = bag;
        // Packet 3 of the 30-byte file starts at offset 28 and takes the remaining 2 bytes, giving
        // an 8-byte packet: five header bytes, the payload and the XOR.
        int from = (bag - 1) * PAYLOAD_SIZE;
        byte[] payload = Arrays.copyOfRange(bytes, from, Math.min(from + PAYLOAD_SIZE, bytes.length));
        byte[] data = new byte[payload.length + 6];
        data[0] = 0x55;
        data[1] = 0x61;
        data[2] = (byte) (bag >> 8);
        data[3] = (byte) bag;
        data[4] = (byte) payload.length;
        System.arraycopy(payload, 0, data, 5, payload.length);
        data[data.length - 1] = xor(data, data.length - 1);
        return data;
    }

    /**
     * 当前发送到第几包
     */
    public int getBagI() {
        return bagI;
    }

    /**
     * 总包数
     */
    public int getBagMax() {
        return bagMax;
    }

    /**
     * XORs only the first length bytes, so the last slot, still 0 when this is called, stays out
     * of its own check value.
     */
    private static byte xor(byte[] data, int length) {
        byte crc = 0;
        for (int i = 0; i < length; i++) {
            crc ^= data[i];
        }
        return crc;
    }
}
