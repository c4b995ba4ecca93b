/*
 * Supplies parts from separate files, with one file per part id and each file holding a whole part
 * from byte 0. Only one part file is kept current at a time, and block reads and block counts
 * reopen the reader when a different id is asked for. First, next and last follow the key
 * iteration order of the id-to-path map, which a HashMap does not tie to insertion order.
 */
package firmware.ota;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MultiFilePartSource implements PartSource {
    private final String tag = MultiFilePartSource.class.getSimpleName();
    private HashMap<Byte,String> pathsById;
    private BlockFileReader currentFile;
    private byte currentPartId;
    private List<FirmwarePart> parts = new ArrayList<>();

    public MultiFilePartSource(HashMap<Byte,String> pathsById){
        this.pathsById = pathsById;
        this.loadParts();
    }
    private void loadParts(){
        // Opening the first part here sets currentFile and currentPartId before any read. Without
        // it, a request for part 0, which matches the default id, would use a null reader.
        openPart(getFirstPartId());
        for (Map.Entry<Byte,String> entry : pathsById.entrySet()){
            // Each temporary reader reads its whole file to give the length and checksum, then is
            // closed. The offset is 0 because each file is a part by itself.
            BlockFileReader tempFile = new BlockFileReader(entry.getValue());
            FirmwarePart fp = new FirmwarePart(entry.getKey().byteValue(),tempFile.getFileLength(),0,tempFile.getChecksum());
            parts.add(fp);
            tempFile.close();
        }
    }
    @Override
    public byte[] readPartBlock(byte partId, short blockIndex) {
        if(partId!=currentPartId) openPart(partId);
        return currentFile.readBlock(blockIndex);
    }

    @Override
    public byte getFirstPartId() {
        return pathsById.keySet().iterator().next();
    }
    @Override
    public byte getNextPartId(byte currentPartId){
        Iterator<Byte> iterator = pathsById.keySet().iterator();
        while (iterator.hasNext()){
            if(iterator.next() == currentPartId){
                return iterator.next();
            }
        }
        return 0;
    }

    @Override
    public List<FirmwarePart> getParts() {
        return parts;
    }

    @Override
    public boolean hasPart(byte partId) {
        for (byte key : pathsById.keySet()){
            if(key==partId) return true;
        }
        return false;
    }

    @Override
    public void close() {
        if(currentFile!=null){
            currentFile.close();
        }
    }

    @Override
    public boolean isLastPart(byte partId) {
        Iterator<Byte> iterator = pathsById.keySet().iterator();
        while (iterator.hasNext()){
            if(iterator.next() == partId){
                return !iterator.hasNext();
            }
        }

        // An id not in the map also counts as last.
        return true;
    }

    @Override
    public int getBlockCount(byte partId) {
        if(partId!=currentPartId) openPart(partId);
        return currentFile.getBlockCount();
    }

    public void openPart(byte partId){
        Log.d(tag, "initFileByPartId() called with: partId = [" + partId + "]");
        if(currentFile!=null){
            this.currentFile.close();
        }

        // An id missing from the map gives a null path, so the reader constructor fails after the
        // previous reader has already been closed.
        String path = pathsById.get(partId);
        currentFile = new BlockFileReader(path);
        this.currentPartId = partId;
    }
}
