/**
 * Runs a scripted encounter with a large multi-part target. `AnimationScript.mode` chooses the
 * variant. `reset` picks the starting phase, `update` advances a per-frame phase machine, and the
 * draw methods render the result from the same static state. `placeAt` fills that shared state
 * from the node tree: the anchor, the shadow, three part rectangles, two port points, six turret
 * positions and a camera point. `checkHits`, `processHits`, `runScript` and `draw` then read those
 * values. Input callbacks only set fields such as `firePending`, `steer` and `dragStartX`, and the
 * next `update` consumes them.
 */
final class StageController {
	/**
	 * 0 means inactive: `update` and `draw` return at once while it holds.
	 */
	static int phase;
	/**
	 * Every phase measures its elapsed time as `frameTime` minus this value, and that elapsed time
	 * drives the node paths and scripts.
	 */
	static int phaseStartTime;
	/**
	 * Stays `UNSET` until `placeAt` runs, and `draw` skips the body while `anchorX` is `UNSET`.
	 */
	static int anchorX;
	static int anchorY;
	/**
	 * `placeAt` sets this to the anchor offset by (+40, -40). Phases 7 and 9 move it themselves,
	 * and `draw` skips the shadow while `shadowX` is `UNSET`.
	 */
	static int shadowX;
	static int shadowY;
	/**
	 * Passed to `setTransformMode` as orientation - 1, so 1 selects mode 0.
	 */
	static int orientation;

	/**
	 * The three damageable parts each have hit points, a last-hit time and four bounds. After each
	 * `transformRect` in `placeAt`, the bounds are copied from `posX`, `posY`, `boundsTop` and
	 * `boundsBottom`, in that order, and hit tests receive them in the same order.
	 */
	private static int hpFirst;
	private static int hpFirstHitTime;
	private static int firstMinX;
	private static int firstMaxX;
	private static int firstMinY;
	private static int firstMaxY;
	private static int hpSecond;
	private static int hpSecondHitTime;
	private static int secondMinX;
	private static int secondMaxX;
	private static int secondMinY;
	private static int secondMaxY;
	private static int hpThird;
	private static int hpThirdHitTime;
	private static int thirdMinX;
	private static int thirdMaxX;
	private static int thirdMinY;
	private static int thirdMaxY;

	/**
	 * Launch points for the strikes that script opcodes 8 and 9 fire, located in `placeAt` only in
	 * mode 0.
	 */
	private static int portAX;
	private static int portAY;
	private static int portBX;
	private static int portBY;

	/**
	 * Turrets 0-3 sit in a row and turrets 4-5 sit higher. A turret whose life is 0 or less counts
	 * as destroyed; it is skipped by firing and hit tests and drawn with `drawScore`.
	 */
	static final int[] turretX = new int[6];
	static final int[] turretY = new int[6];
	/**
	 * Holds the coarse direction index that the turret icon draws with.
	 */
	private static byte[] turretFrame = new byte[6];
	static final short[] turretLife = new short[6];
	private static int[] turretFireTime = new int[6];

	/**
	 * Cycle: 0 idle, 1 and 3 are 8-frame transitions, 2 is held. Script opcodes 6 and 7 enter 1
	 * and 3, `update` leaves them after exactly 8 frames, and `queueAnimOverrides` turns the state
	 * into a frame of node 8999.
	 */
	private static int subPhase;
	private static int subPhaseTime;
	/**
	 * Located in `placeAt` and handed to `GameController.drawFrame` by `beginView`.
	 */
	static int cameraX;
	static int cameraY;

	/**
	 * Head handle of a spark node list, with -1 meaning empty. Every insert or remove call returns
	 * the new handle, so it must be stored back.
	 */
	private static int sparks;

	/**
	 * In mode 1, `UNSET` disables steering input and turret fire.
	 */
	static int inputStartTime;
	/**
	 * Each held key changes it by 16384 per frame and each drag step by 8192, and both paths clamp
	 * it to ±212992 (13 × 16384).
	 */
	private static int steer;

	/**
	 * Mode-2 meter that starts at 300. `consumeEnergy` lowers it and `getEnergy` reports it
	 * floored at 0.
	 */
	static int energy;

	/**
	 * Pointer x from the previous drag step, `UNSET` between drags, so the first move of a drag
	 * only records a position.
	 */
	private static int lastPointerX;
	/**
	 * Fixed-point offsets from `AnimationScript.originX`/`originY`, converted with `toPixels` when
	 * drawn or fired.
	 */
	static int crosshairX;
	static int crosshairY;

	/**
	 * Set by `onFirePressed` or a tap in `endDrag` and cleared by the next mode-2 `update`,
	 * whether or not a shot is possible.
	 */
	static boolean firePending;
	/**
	 * Used as the animation time of crosshair node 10166, so that node restarts at each shot.
	 */
	private static int lastShotTime;
	/**
	 * Crosshair position when the drag began; `UNSET` means no drag is active.
	 */
	private static int dragStartX;
	private static int dragStartY;

	/**
	 * Up to three shots are available. Each shot starts a 30-frame reload timer if none is
	 * running, and each completed timer restores one shot.
	 */
	static int shotsLeft;
	static boolean reloading;
	static int reloadStartTime;
	/**
	 * In-flight shots, kept packed in the first `shotCount` entries (at most 3). Each stores its
	 * fire time, launch y and target point.
	 */
	private static int[] shotTimes = new int[3];
	private static int[] shotStartY = new int[3];
	private static int[] shotX = new int[3];
	private static int[] shotY = new int[3];
	private static int shotCount;
	/**
	 * Evaluates to 18. `update` drops an effect when its age equals this, which matches the
	 * 18-frame window in the second loop of `drawFx`.
	 */
	private static int expireDelay = Math.max(10, 18);
	/**
	 * Impact effects, kept packed in the first `fxCount` entries (at most 6). When full, further
	 * impacts add no effect.
	 */
	private static int[] fxTimes = new int[6];
	private static int[] fxX = new int[6];
	private static int[] fxY = new int[6];
	private static int fxCount;

	/**
	 * Marker meaning "no value". Every field checked against it is reset to it by `reset`.
	 */
	private static final int UNSET = Integer.MIN_VALUE;

