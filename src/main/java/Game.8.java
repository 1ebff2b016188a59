import java.io.IOException;
import javax.microedition.lcdui.Image;

public final class Game {

	private static long startTime;

	private static boolean firstRun = true;

	private static boolean LibraryLoaded = false;

	private static boolean confirmPending = false;

	public static boolean active = false;

	public static boolean busy2 = false;

	public static int selectedIndex = -1;

	public static int pendingLevel = -1;

	private static boolean aborted = false;

	public static byte currentSound = -1;

	private static boolean awardsOpen = false;

	private static boolean inputLocked = false;

	public static boolean cheatsEnabled = false;

	private static int scrollOffset = 0;

	private static boolean loaded = false;

	private static boolean a501Mode = false;

	public static boolean debugMode = false;

	private static byte difficulty = 0;

	private static byte lastAction = 0;

	private static boolean finished = false;

	private static boolean dirty = false;

	private static String[] aboutLines = null;

	private static boolean hasProvImage = false;

	private static Image iconImage = null;

	private static boolean provShown = false;

	static int campaignPhase;

	private static TextFont primaryFont;

	private static TextFont secondaryFont;

	static int frameCounter = 0;

	private static int animMode = 0;

	private static volatile boolean busy = false;

	static int pageIndex;

	private static int pageSize = 3;

	private static int lastTapTime = -1000;

	static int currentScreen = 0;

	private static int entryScrollX = Integer.MIN_VALUE;

	private static int entryScrollY = Integer.MIN_VALUE;

	private static int entryCursor = Integer.MIN_VALUE;

	private static int layoutMode = 0;

	static boolean overlayVisible;

	private static boolean buttonEnabled = true;

	private static boolean buttonFocused = false;

	private static int blinkStart = Integer.MIN_VALUE;

	private static boolean plainButton = false;

	static boolean achievementUnlocked = false;

	private static char[] entryChars;

	private static String[] entryNames = new String[35];

	static SoundPlayer instance;

	private static void drawButton(int left, int right, int bottom, int top) {
		if (!plainButton) {
			bottom = bottom >> 2 << 2;
			top = (top >> 2 << 2) + 2;
		}
		int state;
		if (blinkStart != Integer.MIN_VALUE) {
			// blinks between the focused and highlighted look every two frames
			switch ((frameCounter - blinkStart) / 2 & 1) {
			case 0:
				state = 2;
				break;
			case 1:
				state = 1;
				break;
			default:
				state = 0;
				break;
			}
		} else {
			state = buttonFocused ? 1 : 0;
		}
		int color;
		int frame;
		switch (state) {
		case 0:
			if (buttonEnabled) {
				color = 995664;
				frame = 17445;
				break;
			}
			color = 2894892;
			frame = 17459;
			break;
		case 1:
			if (buttonEnabled) {
				color = 17076;
				frame = 17452;
				break;
			}
			color = 3947580;
			frame = 17466;
			break;
		case 2:
			color = 17076;
			frame = 17473;
			break;
		default:
			color = 0;
			frame = 0;
			break;
		}
		if (plainButton) {
			color = 16777215;
		}
		Screen.graphics.setColor(color);
		int width = right - left;
		int height = top - bottom;
		int innerWidth = width - 4;
		int innerHeight = height - 4;
		if (layoutMode != 16 && (left < 0 || right > Screen.width)) {
			if (left < 0) {
				left = 0;
			}
			if (right > Screen.width) {
				if (layoutMode == 6) {
					right = Screen.width - 16;
				} else {
					right = Screen.width;
				}
			}
			if (right == Screen.width && left > 0) {
				right = Screen.width - left;
			}
			innerWidth = (width = right - left) - 4;
		}
		if (innerWidth > 0 && innerHeight > 0) {
			Screen.graphics.fillRect(left, Screen.baseY - (bottom + 2), width, 2);
			Screen.graphics.fillRect(left, Screen.baseY - (top - 2), 2, innerHeight);
			Screen.graphics.fillRect(right - 2, Screen.baseY - (top - 2), 2, innerHeight);
			Screen.graphics.fillRect(left, Screen.baseY - top, width, 2);
			drawClippedTiles(left + 2, bottom + 2, innerWidth, innerHeight, frame);
			return;
		}
		Screen.graphics.fillRect(left, Screen.baseY - top, width, height);
	}

