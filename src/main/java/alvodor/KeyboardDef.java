/*
 * Turns an AWT key event into a numeric key code by looking it up in tables of int rows, with
 * 65535 meaning no match. VK2USB and keyChar2USB pick the German, French, Spanish, Italian,
 * Japanese or UK table from the locale string that the event component's input context reports.
 * They then fall back to the English table and then to a few locale-specific rules. VK2USBex
 * instead walks a fixed list of locales through VK2USBsub, which switches the component's input
 * method before each lookup. getCode and keyChar2Code do the row search; the VK_ and XK_ constants
 * match many values held in columns 3 and 5 of the rows.
 */
package alvodor;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Locale;

/**
 * Each row holds nine ints in the order of the header comment below. The lookups read only five of
 * them: column 0 is the result, column 4 is compared with KeyEvent.getKeyCode(), column 6 with
 * getKeyLocation() (1 standard, 2 left, 3 right, 4 numpad), and columns 7 and 8 with a character.
 * Locale tables are searched before the English table, so their rows override it: in the German
 * table a VK_Z event (90) gives 28, where the English table would give 29.
 */
public class KeyboardDef
{	
      //---- VK_XX
      //
      //  code, unshift, shift, ctrl, keycode, keysym, location, char, shifted char

      int[][] germanKeyboard ={{28,21,22,89,90,89,0x01,0,0}, //z
			        		 {29,44,46,90,89,90,0x01,0,0}, //y
			        		 {45,12,12,189,0,0x2D,0x01,0x00DF,0x003F}, //sss ?
			        		 {45,12,12,189,0,0x2D,0x01,0x005C,0x005C}, //\
			        		 {46,13,13,187,0x81,0x2B,0x01,0x00B4,0}, //*
			        		 {47,26,27,219,0,0x5B,0x01,0x00FC,0x00DC}, //u"
			        		 {47,26,27,219,0,0x5B,0x01,0x001B,0x001B}, //escape
			        		 {48,27,28,221,0x209,0x5D,0x01,0,0}, //+
			        		 {49,43,29,220,0x208,0x5C,0x01,0,0}, //#
					         {50,43,42,220,0x208,0x5C,0x01,0,0}, //# alt gr special
			        		 {51,39,40,186,0,0x3B,0x01,0x00F6,0x00D6}, //o"
			        		 {52,40,41,222,0,0x27,0x01,0x00E4,0x00C4}, //a"
			        		 {53,41,1,192,0x82,0x60,0x01,0,0},
			        		 {54,51,53,188,44,44,0x01,0,0}, // comma
			        		 {55,52,54,190,46,46,0x01,0,0}, // period
			        		 {56,53,55,191,45,47,0x01,0,0}, // /
			        		 {100,86,45,226,153,65534,0x01,0,0}, // <>
			        		 };
      
      /**
       * Rows 49 and 50 each appear twice with key code 0, once per character pair, so only the
       * character separates them. For char 0x00e7, getCode matches 49 and then 50 and returns 50,
       * since the last match wins for an undefined key code; keyChar2Code returns 49, since the
       * first match wins there.
       */
      int[][] spanishKeyboard ={{45,12,12,189,222,0x2D,0x01,0x00DF,0x003F}, //- ?
			        		 {46,13,13,187,0x206,0x2B,0x01,0x00B4,0}, //* (Dead ^)
			        		 {47,26,27,219,128,0x5B,0x01,0x00FC,0x00DC}, //u"
			        		 {48,27,28,221,0x209,0x5D,0x01,0,0}, //+
			        		 {49,43,29,220,0,0x5C,0x01,0x00e7,0x00C7},
					         {50,43,42,220,0,0x5C,0x01,0x00e7,0x00C7},
					         {49,43,29,220,0,0x5C,0x01,0x007d,0x007d}, //{}
					         {50,43,42,220,0,0x5C,0x01,0x007d,0x007d},
			        		 {51,39,40,186,0,0x3B,0x01,0x00f1,0x00D1}, //n~
			        		 {52,40,41,222,129,0x27,0x01,0x00B4,0x00A8}, //" (Dead ')
			        		 {53,41,1,192,0x0,0x60,0x01,0x00ba,0x00aa}, //|!
			        		 {53,41,1,192,0x0,0x60,0x01,0x005c,0x005c}, //| ! AltGr
			        		 {54,51,53,188,44,44,0x01,0,0}, // comma
			        		 {55,52,54,190,46,46,0x01,0,0}, // period
			        		 {56,53,55,191,45,47,0x01,0,0}, // /
			        		 {100,86,45,226,153,65534,0x01,0,0}, // <>
			        		 };
      
      /**
       * Several keys have two rows, one with a character pair and one for a single character, e.g.
       * code 51 for 0xf2/0xe7 and again for 0x0040; with key code 0 the typed character picks the
       * row. The row for code 53 holds key code 0x5C (92), so under it_IT VK_BACK_SLASH gives 53
       * instead of the English 49.
       */
      int[][] italianKeyboard ={{45,12,12,189,222,0x2D,0x01,0x0,0x0}, // no-code
			        		 {46,13,13,187,0,0x2B,0x01,0xec,0x5e}, //^
			        		 {47,26,27,219,0,0x5B,0x01,0xe8,0xe9},
			        		 {47,26,27,219,0,0x5B,0x01,0x005B,0x005B}, //[
			        		 {48,27,28,221,0x209,0x5D,0x01,0,0}, //+
			        		 {49,43,29,220,0,0x5C,0x01,0xf9,0xa7}, // dead @#
					         {50,43,42,220,0,0x5C,0x01,0xf9,0xa7},
			        		 {51,39,40,186,0,0x3B,0x01,0xf2,0xe7}, // dead +*
					         {51,39,40,186,0,0x3B,0x01,0x0040,0x0040}, // @ (no dead key)
			        		 {52,40,41,222,0,0x27,0x01,0xe0,0xb0},  // dead $
					         {52,40,41,222,0,0x27,0x01,0x0023,0x0023},  // #D (no dead key)
			        		 {53,41,1,192,0x5C,0x60,0x01,0,0},
			        		 {54,51,53,188,44,44,0x01,0,0}, // comma
			        		 {55,52,54,190,46,46,0x01,0,0}, // period
			        		 {56,53,55,191,45,47,0x01,0,0}, // /
			        		 {100,86,45,226,153,65534,0x01,0,0}, // <>
			        		 };
      