	/**
	 * Mode selects the start phase: 0 gives 0 (inactive), 1 gives 8, 2 gives 9. Any other mode
	 * leaves `phase` and the turret frame and life unchanged.
	 */
	static void reset() {
		switch (AnimationScript.mode) {
		case 0:
			phase = 0;
			break;
		case 1:
			phase = 8;
			break;
		case 2:
			phase = 9;
			break;
		default:
			break;
		}
		phaseStartTime = AnimationScript.frameTime;

		anchorX = UNSET;
		anchorY = UNSET;
		shadowX = UNSET;
		shadowY = UNSET;

		orientation = UNSET;
		hpFirst = 3000;
		// Hit times are set 1000 frames in the past, so the 14-frame hit flash in
		// `queueAnimOverrides` does not show when the stage starts.
		hpFirstHitTime = AnimationScript.frameTime - 1000;
		hpSecond = 500;
		hpSecondHitTime = AnimationScript.frameTime - 1000;
		hpThird = 500;
		hpThirdHitTime = AnimationScript.frameTime - 1000;

		// Turret fire times are backdated the same way, so icons start outside their firing
		// animation.
		for (int q = 0; q < 6; q++) {
			turretX[q] = UNSET;
			turretY[q] = UNSET;

			switch (AnimationScript.mode) {
			case 0:
				turretFrame[q] = 12;
				turretLife[q] = 600;
				break;
			case 1:
				turretFrame[q] = 4;
				// Mode 1 gives each turret 320 life, so the pair totals the 640 that
				// `getMaxEnergy` reports.
				turretLife[q] = 8 * 40;
				break;
			case 2:
				turretFrame[q] = 12;
				turretLife[q] = 1;
				break;
			default:
				break;
			}

			turretFireTime[q] = AnimationScript.frameTime - 1000;
		}

		// Starts with no subphase transition, no sparks (-1), and steering enabled from the
		// current frame.
		subPhase = 0;
		subPhaseTime = AnimationScript.frameTime;

		sparks = -1;
		inputStartTime = AnimationScript.frameTime;
		steer = 0;
		lastPointerX = UNSET;

		energy = 300;
		crosshairX = 0;
		crosshairY = 0;

		firePending = false;
		lastShotTime = AnimationScript.frameTime - 1000;
		dragStartX = UNSET;
		dragStartY = UNSET;

		shotsLeft = 3;
		reloading = false;
		shotCount = 0;
		fxCount = 0;
	}

