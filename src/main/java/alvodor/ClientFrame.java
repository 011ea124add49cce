/*
 * Main window of the client: it wraps a CVideoPane in a scroll pane, places a draggable CToolbar
 * beside it, and turns toolbar clicks and popup-menu items into key events sent through the shared
 * CRfbClient. main runs on the event thread, shows the entry dialogs, calls rfb.login, then builds
 * the frame and calls startRfb, which hands the video pane, toolbar, user list and message
 * document to the client. Window bounds and state are read from the static COption m_opt in the
 * constructor and written back by saveWindowPos on close or exit. Full mode switches the frame
 * between decorated and undecorated, keeping the earlier bounds in m_bounds and the maximized flag
 * in m_bMax so that restoring returns to them.
 */
package alvodor;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Collections;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class ClientFrame extends javax.swing.JFrame{

    /** Creates new form ClientFrame */
    public ClientFrame(CRfbClient rfb) {
        // Field set-up must come before initComponents2, because it wraps m_Video in the scroll
        // pane and m_rfb is read there for the title and the toolbar.
        m_rfb = rfb;
        m_bFullMode = false;
        m_bShowCursor = true;
        m_bShowOSD = true;
        m_Users = new DefaultListModel();
        m_Msg = new PlainDocument();
        // Seeds the user list with an "All Users" entry before the model is handed to the chat
        // frame and to m_rfb.startRfb.
        m_Users.addElement(new CUserInfo(255, "All Users", 0));
        m_Video = new CVideoPane(this, m_rfb);
        setContentPane(
                new JPanel() {

                    // Returning false tells Swing that the children may overlap, as the dragged
                    // toolbar can over the video view, so painting one child also repaints
                    // whatever lies beneath it.
                    public boolean isOptimizedDrawingEnabled() {
                        return false;
                    }
                });
        initComponents2();
        // Cursors can be set only after initComponents2 has created the toolbar and buttons. The
        // toolbar shows a move cursor because dragging it moves it, and each button keeps the
        // default cursor.
        m_Tool.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        m_btnVideo.setCursor(Cursor.getDefaultCursor());
        m_btnKB.setCursor(Cursor.getDefaultCursor());
        m_btnChat.setCursor(Cursor.getDefaultCursor());
        m_btnCAD.setCursor(Cursor.getDefaultCursor());
        m_btnExit.setCursor(Cursor.getDefaultCursor());
        m_btnNum.setCursor(Cursor.getDefaultCursor());
        m_btnCaps.setCursor(Cursor.getDefaultCursor());
        m_btnScroll.setCursor(Cursor.getDefaultCursor());
        m_btnHelp.setCursor(Cursor.getDefaultCursor());

        // Replaces the true set a few lines above with the saved option, so the video pane's
        // cursor matches the user's last choice.
        showLocalCursor(m_opt.m_bShowCursor);
        // With empty traversal key sets, Tab and Shift+Tab are delivered as ordinary key events
        // instead of moving focus, so they can reach the video pane.
        Set forwardKeys = Collections.EMPTY_SET;
        setFocusTraversalKeys(
                KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardKeys);
        setFocusTraversalKeys(
                KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, forwardKeys);
        m_Tool.setFocusable(false);
        requestFocus();
        m_Video.requestFocus();
        // Hotkeys are loaded from the same preferences object that m_btnKBActionPerformed saves
        // them to.
        CHotkey.g_hotkey.loadHotkey(m_opt.m_pref);
        m_bounds = new Rectangle();
        // The saved rectangle is applied first and the saved state second, so a maximized or
        // full-mode start still has normal bounds to return to.
        m_bounds.x = m_opt.getWinLeft();
        m_bounds.y = m_opt.getWinTop();
        m_bounds.width = m_opt.getWinWidth();
        m_bounds.height = m_opt.getWinHeight();

        setBounds(m_bounds);
        // State codes match saveWindowPos: 0 is normal, 1 is maximized and 2 is full mode. Any
        // other value leaves the window at the saved bounds.
        int ws = m_opt.getWinState();
        if (ws == 1) {
            setExtendedState(Frame.MAXIMIZED_BOTH);
        } else if (ws == 2) {
            showFullMode(true);
        }
    }

    /**
     * Builds a null-layout form with a popup menu and toolbar buttons, then centres a 443x402
     * window on the screen. Its layout differs from initComponents2, which the constructor calls
     * instead.
     */
    private void initComponents() {
        m_menuVideo = new JPopupMenu();
        m_itemFull = new JCheckBoxMenuItem();
        m_itemStretch = new JCheckBoxMenuItem();
        m_menuKey = new JPopupMenu();
        m_menuCAD = new JMenuItem();
        m_menuCtrlEsc = new JMenuItem();
        m_menuAltTab = new JMenuItem();
        m_menuPrt = new JMenuItem();
        // The scroll pane wraps m_Video, so m_Video must already exist when this runs.
        m_View = new javax.swing.JScrollPane(m_Video);
        m_Tool = new javax.swing.JPanel();
        m_btnKB = new javax.swing.JButton();
        m_btnVideo = new javax.swing.JButton();
        m_btnChat = new javax.swing.JButton();
        m_btnCAD = new javax.swing.JButton();
        m_btnExit = new javax.swing.JButton();
        m_btnNum = new javax.swing.JButton();
        m_btnCaps = new javax.swing.JButton();
        m_btnScroll = new javax.swing.JButton();

        m_itemFull.setText("Full Mode");
        m_itemFull.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                m_itemFullActionPerformed(evt);
            }
        });

        m_menuVideo.add(m_itemFull);

        m_itemStretch.setText("Stretch Mode");
        m_itemStretch.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                m_itemStretchActionPerformed(evt);
            }
        });

        m_menuVideo.add(m_itemStretch);

        m_menuCAD.setText("Ctrl+Alt+Del");
        m_menuCAD.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                m_menuCADActionPerformed(evt);
            }
        });

        m_menuKey.add(m_menuCAD);

        m_menuCtrlEsc.setText("Ctrl+Esc");
        m_menuCtrlEsc.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                m_menuCtrlEscActionPerformed(evt);
            }
        });

        m_menuKey.add(m_menuCtrlEsc);

        m_menuAltTab.setText("Alt+Tab");
        m_menuAltTab.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                m_menuAltTabActionPerformed(evt);
            }
        });

        m_menuKey.add(m_menuAltTab);

        m_menuPrt.setText("PrintScreen");
        m_menuPrt.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                m_menuPrtActionPerformed(evt);
            }
        });

        m_menuKey.add(m_menuPrt);

        // A null layout means every child is placed only by the setBounds calls below.
        getContentPane().setLayout(null);

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("iKVM Client");
        setForeground(java.awt.Color.white);
        addWindowListener(new java.awt.event.WindowAdapter() {

            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });
        addComponentListener(new java.awt.event.ComponentAdapter() {

            public void componentResized(java.awt.event.ComponentEvent evt) {
                formComponentResized(evt);
            }
        });
        addFocusListener(new java.awt.event.FocusAdapter() {

            public void focusGained(java.awt.event.FocusEvent evt) {
                formFocusGained(evt);
            }

            public void focusLost(java.awt.event.FocusEvent evt) {
                formFocusLost(evt);
            }
        });

        m_View.setPreferredSize(new java.awt.Dimension(320, 240));
        m_View.setRequestFocusEnabled(false);
        m_View.addFocusListener(new java.awt.event.FocusAdapter() {

            public void focusGained(java.awt.event.FocusEvent evt) {
                m_ViewFocusGained(evt);
            }
        });

        getContentPane().add(m_View);
        m_View.setBounds(0, 0, 320, 240);

        m_Tool.setLayout(null);

        m_Tool.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {

            public void mouseDragged(java.awt.event.MouseEvent evt) {
                m_ToolMouseDragged(evt);
            }
        });
        m_Tool.addMouseListener(new java.awt.event.MouseAdapter() {

            public void mousePressed(java.awt.event.MouseEvent evt) {
                m_ToolMousePressed(evt);
            }
        });

        m_btnKB.setText("jButton1");
        m_Tool.add(m_btnKB);
        m_btnKB.setBounds(140, 10, 30, 23);

        m_btnVideo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/res/full.PNG")));
        m_btnVideo.setFocusable(false);
        m_btnVideo.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/res/restore.PNG")));
        m_btnVideo.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                m_btnVideoActionPerformed(evt);
            }
        });

        m_Tool.add(m_btnVideo);
        m_btnVideo.setBounds(30, 0, 0, 0);

        m_btnChat.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                m_btnChatActionPerformed(evt);
            }
        });

        m_Tool.add(m_btnChat);
        m_btnChat.setBounds(10, 0, 33, 30);

        m_btnCAD.setIcon(new javax.swing.ImageIcon(getClass().getResource("/res/option.PNG")));
        m_btnCAD.setToolTipText("Options");
        m_btnCAD.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                m_btnCADActionPerformed(evt);
            }
        });

        m_Tool.add(m_btnCAD);
        m_btnCAD.setBounds(100, 0, 30, 25);

        m_btnExit.setText("jButton1");
        m_btnExit.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                m_btnExitActionPerformed(evt);
            }
        });

        m_Tool.add(m_btnExit);
        m_btnExit.setBounds(170, 10, 30, 23);

        m_btnNum.setText("jButton1");
        m_btnNum.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                m_btnNumActionPerformed(evt);
            }
        });

        m_Tool.add(m_btnNum);
        m_btnNum.setBounds(0, 0, 73, 23);

        m_btnCaps.setText("jButton1");
        m_btnCaps.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                m_btnCapsActionPerformed(evt);
            }
        });

        m_Tool.add(m_btnCaps);
        m_btnCaps.setBounds(0, 0, 73, 23);

        m_btnScroll.setText("jButton1");
        m_btnScroll.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                m_btnScrollActionPerformed(evt);
            }
        });

        m_Tool.add(m_btnScroll);
        m_btnScroll.setBounds(0, 0, 73, 23);

        getContentPane().add(m_Tool);
        m_Tool.setBounds(0, 0, 0, 0);

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centring uses integer division. On a 1920x1080 screen the window lands at x =
        // (1920-443)/2 = 738 and y = (1080-402)/2 = 339.
        setBounds((screenSize.width - 443) / 2, (screenSize.height - 402) / 2, 443, 402);
    }

	/**
	 * Calls flushKeyEvent on the client whenever the frame loses focus.
	 */
	private void formFocusLost(java.awt.event.FocusEvent evt) {
		m_rfb.flushKeyEvent();
		System.out.println("focus lost");
}

