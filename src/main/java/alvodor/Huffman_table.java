package alvodor;

import javax.imageio.plugins.jpeg.JPEGHuffmanTable;

/**
 * One Huffman table of the tile stream. The standard tables are the baseline ones of ITU T.81
 * Annex K.3, as the JDK holds them; each nrcodes array is indexed by code length 1..16.
 */
public class Huffman_table
{
    public static final int std_dc_luminance_nrcodes[] = nrcodes(JPEGHuffmanTable.StdDCLuminance);
    public static final int std_dc_luminance_values[] = values(JPEGHuffmanTable.StdDCLuminance);
    public static final int std_ac_luminance_nrcodes[] = nrcodes(JPEGHuffmanTable.StdACLuminance);
    public static final int std_ac_luminance_values[] = values(JPEGHuffmanTable.StdACLuminance);
    public static final int std_dc_chrominance_nrcodes[] = nrcodes(JPEGHuffmanTable.StdDCChrominance);
    public static final int std_dc_chrominance_values[] = values(JPEGHuffmanTable.StdDCChrominance);
    public static final int std_ac_chrominance_nrcodes[] = nrcodes(JPEGHuffmanTable.StdACChrominance);
    public static final int std_ac_chrominance_values[] = values(JPEGHuffmanTable.StdACChrominance);

    // first and last code of each length; a length without codes gets major below minor
    int minor_code[] = new int[17];
    int major_code[] = new int[17];
    // symbol of each code, at (length << 8) | (code - minor_code[length])
    int V[] = new int[17 << 8];

    void load_Huffman_table(int nrcodes[], int values[])
    {
        int code = 0;
        int k = 0;
        for (int len = 1; len <= 16; len++)
        {
            minor_code[len] = code;
            for (int i = 0; i < nrcodes[len]; i++)
            {
                V[(len << 8) | i] = values[k++];
            }
            code += nrcodes[len];
            major_code[len] = code - 1;
            code <<= 1;
        }
    }

    private static int[] nrcodes(JPEGHuffmanTable table)
    {
        short lengths[] = table.getLengths();
        int nrcodes[] = new int[17];
        for (int i = 0; i < 16; i++)
        {
            nrcodes[i + 1] = lengths[i];
        }
        return nrcodes;
    }

    private static int[] values(JPEGHuffmanTable table)
    {
        short symbols[] = table.getValues();
        int values[] = new int[symbols.length];
        for (int i = 0; i < symbols.length; i++)
        {
            values[i] = symbols[i];
        }
        return values;
    }
}
