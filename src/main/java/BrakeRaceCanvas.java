/*
 * Runs one braking duel. After a three-light countdown, the player's car and a computer car speed
 * up the road. Each car brakes, the player on a key press and the opponent at a road y fixed for
 * that race, and the race is judged from the result value each car ends with. paint dispatches on
 * screenId to one draw method per screen: drawLoading feeds loadStep one step per frame and then
 * calls resetRace, drawRace moves the phase from countdown to per-frame updates to the result, and
 * drawResultScreen and drawStageSelect page through story text before switching screens.
 * updateLeftCar and updateRightCar run the same state machine on their own fields, and
 * updateScroll runs after them because it follows leftY; money and story values live in
 * GameUtil.progress.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//刹车竞速
public final class BrakeRaceCanvas extends GameScreen{
    /**
     * Starts with no stage marked cleared or finished. resetRace does not touch these two arrays,
     * so they carry over from one race to the next.
     */
    public BrakeRaceCanvas(GameMIDlet gameMIDlet) {
        super(gameMIDlet);
        for(int i=0; i<this.stageCleared.length; i++){
			this.stageCleared[i] = false;
			this.stageFinished[i] = false;
		}
        
    }
    
    // 精灵图片
    AnimSprite[][] carSprites = new AnimSprite[2][5];
	/**
	 * First index 0 is the player and 1 the opponent; the second index is the car slot. loadStep
	 * fills slots 1 to 3 for both sides but slots 0 and 4 only for the player, which matches
	 * drawCars reading the player at playerCar and the opponent at stage + 1.
	 */
	AnimSprite[][] brakeSprites = new AnimSprite[2][5];
	AnimSprite[][] slideSprites = new AnimSprite[2][5];
	/**
	 * Shared by both cars; its frameCount times 2 sets how many frames a crash burst is drawn,
	 * counted down in burstFrames by drawCars.
	 */
	AnimSprite burstSprite = null;
	/**
	 * Red, yellow and green lamps for drawCountdown, each drawn at frame index 0 to 2.
	 */
	AnimSprite[] lightSprites = new AnimSprite[3];
    
 // 终点随机偏移

	int offset;

    // 背景图片
	Image[] backImages = new Image[2];
	/**
	 * Index 0 is the normal road section, drawn over both backImages; index 1 is drawn alone for
	 * section 0, the end of the road at road y 0. loadRoad picks both by stage.
	 */
	Image[] roadImages = new Image[2];
	/**
	 * Indexed directly by GameUtil.raceResult: 0 loss, 1 draw, 2 win.
	 */
	Image[] resultImages = new Image[3];
	/**
	 * Index 0 labels the player car and index 1 the opponent; drawCars draws them above the cars.
	 */
	Image[] sideIcons = new Image[2];
    
    
    /**
     * The game draws in a fixed 176 by 208 area. An exception while drawing a screen is dropped so
     * the frame still finishes, and keyPressed is cleared in finally so each key press reaches
     * only one frame's screen logic.
     */
    public final void paint(Graphics graphics) {
		// 绘制游戏
		try {
			// 设置默认字体
			graphics.setFont(gameFont);
            
			// 设置裁剪区域
			graphics.setClip(0, 0, 176, 208);
            
			// 根据游戏循环状态绘制游戏场景
			switch (screenId()) {
            case 1:
                // 显示游戏加载画面
                drawLoading(graphics);
                break;
            case 3:
                drawMenu(graphics);
                graphics.setClip(0, 0, 176, 208);
                // Puts pauseIcon in the bottom-left corner, 4 pixels above the bottom edge; anchor
                // 20 is TOP|LEFT.
                if (pauseIcon != null)
                    graphics.drawImage(pauseIcon, 0, 208 - pauseIcon.getHeight() - 4, 20);
                break;
            case 4:
                // 显示游戏进行画面
                drawRace(graphics);
                break;
            case 5:
                drawTransition(graphics);
                break;
            case 6:
                drawIntro(graphics);
                break;
            case 7:
                drawHowToPlay(graphics);
                break;
            case 8:
                drawPause(graphics);
                break;
            case 9:
                drawEnding(graphics);
                break;
            case 11:
                drawDifficulty(graphics);
                break;
            case 12:
                drawCarChoice(graphics);
                break;
            case 13:
                drawStageSelect(graphics);
                break;
            case 14:
                // 绘制游戏失败画面
                drawLose(graphics);
                break;
            case 15:
                drawGameOver(graphics);
                break;
            case 16:
                drawResultScreen(graphics);
                break;
			}
		} catch (Exception e) {
		} finally {
			// 重置按键输入
			super.keyPressed = 0;
		}
        
		// 清空超屏幕部分
		graphics.setClip(0, 0, getWidth(), getHeight());
		// Paints black over any part of a larger display right of x 176 or below y 208, so only
		// the fixed game area shows.
		graphics.setColor(0);
		graphics.fillRect(176, 0, getWidth() - 176, getHeight());
		graphics.fillRect(0, 208, 176, getHeight() - 208);
    }
    
    // 初始化
	byte playerCar; // 玩家车辆
	/**
	 * Number of the 208-pixel road section whose top edge lies 1 to 208 pixels below the top of
	 * the view; updateScroll sets it to scrollY / 208 + 1.
	 */
	byte segment; // 道路分段
	/**
	 * Road y of the top of the view; everything is drawn at its road y minus scrollY.
	 */
	int scrollY; // 道路Y轴

	/**
	 * 0 accelerating, 1 braking, 2 crashed, 3 sliding sideways to a stop. drawCars picks the
	 * sprite from it, and updateLeftCar moves through 0, 1 and 3, or to 2 on a crash.
	 */
	byte leftState; // 左方状态
	byte rightState; // 右方状态

	/**
	 * Road coordinates: y falls as a car moves forward, and y 45 is the end of the road, where a
	 * car still in state 0 or 1 crashes.
	 */
	int leftY; // 左方Y轴
	int leftX; // 左方X轴
	int rightY; // 右方Y轴
	int rightX; // 右方X轴

	/**
	 * Columns: starting speed, top speed, speed step per frame, starting brake, brake growth per
	 * frame. Speeds are in hundredths of a pixel per frame, since positions move by speed / 100.
	 */
	final int[][] leftTable = { // 左方数据表
		{ 0, 1500, 60, 16, 2 },
		{ 0, 1600, 50, 10, 2 },
		{ 0, 1700, 56, 12, 2 },
		{ 0, 1800, 60, 15, 2 },
		{ 0, 2000, 70, 20, 4 } };
	/**
	 * Same columns as leftTable; the row is the stage, so each stage has a fixed opponent.
	 */
	final int[][] rightTable = { // 右方数据表
		{ 0, 1600, 56, 10, 2 },
		{ 0, 1700, 56, 12, 2 },
		{ 0, 1800, 60, 15, 2 } };

	/**
	 * Sideways speed, used only in state 3, where each frame it moves leftX left by leftSlideSpeed
	 * / 100.
	 */
	int leftSlideSpeed; // 左方横向移动量
	int leftVelocity; // 左方纵向移动量
	int leftTargetSpeed; // 左方最大移动量
	int leftStep; // 左方移动量变化值
	int leftBrake; // 左方刹车量
	int leftBrakeStep; // 左方刹车量变化值

	int rightSlideSpeed; // 右方横向移动量
	int rightVelocity; // 右方纵向移动量
	int rightTargetSpeed; // 右方最大移动量
	int rightStep; // 右方移动量变化值
	int rightBrake; // 右方刹车量
	int rightBrakeStep; // 右方刹车量变化值

	/**
	 * Road y of the white band across the road, placed so that braking there from top speed should
	 * stop the car near y 45.
	 */
	int brakeBandY; // 玩家终点标志Y轴
	int brakeBandHeight; // 玩家终点标志高度
	/**
	 * Road y at which the opponent starts braking; the random offset from resetRace moves it away
	 * from the opponent's ideal braking point.
	 */
	int finishY; // NPC终点标志Y轴

	boolean leftDone; // 玩家刹车完毕
	boolean rightDone; // NPC刹车完毕
	/**
	 * 0 while a car is still running. A car that finishes reports -2; before that, each frame a
	 * sliding car spends at x 0 or less adds 1. drawRace judges the race once both values are
	 * non-zero, and the larger value wins.
	 */
	int leftResult; // 玩家结果
	int rightResult; // NPC结果
	boolean leftCrashed; // 玩家撞毁
    
    /**
     * stageCleared is set once a win meets the stage's money threshold; stageFinished is set once
     * any race on that stage has been judged.
     */
    boolean[] stageCleared = new boolean[3];
    boolean[] stageFinished = new boolean[3];
    
    /**
     * Sets up one race: it reads the player's car from progress[0], puts both cars at the start,
     * loads their table rows and places both braking marks. drawLoading calls it only after step
     * 12 of loadStep.
     */
    private void resetRace(){
        playerCar = GameUtil.progress[0];//玩家车辆
        
        burstFrames[1] = burstFrames[0] = 0;//爆炸图片帧
        
        failTimer = 40;
        
        // 1248 is 6 × 208, so the view opens on road section 6, and cars at road y 1440 appear 192
        // pixels down the screen.
        scrollY = 1248;
        
        segment = 6;
        
        
        leftResult = rightResult = 0;
        
        // Starts the three-light countdown; setPhase also sets lightTick to 0.
        setPhase(PHASE_COUNTDOWN);
        
        leftY = 1440; leftX = 70;
        rightY = 1440; rightX = 110;

        // The player's row comes from playerCar and the opponent's from stage. playerCar must be
        // 0 to 4 and stage 0 to 2 to fit these tables and the sprite slots loaded in loadStep.
        leftSlideSpeed = leftTable[playerCar][0];
        leftVelocity = leftTable[playerCar][0];
        leftTargetSpeed = leftTable[playerCar][1];
        leftStep = leftTable[playerCar][2];
        leftBrake = leftTable[playerCar][3];
        leftBrakeStep = leftTable[playerCar][4];

        rightSlideSpeed = rightTable[stage][0];
        rightVelocity = rightTable[stage][0];
        rightTargetSpeed = rightTable[stage][1];
        rightStep = rightTable[stage][2];
        rightBrake = rightTable[stage][3];
        rightBrakeStep = rightTable[stage][4];
                
        // 随机化终点位置
		switch (GameUtil.difficulty[0]) {
        // Difficulty picks the range for the opponent's offset. Any other difficulty value keeps
        // the offset from the previous race.
        case 0: offset = GameUtil.randomRange(-30, 80); break;
        case 1: offset = GameUtil.randomRange(-20, -70); break;
        case 2: offset = GameUtil.randomRange(-10, -60); break;
		}

		// 计算终点标志位置
		brakeBandY = computeLeftBrakingDistance() + 45;
		finishY = computeRightBrakingDistance() + 45 + offset;
		brakeBandHeight = 20;

		leftState = rightState = 0; // 重置状态
        
		leftDone = rightDone = leftCrashed = false; // 重置完成标志
        // Loaded per race because the road images depend on stage.
        loadRoad();//加载道路
    }
    
