/*
 * Hosts every screen of the game on one full-screen 240×320 canvas and decides, on each frame and
 * key press, which screen may draw and act. Screens are registered with addScene and chosen with
 * showScene. A change marks the canvas as switching and starts a LoaderThread. Until the switching
 * and pendingIndex flags are cleared through the static accessors, paint shows a loading screen
 * with a random tip and key presses are dropped. Each tickIdle call first counts 20 calls after
 * loading and then runs the current screen's onShow; paint and keyPressed use the same 20-count
 * gate, while the pause screen and the help popup take over drawing and keys when present.
 */
package unnamed;

import Engine.Midlet;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏主画布类，负责场景管理和渲染
 */
public final class MainCanvas extends Canvas {
    // The screens, built once by GameLoopTask; screens reach one another through these.
    public GameEngine engine = null;
    public MenuScreen menuScreen = null;
    public DataStore dataStore = null;
    public MainMenuScreen mainMenuScreen = null;
    public RoomScreen roomScreen = null;
    public MatchSetupScreen matchSetupScreen = null;
    public CharacterSelectScreen characterSelectScreen = null;
    public TestMenuScreen testMenuScreen = null;
    public TestScreen testScreen = null;
    public GameScreen gameBoard = null;
    // 随机数生成器
	public static final Random random = new Random();
    // 控制器
	public SoundPlayer soundPlayer;
    // 当前按下的键
	private int keyHeld = 0;
    // 计数器
	private byte counter = 0;
    // 待处理的场景索引
	private byte pendingIndex = -1;
    // 时间戳
	private long timeStamp = 0L;
    // 帧计数
	private long frameCount = 0L;
    // 时间记录
	private long lastTick = 0L;
    // 场景数组
	private Widget[] scenes = new Widget[10];
    // 当前场景
	private Widget currentScene = null;
    // 应用程序可见性
	private boolean visible = true;
    // 为真时场景切换请求排队等待
	private boolean queued = false;
    // 是否正在切换场景
	private boolean switching = false;
    // 是否正在绘制
	private boolean painting = false;
	private boolean busy = false;
    // 帧定时器
    private Timer timer;
    // 暂停阶段（hideNotify后为3）
	private byte phase = 0;
    // 弹出窗口
    private HelpPanel popup;
    // 加载提示文本索引
	private int randomIndex;
    // 左软键文本
	private String leftLabel;
    // 右软键文本
	private String rightLabel;
    // 场景切换后的等待帧数
	private int idleTicks;
    // 游戏循环线程
	private Thread loopThread = new Thread();
    // 帧任务
	private TimerTask frameTask = new GameLoopTask(this);
    // 小字体
	public static final Font smallFont = Font.getFont(0, 0, 8);

	/**
	 * 构造函数，初始化画布
	 * @param midlet MIDlet实例
	 */
    public MainCanvas(final Midlet midlet) {
        popup = null;
		// 设置全屏模式
		setFullScreenMode(true);

        // 初始化场景数组
        for (byte i = 0; i < 10; i++) {
            scenes[i] = null;
		}
        phase = 0;
        painting = false;

        // 初始化控制器
        soundPlayer = new SoundPlayer();

        // 确定软键文本
        leftLabel = Midlet.getProperty("PayLeft");
        if (leftLabel == null) {
            leftLabel = "点播";
		}
        rightLabel = Midlet.getProperty("PayRight");
        if (rightLabel == null) {
            rightLabel = "返回";
		}
	}

    /**
     * 添加场景到场景管理列表
     * @param scene 要添加的场景
     */
    public final void addScene(final Widget scene) {
		// Slots fill in order, so a screen's state becomes its slot index (the third screen added
		// gets 2), and showScene later passes that index to changeScene as the id. Once all ten
		// slots are taken, further screens are not stored and no error is reported. onHide is
		// called on each screen as it is registered.
		try {
			for (byte i = 0; i < 10; i++) {
                if (scenes[i] == null) {
                    scenes[i] = scene;
                    scenes[i].state = i;
                    scenes[i].canvas = this;
                    scenes[i].onHide();
					return;
				}
			}
		} catch (final Exception e) {
		}
	}

    /**
     * 显示指定场景
     * @param scene 要显示的场景
     */
    public final void showScene(final Widget scene) {
        // Clearing randomIndex makes the loading screen pick a fresh tip for this change.
        randomIndex = 0;
        changeScene(scene.state);
    }

