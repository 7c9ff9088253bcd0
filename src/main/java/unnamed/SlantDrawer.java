package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 由水平线组成的三角形绘制工具类
 */
public final class SlantDrawer {
    
    /**
     * 逐行绘制水平线，每行向左扩展1像素、宽度增加2像素
     * @param g 图形对象
     * @param x 起始X坐标
     * @param y 起始Y坐标
     * @param w 最大宽度
     * @param h 最大行数
     * @param direction 展开方向（2：向上；其他：向下）
     */
    public static void drawSlantedBars(final Graphics g, int x, int y, final int w, final int h,
			final int direction) {
		// Each row grows by one pixel on the left and two in width. With w 6 and h 10, 4 lines are
		// drawn, with widths 0, 2, 4 and 6.
		int yStep = 1;
		int currentH = 0;
		int currentW = 0;
		if (direction == 2) {
			yStep = -1;
		}
		while (true) {
			if ((currentW > w) || (currentH > h)) {
				break;
			}
			g.drawLine(x, y, x + currentW, y);
			x--;
			currentW += 2;
			y += yStep;
			currentH++;
		}
	}
}
