/*
 * Runs the main menu: seven items numbered 0 to 6 over a background, with a money panel, a bottom
 * system bar, a jittering pointer and an animation tied to the chosen item. On entry, update loads
 * the images and animation and may start a billing step or a task; reset drops them again. Each
 * frame, onShow acts on the billing result, opens match setup after task 27 ends, and switches to
 * the room screen once a confirmed choice is ready. onKey moves and confirms the selection, and
 * most game state is read and changed through the canvas's gameBoard.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 主菜单界面，处理主菜单显示和交互
 */
public final class MainMenuScreen extends Widget {
    // 主菜单背景图片
    private Image menuBackImage;
    // 选中项指示图片
    private Image backgroundImage;
    // 效果背景图片
    private Image effectBackImage;
    // 主菜单动画效果
    private Effect effect;
    // 当前选中的菜单项
	byte selectedItem;
    // 是否已选择菜单项并等待切换
	private boolean actionPending;
    // 是否已启动任务0，此时只允许选择第3项
    private boolean tipShown;

	public MainMenuScreen() {
	}

    /**
     * 初始化，重置选中项
     */
    @Override
    public final void onHide() {
		// Only this method resets selectedItem, so reopening the menu through update keeps the
		// last chosen item.
		selectedItem = 0;
    }

    /**
     * 加载背景和特效，初始化主菜单状态
     */
    @Override
    public final void update() {
        menuBackImage = MainCanvas.loadImage("/mainback.png");
        backgroundImage = MainCanvas.loadImage("/indexpoint.png");
        effectBackImage = MainCanvas.loadImage("/mainEffectBack.png");
        effect = new Effect();
        effect.load("/mainEffect", false);
        // Items 2, 3, 4 and 5 loop animation sequences 2, 3, 1 and 0 (repeat -1), and items 0, 1
        // and 6 show no animation; onKey repeats this mapping after each key.
        switch (selectedItem) {
            case 0:
                effect.active = false;
                break;
            case 1:
                effect.active = false;
                break;
            case 2:
                effect.setSequence(2);
                effect.setRepeat(-1);
                effect.active = true;
                break;
            case 3:
                effect.setSequence(3);
                effect.setRepeat(-1);
                effect.active = true;
                break;
            case 4:
                effect.setSequence(1);
                effect.setRepeat(-1);
                effect.active = true;
                break;
            case 5:
                effect.setSequence(0);
                effect.setRepeat(-1);
                effect.active = true;
                break;
            case 6:
                effect.active = false;
                break;
        }
        tipShown = false;
        actionPending = false;
        Messages.close();
        GameScreen.cursorIndex = 0;
        super.canvas.gameBoard.adjustVolume(GameScreen.m_Volume,
				GameScreen.cursorIndex);
        // With sound disabled, the first entry (start-note byte 0 still 0) starts task 27 and
        // records that byte as 1, so later entries start billing item 0 instead. With sound
        // enabled, a pending taskDone[0] starts task 0 and sets tipShown.
        if (!super.canvas.gameBoard.soundEnabled) {
			if (super.canvas.gameBoard.readStartNoteByte((byte) 0) == 0) {
                super.canvas.gameBoard.startTask(27);
                super.canvas.gameBoard.writeStartNote((byte) 0, (byte) 1);
			} else {
                super.canvas.gameBoard.startBilling(0);
			}
        } else {
            if (GameScreen.taskDone[0]) {
                super.canvas.gameBoard.startTask(0);
                GameScreen.taskDone[0] = false;
                tipShown = true;
			}
        }
        // Task i (1 to 4) starts when its flag is set and slot i-1 is non-zero; for example, task
        // 2 needs slot 1. The return means at most one of these tasks starts per entry.
        for (int i = 1; i < 5; i++) {
            if (super.canvas.gameBoard.playerData.getSlot((byte) ((i - 1))) != 0
                    && GameScreen.taskDone[i]) {
                super.canvas.gameBoard.startTask(i);
                GameScreen.taskDone[i] = false;
                return;
            }
        }
    }

