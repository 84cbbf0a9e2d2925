/*
 * Holds the static state shared by the screens and the tests: the six-byte save record,
 * difficulty, last race result and frame counter. It also holds the stage texts and small helpers
 * for images, random numbers, outlined text, full-screen fills and fixed-width wrapping.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//公共数据与工具方法
public final class GameUtil {
    // 存档: 0-玩家车辆(-1无车) 1-金钱(千) 2~4-各关剧情进度 5-通关(-1)
    static byte[] progress = { -1, 14, 0, 0, 0, 0 };
    /**
     * The one-element array lets callers change difficulty[0] in place.
     */
    static byte[] difficulty = new byte[1]; // 难度 0~2
    static byte raceResult; // 0-失败 1-平手 2-胜利
    static int frameCount; // 帧计数

    // 各关赛前剧情顺序, 9为结束
    static final int[][] stageSequence = { { 0, 1, 9 }, { 0, 1, 9 }, { 0, 1, 9 } };

    // 剧情文本: 0,1-赛前 2-失败 3,4,5-按金钱分档的赛后
    static final String[][] messages = {
        { "我是这条街上刹车最准的人，想挑战我？",
          "看到白色刹车带就按5键刹车吧。",
          "差得远呢，回去多练练吧。",
          "运气不错，不过你的钱还太少。",
          "有点本事，再赢几场给我看看。",
          "我服了，港口那边有人在等你。" },
        { "从老街来的？港口的路可没那么好跑。",
          "我的车比你快，刹车点要早一点。",
          "港口的风把你吹糊涂了吧？",
          "侥幸赢了一场而已。",
          "刹车越来越稳了嘛。",
          "好吧，山顶的车王会想见你的。" },
        { "山顶很少有人能跑上来。",
          "路面是灰色的，看清刹车带再刹。",
          "山顶不是谁都能来的地方。",
          "这一场算你赢，再来一场！",
          "你已经接近车王的水平了。",
          "从今天起，你就是新的车王。" },
        { "这条赛道还没开放，先赢下前一关吧。" } };

    /**
     * One shared generator serves randomRange.
     */
    static final Random random = new Random();

    // 读取图片, 失败返回null
    static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    // a到b之间的随机整数(含两端, 顺序不限)
    static int randomRange(int a, int b) {
        int min = Math.min(a, b);
        // randomRange(5, 2) gives 2 + nextInt(4), so one of 2~5.
        return min + random.nextInt(Math.max(a, b) - min + 1);
    }

    // 带描边的文字
    static void drawText(Graphics g, String text, int x, int y, int colour, int outlineColour, int anchor) {
        // The outline is drawn first at four one-pixel offsets, so the main text drawn on top
        // leaves it as a border.
        g.setColor(outlineColour);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(colour);
        g.drawString(text, x, y, anchor);
    }

    // 填充整个画面
    static void drawOverlay(Graphics g, int colour) {
        g.setColor(colour);
        // Fills the fixed 176x208 area that all layouts use.
        g.fillRect(0, 0, 176, 208);
    }

    // 按每行最多length个字符分行
    static String[] wrapText(String text, int length) {
        Vector lines = new Vector();
        // Splits by character count, not pixel width. For example, 20 characters at length 9 give
        // lines of 9, 9 and 2, and empty text gives an empty array.
        for (int i = 0; i < text.length(); i += length)
            lines.addElement(text.substring(i, Math.min(i + length, text.length())));
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    static String stageMessage(int stage, int index) {
        // A stage or index outside the table throws ArrayIndexOutOfBoundsException; stage 3 has
        // only index 0.
        return messages[stage][index];
    }
}
