/*
 * Chains one or more part sources into a single upload order and answers per-part requests by
 * finding the source that holds the id. The constructor gathers every source's parts into one
 * combined list and encodes them once into a shared handshake payload. A part's position in that
 * list is its send index. getNextPartId moves within a source and then steps to the next source's
 * first part, while getPartData wraps each block read with its block index.
 */
package firmware.ota;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ota.codec.OtaDataEncoder;

public class PartSequence {

    private final String tag = PartSequence.class.getSimpleName();
    private byte[] shakeData;
    private short shakeStart;
    private short shakeStep;
    private String version = "00.0";
    private int packageId;
    private List<PartSource> sources;
    private List<FirmwarePart> firmwareParts = new ArrayList<>();

    public PartSequence(int packageId,List<PartSource> partSources){
        sources = new ArrayList<>();
        this.packageId = packageId;

        // Sources must be added before loadData, which reads them. loadData runs only here, so
        // sources added later are found by lookups but are absent from the combined list and
        // payload.
        this.addSources(partSources);
        this.loadData();
    }

    public void addSources(List<PartSource> sources){
        // Null or empty lists are ignored.
        if(sources!=null && sources.size()>0){
            this.sources.addAll(sources);
        }
    }
    private void loadData(){
        for (PartSource source : sources){
            firmwareParts.addAll(source.getParts());
        }
        shakeData = OtaDataEncoder.encodePartData(firmwareParts);
    }


    public byte[] getShakeData(byte partId){
        Log.d(tag, "getShakeData() called with: partId = [" + partId + "]");
        for (PartSource source : sources){
            if(source.hasPart(partId)){
                byte sentNum = getPartIndex(partId);
                // Every handshake carries the same combined payload, and only the send index and
                // part id change from part to part.
                return OtaDataEncoder.encodeShakeData2(shakeStart,shakeStep,version,packageId,(short) sentNum,partId, shakeData);
            }
        }
        throw new IllegalArgumentException("No such part with partId "+partId);
    }
    public byte getFirstPartId(){
        return sources.get(0).getFirstPartId();
    }

    public byte[] getPartData(byte partId, short blockIndex){
        for (PartSource source : sources){
            if(source.hasPart(partId)){
                return OtaDataEncoder.encodeCommand(blockIndex,source.readPartBlock(partId,blockIndex));
            }
        }
        throw new IllegalArgumentException("No such part data with partId: "+partId+" and packageId: "+blockIndex);
    }

    public void closeAll(){
        for(PartSource source:sources){
            source.close();
        }
    }

    public String getPartitionName(){
        for(PartSource source:sources){
            if(source instanceof FirmwareFile){
                return ((FirmwareFile) source).getCaseVersion();
            }
        }

        // With no FirmwareFile among the sources, a fixed label is returned.
        return "普通分区";
    }

    public boolean isLastPart(byte partId){
        Log.d(tag, "isLastPart() returned: " + (getPartIndex(partId) == (firmwareParts.size()-1)));
        // Example: source A with parts 1 and 2, then source B with part 5, gives indices 0, 1 and
        // 2. Part 5 is last because 2 equals size - 1.
        return getPartIndex(partId) == (firmwareParts.size()-1);
    }

    private byte getPartIndex(byte partId){
        byte sendNum = 0;
        for (int i = 0; i < firmwareParts.size(); i++) {
            if (firmwareParts.get(i).getPartId() == partId){
                // Duplicate ids take the last index, and an unknown id gives 0, the same as the
                // first part.
                sendNum = (byte) i;
            }
        }
        Log.d(tag, "getSentNum() returned: " + sendNum);
        return sendNum;
    }

    public int getBlockCount(byte partId){
        for (PartSource source : sources){
            if(source.hasPart(partId)){
                return source.getBlockCount(partId);
            }
        }

        throw new IllegalArgumentException("No such part with partId "+partId);
    }


    public byte getNextPartId(byte currentPartId){
        for(int i=0;i<sources.size();i++){
            PartSource source = sources.get(i);
            if(source.hasPart(currentPartId)){
                // after the last part of a source, continue with the first part of the next source
                if(source.isLastPart(currentPartId)){
                    // In the example above, part 2 is last in A, so the next id is B's first part,
                    // 5.
                    return sources.get(i+1).getFirstPartId();
                }else{
                    return source.getNextPartId(currentPartId);
                }
            }
        }
        throw new IllegalArgumentException("No more next part with this current partId "+currentPartId);
    }
}
