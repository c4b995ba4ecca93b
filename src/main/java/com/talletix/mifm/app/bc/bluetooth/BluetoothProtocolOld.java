/*
 * Frames and decodes a small Bluetooth byte protocol and builds the frames sent back to the
 * device. Received bytes pile up in ms_buffer through parseData. Each pass of readBuffer moves the
 * first AA 55 header to the front, cuts a frame ending at the first C3 3C tail, checks its head,
 * tail, checksum and length byte, and then drops it from the buffer. Valid frames go through the
 * setting parsers, which push results into PluginBluetoothManager, BCInfoUtil, LibInfoUtil and
 * DataManager. Outgoing frames come from getComm, either as fixed arrays or built by setColorComm
 * and setChannelComm. The usual frame is AA 55, length, command, two data bytes, checksum (low
 * byte of bytes 2..5) and C3 3C.
 */
package com.talletix.mifm.app.bc.bluetooth;

import com.talletix.mifm.app.bc.BCConstant;
import com.talletix.mifm.app.bc.DataManager;
import com.talletix.mifm.app.bc.util.BCInfoUtil;
import com.talletix.mifm.lib.common_util.ByteUtil;
import com.talletix.mifm.lib.common_util.LibInfoUtil;
import com.talletix.mifm.lib.common_util.LogUtil;

public class BluetoothProtocolOld implements BluetoothProtocol {

    /**
     * Most bytes the receive buffer holds; an append that would go past it first throws away
     * everything already buffered.
     */
    private static final int BUFFER_SIZE = 1024;
    private static final int HEAD_LEN = 2;
    private static final int HEAD_BUILDER_LEN = 4;
    /**
     * Smallest byte count worth parsing: two header bytes, two tail bytes and at least one byte
     * between them.
     */
    private static final int COMM_MIN_SIZE = 5;
    private static final int TAIL_LEN = 2;
    private final int HEAD[] = {0xaa, 0x55};
    private static final int TAIL[] = {0xc3, 0x3c};
    private static final int KEY_LEN = 2;
    private static final int CHECK_LEN = 1;
    private static final byte[] HEAD_BYTE = {(byte) 0xaa, (byte) 0x55};
    private static final byte[] TAIL_BYTE = {(byte) 0xc3, (byte) 0x3c};
    /**
     * Four-byte prefix of an FM channel frame: header, length 03, command 10. Used both to build
     * outgoing frames and to match incoming ones.
     */
    private static final byte[] HEAD_BYTE_CHANNEL = {(byte) 0xaa, (byte) 0x55, (byte) 0x03, (byte) 0x10};
    private static final byte[] HEAD_BYTE_COLOR = {(byte) 0xaa, (byte) 0x55, (byte) 0x03, (byte) 0x11};
    /**
     * Length byte 02 covers the command and one data byte, and the checksum is 02 + 01 + 85 =
     * 0x88.
     */
    private static final byte[] READ_DEVI_ID_COMM = {(byte) 0xaa, (byte) 0x55, 0x02, 0x01, (byte) 0x85, (byte) 0x88, (byte) 0xc3, 0x3c};
    /**
     * Checksum 03 + 12 + 00 + 01 = 0x16. The only difference from NOT_AUTO_PLAY is data byte 5 and
     * its checksum.
     */
    private static final byte[] AUTO_PLAY = {(byte) 0xaa, (byte) 0x55, (byte) 0x03, (byte) 0x12, 0, (byte) 0x01, 0x16, (byte) 0xc3, 0x3c};
    private static final byte[] NOT_AUTO_PLAY = {(byte) 0xaa, (byte) 0x55, (byte) 0x03, (byte) 0x12, 0, (byte) 0x00, 0x15, (byte) 0xc3, 0x3c};
    private static final byte[] PLAY_STOP_MUSIC_COMM = {(byte) 0xaa, (byte) 0x55, 0x03, 0x13, 0x00, 0x00, 0x16, (byte) 0xc3, 0x3c};
    private static final byte[] PLAY_MUSIC_COMM = {(byte) 0xaa, (byte) 0x55, 0x03, 0x13, 0x00, 0x01, 0x17, (byte) 0xc3, 0x3c};
    private static final byte[] STOP_MUSIC_COMM = {(byte) 0xaa, (byte) 0x55, 0x03, 0x13, 0x00, 0x02, 0x18, (byte) 0xc3, 0x3c};
    private static final byte[] PREV_SONG_COMM = {(byte) 0xaa, (byte) 0x55, 0x03, 0x13, 0x00, 0x03, 0x19, (byte) 0xc3, 0x3c};
    private static final byte[] NEXT_SONG_COMM = {(byte) 0xaa, (byte) 0x55, 0x03, 0x13, 0x00, 0x04, 0x1a, (byte) 0xc3, 0x3c};
    private static final byte[] READ_COLOR_COMM = {(byte) 0xaa, (byte) 0x55, 0x03, (byte) 0x81, 0x00, 0x00, (byte) 0x84, (byte) 0xc3, 0x3c};
    private static final byte[] READ_FM_COMM = {(byte) 0xaa, (byte) 0x55, 0x03, (byte) 0x80, 0x00, 0x00, (byte) 0x83, (byte) 0xc3, 0x3c};
    private static final byte[] HEAD_POWER_SHORTAGE = {(byte) 0xaa, (byte) 0x55, 0x03, 0x01,};
    private static final byte[] POWER_SHORTAGE = {(byte) 0xaa, (byte) 0x55, 0x03, 0x01, 0x00, 0x01, 0x05, (byte) 0xc3, 0x3c};
    private static final byte[] PHONE_OPEN = {(byte) 0xaa, (byte) 0x55, 0x03, 0x19, 0x00, 0x00, 0x1c, (byte) 0xc3, 0x3c};
    private static final byte[] PHONE_CLOSE = {(byte) 0xaa, (byte) 0x55, 0x03, 0x19, 0x00, 0x01, 0x1d, (byte) 0xc3, 0x3c};
    private static final byte[] READ_PHONE_STATE = {(byte) 0xaa, (byte) 0x55, 0x03, (byte) 0x89, 0x00, 0x00, (byte) 0x8c, (byte) 0xc3, 0x3c};
    private static final byte[] READ_PHONE_STATE_OPEN = {(byte) 0xaa, (byte) 0x55, 0x03, (byte) 0x89, 0x00, 0x00, (byte) 0x8c, (byte) 0xc3, 0x3c};

