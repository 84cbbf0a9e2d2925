/*
 * Builds the game canvas once and shows it. Pausing forwards to the canvas's hideNotify, and
 * destroying clears its running flag so its loop ends.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

//启动类
public class GameMIDlet extends MIDlet {
    BrakeRaceCanvas canvas;

    protected void startApp() {
        // The null check keeps a single canvas across repeated startApp calls.
        if (canvas == null)
            canvas = new BrakeRaceCanvas(this);
        Display.getDisplay(this).setCurrent(canvas);
    }

    // 暂停时比赛进入暂停画面
    protected void pauseApp() {
        if (canvas != null)
            canvas.hideNotify();
    }

    protected void destroyApp(boolean unconditional) {
        if (canvas != null)
            canvas.running = false;
    }

    // 退出游戏
    void exitGame() {
        destroyApp(true);
        notifyDestroyed();
    }
}