	private static void drawProgress(final int left, final int right,
									 final int bottom, final int top, final int total,
									 final int visible, final int position) {
		int lowY = bottom >> 2 << 2;
		int highY = (top >> 2 << 2) + 2;
		Screen.graphics.setColor(995664);
		int width = right - left;
		int height = highY - lowY;
		int innerWidth = width - 4;
		int innerHeight = height - 4;
		if (innerWidth > 0 && innerHeight > 0) {
			Screen.graphics.fillRect(left, Screen.baseY - (lowY + 2), width, 2);
			Screen.graphics.fillRect(left, Screen.baseY - (highY - 2), 2, innerHeight);
			Screen.graphics.fillRect(right - 2, Screen.baseY - (highY - 2), 2, innerHeight);
			Screen.graphics.fillRect(left, Screen.baseY - highY, width, 2);
			int progressFill = innerHeight * position / total;
			int progressEmpty = innerHeight * (position + visible) / total;
			if (progressFill != 0) {
				drawClippedTiles(left + 2, lowY + 2 + (innerHeight - progressFill), innerWidth,
						progressFill, 17445);
			}
			if (progressFill < progressEmpty) {
				drawClippedTiles(left + 2, lowY + 2 + (innerHeight - progressEmpty), innerWidth,
						progressEmpty - progressFill, 17452);
			}
			if (progressEmpty < innerHeight) {
				drawClippedTiles(left + 2, lowY + 2, innerWidth, innerHeight - progressEmpty, 17445);
			}
			return;
		}
		Screen.graphics.fillRect(left, Screen.baseY - highY, width, height);
	}