    /**
     * 切换场景
     * @param sceneId 场景ID
     */
    private void changeScene(final byte sceneId) {
        try {
            // A change already in progress wins, and a second request while switching is dropped.
            // While queued is set, the id is only stored in pendingIndex, which keeps paint and
            // keyPressed in their loading and ignore branches until resetPendingIndex sets it back
            // to -1.
            if (switching) {
                return;
            }
            if (queued) {
                pendingIndex = sceneId;
                return;
            }
            switching = true;
            // If no slot carries the id, this stays 0 and the screen in slot 0 becomes current.
            byte targetSceneIndex = 0;

            // 查找目标场景
            for (int i = 0; i < 10; i++) {
                if ((scenes[i] != null) && (scenes[i].state == sceneId)) {
                    targetSceneIndex = (byte) i;
                    Thread.sleep(30);
                    break;
                }
            }

            // 清理当前场景
            if (currentScene != null) {
                // The outgoing screen releases its resources through reset before the reference is
                // dropped and garbage collection is requested.
                currentScene.reset();
                currentScene = null;
                System.gc();
            }

            // 设置新的当前场景
            if (scenes[targetSceneIndex] != null) {
                currentScene = null;
                currentScene = scenes[targetSceneIndex];
            }

            // 启动场景切换线程
            new LoaderThread(this).start();
            // Clearing the held key lets the next press through even if its release was never seen
            // during the change.
            keyHeld = 0;
        } catch (final Exception e) {
        }
        System.gc();
    }

	public static void ignore(Exception e) {
	}

    /**
     * 启动游戏循环
     */
    public final void start() {
        // The task first runs after 1 ms and then every 33 ms, about 30 times a second. start must
        // not follow stop, because stop cancels and nulls frameTask, and a TimerTask can be
        // scheduled only once.
        timer = new Timer();
        timer.schedule(frameTask, 1, 33);
        loopThread.start();
	}

    /**
     * 停止游戏循环
     */
    public final void stop() {
        // With visible false, a later hideNotify returns at once.
        visible = false;
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        if (frameTask != null) {
            frameTask.cancel();
        }
        frameTask = null;
        loopThread = null;
        if (soundPlayer != null) {
            soundPlayer.reset();
        }
        soundPlayer = null;
    }

    /**
     * 绘制画布内容
     * @param g 图形对象
     */
    @Override
    public final void paint(final Graphics g) {
        // Stops a paint from starting while another is in progress; the finally block always
        // clears the flag, even after an exception.
        if (painting) {
			return;
		}
        painting = true;

        try {
            // 设置字体
            g.setFont(smallFont);

            // 处理加载状态
            if ((pendingIndex != -1) || switching || (currentScene == null)) {
                // Resetting idleTicks restarts the 20-call wait, so the new screen neither paints
                // nor takes keys until tickIdle has run 20 times after loading ends. That is about
                // 0.66 s if it runs once per 33 ms tick.
                idleTicks = 0;
                g.setClip(0, 0, 240, 320);
                g.setColor(0x000000);
                g.fillRect(0, 0, 240, 320);

                g.setColor(0xFFFFFF);

                String loadingText = "读取中...";
                int textWidth = smallFont.stringWidth(loadingText);
                // The label is right-aligned so that it ends at x 222, 18 pixels from the right
                // edge.
                int textX = 222;
                int textY = 284;

                g.drawString(loadingText, textX - textWidth, textY, Graphics.TOP | Graphics.LEFT);

                // 显示加载提示文本
                if (Messages.texts != null) {
                    try {
                            // The tip index is chosen once per scene change: 480 plus a remainder
                            // mod 10, normally one of the texts 480 to 489. It stays fixed until
                            // showScene resets randomIndex to 0.
                            if (randomIndex == 0) {
                            randomIndex = 480 + (Math.abs(random.nextInt()) % 10);
                        }

                        String messageText = Messages.texts[randomIndex];
                        GameScreen.m_CachedText.setText(messageText, 18, 139, 204, 84, 3,
                                GameScreen.palette[1], 20, false);

                        } catch (final Exception e) {
                        }

                        // The tip text is laid out on every loading frame but drawn only while
                        // gameBoard exists and its shopState is non-zero.
                        if ((gameBoard != null)&&(gameBoard.shopState != 0)) {
                            GameScreen.m_CachedText.paint(g);
                        }
                }
                return;
            }

            // 暂停状态显示
            if (phase == 3) {
                // Phase 3 is set by hideNotify, and this black pause screen stays until keyPressed
                // moves the phase to 4, even after showNotify.
                g.setClip(0, 0, 240, 320);
                g.setColor(0x000000);
                g.fillRect(0, 0, 240, 320);
                g.setColor(0xFFFFFF);
                g.drawString("免费分享", 120, 151, Graphics.TOP | Graphics.HCENTER);
				return;
			}

            // 显示弹出窗口
            if (popup != null) {
                // The popup covers the whole screen with its text and a back button in the
                // bottom-right corner. The button is drawn from helpIcon, or without it as a
                // framed box, sized by iconWidth and iconHeight, with the back label inside.
                HelpPanel popup = this.popup;
                Graphics gc = g;

				gc.setClip(0, 0, 240, 320);
				gc.setColor(0x000000);
				gc.fillRect(0, 0, 240, 320);
				gc.setColor(0xFFFFFF);
				gc.drawRect(0, 0, 240 - 1, 320);
				popup.textRenderer.paint(gc);
                    // 重置剪切区域
				g.setClip(0, 0, 240, 320);

				if (popup.helpIcon != null) {
						gc.drawImage(popup.helpIcon, 240
								- popup.helpIcon.getWidth() - 1, 320
								- popup.helpIcon.getHeight(),
                                Graphics.TOP | Graphics.LEFT);
				} else {
						gc.setColor(0xFFFFFF);
                        gc.drawRect(240 - popup.iconWidth - 1, 320 - popup.iconHeight - 2,
                                popup.iconWidth,
                                popup.iconHeight);
						gc.setColor(0x000000);
						gc.fillRect(240 - popup.iconWidth,
                                320 - popup.iconHeight - 1,
                                        popup.iconWidth - 2,
                                        popup.iconHeight - 2);
						gc.setColor(0xFFFFFF);
						Widget.drawText(gc, "返回",
                                240 - popup.iconWidth + 1,
                                320 - popup.iconHeight,
                                Graphics.TOP | Graphics.LEFT);
                }
                return;
			}

            // 场景就绪后绘制当前场景
            if (idleTicks == 20) {
                // The current screen is painted only once tickIdle has counted idleTicks up to 20.
                currentScene.paint(g);
			}
        } catch (final Exception e) {
        } finally {
            painting = false;
        }
	}

