/**
 * Runs a two-part boss encounter as several tick-driven state machines kept in static fields: a
 * top-level phase (0 off, 1 armed, 2 and 3 head stage, 4 hand-over, 5 and 6 abdomen stage, 7
 * defeated), a head attack subState, an item-drop itemPhase and an animation pulseState. reset
 * arms or disables it and launch starts the fight. Each tick, update advances the machines, reads
 * hit areas from the node tree, fires scheduled shots, applies contact damage through
 * GameController and moves dropped items, while checkCollisions applies incoming hits to head and
 * abdomen health. render, paintSpecialAnimNode and drawItems draw the boss, its items and spark
 * effects, and queueAnimOverrides supplies per-node frame overrides to both update and render. The
 * timers store a start tick and compare AnimationScript.frameTime against it, so most transitions
 * fire on an exact elapsed count.
 */
final class LevelController {
    
    /**
     * Top-level stage: 0 inactive, 1 armed but not launched, 2 head stage swaying, 3 head attack
     * run, 4 three-tick hand-over, 5 abdomen stage swaying, 6 item drop, 7 defeated. update may
     * pass through several of these in one tick.
     */
    private static int phase;                       
    /**
     * Tick the current phase began; each phase computes elapsed = frameTime - phaseStart, so
     * elapsed 0 is its first tick.
     */
    private static int phaseStart;
    
    /**
     * Sprite position used as the node-tree origin. Phase 1 keeps the position captured by reset,
     * phase 7 leaves it for moveBy to shift, and the other active phases recompute it each tick
     * from AnimationScript origin plus the offset below.
     */
    private static int spriteX;
    private static int spriteY;
    /**
     * Offset from AnimationScript.originX/originY captured by launch; Integer.MIN_VALUE until
     * then, and only read in phases that launch leads to.
     */
    private static int offsetX;
    private static int offsetY;
    
    /**
     * Counts update ticks outside phases 1 and 7; drives the looping light frames in
     * queueAnimOverrides.
     */
    private static int frameCount;
    /**
     * Tick a blink starts; ages 0 to 17 show frames 1400 to 1417, and a value in the future
     * suppresses blinking until it is reached.
     */
    private static int blinkStart;               
    
    /**
     * Sway heading: 0 decreases swayX toward the low limit, 1 increases it toward the high limit;
     * Integer.MIN_VALUE until launch sets 1.
     */
    private static int direction;
    /**
     * Horizontal shift of node 0x2ae5, held in the fixed-point units of Screen.toFixed and
     * converted with Screen.toPixels when queued.
     */
    private static int swayX;
    
    /**
     * Start of the five-tick flash (frames 1300 to 1304) on node 0x2ae5, restarted only through
     * markActivity.
     */
    private static int lastHitTick;         
    /**
     * AnimationScript.offsetX saved at defeat and handed back to setScale 250 ticks later;
     * Integer.MIN_VALUE while nothing is saved.
     */
    private static int savedScrollSpeed;          
    
    /**
     * Head attack cycle: 0 idle, 1 to 6 the timed steps of an attack started by phase 3, 7 head
     * destroyed. Once 7, only reset clears it.
     */
    private static int subState;
    private static int subStateStart;
    /**
     * Head hit points, 1000 after reset; checkCollisions subtracts each hit's chunk and sets
     * subState 7 at zero or below.
     */
    private static int headHealth;
    /**
     * Horizontal screen position of node 0x2cbf, refreshed only on phase-3 ticks; phase 3 shifts
     * swayX until this lines up with GameController.screenX.
     */
    private static int targetX;
    
    /**
     * Head hit rect from node 0x2cb1, refreshed every update: X1 and X2 are the horizontal bounds,
     * Y1 and Y2 the vertical ones, matching the argument order of hitTestRect.
     */
    private static int headX1;
    private static int headX2;
    private static int headY1;
    private static int headY2;
    /**
     * Handle of the head spark effect list, -1 when there is none; every insert and removeExpired
     * call returns the handle to store back here.
     */
    private static int headSparks;
    /**
     * Start ticks of short flashes read by queueAnimOverrides: head hit (14 ticks), shot fired (5
     * ticks) and first shot of a cycle (20 ticks).
     */
    private static int lastHeadHitTick;
    private static int lastPulseTick;
    private static int lastFlickTick;
    
    /**
     * Item drop sequence stepped by advanceItemPhase, 0 when idle: 1 and 2 are timed lead-ins, 3
     * releases the five slots, 4 waits for them to settle, 5 to 8 choose and show targets, 9 sends
     * items to their targets, 10 waits for every slot to clear and 11 hands back to phase 5.
     */
    private static int itemPhase;           
    private static int itemPhaseStart;
    /**
     * Selects the spawn node and the animated node pair: 0 uses 0x2a74, 1 uses 0x2abd. Phase 5
     * sets 1 when the sway stops at the low limit and 0 at the high limit.
     */
    private static int dropPoint;             
    /**
     * Slot released on the current itemPhase-3 step; reaching 5 ends the release.
     */
    private static int itemIndex;           
    /**
     * Box, relative to AnimationScript origin and 200 pixels on each side, from which item targets
     * are drawn at random.
     */
    private static int targetMinX;
    private static int targetMaxX;
    private static int targetMinY;
    private static int targetMaxY;
    
    /**
     * Per-slot data for five items. itemStates: 0 unused, 1 released with itemY increasing, 2 out
     * of view and waiting, 3 given a target, 4 moving with itemY decreasing until it reaches its
     * target. Tick arrays hold when each state began; itemX and the targets are pixels relative to
     * AnimationScript origin, itemY is fixed point.
     */
    private static byte[] itemStates = new byte[5];    private static int[] itemStateTicks = new int[5];  private static short[] itemX = new short[5];        private static int[] itemY = new int[5];           private static short[] targetXs = new short[5];     private static short[] targetYs = new short[5];     
    /**
     * Abdomen hit points. Phase 2 sets 50 and emptying them ends the sway early; phase 4 sets 2000
     * for the abdomen stage, where reaching zero leads to defeat.
     */
    private static int abdomenHealth;
    /**
     * Abdomen hit rect from node 0x2bbe, same layout as the head rect; its centre also anchors
     * abdomenSparks when drawn.
     */
    private static int abdomenX1;
    private static int abdomenX2;
    private static int abdomenY1;
    private static int abdomenY2;
    private static int abdomenSparks;
    private static int lastAbdomenHitTick;
    