      /**
       * The letter rows swap key codes: 0x51 (VK_Q) gives 4 and 0x41 (VK_A) gives 20, the reverse
       * of the English table; 0x5A and 0x57 are swapped the same way. VK_M (0x4D) gives 51 and the
       * comma key code 0x2C gives 16. Rows 49 and 50 share key code 0x97, so getCode always stops
       * at 49.
       */
      int[][] frenchKeyboard ={{4,30,31,65,0x51,0x41,0x01,0,0}, // q->a
			        		 {16,50,52,77,0x2C,0x4D,0x01,0,0},
			        		 {20,16,17,81,0x41,0x51,0x01,0,0}, // a->q
			        		 {26,17,18,87,0x5A,0x57,0x01,0,0}, // z->w
			        		 {29,44,46,90,0x57,0x5A,0x01,0,0}, // w->z
			        		 {45,12,12,189,0x20A,0x2D,0x01,0x00DF,0x003F},
			        		 {46,13,13,187,0x3D,0x2B,0x01,0x00B4,0},
			        		 {47,26,27,219,0x82,0x5B,0x01,0x00FC,0x00DC},
			        		 {48,27,28,221,0x203,0x5D,0x01,0,0},
			        		 {49,43,29,220,0x97,0x5C,0x01,0,0},
					         {50,43,42,220,0x97,0x5C,0x01,0,0},
			        		 {51,39,40,186,0x4D,0x3B,0x01,0x004D,0x004D},
			        		 {52,40,41,222,0,0x27,0x01,0x00f9,0x0025},
			        		 {53,41,1,192,0x0,0x60,0x01,0x00b2,0x00b2},
			        		 {54,51,53,188,59,44,0x01,0,0},
			        		 {55,52,54,190,0x201,0x2E,0x01,0,0},
			        		 {56,53,55,191,0x205,0x2F,0x01,0,0},
			        		 {100,86,45,226,153,65534,0x01,0,0}, //<>
			        		 };

      /**
       * Three rows override the English table for en_GB. Key code 0x5C (92) gives 100 here instead
       * of 49, and 0x208 gives 49, the first of the two rows that share it, because a defined key
       * code stops the search at its first match.
       */
      int[][] UnitedKingdomKeyboard ={{49,43,29,220,0x208,0x5C,0x01,0x00,0x00}, //#(UK) (NG via <>)
					         {50,43,42,220,0x208,0x5C,0x01,0x00,0x00}, //~(UK) (NG via <>)
			        		 {100,86,45,226,0x5C,65534,0x01,0,0}, //\|(UK) (instead<>)
			        		 };
      
