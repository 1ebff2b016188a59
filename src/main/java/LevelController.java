final class LevelController {
    
    private static int phase;                       
    private static int phaseStart;
    
    private static int spriteX;
    private static int spriteY;
    private static int offsetX;
    private static int offsetY;
    
    private static int frameCount;
    private static int blinkStart;               
    
    private static int direction;
    private static int sliderValue;
    
    private static int lastHitTick;         
    private static int savedValue;          
    
    private static int subState;
    private static int subStateStart;
    private static int budget;
    private static int targetX;
    
    private static int boxX1;
    private static int boxX2;
    private static int boxY1;
    private static int boxY2;
    private static int ringAngle;
    private static int lastSpinTick;
    private static int lastPulseTick;
    private static int lastFlickTick;
    
    private static int itemPhase;           
    private static int itemPhaseStart;
    private static int variant;             
    private static int itemIndex;           
    private static int targetMinX;
    private static int targetMaxX;
    private static int targetMinY;
    private static int targetMaxY;
    
    private static byte[] itemStates = new byte[5];    private static int[] itemStateTicks = new int[5];  private static short[] itemX = new short[5];        private static int[] itemY = new int[5];           private static short[] targetXs = new short[5];     private static short[] targetYs = new short[5];     
    private static int timeLeft;
    private static int altX1;
    private static int altX2;
    private static int altY1;
    private static int altY2;
    private static int altRingAngle;
    private static int lastAttackTick;
    
    private static int pulseState;          private static int pulseStart;
    private static int pulseDelay;

    
    static void reset(boolean active) {
        if (!active) {
            phase = 0;
            return;
        }

        phase = 1;
        phaseStart = AnimationScript.frameTime;

        
        Screen.refreshPosition();
        spriteX = Screen.posX;
        spriteY = Screen.posY;
        offsetX = Integer.MIN_VALUE;
        offsetY = Integer.MIN_VALUE;

        
        frameCount = 0;
        blinkStart = AnimationScript.frameTime - 1000;

        
        direction = Integer.MIN_VALUE;
        sliderValue = 0;

        
        lastHitTick = AnimationScript.frameTime - 1000;

        savedValue = Integer.MIN_VALUE;

        
        subState = 0;
        subStateStart = AnimationScript.frameTime;
        budget = 1000;
        targetX = Integer.MIN_VALUE;
        boxX2 = Integer.MIN_VALUE;
        
        boxX1 = Integer.MIN_VALUE;
        boxY2 = Integer.MIN_VALUE;
        boxY1 = Integer.MIN_VALUE;
        ringAngle = -1;
        
        lastSpinTick = AnimationScript.frameTime - 1000;
        lastPulseTick = AnimationScript.frameTime - 1000;
        lastFlickTick = AnimationScript.frameTime - 1000;
        
        itemPhase = 0;
        itemPhaseStart = AnimationScript.frameTime;
        
        for (int slot = 0; slot < 5; slot++) {
            itemStates[slot] = 0;               itemStateTicks[slot] = AnimationScript.frameTime;    }
        
        timeLeft = Integer.MIN_VALUE;
        altX2 = Integer.MIN_VALUE;
        
        altX1 = Integer.MIN_VALUE;
        altY2 = Integer.MIN_VALUE;
        altY1 = Integer.MIN_VALUE;
        altRingAngle = -1;
        
        lastAttackTick = AnimationScript.frameTime - 1000;
        

        
        pulseState = 0;
        pulseStart = AnimationScript.frameTime;
        rollPulseDelay();
    }

    
    static void launch() {
        if (phase == 1) {
            offsetX = spriteX - AnimationScript.originX;
            offsetY = spriteY - AnimationScript.originY;

            
            blinkStart = AnimationScript.frameTime - 18;    direction = 1;
            phase = 2;
            phaseStart = AnimationScript.frameTime;
        }
    }

    
    static void update() {
        int hitX;
        int hitY;
        int hitSpeed;
        int hitFlag;

        // Steps the phase machine again whenever a transition happens in the same frame.
        while (true) {
            hitX = Integer.MIN_VALUE;
            hitY = Integer.MIN_VALUE;
            hitSpeed = Integer.MIN_VALUE;
            hitFlag = Integer.MIN_VALUE;

            switch (phase) {
                case 0:
                    return;

                case 2: 
                {
                    int elapsed = AnimationScript.frameTime - phaseStart;
                    
                    if (checkRetreat()) {
                        continue;
                    }
                    
                    
                    if (elapsed == 0) {
                        final int lowLimit = Screen.toFixed(-60);
                        final int highLimit = Screen.toFixed(96);

                        if (sliderValue < lowLimit) {
                            direction = 1;
                        } else if (sliderValue > highLimit) {
                            direction = 0;
                        }

                        timeLeft = 50;    }
                    else if (timeLeft <= 0 || elapsed == 200) {
                        phase = 3;    phaseStart = AnimationScript.frameTime;
                        continue;
                    }
                    else {
                        
                        final int incValue = 32768;

                        switch (direction) {
                            case 0: 
                            {
                                sliderValue -= incValue;
                                final int lowLimit = Screen.toFixed(-60);

                                sliderValue = Math.max(sliderValue, lowLimit);

                                if (sliderValue == lowLimit) {
                                    direction = 1;
                                }
                            }
                            break;

                            case 1: 
                            {
                                sliderValue += incValue;
                                final int highLimit = Screen.toFixed(96);

                                sliderValue = Math.min(sliderValue, highLimit);

                                if (sliderValue == highLimit) {
                                    direction = 0;
                                }
                            }
                            break;
                        }
                    }

                    
                    if (matchTimedEvent(62, LookupTables.shortDataA)) {
                        hitX = Screen.posX;
                        hitY = Screen.posY;
                        hitSpeed = 65536;
                        hitFlag = 2;
                    }
                }
                break;

                case 3: 
                {
                    int elapsed = AnimationScript.frameTime - phaseStart;
                    
                    if (checkRetreat()) {
                        continue;
                    }
                    
                    
                    if (elapsed == 0) {
                        subState = 1;    subStateStart = AnimationScript.frameTime;
                        pulseState = 1;    pulseStart = AnimationScript.frameTime;
                    }
                    else if (GameController.screenX < targetX) {
                        int speed = Math.min(16384, Screen.toFixed(targetX - GameController.screenX));

                        sliderValue -= speed;
                        sliderValue = Math.max(sliderValue, Screen.toFixed(-134));
                    }
                    else if (targetX < GameController.screenX) {
                        int speed = Math.min(16384, Screen.toFixed(GameController.screenX - targetX));

                        sliderValue += speed;
                        sliderValue = Math.min(sliderValue, Screen.toFixed(210));
                    }
                }
                break;

                case 4: 
                {
                    int elapsed = AnimationScript.frameTime - phaseStart;

                    if (elapsed == 3) {
                        timeLeft = 2000;    phase = 5;    phaseStart = AnimationScript.frameTime;

                        continue;
                    }
                }
                break;

                case 5: 
                {
                    int elapsed = AnimationScript.frameTime - phaseStart;

                    
                    if (timeLeft <= 0) {
                        AnimationScript.addScore(200000);
                        AnimationScript.paused = true;
                        savedValue = AnimationScript.offsetX;

                        AnimationScript.setScale(16384, 50);

                        phase = 7;    phaseStart = AnimationScript.frameTime;
                        continue;
                    }

                    
                    if (elapsed == 0) {
                        final int lowLimit = Screen.toFixed(-60);
                        final int highLimit = Screen.toFixed(96);

                        if (sliderValue < lowLimit) {
                            direction = 1;
                        } else if (sliderValue > highLimit) {
                            direction = 0;
                        }
                    }

                    
                    final int decValue = 98304;

                    switch (direction) {
                        case 0: 
                            sliderValue -= decValue;
                            final int lowLimit = Screen.toFixed(-60);

                            sliderValue = Math.max(sliderValue, lowLimit);

                            if (sliderValue == lowLimit) {
                                direction = 1;

                                if (Screen.isButtonHeld(0x99a)) {
                                    variant = 1;    phase = 6;    phaseStart = AnimationScript.frameTime;

                                    continue;
                                }
                            }
                            break;

                        case 1: 
                            sliderValue += decValue;
                            final int highLimit = Screen.toFixed(96);

                            sliderValue = Math.min(sliderValue, highLimit);

                            if (sliderValue == highLimit) {
                                direction = 0;

                                if (Screen.isButtonHeld(0x99a)) {
                                    variant = 0;    phase = 6;    phaseStart = AnimationScript.frameTime;

                                    continue;
                                }
                            }
                            break;
                    }

                    
                    if (matchTimedEvent(52, LookupTables.shortDataB)) {
                        hitX = Screen.posX;
                        hitY = Screen.posY;
                        hitSpeed = 98304;
                        hitFlag = 3;
                    }
                }
                break;

                case 6: 
                {
                    int elapsed = AnimationScript.frameTime - phaseStart;

                    if (elapsed == 0) {
                        itemPhase = 1;    itemPhaseStart = AnimationScript.frameTime;
                    }
                }
                break;

                case 7: 
                {
                    int elapsed = AnimationScript.frameTime - phaseStart;

                    switch (elapsed) {
                        case 250:
                            AnimationScript.setScale(savedValue, 175);
                            savedValue = Integer.MIN_VALUE;    break;

                        case 400:
                            AnimationScript.setScene(14);    break;
                    }

                    markActivity();
                }
                break;
            }

            
            if (!advanceMainPhase() && !advanceItemPhase()) {
                break;
            }

        }

        
        advancePulse();

        
        switch (phase) {
            case 1: 
                break;

            case 7: 
            {
                int elapsed = AnimationScript.frameTime - phaseStart;

                
                if (elapsed <= 100 && (elapsed % 18 == 0)) {
                    blinkStart = AnimationScript.frameTime;    }
            }
            break;

            default: 
                spriteX = AnimationScript.originX + offsetX;
                spriteY = AnimationScript.originY + offsetY;
                frameCount++;

                
                if (AnimationScript.frameTime - blinkStart == 18) {
                    blinkStart = AnimationScript.frameTime + Screen.randomRange(60, 80);
                }
                break;
        }

        
        NodeTree.setOrigin(spriteX, spriteY);
        drawHud(false);

        
        if (phase == 3) {
            NodeTree.drawAt(0x295f, 0x2cbf, 0);
            targetX = Screen.posX;
        }

        
        NodeTree.drawNodeRotated(0x295f, 0x2cb1, 0);
        boxX1 = Screen.posX;
        boxX2 = Screen.posY;
        boxY1 = Screen.boundsTop;
        boxY2 = Screen.boundsBottom;

        
        
        if (hitX != Integer.MIN_VALUE) {
            NodeTree.drawAt(0x295f, 0x2b13, 0);

            int px = Screen.posX;
            int py = Screen.posY;

            AnimationScript.addSlot();
            AnimationScript.setCoarseVector(hitX);
            AnimationScript.setSlotParam(hitY);
            AnimationScript.setSlotPos(px, py);
            AnimationScript.setSlotVelocity(0, -hitSpeed);
            AnimationScript.setSlotFlagValue(hitFlag);
            AnimationScript.endSlot();
        }

        
        if (itemPhase == 3 && (AnimationScript.frameTime - itemPhaseStart == 0)) {
            int index = itemIndex;

            itemStates[index] = 1;                         itemStateTicks[index] = AnimationScript.frameTime;
            switch (variant) {
                case 0:
                    NodeTree.drawAt(0x295f, 0x2a74, 0);
                    break;

                case 1:
                    NodeTree.drawAt(0x295f, 0x2abd, 0);
                    break;
            }

            
            itemX[index] = (short) (Screen.posX - AnimationScript.originX);
            itemY[index] = Screen.toFixed(Screen.posY - AnimationScript.originY);
        }

        
        NodeTree.drawNodeRotated(0x295f, 0x2bbe, 0);
        altX1 = Screen.posX;
        altX2 = Screen.posY;
        altY1 = Screen.boundsTop;
        altY2 = Screen.boundsBottom;

        
        
        NodeTree.drawNodeRotated(0x295f, 0x2b35, 0);
        int ax = Screen.posX;
        int ay = Screen.posY;
        int ax2 = Screen.boundsTop;
        int ay2 = Screen.boundsBottom;

        
        NodeTree.drawNodeRotated(0x295f, 0x2b3c, 0);
        int bx = Screen.posX;
        int by = Screen.posY;
        int bx2 = Screen.boundsTop;
        int by2 = Screen.boundsBottom;

        
        NodeTree.drawNodeRotated(0x295f, 0x2b88, 0);
        int cx = Screen.posX;
        int cy = Screen.posY;
        int cx2 = Screen.boundsTop;
        int cy2 = Screen.boundsBottom;

        
        // While defeated, spawn an effect at a random point of one of the three areas.
        if (phase == 7) {
            int hx = 0;
            int hy = 0;
            int hx2 = 0;
            int hy2 = 0;

            switch (Screen.randomRange(0, 2)) {
                case 0:
                    hx = ax;
                    hy = ay;
                    hx2 = ax2;
                    hy2 = ay2;
                    break;

                case 1:
                    hx = bx;
                    hy = by;
                    hx2 = bx2;
                    hy2 = by2;
                    break;

                case 2:
                    hx = cx;
                    hy = cy;
                    hx2 = cx2;
                    hy2 = cy2;
                    break;
            }

            int cx3 = (altX1 + altX2) >> 1;
            int cy3 = (altY1 + altY2) >> 1;
            int px = Screen.randomRange(hx, hy) - cx3;
            int py = Screen.randomRange(hx2, hy2) - cy3;

            altRingAngle = AnimationScript.insertTyped(altRingAngle, px, py);
        }

        
        int hitType = 0;
        damageCheck:
        if (AnimationScript.mode == 0 && GameController.isRunning()) {
            
            if (subState == 4) {
                NodeTree.drawNodeRotated(0x295f, 0x2cb8, 0);
                if (GameController.hitsArea(Screen.posX, Screen.posY, Screen.boundsTop, Screen.boundsBottom)) {
                    hitType = 5;
                    break damageCheck;
                }
            }

            
            if (phase != 7) {
                if (GameController.hitsArea(ax, ay, ax2, ay2)) {
                    hitType = 2;
                } else if (GameController.hitsArea(bx, by, bx2, by2)) {
                    hitType = 2;
                } else if (GameController.hitsArea(cx, cy, cx2, cy2)) {
                    hitType = 2;
                }
            }
        }

        NodeTree.resetCommands();

        if (hitType != 0) {
            GameController.applyDamage(hitType);
        }

        
        updateItems();

        
        ringAngle = AnimationScript.removeExpired(ringAngle);
        altRingAngle = AnimationScript.removeExpired(altRingAngle);
    }

    
    private static boolean checkRetreat() {
        if (subState == 7) {
            phase = 4;    phaseStart = AnimationScript.frameTime;
            return true;    }

        return false;
    }

    
    // Events are stored as (time, packed position) pairs sorted by time.
    private static boolean matchTimedEvent(int period, short[] events) {
        int elapsed = (AnimationScript.frameTime - phaseStart) % period;

        for (int idx = 0; idx < events.length; idx += 2) {
            int time = events[idx];

            if (elapsed < time) break;
            if (time != elapsed) continue;

            
            Screen.posX = events[idx + 1] & 0xF;
            Screen.posY = events[idx + 1] >> 4;

            lastPulseTick = AnimationScript.frameTime;

            if (idx == 0) {
                lastFlickTick = AnimationScript.frameTime;    }

            markActivity();
            return true;
        }

        return false;
    }

    
    private static boolean advanceMainPhase() {
        while (true) {
            switch (subState) {
                case 1: 
                {
                    int elapsed = AnimationScript.frameTime - subStateStart;

                    if (elapsed == 3) {
                        subState = 2;    subStateStart = AnimationScript.frameTime;
                        break;        }
                }
                return false;

                case 2: 
                {
                    int elapsed = AnimationScript.frameTime - subStateStart;

                    if (elapsed >= 36 && (elapsed % 8 == 0)) {
                        subState = 3;    subStateStart = AnimationScript.frameTime;
                        break;        }
                }
                return false;

                case 3: 
                {
                    int elapsed = AnimationScript.frameTime - subStateStart;

                    if (elapsed == 6) {
                        markActivity();
                        subState = 4;    subStateStart = AnimationScript.frameTime;
                        break;        }
                }
                return false;

                case 4: 
                {
                    int elapsed = AnimationScript.frameTime - subStateStart;

                    if (elapsed >= 48 && (elapsed % 16 == 0)) {
                        subState = 5;    subStateStart = AnimationScript.frameTime;
                        break;        }
                }
                return false;

                case 5: 
                {
                    int elapsed = AnimationScript.frameTime - subStateStart;

                    if (elapsed == 7) {
                        pulseState = 3;    pulseStart = AnimationScript.frameTime;
                        subState = 6;    subStateStart = AnimationScript.frameTime;
                        break;        }
                }
                return false;

                case 6: 
                {
                    int elapsed = AnimationScript.frameTime - subStateStart;

                    if (elapsed == 3) {
                        subState = 0;    subStateStart = AnimationScript.frameTime;
                        phase = 2;    phaseStart = AnimationScript.frameTime;
                        return true;    }
                }
                return false;

                case 7: 
                    if (pulseState == 2) {
                        pulseState = 3;    pulseStart = AnimationScript.frameTime;
                    }
                    return false;

                default: 
                    return false;
            }
        }
    }

    
    private static boolean advanceItemPhase() {
        while (true) {
            switch (itemPhase) {
                case 1: 
                {
                    int elapsed = AnimationScript.frameTime - itemPhaseStart;

                    if (elapsed == 3) {
                        itemPhase = 2;
                        itemPhaseStart = AnimationScript.frameTime;
                        break;
                    }
                }
                return false;

                case 2: 
                {
                    int elapsed = AnimationScript.frameTime - itemPhaseStart;

                    if (elapsed == 16) {
                        itemIndex = 0;
                        itemPhase = 3;
                        itemPhaseStart = AnimationScript.frameTime;
                        break;
                    }
                }
                return false;

                case 3: 
                {
                    int elapsed = AnimationScript.frameTime - itemPhaseStart;

                    if (elapsed == 0) {
                        if (itemIndex >= 5) {
                            itemPhase = 4;
                            itemPhaseStart = AnimationScript.frameTime;
                            break;
                        }

                        return false;
                    }

                    if (elapsed == 15) {
                        itemIndex++;
                        itemPhase = 3;
                        itemPhaseStart = AnimationScript.frameTime;
                        break;
                    }
                }
                return false;

                case 4: 
                {
                    boolean allIdle = true;

                    for (int slot = 0; slot < 5; slot++) {
                        byte state = itemStates[slot];

                        if (state != 0 && state != 2) {
                            allIdle = false;    break;                }
                    }

                    int elapsed = AnimationScript.frameTime - itemPhaseStart;

                    if (elapsed >= 8 && allIdle) {
                        itemPhase = anyItemActive() ? 5 : 11;    itemPhaseStart = AnimationScript.frameTime;
                        break;
                    }
                }
                return false;

                case 5: 
                {
                    int elapsed = AnimationScript.frameTime - itemPhaseStart;

                    if (elapsed == 2) {
                        int relX = GameController.screenX - AnimationScript.originX;
                        int relY = GameController.screenY - AnimationScript.originY;

                        targetMinX = relX - 100;
                        targetMaxX = targetMinX + 200;
                        targetMinY = relY - 100;
                        targetMaxY = targetMinY + 200;
                        
                        itemPhase = 6;
                        itemPhaseStart = AnimationScript.frameTime;
                        break;
                    }
                }
                return false;

                case 6: 
                {
                    int elapsed = AnimationScript.frameTime - itemPhaseStart;

                    if (elapsed == 0) {
                        
                        int slot = 0;

                        while (slot < 5) {
                            if (itemStates[slot] != 2) {
                                slot++;
                                continue;
                            }

                            itemStates[slot] = 3;    itemStateTicks[slot] = AnimationScript.frameTime;    targetXs[slot] = (short) Screen.randomRange(targetMinX, targetMaxX);
                            targetYs[slot] = (short) Screen.randomRange(targetMinY, targetMaxY);
                            break;            }

                        if (slot == 5) {
                            
                            itemPhase = 7;    itemPhaseStart = AnimationScript.frameTime;
                            break;        }

                        return false;
                    }

                    if (elapsed == 2) {
                        itemPhase = 6;
                        itemPhaseStart = AnimationScript.frameTime;
                        break;
                    }
                }
                return false;

                case 7: 
                {
                    int elapsed = AnimationScript.frameTime - itemPhaseStart;

                    if (elapsed == 20) {
                        itemPhase = 8;    itemPhaseStart = AnimationScript.frameTime;
                        break;
                    }
                }
                return false;

                case 8: 
                {
                    int elapsed = AnimationScript.frameTime - itemPhaseStart;

                    if (elapsed == 2) {
                        itemPhase = 9;    itemPhaseStart = AnimationScript.frameTime;
                        break;
                    }
                }
                return false;

                case 9: 
                {
                    int elapsed = AnimationScript.frameTime - itemPhaseStart;

                    if (elapsed == 0) {
                        
                        int slot = 0;

                        while (slot < 5) {
                            if (itemStates[slot] != 3) {
                                slot++;
                                continue;
                            }

                            itemStates[slot] = 4;    itemStateTicks[slot] = AnimationScript.frameTime;    itemX[slot] = targetXs[slot];
                            
                            NodeTree.setOrigin(0, 0);
                            NodeTree.setTransformMode(2);
                            NodeTree.transformRect(-14, 14, -24, 38);

                            itemY[slot] = Screen.toFixed(AnimationScript.baseOffset - Screen.boundsTop);
                            break;            }

                        if (slot == 5) {
                            
                            itemPhase = 10;    itemPhaseStart = AnimationScript.frameTime;
                            break;        }

                        return false;
                    }

                    if (elapsed == 10) {
                        itemPhase = 9;
                        itemPhaseStart = AnimationScript.frameTime;
                        break;
                    }
                }
                return false;

                case 10: 
                    if (!anyItemActive()) {
                        itemPhase = 11;    itemPhaseStart = AnimationScript.frameTime;
                        break;
                    }
                    return false;

                case 11: 
                {
                    int elapsed = AnimationScript.frameTime - itemPhaseStart;

                    if (elapsed == 3) {
                        itemPhase = 0;
                        itemPhaseStart = AnimationScript.frameTime;

                        phase = 5;    phaseStart = AnimationScript.frameTime;
                        return true;    }
                }
                return false;

                default: 
                    return false;
            }
        }
    }

    
    private static boolean anyItemActive() {
        for (int slot = 0; slot < 5; slot++) {
            if (itemStates[slot] != 0) {
                return true;    }
        }

        return false;
    }

    
    private static void updateItems() {
        if (itemPhase == 0) {
            return;    }

        for (int slot = 0; slot < 5; slot++) {
            final byte state = itemStates[slot];
            int age = AnimationScript.frameTime - itemStateTicks[slot];

            
            switch (state) {
                case 1: 
                    if (age != 0) {
                        
                        final int speed = 655360;
                        itemY[slot] += speed;
                    }
                    break;

                case 4: 
                    if (age != 0) {
                        
                        final int speed = 655360;
                        itemY[slot] -= speed;
                    }
                    break;
            }

            if (state == 1 || state == 4) {
                short startX = itemX[slot];
                int screenY = Screen.toPixels(itemY[slot]);

                NodeTree.setOrigin(startX + AnimationScript.originX, screenY + AnimationScript.originY);

                switch (state) {
                    case 1: 
                        NodeTree.transformRect(-14, +14, -24, 38);

                        if (!AnimationScript.isVisible(Screen.posX, Screen.posY, Screen.boundsTop, Screen.boundsBottom)) {
                            itemStates[slot] = 2;        itemStateTicks[slot] = AnimationScript.frameTime;    
                            continue;
                        }
                        break;

                    case 4: 
                    {
                        NodeTree.setTransformMode(2);
                        NodeTree.transformRect(-14, +14, -24, 38);

                        int top = Screen.boundsTop;

                        if (top <= AnimationScript.originY + targetYs[slot]) {
                            itemStates[slot] = 0;    
                            AnimationScript.cursorY2 = AnimationScript.insertRandom(
                                    AnimationScript.cursorY2, startX, screenY
                            );
                            continue;
                        }
                    }
                    break;
                }

                
                if (GameController.isRunning()) {
                    
                    NodeTree.transformRect(-6, 6, -2, 36);

                    AnimationScript.bombCount = Screen.posX;
                    AnimationScript.lastTouchX = Screen.posY;
                    AnimationScript.lastTouchRight = Screen.boundsTop;
                    AnimationScript.lastTouchY = Screen.boundsBottom;

                    AnimationScript.anchorCount = 0;
                    AnimationScript.flagO = false;    AnimationScript.chunk = 30;    
                    GameController.handleTouch();
                    if (AnimationScript.flagO) {
                        itemStates[slot] = 0;        
                        AnimationScript.cursorY2 = AnimationScript.insertRandom(
                                AnimationScript.cursorY2, startX, screenY
                        );
                    }
                }
            }
        }
    }

    
    private static void markActivity() {
        if (AnimationScript.frameTime - lastHitTick >= 5) {
            lastHitTick = AnimationScript.frameTime;    }
    }

    
    private static void advancePulse() {
        while (true) {
            switch (pulseState) {
                case 0: 
                    if (phase == 4 || phase == 5 || phase == 6) {
                        int elapsed = AnimationScript.frameTime - pulseStart;

                        if (elapsed >= pulseDelay) {
                            pulseState = 4;    pulseStart = AnimationScript.frameTime;
                            break;
                        }
                    }
                    return;

                case 1: 
                {
                    int elapsed = AnimationScript.frameTime - pulseStart;

                    if (elapsed == 8) {
                        pulseState = 2;    pulseStart = AnimationScript.frameTime;
                        break;
                    }
                }
                return;

                case 2: 
                    return;

                case 3: 
                {
                    int elapsed = AnimationScript.frameTime - pulseStart;

                    if (elapsed == 12) {
                        pulseState = 0;    pulseStart = AnimationScript.frameTime;
                        break;
                    }
                }
                return;

                case 4: 
                {
                    int elapsed = AnimationScript.frameTime - pulseStart;

                    if (elapsed == 15) {
                        rollPulseDelay();
                        pulseState = 0;    pulseStart = AnimationScript.frameTime;
                        break;
                    }
                }
                return;

                default: 
                    return;
            }
        }
    }

    
    private static void rollPulseDelay() {
        pulseDelay = Screen.randomRange(10, 60);
    }

    
    // Queues the animation frame overrides for the boss nodes; full adds the render-only ones.
    private static void drawHud(boolean full) {
        
        
        int age = AnimationScript.frameTime - blinkStart;

        if (age >= 0 && age < 18) {
            int blinkId = age + 1400;

            if (full) {
                NodeTree.addOffsetCommand(0x2960, blinkId);
            }

            NodeTree.addOffsetCommand(0x2a4e, blinkId);
        }

        
        
        NodeTree.addPatchCommand(0x2ae5, Screen.toPixels(sliderValue));

        
        if (AnimationScript.frameTime - lastHitTick < 5) {
            NodeTree.addOffsetCommand(0x2ae5, 1300 + (AnimationScript.frameTime - lastHitTick));
        }

        
        switch (subState) {
            case 2: 
                NodeTree.addOffsetCommand(0x2bd6, 100 + (AnimationScript.frameTime - subStateStart) % 8);
                break;

            case 3: 
                NodeTree.addOffsetCommand(0x2bd6, 200 + (AnimationScript.frameTime - subStateStart));
                break;

            case 4: 
                NodeTree.addOffsetCommand(0x2bd6, 300 + (AnimationScript.frameTime - subStateStart) % 16);
                break;

            case 5: 
                NodeTree.addOffsetCommand(0x2bd6, 400 + (AnimationScript.frameTime - subStateStart));
                break;

            case 7: 
                if (full) {
                    if (phase != 6 && phase != 7 || timeLeft > 0) {
                        NodeTree.addOffsetCommand(0x2bc5, 500 + (AnimationScript.frameTime - subStateStart) % 20);
                        NodeTree.addOffsetCommand(0x2bd6, 500);
                    } else {
                        NodeTree.addOffsetCommand(0x2bd6, 1250 );
                    }
                }
                break;
        }

        
        
        switch (pulseState) {
            case 1:
                NodeTree.addOffsetCommand(0x2b48, 1900 + (AnimationScript.frameTime - pulseStart));
                break;

            case 2:
                NodeTree.addOffsetCommand(0x2b48, 1907);    break;

            case 3:
                NodeTree.addOffsetCommand(0x2b48, 2000 + (AnimationScript.frameTime - pulseStart));
                break;

            case 4:
                NodeTree.addOffsetCommand(0x2b48, 900 + (AnimationScript.frameTime - pulseStart));
                break;
        }

        
        if (full) {
            int frameIdx;

            if ((frameIdx = frameCount % 50) < 8) {
                NodeTree.addOffsetCommand(0x2977, frameIdx + 1800);
            }

            
            int lightState = 1600 + (frameCount % 8);

            NodeTree.addOffsetCommand(0x2982, lightState);
            NodeTree.addOffsetCommand(0x29bc, lightState);
            
            lightState = 1700 + (frameCount % 8);

            NodeTree.addOffsetCommand(0x299f, lightState);
            NodeTree.addOffsetCommand(0x29d9, lightState);
            
            lightState = 1000 + ((AnimationScript.frameTime / 5) % 10);

            NodeTree.addOffsetCommand(0x29f0, lightState);
            NodeTree.addOffsetCommand(0x2a1f, lightState);

            
            if (AnimationScript.frameTime - lastSpinTick < 14) {
                NodeTree.addOffsetCommand(0x2bdb, 450 + (AnimationScript.frameTime - lastSpinTick));
            }

            
            if (AnimationScript.frameTime - lastPulseTick < 5) {
                NodeTree.addOffsetCommand(0x2af6, 600 + (AnimationScript.frameTime - lastPulseTick));
            }

            
            if (AnimationScript.frameTime - lastFlickTick < 20) {
                NodeTree.addOffsetCommand(0x2b1e, 650 + (AnimationScript.frameTime - lastFlickTick));
            }

            
            switch (itemPhase) {
                case 2: 
                {
                    int phaseId = 700 + (AnimationScript.frameTime - itemPhaseStart);

                    switch (variant) {
                        case 0:
                            NodeTree.addOffsetCommand(0x2a53, phaseId);         NodeTree.addOffsetCommand(0x2a7f, phaseId);         break;

                        case 1:
                            NodeTree.addOffsetCommand(0x2a9c, phaseId);         NodeTree.addOffsetCommand(0x2ac8, phaseId);         break;
                    }

                }
                break;

                case 3: 
                    switch (variant) {
                        case 0:
                            NodeTree.addOffsetCommand(0x2a53, 715);         NodeTree.addOffsetCommand(0x2a7f, 715);         break;

                        case 1:
                            NodeTree.addOffsetCommand(0x2a9c, 715);         NodeTree.addOffsetCommand(0x2ac8, 715);         break;
                    }
                    break;

                case 4: 
                    if (AnimationScript.frameTime - itemPhaseStart < 8) {
                        int phaseId = 800 + (AnimationScript.frameTime - itemPhaseStart);

                        switch (variant) {
                            case 0:
                                NodeTree.addOffsetCommand(0x2a53, phaseId);         NodeTree.addOffsetCommand(0x2a7f, phaseId);         break;

                            case 1:
                                NodeTree.addOffsetCommand(0x2a9c, phaseId);         NodeTree.addOffsetCommand(0x2ac8, phaseId);         break;
                        }
                    }
                    break;
            }

            
            int markerId = 0;    switch (phase) {
                case 3: 
                    switch (subState) {
                        case 1:
                            markerId = 1200 + (AnimationScript.frameTime - subStateStart);    break;

                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            markerId = 1202;    break;

                        case 6:
                            markerId = 1202 - (AnimationScript.frameTime - subStateStart);    break;

                        case 0:
                        case 7:
                        default:
                            break;
                    }
                    break;

                case 4: 
                    markerId = 1200 + (AnimationScript.frameTime - phaseStart);
                    break;

                case 5: 
                    markerId = 1202;
                    break;

                case 6: 
                    if (timeLeft > 0) {
                        switch (itemPhase) {
                            case 0:                                 markerId = 1202;    break;

                            case 1:                                 markerId = 1202 - (AnimationScript.frameTime - itemPhaseStart);    break;

                            case 11:                                 markerId = 1200 + (AnimationScript.frameTime - itemPhaseStart);    break;

                            default:
                                break;                        }
                    } else {
                        
                        markerId = 1250 + Math.min(AnimationScript.frameTime - lastAttackTick, 0);
                    }
                    break;

                case 7: 
                    markerId = 1250;
                    break;
            }

            if (markerId == 0 && AnimationScript.frameTime - lastAttackTick < 14) {
                markerId = 1100 + (AnimationScript.frameTime - lastAttackTick);
            }

            if (markerId != 0) {
                NodeTree.addOffsetCommand(0x2ba1, markerId);
            }
        }
    }

    
    static void moveBy(int moveX, int moveY) {
        if (phase == 7) {
            spriteX += moveX;
            spriteY += moveY;
        }
    }

    
    static void checkCollisions() {
        if (phase == 0) {
            return;    }

        
        if (phase != 1) {
            if (subState != 7) {
                
                if (AnimationScript.hitTestRect(boxX1, boxX2, boxY1, boxY2)) {
                    if (AnimationScript.chunk == Integer.MAX_VALUE) {
                        budget = 0;        } else {
                        budget -= AnimationScript.chunk;    }

                    int cx = (boxX1 + boxX2) >> 1;    int cy = (boxY1 + boxY2) >> 1;    
                    if (budget > 0) {
                        ringAngle = AnimationScript.insertSimple(
                                ringAngle, AnimationScript.focusX - cx, AnimationScript.focusY - cy
                        );
                    } else {
                        ringAngle = AnimationScript.insertRandom(ringAngle, 0, 0);

                        subState = 7;    subStateStart = AnimationScript.frameTime;
                        AnimationScript.addEnemyObject(11, cx, cy);                    }

                    lastSpinTick = AnimationScript.frameTime;
                    AnimationScript.clearHit();

                    if (AnimationScript.isHitFound()) {
                        return;    }
                }
            }
        }

        
        if (phase == 2 || phase == 6 && timeLeft > 0) {
            if (AnimationScript.hitTestRect(altX1, altX2, altY1, altY2)) {
                if (AnimationScript.chunk == Integer.MAX_VALUE) {
                    timeLeft = 0;    } else {
                    timeLeft -= AnimationScript.chunk;    }

                int cx = (altX1 + altX2) >> 1;
                int cy = (altY1 + altY2) >> 1;

                if (phase == 2 || timeLeft > 0) {
                    altRingAngle = AnimationScript.insertSimple(altRingAngle,
                            AnimationScript.focusX - cx,
                            AnimationScript.focusY - cy);
                } else {
                    altRingAngle = AnimationScript.insertRandom(altRingAngle, 0, 0);
                }

                lastAttackTick = AnimationScript.frameTime;
                AnimationScript.clearHit();

                if (AnimationScript.isHitFound()) {
                    return;
                }
            }
        }
    }

    
    static void render() {
        if (phase == 0) {
            return;    }

        NodeTree.pushTransform();
        NodeTree.translate(spriteX, spriteY);

        drawHud(true);
        NodeTree.drawChildren(0x295f, 0);

        NodeTree.resetCommands();
        NodeTree.popTransform();
        
        if (itemPhase != 0) {
            boolean isVisible = true;

            // Target markers blink while the items are about to drop.
            if (itemPhase == 7) {
                int halfTime;

                if (((halfTime = (AnimationScript.frameTime - itemPhaseStart) / 2) & 1) == 1) {
                    isVisible = false;
                }
            }

            if (isVisible) {
                for (int slot = 0; slot < 5; slot++) {
                    byte state = itemStates[slot];

                    if (state == 3 || state == 4) {
                        NodeTree.pushTransform();
                        NodeTree.translate(AnimationScript.originX + targetXs[slot], AnimationScript.originY + targetYs[slot]);

                        NodeTree.drawChildren(
                                0x30fa,
                                0
                        );

                        NodeTree.popTransform();
                    }
                }
            }

            for (int slot = 0; slot < 5; slot++) {
                if (itemStates[slot] == 4) {
                    NodeTree.pushTransform();
                    NodeTree.translate(
                            AnimationScript.originX + itemX[slot],
                            AnimationScript.originY + Screen.toPixels(itemY[slot])
                    );
                    NodeTree.setTransformMode(2);

                    NodeTree.drawChildren(
                            0x30d7,
                            AnimationScript.frameTime - itemStateTicks[slot]
                    );

                    NodeTree.popTransform();
                }
            }
        }

        
        if (ringAngle != -1) {
            int cx = (boxX1 + boxX2) >> 1;
            int cy = (boxY1 + boxY2) >> 1;

            AnimationScript.drawNodes(ringAngle, cx, cy);
        }

        if (altRingAngle != -1) {
            int cx = (altX1 + altX2) >> 1;
            int cy = (altY1 + altY2) >> 1;

            AnimationScript.drawNodes(altRingAngle, cx, cy);
        }
    }

    
    static void onHit(int id) {        switch (id) {
            case 0x2a74:                 if (itemPhase != 0 && variant == 0) {
                    drawItems();                }
                break;

            case 0x2abd:                 if (itemPhase != 0 && variant == 1) {
                    drawItems();                }
                break;
        }
    }

    
    private static void drawItems() {
        for (int slot = 0; slot < 5; slot++) {
            if (itemStates[slot] == 1) {
                NodeTree.restoreTransform();
                NodeTree.translate(AnimationScript.originX + itemX[slot], AnimationScript.originY + Screen.toPixels(itemY[slot]));

                NodeTree.drawChildren(
                        0x30d7,
                        AnimationScript.frameTime - itemStateTicks[slot]
                );
            }
        }

        NodeTree.restoreTransform();
        NodeTree.translate(spriteX, spriteY);
    }

    
    static void clearOverlay() {
        if (phase == 0) {
            return;    }

        NodeTree.preloadNode(0x295f, 1);            NodeTree.preloadNode(0x30d7, 5);    NodeTree.preloadNode(0x30fa, 1);            AnimationScript.preloadScene(14);}

    
    static boolean configureTimer() {
        switch (phase) {
            case 0:
            case 1:
                return false;

            case 2:
            case 3:
            case 4:
                Screen.posX = Math.max(budget, 0) + 0x7d0;    break;

            case 5:
            case 6:
                Screen.posX = Math.max(timeLeft, 0);    break;

            case 7:
                return false;
        }

        Screen.posY = 0xbb8;

        return true;
    }
}
