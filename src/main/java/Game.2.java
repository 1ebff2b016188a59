import javax.microedition.lcdui.Image;

public final class Game {
	private static long lastTickTime;
	private static boolean firstFrame = true;
	private static boolean offerTunnel = false;
	private static boolean offerParatrooper = false;
	private static boolean offerNightmare = false;
	public static boolean menuActive = false;
	private static boolean needsRedraw = false;
	public static int pendingEvent = 0;
	public static boolean exitRequested = false;
	public static int pointerX = -1;
	public static int pointerY = -1;
	private static Image backgroundImage = null;
	private static boolean soundEnabled = false;
	private static byte volumeLevel = 1;
	public static byte currentMusic = -1;
	public static boolean vibrationEnabled = false;
	private static boolean loadingDone = false;
	public static boolean interrupted = false;
	private static byte soundState = 0;
	private static boolean syncPending = false;
	private static boolean hasUnsentScores = false;
	private static int confirmSource = -1;
	private static boolean levelLoaded = false;
	static int iniScreen;
	private static BitmapFont smallFont;
	static BitmapFont boldFont;
	private static BitmapFont titleFont;
	private static BitmapFont menuFont;
	static int frameCounter = 0;
	private static int menuTimer = 0;
	static int menuSelection;
	private static int visibleItems = 3;
	static int screenId = 0;
	private static int currentLevel;
	private static int cmpBonusY;
	private static int cursorRow;
	private static int dragStartY;
	private static int hoverLevel;
	private static int timerTotal;
	private static int purchaseItem = 0;
	private static int purchaseReturn = 0;
	private static int returnScreen = 0;
	private static int flashTimer = 0;
	private static int previousScreen = 0;
	private static int actionPhase = 0;
	private static int dragOriginY = Integer.MIN_VALUE;
	static boolean dragging;
	private static boolean altColor = false;
	private static int lastBlinkTick = Integer.MIN_VALUE;
	private static int awardsSource = 0;
	private static int awardTimer = Integer.MIN_VALUE;
	static boolean scoresSynced = false;
	static Overlay overlay;

	private static void checkAchievements() {
		unlockAchievement(11, countBit(5) == 18);
		int flaggedLevels = countBit(6);
		unlockAchievement(12, flaggedLevels >= 5);
		unlockAchievement(13, flaggedLevels >= 12);
		unlockAchievement(14, flaggedLevels == 18);
		unlockAchievement(29, hasLongFlag(11) && hasLongFlag(14));
		unlockAchievement(34, countBit(7) == 18);
		long sscore = 0L;
		for (int level = 0; level < 18; level++) {
			sscore += (long) (getItemCount(0, level) + getItemCount(1, level) + getItemCount(2, level));
		}
		unlockAchievement(6, sscore >= 500000L);
		unlockAchievement(7, sscore >= 1500000L);
		unlockAchievement(8, sscore >= 5000000L);
		int firstFlagLevels = countBit(0);
		unlockAchievement(22, firstFlagLevels >= 3);
		unlockAchievement(23, firstFlagLevels >= 6);
		unlockAchievement(24, firstFlagLevels >= 10);
		int secondFlagLevels = countBit(1);
		unlockAchievement(0, secondFlagLevels > 0);
		unlockAchievement(1, secondFlagLevels >= 3);
		unlockAchievement(2, secondFlagLevels >= 6);
		unlockAchievement(3, secondFlagLevels >= 11);
		// every level that has the goal must also have it completed
		boolean allThirdGoals = true;
		for (int level = 0; level < 18; level++) {
			if (AwardTable.hasThirdGoal(level) && !isItemBit(level, 2)) {
				allThirdGoals = false;
				break;
			}
		}
		unlockAchievement(4, allThirdGoals);
		boolean allFourthGoals = true;
		for (int level = 0; level < 18; level++) {
			if (AwardTable.hasFourthGoal(level) && !isItemBit(level, 3)) {
				allFourthGoals = false;
				break;
			}
		}
		unlockAchievement(5, allFourthGoals);
		boolean allTunnelGoals = true;
		for (int level = 0; level < 18; level++) {
			if (AwardTable.hasTunnelGoal(level) && !isItemBit(level, 4)) {
				allTunnelGoals = false;
				break;
			}
		}
		unlockAchievement(10, allTunnelGoals);
		unlockAchievement(21, getCount3() >= 5);
		int countSum = 0;
		for (int level = 0; level < 18; level++) {
			countSum += sumCount(level);
		}
		unlockAchievement(9, countSum >= 500);
		int altCountSum = 0;
		for (int level = 0; level < 18; level++) {
			altCountSum += sumCountAlt(level);
		}
		unlockAchievement(20, altCountSum >= 10);
		unlockAchievement(15, getCount4() >= 5);
		unlockAchievement(16, getCount5() >= 15);
		int count6 = getCount6();
		unlockAchievement(30, count6 >= 20);
		unlockAchievement(31, count6 >= 25);
		unlockAchievement(32, count6 >= 30);
		int sscore2 = Profiles.current.distanceRecord.value();
		unlockAchievement(25, sscore2 >= 7500);
		unlockAchievement(26, sscore2 >= 12000);
		int sscore3 = Profiles.current.scoreRecord.value();
		unlockAchievement(27, sscore3 >= 200000);
		unlockAchievement(28, sscore3 >= 500000);
	}

