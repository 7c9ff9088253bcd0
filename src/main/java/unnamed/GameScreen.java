/*
 * Runs a 240 by 320 game's shared screens: a six-row pause menu with a volume panel, a per-room
 * shop that spends the wallet balance, a billing session that takes over painting and keys while
 * it runs, scripted task sequences, and record-store persistence. The constructor loads images and
 * the room, user and task tables from bundled binary resources, then restores saved settings. Each
 * screen pairs a paint method, a per-frame update method and a key handler; the key handler
 * returns true when it used the key, so the caller stops passing it on. Billing is checked before
 * the menu is painted, updated or given a key, so an active session hides the menu. A shop
 * purchase raises a user's maxValue and may start task 28 or a dialog once it reaches 100.
 * saveGame and loadGame share one fixed byte layout.
 */
package unnamed;

import Engine.Midlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameScreen {
    /**
     * Stored as the third byte of the "rssave" record; loadRecordSettings only overwrites it while
     * it is still false.
     */
    public boolean soundEnabled = false;
    /**
     * Volume step from 0 to 9; the player is given ten times this value, so 9 becomes 90.
     */
    public static int m_Volume;
    /**
     * Passed as the track argument to handleSoundKey while the volume panel is open.
     */
    public static int cursorIndex;
    /**
     * While true, paintMenu draws the volume panel and handleKey sends keys to handleSoundKey.
     */
    public static boolean m_SoundMenu;
    /**
     * Volume restored when the panel is cancelled with -7; backupVolume and every confirm copy
     * m_Volume into it.
     */
    private static int m_SaveVolume;
    private MainCanvas m_DisplayUpdater;
    private static Image m_BackImage;
    public static Image pointImage;
    public static Image moneyIconImage;
    private static Image m_DiscountImage;
    public static SpriteSheet m_MenuBack0;
    public static SpriteSheet menuBgRight;
    public static SpriteSheet systemMenuFrame;
    public static SpriteSheet menuPointer;
    public static SpriteSheet m_UserNames;
    private static SpriteSheet m_SystemFrame;
    private static SpriteSheet m_NoteMenu;
    public static SpriteSheet replyHeadFrame;
    /**
     * Two digit strips built from "/number0.png" and "/number1.png", each with 13 as its second
     * argument.
     */
    public static DigitStrip[] numberImages;
    public static WrappedTextView m_CachedText;
    public Article[] rooms;
    public ValueParser[] users;
    public Wallet playerData;
    /**
     * Set when the player confirms a shop choice; updateShop acts on it once Messages reports
     * closed, then clears it.
     */
    public boolean m_ConfirmPending;
    /**
     * Five flags stored in the save record, one beside each of users 2 to 6.
     */
    public static boolean[] taskDone;
    /**
     * Seven flags written after the per-user blocks of the save record.
     */
    public static boolean[] m_TaskIn;
    /**
     * Second byte of the "rssave" record; a loaded value of 1 is turned back to 0.
     */
    public byte startFlag;
    public byte shopState;
    public byte menuState;
    /**
     * Frame counter for task step kind 8, reset to 0 when such a step starts.
     */
    private byte m_Time;
    /**
     * Three item names per shop type; paintShopItems reads labels[i + 3 * type], so with 21
     * entries type runs from 0 to 6.
     */
    private static String[] labels = {"理法", "兵法", "战法", "阎亮", "强力阎亮", "超级阎亮", "冰魄", "千年冰魄", "万年冰魄", "阎亮", "强力阎亮", "超级阎亮",
        "五行之气", "阴阳之气", "天地之气", "阳气", "纯阳之气", "采臣之气", "雪灵芝", "上品雪灵芝", "极品雪灵芝" };
    /**
     * 17 comma-separated groups, each four consecutive numbers from 500 up to 567, in the form
     * parseIntList reads.
     */
    public static final String[] matchLines = {"500,501,502,503", "504,505,506,507", "508,509,510,511", "512,513,514,515",
            "516,517,518,519", "520,521,522,523", "524,525,526,527", "528,529,530,531", "532,533,534,535",
            "536,537,538,539", "540,541,542,543", "544,545,546,547", "548,549,550,551", "552,553,554,555",
            "556,557,558,559", "560,561,562,563", "564,565,566,567"};
    /**
     * 16 colours as 0xRRGGBB ints; index 0 is black and index 1 white, the background and text
     * colours used throughout.
     */
    public static final int[] palette = {0, 16777215, 5592405, 6700618, 4084070, 5531173, 16711680, 799878, 4998445, 65280,
            3684395, 14514994, 11680800, 5723991, 12405000, 10244442};
    /**
     * Ring colours for drawBorder from the outside in; the last entry, palette[0], fills the
     * inside.
     */
    public static final int[] frameColors = {palette[7], palette[1], palette[8], palette[7],
            palette[0]};
    /**
     * One Vector per task holding its "value%text" step strings in file order.
     */
    private Vector[] m_TaskScripts;
    /**
     * Animation phase shared by all drawWave calls, kept between 0 and 39.
     */
    private static byte m_WaveStep;
    /**
     * Pause-menu row from 0 to 5; handleKey wraps it at both ends.
     */
    private int m_Selected;
    private boolean m_Open;
    /**
     * Counts up to 30 after a save; while below 30 the saving notice blinks and menu keys are
     * swallowed. Starting at 30 keeps the notice hidden until the first save.
     */
    private int m_BlinkCounter = 30;
    private boolean m_Visible = false;
    private boolean m_sVisible = false;
    /**
     * Row highlighted by paintShop; rows are 24 pixels apart.
     */
    private int m_SelectedRow;
    private boolean m_PanelVisible;
    /**
     * Shop row: 0 is the discount entry, and 1 to 3 choose item 0 to 2 of the current room.
     */
    private int m_ShopMenuNumber;
    private boolean m_ShopOpen;
    /**
     * Index into rooms of the open shop; openShop sets it only when opening.
     */
    private byte m_ShopState;
    /**
     * Stored in "rssave"; when true, shop prices shown and checked are a tenth of the stored
     * price.
     */
    public static boolean m_DiscountMode;
    /**
     * Text ids for shop rows 1 to 3; openShop picks one of the five sets below.
     */
    private String[] m_RoomHints;
    private static final String[] m_RoomHints0;
    private static final String[] m_RoomHints1;
    private static final String[] m_RoomHints2;
    private static final String[] m_RoomHints3;
    private static final String[] m_RoomHints4;
    /**
     * Comma-separated text ids shown when a purchase brings a user's favour to 100.
     */
    private String m_FavorDialog;
    private boolean m_IsDialogShown;
    private String m_Cpid;
    /**
     * Billing session object; it stays null if its constructor throws.
     */
    private SmsPayment m_DrawFunction;
    /**
     * True while a billing session owns painting and key input.
     */
    private boolean sky = false;
    public int billingId = 0;
    private boolean m_MovePoint = false;
    /**
     * -1 until a session ends, then 1 for status 2 or 0 for status 3.
     */
    public byte billingResult = -1;
    /**
     * Counts the frame skipped after a session is started.
     */
    private byte m_Start;
    private byte m_GameNumber;
    /**
     * Two scores set by setIntimacy and read by getScore at index 0 or 1.
     */
    private int[] m_Scores;
    /**
     * Animation for task step kinds 6 and 7; released once its last frame is reached.
     */
    private Effect m_Sprite;
    private int m_TaskIndex;
    /**
     * Kind of the current task step, taken from the number before '%'.
     */
    private int m_TaskValue;
    /**
     * Index of the next step to run in the current script.
     */
    private int m_TaskStep;
    /**
     * Text after '%': text ids, a resource name or a frame count, depending on the step kind.
     */
    private String m_TaskDialog;
    private boolean m_TaskRunning;
    /**
     * While true, the shop paints the full-screen notice and its keys set m_GameState2 instead.
     */
    private boolean m_ReleaseFlag = false;
    private WrappedTextView m_NoticeText;
    /**
     * Answer to the notice: 1 for -6, 2 for -7; updateShop acts on it and resets it to 0.
     */
    public byte m_GameState2 = 0;

    static {
        m_WaveStep = 0;
        // Text ids for the three shop rows, one set for each room kind from 2 to 6.
        m_RoomHints0 = new String[]{"80", "81", "82"};
        m_RoomHints1 = new String[]{"83", "84", "85"};
        m_RoomHints2 = new String[]{"86", "87", "88"};
        m_RoomHints3 = new String[]{"89", "90", "91"};
        m_RoomHints4 = new String[]{"92", "93", "94"};
    }

    /**
     * Loads every resource and table the screens use, so it has to finish before any paint or key
     * method runs. The loaders log and swallow their exceptions, so a missing or short resource
     * leaves rooms, users or m_TaskScripts null or only partly filled.
     */
    public GameScreen(MainCanvas displayUpdater) {
        this.m_DisplayUpdater = displayUpdater;
        shopState = 0;
        // Without the "bw_cpid" property the id falls back to "0000"; otherwise it is whatever
        // Decoder.decodeChecked leaves in Decoder.title.
        String cpid = Midlet.getProperty("bw_cpid");
        System.out.println("cpid = " + cpid);
        if (cpid != null) {
            Decoder.decodeChecked(cpid, 1);
            m_Cpid = Decoder.title;
        } else {
            m_Cpid = "0000";
        }
        // A failure while building the billing object is swallowed and leaves m_DrawFunction null.
        try {
            m_DrawFunction = new SmsPayment(m_Cpid, 20, 240, 320, Midlet.instance, Midlet.currentScreen, -6, -7, MainCanvas.smallFont, false);
        } catch (Exception e) {
        }
        // New Java boolean arrays already hold false; the two loops set that out explicitly.
        taskDone = new boolean[5];
        m_TaskIn = new boolean[7];
        for (int i = 0; i < taskDone.length; i++) {
            taskDone[i] = false;
        }
        for (int i = 0; i < m_TaskIn.length; i++) {
            m_TaskIn[i] = false;
        }
        m_RoomHints = new String[3];
        m_Scores = new int[2];
        m_BackImage = MainCanvas.loadImage("/back.png");
        pointImage = MainCanvas.loadImage("/point.png");
        moneyIconImage = MainCanvas.loadImage("/moneyIcon.png");
        m_DiscountImage = MainCanvas.loadImage("/discount.png");
        m_MenuBack0 = new SpriteSheet();
        m_MenuBack0.load("/menubac0.png", 8, 1, 0);
        menuBgRight = new SpriteSheet();
        menuBgRight.load("/menubac1.png", 8, 1, 0);
        new SpriteSheet().load("/menubac2.png", 8, 1, 0);
        systemMenuFrame = new SpriteSheet();
        systemMenuFrame.load("/sysmenu.png", 1, 9, 0);
        menuPointer = new SpriteSheet();
        menuPointer.load("/menuPoint.png", 4, 1, 0);
        m_UserNames = new SpriteSheet();
        m_UserNames.load("/username.png", 1, 17, 0);
        m_SystemFrame = new SpriteSheet();
        m_SystemFrame.load("/system.png", 1, 6, 0);
        m_NoteMenu = new SpriteSheet();
        m_NoteMenu.load("/notemenu.png", 1, 1, 0);
        replyHeadFrame = new SpriteSheet();
        replyHeadFrame.load("/replyhead.png", 19, 1, 0);
        numberImages = new DigitStrip[2];
        for (int i = 0; i < 2; ++i) {
            numberImages[i] = new DigitStrip(MainCanvas.loadImage("/number" + i + ".png"), 13);
        }
        m_CachedText = new WrappedTextView();
        m_NoticeText = new WrappedTextView();

        // Rooms, users and tasks load before the Wallet is created, and loadRecordSettings runs
        // last so the stored discount and start flags replace the defaults set just above.
        this.loadRooms();
        this.loadUsers();
        this.loadTasks();
        playerData = new Wallet();
        m_SoundMenu = false;
        m_ConfirmPending = false;
        menuState = 0;
        m_Time = 0;
        m_DiscountMode = false;
        startFlag = 0;
        this.loadRecordSettings();
        Messages.page = 0;
        Messages.pageEnd = false;
    }

    /**
     * Sets every user's favour to 0 through setMaxValue and resets the wallet.
     */
    public final void reset() {
        for (int i = 0; i < users.length; i++) {
            users[i].setMaxValue(0);
        }
        playerData.reset();
    }

    /**
     * Reads "/room.bin": a short room count, then for each room five shorts, eleven UTF strings,
     * three shorts, a money short, three level shorts, three price shorts and three UTF tags, in
     * that order.
     */
    private void loadRooms() {
        try {
            InputStream in = getClass().getResourceAsStream("/room.bin");
            DataInputStream stream = new DataInputStream(in);
            byte[] levels = new byte[3];
            int[] prices = new int[3];
            String[] names = new String[4];
            String[] descriptions = new String[4];
            String[] tags = new String[3];
            // The count is narrowed to a byte, so a stored value of 128 or more turns negative and
            // the allocation throws, which the catch below only logs.
            rooms = new Article[(byte) stream.readShort()];
            for (int i = 0; i < rooms.length; i++) {
                byte kind = (byte) stream.readShort();
                byte type = (byte) stream.readShort();
                byte x = (byte) stream.readShort();
                byte y = (byte) stream.readShort();
                byte level = (byte) stream.readShort();
                names[0] = stream.readUTF();
                names[1] = stream.readUTF();
                names[2] = stream.readUTF();
                names[3] = stream.readUTF();
                descriptions[0] = stream.readUTF();
                descriptions[1] = stream.readUTF();
                descriptions[2] = stream.readUTF();
                descriptions[3] = stream.readUTF();
                String title = stream.readUTF();
                String intro = stream.readUTF();
                String outro = stream.readUTF();
                byte flag = (byte) stream.readShort();
                short favor = stream.readShort();
                byte count = (byte) stream.readShort();
                // Money and prices are stored in hundreds: a stored 50 becomes 5000.
                int money = stream.readShort() * 100;
                levels[0] = (byte) stream.readShort();
                levels[1] = (byte) stream.readShort();
                levels[2] = (byte) stream.readShort();
                prices[0] = stream.readShort() * 100;
                prices[1] = stream.readShort() * 100;
                prices[2] = stream.readShort() * 100;
                tags[0] = stream.readUTF();
                tags[1] = stream.readUTF();
                tags[2] = stream.readUTF();
                // The same names, descriptions, levels, prices and tags arrays are refilled for
                // each room and passed again to setArticle.
                rooms[i] = new Article();
                rooms[i].setArticle(kind, type, x, y, level, names, descriptions, title, intro, outro, flag, favor, count, money,
                        levels, prices, tags);
            }
            stream.close();
        } catch (Exception e) {
            System.out.println("0");
            System.out.println("XXX e = " + e.toString());
        }
    }

    /**
     * Reads "/user.bin": a short count, then for each user a discarded short, favour, two money
     * shorts scaled by 100, a type short and six UTF strings. maxValue and step both start at the
     * stored favour, and stepIndex at 0.
     */
    private void loadUsers() {
        try {
            InputStream in = getClass().getResourceAsStream("/user.bin");
            DataInputStream stream = new DataInputStream(in);
            byte count = (byte) stream.readShort();
            users = new ValueParser[count];
            for (int i = 0; i < count; i++) {
                // The first short of each record is read only to keep the stream aligned.
                stream.readShort();
                short favor = stream.readShort();
                int moneyLow = stream.readShort() * 100;
                int moneyHigh = stream.readShort() * 100;
                byte type = (byte) stream.readShort();
                String name = stream.readUTF();
                String title = stream.readUTF();
                String intro = stream.readUTF();
                String greeting = stream.readUTF();
                String reply = stream.readUTF();
                String farewell = stream.readUTF();
                users[i] = new ValueParser();
                ValueParser user = users[i];
                user.stepIndex = 0;
                user.maxValue = favor;
                user.step = favor;
                user.moneyLow = moneyLow;
                user.moneyHigh = moneyHigh;
                user.type = type;
                user.name = name;
                user.title = title;
                user.intro = intro;
                user.greeting = greeting;
                user.reply = reply;
                user.farewell = farewell;
            }
            stream.close();
        } catch (Exception e) {
            System.out.println("2");
            System.out.println("XXX e = " + e.toString());
        }
    }

    /**
     * Reads "/task.bin": a short task count, then a short step count and that many triples of task
     * index, value and text. Each step is appended to its task's Vector, so within one task the
     * file order is the script order. A task index at or past the count throws and ends loading.
     */
    private void loadTasks() {
        try {
            InputStream in = getClass().getResourceAsStream("/task.bin");
            DataInputStream stream = new DataInputStream(in);
            short taskCount = stream.readShort();
            m_TaskScripts = new Vector[taskCount];
            for (int i = 0; i < taskCount; i++) {
                m_TaskScripts[i] = new Vector();
            }
            short stepCount = stream.readShort();
            for (int i = 0; i < stepCount; i++) {
                short task = stream.readShort();
                short value = stream.readShort();
                String text = stream.readUTF();
                // each step is stored as "value%text"
                m_TaskScripts[task].addElement(value + "%" + text);
            }
            stream.close();
        } catch (Exception e) {
            System.out.println("1");
            System.out.println("XXX e = " + e.toString());
        }
    }

    /**
     * Rewrites the "setting" store with a two-byte record of mode and volume, or [1, 5] when mode
     * is -1, then applies it: a first byte of 1 unmutes and sets m_Volume to the second byte, any
     * other value mutes and sets m_Volume to 0. The apply step is in finally, so it runs even when
     * the write fails.
     */
    public final void saveSetting(boolean save, MainCanvas canvas, int mode) {
        byte[] data = {0, 0, 0};
        if (mode == -1) {
            data[0] = 1;
            data[1] = 5;
        } else {
            data[0] = (byte) mode;
            data[1] = (byte) m_Volume;
        }
        try {
            // Opening with create set to true makes sure the store exists before it is deleted; it
            // is closed first because an open store can't be deleted. After it is recreated, its
            // single record gets id 1.
            RecordStore store = RecordStore.openRecordStore("setting", true);
            store.getNextRecordID();
            store.closeRecordStore();
            RecordStore.deleteRecordStore("setting");
            RecordStore store1 = RecordStore.openRecordStore("setting", true);
            // Only the first two of the three bytes are stored.
            store1.addRecord(data, 0, 2);
            store1.closeRecordStore();
        } catch (Exception e) {
        } finally {
            if (data[0] == 1) {
                canvas.soundPlayer.setMuted(false);
                m_Volume = data[1];
            } else {
                canvas.soundPlayer.setMuted(true);
                m_Volume = 0;
                data[1] = 0;
            }
        }
    }

    /**
     * Draws a 41 by 25 box whose left edge comes from x and whose top is at row 295: a colors[0]
     * outline, a colors[2] inner outline and a colors[1] fill.
     */
    public static void drawFrame(Graphics g, int x, int y, int w, int h, int[] colors) {
        try {
            g.setColor(colors[0]);
            g.drawRect(x - 1, 295, 41, 25);
            g.setColor(colors[2]);
            g.drawRect(x, 296, 39, 23);
            g.setColor(colors[1]);
            g.fillRect(x + 1, 297, 38, 22);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Draws one nested rectangle per colour, each 1 pixel further in; the last colour fills what
     * is left inside. On every ring but the outermost and the fill, each side is redrawn in the
     * XOR of its colour and the next one, stopping 10 - 2i pixels short of each corner. Example
     * with five colours and w of 240: ring 1 has cornerX 8, so its top highlight runs from x+10 to
     * x+230.
     */
    public static void drawBorder(Graphics g, int x, int y, int w, int h, int[] colors) {
        int cornerX = 0;
        int cornerY = 0;

        for (int i = 0; i < colors.length; ++i) {
            cornerX = 10 - (i << 1);
            cornerY = 10 - (i << 1);
            if (i == colors.length - 1) {
                g.setColor(colors[i]);
                g.fillRect(x + i, y + i, w - (i << 1), h - (i << 1));
            } else {
                g.setColor(colors[i]);
                g.drawRect(x + i, y + i, w - 1 - (i << 1), h - 1 - (i << 1));
                if (i != 0) {
                    g.setColor(colors[i] ^ colors[i + 1]);
                    g.drawLine(x + i + cornerX + 1, y + i, x + i + (w - 1 - (i << 1)) - cornerX, y + i);
                    g.drawLine(x + i + cornerX + 1, y + i + h - 1 - (i << 1), x + i + (w - 1 - (i << 1)) - cornerX, y + i + h - 1 - (i << 1));
                    g.drawLine(x + i, y + i + cornerY + 1, x + i, y + i + (h - 1 - (i << 1)) - cornerY);
                    g.drawLine(x + i + w - 1 - (i << 1), y + i + cornerY + 1, x + i + w - 1 - (i << 1), y + i + (h - 1 - (i << 1)) - cornerY);
                }
            }
        }

    }

    /**
     * Draws one ring per colour around a fixed full-width box that starts at row 168. On each ring
     * it lights segments chosen by m_WaveStep / 10: phase 0 the middles of top and bottom, 1 the
     * top-left and bottom-right corners, 2 the middles of the sides, 3 the bottom-left and
     * top-right corners. One side takes the XOR of the ring colour and the next colour, wrapping
     * to the first; the other takes their AND.
     */
    public static void drawWave(Graphics g, int x, int y, int w, int h, int[] colors) {
        int lineX = 0;
        int lineY = 0;

        for (int i = 0; i < colors.length; ++i) {
            lineX = 59 - (i << 1);
            lineY = 24 - (i << 1);
            g.setColor(colors[i]);
            g.drawRect(i, i + 168, 240 - (i << 1) - 1, 100 - (i << 1));
            switch (m_WaveStep / 10) {
                case 0:
                    g.setColor(colors[i] ^ colors[(i + 1) % colors.length]);
                    g.drawLine(i + lineX, i + 168, i + (240 - (i << 1) - 1) - lineX, i + 168);
                    g.setColor(colors[i] & colors[(i + 1) % colors.length]);
                    g.drawLine(i + lineX, i + 168 + (100 - (i << 1)), i + (240 - (i << 1) - 1) - lineX, i + 168 + (100 - (i << 1)));
                    break;
                case 1:
                    g.setColor(colors[i] ^ colors[(i + 1) % colors.length]);
                    g.drawLine(i, i + 168, i + lineX, i + 168);
                    g.drawLine(i, i + 168, i, i + 168 + lineY);
                    g.setColor(colors[i] & colors[(i + 1) % colors.length]);
                    g.drawLine(i + (240 - (i << 1) - 1) - lineX, i + 168 + (100 - (i << 1)), i + (240 - (i << 1) - 1), i + 168 + (100 - (i << 1)));
                    g.drawLine(i + (240 - (i << 1) - 1), i + 168 + (100 - (i << 1)), i + (240 - (i << 1) - 1), i + 168 + (100 - (i << 1)) - lineY);
                    break;
                case 2:
                    g.setColor(colors[i] ^ colors[(i + 1) % colors.length]);
                    g.drawLine(i, i + 168 + lineY, i, i + 168 + (100 - (i << 1)) - lineY);
                    g.setColor(colors[i] & colors[(i + 1) % colors.length]);
                    g.drawLine(i + (240 - (i << 1) - 1), i + 168 + lineY, i + (240 - (i << 1) - 1), i + 168 + (100 - (i << 1)) - lineY);
                    break;
                case 3:
                    g.setColor(colors[i] ^ colors[(i + 1) % colors.length]);
                    g.drawLine(i, i + 168 + (100 - (i << 1)) - lineY, i, i + 168 + (100 - (i << 1)));
                    g.drawLine(i, i + 168 + (100 - (i << 1)), i + lineX, i + 168 + (100 - (i << 1)));
                    g.setColor(colors[i] & colors[(i + 1) % colors.length]);
                    g.drawLine(i + (240 - (i << 1) - 1), i + 168 + lineY, i + (240 - (i << 1) - 1), i + 168);
                    g.drawLine(i + (240 - (i << 1) - 1) - lineX, i + 168, i + (240 - (i << 1) - 1), i + 168);
            }

            // The phase moves once per ring, so five colours move it by 5 per call and
            // neighbouring rings can differ: from 8, rings 0 and 1 get phase 0, rings 2 to 4 get
            // phase 1, and it ends at 13.
            m_WaveStep = (byte) ((m_WaveStep + 1) % 40);
        }

    }

    /**
     * Paints the volume panel on top of the menu: a 128 by 52 panel at (56, 134) with the tiled
     * background, a bar from x 82 to 157 and a 4-pixel marker near 82 + m_Volume * 76 / 9. Volume
     * 0 puts the marker at 82, 4 at 115 and 9 at 158.
     */
    public static void drawSoundMenu(Graphics g) {
        // Resets the clip to the whole screen so a clip left by earlier drawing doesn't cut off
        // the panel.
        g.setClip(0, 0, 240, 320);
        drawPanel(g, m_MenuBack0, 56, 134, 128, 52, 2, -2);

        g.setColor(palette[1]);
        g.drawString("声音设置", 120, 139, 17);
        g.drawString("小", 61, 159, 20);
        g.drawString("大", 179, 159, 24);
        g.setColor(palette[3]);
        g.fillRect(82, 167, 76, 2);
        g.setColor(palette[1]);
        g.fillRect(82 + m_Volume * 76 / 9 - 2, 166, 4, 4);
        // Bottom soft-key strip, with frames 7 and 8 of systemMenuFrame at its left and right
        // ends.
        drawBorder(g, 0, 320 - (systemMenuFrame.getFrameHeight(0) + 4), 240, systemMenuFrame.getFrameHeight(0) + 8, frameColors);
        systemMenuFrame.drawFrame(g, 7, 4, 320 - systemMenuFrame.getFrameHeight(0));
        systemMenuFrame.drawFrame(g, 8, 240 - systemMenuFrame.getFrameWidth(0) - 4, 320 - systemMenuFrame.getFrameHeight(0));
    }

    /**
     * Resets the player. Only when it isn't muted, sets the volume to volume * 10 and, for a
     * positive volume, plays the track: once for a positive track number, with count -1 otherwise.
     * When muted or at volume 0, play is not called.
     */
    public final void adjustVolume(int volume, int track) {
        m_DisplayUpdater.soundPlayer.reset();
        if (!m_DisplayUpdater.soundPlayer.isMuted()) {
            m_DisplayUpdater.soundPlayer.setVolume(volume * 10);
            if (volume > 0) {
                if (track > 0) {
                    m_DisplayUpdater.soundPlayer.play(track, 1);
                    return;
                }
                m_DisplayUpdater.soundPlayer.play(track, -1);
            }
        }
    }

    /**
     * Handles keys for the volume panel. Returns true only for -7 (cancel) and -6 or 8 (confirm),
     * which makes handleKey close the panel; 2 and 5 change the volume by one within 0 to 9 and
     * keep it open. Exceptions are swallowed and give false.
     */
    public final boolean handleSoundKey(int action, int track) {
        try {
            System.out.println("m_SoundMenu = " + m_SoundMenu);
            if (m_SoundMenu) {
                switch (action) {
                    case -7:
                        // Cancel brings back the volume from backupVolume or the last confirm. A
                        // value of 0 mutes and closes the player; a positive value unmutes and
                        // restarts the track if the player was muted.
                        m_Volume = m_SaveVolume;
                        System.out.println("m_nVolume = " + m_Volume + "    m_nSaveVolume = " + m_SaveVolume);
                        m_DisplayUpdater.soundPlayer.setVolume(m_SaveVolume * 10);
                        if (m_Volume <= 0) {
                            m_DisplayUpdater.soundPlayer.setMuted(true);
                            m_DisplayUpdater.soundPlayer.close();
                            return true;
                        }
                        if (m_DisplayUpdater.soundPlayer.isMuted()) {
                            m_DisplayUpdater.soundPlayer.setMuted(false);
                            m_DisplayUpdater.soundPlayer.play(track, -1);
                        }
                        return true;
                    case -6:
                    case 8:
                        // Confirm stores the choice through saveSetting, mode 0 for volume 0 and
                        // mode 1 otherwise, and makes it the new value to cancel back to.
                        if (m_Volume == 0) {
                            saveSetting(true, m_DisplayUpdater, 0);
                        } else {
                            saveSetting(true, m_DisplayUpdater, 1);
                        }
                        m_SaveVolume = m_Volume;
                        return true;
                    case 2:
                        if (m_Volume > 0) {
                            m_Volume--;
                            m_DisplayUpdater.soundPlayer.setVolume(m_Volume * 10);
                        }
                        // Reaching 0 mutes, closes the player and stores mode 0 at once, so the
                        // stored record says muted even if the panel is then cancelled.
                        if (m_Volume <= 0 && !m_DisplayUpdater.soundPlayer.isMuted()) {
                            m_DisplayUpdater.soundPlayer.setMuted(true);
                            m_DisplayUpdater.soundPlayer.close();
                            saveSetting(true, m_DisplayUpdater, 0);
                        }
                        break;
                    case 5:
                        if (m_Volume < 9) {
                            m_Volume++;
                            m_DisplayUpdater.soundPlayer.setVolume(m_Volume * 10);
                        }
                        // Every press of 5, even at 9, unmutes a muted player and restarts the
                        // track.
                        if (m_DisplayUpdater.soundPlayer.isMuted()) {
                            m_DisplayUpdater.soundPlayer.setMuted(false);
                            m_DisplayUpdater.soundPlayer.play(track, -1);
                        }
                        break;
                    default:
                        break;
                }
            }
            System.out.println("action = " + action);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Call before opening the volume panel so that -7 restores the volume that was set beforehand.
     */
    public final void backupVolume() {
        m_SaveVolume = m_Volume;
    }

    /**
     * Draws nothing else when billing has painted. Otherwise the box is frame width plus 44 wide
     * and eight frame heights plus 38 tall, centred on the screen, with the six menu frames
     * stacked frameHeight + 6 apart. With 20-pixel frames it is 198 tall at y 61.
     */
    public final void paintMenu(Graphics g) {
        if (m_DisplayUpdater.gameBoard.paintBilling(g)) {
            return;
        }

        int w = m_SystemFrame.getFrameWidth(0) + 36 + 8;
        int h = (m_SystemFrame.getFrameHeight(0) << 3) + 30 + 8;
        int x = (240 - w) / 2;
        int y = (320 - h) / 2;
        drawBorder(g, x, y, w, h, frameColors);
        // The pointer moves 0 to 2 pixels left at random each paint, so it shakes beside row
        // m_Selected.
        menuPointer.drawFrame(g, 3, x + 9 - Math.abs(MainCanvas.random.nextInt()) % 3, y + m_SystemFrame.getFrameHeight(0) + 4 + (m_SystemFrame.getFrameHeight(0) + 6) * m_Selected);

        g.setColor(palette[1]);

        for (int i = 0; i < 6; ++i) {
            m_SystemFrame.drawFrame(g, i, x + 27 + 4, y + m_SystemFrame.getFrameHeight(0) + 4 + (m_SystemFrame.getFrameHeight(0) + 6) * i);
        }
        if (m_SoundMenu) {
            drawSoundMenu(g);
        }
        // Each paint moves the counter on by one; the saving text shows when counter % 10 is below
        // 5, so it blinks in 5-frame steps until the counter reaches 30.
        if (m_BlinkCounter < 30) {
            ++m_BlinkCounter;
            drawBorder(g, 57, 142, 126, 36, frameColors);
            if (m_BlinkCounter % 10 < 5) {
                g.setColor(palette[1]);
                g.drawString("保存中……", (240 - MainCanvas.smallFont.stringWidth("保存中……")) / 2, 151, 20);
            }
        }
    }

    /**
     * Only moves a billing session on; the menu has no per-frame state of its own.
     */
    public final void updateMenu() {
        if (m_DisplayUpdater.gameBoard.updateBilling()) {
            return;
        }
    }

    /**
     * Billing gets every key first. With the menu closed, the key is left to other handlers. While
     * the save notice blinks all keys are swallowed, and while the volume panel is open keys go to
     * handleSoundKey, which closes the panel when it answers true. Up (1, 2) and down (5, 6) wrap
     * over rows 0 to 5, -7 closes the menu, and -6 or 8 selects the current row.
     */
    public final boolean handleKey(int key) {
        int action = m_DisplayUpdater.getGameAction(key);
        if (this.handleBillingKey(action)) {
            return true;
        }
        if (this.m_Open) {
            if (m_BlinkCounter < 30) {
                return true;
            } else {
                if (m_SoundMenu) {
                    if (m_DisplayUpdater.gameBoard.handleSoundKey(action, cursorIndex)) {
                        m_SoundMenu = false;
                    }

                    return true;
                } else {
                    switch (action) {
                        case -7:
                            this.setMenuOpen(false);
                            return true;
                        case 1:
                        case 2:
                            if (m_Selected > 0) {
                                --m_Selected;
                            } else {
                                m_Selected = 5;
                            }

                            return true;
                        case 5:
                        case 6:
                            if (m_Selected < 5) {
                                ++m_Selected;
                            } else {
                                m_Selected = 0;
                            }

                            return true;
                        case -6:
                        case 8:
                            switch (m_Selected) {
                                case 0:
                                    this.setMenuOpen(false);
                                    return true;
                                case 1:
                                    // Row 1 shows text 30 instead of starting billing 3 once the
                                    // balance plus users[0].step * 10000 would reach 100,000,000;
                                    // a balance of 99,990,000 with step 1 reaches it exactly.
                                    if (playerData.amount + users[0].step * 10000 >= 100000000) {
                                        Messages.showDialog(parseIntList("30"), 120, 160, 200, 150, null);
                                        Messages.setOpen(true);
                                        this.setMenuOpen(false);
                                        return true;
                                    }

                                    this.startBilling(3);
                                    this.setMenuOpen(false);
                                    return true;
                                case 2:  //保存
                                    this.saveGame();
                                    // Setting the counter to 0 shows the saving notice for the
                                    // next 30 paints.
                                    this.m_BlinkCounter = 0;
                                    return true;
                                case 3:  //声音
                                    m_SoundMenu = true;
                                    return true;
                                case 4:
                                    this.m_DisplayUpdater.showPopup(true);
                                    return true;
                                case 5:
                                    this.setMenuOpen(false);
                                    // Row 5 closes the menu before passing dataStore to showScene.
                                    this.m_DisplayUpdater.showScene(this.m_DisplayUpdater.dataStore);
                                    return true;
                                default:
                                    return true;
                            }
                        default:
                            return true;
                    }
                }
            }
        } else {
            return false;
        }
    }

    public final boolean isMenuActive() {
        return this.m_Open;
    }

    /**
     * Opening always moves the cursor back to row 0; closing keeps m_Selected.
     */
    public final void setMenuOpen(boolean open) {
        this.m_Open = open;
        if (this.m_Open) {
            m_Selected = 0;
        }

    }

    public final boolean isBuyRequested() {
        return false;
    }

    public final void setSoundFlag(boolean flag) {
        m_Visible = false;
    }

    public final void setSoundFlag2(boolean flag) {
        m_sVisible = false;
    }

    public final void clearPending() {
    }

    /**
     * Draws two bordered areas and the cached text, highlights row m_SelectedRow, and draws frame
     * 0 of m_NoteMenu at x 54 once for each frame in the sheet, 24 pixels apart from y 142.
     */
    public final void paintShop(Graphics g) {
        drawBorder(g, 0, 320 - systemMenuFrame.getFrameHeight(0) - 80, 240, 80, frameColors);
        drawBorder(g, 0, 120, 240, 84, frameColors);
        m_CachedText.paint(g);
        g.setColor(palette[2]);
        g.fillRect(18, 142 + 24 * m_SelectedRow, 204, m_NoteMenu.getFrameHeight(0));
        for (int i = 0; i < m_NoteMenu.getFrameCount(); ++i) {
            m_NoteMenu.drawFrame(g, 0, 54, 142 + i * 24);
        }
    }

    /**
     * Maps the key but never uses it, so the release always goes to other handlers.
     */
    public final boolean handleKeyRelease(int key) {
        m_DisplayUpdater.getGameAction(key);
        return false;
    }

    public final boolean isNoticeShown() {
        return false;
    }

    public final void setPanelVisible(boolean visible) {
        m_PanelVisible = false;
    }

    /**
     * While the notice is up it replaces the shop. When the player's slot for this room's kind is
     * already non-zero, only the text and soft keys are drawn; otherwise the discount banner and
     * three priced items are listed. With 20-pixel frames and a 30-pixel banner, textY is 26, gap
     * is 26 and the item rows sit at y 82, 126 and 170.
     */
    public final void paintShopItems(Graphics g, int type) {
        if (m_ReleaseFlag) {
            paintNotice(g);
            return;
        }
        byte margin = 18;
        int textY = (240 - systemMenuFrame.getFrameHeight(0) + 4 - (m_DiscountImage.getHeight() << 2)) / 4;
        drawBorder(g, 0, 320 - systemMenuFrame.getFrameHeight(0) - 80, 240, 80, frameColors);
        drawBorder(g, 0, 0, 240, 240 - systemMenuFrame.getFrameHeight(0) + 4, frameColors);

        // Slot index is the room kind minus 2, so kind 2 uses slot 0.
        if (playerData.getSlot((byte) (rooms[m_ShopState].kind - 2)) != 0) {
            drawBorder(g, 0, 320 - (systemMenuFrame.getFrameHeight(0) + 4), 240, systemMenuFrame.getFrameHeight(0) + 8, frameColors);
            systemMenuFrame.drawFrame(g, 7, 5, 320 - systemMenuFrame.getFrameHeight(0));
            systemMenuFrame.drawFrame(g, 3, 240 - (systemMenuFrame.getFrameWidth(0) + 5), 320 - systemMenuFrame.getFrameHeight(0));
            m_CachedText.paint(g);
        } else {
            int gap = (240 - systemMenuFrame.getFrameHeight(0) - 4 - 54 - m_DiscountImage.getHeight() - textY) / 4;

            g.setColor(palette[2]);
            // The highlight is gap + 18 tall and lifted by gap / 2 around the selected row's text;
            // row 0 highlights the banner itself.
            if (m_ShopMenuNumber != 0) {
                g.fillRect(margin, textY + m_DiscountImage.getHeight() + gap + (gap + 18) * (m_ShopMenuNumber - 1) - (gap / 2), 240 - (margin << 1), gap + 18);
                menuPointer.drawFrame(g, 3, margin, textY + m_DiscountImage.getHeight() + (gap + 18) * (m_ShopMenuNumber - 1) + gap + 9 - menuPointer.getFrameHeight(0) / 2);
            } else {
                g.fillRect(margin, textY, 240 - (margin << 1), m_DiscountImage.getHeight());
                menuPointer.drawFrame(g, 3, margin, textY + (m_DiscountImage.getHeight() - menuPointer.getFrameHeight(0)) / 2);
            }
            g.drawImage(m_DiscountImage, (240 - m_DiscountImage.getWidth()) / 2, textY, 20);
            g.setColor(palette[1]);
            System.out.println("type = " + type);
            for (int i = 0; i < 3; i++) {
                // type chooses a group of three labels: type 1 gives labels 3 to 5.
                g.drawString(labels[i + 3 * type], 54, textY + m_DiscountImage.getHeight() + gap + (gap + 18) * i, 20);
                // In discount mode the shown price is a tenth of the stored one, matching the
                // check in updateShop. The x position is 240 minus 54 minus the width of 1000,
                // 2000 or 3000 for rows 0 to 2.
                if (m_DiscountMode)
                	g.drawString(String.valueOf(this.m_DisplayUpdater.gameBoard.rooms[m_ShopState].getArticleMoney(i) / 10), 240 - MainCanvas.smallFont.stringWidth(String.valueOf((i + 1) * 1000)) - 54, textY + m_DiscountImage.getHeight() + gap + (gap + 18) * i, 20);
                else
                	g.drawString(String.valueOf(this.m_DisplayUpdater.gameBoard.rooms[m_ShopState].getArticleMoney(i)), 240 - MainCanvas.smallFont.stringWidth(String.valueOf((i + 1) * 1000)) - 54, textY + m_DiscountImage.getHeight() + gap + (gap + 18) * i, 20);
            }

            drawBorder(g, 0, 320 - (systemMenuFrame.getFrameHeight(0) + 4), 240, systemMenuFrame.getFrameHeight(0) + 8, frameColors);
            systemMenuFrame.drawFrame(g, 7, 4, 320 - systemMenuFrame.getFrameHeight(0));
            systemMenuFrame.drawFrame(g, 8, 240 - systemMenuFrame.getFrameWidth(0) - 4, 320 - systemMenuFrame.getFrameHeight(0));
            m_CachedText.paint(g);
            Messages.paintInfo(g, this);
            Messages.paintFrame(g, systemMenuFrame, (byte) 7, (byte) 8);
        }
        systemMenuFrame.getFrameHeight(0);
        m_DiscountImage.getHeight();
    }

    /**
     * Per-frame shop logic that runs only while the shop is open. A notice answer is handled
     * first: 1 starts billing 4 and then falls into case 2, which clears the notice, so both
     * happen; 2 only clears it; the gameBoard's m_GameState2 is then reset. Otherwise, once
     * Messages reports closed with a confirm pending, row 0 starts billing 4 and rows 1 to 3 buy
     * item 0 to 2.
     */
    public final void updateShop() {
        if (m_ShopOpen) {
            if (m_ReleaseFlag) {
                switch (m_GameState2) {
                    case 1:
                        this.startBilling(4);
                    case 2:
                        m_ReleaseFlag = false;
                        break;
                    default:
                }

                this.m_DisplayUpdater.gameBoard.m_GameState2 = 0;
            } else if (Messages.isClosed() && m_ConfirmPending) {
                switch (m_ShopMenuNumber) {
                    case 0:
                        startBilling(4);
                        break;
                    case 1:
                        System.out.println("m_RoomData[m_ShopState].getArticleMoney(0) = " + rooms[m_ShopState].getArticleMoney(0));
                        // Example: a stored price of 5000 is checked as 500 in discount mode, so a
                        // balance of 600 is enough.
                        int price1 = rooms[m_ShopState].getArticleMoney(0);
                    	if (m_DiscountMode)
                    		price1 = price1 / 10;
                        // The balance check uses the discounted price; addAmount below is passed the
                        // full price and takes a tenth of it itself in discount mode.
                        if (playerData.amount >= price1) {
                            playerData.addAmount(-rooms[m_ShopState].getArticleMoney(0));
                            // The item's level is added to the favour of the user matching the
                            // room's kind: 90 plus a level of 15 gives 105, which passes the check
                            // below.
                            byte favor1 = (byte) m_DisplayUpdater.gameBoard.users[m_DisplayUpdater.gameBoard.rooms[m_ShopState].kind].maxValue;
                            users[rooms[m_ShopState].kind].setMaxValue(favor1 + rooms[m_ShopState].levels[0]);
                            // The shop is closed before the threshold check, so any dialog or task
                            // that follows appears over the room screen.
                            openShop(false, (byte) 0, m_FavorDialog);
                            // Reaching 100 while the matching slot is still 0 marks the dialog as
                            // shown and opens it on the room screen: task 28 for room 0, otherwise
                            // the texts in m_FavorDialog.
                            if (users[rooms[m_ShopState].kind].maxValue >= 100 && playerData.getSlot((byte) (rooms[m_ShopState].kind - 2)) == 0) {
                                m_IsDialogShown = true;
                                m_DisplayUpdater.roomScreen.dialogOpen = true;
                                if (m_ShopState == 0) {
                                    m_DisplayUpdater.gameBoard.startTask(28);
                                } else {
                                    Messages.showDialog(parseIntList(m_FavorDialog), 120, 160, 200, 150, null);
                                    Messages.setOpen(true);
                                }
                            }
                        } else {
                            // Too little money starts billing 3, closes the shop and returns the
                            // room screen to its choice list.
                            this.startBilling(3);
                            this.m_ShopOpen = false;
                            this.m_DisplayUpdater.roomScreen.startChoice(true);
                            return;
                        }
                        break;
                    case 2:
                        System.out.println("m_RoomData[m_ShopState].getArticleMoney(1) = " + rooms[m_ShopState].getArticleMoney(1));
                        int price2 = rooms[m_ShopState].getArticleMoney(1);
                    	if (m_DiscountMode)
                    		price2 = price2 / 10;
                        if (playerData.amount >= price2) {
                            playerData.addAmount(-rooms[m_ShopState].getArticleMoney(1));
                            byte favor2 = (byte) m_DisplayUpdater.gameBoard.users[m_DisplayUpdater.gameBoard.rooms[m_ShopState].kind].maxValue;
                            users[m_DisplayUpdater.gameBoard.rooms[m_ShopState].kind].setMaxValue(favor2 + rooms[m_ShopState].levels[1]);
                            openShop(false, (byte) 0, m_FavorDialog);
                            if (users[rooms[m_ShopState].kind].maxValue >= 100 && playerData.getSlot((byte) (rooms[m_ShopState].kind - 2)) == 0) {
                                m_IsDialogShown = true;
                                m_DisplayUpdater.roomScreen.dialogOpen = true;
                                if (m_ShopState == 0) {
                                    m_DisplayUpdater.gameBoard.startTask(28);
                                } else {
                                    Messages.showDialog(parseIntList(m_FavorDialog), 120, 160, 200, 150, null);
                                    Messages.setOpen(true);
                                }
                            }
                        } else {
                            this.startBilling(3);
                            this.m_ShopOpen = false;
                            this.m_DisplayUpdater.roomScreen.startChoice(true);
                            return;
                        }
                        break;
                    case 3:
                        int price3 = rooms[m_ShopState].getArticleMoney(2);
                    	if (m_DiscountMode)
                    		price3 = price3 / 10;
                        if (playerData.amount >= price3) {
                            playerData.addAmount(-rooms[m_ShopState].getArticleMoney(2));
                            byte favor3 = (byte) users[rooms[m_ShopState].kind].maxValue;
                            users[rooms[m_ShopState].kind].setMaxValue(favor3 + rooms[m_ShopState].levels[2]);
                            openShop(false, (byte) 0, m_FavorDialog);
                            System.out.println("m_User[" + rooms[m_ShopState].kind + "].getFavor() = " + users[rooms[m_ShopState].kind].maxValue);
                            System.out.println("m_PlayerData.getIntimacy(" + (rooms[m_ShopState].kind - 2) + ") = " + (rooms[m_ShopState].kind - 2));
                            if (users[rooms[m_ShopState].kind].maxValue >= 100 && playerData.getSlot((byte) (rooms[m_ShopState].kind - 2)) == 0) {
                                m_IsDialogShown = true;
                                m_DisplayUpdater.roomScreen.dialogOpen = true;
                                if (m_ShopState == 0) {
                                    m_DisplayUpdater.gameBoard.startTask(28);
                                } else {
                                    Messages.showDialog(parseIntList(m_FavorDialog), 120, 160, 200, 150, null);
                                    Messages.setOpen(true);
                                }
                            }
                        } else {
                            this.startBilling(3);
                            this.m_ShopOpen = false;
                            this.m_DisplayUpdater.roomScreen.startChoice(true);
                            return;
                        }
                        System.out.println("m_ShopMenuNumber = " + m_ShopMenuNumber);
                        break;
                    default:
                        break;
                }

                // Clearing the flag after a purchase stops the same choice from being acted on
                // again next frame.
                this.m_ConfirmPending = false;
            }

        }
    }

    /**
     * Returns false while the shop is closed; otherwise every key is used. Three modes are checked
     * in order: a locked message on row 0 (the discount prompt), the notice, and normal
     * navigation.
     */
    public final boolean handleShopKey(int key) {
        int action = m_DisplayUpdater.getGameAction(key);
        if (m_ShopOpen) {
            // At the row-0 prompt, -7 drops the pending confirm and closes it; -6 or 8 closes it
            // but leaves m_ConfirmPending as the prompt set it, so updateShop then starts billing
            // 4.
            if (Messages.isLocked() && m_ShopMenuNumber == 0) {
                if (action == -7) {
                    this.m_ConfirmPending = false;
                    Messages.setOpen(false);
                    Messages.close();
                }
                if (action == -6 || action == 8) {
                    Messages.setOpen(false);
                    Messages.close();
                }
                return true;
            } else if (m_ReleaseFlag) {
                // Notice answers are only recorded here; updateShop acts on them on its next call.
                switch (action) {
                    case -7:
                        m_GameState2 = 2;
                        break;
                    case -6:
                        m_GameState2 = 1;
                        break;
                    default:
                        break;
                }

                return true;
            } else {
                switch (action) {
                    case -7:
                        // -7 closes the shop when no message is locked and runs the same favour
                        // check as a purchase; with a locked message it only dismisses that
                        // message.
                        if (!Messages.isLocked()) {
                            this.openShop(false, (byte) 0, m_FavorDialog);
                            System.out.println("m_User[" + rooms[m_ShopState].kind + "].getFavor() = " + users[rooms[m_ShopState].kind].maxValue);
                            System.out.println("m_PlayerData.getIntimacy(" + m_ShopState + ") = " + playerData.getSlot(m_ShopState));
                            Messages.setOpen(false);
                            if (users[rooms[m_ShopState].kind].maxValue >= 100 && playerData.getSlot((byte) (rooms[m_ShopState].kind - 2)) == 0) {
                                m_IsDialogShown = true;
                                m_DisplayUpdater.roomScreen.dialogOpen = true;
                                if (m_ShopState == 0) {
                                    m_DisplayUpdater.gameBoard.startTask(28);
                                } else {
                                    Messages.showDialog(parseIntList(m_FavorDialog), 120, 160, 200, 150, null);
                                    Messages.setOpen(true);
                                }
                            }
                        } else {
                            Messages.close();
                            Messages.setOpen(false);
                        }

                        return true;
                    case -6:
                    case 8:
                        if (!Messages.isLocked()) {
                            // With no locked message, -6 or 8 opens a prompt. Row 0 asks for
                            // confirmation with text 31 and sets m_ConfirmPending outside discount
                            // mode, or shows text 179 without setting it in discount mode. Rows 1
                            // to 3 show the room's hint texts.
                            switch (m_ShopMenuNumber) {
                                case 0:
                                    if (!m_DiscountMode) {
                                        Messages.showDialog(m_DisplayUpdater.gameBoard.parseIntList("31"), 120, 160, 200, 150, null);
                                        Messages.setOpen(true);
                                        this.m_ConfirmPending = true;
                                        break;
                                    }
                                    Messages.showDialog(m_DisplayUpdater.gameBoard.parseIntList("179"), 120, 160, 200, 150, null);
                                    break;
                                case 1:
                                    Messages.showDialog(m_DisplayUpdater.gameBoard.parseIntList(m_RoomHints[0]), 120, 160, 200, 150, null);
                                    Messages.setOpen(true);
                                    break;
                                case 2:
                                    Messages.showDialog(m_DisplayUpdater.gameBoard.parseIntList(m_RoomHints[1]), 120, 160, 200, 150, null);
                                    Messages.setOpen(true);
                                    break;
                                case 3:
                                    Messages.showDialog(m_DisplayUpdater.gameBoard.parseIntList(m_RoomHints[2]), 120, 160, 200, 150, null);
                                    Messages.setOpen(true);
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // With a message locked, -6 or 8 closes it and sets m_ConfirmPending,
                            // which makes updateShop buy the item on the selected row.
                            System.out.println("m_User[" + rooms[m_ShopState].kind + "].getFavor() = " + users[rooms[m_ShopState].kind].maxValue);
                            System.out.println("m_PlayerData.getIntimacy(" + m_ShopState + ") = " + playerData.getSlot(m_ShopState));
                            Messages.close();
                            this.m_ConfirmPending = true;
                            Messages.setOpen(false);
                        }

                        return true;
                    case 1:
                    case 2:
                        // Moves are ignored while a blocking message is up or a confirm waits. The
                        // row wraps over 0 to 3 and the bottom text follows it: text 180 for row
                        // 0, otherwise the text whose id is that row's room tag, so a tag of "120"
                        // shows Messages.texts[120].
                        if (!Messages.isBlocking() && !this.m_ConfirmPending) {
                            if (m_ShopMenuNumber > 0) {
                                --m_ShopMenuNumber;
                            } else {
                                m_ShopMenuNumber = 3;
                            }

                            if (m_ShopMenuNumber == 0) {
                                m_CachedText.setText(Messages.texts[180], 9, 320 - systemMenuFrame.getFrameHeight(0) - 80 + 9, 231, 62, 2, palette[1], 20, false);
                            } else {
                                m_CachedText.setText(Messages.texts[Integer.parseInt(rooms[m_ShopState].tags[m_ShopMenuNumber - 1])], 9, 320 - systemMenuFrame.getFrameHeight(0) - 80 + 9, 231, 62, 2, palette[1], 20, false);
                            }

                            return true;
                        }

                        return true;
                    case 5:
                    case 6:
                        // Moves down the same way, with 3 wrapping to 0.
                        if (!Messages.isBlocking() && !this.m_ConfirmPending) {
                            if (m_ShopMenuNumber < 3) {
                                ++m_ShopMenuNumber;
                            } else {
                                m_ShopMenuNumber = 0;
                            }

                            if (m_ShopMenuNumber == 0) {
                                m_CachedText.setText(Messages.texts[180], 9, 320 - systemMenuFrame.getFrameHeight(0) - 80 + 9, 231, 62, 2, palette[1], 20, false);
                            } else {
                                m_CachedText.setText(Messages.texts[Integer.parseInt(rooms[m_ShopState].tags[m_ShopMenuNumber - 1])], 9, 320 - systemMenuFrame.getFrameHeight(0) - 80 + 9, 231, 62, 2, palette[1], 20, false);
                            }

                            return true;
                        }

                        return true;
                    default:
                        return true;
                }
            }
        } else {
            return false;
        }
    }

    public final boolean isShopOpen() {
        return m_ShopOpen;
    }

    /**
     * Stores the open state and the favour dialog texts and picks the hint set from
     * rooms[shopState].kind. Opening also resets the row to 0, shows text 180 and records
     * shopState as m_ShopState.
     */
    public final void openShop(boolean open, byte shopState, String favorDialog) {
        m_ShopOpen = open;
        m_FavorDialog = favorDialog;
        // Room kinds 2 through 6 choose the hint set; other kinds keep the previous m_RoomHints.
        switch (rooms[shopState].kind - 2) {
            case 0:
                m_RoomHints = m_RoomHints0;
                break;
            case 1:
                m_RoomHints = m_RoomHints1;
                break;
            case 2:
                m_RoomHints = m_RoomHints2;
                break;
            case 3:
                m_RoomHints = m_RoomHints3;
                break;
            case 4:
                m_RoomHints = m_RoomHints4;
                break;
            default:
                break;
        }

        if (m_ShopOpen) {
            m_ShopMenuNumber = 0;
            m_CachedText.setText(Messages.texts[180], 9, 320 - systemMenuFrame.getFrameHeight(0) - 80 + 9, 231, 62, 2, palette[1], 20, false);
            m_ShopState = shopState;
        }
    }

    public final void setDialogShown(boolean shown) {
        m_IsDialogShown = shown;
    }

    public final boolean isDialogShown() {
        return m_IsDialogShown;
    }

    /**
     * Draws a framed panel. A background of -2 tiles m_BackImage over the inside, inset 2 pixels;
     * -1 leaves the inside as it is; any other value fills it with that colour. The border uses
     * frames 0 to 7 of the sheet: 0, 2, 5 and 7 for the corners, 1 and 6 for the top and bottom, 3
     * and 4 for the sides, with piece size taken from frame 1.
     */
    public static void drawPanel(Graphics g, SpriteSheet frame, int x, int y, int w, int h, int border, int background) {
        if (background == -2) {
            // tile the background image inside the frame
            int cols = (w - 4) / m_BackImage.getWidth();
            int rows = (h - 4) / m_BackImage.getHeight();
            // A part-tile counts as one more: with a 40-pixel image and w of 128, the 124-pixel
            // inside needs three whole tiles plus one, the last clipped to 4 pixels.
            if ((w - 4) % m_BackImage.getWidth() != 0) {
                ++cols;
            }

            if ((h - 4) % m_BackImage.getHeight() != 0) {
                ++rows;
            }

            for (int row = 0; row < rows; ++row) {
                for (int col = 0; col < cols; ++col) {
                    // Each tile gets its own clip so the last row and column stay inside the
                    // panel; the caller's clip is put back after each tile.
                    int clipX = g.getClipX();
                    int clipY = g.getClipY();
                    int clipHeight = g.getClipHeight();
                    int clipWidth = g.getClipWidth();
                    int tileW = col == cols - 1 ? w - m_BackImage.getWidth() * col - 4 : m_BackImage.getWidth();
                    int tileH = row == rows - 1 ? h - m_BackImage.getHeight() * row - 4 : m_BackImage.getHeight();
                    g.setClip(x + 2 + col * m_BackImage.getWidth(), y + 2 + row * m_BackImage.getHeight(), tileW, tileH);
                    g.drawImage(m_BackImage, x + 2 + col * m_BackImage.getWidth(), y + 2 + row * m_BackImage.getHeight(), 20);
                    g.setClip(clipX, clipY, clipWidth, clipHeight);
                }
            }
        } else if (background != -1) {
            g.setColor(background);
            g.fillRect(x + 2, y + 2, w - 4, h - 4);
        }

        int frameW = frame.getFrameWidth(1);
        int frameH = frame.getFrameHeight(1);
        int countX = w / frameW;
        int countY = h / frameH;
        // When the width divides evenly there are w / frameW - 2 edge pieces between the corners,
        // otherwise one more that runs under the right corner. Example w 128 with 8-pixel pieces:
        // 14 pieces from x+8 to x+112, with corners at x and x+120.
        if (w % frameW == 0) {
            countX -= 2;
        } else {
            --countX;
        }

        if (h % frameH == 0) {
            countY -= 2;
        } else {
            --countY;
        }

        for (int i = 0; i < countX; ++i) {
            frame.drawFrame(g, 1, x + frameW * (i + 1), y);
        }

        for (int i = 0; i < countX; ++i) {
            frame.drawFrame(g, 6, x + frameW * (i + 1), y + h - frameH);
        }

        for (int i = 0; i < countY; ++i) {
            frame.drawFrame(g, 3, x, y + frameH * (i + 1));
            frame.drawFrame(g, 4, x + w - frameW, y + frameH * (i + 1));
        }

        // Corners are drawn last so they cover any edge piece that runs into them.
        frame.drawFrame(g, 0, x, y);
        frame.drawFrame(g, 2, x + w - frameW, y);
        frame.drawFrame(g, 5, x, y + h - frameH);
        frame.drawFrame(g, 7, x + w - frameW, y + h - frameH);
    }

    /**
     * Billing runs as a small state machine: the first call starts the session, the second is
     * skipped, and later calls poll nextStep until status 2 (billingResult = 1) or status 3 (billingResult =
     * 0) ends it.
     */
    public final boolean updateBilling() {
        // With no session running it returns false, so the caller goes on with its own update.
        if (sky) {
            if (m_MovePoint) {
                m_MovePoint = false;
                // Starts the session from what startBilling's decode left in Decoder: title parsed
                // as an int, then body, so startBilling has to come first.
                this.m_DrawFunction.startSession(Integer.parseInt(Decoder.title), billingId, Decoder.body, true, false);
                return true;
            }

            // skip one frame before polling the billing result
            if (m_Start == 0) {
                m_Start++;
                return true;
            }

            String[] result;
            // A null result or a null first entry means no answer yet; statuses other than 2 and 3
            // keep the session polling.
            if ((result = this.m_DrawFunction.nextStep()) != null && result[0] != null) {
                int status = Integer.parseInt(result[0]);
                switch (status) {
                    case 2:
                    case 3:
                        sky = false;
                        if (status == 2) {
                            billingResult = 1;
                        } else {
                            billingResult = 0;
                        }

                        m_DisplayUpdater.setPaused(false);
                        break;
                    default:
                        break;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true after painting the session, telling the caller to skip its own drawing.
     */
    public final boolean paintBilling(Graphics g) {
        if (sky) {
            this.m_DrawFunction.paint(g);
            return true;
        } else {
            return false;
        }
    }

    /**
     * While a session runs, every key goes to it and counts as used.
     */
    public final boolean handleBillingKey(int action) {
        if (sky) {
            this.m_DrawFunction.handleKey(action);
            return true;
        }
        return false;
    }

    /**
     * Prepares a session: reads the property "SMS-Billing-Code" followed by the id, such as
     * "SMS-Billing-Code3" for id 3, decodes it into Decoder, and sets m_MovePoint so the next
     * updateBilling starts it.
     */
    public final void startBilling(int id) {
        System.out.println("id = " + id);
        m_Start = 0;
        sky = true;
        this.billingId = id;
        String code = Midlet.getProperty("SMS-Billing-Code" + id);
        System.out.println("intro = " + code);
        Decoder.decode(code);
        m_MovePoint = true;
    }

    /**
     * Reads record 1 of "startnote" and returns true when the byte at index is 2. Any failure,
     * including a missing record or an index past its end, gives false. For a record of {1, 2, 0},
     * index 1 gives true and index 0 false.
     */
    public final boolean readStartNote(byte index) {
        boolean read;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("startnote", true);
            byte[] record = store.getRecord(1);
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(record));
            for (int i = 0; i < index; i++) {
                stream.readByte();
            }
            // A note byte of 2 means read; markStartNote writes 2 and writeStartNote writes 1 for unset
            // first entries.
            if (stream.readByte() == 2) {
                read = true;
            } else {
                read = false;
            }
            stream.close();
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            read = false;
            try {
                store.closeRecordStore();
            } catch (Exception e2) {
            }
        }
        return read;
    }

    /**
     * Returns the first byte of the "startnote" record, or 0 when it can't be read.
     */
    public final byte readStartNoteByte(byte index) {
        byte value = 0;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("startnote", true);
            byte[] record = store.getRecord(1);
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(record));
            value = stream.readByte();
            stream.close();
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            try {
                store.closeRecordStore();
            } catch (Exception e2) {
            }
        }
        return value;
    }

    /**
     * Rewrites the three note bytes, raising the first to 1 when it is below 1 and keeping the
     * others. A missing or short record reads as zeros from that point, so a new store ends up as
     * {1, 0, 0}. Returns false when the bytes can't be built or record 1 can't be created.
     */
    public final boolean writeStartNote(byte noteIndex, byte value) {
        boolean ok = true;
        RecordStore store = null;
        byte[] notes = new byte[3];
        try {
            store = RecordStore.openRecordStore("startnote", true);
            byte[] record = store.getRecord(1);
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(record));
            for (int i = 0; i < 3; i++) {
                notes[i] = stream.readByte();
                System.out.println("tmp[" + i + "] = " + notes[i]);
            }
        } catch (Exception e) {
        }
        byte[] data = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < 3; i++) {
                System.out.println("tmp[" + i + "] = " + notes[i]);
                if (i == 0 && 1 > notes[i]) {
                    out.writeByte(1);
                } else {
                    out.writeByte(notes[i]);
                }
            }
            out.close();
            data = bytes.toByteArray();
            if (store == null) {
                store = RecordStore.openRecordStore("startnote", true);
            }
            System.out.println("");
        } catch (Exception e) {
            ok = false;
        }
        // getRecordSize throws when record 1 doesn't exist; adding an empty record then creates
        // it, since the first record of a store gets id 1, so setRecord below can replace it.
        try {
            store.getRecordSize(1);
        } catch (Exception e) {
            try {
                store.addRecord(null, 0, 0);
            } catch (Exception e2) {
                ok = false;
            }
        }
        if (ok) {
            try {
                store.setRecord(1, data, 0, data.length);
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
        return ok;
    }

    /**
     * Same read, change and write as writeStartNote, but sets the byte at index to 2, the value
     * readStartNote treats as read. {1, 0, 0} with index 2 becomes {1, 0, 2}; an index outside 0
     * to 2 writes the bytes back unchanged.
     */
    public final boolean markStartNote(byte index) {
        boolean ok = true;
        RecordStore store = null;
        byte[] notes = new byte[3];
        try {
            store = RecordStore.openRecordStore("startnote", true);
            byte[] record = store.getRecord(1);
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(record));
            for (int i = 0; i < 3; i++) {
                notes[i] = stream.readByte();
                System.out.println("tmp[" + i + "] = " + notes[i]);
            }
        } catch (Exception e) {
        }
        byte[] data = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < 3; i++) {
                System.out.println("tmp[" + i + "] = " + notes[i]);
                if (i == index) {
                    out.writeByte(2);
                } else {
                    out.writeByte(notes[i]);
                }
            }
            out.close();
            data = bytes.toByteArray();
            if (store == null) {
                store = RecordStore.openRecordStore("startnote", true);
            }
            System.out.println("");
        } catch (Exception e) {
            ok = false;
        }
        try {
            store.getRecordSize(1);
        } catch (Exception e) {
            try {
                store.addRecord(null, 0, 0);
            } catch (Exception e2) {
                ok = false;
            }
        }
        if (ok) {
            try {
                store.setRecord(1, data, 0, data.length);
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
        return ok;
    }

    public final void paintObjects(Graphics g) {
        Messages.paint(g, this);
    }

    public final int[] parseIntList(String text) {
        int count = 1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == ',' || text.charAt(i) == '\uff0c') {
                count++;
            }
        }
        int[] values = new int[count];
        if (count == 1) {
            values[0] = Integer.parseInt(text);
            return values;
        }
        int start = 0;
        int index = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == ',' || text.charAt(i) == '\uff0c') {
                values[index] = Integer.parseInt(text.substring(start, i));
                System.out.println("tmp[" + index + "] = " + values[index]);
                index++;
                start = i + 1;
            }
        }
        values[index] = Integer.parseInt(text.substring(start, text.length()));
        System.out.println("tmp[" + index + "] = " + values[index]);
        return values;
    }

    /**
     * Returns a one-element array holding a random entry when index is -1, or numbers[index]
     * otherwise.
     */
    public final int[] pickNumber(int[] numbers, int count, int index) {
        System.out.println("number.length = " + numbers.length);
        int[] result = new int[1];
        if (index == -1) {
            for (int i = 0; i < 1; i++) {
                result[0] = numbers[Math.abs(MainCanvas.random.nextInt()) % numbers.length];
            }
        } else {
            result[0] = numbers[index];
        }
        return result;
    }

    public final void setGameNumber(byte gameNumber) {
        this.m_GameNumber = gameNumber;
        System.out.println("m_GameNumber = " + this.m_GameNumber);
    }

    final byte getGameNumber() {
        return m_GameNumber;
    }

    /**
     * Stores a score at index 0 or 1 of m_Scores; getScore reads it back.
     */
    public final void setIntimacy(byte index, int score) {
        m_Scores[index] = score;
    }

    public final int getScore(byte index) {
        return m_Scores[index];
    }

    /**
     * Paints the current step according to its kind: 0 and 1 draw messages over the scene, 2 and 3
     * the same on black, 4 the info line, 5 the info line on black, 6 and 7 the sprite centred at
     * (120, 160), and 8 a flashing screen. The sprite and flash kinds move the script on when they
     * finish, and the check at the end moves on any kind once Messages reports closed.
     */
    public final void paintTask(Graphics g) {
        switch (m_TaskValue) {
            case 0:
                Messages.paint(g, this);
                break;
            case 1:
                Messages.paint(g, this);
                break;
            case 2:
                g.setColor(palette[0]);
                g.fillRect(0, 0, 240, 320);
                Messages.paint(g, this);
                break;
            case 3:
                g.setColor(palette[0]);
                g.fillRect(0, 0, 240, 320);
                Messages.paint(g, this);
                break;
            case 4:
                Messages.paintInfo(g, this);
                break;
            case 5:
                g.setColor(palette[0]);
                g.fillRect(0, 0, 240, 320);
                Messages.paintInfo(g, this);
                break;
            case 6:
                g.setColor(palette[0]);
                g.fillRect(0, 0, 240, 320);
                // After the last animation frame the sprite is released and the next step starts,
                // or the task ends if that was the last step.
                if (m_Sprite != null) {
                    m_Sprite.draw(g, 120, 160);
                }
                if (m_Sprite.getFrame() >= m_Sprite.getFrameCount(m_Sprite.action) - 1) {
                    m_Sprite.frames = null;
                    m_Sprite = null;
                    if (m_TaskStep != m_TaskScripts[m_TaskIndex].size()) {
                        nextTaskStep();
                        break;
                    }
                    m_TaskRunning = false;
                }
                break;
            case 7: {
                g.setColor(palette[0]);
                g.fillRect(0, 0, 240, 320);
                // shaking animation
                byte shake = (byte) (MainCanvas.random.nextInt() % 4);
                if (m_Sprite != null) {
                    m_Sprite.draw(g, shake + 120, shake + 160);
                }
                if (m_Sprite.getFrame() >= m_Sprite.getFrameCount(m_Sprite.action) - 1) {
                    m_Sprite.frames = null;
                    m_Sprite = null;
                    if (m_TaskStep != m_TaskScripts[m_TaskIndex].size()) {
                        nextTaskStep();
                        break;
                    }
                    m_TaskRunning = false;
                }
                break;
            }
            case 8:
                // flashing screen for the given number of frames
                if ((byte) (MainCanvas.random.nextInt() % 2) == 0) {
                    g.setColor(palette[0]);
                } else {
                    g.setColor(palette[1]);
                }
                g.fillRect(0, 0, 240, 320);
                // m_TaskDialog holds the frame count: with "8%20", m_Time counts from 0 to 20, so
                // the step lasts 21 paints before the script moves on.
                if (m_Time < Integer.parseInt(m_TaskDialog)) {
                    m_Time++;
                    System.out.println("m_nTime = " + m_Time);
                    break;
                }
                if (m_TaskStep != m_TaskScripts[m_TaskIndex].size()) {
                    nextTaskStep();
                    break;
                }
                m_TaskRunning = false;
                break;
            default:
                break;
        }
        // A message box that has closed advances the script to its next step; after the last
        // step the task stops.
        if (Messages.isClosed()) {
            if (m_TaskStep != m_TaskScripts[m_TaskIndex].size()) {
                nextTaskStep();
                return;
            }
            m_TaskRunning = false;
        }
    }

    /**
     * Every key is used while a task runs. When Messages isn't open the key goes to
     * Messages.handleKey. Otherwise kind 8 ignores keys, kinds below 6 close the message and end
     * the task at once, and kinds 6 and 7 do the same only after the animation's last frame.
     */
    public final boolean handleTaskKey(int key) {
        int action = this.m_DisplayUpdater.getGameAction(key);
        if (m_TaskRunning) {
            if (!Messages.isOpen()) {
                Messages.handleKey(action);
                return true;
            }
            if (m_TaskValue == 8) {
                return true;
            }
            if (m_TaskValue < 6
                    || (m_TaskValue == 6 || m_TaskValue == 7) && m_Sprite.getFrame() >= m_Sprite.getFrameCount(m_Sprite.action) - 1) {
                Messages.close();
                m_TaskRunning = false;
            }
            return true;
        }
        return false;
    }

    public final boolean isTaskRunning() {
        return m_TaskRunning;
    }

    public final int getTaskIndex() {
        return m_TaskIndex;
    }

    public final void setTaskIndex(byte taskIndex) {
        this.m_TaskIndex = taskIndex;
    }

    /**
     * Runs step 0 at once so its dialog or sprite is ready for the next paint; a task with no
     * steps throws from elementAt.
     */
    public final void startTask(int taskIndex) {
        m_TaskRunning = true;
        this.m_TaskIndex = taskIndex;
        System.out.println("taskIndex = " + this.m_TaskIndex);
        m_TaskStep = 0;
        nextTaskStep();
    }

    /**
     * Splits the step at m_TaskStep at its first '%' into kind and text, prepares the step for
     * that kind, and moves m_TaskStep on by one. "1%40,41" shows texts 40 and 41 centred in a 200
     * by 150 box. A line with no '%' keeps the previous kind and text.
     */
    private void nextTaskStep() {
        String line = (String) m_TaskScripts[m_TaskIndex].elementAt(m_TaskStep);
        System.out.println("tmpStr = " + line + "    tmpStr.length() = " + line.length());
        int i = 0;
        while (i < line.length()) {
            if (line.charAt(i) != '%') {
                i++;
                continue;
            }
            m_TaskValue = Integer.parseInt(line.substring(0, i));
            System.out.println("taskValue = " + m_TaskValue);
            m_TaskDialog = line.substring(i + 1, line.length());
            System.out.println("taskDialog = " + m_TaskDialog);
            break;
        }
        switch (m_TaskValue) {
            case 0:
                // Kinds 0 and 2 place a 240 by 80 box just above the bottom strip; with 20-pixel
                // frames the y argument works out to 260.
                Messages.showDialog(parseIntList(m_TaskDialog), 120, 320 - (systemMenuFrame.getFrameHeight(0) + 4) - 80 + 4 + 40, 240, 80, null);
                break;
            case 1:
                Messages.showDialog(parseIntList(m_TaskDialog), 120, 160, 200, 150, null);
                break;
            case 2:
                Messages.showDialog(parseIntList(m_TaskDialog), 120, 320 - (systemMenuFrame.getFrameHeight(0) + 4) - 80 + 4 + 40, 240, 80, null);
                break;
            case 3:
                Messages.showDialog(parseIntList(m_TaskDialog), 120, 160, 200, 150, null);
                break;
            case 4: {
                String[] lines = new String[1];
                lines[0] = Messages.texts[Integer.parseInt(m_TaskDialog)];
                System.out.println("tmpstr[0] = " + lines[0] + "    Manager.def_font.stringWidth(tmpstr[0]) = "
                        + MainCanvas.smallFont.stringWidth(lines[0]) + "    Manager.deffontw = " + 18 + "    tmpstr.length = "
                        + lines.length);
                // The box is 18 pixels per character plus 36 wide, so a six-character line gives
                // 144.
                Messages.showDialog(null, 120, 160, 18 * lines[0].length() + 36, 36, lines);
                break;
            }
            case 5: {
                String[] lines = new String[1];
                lines[0] = Messages.texts[Integer.parseInt(m_TaskDialog)];
                System.out.println("tmpstr[0] = " + lines[0] + "    Manager.def_font.stringWidth(tmpstr[0]) = "
                        + MainCanvas.smallFont.stringWidth(lines[0]) + "    Manager.deffontw = " + 18 + "    tmpstr.length = "
                        + lines.length);
                Messages.showDialog(null, 120, 160, 18 * lines[0].length() + 36, 36, lines);
                break;
            }
            case 6:
                // Kind 6 releases any earlier sprite before loading. Both sprite kinds use action
                // 2 when there are more than two actions, otherwise action 0, played once.
                if (m_Sprite != null) {
                    m_Sprite.frames = null;
                    m_Sprite = null;
                }
                m_Sprite = new Effect();
                m_Sprite.load("/" + m_TaskDialog, false);
                m_Sprite.active = true;
                if (m_Sprite.actionCount > 2) {
                    m_Sprite.setSequence(2);
                } else {
                    m_Sprite.setSequence(0);
                }
                m_Sprite.setRepeat(1);
                break;
            case 7:
                m_Sprite = new Effect();
                m_Sprite.load("/" + m_TaskDialog, false);
                m_Sprite.active = true;
                if (m_Sprite.actionCount > 2) {
                    m_Sprite.setSequence(2);
                } else {
                    m_Sprite.setSequence(0);
                }
                m_Sprite.setRepeat(1);
                break;
            case 8:
                m_Time = 0;
                break;
            default:
                break;
        }
        m_TaskStep++;
    }

    /**
     * Writes record 1 of "save": the balance as an int, then for users 2 to 6 their favour int,
     * slot byte and taskDone flag, then the m_TaskIn flags, 4 + 5 × 6 + 7 = 41 bytes. loadGame
     * reads the fields in exactly this order, so both must change together. Returns false when
     * building the bytes, opening the store or creating the record fails.
     */
    public final boolean saveGame() {
        boolean ok = true;
        RecordStore store = null;
        byte[] data = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(playerData.amount);
            for (int i = 0; i < 5; i++) {
                out.writeInt(users[i + 2].maxValue);
                out.writeByte(playerData.getSlot((byte) i));
                out.writeBoolean(taskDone[i]);
                System.out.println("taskDone[" + i + "] = " + taskDone[i]);
            }
            for (int i = 0; i < m_TaskIn.length; i++) {
                out.writeBoolean(m_TaskIn[i]);
                System.out.println("m_TaskIn[" + i + "] = " + m_TaskIn[i]);
            }
            out.close();
            data = bytes.toByteArray();
            bytes.close();
            store = RecordStore.openRecordStore("save", true);
        } catch (Exception e) {
            ok = false;
        }
        try {
            int recordSize = store.getRecordSize(1);
            System.out.println("x = " + recordSize);
        } catch (Exception e) {
            try {
                store.addRecord(null, 0, 0);
            } catch (Exception e2) {
                ok = false;
            }
        }
        if (ok) {
            try {
                store.setRecord(1, data, 0, data.length);
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
        return ok;
    }

    /**
     * Reads the layout saveGame writes straight into the wallet, users 2 to 6, the slots and both
     * flag arrays. A missing or short record gives false, and fields read before the failure keep
     * their new values.
     */
    public final boolean loadGame() {
        boolean ok = true;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("save", true);
            byte[] record = store.getRecord(1);
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(record));
            this.playerData.setAmount(stream.readInt());
            for (int i = 0; i < 5; i++) {
                users[i + 2].setMaxValue(stream.readInt());
                playerData.slots[(byte) i] = stream.readByte();
                System.out.println("m_PlayerData.getIntimacy(" + i + ") = " + this.playerData.getSlot((byte) i));
                taskDone[i] = stream.readBoolean();
                System.out.println("taskDone[" + i + "] = " + taskDone[i]);
            }
            for (int i = 0; i < m_TaskIn.length; i++) {
                m_TaskIn[i] = stream.readBoolean();
                System.out.println("m_TaskIn[" + i + "] = " + m_TaskIn[i]);
            }
            stream.close();
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            ok = false;
            try {
                store.closeRecordStore();
            } catch (Exception e2) {
            }
        }
        return ok;
    }

    /**
     * Writes the three-byte "rssave" record: discount flag, startFlag, then soundEnabled, the
     * order loadRecordSettings reads them in.
     */
    public final boolean saveSettings() {
        boolean ok = true;
        RecordStore store = null;
        byte[] data = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeBoolean(m_DiscountMode);
            out.writeByte(startFlag);
            out.writeBoolean(soundEnabled);
            out.close();
            data = bytes.toByteArray();
            bytes.close();
            store = RecordStore.openRecordStore("rssave", true);
        } catch (Exception e) {
            ok = false;
        }
        try {
            int recordSize = store.getRecordSize(1);
            System.out.println("x = " + recordSize);
        } catch (Exception e) {
            try {
                store.addRecord(null, 0, 0);
            } catch (Exception e2) {
                ok = false;
            }
        }
        if (ok) {
            try {
                store.setRecord(1, data, 0, data.length);
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
        return ok;
    }

    /**
     * If the record can't be read, the discount flag and startFlag fall back to false and 0 and
     * the result is false.
     */
    private boolean loadRecordSettings() {
        boolean ok = true;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("rssave", true);
            byte[] record = store.getRecord(1);
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(record));
            m_DiscountMode = stream.readBoolean();
            startFlag = stream.readByte();
            // The saved activation flag is read only while the field is false, as it starts.
            if (!soundEnabled) {
                soundEnabled = stream.readBoolean();
            }
            stream.close();
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            m_DiscountMode = false;
            startFlag = 0;
            ok = false;
            try {
                store.closeRecordStore();
            } catch (Exception e2) {
            }
        }
        // A stored startFlag of 1 always comes back as 0; other values are kept.
        if (startFlag == 1) {
            startFlag = 0;
        }
        return ok;
    }

    /**
     * Opening lays out text 178 in a 204 by 266 area at (18, 36); closing only hides it.
     */
    public final void setNotice(boolean open) {
        this.m_ReleaseFlag = open;
        if (open) {
            m_NoticeText.setText(Messages.texts[178], 18, 36, 204, 266, 3, palette[1], 20, false);
        }
    }

    public final boolean isNoticeVisible() {
        return m_ReleaseFlag;
    }

    /**
     * Fills the whole screen black and draws the notice text with two soft-key labels in the
     * bottom corners.
     */
    public final void paintNotice(Graphics g) {
        if (m_ReleaseFlag) {
            g.setColor(palette[0]);
            g.fillRect(0, 0, 240, 320);
            m_NoticeText.paint(g);
            g.drawString("确定", 0, 302, 20);
            g.drawString("返回", 204, 302, 20);
        }
    }

    /**
     * Records the notice answer the same way handleShopKey does: -6 gives 1, which makes
     * updateShop start billing 4, and -7 gives 2, which only closes the notice.
     */
    public final void handleReleaseKey(int action) {
        switch (action) {
            case -7:
                m_GameState2 = 2;
                break;
            case -6:
                m_GameState2 = 1;
                return;
            default:
                break;
        }
    }

}
