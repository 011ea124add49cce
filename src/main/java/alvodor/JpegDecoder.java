/*
 * Decodes a buffer of compressed 16x16 tiles into packed RGB pixels of a WritableRaster. decode
 * reads a big-endian header holding the tile count and a settings word, builds four dequantization
 * tables from the built-in base tables, then primes a look-ahead bit reader from little-endian
 * 32-bit words. For each tile the top two stream bits choose between decoding at the next tile
 * position or at explicit 7-bit coordinates, and between the normal and the "advance" table pair.
 * Decompress Huffman-decodes six 8x8 blocks (four Y, one Cb, one Cr) with
 * process_Huffman_data_unit, runs IDCT_transform on each into byTileYuv, and YUVToRGB writes the
 * tile. Bit reader state, DC predictors and tile position live in fields shared by these calls, so
 * decode must set them up first and calls on one instance must not overlap.
 */
package alvodor;

import java.awt.image.DataBuffer;
import java.awt.image.WritableRaster;

/**
 * Decodes the JPEG/VQ coded 16x16 tiles of a frame into a raster.
 */
public class JpegDecoder
{
	/**
	 * decode compares the top two bits of codebuf against these codes. A start code costs
	 * BLOCK_START_LENGTH bits and decodes at the current tile position; a skip code costs 16 bits
	 * in all: the 2-bit code, a 7-bit tile x (bits 29..23) and a 7-bit tile y (bits 22..16).
	 */
	public static final int BLOCK_START_MASK = 3;
	public static final int BLOCK_START_LENGTH = 2;	
	public static final int JPEG_BLOCK_START_CODE = 1;
	public static final int VQ_BLOCK_START_CODE = 0;
	public static final int VQ_BLOCK_SKIP_CODE = 2;
	public static final int JPEG_BLOCK_SKIP_CODE = 3;

	/**
	 * Maps a row-major position in an 8x8 block to its index in zigzag scan order, e.g. position 8
	 * (row 1, column 0) holds 2, the third coefficient scanned. The same array is used both to
	 * reorder decoded coefficients and inside set_quant_table.
	 */
	public final static int zigzag[] =
	{
	  0, 1, 5, 6, 14, 15, 27, 28,
	  2, 4, 7, 13, 16, 26, 29, 42,
	  3, 8, 12, 17, 25, 30, 41, 43,
	  9, 11, 18, 24, 31, 40, 44, 53,
	  10, 19, 23, 32, 39, 45, 52, 54,
	  20, 22, 33, 38, 46, 51, 55, 60,
	  21, 34, 37, 47, 50, 56, 59, 61,
	  35, 36, 48, 49, 57, 58, 62, 63
	};
	
	/**
	 * Quantization tables. These come in pairs. The first is for luminance, the second one is for chrominance.
	 * The _UV tables are used for Cb and Cr.
	 */
	public final static int Tbl_100Y[] =
	{
	  2, 1, 1, 2, 3, 5, 6, 7,
	  1, 1, 1, 2, 3, 7, 7, 6,
	  1, 1, 2, 3, 5, 7, 8, 7,
	  1, 2, 2, 3, 6, 10, 10, 7,
	  2, 2, 4, 7, 8, 13, 12, 9,
	  3, 4, 6, 8, 10, 13, 14, 11,
	  6, 8, 9, 10, 12, 15, 15, 12,
	  9, 11, 11, 12, 14, 12, 12, 12
	};

	/**
	 * Chrominance counterpart of the table above; all tables are laid out in row-major order, 64
	 * entries each.
	 */
	public final static int Tbl_100UV[] =
	{
	  3, 3, 4, 8, 18, 18, 18, 18,
	  3, 3, 4, 12, 18, 18, 18, 18,
	  4, 4, 10, 18, 18, 18, 18, 18,
	  8, 12, 18, 18, 18, 18, 18, 18,
	  18, 18, 18, 18, 18, 18, 18, 18,
	  18, 18, 18, 18, 18, 18, 18, 18,
	  18, 18, 18, 18, 18, 18, 18, 18,
	  18, 18, 18, 18,18, 18, 18, 18
	};
	 public final static  int Tbl_086Y[] =
	 {
	  3, 2, 1, 3, 4, 7, 9, 11,
	  2, 2, 2, 3, 4, 10, 11, 10,
	  2, 2, 3, 4, 7, 10, 12, 10,
	  2, 3, 4, 5, 9, 16, 15, 11,
	  3, 4, 6, 10, 12, 20, 19, 14,
	  4, 6, 10, 12, 15, 19, 21, 17,
	  9, 12, 14, 16, 19, 22, 22, 18,
	  13, 17, 17, 18, 21, 18, 19, 18
	 };

	 public final static int Tbl_086UV[] =
	 {
	  4, 5, 6, 13, 27, 27, 27, 27,
	  5, 5, 7, 18, 27, 27, 27, 27,
	  6, 7, 15, 27, 27, 27, 27, 27,
	  13, 18, 27, 27, 27, 27, 27, 27,
	  27, 27, 27, 27, 27, 27, 27, 27,
	  27, 27, 27, 27, 27, 27, 27, 27,
	  27, 27, 27, 27, 27, 27, 27, 27,
	  27, 27, 27, 27,27, 27, 27, 27
	 };
	 public final static int Tbl_071Y[] =
	 {
	  6, 4, 3, 6, 9, 15, 19, 22,
	  4, 4, 5, 7, 9, 21, 22, 20,
	  5, 4, 6, 9, 15, 21, 25, 21,
	  5, 6, 8, 10, 19, 32, 30, 23,
	  6, 8, 13, 21, 25, 40, 38, 28,
	  9, 13, 20, 24, 30, 39, 42, 34,
	  18, 24, 29, 32, 38, 45, 45, 37,
	  27, 34, 35, 36, 42, 37, 38, 37 
	 };

	 public final static int Tbl_071UV[] =
	 {
	  9, 10, 13, 26, 55, 55, 55, 55,
	  10, 11, 14, 37, 55, 55, 55, 55,
	  13, 14, 31, 55, 55, 55, 55, 55,
	  26, 37, 55, 55, 55, 55, 55, 55,
	  55, 55, 55, 55, 55, 55, 55, 55,
	  55, 55, 55, 55, 55, 55, 55, 55,
	  55, 55, 55, 55, 55, 55, 55, 55,
	  55, 55, 55, 55, 55, 55, 55, 55
	 };
	   public final static int Tbl_057Y[] =
	   {
	  9, 6, 5, 9, 13, 22, 28, 34,
	  6, 6, 7, 10, 14, 32, 33, 30,
	  7, 7, 9, 13, 22, 32, 38, 31,
	  7, 9, 12, 16, 28, 48, 45, 34,
	  10, 12, 20, 31, 38, 61, 57, 43,
	  13, 19, 30, 36, 45, 58, 63, 51,
	  27, 36, 43, 48, 57, 68, 67, 56,
	  40, 51, 53, 55, 63, 56, 57, 55
	   };

