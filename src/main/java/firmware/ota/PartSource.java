package firmware.ota;

import java.util.List;

/**
 * A source of firmware parts addressed by part id and read in 512-byte blocks.
 */
public interface PartSource {
    /**
     *
     * @param partId 分区号
     * @param blockIndex 当前块号 起始块号为0
     * @return 数据
     */
    byte[] readPartBlock(byte partId, short blockIndex);
    byte getFirstPartId();
    boolean isLastPart(byte partId);
    int getBlockCount(byte partId);
    List<FirmwarePart> getParts();
    /**
     * Callers check isLastPart first; implementations differ on what the last part returns.
     */
    byte getNextPartId(byte currentPartId);
    void close();

    boolean hasPart(byte partId);
}