	private static void drawClippedTiles(final int x, final int y,
										 final int width, final int height, final int frame) {
		int clipX = Screen.graphics.getClipX();
		int clipY = Screen.graphics.getClipY();
		int clipWidth = Screen.graphics.getClipWidth();
		int clipHeight = Screen.graphics.getClipHeight();
		Screen.graphics.clipRect(x, Screen.baseY - (y + height), width, height);
		int rows = height + 32 - 1 >> 5;
		int cols = width + 32 - 1 >> 5;
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				NodeTree.setOrigin(x + (j << 5), y + (i << 5));
				NodeTree.drawAll(frame, 0);
			}
		}
		Screen.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	static void drawPanel(int left, int right, int top, int bottom) {
		if (left <= 0) {
			left = 4;
			right = Screen.width - 4;
		}

		Screen.graphics.setColor(0);
		Screen.graphics.fillRect(left, Screen.baseY - bottom, right - left, bottom - top);
		int leftX = left - 4;
		int rightX = right - 200;
		int lowY = top - 12;
		int highY = bottom - 204;
		int clipX = Screen.graphics.getClipX();
		int clipY = Screen.graphics.getClipY();
		int clipWidth = Screen.graphics.getClipWidth();
		int clipHeight = Screen.graphics.getClipHeight();
		int spanStart = leftX + 6;
		int spanEnd = rightX + 198;
		if (spanStart < spanEnd) {
			Screen.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
			int span = spanEnd - spanStart;
			Screen.graphics.clipRect(spanStart, 0, span, Screen.baseY);
			int count = (span + 64 - 1) / 64;
			NodeTree.addSwitchCommand(17507, true);
			for (int i = 0; i < count; i++) {
				NodeTree.setOrigin(leftX + (i << 6), lowY);
				NodeTree.drawAll(17506, 0);
			}
			NodeTree.resetCommands();
		}

		if (spanStart < spanEnd) {
			Screen.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
			int span = spanEnd - spanStart;
			Screen.graphics.clipRect(spanStart, 0, span, Screen.baseY);
			int count = (span + 64 - 1) / 64;
			NodeTree.addSwitchCommand(17562, true);
			for (int i = 0; i < count; i++) {
				NodeTree.setOrigin(leftX + (i << 6), highY);
				NodeTree.drawAll(17506, 0);
			}
			NodeTree.resetCommands();
		}

		int sideStart = lowY + 12;
		int sideEnd = highY + 204;
		if (sideStart < sideEnd) {
			Screen.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
			int span = sideEnd - sideStart;
			Screen.graphics.clipRect(0, Screen.baseY - sideEnd, Screen.width, span);
			int count = (span + 64 - 1) / 64;
			NodeTree.addSwitchCommand(17530, true);
			for (int i = 0; i < count; i++) {
				NodeTree.setOrigin(leftX, lowY + (i << 6));
				NodeTree.drawAll(17506, 0);
			}
			NodeTree.resetCommands();
		}

		if (sideStart < sideEnd) {
			Screen.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
			int span = sideEnd - sideStart;
			Screen.graphics.clipRect(0, Screen.baseY - sideEnd, Screen.width, span);
			int count = (span + 64 - 1) / 64;
			NodeTree.addSwitchCommand(17546, true);
			for (int i = 0; i < count; i++) {
				NodeTree.setOrigin(rightX, lowY + (i << 6));
				NodeTree.drawAll(17506, 0);
			}
			NodeTree.resetCommands();
		}

		Screen.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		if (sideStart < sideEnd) {
			int middle = sideStart + sideEnd >> 1;
			int x0 = leftX + 2;
			int x1 = leftX + 4;
			Screen.drawBevel(x0, x1, sideStart, middle, 6650243, 10595251, 5);
			Screen.drawBevel(x0, x1, middle, sideEnd, 10595251, 6650243, 5);
		}

		if (sideStart < sideEnd) {
			int middle = sideStart + sideEnd >> 1;
			int x0 = rightX + 200;
			int x1 = rightX + 202;
			Screen.drawBevel(x0, x1, sideStart, middle, 6650243, 10595251, 5);
			Screen.drawBevel(x0, x1, middle, sideEnd, 10595251, 6650243, 5);
		}

		NodeTree.setOrigin(leftX, lowY);
		NodeTree.addSwitchCommand(17518, true);
		NodeTree.drawAll(17506, 0);
		NodeTree.resetCommands();
		NodeTree.setOrigin(rightX, lowY);
		NodeTree.addSwitchCommand(17524, true);
		NodeTree.drawAll(17506, 0);
		NodeTree.resetCommands();
		NodeTree.setOrigin(leftX, highY);
		NodeTree.addSwitchCommand(17573, true);
		NodeTree.drawAll(17506, 0);
		NodeTree.resetCommands();
		NodeTree.setOrigin(rightX, highY);
		NodeTree.addSwitchCommand(17590, true);
		NodeTree.drawAll(17506, 0);
		NodeTree.resetCommands();
	}

	private static int inverseScale(int value, int max, int size) {
		int result;
		return result = size - size * value / max;
	}

	private static void drawText(final String text, final TextFont font,
								 final char horizontalAlign, final int x, final char verticalAlign,
								 final int y) {
		drawTextAt(
				text,
				0,
				text.length(),
				font,
				horizontalAlign,
				x,
				'C',
				y);
	}

	private static void drawTextAt(final String text, final int startIndex,
								   final int count, final TextFont font, final char horizontalAlign,
								   final int x, final char verticalAlign,
								   int y) {
		// anchor flags: 1 hcenter, 4 left, 8 right, 16 top, 32 bottom
		int flags;

		switch (horizontalAlign) {
		case 'C':
			flags = 1;
			break;
		case 'L':
			flags = 4;
			break;
		case 'R':
			flags = 8;
			break;
		default:
			flags = 0;
			break;
		}

		switch (verticalAlign) {
		case 'B':
			flags |= 32;
			break;
		case 'C':
			flags |= 16;
			y += font.getHeight() >> 1;
			break;
		case 'T':
			flags |= 16;
			break;
		default:
			break;
		}

		font.draw(Screen.graphics, text, startIndex, count, x, Screen.baseY - y, flags);
	}

	private static void drawTextLabel(final TextFont font, final char horizontalAlign,
									  final int x, final char verticalAlign, final int y) {
		drawTextAt(
				Screen.text.toString(),
				0,
				Screen.textLength,
				font,
				horizontalAlign,
				x,
				verticalAlign,
				y);
	}

	private static boolean hasFlag(final int index) {
		if ((GameHolder.record.flagBits & 1 << index) != 0) {
			return true;
		}
		return false;
	}

	private static void setFlag(final int index) {
		GameHolder.record.flagBits |= 1 << index;
	}

	private static boolean hasLongFlag(final int index) {
		if ((GameHolder.record.achievementBits & 1L << index) != 0L) {
			return true;
		}
		return false;
	}

	private static void setAchievement(final int index, final boolean state) {
		long achievementMask = 1L << index;
		if (state) {
			if ((GameHolder.record.achievementBits & achievementMask) == 0L) {
				GameHolder.record.achievementBits |= achievementMask;
				new StringBuffer().append("/Gainachievement").append(index + 1).toString();
				logDebug(new StringBuffer().append("track Gainachievement, polucheno dostizhenie ").append(index + 1).toString());
			}

			if (!GameHolder.record.isAchieved(index)) {
				GameHolder.record.markAchieved(index);
				achievementUnlocked = true;
				return;
			}
		} else if ((GameHolder.record.achievementBits & achievementMask) != 0L) {
			GameHolder.record.achievementBits &= ~achievementMask;
		}
	}

	private static int getCount3() {
		return GameHolder.record.ownedA & 0xFF;
	}

	private static int getCount4() {
		return GameHolder.record.ownedB & 0xFF;
	}

	private static int getCount5() {
		return GameHolder.record.ownedC & 0xFF;
	}

	private static int getCount6() {
		return GameHolder.record.ownedD & 0xFF;
	}

	private static int getItemCount(int category, int index) {
		if (category >= 0 && category <= 4) {
			if (category == 0) {
				return GameHolder.record.groupA[index].value();
			}

			if (category == 1) {
				return GameHolder.record.groupB[index].value();
			}

			if (category == 2) {
				return GameHolder.record.groupC[index].value();
			}

			if (category == 3) {
				return GameHolder.record.scoreCounter.value() / 25;
			}

			if (category == 4) {
				return GameHolder.record.coinCounter.value();
			}
		}

		return 0;
	}

	private static boolean isItemBit(int group, int bit) {
		if ((GameHolder.record.itemBits[group] & 1 << bit) != 0) {
			return true;
		}

		return false;
	}

	private static int countBit(int bit) {
		int result = 0;
		for (int i = 0; i < 18; i++) {
			result += GameHolder.record.itemBits[i] >> bit & 1;
		}

		return result;
	}

	private static void setItemBit(int index, int bit) {
		int mask = 1 << bit;
		if ((GameHolder.record.itemBits[index] & mask) == 0) {
			GameHolder.record.itemBits[index] |= mask;
		}
	}

	private static int getSlotA(int index) {
		return GameHolder.record.slotAValues[index] & 0xFF;
	}

	private static int getSlotB(int index) {
		return GameHolder.record.slotBValues[index] & 0xFF;
	}

	private static void initEntries() {
		entryScrollX = Integer.MIN_VALUE;
		entryScrollY = Integer.MIN_VALUE;
		entryChars = Localization.get("entry_items").toCharArray();
		entryCursor = Integer.MIN_VALUE;
		for (int i = 0; i < 35; i++) {
			String entryName = Localization.get(labelKeys[i]);
			entryNames[i] = entryName;
		}
	}

	private static void playSound(byte sound, int loops) {
		if (aborted) {
			if (currentSound >= 0 && currentSound != sound) {
				Browser.delay(50L);
				if (loaded) {
					instance.stopAll();
				} else {
					instance.stopChannel(currentSound);
				}

				Browser.delay(50L);
			}

			if (!inputLocked) {
				Browser.delay(50L);
				if (a501Mode) {
					instance.stopAll();
					Browser.delay(50L);
				}

				instance.playChannel(sound, loops);
				Browser.delay(50L);
			}

			awardsOpen = loops == -1;
		}

		currentSound = loops == -1 ? sound : (byte) -1;
	}

	private static void loadImage(final String entryName) {
		try {
			iconImage = Image.createImage(new StringBuffer().append(entryName)
					.append(".png").toString());
		} catch (final IOException e) {
			if (provShown) {
				System.out.println(new StringBuffer().append(entryName).append(" - image not found").toString());
			} else {
				try {
					iconImage = Image.createImage(new StringBuffer()
							.append(entryName).append(".jpg").toString());
				} catch (final IOException ex) {
					System.out.println(new StringBuffer().append(entryName).append(" - image not found").toString());
				}
			}
		}

		if (iconImage != null) {
			hasProvImage = true;
			Main.runFrame();
			try {
				Thread.sleep(3000L);
			} catch (final InterruptedException ex) {
			}
		}

		hasProvImage = false;
		iconImage = null;
	}

	public static void showMessage(final String headline, final String details,
								   final String provider, final String field) {
		finished = true;
		aboutLines = null;
		dirty = false;
		(aboutLines = new String[4])[0] = headline;
		aboutLines[1] = details;
		aboutLines[2] = provider;
		aboutLines[3] = field;
		dirty = details != null && provider != null;
		Main.inputLocked = false;
		setScreen(18);
	}

	private static void resetPending() {
		LogScreen.selectedIndex = selectedIndex;
		LogScreen.pendingLevel = pendingLevel;
		pendingLevel = -1;
		selectedIndex = -1;
		if (currentScreen != 0) {
			inputLocked = false;
			if (Main.display != null) {
				cheatsEnabled = true;
			}
		}
	}

	public static void pauseGame() {
		if (!debugMode) {
			if (inputLocked) {
				return;
			}

			inputLocked = true;
			if (instance != null) {
				if (currentSound != -1 && !loaded) {
					instance.stopChannel(currentSound);
				}

				instance.stopAll();
			}

			if (currentScreen == 9 && !Main.exiting) {
				setScreen(10);
			}
		}
	}

	public static void resumeGame() {
		inputLocked = false;
		scrollOffset = 5;
		cheatsEnabled = true;
	}

	private static void stopSound(byte soundId) {
		if (soundId < 0) {
			return;
		}
		if (loaded) {
			instance.stopAll();
		} else {
			instance.stopChannel(soundId);
		}

		lastAction = difficulty;
		currentSound = -1;
		awardsOpen = false;
	}

	public static void releaseSound() {
		try {
			if (instance != null) {
				instance.release();
				instance = null;
			}
			return;
		} catch (final Exception localException) {
			return;
		}
	}

	private static int sumStat(final int filterType) {
		int total = 0;
		if (filterType < 3) {
			for (int idx = 0; idx < 18; idx++) {
				if (filterType == 0) {
					total += GameHolder.record.groupA[idx].value();
				} else if (filterType == 1) {
					total += GameHolder.record.groupB[idx].value();
				} else if (filterType == 2) {
					total += GameHolder.record.groupC[idx].value();
				}
			}
		} else if (filterType == 3) {
			total = GameHolder.record.scoreCounter.value() / 25;
		} else {
			total = GameHolder.record.coinCounter.value();
		}

		return total;
	}

	public static void updateFrame() {
		if (Settings.isTrialExpired()) {
			Browser.delay(5L);
			return;
		}

		if (busy2) {
			try {
				Thread.sleep(100L);
				return;
			} catch (final Throwable localThrowable) {
				return;
			}
		}
		if (selectedIndex != -1 && pendingLevel != -1) {
			resetPending();
			return;
		}
		if (cheatsEnabled && !inputLocked) {
			if (scrollOffset == 0) {
				if (instance != null && awardsOpen && currentSound != -1) {
					byte sound = currentSound;
					stopSound(currentSound);
					Browser.delay(100L);
					playSound(sound, -1);
					Browser.delay(100L);
				}
				cheatsEnabled = false;
			} else if (scrollOffset > 0) {
				scrollOffset--;
			}
		}

		if (currentScreen == 3) {
			SlideshowBanner.activateSlot(1);
			SlideshowBanner.activateSlot(0);
		} else {
			SlideshowBanner.closeSlot(0, false);
		}

		EventInput.processEvents();
		updateTimers();
		frameCounter++;
		dispatchScreen(8, 0, 0);
		updateTimers();
	}

	private static int adjustLevel(int level, int stage) {
		int result = level;
		if (level == 3 && stage == 19) {
			result = level + 1;
		}

		return result;
	}

	private static void logDebug(String message) {
		System.out.println(new StringBuffer().append("!!! ").append(message).toString());
	}

	private static String levelTag(int level) {
		String prefix = "";
		switch (campaignPhase) {
			case 0:
				prefix = "10";
				break;
			case 1:
				prefix = "20";
				break;
			case 2:
				prefix = "30";
				break;
			default:
				break;
		}
		String tag;
		return tag = new StringBuffer().append(prefix).append(level + 1).toString();
	}

	private static void startLevel(int level, int stage) {
		if (Settings.isLimited() && level >= 5 + Localization.getInt("DCNT", 0)) {
			Settings.requestUpgrade();
			return;
		}
		new StringBuffer().append("/startlevel").append(levelTag(level)).toString();
		logDebug(new StringBuffer().append("track startlevel").append(levelTag(level)).append(", nachali uroven").toString());
	}

	public static void appendLog(String text) {
		LogScreen.text = new StringBuffer().append(LogScreen.text).append(text).toString();
		Main.runFrame();
		Browser.delay(500L);
	}
}