/**
 * Sends a Num Lock press followed by its release, with no modifiers. An IOException from either
 * write is printed and not rethrown, so a failed press may go out without its release.
 */
private void m_btnNumActionPerformed(java.awt.event.ActionEvent evt) {
	try {
		KeyEvent temp = new KeyEvent(this, KeyEvent.KEY_PRESSED, 0, 0,
				KeyEvent.VK_NUM_LOCK);
		m_rfb.writeKeyEvent(temp);
		temp = new KeyEvent(this, KeyEvent.KEY_RELEASED, 0, 0,
				KeyEvent.VK_NUM_LOCK);
		m_rfb.writeKeyEvent(temp);
	} catch (IOException ex) {
		ex.printStackTrace();
	}
}

/**
 * Same press-then-release pair as the Num Lock handler, but for Scroll Lock.
 */
private void m_btnScrollActionPerformed(java.awt.event.ActionEvent evt) {
	try {
		KeyEvent temp = new KeyEvent(this, KeyEvent.KEY_PRESSED, 0, 0,
				KeyEvent.VK_SCROLL_LOCK);
		m_rfb.writeKeyEvent(temp);
		temp = new KeyEvent(this, KeyEvent.KEY_RELEASED, 0, 0,
				KeyEvent.VK_SCROLL_LOCK);
		m_rfb.writeKeyEvent(temp);
	} catch (IOException ex) {
		ex.printStackTrace();
	}

}