    /**
     * 获取游戏动作码，软键和已是游戏动作的值原样返回
     * @param keyCode 按键码
     * @return 游戏动作码
     */
    @Override
    public final int getGameAction(int keyCode) {
		// The values 1, 2, 5, 6 and 8 equal Canvas UP, LEFT, RIGHT, DOWN and FIRE, so passing a
		// game action through again leaves it unchanged. For example, keyPressed converts a key
		// before comparing it with -7 to close the popup.
		int ga = keyCode;
        if ((keyCode != -6) && (keyCode != -7)) {
            if ((keyCode != 1) && (keyCode != 6) && (keyCode != 2) && (keyCode != 5) && (keyCode != 8)) {
                ga = super.getGameAction(keyCode);
            } else {
                ga = keyCode;
            }
		}
		return ga;
	}

    /**
     * 处理按键按下事件
     * @param keyCode 按键码
     */
    @Override
    public final void keyPressed(int keyCode) {
		try {
            // 防止重复处理按键
            if (keyHeld != 0) {
					return;
				}

            // Only one key is handled at a time. keyHeld is set before the readiness checks, so
            // even an ignored press blocks further presses until keyReleased, a scene change or
            // showNotify clears it.
            keyHeld = keyCode;

            // 忽略未就绪状态下的按键
            if ((currentScene == null) || switching
                    || (pendingIndex != -1)) {
					return;
				}

            // 处理暂停状态
            if (phase == 3) {
                // Any key leaves the pause screen. With the match setup screen current, the sound
                // player is closed instead of resumed.
                if (currentScene == matchSetupScreen) {
                    soundPlayer.close();
                } else {
                    soundPlayer.resume();
				}
                phase = 4;
				return;
			}

            // 处理弹出窗口
            if (popup != null) {
                HelpPanel popup = this.popup;
                int keyCode2 = keyCode;
                keyCode2 = getGameAction(keyCode2);
                // The right soft key (-7) marks the popup closed, and tickIdle then removes it;
                // other keys go to the popup's text as game actions.
                if (keyCode2 == -7) {
                    popup.closed = true;
                } else {
                    popup.textRenderer.onKey(keyCode2);
                }
                return;
            }

            // 场景未就绪时忽略按键
            if (idleTicks != 20) {
				// Keys are ignored during the same 20-call wait that holds back painting. After
				// it, the scene receives the raw key code and converts it itself.
				return;
			}

            // 将按键事件传递给当前场景
            currentScene.onKey(keyCode);
        } catch (final Exception e) {
		}
	}

    /**
     * 加载图片
     * @param path 图片路径
     * @return 加载的图片，失败时为null
     */
    public static final Image loadImage(final String path) {
		Image image = null;
		try {
			image = Image.createImage(path);
        } catch (final Exception e) {
		}
		return image;
	}

