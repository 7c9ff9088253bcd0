/*
 * Holds the player's coins, capped at 99,999,999, and five byte item slots; slot 3's level
 * multiplies coin gains.
 */
package unnamed;

/**
 * 玩家资金和物品槽管理类
 */
public final class Wallet {
    // 玩家金币数量
	int amount;
    // 物品槽数组
	byte[] slots;

	public Wallet() {
        slots = new byte[5];
		reset();
	}

	public final void reset() {
		amount = 3000;
        for (int i = 0; i < slots.length; i++) {
            slots[i] = 0;
		}
	}

    /**
     * 获取指定槽位的值
     * @param slotIndex 槽位索引
     * @return 槽位的值，索引越界时为0
     */
    public final byte getSlot(final byte slotIndex) {
        // Indices outside 0 to 4 read as 0, so callers may pass computed indices such as a room
        // flag minus 2.
        if ((slotIndex < 0) || (slotIndex >= 5)) {
            return 0;
        }
        return slots[slotIndex];
    }

    /**
     * 设置金币数量，限制在合理范围内
     * @param value 金币数量
     */
    public final void setAmount(final int value) {
        amount = value;
		if (amount >= 100000000) {
			amount = 99999999;
		}
	}

    /**
     * 增加金币数量，考虑槽位3的加成
     * @param value 增加的金币数量
     */
    public final void addAmount(final int value) {
        // Gains are multiplied by slot 3's level: level 0 gives ×1, 1 gives ×2, 2 gives ×3 and 3
        // gives ×5, so 500 at level 2 adds 1500. Any other level adds nothing, and each result is
        // capped at 99,999,999.
        if (value > 0) {
			switch (getSlot((byte) 3)) {
            case 0:
                if (amount + value >= 100000000) {
					amount = 99999999;
				} else {
                    amount += value;
				}
				break;
            case 1:
                if (amount + (value << 1) >= 100000000) {
					amount = 99999999;
				} else {
                    amount += value << 1;
				}
				break;
            case 2:
                if (amount + 3 * value >= 100000000) {
					amount = 99999999;
				} else {
                    amount += 3 * value;
				}
				break;
            case 3:
                if (amount + 5 * value >= 100000000) {
					amount = 99999999;
				} else {
                    amount += 5 * value;
				}
				break;
			default:
				break;
			}
        } else if (GameScreen.m_DiscountMode) {
            // Losses are not capped. In discount mode only a tenth is taken, truncated toward
            // zero: -1000 becomes -100, and -5 becomes 0.
            amount += value / 10;
		} else {
            amount += value;
		}
	}
}