/**
 * Does one loading step per call. drawLoading passes 0, 1, 2 and so on, one per frame: steps 0 to
 * 4 load images, 5 to 11 do nothing while the bar fills, and 12 sets needsReset so the next frame
 * starts the race.
 */
private void loadStep(int step) {
	switch (step) {
	case 3: // 加载汽车精灵
		for (int i = 0; i < 2; i++) {
			carSprites[i][1] = new AnimSprite("/car"+ i + "1.png", 1, 10, 16);
			carSprites[i][2] = new AnimSprite("/car"+ i + "2.png", 1, 10, 16);
			carSprites[i][3] = new AnimSprite("/car"+ i + "3.png", 1, 9, 18);
			brakeSprites[i][1] = new AnimSprite("/zcar"+ i + "1.png", 1, 16, 16);
			brakeSprites[i][2] = new AnimSprite("/zcar"+ i + "2.png", 1, 16, 16);
			brakeSprites[i][3] = new AnimSprite("/zcar"+ i + "3.png", 1, 18, 17);
			slideSprites[i][1] = new AnimSprite("/hcar"+ i + "1.png", 1, 16, 10);
			slideSprites[i][2] = new AnimSprite("/hcar"+ i + "2.png", 1, 17, 10);
			slideSprites[i][3] = new AnimSprite("/hcar"+ i + "3.png", 1, 18, 9);
		} 
        carSprites[0][0] = new AnimSprite("/car00.png", 1, 10, 16);
        carSprites[0][4] = new AnimSprite("/car04.png", 1, 11, 19);
        brakeSprites[0][0] = new AnimSprite("/zcar00.png", 1, 16, 16);
        brakeSprites[0][4] = new AnimSprite("/zcar04.png", 1, 18, 18);
        slideSprites[0][0] = new AnimSprite("/hcar00.png", 1, 16, 10);
        slideSprites[0][4] = new AnimSprite("/hcar04.png", 1, 19, 10);
		break;
	case 0: // 加载爆炸精灵
		burstSprite = new AnimSprite("/burst.png", 4, 16, 16);
		break;
	case 1: // 加载倒计时精灵
		lightSprites[0] = new AnimSprite("/red.png", 3, 6, 6);
		lightSprites[1] = new AnimSprite("/yellow.png", 3, 6, 6);
		lightSprites[2] = new AnimSprite("/green.png", 3, 6, 6);
		break;
        case 4: // 加载玩家标记
                this.sideIcons[0] = GameUtil.loadImage("/1p.png");
                this.sideIcons[1] = GameUtil.loadImage("/cpu.png");
		break;
	case 12: // 加载完成
		needsReset = true;
		break;
	case 2: // 加载胜负标志
            for (int i = 0; i < 3; i++)
                this.resultImages[i] = GameUtil.loadImage("/result"+ i + ".png");
                break;
            default:
		break;
	}
}
    
    /**
     * Drops every sprite and image that loadStep creates, then requests garbage collection before
     * the next screen loads its images.
     */
    private void clearSprites(){
        burstSprite = null;
        lightSprites[0] = null;
        lightSprites[1] = null;
        lightSprites[2] = null;
        for(int i=0; i<3; i++) resultImages[i] = null;
        for (int i = 0; i < 2; i++) {
            carSprites[i][1] = null;
            carSprites[i][2] = null;
            carSprites[i][3] = null;
            brakeSprites[i][1] = null;
            brakeSprites[i][2] = null;
            brakeSprites[i][3] = null;
            slideSprites[i][1] = null;
            slideSprites[i][2] = null;
            slideSprites[i][3] = null;
        } 
        carSprites[0][0] = null;
        carSprites[0][4] = null;
        brakeSprites[0][0] = null;
        brakeSprites[0][4] = null;
        slideSprites[0][0] = null;
        slideSprites[0][4] = null;
        this.sideIcons[0] = null;
        this.sideIcons[1] = null;
        
        System.gc();
    }
    
    private void loadRoad(){
        // Releases the previous stage's images before the new ones load.
        for(int i=0; i<backImages.length; i++) backImages[i] = null;
		for(int i=0; i<roadImages.length; i++) roadImages[i] = null;
        switch(stage){
            case 0:
                roadImages[0] = GameUtil.loadImage("/road10.png");
                roadImages[1] = GameUtil.loadImage("/road11.png");
                break;
            case 1:
                roadImages[0] = GameUtil.loadImage("/road10.png");
                roadImages[1] = GameUtil.loadImage("/road21.png");
                break;
            case 2:
                roadImages[0] = GameUtil.loadImage("/road30.png");
		roadImages[1] = GameUtil.loadImage("/road31.png");
                break;
            default:
		break;
        }
		// Backgrounds are named by stage + 1 and then the index, for example /back10.png and
		// /back11.png on stage 0. They load even when stage matches no road case.
		for(int i=0; i<backImages.length; i++) backImages[i] = GameUtil.loadImage("/back"+ (stage + 1)+i + ".png");
		
    }
    