/**
 * Same press-then-release pair as the Num Lock handler, but for Caps Lock.
 */
private void m_btnCapsActionPerformed(java.awt.event.ActionEvent evt) {
	try {
		KeyEvent temp = new KeyEvent(this, KeyEvent.KEY_PRESSED, 0, 0,
				KeyEvent.VK_CAPS_LOCK);
		m_rfb.writeKeyEvent(temp);
		temp = new KeyEvent(this, KeyEvent.KEY_RELEASED, 0, 0,
				KeyEvent.VK_CAPS_LOCK);
		m_rfb.writeKeyEvent(temp);
	} catch (IOException ex) {
		ex.printStackTrace();
	}

}

/**
 * Runs the same save-and-exit path as closing the window.
 */
private void m_btnExitActionPerformed(java.awt.event.ActionEvent evt) {
	exitRfb();

}

/**
 * Passes focus from the scroll pane on to the video pane inside it, so key input lands on m_Video.
 */
private void m_ViewFocusGained(java.awt.event.FocusEvent evt) {
	System.out.println("view focus gained");
	m_Video.requestFocusInWindow();
}

/**
 * A 0x0 preferred size lets the scroll pane treat the content as fitting the viewport, so no
 * scrollbars appear. Clearing the item restores the framebuffer size, which brings the scrollbars
 * back when the frame is smaller than that size.
 */
private void m_itemStretchActionPerformed(java.awt.event.ActionEvent evt) {
	if (m_itemStretch.isSelected()) {
		m_Video.setPreferredSize(new Dimension(0, 0));
		m_Video.revalidate();
	} else {
		m_Video.setPreferredSize(new Dimension(m_rfb.framebufferWidth,
				m_rfb.framebufferHeight));
		m_Video.revalidate();
	}
}

/**
 * Sends a PrintScreen press and release with no modifiers. Failures are only printed.
 */
private void m_menuPrtActionPerformed(java.awt.event.ActionEvent evt) {
	try {
		KeyEvent temp = new KeyEvent(this, KeyEvent.KEY_PRESSED, 0, 0,
				KeyEvent.VK_PRINTSCREEN);
		m_rfb.writeKeyEvent(temp);
		temp = new KeyEvent(this, KeyEvent.KEY_RELEASED, 0, 0,
				KeyEvent.VK_PRINTSCREEN);
		m_rfb.writeKeyEvent(temp);
	} catch (IOException ex) {
		ex.printStackTrace();
	}
}