    /**
     * 处理按键释放事件
     * @param keyCode 按键码
     */
    @Override
    public final void keyReleased(final int keyCode) {
		try {
            keyHeld = 0;

            // 忽略未就绪状态下的按键
            if ((currentScene == null) || switching
                    || (pendingIndex != -1)) {
					return;
				}
        } catch (final Exception e) {
		}
	}

    /**
     * 显示弹出窗口
     * @param synopsis 传给弹出窗口的标志
     */
    public final void showPopup(final boolean synopsis) {
        // A new popup replaces any open one at once.
        popup = null;

        // 初始化弹出窗口
        popup = new HelpPanel(this, synopsis);
	}

    /**
     * 当应用程序切换到后台时调用
     */
    public final void hideNotify() {
            // Only the first of repeated hide calls acts. During a scene change the canvas is only
            // marked invisible: no pause screen is set and the sound player is not closed.
            if (!visible) {
			return;
		}

        visible = false;

            if (switching) {
			return;
		}

            if (keyHeld != 0) {
            // A held key is released first so that keyPressed is not blocked when the app returns.
            keyReleased(keyHeld);
		}

        // 进入暂停状态
        phase = 3;

        if (soundPlayer != null) {
            soundPlayer.close();
		}
	}

    /**
     * 当应用程序从后台切换到前台时调用
     */
    public final void showNotify() {
            // Coming back clears the held key but leaves the phase at 3, so the pause screen stays
            // until a key press.
            if (visible) {
			return;
		}

        visible = true;
        keyHeld = 0;

            if (switching) {
			return;
		}
	}

    public final void setPaused(final boolean paused) {
	}

    static Widget getCurrentScene(MainCanvas canvas) {
        return canvas.currentScene;
    }

    /**
     * The flag argument is not read; switching always becomes false, and false is returned.
     */
    static boolean clearSwitching(MainCanvas canvas, boolean flag) {
        canvas.switching = false;
        return false;
    }

    /**
     * The value argument is not read; pendingIndex always returns to -1, the value that means no
     * queued change.
     */
    static byte resetPendingIndex(MainCanvas canvas, byte value) {
        canvas.pendingIndex = -1;
        return -1;
    }

    static byte getPhase(MainCanvas canvas) {
        return canvas.phase;
    }

    static byte setPhase(MainCanvas canvas, byte value) {
        canvas.phase = value;
        return value;
    }

    static boolean isVisible(MainCanvas canvas) {
        return canvas.visible;
    }

    static boolean isPainting(MainCanvas canvas) {
        return canvas.painting;
    }

    static boolean isSwitching(MainCanvas canvas) {
        return canvas.switching;
    }

    static byte getPendingIndex(MainCanvas canvas) {
        return canvas.pendingIndex;
    }

    static void changeSceneFrom(MainCanvas canvas, byte sceneId) {
        canvas.changeScene(sceneId);
    }

    static boolean setQueued(MainCanvas canvas, boolean flag) {
        canvas.queued = flag;
        return flag;
    }

    static long setTimeStamp(MainCanvas canvas, long value) {
        canvas.timeStamp = value;
        return value;
    }

    static void tickIdle(MainCanvas canvas) {
        // The first 20 calls after loading only count idleTicks up. After that, each call runs one
        // onShow update of the current screen, unless the app is paused, a change is under way or
        // a popup is open. A closed popup is removed here, and that call skips the screen update.
        if (canvas.idleTicks != 20) {
            canvas.idleTicks++;
            return;
        }
        try {
            if (canvas.currentScene == null) {
                return;
            }

            if (canvas.phase == 3) {
                return;
            }

            if (canvas.switching) {
                return;
            }

            // 处理弹出窗口
            if (canvas.popup != null) {
                if (canvas.popup.closed) {
                    canvas.popup = null;
                    return;
                }

                return;
            }

            // 更新当前场景
            canvas.currentScene.onShow();
        } catch (final Exception e) {
        }
    }

    /**
     * Returns the count before incrementing it.
     */
    static long nextFrameIndex(MainCanvas canvas) {
        return canvas.frameCount++;
    }

    static long getTimeStamp(MainCanvas canvas) {
        return canvas.timeStamp;
    }

    static long getLastTick(MainCanvas canvas) {
        return canvas.lastTick;
    }

    /**
     * The value argument is not read; the count always restarts at 0.
     */
    static long resetFrameCount(MainCanvas canvas, long value) {
        canvas.frameCount = 0L;
        return 0;
    }

    static long setLastTick(MainCanvas canvas, long value) {
        canvas.lastTick = value;
        return value;
    }

    static byte nextPhase(MainCanvas canvas) {
        // Returns the counter before incrementing it; as a byte it wraps from 127 to -128.
        return canvas.counter++;
    }
}