//加载游戏显示的资源
	private void drawLoading(Graphics g) {
		// 重置游戏
		if (needsReset) {
			// Once step 12 has run, this frame resets the race, clears loadTick for the next load
			// and switches to screen 4, where paint calls drawRace. Nothing is drawn this frame.
			loadTick = 0;
			resetRace();
			super.stageLoaded = true;
			setScreen((byte) 4);
			return;
		} else {
			// While loading, the boss portrait from the story screens is released.
			super.bossImage = null;
        }
            
		// 加载资源
		loadStep(loadTick++);

		// 加载进度条
		g.setColor(0);
		g.fillRect(0, 0, 176, 208);
                g.setColor(0x0ffff0);
                g.drawString("白色刹车带处按5键刹车", 88, 104 , 17);
		g.setColor(0xffffff);
		// Bar width grows 10 pixels per step, from 56 at step 1 to 146 from step 10 on. The two
		// overlapping rectangles, one pixel apart, cut the corners.
		g.fillRect(15, 175, (loadTick > 10 ? 10 : loadTick) * 10 + 46, 4);
		g.fillRect(14, 176, (loadTick > 10 ? 10 : loadTick) * 10 + 48, 2);
		GameUtil.drawText(g, "读取中", 22, 155, 0xffffff, 0, 20);
	}
//	检测按键并切换画面
	private boolean checkQuit() {
		// Returns true only when key code 18 was pressed this frame, after switching to screen 9;
		// drawRace then skips the rest of its frame.
		if (super.keyPressed == 0)
			return false;
		boolean used = false;
		if (checkKey((byte) 18)) {
			setScreen((byte) 9);
			used = true;
		}
		return used;
	}

    /**
     * Phases of drawRace: 3 runs the countdown, 1 updates the cars each frame, and 2 shows the
     * result. Phase 0 waits for any key and then starts the countdown.
     */
    private static final byte PHASE_ACCELERATE = 1;
	private static final byte PHASE_POSTRESULT = 2;
	private static final byte PHASE_COUNTDOWN = 3;
	private static final byte PHASE_INPUTWAIT = 0;
    	byte phase = PHASE_INPUTWAIT;
	/**
	 * Frames of crash burst left to draw for each car. The update methods set them and drawCars
	 * counts them down.
	 */
	byte[] burstFrames = new byte[2]; // 0-玩家 1-对手
	private void setPhase(byte newPhase) {
		phase = newPhase;
		switch (phase) {
		case PHASE_COUNTDOWN:
			lightTick = 0;
			break;
		}
	}
    	/**
    	 * Countdown frames, 0 to 26; drawCountdown gives each lamp 9 of them.
    	 */
    	int lightTick = 0;
	byte failTimer = 0;

/**
 * Loss screen. drawResultScreen leads here after a crash when progress[1] is below 10. It leaves
 * on any key or when failTimer reaches 0; starting from 40 with one decrement every second frame,
 * that takes about 80 frames.
 */