	   public final static int Tbl_057UV[] =
	   {
	  13, 14, 19, 38, 80, 80, 80, 80,
	  14, 17, 21, 53, 80, 80, 80, 80,
	  19, 21, 45, 80, 80, 80, 80, 80,
	  38, 53, 80, 80, 80, 80, 80, 80,
	  80, 80, 80, 80, 80, 80, 80, 80,
	  80, 80, 80, 80, 80, 80, 80, 80,
	  80, 80, 80, 80, 80, 80, 80, 80,
	  80, 80, 80,80, 80, 80, 80, 80
	   };

	   public final static int Tbl_043Y[] =
	   {
	  11, 7, 7, 11, 17, 28, 36, 43,
	  8, 8, 10, 13, 18, 41, 43, 39,
	  10, 9, 11, 17, 28, 40, 49, 40,
	  10, 12, 15, 20, 36, 62, 57, 44,
	  12, 15, 26, 40, 48, 78, 74, 55,
	  17, 25, 39, 46, 58, 74, 81, 66,
	  35, 46, 56, 62, 74, 86, 86, 72,
	  51, 66, 68, 70, 80, 71, 74, 71
	   };

	   public final static int Tbl_043UV[] =
	   {
	  18, 19, 26, 51, 108, 108, 108, 108,
	  19, 22, 28, 72, 108, 108, 108, 108,
	  26, 28, 61, 108, 108, 108, 108, 108,
	  51, 72, 108, 108, 108, 108, 108, 108,
	  108, 108, 108, 108, 108, 108, 108, 108,
	  108, 108, 108, 108, 108, 108, 108, 108,
	  108, 108, 108, 108, 108, 108, 108, 108,
	  108, 108,108, 108, 108, 108, 108, 108 
	   };

	    public final static int Tbl_029Y[] =
		{
		  14, 9, 9, 14, 21, 36, 46, 55,
		  10, 10, 12, 17, 23, 52, 54, 49,
		  12, 11, 14, 21, 36, 51, 62, 50,
		  12, 15, 19, 26, 46, 78, 72, 56,
		  16, 19, 33, 50, 61, 98, 93, 69,
		  21, 31, 49, 58, 73, 94, 102, 83,
		  44, 58, 70, 78, 93, 109, 108, 91,
		  65, 83, 86, 88, 101, 90, 93, 89 
		};

		public final static int Tbl_029UV[] =
		{
		 22, 24, 32, 63, 133, 133, 133, 133,
		 24, 28, 34, 88, 133, 133, 133, 133,
		 32, 34, 75, 133, 133, 133, 133, 133,
		 63, 88, 133, 133, 133, 133, 133, 133,
		 133, 133, 133, 133, 133, 133, 133, 133,
		 133, 133, 133, 133, 133, 133, 133, 133,
		 133, 133, 133, 133, 133, 133, 133, 133,
		 133, 133, 133, 133, 133, 133, 133, 133 
		};

		    public final static int Tbl_014Y[] =
			{
			 17, 12, 10, 17, 26, 43, 55, 66,
			 13, 13, 15, 20, 28, 63, 65, 60,
			 15, 14, 17, 26, 43, 62, 75, 61,
			 15, 18, 24, 31, 55, 95, 87, 67,
			 19, 24, 40, 61, 74, 119, 112, 84,
			 26, 38, 60, 70, 88, 113, 123, 100,
			 53, 70, 85, 95, 112, 132, 131, 110,
			 78, 100, 103, 107, 122, 109, 112, 108 
			};

			public final static int Tbl_014UV[] =
			{
			  27, 29, 39, 76, 160, 160, 160, 160,
			  29, 34, 42, 107, 160, 160, 160, 160,
			  39, 42, 91, 160, 160, 160, 160, 160,
			  76, 107, 160, 160, 160, 160, 160, 160,
			  160, 160, 160, 160, 160, 160, 160, 160,
			  160, 160, 160, 160, 160, 160, 160, 160,
			  160, 160, 160, 160, 160, 160, 160, 160,
			  160, 160, 160, 160, 160, 160, 160, 160 
			};

	 /**
	  * The switch statements below pick a pair by a 3-bit selector: selector 0 uses
	  * Tbl_000Y/Tbl_000UV, 1 uses the _014 pair and so on up to 7 for the _100 pair, whose values
	  * are the smallest.
	  */
	 public final static int Tbl_000Y[] =
	 {
	  20, 13, 12, 20, 30, 50, 63, 76,
	  15, 15, 17, 23, 32, 72, 75, 68,
	  17, 16, 20, 30, 50, 71, 86, 70,
	  17, 21, 27, 36, 63, 108, 100, 77,
	  22, 27, 46, 70, 85, 136, 128, 96,
	  30, 43, 68, 80, 101, 130, 141, 115,
	  61, 80, 97, 108, 128, 151, 150, 126,
	  90, 115, 118, 122, 140, 125, 128, 123
	 };

	 public final static int Tbl_000UV[] =
	 {
	  31, 33, 45, 88, 185, 185, 185, 185,
	  33, 39, 48, 123, 185, 185, 185, 185,
	  45, 48, 105, 185, 185, 185, 185, 185,
	  88, 123, 185, 185, 185, 185, 185, 185,
	  185, 185, 185, 185, 185, 185, 185, 185,
	  185, 185, 185, 185, 185, 185, 185, 185,
	  185, 185, 185, 185, 185, 185, 185, 185,
	  185, 185, 185, 185, 185,185, 185, 185 
	 };
	 
	/**
	 * The whole message handed to decode; the header and the bit stream are both read from it
	 * through index.
	 */
	private byte[] Buffer;
	/**
	 * Advances 4 bytes per readInt/readBigInt; since codebuf and newbuf hold up to 64 bits ahead,
	 * it runs ahead of the bits actually consumed.
	 */
	private int index = 0;//file index of the input msg
	