      /**
       * Fallback table, searched after any locale table and also when the locale has none, e.g.
       * en_US. Location separates shared key codes: 35 at location 1 gives 77 (End) but at
       * location 4 gives 89 (KP 1), and 0x11 at location 2 gives 224 but at location 3 gives 228.
       * No row has key code 0, so an event with an undefined key code never matches this table.
       */
      int[][] englishKeyboard ={
		               {4,30,31,65,65,65,0x01,0,0}, // a A ctrl A
		               {5,48,50,66,66,66,0x01,0,0}, // b
		               {6,46,72,67,67,67,0x01,0,0}, // c
		               {7,32,33,68,68,68,0x01,0,0}, // d
		               {8,18,19,69,69,69,0x01,0,0}, // e
		               {9,33,34,70,70,70,0x01,0,0}, // f
		               {10,34,35,71,71,71,0x01,0,0}, // g
		               {11,35,36,72,72,72,0x01,0,0}, // h
		               {12,23,24,73,73,73,0x01,0,0}, // i
		               {13,36,37,74,74,74,0x01,0,0}, // j
		               {14,37,38,75,75,75,0x01,0,0}, // k
		               {15,38,39,76,76,76,0x01,0,0}, // l
		               {16,50,52,77,77,77,0x01,0,0}, // m
		               {17,49,51,78,78,78,0x01,0,0}, // n
		               {18,24,25,79,79,79,0x01,0,0}, // o
		               {19,25,26,80,80,80,0x01,0,0}, // p
		               {20,16,17,81,81,81,0x01,0,0}, // q
		               {21,19,20,82,82,82,0x01,0,0}, // r
		               {22,31,32,83,83,83,0x01,0,0}, // s
		               {23,20,21,84,84,84,0x01,0,0}, // t
		               {24,22,23,85,85,85,0x01,0,0}, // u
		               {25,47,49,86,86,86,0x01,0,0}, // v
		               {26,17,18,87,87,87,0x01,0,0}, // w
		               {27,45,47,88,88,88,0x01,0,0}, // x
		               {28,21,22,89,89,89,0x01,0,0}, // y
		               {29,44,46,90,90,90,0x01,0,0}, // z
		               {45,12,12,189,45,45,0x01,0x00DF,0x003F}, // -
		               {46,13,13,187,0x3D,0x2B,0x01,0x00B4,0}, // =
		               {47,26,27,219,91,91,0x01,0x00FC,0x00DC}, // [
		               {48,27,28,221,93,93,0x01,0,0}, // ]
		               {49,43,29,220,92,92,0x01,0,0}, // USHPping
		               {50,43,42,220,92,92,0x01,0,0}, // USHPping
		               {51,39,40,186,59,59,0x01,0x00F6,0x00D6}, // ;
		               {52,40,41,222,222,39,0x01,0x00F9,0x0025},   // '
		               {53,41,1,192,192,96,0x01,0x00B2,0x00B2}, // `
		               {54,51,53,188,44,44,0x01,0,0}, // ,
		               {55,52,54,190,46,46,0x01,0,0}, // .
		               {56,53,55,191,47,47,0x01,0,0}, // /
		               {100,86,45,226,153,65534,0x01,0,0}, // <>
		               {145,241,45,146,263,65332,0x01,0,0}, // Hanja
		               {0,0,0,0,65535,0,0x01,0,0}, // Action
		               {1,255,1,0,65535,0,0x01,0,0}, // UNDO
		               {2,252,0,0,65535,0,0x01,0,0}, // COPY
		               {3,0,0,0,65535,0,0x01,0,0}, // OPEN
		               {40,28,43,13,10,65293,0x01,0,0}, // ENTER
		               {41,1,110,27,27,65307,0x01,0,0}, // ESC
		               {42,14,15,8,8,65288,0x01,0,0}, // BS
		               {43,15,16,9,9,65289,0x01,0,0}, // TAB
		               {44,57,61,32,32,32,0x01,0,0}, // SP
		               {57,58,30,20,20,65509,0x01,0,0}, // CapsLock
		               {58,59,112,112,112,65470,0x01,0,0}, // F1
		               {59,60,113,113,113,65471,0x01,0,0}, // F2 
		               {60,61,114,114,114,65472,0x01,0,0}, // F3
		               {61,62,115,115,115,65473,0x01,0,0}, // F4
		               {62,63,116,116,116,65474,0x01,0,0}, // F5
		               {63,64,117,117,117,65475,0x01,0,0}, // F6
		               {64,65,118,118,118,65476,0x01,0,0}, // F7
		               {65,66,119,119,119,65477,0x01,0,0}, // F8
		               {66,67,120,120,120,65478,0x01,0,0}, // F9
		               {67,68,121,121,121,65479,0x01,0,0}, // F10
		               {68,87,122,122,122,65480,0x01,0,0}, // F11
		               {69,88,123,123,123,65481,0x01,0,0}, // F12
		               {70,311,124,0x2C,154,65377,0x01,0,0}, // Print
		               {71,70,125,0x91,0x91,65300,0x01,0,0}, // Scroll Lock
		               {72,326,126,19,19,65299,0x01,0,0}, // Pause
		               {72,326,126,19,3,65299,0x01,0,0}, // Pause (keycode=3)
		               {73,338,75,45,155,65379,0x01,0,0}, // Insert
		               {74,327,80,36,36,65360,0x01,0,0}, // Home
		               {75,329,85,33,33,65365,0x01,0,0}, // PageUp
		               {76,339,76,46,127,65535,0x01,0,0}, // Delete
		 		       {77,335,81,35,35,65367,0x01,0,0}, // End
		               {78,337,86,34,34,65366,0x01,0,0}, // PageDown
		               {79,333,89,39,39,65363,0x01,0,0}, // Right
                       {80,331,79,37,37,65361,0x01,0,0}, // Left
                       {81,336,84,40,40,65364,0x01,0,0}, // Down
                       {82,328,83,38,38,65362,0x01,0,0}, // Up
                       {83,325,90,0x90,0x90,65407,0x04,0,0}, // NumLock
                       {84,309,95,111,111,65455,0x04,0,0}, // KP Divide
                       {85,55,100,106,106,65450,0x04,0,0}, // KP Multiply
                       {86,74,105,109,109,65453,0x04,0,0}, // KP Minus
                       {87,78,106,107,107,65451,0x04,0,0}, // KP Plus
                       {88,284,108,13,10,65421,0x04,0,0}, // KP Enter
                       {89,79,93,97,35,65457,0x04,0,0}, // KP 1 (End)
                       {90,80,98,98,40,65458,0x04,0,0}, // KP 2 (Down)
                       {91,81,103,99,34,65459,0x04,0,0}, // KP 3 (PageDown)
                       {92,75,92,100,37,65460,0x04,0,0}, // KP 4 (Left)
                       {93,76,117,101,12,65461,0x04,0,0}, // KP 5 (Clear)
                       {94,77,102,102,39,65462,0x04,0,0}, // KP 6 (Right)
                       {95,71,91,103,36,65463,0x04,0,0}, // KP 7 (Home)
                       {96,72,96,104,38,65464,0x04,0,0}, // KP 8 (Up)
                       {97,73,101,105,33,65465,0x04,0,0}, // KP 9 (PageUp)
                       {98,82,99,96,155,65456,0x04,0,0}, // KP 0 (Insert)
                       {99,83,117,110,127,65454,0x04,0,0}, // KP . (Delete)
                       {89,79,93,97,97,65457,0x04,0,0}, // KP 1
                       {90,80,98,98,98,65458,0x04,0,0}, // KP 2
                       {90,80,98,98,225,65458,0x04,0,0}, // KP 2
                       {91,81,103,99,99,65459,0x04,0,0}, // KP 3
                       {92,75,92,100,100,65460,0x04,0,0}, // KP 4
                       {92,75,92,100,226,65460,0x04,0,0}, // KP 4
                       {93,76,117,101,101,65461,0x04,0,0}, // KP 5
                       {93,76,117,101,65368,65461,0x04,0,0}, // KP 5
                       {94,77,102,102,102,65462,0x04,0,0}, // KP 6
                       {94,77,102,102,227,65462,0x04,0,0}, // KP 6
                       {95,71,91,103,103,65463,0x04,0,0}, // KP 7
                       {96,72,96,104,104,65464,0x04,0,0}, // KP 8
                       {96,72,96,104,224,65464,0x04,0,0}, // KP 8(Up Arrow)
                       {97,73,101,105,105,65465,0x04,0,0}, // KP 9
                       {98,82,99,96,96,65456,0x04,0,0}, // KP 0
                       {99,83,117,110,110,65454,0x04,0,0}, // KP .
                       {101,349,45,93,525,65517,0x01,0,0}, // Application
                       {224,29,45,0xa2,0x11,65507,2,0,0}, //L CTRL
		               {225,42,45,0xa0,0x10,65505,2,0,0}, //L SHIFT
                       {226,56,45,0xa4,0x12,65513,2,0,0}, //L ALT
                       {228,285,45,0xa3,0x11,65508,3,0,0}, //R CTRL
                       {229,54,45,0xa1,0x10,65506,3,0,0}, //R SHIFT
                       {230,312,45,0xa5,0x12,65514,3,0,0}, //R ALT
                       {227,347,45,0x5b,0x20c,65515,2,0,0}, //L Windows
                       {231,348,45,0x5c,0x20c,65516,3,0,0}, //R Windows
                       {30,2,2,49,49,49,0x01,0,0}, // 1
                       {31,3,3,50,50,50,0x01,0,0}, // 2
                       {32,4,4,51,51,51,0x01,0,0}, // 3 
                       {33,5,5,52,52,52,0x01,0,0}, // 4
                       {34,6,6,53,53,53,0x01,0,0}, // 5
                       {35,7,7,54,54,54,0x01,0,0}, // 6
                       {36,8,8,55,55,55,0x01,0,0}, // 7
                       {37,9,9,56,56,56,0x01,0,0}, // 8
                       {38,10,10,57,57,57,0x01,0,0}, // 9
                       {39,11,11,48,48,48,0x01,0,0}, // 0
               };
      
      /**
       * Two rows share key code 92 and differ only by the characters in columns 7 and 8 (65435 or
       * 65392). Under ja_JP the lookups treat backslash like an undefined key code, so the
       * character decides between 135 and 137. Key code 0xF2 gives 57, which VK2USB changes to 136
       * when Shift is held.
       */
      int[][] japaneseKeyboard ={
	               {45,12,12,189,45,45,0x01,0x00DF,0x003F}, // -
	               {46,13,13,187,0x202,43,0x01,0x00B4,0}, // ^
	               {47,26,27,219,0x200,91,0x01,0x00FC,0x00DC}, // @
	               {48,27,28,221,91,93,0x01,0,0}, // [
	               {49,43,29,220,93,92,0x01,0,0}, // ]
	               {51,39,40,186,59,59,0x01,0x00F6,0x00D6}, // ;
	               {52,40,41,222,0x201,39,0x01,0x00F9,0x0025}, // :
	               {53,41,1,192,0xF4,96,0x01,0x00B2,0x00B2}, // Hankaku/Zenkaku
	               {53,41,1,192,0xF3,96,0x01,0x00B2,0x00B2},
	               {54,51,53,188,44,44,0x01,0,0}, // ,
	               {55,52,54,190,46,46,0x01,0,0}, // .
	               {56,53,55,191,47,47,0x01,0,0}, // /
	               {57,58,30,20,0xF2,65509,0x01,0,0}, // Eisu/Kana
	               {100,86,45,226,153,65534,0x01,0,0}, // \
	               {135,115,45,146,92,65526,1, 65435,65435}, // \ Next
	               {136,112,45,146,0xF1,65319,1, 0,0}, // Convert Hiragana Kanji
	               {136,112,45,146,0xF0,65319,1, 0,0}, // Hiragana Katakana
	               {136,112,45,146,0xF5,65319,1, 0,0}, // Hiragana Katakana
	               {137,125,45,146,92,165,1, 65392,65392}, // \ yen
	               {138,121,45,146,28,65315,1, 0,0}, // Henkan Forward
	               {139,123,45,146,29,65314,1, 0,0}, // Muhenkan Backward
	       		};
  
