package alvodor;

/**
 * Conversion tables and support functions for YUV to RGB color model conversion
 */
public class YUV2RGB
{
    int                 m_CrToR[];
    int                 m_CbToB[];
    int                 m_CrToG[];
    int                 m_CbToG[];
    int                 m_Y[];

    public YUV2RGB()
    {
        m_CrToR = new int[256];
        m_CbToB = new int[256];
        m_CrToG = new int[256];
        m_CbToG = new int[256];
        m_Y = new int[256];

        InitColorTable();

    }

    /******************************************************************************
     * DESC: fixed point representation of double for color table in InitColorTable
     * @param c double value
     * @param scale factor to multiply c
     * @return integer version (no decimal)
     ******************************************************************************/

    int FIX(double c, int scale)
    {
        // Adding .5 and casting rounds to nearest only for positive c, since the cast truncates
        // toward zero. All callers pass positive coefficients.
        return (int) (c * scale + .5);
    }

    /*******************************************************************************
     * DESC: init transfer table for YCbCr to RGB conversion with gamma correction
     *
     * R = 1.164 (Y - 16) + 1.597656 (Cr - 128)
     * G = 1.164 (Y - 16) - 0.8125 (Cr - 128) - 0.390625 (Cb - 128)
     * B = 1.164 (Y - 16) + 2.015625 (Cb - 128)
     *******************************************************************************/

    void InitColorTable()
    {
        {
            // 16.16 fixed point: coefficients are scaled by 65536, and adding 32768 before >> 16
            // rounds to nearest. For Cr 255 (t 127): 104704 * 127 + 32768 = 13330176, >> 16 = 203.
            int shift = 65536;
            int dither = shift >> 1;
            int i, a, t;

            a = 0;
            t = -128;

            // Index a runs 0..255 and t = a - 128, so chroma is centered on 128.
            for (i = 0; i < 256; i++, a++, t++)
            {
                m_CrToR[a] = ((FIX(1.597656, shift) * t + dither) >> 16);
                m_CbToB[a] = ((FIX(2.015625, shift) * t + dither) >> 16);

                // The green terms stay scaled by 65536, with the rounding offset in CbToG only.
                // The caller adds both and shifts right by 16 once.
                m_CrToG[a] = (-FIX(0.8125, shift) * t);
                m_CbToG[a] = (-FIX(0.390625, shift) * t + dither);
            }

            a = 0;
            t = -16;
            for (i = 0; i < 256; i++, a++, t++)
            {
                m_Y[a] = ((FIX(1.164, shift) * t + dither) >> 16);
            }
        }
        {
            int pos_y;
            double fx;
            double gamma;

            // default gamma lum=1 (output device lum=1)
            int lum = 1;

            // default gamma cam=1 (input camera lum=1)
            int cam = 1;
            double value;
            double midpoint = 128;

            // y=0-127(from array table)
            for (pos_y = 0; pos_y < midpoint; pos_y++)
            {
                fx = pos_y / midpoint;
                gamma = 1.0;
                gamma = gamma / lum;
                value = fx;
                value = Math.pow(value, gamma);
                value = midpoint * value;
                m_Y[pos_y] = (int) value;
                if (m_Y[pos_y] > 255)
                    m_Y[pos_y] = 255;
            }
            // y=128-255(from array table)
            for (pos_y = (int) midpoint; pos_y < 256; pos_y++)
            {
                fx = (pos_y - midpoint) / (256 - midpoint);
                gamma = 1.0;
                gamma = gamma / cam;
                value = fx;
                value = Math.pow(value, gamma);
                value = midpoint + (256 - midpoint) * value;
                m_Y[pos_y] = (int) value;
                if (m_Y[pos_y] > 255)
                    m_Y[pos_y] = 255;
            }

        }
    }

    /**
     * Each index must be 0..255; anything else throws ArrayIndexOutOfBoundsException.
     */
    int get_Y(int index)
    {
        return m_Y[index];
    }

    int get_CrtoR(int index)
    {
        return m_CrToR[index];
    }

    int get_CbtoB(int index)
    {
        return m_CbToB[index];
    }

    int get_CrtoG(int index)
    {
        return m_CrToG[index];
    }

    int get_CbtoG(int index)
    {
        return m_CbToG[index];
    }

}