	/**
	 * These four scale factors come from 5-bit fields of the header word and are never 0 once
	 * decode has run, since 0 is replaced by 16.
	 */
	int SCALEFACTOR;	//for a normal tile
	int SCALEFACTORUV; //for a normal tile
	int ADVANCESCALEFACTOR; //for an update tile
	int ADVANCESCALEFACTORUV; //for an update tile
	/**
	 * 3-bit header field choosing the base tables for normal tiles; advance_selector does the same
	 * for update tiles.
	 */
	int selector;
	int advance_selector;
	/**
	 * Header bit 31; when 1, the chroma tables are built from the luminance base tables instead of
	 * the _UV ones.
	 */
	int Mapping; //used so that we can determine which table to use for Cb and Cr

	int codebuf; // the current 32 bits of the bit stream
	/**
	 * Its valid bits are left-aligned, so shifting it left by k drops the bits just moved into
	 * codebuf.
	 */
	int newbuf; //the remaining bits left to be read.
	int newbits; // the number of bits left to be read. Once we reach 0 we need to call the read function again.
	/**
	 * Filled so that neg_pow2[k] = 1 - 2^k, e.g. neg_pow2[3] = -7; getKbits adds it to turn a
	 * k-bit magnitude code into a signed value.
	 */
	int neg_pow2[];
	
	/**
	 * Clamps IDCT and color results into 0..255; see prepare_range_limit_table for its layout.
	 */
	int rlimit_table[];//range limit table

	int width; // in pixels
	int height;// in pixels
	
	int mb;// macro block index
	int txb;// tile index in x
	int tyb; //tile index in y
	int block; //block index into a tile
	int DCY;// DC coefficient for the y-blocks
	int DCCb; //DC coefficient for the Cb blocks
	int DCCr; //DC coefficient for the Cr blocks
	/**
	 * Huffman table indices: Y blocks use table 0 (luminance), Cb and Cr use table 1
	 * (chrominance), for both DC and AC.
	 */
	int YDC_nr = 0;
	int CbDC_nr = 1;
	int CrDC_nr = 1;
	int YAC_nr = 0;
	int CbAC_nr = 1;
	int CrAC_nr = 1;
	Huffman_table HTDC[];
	Huffman_table HTAC[];
	
	/**
	 * Four dequantization tables: 0 and 1 for Y and chroma of normal tiles, 2 and 3 for Y and
	 * chroma of update tiles. Decompress picks the pair through its precachedTable argument.
	 */
	float QT[][];

	int DCT_coeff[];// DCT coefficients that we read, basically a single block that we are reading.

	/**
	 * Six 64-entry blocks of decoded samples: Y blocks at 0, 64, 128 and 192, Cb at 256, Cr at
	 * 320, as YUVToRGB expects.
	 */
	int byTileYuv[];//buffer for the YUV components of the tile.
	
	YUV2RGB conv;
	
	/**
	 * Sets up all tables once; decode only rebuilds the quantization tables, since they depend on
	 * the header.
	 */
	public JpegDecoder()
	{
		DCY = 0;
		DCCb = 0;
		DCCr = 0;
		HTDC = new Huffman_table[2]; // the huffman tables to be used for the DC coding. 
		HTDC[0] = new Huffman_table();
		HTDC[1] = new Huffman_table();
		HTAC = new Huffman_table[2];
		HTAC[0] = new Huffman_table();// the huffman tables to be used for the AC coding.	
		HTAC[1] = new Huffman_table();
		DCT_coeff = new int[64]; // the block
		byTileYuv = new int[768]; // 4 Y blocks, one Cb and one Cr block
		neg_pow2 = new int[17];// the negative powers of 2 required in bit reading.
		neg_pow2[0] = 0;
		int acc = 0;
		for(short n = 0;n <= 15;n++)
		{		  
			// acc falls by 2^n each step, so neg_pow2[1] = -1, neg_pow2[2] = -3, neg_pow2[3] = -7.
			acc = ( 1 << n ) - ( 1 << (n + 1)) + acc;
			neg_pow2[n+1] = acc;
		}	
		QT = new float[4][];
		conv = new YUV2RGB();
		init_jpg_table();
	}
	
	/**
	 * Builds the index into a Huffman table's V array: code length in the high byte, offset within
	 * that length below it, e.g. length 3 with offset 2 gives 770.
	 */
	int WORD_hi_lo(int hi, int lo)//used by the huffman code lookup
	  {
		      return (hi << 8) | lo;

	  }
	
	/**
	 * init_QT must run before decode calls init_jpeg_decoding, because the load_* methods write
	 * into the QT arrays it allocates.
	 */
	void init_jpg_table()
	{
		init_QT();
		prepare_range_limit_table();
		HTDC[0].load_Huffman_table(Huffman_table.std_dc_luminance_nrcodes,
				Huffman_table.std_dc_luminance_values);
		HTAC[0].load_Huffman_table(Huffman_table.std_ac_luminance_nrcodes,
				Huffman_table.std_ac_luminance_values);
		HTDC[1].load_Huffman_table(Huffman_table.std_dc_chrominance_nrcodes,
				Huffman_table.std_dc_chrominance_values);
		HTAC[1].load_Huffman_table(Huffman_table.std_ac_chrominance_nrcodes,
				Huffman_table.std_ac_chrominance_values);
	}
	
	//Read functions
	int lookKbits(int k)
	{
		// Returns the top k bits of codebuf as an unsigned value without consuming them; k must be
		// 1..31 for the shift to mean what it says.
		return codebuf >>> 32-k;
	}
	
	/**
	 * Consumes k bits: codebuf shifts left and is refilled from newbuf. When newbuf has no more
	 * than k bits, a new word is read first; e.g. newbits = 3 and k = 5 take 3 old bits and the
	 * top 2 of the new word, leaving newbuf = buf << 2 and newbits = 30. newbits stays between 1
	 * and 32 for k up to 16.
	 */
	void skipKbits(int k)
	{
		
		if(newbits-k <= 0)
		{
			
			int buf = readInt();			
			codebuf = (codebuf << k) | ((newbuf | (buf >>> newbits)))>>>32-k;			
			newbuf = buf << (k-newbits);
			newbits = 32 + newbits -k; 			
			
		}
		else
		{
			codebuf = (codebuf << k) | newbuf >>> 32-k;			
			newbuf = newbuf << k;
			newbits = newbits-k;			
		}		
	}// skip k bits 
	
	/**
	 * Reads k bits as a signed JPEG magnitude: a leading 0 bit means negative, so k = 3 with bits
	 * 010 gives 2 + (-7) = -5, while 110 gives 6. k must be at least 1.
	 */
	int getKbits(int k)
	{					
	  int look = lookKbits(k);	  
	  if( ( (1 << (k-1)) & look) == 0)
	  {
	    look = look + neg_pow2[k];
	  }
	  skipKbits(k);
	  return look;		
	}// get next k bits
	