      /**
       * These values appear in column 3 of the rows, e.g. the ESC row holds 27 = VK_ESCAPE and the
       * BS row 8 = VK_BACK. Column 4 holds KeyEvent codes instead, so ENTER is 10 there but 13
       * (VK_RETURN) in column 3.
       */
      static  final int  	VK_BACK       =0x08 ;
	  static  final int  	VK_TAB        =0x09 ;
	  static  final int  	VK_CLEAR      =0x0C ;
	  static final int	VK_RETURN     =0x0D ;
	  static final int	VK_SHIFT      =0x10 ;
	  static final int	VK_CONTROL    =0x11 ;
	  static final int   	VK_MENU       =0x12 ;
	  static final int	VK_PAUSE      =0x13 ;
	  static final int	VK_CAPITAL    =0x14 ;
	
	  /**
	   * VK_KANA, VK_HANGEUL and VK_HANGUL share 0x15, so they cannot be told apart by value.
	   */
	  static final int	VK_KANA       =0x15 ;
	  static final int	VK_HANGEUL    =0x15 ;  /* old name - should be here for compatibility */
	  static final int	VK_HANGUL     =0x15 ;
	  
	  static final int	VK_JUNJA      =0x17 ;
	  static final int	VK_FINAL      =0x18 ;
	  /**
	   * VK_HANJA and VK_KANJI share 0x19.
	   */
	  static final int	VK_HANJA      =0x19 ;
	  static final int	VK_KANJI      =0x19 ;
	
	  static final int	VK_ESCAPE    =0x1B ;
	
	  static final int	VK_CONVERT   =0x1C ;
	  static final int	VK_NONCONVERT=0x1D ;
	  static final int	VK_ACCEPT    =0x1E ;
	  static final int	VK_MODECHANGE=0x1F ;
	
	  static final int	VK_SPACE     =0x20 ;
	  static final int	VK_PRIOR     =0x21 ;
	  static final int	VK_NEXT      =0x22 ;
	  static final int	VK_END       =0x23 ;
	  static final int	VK_HOME      =0x24 ;
	  static final int	VK_LEFT      =0x25 ;
	  static final int	VK_UP        =0x26 ;
	  static final int	VK_RIGHT     =0x27 ;
	  static final int	VK_DOWN      =0x28 ;
	  static final int	VK_SELECT    =0x29 ;
	  static final int	VK_PRINT     =0x2A ;
	  static final int	VK_EXECUTE   =0x2B ;
	  static final int	VK_SNAPSHOT  =0x2C ;
	  static final int	VK_INSERT    =0x2D ;
	  static final int	VK_DELETE    =0x2E ;
	  static final int	VK_HELP      =0x2F ;
	
	  /**
	   * The L Windows row holds 0x5b (VK_LWIN) in column 3 and the R Windows row holds 0x5c
	   * (VK_RWIN). Both rows share key code 0x20c in column 4, so only location 2 or 3 separates
	   * them.
	   */
	  static final int	VK_LWIN      =0x5B ;
	  static final int	VK_RWIN      =0x5C ;
	  static final int	VK_APPS      =0x5D ;
	
	  static final int	VK_SLEEP     =0x5F ;
	
	  /**
	   * Column 3 of the keypad rows uses these values, e.g. both KP 1 rows hold 97 = VK_NUMPAD1.
	   * Their column 4 differs: 97 in one row and 35 in the End variant.
	   */
	  static final int	VK_NUMPAD0   =0x60 ;
	  static final int	VK_NUMPAD1   =0x61 ;
	  static final int	VK_NUMPAD2   =0x62 ;
	  static final int	VK_NUMPAD3   =0x63 ;
	  static final int	VK_NUMPAD4   =0x64 ;
	  static final int	VK_NUMPAD5   =0x65 ;
	  static final int	VK_NUMPAD6   =0x66 ;
	  static final int	VK_NUMPAD7   =0x67 ;
	  static final int	VK_NUMPAD8   =0x68 ;
	  static final int	VK_NUMPAD9   =0x69 ;
	  static final int	VK_MULTIPLY  =0x6A ;
	  static final int	VK_ADD       =0x6B ;
	  static final int	VK_SEPARATOR =0x6C ;
	  static final int	VK_SUBTRACT  =0x6D ;
	  static final int	VK_DECIMAL   =0x6E ;
	  static final int	VK_DIVIDE    =0x6F ;
	
	  /**
	   * The F-key rows hold VK_F1 (112) through VK_F12 (123) in column 3, and in column 4 as well.
	   */
	  static final int	VK_F1        =0x70 ;
	  static final int	VK_F2        =0x71 ;
	  static final int	VK_F3        =0x72 ;
	  static final int	VK_F4        =0x73 ;
	  static final int	VK_F5        =0x74 ;
	  static final int	VK_F6        =0x75 ;
	  static final int  	VK_F7        =0x76 ;
	  static final int	VK_F8        =0x77 ;
	  static final int	VK_F9        =0x78 ;
	  static final int	VK_F10       =0x79 ;
	  static final int	VK_F11       =0x7A ;
	  static final int	VK_F12       =0x7B ;
	  static final int	VK_F13       =0x7C ;
	  static final int	VK_F14       =0x7D ;
	  static final int	VK_F15       =0x7E ;
	  static final int	VK_F16       =0x7F ;
	  static final int	VK_F17       =0x80 ;
	  static final int	VK_F18       =0x81 ;
	  static final int	VK_F19       =0x82 ;
	  static final int	VK_F20       =0x83 ;
	  static final int  	VK_F21       =0x84 ;
	  static final int	VK_F22       =0x85 ;
	  static final int	VK_F23       =0x86 ;
	  static final int	VK_F24       =0x87 ;
	
	  /**
	   * The NumLock row holds 0x90 in both columns 3 and 4, and the Scroll Lock row holds 0x91 in
	   * both.
	   */
	  static final int	VK_NUMLOCK   =0x90 ;
	  static final int	VK_SCROLL    =0x91 ;
	
	  /*
	   * NEC PC-9800 kbd definitions
	   */
	  static final int	VK_OEM_NEC_EQUAL  =0x92 ;   // '=' key on numpad
	
	  /*
	   * Fujitsu/OASYS kbd definitions
	   */
	  static final int	VK_OEM_FJ_JISHO   =0x92 ;   // 'Dictionary' key
	  /**
	   * 0x92 is used twice, by VK_OEM_NEC_EQUAL and VK_OEM_FJ_JISHO.
	   */
	  static final int	VK_OEM_FJ_MASSHOU =0x93 ;   // 'Unregister word' key
	  static final int	VK_OEM_FJ_TOUROKU =0x94 ;   // 'Register word' key
	  static final int	VK_OEM_FJ_LOYA    =0x95 ;   // 'Left OYAYUBI' key
	  static final int	VK_OEM_FJ_ROYA    =0x96 ;   // 'Right OYAYUBI' key
	