    /**
     * Pulse on node 0x2b48: 1 plays frames 1900 to 1907, 2 holds 1907, 3 plays 2000 to 2011, 4
     * plays 900 to 914, 0 shows nothing; pulseStart marks when the state began.
     */
    private static int pulseState;          private static int pulseStart;
    /**
     * Ticks state 0 waits before starting state 4 during phases 4 to 6, redrawn by rollPulseDelay.
     */
    private static int pulseDelay;

    
    /**
     * Arms the controller, or with false only sets phase 0, after which update, checkCollisions,
     * render and preload return at once; the other fields then keep their old values.
     */
    static void reset(boolean active) {
        if (!active) {
            phase = 0;
            return;
        }

        // Phase 1 holds the sprite at the position captured below until launch.
        phase = 1;
        phaseStart = AnimationScript.frameTime;

        
        // Screen.refreshPosition fills Screen.posX/posY, taken as the starting sprite position.
        Screen.refreshPosition();
        spriteX = Screen.posX;
        spriteY = Screen.posY;
        // Integer.MIN_VALUE serves throughout as the marker for a value not yet set.
        offsetX = Integer.MIN_VALUE;
        offsetY = Integer.MIN_VALUE;

        
        frameCount = 0;
        // Start ticks 1000 in the past put every age window (blink under 18, flashes under 5, 14
        // or 20 ticks) out of range, so nothing plays at start.
        blinkStart = AnimationScript.frameTime - 1000;

        
        direction = Integer.MIN_VALUE;
        swayX = 0;

        
        lastHitTick = AnimationScript.frameTime - 1000;

        // Filled only when the abdomen stage ends in defeat.
        savedScrollSpeed = Integer.MIN_VALUE;

        
        subState = 0;
        subStateStart = AnimationScript.frameTime;
        // Together with the abdomen's later 2000 this gives the 3000 total used by
        // updateHealthBar.
        headHealth = 1000;
        targetX = Integer.MIN_VALUE;
        headX2 = Integer.MIN_VALUE;
        
        headX1 = Integer.MIN_VALUE;
        headY2 = Integer.MIN_VALUE;
        headY1 = Integer.MIN_VALUE;
        headSparks = -1;
        
        lastHeadHitTick = AnimationScript.frameTime - 1000;
        lastPulseTick = AnimationScript.frameTime - 1000;
        lastFlickTick = AnimationScript.frameTime - 1000;
        
        itemPhase = 0;
        itemPhaseStart = AnimationScript.frameTime;
        
        // All slots start unused, so anyItemActive stays false until items are released.
        for (int slot = 0; slot < 5; slot++) {
            itemStates[slot] = 0;               itemStateTicks[slot] = AnimationScript.frameTime;    }
        
        abdomenHealth = Integer.MIN_VALUE;
        abdomenX2 = Integer.MIN_VALUE;
        
        abdomenX1 = Integer.MIN_VALUE;
        abdomenY2 = Integer.MIN_VALUE;
        abdomenY1 = Integer.MIN_VALUE;
        abdomenSparks = -1;
        
        lastAbdomenHitTick = AnimationScript.frameTime - 1000;
        

        
        pulseState = 0;
        pulseStart = AnimationScript.frameTime;
        // First wait before an idle pulse.
        rollPulseDelay();
    }

    
    /**
     * Starts the fight only from phase 1; later calls do nothing.
     */
    static void launch() {
        if (phase == 1) {
            // From here on the sprite follows AnimationScript origin at this fixed offset, in the
            // default branch of update.
            offsetX = spriteX - AnimationScript.originX;
            offsetY = spriteY - AnimationScript.originY;

            
            // An age of 18 lies just past the 0 to 17 blink window and equals the value update
            // tests to schedule the next blink, so no blink plays at once; heading 1 sends the
            // sway toward the high limit.
            blinkStart = AnimationScript.frameTime - 18;    direction = 1;
            phase = 2;
            phaseStart = AnimationScript.frameTime;
        }
    }

    
    /**
     * Advances one tick. A loop runs the phase switch, then the subState and item machines; when
     * either changes phase it runs again, so the new phase's elapsed-0 work happens this tick. It
     * then steps the pulse, places the sprite, reads node positions under the queued overrides,
     * fires any shot, spawns a released item, adds defeat sparks, applies contact damage, moves
     * items and prunes expired sparks.
     */
    static void update() {
        int shotDir;
        int shotParam;
        int shotSpeed;
        int shotFlags;

        // Steps the phase machine again whenever a transition happens in the same frame.
        while (true) {
            // Reset on every pass so only a shot chosen by the final pass of the loop is fired.
            shotDir = Integer.MIN_VALUE;
            shotParam = Integer.MIN_VALUE;
            shotSpeed = Integer.MIN_VALUE;
            shotFlags = Integer.MIN_VALUE;

            switch (phase) {
                case 0:
                    return;

                case 2: 
                {
                    int elapsed = AnimationScript.frameTime - phaseStart;
                    
                    // A destroyed head leaves for phase 4 before anything else happens this tick.
                    if (checkHeadDestroyed()) {
                        continue;
                    }
                    
                    
                    // On entry, turn the heading back if swayX lies outside the phase-2 limits,
                    // which phase 3 allows since it clamps to -134..210, and give the abdomen 50
                    // points; the entry tick does not move.
                    if (elapsed == 0) {
                        final int lowLimit = Screen.toFixed(-60);
                        final int highLimit = Screen.toFixed(96);

                        if (swayX < lowLimit) {
                            direction = 1;
                        } else if (swayX > highLimit) {
                            direction = 0;
                        }

                        abdomenHealth = 50;    }
                    else if (abdomenHealth <= 0 || elapsed == 200) {
                        phase = 3;    phaseStart = AnimationScript.frameTime;
                        continue;
                    }
                    else {
                        
                        // Bounce between the limits at 32768 per tick. Example: heading 0 from the
                        // high limit, swayX drops by 32768 each tick, is clamped to the low limit
                        // on the tick it would pass it, and heading then becomes 1.
                        final int incValue = 32768;

                        switch (direction) {
                            case 0: 
                            {
                                swayX -= incValue;
                                final int lowLimit = Screen.toFixed(-60);

                                swayX = Math.max(swayX, lowLimit);

                                if (swayX == lowLimit) {
                                    direction = 1;
                                }
                            }
                            break;

                            case 1: 
                            {
                                swayX += incValue;
                                final int highLimit = Screen.toFixed(96);

                                swayX = Math.min(swayX, highLimit);

                                if (swayX == highLimit) {
                                    direction = 0;
                                }
                            }
                            break;
                        }
                    }

                    
                    // Shot schedule repeats every 62 ticks. matchTimedEvent leaves its decoded
                    // values in Screen.posX/posY, copied at once because the node lookups later in
                    // update overwrite them.
                    if (matchTimedEvent(62, LookupTables.spiderHeadShots)) {
                        shotDir = Screen.posX;
                        shotParam = Screen.posY;
                        shotSpeed = 65536;
                        shotFlags = 2;
                    }
                }
                break;

                case 3: 
                {
                    int elapsed = AnimationScript.frameTime - phaseStart;
                    
                    if (checkHeadDestroyed()) {
                        continue;
                    }
                    
                    
                    // On entry, start the attack cycle and the pulse frames 1900 onward. Tracking
                    // waits a tick, so targetX, first filled after this switch on phase-3 ticks,
                    // is never compared while still holding Integer.MIN_VALUE from reset.
                    if (elapsed == 0) {
                        subState = 1;    subStateStart = AnimationScript.frameTime;
                        pulseState = 1;    pulseStart = AnimationScript.frameTime;
                    }
                    else if (GameController.screenX < targetX) {
                        // Step size is the pixel gap converted with Screen.toFixed, capped at
                        // 16384, so movement slows as the gap closes.
                        int speed = Math.min(16384, Screen.toFixed(targetX - GameController.screenX));

                        swayX -= speed;
                        // Tracking clamps to -134..210 pixels, wider than the sway limits.
                        swayX = Math.max(swayX, Screen.toFixed(-134));
                    }
                    else if (targetX < GameController.screenX) {
                        int speed = Math.min(16384, Screen.toFixed(GameController.screenX - targetX));

                        swayX += speed;
                        swayX = Math.min(swayX, Screen.toFixed(210));
                    }
                }
                break;

                case 4: 
                {
                    int elapsed = AnimationScript.frameTime - phaseStart;

                    // Three ticks after the head falls the abdomen gets 2000 points and its stage
                    // starts in this same tick.
                    if (elapsed == 3) {
                        abdomenHealth = 2000;    phase = 5;    phaseStart = AnimationScript.frameTime;

                        continue;
                    }
                }
                break;

                case 5: 
                {
                    int elapsed = AnimationScript.frameTime - phaseStart;

                    
                    // The abdomen can only be damaged in phase 6, so this fires on re-entry from
                    // the drop sequence when those hits emptied it. The offsetX saved here is
                    // handed back to setScale at phase-7 elapsed 250.
                    if (abdomenHealth <= 0) {
                        AnimationScript.addScore(200000);
                        AnimationScript.paused = true;
                        savedScrollSpeed = AnimationScript.offsetX;

                        AnimationScript.setScale(16384, 50);

                        phase = 7;    phaseStart = AnimationScript.frameTime;
                        continue;
                    }

                    
                    // Same heading correction as phase 2, but here the entry tick also moves.
                    if (elapsed == 0) {
                        final int lowLimit = Screen.toFixed(-60);
                        final int highLimit = Screen.toFixed(96);

                        if (swayX < lowLimit) {
                            direction = 1;
                        } else if (swayX > highLimit) {
                            direction = 0;
                        }
                    }

                    
                    // Bounces three times faster than phase 2. A drop starts only on a tick where
                    // the sway reaches a limit while Screen.isButtonHeld(0x99a) is true; otherwise
                    // the heading simply turns.
                    final int decValue = 98304;

                    switch (direction) {
                        case 0: 
                            swayX -= decValue;
                            final int lowLimit = Screen.toFixed(-60);

                            swayX = Math.max(swayX, lowLimit);

                            if (swayX == lowLimit) {
                                direction = 1;

                                // The low limit drops from point 1; the high limit below uses
                                // point 0.
                                if (Screen.isButtonHeld(0x99a)) {
                                    dropPoint = 1;    phase = 6;    phaseStart = AnimationScript.frameTime;

                                    continue;
                                }
                            }
                            break;

                        case 1: 
                            swayX += decValue;
                            final int highLimit = Screen.toFixed(96);

                            swayX = Math.min(swayX, highLimit);

                            if (swayX == highLimit) {
                                direction = 0;

                                if (Screen.isButtonHeld(0x99a)) {
                                    dropPoint = 0;    phase = 6;    phaseStart = AnimationScript.frameTime;

                                    continue;
                                }
                            }
                            break;
                    }

                    
                    // Abdomen shot schedule, repeating every 52 ticks with speed 98304 and flag 3.
                    if (matchTimedEvent(52, LookupTables.spiderAbdomenShots)) {
                        shotDir = Screen.posX;
                        shotParam = Screen.posY;
                        shotSpeed = 98304;
                        shotFlags = 3;
                    }
                }
                break;

                case 6: 
                {
                    int elapsed = AnimationScript.frameTime - phaseStart;

                    // Starts the item sequence; phase 6 then waits for advanceItemPhase to return
                    // to phase 5.
                    if (elapsed == 0) {
                        itemPhase = 1;    itemPhaseStart = AnimationScript.frameTime;
                    }
                }
                break;

                case 7: 
                {
                    int elapsed = AnimationScript.frameTime - phaseStart;

                    // Only these exact ticks act: 250 restores the saved scale, 400 switches to
                    // scene 14.
                    switch (elapsed) {
                        case 250:
                            AnimationScript.setScale(savedScrollSpeed, 175);
                            savedScrollSpeed = Integer.MIN_VALUE;    break;

                        case 400:
                            AnimationScript.setScene(14);    break;
                    }

                    // Called every tick, so the 1300 flash on node 0x2ae5 replays every 5 ticks
                    // while defeated.
                    markActivity();
                }
                break;
            }

            
            // Repeats the pass only if a sub-machine changed phase. Because of short-circuiting
            // the item machine is skipped on a pass where advanceSubState returned true, but the
            // next pass reaches it, since subState is then 0 and returns false.
            if (!advanceSubState() && !advanceItemPhase()) {
                break;
            }

        }

        
        // Stepped once per tick after all phase changes, because state 0 tests the final phase.
        advancePulse();

        
        switch (phase) {
            // Phase 1 leaves the sprite and frameCount untouched.
            case 1: 
                break;

            case 7: 
            {
                int elapsed = AnimationScript.frameTime - phaseStart;

                
                // During the first 100 defeated ticks a blink restarts at elapsed 0, 18 ... 90, so
                // the 18-frame blink plays back to back through elapsed 107. The sprite no longer
                // follows the origin here; only moveBy shifts it.
                if (elapsed <= 100 && (elapsed % 18 == 0)) {
                    blinkStart = AnimationScript.frameTime;    }
            }
            break;

            default: 
                spriteX = AnimationScript.originX + offsetX;
                spriteY = AnimationScript.originY + offsetY;
                frameCount++;

                
                // When a blink ends at age 18 the next is scheduled 60 to 80 ticks later.
                if (AnimationScript.frameTime - blinkStart == 18) {
                    blinkStart = AnimationScript.frameTime + Screen.randomRange(60, 80);
                }
                break;
        }

        
        // The non-render overrides are queued before the node lookups below and cleared by
        // resetCommands only after the last of them.
        NodeTree.setOrigin(spriteX, spriteY);
        queueAnimOverrides(false);

        
        // Read only here, so targetX keeps its last phase-3 value in other phases.
        if (phase == 3) {
            NodeTree.locateNode(0x295f, 0x2cbf, 0);
            targetX = Screen.posX;
        }

        
        // As the code uses it, locateNodeRect leaves the horizontal bounds in Screen.posX/posY and
        // the vertical ones in boundsTop/boundsBottom.
        NodeTree.locateNodeRect(0x295f, 0x2cb1, 0);
        headX1 = Screen.posX;
        headX2 = Screen.posY;
        headY1 = Screen.boundsTop;
        headY2 = Screen.boundsBottom;

        
        
        // Fire the shot chosen this tick from node 0x2b13 with velocity (0, -shotSpeed).
        if (shotDir != Integer.MIN_VALUE) {
            NodeTree.locateNode(0x295f, 0x2b13, 0);

            int px = Screen.posX;
            int py = Screen.posY;

            AnimationScript.addSlot();
            AnimationScript.setCoarseVector(shotDir);
            AnimationScript.setSlotParam(shotParam);
            AnimationScript.setSlotPos(px, py);
            AnimationScript.setSlotVelocity(0, -shotSpeed);
            AnimationScript.setSlotFlagValue(shotFlags);
            AnimationScript.endSlot();
        }

        
        // Spawn on the first tick of each itemPhase-3 step. itemIndex is below 5 here, because
        // advanceItemPhase moves straight on to itemPhase 4 within the same tick once it reaches
        // 5.
        if (itemPhase == 3 && (AnimationScript.frameTime - itemPhaseStart == 0)) {
            int index = itemIndex;

            itemStates[index] = 1;                         itemStateTicks[index] = AnimationScript.frameTime;
            switch (dropPoint) {
                case 0:
                    NodeTree.locateNode(0x295f, 0x2a74, 0);
                    break;

                case 1:
                    NodeTree.locateNode(0x295f, 0x2abd, 0);
                    break;
            }

            
            // Kept relative to AnimationScript origin, which render and drawItems add back; y is
            // converted to fixed point for the per-tick movement in updateItems.
            itemX[index] = (short) (Screen.posX - AnimationScript.originX);
            itemY[index] = Screen.toFixed(Screen.posY - AnimationScript.originY);
        }

        
        NodeTree.locateNodeRect(0x295f, 0x2bbe, 0);
        abdomenX1 = Screen.posX;
        abdomenX2 = Screen.posY;
        abdomenY1 = Screen.boundsTop;
        abdomenY2 = Screen.boundsBottom;

        
        
        // Three body areas used both for contact damage and as places for defeat sparks.
        NodeTree.locateNodeRect(0x295f, 0x2b35, 0);
        int aMinX = Screen.posX;
        int aMaxX = Screen.posY;
        int aMinY = Screen.boundsTop;
        int aMaxY = Screen.boundsBottom;

        
        NodeTree.locateNodeRect(0x295f, 0x2b3c, 0);
        int bMinX = Screen.posX;
        int bMaxX = Screen.posY;
        int bMinY = Screen.boundsTop;
        int bMaxY = Screen.boundsBottom;

        
        NodeTree.locateNodeRect(0x295f, 0x2b88, 0);
        int cMinX = Screen.posX;
        int cMaxX = Screen.posY;
        int cMinY = Screen.boundsTop;
        int cMaxY = Screen.boundsBottom;

        
        // While defeated, spawn an effect at a random point of one of the three areas.
        if (phase == 7) {
            int minX = 0;
            int maxX = 0;
            int minY = 0;
            int maxY = 0;

            // Pick one area and a random point inside it, made relative to the abdomen centre
            // because render draws abdomenSparks around that centre.
            switch (Screen.randomRange(0, 2)) {
                case 0:
                    minX = aMinX;
                    maxX = aMaxX;
                    minY = aMinY;
                    maxY = aMaxY;
                    break;

                case 1:
                    minX = bMinX;
                    maxX = bMaxX;
                    minY = bMinY;
                    maxY = bMaxY;
                    break;

                case 2:
                    minX = cMinX;
                    maxX = cMaxX;
                    minY = cMinY;
                    maxY = cMaxY;
                    break;
            }

            int abdomenMidX = (abdomenX1 + abdomenX2) >> 1;
            int abdomenMidY = (abdomenY1 + abdomenY2) >> 1;
            int px = Screen.randomRange(minX, maxX) - abdomenMidX;
            int py = Screen.randomRange(minY, maxY) - abdomenMidY;

            abdomenSparks = AnimationScript.insertTyped(abdomenSparks, px, py);
        }

        
        int damage = 0;
        // Only while AnimationScript.mode is 0 and GameController.isRunning(). The labelled break
        // lets a strike hit skip the body checks, so one tick deals at most one amount.
        damageCheck:
        if (AnimationScript.mode == 0 && GameController.isRunning()) {
            
            // subState 4 is the strike step; node 0x2cb8 then deals 5.
            if (subState == 4) {
                NodeTree.locateNodeRect(0x295f, 0x2cb8, 0);
                if (GameController.hitsArea(Screen.posX, Screen.posY, Screen.boundsTop, Screen.boundsBottom)) {
                    damage = 5;
                    break damageCheck;
                }
            }

            
            // Any of the three body areas deals 2, except once defeated.
            if (phase != 7) {
                if (GameController.hitsArea(aMinX, aMaxX, aMinY, aMaxY)) {
                    damage = 2;
                } else if (GameController.hitsArea(bMinX, bMaxX, bMinY, bMaxY)) {
                    damage = 2;
                } else if (GameController.hitsArea(cMinX, cMaxX, cMinY, cMaxY)) {
                    damage = 2;
                }
            }
        }

        // Clears the overrides queued for the lookups; render queues its own full set.
        NodeTree.resetCommands();

        if (damage != 0) {
            GameController.applyDamage(damage);
        }

        
        // Items move after the drop sequence has advanced this tick.
        updateItems();

        
        // The returned handle replaces the old one; render skips a list whose handle is -1.
        headSparks = AnimationScript.removeExpired(headSparks);
        abdomenSparks = AnimationScript.removeExpired(abdomenSparks);
    }

    
    /**
     * Hands over to phase 4 once checkCollisions has set subState 7; callers repeat the loop so
     * phase 4 starts this tick.
     */
    private static boolean checkHeadDestroyed() {
        if (subState == 7) {
            phase = 4;    phaseStart = AnimationScript.frameTime;
            return true;    }

        return false;
    }

    
    // Events are stored as (time, packed position) pairs sorted by time.
    private static boolean matchTimedEvent(int period, short[] events) {
        // Position within the repeating cycle. Example with period 62: 130 ticks after phaseStart
        // gives 6.
        int elapsed = (AnimationScript.frameTime - phaseStart) % period;

        // Pairs are sorted by time, so the scan stops at the first time past elapsed.
        for (int idx = 0; idx < events.length; idx += 2) {
            int time = events[idx];

            if (elapsed < time) break;
            if (time != elapsed) continue;

            
            // Low four bits go to posX and the rest, arithmetically shifted, to posY; a packed
            // 0x35 yields posX 5 and posY 3.
            Screen.posX = events[idx + 1] & 0xF;
            Screen.posY = events[idx + 1] >> 4;

            // Starts the 5-tick shot flash; the first pair of the table also starts the 20-tick
            // flash on node 0x2b1e.
            lastPulseTick = AnimationScript.frameTime;

            if (idx == 0) {
                lastFlickTick = AnimationScript.frameTime;    }

            markActivity();
            return true;
        }

        return false;
    }

    
    /**
     * Steps the head attack cycle. Each break leaves only the switch, so the loop re-examines the
     * new state at elapsed 0 in the same tick. Returns true only when step 6 ends and sends phase
     * back to 2.
     */
    private static boolean advanceSubState() {
        while (true) {
            switch (subState) {
                case 1: 
                {
                    int elapsed = AnimationScript.frameTime - subStateStart;

                    // Three-tick lead-in, matching marker frames 1200 to 1202 in
                    // queueAnimOverrides.
                    if (elapsed == 3) {
                        subState = 2;    subStateStart = AnimationScript.frameTime;
                        break;        }
                }
                return false;

                case 2: 
                {
                    int elapsed = AnimationScript.frameTime - subStateStart;

                    // Leaves only on a multiple of 8 from 36 on, which first occurs at 40, so the
                    // 8-frame loop 100..107 ends on a whole cycle.
                    if (elapsed >= 36 && (elapsed % 8 == 0)) {
                        subState = 3;    subStateStart = AnimationScript.frameTime;
                        break;        }
                }
                return false;

                case 3: 
                {
                    int elapsed = AnimationScript.frameTime - subStateStart;

                    // Frames 200 to 205 play, then the strike begins with a flash.
                    if (elapsed == 6) {
                        markActivity();
                        subState = 4;    subStateStart = AnimationScript.frameTime;
                        break;        }
                }
                return false;

                case 4: 
                {
                    int elapsed = AnimationScript.frameTime - subStateStart;

                    // The 16-frame strike loop 300..315 runs until 48, the first multiple of 16 at
                    // or above 48; node 0x2cb8 deals damage throughout.
                    if (elapsed >= 48 && (elapsed % 16 == 0)) {
                        subState = 5;    subStateStart = AnimationScript.frameTime;
                        break;        }
                }
                return false;

                case 5: 
                {
                    int elapsed = AnimationScript.frameTime - subStateStart;

                    // After frames 400 to 406, the pulse held in state 2 moves on to its 12-tick
                    // end.
                    if (elapsed == 7) {
                        pulseState = 3;    pulseStart = AnimationScript.frameTime;
                        subState = 6;    subStateStart = AnimationScript.frameTime;
                        break;        }
                }
                return false;

                case 6: 
                {
                    int elapsed = AnimationScript.frameTime - subStateStart;

                    // Three-tick lead-out with marker frames 1202 down to 1200; returning true
                    // makes update rerun the phase switch so phase 2 starts this tick.
                    if (elapsed == 3) {
                        subState = 0;    subStateStart = AnimationScript.frameTime;
                        phase = 2;    phaseStart = AnimationScript.frameTime;
                        return true;    }
                }
                return false;

                case 7: 
                    // Frees a pulse held in state 2 when the head dies mid-attack.
                    if (pulseState == 2) {
                        pulseState = 3;    pulseStart = AnimationScript.frameTime;
                    }
                    return false;

                default: 
                    return false;
            }
        }
    }

    
    /**
     * Steps the item drop sequence with the same break-and-reloop pattern as advanceSubState;
     * returns true only when step 11 ends and phase 5 resumes.
     */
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