	//Decompress functions 
	int process_Huffman_data_unit(int DCdst,int ACdst,int predictor)
	{
		// Coefficients in scan order; the loop below clears it and the outer do-while runs only
		// once.
		int DCdata [] = new int[64];
		int SSSS,RRRR,k=0;
		int hmin [] = HTDC[DCdst].minor_code;
		int hmaj [] = HTDC[DCdst].major_code;
		int val [] = HTDC[DCdst].V;
		do
		{
			for(k = 0;k<64;k++)
			{
				DCdata[k] = 0;
	
			}
	
			k = 0;	     
			// try code lengths from 1 to 16 bits
			int readbits = 1;
			// Canonical Huffman lookup: for each length, the next bits are a code of that length
			// if they fall between that length's smallest and largest code.
			while(readbits <= 16)
			{
				int lookK = lookKbits( readbits);
				int maj = hmaj[readbits];
				int min = hmin[readbits];	
				
				if( (lookK <= maj) && (lookK >= min ) )
				{
					skipKbits( readbits);			
					// SSSS is the number of extra bits that follow; 0 means a DC difference of
					// zero, so the predictor is repeated.
					SSSS = val[WORD_hi_lo( readbits, (lookK-min) )];
					if(SSSS != 0)
					{							
						DCdata[k] = predictor + getKbits(SSSS);
						predictor = DCdata[k];
					}
					else
					{
						DCdata[k] = predictor;
					}
	
					break;
				}
				readbits +=1;
			}		
	
			hmin = HTAC[ACdst].minor_code;
			hmaj = HTAC[ACdst].major_code;
			val = HTAC[ACdst].V;
	
			k = 1;
			int end = 0;
	
			do
			{
	
				if( k > 63)
				{	  	  
					break;
				}
	        
				if(end != 0)
				{	  
					break;
				}
	
				readbits = 1;		  
	
				while(readbits <= 16)
				{					
					int lookK = lookKbits( readbits);
					int maj = hmaj[readbits];
					int min = hmin[readbits];	  
					if( (lookK <= maj) && (lookK >= min ) )
					{
						skipKbits( readbits);
						// Each AC symbol packs a zero run in its high nibble and a bit count in
						// its low nibble.
						RRRR = val[WORD_hi_lo( readbits, (lookK-min))];				
						SSSS = RRRR & 15;					
						RRRR = RRRR >>> 4;
						// End of Block, all rest will be zero
						if( SSSS==0 ) 
						{
							if(RRRR==0)
							{	  						  
								end = 1;						
							}
							else if(RRRR==15) 
							{						
								// A run of 15 with size 0 stands for 16 zero coefficients; a run
								// of 0 with size 0 ends the block and leaves the rest at zero.
								k += 16;
							}
	
						}
						else
						{
							k += RRRR;
							if( k>63 )
							{															  
								k=0;
							}				
							DCdata[k++] =getKbits( SSSS);							
						}
						break;				  
					}
					readbits +=1;
				}
	
				if( readbits>16 ) 
				{		
					k++;					
				}
	
			}while(true);
			break;
		}while(true);
	
		// Reorders from scan order to row-major: position 8 takes DCdata[2], the third coefficient
		// read.
		for(int i=0; i<=63; i++)
		{
		DCT_coeff[i] = DCdata[zigzag[i]];
		}
		return predictor;
	}// Read DU and dequantize
	/**
	 * Scales against 16: a factor of 16 keeps the table, 8 doubles it (20 becomes 40), and results
	 * are clamped to 1..255. SCALEFACTOR must not be 0; decode replaces 0 with 16.
	 */
	void set_quant_table(int [] basic_table,int SCALEFACTOR,int [] new_table) //basic table, scale factor from the input msg, scaled table
	{
		for(int i=0; i<64; i++)
		{
			int x = basic_table[i];
			int temp =  x * 16 / SCALEFACTOR;
			
			if(temp <= 0)
				temp = 1;
			if(temp > 255)
				temp = 255;
			new_table[zigzag[i]] = temp; //scale and reorder
		}
	}
	