/**
 * Both events carry ALT_MASK as their modifier. No separate Alt key press or release is written
 * here.
 */
private void m_menuAltTabActionPerformed(java.awt.event.ActionEvent evt) {
	try {
		KeyEvent temp = new KeyEvent(this, KeyEvent.KEY_PRESSED, 0,
				KeyEvent.ALT_MASK, KeyEvent.VK_TAB);
		m_rfb.writeKeyEvent(temp);
		temp = new KeyEvent(this, KeyEvent.KEY_RELEASED, 0,
				KeyEvent.ALT_MASK, KeyEvent.VK_TAB);
		m_rfb.writeKeyEvent(temp);
	} catch (IOException ex) {
		ex.printStackTrace();
	}
}

/**
 * Both events carry CTRL_MASK as their modifier, in the same way as the Alt+Tab item.
 */
private void m_menuCtrlEscActionPerformed(java.awt.event.ActionEvent evt) {
	try {
		KeyEvent temp = new KeyEvent(this, KeyEvent.KEY_PRESSED, 0,
				KeyEvent.CTRL_MASK, KeyEvent.VK_ESCAPE);
		m_rfb.writeKeyEvent(temp);
		temp = new KeyEvent(this, KeyEvent.KEY_RELEASED, 0,
				KeyEvent.CTRL_MASK, KeyEvent.VK_ESCAPE);
		m_rfb.writeKeyEvent(temp);
	} catch (IOException ex) {
		ex.printStackTrace();
	}
}

private void m_menuCADActionPerformed(java.awt.event.ActionEvent evt) {

}

/**
 * Focus moves in a chain: the frame to the scroll pane, and through m_ViewFocusGained on to the
 * video pane.
 */
private void formFocusGained(java.awt.event.FocusEvent evt) {
	System.out.println("form focus gained");
	requestFocus();
	m_View.requestFocusInWindow();
}

/**
 * Records where inside the toolbar the press happened. m_ToolMouseDragged measures each drag step
 * from this point.
 */
private void m_ToolMousePressed(java.awt.event.MouseEvent evt) {
	m_drag_x = evt.getX();
	m_drag_y = evt.getY();
}

/**
 * Moves the toolbar by the pointer's offset from the press point, then clamps it inside the
 * content area, that is, the frame size minus its insets. Example: frame width 800 with insets of
 * 8 on each side gives cx = 784; a 226-wide toolbar moved to x = 600 would end at 826, so x
 * becomes 558. The right and bottom clamps run before the clamps at zero, so a frame narrower than
 * the toolbar pins it at 0.
 */
private void m_ToolMouseDragged(java.awt.event.MouseEvent evt) {
	Point pos = m_Tool.getLocation();
	Insets in = getInsets();
	int cx = getWidth() - (in.left + in.right);
	int cy = getHeight() - (in.top + in.bottom);
	// Event coordinates are relative to the toolbar, which moves, so the press offset stays
	// constant during the drag.
	pos.x += evt.getX() - m_drag_x;
	pos.y += evt.getY() - m_drag_y;
	if (pos.x + m_Tool.getWidth() > cx) {
		pos.x = cx - m_Tool.getWidth();
	}
	if (pos.y + m_Tool.getHeight() > cy) {
		pos.y = cy - m_Tool.getHeight();
	}
	if (pos.x < 0) {
		pos.x = 0;
	}
	if (pos.y < 0) {
		pos.y = 0;
	}
	m_Tool.setLocation(pos);
}

/**
 * The chat frame is created on first use and reused afterwards. setButtonStyle is called again
 * each time it is shown.
 */
private void m_btnChatActionPerformed(java.awt.event.ActionEvent evt) {
	if (m_chat == null) {
		m_chat = new CChatFrame(m_Users, m_Msg, m_rfb);
	}
	m_chat.setButtonStyle();
	m_chat.setVisible(true);
}

/**
 * Saves the window position before the client's key buffer is flushed and writeExit is sent. The
 * null check skips the client calls when no client was set.
 */