	/**
	 * Each `continue` re-runs the loop on the same frame after a phase change, so a new phase acts
	 * immediately. The loop ends through a `return`, or through the final `break` after the mode-2
	 * shot and effect handling.
	 */
	static void update() {
		while (true) {
			if (phase == 0)
				return;

			// Per-frame input: in mode 1 held keys steer, in mode 2 (state 0 only) held directions
			// move the crosshair.
			switch (AnimationScript.mode) {
			case 1:
				if (inputStartTime == UNSET)
					break;

				if (InputHandler.upHeld)
					steer += 16384;

				if (InputHandler.downHeld)
					steer -= 16384;

				// Holding one key reaches the limit after 13 frames: 13 × 16384 = 212992.
				steer = Screen.clamp(steer, -13 * 16384, 13 * 16384);
				break;
			case 2:
				if (AnimationScript.state != 0)
					break;

				// Every direction moves the crosshair by 163840 fixed-point units per frame and
				// marks the script as changed.
				if (InputHandler.isLeft()) {
					crosshairX -= 163840;
					AnimationScript.markChanged();
				}
				if (InputHandler.isRight()) {
					crosshairX += 163840;
					AnimationScript.markChanged();
				}
				if (InputHandler.isDown()) {
					crosshairY -= 163840;
					AnimationScript.markChanged();
				}
				if (InputHandler.isUp()) {
					crosshairY += 163840;
					AnimationScript.markChanged();
				}

				// While `cameraShakeX` is nonzero, the crosshair is overwritten from
				// `cameraShakeY` and `cursorY` before clamping.
				if (AnimationScript.cameraShakeX != 0) {
					crosshairX = AnimationScript.cameraShakeY;
					crosshairY = AnimationScript.cursorY;
				}

				// Bounds come from `AnimationScript` and are converted to fixed point with
				// `toFixed` so they match the crosshair units.
				crosshairX = Screen.clamp(crosshairX, Screen.toFixed(AnimationScript.baseX), Screen.toFixed(AnimationScript.baseY));
				crosshairY = Screen.clamp(crosshairY, Screen.toFixed(AnimationScript.boxTop), Screen.toFixed(AnimationScript.baseOffset));
				break;
			default:
				break;
			}

			switch (phase) {
			case 2:
			case 3:
				int elapsed;
				// Elapsed time 0 is the start of each pass. If both side parts are gone, phase 2
				// scores 150000 and changes scene, and phase 3 moves on to phase 4. At 337 frames
				// the timer restarts, so the path repeats every 337 frames.
				if ((elapsed = AnimationScript.frameTime - phaseStartTime) == 0) {
					if (hpSecond <= 0 && hpThird <= 0) {
						switch (phase) {
						case 2:
							AnimationScript.addScore(150000);
							AnimationScript.setScene(10);
							continue;
						case 3:
							phase = 4;
							phaseStartTime = AnimationScript.frameTime;
							continue;
						default:
							break;
						}
					}
				} else if (elapsed == 337) {
					// Restarting the timer and continuing makes this frame run the elapsed-0 check
					// above.
					phaseStartTime = AnimationScript.frameTime;
					continue;
				}

				// `locateNode` leaves the path position in `Screen.posX`/`posY`, which `placeAt`
				// then uses as the anchor.
				NodeTree.setOrigin(AnimationScript.originX, AnimationScript.originY);
				NodeTree.locateNode(9921, 9922, elapsed);

				placeAt(Screen.posX, Screen.posY, 1);

				runScript(LookupTables.bomberPassScript, elapsed);

				checkHits();
				break;
			case 4:
				// Phase 4 runs 101 frames and phase 5 runs 74 frames, each following its own path
				// and then handing on.
				if ((elapsed = AnimationScript.frameTime - phaseStartTime) == 101) {
					phase = 5;
					phaseStartTime = AnimationScript.frameTime;
					continue;
				}

				NodeTree.setOrigin(AnimationScript.originX, AnimationScript.originY);
				NodeTree.locateNode(9965, 9966, elapsed);

				placeAt(Screen.posX, Screen.posY, 1);

				checkHits();
				break;
			case 5:
				if ((elapsed = AnimationScript.frameTime - phaseStartTime) == 74) {
					phase = 6;
					phaseStartTime = AnimationScript.frameTime;
					continue;
				}

				NodeTree.setOrigin(AnimationScript.originX, AnimationScript.originY);
				NodeTree.locateNode(10001, 10002, elapsed);

				placeAt(Screen.posX, Screen.posY, 1);

				checkHits();
				break;
			case 6:
				// Phase 6 loops every 181 frames. At a loop start with the first part destroyed,
				// it scores 250000, records the pose of node 10025 at time 0 as the sinking start
				// point, stops `GameController` firing, and enters phase 7.
				if ((elapsed = AnimationScript.frameTime - phaseStartTime) == 0) {
					if (hpFirst <= 0) {
						AnimationScript.addScore(250000);
						AnimationScript.finished = true;
						NodeTree.setOrigin(0, 0);
						NodeTree.locateNode(10025, 10026, 0);
						AnimationScript.anchorX = Screen.posX;
						AnimationScript.anchorY = Screen.toFixed(Screen.posY);
						GameController.firing = false;
						phase = 7;
						phaseStartTime = AnimationScript.frameTime;
						continue;
					}
				} else if (elapsed == 181) {
					// Setting phase 6 again only restarts its timer, which brings the next frame
					// back to the elapsed-0 check.
					phase = 6;
					phaseStartTime = AnimationScript.frameTime;
					continue;
				}

				NodeTree.setOrigin(AnimationScript.originX, AnimationScript.originY);
				NodeTree.locateNode(10025, 10026, elapsed);

				placeAt(Screen.posX, Screen.posY, 1);

				runScript(LookupTables.bomberFinalScript, elapsed);

				checkHits();
				break;
			case 7:
				// Phase 7 sinks the target: `AnimationScript.anchorY` drops by 26214 fixed-point
				// units each frame and is added in pixels to the origin.
				elapsed = AnimationScript.frameTime - phaseStartTime;

				AnimationScript.anchorY -= 26214;
				NodeTree.setOrigin(AnimationScript.originX + AnimationScript.anchorX, AnimationScript.originY + Screen.toPixels(AnimationScript.anchorY));
				NodeTree.locateNode(10069, 10070, elapsed);

				placeAt(Screen.posX, Screen.posY, 1);

				// This continues until anchorY + 282 no longer exceeds `boundsLeft`. Then the code
				// switches to scene 16, frees the sparks, and returns to the inactive phase 0.
				if (anchorY + 282 > AnimationScript.boundsLeft) {
					if (elapsed < 25) {
						// The shadow closes from offset (+40, -40) toward (+10, -10) over the
						// first 25 frames, then stays at (+10, -10).
						shadowX = Screen.lerp(anchorX + 40, anchorX + 10, elapsed, 25);
						shadowY = Screen.lerp(anchorY - 40, anchorY - 10, elapsed, 25);
					} else {
						shadowX = anchorX + 10;
						shadowY = anchorY - 10;
					}

					// Each frame adds one spark at a random point inside one of four rectangles.
					// These are the same anchor-relative rectangles that `checkHits` tests last.
					int ax1, ax2, ay1, ay2;

					switch (Screen.randomRange(0, 3)) {
					case 0:
						ax1 = -100;
						ax2 = 102;
						ay1 = -80;
						ay2 = 60;
						break;
					case 1:
						ax1 = -220;
						ax2 = 222;
						ay1 = -34;
						ay2 = 34;
						break;
					case 2:
						ax1 = -112;
						ax2 = -58;
						ay1 = -166;
						ay2 = -110;
						break;
					case 3:
						ax1 = 60;
						ax2 = 114;
						ay1 = -164;
						ay2 = -108;
						break;
					default:
						ax1 = ax2 = ay1 = ay2 = 0;

						break;
					}

					// Spark coordinates are relative to the anchor, because `drawNodes` receives
					// `anchorX`/`anchorY` when drawing.
					int randX = Screen.randomRange(ax1, ax2);
					int randY = Screen.randomRange(ay1, ay2);

					sparks = AnimationScript.insertTyped(sparks, randX, randY);

					break;
				}

				AnimationScript.setScene(16);
				AnimationScript.freeNode(sparks);
				sparks = -1;
				phase = 0;
				phaseStartTime = AnimationScript.frameTime;
				continue;
			case 8:
				elapsed = AnimationScript.frameTime - phaseStartTime;

				// Phase 8 takes its origin x from `readFlags(anchor)` and is placed with
				// orientation 3.
				NodeTree.setOrigin(AnimationScript.readFlags(AnimationScript.anchor), AnimationScript.originY);
				NodeTree.locateNode(10084, 10085, elapsed);

				placeAt(Screen.posX, Screen.posY, 3);

				if (inputStartTime != UNSET) {
					// `setRotatedVector` leaves a direction in `Screen.posX`/`posY` for heading 16
					// plus the steering value in pixels. The next lines read that direction.
					AnimationScript.setRotatedVector(16 + Screen.toPixels(steer));

					int px = Screen.posX;
					int py = Screen.posY;
					// Both upper turrets face the coarse direction nearest the heading.
					int coarse = AnimationScript.nearestCoarseIndex(px, py);
					turretFrame[4] = (byte) coarse;
					turretFrame[5] = (byte) coarse;

					// Every 4th frame, each living upper turret emits two slots moving along the
					// heading scaled by 425984.
					if (elapsed % 4 == 0) {
						int shiftX = Screen.mulFixed(425984, px);
						int shiftY = Screen.mulFixed(425984, py);

						for (int idx = 4; idx <= 5; idx++) {
							if (turretLife[idx] <= 0)
								continue;

							turretFireTime[idx] = AnimationScript.frameTime;
							int sx = turretX[idx];
							int sy = turretY[idx];

							AnimationScript.addSlot();
							AnimationScript.setSlotFrame(7);
							AnimationScript.clearSlotFlag(0);
							AnimationScript.setSlotParam(5);
							AnimationScript.drawTile(sx, sy, coarse);
							AnimationScript.setSlotVelocity(shiftX, shiftY);
							AnimationScript.endSlot();

							AnimationScript.addSlot();
							AnimationScript.setSlotFrame(7);
							AnimationScript.clearSlotFlag(0);
							AnimationScript.setSlotParam(5);
							AnimationScript.drawTileAlt(sx, sy, coarse);
							AnimationScript.setSlotVelocity(shiftX, shiftY);
							AnimationScript.endSlot();
						}
					}
				}

				// Sets `anchorCount` to 2 before `runEvents` processes this frame's events.
				AnimationScript.anchorCount = 2;

				AnimationScript.runEvents(false);
				break;
			case 9:
				elapsed = AnimationScript.frameTime - phaseStartTime;

				// Phase 9 only moves the shadow along node path 10138 and never calls `placeAt`,
				// so `draw` shows the shadow without the body.
				NodeTree.setOrigin(AnimationScript.originX, AnimationScript.originY);
				NodeTree.locateNode(10138, 10139, elapsed);

				shadowX = Screen.posX;
				shadowY = Screen.posY;
				orientation = 1;
				break;
			default:
				break;
			}

			// Ends the 8-frame subphase transitions: exactly 8 frames after entry, 1 becomes 2 and
			// 3 becomes 0.
			switch (subPhase) {
			case 1:
				if (AnimationScript.frameTime - subPhaseTime == 8) {
					subPhase = 2;
					subPhaseTime = AnimationScript.frameTime;
				}

				break;
			case 3:
				if (AnimationScript.frameTime - subPhaseTime == 8) {
					subPhase = 0;
					subPhaseTime = AnimationScript.frameTime;
				}

				break;
			default:
				break;
			}

			// Drops expired sparks every frame in every active phase.
			sparks = AnimationScript.removeExpired(sparks);

			// Everything below handles mode-2 shots, reload and impact effects.
			if (AnimationScript.mode != 2)
				return;

			// Example: a single shot at t=0 leaves 2 and starts the reload; at t=30 the count is
			// back to 3 and reloading stops. After two quick shots (1 left), t=30 gives 2 and
			// restarts the timer, and t=60 gives 3.
			if (reloading && AnimationScript.frameTime - reloadStartTime == 30) {
				if (++shotsLeft < 3) {
					reloading = true;
					reloadStartTime = AnimationScript.frameTime;
				} else {
					reloading = false;
				}
			}

			if (firePending) {
				firePending = false;

				// A shot needs both a remaining shot and a free slot, with at most 3 in flight.
				if (shotsLeft != 0 && shotCount < 3) {
					lastShotTime = AnimationScript.frameTime;
					shotsLeft--;

					if (!reloading) {
						reloading = true;
						reloadStartTime = AnimationScript.frameTime;
					}

					// The shot launches from `clipBottom` + 28 and targets the crosshair converted
					// to screen pixels.
					shotTimes[shotCount] = AnimationScript.frameTime;
					shotStartY[shotCount] = AnimationScript.clipBottom + 28;
					shotX[shotCount] = AnimationScript.originX + Screen.toPixels(crosshairX);
					shotY[shotCount] = AnimationScript.originY + Screen.toPixels(crosshairY);
					shotCount++;
				}
			}

			// A shot lands when its age reaches exactly 40, or at once when
			// `AnimationScript.initialized` is set.
			for (int idx = 0; idx < shotCount;) {
				int age = AnimationScript.frameTime - shotTimes[idx];

				if (AnimationScript.initialized) {
					age = 40;
				}

				// Landing sets up an impact: three anchors at the target point, `clipWidth` 60,
				// and `chunk` `Integer.MAX_VALUE`, which `processHits` and `damageTurret` treat as
				// instant destruction.
				if (age == 40) {
					AnimationScript.anchorCount = 3;
					AnimationScript.anchorX2 = shotX[idx];
					AnimationScript.anchorY2 = shotY[idx];
					AnimationScript.clipWidth = 60;
					AnimationScript.chunk = Integer.MAX_VALUE;
					AnimationScript.updateAll();
					AnimationScript.beginTransition();

					int hitX = shotX[idx];
					int hitY = shotY[idx];

					int fxSlot;

					// The effect is skipped when all 6 effect slots are in use.
					if ((fxSlot = fxCount) < 6) {
						fxTimes[fxSlot] = AnimationScript.frameTime;
						fxX[fxSlot] = hitX;
						fxY[fxSlot] = hitY;
						fxCount++;
					}

					// Removal copies the last shot into this slot without advancing `idx`, so the
					// moved shot is tested in the same pass.
					int removed = idx;
					int last = shotCount - 1;

					if (removed != last) {
						shotTimes[removed] = shotTimes[last];
						shotStartY[removed] = shotStartY[last];
						shotX[removed] = shotX[last];
						shotY[removed] = shotY[last];
					}

					shotCount--;
					continue;
				}

				idx++;
			}

			// Keeps every effect whose age differs from `expireDelay`, compacting in place while
			// preserving order.
			int kept = 0;
			for (int fx = 0; fx < fxCount; fx++) {
				int fxTime = fxTimes[fx];
				int fxAge;

				if ((fxAge = AnimationScript.frameTime - fxTime) != expireDelay) {
					if (kept != fx) {
						fxTimes[kept] = fxTime;
						fxX[kept] = fxX[fx];
						fxY[kept] = fxY[fx];
					}

					kept++;
				}
			}

			fxCount = kept;
			break;
		}
	}

