import javax.microedition.lcdui.Image;

public final class Game {
	private static long startTime;
	private static boolean firstRun = true;
	private static boolean confirmPending = false;
	private static boolean exitPending = false;
	public static boolean active = false;
	private static boolean inTransition = false;
	public static boolean overlayActive = false;
	public static int selectedIndex = -1;
	public static int pendingLevel = -1;
	private static Image overlayImage = null;
	public static boolean initialized;
	private static boolean aborted = false;
	private static byte menuState = 1;
	private static int awardIndex;
	public static byte currentSound = -1;
	private static boolean awardsOpen = false;
	private static boolean inputLocked = false;
	public static boolean cheatsEnabled = false;
	private static boolean loaded = false;
	public static boolean debugMode = false;
	private static byte lastAction = 0;
	private static byte pendingAction = 0;
	private static boolean exitRequested2 = false;
	private static String playerName = "";
	private static String playerTag = "";
	private static int currentScreen = -1;
	private static boolean hasProvImage = false;
	private static boolean iconPending = false;
	private static Image iconImage = null;
	public static boolean awardsEnabled = false;
	static int campaignPhase;
	static BitmapFont boldFont;
	private static BitmapFont regularFont;
	private static BitmapFont smallFont;
	static int frameCounter = 0;
	private static int animMode = 0;
	private static volatile boolean busy = false;
	static int currentMenu;
	private static int progressRepeats = 3;
	static int selectedRow;
	private static int lastEventTick = -1000;
	static int screenId = 0;
	private static int currentLevel;
	private static int levelPage;
	private static int scrollOffset;
	private static int currentScore;
	private static int killCount = 0;
	private static int killMarker = 0;
	private static int lastTouchX = Integer.MIN_VALUE;
	private static int lastTouchY = Integer.MIN_VALUE;
	private static int helpTopic = 0;
	private static int bossPhase = 0;
	private static int bossHealth = 0;
	static boolean dragging;
	private static int awardPage = 0;
	private static int chainState = 0;
	private static int chainStart = 0;
	private static int chainTick = Integer.MIN_VALUE;
	static boolean achievementUnlocked = false;
	static CanvasHelper canvasHelper;

	// Keeps the scroll offset within the range around the current level.
	private static void clampScroll() {
		scrollOffset = Math.min(scrollOffset = Math.max(scrollOffset, -270 + currentLevel * 54), 0 + currentLevel * 54);
	}

	private static boolean canAdvanceTo(int i) {
		if (i == 0) {
			return true;
		}
		switch (campaignPhase) {
			case 0:
				return isItemBit(i - 1, 5);
			case 1:
				return isItemBit(i - 1, 7);
		}
		return false;
	}

	private static boolean isAvailable(final int n) {
		return isItemBit(n, 5) || isItemBit(n, 7) || isItemBit(n, 6);
	}