	  /*
	   * VK_L* & VK_R* - left and right Alt, Ctrl and Shift virtual keys.
	   */
	  static final int	VK_LSHIFT         =0xA0 ;
	  /**
	   * The modifier rows use these pairs in column 3: L CTRL holds 0xa2 and R CTRL holds 0xa3, L
	   * SHIFT 0xa0 and R SHIFT 0xa1.
	   */
	  static final int	VK_RSHIFT         =0xA1 ;
	  static final int	VK_LCONTROL       =0xA2 ;
	  static final int	VK_RCONTROL       =0xA3 ;
	  static final int	VK_LMENU          =0xA4 ;
	  static final int	VK_RMENU          =0xA5 ;
	
	  /**
	   * Column 3 of the punctuation rows uses these in every table, e.g. 186 = VK_OEM_1 for the
	   * ';' row, 189 = VK_OEM_MINUS for '-' and 226 = VK_OEM_102 for '<>'.
	   */
	  static final int	VK_OEM_1          =0xBA ;  // ';:' for US
	  static final int	VK_OEM_PLUS       =0xBB ;  // '+' any country
	  static final int	VK_OEM_COMMA      =0xBC ;  // ',' any country
	  static final int	VK_OEM_MINUS      =0xBD ;  // '-' any country
	  static final int	VK_OEM_PERIOD     =0xBE ;  // '.' any country
	  static final int	VK_OEM_2          =0xBF ;  // '/?' for US
	  static final int	VK_OEM_3          =0xC0 ;  // '`~' for US
	  static final int	VK_OEM_4          =0xDB ;  //  '[{' for US
	  static final int	VK_OEM_5          =0xDC ;  //  '\|' for US
	  static final int	VK_OEM_6          =0xDD ;  //  ']}' for US
	  static final int	VK_OEM_7          =0xDE ;  //  ''"' for US
	  static final int	VK_OEM_8          =0xDF ;
	
	  //
	  // Various extended or enhanced keyboards
	  //
	  static final int	VK_OEM_AX         =0xE1 ;  //  'AX' key on Japanese AX kbd
	  static final int	VK_OEM_102        =0xE2 ;  //  "<>" or "\|" on RT 102-key kbd.
	  static final int	VK_ICO_HELP       =0xE3 ;  //  Help key on ICO
	  static final int	VK_ICO_00         =0xE4 ;  //  00 key on ICO
	  
      /**
       * XK_ values match column 5 of the rows, e.g. ENTER holds 65293 = 0xFF0D = XK_Return and ESC
       * holds 65307 = 0xFF1B = XK_Escape. XK_VoidSymbol at 0xFFFFFF lies above every other XK_
       * value here, which all stay at or below 0xFFFF.
       */
      static final int XK_VoidSymbol			=0xFFFFFF; // Void symbol

      static final int XK_space			=0x0020; // U+0020 SPACE
      
      static final int XK_BackSpace			=0xFF08; // Back space, back char
      static final int XK_Tab			=0xFF09; // Tab
      static final int XK_Linefeed			=0xFF0A; // Linefeed, LF
      static final int XK_Clear			=0xFF0B; // Clear
      static final int XK_Return			=0xFF0D; // Return, enter
      static final int XK_Pause			=0xFF13; // Pause, hold
      static final int XK_Scroll_Lock			=0xFF14;
      static final int XK_Sys_Req			=0xFF15;
      static final int XK_Escape			=0xFF1B;
      /**
       * 0xFFFF equals 65535, which the Delete row also holds in column 5. Only column 0 is ever
       * returned, so this does not clash with the lookups' no-match value.
       */
      static final int XK_Delete			=0xFFFF; // Delete, rubout
      
      static final int XK_Print			=0xFF61;

      static final int XK_dead_grave			=0xFE50;
      static final int XK_dead_acute			=0xFE51;
      static final int XK_dead_circumflex		=0xFE52;
      static final int XK_dead_tilde			=0xFE53;

      /* Cursor control & motion */
      static final int XK_Home			=0xFF50;
      /**
       * The arrow rows hold these in column 5, e.g. Left holds 65361 = 0xFF51 and Up holds 65362 =
       * 0xFF52.
       */
      static final int XK_Left			=0xFF51;
      static final int XK_Up			=0xFF52;
      static final int XK_Right			=0xFF53;
      static final int XK_Down			=0xFF54;
      static final int XK_Page_Up			=0xFF55;
      static final int XK_Page_Down			=0xFF56;
      static final int XK_End			=0xFF57;

      static final int XK_Begin			=0xFF58;
      static final int XK_Select			=0xFF60;
      static final int XK_Execute			=0xFF62;
      static final int XK_Insert			=0xFF63;
      static final int XK_Cancel			=0xFF69;
      static final int XK_Help			=0xFF6A;
      static final int XK_Break       		=0xFF6B;

      /* Misc Functions */
      static final int	XK_Num_Lock			=0xFF7F    ;
      static final int  XK_KP_Space  		=0xFF80    ; // space
      static final int  XK_KP_Tab    		=0xFF89    ;
      static final int  XK_KP_Enter  		=0xFF8D    ; // enter

      /* XK_KP_Function, a function key, for example KP_PF1 */
      static final int	XK_KP_F1                    =0xFF91 ;
      static final int	XK_KP_F2                    =0xFF92 ;
      static final int	XK_KP_F3                    =0xFF93 ;
      static final int	XK_KP_F4                    =0xFF94 ;
      static final int	XK_KP_Home                  =0xFF95 ;
      static final int	XK_KP_Left                  =0xFF96 ;
      static final int	XK_KP_Up                    =0xFF97 ;
      static final int	XK_KP_Right                 =0xFF98 ;
      static final int	XK_KP_Down                  =0xFF99 ;
      static final int	XK_KP_Prior                 =0xFF9A ;
      /**
       * XK_KP_Prior and XK_KP_Page_Up share 0xFF9A, as do XK_KP_Next and XK_KP_Page_Down at
       * 0xFF9B.
       */
      static final int	XK_KP_Page_Up               =0xFF9A ;
      static final int	XK_KP_Next                  =0xFF9B ;
      static final int	XK_KP_Page_Down             =0xFF9B ;
      static final int	XK_KP_End                   =0xFF9C ;
      static final int	XK_KP_Begin                 =0xFF9D ;
      static final int	XK_KP_Insert                =0xFF9E ;
      static final int	XK_KP_Delete                =0xFF9F ;
      static final int	XK_KP_Equal                 =0xFFBD ;
      static final int	XK_KP_Multiply              =0xFFAA ;
      static final int	XK_KP_Add                   =0xFFAB ;
      static final int	XK_KP_Separator             =0xFFAC ;
      static final int	XK_KP_Subtract              =0xFFAD ;
      static final int	XK_KP_Decimal               =0xFFAE ;
      static final int	XK_KP_Divide                =0xFFAF ;
      static final int	XK_KP_0                     =0xFFB0 ;
      /**
       * The keypad digit rows use these in column 5, e.g. KP 1 holds 65457 = 0xFFB1.
       */
      static final int	XK_KP_1                     =0xFFB1 ;
      static final int	XK_KP_2                     =0xFFB2 ;
      static final int	XK_KP_3                     =0xFFB3 ;
      static final int	XK_KP_4                     =0xFFB4 ;
      static final int	XK_KP_5                     =0xFFB5 ;
      static final int	XK_KP_6                     =0xFFB6 ;
      static final int	XK_KP_7                     =0xFFB7 ;
      static final int	XK_KP_8                     =0xFFB8 ;
      static final int	XK_KP_9                     =0xFFB9 ;