    /**
     * 重置资源，释放图片资源
     */
    @Override
    public final void reset() {
        // Must follow update, which creates the effect; the references are dropped so that the
        // images can be collected.
        menuBackImage = null;
        backgroundImage = null;
        effectBackImage = null;
        effect.frames = null;
        effect = null;
        System.gc();
    }

    /**
     * 渲染主菜单界面
     * @param g 图形对象
     */
    @Override
    public final void paint(final Graphics g) {
		try {
            // While billing draws itself, nothing of the menu is drawn.
            if (super.canvas.gameBoard.paintBilling(g)) {
				return;
			}
            g.setColor(GameScreen.palette[0]);
            g.fillRect(0, 0, 240, 320);
            g.drawImage(menuBackImage, 0, 0, 20);
			// The animation is centred at (120, 160). The overlay image is drawn over it except
			// for item 3, and anchor 20 is Graphics.TOP | LEFT.
			effect.draw(g, 120, 160);
            if (selectedItem != 3) {
                g.drawImage(effectBackImage, 115, 135, 20);
			}

            // A new offset of 0 to 2 pixels is chosen every frame, so the pointer at the selected
            // item jitters upward.
            final byte yOff = (byte) (Math.abs(MainCanvas.random.nextInt()) % 3);
			switch (selectedItem) {
			case 0:
                g.drawImage(backgroundImage, 7, 161 - yOff, 20);
				break;
			case 1:
                g.drawImage(backgroundImage, 88, 190 - yOff, 20);
				break;
			case 2:
                g.drawImage(backgroundImage, 169, 196 - yOff, 20);
				break;
			case 3:
                g.drawImage(backgroundImage, 209, 90 - yOff, 20);
				break;
			case 4:
                g.drawImage(backgroundImage, 168, 18 - yOff, 20);
				break;
			case 5:
                g.drawImage(backgroundImage, 14, 26 - yOff, 20);
				break;
			case 6:
                g.drawImage(backgroundImage, 60, 96 - yOff, 20);
				break;
			}

            GameScreen
					.drawPanel(g, GameScreen.menuBgRight, 13, 6, 140, 20, 2,
							GameScreen.palette[0]);

            // The number is centred vertically in the 20-pixel panel that starts at y 6; with a
            // digit height of 10 it sits at y 11.
            GameScreen.numberImages[0].drawNumber(
                            g,
                            135,
                            6 + (20 - GameScreen.numberImages[0].itemHeight)
                                    / 2,
                            super.canvas.gameBoard.playerData.amount, true, 1);

            g.drawImage(GameScreen.moneyIconImage, 5, 5, 20);
            // The bar's border starts frame 0's height plus 4 pixels above the bottom, and frame 0
            // is drawn flush with the bottom edge at x 5.
            GameScreen.drawBorder(
					g,
                    0, 320 - (GameScreen.systemMenuFrame.getFrameHeight(0) + 4), 240, GameScreen.systemMenuFrame.getFrameHeight(0) + 8,
					GameScreen.frameColors);
            GameScreen.systemMenuFrame.drawFrame(g, 0, 5, 320 - GameScreen.systemMenuFrame.getFrameHeight(0));
            // A running task is drawn last and skips the objects, menu and shop overlays for that
            // frame.
            if (super.canvas.gameBoard.isTaskRunning()) {
                super.canvas.gameBoard.paintTask(g);
				return;
			}

            // 渲染游戏对象和消息
            super.canvas.gameBoard.paintObjects(g);
            if (super.canvas.gameBoard.isMenuActive()) {
                super.canvas.gameBoard.paintMenu(g);
            }
            if (super.canvas.gameBoard.isNoticeShown()) {
                super.canvas.gameBoard.paintShop(g);
            }
		} catch (final Exception exception) {
		}
	}