	private static void handleAwards(final int action, final int param1, final int param2) {
		switch (action) {
			case 0:
				setLabel(Localization.get("information"));
				currentScore = totalScore();
				setSlots(0, 0, 5);
				break;
			default:
				handleCommandEvent(action, param1);
				break;
			case 5:
				setScreen(6);
				break;
			case 10: {
				final int score = slotPosition(currentScore, 0x15e);
				if (score != 0) {
					final int b = (Screen.width - 0x1e0 >> 1);
					final int n = (Screen.height - 0x280 >> 1);
					final int n2 = n + 0xff;
					drawPanel(b + 22, b + 0x1ca, n2 - (score >> 1), n2 - (score >> 1) + score);


					if (score == 0x15e) {
						int n3 = b + 46;
						int n4 = b + 90;
						int n5 = 358;

						if (b < 0) {
							n3 = 8;
							n4 = n4 + 18;
							n5 = Screen.width - 50;
						}

						NodeTree.setOrigin(n3, n + 0x182);
						NodeTree.drawChildren(17167, 0);
						boldFont.drawText(Screen.graphics, Localization.get("map_award_finish_healthy"), 0, n4, Screen.height - (n + 420), n5, 0x30, 20);
						n3 = b + 46;
						n4 = b + 90;
						n5 = 358;
						if (b < 0) {
							n3 = 8;
							n4 = n4 + 18;
							n5 = Screen.width - 50;
						}
						NodeTree.setOrigin(n3, n + 0x13e);
						NodeTree.drawChildren(17190, 0);
						boldFont.drawText(Screen.graphics, Localization.get("map_award_clear"), 0, n4, Screen.height - (n + 352), n5, 0x30, 20);
						n3 = b + 46;
						n4 = b + 90;
						n5 = 358;
						if (b < 0) {
							n3 = 8;
							n4 = n4 + 18;
							n5 = Screen.width - 50;
						}
						NodeTree.setOrigin(n3, n + 0xfa);
						NodeTree.drawChildren(17213, 0);
						boldFont.drawText(Screen.graphics, Localization.get("map_award_eradicate_vips"), 0, n4, Screen.height - (n + 284), n5, 0x30, 20);
						n3 = b + 46;
						n4 = b + 90;
						n5 = 358;
						if (b < 0) {
							n3 = 8;
							n4 = n4 + 18;
							n5 = Screen.width - 50;
						}
						NodeTree.setOrigin(n3, n + 0xb6);
						NodeTree.drawChildren(17236, 0);
						boldFont.drawText(Screen.graphics, Localization.get("map_award_eradicate_mechs"), 0, n4, Screen.height - (n + 216), n5, 0x30, 20);
						n3 = b + 46;
						n4 = b + 90;
						n5 = 358;
						if (b < 0) {
							n3 = 8;
							n4 = n4 + 18;
							n5 = Screen.width - 50;
						}
						NodeTree.setOrigin(n3, n + 0x72);
						NodeTree.drawChildren(17259, 0);
						boldFont.drawText(Screen.graphics, Localization.get("map_award_survive_in_tunnel"), 0, n4, Screen.height - (n + 148), n5, 0x30, 20);
					}
					break;
				}
			}
		}
	}

	private static void handleLevelStart(int action, final int param1, final int param2) {
		switch (action) {
			default:
				handleCommandEvent(action, param1);
				break;
			case 0:
				progressRepeats = 0;
				Main.runFrame();
				beginTransitionIn();
				currentMenu = 0;
				CoreScene.loadScene("/maps/" + (1 + currentLevel) + ".map");
				CoreScene.buildScene();
				NodeTree.preloadNode(18000, 1);
				NodeTree.preloadNode(19337, 1);
				NodeTree.preloadNode(19419, 1);
				NodeTree.preloadNode(19549, 1);
				NodeTree.preloadNode(19679, 1);
				startNewGame();
				break;
			case 10:
				drawProgressBar();
				break;
			case 1:
				achievementUnlocked = false;
				animMode = 1;
				break;
			case 8:
				// once loading has finished, wait a few frames after the last event
				action = 1;
				if (progressRepeats == 3) {
					action = (frameCounter - lastEventTick < 4) ? 1 : 0;
				}

				if (action == 0) {
					CoreScene.drawCommands();
					setScreen(9);
				}
				break;
		}
	}

	private static void resetLevelView() {
		CoreScene.loadImages();
		NodeTree.flushUnusedImages();
		resetTransition();
	}

	private static void reloadLevel() {
		resetTransition();
		beginTransitionIn();
		currentMenu = 0;
		CoreScene.loadScene("/maps/" + (1 + currentLevel) + ".map");
		CoreScene.drawCommands();
	}