private void formWindowClosing(java.awt.event.WindowEvent evt) {
	saveWindowPos();
	if (m_rfb != null) {
		m_rfb.flushKeyEvent();
		m_rfb.writeExit();
	}
}

    /**
     * Builds the form the constructor uses: a popup menu, a toolbar of ten 22x22 buttons spaced 24
     * pixels apart starting at x = 10, and a scroll pane around m_Video. All three are laid out by
     * DiagonalLayout.
     */
    private void initComponents2() {
        m_menuVideo = new JPopupMenu();
        m_itemFull = new JCheckBoxMenuItem();
        m_itemStretch = new JCheckBoxMenuItem();
        m_menuKey = new JPopupMenu();
        m_menuCAD = new JMenuItem();
        m_menuCtrlEsc = new JMenuItem();
        m_menuAltTab = new JMenuItem();
        m_menuPrt = new JMenuItem();
        // The toolbar is a CToolbar built on the client, and startRfb later casts m_Tool back to
        // that type.
        m_Tool = new CToolbar(m_rfb);
        m_btnVideo = new JButton();
        m_btnKB = new JButton();
        m_btnChat = new JButton();
        m_btnCAD = new JButton();
        m_btnExit = new JButton();
        m_btnNum = new JButton();
        m_btnCaps = new JButton();
        m_btnScroll = new JButton();
        m_btnHelp = new JButton();
        // m_Video must already exist here, because the scroll pane takes it as its view.
        m_View = new JScrollPane(m_Video);
        m_itemFull.setText("Full Mode");
        m_itemFull.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                m_itemFullActionPerformed(evt);
            }
        });
        m_menuVideo.add(m_itemFull);
        m_itemStretch.setText("Stretch Mode");
        m_itemStretch.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                m_itemStretchActionPerformed(evt);
            }
        });
        m_menuVideo.add(m_itemStretch);
        m_menuCAD.setText("Ctrl+Alt+Del");
        m_menuCAD.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                m_menuCADActionPerformed(evt);
            }
        });
        m_menuKey.add(m_menuCAD);
        m_menuCtrlEsc.setText("Ctrl+Esc");
        m_menuCtrlEsc.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                m_menuCtrlEscActionPerformed(evt);
            }
        });
        m_menuKey.add(m_menuCtrlEsc);
        m_menuAltTab.setText("Alt+Tab");
        m_menuAltTab.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                m_menuAltTabActionPerformed(evt);
            }
        });
        m_menuKey.add(m_menuAltTab);
        m_menuPrt.setText("PrintScreen");
        m_menuPrt.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                m_menuPrtActionPerformed(evt);
            }
        });
        m_menuKey.add(m_menuPrt);

        // The title names the host when m_sHost is non-empty. The suffix is "JavaClient" when main
        // set m_bAP, and "JavaApplet" otherwise.
        if (!"".equals(m_rfb.m_sHost)) {
            if (m_bAP) {
                this.setTitle(m_rfb.m_sHost + " - " + "JavaClient");
            } else {
                this.setTitle(m_rfb.m_sHost + " - " + "JavaApplet");
            }
        } else {
            this.setTitle("JavaClient");
        }
        addComponentListener(new ComponentAdapter() {

            public void componentResized(ComponentEvent evt) {
                formComponentResized(evt);
            }
        });
        addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });
        addFocusListener(new FocusAdapter() {

            public void focusGained(FocusEvent evt) {
                formFocusGained(evt);
            }

            public void focusLost(FocusEvent evt) {
                formFocusLost(evt);
            }
        });
        // A null layout inside the toolbar means each button is placed only by its own setBounds
        // call.
        m_Tool.setLayout(null);
        m_Tool.addMouseMotionListener(new MouseMotionAdapter() {

            public void mouseDragged(MouseEvent evt) {
                m_ToolMouseDragged(evt);
            }
        });

        m_Tool.addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent evt) {
                m_ToolMousePressed(evt);
            }
        });
        m_btnKB.setIcon(new ImageIcon(getClass().getResource("/res/kb.PNG")));
        // Toolbar buttons are not focusable, so clicking one does not take keyboard focus away
        // from the video pane.
        m_btnKB.setFocusable(false);
        m_btnKB.setToolTipText("Hotkey Setup");
        m_btnKB.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                m_btnKBActionPerformed(evt);
            }
        });
        m_Tool.add(m_btnKB);
        m_btnKB.setBounds(10, 2, 22, 22);
        m_btnVideo.setIcon(new ImageIcon(getClass().getResource("/res/video.PNG")));
        m_btnVideo.setFocusable(false);
        m_btnVideo.setToolTipText("Video Settings");
        m_btnVideo.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                m_btnVideoActionPerformed(evt);
            }
        });
        m_Tool.add(m_btnVideo);
        m_btnVideo.setBounds(34, 2, 22, 22);
        m_btnChat.setIcon(new ImageIcon(getClass().getResource("/res/chat.PNG")));
        m_btnChat.setFocusable(false);
        m_btnChat.setToolTipText("Message Board");
        m_btnChat.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                m_btnChatActionPerformed(evt);
            }
        });
        m_Tool.add(m_btnChat);
        m_btnChat.setBounds(58, 2, 22, 22);
        m_btnCAD.setIcon(new ImageIcon(getClass().getResource("/res/cad.PNG")));
        m_btnCAD.setFocusable(false);
        m_btnCAD.setToolTipText("Ctrl+Alt+Del");
        m_btnCAD.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                m_btnCADActionPerformed(evt);
            }
        });
        m_Tool.add(m_btnCAD);
        m_btnCAD.setBounds(82, 2, 22, 22);
        m_btnExit.setIcon(new ImageIcon(getClass().getResource("/res/exit.PNG")));
        m_btnExit.setFocusable(false);
        m_btnExit.setToolTipText("Exit");
        m_btnExit.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                m_btnExitActionPerformed(evt);
            }
        });
        m_Tool.add(m_btnExit);
        m_btnExit.setBounds(106, 2, 22, 22);
        m_btnNum.setIcon(new ImageIcon(getClass().getResource("/res/num.PNG")));
        m_btnNum.setFocusable(false);
        m_btnNum.setToolTipText("Num Lock");
        m_btnNum.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                m_btnNumActionPerformed(evt);
            }
        });
        m_Tool.add(m_btnNum);
        m_btnNum.setBounds(130, 2, 22, 22);
        m_btnCaps.setIcon(new ImageIcon(getClass().getResource("/res/caps.PNG")));
        m_btnCaps.setFocusable(false);
        m_btnCaps.setToolTipText("Caps Lock");
        m_btnCaps.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                m_btnCapsActionPerformed(evt);
            }
        });
        m_Tool.add(m_btnCaps);
        m_btnCaps.setBounds(154, 2, 22, 22);
        m_btnScroll.setIcon(new ImageIcon(getClass().getResource("/res/scr.PNG")));
        m_btnScroll.setFocusable(false);
        m_btnScroll.setToolTipText("Scroll Lock");
        m_btnScroll.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                m_btnScrollActionPerformed(evt);
            }
        });
        m_Tool.add(m_btnScroll);
        m_btnScroll.setBounds(178, 2, 22, 22);
        m_btnHelp.setIcon(new ImageIcon(getClass().getResource("/res/help.PNG")));
        m_btnHelp.setFocusable(false);
        m_btnHelp.setToolTipText("About");
        m_btnHelp.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                m_btnHelpActionPerformed(evt);
            }
        });
        m_Tool.add(m_btnHelp);
        m_btnHelp.setBounds(202, 2, 22, 22);
        // A width of 226 is the last button's x of 202 plus its 22 width, plus a 2-pixel margin.
        m_Tool.setPreferredSize(new Dimension(226, 42));
        m_View.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        m_View.setPreferredSize(new Dimension(100, 100));
        m_View.addFocusListener(new FocusAdapter() {

            public void focusGained(FocusEvent evt) {
                m_ViewFocusGained(evt);
            }
        });
        // Children are added toolbar first, then the scroll pane. The constructor's overridden
        // isOptimizedDrawingEnabled covers the case where they overlap.
        getContentPane().setLayout(new DiagonalLayout());
        getContentPane().add(m_Tool);
        getContentPane().add(m_View);
    }

