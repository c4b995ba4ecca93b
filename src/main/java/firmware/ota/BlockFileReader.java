/*
 * Reads one file as a series of 512-byte blocks for a part upload. The constructor reads the whole
 * file once to get its length, block count and an integer checksum, then closes the handle. Each
 * readBlock call opens the file again by its stored path, seeks to the block and closes it, so no
 * handle needs to stay open between calls.
 */
package firmware.ota;

import android.util.Log;

import java.io.RandomAccessFile;

import ota.codec.CheckSumUtils;

public class BlockFileReader {
    private final String tag = BlockFileReader.class.getSimpleName();
    /**
     * Per instance, so each reader keeps its own handle and length.
     */
    public RandomAccessFile file;
    public long fileLength;
    private String path;
    private int blockCount;
    private int checksum;

    public BlockFileReader(String path) {
        this.path = path;

        try {
            file = new RandomAccessFile(path, "r");
            fileLength = file.length();
            // Rounds up so a partial tail still counts as a block: 1025 bytes give 3 blocks, while
            // 1024 bytes give 2.
            blockCount = (int) Math.ceil((fileLength * 1.0) / 512.0);

            Log.i(tag, "" + blockCount);

            int length = (int) fileLength;
            byte[] buf = new byte[length];
            // The whole file is buffered here only to feed the checksum, and the buffer is not
            // kept afterwards.
            file.read(buf);
            checksum = CheckSumUtils.calcIntChecksum(buf, 0, length);

        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("Cannot read " + path, e);
        }finally {
            try {
                file.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public int getChecksum() {
        return checksum;
    }

    public byte[] readBlock(short blockIndex) {
        byte[] buf = new byte[512];
        try {
            file = new RandomAccessFile(path, "r");
            // Block 3 starts at byte 1536. A final partial block still comes back as a 512-byte
            // array, and any bytes the read did not fill stay zero.
            file.seek(blockIndex * 512);
            file.read(buf);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("block read failed", e);
        }finally {
            try {
                file.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return buf;
    }

    public int getFileLength() {
        return (int) fileLength;
    }

    public void close(){
        try {
            if (file != null)
                file.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public int getBlockCount() {
        return blockCount;
    }
}
