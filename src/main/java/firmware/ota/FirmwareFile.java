/*
 * Reads a single packed firmware image that holds several parts, each described by a header table
 * entry with id, size, offset and checksum. The constructor opens the file and parses the header
 * at once. parseHeader checks the leading magic, reads the version and date fields, and fills the
 * ordered part list. Lookups by id scan that list. Block reads seek to the part's offset through
 * the same open handle, which stays open until close is called.
 */
package firmware.ota;

import android.util.Log;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ota.codec.ByteUtils;

public class FirmwareFile implements PartSource {
    /**
     * Per instance, so each FirmwareFile reads from and closes only its own handle.
     */
    public RandomAccessFile file;
    public long fileLength;

    private final String tag = FirmwareFile.class.getSimpleName();
    private String magic;
    private String sdkVersion;
    private String caseVersion;
    private String date;
    private HashMap<Byte,FirmwarePart> partsById = new HashMap<>();
    /**
     * Keeps header table order, which decides the first, next and last part.
     */
    private List<FirmwarePart> parts = new ArrayList<>();

    public FirmwareFile(String path) {
        try {
            file = new RandomAccessFile(path, "r");
            fileLength = file.length();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If opening failed, file is null and parseHeader throws an IllegalStateException.
        this.parseHeader();
    }

    @Override
    public byte[] readPartBlock(byte partId,short blockIndex){
        byte[] buf = new byte[512];
        try {
            int offset = getPartOffset(partId);
            // Seeks relative to the part's start, so a part at offset 4096 reads block 2 from byte
            // 5120. An id not in the table gives offset 0, the start of the file.
            file.seek(offset+blockIndex * 512);
            file.read(buf);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("block read failed", e);
        }

        return buf;
    }

    @Override
    public byte getFirstPartId() {
        Log.d(tag, "getFirstPartId() returned: " + parts.get(0).getPartId());
        return parts.get(0).getPartId();
    }
    @Override
    public byte getNextPartId(byte currentPartId){
        byte nextPartId = 0;
        for(int i = 0; i<parts.size(); i++){
            if(parts.get(i).getPartId()== currentPartId){
                // Returns the id of the entry that follows the match, and the result stays 0 when
                // nothing matches.
                nextPartId = parts.get(i+1).getPartId();
            }
        }
        return nextPartId;
    }
    @Override
    public boolean isLastPart(byte partId) {
        // Compares only with the final table entry, so the answer follows header order.
        return parts.get(parts.size()-1).getPartId() == partId;
    }
    @Override
    public int getBlockCount(byte partId) {
        int blockcount = 0;
        for(int i = 0; i<parts.size(); i++){
            if(parts.get(i).getPartId()== partId){
                // Rounds up partial blocks, so a size of 1000 bytes gives 2 blocks. An unknown id
                // gives 0.
                blockcount = (int) Math.ceil((parts.get(i).getSize() * 1.0) / 512.0);
            }
        }
        return blockcount;
    }

    private int getPartOffset(byte partId){
        int partoffset = 0;
        for(int i = 0; i<parts.size(); i++){
            // When ids are duplicated, the last matching entry wins, as in getBlockCount.
            if(parts.get(i).getPartId()== (partId)){
                partoffset = parts.get(i).getOffset();
            }
        }
        return partoffset;
    }

    @Override
    public void close(){
        try {
            if (file != null)
                file.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Entries are appended without clearing the lists, so a second call would list every part
     * twice.
     */
    public void parseHeader() {
        try {
            byte buf[] = new byte[4];

            file.seek(0);
            file.read(buf);
            // Header text fields are decoded as GB2312, and the two version fields keep all four
            // of their bytes.
            magic = new String(buf, "GB2312");
            Log.i(tag, "initFirmwarePart:magic " + magic);
            // Only the first three of the four magic bytes are checked; the IllegalStateException
            // is caught below and rethrown.
            if (!magic.substring(0,3).equals("OTA")) {
                Log.i(tag, "OTA:magic !mMagic.equals(\"OTA\") " + magic);
                throw new IllegalStateException("not valid firmware file");
            }

            file.seek(4);
            file.read(buf);
            sdkVersion = new String(buf, "GB2312");
            Log.i(tag, "initFirmwarePart: sdkVersion" + sdkVersion);

            file.seek(8);
            file.read(buf);
            caseVersion = new String(buf, "GB2312");
            Log.i(tag, "initFirmwarePart: caseVersion" + caseVersion);

            file.seek(12);
            file.read(buf);
            // The date is kept as hex text of its four raw bytes rather than decoded.
            date = ByteUtils.ByteConverter.toHexString(buf,0,4);
            Log.i(tag, "initFirmwarePart:date " + date);

            file.seek(16);
            // readByte is signed, so the loop below runs only for counts from 0 to 127.
            byte totalPart = file.readByte();
            Log.i(tag, "initFirmwarePart:totalPart " + totalPart);

            // part table starts at offset 32, 16 bytes per part: id, size, offset, checksum
            int offset = 32;
            for (int i = 0; i < totalPart; i++) {
                buf = new byte[4];
                file.seek(offset);
                file.read(buf);
                // Each field is a 4-byte little-endian int, and the id keeps only its low 8 bits.
                // Entry i starts at 32 + 16*i, so the third part is read from bytes 64 to 79.
                byte partId = (byte) ByteUtils.LittleEndian.readInt(buf);
                offset += 4;
                Log.i(tag, "initFirmwarePart:partId " + partId);

                file.seek(offset);
                file.read(buf);
                int partSize = ByteUtils.LittleEndian.readInt(buf);
                offset += 4;
                Log.i(tag, "initFirmwarePart:partSize " + partSize);

                file.seek(offset);
                file.read(buf);
                int partOffset = ByteUtils.LittleEndian.readInt(buf);
                offset += 4;
                Log.i(tag, "initFirmwarePart:partOffset " + partOffset);

                file.seek(offset);
                file.read(buf);
                int partCheckSum = ByteUtils.LittleEndian.readInt(buf);
                offset += 4;
                Log.i(tag, "initFirmwarePart:partCheckSum " + partCheckSum);

                FirmwarePart firmwarePart = new FirmwarePart(partId, partSize, partOffset, partCheckSum);
                partsById.put(partId,firmwarePart);
                parts.add(firmwarePart);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("invalid firmware file", e);
        }
    }

    @Override
    public List<FirmwarePart> getParts() {
        return parts;
    }

    public String getCaseVersion(){
        return this.caseVersion;
    }

    @Override
    public boolean hasPart(byte partId) {
        for (int i = 0; i < parts.size(); i++) {
            if (parts.get(i).getPartId() == partId) {
                return true;
            }
        }
        return false;
    }
}