	private static void handleGameplay(int action, final int param1, final int param2) {
		switch (action) {
			default:
				handleCommandEvent(action, param1);
				break;
			case 0:
				switch (chainState) {
					case 1: {
						final int n = frameCounter - chainStart;
						final int n2 = scaledRemainder(n, 12, 12);
						chainState = 3;
						chainStart = (frameCounter - n2);
						chainTick = (frameCounter - n2 + 12);
						break;
					}
					case 2:
						chainState = 3;
						chainStart = (frameCounter + 0);
						chainTick = (frameCounter - 0 + 12);
						break;
				}
				break;
			case 1:
				beginSlide();
				switch (bossHealth) {
					default:
						break;
					case 13:
						if (currentLevel < 18) {
							switch (campaignPhase) {
								case 0:
									setItemBit(currentLevel, 5);
									break;
								case 1:
									setItemBit(currentLevel, 7);
									break;
								case 2:
									setItemBit(currentLevel, 6);
									GameHolder.instance.nextLevel = (byte) (currentLevel + 1);
									if (GameHolder.instance.nextLevel == 18) {
										GameHolder.instance.nextLevel = 0;
									}
									break;
							}
							if (CoreScene.mode == 0) {
								CoreScene.animStep += GameController.energy * 100;
								CoreScene.animStep += GameController.bonusEnergy * 100;
							}

							final int budgetFactor = getItemCount(adjustLevel(campaignPhase, currentLevel), currentLevel);
							if (CoreScene.animStep > budgetFactor) {
								final int score = CoreScene.animStep;
								if (campaignPhase == 0) {
									GameHolder.instance.scores[currentLevel].submit(score);
								} else if (campaignPhase == 1) {
									GameHolder.instance.hardScores[currentLevel].submit(score);
								} else if (campaignPhase == 2) {
									GameHolder.instance.nightmareScores[currentLevel].submit(score);
								}
							}
							int flag = 0;
							switch (CoreScene.mode) {
								case 0:
									if (GameController.energy == 100) flag = 1;
									break;
								case 1:
									if (StageController.pieceLife[5] == 8 * 40 && StageController.pieceLife[4] == 8 * 40)
										flag = 1;
									break;
								case 2:
									if (StageController.budget == 300)
										flag = 1;
									break;
							}
							if (flag != 0) {
								setItemBit(currentLevel, 0);
							}
							if (CoreScene.clipBottom2 != 0 && CoreScene.clipLeft2 == CoreScene.clipBottom2) {
								setItemBit(currentLevel, 1);
							}
							if (CoreScene.pendingCount() != 0 && CoreScene.countIdleObjects() == CoreScene.pendingCount()) {
								setItemBit(currentLevel, 2);
							}
							if (CoreScene.hitCount3 != 0 && CoreScene.brickBreaks == CoreScene.hitCount3) {
								setItemBit(currentLevel, 3);
							}
							if (CoreScene.actionCount < CoreScene.lastSlot && GameController.restartCount == 0) {
								setItemBit(currentLevel, 4);
							}
							if (CoreScene.mode == 0) {
								final int min = Math.min(GameController.restartCount, 255);
								if (min > getCount3()) {
									GameHolder.instance.bestRestarts = (byte) min;
								}
							}
							final int min2 = Math.min(CoreScene.firstTally, 255);
							if (min2 > getSlotA(currentLevel)) {
								GameHolder.instance.firstTallyBests[currentLevel] = (byte) min2;
							}
							final int min3 = Math.min(CoreScene.secondTally, 255);
							if (min3 > getSlotB(currentLevel)) {
								GameHolder.instance.secondTallyBests[currentLevel] = (byte) min3;
							}
							final int min4 = Math.min(CoreScene.thirdTally, 255);
							if (min4 > getCount4()) {
								GameHolder.instance.thirdTallyBest = (byte) min4;
							}
							final int min5 = Math.min(CoreScene.fourthTally, 255);
							if (min5 > getCount5()) {
								GameHolder.instance.fourthTallyBest = (byte) min5;
							}
							final int min6 = Math.min(CoreScene.fifthTally, 255);
							if (min6 > getCount6()) {
								GameHolder.instance.fifthTallyBest = (byte) min6;
							}
							checkAchievements();
							if (CoreScene.paused) {
								setAchievement(17, true);
							}
							if (CoreScene.extraGoalMet) {
								setAchievement(18, true);
							}
							if (CoreScene.finished) {
								setAchievement(19, true);
							}
							new StringBuffer().append("/winlevel").append(levelTag(currentLevel)).toString();
							track("track winlevel" + levelTag(currentLevel) + ", proshli uroven");
							if (CoreScene.mode == 0) {
								GameHolder.instance.lives = GameController.pendingCount;
							}
							GameHolder.instance.save();
							if (Main.adsEnabled) {
								startTime = System.currentTimeMillis() + InterstitialAd.refreshInterval;
								firstRun = true;
								new InterstitialAd(1);
							}
						} else {
							saveBestScores();
						}
						animMode = 0;
						break;
					case 10:
					case 12:
					case 27:
					case 28:
						break;
				}
				break;
			case 11:
				break;
			case 8: {
				if (inputLocked) {
					setScreen(10);
					break;
				}
				CoreScene.advance();
				if (CoreScene.endReached) {
					setScreen(13);
					return;
				}
				switch (CoreScene.mode) {
					case 0:
						if (GameController.pendingCount == -1) {
							switch (campaignPhase) {
								case 0:
								case 1:
								case 2:
									if (ErrorMessages.isReady() && ErrorMessages.isOffered(5)) {
										setScreen(27);
										break;
									}
									if (campaignPhase == 2) {
										if (ErrorMessages.isReady() && ErrorMessages.isOffered(4)) {
											setScreen(28);
											break;
										}
										handleLevelLost(false);
										break;
									}
									advanceLevel(false);
									break;
								case 3:
									setScreen(13);
									break;
								default:
									break;
							}
							return;
						}
						break;
					case 1:
					case 2:
						if (StageController.getBudget() == 0) {
							switch (campaignPhase) {
								case 0:
								case 1:
								case 2:
									setScreen(28);
									break;
								case 3:
									setScreen(13);
									break;
							}
						}
						break;
				}
				break;
			}
			case 16:
				CoreScene.applyDrag();
				break;
			case 17:
				CoreScene.releaseDrag();
				break;
			case 15: {
				final int a = Screen.width - 480;
				if (a + 438 <= EventInput.lastX && EventInput.lastX < a + 478 && 2 <= EventInput.lastY && EventInput.lastY < 42) {
					setScreen(10);
					return;
				}
				switch (CoreScene.getScreenMode()) {
					default:
						break;
					case 4:
						if (220 + (a >> 1) <= EventInput.lastX && EventInput.lastX < 260 + (a >> 1) && 2 <= EventInput.lastY && EventInput.lastY < 42) {
							CoreScene.advanceState();
							return;
						}
						break;
					case 5:
						if (220 + (a >> 1) <= EventInput.lastX && EventInput.lastX < 260 + (a >> 1) && 2 <= EventInput.lastY && EventInput.lastY < 42) {
							CoreScene.reset();
							return;
						}
						break;
				}
				switch (CoreScene.getInputMode()) {
					case 1:
						if (2 <= EventInput.lastX && EventInput.lastX < 42 && 2 <= EventInput.lastY && EventInput.lastY < 42) {
							new StringBuffer().append("/Lookshopingame").append(levelTag(currentLevel)).toString();
							track("track Lookshopingame" + levelTag(currentLevel) + ", kliknuli na iconku magazina v igre");
							setScreen(12);
							return;
						}
						break;
					case 2:
						if (2 <= EventInput.lastX && EventInput.lastX < 2 + getSkipLabelWidth() && 2 <= EventInput.lastY && EventInput.lastY < 42) {
							CoreScene.advanceAlertText();
							return;
						}
						break;
					case 3:
						if (2 <= EventInput.lastX && EventInput.lastX < 2 + getRepeatLabelWidth() && 2 <= EventInput.lastY && EventInput.lastY < 42) {
							CoreScene.requestRepaint();
							return;
						}
						break;
				}
				CoreScene.saveOrigin();
				break;
			}
			case 9: {
				switch (param1) {
					default:
						CoreScene.dispatchEvent(param1);
						break;
					case 2:
						setScreen(10);
						break;
					case 1:
						switch (CoreScene.getInputMode()) {
							case 0:
								return;
							case 1:
								new StringBuffer().append("/Lookshopingame").append(levelTag(currentLevel)).toString();
								track("track Lookshopingame" + levelTag(currentLevel) + ", kliknuli na iconku magazina v igre");
								setScreen(12);
								break;
							case 2:
								CoreScene.advanceAlertText();
								break;
							case 3:
								CoreScene.requestRepaint();
								break;
						}
						break;
					case 3:
						switch (CoreScene.getScreenMode()) {
							case 0:
								CoreScene.dispatchEvent(3);
								break;
							case 4:
								CoreScene.advanceState();
								break;
							case 5:
								CoreScene.reset();
								break;
						}
						break;
				}
				break;
			}
		}
	}

