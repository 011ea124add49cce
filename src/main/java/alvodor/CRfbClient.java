/*
 * Implements a client for an RFB-style remote console protocol that adds encryption, chat, user
 * lists and USB-style key reports. Callers must run connect, then login, then startRfb. login
 * checks the version, exchanges an RC4 key wrapped with the server's RSA key and runs the optional
 * challenge login. startRfb's thread runs run(), which sets the pixel format, keeps requesting
 * screen updates, decodes encrypted rectangles into m_image and dispatches chat, user-list, LED
 * and video messages. Callers outside run send pointer, key, chat and control messages through
 * synchronized write methods on the same socket, while drawImage paints m_image centred or
 * stretched. m_encipher and m_decipher are stream ciphers whose keystream position must match the
 * bytes on the wire.
 */
package alvodor;

import alvodor.security.MySecretKey;
import alvodor.security.RsaCipher;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.Timer;
import javax.swing.text.Document;

public class CRfbClient implements Runnable {
	/**
	 * Sent back unchanged once the server's 12-byte version string passes the format check in
	 * InitVersion; it is itself exactly 12 bytes including the newline.
	 */
	final String versionMsg = "RFB 009.000\n";

	static final int ConnFailed = 0;
	/**
	 * login compares the server's security word with NoAuth, but the challenge login is chosen by
	 * the literal 52 in login, not by VncAuth.
	 */
	static final int NoAuth = 1;
	static final int VncAuth = 2;

	/**
	 * Result codes found in the low byte of the int the server returns after AuthVNC's response;
	 * only VncAuthFailed makes AuthVNC loop for another attempt.
	 */
	static final int VncAuthOK = 0;
	static final int VncAuthFailed = 1;
	static final int VncAuthTooMany = 2;
	static final int VncAuthSingle = 3;
	/**
	 * Server-to-client message types; of these four only FramebufferUpdate has a case in run, and
	 * the others fall into its unknown-type exception.
	 */
	static final int FramebufferUpdate = 0;
	static final int SetColourMapEntries = 1;
	static final int Bell = 2;
	static final int ServerCutText = 3;
	/**
	 * Values above 200 are extension types: rfbSendMsgType and rfbVideoType are both sent and
	 * received, rfbMouseSync, rfbChangePassType and rfbKeyEvent2 are only sent, and
	 * rfbUserListType and rfbLEDType are only received.
	 */
	static final int rfbSendMsgType=201;		// 發送訊息給其它使用者
	static final int rfbUserListType=202;		// 使用者清單
	static final int rfbMouseSync=203;			// 將游標移到螢幕中間，使滑鼠和畫面同步
	static final int rfbChangePassType=204;		// 使用密碼認證, 更改密碼
	static final int rfbLEDType=207;			// 鍵盤燈號同步
	static final int rfbVideoType=208;			// 設定影像壓縮比率
	static final int rfbKeyEvent2=211;
	
	/**
	 * Subtypes carried in the second byte of an rfbSendMsgType message; readMsg has branches for
	 * subtypes 0 to 6.
	 */
	static final int rfbMsgText = 0;			// 對話訊息
	static final int rfbMsgChatEnable = 1;		// 解除使用者等待中對話權限
	static final int rfbMsgChatDisable = 2;		// 設定使用者等待中對話權限
	static final int rfbMsgKVMLock = 3;			// 設定使用者鍵鼠螢幕等待中權限
	static final int rfbMsgKVMUnlock = 4;		// 解除使用者鍵鼠螢幕等待中權限
	static final int rfbMsgKMLock = 5;			// 設定使用者鍵鼠等待中權限
	static final int rfbMsgKMUnlock = 6;		// 解除使用者鍵鼠等待中權限
	static final int rfbMsgUSBStop = 7;			// 停止USB鍵盤滑鼠輸入功能

	/**
	 * Client-to-server message types written as the first byte of each outgoing message; that byte
	 * stays unencrypted even in messages whose remaining bytes pass through m_encipher.
	 */
	final int SetPixelFormat = 0;
	final int FixColourMapEntries = 1;
	final int SetEncodings = 2;
	final int FramebufferUpdateRequest = 3;
	final int KeyboardEvent = 4;
	final int PointerEvent = 5;
	final int ClientCutText = 6;

	/**
	 * Encoding numbers for writeSetEncodings and the rectangle headers; run advertises only
	 * EncodingAst, and the negative pseudo-encodings mark rectangles from which this client reads
	 * no pixel data.
	 */
	static final int EncodingRaw = 0;
	static final int EncodingCopyRect = 1;
	static final int EncodingRRE = 2;
	static final int EncodingCoRRE = 4;
	static final int EncodingHextile = 5;
	static final int EncodingZlib = 6;
	static final int EncodingTight = 7;
	static final int EncodingAst = 21;
	static final int EncodingCompressLevel0 = -256;
	static final int EncodingQualityLevel0 = -32;
	static final int EncodingXCursor = -240;
	static final int EncodingRichCursor = -239;
	static final int EncodingPointerPos = -232;
	static final int EncodingLastRect = -224;
	static final int EncodingNewFBSize = -223;

	/**
	 * Modifier bits for m_nStateKey; both isStateKey overloads set and clear them, and
	 * writeKeyEvent2 sends the whole mask as the key byte when a modifier changes.
	 */
	static final int USB_LEFT_CTRL = 0x01;
	static final int USB_LEFT_SHIFT = 0x02;
	static final int USB_LEFT_ALT = 0x04;
	static final int USB_LEFT_GUI = 0x08;
	static final int USB_RIGHT_CTRL = 0x10;
	static final int USB_RIGHT_SHIFT = 0x20;
	static final int USB_RIGHT_ALT = 0x40;
	static final int USB_RIGHT_GUI = 0x80;
	/**
	 * Permission bits taken from bits 16 to 31 of the authentication reply into m_dwFlag; AuthVNC
	 * refuses the session without SYS_USER_FLAG_JAVA, and updateFramebufferSize marks the session
	 * view only without SYS_USER_FLAG_KM.
	 */
	static final int SYS_USER_FLAG_VIDEO = (1 << 0);
	static final int SYS_USER_FLAG_KM = (1 << 1);
	static final int SYS_USER_FLAG_CONFIG = (1 << 2);
	static final int SYS_USER_FLAG_POWER = (1 << 3);
	static final int SYS_USER_FLAG_LOG = (1 << 4);
	static final int SYS_USER_FLAG_VD = (1 << 5);
	static final int SYS_USER_FLAG_WIN = (1 << 6);
	static final int SYS_USER_FLAG_JAVA = (1 << 7);
	
	/**
	 * Target raster for decoded rectangles; it starts at 1600 by 1200 and updateFramebufferSize
	 * only ever replaces it with a larger image, never a smaller one.
	 */
	private BufferedImage m_image = null; // 螢幕影像
	String m_sHost; // 遠端主機名稱
	int m_nPort; // 遠端主機連接阜
	Socket sock;
	DataInputStream is; // 資料輸入來源
	DataOutputStream os; // 資料輸出目的地
	CToolbar m_Tool; // 工具列
	CVideoPane m_Window; // 螢幕影像視窗
	DefaultListModel m_Users; // 使用者清單
	Document m_Msg; // 對話訊息容器
	String m_sLockUser; // 被鎖定的使用者名稱
	

	/**
	 * Scratch buffer shared by handleAstRect, readUserList and CheckBufferSize; it only grows, and
	 * m_buf_len records its capacity rather than the length of the data in it.
	 */
	byte[] m_buf; // 暫存緩衝區
	int m_buf_len; // 暫存緩衝區長度
	/**
	 * Stays -1 until AuthVNC fills it from bits 8 to 15 of the authentication reply; it is stamped
	 * into outgoing chat messages and compared with user ids to tell this client's own list entry
	 * from others.
	 */
	int m_nUID; // 使用者ID
	String desktopName;
	int framebufferWidth;
	int framebufferHeight;
	/**
	 * Size of the area the image was last stretched into, set by drawImage and used by
	 * writePointerEvent to scale mouse coordinates back to framebuffer pixels.
	 */
	double DispRectWidth;
	double DispRectHeight;
	/**
	 * Set from ServerInit and afterwards from each rectangle header; updateFramebufferSize shows
	 * it after the @ in the toolbar text.
	 */
	int refresh;
	int bitsPerPixel;
	int depth;
	boolean bigEndian;
	boolean trueColour;
	int redMax;
	int greenMax;
	int blueMax;
	int redShift;
	int greenShift;
	int blueShift;
	/**
	 * Becomes true only after run has sent its encodings, pixel format and first update request;
	 * updateUI does nothing before that.
	 */
	boolean inNormalProtocol = false;