	static void dispatchScreen(int event, int commandId, int keyCode) {
		screens: switch (screenId) {
			case 1:
				switch (event) {
					case 1:
						GameCanvas.cancelSoftKey();
						break screens;
					case 8:
						if (awardTimer != Integer.MIN_VALUE) {
							// splash ends a fixed number of frames after it was started
							if (frameCounter - awardTimer == 25) {
								finishLoading();
								if (Localization.hasLanguageChoice() && Platform.allowsLanguageChoice()) {
									actionPhase = 0;
									setScreen(29);
									break;
								}
								setScreen(2);
							}
							break screens;
						}
						break;
					case 10:
						drawProgressBar();
						break screens;
					case 12:
						awardTimer = frameCounter + 4;
						break screens;
					default:
						handleCommandEvent(event, commandId);
						break;
				}
				return;
			case 2:
				switch (event) {
					case 0:
						setMessage(Localization.get("enable_sound_query"), 0);
						setSlots(1, 0, 2);
						break;
					case 2:
					case 3:
						if (event == 2) {
							Main.runFrame();
							soundEnabled = true;
							soundState = 0;
							playMusic((byte) 0, -1);
						}
						switch (Network.profileCount()) {
							case 0:
								returnScreen = 3;
								setScreen(22);
								break;
							case 1:
								Network.selectProfile(0);
								setScreen(3);
								break;
							default:
								Profiles.current = null;
								flashTimer = 3;
								setScreen(23);
								break;
						}
						break;
					default:
						handleCommandEvent(event, commandId);
						return;
				}
				break;
			case 3:
				switch (event) {
					case 0:
						if (firstLockedLevel() != -1) {
							addItemEnabled(0, Localization.get("continue"), true);
						}
						addItem(1, Localization.get("game"));
						addItem(2, Localization.get("settings"));
						if (ErrorMessages.isOnline()) {
							addItem(3, Localization.get("achievements"));
						} else {
							addItem(31, Localization.get("awards"));
						}
						addItem(4, Localization.get("info"));
						setLeftSlot(!Profiles.current.hasMoreGames() ? 0 : 3, 10);
						break screens;
					case 4:
						track("track MoreGames, kliknuli MoreGames");
						Profiles.current.openMoreGames();
						break screens;
					case 7:
						switch (commandId) {
							case 0:
								iniScreen = 0;
								resetLevelState();
								startLevel(currentLevel = firstLockedLevel(), 0);
								setScreen(8);
								break;
							case 1:
								setScreen(4);
								break;
							case 2:
								setScreen(20);
								break;
							case 3:
								setScreen(14);
								break;
							case 4:
								setScreen(17);
								break;
							case 31:
								awardsSource = 3;
								confirmSource = 3;
								setScreen(16);
								break;
							default:
								break;
						}
						break screens;
					case 21:
						// back from the main menu: offer the pending sync first, otherwise ask to exit
						if (syncPending && ErrorMessages.isOnline()) {
							confirmSource = 31;
							setScreen(32);
							syncPending = false;
							break;
						}
						confirmSource = 3;
						setScreen(30);
						break;
					default:
						break;
				}
				handleCommandEvent(event, commandId);
				return;
			case 4:
				switch (event) {
					case 0:
						setLabel(Localization.get("game_mode"));
						addItem(0, Localization.get("normal"));
						addItemEnabled(1, Localization.get("demolition"), isPurchased(4) || hasLongFlag(11));
						addItemEnabled(2, Localization.get("nightmare"), isPurchased(0) || hasLongFlag(11));
						addItem(3, Localization.get("mini_games"));
						setLeftSlot(4, 5);
						break screens;
					case 5:
						setScreen(3);
						break screens;
					case 7:
						switch (commandId) {
							case 0:
								iniScreen = 0;
								setScreen(6);
								break;
							case 1:
								if (!isPurchased(4) && !hasLongFlag(11)) {
									if (ErrorMessages.canPurchase() && ErrorMessages.isProductAvailable(0)) {
										purchaseItem = 1;
										purchaseReturn = 1;
										setScreen(26);
										break;
									}
									return;
								}
								iniScreen = 1;
								setScreen(6);
								break;
							case 2:
								if (!isPurchased(0) && !hasLongFlag(11)) {
									offerNightmare = true;
									showPopup(new StringBuffer().append(Localization.get("nightmare")).append(". ")
											.append(Localization.get("buy_nightmare")).toString(), 1);
									break;
								}
								iniScreen = 2;
								resetLevelState();
								currentLevel = Profiles.current.nightmareLevel;
								new StringBuffer().append("/startlevel").append(formatLevel(currentLevel)).toString();
								track(new StringBuffer().append("track startlevel").append(formatLevel(currentLevel))
										.append(", nachali uroven").toString());
								setScreen(8);
								break;
							case 3:
								iniScreen = 3;
								setScreen(5);
								break;
							default:
								break;
						}
						break screens;
					default:
						handleCommandEvent(event, commandId);
						break;
				}
				return;
			case 5:
				switch (event) {
					case 0:
						setLabel(Localization.get("mini_games"));
						addItemEnabled(1, Localization.get("tunnel"), isTunnelUnlocked());
						addItemEnabled(2, Localization.get("paratrooper"), isParatrooperUnlocked());
						setLeftSlot(4, 5);
						break;
					case 5:
						setScreen(4);
						break;
					case 7:
						switch (commandId) {
							case 1:
								if (isTunnelUnlocked()) {
									resetLevelState();
									currentLevel = 18;
									track("track minigamestar 01, nachali minigame tunnel");
									setScreen(8);
									break;
								}
								offerTunnel = true;
								showPopup(new StringBuffer().append(Localization.get("tunnel")).append(". ")
										.append(Localization.get("buy_tunnel")).toString(), 1);
								break;
							case 2:
								if (isParatrooperUnlocked()) {
									resetLevelState();
									currentLevel = 19;
									track("track minigamestar 02, nachali minigame naljot");
									setScreen(8);
									break;
								}
								offerParatrooper = true;
								showPopup(new StringBuffer().append(Localization.get("paratrooper")).append(". ")
										.append(Localization.get("buy_paratrooper")).toString(), 1);
								break;
							default:
								break;
						}
						break;
					default:
						handleCommandEvent(event, commandId);
						return;
				}
				break;
			case 6:
				handleLevelSelect(event, commandId, keyCode);
				return;
			case 7:
				handleLevelInfo(event, commandId, keyCode);
				return;
			case 8:
				handleLevelStart(event, commandId, keyCode);
				return;
			case 9:
				handleGameplay(event, commandId, keyCode);
				return;
			case 10:
				handlePauseMenu(event, commandId, keyCode);
				return;
			case 11:
				switch (event) {
					case 0:
						setLabel(Localization.get("replay"));
						setMessage(Localization.get("confirm_query"), 0);
						setLeftSlot(1, 2);
						break screens;
					case 1:
						if (previousScreen == 9) {
							if (Checkpoint.index == 0) {
								resetLevelState();
							}
							restartLevel();
							break screens;
						}
						break;
					case 2:
						setScreen(9);
						break screens;
					case 3:
						setScreen(10);
						break screens;
					default:
						handleCommandEvent(event, commandId);
						break;
				}
				return;
			case 12:
				handleShop(event, commandId, keyCode);
				return;
			case 13:
				handleScoreScreen(event, commandId, keyCode);
				return;
			case 14:
				handleAchievementsAction(event, commandId, keyCode);
				return;
			case 15:
				handleRecordsAction(event, commandId, keyCode);
				return;
			case 16:
				handleAwardsScreen(event, commandId, keyCode);
				return;
			case 17:
				handleInfoScreen(event, commandId, keyCode);
				return;
			case 18:
				handleAboutScreen(event, commandId, keyCode);
				return;
			case 19:
				handleHelpScreen(event, commandId, keyCode);
				return;
			case 20:
				handleSettingsScreen(event, commandId, keyCode);
				return;
			case 21:
				handleProfilesScreen(event, commandId, keyCode);
				return;
			case 22:
				handleEnterNameScreen(event, commandId, keyCode);
				return;
			case 23:
				handleChooseProfileScreen(event, commandId, keyCode);
				return;
			case 24:
				handleProfileAction(event, commandId, keyCode);
				return;
			case 25:
				handleExitConfirm(event, commandId, keyCode);
				return;
			case 26:
				handleBuyAction(event, commandId, keyCode);
				return;
			case 27:
				handleRescueAction(event, commandId, keyCode);
				return;
			case 28:
				handleReplayAction(event, commandId, keyCode);
				return;
			case 29:
				handleLanguageSelect(event, commandId, keyCode);
				return;
			case 30: {
				// the dialog text depends on the screen that asked for confirmation
				String title = " ";
				String message = "";
				if (confirmSource != 3 && confirmSource != 23) {
					if (confirmSource != 16 && confirmSource != 13) {
						if (confirmSource == 31) {
							title = Localization.get("exit_full");
							message = Localization.get("confirm_query");
						}
					} else if (hasUnsentScores) {
						title = " ";
						message = Localization.get("SCORES_LOCAL_SEND");
					} else {
						title = " ";
						message = Localization.get("SYNC_RANKS_Q");
					}
				} else {
					title = Localization.get("exit_full");
					message = Localization.get("confirm_query");
				}
				handleConfirmDialog(event, commandId, keyCode, title, message);
				return;
			}
			case 31:
				handleLoseScreen(event, commandId, keyCode);
				break;
			case 32:
				handleSyncPrompt(event, commandId, keyCode);
				return;
			default:
				break;
		}
	}