	private static void handlePauseMenu(int action, final int param1, final int param2) {
		switch (action) {
			default:
				handleCommandEvent(action, param1);
				break;
			case 0:
				setLabel(Localization.get("pause"));

				addItemEnabled(0, Localization.get("continue"), true);

				addItemEnabled(1, Localization.get("replay"), campaignPhase != 2);

				addItemEnabled(2, Localization.get("sound_toggle"), aborted);

				if (CoreScene.hasInput()) {
					addItemEnabled(3, Localization.get("shop"), true);
				}

				addItemEnabled(4, Localization.get("help"), true);

				addItemEnabled(5, Localization.get("exit_to_menu"), true);
				setSlots(4, 0, 5);
				break;
			case 5:
				setScreen(9);
				break;
			case 9:
				if (active) {
					switch (param1) {
						case 4:
							GameController.pendingCount = -1;
							setScreen(9);
							return;
						case 5:
							CoreScene.setRedrawFlag();
							setScreen(9);
							break;
					}
					return;
				}
				break;
			case 7:
				switch (param1) {
					case 0:
						setScreen(9);
						break;
					case 1:
						if (campaignPhase != 2) {
							track("track Restartonpause, kliknuli na Pereigrat v menu pausi");
							setScreen(11);
						} else {
							replaceBanner(Localization.get("replay_in_nightmare"), 1);
						}
						break;
					case 2:
						aborted ^= true;
						stopMusic(currentSound);
						if (aborted) {
							if (currentLevel == 0 || currentLevel == 2 || currentLevel == 4 || currentLevel == 7 || currentLevel == 11 || currentLevel == 12 || currentLevel == 14) {
								playMusic((byte) 3, -1);
							} else if (currentLevel == 1 || currentLevel == 3 || currentLevel == 5 || currentLevel == 8 || currentLevel == 10 || currentLevel == 13 || currentLevel == 16) {
								playMusic((byte) 4, -1);
							} else if (currentLevel == 6 || currentLevel == 9 || currentLevel == 15 || currentLevel == 17) {
								playMusic((byte) 5, -1);
							}
						}
						setItemEnabled(2, aborted);
						lastAction = 1;
						break;
					case 3:
						new StringBuffer().append("/Lookshoponpause").append(levelTag(currentLevel)).toString();
						track("track Lookshoponpause, level" + levelTag(currentLevel) + ", poshli v magazin iz menu pausi");
						setScreen(12);
						break;
					case 4:
						track("track Lookhelponpause, kliknuli Spravka v menu pausi");
						helpTopic = 10;
						setScreen(19);
						break;
					case 5:
						setScreen(25);
						break;
				}
				break;
			case 15: {
				if (active && EventInput.lastY > Screen.height - 30) {
					if (EventInput.lastX < Screen.width >> 1) {
						GameController.pendingCount = -1;
					} else {
						CoreScene.setRedrawFlag();
					}
					setScreen(9);
				}
				break;
			}
		}
	}