	/**
	 * Builds the Y table for normal tiles: each base value is scaled by SCALEFACTOR, then
	 * multiplied by aasf[row] * aasf[column] so the IDCT needs no further scaling. For example
	 * with SCALEFACTOR 16, Tbl_000Y entry 9 (row 1, column 1) becomes 15 * 1.387 * 1.387, about
	 * 28.9.
	 */
	void load_quant_table(float anti_QT[])
	{
		// scaling factors for the fast IDCT
		float aasf[] = {1.0F, 1.3870399F, 1.306563F, 1.1758755F, 1.0F, 0.78569496F, 0.5411961F, 0.27589938F};
		int tempQT[] = new int[64];// the new quantization tables
		int orgQT[] = Tbl_000Y;
		switch(selector) 
		{
			case 0: orgQT = Tbl_000Y; break;
			case 1: orgQT = Tbl_014Y; break;
			case 2: orgQT = Tbl_029Y; break;
			case 3: orgQT = Tbl_043Y; break;
			case 4: orgQT = Tbl_057Y; break;
			case 5: orgQT = Tbl_071Y; break;
			case 6: orgQT = Tbl_086Y; break;
			case 7: orgQT = Tbl_100Y; break;
		}
		set_quant_table(orgQT , SCALEFACTOR, tempQT );
	   	for(int k=0; k<=63; k++)
	  	{
	    	anti_QT[k] = tempQT[ zigzag[k] ];
	 	}
	   	//copying into antiqt
	   	int m=0;
	   	for(int i=0;i<=7;i++)
	   	{
	   		for(int j=0;j<=7;j++)
	   		{
	   	     anti_QT[m]*=aasf[i] * aasf[j];
	   	     m++;
	   		}
	   	}	
	}
	/**
	 * Chroma table for normal tiles: same selector and steps as load_quant_table, but scaled by
	 * SCALEFACTORUV and taking the _UV base tables unless Mapping is 1.
	 */
	void load_quant_tableCb(float anti_QT[])
	{
		// scaling factors for the fast IDCT
		float aasf[] = {1.0F, 1.3870399F, 1.306563F, 1.1758755F, 1.0F, 0.78569496F, 0.5411961F, 0.27589938F};
		int tempQT[] = new int[64];
		int orgQT[] = Tbl_000Y;
		if(Mapping == 1)switch(selector)
		{
		    case 0: orgQT = Tbl_000Y; break;
		    case 1: orgQT = Tbl_014Y; break;
		    case 2: orgQT = Tbl_029Y; break;
		    case 3: orgQT = Tbl_043Y; break;
		    case 4: orgQT = Tbl_057Y; break;
		    case 5: orgQT = Tbl_071Y; break;
		    case 6: orgQT = Tbl_086Y; break;
		    case 7: orgQT = Tbl_100Y; break;
		}
		else switch(selector)
		{
		    case 0: orgQT = Tbl_000UV; break;
		    case 1: orgQT = Tbl_014UV; break;
		    case 2: orgQT = Tbl_029UV; break;
		    case 3: orgQT = Tbl_043UV; break;
		    case 4: orgQT = Tbl_057UV; break;
		    case 5: orgQT = Tbl_071UV; break;
		    case 6: orgQT = Tbl_086UV; break;
		    case 7: orgQT = Tbl_100UV; break;
		}
		set_quant_table(orgQT , SCALEFACTORUV, tempQT );
	   	for(int k=0; k<=63; k++)
	   	{
	   		anti_QT[k] = tempQT[ zigzag[k]] ;
	   	}
	   	//setup anti
	   	int m=0;
	   	for(int i=0;i<=7;i++)
	   	{
	   		for(int j=0;j<=7;j++)
	   		{
	   	     anti_QT[m]*=aasf[i] * aasf[j];
	   	     m++;
	   		}
	   	}	
	}
	/**
	 * Y table for update tiles, chosen by advance_selector and scaled by ADVANCESCALEFACTOR.
	 */
	void load_advance_quant_table(float anti_QT[])
	{	
		// scaling factors for the fast IDCT
		float aasf[] = {1.0F, 1.3870399F, 1.306563F, 1.1758755F, 1.0F, 0.78569496F, 0.5411961F, 0.27589938F};
		int tempQT[] = new int[64];
		int orgQT[] = Tbl_000Y;
		switch(advance_selector) 
		{
			case 0: orgQT = Tbl_000Y; break;
			case 1: orgQT = Tbl_014Y; break;
			case 2: orgQT = Tbl_029Y; break;
			case 3: orgQT = Tbl_043Y; break;
			case 4: orgQT = Tbl_057Y; break;
			case 5: orgQT = Tbl_071Y; break;
			case 6: orgQT = Tbl_086Y; break;
			case 7: orgQT = Tbl_100Y; break;
		}
		set_quant_table ( orgQT, ADVANCESCALEFACTOR, tempQT );
		for(int i=0; i<=63; i++)
	  	{  
	    	anti_QT[i] = tempQT[ zigzag[i] ];
	  	}	
		int m=0;	 
	  	for(int i=0;i<=7;i++)
	  	{
	  		for(int j=0;j<=7;j++)
	  		{
	  	     anti_QT[m]*=aasf[i] * aasf[j];
	  	     m++;
	  		}
	  	}	
	}
	/**
	 * Chroma table for update tiles, with the same Mapping rule as load_quant_tableCb.
	 */
	void load_advance_quant_tableCb(float anti_QT[])
	{
		// scaling factors for the fast IDCT
		float aasf[] = {1.0F, 1.3870399F, 1.306563F, 1.1758755F, 1.0F, 0.78569496F, 0.5411961F, 0.27589938F};
		int tempQT[] = new int[64];
		int orgQT[] = Tbl_000Y;
	  
		if(Mapping == 1)
			switch(advance_selector) 
			{
				case 0: orgQT = Tbl_000Y; break;
				case 1: orgQT = Tbl_014Y; break;
				case 2: orgQT = Tbl_029Y; break;
				case 3: orgQT = Tbl_043Y; break;
				case 4: orgQT = Tbl_057Y; break;
				case 5: orgQT = Tbl_071Y; break;
				case 6: orgQT = Tbl_086Y; break;
				case 7: orgQT = Tbl_100Y; break;
			}
		else 
			switch(advance_selector) 
			{
				case 0: orgQT = Tbl_000UV; break;
				case 1: orgQT = Tbl_014UV; break;
				case 2: orgQT = Tbl_029UV; break;
				case 3: orgQT = Tbl_043UV; break;
				case 4: orgQT = Tbl_057UV; break;
				case 5: orgQT = Tbl_071UV; break;
				case 6: orgQT = Tbl_086UV; break;
				case 7: orgQT = Tbl_100UV; break;
			}
		set_quant_table(orgQT , ADVANCESCALEFACTORUV, tempQT );
	for(int i=0; i<=63; i++)
  	{    	
    	anti_QT[i] = tempQT[zigzag[i]];
  	}

	//copy into antiqt
  	int m=0;
  	for(int i=0;i<=7;i++)
  	{
  		for(int j=0;j<=7;j++)
  		{
  	     anti_QT[m]*=aasf[i] * aasf[j];
  	     m++;
  		}
  	}
}// load quantize table