    /**
     * 每帧更新，处理计费结果和任务
     */
    @Override
    public final void onShow() {
            // While billing is busy, no other menu logic runs this frame.
            if (super.canvas.gameBoard.updateBilling()) {
                return;
            }
            // Result 1 means success: item 0 unlocks sound and starts task 0, and item 3 adds
            // users[0].step times 10000 coins. The result is then reset to -1 so it is handled
            // only once.
            if (super.canvas.gameBoard.billingResult == 1) {
                super.canvas.gameBoard.markStartNote((byte) super.canvas.gameBoard.billingId);
                final int n = super.canvas.gameBoard.billingId;
                System.out.println((new StringBuffer("m_Manager.m_global.smsIndex = ")).append(super.canvas.gameBoard.billingId).toString());                          
                switch (n) {
                case 0:
                    super.canvas.gameBoard.startTask(0);
                    GameScreen.taskDone[0] = false;
                    tipShown = true;
					super.canvas.gameBoard.markStartNote((byte) 0);
                    super.canvas.gameBoard.soundEnabled = true;
                    super.canvas.gameBoard.saveSettings();
					break;
				case 3:
                    super.canvas.gameBoard.playerData.setAmount(super.canvas.gameBoard.playerData.amount + super.canvas.gameBoard.users[0].step
							* 10000);
                    Messages.showDialog(super.canvas.gameBoard.parseIntList("97"), 120, 160, 200, 150, null);
					break;
				}
                super.canvas.gameBoard.billingResult = -1;
            } else {
                // A result of 0 is also consumed once. If sound is still disabled and the billing
                // was for item 0, the game goes to the data store screen.
                if (super.canvas.gameBoard.billingResult == 0) {
                    super.canvas.gameBoard.billingResult = -1;
                    if (!super.canvas.gameBoard.soundEnabled) {
                        final int n = super.canvas.gameBoard.billingId;
                        switch (n) {
                        case 0:
                            super.canvas.showScene(super.canvas.dataStore);
                            return;
                        }
                    }
                }
            }
            // Once task 27 has finished, the match setup screen is configured and shown. It gets
            // mode 3 only when slot 0 is non-zero, room 7, background 3, the game number from
            // users[1].type and lines parsed from matchLines[1]. The test repeats each frame for
            // as long as it holds.
            if (!super.canvas.gameBoard.isTaskRunning()
                    && super.canvas.gameBoard.getTaskIndex() == 27) {
                if (super.canvas.gameBoard.playerData.getSlot((byte) 0) != 0) {
                super.canvas.matchSetupScreen.setMode((byte) 3);
            }
                super.canvas.matchSetupScreen.setVsMode(true);
                super.canvas.matchSetupScreen.setRoom(7);
                super.canvas.matchSetupScreen.setPlayer(0, 2);
                super.canvas.gameBoard.setGameNumber(super.canvas.gameBoard.users[1].type);
                super.canvas.matchSetupScreen.setBackground((byte) 3);
                super.canvas.matchSetupScreen.setLines(super.canvas.gameBoard.parseIntList(GameScreen.matchLines[1]));
                super.canvas.showScene(super.canvas.matchSetupScreen);
            }
            if (super.canvas.gameBoard.isMenuActive()) {
                super.canvas.gameBoard.updateMenu();
            } else {
                // Outside the menu, a buy request starts billing item 3, the coin purchase handled
                // above, and clears both sound flags.
                if (super.canvas.gameBoard.isBuyRequested()) {
                    super.canvas.gameBoard.startBilling(3);
                    super.canvas.gameBoard.setSoundFlag(false);
                    super.canvas.gameBoard.setSoundFlag2(false);
                } else {
                    super.canvas.gameBoard.clearPending();
                    // A confirmed choice switches to the room screen once a message is blocking,
                    // or once no task is running and the chosen room's kind is marked in m_TaskIn.
                    // actionPending is cleared only when that switch is requested.
                    if ((Messages.isBlocking() && actionPending)
                            || (actionPending && !super.canvas.gameBoard.isTaskRunning() && GameScreen.m_TaskIn[super.canvas.gameBoard.rooms[selectedItem].kind])) {
                        super.canvas.showScene(super.canvas.roomScreen);
                    actionPending = false;
                    }
                }
            }
	}