                    // Release begins after 16 ticks, while frames 700..715 play on the drop-point
                    // nodes.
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

                    // On each step's first tick update releases slot itemIndex; after 15 ticks the
                    // index increments and the step restarts, so the five items leave 15 ticks
                    // apart.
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
                    // Continues only after at least 8 ticks and once every slot is 0 or 2. If any
                    // slot waits in state 2 the targets are chosen (5); otherwise the sequence
                    // skips straight to closing (11).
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

                    // Two ticks in, fix a 200 by 200 box centred on GameController.screenX/screenY
                    // relative to AnimationScript origin. Example: screen (300, 180) with origin
                    // (100, 40) gives x 100..300 and y 40..240.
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

                    // Every 2 ticks the first waiting slot gets a random target in the box; slot
                    // reaching 5 means none are left, so markers start blinking.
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

                    // Restarting the step makes the scan run again at elapsed 0.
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

                    // Markers blink for 20 ticks, see render, then a 2-tick pause follows.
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

                    // Every 10 ticks the first targeted slot is sent: it keeps its target x and
                    // starts at a y from AnimationScript.baseOffset minus the top of the item rect
                    // transformed at origin (0, 0) in transform mode 2.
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
                    // Waits however long it takes for every slot to reach 0, by arriving or by a
                    // touch in updateItems.
                    if (!anyItemActive()) {
                        itemPhase = 11;    itemPhaseStart = AnimationScript.frameTime;
                        break;
                    }
                    return false;