	/**
	 * Stores the anchor and orientation and sets the shadow at offset (+40, -40). It then resolves
	 * every attached point through the node tree, reading each result from `Screen` right after
	 * its lookup. `resetCommands` at the end clears the queued frame commands.
	 */
	static void placeAt(int anchorXIn, int anchorYIn, int orientationIn) {
		anchorX = anchorXIn;
		anchorY = anchorYIn;
		orientation = orientationIn;
		shadowX = anchorXIn + 40;
		shadowY = anchorYIn - 40;
		NodeTree.setOrigin(anchorXIn, anchorYIn);
		NodeTree.setTransformMode(orientationIn - 1);

		// With `full` false, only the state-dependent node 8977 command is queued before the
		// lookups.
		queueAnimOverrides(false);

		// Part rectangles and ports are refreshed only in mode 0. Other modes keep their previous
		// values.
		if (AnimationScript.mode == 0) {
			NodeTree.transformRect(-30, 32, 20, 110);
			firstMinX = Screen.posX;
			firstMaxX = Screen.posY;
			firstMinY = Screen.boundsTop;
			firstMaxY = Screen.boundsBottom;

			NodeTree.transformRect(-108, -62, 22, 102);
			secondMinX = Screen.posX;
			secondMaxX = Screen.posY;
			secondMinY = Screen.boundsTop;
			secondMaxY = Screen.boundsBottom;

			NodeTree.transformRect(64, 110, 22, 102);
			thirdMinX = Screen.posX;
			thirdMaxX = Screen.posY;
			thirdMinY = Screen.boundsTop;
			thirdMaxY = Screen.boundsBottom;

			NodeTree.locateNode(8926, 9023, 0);
			portAX = Screen.posX;
			portAY = Screen.posY;

			NodeTree.locateNode(8926, 9028, 0);
			portBX = Screen.posX;
			portBY = Screen.posY;

			// This `locateNodeRect` result is not read back here.
			NodeTree.locateNodeRect(8926, 9033, 0);
		}

		// Turret local offsets: four along y = -20 at x = ±34 and ±124, and two at (±86, -134).
		placeTurret(0, -124, -20);
		placeTurret(1, -34, -20);
		placeTurret(2, 34, -20);
		placeTurret(3, 124, -20);

		placeTurret(4, -86, -134);
		placeTurret(5, 86, -134);

		// The camera point is located last, from node 9141.
		NodeTree.locateNode(8926, 9141, 0);

		cameraX = Screen.posX;
		cameraY = Screen.posY;

		NodeTree.resetCommands();
	}

	/**
	 * `transformPoint` converts a local offset through the current node-tree transform and leaves
	 * the result in `Screen.posX`/`posY`.
	 */
	private static void placeTurret(int index, int localX, int localY) {
		NodeTree.transformPoint(localX, localY);
		turretX[index] = Screen.posX;
		turretY[index] = Screen.posY;
	}