/**
 * Presses Ctrl, Alt and Delete in that order, then releases them in reverse, using the keysym
 * constants from KeyboardDef. No IOException is caught here, unlike the writeKeyEvent handlers.
 */
private void m_btnCADActionPerformed(java.awt.event.ActionEvent evt) {
        m_rfb.sendKeyEvent(KeyboardDef.XK_Control_L, true);
m_rfb.sendKeyEvent(KeyboardDef.XK_Alt_L, true);
m_rfb.sendKeyEvent(KeyboardDef.XK_Delete, true);
m_rfb.sendKeyEvent(KeyboardDef.XK_Delete, false);
m_rfb.sendKeyEvent(KeyboardDef.XK_Alt_L, false);
m_rfb.sendKeyEvent(KeyboardDef.XK_Control_L, false);
}

/**
 * In full mode the screen size is captured and the maximized state is cleared and recorded in
 * m_bMax. The frame is disposed so that setUndecorated is allowed, then it is shown again and
 * sized to the whole screen. Restoring reverses this, using the m_bounds captured on entry and
 * re-maximizing if m_bMax is set.
 */
public void showFullMode(boolean b) {
        GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        Insets in = getInsets();
        if (b) {
            //full
            screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            if (getExtendedState() == Frame.MAXIMIZED_BOTH) {
                m_bMax = true;
                setExtendedState(Frame.NORMAL);
            } else {
                m_bMax = false;
            }
            // setUndecorated throws on a displayable frame, which is why dispose comes before it
            // in both branches.
            dispose();
            setUndecorated(true);
            setVisible(true);
            // m_bounds is read before the frame is resized to the screen, so it keeps the prior
            // window rectangle for the restore branch and for saveWindowPos.
            m_bounds = getBounds();
            setBounds(0, 0, screenSize.width, screenSize.height);
            // Example: on a 1366x768 screen, a 1024x768 framebuffer fits and is only revalidated,
            // while a 1920x1080 one sets stretch on the client.
            if (screenSize.width >= m_rfb.framebufferWidth && screenSize.height >= m_rfb.framebufferHeight) {
                m_Video.revalidate();
            } else {
                m_rfb.setStretch(true);
            }
        } else {
            //restore
            System.out.println("exit full mode");
            dispose();
            setUndecorated(false);
            setVisible(true);
            setBounds(m_bounds.x, m_bounds.y, m_bounds.width, m_bounds.height);
            // Resets the preferred size to the framebuffer size, so the scroll pane shows
            // scrollbars again when the frame is smaller.
            m_Video.setPreferredSize(new Dimension(m_rfb.framebufferWidth, m_rfb.framebufferHeight));
            if (m_bMax) {
                setExtendedState(Frame.MAXIMIZED_BOTH);
            }
            m_rfb.setStretch(false);
        }
        m_Video.repaint();
        m_Video.requestFocus();
        // The flag is set only after the switch, and saveWindowPos reads it to choose state 2.
        m_bFullMode = b;
    }