                case 11: 
                {
                    int elapsed = AnimationScript.frameTime - itemPhaseStart;

                    // Clears the sequence and resumes phase 5; returning true reruns update's
                    // phase switch this tick.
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

    
    /**
     * True if any slot is not 0; chooses the target step and ends the sequence.
     */
    private static boolean anyItemActive() {
        for (int slot = 0; slot < 5; slot++) {
            if (itemStates[slot] != 0) {
                return true;    }
        }

        return false;
    }

    
    /**
     * Moves released and returning items and tests them for leaving view, arrival and touch. Only
     * states 1 and 4 are handled; nothing runs while the sequence is idle.
     */
    private static void updateItems() {
        if (itemPhase == 0) {
            return;    }

        for (int slot = 0; slot < 5; slot++) {
            final byte state = itemStates[slot];
            int age = AnimationScript.frameTime - itemStateTicks[slot];

            
            switch (state) {
                case 1: 
                    // The spawn tick, age 0, keeps the spawn position; after that itemY grows by
                    // 655360 per tick.
                    if (age != 0) {
                        
                        final int speed = 655360;
                        itemY[slot] += speed;
                    }
                    break;

                case 4: 
                    if (age != 0) {
                        
                        // Same rate as a released item, in the opposite direction.
                        final int speed = 655360;
                        itemY[slot] -= speed;
                    }
                    break;
            }

            // Place the node origin at the item's pixel position so transformRect yields its rect
            // for the checks below.
            if (state == 1 || state == 4) {
                short startX = itemX[slot];
                int screenY = Screen.toPixels(itemY[slot]);

                NodeTree.setOrigin(startX + AnimationScript.originX, screenY + AnimationScript.originY);

                switch (state) {
                    case 1: 
                        NodeTree.transformRect(-14, +14, -24, 38);

                        // Once the rect is no longer visible the item waits in state 2 for a
                        // target; continue skips the touch test.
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

                        // Arrives when the rect top is at or above the target's y; the item then
                        // ends with a random effect at its position.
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
                    
                    // A smaller rect, -6..6 by -2..36, is passed to GameController.handleTouch
                    // through the AnimationScript fields below with chunk 30; if handleTouch sets
                    // flagO the item ends with an effect.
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

    
    /**
     * Starts the 5-tick flash only if the previous one is over. Example: calls at ticks 100 and
     * 103 give one flash over 100..104; a call at 105 starts another.
     */
    private static void markActivity() {
        if (AnimationScript.frameTime - lastHitTick >= 5) {
            lastHitTick = AnimationScript.frameTime;    }
    }

    
    /**
     * Steps the pulse with the break-and-reloop pattern. State 2 has no timer and waits for
     * advanceSubState to move it to 3.
     */
    private static void advancePulse() {
        while (true) {
            switch (pulseState) {
                case 0: 
                    // Idle pulses only start in phases 4, 5 and 6, once pulseDelay ticks have
                    // passed.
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

                    // After frames 1900 to 1907 the pulse holds until the attack moves it on.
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

                    // After 12 ticks the pulse goes idle; the wait for the next idle pulse counts
                    // from here.
                    if (elapsed == 12) {
                        pulseState = 0;    pulseStart = AnimationScript.frameTime;
                        break;
                    }
                }
                return;

                case 4: 
                {
                    int elapsed = AnimationScript.frameTime - pulseStart;

                    // After 15 ticks a new delay is drawn and the pulse goes idle.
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

    
    /**
     * Range as passed to Screen.randomRange, so the gap between idle pulses varies.
     */
    private static void rollPulseDelay() {
        pulseDelay = Screen.randomRange(10, 60);
    }

    
    // Queues the animation frame overrides for the boss nodes; full adds the render-only ones.
    private static void queueAnimOverrides(boolean full) {
        
        
        // Blink frames are 1400 plus age for ages 0 to 17; node 0x2960 only gets them when
        // rendering.
        int age = AnimationScript.frameTime - blinkStart;

        if (age >= 0 && age < 18) {
            int blinkId = age + 1400;

            if (full) {
                NodeTree.addFrameCommand(0x2960, blinkId);
            }

            NodeTree.addFrameCommand(0x2a4e, blinkId);
        }

        
        
        // Queued in both uses, so the sway moves node 0x2ae5 for the lookups in update and for
        // drawing alike.
        NodeTree.addShiftXCommand(0x2ae5, Screen.toPixels(swayX));

        
        if (AnimationScript.frameTime - lastHitTick < 5) {
            NodeTree.addFrameCommand(0x2ae5, 1300 + (AnimationScript.frameTime - lastHitTick));
        }

        
        // Attack step frames: steps 2 and 4 loop by modulo, steps 3 and 5 play once from their
        // start.
        switch (subState) {
            case 2: 
                NodeTree.addFrameCommand(0x2bd6, 100 + (AnimationScript.frameTime - subStateStart) % 8);
                break;

            case 3: 
                NodeTree.addFrameCommand(0x2bd6, 200 + (AnimationScript.frameTime - subStateStart));
                break;

            case 4: 
                NodeTree.addFrameCommand(0x2bd6, 300 + (AnimationScript.frameTime - subStateStart) % 16);
                break;

            case 5: 
                NodeTree.addFrameCommand(0x2bd6, 400 + (AnimationScript.frameTime - subStateStart));
                break;

            case 7: 
                if (full) {
                    // Reads as phase being neither 6 nor 7, or abdomenHealth above 0: the
                    // destroyed head keeps looping frames 500..519 until the abdomen is emptied in
                    // phase 6 or 7, then shows 1250.
                    if (phase != 6 && phase != 7 || abdomenHealth > 0) {
                        NodeTree.addFrameCommand(0x2bc5, 500 + (AnimationScript.frameTime - subStateStart) % 20);
                        NodeTree.addFrameCommand(0x2bd6, 500);
                    } else {
                        NodeTree.addFrameCommand(0x2bd6, 1250 );
                    }
                }
                break;
        }

        
        
        switch (pulseState) {
            case 1:
                // Frame number rises with the age of the pulse state, from 1900 to 1907 before
                // state 2 holds 1907.
                NodeTree.addFrameCommand(0x2b48, 1900 + (AnimationScript.frameTime - pulseStart));
                break;

            case 2:
                NodeTree.addFrameCommand(0x2b48, 1907);    break;

            case 3:
                NodeTree.addFrameCommand(0x2b48, 2000 + (AnimationScript.frameTime - pulseStart));
                break;

            case 4:
                NodeTree.addFrameCommand(0x2b48, 900 + (AnimationScript.frameTime - pulseStart));
                break;
        }

        
        if (full) {
            int frameIdx;

            // Frames 1800 to 1807 during the first 8 of every 50 counted ticks.
            if ((frameIdx = frameCount % 50) < 8) {
                NodeTree.addFrameCommand(0x2977, frameIdx + 1800);
            }

            
            int lightState = 1600 + (frameCount % 8);

            NodeTree.addFrameCommand(0x2982, lightState);
            NodeTree.addFrameCommand(0x29bc, lightState);
            
            lightState = 1700 + (frameCount % 8);

            NodeTree.addFrameCommand(0x299f, lightState);
            NodeTree.addFrameCommand(0x29d9, lightState);
            
            // Advances every 5 ticks through 10 frames, a 50-tick cycle.
            lightState = 1000 + ((AnimationScript.frameTime / 5) % 10);

            NodeTree.addFrameCommand(0x29f0, lightState);
            NodeTree.addFrameCommand(0x2a1f, lightState);

            
            // Head hit flash 450..463, shot flash 600..604 and first-shot flash 650..669 follow
            // their start ticks.
            if (AnimationScript.frameTime - lastHeadHitTick < 14) {
                NodeTree.addFrameCommand(0x2bdb, 450 + (AnimationScript.frameTime - lastHeadHitTick));
            }

            
            if (AnimationScript.frameTime - lastPulseTick < 5) {
                NodeTree.addFrameCommand(0x2af6, 600 + (AnimationScript.frameTime - lastPulseTick));
            }

            
            if (AnimationScript.frameTime - lastFlickTick < 20) {
                NodeTree.addFrameCommand(0x2b1e, 650 + (AnimationScript.frameTime - lastFlickTick));
            }

            
            switch (itemPhase) {
                case 2: 
                {
                    // Frames 700..715 play while itemPhase 2 lasts, on the node pair for the drop
                    // point; 715 is held during release and 800..807 play in the first 8 ticks
                    // after it.
                    int phaseId = 700 + (AnimationScript.frameTime - itemPhaseStart);

                    switch (dropPoint) {
                        case 0:
                            NodeTree.addFrameCommand(0x2a53, phaseId);         NodeTree.addFrameCommand(0x2a7f, phaseId);         break;

                        case 1:
                            NodeTree.addFrameCommand(0x2a9c, phaseId);         NodeTree.addFrameCommand(0x2ac8, phaseId);         break;
                    }

                }
                break;

                case 3: 
                    switch (dropPoint) {
                        case 0:
                            NodeTree.addFrameCommand(0x2a53, 715);         NodeTree.addFrameCommand(0x2a7f, 715);         break;

                        case 1:
                            NodeTree.addFrameCommand(0x2a9c, 715);         NodeTree.addFrameCommand(0x2ac8, 715);         break;
                    }
                    break;

                case 4: 
                    if (AnimationScript.frameTime - itemPhaseStart < 8) {
                        int phaseId = 800 + (AnimationScript.frameTime - itemPhaseStart);

                        switch (dropPoint) {
                            case 0:
                                NodeTree.addFrameCommand(0x2a53, phaseId);         NodeTree.addFrameCommand(0x2a7f, phaseId);         break;

                            case 1:
                                NodeTree.addFrameCommand(0x2a9c, phaseId);         NodeTree.addFrameCommand(0x2ac8, phaseId);         break;
                        }
                    }
                    break;
            }

            
            // Frame for node 0x2ba1, 0 meaning none: it follows the attack and drop lead-ins and
            // lead-outs, shows 1202 while the abdomen stage runs and 1250 once defeated.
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
                    // Phase 4 lasts three ticks, giving 1200 to 1202.
                    markerId = 1200 + (AnimationScript.frameTime - phaseStart);
                    break;

                case 5: 
                    markerId = 1202;
                    break;

                case 6: 
                    if (abdomenHealth > 0) {
                        switch (itemPhase) {
                            case 0:                                 markerId = 1202;    break;

                            case 1:                                 markerId = 1202 - (AnimationScript.frameTime - itemPhaseStart);    break;

                            case 11:                                 markerId = 1200 + (AnimationScript.frameTime - itemPhaseStart);    break;

                            default:
                                break;                        }
                    } else {
                        
                        markerId = 1250 + Math.min(AnimationScript.frameTime - lastAbdomenHitTick, 0);
                    }
                    break;

                case 7: 
                    markerId = 1250;
                    break;
            }

            // With no stage frame chosen, a recent abdomen hit plays frames 1100 to 1113.
            if (markerId == 0 && AnimationScript.frameTime - lastAbdomenHitTick < 14) {
                markerId = 1100 + (AnimationScript.frameTime - lastAbdomenHitTick);
            }

            if (markerId != 0) {
                NodeTree.addFrameCommand(0x2ba1, markerId);
            }
        }
    }

    
    /**
     * Only the defeated phase lets callers move the sprite; in the other phases update recomputes
     * it from the origin each tick.
     */
    static void moveBy(int moveX, int moveY) {
        if (phase == 7) {
            spriteX += moveX;
            spriteY += moveY;
        }
    }

    
    /**
     * Applies hits to the head, then the abdomen. The head is hittable in each launched phase
     * until subState 7, which only reset clears, so it stays immune from phase 4 on. The abdomen
     * is hittable in phase 2 and in phase 6 while points remain, never in phase 5.
     */
    static void checkCollisions() {
        if (phase == 0) {
            return;    }

        
        if (phase != 1) {
            if (subState != 7) {
                
                if (AnimationScript.hitTestRect(headX1, headX2, headY1, headY2)) {
                    // A chunk of Integer.MAX_VALUE empties the health outright; other values are
                    // subtracted.
                    if (AnimationScript.chunk == Integer.MAX_VALUE) {
                        headHealth = 0;        } else {
                        headHealth -= AnimationScript.chunk;    }

                    // Centre of the rect. A surviving hit adds a spark at the focus point relative
                    // to it; a fatal hit adds a random burst, marks the head destroyed and adds
                    // enemy object 11 at the centre.
                    int cx = (headX1 + headX2) >> 1;    int cy = (headY1 + headY2) >> 1;    
                    if (headHealth > 0) {
                        headSparks = AnimationScript.insertSimple(
                                headSparks, AnimationScript.focusX - cx, AnimationScript.focusY - cy
                        );
                    } else {
                        headSparks = AnimationScript.insertRandom(headSparks, 0, 0);

                        subState = 7;    subStateStart = AnimationScript.frameTime;
                        AnimationScript.addEnemyObject(11, cx, cy);                    }

                    lastHeadHitTick = AnimationScript.frameTime;
                    AnimationScript.clearHit();

                    if (AnimationScript.isHitFound()) {
                        return;    }
                }
            }
        }

        
        if (phase == 2 || phase == 6 && abdomenHealth > 0) {
            if (AnimationScript.hitTestRect(abdomenX1, abdomenX2, abdomenY1, abdomenY2)) {
                if (AnimationScript.chunk == Integer.MAX_VALUE) {
                    abdomenHealth = 0;    } else {
                    abdomenHealth -= AnimationScript.chunk;    }

                int cx = (abdomenX1 + abdomenX2) >> 1;
                int cy = (abdomenY1 + abdomenY2) >> 1;

                // In phase 2 every hit adds a plain spark, even one that empties the 50 points,
                // since that only ends the sway; in phase 6 a fatal hit adds a random burst and
                // defeat waits until phase 5 resumes.
                if (phase == 2 || abdomenHealth > 0) {
                    abdomenSparks = AnimationScript.insertSimple(abdomenSparks,
                            AnimationScript.focusX - cx,
                            AnimationScript.focusY - cy);
                } else {
                    abdomenSparks = AnimationScript.insertRandom(abdomenSparks, 0, 0);
                }

                lastAbdomenHitTick = AnimationScript.frameTime;
                AnimationScript.clearHit();

                if (AnimationScript.isHitFound()) {
                    return;
                }
            }
        }
    }

    
    /**
     * Draws the boss tree at the sprite position with the full overrides, then target markers and
     * returning items, then both spark lists around the current head and abdomen centres. Released
     * state-1 items are drawn inside the tree through paintSpecialAnimNode.
     */
    static void render() {
        if (phase == 0) {
            return;    }

        NodeTree.pushTransform();
        NodeTree.translate(spriteX, spriteY);

        queueAnimOverrides(true);
        NodeTree.drawChildren(0x295f, 0);

        // Overrides are cleared right after the tree is drawn, as update does after its lookups.
        NodeTree.resetCommands();
        NodeTree.popTransform();
        
        if (itemPhase != 0) {
            boolean isVisible = true;

            // Target markers blink while the items are about to drop.
            if (itemPhase == 7) {
                // Hidden on alternate two-tick spans: elapsed 0 and 1 shown, 2 and 3 hidden, and
                // so on.
                if ((((AnimationScript.frameTime - itemPhaseStart) / 2) & 1) == 1) {
                    isVisible = false;
                }
            }

            if (isVisible) {
                for (int slot = 0; slot < 5; slot++) {
                    byte state = itemStates[slot];

                    // A marker shows at each target from assignment until its item arrives.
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

                    // The animation time passed is the item's age in state 4.
                    NodeTree.drawChildren(
                            0x30d7,
                            AnimationScript.frameTime - itemStateTicks[slot]
                    );

                    NodeTree.popTransform();
                }
            }
        }

        
        // Centres come from the rects read in the last update.
        if (headSparks != -1) {
            int cx = (headX1 + headX2) >> 1;
            int cy = (headY1 + headY2) >> 1;

            AnimationScript.drawNodes(headSparks, cx, cy);
        }

        if (abdomenSparks != -1) {
            int cx = (abdomenX1 + abdomenX2) >> 1;
            int cy = (abdomenY1 + abdomenY2) >> 1;

            AnimationScript.drawNodes(abdomenSparks, cx, cy);
        }
    }

    
    /**
     * For the two spawn nodes, draws the released items when the node matches the active
     * dropPoint, so they appear at that point in the tree's drawing order.
     */
    static void paintSpecialAnimNode(int node) {        switch (node) {
            case 0x2a74:                 if (itemPhase != 0 && dropPoint == 0) {
                    drawItems();                }
                break;

            case 0x2abd:                 if (itemPhase != 0 && dropPoint == 1) {
                    drawItems();                }
                break;
        }
    }

    
    /**
     * Draws each state-1 item at its position relative to AnimationScript origin, calling
     * restoreTransform before each translate.
     */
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

        // Ends translated to the sprite position, the frame render set before drawing the tree, so
        // the rest of the tree draws unchanged.
        NodeTree.restoreTransform();
        NodeTree.translate(spriteX, spriteY);
    }

    
    /**
     * Requests nodes 0x295f, 0x30d7 and 0x30fa with counts 1, 5 and 1, and scene 14, which phase 7
     * switches to.
     */
    static void preload() {
        if (phase == 0) {
            return;    }

        NodeTree.preloadNode(0x295f, 1);            NodeTree.preloadNode(0x30d7, 5);    NodeTree.preloadNode(0x30fa, 1);            AnimationScript.preloadScene(14);}

    
    /**
     * Reports a bar as Screen.posX out of Screen.posY, 3000. In phases 2 to 4 the head's points
     * sit on top of the abdomen's 2000, so headHealth 400 gives 2400; in phases 5 and 6,
     * abdomenHealth 1500 gives 1500. Returns false when no bar applies.
     */
    static boolean updateHealthBar() {
        switch (phase) {
            case 0:
            case 1:
                return false;

            case 2:
            case 3:
            case 4:
                // Negative health counts as 0, so phase 4 shows 2000 after the head falls.
                Screen.posX = Math.max(headHealth, 0) + 0x7d0;    break;

            case 5:
            case 6:
                Screen.posX = Math.max(abdomenHealth, 0);    break;

            case 7:
                return false;
        }

        Screen.posY = 0xbb8;

        return true;
    }
}