      /**
       * F1 to F24 run consecutively from 0xFFBE to 0xFFD5, and the F1 row holds 65470 = 0xFFBE in
       * column 5.
       */
      static final int	XK_F1			        =0xFFBE;
      static final int	XK_F2			        =0xFFBF;
      static final int	XK_F3			        =0xFFC0;
      static final int	XK_F4			        =0xFFC1;
      static final int	XK_F5			        =0xFFC2;
      static final int	XK_F6                		=0xFFC3 ;
      static final int	XK_F7                		=0xFFC4 ;
      static final int	XK_F8                		=0xFFC5 ;
      static final int	XK_F9                		=0xFFC6 ;
      static final int	XK_F10               		=0xFFC7 ;
      static final int	XK_F11               		=0xFFC8 ;
      static final int	XK_F12               		=0xFFC9 ;
      static final int	XK_F13               		=0xFFCA ;
      static final int	XK_F14               		=0xFFCB ;
      static final int	XK_F15               		=0xFFCC ;
      static final int	XK_F16               		=0xFFCD ;
      static final int	XK_F17               		=0xFFCE ;
      static final int	XK_F18               		=0xFFCF ;
      static final int	XK_F19               		=0xFFD0 ;
      static final int	XK_F20               		=0xFFD1 ;
      static final int	XK_F21               		=0xFFD2 ;
      static final int	XK_F22               		=0xFFD3 ;
      static final int	XK_F23               		=0xFFD4 ;
      static final int	XK_F24               		=0xFFD5 ;
	
      /* Modifiers */
	  static final int  XK_Shift_L		=0xFFE1; // Left shift
	  /**
	   * The L SHIFT row holds 65505 = 0xFFE1 in column 5, and the CapsLock row holds 65509 =
	   * 0xFFE5 (XK_Caps_Lock).
	   */
	  static final int  XK_Shift_R		=0xFFE2; // Right shift
	  static final int  XK_Control_L		=0xFFE3; // Left control
	  static final int  XK_Control_R		=0xFFE4; // Right control
	  static final int  XK_Caps_Lock		=0xFFE5; // Caps lock
	  static final int  XK_Shift_Lock		=0xFFE6; // Shift lock
	
	  static final int  XK_Meta_L		=0xFFE7  ; // Left meta
	  static final int  XK_Meta_R		=0xFFE8  ; // Right meta
	  static final int  XK_Alt_L		=0xFFE9  ; // Left alt
	  static final int  XK_Alt_R		=0xFFEA  ; // Right alt
	
	  static final int  XK_Menu				=0xFF67 ; // Menu
	
	  /**
	   * The L Windows, R Windows and Application rows hold 65515, 65516 and 65517 in column 5,
	   * which are 0xFFEB, 0xFFEC and 0xFFED.
	   */
	  static final int  XK_Super_L      	=0xFFEB   ; // Left "Windows"
	  static final int  XK_Super_R      	=0xFFEC   ; // Right "Windows"
	  static final int  XK_Hyper_L			=0xFFED   ; // Left "App"
	  
	  /* Korean and Japanese keyboard support */
	  static final int  XK_Hangul         =0xFF31   ; // Hangul start/stop(toggle)
	  /**
	   * The Japanese rows use these in column 5: Henkan holds 65315 = 0xFF23, Muhenkan 65314 =
	   * 0xFF22 and the Hiragana rows 65319 = 0xFF27. The English Hanja row holds 65332 = 0xFF34.
	   * XK_Henkan_Mode and XK_Henkan share a value.
	   */
	  static final int  XK_Hangul_Hanja   =0xFF34   ; // Start Hangul->Hanja Conversion
	  static final int  XK_Kanji          =0xFF21   ; // Kanji, Kanji convert
	  static final int  XK_Muhenkan       =0xFF22   ; // Cancel Conversion
	  static final int  XK_Henkan_Mode    =0xFF23   ; // Start/Stop Conversion
	  static final int  XK_Henkan         =0xFF23   ; // Alias for Henkan_Mode
	  static final int  XK_Romaji         =0xFF24   ; // to Romaji
	  static final int  XK_Hiragana       =0xFF25   ; // to Hiragana
	  static final int  XK_Katakana       =0xFF26   ; // to Katakana
	  static final int  XK_Hiragana_Katakana		=0xFF27  ; // Hiragana/Katakana toggle
	  static final int  XK_Zenkaku        =0xFF28   ; // to Zenkaku
	  static final int  XK_Hankaku        =0xFF29   ; // to Hankaku
	  static final int  XK_Zenkaku_Hankaku    =0xFF2A; // Zenkaku/Hankaku toggle
	  static final int  XK_Touroku        =0xFF2B   ; // Add to Dictionary
	  static final int  XK_Massyo         =0xFF2C   ; // Delete from Dictionary
	  static final int  XK_Kana_Lock      =0xFF2D   ; // Kana Lock
	  static final int  XK_Kana_Shift     =0xFF2E   ; // Kana Shift
	  static final int  XK_Eisu_Shift     =0xFF2F   ; // Alphanumeric Shift
	  static final int  XK_Eisu_toggle    =0xFF30  ;  // Alphanumeric toggle
	  static final int  XK_yen			  =0x00a5  ; // YEN SIGN

	  /**
	   * The yen row holds 165 = XK_yen in column 5.
	   */
	  static final int  XK_Undo                           =0xFF65  ; // Undo, oops
	  static final int  XK_Redo                           =0xFF66  ; // Redo, again
	  static final int  XK_Find                           =0xFF68  ; // Search
	  static final int  XK_Mode_switch                    =0xFF7E 	; // Character set switch
	  static final int  XK_script_switch                  =0xFF7E  ; // Alias for mode_switch
	  /**
	   * XK_Prior and XK_Next equal XK_Page_Up and XK_Page_Down, and XK_Mode_switch shares 0xFF7E
	   * with XK_script_switch.
	   */
	  static final int  XK_Prior                          =0xFF55    ; // KP_Prior
	  static final int  XK_Next                           =0xFF56   ; // KP_Next