private void drawLose(Graphics g) {
	if (keyPressed != 0 || failTimer == 0) {
        stageLoaded = false;
            // Replaces the whole progress array with the same fixed values every time and saves it
            // before returning to screen 3.
            GameUtil.progress = new byte[]{-1,14,0,0,0,0};
            saveProgress();
            setScreen((byte) 3);
    }
	// 绘制失败信息
	if (failTimer > 0) {
		GameUtil.drawOverlay(g, 0);
		GameUtil.drawText(g, "你失败了", 88, 104, 0xffffff, 0, 17);
	}

	// 绘制按任意键继续提示
	if (failTimer > 10) {
		// The continue prompt shows only while more than 10 ticks remain.
		GameUtil.drawText(g, "按任意键继续", 88, 188, 0xffffff, 0xff0000, 17);
	}

	// 计时
	if (GameUtil.frameCount % 2 == 0) failTimer--;
	}

/**
 * Estimates the player's braking distance from full speed. It replays the per-frame slowdown of
 * updateLeftCar: the brake grows by leftBrakeStep until it reaches leftStep, then speed falls by
 * leftStep per frame. The speeds are summed and divided by 100, as leftY moves by velocity/100
 * each frame. Car 0 (1500, 60, 16, 2) gives 22 braking frames that leave speed 642, then ten
 * frames at 60, a sum of 28024 and a result of 280.
 */
private int computeLeftBrakingDistance(){
	int value = 0;
	int speed = leftTargetSpeed;
	byte i;
	int brakingFrames = (leftStep - leftBrake) / leftBrakeStep;
	// 减速阶段
	for (i = 1; i <= brakingFrames; i++) {
		speed -= leftBrake + leftBrakeStep * i;
		value += speed;
	}
	// 停车阶段
	int stoppingFrames = speed / leftStep;
	for (i = 1; i <= stoppingFrames; i++) {
		speed -= leftStep;
		value += speed;
	}
	return value / 100;
}
/**
 * Same calculation as computeLeftBrakingDistance on the opponent's fields. Stage 0 (1600, 56, 10,
 * 2) gives 23 braking frames that leave speed 818, then 14 frames at 56, a sum of 35012 and a
 * result of 350.
 */
private int computeRightBrakingDistance(){
		int value = 0;
		int speed = rightTargetSpeed;
		byte i;
		int brakingFrames = (rightStep - rightBrake) / rightBrakeStep;
		// 减速阶段
		for (i = 1; i <= brakingFrames; i++) {
			speed -= rightBrake + rightBrakeStep * i;
			value += speed;
		}
		// 停车阶段
		int stoppingFrames = speed / rightStep;
		for (i = 1; i <= stoppingFrames; i++) {
			speed -= rightStep;
			value += speed;
		}
		return value / 100;
	}

/**
	 * 更新竞速状态
	 */
	private void updateStates() {
		// 更新玩家状态
		switch (leftState) {
		// The player leaves acceleration on key code 14. Braking starts in this same call, because
		// updateLeftCar runs below.
		case 0:
			if (checkKey((byte) 14))
				leftState = 1;
			break;
		}
		// 更新NPC状态
		switch (rightState) {
		case 0:
			// The opponent starts braking as soon as its y reaches finishY.
			if (rightY <= finishY)
				rightState = 1;
			break;
		}
		// 更新双方数据
		updateLeftCar();
		// updateScroll must follow the car updates because it reads the new leftY.
		updateRightCar();
		// 更新滚屏
		updateScroll();
	}

/**
	     * 更新滚屏
	     */
	    private void updateScroll() {
		// 屏幕卷轴更新
		if (scrollY > 20) {
		    // While scrollY is above 20, the view follows the player and keeps the car at least
		    // 104 pixels below the top of the screen. Example: leftY 1300 with scrollY 1248 gives
		    // 52, so scrollY becomes 1196.
		    if (leftY - scrollY <= 104) {
		        scrollY = leftY - 104;
		    }
		} else if (scrollY > 0) {
		    // Near the top, the view moves 2 pixels per frame toward road y 0 whatever the cars
		    // do, bringing the end of the road into view.
		    scrollY -= 2;
		}
		// 更新背景滚屏状态
		segment = (byte) (scrollY / 208 + 1);
	    }

/**
	 * 更新左方数据
	 */
	private void updateLeftCar() {
		// Returns at once after the car has finished, so leftResult keeps the value set when it
		// finished.
		if (leftDone)
			return;
		switch (leftState) {
		case 0: // 加速阶段
			leftVelocity += leftStep;
			// Speed snaps to top speed once another step would reach it. Car 0 climbs 60 per frame
			// and is set to 1500 on the frame it reaches 1440, the 24th.
			if (leftVelocity + leftStep >= leftTargetSpeed) {
				leftVelocity = leftTargetSpeed;
			}
			break;
		case 1: // 减速阶段
			leftBrake += leftBrakeStep;
			// The brake grows each frame until another step would reach leftStep. It then holds at
			// leftStep and the car starts sliding. Car 0: from 16 it grows by 2, and on the 21st
			// braking frame it reaches 58 and is set to 60.
			if (leftBrake + leftBrakeStep >= leftStep) {
				leftBrake = leftStep;
				leftState = 3;
			}
		    leftVelocity -= leftBrake;
		    break;
		case 3: // 停车阶段
			// In state 3 leftSlideSpeed grows toward leftTargetSpeed and moves the car left by
			// leftSlideSpeed / 100 per frame.
			leftSlideSpeed += leftStep;
			if (leftSlideSpeed + leftStep >= leftTargetSpeed) {
				leftSlideSpeed = leftTargetSpeed;
			}
			leftVelocity -= leftBrake;
			// velocity + leftBrake is the speed before this frame's subtraction, so the speed is
			// set to 0 on the frame after it first drops to 0 or below.
			if (leftVelocity + leftBrake <= 0) {
				leftVelocity = 0;
			}
			// 横向驶出左侧后累计
			if (leftX <= 0) {
			     // The only place a result grows: one point per frame spent at x 0 or less while
			     // in state 3.
			     leftResult++;
			}
			break;
		}
		// 分别计算两方的纵向移动量
		leftY -= leftVelocity / 100;
		// 检查边界碰撞
		if (leftY <= 45) {
			// Reaching y 45 always ends the car's run; only a car still accelerating or braking
			// counts as crashed. A crash also sets progress[0] to -1 and leftCrashed, which
			// drawResultScreen checks.
			leftY = 45;
			// 根据当前状态处理碰撞事件
			switch (leftState) {
			case 0:
			case 1: // 撞毁玩家
				// The burst lasts two frames per burst sprite frame.
				burstFrames[0] = (byte) (burstSprite.frameCount * 2);
				leftState = 2;
				this.leftCrashed = true;
                        GameUtil.progress[0] = -1;
			leftResult = -1;
				break;
			}
			leftDone = true;
		}
		// 移动玩家位置
		leftX -= leftSlideSpeed / 100;
		// A car that has slid to x below 48 while still below road y 128 stops at the road's left
		// side, finishes and reports -2.
		if (leftX < 48 && leftY > 128) {
			leftX = 48;
			leftDone = true;
		}
		// 检查完成状态
		if (leftDone) {
			leftResult = -2;
		}
	}
	/**
	 * 更新右方数据
	 */
	private void updateRightCar() {
		// Mirror of updateLeftCar for the opponent. A crash here sets no progress value and no
		// crash flag.
		if (rightDone)
			return;
		switch (rightState) {
		case 0: // 加速阶段
			rightVelocity += rightStep;
			if (rightVelocity + rightStep >= rightTargetSpeed) {
				rightVelocity = rightTargetSpeed;
		    }
		    break;
		case 1: // 减速阶段
		    rightBrake += rightBrakeStep;
		    if (rightBrake + rightBrakeStep >= rightStep) {
		    rightBrake = rightStep;
			rightState = 3;
			}
			rightVelocity -= rightBrake;
			break;
		case 3: // 停车阶段
		    rightSlideSpeed += rightStep;
			if (rightSlideSpeed + rightStep >= rightTargetSpeed) {
				rightSlideSpeed = rightTargetSpeed;
			}
			rightVelocity -= rightBrake;
			if (rightVelocity + rightBrake <= 0) {
				rightVelocity = 0;
			}
			// 横向驶出左侧后累计
			if (rightX <= 0) {
			 rightResult++;
			}
			break;
		}
		// 分别计算两方的纵向移动量
		rightY -= rightVelocity / 100;
		// 检查边界碰撞
		if (rightY <= 45) {
			rightY = 45;
			// 根据当前状态处理碰撞事件
			switch (rightState) {
			case 0:
			case 1: // 撞毁对手
				burstFrames[1] = (byte) (burstSprite.frameCount * 2);
			rightState = 2;
			rightResult = -1;
			break;
			}
			rightDone = true;
		}
		// 移动对手位置
		rightX -= rightSlideSpeed / 100;
		if (rightX < 48 && rightY > 128) {
			rightX = 48;
			rightDone = true;
		}
		// 检查完成状态
		if (rightDone) {
			rightResult = -2;
		}
	}