	private static void handleShop(int action, final int param1, final int param2) {
		switch (action) {
			default:
				handleCommandEvent(action, param1);
				break;
			case 0:
				setLabel(Localization.get("shop"));

				if (ErrorMessages.isOffered(5)) {
					addItemEnabled(0, Localization.get("buy_life_"), true);
				}
				if (ErrorMessages.isOffered(6)) {
					addItemEnabled(1, Localization.get("buy_ultimate_"), true);
				}
				if (ErrorMessages.isOffered(7) && GameController.bonusEnergy < 100) {
					addItemEnabled(2, Localization.get("buy_max_armor_"), true);
				}
				setSlots(4, 0, 5);
				break;
			case 7:
				switch (param1) {
					case 0:
						if (ErrorMessages.isReady() && ErrorMessages.isOffered(5)) {
							killCount = 7;
						}
						break;
					case 1:
						if (ErrorMessages.isReady() && ErrorMessages.isOffered(6)) {
							killCount = 8;
						}
						break;
					case 2:
						if (ErrorMessages.isReady() && ErrorMessages.isOffered(7)) {
							killCount = 9;
						}
						break;
				}
				killMarker = 3;
				setScreen(26);
				break;
			case 5:
				setScreen(10);
				break;
		}
	}

	private static void handleExitConfirm(int action, final int param1, final int param2) {
		switch (action) {
			default:
				handleCommandEvent(action, param1);
				break;
			case 0:
				setLabel(Localization.get("exit_to_menu"));
				showBanner(Localization.get("confirm_query"), 0);
				setSlots(1, 0, 2);
				break;
			case 2:
				if (GameController.extraLives > 0) {
					GameHolder.instance.lives += GameController.extraLives;
					GameHolder.instance.save();
				}
				setScreen(3);
				break;
			case 3:
				setScreen(10);
				break;
			case 1: {
				if (bossHealth == 3) {
					resetLevelView();
					animMode = 0;
				}
				break;
			}
		}
	}