    /**
     * Number of valid bytes at the front of ms_buffer. Every shift or drop sets it again, and it
     * never goes above BUFFER_SIZE.
     */
    private int ms_nBytes = 0;
    /**
     * Receive buffer. It is replaced by a new zeroed array whenever bytes are shifted out, so
     * unused slots past ms_nBytes are usually zero.
     */
    private byte ms_buffer[] = new byte[BUFFER_SIZE];

    @Override
    public void parseData(byte[] data, int size) {
        // Null input, empty input or a size larger than the array leaves the buffered state
        // unchanged.
        if (size < 1
                || data == null
                || data.length < size)
            return;

        // On overflow the old partial data is dropped rather than the new chunk. With 1000 bytes
        // buffered and 50 arriving, only the 50 new bytes remain.
        if (ms_nBytes + size > BUFFER_SIZE) {
            ms_nBytes = 0;
        }

        for (int i = 0; i < size; i++) {
            if (i >= 0 && ms_nBytes + i >= 0 &&
                    ms_nBytes + i < BUFFER_SIZE) {
                ms_buffer[ms_nBytes + i] = data[i];
            }
        }

        ms_nBytes = Math.min(ms_nBytes + size, BUFFER_SIZE);

        int counter = 0;

        // The counter bounds the loop. When a header is at index 0 but no tail has arrived yet,
        // readBuffer consumes nothing and ms_nBytes stays the same, so without the cap this would
        // spin forever. Each pass that consumes a frame shortens the buffer.
        while (counter < 205 && ms_nBytes >= COMM_MIN_SIZE) {
            readBuffer();
            counter++;
        }
    }

    /**
     * Receives one validated frame. Color, channel and play parsers see the rewritten copy from
     * changeByte. Power shortage, device id and phone state parsers see the raw bytes.
     */
    private void parseSettingData(byte[] data) {
        byte[] changed = changeByte(data);
        // The || chain stops at the first parser that returns true. parseFMChannel always returns
        // false, so a channel frame still runs through every later parser.
        if (parseColorSetting(changed)
                || parseFMChannel(changed)
                || parsePlaySetting(changed)
                || parsePowerShortage(data)
                || parseDeviceId(data)) {
            return;
        }

        parsePhoneState(data);
    }