	// Entries are opcode and time; opcodes 0-5 (turrets) carry two more values.
	private static void runScript(int[] script, int time) {
		// The scan stops at the first entry later than `time`, so entries must be in time order.
		// Only entries whose time equals `time` act, so each fires once per pass even though
		// earlier entries are walked every frame.
		int pos = 0;
		while (pos < script.length) {
			int op = script[pos];
			int opTime = script[pos + 1];

			if (time < opTime)
				break;

			switch (op) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				// Example: entry {2, 50, vx, vy} at time 50 aims turret 2 along (vx, vy), if that
				// turret is alive, and emits two slots with that velocity.
				if (opTime == time) {
					int piece = op;
					if (turretLife[piece] > 0) {
						int velX = script[pos + 2];
						int velY = script[pos + 3];
						turretFireTime[piece] = AnimationScript.frameTime;
						int px = turretX[piece];
						int py = turretY[piece];

						int coarse = AnimationScript.nearestCoarseIndex(velX, velY);
						turretFrame[piece] = (byte) coarse;

						AnimationScript.addSlot();
						AnimationScript.setSlotFrame(7);
						AnimationScript.setSlotParam(15);
						AnimationScript.drawTile(px, py, coarse);
						AnimationScript.setSlotVelocity(velX, velY);
						AnimationScript.endSlot();

						AnimationScript.addSlot();
						AnimationScript.setSlotFrame(7);
						AnimationScript.setSlotParam(15);
						AnimationScript.drawTileAlt(px, py, coarse);
						AnimationScript.setSlotVelocity(velX, velY);
						AnimationScript.endSlot();
					}
				}
				pos += 4;
				continue;
			case 6:
				if (opTime == time) {
					// Opcodes 6 and 7 start the two subphase transitions; both entries are two
					// values long.
					subPhase = 1;
					subPhaseTime = AnimationScript.frameTime;
				}

				pos += 2;
				continue;
			case 7:
				if (opTime == time) {
					subPhase = 3;
					subPhaseTime = AnimationScript.frameTime;
				}

				pos += 2;
				continue;
			case 8:
				if (opTime == time) {
					// Opcodes 8 and 9 launch a strike from port A or port B.
					drawStrike(portAX, portAY);
				}
				pos += 2;
				continue;
			case 9:
				if (opTime == time) {
					drawStrike(portBX, portBY);
				}
				pos += 2;
				continue;
			}
		}
	}

	/**
	 * Adds one slot at the given point: frame 13, param 30, velocity (0, -196608), flag value 1.
	 */
	private static void drawStrike(int x, int y) {
		AnimationScript.addSlot();
		AnimationScript.setSlotFrame(13);
		AnimationScript.setSlotParam(30);
		AnimationScript.setSlotPos(x, y);
		AnimationScript.setSlotVelocity(0, -196608);
		AnimationScript.setSlotFlagValue(0x1);
		AnimationScript.endSlot();
	}

	/**
	 * While `GameController` is running, checks the three living part rectangles and then four
	 * fixed anchor-relative rectangles. The else-if chain means any number of overlaps costs 2
	 * damage at most once per call.
	 */
	private static void checkHits() {
		if (!GameController.isRunning())
			return;

		int hit = 0;

		if (hpFirst > 0 && GameController.hitsArea(firstMinX, firstMaxX, firstMinY, firstMaxY))
			hit = 1;
		else if (hpSecond > 0 && GameController.hitsArea(secondMinX, secondMaxX, secondMinY, secondMaxY))
			hit = 1;
		else if (hpThird > 0 && GameController.hitsArea(thirdMinX, thirdMaxX, thirdMinY, thirdMaxY))
			hit = 1;
		else if (GameController.hitsArea(anchorX - 100, anchorX + 102, anchorY - 80, anchorY + 60))
			hit = 1;
		else if (GameController.hitsArea(anchorX - 220, anchorX + 222, anchorY - 34, anchorY + 34))
			hit = 1;
		else if (GameController.hitsArea(anchorX - 112, anchorX - 58, anchorY - 166, anchorY - 110))
			hit = 1;
		else if (GameController.hitsArea(anchorX + 60, anchorX + 114, anchorY - 164, anchorY - 108))
			hit = 1;

		if (hit != 0)
			GameController.applyDamage(2);
	}

	/**
	 * Tests the current hit against targets in priority order. `chunk` `Integer.MAX_VALUE`
	 * destroys a target outright; otherwise `chunk` is subtracted from its hit points.
	 */
	static void processHits() {
		switch (phase) {
		case 2:
		case 3:
		case 6:
			// The first part and turrets 0-3 can be hit only in phase 6.
			if (phase == 6 && hpFirst > 0 && AnimationScript.hitTestRect(firstMinX, firstMaxX, firstMinY, firstMaxY)) {
				if (AnimationScript.chunk == Integer.MAX_VALUE) {
					hpFirst = 0;
				} else {
					hpFirst -= AnimationScript.chunk;
				}

				hpFirstHitTime = AnimationScript.frameTime;

				if (hpFirst > 0) {
					addHitSpark();
				} else {
					// The impact point is the middle of the rectangle: for example bounds 10 and
					// 30 give (10 + 30) >> 1 = 20.
					addDestroyedSpark(firstMinX + firstMaxX >> 1, firstMinY + firstMaxY >> 1);
				}

				AnimationScript.clearHit();

				if (AnimationScript.isHitFound())
					break;
			}

			if (hpSecond > 0 && AnimationScript.hitTestRect(secondMinX, secondMaxX, secondMinY, secondMaxY)) {
				if (AnimationScript.chunk == Integer.MAX_VALUE) {
					hpSecond = 0;
				} else {
					hpSecond -= AnimationScript.chunk;
				}

				hpSecondHitTime = AnimationScript.frameTime;

				if (hpSecond > 0) {
					addHitSpark();
				} else {
					int midX = secondMinX + secondMaxX >> 1;
					int midY = secondMinY + secondMaxY >> 1;
					addDestroyedSpark(midX, midY);
					// Destroying a side part also adds enemy object 11 at its center.
					AnimationScript.addEnemyObject(11, midX, midY);
				}

				AnimationScript.clearHit();

				if (AnimationScript.isHitFound())
					break;
			}

			if (hpThird > 0 && AnimationScript.hitTestRect(thirdMinX, thirdMaxX, thirdMinY, thirdMaxY)) {
				if (AnimationScript.chunk == Integer.MAX_VALUE) {
					hpThird = 0;
				} else {
					hpThird -= AnimationScript.chunk;
				}

				hpThirdHitTime = AnimationScript.frameTime;

				if (hpThird > 0) {
					addHitSpark();
				} else {
					int midX = thirdMinX + thirdMaxX >> 1;
					int midY = thirdMinY + thirdMaxY >> 1;
					addDestroyedSpark(midX, midY);
					AnimationScript.addEnemyObject(11, midX, midY);
				}

				AnimationScript.clearHit();

				if (AnimationScript.isHitFound())
					break;
			}

			// Testing stops at the first later check where `isHitFound` reports true after
			// `clearHit`.
			if (phase == 6) {
				tryHitTurret(0);
				if (AnimationScript.isHitFound())
					break;

				tryHitTurret(1);
				if (AnimationScript.isHitFound())
					break;

				tryHitTurret(2);
				if (AnimationScript.isHitFound())
					break;

				tryHitTurret(3);
				if (AnimationScript.isHitFound())
					break;
			}

			tryHitTurret(4);
			if (AnimationScript.isHitFound())
				break;

			tryHitTurret(5);
			if (AnimationScript.isHitFound())
				break;
			break;
		// Phase 8 exposes only the two upper turrets.
		case 8:
			tryHitTurret(4);
			if (AnimationScript.isHitFound())
				break;

			tryHitTurret(5);
			if (AnimationScript.isHitFound())
				break;
		default:
			break;
		}
	}

	/**
	 * The hit box is a 32-pixel square centered on the turret and is tested only while the turret
	 * is alive.
	 */
	private static void tryHitTurret(int index) {
		if (turretLife[index] > 0) {
			int px = turretX[index];
			int py = turretY[index];

			if (AnimationScript.hitTestRect(px - 16, px + 16, py - 16, py + 16)) {
				damageTurret(index);
				AnimationScript.clearHit();
			}
		}
	}

	/**
	 * Applies `chunk` to the turret's short life, then adds a hit spark if the turret survives or
	 * a destruction spark at the turret if it does not.
	 */
	static void damageTurret(int index) {
		if (AnimationScript.chunk == Integer.MAX_VALUE) {
			turretLife[index] = 0;
		} else {
			turretLife[index] -= AnimationScript.chunk;
		}

		if (turretLife[index] > 0) {
			addHitSpark();
		} else {
			addDestroyedSpark(turretX[index], turretY[index]);
		}
	}

	/**
	 * Places the spark at `AnimationScript.focusX`/`focusY`, stored relative to the anchor.
	 */
	private static void addHitSpark() {
		sparks = AnimationScript.insertSimple(sparks, AnimationScript.focusX - anchorX, AnimationScript.focusY - anchorY);
	}

	private static void addDestroyedSpark(int x, int y) {
		sparks = AnimationScript.insertRandom(sparks, x - anchorX, y - anchorY);
	}

	/**
	 * Draws the shadow (node 9914) and, once placed, the body (node 8926 with full overrides) plus
	 * node 1950 offset 4 pixels. It then draws the turrets and the sparks, both relative to the
	 * anchor.
	 */
	static void draw() {
		if (phase == 0)
			return;

		if (shadowX != UNSET) {
			NodeTree.pushTransform();
			NodeTree.translate(shadowX, shadowY);
			NodeTree.setTransformMode(orientation - 1);
			NodeTree.drawChildren(9914, 0);
			NodeTree.popTransform();
		}

		if (anchorX != UNSET) {
			NodeTree.pushTransform();
			NodeTree.translate(anchorX, anchorY);
			NodeTree.setTransformMode(orientation - 1);
			// Queues the full override set, so part flashes, loops and subphase frames apply only
			// to this body draw before `resetCommands` clears them.
			queueAnimOverrides(true);
			NodeTree.drawChildren(8926, 0);
			NodeTree.resetCommands();

			NodeTree.pushTransform();
			NodeTree.translate(0, 4);
			NodeTree.drawChildren(1950, AnimationScript.frameTime);
			NodeTree.popTransform();
			NodeTree.popTransform();

			NodeTree.pushTransform();

			// Each turret is drawn from the pushed anchor transform via `restoreTransform`: a
			// living turret shows its direction frame animated from its last shot, a destroyed one
			// uses `drawScore`.
			for (int slot = 0; slot < 6; slot++) {
				NodeTree.restoreTransform();
				NodeTree.translate(turretX[slot], turretY[slot]);

				if (turretLife[slot] > 0) {
					AnimationScript.drawIcon(turretFrame[slot], AnimationScript.frameTime - turretFireTime[slot]);
				} else {
					AnimationScript.drawScore();
				}
			}

			NodeTree.popTransform();

			AnimationScript.drawNodes(sparks, anchorX, anchorY);
		}
	}

	/**
	 * Draws the camera frame from a restored transform, then leaves the transform at the anchor
	 * with the current orientation for whatever is drawn next.
	 */
	static void beginView() {
		NodeTree.restoreTransform();
		GameController.drawFrame(cameraX, cameraY, 0);
		NodeTree.restoreTransform();
		NodeTree.translate(anchorX, anchorY);
		NodeTree.setTransformMode(orientation - 1);
	}

	/**
	 * Adds node frame overrides. States 29 and 43 offset node 8977 by 400 or 600. With `full`, two
	 * looping nodes, the subphase node and the three part-damage nodes are added.
	 */
	private static void queueAnimOverrides(boolean full) {
		switch (AnimationScript.state) {
		case 29:
			NodeTree.addFrameCommand(8977, AnimationScript.frameTime - AnimationScript.phase + 400);
			break;
		case 43:
			NodeTree.addFrameCommand(8977, AnimationScript.frameTime - AnimationScript.phase + 600);
			break;
		}

		// Looping frames: node 9316 cycles 100-107 and node 9480 cycles 200-229.
		if (full) {
			NodeTree.addFrameCommand(9316, 100 + AnimationScript.frameTime % 8);
			NodeTree.addFrameCommand(9480, 200 + AnimationScript.frameTime % 30);

			// Subphase 1 counts node 8999 up from 300 toward 307, 2 holds 307, and 3 counts back
			// down, reaching 300 seven frames in.
			switch (subPhase) {
			case 1:
				NodeTree.addFrameCommand(8999, AnimationScript.frameTime - subPhaseTime + 300);
				break;
			case 2:
				NodeTree.addFrameCommand(8999, 307);
				break;
			case 3:
				NodeTree.addFrameCommand(8999, 307 - (AnimationScript.frameTime - subPhaseTime));
				break;
			default:
				break;
			}

			// A living part flashes frames 800-813 for 14 frames after each hit; a destroyed part
			// stays on frame 900.
			if (hpFirst > 0) {
				if (AnimationScript.frameTime - hpFirstHitTime < 14) {
					NodeTree.addFrameCommand(9369, 800 + (AnimationScript.frameTime - hpFirstHitTime));
				}
			} else {
				NodeTree.addFrameCommand(9369, 900);
			}

			if (hpSecond > 0) {
				if (AnimationScript.frameTime - hpSecondHitTime < 14) {
					NodeTree.addFrameCommand(9422, 800 + (AnimationScript.frameTime - hpSecondHitTime));
				}
			} else {
				NodeTree.addFrameCommand(9422, 900);
			}

			if (hpThird > 0) {
				if (AnimationScript.frameTime - hpThirdHitTime < 14) {
					NodeTree.addFrameCommand(9451, 800 + (AnimationScript.frameTime - hpThirdHitTime));
				}
			} else {
				NodeTree.addFrameCommand(9451, 900);
			}
		}
	}

	/**
	 * Mode 0 preloads nothing here. Mode 1 preloads the body, node 1950 and the shadow with count
	 * 4. Mode 2 preloads the crosshair, edge-marker and shot nodes.
	 */
	static void preloadMiniGame() {
		switch (AnimationScript.mode) {
		case 0:
			return;
		case 1:
			NodeTree.preloadNode(8926, 4);
			NodeTree.preloadNode(1950, 4);
			AnimationScript.clearSlots();
			NodeTree.preloadNode(9914, 4);
			break;
		case 2:
			NodeTree.preloadNode(9914, 1);
			NodeTree.preloadNode(10166, 1);
			NodeTree.preloadNode(10549, 15);
			NodeTree.preloadNode(12538, 1);
			NodeTree.preloadNode(10556, 1);
			NodeTree.preloadNode(10563, 1);
			NodeTree.preloadNode(10570, 1);
			NodeTree.preloadNode(10577, 1);
			NodeTree.preloadNode(10584, 1);

			break;
		default:
			break;
		}
	}

	/**
	 * Preloads the body, node 1950 and the shadow with count 1, clearing slots in between as in
	 * mode 1.
	 */
	static void preloadBomber() {
		NodeTree.preloadNode(8926, 1);
		NodeTree.preloadNode(1950, 1);
		AnimationScript.clearSlots();
		NodeTree.preloadNode(9914, 1);
	}

	/**
	 * Preloads the five path nodes that phases 2-7 follow.
	 */
	static void preloadFlightPaths() {
		NodeTree.preloadNode(9921, 1);
		NodeTree.preloadNode(9965, 1);
		NodeTree.preloadNode(10001, 1);
		NodeTree.preloadNode(10025, 1);
		NodeTree.preloadNode(10069, 1);
	}

	/**
	 * Returns through `Screen.posX`/`posY` the living upper turret closest to the target, by
	 * squared distance. Ties keep turret 4, and with both destroyed the result is the anchor.
	 */
	static void findNearestTurret(int targetX, int targetY) {
		Screen.posX = anchorX;
		Screen.posY = anchorY;

		int best = Integer.MAX_VALUE;

		for (int idx = 4; idx <= 5; idx++) {
			if (turretLife[idx] <= 0)
				continue;

			int px = turretX[idx];
			int py = turretY[idx];

			int deltaX = px - targetX;
			int deltaY = py - targetY;

			int dist;

			if ((dist = deltaX * deltaX + deltaY * deltaY) < best) {
				best = dist;
				Screen.posX = px;
				Screen.posY = py;
			}
		}
	}

	/**
	 * Only key 3 queues a shot, and only in mode 2 while state is 0.
	 */
	static void onFirePressed(int key) {
		if (AnimationScript.mode == 2 && AnimationScript.state == 0 && key == 3) {
			firePending = true;
		}
	}

	/**
	 * Mode 1 records the pointer x for drag steering. Mode 2 records the crosshair as the drag
	 * origin, but only in state 0.
	 */
	static void saveDragOrigin() {
		switch (AnimationScript.mode) {
		case 1:
			if (inputStartTime == UNSET)
				return;

			lastPointerX = InputHandler.pointerX;
			break;
		case 2:
			if (AnimationScript.state != 0)
				return;

			dragStartX = crosshairX;
			dragStartY = crosshairY;
			break;
		default:
			break;
		}
	}

	/**
	 * Mode 1 steers by pointer direction per step: moving left adds 8192 and moving right
	 * subtracts 8192, within the same ±212992 limits as keys. Mode 2 drags the crosshair toward
	 * origin plus pointer offset.
	 */
	static void updateDrag() {
		switch (AnimationScript.mode) {
		case 1:
			if (inputStartTime == UNSET)
				return;

			if (lastPointerX != UNSET) {
				// A move on the first step of a drag is ignored because `lastPointerX` is still
				// `UNSET`.
				if (InputHandler.pointerX < lastPointerX) {
					steer = Math.min(steer += 8192, 13 * 16384);
				} else if (InputHandler.pointerX > lastPointerX) {
					steer = Math.max(steer -= 8192, -13 * 16384);
				}
			}

			lastPointerX = InputHandler.pointerX;
			break;
		case 2:
			if (dragStartX == UNSET)
				return;

			if (AnimationScript.state != 0) {
				dragStartX = UNSET;
				dragStartY = UNSET;
				return;
			}

			// Passes the current crosshair, the target built from the drag origin plus the pointer
			// offset, and a step of 163840, the same as one key press.
			AnimationScript.moveDrag(crosshairX, crosshairY, dragStartX + (AnimationScript.dragX - AnimationScript.hitCount), dragStartY + (AnimationScript.dragY - AnimationScript.hudY),
					163840);
			break;
		default:
			break;
		}
	}

	/**
	 * In mode 2 a tap while state is 0 queues a shot. Both modes then clear their drag tracking.
	 */
	static void endDrag() {
		switch (AnimationScript.mode) {
		case 1:
			lastPointerX = UNSET;
			break;
		case 2:
			if (dragStartX == UNSET)
				return;

			if (AnimationScript.state == 0 && Game.isTap) {
				firePending = true;
			}

			dragStartX = UNSET;
			dragStartY = UNSET;
			break;
		default:
			break;
		}
	}

	/**
	 * Mode 1 reports the two upper turrets' remaining life, each floored at 0. Mode 2 reports
	 * energy floored at 0. Other modes report 0.
	 */
	static int getEnergy() {
		switch (AnimationScript.mode) {
		case 1:
			return Math.max(turretLife[4], 0) + Math.max(turretLife[5], 0);
		case 2:
			return Math.max(energy, 0);
		case 0:
			return 0;
		default:
			return 0;
		}
	}

	/**
	 * Maxima match the starting values: 300 energy in mode 2, and 2 × 320 turret life in mode 1.
	 */
	static int getMaxEnergy() {
		switch (AnimationScript.mode) {
		case 2:
			return 300;
		case 1:
			return 8 * 80;
		case 0:
			return 0;
		default:
			return 0;
		}
	}

	/**
	 * Drawn only in phase 9. The crosshair blinks between nodes 10172 and 10178, and a held
	 * direction swaps that arm's pair of switch nodes. State 35 forces the right arm the same way.
	 */
	static void drawCrosshair() {
		if (phase != 9)
			return;

		int x = AnimationScript.originX + Screen.toPixels(crosshairX);
		int y = AnimationScript.originY + Screen.toPixels(crosshairY);

		NodeTree.pushTransform();
		NodeTree.translate(x, y);
		// The switch flips every 3 frames: frames 0-2 give 0, frames 3-5 give 1.
		int blink = AnimationScript.frameTime / 3 & 1;
		NodeTree.addSwitchCommand(10172, blink == 0);
		NodeTree.addSwitchCommand(10178, blink == 1);

		if (AnimationScript.state == 0 && InputHandler.isLeft()) {
			NodeTree.addSwitchCommand(10223, false);
			NodeTree.addSwitchCommand(10229, true);
		}

		if (AnimationScript.state == 0 && InputHandler.isRight() || AnimationScript.state == 35) {
			NodeTree.addSwitchCommand(10189, false);
			NodeTree.addSwitchCommand(10195, true);
		}

		if (AnimationScript.state == 0 && InputHandler.isDown()) {
			NodeTree.addSwitchCommand(10240, false);
			NodeTree.addSwitchCommand(10246, true);
		}

		if (AnimationScript.state == 0 && InputHandler.isUp()) {
			NodeTree.addSwitchCommand(10206, false);
			NodeTree.addSwitchCommand(10212, true);
		}

		NodeTree.drawChildren(10166, AnimationScript.frameTime - lastShotTime);
		NodeTree.resetCommands();
		NodeTree.popTransform();

		// Four copies of edge marker 10549 line up with the crosshair's row and column on each
		// edge, using transform modes 0 to 3. The +1 offsets shift the mirrored copies by one
		// pixel.
		NodeTree.pushTransform();
		NodeTree.translate(AnimationScript.altClipTop, y);
		NodeTree.drawChildren(10549, AnimationScript.frameTime);
		NodeTree.popTransform();

		NodeTree.pushTransform();
		NodeTree.translate(x + 1, AnimationScript.altClipBottom);
		NodeTree.setTransformMode(1);
		NodeTree.drawChildren(10549, AnimationScript.frameTime);
		NodeTree.popTransform();

		NodeTree.pushTransform();
		NodeTree.translate(AnimationScript.altClipLeft, y + 1);
		NodeTree.setTransformMode(2);
		NodeTree.drawChildren(10549, AnimationScript.frameTime);
		NodeTree.popTransform();

		NodeTree.pushTransform();
		NodeTree.translate(x, AnimationScript.drawTop);
		NodeTree.setTransformMode(3);
		NodeTree.drawChildren(10549, AnimationScript.frameTime);
		NodeTree.popTransform();
	}

	/**
	 * Each in-flight shot draws node 12538 at its target, animated by the shot's age.
	 */
	static void drawShotTrails() {
		if (AnimationScript.mode != 2)
			return;

		NodeTree.pushTransform();
		for (int idx = 0; idx < shotCount; idx++) {
			NodeTree.restoreTransform();
			NodeTree.translate(shotX[idx], shotY[idx]);
			NodeTree.drawChildren(12538, AnimationScript.frameTime - shotTimes[idx]);
		}
		NodeTree.popTransform();
	}

	/**
	 * Each shot's y moves linearly from launch to target over 40 frames, and its x bends left by
	 * dy² / 1000. Example: launch 300, target 100, age 20 gives arcY 200, dy 100 and arcX shotX -
	 * 10.
	 */
	static void drawShotArcs() {
		if (AnimationScript.mode != 2)
			return;

		NodeTree.pushTransform();

		for (int idx = 0; idx < shotCount; idx++) {
			int age = AnimationScript.frameTime - shotTimes[idx];
			int arcY;
			int dy = (arcY = shotStartY[idx] - (shotStartY[idx] - shotY[idx]) * age / 40) - shotY[idx];
			int arcX = shotX[idx] - dy * dy / 1000;
			NodeTree.restoreTransform();
			// The first loop draws node 10584 raised by dy × 80 / (launch - target) above the arc
			// point; in the example that is 40 pixels, so y is 160.
			NodeTree.translate(arcX, arcY - dy * 80 / (shotStartY[idx] - shotY[idx]));
			NodeTree.drawChildren(10584, age);
		}

		for (int idx = 0; idx < shotCount; idx++) {
			int age = AnimationScript.frameTime - shotTimes[idx];
			int arcY;
			int dy = (arcY = shotStartY[idx] - (shotStartY[idx] - shotY[idx]) * age / 40) - shotY[idx];
			int arcX = shotX[idx] - dy * dy / 1000;
			NodeTree.restoreTransform();
			NodeTree.translate(arcX, arcY);

			// Progress picks one of four sprites: in the example 4 × 100 / 200 = 2 selects node
			// 10570. Age 40 would give 4, but shots are removed at age 40.
			switch (4 * (shotStartY[idx] - arcY) / (shotStartY[idx] - shotY[idx])) {
			case 0:
				NodeTree.drawChildren(10556, age);
				break;
			case 1:
				NodeTree.drawChildren(10563, age);
				break;
			case 2:
				NodeTree.drawChildren(10570, age);
				break;
			case 3:
				NodeTree.drawChildren(10577, age);
				break;
			default:
				break;
			}
		}

		NodeTree.popTransform();
	}

	/**
	 * Each impact draws a white expanding ring for 10 frames, then node 7882 at half speed for 18
	 * frames.
	 */
	static void drawFx() {
		if (fxCount == 0)
			return;

		Screen.graphics.setColor(255, 255, 255);

		for (int idx = 0; idx < fxCount; idx++) {
			int age;
			// `transformPoint` gives the screen point, and the y coordinate is flipped against
			// `Screen.height` for the graphics calls.
			if ((age = AnimationScript.frameTime - fxTimes[idx]) < 10) {
				NodeTree.transformPoint(fxX[idx], fxY[idx]);

				int baseX = Screen.posX;
				int baseY = Screen.height - Screen.posY;
				int outerScale;
				// The outer radius grows from 1 << 16 to `toFixed(60)` over 10 frames. The inner
				// radius trails it by exactly 1 << 16, so the ring width stays constant.
				int innerScale = (outerScale = Screen.lerp(1 << 16, Screen.toFixed(60), age, 10))
						- (1 << 16);
				int prevNearX = Integer.MIN_VALUE;
				int prevNearY = Integer.MIN_VALUE;
				int prevFarX = Integer.MIN_VALUE;
				int prevFarY = Integer.MIN_VALUE;

				// 64 segments (65 points), each filled with two triangles between the previous and
				// current inner and outer points.
				for (int step = 0; step <= 64; step++) {
					AnimationScript.setRotatedVector(step);

					int sx = Screen.posX;
					int sy = Screen.posY;
					int nearX = baseX + Screen.toPixels(Screen.mulFixed(innerScale, sx));
					int nearY = baseY - Screen.toPixels(Screen.mulFixed(innerScale, sy));
					int farX = baseX + Screen.toPixels(Screen.mulFixed(outerScale, sx));
					int farY = baseY - Screen.toPixels(Screen.mulFixed(outerScale, sy));

					if (step != 0) {
						Screen.graphics.fillTriangle(prevNearX, prevNearY, prevFarX, prevFarY, farX, farY);
						Screen.graphics.fillTriangle(prevNearX, prevNearY, farX, farY, nearX, nearY);
					}

					prevNearX = nearX;
					prevNearY = nearY;
					prevFarX = farX;
					prevFarY = farY;
				}
			}
		}

		NodeTree.pushTransform();

		for (int idx = 0; idx < fxCount; idx++) {
			int age;
			if ((age = AnimationScript.frameTime - fxTimes[idx]) < 18) {
				NodeTree.restoreTransform();
				NodeTree.translate(fxX[idx], fxY[idx]);
				NodeTree.drawChildren(7882, age >> 1);
			}
		}

		NodeTree.popTransform();
	}

	/**
	 * Shifts every in-flight shot and effect by the same delta, so their world positions follow
	 * the scroll. Mode 2 only.
	 */
	static void scrollShots(int deltaX, int deltaY) {
		if (AnimationScript.mode != 2)
			return;

		for (int idx = 0; idx < shotCount; idx++) {
			shotStartY[idx] += deltaY;
			shotX[idx] += deltaX;
			shotY[idx] += deltaY;
		}

		for (int idx = 0; idx < fxCount; idx++) {
			fxX[idx] += deltaX;
			fxY[idx] += deltaY;
		}
	}

	/**
	 * Subtracts only while positive, so energy can end below zero by part of one amount;
	 * `getEnergy` floors it at 0.
	 */
	static void consumeEnergy(int amount) {
		if (energy > 0)
			energy -= amount;
	}

	/**
	 * Returns whether a health bar applies, with current and maximum values in
	 * `Screen.posX`/`posY`.
	 */
	static boolean updateHealthBar() {
		switch (phase) {
		case 0:
		case 1:
		case 7:
		case 8:
		case 9:
		default:
			return false;
		case 2:
			// Phase 2 counts only the side parts: 500 + 500 = 1000 maximum.
			Screen.posX = Math.max(hpSecond, 0) + Math.max(hpThird, 0);
			Screen.posY = 1000;
			return true;
		case 3:
		case 4:
		case 5:
		case 6:
			// Phases 3-6 add the first part: 3000 + 500 + 500 = 4000 maximum.
			Screen.posX = Math.max(hpFirst, 0) + Math.max(hpSecond, 0) + Math.max(hpThird, 0);
			Screen.posY = 4000;
			return true;
		}
	}
}