	  /**
	   * Fills QT[0..3] from the header fields decode has just set; it must run after those fields
	   * and before any block is decoded. Always returns 1.
	   */
	  int init_jpeg_decoding()
	{
	  load_quant_table ( QT[0] );
	  load_quant_tableCb ( QT[1] );
	  load_advance_quant_table ( QT[2] );
	  load_advance_quant_tableCb (QT[3] );
		return 1;
	}
	// DCT transform coefficients
	  // scaling arrays for the IDCT
		private static final int FIX_1_082392200 = (277);
		/**
		 * Fixed-point constants with 8 fraction bits for MULTIPLY, e.g. 362 / 256 is about 1.414.
		 */
		private static final int FIX_1_414213562 = (362);
		private static final int FIX_1_847759065 = (473);
		private static final int FIX_2_613125930 = (669);
		//DCT
	    private static final int PASS1_BITS = 0;
	    /**
	     * Multiplies by a factor with 8 fraction bits and drops them: MULTIPLY(100, 362) = 36200
	     * >> 8 = 141.
	     */
	    int MULTIPLY(int value,int factor) 
	    {
	    	
	    	return (value * factor) >> 8;
	    }
	    int IDESCALE(int x,int n){return x >> n;}
	    /**
	     * Dequantizes and inverse-transforms DCT_coeff into 64 samples of byTileYuv starting at
	     * startIndex, using QT[tableSelect]. Dequantization is folded into pass 1: each
	     * coefficient is multiplied by its prescaled QT entry and truncated to int.
	     */
	    void IDCT_transform (int DCTcoefficients[],int startIndex,int tableSelect/*selects the QT*/)
		{
			int tmp[]=new int[64];
			int col;
			int in = 0;
			int ou = 0;

			int term1,term2,term3,term4,term5,term6,term7,term8,term10;

			int idelta;

			// pass 1: process columns
			for( col = 8; col>0; col--,ou++,in++ ) 
   			{
				// If a column has no AC terms its inverse transform is constant, so the
				// dequantized DC value fills the column without the butterfly.
				if( (DCTcoefficients[in+8*1] 
				     | DCTcoefficients[in+8*2] 
				     | DCTcoefficients[in+8*3] 
				     | DCTcoefficients[in+8*4] 
				     | DCTcoefficients[in+8*5] 
				     | DCTcoefficients[in+8*6] 
				     | DCTcoefficients[in+8*7] ) == 0 )
				{				
				    // only the DC term is set, the whole column gets its value
				    idelta = (int)( DCTcoefficients[in+8*0] *  QT[tableSelect][in+8*0] );
				    tmp[ou+8*0] = tmp[ou+8*1] = tmp[ou+8*2] = tmp[ou+8*3] 
				                  = tmp[ou+8*4] = tmp[ou+8*5] = tmp[ou+8*6] = tmp[ou+8*7] = idelta;
				}
				else
				{
				    // even part
				    term5 = (int) ( DCTcoefficients[in+8*0] * QT[tableSelect][in+8*0] );
				    term6 = (int) ( DCTcoefficients[in+8*2] * QT[tableSelect][in+8*2] );
				    term7 = (int) ( DCTcoefficients[in+8*4] * QT[tableSelect][in+8*4] );
				    term8 = (int) ( DCTcoefficients[in+8*6] * QT[tableSelect][in+8*6] );

				    term1 = term5 + term7;
				    term2 = term5 - term7;
				    term3 = term6 + term8;
				    term4 = MULTIPLY( term6 - term8, FIX_1_414213562 ) - term3;

				    term5 = term1 + term3;
				    term8 = term1 - term3;
				    term6 = term2 + term4;
				    term7 = term2 - term4;

				    // odd part
				    term1 = (int) ( DCTcoefficients[in+8*5] * QT[tableSelect][in+8*5] );
				    term2 = (int) ( DCTcoefficients[in+8*3] * QT[tableSelect][in+8*3] );

				    term3 = (int) ( DCTcoefficients[in+8*1] * QT[tableSelect][in+8*1] );
				    term4 = (int) ( DCTcoefficients[in+8*7] * QT[tableSelect][in+8*7] );

				    term10 = term1 + term2;
				    term1 = term1 - term2;
				    term2 = term3 + term4;
				    term3 = term3 - term4;
				    term4 = term2 + term10;

				    term10 = MULTIPLY( term2 - term10, FIX_1_414213562 );
				    term2 = MULTIPLY( term1 + term3, FIX_1_847759065 );
				    term3 = MULTIPLY( term3, FIX_1_082392200 ) - term2;
				    term1 = MULTIPLY( term1, -FIX_2_613125930 ) + term2 - term4;

				    term2 = term10 - term1;
				    term10 = term3 + term2;

				    tmp[ou+8*0] = term5 + term4;
				    tmp[ou+8*7] = term5 - term4;
				    tmp[ou+8*1] = term6 + term1;
				    tmp[ou+8*6] = term6 - term1;
				    tmp[ou+8*2] = term7 + term2;
				    tmp[ou+8*5] = term7 - term2;
				    tmp[ou+8*4] = term8 + term10;
				    tmp[ou+8*3] = term8 - term10;
				   
				}			
			}


		//pass 2: process rows
		//stores into byTileYuv
		int rowStart=0;
		for( col = 0; col<8; col++, rowStart+=8)
   		{
			term5 = tmp[rowStart + 0] + tmp[rowStart + 4];
			term8 = tmp[rowStart + 0] - tmp[rowStart + 4];

			term6 = tmp[rowStart + 2] + tmp[rowStart + 6];
			term7 = MULTIPLY( tmp[rowStart + 2] - tmp[rowStart + 6], FIX_1_414213562 ) - term6;

			term1 = term5 + term6;
			term2 = term5 - term6;
			term3 = term8 + term7;
			term4 = term8 - term7;

			// odd part
			term5 = tmp[rowStart + 5] + tmp[rowStart + 3];
			term8 = tmp[rowStart + 5] - tmp[rowStart + 3];
			term6 = tmp[rowStart + 1] + tmp[rowStart + 7];
			term7 = tmp[rowStart + 1] - tmp[rowStart + 7];

			term10 = term6 + term5;
			term6 = MULTIPLY( term6 - term5, FIX_1_414213562 );
			term5 = MULTIPLY( term8 + term7, FIX_1_847759065 );
			term7 = MULTIPLY( term7, FIX_1_082392200 ) - term5;
			term8 = MULTIPLY( term8, -FIX_2_613125930 ) + term5 - term10;

			term5 = term6 - term8;
			term6 = term7 + term5;

			// level shift by 128 and clamp through the range limit table
			byTileYuv[startIndex+rowStart + 0] = rlimit_table[ 256 + 128 + IDESCALE( term1 + term10, 3 ) & 1023 ];
			byTileYuv[startIndex+rowStart + 7] = rlimit_table[ 256 + 128 + IDESCALE( term1 - term10, 3 ) & 1023 ];

	    
			byTileYuv[startIndex+rowStart + 1] = rlimit_table[ 256 + 128 + IDESCALE( term3 + term8, 3 ) & 1023 ];
			byTileYuv[startIndex+rowStart + 6] = rlimit_table[ 256 + 128 + IDESCALE( term3 - term8, 3 ) & 1023 ];

			byTileYuv[startIndex+rowStart + 2] = rlimit_table[ 256 + 128 + IDESCALE( term4 + term5, 3 ) & 1023 ];
			byTileYuv[startIndex+rowStart + 5] = rlimit_table[ 256 + 128 + IDESCALE( term4 - term5, 3 ) & 1023 ];

			byTileYuv[startIndex+rowStart + 4] = rlimit_table[ 256 + 128 + IDESCALE( term2 + term6, 3 ) & 1023 ];
			byTileYuv[startIndex+rowStart + 3] = rlimit_table[ 256 + 128 + IDESCALE( term2 - term6, 3 ) & 1023 ];
		}

	}// compute IDCT
	

