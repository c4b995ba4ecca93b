/*
 * Loads a firmware image from a file path or the app assets, appends an XOR checksum byte, and
 * slices the result into 240-byte blocks of 20-byte chunks. loadFile must be called first: it
 * reads the bytes, computes the checksum and calls setFileBlockSize, which fills blocks and the
 * counts the getters return. Before a successful load, getNumberOfBytes returns 0 and
 * getNumberOfBlocks returns -1.
 */
package com.talletix.mifm.lib.base.bluetooth.util;

import android.util.Log;

import com.talletix.mifm.lib.common_util.ApplicationInstance;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class OTAFileUtils {
    private static final int fileChunkSize = 20;
    private final int fileBlockSize = 240;
    private int totalChunkCount;
    private int numberOfBlocks = -1;
    private byte[][][] blocks;
    private byte crc;
    private int chunksPerBlockCount;
    private InputStream inputStream;
    private byte[] bytes;
    private int bytesAvailable;

    public OTAFileUtils() {
    }

    /**
     * formfile true reads from the file system; false opens the path as an asset.
     */
    public void loadFile(String filePath,boolean formfile) {

        try {
           Log.e("otaInfo", filePath);
            if (formfile){
                this.inputStream = new FileInputStream(filePath);
            }else{
                this.inputStream = ApplicationInstance.
                        getInstance().getAssets().open(filePath);
            }

            // The buffer is sized from available() plus one slot for the checksum byte, which is
            // computed over the first bytesAvailable bytes only.
            this.bytesAvailable = this.inputStream.available();
            this.bytes = new byte[this.bytesAvailable + 1];
            this.inputStream.read(this.bytes);
            this.crc = this.getCrc();
            // 校验字节追加在文件末尾
            this.bytes[this.bytesAvailable] = this.crc;

            if (this.inputStream != null) {
                Log.v("TAG", "loadFile != null)");
                this.inputStream.close();
            } else {
                Log.v("TAG", "loadFile == null)");
            }

            // An IOException anywhere above is ignored and skips slicing, so blocks and the counts
            // keep their earlier values.
            this.setFileBlockSize();
        } catch (IOException e) {
        }

    }

    public int getNumberOfBytes() {
        return this.bytes != null ? this.bytes.length : 0;
    }

    public void setFileBlockSize() {
        // Always 12 chunks per full block, that is 240 / 20.
        this.chunksPerBlockCount = (int) Math.ceil(12.0D);
        // Counts the checksum byte: a 500-byte file gives 501 bytes and ceil(501 / 240) = 3
        // blocks.
        this.numberOfBlocks = (int) Math.ceil((double) this.bytes.length / 240.0D);
        this.initBlocks();
    }

    private void initBlocksSuota() {
        this.blocks = new byte[this.numberOfBlocks][][];
        int offset = 0;
        int chunkCount = 0;
        int firstBlock = 0;

        int bytesPerBlock;
        // bytesPerBlock holds the next block index and becomes firstBlock at the end of each pass;
        // bytesPerChunk holds the current block's byte count.
        for (; firstBlock < this.numberOfBlocks; firstBlock = bytesPerBlock) {
            bytesPerBlock = firstBlock + 1;
            int bytesPerChunk = 240;
            // Only the last block can be short. With 501 bytes the last block has 501 % 240 = 21
            // bytes and ceil(21 / 20) = 2 chunks.
            if (bytesPerBlock == this.numberOfBlocks && this.bytes.length % 240 != 0) {
                bytesPerChunk = this.bytes.length % 240;
            }

            int chunkCount1 = (int) Math.ceil((double) bytesPerChunk / 20.0D);
            this.blocks[firstBlock] = new byte[chunkCount1][];
            int chunkBytesRead = 0;

            int chunk;
            for (chunk = 0; chunkBytesRead < bytesPerChunk; ++chunk) {
                int chunkSize;
                // A chunk that would run past the end of the buffer is cut to what remains; in the
                // 501-byte example the last chunk starts at offset 500 and holds 1 byte.
                if (offset + 20 > this.bytes.length) {
                    chunkSize = this.bytes.length - offset;
                } else if (chunkBytesRead + 20 > bytesPerChunk) {
                    chunkSize = 0;
                } else {
                    chunkSize = 20;
                }

                Log.v("chunk", "total bytes: " + this.bytes.length + ", offset: " + offset + ", block: " + firstBlock + ", chunk: " + (chunk + 1) + ", blocksize: " + bytesPerChunk + ", chunksize: " + chunkSize);
                this.blocks[firstBlock][chunk] = Arrays.copyOfRange(this.bytes, offset, offset + chunkSize);

                ++chunkCount;
                // chunkBytesRead always advances by 20, ending the loop once the block's byte
                // count is covered, while offset advances by the real chunk size.
                chunkBytesRead += 20;
                offset += chunkSize;
            }
        }

        // In the 501-byte example this is 12 + 12 + 2 = 26 chunks.
        this.totalChunkCount = chunkCount;
    }

    private void initBlocks() {
        this.initBlocksSuota();
    }

    public byte[][] getBlock(int blockNumber) {
        return this.blocks[blockNumber];
    }

    public int getNumberOfBlocks() {
        return this.numberOfBlocks;
    }

    public int getChunksPerBlockCount() {
        return this.chunksPerBlockCount;
    }

    public int getTotalChunkCount() {
        return this.totalChunkCount;
    }

    /**
     * XOR of every file byte, excluding the trailing checksum slot, so XOR-ing the whole buffer
     * including the appended byte gives 0.
     */
    private byte getCrc() throws IOException {
        byte crc = 0;
        int bytes = this.bytesAvailable;


        for (int i = 0; i < bytes; ++i) {
            crc ^= Byte.valueOf(this.bytes[i]).intValue();
        }

        Log.v("crc","crc: " + String.format("%#10x", crc));
        return crc;
    }

    /**
     * Returns the literal 240, the block size used when slicing.
     */
    public int getFileBlockSize() {
        return 240;
    }
}