	  /**
	   * These count down from 0xFFFE to 0xFFF6. 0xFFFE is 65534, the value in column 5 of every
	   * '<>' row.
	   */
	  static final int	XK_USR01                    =0xFFFE ;
	  static final int	XK_USR02                    =0xFFFD ;
	  static final int	XK_USR03                    =0xFFFC ;
	  static final int	XK_USR04                    =0xFFFB ;
	  static final int	XK_USR05                    =0xFFFA ;
	  static final int	XK_USR06                    =0xFFF9 ;
	  static final int	XK_USR07                    =0xFFF8 ;
	  static final int	XK_USR08                    =0xFFF7 ;
	  static final int	XK_USR09                    =0xFFF6 ;

      
      // Looks up the USB code for a key event by key code and location; for undefined key codes
      // (and the yen key on Japanese layouts) the typed character decides.
      public int getCode( KeyEvent evt, int[][] keytable)
      {
		// Scans every row in order; 65535 remains the result when none matches. For a defined key
		// code the first row with equal key code and location wins, e.g. in the English table VK_A
		// (65) at location 1 gives 4.
		int code = 65535;
		int vk = evt.getKeyCode();
		int loc = evt.getKeyLocation();
		char chr = evt.getKeyChar();
		int i;
		
		for (i=0;i<keytable.length;i++){
		    // Location must match exactly, so an event reporting location 0 (unknown), as
		    // key-typed events do, matches no row here; keyChar2Code accepts that case.
		    if(keytable[i][4]==vk && keytable[i][6]==loc){
		        // The locale is read again for each row whose key code matches. German example:
		        // key code 0 with char 0x005C skips the row with 0x00DF/0x003F and matches the
		        // next one, giving 45.
		        if(vk==KeyEvent.VK_UNDEFINED || ((vk==KeyEvent.VK_BACK_SLASH) && (evt.getComponent().getInputContext().getLocale().toString().equals("ja_JP")) ) ) {
	        		if ((keytable[i][7]==chr) || (keytable[i][8]==chr)){
	        			// There is no break here, so a later row holding the same character
	        			// overwrites the result; Spanish char 0x00e7 matches 49 and then 50 and
	        			// returns 50.
	        			code=keytable[i][0];
	        		}    
		        }          			
				else {
					code=keytable[i][0];
					// A defined key code ends the scan, so of two rows that share a key code and
					// location only the first is ever returned.
					break;
				}
		    }
		}
		return code;
      }
       
        /**
         * Picks at most one locale table by exact locale string, because the six strings are
         * distinct. It then applies the ja_JP Shift rule, then the English table, then the ko_KR
         * and fr_FR rules, and returns 65535 when none gives a code. Example: de_DE with VK_Z at
         * location 1 hits the German row and returns 28 without reaching the English table.
         */
        public int VK2USB(KeyEvent evt)
        {
		int code = 65535;
		// lang is read once for the rules after the tables; the table checks re-read the locale
		// each time.
		String lang = evt.getComponent().getInputContext().getLocale().toString();
		
		// The comparison is exact, so a locale string such as de_AT selects no table and the key
		// goes straight to the English table.
		if(evt.getComponent().getInputContext().getLocale().toString().equals("de_DE")){
			code = getCode( evt, germanKeyboard);
		}
		if(evt.getComponent().getInputContext().getLocale().toString().equals("fr_FR")){
			code = getCode( evt, frenchKeyboard);
		}
		if(evt.getComponent().getInputContext().getLocale().toString().equals("es_ES")){
			code = getCode( evt, spanishKeyboard);
		}
		if(evt.getComponent().getInputContext().getLocale().toString().equals("it_IT")){
			code = getCode( evt, italianKeyboard);
		}
		if(evt.getComponent().getInputContext().getLocale().toString().equals("ja_JP")){
			code = getCode( evt, japaneseKeyboard);
		}
		if(evt.getComponent().getInputContext().getLocale().toString().equals("en_GB")){
			code = getCode( evt, UnitedKingdomKeyboard);
		}
		
		// Japanese Eisu/Kana key with Shift maps to Hiragana/Katakana
		if(code==57 && lang.equals("ja_JP")){
			// Only a 57 from the Japanese table reaches this test, because the English fallback
			// runs later. So a CapsLock key (57 via the English table) is not remapped under
			// ja_JP. With Shift held, 57 becomes 136.
			if((evt.getModifiers() & InputEvent.SHIFT_MASK)==InputEvent.SHIFT_MASK){ 
					code = 136;
			}   	
			else{
				code = 57;
			} 	
		}	
		
		// A locale-table hit, including the remapped one, is returned as is.
		if ( code!=65535)
			return code;
		else{
			int code1;

			// Taken when the locale's table missed or the locale has no table.
			code1 = getCode( evt, englishKeyboard);
			if(code1!=65535) return code1;
			
			// Reached only when the English table also failed, which is always the case for an
			// undefined key code.
			int vk = evt.getKeyCode();
			int loc = evt.getKeyLocation();
			char chr = evt.getKeyChar();
			
			// Under ko_KR, an event with no key code, standard location and no character gives
			// 230, the code of the English R ALT row.
			if(vk==KeyEvent.VK_UNDEFINED && loc==KeyEvent.KEY_LOCATION_STANDARD && chr==KeyEvent.CHAR_UNDEFINED && lang.equalsIgnoreCase("ko_KR" )){
				code1= 230;
			}
			
		    // Under fr_FR, the same kind of event gives 0x35 (53) when Shift is held and otherwise
		    // stays 65535.
		    if(vk==KeyEvent.VK_UNDEFINED && loc==KeyEvent.KEY_LOCATION_STANDARD && chr==KeyEvent.CHAR_UNDEFINED && lang.equalsIgnoreCase("fr_FR")){
		    	if((evt.getModifiers() & InputEvent.SHIFT_MASK)==InputEvent.SHIFT_MASK){ 	
		    		code1=0x35;
		    	}else code1=65535;
			}
			
			if ( code1!=65535)
				return code1;
			// Both branches return code1, so 65535 comes back when no rule gave a code.
			return code1;
		}
        }
        
