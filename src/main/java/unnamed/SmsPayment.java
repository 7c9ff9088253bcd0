/*
 * Runs a paid-SMS purchase screen for a MIDlet. The constructor reads prices, service names, the
 * vendor and the help-line number from application properties and resources, and restores
 * per-purchase send progress from a record store. startSession prepares a purchase and creates a
 * loading panel. After paint has drawn that panel, repeated nextStep calls build the message list,
 * compose the on-screen terms and send one message each time handleKey has flagged a left-key
 * press. Progress is kept in the progress array and written back through saveCount, and status[0]
 * tells the caller how the flow stands.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import Engine.Midlet;

public final class SmsPayment {
    /**
     * In mode 1 the first three characters are the vendor id and the next two become the game id;
     * startSession reads characters up to position 5.
     */
    private String code;
    /**
     * Fee in hundredths of a yuan: startSession multiplies the yuan amount by 100, and the texts
     * divide by 100 to show yuan.
     */
    private int totalFee;
    /**
     * Slot in progress that this purchase reads and writes.
     */
    private int index;
    private String itemName;
    /**
     * status[0] is the result the caller polls: "1" once the message list is built, "2" when the
     * purchase is complete, "3" when it is left before completion.
     */
    private String[] status;
    /**
     * Set while a message is being sent, so handleKey ignores keys during the send.
     */
    private boolean busy;
    private int keyLeft;
    private int keyRight;
    private String[] gameNames;
    /**
     * 0 when no properties were loaded from /dcn.bin, so addresses come from properties or the tip
     * resource; 1 when they were loaded, so they come from CodeValidator.
     */
    private int mode;
    /**
     * 0 puts a free prompt item first; 1 starts straight with the paid list. nextStep increments
     * it after each build, so a rebuild after the free send takes the paid branch.
     */
    private int state;
    private boolean loading;
    private boolean waiting;
    /**
     * Per purchase index, the position in items of the next message to send. 1 means nothing paid
     * has been sent yet, because position 0 is the free or placeholder item.
     */
    private byte[] progress;
    /**
     * Only created in mode 1; tokens[0] holds "0" until startSession finds both an extra address
     * and extra content.
     */
    private String[] tokens;
    private PayItem[] items;
    private Hashtable config;
    private String message;
    /**
     * -1 when no SP-Vendor property exists; -2 and 0 select their own message wording in nextStep.
     */
    private int vendorCode;
    private String serviceTel;
    /**
     * 0 or 1, chosen by detectVendor from the SMS centre number; it picks the property suffix, the
     * game name and the SP-Vendor property.
     */
    private int vendorSlot;
    private int unitPrice;
    private String tipText;
    private String tipHead;
    private String tipTail;
    private String tipHint;
    private boolean pendingStart;
    private boolean panelShown;
    private boolean sendFailed;
    /**
     * Number of leading items that are not counted as paid messages in the displayed totals.
     */
    private int skipCount;
    private String smscNumber;
    /**
     * Rows read from AppConfig.lookup; only row 0, a list of number prefixes, is matched.
     */
    private String[][] prefixTable;
    /**
     * Suffix per vendor slot, appended to GameServiceName and paysms property names.
     */
    private static final char[] serviceSuffixes = {'A', 'B'};
    private StringBuffer textBuffer;
    private String userTips;
    private String vendorName;
    private PayInfo payInfo;
    private String serviceNote;
    private TextPager loadingPanel;
    private TextPager tipPanel;
    private boolean paused;
    private int marginX;
    private int marginY;
    private int panelWidth;
    private int panelHeight;
    /**
     * Set by the left key; consumed by the next nextStep call, which sends one message.
     */
    private boolean sendPending;
    private int currentIndex;

    /**
     * Sets up shared AppConfig state for a fixed 240 by 320 screen and loads settings.
     * detectVendor runs before the SP-Vendor property is read, so the vendor looked up depends on
     * the slot it detects.
     */
    public SmsPayment(String code, int index, int rate, int numParts, MIDlet midlet, Displayable frontIndex, int screenWidth, int screenHeight, Font frontFont, boolean s_coordinate_or_isfirst) {
        this.state = 0;
        this.loading = false;
        this.waiting = false;
        this.progress = null;
        this.tipText = null;
        this.tipHint = null;
        this.tipTail = null;
        this.tipHead = null;
        this.prefixTable = null;
        this.code = code;
        this.status = new String[2];
        String pay_right = "返回";
        String pay_left = "点播";
        AppConfig.font = frontFont;
        AppConfig.width = 240;
        AppConfig.height = 320;
        this.paused = false;
        AppConfig.midlet = midlet;
        // Raw codes of the left and right soft keys, compared directly in handleKey.
        this.keyLeft = -6;
        this.keyRight = -7;
        if ((AppConfig.leftLabel = Midlet.getProperty("PayLeft")) == null) {
            AppConfig.leftLabel = pay_left;
        }
        if ((AppConfig.rightLabel = Midlet.getProperty("PayRight")) == null) {
            AppConfig.rightLabel = pay_right;
        }

        AppConfig.buffer = null;
        AppConfig.buffer = new byte[20];
        AppConfig.markDone(false);
        this.busy = false;
        this.gameNames = new String[2];
        this.status[0] = null;
        this.status[1] = null;
        this.items = null;
        this.tipPanel = null;
        this.marginX = 2;
        this.marginY = 2;
        // The panel fills the screen minus a 2-pixel margin on each side; its height also leaves
        // one font line plus 5 pixels at the bottom for the soft-key labels.
        this.panelWidth = AppConfig.width - 2 - 2;
        this.panelHeight = AppConfig.height - 2 - 2 - AppConfig.font.getHeight() - 5;
        this.sendPending = false;
        this.currentIndex = 0;
        this.pendingStart = false;
        this.sendFailed = false;
        this.panelShown = false;
        this.skipCount = 0;
        this.vendorCode = -1;
        this.vendorSlot = 0;
        this.progress = new byte[20];
        // With false, loads saved progress, or fills every slot with 1 and stores it when the
        // record store is empty.
        saveCount(false);

        String smsPrice;
        if ((smsPrice = Midlet.getProperty("smsPric")) != null) {
            // Decoder.decode splits a property value into title and body; for prices the title is
            // the number.
            Decoder.decode(smsPrice);
            this.unitPrice = Integer.parseInt(Decoder.title);
        } else {
            this.unitPrice = 200;
        }

        // Whether this resource loads decides where message addresses come from for the whole
        // object.
        this.config = Midlet.loadProperties("/dcn.bin");
        if (this.config == null) {
            this.mode = 0;
            detectVendor();
        } else {
            this.mode = 1;
            this.tokens = new String[4];
            this.tokens[0] = "0";
        }

        String userTip;
        if ((userTip = Midlet.getProperty("SMS-userTips")) != null) {
            this.textBuffer = new StringBuffer();
            this.userTips = userTip;
        }
        // Each slot falls back to the MIDlet name; a configured name is decoded and only its body
        // is kept.
        for (int i = 0; i < serviceSuffixes.length; ++i) {
            this.gameNames[i] = Midlet.getProperty("GameServiceName" + serviceSuffixes[i]);
            if (this.gameNames[i] == null) {
                this.gameNames[i] = Midlet.getProperty("MIDlet-Name");
            } else {
                Decoder.decode(this.gameNames[i]);
                this.gameNames[i] = Decoder.body;
            }
        }

        String vendor;

        if ((vendor = Midlet.getProperty("SP-Vendor" + this.vendorSlot)) != null) {
            Decoder.decode(vendor);
            this.vendorCode = Integer.parseInt(Decoder.title);
            this.vendorName = Decoder.body;
        } else {
            this.vendorCode = -1;
            this.vendorName = "示例服务商";
        }

        this.serviceTel = Midlet.getProperty("KeFuTel");
        if (this.serviceTel != null) {
            Decoder.decode(this.serviceTel);
            this.serviceTel = Decoder.body;
        }
    }

    /**
     * Resets the panels and counters for a new purchase of totalYuan yuan, then picks state and
     * the resume position. Any exception, including the validation ones, ends the method quietly:
     * the flags set above stay, but state and currentIndex keep their previous values.
     */
    public final void startSession(int totalYuan, int itemIndex, String name, boolean isfirst, boolean flag) {
        try {
            this.totalFee = totalYuan * 100;
            this.index = itemIndex;
            this.itemName = name;
            this.status[0] = null;
            this.status[1] = null;
            this.loadingPanel = null;
            this.tipPanel = null;
            this.loadingPanel = new TextPager((byte) 0);
            this.loadingPanel.setText("加载中...", 2, 2, AppConfig.width - 2 - 2, AppConfig.height - 2 - 2, 3);
            this.currentIndex = 0;
            this.skipCount = 0;
            this.pendingStart = true;
            this.sendPending = false;
            this.sendFailed = false;
            this.panelShown = false;
            this.loading = true;
            this.waiting = false;
            if (this.mode == 1) {
                // the code holds the vendor id in its first three characters and the game id after it
                String vendorId = this.code.substring(0, 3);
                // Prefixing "0" makes the two-character game code three characters long, as the
                // check below requires.
                String gameId = "0" + this.code.substring(3, 5);
                String feeYuan = this.totalFee / 100 + "";
                String machineId = "101";
                String actionId = "01";
                if (vendorId == null || gameId == null || vendorId.length() != 3 || gameId.length() != 3 || !CodeValidator.isValid(vendorId) || !CodeValidator.isValid(gameId)) {
                    throw new IllegalArgumentException("无效厂商、游戏ID！");
                } else if (actionId.length() != 2 || !CodeValidator.isValid(actionId)) {
                    throw new IllegalArgumentException("无效动作ID！");
                } else if (machineId.length() != 3 || !CodeValidator.isValid(machineId)) {
                    throw new IllegalArgumentException("无效机型ID！");
                } else if (feeYuan != null && feeYuan.length() <= 2 && CodeValidator.isValid(feeYuan)) {
                    if (Integer.parseInt(feeYuan) % 2 != 0) {
                        throw new IllegalArgumentException("无效计费金额！");
                    } else {
                        PayInfo payInfo = new PayInfo();
                        int total = Integer.parseInt(feeYuan);
                        // codes holds content, address, the yuan per message, a note and a "true"
                        // flag that asks for a fee-specific lookup.
                        String[] codes = CodeValidator.lookup(vendorId, gameId, actionId, machineId);
                        int count = Integer.parseInt(codes[2]);
                        payInfo.content = codes[0];
                        payInfo.address = codes[1];
                        payInfo.note = codes[3];
                        // Number of messages, for example 4 yuan at 2 yuan per message gives 2.
                        payInfo.messageCount = total / count;
                        if (!(!codes[4].equals("true"))) {
                            String[] extra = CodeValidator.lookupWithFee(vendorId, gameId, actionId, machineId, feeYuan);
                            payInfo.extraContent = extra[0];
                            payInfo.extraAddress = extra[1];
                        }

                        this.payInfo = payInfo;
                        // Only when both extra values exist is tokens[0] switched away from "0",
                        // which makes the free prompt item come first.
                        if (!(this.payInfo.extraContent == null | this.payInfo.extraAddress == null)) {
                            this.tokens[0] = "1";
                            this.tokens[1] = this.payInfo.extraAddress;
                            this.tokens[2] = "";
                            this.tokens[2] = this.payInfo.extraContent;
                        }

                        this.serviceNote = this.payInfo.note;
                    }
                } else {
                    throw new IllegalArgumentException("无效计费金额！");
                }
            }

            // tokens[0] still holds the "0" literal unless the extra lookup above replaced it, so
            // mode 0 and mode 1 without extras start at state 1 with the placeholder skipped.
            if (this.mode != 0 && (this.tokens == null || this.tokens[0] != "0")) {
                this.state = 0;
            } else {
                this.state = 1;
                this.skipCount = 1;
            }

            this.updateLevel();
        } catch (Exception e) {
        }

    }

    /**
     * While a session is loading, resumes from the saved progress of this purchase index;
     * otherwise points at the first paid item.
     */
    private void updateLevel() {
        if (this.loading) {
            this.currentIndex = this.progress[this.index];
        } else {
            this.currentIndex = 1;
        }
    }

    /**
     * Draws the loading panel until a tip panel exists, then the tip panel with a divider and
     * soft-key labels. Setting panelShown is what lets nextStep start building items.
     */
    public final void paint(Graphics graphics) {
        graphics.setFont(AppConfig.font);
        graphics.setClip(0, 0, AppConfig.width, AppConfig.height);
        graphics.setColor(128, 128, 128);
        graphics.fillRect(0, 0, AppConfig.width, AppConfig.height);
        if (this.loadingPanel != null && this.tipPanel == null) {
            graphics.setColor(255, 255, 255);
            this.loadingPanel.paint(graphics);
            this.panelShown = true;
        }

        if (this.tipPanel != null) {
            // 16777215 is 0xFFFFFF, white; anchor 20 is Graphics.TOP | Graphics.LEFT.
            graphics.setColor(16777215);
            this.tipPanel.paint(graphics);
            graphics.drawLine(0, this.marginY + this.panelHeight, AppConfig.width, this.marginY + this.panelHeight);
            graphics.setColor(16777215);
            graphics.drawString(AppConfig.rightLabel, AppConfig.width - AppConfig.font.stringWidth(AppConfig.rightLabel) - 2, this.marginY + this.panelHeight + 2, 20);
            // After a failed send the left label is hidden, matching handleKey, which then ignores
            // the left key.
            if (!this.sendFailed) {
                if (this.vendorCode != -2) {
                    graphics.setColor(255, 0, 0);
                }

                graphics.drawString(AppConfig.leftLabel, 2, this.marginY + this.panelHeight + 3, 20);
            }

        }
    }

    /**
     * Keys do nothing until nextStep has built items or while a send is in progress.
     */
    public final void handleKey(int keyCode) {
        if (this.busy) {
        } else if (this.items == null) {
        } else if (keyCode == this.keyLeft) {
            // Only flags the send; nextStep performs it on its next call.
            if (!this.sendFailed) {
                this.sendPending = true;
                return;
            }
        } else if (keyCode == this.keyRight) {
            // Leaving counts as complete ("2") when every paid message has been sent, and the slot
            // is reset to 1 for the next purchase. Otherwise it counts as left early ("3").
            if (this.loading) {
                if (this.currentIndex > this.items.length - this.skipCount) {
                    this.status[0] = "2";
                    this.progress[this.index] = 1;
                } else {
                    this.status[0] = "3";
                }
            } else if (this.currentIndex - this.skipCount > 0) {
                this.status[0] = "2";
            } else {
                this.status[0] = "3";
            }

            // Writes the progress array, including a partial count, so a later session resumes
            // from it.
            saveCount(true);
            AppConfig.markDone(true);
        } else {
            switch (keyCode) {
                case 1:
                case 6:
                    // Codes 1 and 6 scroll the tip panel in opposite directions; without a tip
                    // panel they do nothing.
                    if (this.tipPanel != null) {
                        switch (keyCode) {
                            case 1:
                                this.tipPanel.scroll(true);
                                return;
                            case 6:
                                this.tipPanel.scroll(false);
                                return;
                        }
                    }
                default:
            }
        }
    }

    /**
     * Polled by the caller. The first call after the loading panel is shown builds items; later
     * calls refresh the tip text and perform a pending send. Each call returns the shared status
     * array.
     */
    public final String[] nextStep() {
        if (this.pendingStart && this.panelShown) {
            this.pendingStart = false;

            PayItem[] newItems;
            // One slot per paid message plus slot 0. For example, a fee of 400 at a unit price of
            // 200 gives 3 items.
            newItems = new PayItem[this.totalFee / this.unitPrice + 1];
            if (this.state == 0) {
                newItems[0] = new PayItem();
                newItems[0].price = 0;
                newItems[0].serviceName = this.gameNames[this.vendorSlot];
            } else {
                newItems[0] = new PayItem();
                // Price 1 with an empty address marks slot 0 as a placeholder; saved progress
                // starts at 1, so it is not sent.
                newItems[0].price = 1;
                newItems[0].address = "";
                newItems[0].content = "";
                newItems[0].serviceName = this.gameNames[this.vendorSlot];

                int i;
                if (this.mode == 0) {
                    if (this.tipText == null) {
                        // The property value for this slot and purchase index supplies the address
                        // as body and the content as title; otherwise the halves of the tip
                        // resource are used.
                        Decoder.decode(Midlet.getProperty("paysms" + serviceSuffixes[this.vendorSlot] + this.index));
                    } else {
                        Decoder.body = this.tipHead;
                        Decoder.title = this.tipTail;
                    }

                    for (i = 1; i < newItems.length; ++i) {
                        newItems[i] = new PayItem();
                        newItems[i].price = this.unitPrice;
                        newItems[i].address = Decoder.body;
                        newItems[i].content = Decoder.title;
                        newItems[i].serviceName = this.gameNames[this.vendorSlot];
                    }
                } else if (this.mode == 1) {
                    if (this.tokens[0] != "0") {
                        Decoder.body = "";
                    }

                    // Fills only messageCount paid slots with the address and content from the
                    // lookup.
                    for (i = 1; i < this.payInfo.messageCount + 1; ++i) {
                        newItems[i] = new PayItem();
                        newItems[i].price = this.unitPrice;
                        newItems[i].address = this.payInfo.address;
                        newItems[i].content = this.payInfo.content;
                        newItems[i].serviceName = this.gameNames[this.vendorSlot];
                    }
                }
            }

            ++this.state;
            this.items = newItems;
            this.loadingPanel = null;
            this.status[0] = "1";
            return this.status;
        } else if (this.items == null) {
            return this.status;
        } else {
            // A free first item always shows the free-message prompt, and the paid wording is not
            // built.
            if (this.items[0].price == 0) {
                this.skipCount = 1;
                if (this.tipPanel == null) {
                    this.tipPanel = new TextPager();
                    this.tipPanel.setText("\n为了您能更好的体验到游戏的精彩,欢迎您发送免费短信,体验游戏极品道具和服务,本条免费", this.marginX, this.marginY, this.panelWidth, this.panelHeight, 20);
                }
            } else if (this.tipPanel == null && this.currentIndex < this.items.length) {
                this.tipPanel = new TextPager((byte) 0);
                if (this.userTips == null) {
                    switch (this.vendorCode) {
                        case -2:
                            this.message = "\n" + this.itemName;
                            break;
                        default:
                            if (this.mode != 0 && this.mode != 2) {
                                if (this.mode == 1) {
                                    // Counts shown: total paid is items.length - skipCount, sent
                                    // is currentIndex - skipCount, remaining is items.length -
                                    // currentIndex. For example, 3 items, skipCount 1 and
                                    // currentIndex 2 give 2 total, 1 sent and 1 remaining.
                                    this.message = this.itemName + "  " + "\n需要发送" + (this.items.length - this.skipCount) + "条短信,共" + this.totalFee / 100 + "元(不含通信费)。" + " 已发送" + (this.currentIndex - this.skipCount) + "条，还需发送" + (this.items.length - this.currentIndex) + "条。客服电话：" + this.serviceTel + "。" + "\n" + this.serviceNote;
                                }
                            } else {
                                this.message = this.itemName + " 需要发送" + (this.items.length - this.skipCount) + "条短信,已发送" + (this.currentIndex - this.skipCount) + "条，还需发送" + (this.items.length - this.currentIndex) + "条。" + "\n";
                                if (this.tipHint == null) {
                                    this.message = this.message + "您将选择使用由" + this.vendorName + "提供的" + this.items[this.currentIndex].serviceName + "，信息费" + this.items[this.currentIndex].price / 100 + "元/条(不含通信费)，需要发送" + (this.items.length - this.skipCount) + "条短信，共" + this.totalFee / 100 + "元(不含通信费)。" + "继续点播获取游戏短信攻略，返回则不扣费。" + "客服电话：" + this.serviceTel + "。";
                                } else {
                                    this.message = this.message + this.tipHint;
                                }
                            }
                            break;
                        case 0:
                            this.message = "\n 短信点播信息搜索业务看使用技巧，获送" + this.itemName + ",信息费" + this.items[this.currentIndex].price / 100 + "元/条，共" + (this.items.length - this.skipCount) + "条，合计" + this.totalFee / 100 + "元，不含通信费。点击“确认”开始享受服务，返回则不扣费。" + "客服电话：" + this.serviceTel + "\n" + "您已经发送" + (this.currentIndex - this.skipCount) + "条短信，" + "还需发送" + (this.items.length - this.currentIndex) + "条短信。";
                            break;
                    }
                } else {
                    // replaces the &1& .. &8& placeholders of the configured tip text
                    String replacement = "";
                    String[] placeholders = new String[]{"&1&", "&2&", "&3&", "&4&", "&5&", "&6&", "&7&", "&8&"};
                    this.textBuffer.delete(0, this.textBuffer.length());
                    this.textBuffer.append(this.userTips);

                    // Each placeholder is replaced in its own pass over the text built so far. For
                    // example, with 3 items, skipCount 1 and currentIndex 1, &1& becomes 2, &4&
                    // becomes 0 and &5& becomes 2.
                    for (int slot = 0; slot < placeholders.length; ++slot) {
                        String source = this.textBuffer.toString();
                        int start = 0;
                        this.textBuffer.delete(0, this.textBuffer.length());

                        while (true) {
                            int found = source.indexOf(placeholders[slot], start);
                            if (found == -1) {
                                this.textBuffer.append(source.substring(start, source.length()));
                                break;
                            }

                            this.textBuffer.append(source.substring(start, found));
                            switch (slot) {
                                case 0:
                                    replacement = this.items.length - this.skipCount + "";
                                    break;
                                case 1:
                                    replacement = this.items[this.currentIndex].price / 100 + "";
                                    break;
                                case 2:
                                    replacement = this.totalFee / 100 + "";
                                    break;
                                case 3:
                                    replacement = this.currentIndex - this.skipCount + "";
                                    break;
                                case 4:
                                    replacement = this.items.length - this.currentIndex + "";
                                    break;
                                case 5:
                                    replacement = this.itemName;
                                    break;
                                case 6:
                                    replacement = this.serviceNote;
                                    break;
                                case 7:
                                    replacement = this.gameNames[this.vendorSlot];
                            }

                            this.textBuffer.append(replacement);
                            // Every placeholder is three characters, so the scan resumes right
                            // after the match.
                            start = found + 3;
                            if (start >= source.length()) {
                                break;
                            }
                        }
                    }

                    this.message = this.textBuffer.toString();
                }

                this.tipPanel.setText(this.message, this.marginX, this.marginY, this.panelWidth, this.panelHeight, 20);
            }

            if (this.sendPending) {
                this.sendPending = false;
                this.busy = true;
                // Resumes paid sends from the saved progress. Only the free first item, outside a
                // pending rebuild, is sent from slot 0.
                if (this.items[0].price != 0 || this.pendingStart) {
                    this.updateLevel();
                } else {
                    this.currentIndex = 0;
                }

                if (AppConfig.sendSms(this.items[this.currentIndex].address, this.items[this.currentIndex].content)) {
                    // After the free message, pendingStart makes the next call rebuild items;
                    // state has already been incremented, so the rebuild produces the paid list.
                    if (this.items[0].price == 0) {
                        this.pendingStart = true;
                        this.sendPending = false;
                        this.currentIndex = 1;
                        this.updateLevel();
                    } else {
                        this.currentIndex++;
                        // Only the array is updated here; it is written to the record store when
                        // the purchase ends or is left.
                        this.progress[this.index] = (byte) this.currentIndex;
                    }

                    // Example: 3 items and progress 1. The first send moves to 2, and the second
                    // reaches 3, which completes the purchase and resets the slot to 1.
                    if (this.currentIndex >= this.items.length) {
                        this.sendPending = false;
                        this.status[0] = "2";
                        this.progress[this.index] = 1;
                        saveCount(true);
                        AppConfig.markDone(true);
                    }

                    this.tipPanel = null;
                    this.busy = false;
                } else {
                    // The failure text replaces the terms; sendFailed disables the left key and
                    // hides its label, so only leaving remains.
                    this.tipPanel = null;
                    this.tipPanel = new TextPager((byte) 0);
                    this.tipPanel.setText("发送失败……\n请返回后重试。", this.marginX, this.marginY, this.panelWidth, this.panelHeight, 20);
                    this.sendFailed = true;
                    this.busy = false;
                }
            }

            return this.status;
        }
    }

    /**
     * If the tip resource exists, splits it at the first "|" into head and tail and loads the hint
     * resource. Otherwise matches the SMS centre number against prefix tables to pick vendorSlot
     * and its price.
     */
    private void detectVendor() {
        String[] tableNames = new String[2];
        if (this.tipText == null) {
            this.tipText = readResource("/yicha.txt");
        }

        if (this.tipTail == null && this.tipHead == null && this.tipText != null && this.tipText.length() > 0) {
            int separator = this.tipText.indexOf("|");
            this.tipTail = this.tipText.substring(separator + 1);
            this.tipHead = this.tipText.substring(0, separator);
            if (this.tipHint == null) {
                this.tipHint = readResource("/yichaTip.txt");
            }
        }

        if (this.tipText == null) {
            this.smscNumber = System.getProperty("wireless.messaging.sms.smsc");
            if (this.smscNumber != null) {
                // The country code is removed by length, 3 or 4 characters, so the prefix tables
                // are matched against the national number.
                if (this.smscNumber.indexOf("+86") != -1) {
                    this.smscNumber = this.smscNumber.substring(3, this.smscNumber.length());
                } else if (this.smscNumber.indexOf("+086") != -1) {
                    this.smscNumber = this.smscNumber.substring(4, this.smscNumber.length());
                }

                try {
                    // The resource holds two UTF strings naming the tables to look up; if it
                    // cannot be read, detection stops with vendorSlot unchanged.
                    InputStream in = this.getClass().getResourceAsStream("/sdm.bin");
                    DataInputStream data = new DataInputStream(in);
                    tableNames[0] = data.readUTF();
                    tableNames[1] = data.readUTF();
                    data.close();
                } catch (Exception e) {
                    return;
                }

                boolean found = false;

                int slot;
                // The first table whose prefix row starts the SMS centre number wins; later tables
                // are not checked.
                for (slot = 0; slot < tableNames.length; ++slot) {
                    Object[] rows;
                    if ((rows = (Object[]) AppConfig.lookup(tableNames[slot])) != null) {
                        this.prefixTable = new String[rows.length][];

                        int i;
                        for (i = 0; i < rows.length; ++i) {
                            this.prefixTable[i] = (String[]) rows[i];
                        }

                        for (i = 0; i < this.prefixTable[0].length; ++i) {
                            if (this.smscNumber.indexOf(this.prefixTable[0][i]) == 0) {
                                this.vendorSlot = slot;
                                found = true;
                                break;
                            }
                        }
                    }

                    if (found) {
                        break;
                    }
                }

                // The second slot takes its price from smsPric1, defaulting to 200 like the first.
                if (this.vendorSlot != 0) {
                    String price;
                    if ((price = Midlet.getProperty("smsPric1")) != null) {
                        Decoder.decode(price);
                        this.unitPrice = Integer.parseInt(Decoder.title);
                    } else {
                        this.unitPrice = 200;
                    }
                }

            }
        }
    }

    /**
     * Returns the resource as UTF-8 text, or null if it cannot be opened or read.
     */
    private static String readResource(String path) {
        String s = null;
        InputStream in;
        try {
            in = AppConfig.midlet.getClass().getResourceAsStream(path);
        } catch (Exception e) {
            in = null;
        }

        if (in != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            try {
                int read;
                while ((read = in.read()) != -1) {
                    // line breaks are dropped
                    if (read != 13 && read != 10) {
                        out.write(read);
                    }
                }

                byte[] bytes = out.toByteArray();
                s = new String(bytes, "UTF-8");
                in.close();
                out.close();
            } catch (Exception e) {
            }
        }

        return s;
    }

    /**
     * With clear true, or when the store has no records, deletes and recreates the store so the
     * array is the only record. An empty store first resets every slot to 1. Otherwise loads
     * record 1 into progress.
     */
    private void saveCount(boolean clear) {
        try {
            RecordStore store = RecordStore.openRecordStore("_paysmscount", true);
            int count = store.getNumRecords();
            if (clear || count == 0) {
                store.closeRecordStore();
                RecordStore.deleteRecordStore("_paysmscount");
                store = RecordStore.openRecordStore("_paysmscount", true);
                if (count == 0) {
                    for (int i = 0; i < this.progress.length; ++i) {
                        this.progress[i] = 1;
                    }
                }

                store.addRecord(this.progress, 0, this.progress.length);
                store.closeRecordStore();
            } else {
                // A store recreated after deletion numbers its first record 1, so this reads the
                // array written by the branch above.
                store.getRecord(1, this.progress, 0);
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }

    }
}
