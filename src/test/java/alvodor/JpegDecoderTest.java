package alvodor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class JpegDecoderTest {

    // Y block with DC +288, three Y blocks with DC difference 0, Cb and Cr with difference 0
    static final String GREY_TILE = "1111110" + "100100000" + "1010" + "001010" + "001010" + "001010"
            + "0000" + "0000";
    // Y back to DC 0 (difference -288), Cb DC +160, Cr difference 0
    static final String BLUE_TILE = "1111110" + "011011111" + "1010" + "001010" + "001010" + "001010"
            + "11111110" + "10100000" + "00" + "0000";

    /** The tile count and settings word (selector 7, scale 16), then the bits in little-endian words. */
    static byte[] stream(int tiles, String bits) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {0, 0, 0, (byte) tiles, 0, 0, 7, 0});
        bits += "0".repeat(64 + (32 - bits.length() % 32) % 32);
        for (int i = 0; i < bits.length(); i += 32) {
            int word = (int) Long.parseLong(bits.substring(i, i + 32), 2);
            out.writeBytes(new byte[] {(byte) word, (byte) (word >> 8), (byte) (word >> 16), (byte) (word >>> 24)});
        }
        return out.toByteArray();
    }

    @Test
    void tilesInOrderAndByPositionLandAsFlatColours() {
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        // a tile in row order at (0, 0), then one placed at tile (2, 1)
        String bits = "01" + GREY_TILE + "11" + "0000010" + "0000001" + BLUE_TILE;
        assertEquals(0, new JpegDecoder().decode(stream(2, bits), 64, 32, image.getRaster()));
        assertEquals(0xC8C8C8, image.getRGB(0, 0) & 0xFFFFFF);
        assertEquals(0xC8C8C8, image.getRGB(15, 15) & 0xFFFFFF);
        assertEquals(0x8069F9, image.getRGB(32, 16) & 0xFFFFFF);
        assertEquals(0x8069F9, image.getRGB(47, 31) & 0xFFFFFF);
        assertEquals(0, image.getRGB(16, 0) & 0xFFFFFF);
    }

    @Test
    void aWidthThatIsNoMultipleOf16DecodesItsPartialColumnAndTheNextRow() {
        BufferedImage image = new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB);
        // three tiles in row order fill the first row of a 40-wide screen, the fourth starts the next
        String sameTile = "01" + "001010".repeat(4) + "0000" + "0000";
        assertEquals(0, new JpegDecoder().decode(stream(4, "01" + GREY_TILE + sameTile.repeat(3)), 40, 32,
                image.getRaster()));
        assertEquals(0xC8C8C8, image.getRGB(39, 15) & 0xFFFFFF);
        assertEquals(0xC8C8C8, image.getRGB(0, 16) & 0xFFFFFF);
    }

    @Test
    void aScaleFactorAbove16KeepsTheCoefficientsOfTableEntriesOf1() {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        // the first Y block: DC difference 0, then the coefficient 63 at zigzag 1 (table entry 1)
        String tile = "00" + "1111000" + "111111" + "1010" + "001010".repeat(3) + "0000" + "0000";
        byte[] data = stream(1, "01" + tile);
        data[5] = 20;
        assertEquals(0, new JpegDecoder().decode(data, 16, 16, image.getRaster()));
        assertNotEquals(image.getRGB(0, 0), image.getRGB(7, 0));
    }

    @Test
    void positionOutsideTheTileGridStops() {
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        assertEquals(1, new JpegDecoder().decode(stream(1, "11" + "0000100" + "0000000" + GREY_TILE), 64, 32,
                image.getRaster()));
    }
}