	private static void handleSyncPrompt(int action, final int param1, final int param2) {
		switch (action) {
			default:
				handleCommandEvent(action, param1);
				break;
			case 0:
				setLabel(" ");

				showBanner(Localization.get("SYNC_Q"), 1);
				setSlots(1, 0, 2);
				break;
			case 2:
				exitRequested2 = true;
				setScreen(31);
				break;
			case 3:
				setScreen(30);
				break;
		}
	}

	private static void handleMessage(int action, final int param1, final int param2, final String text, final String s) {
		switch (action) {
			default:
				handleCommandEvent(action, param1);
				break;
			case 0:
				setLabel(text);
				if (s.equals(Localization.get("exit_full")) || s.equals(Localization.get("confirm_query"))) {
					showBanner(s, 0);
				} else {
					showBanner(s, 1);
				}
				setSlots(1, 0, 2);
				break;
			case 2:
				if (currentScreen == 3 || currentScreen == 23) {
					Main.stop();
				} else if (currentScreen == 16 || currentScreen == 13) {
					setScreen(31);
				} else if (currentScreen == 31) {
					Main.stop();
				}
				break;
			case 3: {
				if (currentScreen == 23) {
					bossPhase = 3;
					setScreen(23);
					break;
				}
				if (currentScreen == 16) {
					if (ErrorMessages.hasOffers()) {
						awardPage = 14;
						currentScreen = 14;
						setScreen(16);
					} else {
						awardPage = (currentScreen = 3);
						setScreen(16);
					}
				} else if (currentScreen == 31) {
					setScreen(3);
				} else {
					setScreen(currentScreen);
				}
				break;
			}
		}
	}

	private static void handleLoseScreen(int action, final int param1, final int param2) {
		switch (action) {
			default:
				handleCommandEvent(action, param1);
				break;
			case 0:
				setLabel(playerTag);

				showBanner(playerName, 1);
				setSlots(0, 0, 5);
				break;
			case 5:
				if (currentScreen == 16 || currentScreen == 13) {
					if (awardPage == 0) {
						awardPage = currentScreen;
					}
					setScreen(currentScreen);
				} else if (currentScreen == 31) {
					setScreen(30);
				} else {
					setScreen(3);
				}
				break;
		}
	}

}