/** 绘制场景 */
	private void drawScene(Graphics g) {
		// 绘制道路背景
		drawRoad(g);
		// 绘制车辆
		drawCars(g);
	}
/**
 * Fills the background (grey on stage 2), draws the white band at its screen y, then draws the
 * road section at segment and the one above it.
 */
private void drawRoad(Graphics g) {
		// 绘制背景平面
		g.setColor(stage == 2 ? 0x666666 : 0x485871);
		g.fillRect(0, 0, 176, 208);
		g.setColor(0xffffff);
		g.fillRect(0, brakeBandY - scrollY, 176, brakeBandHeight);
		// 绘制道路
		drawRoadSection(g, segment);
		drawRoadSection(g, (byte) (segment - 1));
	}

/** 绘制道路 */
private void drawRoadSection(Graphics graphics, byte segmentPos) {

	// Screen y of the section's top edge. Example: with scrollY 1198, segment is 6, so section 6
	// is drawn at y 50 and section 5 at -158 to cover the top.
	int y = segmentPos * 208 - scrollY;
	
	// Section 0 is the end of the road: roadImages[1] is drawn alone, without the side
	// backgrounds.
	if (segmentPos < 1) {
		graphics.drawImage(roadImages[1], 0, y, 0x14);
	    return;
	}
	
	// backImages[0] is anchored by its top-right corner at the right edge (24 is TOP|RIGHT) and
	// backImages[1] at the left edge; the road is drawn last, over them.
	graphics.drawImage(backImages[0], 176, y, 24);
	graphics.drawImage(backImages[1], 0, y, 20);
	graphics.drawImage(roadImages[0], 0, y, 20);

}