        /**
         * Like VK2USB, but it first asks the component's input context to select an input method
         * for locale. It then chooses the table from the locale the context reports afterwards,
         * which need not equal the argument. The selection is never restored, so later calls on
         * that component see the locale picked last. It has no ja_JP Shift rule and no fr_FR rule.
         */
        public int VK2USBsub(KeyEvent evt , Locale locale)
        {
      	  int code = 65535;
      	  // The boolean result of selectInputMethod is ignored; only the locale read back decides
      	  // the table.
      	  evt.getComponent().getInputContext().selectInputMethod(locale); 
      	  // Prints the reported locale to standard error on every call.
      	  System.err.println(evt.getComponent().getInputContext().getLocale().toString());
      	  if(evt.getComponent().getInputContext().getLocale().toString().equals("de_DE")){
      			code = getCode( evt, germanKeyboard);
      		}
      		if(evt.getComponent().getInputContext().getLocale().toString().equals("fr_FR")){
      			code = getCode( evt, frenchKeyboard);
      		}
      		if(evt.getComponent().getInputContext().getLocale().toString().equals("es_ES")){
      			code = getCode( evt, spanishKeyboard);
      		}
      		if(evt.getComponent().getInputContext().getLocale().toString().equals("it_IT")){
      			code = getCode( evt, italianKeyboard);
      		}
      		if(evt.getComponent().getInputContext().getLocale().toString().equals("ja_JP")){
      			code = getCode( evt, japaneseKeyboard);
      		}
      		if(evt.getComponent().getInputContext().getLocale().toString().equals("en_GB")){
      			code = getCode( evt, UnitedKingdomKeyboard);
      		}
      		// A locale-table hit is returned without trying the English table.
      		if(code!=65535) return code;
      		else{
      			int code1;
      			code1 = getCode( evt, englishKeyboard);
      			if(code1!=65535) return code1;
      			int vk = evt.getKeyCode();
    			int loc = evt.getKeyLocation();
    			char chr = evt.getKeyChar();
      			String lang = evt.getComponent().getInputContext().getLocale().toString();
      			
      			// Modifiers exactly equal to CTRL_MASK | ALT_MASK block the 230 result; any other
      			// combination, including none, allows it.
      			if(evt.getModifiers() != (InputEvent.CTRL_MASK | InputEvent.ALT_MASK) && vk==KeyEvent.VK_UNDEFINED && loc==KeyEvent.KEY_LOCATION_STANDARD && chr==KeyEvent.CHAR_UNDEFINED && lang.equalsIgnoreCase("ko_KR" )){
    				code1= 230;
    			}
    				
      			return code1;
      		}
        }   
        
        /**
         * Tries UK, US, GERMAN, ITALIAN, FRANCE, KOREAN and JAPANESE in that order and stops at
         * the first call that does not return 65535. Each VK2USBsub call falls back to the English
         * table, so a key that table matches ends the search on the first call. The input context
         * stays on the last locale tried.
         */
        public int VK2USBex(KeyEvent evt) {
      	  int code = 65535;
      	  // This test always passes, since code starts at 65535.
      	  if(code==65535) code = VK2USBsub(evt, Locale.UK);
    	  if(code==65535) code = VK2USBsub(evt, Locale.US);
      	  if(code==65535) code = VK2USBsub(evt, Locale.GERMAN);
      	  if(code==65535) code = VK2USBsub(evt, Locale.ITALIAN);
      	  if(code==65535) code = VK2USBsub(evt, Locale.FRANCE);
      	  if(code==65535) code = VK2USBsub(evt, Locale.KOREAN);
      	  if(code==65535) code = VK2USBsub(evt, Locale.JAPANESE);
      	  return code;
        }
    	
     // ***** keytable search for key character **************************************************
      public int keyChar2Code( KeyEvent evt, int chr, int[][] keytable)
        {
  		// Searches rows using a character passed in by the caller rather than the event's own
  		// character. It differs from getCode in two ways: location 0 matches any row's location,
  		// and every match returns at once, so the first matching row wins. German example: a typed
  		// event with key code 0, location 0 and char 0x00FC gives 47.
  		int code = 65535;
  		int vk = evt.getKeyCode();
  		int loc = evt.getKeyLocation();
  		int i;
  		for (i=0;i<keytable.length;i++){
  		    // a typed event has no location; a pressed or released one picks its side or keypad
  		    if(keytable[i][4]==vk && (loc==KeyEvent.KEY_LOCATION_UNKNOWN || keytable[i][6]==loc)){
  		        // Uses the same character rule as getCode, including backslash under ja_JP.
  		        if(vk==KeyEvent.VK_UNDEFINED || ((vk==KeyEvent.VK_BACK_SLASH) && (evt.getComponent().getInputContext().getLocale().toString().equals("ja_JP")) ) ) {
  	        		if ((keytable[i][7]==chr) || (keytable[i][8]==chr)){
  	        			code=keytable[i][0];
  	        				// Returning here makes the first row holding the character win, so
  	        				// Spanish 0x00e7 gives 49, not 50.
  	        				return code;
  	        		}    
  		        }          			
  				else {
  					code=keytable[i][0];
  					// A defined key code returns at its first row with matching key code and
  					// location.
  					return code;
  				}
  		    }
  			else code= 65535;	   
  		}
  		// code is 65535 here: it is reset on each non-matching row, and every match has already
  		// returned.
  		return code;
        }
      
      /**
       * The character-based counterpart of VK2USB. It uses the same locale dispatch and English
       * fallback, but goes through keyChar2Code with charKey. Only the ko_KR rule follows, with
       * the same Ctrl+Alt exclusion as VK2USBsub; there is no ja_JP Shift rule or fr_FR rule.
       */
      public int keyChar2USB(KeyEvent evt, int charKey)
      {
		int code = 65535;
		if(evt.getComponent().getInputContext().getLocale().toString().equals("de_DE")){
			code = keyChar2Code( evt, charKey, germanKeyboard);
		}
		if(evt.getComponent().getInputContext().getLocale().toString().equals("fr_FR")){
			code = keyChar2Code( evt, charKey, frenchKeyboard);
		}
		if(evt.getComponent().getInputContext().getLocale().toString().equals("es_ES")){
			code = keyChar2Code( evt, charKey, spanishKeyboard);
		}
		if(evt.getComponent().getInputContext().getLocale().toString().equals("it_IT")){
			code = keyChar2Code( evt, charKey, italianKeyboard);
		}
		if(evt.getComponent().getInputContext().getLocale().toString().equals("ja_JP")){
			code = keyChar2Code( evt, charKey, japaneseKeyboard);
		}
		if(evt.getComponent().getInputContext().getLocale().toString().equals("en_GB")){
			code = keyChar2Code( evt, charKey, UnitedKingdomKeyboard);
		}
		// A hit in the locale table is returned without trying the English table.
		if ( code!=65535)
			return code;
		else{
			int code1;

			// This English fallback is also taken for locales that have no table.
			code1 = keyChar2Code( evt, charKey, englishKeyboard);
			if(code1!=65535) return code1;
			
			int vk = evt.getKeyCode();
			int loc = evt.getKeyLocation();
			// The ko_KR rule tests charKey, not the event's own character, against CHAR_UNDEFINED
			// (65535).
			int chr = charKey;
			String lang = evt.getComponent().getInputContext().getLocale().toString();
		    // The rule also needs location 1, so an event reporting location 0 never gets 230
		    // here, even though keyChar2Code accepted location 0.
		    if(evt.getModifiers() != (InputEvent.CTRL_MASK | InputEvent.ALT_MASK) && vk==KeyEvent.VK_UNDEFINED && loc==KeyEvent.KEY_LOCATION_STANDARD && chr==KeyEvent.CHAR_UNDEFINED && lang.equalsIgnoreCase("ko_KR" )){
				code1= 230;
			}
			
			return code1;
		}
      }
}