    /**
     * Maps a reply command to its matching write command so one comparator handles both. Byte 3
     * gains 0x90, truncated to a byte, and the checksum at byte 6 is recomputed. Example: a color
     * reply with command 0x81 becomes 0x111, stored as 0x11, the color-set command.
     */
    private byte[] changeByte(byte[] data) {
        byte[] changed = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            if (i == 3) {
                changed[i] = (byte) (ByteUtil.toInt(data[i]) + 0x90);
            } else if (i == 6) {
                // Bytes 2..5 of changed are already filled by the time i reaches 6 because the
                // loop goes upward, so the new command byte is part of the sum.
                int sum = 0;
                for (int j = 2; j < 6; j++) {
                    sum += ByteUtil.toInt(changed[j]);
                }
                changed[i] = (byte) sum;
            } else {
                changed[i] = data[i];
            }
        }

        return changed;
    }

    /**
     * Matches the raw 0x89 phone state reply. checkCommand also checks the tail and the byte 6
     * checksum, and needs at least 7 bytes.
     */
    private void parsePhoneState(byte[] data) {
        if (checkCommand(data, READ_PHONE_STATE_OPEN) && READ_PHONE_STATE_OPEN[3] == data[3]) {
            int bcd2Int = ByteUtil.bcd2int(data[5]);

            // A data byte of 1 turns phone voice off, the same value PHONE_CLOSE sends. Any other
            // value turns it on.
            PluginBluetoothManager.instance.setOpenPhoneVoice(bcd2Int != 1);

            LogUtil.e("车充数据", "来电铃声投射:" + PluginBluetoothManager.instance.isOpenPhoneVoice());
            PluginBluetoothManager.instance.onDataGet(BCConstant.DEVICE_PHONE_RING, null);
            DataManager.getInstance().BCUpdate();
        }
    }

    /**
     * Device id reply: 12 bytes, length 06, command 01, six data bytes and a checksum at byte 9.
     * The matched frame is only logged.
     */
    private boolean parseDeviceId(byte[] data) {
        // The sum is an int of signed byte values and is not cut to 8 bits. It matches data[9]
        // only when that total falls in the signed byte range.
        if (data.length == 12 && data[2] == 0x06 && data[3] == 0x01
                && data[9] == data[2] + data[3] + data[4] + data[5] + data[6] + data[7] + data[8]) {
            LogUtil.e("车充数据", "deviId:" + data[8]);
            return true;
        }
        return false;
    }

     /**
      * Builds the color-set frame for each color 1..8 and needs an exact match of every byte. A
      * color value outside 1..8 matches nothing, and the frame goes on to the next parser.
      */
     private boolean parseColorSetting(byte[] data) {
        for (int i = 1; i < 9; i++) {
            byte[] colorComm = setColorComm(i);
            if (colorComm.length != data.length) continue;

            for (int j = 0; j < colorComm.length; j++) {
                if (colorComm[j] != data[j]) {
                    break;
                }
                if (j == colorComm.length - 1) {
                    LogUtil.e("车充数据", "parseColorSetting");
                    PluginBluetoothManager.instance.setLedColor(i);
                    PluginBluetoothManager.instance.onDataGet(BCConstant.DEVICE_LED,null);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only 9-byte frames with the channel prefix, tail and correct checksum are used. Bytes 4 and
     * 5 carry the frequency in tenths.
     */
    private boolean parseFMChannel(byte[] data) {
        if (9 == data.length) {
            if (!checkCommand(data, HEAD_BYTE_CHANNEL)) {
                return false;
            }

            PluginBluetoothManager.instance.getDeviceId();

            // The two data bytes are turned into a hex digit string and read as a decimal number.
            // If ByteUtil gives "1075", the channel is 107.5.
            float current = Float.parseFloat(ByteUtil.toHexString(new byte[]{data[4], data[5]})) / 10;
            BCInfoUtil.setCurrentChannel(current);
            PluginBluetoothManager.instance.onDataGet(BCConstant.FM_CHANNEL, null);
            LogUtil.e("车充数据", "parseFMChannel");
        }
        return false;
    }

    /**
     * Needs an exact match with AUTO_PLAY or NOT_AUTO_PLAY. After changeByte, a 0x82 reply also
     * reaches these 0x12 frames.
     */
    private boolean parsePlaySetting(byte[] data) {
        if (AUTO_PLAY.length == data.length) {
            for (int i = 0; i < data.length; i++) {
                if (AUTO_PLAY[i] != data[i]) {
                    break;
                }
                if (i == data.length - 1) {
                    LibInfoUtil.setCurrentLaunchMode(true);
                    return true;
                }
            }
        }

        if (NOT_AUTO_PLAY.length == data.length) {
            for (int i = 0; i < data.length; i++) {
                if (NOT_AUTO_PLAY[i] != data[i]) {
                    break;
                }
                if (i == data.length - 1) {
                    LibInfoUtil.setCurrentLaunchMode(false);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * A match only stops parseSettingData before parsePhoneState; nothing else is done with it.
     * POWER_SHORTAGE checksum: 03 + 01 + 00 + 01 = 0x05.
     */
    private boolean parsePowerShortage(byte[] data) {
        if (POWER_SHORTAGE.length == data.length) {
            if (!checkCommand(data, HEAD_POWER_SHORTAGE)) {
                return false;
            }

            // Beyond the prefix and checksum, data byte 5 must be 01. A 00 value fails here and
            // falls through to the later parsers.
            for (int i = 0; i < data.length; i++) {
                if (POWER_SHORTAGE[i] != data[i]) {
                    break;
                }
                if (i == data.length - 1) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Expects at least 7 bytes. The first four are compared with trueData, so the command byte is
     * checked too. Shorter arrays would index past the end.
     */
    private boolean checkCommand(byte[] data, byte[] trueData) {
        for (int i = 0; i < HEAD_BUILDER_LEN; i++) {
            if (trueData[i] != data[i]) {
                return false;
            }
        }

        for (int i = 0; i < TAIL_LEN; i++) {
            // Compares from the last byte backward, so data[len-1] must be 3C and data[len-2] must
            // be C3.
            if (TAIL_BYTE[TAIL_LEN - 1 - i] != data[data.length - 1 - i]) {
                return false;
            }
        }

        // checksum over bytes 2..5, stored at byte 6
        int sum = 0;
        for (int i = 2; i < 6; i++) {
            sum += ByteUtil.toInt(data[i]);
        }

        return sum == ByteUtil.toInt(data[6]);
    }

    /**
     * Finds the first AA 55 in the first ms_nBytes bytes and moves it to index 0, dropping
     * everything before it. With no header at all the buffer is left as it is.
     */
    private void clearBuffer() {
        byte[] head = HEAD_BYTE;
        if (null == head) {
            return;
        }

        int len1 = ms_nBytes;
        int len2 = head.length;
        if (len2 < 1) {
            return;
        }

        boolean bok1 = false;
        int index = -1;
        // Stops len2 short of ms_nBytes, so a header split across the buffer end is not found
        // until more bytes arrive.
        for (int i = 0; i <= len1 - len2; i++) {
            bok1 = false;

            int m = 0;
            for (m = 0; m < len2; ++m) {
                if (i + m >= len1) {
                    break;
                }

                if (head[m] != ms_buffer[i + m]) {
                    bok1 = false;
                    break;
                } else {
                    bok1 = true;
                }
            }

            if (bok1 && m == len2) {
                index = i;
                break;
            }
        }

        // Nothing moves when no header exists or it is already at 0. Bytes before a header are
        // only discarded once a header shows up.
        if (-1 == index || (bok1 && 0 == index)) {
            return;
        }

        // index is at most ms_nBytes - 2, so at least the two header bytes remain. Example:
        // ms_nBytes 10 with the header at 3 keeps 7 bytes.
        int tmpSize = ms_nBytes - index;
        if (tmpSize < 1) {
            // 没有数据了
            ms_nBytes = 0;
            ms_buffer = new byte[BUFFER_SIZE];
            return;
        }

        byte[] tmpBuff = new byte[tmpSize];
        int maxLen = tmpSize > len1 ? len1 : tmpSize;
        System.arraycopy(ms_buffer, index, tmpBuff, 0, maxLen);
        ms_nBytes = tmpSize;

        ms_buffer = new byte[BUFFER_SIZE];
        System.arraycopy(tmpBuff, 0, ms_buffer, 0, ms_nBytes);
    }

    /**
     * Returns buffer cut just after the first C3 3C found in the first size bytes, so a tail at
     * index 7 gives a 9-byte frame. Returns null when no tail is found.
     */
    private byte[] clearBuffer(int size, byte[] buffer) {
        if (size < 1
                || buffer == null
                || buffer.length < size)
            return null;

        byte[] tail = TAIL_BYTE;
        if (null == tail) {
            return null;
        }

        int len1 = size;
        int len2 = tail.length;
        if (len2 < 1) {
            return null;
        }

        boolean bok1 = false;
        int index = -1;
        for (int i = 0; i < len1; i++) {
            bok1 = false;

            int m = 0;
            for (m = 0; m < len2; ++m) {
                if (i + m >= len1) {
                    break;
                }

                if (tail[m] != buffer[i + m]) {
                    bok1 = false;
                    break;
                } else {
                    bok1 = true;
                }
            }

            if (bok1 && m == len2) {
                index = i;
                break;
            }
        }

        // A tail at index 0 also returns null, like no tail at all, so the caller consumes nothing
        // on this pass.
        if (-1 == index || (bok1 && 0 == index)) {
            return null;
        }

        // Keeps the tail in the result. Capping at len1 only matters if the tail were cut off,
        // which the m == len2 check already rules out.
        int tmpSize = index + len2;
        if (tmpSize > len1) {
            tmpSize = len1;
        }

        byte[] tmpBuff = new byte[tmpSize];
        System.arraycopy(buffer, 0, tmpBuff, 0, tmpSize);
        return tmpBuff;
    }

    /**
     * Drops the first size bytes, which are the frame just handled, and shifts the rest to index
     * 0. A size outside 1..BUFFER_SIZE-1 is ignored.
     */
    private void clearBuffer(int size) {
        if (size < 1
                || size >= BUFFER_SIZE) {
            return;
        }

        // Example: 12 bytes buffered and a 9-byte frame removed leave 3 bytes, copied from index 9
        // to index 0.
        ms_nBytes -= size;
        if (ms_nBytes < 1) {
            // 没有数据了

            ms_nBytes = 0;
            ms_buffer = new byte[BUFFER_SIZE];
            return;
        }

        int len1 = ms_nBytes;
        byte[] tmpBuff = new byte[len1];
        int maxLen = len1 > BUFFER_SIZE ? BUFFER_SIZE : len1;
        System.arraycopy(ms_buffer, size, tmpBuff, 0, maxLen);
        ms_buffer = new byte[BUFFER_SIZE];
        System.arraycopy(tmpBuff, 0, ms_buffer, 0, ms_nBytes);
    }


    /**
     * One parse step. The header must be at index 0 before parseCommand runs, because parseCommand
     * cuts the frame from index 0.
     */
    private void readBuffer() {

        clearBuffer();

        if (ms_nBytes < COMM_MIN_SIZE) {
            return;
        }

        parseCommand(ms_buffer);
    }

    private void parseCommand(byte[] buffer) {
        if (buffer == null || buffer.length < COMM_MIN_SIZE)
            return;

        // The tail search is given the full BUFFER_SIZE array and not only the first ms_nBytes, so
        // it can reach zeroed slots past the buffered data.
        byte[] tmpBuffer = buffer;
        // 数据最大不能超过BUFFER_SIZE
        int maxSize = BUFFER_SIZE;
        if (tmpBuffer.length < maxSize) {
            maxSize = tmpBuffer.length;
        }

        byte[] maxBuffer = new byte[maxSize];
        System.arraycopy(tmpBuffer, 0, maxBuffer, 0, maxSize);
        byte[] resultBuffer = clearBuffer(maxSize, maxBuffer);
        // No tail or too short a frame: nothing is removed, and the next pass sees the same bytes.
        // parseData's counter limits how often that repeats.
        if (resultBuffer == null || resultBuffer.length < COMM_MIN_SIZE)
            return;

        int comm_size = resultBuffer.length;

        boolean valid = parseCommand_(resultBuffer);

        // Frames failing the checks are still removed. Otherwise the same bad frame would be found
        // again on every pass.
        if (!valid) {
            clearBuffer(comm_size);
            return;
        }

        // 设置指令
        parseSettingData(resultBuffer);

        clearBuffer(comm_size);

    }

    /**
     * Checks structure only: head, tail and checksum through the offset overload, then the length
     * byte. The length byte must equal the frame length minus 6. A 9-byte frame needs 3 and a
     * 12-byte device id frame needs 6. The value is read through ByteUtil.bcd2int.
     */
    private boolean parseCommand_(byte[] buffer) {

        // head
        boolean valid = parseCommand_(buffer, 0);
        if (!valid)
            return false;

        // size
        int size = ByteUtil.bcd2int(buffer[2]);
        if (size < 1)
            return false;

        // head, size byte, checksum and tail surround the payload
        if (size != buffer.length - HEAD_LEN - 1 - CHECK_LEN - TAIL_LEN) {
            return false;
        }

        return true;
    }

    /**
     * Copies the frame from offset, checks the AA 55 head and C3 3C tail, and compares the
     * checksum over bytes 2 to length-4 with the byte at length-3.
     */
    private boolean parseCommand_(byte[] buffer, int offset) {
        if (buffer == null)
            return false;

        int buffer_size = buffer.length;
        if (buffer_size <= offset)
            return false;

        if (buffer_size < COMM_MIN_SIZE)
            return false;

        int tmpSize = buffer_size - offset;
        byte[] tmpBuff = new byte[tmpSize];
        int maxSize = BUFFER_SIZE;
        if (tmpSize <= maxSize) {
            maxSize = tmpSize;
        }

        System.arraycopy(buffer, offset, tmpBuff, 0, maxSize);
        if (!checkHEAD(tmpBuff))
            return false;

        if (!checkTAIL(tmpBuff))
            return false;

        // For a 9-byte frame this sums bytes 2..5 and compares with byte 6. For a 12-byte frame it
        // sums bytes 2..8 and compares with byte 9.
        byte checkSum = checkSum(2, maxSize - 4, tmpBuff);

        return checkSum == tmpBuff[maxSize - 3];
    }

    private boolean checkHEAD(byte[] buffer) {
        if (buffer == null) {
            return false;
        }

        if (buffer.length < HEAD_LEN) {
            return false;
        }

        if (buffer[0] != (byte) HEAD[0]) {
            return false;
        }

        if (buffer[1] != (byte) HEAD[1]) {
            return false;
        }

        return true;
    }

    private boolean checkTAIL(byte[] buffer) {
        if (buffer == null) {
            return false;
        }

        if (buffer.length < TAIL_LEN) {
            return false;
        }

        int len = buffer.length;
        if (buffer[len - 2] != (byte) TAIL[0]) {
            return false;
        }

        if (buffer[len - 1] != (byte) TAIL[1]) {
            return false;
        }

        return true;
    }


    /**
     * Checks the same things as parseDeviceId, plus head and tail. Its checksum is also a full int
     * sum of signed bytes.
     */
    private boolean checkDeviceId(byte[] buffer) {
        if (buffer == null) {
            return false;
        }

        if (buffer.length != 12) {
            return false;
        }

        if (!checkHEAD(buffer) || !checkTAIL(buffer)) {
            return false;
        }

        if (buffer[2] != 0x06 || buffer[3] != 0x01) {
            return false;
        }

        return buffer[9] == buffer[2] + buffer[3] + buffer[4] + buffer[5] + buffer[6] + buffer[7] + buffer[8];
    }

    /**
     * Returns the low byte of the sum of buffer[begin..end], both ends included. Any range outside
     * the array, or with begin after end, returns 0.
     */
    private byte checkSum(int begin, int end, byte[] buffer) {
        if (buffer == null) {
            return 0;
        }

        int len = buffer.length;
        if (begin < 0
                || end < 0
                || begin > end
                || begin >= len
                || end >= len) {
            return 0;
        }

        int sum = 0;
        for (int i = begin; i <= end; i++) {
            int byteInt = ByteUtil.toInt(buffer[i]);
            sum += byteInt;
        }

        // Example for PLAY_MUSIC_COMM: 03 + 13 + 00 + 01 = 0x17, which is byte 6 of that array.
        int low = sum & 0xff;
        byte tmp = (byte) low;
        return tmp;
    }



    /*******
     *
     * 获取蓝牙指令
     *
     ***********/
    @Override
    public byte[] getComm(int commCode, Object... objs) {
        // Maps a command code to the bytes to send. Fixed commands return the shared static array
        // itself, so a caller writing into the result changes that constant for later calls.
        int color = -1;
        float channel = 0;
        byte[] result = new byte[0];
        switch (commCode) {
            case COMM_READ_DEVI_ID:
                result = READ_DEVI_ID_COMM;
                break;
            case COMM_WRITE_COLOR:
                // objs[0] must be an Integer here and a Float for COMM_WRITE_FM, or the cast throws
                // ClassCastException.
                color = (int) objs[0];
                result = setColorComm(color);
                break;
            case COMM_READ_COLOR:
                result = READ_COLOR_COMM;
                break;
            case COMM_WRITE_FM:
                channel = (float) objs[0];
                result = setChannelComm(channel);
                break;
            case COMM_READ_FM:
                result = READ_FM_COMM;
                break;
            case COMM_PREV:
                result = PREV_SONG_COMM;
                break;
            case COMM_PLAY:
                result = PLAY_MUSIC_COMM;
                break;
            case COMM_NEXT:
                result = NEXT_SONG_COMM;
                break;
            case COMM_STOP:
                result = STOP_MUSIC_COMM;
                break;
            case COMM_PLAY_STOP:
                result = PLAY_STOP_MUSIC_COMM;
                break;
            case COMM_OPEN_BELL:
                result = PHONE_OPEN;
                break;
            case COMM_CLOSE_BELL:
                result = PHONE_CLOSE;
                break;
            case COMM_READ_BELL:
                result = READ_PHONE_STATE;
                break;

            // An unknown code returns the empty array set above, never null.
            default:
                break;
        }

        return result;
    }

    /**
     * Builds a 9-byte color-set frame: prefix AA 55 03 11, data 00 and color, checksum, tail.
     * parseColorSetting also calls it to produce its comparison frames. Example: color 3 gives
     * checksum 03 + 11 + 00 + 03 = 0x17.
     */
    private byte[] setColorComm(int color) {
        byte[] tmpSend = new byte[9];

        // head
        System.arraycopy(HEAD_BYTE_COLOR, 0, tmpSend, 0, 4);

        // tail
        for (int i = 0; i < 2; i++) {
            tmpSend[i + 7] = TAIL_BYTE[i];
        }

        // set data
        tmpSend[4] = 0;

        tmpSend[5] = (byte) color;

        // check
        int sum = 0;
        // The sum runs to index 6 while that slot is still 0, so it equals the sum of bytes 2..5.
        for (int i = 2; i <= 6; i++) {
            sum += ByteUtil.toInt(tmpSend[i]);
        }
        tmpSend[6] = (byte) sum;
        return tmpSend;
    }

    /**
     * Same layout as setColorComm with the 03 10 prefix. ByteUtil.channel2Byte supplies the two
     * data bytes, and the same checksum rule applies.
     */
    private byte[] setChannelComm(float channel) {
        byte[] tmpSend = new byte[9];

        // head
        System.arraycopy(HEAD_BYTE_CHANNEL, 0, tmpSend, 0, 4);

        // tail
        for (int i = 0; i < 2; i++) {
            tmpSend[i + 7] = TAIL_BYTE[i];
        }

        // set data
        byte[] value = ByteUtil.channel2Byte(channel);
        tmpSend[4] = value[0];
        tmpSend[5] = value[1];

        // check
        int sum = 0;
        for (int i = 2; i <= 6; i++) {
            sum += ByteUtil.toInt(tmpSend[i]);
        }
        tmpSend[6] = (byte) sum;
        return tmpSend;
    }

    /**
     * This protocol has no OTA frames. Both OTA builders return an empty array.
     */
    @Override
    public byte[] getOTAStartComm(int size) {
        return new byte[0];
    }

    @Override
    public byte[] getOTAUpdateCompComm(byte[] data) {
        return new byte[0];
    }
}
