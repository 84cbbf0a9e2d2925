/*
 * Runs the shared loop, key handling, saving and the menu-like screens of the race game. A thread
 * repaints about every 80 ms, keyPressed stores one mapped code, and each screen's draw method
 * reads that code, may switch screen, then draws. The six-byte progress record is read once in the
 * constructor and written by saveProgress. The class is abstract: the concrete canvas supplies
 * paint, and endFrame clears the key so a press acts on one frame only.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

//游戏主循环、按键、存档以及菜单类画面
public abstract class GameScreen extends Canvas implements Runnable {
    GameMIDlet gameMIDlet;
    boolean running = true; // 线程运行标志

    Font gameFont;
    Image pauseIcon;
    /**
     * A value of 0 means no key this frame.
     */
    int keyPressed; // 本帧按键: 14-确定/5键 18-右软键 1~4-上下左右 5-其它
    byte screen; // 当前画面

    boolean needsReset;
    boolean stageLoaded;
    int loadTick;

    // 地图与剧情
    int stage; // 关卡 0~2, 3-车库
    Image bossImage;
    String[] messageLines;
    int messageScroll;
    int pickIndex;
    boolean readyToAdvance;
    Image selectBackground;
    Image homeCar;
    /**
     * Holds one x,y point for each stage value 0~3.
     */
    final int[][] stagePositions = { { 96, 36 }, { 148, 72 }, { 100, 116 }, { 36, 128 } };
    AnimSprite stageIcons;
    AnimSprite playerMarker;

    /**
     * Holds 0 for start and 1 for exit, toggled by up and down.
     */
    byte menuIndex; // 菜单选项
    /**
     * Holds 0~4, stored into progress[0] when confirmed.
     */
    byte carChoice; // 选车

    public GameScreen(GameMIDlet gameMIDlet) {
        this.gameMIDlet = gameMIDlet;
        setFullScreenMode(true);
        gameFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        pauseIcon = GameUtil.loadImage("/pause.png");
        try {
            // Record 1 holds the progress bytes. With no record, the default array stays, and any
            // RMS error is ignored.
            RecordStore rs = RecordStore.openRecordStore("BrakeRace", true);
            if (rs.getNumRecords() > 0)
                GameUtil.progress = rs.getRecord(1);
            rs.closeRecordStore();
        } catch (Exception e) {
        }
        // Screen 6 is shown first, then the loop thread starts.
        screen = 6;
        new Thread(this).start();
    }

    public void run() {
        while (running) {
            // The counter rises before each repaint; the tests poll it to know a paint has run.
            GameUtil.frameCount++;
            repaint();
            // serviceRepaints returns only after paint has run, so each pass handles at most one
            // paint.
            serviceRepaints();
            try {
                Thread.sleep(80);
            } catch (InterruptedException e) {
            }
        }
    }

    int screenId() {
        return screen;
    }

    void setScreen(byte id) {
        screen = id;
    }

    protected void keyPressed(int keyCode) {
        int action = 0;
        try {
            // getGameAction throws for codes with no game action; action then stays 0.
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
        }
        // Any key not matched below becomes 5, so screens waiting on keyPressed != 0 accept every
        // key.
        int code = 5;
        if (keyCode == KEY_NUM5 || action == FIRE)
            code = 14;
        else if (keyCode == -7)
            code = 18;
        else if (action == UP)
            code = 1;
        else if (action == DOWN)
            code = 2;
        else if (action == LEFT)
            code = 3;
        else if (action == RIGHT)
            code = 4;
        // 地图上左右键切换关卡
        if (screen == 13 && (code == 3 || code == 4)) {
            // Left adds 2 and right adds 1 modulo 3, stepping back or forward through stages 0~2;
            // for example, left from 0 gives 2, and stage 3 wraps to 1 or 2.
            stage = (stage + (code == 3 ? 2 : 1)) % 3;
            // The dialogue restarts for the new stage, and the key is not stored, so the map
            // screen never sees left or right.
            startDialogue();
            return;
        }
        keyPressed = code;
    }

    boolean checkKey(byte code) {
        return keyPressed == code;
    }

    protected void hideNotify() {
        // Only screen 4 switches to 8; drawPause returns to 4 on any key.
        if (screen == 4)
            screen = 8;
    }

    void saveProgress() {
        try {
            RecordStore rs = RecordStore.openRecordStore("BrakeRace", true);
            // Writes six bytes as record 1, replacing it if present. Errors are dropped, so a
            // failed save does not stop the game.
            if (rs.getNumRecords() > 0)
                rs.setRecord(1, GameUtil.progress, 0, 6);
            else
                rs.addRecord(GameUtil.progress, 0, 6);
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    void finishStage() {
        readyToAdvance = false;
    }

    void endFrame() {
        // Clearing the key stops one press from acting in two frames.
        keyPressed = 0;
    }

    // 开始当前关卡的赛前剧情
    void startDialogue() {
        // Uses pre-race text 0 for the current stage, in lines of at most 9 characters.
        messageLines = GameUtil.wrapText(GameUtil.stageMessage(stage, 0), 9);
        pickIndex = 0;
        messageScroll = 2;
        readyToAdvance = false;
        // Boss image numbers run 1, 4, 7, 10 for stages 0~3; a missing file gives null.
        bossImage = GameUtil.loadImage("/boss" + (stage * 3 + 1) + ".png");
    }

    // 黑底标题加说明文字
    private void drawPage(Graphics g, String title, String text) {
        // The black fill clears the previous screen. Anchor 17 is HCENTER|TOP, so the title and
        // lines center on x 88, the middle of the 176-wide screen.
        GameUtil.drawOverlay(g, 0);
        GameUtil.drawText(g, title, 88, 60, 0xffffff, 0xff0000, 17);
        String[] lines = GameUtil.wrapText(text, 12);
        g.setColor(0xffffff);
        // Lines are 12 characters wide, 18 pixels apart, starting at y 100.
        for (int i = 0; i < lines.length; i++)
            g.drawString(lines[i], 88, 100 + 18 * i, 17);
    }

    void drawIntro(Graphics g) {
        drawPage(g, "刹车竞速", "按任意键继续");
        if (keyPressed != 0)
            setScreen((byte) 3);
    }

    void drawMenu(Graphics g) {
        // With only two items, up and down both toggle between 0 and 1.
        if (checkKey((byte) 1) || checkKey((byte) 2))
            menuIndex = (byte) (1 - menuIndex);
        // Keys are handled before drawing, so the highlight shows the new choice in the same
        // frame.
        if (checkKey((byte) 14))
            setScreen(menuIndex == 0 ? (byte) 7 : (byte) 9);
        drawPage(g, "刹车竞速", "");
        GameUtil.drawText(g, "开始游戏", 88, 110, menuIndex == 0 ? 0xffff00 : 0xffffff, 0, 17);
        GameUtil.drawText(g, "退出游戏", 88, 134, menuIndex == 1 ? 0xffff00 : 0xffffff, 0, 17);
    }

    void drawHowToPlay(Graphics g) {
        drawPage(g, "游戏说明", "白色刹车带处按5键刹车，停得离墙最近不撞墙就赢。按任意键继续");
        if (keyPressed != 0)
            setScreen((byte) 11);
    }

    void drawDifficulty(Graphics g) {
        // Left and right clamp the value to 0~2, which keeps names[] in range.
        if (checkKey((byte) 3) && GameUtil.difficulty[0] > 0)
            GameUtil.difficulty[0]--;
        if (checkKey((byte) 4) && GameUtil.difficulty[0] < 2)
            GameUtil.difficulty[0]++;
        // With no car (progress[0] < 0) this goes to car choice 12, otherwise to 5.
        if (checkKey((byte) 14))
            setScreen(GameUtil.progress[0] < 0 ? (byte) 12 : (byte) 5);
        String[] names = { "简单", "普通", "困难" };
        drawPage(g, "选择难度", "< " + names[GameUtil.difficulty[0]] + " >");
    }

    void drawCarChoice(Graphics g) {
        if (checkKey((byte) 3) && carChoice > 0)
            carChoice--;
        // Choices 0~4 show as cars 1~5.
        if (checkKey((byte) 4) && carChoice < 4)
            carChoice++;
        if (checkKey((byte) 14)) {
            GameUtil.progress[0] = carChoice;
            // Stage 3 becomes 0, so a run with the new car starts at the first stage.
            if (stage == 3)
                stage = 0;
            // The chosen car is saved at once.
            saveProgress();
            setScreen((byte) 5);
        }
        drawPage(g, "选择赛车", "< " + (carChoice + 1) + "号车 >");
    }

    void drawTransition(Graphics g) {
        // A finished game (progress[5] == -1) or a missing car redirects before any map image
        // loads.
        if (GameUtil.progress[5] == -1) {
            setScreen((byte) 15);
            return;
        }
        if (GameUtil.progress[0] < 0) {
            setScreen((byte) 12);
            return;
        }
        // Map images load on the first pass only; a non-null homeCar marks them as loaded.
        if (homeCar == null) {
            if (selectBackground == null)
                selectBackground = GameUtil.loadImage("/selectback.png");
            homeCar = GameUtil.loadImage("/homecar.png");
            stageIcons = new AnimSprite("/stageicon.png", 3, 16, 16);
            playerMarker = new AnimSprite("/marker.png", 2, 12, 12);
        }
        startDialogue();
        setScreen((byte) 13);
    }

    void drawGameOver(Graphics g) {
        // Money is stored in thousands, so 14 shows as 14000.
        drawPage(g, "全部通关", "金钱" + GameUtil.progress[1] * 1000);
        if (keyPressed != 0) {
            // Resets to the starting record and saves it before returning to screen 3.
            GameUtil.progress = new byte[] { -1, 14, 0, 0, 0, 0 };
            saveProgress();
            setScreen((byte) 3);
        }
    }

    void drawEnding(Graphics g) {
        drawPage(g, "再见", "谢谢游玩，按任意键退出");
        if (keyPressed != 0) {
            // Saves before exitGame ends the MIDlet.
            saveProgress();
            gameMIDlet.exitGame();
        }
    }

    void drawPause(Graphics g) {
        drawPage(g, "暂停", "按任意键继续");
        if (keyPressed != 0)
            setScreen((byte) 4);
    }
}