/** 绘制车辆区分阶段 */
private void drawCars(Graphics g) {
	// 绘制左方车辆
	switch (leftState) {
	case 0: // 正常
		// Player sprites use slot playerCar (0 to 4). Opponent sprites use stage + 1 (1 to 3), the
		// only slots loaded for index 1.
		carSprites[0][playerCar].draw(g, leftX, leftY - scrollY);
		break;
	case 1: // 刹车
		brakeSprites[0][playerCar].draw(g, leftX, leftY - scrollY);
		break;
	case 2: // 撞毁
		// The burst is drawn only while frames remain; after that, a crashed car is no longer
		// drawn.
		if (burstFrames[0] > 0) {
			burstSprite.draw(g, leftX, leftY - scrollY);
			burstFrames[0]--;
		}
		break;
	case 3: // 横向滑行
		slideSprites[0][playerCar].draw(g, leftX, leftY - scrollY);
		break;
	}
	// 绘制右方车辆
	switch (rightState) {
	case 0: // 正常
		carSprites[1][stage + 1].draw(g, rightX, rightY - scrollY);
		break;
	case 1: // 刹车
		brakeSprites[1][stage + 1].draw(g, rightX, rightY - scrollY);
		break;
	case 2: // 撞毁
		if (burstFrames[1] > 0) {
			burstSprite.draw(g, rightX, rightY - scrollY);
			burstFrames[1]--;
		}
		break;
	case 3: // 横向滑行
		slideSprites[1][stage + 1].draw(g, rightX, rightY - scrollY);
		break;
	}
	        g.setClip(0, 0, 176, 208);
	        // The player's label sits 14 pixels left of the car and 40 pixels above it.
	        g.drawImage(sideIcons[0], leftX - 14, leftY - scrollY - 40, 0x14);
	        int iconY = rightY - scrollY - 40;
	        // The opponent's label stays on screen: it is pinned at y 0, or lifted by its own
	        // height from the bottom edge when it would fall below it.
	        if (iconY <= 0) iconY = 0;
	        else if (iconY >= 208) iconY = 208 - sideIcons[1].getHeight();
	        g.drawImage(sideIcons[1], rightX - 14, iconY, 0x14);
	    
	
}

	private void drawRace(Graphics g) {
		// Per frame: handle the quit key, draw the road and cars, draw the countdown lamps, then
		// run the current phase.
		if (checkQuit()) return;
		drawScene(g);
		drawCountdown(g);
		switch (this.phase) {
		case PHASE_INPUTWAIT:
			if (keyPressed != 0)
				setPhase(PHASE_COUNTDOWN);
			GameUtil.drawText(g, "按任意键开始", 88, 104, 0xffffff, 0xff0000, 0x11);
			break;
		case PHASE_ACCELERATE:
			// 更新游戏状态
			updateStates();
			// 检查结束条件
			if (this.leftResult != 0 && this.rightResult != 0) {
				// Both results are non-zero, so the race is judged once, in this frame, and the
				// phase moves on.
				setPhase(PHASE_POSTRESULT);
				
				this.stageFinished[stage] = true;
				
                    messageScroll = 2;
				// 计算最终结果
				if (this.leftResult < this.rightResult) {
					// Both results are non-zero here, so one of the three branches always applies.
					// Example: the player spent 3 frames past the left edge while the opponent
					// reports -2, so 3 > -2 is a win; both at -2 is a draw.
					GameUtil.raceResult = 0x00; // 失败
				} else if (this.leftResult == this.rightResult
						&& this.leftResult != 0) {
					GameUtil.raceResult = 0x01; // 平手结果
				} else if (this.leftResult > this.rightResult) {
					GameUtil.raceResult = 0x02; // 胜利
				}
				// 根据结果奖励进度
				switch (GameUtil.raceResult) {
				// A loss without a crash costs money from progress[1]: 1 on stage 0 and 2
				// otherwise. The total never goes below 0.
				case 0:
					if (!leftCrashed) {
						switch (stage) {
                    case 0: if (GameUtil.progress[1] >= 1) GameUtil.progress[1] -= 1; else GameUtil.progress[1] = 0; break;
                    case 1: if (GameUtil.progress[1] >= 2) GameUtil.progress[1] -= 2; else GameUtil.progress[1] = 0; break;
                    case 2: if (GameUtil.progress[1] >= 2) GameUtil.progress[1] -= 2; else GameUtil.progress[1] = 0; break;
						}
					}
					break;
				case 2:
					switch (stage) {
                    // A win adds 2 on stage 0 and 4 otherwise. If the money before the prize
                    // already met the stage threshold (8, 12 or 20), the stage is marked cleared
                    // and progress[3 + stage] is raised from 0 (to 1, or to -1 on stage 2).
                    case 0: if (GameUtil.progress[1] >= 8) { if (GameUtil.progress[3] == 0) GameUtil.progress[3] = 1; this.stageCleared[stage] = true; } GameUtil.progress[1] += 2; break;
                    case 1: if (GameUtil.progress[1] >= 12) { if (GameUtil.progress[4] == 0) GameUtil.progress[4] = 1; this.stageCleared[stage] = true; } GameUtil.progress[1] += 4; break;
                    case 2: if (GameUtil.progress[1] >= 20) { if (GameUtil.progress[5] == 0) GameUtil.progress[5] = -1; this.stageCleared[stage] = true; } GameUtil.progress[1] += 4; break;
					}
					// Money is capped at 99.
					if (GameUtil.progress[1] >= 99)
						GameUtil.progress[1] = 99;
					break;
				}
				// Unless the stage's story value progress[2 + stage] is already 4, the new money
				// total picks the follow-up text (message 3, 4 or 5) and raises that value to at
				// least 1, 2 or 3; the value is never lowered here.
				if (GameUtil.progress[2 + stage] != 4) {
				switch (stage) {
		                case 0:
		                    // Stage 0 brackets are below 5, 5 to 7, and 8 or more; stage 1 splits
		                    // at 10 and 12, and stage 2 at 15 and 20. Example: stage 1 with money
		                    // 11 shows message 4 and lifts a story value of 0 or 1 to 2.
		                    if (GameUtil.progress[1] < 5) {
		                        messageLines = GameUtil.wrapText(GameUtil.stageMessage(stage, 3), 9);
		                        if (GameUtil.progress[2 + stage] <= 0) GameUtil.progress[2+ stage] = 1;
		                    } else if (GameUtil.progress[1] >= 5 && GameUtil.progress[1] < 8) {
		                        messageLines = GameUtil.wrapText(GameUtil.stageMessage(stage, 4), 9);
		                        if (GameUtil.progress[2 + stage] <= 1) GameUtil.progress[2 + stage] = 2;
		                    } else if (GameUtil.progress[1] >= 8) {
		                        messageLines = GameUtil.wrapText(GameUtil.stageMessage(stage, 5), 9);
		                        if (GameUtil.progress[2 + stage] <= 2) GameUtil.progress[2 + stage] = 3;
		                    }
		                    break;
		                case 1:
		                    if (GameUtil.progress[1] < 10) {
		                        messageLines = GameUtil.wrapText(GameUtil.stageMessage(stage, 3), 9);
		                        if (GameUtil.progress[2 + stage] <= 0) GameUtil.progress[2 + stage] = 1;
		                    } else if (GameUtil.progress[1] >= 10 && GameUtil.progress[1] < 12) {
		                        messageLines = GameUtil.wrapText(GameUtil.stageMessage(stage, 4), 9);
		                        if (GameUtil.progress[2 + stage] <= 1) GameUtil.progress[2 + stage] = 2;
		                    } else if (GameUtil.progress[1] >= 12) {
		                        messageLines = GameUtil.wrapText(GameUtil.stageMessage(stage, 5), 9);
		                        if (GameUtil.progress[2 + stage] <= 2) GameUtil.progress[2 + stage] = 3;
		                    }
		                    break;
		                case 2:
		                    if (GameUtil.progress[1] < 15) {
		                        messageLines = GameUtil.wrapText(GameUtil.stageMessage(stage, 3), 9);
		                        if (GameUtil.progress[2 + stage] <= 0) GameUtil.progress[2 + stage] = 1;
		                    } else if (GameUtil.progress[1] >= 15 && GameUtil.progress[1] < 20) {
		                        messageLines = GameUtil.wrapText(GameUtil.stageMessage(stage, 4), 9);
		                        if (GameUtil.progress[2 + stage] <= 1) GameUtil.progress[2 + stage] = 2;
		                    } else if (GameUtil.progress[1] >= 20) {
		                        messageLines = GameUtil.wrapText(GameUtil.stageMessage(stage, 5), 9);
		                        if (GameUtil.progress[2 + stage] <= 2) GameUtil.progress[2 + stage] = 3;
		                    }
		                    break;
				}
			}
			}
			break;
		case PHASE_POSTRESULT:
			// Shows the result image until a key is pressed; anchor 0x11 is TOP|HCENTER.
			g.setClip(0, 0, 176, 208);// 绘制比赛结果
			// 绘制结果信息
			if (GameUtil.raceResult == 0) {
				g.drawImage(this.resultImages[GameUtil.raceResult], 88, 104, 0x11);
				switch (stage) {
		    case 0:
			// The amounts shown are 1000 times the change made to progress[1] above, centred by
			// subtracting half the text width from 88.
			g.drawString("损失金钱"+1000, 88 - g.getFont().stringWidth("损失金钱"+1000)/2, 154, 20);
			break;
		    case 1:
			g.drawString("损失金钱"+2000, 88 - g.getFont().stringWidth("损失金钱"+2000)/2, 154, 20);
			break;
		    case 2:
			g.drawString("损失金钱"+2000, 88 - g.getFont().stringWidth("损失金钱"+2000)/2, 154, 20);
			break;
				}
			} else if (GameUtil.raceResult == 2) {
				g.drawImage(this.resultImages[GameUtil.raceResult], 88, 104, 0x11);
				switch (stage) {
		    case 0:
			g.drawString("赢取金钱"+2000, 88 - g.getFont().stringWidth("赢取金钱"+2000)/2, 154, 20);
			break;
		    case 1:
			g.drawString("赢取金钱"+4000, 88 - g.getFont().stringWidth("赢取金钱"+4000)/2, 154, 20);
			break;
		    case 2:
			g.drawString("赢取金钱"+4000, 88 - g.getFont().stringWidth("赢取金钱"+4000)/2, 154, 20);
			break;
				}
			} else if (GameUtil.raceResult == 1) {
				g.drawImage(this.resultImages[GameUtil.raceResult], 88, 104, 0x11);
			}
			
			if (super.keyPressed != 0) {
				// Frees the race sprites, switches to screen 16 (drawResultScreen) and loads the
				// boss portrait that matches the story value.
				clearSprites();
				setScreen((byte) 16);
				System.gc();
				// 根据剧情阶段载入BOSS头像
				switch (stage) {
				case 0:
					// Portraits are numbered 3 × stage + story value; for example, stage 1 with
					// value 2 loads /boss5.png. Values 0 and 4 keep the current portrait.
					if (GameUtil.progress[2 + stage] == 1) super.bossImage = GameUtil.loadImage("/boss1.png");else if (GameUtil.progress[2 + stage] == 2) super.bossImage = GameUtil.loadImage("/boss2.png");
						else if (GameUtil.progress[2 + stage] == 3) super.bossImage = GameUtil.loadImage("/boss3.png");
					break;
				case 1:
					if (GameUtil.progress[2 + stage] == 1) super.bossImage = GameUtil.loadImage("/boss4.png");else if (GameUtil.progress[2 + stage] == 2) super.bossImage = GameUtil.loadImage("/boss5.png");
						else if (GameUtil.progress[2 + stage] == 3) super.bossImage = GameUtil.loadImage("/boss6.png");
					break;
				case 2:
					if (GameUtil.progress[2 + stage] == 1) super.bossImage = GameUtil.loadImage("/boss7.png");else if (GameUtil.progress[2 + stage] == 2) super.bossImage = GameUtil.loadImage("/boss8.png");
						else if (GameUtil.progress[2 + stage] == 3) super.bossImage = GameUtil.loadImage("/boss9.png");
					break;
				}
			}
			break;
		}
		super.endFrame();
	}

