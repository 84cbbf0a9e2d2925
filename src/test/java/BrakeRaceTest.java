/*
 * Checks screen flow, key mapping, saving, money and race results against one running MIDlet and
 * canvas. Because that game state is shared, each test sets the global progress, difficulty and
 * canvas fields it relies on before acting, and name ordering fixes the sequence. Helpers stay in
 * step with the game thread by polling GameUtil.frameCount and canvas fields instead of sleeping
 * fixed times.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game headless in MicroEmulator, as the phone starts it. Keys go through the display's
 * event queue, as the emulator's keypad sends them, so each reaches the canvas's keyPressed between
 * two paints. The leaving test quits the MIDlet, so it runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BrakeRaceTest {
    /**
     * Device key codes sent to the emulator: 53 and 35 are the 5 and pound keys. POUND has no
     * branch of its own in keyPressed, so the game codes it 5 and the screens treat it as any key.
     */
    static final int FIRE = -5, FIVE = 53, LEFT = -3, RIGHT = -4, SOFT_RIGHT = -7, POUND = 35;
    /**
     * The fresh-game record that drawGameOver also writes: no car, 14 thousand money and no story
     * steps.
     */
    static final byte[] START_RECORD = { -1, 14, 0, 0, 0, 0 };

    static GameMIDlet midlet;
    static BrakeRaceCanvas canvas;

    @BeforeClass
    public static void startGame() {
        // The system class loader makes the game use the same static GameUtil fields the tests
        // read and write.
        Headless.main(new String[] { "--appclassloader", "system", "GameMIDlet" });
        // Waiting for a current displayable ensures startApp has created and shown the canvas.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet
                && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() != null);
        midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        canvas = (BrakeRaceCanvas) Display.getDisplay(midlet).getCurrent();
    }

    static void waitFor(BooleanSupplier condition) {
        // The limit is forty seconds, and the failure names the screen the game was stuck on.
        long end = System.currentTimeMillis() + 40000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out on screen " + canvas.screenId());
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void waitScreen(int id) {
        waitFor(() -> canvas.screenId() == id);
    }

    /** Sends a key and waits until a whole frame has painted after it. */
    static void press(int keyCode) {
        // The counter is read before sending. Three increments leave room for the queued key to be
        // delivered and for a whole paint to finish after it, since a count only rises after the
        // previous paint returns.
        int frame = GameUtil.frameCount;
        sendKey(keyCode);
        waitFrames(frame, 3);
    }

    static void sendKey(int keyCode) {
        // Uses the emulator's display access, the same path the keypad uses.
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(keyCode);
    }

    static void waitFrames(int from, int count) {
        waitFor(() -> GameUtil.frameCount >= from + count);
    }

    static void pressUntilLeaves(int screen) {
        // Presses 5 at most ten times, stopping as soon as the screen changes, then asserts that
        // it did.
        for (int i = 0; i < 10 && canvas.screenId() == screen; i++)
            press(FIVE);
        assertNotEquals(screen, canvas.screenId());
    }

    static byte[] savedRecord() throws Exception {
        // Reads record 1 from RMS, so assertions check what was saved rather than the in-memory
        // array.
        RecordStore rs = RecordStore.openRecordStore("BrakeRace", false);
        byte[] record = rs.getRecord(1);
        rs.closeRecordStore();
        return record;
    }

    static String[] lines(int stage, int index) {
        // Uses the same 9-character width as startDialogue, so results compare line by line with
        // messageLines.
        return GameUtil.wrapText(GameUtil.stageMessage(stage, index), 9);
    }

    /** Loads the stage's race from the loading screen and waits for the end of the countdown. */
    static void startRace(int car, int stage, int money, int storyStep) {
        // Only the car, the money and this stage's story slot are set; slots 2~4 belong to stages
        // 0~2, so stage 1 writes progress[3].
        GameUtil.progress = new byte[] { (byte) car, (byte) money, 0, 0, 0, 0 };
        GameUtil.progress[2 + stage] = (byte) storyStep;
        // Difficulty 1 gives the opponent a negative offset: it ends at the wall, never beside it.
        GameUtil.difficulty[0] = 1;
        Arrays.fill(canvas.stageCleared, storyStep == 4);
        canvas.stage = stage;
        canvas.needsReset = false;
        canvas.setScreen((byte) 1);
        waitForRaceStart();
    }

    static void waitForRaceStart() {
        waitFor(() -> canvas.screenId() == 4 && canvas.phase == 1); // 1: accelerating
    }

    /** Makes the opponent stop just short of the wall and slide off the road, as a good driver does. */
    static void opponentStopsNearWall() {
        // Adding 40 - offset cancels the difficulty offset and adds 40 instead; for example,
        // offset -10 moves finishY by 50.
        canvas.finishY += 40 - canvas.offset;
    }

    /** Brakes when the player's car is the given distance before its braking mark, and waits for the result. */
    static void brakeAndFinish(int before) {
        // leftY decreases as the car advances, so this waits until the car is within the given
        // number of pixels of its mark.
        waitFor(() -> canvas.leftY <= canvas.brakeBandY + before);
        press(FIVE);
        // A nonzero leftState shows the press changed the player's state.
        assertNotEquals(0, canvas.leftState);
        finish();
    }

    static void finish() {
        waitFor(() -> canvas.phase == 2); // 2: result shown
    }

    @Test
    public void t01StartShowsTitleThenMenu() {
        // The game starts on screen 6, and a plain key moves it on to 3.
        assertEquals(6, canvas.screenId());
        press(POUND);
        assertEquals(3, canvas.screenId());
    }

    @Test
    public void t02RunStartsThroughDifficultyAndCar() throws Exception {
        // A clone is used because the game writes into progress, which would otherwise change
        // START_RECORD.
        GameUtil.progress = START_RECORD.clone();
        // Stage 3 here checks that confirming a car resets the stage to 0.
        canvas.stage = 3;
        canvas.setScreen((byte) 3);
        press(FIRE);
        assertEquals(7, canvas.screenId());
        press(POUND);
        assertEquals(11, canvas.screenId());
        // Three rights end at 2 from any start, because the value is clamped.
        press(RIGHT);
        press(RIGHT);
        press(RIGHT);
        assertEquals(2, GameUtil.difficulty[0]);
        press(LEFT);
        assertEquals(1, GameUtil.difficulty[0]);
        press(FIVE);
        // There is no car yet (progress[0] == -1), so confirming the difficulty leads to car
        // choice 12.
        assertEquals(12, canvas.screenId());
        press(RIGHT);
        press(FIRE);
        // The car choice passes through screen 5, whose transition opens map 13 on a later paint,
        // so the test waits for it.
        waitScreen(13);
        assertEquals(1, GameUtil.progress[0]);
        assertEquals(1, savedRecord()[0]);
        assertEquals(0, canvas.stage);
        // Joined back together, the lines give the whole stage 0 text.
        assertEquals(GameUtil.stageMessage(0, 0), String.join("", canvas.messageLines));
        for (String line : canvas.messageLines)
            assertTrue(line.length() <= 9);
    }

    @Test
    public void t03StageSelectChangesStageAndStartsTheRace() {
        GameUtil.progress = new byte[] { 0, 14, 0, 0, 0, 0 };
        // Clearing the flags leaves stage 0 uncleared, so the stage 1 dialogue ends in the locked
        // text.
        Arrays.fill(canvas.stageCleared, false);
        Arrays.fill(canvas.stageFinished, false);
        canvas.stage = 0;
        canvas.setScreen((byte) 5);
        waitScreen(13);
        // Right from 0 gives (0+1)%3 = 1 and reloads the dialogue.
        press(RIGHT);
        assertEquals(1, canvas.stage);
        assertArrayEquals(lines(1, 0), canvas.messageLines);
        pressUntilLeavesLines(lines(1, 0));
        // The expected text comes from messages[3], the locked-track line.
        assertArrayEquals("stage 0 is not cleared", lines(3, 0), canvas.messageLines);
        // Left from 1 gives (1+2)%3 = 0.
        press(LEFT);
        assertEquals(0, canvas.stage);
        assertArrayEquals(lines(0, 0), canvas.messageLines);
        pressUntilLeavesLines(lines(0, 0));
        assertArrayEquals(lines(0, 1), canvas.messageLines);
        // Going past the last line leaves the map, and screen 4 follows once loading is done.
        pressUntilLeaves(13);
        waitScreen(4);
    }

    static void pressUntilLeavesLines(String[] shown) {
        for (int i = 0; i < 10 && Arrays.equals(shown, canvas.messageLines); i++)
            press(FIVE);
    }

    @Test
    public void t04RaceBrakeWinsAndPays() {
        startRace(0, 0, 14, 0);
        assertEquals(325, canvas.brakeBandY);
        // Braking 40 pixels before the mark stops short of the wall, while the opponent ends at
        // the wall, so the player wins.
        brakeAndFinish(40);
        assertFalse(canvas.leftCrashed);
        assertEquals(2, GameUtil.raceResult);
        // A win raises money from 14 to 16, and stage 1's story slot becomes 1.
        assertEquals(16, GameUtil.progress[1]);
        assertEquals("the next stage opens", 1, GameUtil.progress[3]);
    }

    @Test
    public void t04RaceMoneyIsFlooredAndCapped() {
        startRace(1, 1, 1, 0);
        opponentStopsNearWall();
        // Braking 250 pixels early stops far from the wall, so the opponent set near the wall
        // wins, and money 1 drops to 0, never below.
        brakeAndFinish(250);
        assertEquals(0, GameUtil.raceResult);
        assertEquals(0, GameUtil.progress[1]);

        startRace(1, 1, 97, 0);
        brakeAndFinish(40);
        assertEquals(2, GameUtil.raceResult);
        // Starting from 97, a win gives 99.
        assertEquals(99, GameUtil.progress[1]);
    }

    @Test
    public void t05ResultsFollowMoneyTiersAndReturnToMap() throws Exception {
        startRace(0, 0, 2, 0);
        brakeAndFinish(40);
        // Money goes from 2 to 4, and stage 0's story slot goes to 1.
        assertEquals(4, GameUtil.progress[1]);
        assertEquals(1, GameUtil.progress[2]);
        // The after-race text is index 3, the lowest money tier.
        assertArrayEquals(lines(0, 3), canvas.messageLines);
        // The first press leaves the result for 16, and further presses return to the map.
        press(FIVE);
        assertEquals(16, canvas.screenId());
        pressUntilLeaves(16);
        waitScreen(13);
        // The saved record must match the in-memory one after returning to the map.
        assertArrayEquals(GameUtil.progress, savedRecord());

        startRace(0, 0, 5, 1);
        brakeAndFinish(40);
        assertEquals(2, GameUtil.progress[2]);
        // At this money the after-race text is index 4, the middle tier.
        assertArrayEquals(lines(0, 4), canvas.messageLines);
    }

    @Test
    public void t06CrashLosesTheCar() throws Exception {
        // With no brake press, car 2 hits the wall; difficulty 1 puts the opponent at the wall
        // too, so the race is a draw.
        startRace(2, 0, 12, 0);
        finish();
        assertTrue(canvas.leftCrashed);
        assertEquals("the opponent stops at the wall too", 1, GameUtil.raceResult);
        // The crash costs the car, so progress[0] becomes -1.
        assertEquals(-1, GameUtil.progress[0]);
        press(FIVE);
        press(FIVE);
        assertEquals("a draw after a crash finishes the story", 4, GameUtil.progress[2]);
        // With no car left, the game goes to car choice 12.
        waitScreen(12);

        startRace(2, 0, 3, 0);
        finish();
        press(FIVE);
        press(FIVE);
        // The same draw with money 3 instead of 12 ends on screen 14.
        assertEquals("a draw after a crash with little money loses", 14, canvas.screenId());

        startRace(2, 0, 3, 0);
        opponentStopsNearWall();
        finish();
        assertEquals(0, GameUtil.raceResult);
        press(FIVE);
        pressUntilLeaves(16);
        // An outright loss with little money also reaches 14, through the result screen 16.
        assertEquals(14, canvas.screenId());
        press(FIVE);
        // One more key resets and saves the start record and returns to screen 3.
        assertEquals(3, canvas.screenId());
        assertArrayEquals(START_RECORD, GameUtil.progress);
        assertArrayEquals(START_RECORD, savedRecord());
    }

    @Test
    public void t07PauseAndResume() {
        startRace(0, 0, 14, 0);
        // hideNotify during the race switches screen 4 to 8.
        canvas.hideNotify();
        assertEquals(8, canvas.screenId());
        // One frame lets the switch settle; five more frames with no change in leftY show the race
        // is frozen.
        waitFrames(GameUtil.frameCount, 1);
        int y = canvas.leftY;
        waitFrames(GameUtil.frameCount, 5);
        assertEquals("the race stands still", y, canvas.leftY);
        press(POUND);
        assertEquals(4, canvas.screenId());
        // After resuming, leftY must fall again.
        waitFor(() -> canvas.leftY < y);
    }

    @Test
    public void t09SavedRecordIsReadAtStart() throws Exception {
        GameUtil.progress = new byte[] { 3, 42, 4, 1, 0, 0 };
        // Saves a distinct record so the reload can be told apart from the defaults.
        canvas.saveProgress();
        midlet.destroyApp(true);
        GameUtil.progress = START_RECORD.clone();
        // Clearing the field makes startApp build a new canvas instead of reusing the stopped one.
        midlet.canvas = null;
        midlet.startApp();
        canvas = midlet.canvas;
        assertEquals(6, canvas.screenId());
        // The new constructor must replace the in-memory start record with the saved one.
        assertArrayEquals(new byte[] { 3, 42, 4, 1, 0, 0 }, GameUtil.progress);
    }

    @Test
    public void t10FinishedGameResets() throws Exception {
        // progress[5] == -1 marks a finished game, so the transition goes to 15.
        GameUtil.progress = new byte[] { 2, 30, 4, 4, 4, -1 };
        canvas.setScreen((byte) 5);
        waitScreen(15);
        press(FIVE);
        assertEquals(3, canvas.screenId());
        // One key saves the start record and returns to screen 3.
        assertArrayEquals(START_RECORD, savedRecord());
    }

    @Test
    public void t11ClearedStageReplayReturnsToMap() {
        // Stage 0 is already cleared with its story at 4, so the replay ends back on map 13 rather
        // than moving on.
        GameUtil.progress = new byte[] { 0, 20, 4, 0, 0, 0 };
        GameUtil.difficulty[0] = 1;
        canvas.stageCleared[0] = true;
        canvas.stage = 0;
        canvas.needsReset = false;
        canvas.setScreen((byte) 5);
        waitScreen(13);
        press(FIVE);
        waitForRaceStart();
        brakeAndFinish(40);
        press(FIVE);
        pressUntilLeaves(16);
        waitScreen(13);
    }

    @Test
    public void t99LeavingSavesAndQuits() throws Exception {
        startRace(4, 0, 14, 0);
        // The right soft key is coded 18 and must lead to screen 9.
        press(SOFT_RIGHT);
        assertEquals(9, canvas.screenId());
        // The changed money shows that the save happens when leaving, not earlier.
        GameUtil.progress[1] = 50;
        // Screen 9 must save and then quit, and quitting clears running through destroyApp.
        sendKey(FIVE);
        waitFor(() -> !canvas.running);
        assertEquals(50, savedRecord()[1]);
    }
}