	/**
	 * Set by a press of one of the Latin-1 key codes in writeKeyEvent, so that the matching
	 * release can tell whether a press was seen.
	 */
	boolean brokenKeyPressed = false;
	/**
	 * Eight slots of key codes currently held, with 0 marking a free slot; a press made while all
	 * eight are taken is not recorded.
	 */
	int[] m_sentkey;
	/**
	 * Starts at 4; handleAstRect replaces it with the low three bits of byte 6 of each rectangle
	 * that decodes without an exception.
	 */
	int m_nVideoQuality;
	JpegDecoder m_jpeg;
	/**
	 * Own-lock flags: readMsg sets them when a lock message carries this client's UID and clears
	 * them on any unlock message, whichever user sent it.
	 */
	boolean m_bKVMLock;
	boolean m_bKMLock;
	boolean m_bEnabled;
	/**
	 * Filled only by readUserList and read by getUsername; the lock and chat state checks use the
	 * separate m_Users list model instead.
	 */
	List<CUserInfo> m_UserList;
	/**
	 * Incremented after each complete readUserList, so a changed value means m_UserList was
	 * rebuilt.
	 */
	int m_nUserVersion;
	/**
	 * Sets the defaults the protocol methods rely on: no UID (-1), an empty key-slot table, empty
	 * credentials and a 1600 by 1200 image that updateFramebufferSize enlarges when the remote
	 * screen needs more.
	 */
	public CRfbClient() {
		m_UserList=new ArrayList<CUserInfo>();
		m_nUserVersion=0;
		m_nVideoQuality=4;
		m_bEnabled=true;
		m_bKVMLock = false;
		m_bKMLock = false;
		framebufferWidth = 0;
		framebufferHeight = 0;
		m_buf = null;
		m_buf_len = 0;
		m_nUID=-1;
		m_sentkey = new int[8];
		m_jpeg = new JpegDecoder();
		m_sLockUser="";
		m_sUser = "";
		m_sPass = "";
		m_bUserExit = false;
		m_bStretch = false;
		m_nPrevCode=-1;
		m_image = new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB);
	}
	/**
	 * Only creates an ImageIcon and drops it; every field keeps its Java default, so m_image,
	 * m_UserList, m_sentkey and m_jpeg are null and none of the setup of the no-argument
	 * constructor happens.
	 */
	public CRfbClient(String filename) {
		new ImageIcon(filename);
	}

	/**
	 * Stores the UI objects that run and the message readers update, then starts run on a new
	 * thread; connect and a successful login must already have happened, because run begins by
	 * writing ClientInit on os and reading ServerInit.
	 */
	public void startRfb(ClientFrame frm,
			CVideoPane Window,
			CToolbar Tool,
			DefaultListModel Users,
			Document Msg) {
		m_frm = frm;
		m_Window = Window;
		m_Tool = Tool;
		m_Users = Users;
		m_Msg = Msg;
		Thread t = new Thread(this);
		t.start();

	}

	/**
	 * Reads exactly 12 bytes and requires the form "RFB ddd.ddd" plus a newline, each d a digit; a
	 * mismatch throws an exception with an empty message, which both login methods turn into
	 * false. It replies with versionMsg only after the check passes.
	 */
	public void InitVersion()throws Exception
	{
		byte []msg = new byte[12];
		is.readFully(msg);
		if (!(msg[0] == (byte) 'R' &&
		msg[1] == (byte) 'F' &&
		msg[2] == (byte) 'B' &&
		msg[3] == (byte) ' ' &&
		msg[4] >= (byte) '0' &&
		msg[4] <= (byte) '9' &&
		msg[5] >= (byte) '0' &&
		msg[5] <= (byte) '9' &&
		msg[6] >= (byte) '0' &&
		msg[6] <= (byte) '9' &&
		msg[7] == (byte) '.' &&
		msg[8] >= (byte) '0' &&
		msg[8] <= (byte) '9' &&
		msg[9] >= (byte) '0' &&
		msg[9] <= (byte) '9' &&
		msg[10] >= (byte) '0' &&
		msg[10] <= (byte) '9' &&
		msg[11] == (byte) '\n'))
		{
			throw new Exception("");
		}

		os.write(versionMsg.getBytes());
	}
	/**
	 * The single ClientInit byte; in RFB a nonzero value asks the server to share the desktop with
	 * other connected clients.
	 */
	synchronized void writeClientInit() throws IOException {
		os.write(1);

	}

	/**
	 * Reads the ServerInit fields in wire order: 16-bit width and height, the pixel-format bytes,
	 * colour maxima and shifts, one refresh byte, a discarded 16-bit flag word, then a 32-bit name
	 * length and that many name bytes decoded with the platform charset. run then sets its own
	 * pixel format, so the format read here is only stored.
	 */
	void readServerInit() throws IOException {
	
		framebufferWidth = is.readUnsignedShort();
		framebufferHeight = is.readUnsignedShort();
		bitsPerPixel = is.readUnsignedByte();
		depth = is.readUnsignedByte();
		bigEndian = (is.readUnsignedByte() != 0);
		trueColour = (is.readUnsignedByte() != 0);
		redMax = is.readUnsignedShort();
		greenMax = is.readUnsignedShort();
		blueMax = is.readUnsignedShort();
		redShift = is.readUnsignedByte();
		greenShift = is.readUnsignedByte();
		blueShift = is.readUnsignedByte();
		refresh=is.readUnsignedByte();
		is.readUnsignedShort(); // 旗標

		int nameLength = is.readInt();
		byte[] nameBytes = new byte[nameLength];
		is.readFully(nameBytes);
		desktopName = new String(nameBytes);
	}
	/**
	 * XORs the first datalen bytes in place with a repeating eight-byte key, restarting the key
	 * index after every eighth byte, so index 9 uses the same key byte as index 1; applying it
	 * twice restores the input.
	 */
	public void EncryptPassword(byte[] pdata,int datalen)
	{
		byte []encryptionKey=new byte[]{0,1,2,3,4,5,6,7};
		int nOffset = 0;
		for(int i=0;i<datalen;i++)
		{
			pdata[i]=(byte)(pdata[i]^encryptionKey[nOffset++]);
			if(nOffset==8) nOffset=0;
		}
	}
	
	/**
	 * Computes MD5 over the id byte, then the password, then the challenge, and writes the 16-byte
	 * digest into chaldata from offset 0, so chaldata needs at least 16 bytes. Any exception is
	 * swallowed and leaves chaldata as it was. AuthVNC passes one array as both chaldata and
	 * challenge; the challenge bytes are fed to the digest before digest writes the result over
	 * them.
	 */
	public void GetChap(byte[] chaldata,byte chalId,byte[] password,byte[] challenge)
	{
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(chalId);
			md.update(password);
			md.update(challenge);
			md.digest(chaldata, 0, 16);
		} catch (Exception e) {
		}
	}
	/**
	 * Answers each 16-byte challenge with: 16-bit name length and name bytes, 16-bit password
	 * length, the password encrypted with m_encipher, then the MD5 response from GetChap. The
	 * reply packs status in bits 0-7, UID in bits 8-15 and flags in bits 16-31; 0x00830500 gives
	 * status 0, UID 5 and flags 0x83. On success it skips one int, decrypts 16 key bytes with
	 * m_decipher and keys m_vidcipher with them. Failed credentials loop back for a new challenge;
	 * other results return false.
	 */
	public boolean AuthVNC()throws Exception{
		while (true) {
			byte challenge[] = new byte[16];
			is.readFully(challenge);

			// When ClientFrame.m_bAP is set each attempt prompts for credentials and Cancel ends
			// authentication; otherwise the values already in m_sUser and m_sPass are sent again
			// on every loop.
			if (ClientFrame.m_bAP) {
				CLoginDlg dlg = new CLoginDlg(null);
				dlg.setVisible(true);
				if (dlg.m_bCancel) {
					return false;
				}
				m_sUser = dlg.m_sUser;
				m_sPass = dlg.m_sPass;
			}
			byte[] username = m_sUser.getBytes();
			byte[] pass = m_sPass.getBytes();
			GetChap(challenge,(byte)0,pass,challenge);
			
			os.writeShort(username.length);
			os.write(username);
			os.writeShort(pass.length);

			try {
				// The password is encrypted in place; RC4 is a stream cipher, so the ciphertext
				// has the same length as the plaintext length written just above.
				m_encipher.update(pass, 0, pass.length, pass, 0);
				os.write(pass);
				os.write(challenge);

				int err = is.readInt();
				switch (err & 0xff) {
					case VncAuthOK:
						m_nUID = (err >>> 8) & 0xFF;
						System.out.println("Authentication succeeded");
						ClientFrame.m_opt.m_sPass = m_sPass;
						// err >> 16 sign-extends when bit 31 is set, but the 0xFFFF mask keeps
						// only bits 16 to 31.
						m_dwFlag = (err >> 16)&0xFFFF;
						if((m_dwFlag&SYS_USER_FLAG_JAVA)==0)
						{
							JOptionPane.showMessageDialog(null, "Access is denied. You might not have permission to use this system.", "Message", JOptionPane.INFORMATION_MESSAGE);
							return false;
						}
						is.readInt();
						byte []keyData=new byte[16];
						is.readFully(keyData);
						// The video key arrives on the incoming stream, so it is decrypted with
						// m_decipher at this point in its keystream before it becomes the RC4 key
						// for m_vidcipher.
						m_decipher.update(keyData, 0, 16, keyData, 0);
						MySecretKey key = new MySecretKey("RC4",keyData);
						m_vidcipher.init(Cipher.DECRYPT_MODE, key);
						return true;
					case VncAuthFailed:
						System.out.println("Authentication failed");
						// After this dialog the switch breaks, and the while loop reads a fresh
						// challenge from the server.
						JOptionPane.showMessageDialog(null, "Invalid Username or Password. Please try again.","Message", JOptionPane.INFORMATION_MESSAGE);
						break;
					case VncAuthSingle:
						JOptionPane.showMessageDialog(null, "Multiuser operation is disabled.","Message", JOptionPane.INFORMATION_MESSAGE);
						return false;
					case VncAuthTooMany:
						System.out.println("Authentication failed too many");
						return false;
					default:
						System.out.println("Authentication result:" + (err & 0xff));
						return false;
				}
			} catch (ShortBufferException e) {
			}
		}
	}

	/**
	 * Builds the 10-byte update request: type, incremental flag, then x, y, w and h as big-endian
	 * 16-bit values, so only the low 16 bits of each survive. For a full 1920 by 1080 request the
	 * last four bytes are 07 80 04 38. The bytes go out without passing through m_encipher.
	 */
	synchronized void writeFramebufferUpdateRequest(int x, int y, int w, int h,
			boolean incremental) throws IOException { // 傳送畫面更新要求
		byte[] b = new byte[10];

		b[0] = (byte) FramebufferUpdateRequest;
		b[1] = (byte) (incremental ? 1 : 0);
		b[2] = (byte) ((x >> 8) & 0xff);
		b[3] = (byte) (x & 0xff);
		b[4] = (byte) ((y >> 8) & 0xff);
		b[5] = (byte) (y & 0xff);
		b[6] = (byte) ((w >> 8) & 0xff);
		b[7] = (byte) (w & 0xff);
		b[8] = (byte) ((h >> 8) & 0xff);
		b[9] = (byte) (h & 0xff);
		os.write(b);
	}

	// 連接伺服器
	public boolean connect(String sHost, int nPort) {
		// Opens the socket and wraps its streams for every other method; any failure shows a
		// single dialog and returns false.
		try {
			m_sHost = sHost;
			m_nPort = nPort;
			sock = new Socket(m_sHost, m_nPort);
			is = new DataInputStream(sock.getInputStream());
			os = new DataOutputStream(sock.getOutputStream());
			return true;
		} catch (UnknownHostException e) {
		} catch (IOException e) {
			System.out.println("IO Exception.");
		} catch (Exception e) {
		}
		JOptionPane.showMessageDialog(null, "Cannot connect to server.","Message", JOptionPane.INFORMATION_MESSAGE);
		return false;
	}

	// 登入伺服器
	public boolean login() {
		// Runs the version check, the key exchange and the security stage in that fixed order,
		// because the server's RSA key arrives before the security word. NoAuth succeeds at once,
		// 52 runs AuthVNC, 0xFF reports a blocked computer, and any other word fails without a
		// message.
		try {
			InitVersion();

			if(!ExchangeKey()){
				return false;
			}
			
			int security = is.readInt(); /*
										 * 伺服器會先傳回是否需要密碼認證
										 */
			if (security == NoAuth) // 若否
			{
				System.out.println("No authentication needed");
			} else if (security == 52) {
				if(!AuthVNC()){
					return false;
				}
			}
			else if (security == 0xFF)
			{
				JOptionPane.showMessageDialog(null, "This computer is currently blocked by the system.","Message", JOptionPane.INFORMATION_MESSAGE);
				return false;
			} else {
				return false;
			}
			return true;
		} catch (UnknownHostException e) {
			JOptionPane.showMessageDialog(null, "Unknown Host.","Message", JOptionPane.INFORMATION_MESSAGE);
		} catch (IOException e) {
			System.out.println("IO Exception.");
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Same sequence as login() but with preset credentials for AuthVNC, unless ClientFrame.m_bAP
	 * makes AuthVNC prompt instead. There is no separate 0xFF case, so that word fails like any
	 * unknown one, and a general exception's message is shown in a dialog.
	 */
	public boolean login(String sUser, String sPass) {
		try {
			InitVersion();
			if(!ExchangeKey()){
				return false;
			}

			m_sUser = sUser;
			m_sPass = sPass;
			System.out.println("user:" + m_sUser);
			int security = is.readInt(); /*
										 * 伺服器會先傳回是否需要密碼認證
										 */
			if (security == NoAuth) // 若否
			{
				System.out.println("No authentication needed");
			} else if (security == 52) {
				if(!AuthVNC()){
					return false;
				}
			} else
				return false;
			return true;
		} catch (UnknownHostException e) {
			JOptionPane.showMessageDialog(null, "Unknown Host.","Message", JOptionPane.INFORMATION_MESSAGE);
		} catch (IOException e) {
			System.out.println("IO Exception.");
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, e.getMessage()
					,"Message", JOptionPane.INFORMATION_MESSAGE);
		}
		return false;
	}

	/**
	 * Reading unsigned keeps extension types such as 201 positive, so they match the rfb
	 * constants.
	 */
	int readServerMessageType() throws IOException {
		return is.readUnsignedByte(); // 讀取伺服器訊息類型
	}

	/**
	 * Consumes the padding byte and stores the rectangle count that run then loops over.
	 */
	void readFramebufferUpdate() throws IOException { // 處理畫面內容更新
		is.readByte(); // 旗標
		updateNRects = is.readUnsignedShort();
	}

	int updateNRects;
	int updateRectX, updateRectY, updateRectW,
			updateRectH, updateRectEncoding;

	/**
	 * For EncodingNewFBSize rectangles run takes the new screen size from updateRectW and
	 * updateRectH read here.
	 */
	void readFramebufferUpdateRectHdr()
			throws Exception {
		// 第一個欄位存入更新率, updateRectX 不會被設定
		refresh=is.readUnsignedShort();
		updateRectY = is.readUnsignedShort();
		updateRectW = is.readUnsignedShort();
		updateRectH = is.readUnsignedShort();
		updateRectEncoding = is.readInt();
	}

	/**
	 * Enlarges m_image when the remote screen needs it, decides whether to stretch and shows the
	 * screen size in the toolbar. In full-screen mode it stretches only when the local screen is
	 * smaller than the remote one in either dimension; in windowed mode it never stretches.
	 */
	synchronized void updateFramebufferSize() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// the decoder writes whole 16x16 tiles, so the raster grows to the rounded-up screen size
		int w = (framebufferWidth + 15) & ~15, h = (framebufferHeight + 15) & ~15;
		// Example: 1920 by 1080 rounds to 1920 by 1088; the 1600 by 1200 image is too narrow, so a
		// blank 1920 by 1200 image replaces it, and a later 1024 by 768 screen keeps that image.
		if (w > m_image.getWidth() || h > m_image.getHeight())
			m_image = new BufferedImage(Math.max(w, m_image.getWidth()), Math.max(h, m_image.getHeight()), BufferedImage.TYPE_INT_RGB);

		if(m_frm.m_bFullMode)
		{
			if(screenSize.width<framebufferWidth||screenSize.height<framebufferHeight)
				setStretch(true);
			else
				setStretch(false);
		}else{
			setStretch(false);
		}
		// The text looks like 1920x1080@60, with the (View Only) suffix when the
		// keyboard-and-mouse bit is missing from m_dwFlag.
		if((m_dwFlag&SYS_USER_FLAG_KM)!=0) 
		{
			m_Tool.showText(String.format("%dx%d@%d", framebufferWidth,framebufferHeight,refresh));
		}
		else
		{
			m_Tool.showText(String.format("%dx%d@%d (View Only)", framebufferWidth,framebufferHeight,refresh));
		}
	}

	/**
	 * Reads a 32-bit payload length and that many bytes into m_buf, decrypts part of them with
	 * m_vidcipher, decodes them into m_image's raster and schedules a repaint. The first 8 bytes
	 * stay as received, and the low three bits of byte 6 become m_nVideoQuality.
	 */
	void handleAstRect(int x, int y, int w, int h) throws IOException { // 處理高解析度影像
		int length = is.readInt();
		if (m_buf == null || m_buf_len < length)
		{
			m_buf_len = length;
			m_buf = new byte[m_buf_len];
		}

		is.readFully(m_buf, 0, length);

		try {
			// Decryption covers bytes from offset 8 in whole 16-byte blocks: a 1005-byte payload
			// decrypts 997 rounded down to 992 bytes, ending at offset 1000, and the last 5 bytes
			// stay as received. doFinal resets the cipher to its initialized state, so every
			// rectangle is decrypted from the start of the same keystream.
			m_vidcipher.doFinal(m_buf, 8, (length - 8) & (~15), m_buf, 8);
		} catch (ShortBufferException | IllegalBlockSizeException | BadPaddingException e) {
		}
		try {
			if (m_image != null) {
				m_jpeg.decode(m_buf, w, h, m_image.getRaster());
			}
			m_nVideoQuality = m_buf[6] & 7;
		} catch (Exception e) {
			System.out.println("jpeg decode error");
		}
		// The repaint is scheduled even when decoding threw, so the pane redraws whatever the
		// raster holds.
		scheduleRepaint(x, y, w, h);
	}

	/**
	 * Sends type, a zero padding byte, a 16-bit count, then len encodings as 32-bit big-endian
	 * values. EncodingAst (21) goes out as 00 00 00 15, and a negative value such as -223 as FF FF
	 * FF 21 in two's complement.
	 */
	synchronized void writeSetEncodings(int[] encs, int len) throws IOException {
		byte[] b = new byte[4 + 4 * len];
		b[0] = (byte) SetEncodings;
		b[2] = (byte) ((len >> 8) & 0xff);
		b[3] = (byte) (len & 0xff);
		for (int i = 0; i < len; i++)
		{
			b[4 + 4 * i] = (byte) ((encs[i] >> 24) & 0xff);
			b[5 + 4 * i] = (byte) ((encs[i] >> 16) & 0xff);
			b[6 + 4 * i] = (byte) ((encs[i] >> 8) & 0xff);
			b[7 + 4 * i] = (byte) (encs[i] & 0xff);
		}

		os.write(b);
	}

	/**
	 * Builds the 20-byte message and leaves bytes 1-3 and 17-19 zero as padding; run asks for 32
	 * bits per pixel, depth 24, little-endian true colour with maxima of 255 and shifts of 16, 8
	 * and 0.
	 */
	synchronized void writeSetPixelFormat(int bpp, int depth, boolean bigEndian, boolean trueColour,
			int redMax, int greenMax, int blueMax,
			int redShift, int greenShift, int blueShift)
			throws IOException { // 設定顯示內容格式
		byte[] b = new byte[20];
		b[0] = (byte) SetPixelFormat;
		b[4] = (byte) bpp;
		b[5] = (byte) depth;
		b[6] = (byte) (bigEndian ? 1 : 0);
		b[7] = (byte) (trueColour ? 1 : 0);
		b[8] = (byte) ((redMax >> 8) & 0xff);
		b[9] = (byte) (redMax & 0xff);
		b[10] = (byte) ((greenMax >> 8) & 0xff);
		b[11] = (byte) (greenMax & 0xff);
		b[12] = (byte) ((blueMax >> 8) & 0xff);
		b[13] = (byte) (blueMax & 0xff);
		b[14] = (byte) redShift;
		b[15] = (byte) greenShift;
		b[16] = (byte) blueShift;
		os.write(b);
	}
	/**
	 * Credentials sent by AuthVNC; after a successful login the password is also copied into
	 * ClientFrame.m_opt.
	 */
	public String m_sUser, m_sPass;
	/**
	 * Each update advances its keystream, so bytes must be encrypted in the order they are written
	 * to os; the synchronized writers do both under this object's lock.
	 */
	private Cipher m_encipher;
	/**
	 * Decrypts the incoming bytes read through readByte2, readShort2 and readChar2, and the video
	 * key in AuthVNC, in arrival order.
	 */
	private Cipher m_decipher;
	/**
	 * Gets its key only in AuthVNC, from the server-supplied bytes, and is used by handleAstRect
	 * through doFinal for each rectangle.
	 */
	public Cipher m_vidcipher;
	/**
	 * Current modifier bitmask built from the USB_ constants; flushKeyEvent clears it.
	 */
	private int m_nStateKey;
	/**
	 * Packs a chat or control message: type, nType, a 16-bit length patched in afterwards, own
	 * UID, len, the data bytes, then each char of msg as two little-endian bytes. The length
	 * counts everything after the first four bytes: for len 0 and msg "hi" offset ends at 10 and
	 * the field holds 6. All bytes after the type byte are encrypted in place before the write.
	 */
	synchronized void writeMsg(int nType,byte[] data,int len,String msg) throws Exception
	{
		// 264 bytes hold the six header bytes and up to 255 data bytes, since len is stored in one
		// byte, plus two bytes per char of msg.
		byte[] bMsg=new byte[264+msg.length()*2];
		int offset=0;

		bMsg[offset++] = (byte) rfbSendMsgType;
		bMsg[offset++] = (byte) nType;
		bMsg[offset++] = 0;
		bMsg[offset++] = 0;
		
		// Before authentication m_nUID is -1, which this cast stores as the byte 0xFF.
		bMsg[offset++] = (byte) m_nUID;
		bMsg[offset++] = (byte) len;
		for(int i=0;i<len;i++)
			bMsg[offset++] = data[i];
		
		for(int i=0;i<msg.length();i++)
		{
			bMsg[offset++] = (byte)(msg.charAt(i)&0xFF);
			bMsg[offset++] = (byte)((msg.charAt(i)>>8)&0xFF);
		}
		bMsg[2]=(byte) (((offset-4)>>8)&0xff);
		bMsg[3]=(byte) ((offset-4)&0xff);
		
	
		try {
			m_encipher.update(bMsg, 1,offset-1, bMsg, 1);
		} catch (ShortBufferException e) {
		}
		os.write(bMsg,0,offset);
	}
	
	/**
	 * Sends the four-byte rfbMouseSync message without m_encipher, does nothing while os is null
	 * and ignores write errors.
	 */
	synchronized void writeMouseSync() {
		byte[] b = new byte[4];
		b[0] = (byte) rfbMouseSync;
		b[1] = 0;
		b[2] = 0;
		b[3] = 0;
		try {
			if (os != null) {
				os.write(b);
			}
		} catch (IOException e) {
		}
	}

	public boolean m_bUserExit;
	public boolean m_bStretch;
	/**
	 * Sends a header with the 16-bit password length and then the password scrambled by
	 * EncryptPassword rather than m_encipher; the length counts platform-charset bytes, not chars.
	 */
	synchronized void writeChangePass(String passwd) throws Exception {
		byte[] bpasswd = passwd.getBytes();
		int passwdlen = bpasswd.length;
		byte[] b = new byte[4];
		b[0] = (byte) rfbChangePassType;
		b[1] = 0;
		b[2] = (byte) ((passwdlen >> 8) & 0xff);
		b[3] = (byte) (passwdlen & 0xff);
		os.write(b);
		EncryptPassword(bpasswd,bpasswd.length);
		os.write(bpasswd);
	}

	/**
	 * Sets m_bUserExit before writing the 0xFF message and closing the socket; closing makes the
	 * read that run is blocked on fail, and the flag makes run skip its lost-connection dialog.
	 */
	synchronized void writeExit() {
		byte[] b = new byte[4];
		b[0] = (byte) 0xff;
		m_bUserExit = true;
		try {

			if (os != null) {
				os.write(b);
			}
			if (this.sock != null) {
				this.sock.close();
			}
		} catch (IOException e) {
		}
		
	}
	/**
	 * Grows m_buf to at least nSize and drops its contents when it does; it never shrinks, and
	 * since m_buf_len starts at 0 the first call with a positive size always allocates.
	 */
	void CheckBufferSize(int nSize)
	{
		if (m_buf_len < nSize)
		{
			m_buf = new byte[nSize];
			m_buf_len = nSize;
		}
	}
	
	/**
	 * Rebuilds m_UserList from records of id byte, state byte, name-length byte and name bytes,
	 * read without m_decipher. A negative id byte such as 0xFF ends the list; because readByte is
	 * signed, ids and lengths above 127 read as negative. After the last record it increments
	 * m_nUserVersion and repaints the toolbar.
	 */
	boolean readUserList()throws Exception
	{
		m_UserList.clear();

		// A pseudo-user with id 255 and state 8 is always first, ahead of every server record.
		m_UserList.add(new CUserInfo(255, "All Users", 8));
		while(true)
		{
			int id = is.readByte();
			if (id < 0)
				break;
			int state = is.readByte();
			int len = is.readByte();
			// The four spare bytes leave room for the zero stored at m_buf[len].
			CheckBufferSize(len + 4);
			is.readFully(m_buf, 0, len);
			m_buf[len] = 0;
			String name = new String(m_buf,0,len);
			CUserInfo info=new CUserInfo(id,name,state);
			m_UserList.add(info);
			System.out.println("user:"+name);
		}
		m_nUserVersion++;
		m_Tool.repaint();
		System.out.println("read user list end");
		return true;
	}
	/**
	 * Reads one LED byte and a 16-bit padding value, then passes the byte to ClientFrame.setLED.
	 */
	void readLEDMsg()throws Exception
	{
		byte led=is.readByte();
		is.readShort();
		System.out.println("read led");
		m_frm.setLED(led);
	}
	public Timer m_AutoSyncTimer;
	/**
	 * Discards the three payload bytes, then hides and drops any auto-sync dialog and stops and
	 * drops its timer.
	 */
	void readVideoMsg()throws Exception
	{
		is.readByte();
		is.readShort();
		if(m_AutoSync!=null)
		{
			m_AutoSync.setVisible(false);
			m_AutoSync=null;
		}
		if(m_AutoSyncTimer!=null){
			m_AutoSyncTimer.stop();
			m_AutoSyncTimer = null;
		}
	}

	/**
	 * Decrypts one byte with m_decipher; the result is sign-extended, so a decrypted 0xC8 returns
	 * -56.
	 */
	int readByte2()throws Exception{
		byte []buf=new byte[1];
		buf[0]=is.readByte();
		m_decipher.update(buf, 0,1, buf, 0);
		return buf[0];
	
	}
	/**
	 * Decrypts two bytes together and combines them big-endian into 0 to 65535; decrypted bytes 01
	 * 02 give 258.
	 */
	int readShort2()throws Exception{
		byte []buf=new byte[2];
		buf[0]=is.readByte();
		buf[1]=is.readByte();
		m_decipher.update(buf, 0,2, buf, 0);
		return (buf[0]&0xFF)<<8|(buf[1]&0xFF);
	}
	
	/**
	 * Disables the video button while isKVMVideoOccupied reports another user's video lock (1) or
	 * while both framebuffer dimensions are 0, and enables it otherwise; it returns early before
	 * the image exists or run reaches the normal protocol.
	 */
	void updateUI() {
		if (isNull())
			return;
		if (this.inNormalProtocol == false)
			return;
		if (m_frm.m_chat != null)
			m_frm.m_chat.setButtonStyle();
		
		if (isKVMVideoOccupied() == 1)
		{
			m_frm.m_btnVideo.setEnabled(false);
		}
		else
		{
			if ((framebufferWidth == 0) && (framebufferHeight == 0))
			{
				m_frm.m_btnVideo.setEnabled(false);
			}
			else{
				m_frm.m_btnVideo.setEnabled(true);
			}

		}
	}
	
	/**
	 * Same as readShort2 but little-endian, the char byte order writeMsg uses: decrypted bytes 68
	 * 00 give 0x0068.
	 */
	int readChar2()throws Exception{
		byte []buf=new byte[2];
		buf[0]=is.readByte();
		buf[1]=is.readByte();
		m_decipher.update(buf, 0,2, buf, 0);
		return (buf[1]&0xFF)<<8|(buf[0]&0xFF);
	}
	
	/**
	 * Parses the rest of an rfbSendMsgType message after run has read its type byte. Every field
	 * goes through m_decipher in order: subtype, 16-bit size, source id, one skipped byte, then
	 * for text (size - 2) / 2 little-endian chars; a size of 10 leaves 8 bytes, so 4 chars. Lock
	 * and chat subtypes update the state bits of the matching m_Users entry.
	 */
	void readMsg()throws Exception
	{
		int nType=readByte2();
		int nSize=readShort2();
		// A size of zero or less ends parsing before the source id is read.
		if(nSize<=0) return;
		int nSrcID = readByte2();
		nSize-=1;
		readByte2(); 
		nSize-=1;
		if(nType==rfbMsgText)
		{
			
			char []buf=new char[nSize/2];
			for(int i=0;i<buf.length;i++)
				buf[i]=(char) readChar2();
			// The sender's name comes from m_UserList; an id not found there gives an empty name
			// before the colon.
			String str = getUsername(nSrcID)+":\r\n"+new String(buf);
			m_Msg.insertString(m_Msg.getLength(), str,null);
			// With a chat window open the text is scrolled into view there; otherwise the line
			// breaks are removed and the text goes to the toolbar.
			if(m_frm.m_chat!=null)
				m_frm.m_chat.scrollToEnd();
			else
			{
				str = str.replace("\r\n", "");
				m_Tool.showText2(str);
			}
		}else if(nType==rfbMsgChatEnable)
		{
			// Entries are replaced with new CUserInfo objects rather than changed, so
			// DefaultListModel.set notifies the list's listeners; this branch clears state bit
			// value 1, which isChatEnable tests.
			for(int i=0;i<m_Users.size();i++)
			{
				CUserInfo temp=(CUserInfo)m_Users.get(i);
				if(temp.m_nID==nSrcID)
				{
					m_Users.set(i, new CUserInfo(temp.m_nID,temp.m_sName,temp.m_nState&~1));
					break;
				}
			}
		}else if(nType==rfbMsgChatDisable)
		{
			for(int i=0;i<m_Users.size();i++)
			{
				CUserInfo temp=(CUserInfo)m_Users.get(i);
				if(temp.m_nID==nSrcID)
				{
					m_Users.set(i, new CUserInfo(temp.m_nID,temp.m_sName,temp.m_nState|1));
					break;
				}
			}
		}else if(nType==rfbMsgKVMLock)
		{
			// Another user's lock switches the video pane to its lock view with a message naming
			// that user, while a lock from this client only sets m_bKVMLock; state bit value 2
			// marks the lock in the user list.
			if(nSrcID!=m_nUID)
			{
				m_sLockUser=getUsername(nSrcID)+" occupied keyboard, video and mouse";
				m_Window.m_nViewMode=CVideoPane.VIEW_MODE_KVMLOCK;
			}
			else
				m_bKVMLock=true;
			for(int i=0;i<m_Users.size();i++)
			{
				CUserInfo temp=(CUserInfo)m_Users.get(i);
				if(temp.m_nID==nSrcID)
				{
					m_Users.set(i, new CUserInfo(temp.m_nID,temp.m_sName,temp.m_nState|2));
					break;
				}
			}			
			m_Window.repaint();
		}else if(nType==rfbMsgKVMUnlock)				
		{
			// Any unlock clears the own flag, but only an unlock from another user resets the view
			// mode and the lock message.
			m_bKVMLock=false;
			if(nSrcID!=m_nUID)
			{
				m_sLockUser="";
				m_Window.m_nViewMode=CVideoPane.VIEW_MODE_NONE;
			}
			for(int i=0;i<m_Users.size();i++)
			{
				CUserInfo temp=(CUserInfo)m_Users.get(i);
				if(temp.m_nID==nSrcID)
				{
					m_Users.set(i, new CUserInfo(temp.m_nID,temp.m_sName,temp.m_nState&~2));
					break;
				}
			}
			m_Window.repaint();
		}
		else if(nType==rfbMsgKMLock)				
		{
			// Same as the KVM lock branch, with state bit value 4 and the keyboard-and-mouse lock
			// view.
			if(nSrcID!=m_nUID)
			{
				m_sLockUser=getUsername(nSrcID)+" occupied keyboard and mouse";
				m_Window.m_nViewMode=CVideoPane.VIEW_MODE_KMLOCK;
			}
			else
				m_bKMLock=true;
			for(int i=0;i<m_Users.size();i++)
			{
				CUserInfo temp=(CUserInfo)m_Users.get(i);
				if(temp.m_nID==nSrcID)
				{
					m_Users.set(i, new CUserInfo(temp.m_nID,temp.m_sName,temp.m_nState|4));
					break;
				}
			}
			m_Window.repaint();
		}else if(nType==rfbMsgKMUnlock)
		{
			m_bKMLock=false;
			if(nSrcID!=m_nUID)
			{
				m_sLockUser="";
				m_Window.m_nViewMode=CVideoPane.VIEW_MODE_NONE;
			}
			for(int i=0;i<m_Users.size();i++)
			{
				CUserInfo temp=(CUserInfo)m_Users.get(i);
				if(temp.m_nID==nSrcID)
				{
					m_Users.set(i, new CUserInfo(temp.m_nID,temp.m_sName,temp.m_nState&~4));
					break;
				}
			}
			m_Window.repaint();
			
		}
		
	}
	/**
	 * Runs on the thread started by startRfb. It sends ClientInit, reads ServerInit, advertises
	 * only EncodingAst, sets a 32-bit pixel format and asks for one full non-incremental update,
	 * then loops on server messages until an exception ends the session. After each framebuffer
	 * update it requests the next incremental update of the whole screen. On any exit it closes
	 * the frame, showing a lost-connection dialog unless writeExit set m_bUserExit.
	 */
	public void run() {
		int msgType;

		try {
			writeClientInit();
			readServerInit();
			updateFramebufferSize();

			int[] encs = new int[1];
			encs[0] = EncodingAst;
			writeSetEncodings(encs, encs.length);
			writeSetPixelFormat(32, 24, false, true, 255, 255, 255, 16, 8, 0);
			writeFramebufferUpdateRequest(0, 0, framebufferWidth, framebufferHeight, false);
			m_frm.m_Video.requestFocus();
			inNormalProtocol = true;
			while (true) {
				msgType = is.readUnsignedByte();
				switch (msgType) {
					case FramebufferUpdate:
						{
							readFramebufferUpdate();
							// Both break statements below leave only this for loop, so the
							// incremental request after it is still sent.
							for (int i = 0; i < updateNRects; i++) {
								readFramebufferUpdateRectHdr();
								final int rx = updateRectX, ry = updateRectY, rw = updateRectW,
										rh = updateRectH;
								// LastRect ends the batch early even when updateNRects promised
								// more rectangles.
								if (updateRectEncoding == EncodingLastRect)
									break;
								// A size change breaks out of the rectangle loop, so rectangles
								// after it in this update are not read.
								if (updateRectEncoding == EncodingNewFBSize) {
									System.out.println("NewFBSize start:" + framebufferWidth + "," + framebufferHeight);
									framebufferWidth = updateRectW;
									framebufferHeight = updateRectH;
									updateFramebufferSize();
									System.out.println("NewFBSize:" + framebufferWidth + "," + framebufferHeight);
									break;
								}
								// These pseudo-encodings are skipped without reading any payload,
								// and the loop moves to the next header.
								if (updateRectEncoding == EncodingXCursor ||
										updateRectEncoding == EncodingRichCursor ||
										updateRectEncoding == EncodingPointerPos)	
								{
									continue;
								}

								switch (updateRectEncoding) { // 依據不同模式處理畫面資料
									case EncodingAst:
										handleAstRect(rx, ry, rw, rh);
										break;
									// Raw and Tight rectangles read no payload here, so the next
									// header is read right after this one.
									case EncodingRaw:
										break;
									
									case EncodingTight:
										break;
									// An unknown encoding ends the session, since the size of its
									// payload is not known and the stream cannot be
									// resynchronised.
									default:
										throw new Exception("Unknown RFB rectangle encoding " + updateRectEncoding);
								}
							}
							// The next request is sent only after the whole batch has been read,
							// so this loop keeps at most one update request of its own
							// outstanding.
							writeFramebufferUpdateRequest(0, 0, framebufferWidth, framebufferHeight, true);

							break;
						}
					case rfbSendMsgType:
						readMsg();
						break;
					case rfbUserListType:
						readUserList();
						break;
					case rfbLEDType:
						readLEDMsg();
						break;
					case rfbVideoType:
						readVideoMsg();
						break;

					// Any other message type also ends the session.
					default:
						throw new Exception("Unknown RFB message type " + msgType);
				}
			}

		} catch (UnknownHostException e) {
			System.out.println("Unknown Host:" + m_sHost);
		} catch (IOException e) {
			System.out.println("IO Exception.");
		} catch (Exception e) {
			System.out.println("Exception:" + e.getMessage());
			e.printStackTrace();
		}

		if (m_bUserExit == false) {
			JOptionPane.showMessageDialog(null, "Lost server connection.","Message", JOptionPane.INFORMATION_MESSAGE);
		}
		m_frm.closeWindow();

	}

	/**
	 * Paints m_image into a pane of size d, centring it and filling the margins black. A 1280 by
	 * 1024 screen in a 1920 by 1080 pane gives m_nXPos 320 and m_nYPos 28; a screen larger than
	 * the pane clamps the origin to 0. The origin, and in stretch mode the display size in
	 * DispRectWidth and DispRectHeight, are kept for writePointerEvent and scheduleRepaint.
	 */
	public synchronized void drawImage(Graphics g, Dimension d) {
		int disp_w = m_Window.getWidth();
		int disp_h = m_Window.getHeight();
		if (m_image != null) {
			m_nXPos = (d.width - framebufferWidth) / 2;
			m_nYPos = (d.height - framebufferHeight) / 2;

			if (m_nXPos < 0)
				m_nXPos = 0;
			if (m_nYPos < 0)
				m_nYPos = 0;
			
			if (m_frm.m_bFullMode) {
				disp_w = m_frm.screenSize.width;
				disp_h = m_frm.screenSize.height;
			} 
			if (m_bStretch) {
				
				// In full-screen stretch mode the target is the local screen size capped at the
				// framebuffer size, so the image can shrink but never grow.
				if (m_frm.m_bFullMode) {
					if (disp_w > framebufferWidth)
						disp_w = framebufferWidth;
					if (disp_h > framebufferHeight)
						disp_h = framebufferHeight;

					DispRectWidth = disp_w;
					DispRectHeight = disp_h;				
					g.drawImage(m_image, m_nXPos, m_nYPos, m_nXPos + disp_w, m_nYPos + disp_h,
							0, 0, framebufferWidth, framebufferHeight, null);
				} else {
					// In windowed stretch mode the image fills the whole pane from its top-left
					// corner, and the DispRect fields record the pane size.
					if (m_bStretch) {
						m_nXPos = 0;
						m_nYPos = 0;
						disp_w = m_Window.getWidth();
						disp_h = m_Window.getHeight();
					}
					g.drawImage(m_image, m_nXPos, m_nYPos, m_nXPos + disp_w, m_nYPos + disp_h,
							0, 0, framebufferWidth, framebufferHeight, null);
					DispRectWidth = disp_w - m_nXPos;
					DispRectHeight = disp_h - m_nYPos;
					
				}
		     } else {
				// Without stretching the copy is 1:1, so only the framebuffer-sized top-left part
				// of a possibly larger m_image is shown.
				g.drawImage(m_image, m_nXPos, m_nYPos, m_nXPos + framebufferWidth, m_nYPos + framebufferHeight,
						0, 0, framebufferWidth, framebufferHeight, null);
		     }

			// The bottom bar starts right under the image, at m_nYPos plus the framebuffer height.
			if (m_nYPos > 0) {
				g.setColor(Color.BLACK);
				g.fillRect(0, 0, d.width, m_nYPos);
				g.fillRect(0, m_nYPos + framebufferHeight, d.width, d.height - m_nYPos);
			}

			if (m_nXPos > 0) {
				g.setColor(Color.BLACK);
				g.fillRect(0, 0, m_nXPos, d.height);
				g.fillRect(d.width - m_nXPos, 0, d.width, d.height);
			}
		}

	}

	public boolean isNull() {
		return m_image == null;
	}

	/**
	 * In stretch mode a rectangle's position and size on screen differ from its framebuffer
	 * values, so the region from its offset out to a full pane size is repainted; otherwise
	 * exactly the updated rectangle, shifted by the image origin, is repainted.
	 */
	void scheduleRepaint(int x, int y, int w, int h) {
		if (m_bStretch) {
			m_Window.repaint(m_nXPos
					+ x,
					m_nYPos
							+ y,
					m_Window.getWidth(),
					m_Window.getHeight());
		} else {
			m_Window.repaint(m_nXPos
					+ x,
					m_nYPos
							+ y,
					w, h);
		}

	}

	/**
	 * Same values as InputEvent's SHIFT_MASK, CTRL_MASK, META_MASK and ALT_MASK, so they test
	 * getModifiers results directly; META_MASK and ALT_MASK also equal InputEvent's BUTTON3_MASK
	 * and BUTTON2_MASK.
	 */
	final static int CTRL_MASK = 1 << 1;
	final static int SHIFT_MASK = 1 << 0;
	final static int META_MASK = 1 << 2;
	final static int ALT_MASK = 1 << 3;

	/**
	 * Button bits of the last pointer event: 1, 2 and 4 for the three buttons, 5 for left and
	 * right together, and 8 or 16 added only for a wheel event.
	 */
	int pointerMask = 0;
	/**
	 * Static, so every CRfbClient instance shares it; writePointerEvent uses it to turn a second
	 * press of left or right into the combined mask 5.
	 */
	static int oldPointerMask = 0;
	/**
	 * Modifier bits last reported to the server through writeModifierKeyEvents.
	 */
	int oldModifiers = 0;
	/**
	 * Shared buffer for building pointer and key events; the caller resets eventBufLen before each
	 * message. One pointer event plus four key events take 6 + 4 × 8 = 38 of its 72 bytes.
	 */
	byte[] eventBuf = new byte[72];
	int eventBufLen;

	/**
	 * Turns an AWT mouse press or release into a 6-byte pointer event. Since getModifiers reports
	 * the middle button as ALT and the right one as META, those presses give masks 2 and 4. A
	 * right press while left is held (bit 16, or oldPointerMask 1) gives 5, as does a left press
	 * after a right one. Any release sends 0, and other event types such as drags reuse the
	 * previous mask.
	 */
	synchronized void writePointerEvent(MouseEvent evt) throws IOException { // 傳送滑鼠事件
		int modifiers = evt.getModifiers();

		int mask2 = 2; // middle button
		int mask3 = 4; // right button(!)

		if (evt.getID() == MouseEvent.MOUSE_PRESSED) {
			if ((modifiers & ALT_MASK) != 0) {
				pointerMask = mask2;
				modifiers &= ~ALT_MASK;
			} else if ((modifiers & META_MASK) != 0) {
				pointerMask = mask3;
				if ((modifiers & ~META_MASK & 16) != 0)
					pointerMask = 5;

				if (oldPointerMask == 1) {
					pointerMask = 5;
				}
				modifiers &= ~META_MASK;
			} else {
				if (oldPointerMask == 4)
					pointerMask = 5;
				else
					pointerMask = 1;
			}

		} else if (evt.getID() == MouseEvent.MOUSE_RELEASED) {
			pointerMask = 0;
			if ((modifiers & ALT_MASK) != 0) {
				pointerMask = 0;
				modifiers &= ~ALT_MASK;
			} else if ((modifiers & META_MASK) != 0) {
				pointerMask = 0;
				modifiers &= ~META_MASK;
			}
		}
		oldPointerMask = pointerMask;
		eventBufLen = 0;
		int x = evt.getX();
		int y = evt.getY();

		// Coordinates are made relative to the image origin and clamped at 0, so a click in the
		// left or top margin lands on the image edge.
		x -= m_nXPos;
		y -= m_nYPos;
		if (x < 0)
			x = 0;
		if (y < 0)
			y = 0;
		// Stretched coordinates are scaled back to framebuffer pixels: a click at x 480 in a
		// 960-wide display of a 1920-wide screen is sent as 960.
		if (m_bStretch) {
			double reX = (double) x * (double) framebufferWidth / DispRectWidth;
			double reY = (double) y * (double) framebufferHeight / DispRectHeight;
			x = (int) reX;
			y = (int) reY;
		}

		eventBuf[eventBufLen++] = (byte) PointerEvent;
		eventBuf[eventBufLen++] = (byte) pointerMask;
		eventBuf[eventBufLen++] = (byte) ((x >> 8) & 0xff);
		eventBuf[eventBufLen++] = (byte) (x & 0xff);
		eventBuf[eventBufLen++] = (byte) ((y >> 8) & 0xff);
		eventBuf[eventBufLen++] = (byte) (y & 0xff);

		try {
			// Only bytes 1 to 5 are encrypted, and before any key events are appended, so the
			// keystream is used in the same order as the bytes go out.
			m_encipher.update(eventBuf, 1,eventBufLen-1, eventBuf, 1);
		} catch (ShortBufferException e) {
		}
		// Release all modifiers once no button is held; their key events encrypt themselves
		if (pointerMask == 0) {
			writeModifierKeyEvents(0);
		}
		writeEvent();
	}

	/**
	 * Sends one pointer event with 16 for wheel up or 8 for wheel down added to the button mask,
	 * then clears both bits so they do not stay in later pointer events. Unlike writePointerEvent
	 * it does not rescale coordinates for stretch mode and does not update oldPointerMask.
	 */
	synchronized void writeWheelEvent(MouseEvent evt, boolean bUp) throws IOException { // 傳送滑鼠事件
		int modifiers = evt.getModifiers();

		int mask2 = 2; // middle button
		int mask3 = 4; // right button(!)

		if (evt.getID() == MouseEvent.MOUSE_PRESSED) {
			if ((modifiers & ALT_MASK) != 0) {
				pointerMask = mask2;
				modifiers &= ~ALT_MASK;
			} else if ((modifiers & META_MASK) != 0) {
				pointerMask = mask3;
				modifiers &= ~META_MASK;
			} else {
				pointerMask = 1;
			}

		} else if (evt.getID() == MouseEvent.MOUSE_RELEASED) {
			pointerMask = 0;
			if ((modifiers & ALT_MASK) != 0) {
				pointerMask = 0;
				modifiers &= ~ALT_MASK;
			} else if ((modifiers & META_MASK) != 0) {
				pointerMask = 0;
				modifiers &= ~META_MASK;
			}
		}

		// 滾輪以按鍵 4 (下) 和 5 (上) 表示
		if (bUp)
			pointerMask |= 16;
		else
			pointerMask |= 8;
		eventBufLen = 0;

		int x = evt.getX();
		int y = evt.getY();

		x -= m_nXPos;
		y -= m_nYPos;
		if (x < 0)
			x = 0;
		if (y < 0)
			y = 0;

		eventBuf[eventBufLen++] = (byte) PointerEvent;
		eventBuf[eventBufLen++] = (byte) pointerMask;
		eventBuf[eventBufLen++] = (byte) ((x >> 8) & 0xff);
		eventBuf[eventBufLen++] = (byte) (x & 0xff);
		eventBuf[eventBufLen++] = (byte) ((y >> 8) & 0xff);
		eventBuf[eventBufLen++] = (byte) (y & 0xff);

		pointerMask &= ~8;
		pointerMask &= ~16;
		try {
			m_encipher.update(eventBuf, 1,eventBufLen-1, eventBuf, 1);
		} catch (ShortBufferException e) {
		}

		writeEvent();
	}

	// 傳送鍵盤事件
	synchronized void writeKeyEvent(KeyEvent evt) throws IOException {
		// Translates an AWT key code into a KeyboardDef.XK_ code, or a literal for the numpad
		// operators, and sends it as a 32-bit key event. Unmapped codes are sent as the AWT code
		// itself, with Delete handled in the default branch. Held keys are tracked in m_sentkey.
		boolean down = (evt.getID() == KeyEvent.KEY_PRESSED);
		int keyCode=evt.getKeyCode();
		switch (keyCode) {
			case KeyEvent.VK_BACK_SPACE:
				keyCode = KeyboardDef.XK_BackSpace;
				break;
			case KeyEvent.VK_TAB:
				keyCode = KeyboardDef.XK_Tab;
				break;
			case KeyEvent.VK_ENTER:
				keyCode = KeyboardDef.XK_Return;
				break;
			case KeyEvent.VK_SHIFT:
				keyCode = KeyboardDef.XK_Shift_L;
				break;
			case KeyEvent.VK_CONTROL:
				keyCode = KeyboardDef.XK_Control_L;
				break;
			case KeyEvent.VK_ALT:
				keyCode = KeyboardDef.XK_Alt_L;
				break;

			case KeyEvent.VK_ESCAPE:
				keyCode = KeyboardDef.XK_Escape;
				break;

				// Cursor movement

			case KeyEvent.VK_LEFT:
				keyCode = KeyboardDef.XK_Left;
				break;
			case KeyEvent.VK_RIGHT:
				keyCode = KeyboardDef.XK_Right;
				break;
			case KeyEvent.VK_UP:
				keyCode = KeyboardDef.XK_Up;
				break;
			case KeyEvent.VK_DOWN:
				keyCode = KeyboardDef.XK_Down;
				break;
			case KeyEvent.VK_INSERT:
				keyCode = KeyboardDef.XK_Insert;
				break;
			case KeyEvent.VK_PRINTSCREEN:
				keyCode = KeyboardDef.XK_Print;
				break;
			case KeyEvent.VK_HOME:
				keyCode = KeyboardDef.XK_Home;
				break;
			case KeyEvent.VK_END:
				keyCode = KeyboardDef.XK_End;
				break;
			case KeyEvent.VK_PAGE_UP:
				keyCode = KeyboardDef.XK_Page_Up;
				break;
			case KeyEvent.VK_PAGE_DOWN:
				keyCode = KeyboardDef.XK_Page_Down;
				break;

				// Numpad
			case KeyEvent.VK_MULTIPLY:
				keyCode = 0xff8a;
				break;
			case KeyEvent.VK_ADD:
				keyCode = 0xff8b;
				break;
			case KeyEvent.VK_SEPARATOR:
				keyCode = 0xff8c;
				break;
			case KeyEvent.VK_SUBTRACT:
				keyCode = 0xff8d;
				break;
			case KeyEvent.VK_DECIMAL:
				keyCode = 0xff8e;
				break;
			case KeyEvent.VK_DIVIDE:
				keyCode = 0xff8f;
				break;

			case KeyEvent.VK_NUMPAD0:
				keyCode = KeyboardDef.XK_KP_0;
				break;
			case KeyEvent.VK_NUMPAD1:
				keyCode = KeyboardDef.XK_KP_1;
				break;
			case KeyEvent.VK_NUMPAD2:
				keyCode = KeyboardDef.XK_KP_2;
				break;
			case KeyEvent.VK_NUMPAD3:
				keyCode = KeyboardDef.XK_KP_3;
				break;
			case KeyEvent.VK_NUMPAD4:
				keyCode = KeyboardDef.XK_KP_4;
				break;
			case KeyEvent.VK_NUMPAD5:
				keyCode = KeyboardDef.XK_KP_5;
				break;
			case KeyEvent.VK_NUMPAD6:
				keyCode = KeyboardDef.XK_KP_6;
				break;
			case KeyEvent.VK_NUMPAD7:
				keyCode = KeyboardDef.XK_KP_7;
				break;
			case KeyEvent.VK_NUMPAD8:
				keyCode = KeyboardDef.XK_KP_8;
				break;
			case KeyEvent.VK_NUMPAD9:
				keyCode = KeyboardDef.XK_KP_9;
				break;

				// Function keys
			case KeyEvent.VK_F1:
				keyCode = KeyboardDef.XK_F1;
				break;
			case KeyEvent.VK_F2:
				keyCode = KeyboardDef.XK_F2;
				break;
			case KeyEvent.VK_F3:
				keyCode = KeyboardDef.XK_F3;
				break;
			case KeyEvent.VK_F4:
				keyCode = KeyboardDef.XK_F4;
				break;
			case KeyEvent.VK_F5:
				keyCode = KeyboardDef.XK_F5;
				break;
			case KeyEvent.VK_F6:
				keyCode = KeyboardDef.XK_F6;
				break;
			case KeyEvent.VK_F7:
				keyCode = KeyboardDef.XK_F7;
				break;
			case KeyEvent.VK_F8:
				keyCode = KeyboardDef.XK_F8;
				break;
			case KeyEvent.VK_F9:
				keyCode = KeyboardDef.XK_F9;
				break;
			case KeyEvent.VK_F10:
				keyCode = KeyboardDef.XK_F10;
				break;
			case KeyEvent.VK_F11:
				keyCode = KeyboardDef.XK_F11;
				break;
			case KeyEvent.VK_F12:
				keyCode = KeyboardDef.XK_F12;
				break;

			case KeyEvent.VK_CAPS_LOCK:
				keyCode = KeyboardDef.XK_Caps_Lock;
				break;
			case KeyEvent.VK_NUM_LOCK:
				keyCode = KeyboardDef.XK_Num_Lock;
				break;
			case KeyEvent.VK_SCROLL_LOCK:
				keyCode = KeyboardDef.XK_Scroll_Lock;
				break;

			default:
				keyCode = evt.getKeyCode();
				if (keyCode == KeyEvent.VK_DELETE)
					keyCode = KeyboardDef.XK_Delete;
		}

		// Latin-1 字元碼: å Å ä Ä ö Ö § ½ £
		if (keyCode == 229 ||
				keyCode == 197 ||
				keyCode == 228 ||
				keyCode == 196 ||
				keyCode == 246 ||
				keyCode == 214 ||
				keyCode == 167 ||
				keyCode == 189 ||
				keyCode == 163) {
			// For these codes, a release with no recorded press first sends the modifiers and a
			// synthetic press in one write, so the server gets a press before the release sent
			// below.
			if (down)
				brokenKeyPressed = true;

			if (!down && !brokenKeyPressed) {
				eventBufLen = 0;
				writeModifierKeyEvents(evt.getModifiers());
				writeKeyEvent(keyCode, true);
				writeEvent();
			}
			if (!down)
				brokenKeyPressed = false;
		}

		// The buffer is reset again because the block above may already have filled and sent it.
		eventBufLen = 0;
		writeKeyEvent(keyCode, down);
		writeEvent();
		if (down) {
			// A press fills the first free slot and a release clears the first matching one, so
			// two presses of the same key take two slots.
			for (int i = 0; i < 8; i++) {
				if (m_sentkey[i] == 0) {
					m_sentkey[i] = keyCode;
					break;
				}
			}
		} else {
			for (int i = 0; i < 8; i++) {
				if (m_sentkey[i] == keyCode) {
					m_sentkey[i] = 0;
					break;
				}
			}

		}
	}

	/**
	 * Sends an rfbKeyEvent2 message with flag 3 and code 0, and resets the local modifier mask so
	 * that the next modifier report starts with no modifier held; bytes 1 to 3 are encrypted like
	 * every rfbKeyEvent2 message.
	 */
	synchronized void flushKeyEvent() {
		byte[] b = new byte[4];
		b[0] = (byte) rfbKeyEvent2;
		b[1] = 3;
		b[2] = 0;
		b[3] = 0;
		m_nStateKey = 0;
		System.out.println("flush key");
		try {
			m_encipher.update(b, 1,3, b, 1);
		} catch (ShortBufferException e) {
		}
		try {
			os.write(b);
		} catch (IOException e) {
		}
	}
	
	/**
	 * Sends one key event for an already translated code, ignoring write errors.
	 */
	synchronized void sendKeyEvent(int keyCode,
			boolean down) {
		try {
			eventBufLen = 0;
			writeKeyEvent(keyCode, down);
			writeEvent();
		} catch (IOException e) {
		}
	}

	/**
	 * Appends an 8-byte key event to eventBuf without sending it: type, down flag, two zero bytes
	 * and the code as a 32-bit big-endian value, so code 0x1234 pressed is 04 01 00 00 00 00 12 34
	 * before encryption. The last seven bytes are encrypted at once, so callers must send the
	 * buffer in build order while holding this object's lock, as the synchronized writers do.
	 */
	void writeKeyEvent(int usb, boolean down) {
		if (down)
			System.out.println("writekeyevent down:" + usb);
		else
			System.out.println("writekeyevent up:" + usb);

		eventBuf[eventBufLen++] = (byte) KeyboardEvent;
		eventBuf[eventBufLen++] = (byte) (down ? 1 : 0);
		eventBuf[eventBufLen++] = 0;
		eventBuf[eventBufLen++] = 0;
		eventBuf[eventBufLen++] = (byte) ((usb >> 24) & 0xff);
		eventBuf[eventBufLen++] = (byte) ((usb >> 16) & 0xff);
		eventBuf[eventBufLen++] = (byte) ((usb >> 8) & 0xff);
		eventBuf[eventBufLen++] = (byte) (usb & 0xff);
		try {
			m_encipher.update(eventBuf,eventBufLen-7, 7, eventBuf,eventBufLen-7);
		} catch (ShortBufferException e) {
		}
	}

	/**
	 * Appends a press or release for each of Ctrl, Shift, Meta and Alt whose bit differs from
	 * oldModifiers, in that order, then stores the new bits; going from Ctrl+Shift (3) to Shift
	 * (1) appends only a Ctrl release.
	 */
	void writeModifierKeyEvents(int newModifiers) {
		if ((newModifiers & CTRL_MASK) != (oldModifiers & CTRL_MASK))
			writeKeyEvent(KeyboardDef.XK_Control_L, (newModifiers & CTRL_MASK) != 0);

		if ((newModifiers & SHIFT_MASK) != (oldModifiers & SHIFT_MASK))
			writeKeyEvent(KeyboardDef.XK_Shift_L, (newModifiers & SHIFT_MASK) != 0);

		if ((newModifiers & META_MASK) != (oldModifiers & META_MASK))
			writeKeyEvent(KeyboardDef.XK_Meta_L, (newModifiers & META_MASK) != 0);

		if ((newModifiers & ALT_MASK) != (oldModifiers & ALT_MASK))
			writeKeyEvent(KeyboardDef.XK_Alt_L, (newModifiers & ALT_MASK) != 0);

		oldModifiers = newModifiers;
	}

	// 傳送鍵盤/滑鼠事件
	void writeEvent() throws IOException {
		// The bytes must already be encrypted, because this only writes the first eventBufLen
		// bytes in one call.
		os.write(eventBuf, 0, eventBufLen);
	}

	/**
	 * Sends a four-byte rfbVideoType message with the scale and code bytes, without m_encipher,
	 * and ignores write errors.
	 */
	synchronized void sendVideoMsg(int nScale, int nReCode) {
		try {
			byte[] pMsg = new byte[4];
			pMsg[0] = (byte) rfbVideoType;
			pMsg[1] = (byte) nScale;
			pMsg[2] = (byte) nReCode;
			pMsg[3] = 0;
			os.write(pMsg, 0, 4);

		} catch (IOException e) {
		}
	}
	/**
	 * Linear search of m_UserList by id; returns "" when no entry matches, including before the
	 * first user list arrives.
	 */
	String getUsername(int id) {
		for (int i = 0; i < m_UserList.size(); i++) {
			CUserInfo temp = m_UserList.get(i);
			if (temp.m_nID == id)
				return temp.m_sName;
		}
		return "";
	}
	
	/**
	 * Reads a 32-bit length and that many bytes of the server's RSA public key, encrypts a newly
	 * generated RC4 key with it and sends the result, then keys m_encipher and m_decipher with
	 * that same RC4 key. m_vidcipher is only created here and gets its key in AuthVNC. The two
	 * directions keep separate keystream positions. Returns false only for a non-positive length
	 * or an empty RSA result.
	 */
	private Boolean ExchangeKey(){
		try {
			KeyGenerator keygenerator = KeyGenerator.getInstance("RC4");
			SecretKey secretKey = keygenerator.generateKey();
			int nLen=is.readInt();
			if(nLen<=0) return false;
			byte []b=new byte[nLen];
			is.readFully(b);
			if(b.length<=0) return false;
			
			RSAPublicKey publicKey = RsaCipher.toPublicKey(b);
			
			RsaCipher tRsaCipher = new RsaCipher(publicKey);

			byte[] cOut = tRsaCipher.ecipher.doFinal(secretKey.getEncoded());

			os.write(cOut);

			if(cOut.length<=0) return false;
			m_encipher = Cipher.getInstance("RC4");
			m_decipher = Cipher.getInstance("RC4");
			m_vidcipher = Cipher.getInstance("RC4");
	
			m_encipher.init(Cipher.ENCRYPT_MODE, secretKey);
			m_decipher.init(Cipher.DECRYPT_MODE, secretKey);
				
		} catch (InvalidKeyException e) {
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}
	/**
	 * Variant for AWT key codes that uses the key location to choose the left or right bit, with
	 * the Windows key mapped to the GUI bits; returns true and updates m_nStateKey for Shift,
	 * Ctrl, Alt and Windows, and returns false with no change for any other key.
	 */
	boolean isStateKey(int keyCode,boolean bPress,int keyLocation)
	{
		if( keyCode==KeyEvent.VK_SHIFT )
		{
			if(keyLocation==KeyEvent.KEY_LOCATION_RIGHT)
			{
				if( bPress )
					m_nStateKey |= USB_RIGHT_SHIFT;
				else
					m_nStateKey &= ~USB_RIGHT_SHIFT;
			}else{
				if( bPress )
					m_nStateKey |= USB_LEFT_SHIFT;
				else
					m_nStateKey &= ~USB_LEFT_SHIFT;
			}
			return true;
		}
		if( keyCode==KeyEvent.VK_CONTROL )
		{
			if(keyLocation==KeyEvent.KEY_LOCATION_RIGHT)
			{
				if( bPress )
					m_nStateKey |= USB_RIGHT_CTRL;
				else
					m_nStateKey &= ~USB_RIGHT_CTRL;
			}else{
				if( bPress )
					m_nStateKey |= USB_LEFT_CTRL;
				else
					m_nStateKey &= ~USB_LEFT_CTRL;
			}
			return true;
		}
		if( keyCode==KeyEvent.VK_ALT )
		{
			if(keyLocation==KeyEvent.KEY_LOCATION_RIGHT)
			{
				if( bPress )
					m_nStateKey |= USB_RIGHT_ALT;
				else
					m_nStateKey &= ~USB_RIGHT_ALT;
			}else{
				if( bPress )
					m_nStateKey |= USB_LEFT_ALT;
				else
					m_nStateKey &= ~USB_LEFT_ALT;
			}
			return true;
		}
		if( keyCode==KeyEvent.VK_WINDOWS ) // Windows 鍵
		{
			if(keyLocation==KeyEvent.KEY_LOCATION_RIGHT)
			{
				if( bPress )
					m_nStateKey |= USB_RIGHT_GUI;
				else
					m_nStateKey &= ~USB_RIGHT_GUI;
			}else{
				if( bPress )
					m_nStateKey |= USB_LEFT_GUI;
				else
					m_nStateKey &= ~USB_LEFT_GUI;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Maps an AWT key code to a numeric code and returns 0 when none applies. Letters, digits 1 to
	 * 9 and F1 to F12 use contiguous ranges: VK_C gives 0x04 + 2 = 0x06, VK_5 gives 0x1e + 4 =
	 * 0x22 and F5 gives 0x3a + 4 = 0x3e. Y and Z are checked first, because their results swap
	 * when locale is "de".
	 */
	int getUSBCode(int keyCode,int keyLocation,String locale)
	{
		int usb=0;
		if(keyCode==KeyEvent.VK_Y)
		{
			if("de".equals(locale)) return 0x1d;
			return 0x1c;
		}
		if(keyCode==KeyEvent.VK_Z)
		{
			if("de".equals(locale)) return 0x1c;
			return 0x1d;
		}
		
		if( keyCode>=KeyEvent.VK_A &&keyCode<=KeyEvent.VK_Z  )
		{
			return 0x04+(keyCode-KeyEvent.VK_A);
		}
		if( keyCode>=KeyEvent.VK_1 &&keyCode<=KeyEvent.VK_9  )
			return 0x1e+(keyCode-KeyEvent.VK_1);
		if( keyCode>=KeyEvent.VK_F1&& keyCode<=KeyEvent.VK_F12 ) return 0x3a+(keyCode-KeyEvent.VK_F1);
		
		switch(keyCode)
		{
			case KeyEvent.VK_BACK_SPACE:usb= 0x2a;break;
			case KeyEvent.VK_TAB:usb= 0x2b;break;
			case KeyEvent.VK_ENTER:
					usb=0x28;
					break;
		
			case KeyEvent.VK_ESCAPE:
					usb=0x29;
					break;
		
			case KeyEvent.VK_SPACE:
					usb=0x2c;
					break;
					
			case KeyEvent.VK_PAUSE:usb=0;break;
			case KeyEvent.VK_CAPS_LOCK:usb=0x39;break;
			case KeyEvent.VK_PAGE_UP:usb=0x4b;break;
			case KeyEvent.VK_PAGE_DOWN: usb=0x4e;break;
			case KeyEvent.VK_END: usb=0x4d;break;
			case KeyEvent.VK_HOME:usb=0x4a;break;
			case KeyEvent.VK_LEFT: usb=0x50;break;
			case KeyEvent.VK_RIGHT: usb=0x4f;break;
			case KeyEvent.VK_UP: usb=0x52;break;
			case KeyEvent.VK_DOWN: usb=0x51;break;
			case KeyEvent.VK_COMMA: usb=0x36;break;
			case KeyEvent.VK_MINUS: usb=0x2d;break;
			case KeyEvent.VK_PERIOD: usb=0x37;break;
			case KeyEvent.VK_SLASH: usb=0x38;break;
			case KeyEvent.VK_0: usb=0x27;break;
			case KeyEvent.VK_SEMICOLON: usb=0x33;break;
			case KeyEvent.VK_EQUALS: usb=0x2e;break;
			case KeyEvent.VK_OPEN_BRACKET: usb=0x2f;break;
			case KeyEvent.VK_BACK_SLASH: usb=0x31;break;
			case KeyEvent.VK_CLOSE_BRACKET: usb=0x30;break;
			case KeyEvent.VK_NUMPAD0: usb=0x62;break;
			case KeyEvent.VK_NUMPAD1: usb=0x59;break;
			case KeyEvent.VK_NUMPAD2: usb=0x5a;break;
			case KeyEvent.VK_NUMPAD3: usb=0x5b;break;
			case KeyEvent.VK_NUMPAD4: usb=0x5c;break;
			case KeyEvent.VK_NUMPAD5: usb=0x5d;break;
			case KeyEvent.VK_NUMPAD6: usb=0x5e;break;
			case KeyEvent.VK_NUMPAD7: usb=0x5f;break;
			case KeyEvent.VK_NUMPAD8: usb=0x60;break;
			case KeyEvent.VK_NUMPAD9: usb=0x61;break;
			case KeyEvent.VK_MULTIPLY: usb=0x55;break;
			case KeyEvent.VK_ADD: usb=0x57;break;
			case KeyEvent.VK_SEPARATOR: usb=0x5d;break;
			case KeyEvent.VK_SUBTRACT: usb=0x56;break;
			case KeyEvent.VK_DECIMAL: usb=0x63;break;
			case KeyEvent.VK_DIVIDE: usb=0x54;break;
			
			case KeyEvent.VK_DELETE:usb=0x4c;break;
			case KeyEvent.VK_NUM_LOCK: usb=0x53;break;
			case KeyEvent.VK_SCROLL_LOCK: usb=0x47;break;
			case KeyEvent.VK_PRINTSCREEN: usb=0x46;break;
			case KeyEvent.VK_INSERT: usb=0x49;break;
			case KeyEvent.VK_BACK_QUOTE: usb=0;break;
			case KeyEvent.VK_QUOTE: usb=0x34;break;
			case KeyEvent.VK_CONTEXT_MENU: usb=0x65;break;
			
			default:
				break;
		}
		return usb;
	}
	
	
	/**
	 * Sends one 4-byte rfbKeyEvent2 message: type, flag, a zero byte and only the low 8 bits of
	 * usb, with bytes 1 to 3 encrypted, and records the code and flag in m_nPrevCode and
	 * m_nPrevParam. The caller must hold this object's lock so that encryption and write stay in
	 * order.
	 */
	void writeKeyEvent2(int usb,int flag)throws IOException
	{
		byte[] b = new byte[4];
		b[0] = (byte) rfbKeyEvent2;
		b[1] = (byte)flag;
		b[2] = 0;
		b[3] = (byte)usb;
		m_nPrevCode = usb;
		m_nPrevParam = flag;
		try {
			m_encipher.update(b, 1,3, b, 1);
		} catch (ShortBufferException e) {
		}
	
		os.write(b);
	}
	/**
	 * -1 until the first rfbKeyEvent2 message; afterwards the last code sent, which the KeyEvent
	 * overload checks before adding an extra press for 0x39.
	 */
	public int m_nPrevCode;
	public int m_nPrevParam;
	/**
	 * Scans m_Users in order and returns at the first entry that decides: 1 when another user
	 * holds the KVM lock (state bit 2) or the keyboard-and-mouse lock (bit 4), 2 when this client
	 * holds the KVM lock, 3 when it holds only the keyboard-and-mouse lock, otherwise 0. If
	 * another locked user is listed before this client's own locked entry, the result is 1.
	 */
	public int isKVMOccupied()
	{
		for(int i=0;i<m_Users.size();i++)
		{
			CUserInfo temp=(CUserInfo)m_Users.get(i);
			if((temp.m_nState&2)==2||(temp.m_nState&4)==4)
			{
				if(temp.m_nID!=m_nUID) return 1;
			}
			if(temp.m_nID==m_nUID){
				if((temp.m_nState&2)==2) return 2;
				if((temp.m_nState&4)==4) return 3;
			}
		}
		return 0;
		
	}
	
	/**
	 * Same scan as isKVMOccupied, but another user's keyboard-and-mouse lock alone does not return
	 * 1; only the KVM lock bit counts for others.
	 */
	public int isKVMVideoOccupied()
	{
		for(int i=0;i<m_Users.size();i++)
		{
			CUserInfo temp=(CUserInfo)m_Users.get(i);
			if((temp.m_nState&2)==2 )
			{
				if(temp.m_nID!=m_nUID) return 1;
			}
			if(temp.m_nID==m_nUID){
				if((temp.m_nState&2)==2) return 2;
				if((temp.m_nState&4)==4) return 3;
			}
		}
		return 0;
		
	}
	
	/**
	 * Looks up this client's own entry in m_Users: chat is allowed when its state bit value 1 is
	 * clear, and refused when no own entry exists.
	 */
	public boolean isChatEnable(){
		for(int i=0;i<m_Users.size();i++)
		{
			CUserInfo temp=(CUserInfo)m_Users.get(i);
			if(temp.m_nID==m_nUID)
			{
				if((temp.m_nState&1)==1)
					return false;
				else
					return true;
			}
		}
		return false;
	}
	
	public int m_dwFlag;
	/**
	 * Top-left corner of the drawn image in the pane, set by drawImage and subtracted from mouse
	 * coordinates before they are sent.
	 */
	public int m_nXPos;
	public int m_nYPos;
	public CAutoSync m_AutoSync;	
	public ClientFrame m_frm;
	/**
	 * Translates a key event through m_keyLayout into rfbKeyEvent2 messages: a modifier goes out
	 * with flag 2 and the whole modifier mask as its code, any other key with flag 1 for press and
	 * 0 for release. Releases get an extra press first in the ja_JP, zh_TW, zh_CN and ko_KR input
	 * locales, and an extra release of the character's code in de_DE, it_IT and es_ES. Releases of
	 * 0x46 and 0x39 get a press first, and presses of 0x39, 0x91 and 0x53 are followed at once by
	 * a release.
	 */
	public synchronized void writeKeyEvent2(KeyEvent e,String lang) throws IOException{
		int usb=m_keyLayout.VK2USB(e);
		int key=usb; // the key's own usage; usb becomes the state bits for a modifier

		boolean down = (e.getID() == KeyEvent.KEY_PRESSED);
		int cmd=0;
		if(isStateKey(usb,down))
		{
			cmd=2;
			usb=m_nStateKey;
		}else{
			cmd=down?1:0;
		}
		
		String defLocal = e.getComponent().getInputContext().getLocale().toString();
	
		if( (defLocal.equalsIgnoreCase("ja_JP")||defLocal.equalsIgnoreCase("zh_TW")||
				defLocal.equalsIgnoreCase("zh_CN")||defLocal.equalsIgnoreCase("ko_KR")) 
				 && down==false )
		{
			// On a modifier release the key's bit is set only for this send, so the server first
			// gets the mask with the modifier still held; the send near the end then carries the
			// mask without it.
			if(cmd==2)
			{
				// the modifier's own usage sets and clears its bit
				isStateKey(key,true);
				writeKeyEvent2(m_nStateKey,cmd);
				isStateKey(key,false);
			}else{
				// Other keys get a press before the release, except the values getUSBCode gives
				// Num Lock (0x53) and Caps Lock (0x39).
				if( usb != 0x53 && usb != 0x39 )
				{
					writeKeyEvent2(usb,1);

				}
			}
		}

		if( (defLocal.equalsIgnoreCase("de_DE")||defLocal.equalsIgnoreCase("it_IT")||defLocal.equalsIgnoreCase("es_ES")) 
			&& down==false )
		{
			// When the typed character maps to a different code than the physical key, a release
			// of the character's code is sent before the physical key's release.
			int orgUSB=m_keyLayout.VK2USB(e);
			int keyUSB=m_keyLayout.keyChar2USB(e,m_Window.inputKeyChar);
			if(orgUSB!=keyUSB)
				writeKeyEvent2(keyUSB,0);

		}
		// A release of 0x46, the value getUSBCode gives Print Screen, is preceded by a press of
		// the same code.
		if( usb == 0x46 && cmd==0 )
		{
			writeKeyEvent2(usb,1);
		}
		// The press is skipped when the last message already carried 0x39. The cmd tests keep a
		// modifier mask that happens to be 0x39 (0x01 + 0x08 + 0x10 + 0x20) from matching here or
		// below, because masks are sent with cmd 2.
		if( usb==0x39&&cmd==0&&m_nPrevCode!=0x39)
		{
			writeKeyEvent2(usb,1);
		}
		writeKeyEvent2(usb,cmd);
		System.err.println("writeKeyEvent2 send usb key:"+usb+","+cmd);
		// A press of 0x39, 0x91 or 0x53 is followed at once by a release of the same code.
		if( usb == 0x39 && cmd == 1 )
		{
			writeKeyEvent2(usb,0);
		}
		if( usb == 0x91 && cmd == 1 )
		{
			writeKeyEvent2(usb,0);
		}
		if( usb == 0x53 && cmd == 1 )
		{
			writeKeyEvent2(usb,0);
		}
	}
	
	/**
	 * Sends the code derived from the typed character as a press only, or the modifier mask with
	 * flag 2 for a modifier. Each send encrypts bytes 1 to 3 of b in place, so b[1] and b[3] are
	 * restored from the saved plaintext before the buffer is reused. A press of 0x91 is followed
	 * by a release of the same code.
	 */
	public synchronized void writeKeyEvent3(KeyEvent evt,String lang) throws IOException{
		int usb = m_keyLayout.keyChar2USB(evt,m_Window.inputKeyChar);
		boolean down = true;
		byte[] b = new byte[4];
		b[0] = (byte) rfbKeyEvent2;
		b[2] = 0;
		if(isStateKey(usb,down))
		{
			b[1] = 2;
			b[3] = (byte) m_nStateKey;
		}else
		{
			b[1] = down?(byte)1:(byte)0;
			b[3] = (byte) usb;
		}
		try {
			byte type = b[1];
			byte usb2 = b[3];
			if(usb==0x46&&type==0)
			{
				b[1] = 1;
				m_encipher.update(b, 1, 3, b, 1);
				os.write(b);
				
			}
			b[1] = type;
			b[3] = usb2;
			System.out.println("usb key:"+b[3]);
			System.err.println("writeKeyEvent2 not state key send usb key:"+b[3]+"  "+b[1]);
			System.err.println("writeKeyEvent2 send ok!");

			m_encipher.update(b, 1, 3, b, 1);
			os.write(b);
			
			if(usb==0x91&&type==1){
				b[1] = 0;
				b[3] = usb2;
				m_encipher.update(b, 1, 3, b, 1);
				os.write(b);	
			}
		} catch (ShortBufferException e) {
		}
	}

	// USB HID 修飾鍵碼
	boolean isStateKey(int keyCode,boolean down)
	{
		// Same mask bookkeeping as the three-argument form, but for the USB modifier codes 0xE0 to
		// 0xE7; it returns whether keyCode is one of them. Any other code leaves the mask
		// unchanged apart from the AltGr rule at the end: with Left Ctrl held (0x01), pressing
		// Right Alt gives 0x41, which becomes 0x40.
		boolean bState = false;
		if(keyCode==0xE1 ) // left shift
		{
			bState = true;
			if( down )
				m_nStateKey |= USB_LEFT_SHIFT;
			else
				m_nStateKey &= ~USB_LEFT_SHIFT;
		}
		if(keyCode==0xE5 ) // right shift
		{
			bState = true;
			if( down )
				m_nStateKey |= USB_RIGHT_SHIFT;
			else
				m_nStateKey &= ~USB_RIGHT_SHIFT;
		}
		if(keyCode==0xE0 ) // left ctrl
		{
			bState = true;
			if( down )
				m_nStateKey |= USB_LEFT_CTRL;
			else
				m_nStateKey &= ~USB_LEFT_CTRL;
		}
		if(keyCode==0xE4 ) // right ctrl
		{
			bState = true;
			if( down )
				m_nStateKey |= USB_RIGHT_CTRL;
			else
				m_nStateKey &= ~USB_RIGHT_CTRL;
		}
		if(keyCode==0xE2 ) // left alt
		{
			bState = true;
			if( down )
				m_nStateKey |= USB_LEFT_ALT;
			else
				m_nStateKey &= ~USB_LEFT_ALT;
		}
		if(keyCode==0xE6 ) // right alt
		{
			bState = true;
			if( down )
				m_nStateKey |= USB_RIGHT_ALT;
			else
				m_nStateKey &= ~USB_RIGHT_ALT;
		}
		if(keyCode==0xE3 ) // left gui
		{
			bState = true;
			if( down )
				m_nStateKey |= USB_LEFT_GUI;
			else
				m_nStateKey &= ~USB_LEFT_GUI;
		}
		if(keyCode==0xE7 ) // right gui
		{
			bState = true;
			if( down )
				m_nStateKey |= USB_RIGHT_GUI;
			else
				m_nStateKey &= ~USB_RIGHT_GUI;
		}
		// AltGr 按下時不送出左 Ctrl
		if( ( m_nStateKey&USB_RIGHT_ALT ) == USB_RIGHT_ALT && ( m_nStateKey&USB_LEFT_CTRL ) == USB_LEFT_CTRL  )
			m_nStateKey &= ~USB_LEFT_CTRL;
		return bState;
	}
	/**
	 * A zero preferred size lets the layout give the pane any size while stretching; otherwise the
	 * pane asks for the full framebuffer size. revalidate makes the layout use the new preferred
	 * size, and repaint then redraws with it.
	 */
	public void setStretch(boolean s){
		m_bStretch=s;
		if(m_bStretch)
			m_Window.setPreferredSize(new Dimension(0,0));
		else
			m_Window.setPreferredSize(new Dimension(framebufferWidth,framebufferHeight));
		
		m_Window.revalidate();
		m_Window.repaint();
	}
	/**
	 * Static, so every instance converts key events through one shared KeyboardDef.
	 */
	public static KeyboardDef m_keyLayout=new KeyboardDef();
}