/** 绘制倒计时 */
    private void drawCountdown(Graphics g) {
        // Limits drawing to a 12-pixel strip, y 92 to 103.
        g.setClip(0, 92, 176, 12);
        switch (phase) {
        case PHASE_COUNTDOWN:
            // lightTick / 9 picks the lit lamp and the rest divided by 3 gives its frame. Example:
            // tick 13 animates lamp 1 at frame (13 - 9) / 3 = 1, with the other two at frame 0.
            switch (lightTick / 9) {
                case 0: // 第一盏灯
                   lightSprites[0].drawFrame(lightTick / 3, g, 76, 104);
                   lightSprites[1].drawFrame(0, g, 88, 104);
                   lightSprites[2].drawFrame(0, g, 100, 104);
                   break;
                case 1: // 第二盏灯
                   lightSprites[0].drawFrame(0, g, 76, 104);
                   lightSprites[1].drawFrame((lightTick - 9) / 3, g, 88, 104);
                   lightSprites[2].drawFrame(0, g, 100, 104);
                   break;
                case 2: // 第三盏灯
                   lightSprites[0].drawFrame(0, g, 76, 104);
                   lightSprites[1].drawFrame(0, g, 88, 104);
                   lightSprites[2].drawFrame((lightTick - 18) / 3, g, 100, 104);
                   break;
           }
           // After 27 ticks, three lamps of 9 each, the cars start.
           if ((++lightTick) >= 27)
               setPhase(PHASE_ACCELERATE);
           break;
        }
    }
    
    /**
     * Stage map with a story text box. Each key shows the next two lines. When the text runs out,
     * it shows the next entry of GameUtil.stageSequence for this stage; if the stage is cleared or
     * finished, or the sequence reaches 9, it calls finishStage and returns to loading screen 1.
     */
    private void drawStageSelect(Graphics g) {
        g.drawImage(selectBackground, 0, 0, 0x14);
        g.drawImage(homeCar, stagePositions[3][0]-4, stagePositions[3][1] + 10, 0x14);
        for (int i = 0; i < stageIcons.frameCount; i++)
               stageIcons.drawFrame(i, g, stagePositions[i][0], stagePositions[i][1] + 10);
               playerMarker.draw(g, stagePositions[stage][0], stagePositions[stage][1]);
               g.setClip(0, 0, 176, 208);
               g.drawImage(bossImage, 12, 0, 20);
               if (super.keyPressed != 0) {
                   // messageScroll counts shown lines plus 2 and grows by 2 per key. Example: with
                   // 5 lines it goes 2, 4, 6, and the next key, with 6 not below 5, moves on.
                   if (!this.stageCleared[stage] && messageScroll < messageLines.length) {
                       messageScroll += 2;
                    } else {
                        messageScroll = 2;
                        if (this.stageCleared[stage]) {
                            messageLines = null;
                            readyToAdvance = true;
                        } else if (stage == 0 || (stage >= 1 && this.stageCleared[stage - 1])) {
                            if (this.stageFinished[stage]) {
                                readyToAdvance = true;
                                messageLines = null;
                            } else {
                                // pickIndex advances before the lookup, so each key shows the next
                                // entry, and 9 ends the sequence.
                                if (GameUtil.stageSequence[stage][++pickIndex] == 9) {
                                    messageLines = null;
                                    readyToAdvance = true;
                                } else {
                                    messageLines = GameUtil.wrapText(GameUtil.stageMessage(stage, pickIndex), 9);
                                }
                            }
                        } else {
                            // A stage is locked unless it is stage 0 or the stage before it is
                            // cleared; a locked stage shows message 0 of group 3.
                            if(!this.stageCleared[stage]) messageLines = GameUtil.wrapText(GameUtil.stageMessage(3, 0), 9);
                        }
                        
                        if(readyToAdvance){
                            finishStage();
                            clearSprites();
                            setScreen((byte) 1);//返回加载画面
                        }
                    }
                }
                g.setColor(0xffffff);
                   g.fillRect(8, 164, 160, 38);
                   g.setColor(0x666666);
                   g.drawRect(8, 164, 160, 38);
                   g.setColor(0x000000);
                   g.setClip(8, 164, 160, 38);
                   // Draws from line messageScroll - 2 onward, 18 pixels apart, inside the
                   // 38-pixel box, so two lines fit.
                   for (int i = 0; i + messageScroll - 2 < messageLines.length; i++)
                       g.drawString(messageLines[i + messageScroll - 2], 10, 174 + 18 * i - 8, 20);
    }
    
