/*
 * Cuts frames from one horizontal strip image; draw paints the current frame and then steps to the
 * next, so one call per paint plays the loop.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

//横排多帧的精灵图片
public final class AnimSprite {
    Image image;
    int frameCount; // 帧数
    int width; // 每帧宽度
    int height; // 每帧高度
    int frame; // 当前帧

    public AnimSprite(String path, int frames, int width, int height) {
        this.image = GameUtil.loadImage(path);
        this.frameCount = frames;
        this.width = width;
        this.height = height;
    }

    // 以x,y为中心绘制指定帧
    void drawFrame(int frame, Graphics g, int x, int y) {
        // The frame's x offset is frame * width, so frame 2 of 16-pixel frames is cut from x 32 to
        // 48.
        g.drawRegion(image, frame * width, 0, width, height, Sprite.TRANS_NONE, x, y,
                Graphics.HCENTER | Graphics.VCENTER);
    }

    // 绘制当前帧并切换到下一帧
    void draw(Graphics g, int x, int y) {
        drawFrame(frame, g, x, y);
        frame = (frame + 1) % frameCount;
    }
}