	/**
     * 处理按键事件，支持菜单导航
     * @param keyCode 按键码
     */
    @Override
    public final void onKey(final int keyCode) {
		// Billing receives the game action, while the task and board handlers get the raw key
		// code.
		final int ga = super.canvas.getGameAction(keyCode);
		if (super.canvas.gameBoard.handleBillingKey(ga)) {
			return;
		}
		try {
			if (super.canvas.gameBoard.handleTaskKey(keyCode)) {
				return;
			}
			// While Messages.isOpen() returns false, keys go to Messages only.
			if (!Messages.isOpen()) {
				Messages.handleKey(ga);
				return;
			}
            if (super.canvas.gameBoard.handleKey(keyCode)) {
				return;
			}
            if (super.canvas.gameBoard.handleKeyRelease(keyCode)) {
				return;
			}
			switch (ga) {
			case -6:
                super.canvas.gameBoard.setMenuOpen(true);
				break;
			// UP/LEFT and RIGHT/DOWN step through items 0 to 6 with wrap-around: UP on 0 gives 6,
			// and DOWN on 6 gives 0.
			case 2:
			case 1:
				if (selectedItem == 0) {
					selectedItem = 6;
				} else {
					selectedItem--;
				}
				break;
			case 5:
			case 6:
				if (selectedItem == 6) {
					selectedItem = 0;
				} else {
					selectedItem++;
				}

				break;
			case 8:
                if (Messages.isOpen()) {
                    final byte flag = super.canvas.gameBoard.rooms[selectedItem].flag;
                    // After task 0 has been started by update or by billing, only item 3 can be
                    // confirmed; the other items show message 32.
                    if (tipShown && selectedItem != 3) {
                        // The dialog's y works out to 280 minus frame 0's height, for example 260
                        // for a frame 20 pixels high.
                        Messages.showDialog(super.canvas.gameBoard.parseIntList("32"), 120,
						320 - (GameScreen.systemMenuFrame.getFrameHeight(0) + 4) - 80 + 4
								+ 40, 240, 80, null);
                        return;
                    }
                    // A room with a non-zero flag is locked while slot flag-2 is 0; for example,
                    // flag 3 checks slot 1. Flag 1 asks for slot -1, which getSlot reports as 0,
                    // so it counts as locked. A locked room shows its summary and does not set
                    // actionPending.
                    if ((super.canvas.gameBoard.playerData
                            .getSlot((byte) ((super.canvas.gameBoard.rooms[selectedItem].flag - 2))) == 0)
				&& (flag != 0)) {
                        Messages.showDialog(super.canvas.gameBoard
                                .parseIntList(super.canvas.gameBoard.rooms[selectedItem].summary), 120,
						320 - (GameScreen.systemMenuFrame.getFrameHeight(0) + 4) - 80 + 4
								+ 40, 240, 80, null);
                        break;
                    }
                    // An unlocked room either starts task 17 + kind (kind 2 gives task 19) or
                    // shows its title text. In both cases the room screen is given the item, and
                    // actionPending lets onShow switch to it.
                    if (GameScreen.m_TaskIn[super.canvas.gameBoard.rooms[selectedItem].kind]) {
                        int taskIndex = 17 + super.canvas.gameBoard.rooms[selectedItem].kind;
                        super.canvas.gameBoard.startTask(taskIndex);
                    } else {
                        Messages.showDialog(super.canvas.gameBoard
                                .parseIntList(super.canvas.gameBoard.rooms[selectedItem].title), 120,
						320 - (GameScreen.systemMenuFrame.getFrameHeight(0) + 4) - 80 + 4
								+ 40, 240, 80, null);
                    }
                    super.canvas.roomScreen.setSelected(selectedItem);
                    actionPending = true;
				}
				break;
			}
			// The animation follows the selection after every key that reaches this point.
			switch (selectedItem) {
			case 0:
				effect.active = false;
				break;
			case 1:
				effect.active = false;
				break;
			case 2:
				effect.active = true;
				effect.setSequence(2);
				effect.setRepeat(-1);
				break;
			case 3:
				effect.active = true;
				effect.setSequence(3);
				effect.setRepeat(-1);
				break;
			case 4:
				effect.active = true;
				effect.setSequence(1);
				effect.setRepeat(-1);
				break;
			case 5:
				effect.active = true;
				effect.setSequence(0);
				effect.setRepeat(-1);
				break;
			case 6:
				effect.active = false;
				break;
			}
		} catch (final Exception exception) {
		}
	}
}