/**
 * Story screen after a race, entered from the result phase of drawRace. needsReset is cleared so
 * the next load runs every loadStep step before the race resets.
 */
private void drawResultScreen(Graphics g) {
		needsReset = false;
		// The map background loads only if it is missing, right after a garbage collection.
		if (selectBackground == null) {
			System.gc();
			selectBackground = GameUtil.loadImage("/selectback.png");
		}
		g.setClip(0, 0, 176, 208);
		// 清空绘制区域
		g.setColor(0);
		g.fillRect(0, 0, 176, 208);// 绘制剧情文本
		g.drawImage(selectBackground, 0, 0, 20);
		// On a loss, the boss speaks message 2 for the stage unless the story value is 4; the text
		// is wrapped again every frame.
		if (GameUtil.raceResult == 0) {
			if (GameUtil.progress[2 + stage] != 4) {
			g.drawImage(bossImage, 12, 0, 20);
			g.setColor(0xffffff);
			g.fillRect(8, 164, 160, 38);
			g.setColor(0x666666);
			g.drawRect(8, 164, 160, 38);
			g.setColor(0x000000);
			g.setClip(8, 164, 160, 38);
			messageLines = GameUtil.wrapText(GameUtil.stageMessage(stage, 2), 9);
			for (int i = 0; i + messageScroll - 2 < messageLines.length; i++)
			    g.drawString(messageLines[i + messageScroll - 2], 10, 174 + 18 * i - 8, 20);
			}
		} else if (GameUtil.raceResult == 2) {
			// On a win, the text is the one drawRace chose by money bracket.
			if (GameUtil.progress[2 + stage] != 4) {
			g.drawImage(bossImage, 12, 0, 20);
			g.setColor(0xffffff);
			g.fillRect(8, 164, 160, 38);
			g.setColor(0x666666);
			g.drawRect(8, 164, 160, 38);
			g.setColor(0x000000);
			g.setClip(8, 164, 160, 38);
			for (int i = 0; i + messageScroll - 2 < messageLines.length; i++)
				   g.drawString(messageLines[i + messageScroll - 2], 10, 174 + 18 * i - 8, 20);
			}
		} else if (GameUtil.raceResult == 1 && !leftCrashed) {
			// A draw without a crash skips the text: this frame saves, frees sprites and goes
			// straight to screen 5.
			saveProgress();
			clearSprites();
			 setScreen((byte) 5);
		}
		// 移动文本框
		if (super.keyPressed != 0) {
			// A key pages the text while lines remain. Draws and closed stories (value 4) go
			// straight to the handling below.
			if (!(GameUtil.raceResult == 1) && GameUtil.progress[2 + stage] != 4 && messageScroll < messageLines.length) {
			messageScroll += 2;
	        } else {
            // 重置文本框
                messageScroll = 2;		            
		    // 处理文本切换逻辑
		    switch (GameUtil.raceResult) {
	case 0: 
		if (leftCrashed) {
			// A crash with money below 10 goes to loss screen 14 with failTimer back at 40.
			// Otherwise the game saves, sets stage to 3 and goes to screen 5.
			if (GameUtil.progress[1] < 10) {
			failTimer = 40;
                            clearSprites();
	                setScreen((byte) 14);
			
			} else {
                        saveProgress();
			stage = 3;
                            clearSprites();
			 setScreen((byte) 5);
			}
			   
		} else {
                    saveProgress();
                      clearSprites();
	    setScreen((byte) 5);
		}
		break;
	case 1: 
		if (leftCrashed) {
			if (GameUtil.progress[1] < 10) {
			failTimer = 40;
                            clearSprites();
	                setScreen((byte) 14);
			
			} else {
	                // A crashed draw with enough money closes this stage's story by setting its
	                // value to 4 before saving.
	                GameUtil.progress[2 + stage] = 4;
                        saveProgress();
			stage = 3;
                            clearSprites();
			 setScreen((byte) 5);
			}
			
		
		} else {
                saveProgress();
                      clearSprites();
	    setScreen((byte) 5);
		}
		break;
	case 2: // 胜利
		switch (stage) {
                    // The threshold is checked again, now counting the prize; if met, the story
                    // closes at 4 and the stage is marked cleared. Example: on stage 0, money 7
                    // before the race misses the check in drawRace, reaches 9 with the prize and
                    // clears here.
                    case 0: if (GameUtil.progress[1] >= 8) { if (GameUtil.progress[3] == 0) GameUtil.progress[3] = 1; GameUtil.progress[2 + stage] = 4; this.stageCleared[stage] = true; } break;
                    case 1: if (GameUtil.progress[1] >= 12) { if (GameUtil.progress[4] == 0) GameUtil.progress[4] = 1; GameUtil.progress[2 + stage] = 4; this.stageCleared[stage] = true; } break;
                    case 2: if (GameUtil.progress[1] >= 20) { if (GameUtil.progress[5] == 0) GameUtil.progress[5] = -1; GameUtil.progress[2 + stage] = 4; this.stageCleared[stage] = true; } break;
		}
                        saveProgress();
                      clearSprites();
	    		setScreen((byte) 5);
		break;
	}
		    }
		}
	super.endFrame();
	}
}