	  /**
	   * The bit stream is stored as 32-bit little-endian words, consumed from the most significant
	   * bit down. Reading past the end of Buffer throws ArrayIndexOutOfBoundsException.
	   */
	  int readInt()
	{
		int buf;
	  
		buf = (Buffer[index+0] & 0xff) |
		(Buffer[index+1] << 8 & 0xff00) |
		(Buffer[index+2] << 16 & 0xff0000) |
		(Buffer[index+3] << 24 & 0xff000000) ;
		index+=4;
		return buf;
	}// get another 32 bit (little endian)
	
	/**
	 * Used only for the two header words, which are big-endian unlike the bit stream.
	 */
	int readBigInt()
	{
		int buf;
	  
		buf = (Buffer[index+3] & 0xff) |
		(Buffer[index+2] << 8 & 0xff00) |
		(Buffer[index+1] << 16 & 0xff0000) |
		(Buffer[index+0] << 24 & 0xff000000) ;
		index+=4;
		return buf;
	}// get another 32 bit (big endian)

	  /**
	   * Same bit shifting as skipKbits; decode uses it to drop tile start and skip codes.
	   */
	  void updatereadbuf(int reads)
	{
		if(newbits-reads <= 0)
		{// refill newbuf from the input
			int buf = readInt();				
			codebuf = (codebuf << reads) | ((newbuf | (buf >>> newbits)))>>>32-reads;			
			newbuf = buf << (reads-newbits);
			newbits = 32 + newbits - reads;

		}
		else
		{// we use the newbuf
			codebuf = (codebuf << reads) | (newbuf >>> 32-reads);			
			newbuf = newbuf << reads;
			newbits -= reads;
		}
	}// update read buffer

	  /**
	   * Steps to the next tile in raster order: with a rounded width of 1008 there are 63 tiles
	   * per row, so txb 62 moves to txb 0 of the next row. Past the last row tyb wraps back to 0.
	   * mb counts decoded tiles for decode's loop.
	   */
	  void MoveBlockIndex()
	{
		// One tile is 16*16 Pixel. It has 4 blocks of Y information and one block of Cr and Cb information
		txb++;
		if( txb >= width>>4 )// go to the next row of tiles
		{ 		
			tyb++;
			if(tyb >= height>>4)  // max height
			{
				tyb = 0;
			}
			txb = 0;
		}
		mb++;
	}

	// *********** Functions **********************
	public int decode( byte[] databuf ,int w ,int h ,WritableRaster image )
	{
		int mblocks;

		Buffer = databuf;
		width = w;
		height = h;
		// maxtx and maxty both round a partial tile up. For example, w = 1000 and h = 750 give 63
		// and 47.
		int maxtx = ( width + 15 )>>4;
		int maxty = ( height + 15 )>>4;

		index = 0;
		
		// These and the DC predictors must be reset per frame, since the previous decode leaves
		// them at the last tile's values.
		YDC_nr = 0;
		CbDC_nr = 1;
		CrDC_nr = 1;
		YAC_nr = 0;
		CbAC_nr = 1;
		CrAC_nr = 1;
		DCY = 0;
		DCCb = 0;
		DCCr = 0;
		
		// Rounds up to whole tiles so MoveBlockIndex's width>>4 matches maxtx, e.g. 1000 becomes
		// 1008.
		if(width % 16 != 0)
			width = width+16-(width%16);
		if(height % 16 != 0)
			height = height+16-(height%16);
		int orgEST;
		mblocks    = readBigInt();//number of macro blocks
		orgEST     = readBigInt();

		SCALEFACTOR = ( orgEST & 0x001f0000) >> 16 ;
		SCALEFACTORUV  = ( orgEST & 0x001f0000) >> 16 ;
		ADVANCESCALEFACTOR  = (orgEST >>> 24) & 0x1f ;
		ADVANCESCALEFACTORUV = (orgEST >>> 24) & 0x1f;
		selector            = (orgEST & 0x00000700) >> 8 ;
		advance_selector    = (orgEST & 0x00e00000) >> 21;
		Mapping             = (orgEST >>> 31) & 0x01 ;

		if(this.ADVANCESCALEFACTOR == 0 )
		{
			ADVANCESCALEFACTOR = 16;
			ADVANCESCALEFACTORUV = 16;
		}
		if(this.SCALEFACTOR == 0)
		{
			SCALEFACTOR = 16;
			SCALEFACTORUV = 16;
		}
		init_jpeg_decoding();
		// Primes the reader with 64 bits: codebuf is the window seen by lookKbits, newbuf the next
		// word, so newbits starts at 32.
		codebuf = readInt();
		newbuf  = readInt();
		tyb = 0;
		txb = 0;
		newbits = 32;
		DCCr =0;
		DCCb= 0;
		DCY =0;
		mb = 0;

		while( mb<mblocks )
		{	
			// Codes 1 and 0 decode at the current position; 3 and 2 first load a position from the
			// stream. Codes 1 and 3 use QT[0]/QT[1], codes 0 and 2 use the update tables
			// QT[2]/QT[3].
			if((((codebuf >>> 30) & BLOCK_START_MASK) == JPEG_BLOCK_START_CODE))
			{
				if( txb >= maxtx )
				{
					return 1;
				}
				if( tyb >= maxty )
				{
					return 1;
				}

				updatereadbuf(BLOCK_START_LENGTH);
	    
				Decompress( txb, tyb, image,0 );

				MoveBlockIndex();
			}
			else if((((codebuf >>> 30) & BLOCK_START_MASK) == JPEG_BLOCK_SKIP_CODE))
			{
				// Coordinates are read before the 16 bits are consumed, while the code is still at
				// the top of codebuf.
				txb = ( codebuf & 0x3f800000) >>> 23;//7 bit x coordinate
				tyb = ( codebuf & 0x007f0000) >>> 16;
				if(txb >= maxtx )
				{
					return 1;
				}

				if( tyb >= maxty )
				{
					return 1;
				}

				updatereadbuf( 16 );				
				Decompress( txb, tyb, image, 0);
				MoveBlockIndex();

			}
			else if((((codebuf >>> 30) & BLOCK_START_MASK) == VQ_BLOCK_START_CODE))
			{
				if( txb >= maxtx )
				{
					return 1;
				}
				if( tyb >= maxty )
				{
					return 1;
				}

				updatereadbuf(BLOCK_START_LENGTH);
	    
				Decompress( txb, tyb, image,2 );
				MoveBlockIndex();
			}
			else if((((codebuf >>> 30) & BLOCK_START_MASK) == VQ_BLOCK_SKIP_CODE))
			{
				txb = ( codebuf & 0x3f800000) >>> 23;//7 bit x coordinate
				tyb = ( codebuf & 0x007f0000) >>> 16;

				if(txb >= maxtx )
				{
					return 1;
				}

				if( tyb >= maxty )
				{
					return 1;
				}
				updatereadbuf( 16 );				
				Decompress( txb, tyb, image, 2);
				MoveBlockIndex();
			}
			else 
				break;
		}
		return 0;
	}
	//Init functions
	void init_QT()
	{
		// Allocates the four 64-entry tables that init_jpeg_decoding fills.
		for ( int i=0; i<=3; i++)
		QT[i] = new float[64];		
	}// allocate the QT tables
	