/**
 * The menu item's checked state decides the direction of the switch.
 */
private void m_itemFullActionPerformed(java.awt.event.ActionEvent evt) {
        if (m_itemFull.isSelected()) {
            showFullMode(true);
        } else {
            showFullMode(false);
        }
    }

/**
 * Shows the hotkey dialog, then saves the global hotkeys to the preferences once setVisible
 * returns.
 */
private void m_btnKBActionPerformed(java.awt.event.ActionEvent evt) {
        new CHotkeyDlg(this).setVisible(true);
        CHotkey.g_hotkey.saveHotkey(m_opt.m_pref);

    }

private void m_btnVSActionPerformed(java.awt.event.ActionEvent evt) {

    }

private void m_btnHelpActionPerformed(java.awt.event.ActionEvent evt) {
        new CAboutDialog(this, true).setVisible(true);
    }

private void m_btnVideoActionPerformed(java.awt.event.ActionEvent evt) {
    new COptionVideo(this, m_rfb).setVisible(true);
}

private void formComponentResized(java.awt.event.ComponentEvent evt) {
}

/**
 * Sets the toolbar's visibility and records the choice in m_bShowOSD.
 */
public void showToolbar(boolean show) {
        m_Tool.setVisible(show);
        m_bShowOSD = show;
    }

    /**
     * When shown, the video pane gets a crosshair. When hidden, it gets a custom cursor built from
     * a 1x1 ARGB image whose pixels start fully transparent, so nothing is drawn. The choice is
     * recorded in m_bShowCursor.
     */
    public void showLocalCursor(boolean show) {
        if (show) {
            m_Video.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        } else {
            m_Video.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB), new Point(0, 0), ""));
        }
        m_bShowCursor = show;
    }

    /**
     * Must follow construction, because it passes the toolbar, video pane, user list and message
     * document that the constructor built. main calls it after setVisible.
     */
    public void startRfb() {
        m_rfb.startRfb(this, m_Video, (CToolbar) m_Tool, m_Users, m_Msg);
    }

    /**
     * Shared by the exit button. It does the same work as formWindowClosing, saving the position
     * before sending exit through the client.
     */
    public void exitRfb() {
        saveWindowPos();
        if (m_rfb != null) {
            m_rfb.flushKeyEvent();
            m_rfb.writeExit();
        }
    }

    /**
     * The JVM exits only in a standalone run; otherwise the frame is just disposed, on the event
     * thread, where no other thread's dispose can wait on it.
     */
    public void closeWindow() {
        javax.swing.SwingUtilities.invokeLater(this::dispose);
        if (m_bAP) {
            System.exit(0);
        }
    }

    /**
     * Gives the video pane keyboard focus without raising the window.
     */
    public void initFrame() {
        m_Video.requestFocusInWindow();
    }

    /**
     * Shows the toolbar when the pointer is within 4 pixels of the bottom of the visible area and
     * within 300 pixels of its right edge. Example: with a view rect of (0,0,1024,768), that means
     * y > 764 and x > 724. Anywhere else, the toolbar hides only if m_bAutoHide is set.
     */
    public void onVideoMouseMove(MouseEvent e) {
        Rectangle rect = m_View.getViewport().getViewRect();
        if (e.getY() > rect.y + rect.height - 4 && (e.getX() > rect.x + rect.width - 300)) {
            showToolbar(true);
        } else if (m_opt.m_bAutoHide) {
            showToolbar(false);
        }
    }

    /* led state: bit 0 Num Lock, bit 1 Caps Lock, bit 2 Scroll Lock */
    void setLED(int led) {
        System.out.println("led:" + led);
        // Each bit is tested on its own, so any mix can be on. Example: led = 5 sets bits 0 and 2,
        // so the Num and Scroll icons switch on and Caps switches off.
        if ((led & 1) == 1) {
            m_btnNum.setIcon(new ImageIcon(getClass().getResource("/res/num_on.PNG")));
        } else {
            m_btnNum.setIcon(new ImageIcon(getClass().getResource("/res/num.PNG")));
        }
        if ((led & 2) == 2) {
            m_btnCaps.setIcon(new ImageIcon(getClass().getResource("/res/caps_on.PNG")));
        } else {
            m_btnCaps.setIcon(new ImageIcon(getClass().getResource("/res/caps.PNG")));
        }
        if ((led & 4) == 4) {
            m_btnScroll.setIcon(new ImageIcon(getClass().getResource("/res/scr_on.PNG")));
        } else {
            m_btnScroll.setIcon(new ImageIcon(getClass().getResource("/res/scr.PNG")));
        }

    }

    /**
     * Records the state as 2 in full mode and keeps the m_bounds captured on entry. Otherwise it
     * records 1 when maximized, sets the normal state, and takes the current bounds. It then
     * writes the state and all four bounds fields to m_opt.
     */
    private void saveWindowPos() {
        int state = 0;
        if (m_bFullMode) {
            state = 2;
        } else {
            if (getExtendedState() == Frame.MAXIMIZED_BOTH) {
                state = 1;
                setExtendedState(Frame.NORMAL);
            }
            m_bounds = getBounds();
        }
        m_opt.putWinState(state);
        m_opt.putWinLeft(m_bounds.x);
        m_opt.putWinTop(m_bounds.y);
        m_opt.putWinWidth(m_bounds.width);
        m_opt.putWinHeight(m_bounds.height);

    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Runs on the event thread. It sets m_bAP first, which switches the title suffix and makes
        // closeWindow end the process.
        java.awt.EventQueue.invokeLater(
                new Runnable() {

                    public void run() {
                        m_bAP = true;
                        // If CSNDlg.CheckSN rejects the value from m_opt.getSN(), the CSNDlg
                        // dialog is shown, and cancelling it ends the process with status 0.
                        if (!CSNDlg.CheckSN(m_opt.getSN())) {
                            CSNDlg dlg = new CSNDlg(null);
                            dlg.setVisible(true);
                            if (dlg.m_bCancel) {
                                System.exit(0);
                            }
                        }

                        CRfbClient rfb = new CRfbClient();
                        CServerDlg dlg = new CServerDlg(null, rfb);
                        dlg.setVisible(true);

                        // Cancelling the server dialog exits with status 0 and a failed login
                        // exits with status 1. Only a successful login builds, shows and starts
                        // the frame.
                        if (!dlg.m_bCancel) {
                            if (rfb.login()) {
                                ClientFrame frame = new ClientFrame(rfb);
                                frame.setVisible(true);
                                frame.startRfb();
                            } else {
                                System.exit(1);
                            }
                        } else {
                            System.exit(0);
                        }

                    }
                });
    }
    //variable
     private JPanel m_Tool;
     private JScrollPane m_View;
     private JButton m_btnCAD;
     private JButton m_btnCaps;
     private JButton m_btnChat;
     private JButton m_btnExit;
     private JButton m_btnKB;
     private JButton m_btnNum;
     private JButton m_btnScroll;
     public JButton m_btnVideo;
     private JCheckBoxMenuItem m_itemFull;
     public JCheckBoxMenuItem m_itemStretch;
     private JMenuItem m_menuAltTab;
     private JMenuItem m_menuCAD;
     private JMenuItem m_menuCtrlEsc;
     private JPopupMenu m_menuKey;
     private JMenuItem m_menuPrt;
     private JPopupMenu m_menuVideo;
     private JButton m_btnHelp;
    /**
     * The press point inside the toolbar, set by m_ToolMousePressed and read on each drag.
     */
    private int m_drag_x;
    private int m_drag_y;
    /**
     * Records whether the frame was maximized when full mode was entered, so that restoring can
     * maximize it again.
     */
    private boolean m_bMax;
    public CChatFrame m_chat;
    public CVideoPane m_Video;
    public DefaultListModel m_Users;
    private Document m_Msg;
    /**
     * Holds the normal window rectangle: loaded from options in the constructor, captured on entry
     * to full mode, and written out by saveWindowPos.
     */
    private Rectangle m_bounds;
    public boolean m_bFullMode;
    public boolean m_bShowCursor;
    public boolean m_bShowOSD;
    public CRfbClient m_rfb;
    /**
     * A single static options object, shared by every frame and by main, that holds window
     * geometry, cursor, auto-hide, preference and hotkey settings.
     */
    public static COption m_opt = new COption();
    /**
     * Set only by main. It selects the title suffix and whether closeWindow calls System.exit.
     */
    public static boolean m_bAP = false;
    /**
     * The screen size captured on entry to full mode, used as the undecorated frame's bounds.
     */
    public Dimension screenSize;
}