	private static void handleLanguageSelect(int event, int commandId, int keyCode) {
		switch (event) {
			case 0:
				for (int index = 0; index < Localization.getLanguageCodes().length; index++) {
					addItemEnabled(index, Localization.getLanguageNames()[index], true);
				}
				if (actionPhase == 20) {
					setSlots(4, 0, 5);
					return;
				}
				setSlots(4, 0, 0);
				return;
			case 5:
				setScreen(20);
				return;
			case 7:
				Localization.setLanguage(Localization.getLanguageCodes()[commandId]);
				reloadTexts();
				if (actionPhase != 20) {
					setScreen(2);
					return;
				}
				setScreen(20);
				return;
			default:
				handleCommandEvent(event, commandId);
				return;
		}
	}

	private static int firstLockedLevel() {
		for (int level = 0; level < 18; level++) {
			if (!isItemBit(level, 5)) {
				if (level == 0) {
					return -1;
				}
				return level;
			}
		}
		return -1;
	}

	private static void resetLevelState() {
		RunState.lives = Profiles.current.lives;
		RunState.score = 0;
		RunState.energy = RunState.maxEnergy;
	}

	private static boolean isTunnelUnlocked() {
		if (isPurchased(2)) {
			return true;
		}
		for (int level = 0; level < 18; level++) {
			if (AwardTable.hasTunnelGoal(level) && isLevelCompleted(level)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isParatrooperUnlocked() {
		if (isPurchased(3)) {
			return true;
		}
		for (int level = 0; level < 18; level++) {
			if (AwardTable.hasParatrooperGoal(level) && isLevelCompleted(level)) {
				return true;
			}
		}
		return false;
	}

	private static void handleLevelSelect(int event, int commandId, int keyCode) {
		actionPhase = 6;
		switch (event) {
			case 0:
				setLabel(Localization.get("maps"));
				cmpBonusY = initialSlot();
				cursorRow = 0;
				dragStartY = Integer.MIN_VALUE;
				hoverLevel = Integer.MIN_VALUE;
				timerTotal = initialSlot();
				setSlots(6, 0, 5);
				currentLevel = 0;
				clampScroll();
				break;
			case 5:
				setScreen(4);
				break;
			case 6:
				setScreen(7);
				break;
			case 9:
				switch (commandId) {
					case 3:
						clampScroll();
						if (canAdvanceTo(currentLevel)) {
							hoverLevel = frameCounter;
							resetLevelState();
							startLevel(currentLevel, 0);
							setScreen(8);
						}
						actionPhase = 0;
						return;
					case 6: {
						int next = currentLevel + 1;
						if (next < 18) {
							currentLevel = next;
							clampScroll();
						}
						actionPhase = 0;
						return;
					}
					case 7: {
						int previous = currentLevel - 1;
						if (previous >= 0) {
							currentLevel = previous;
							clampScroll();
						}
						actionPhase = 0;
						return;
					}
					default:
						actionPhase = 0;
						return;
				}
			case 10: {
				// the layout is 480x640, centred on the screen
				int originX = Screen.width - 480 >> 1;
				int originY = Screen.height - 640 >> 1;
				int listLeft = originX + 18;
				int listRight = originX + 440;
				int listTop = originY + 122;
				int listBottom = originY + 434;
				Screen.graphics.setClip(0, Screen.height - listBottom, Screen.width, listBottom - listTop);
				for (int level = 0; level < 18; level++) {
					int rowHeight;
					int rowTick;
					if (level == currentLevel && hoverLevel != Integer.MIN_VALUE) {
						rowHeight = 42;
						rowTick = hoverLevel;
					} else {
						if ((rowHeight = slotPosition(cmpBonusY, 42)) == 0) {
							continue;
						}
						rowTick = Integer.MIN_VALUE;
					}
					int rowBase = originY - level * 54 + cursorRow;
					int rowCenter = rowBase + 413;
					int rowTop = rowCenter - (rowHeight >> 1);
					int rowBottom = rowTop + rowHeight;
					if (Math.max(rowTop, listTop) < Math.min(rowBottom, listBottom)) {
						resetRowStyle();
						lastBlinkTick = rowTick;
						altColor = level == currentLevel;
						drawNodes(listLeft, listRight, rowTop, rowBottom);
						if (rowHeight == 42) {
							if (canAdvanceTo(level)) {
								Screen.resetText();
								Screen.setLevelText(level + 1);
								int score;
								// medal icon by score threshold
								if ((score = getItemCount(adjustLevel(iniScreen, currentLevel), level)) >= AwardTable.goldScores[level]) {
									int iconX = originX + 78;
									if (originX < 0) {
										iconX = 56;
									}
									int iconY = rowBase + 396;
									NodeTree.setOrigin(iconX, iconY);
									NodeTree.drawChildren(17146, 0);
									drawNumber(smallFont, 'C', iconX, 'C', iconY + 19);
								} else if (score >= AwardTable.silverScores[level]) {
									int iconX = originX + 78;
									if (originX < 0) {
										iconX = 56;
									}
									int iconY = rowBase + 396;
									NodeTree.setOrigin(iconX, iconY);
									NodeTree.drawChildren(17153, 0);
									drawNumber(smallFont, 'C', iconX, 'C', iconY + 19);
								} else {
									int iconX = originX + 78;
									if (originX < 0) {
										iconX = 56;
									}
									int iconY = rowBase + 396;
									NodeTree.setOrigin(iconX, iconY);
									NodeTree.drawChildren(17160, 0);
									drawNumber(smallFont, 'C', iconX, 'C', iconY + 19);
								}
								int goalX = originX + 160;
								int goalY = rowBase + 396;
								if (originX < 0) {
									goalX = 112;
								}
								NodeTree.setOrigin(goalX, goalY);
								NodeTree.drawChildren(17167, isItemBit(level, 0) ? 0 : 1);
								goalX += 38;
								if (AwardTable.hasSecondGoal(level)) {
									NodeTree.setOrigin(goalX, goalY);
									NodeTree.drawChildren(17190, isItemBit(level, 1) ? 0 : 1);
									goalX += 38;
								}
								if (AwardTable.hasThirdGoal(level)) {
									NodeTree.setOrigin(goalX, goalY);
									NodeTree.drawChildren(17213, isItemBit(level, 2) ? 0 : 1);
									goalX += 38;
								}
								if (AwardTable.hasFourthGoal(level)) {
									NodeTree.setOrigin(goalX, goalY);
									NodeTree.drawChildren(17236, isItemBit(level, 3) ? 0 : 1);
									goalX += 38;
								}
								if (AwardTable.hasTunnelGoal(level)) {
									NodeTree.setOrigin(goalX, goalY);
									NodeTree.drawChildren(17259, isItemBit(level, 4) ? 0 : 1);
								}
								Screen.resetText();
								Screen.setScoreText(score);
								if (originX < 0) {
									drawNumber(smallFont, 'R', Screen.width - 20, 'C', rowCenter);
								} else {
									drawNumber(smallFont, 'R', originX + 432, 'C', rowCenter);
								}
							} else {
								NodeTree.setOrigin(listLeft + listRight >> 1, rowCenter);
								NodeTree.drawChildren(17283, 0);
							}
						}
					}
				}
				Screen.graphics.setClip(0, 0, Screen.width, Screen.height);
				int barHeight;
				if ((barHeight = slotPosition(cmpBonusY, 312)) != 0) {
					int barLeft = originX + 450;
					int barRight = originX + 462;
					int barCenter = originY + 278;
					int barTop = barCenter - (barHeight >> 1);
					int barBottom = barTop + barHeight;
					if (originX < 0) {
						barRight = Screen.width;
						barLeft = barRight - 12;
					}
					drawProgress(barLeft, barRight, barTop, barBottom, 960, 312, cursorRow);
				}
				int headerHeight;
				if ((headerHeight = slotPosition(timerTotal, 42)) != 0) {
					if (headerHeight < 42) {
						int headerTop = 91 - (headerHeight >> 1);
						int headerBottom = headerTop + headerHeight;
						Screen.graphics.setClip(0, Screen.height - headerBottom, Screen.width, headerHeight);
					}
					NodeTree.setOrigin(originX, 0);
					NodeTree.addSwitchCommand(17075, true);
					NodeTree.drawChildren(17074, 0);
					NodeTree.resetCommands();
					if (headerHeight < 42) {
						Screen.graphics.setClip(0, 0, Screen.width, Screen.height);
					}
					if (headerHeight == 42) {
						boolean useBoldFont = GameCanvas.height == 360;
						if (originX < 0) {
							drawText(Localization.get("total_score"), useBoldFont ? boldFont : smallFont, 'L', 0, 'C', 91);
						} else {
							drawText(Localization.get("total_score"), useBoldFont ? boldFont : smallFont, 'L', originX + 26, 'C', 91);
						}
						Screen.resetText();
						Screen.setNumberText((long) totalScore(adjustLevel(iniScreen, currentLevel)));
						if (originX < 0) {
							drawNumber(useBoldFont ? boldFont : smallFont, 'R', Screen.width, 'C', 91);
							break;
						}
						drawNumber(useBoldFont ? boldFont : smallFont, 'R', originX + 432, 'C', 91);
					}
				}
				break;
			}
			case 15: {
				int originX = Screen.width - 480 >> 1;
				int originY = Screen.height - 640 >> 1;
				if (originX + 18 <= GameInput.lastX && GameInput.lastX < originX + 462
						&& originY + 122 <= GameInput.lastY && GameInput.lastY < originY + 434) {
					dragStartY = cursorRow;
					return;
				}
				break;
			}
			case 16:
				if (dragStartY != Integer.MIN_VALUE && !dragging) {
					cursorRow = Screen.clamp(dragStartY + (GameInput.lastY - dragOriginY), 0, 648);
				}
				break;
			case 17:
				if (dragStartY != Integer.MIN_VALUE) {
					dragStartY = Integer.MIN_VALUE;
					if (dragging) {
						int originY = Screen.height - 640 >> 1;
						int listTop = originY + 122;
						int listBottom = originY + 434;
						int hitLevel;
						// find the row under the pointer
						hitTest: {
							if (listTop <= GameInput.lastY && GameInput.lastY < listBottom) {
								int originX = Screen.width - 480 >> 1;
								if (originX + 18 <= GameInput.lastX && GameInput.lastX < originX + 440) {
									for (int level = 0; level < 18; level++) {
										int rowHeight;
										if (level == currentLevel && hoverLevel != Integer.MIN_VALUE) {
											rowHeight = 42;
										} else if ((rowHeight = slotPosition(cmpBonusY, 42)) == 0) {
											continue;
										}
										int rowCenter = originY - level * 54 + cursorRow + 413;
										int rowTop = rowCenter - (rowHeight >> 1);
										int rowBottom = rowTop + rowHeight;
										if (rowTop <= GameInput.lastY && GameInput.lastY < rowBottom) {
											hitLevel = level;
											break hitTest;
										}
									}
									hitLevel = Integer.MIN_VALUE;
								} else {
									hitLevel = Integer.MIN_VALUE;
								}
							} else {
								hitLevel = Integer.MIN_VALUE;
							}
						}
						if (hitLevel != Integer.MIN_VALUE) {
							if (hitLevel == currentLevel) {
								clampScroll();
								if (canAdvanceTo(currentLevel)) {
									hoverLevel = frameCounter;
									resetLevelState();
									startLevel(currentLevel, 0);
									setScreen(8);
								}
								break;
							}
							currentLevel = hitLevel;
							clampScroll();
						}
					}
				}
				break;
			default:
				handleCommandEvent(event, commandId);
				break;
		}
		actionPhase = 0;
	}
}