	/**
	 * Layout: 0 at 0..255, identity at 256..511, 255 at 512..895, 0 at 896..1279, then 0..127.
	 * Indexed with an offset of 256, so get_limittable clamps values from -256 to 639 into 0..255.
	 */
	void prepare_range_limit_table()
	{		
		rlimit_table = new int[1408];
	  
	  for(int i = 0;i<256;i++)
	  {
	      rlimit_table[i] = 0;
	      
	  }
	  for(int i = 0;i<256;i++)
	  {
	      rlimit_table[256+i] = i;
	   
	  }
	  for(int i = 256;i<640;i++)
	  {
	      rlimit_table[256+i] = 255;
	   
	  }
	  for(int i = 0;i<384;i++)
	  {
	      rlimit_table[896+i] = 0;
	  }
	  for(int i = 0;i<128;i++)
	  {
	      rlimit_table[256+i+1024] = i;
	   
	  }
	}		
	
	
	// Main functions
	int get_limittable(int value)
	{
	  
	  return rlimit_table[256+value];
	 
	}// limit ranges
	
	/**
	 * Converts one tile of byTileYuv to RGB and writes it at pixel (txb*16, tyb*16) of image.
	 * Chroma is subsampled 2x2: each Cb/Cr sample covers four pixels, e.g. pixel (5, 9) reads Y
	 * block 2 and chroma index 4*8 + 2 = 34.
	 */
	void YUVToRGB(int txb, int tyb, int data[],WritableRaster image )//sample
	{
	    //txb *16 ty*16 pixel
		int blockYnr[] = new int[]{0,64,128,192};
	    int blockCbnr = 256;
	    int blockCrnr = 320;	  
	    int Y;
	    int Cb;
	    int Cr;
	    int yblocknr,cc_index; //yblocknr is the current y block.
	    DataBuffer image_buffer = image.getDataBuffer();//the image buffer on which we write.
	    int imgw =  image.getWidth();// big image width	    
	    int image_index = tyb * 16 * imgw + txb * 16;// start index on the image buffer.
	    
	    for (int y = 0; y<16; y++)// go through all pixels
	    {
	    	for (int x = 0; x<16; x++)
		    {
	    		// Picks Y block 0..3 for the quadrant; the per-block counter in blockYnr then
	    		// steps through that block row by row, because pixels of each quadrant are visited
	    		// in raster order.
	    		yblocknr = (( y>>3)<<1) + ( x>>3 );
			    Y = data[blockYnr[yblocknr]++];
			    cc_index =( ( y>>1)<<3) + ( x >> 1);
			    Cb = data[blockCbnr + cc_index];
			    Cr = data[blockCrnr + cc_index];
			    Y = conv.get_Y(Y);
			    	short b = (short) (Y + conv.get_CbtoB(Cb));
			   	// The two green terms are summed before the shift by 16, so they carry 16 fraction
			   	// bits, unlike the blue and red terms.
			   	short g = (short) (Y + (( conv.get_CbtoG( Cb )+conv.get_CrtoG( Cr ))>>16));
			   	short r = (short) (Y + conv.get_CrtoR( Cr ));	    	    
			   	b = (short) ((b < -256)?-256:b);
			    // Packs the clamped channels into one element as red in bits 16..23, green in
			    // 8..15 and blue in 0..7.
			    image_buffer.setElem( image_index,( get_limittable(r) << 16)+ ( get_limittable(g) << 8) + get_limittable(b) );//  push the pixel
			    image_index++;
		    }// x		 
	      	// Moves back to the tile's left edge and down one image row.
	      	image_index = image_index-16;
	      	image_index = image_index + imgw;
	    }// y
	}// Convert YCbCr to RGB
	
	/**
	 * Decodes the six blocks of one tile in stream order (four Y, then Cb, then Cr) and writes the
	 * tile. precachedTable is 0 or 2; chroma blocks use the next table. Each component's DC
	 * predictor carries over from the previous tile. Always returns 1.
	 */
	int Decompress(int txb, int tyb, WritableRaster image,int precachedTable)
	{
	    block = 0;// count the block
	    int tt = 0;

		DCY  = process_Huffman_data_unit ( YDC_nr, YAC_nr, DCY );
	    IDCT_transform( DCT_coeff, tt, precachedTable );//1st Y
	    tt = 64;//64 index
	    block = 1;
	    DCY  = process_Huffman_data_unit ( YDC_nr, YAC_nr, DCY  ); 
	    IDCT_transform ( DCT_coeff, tt, precachedTable );//2nd Y
	    tt = 128; //128 index
	    block = 2;
	    DCY  = process_Huffman_data_unit ( YDC_nr, YAC_nr, DCY  ); 
	    IDCT_transform ( DCT_coeff, tt,  precachedTable );//3rd Y
	    tt = 192;// 192 index
	    block = 3; 
	    DCY  = process_Huffman_data_unit ( YDC_nr, YAC_nr, DCY  );
	    IDCT_transform ( DCT_coeff, tt,  precachedTable );//4th Y

	    tt = 256;// 256 index
	    block= 4;
	    DCCb = process_Huffman_data_unit ( CbDC_nr, CbAC_nr, DCCb );
	    IDCT_transform ( DCT_coeff, tt,  precachedTable+1 );

	    tt = 320;
	    block= 5;
	    DCCr = process_Huffman_data_unit ( CrDC_nr, CrAC_nr, DCCr );
	    IDCT_transform ( DCT_coeff, tt, precachedTable+1 );

		YUVToRGB( txb, tyb, byTileYuv, image );

	    return 1;
	}// decompress primary block

	
	/**
	 * Prints codebuf and newbuf as unsigned hex joined by a dash; widening to long with a mask
	 * keeps the top bit from printing as a sign.
	 */
	void print_read_buf()
	{
		long c = codebuf & 0xFFFFFFFFL;
		long n = newbuf & 0xFFFFFFFFL;
		System.out.format("%x-%x\n",c,n);
	}
}
