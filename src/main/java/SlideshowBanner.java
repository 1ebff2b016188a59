/*
 * Shows advertisement slides in up to two screen slots, each slide sliding in, staying and sliding
 * out. init creates each configured slot and starts a background run that loads its slide list
 * from a cache record or from the network, then publishes it under the slot lock. A periodic
 * caller drives updateSlides, which handles a stored touch point, lets advance swap in the next
 * slide, and steps a state machine (0 wait, 2 enter, 1 shown, 3 exit) that moves the panel.
 * activateSlot and closeSlot only change per-slot flags, and releaseSlides reports show counts and
 * drops the slot, so init must run before the slots do anything.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Displays a slideshow of advertisement slides in one of two slots
 * ("SSAD" and "SSAD1"), sliding each slide in and out of the screen.
 */
public final class SlideshowBanner implements Callback, Runnable {

	/**
	 * Passed to callback.onEvent: IDLE after a slide panel is built, ACTIVE after a panel is
	 * closed.
	 */
	private static Object IDLE = new Integer(0);
	private static Object ACTIVE = new Integer(1);

	private static final byte[] defaultUrlBytes0 = new byte[] {};
	private static final byte[] defaultUrlBytes1 = new byte[] {};
	
	/** array indices are slots */
	private static final boolean[] loaded = new boolean[2];
	/** array indices are slots */
	private static final String[]   slotNames   = new String[2];
	/** array indices are slots */
	private static final SlideshowBanner[] instances = new SlideshowBanner[2];
	/** array indices are slots */
	private static final Object[]   locks    = new Object[2];
	/** array indices are slots */
	private static final Object[]  locks2 = new Object[2];
	
	/** array indices are slots */
	private static final String[]   defaultUrls = new String[] {new String(defaultUrlBytes0),
			                                          new String(defaultUrlBytes1)
	};

	/**
	 * Number of comma-separated values a slot's setting must have for init to create the slot; the
	 * constructor reads exactly these eight.
	 */
	private static final int[]      slotSizes       = new int[] {8, 8};

	static {
		// Builds the names "SSAD" and "SSAD1"; locks guards display state, while locks2 keeps the
		// loader runs of one slot from overlapping.
		for (int i = 0; i < 2; i++) {
			slotNames[i]    = "SSAD" + (i>0 ? String.valueOf(1) : "");
			locks[i] = new Object();
			locks2[i] = new Object();
		}
		// validation
		if (defaultUrls.length != 2 || slotSizes.length != 2)
			throw new RuntimeException("SAD dev err!");
	}
	
	/** entry direction: 0, 1 vertical; 2 - 5 horizontal */
	private int            direction;
	/** horizontal alignment: 0 left, 1 right, 2 center */
	private int            alignment;
	/** seconds a slide stays shown */
	private long           showSeconds;
	/** seconds to wait before a slide comes in */
	private long           startDelay;
	/**
	 * Pixels per step before acceleration; stepMove adds a tenth of the accumulated step to it.
	 */
	private int            baseSpeed;
	private int            acceleration;
	/** leave the screen the way the slide came in */
	private boolean        exitBack;
	/** keep a single slide on the screen */
	private boolean        keepSingle;
	private int            slot;
	private Callback       callback;
	/**
	 * Movement state: 0 waiting to enter, 2 entering, 1 shown, 3 leaving; only read while active.
	 */
	private int            state;
	/** x, y, width, height */
	private int[]          position;
	/** last slot change time */
	private long           lastMoveTime;
	/**
	 * distance is the pixel count of the latest step; step is the accumulated acceleration, reset
	 * to 0 at each entry.
	 */
	private long           distance;
	private long           step;
	/** final slot destination */
	private int            target;
	/**
	 * Coordinate on the moving axis where an exiting slide stops; for vertical directions it is
	 * always the start position.
	 */
	private int            exitTarget;
	/** index into position that is moved */
	private int            axis;
	/**
	 * True when the slide moves toward larger coordinates on the moving axis.
	 */
	private boolean        forward;
	/** clear slot and stop showing slides */
	private boolean        kill;
	/**
	 * Set by activateSlot; cleared by reset(true) or when the last slide leaves while kill is set.
	 */
	private boolean        active;
	private long           activationTime;
	/**
	 * Count of requested slide changes; advance consumes them all in one call.
	 */
	private int            pendingSteps;
	/** touch point */
	private int[]          touchPoint;
	private Vector         slides;
	private Interactive    canvas;
	private SaveData       slide;
	/** current slide index, currently displayed */
	private int            currentIndex;
	/** total slides shown for a given session */
	private int            shownCount;
	/** slide width and height */
	private int[]          slideSize;
	
	/**
	 * Banner id to show count, both as strings; releaseSlides reports and clears it.
	 */
	private Hashtable slideCount;

	private static final boolean isSlotUsed(int slot) { return instances[slot] != null; }

	/**
	 * Drops the current slide if its image failed, counting that as one more requested change;
	 * with no slides left it returns and leaves pendingSteps as is. With pending changes it closes
	 * the panel and moves the index forward once per change modulo the list size. Example: 3
	 * slides, index 2, one pending change gives index 0. Because the index starts at 0, the first
	 * activation of a 3-slide list shows index 1.
	 */
	private final void    advance() {
		try {
			if (slide != null && slide.image.isFailed()) {
				slides.removeElement(slide);
				if (slides.size() == 0)
					return;
				pendingSteps++;
			}
		} catch (Throwable e) {e.printStackTrace();}
		
		if (pendingSteps > 0) {
			// remove current slide
			clearSlide();
			do {
				currentIndex = (currentIndex + 1) % slides.size();
			} while (--pendingSteps > 0);
			
			// The index still moves when inactive or killed, but no panel is built.
			if (!active || kill) 
				return;
			
			slide = (SaveData) slides.elementAt(currentIndex);
			shownCount++;
			slide.image.load();
			
			// The panel is built far off screen; updateSlides places it once the image is loaded
			// and the entry position is known.
			position[1] = position[0] = -11000;
			// 20: top-left anchor
			canvas = Settings.getDisplay().buildImagePanel(slide.image, position[0], position[1],
					20, slot == 1, this, null);
			
			if (canvas != null && callback != null)
				callback.onEvent(IDLE);
			
			// Counts one more show for this banner id, starting from 0 when the id is new.
			String name = String.valueOf(slide.bannerId);
			String count = (String) slideCount.get(name); // number of time this slide has been shown
			slideCount.put(name, String.valueOf(Browser.parseInt(count, 0) + 1));
		}
	}
	
	/**
	 * Closes the panel and unloads the current slide's image under the slot lock; a second call
	 * finds both fields null and does nothing.
	 */
	private final void clearSlide() {
		synchronized (locks[slot]) {
			if (canvas != null) {
				canvas.close();
				canvas = null;
				if (callback != null)
					callback.onEvent(ACTIVE);
			}
			if (slide != null) {
				if (slide.image != null)
					slide.image.unload();
				slide = null;
			}
		}
	}
	
	/**
	 * The immediate form stops and clears the slot now; otherwise kill is set so the state machine
	 * slides the current slide out before the slot closes.
	 */
	private final void reset(boolean immediately) {
		synchronized (locks[slot]) {
			if (immediately) {
				state = 0;
				active = false;
				clearSlide();
				touchPoint = null;
				lastMoveTime = 0;
			}
			else {
				kill = true;
			}
		}
	}

	private final void beginMove() {
		// Parsed as (shown long enough and (another slide or keepSingle off)) or kill. Example:
		// showSeconds 5, keepSingle on, one slide: the slide stays until kill is set.
		if (Math.abs(System.currentTimeMillis() - lastMoveTime) >= showSeconds*1000
				&& (slides.size() > 1 || !keepSingle) || kill) {
			
			target = exitTarget;
			// Exit speed restarts at base speed, except when slot 0 is killed, where the speed
			// built up so far is kept.
			if (!kill || slot == 1) step = 0;
			if (direction == 0) {
				forward = false;
			}
			else if (direction == 1) {
				forward = true;
			}
			else {
				if (exitBack) {
					// Horizontal slides from the left (2, 3) move forward on a through exit and
					// backward when exiting back; from the right (4, 5) the reverse.
					forward = direction == 4 || direction == 5;
				}
				else {
					forward = direction == 2 || direction == 3;
				}
			}
			state = 3;
		}
	}
	
	/** One step */
	private final void stepMove(boolean slide) {
		distance = baseSpeed + step/10;
		step += acceleration;
		if (kill && slot != 1)
			step += acceleration;
		position[axis] += distance * (forward ? 1 : -1);
		
		// Arrival is reaching or passing the target in the direction of travel.
		if (forward && position[axis] >= target || !forward && position[axis] <= target ) {
			lastMoveTime = System.currentTimeMillis();
			
			// The position snaps to the target, except when a killed slide arrives on entry;
			// beginMove then turns it straight back.
			if (!slide || !kill) position[axis] = target;
			if (slide) {
				state = 1;
				if (kill)
					beginMove();
			}
			else {
				//next slide coming up
				if (slot == 1)
					kill = true;
				state = 0;
				if (kill) {
					//last slide - close
					active = false;
					clearSlide();
				}
				else {
					// Reaching the exit point requests the next slide and restarts the start-delay
					// timer.
					synchronized (locks[slot]) {
						lastMoveTime = System.currentTimeMillis();
						pendingSteps++;
					}
				}
			}
		}
	}
	
	/** values: direction, alignment, time2, startDelay, baseSpeed, acceleration, exitBack, keepSingle */
	private SlideshowBanner(int slot, String[] values) {
		// Each of the eight values is parsed with 0 as the fallback; exitBack and keepSingle are
		// on for any nonzero value.
		this.slot    = slot;
		direction    = Browser.parseInt(values[0], 0);
		alignment    = Browser.parseInt(values[1], 0);
		showSeconds        = Browser.parseInt(values[2], 0);
		startDelay   = Browser.parseInt(values[3], 0);
		baseSpeed    = Browser.parseInt(values[4], 0);
		acceleration = Browser.parseInt(values[5], 0);
		exitBack     = Browser.parseInt(values[6], 0) != 0;
		keepSingle   = Browser.parseInt(values[7], 0) != 0;
		position     = new int[4];
		slideSize    = new int[2];
		slideCount   = new Hashtable();
	}

	/** Creates the slots that the text table configures ("SSAD", "SSAD1": slotSizes values each)
	 *  and starts loading their slides */
	static final void init() {
		// Reads each slot's comma-separated setting; a slot whose value count differs from
		// slotSizes is not created. Each created slot gets its own loader thread, and enabled is
		// set once any slot exists.
		for (int i = 0; i < 2; i++) {
			String[] values = Browser.split(Localization.get(slotNames[i]), ',');
			if (values.length == slotSizes[i]) {
				synchronized (locks[i]) {
					instances[i] = new SlideshowBanner(i, values);
				}
				new Thread(instances[i]).start();
				enabled = true;
			}
		}
	}

	/**
	 * Slot 1 refuses activation once it has shown SSAD1_SHTIMES slides (default 1). An already
	 * active slot only has kill cleared.
	 */
	public static final void activateSlot(int slot) {
		synchronized (locks[slot]) {
			if (instances[slot] == null)
				return;
			SlideshowBanner instance = instances[slot];
			
			synchronized (locks[instance.slot]) {
				if (instance.slot == 1) {
					if (instance.shownCount >= Localization.getInt("SSAD1_SHTIMES", 1))
						return;
				}
				instance.kill = false;
				if (!instance.active) {
					instance.activationTime = System.currentTimeMillis();
					instance.active = true;
					instance.pendingSteps++;
					// A zero last-move time means the start delay has already passed, so the first
					// slide enters without waiting.
					instance.lastMoveTime = 0;
				}
			}
		}
	}
	
	/**
	 * Does nothing for a slot that init did not create.
	 */
	public static final void closeSlot(int slot, boolean immediately) {
		synchronized (locks[slot]) {
			if (instances[slot] == null)
				return;
			SlideshowBanner bn = instances[slot];
			bn.reset(immediately);
		}
	}
	
	/** Thread that runs in the bg and loads the slides, from the cache
	 *  or the server; for slot 1 it also loads the first slide's image
	 */
	public final void run() {
		// The loaded flag is static and is set even when fetching fails, so a later run for the
		// slot reads the cache instead of the network. A fetched list is written as its count
		// followed by each slide. Exceptions are swallowed, leaving slides unset.
		synchronized (locks2[slot]) {
			try {
				Vector loadedSlides = null;
				
				if (loaded[slot]) {
					// reload slides, they're cached already
					loadedSlides = loadSavedSlides();
				}
				else {
					loadedSlides = fetchSlides();
					if (loadedSlides != null) {
						// slides fetched, save it locally
						synchronized (CACHE_NAME) {
							try {
								String file = cacheFileName(slot);
								ByteArrayOutputStream bout = new ByteArrayOutputStream();
								DataWriter out = new DataWriter(bout);
								out.writeInt(loadedSlides.size());
								for (int i = 0; i < loadedSlides.size(); i++)
									((SaveData)loadedSlides
											.elementAt(i)).write(
															out);
								Browser.closeQuietly(out);
								Browser.writeRecord(file, bout.toByteArray());
							} catch (Exception ex) {}
						}
					}
				}
				
				// mark as loaded
				loaded[slot] = true;
				
				// An empty or missing list is never published, so updateSlides sees no slides for
				// the slot.
				if (loadedSlides != null && loadedSlides.size() > 0) {
					boolean ok = true;
					// slot 1 is used only once the image of its first slide is loaded
					if (slot == 1) {
						SaveData firstSlide = (SaveData) loadedSlides.elementAt(0);
						if (firstSlide != null) {
							firstSlide.image.load();
							// Polls every 40 ms until the image either loads or fails; only a
							// loaded first image lets slot 1 publish its slides, otherwise
							// updateSlides closes slot 1 five seconds after activation.
							while (!firstSlide.image.isLoaded() && !firstSlide.image.isFailed()) {
								Browser.sleep(40L);
							}
						}
						if (firstSlide.image.isLoaded()) {
							firstSlide.image.unload();
						}
						else {
							ok = false;
						}
					}
					if (ok) {
						synchronized (locks[slot]) {
							slides = loadedSlides;
						}
					}
				}
			} catch (Throwable t) {}
		}
	}

	private final Vector loadSavedSlides() {
		// Locking on CACHE_NAME, which every instance shares, keeps cache reads, writes and
		// deletion from interleaving across slots; any read error yields null.
		synchronized (CACHE_NAME) {
			Vector slides = null;
			try {

				String file = cacheFileName(slot);
				ExtendedDataInputStream in = Browser.openRecord(file);
				int size = in.readInt();
				slides = new Vector(size);
				for (int i = 0; i < size; i++) {
					SaveData slide = new SaveData();
					slide.read(in);
					slides.addElement(slide);
				}
				Browser.closeQuietly(in);
			} catch (Exception e) {slides = null;} 
			return slides;
		}
	}
	
	static final void deleteCache() {
		synchronized (CACHE_NAME) {
			for (int i = 0; i < 2; i++) {
				String file = cacheFileName(i);
				Browser.deleteRecord(file);
			}
		}
	}
	
	/**
	 * Record name is the settings prefix, the cache name and the slot index.
	 */
	private static final String cacheFileName(int slot) {
		return Settings.getPrefix() + CACHE_NAME + slot;
	}
	
	private static final String CACHE_NAME = new String(new byte[] {});

	private Vector fetchSlides()  {

		byte[] in = null;
		try {
			// The URL setting is "SADURL" for slot 0 and "SADURL1" for slot 1, falling back to the
			// slot's default.
			String uri = Localization.getOrDefault(
					"SADURL" + (slot > 0 ? String.valueOf(slot) : ""),
					defaultUrls[slot]);
			while (Localization.getLanguageIndex() < 0) Browser.sleep(100L);
			// The lang parameter carries the active network profile id, or -1 when there is none.
			ErrorMessages profile = Network.getActive();
			int profileId = profile == null ? -1 : profile.getId();
			String sid = Browser.urlEncode(String.valueOf(Browser.getSessionId()));
			in = Browser.request(Browser.addQueryParams(uri, new String[] {"sid", "lang"},
							new String[] {sid, String.valueOf(profileId)}),
							"", null);
		} catch (Exception e2) {}
		
		// Returns null for a failed request or an empty list, so run never caches an empty result.
		if (in == null) return null;

		Vector slides = parseSlides(in);
		if (slides == null) return null;
		if (slides.size() > 0)
			return slides;
		return null;
	}
	
	/** Main slide parser */
	private final Vector parseSlides(byte[] slidesXml) {
		Vector slides = new Vector();
		try {
			KXmlParser parser = new KXmlParser();
			parser.setInput(new InputStreamReader(new ByteArrayInputStream(slidesXml)));
			
			SaveData slide = null;
			Vector clickRegions = new Vector();
			int tag;
			while ((tag = parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (tag == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if ("slideshow".equals(name)) {
						// dimensions
						synchronized (locks[slot]) {
							try {
								slideSize[0] = Integer.parseInt(parser.getAttributeValue(null, "width"));
								slideSize[1] = Integer.parseInt(parser.getAttributeValue(null, "height"));
							} catch (Exception e) {}
						}
						continue;
					}
					else if ("slide".equals(name)) {
						String src = parser.getAttributeValue(null, "src");
						String alt = parser.getAttributeValue(null, "");
						if (src != null) {
							// The version string joins timestamp, game_id and banner_id with
							// dashes; missing attributes appear as "null".
							String version = 
								String.valueOf(parser.getAttributeValue(null, "timestamp"))
								+ "-" + parser.getAttributeValue(null, "game_id") 
								+ "-" + parser.getAttributeValue(null, "banner_id");
							CachedResource header = null;
							if (alt != null && alt.length() > 0) {
								header = new CachedResource(src, alt, slideSize[0], slideSize[1], version);
							}
							else {
								header = new CachedResource(src, slideSize[0], slideSize[1], version);
							}
							Entry mainLink = new Entry(parser.getAttributeValue(null, "link"),
									0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE,
									null);
							String bannerId = parser.getAttributeValue(null, "banner_id");
							
							slide = new SaveData(header, new Entry[] {mainLink}, bannerId);
						}

						continue;
					}
					else if ("region".equals(name)) {
						String link = parser.getAttributeValue(null, "link");
						if (link != null && link.length() > 0) {
							String regionName = parser.getAttributeValue(null, "name");
							int xMin = Browser.parseInt(parser.getAttributeValue(null, "x"), -1);
							int yMin = Browser.parseInt(parser.getAttributeValue(null, "y"), -1);
							// Missing x or y becomes -1 and negative sizes become 0. Example: x
							// 10, width 50 gives left 10, right 60.
							int width  = Math.max(Browser.parseInt(parser.getAttributeValue(null, "width"), 0), 0);
							int height = Math.max(Browser.parseInt(parser.getAttributeValue(null, "height"), 0), 0);
							
							clickRegions.addElement(new Entry(link, xMin, yMin, 
									xMin + width, yMin + height, regionName));
						}
						continue;
					}
				} else if(tag == XmlPullParser.END_TAG) {
					String name = parser.getName();
					if ("slide".equals(name)) {
						// add it, with the clickable regions found
						if (slide != null) {
							// Collected regions replace the whole-area link entry, so the slide
							// link only applies to a slide without regions. Regions read while no
							// slide is pending are kept for the next completed slide.
							if (clickRegions.size() > 0) {
								Entry[] clickRegionsArr = new Entry[clickRegions.size()];
								for (int i = 0; i < clickRegionsArr.length; i++) {
									clickRegionsArr[i] = (Entry) clickRegions.elementAt(i);
								}
								slide.regions = clickRegionsArr;
							}
							slides.addElement(slide);
							slide = null;
							clickRegions.removeAllElements();
						}
					}
				}
			}
		} catch (Exception ew) {}
		
		return slides;
	}
	
	/**
	 * Runs one tick for each active slot with slides: handles a stored touch point, calls advance,
	 * then steps the state machine and moves the panel.
	 */
	static final void updateSlides() {
		if (!enabled)
			return;
		for (int i1 = 0; i1 < 2; i1++) {
			if (!isSlotUsed(i1))
				continue;
			synchronized (locks[i1]) {
				SlideshowBanner bn = SlideshowBanner.instances[i1];
				if (bn == null || !bn.active)
					continue;
				bn = SlideshowBanner.instances[i1];
				if (!bn.active || bn.slides == null || bn.slides.size() <= 0) {
					// Slot 1 with no published slides closes itself five seconds after activation.
					if (bn.active && bn.slot == 1) {
						// close SSAD1 after 5 secs
						synchronized (locks[bn.slot]) {
							if (bn.active && Math.abs(System.currentTimeMillis()
									- bn.activationTime) > 5000) {
								bn.reset(true);
							}
						}
					}
					continue;
				}
				
				synchronized (bn.position) {
					// touch processing
					if (bn.touchPoint != null) {
						int[] point = bn.touchPoint;
						bn.touchPoint = null;
						
						SaveData sl = bn.slide;
						Entry link = null;
						int x, y;
						if (bn.active && !bn.kill && sl != null && point != null && point.length == 2) {
							x = point[0]; y = point[1];
							if (sl.regions != null) {
								// Picks the first region containing the point, edges included.
								for (int i = 0; i < sl.regions.length; i++ ) {
									Entry entry = sl.regions[i];
									if (entry != null && x >= entry.left 
											&& x <= entry.right && y >= entry.top
											&& y <= entry.bottom) {
										link = entry;
										break;
									}
								}
							}
							
							if (link != null && link.link != null) {
								String url = link.link;
								if (url.startsWith(Settings.COMMAND_PREFIX)) {
									try {
										String cmd = url.substring(Settings.COMMAND_PREFIX.length());
										// A "close" command lets the slide leave gracefully
										// instead of closing at once.
										if ("close".equals(cmd)) {
											bn.reset(false);
										}
									} catch (Exception e) {e.printStackTrace();}
								}
								else {
									String adKey = String.valueOf(sl.bannerId);
									try {
										if (link.param != null) {
											// The tracked key is the banner id, followed by the
											// region name when the region has one.
											adKey += "," + link.param; // ","<region-name>
										}
									} catch (Exception e) {e.printStackTrace();}
									
									Browser.trackEvent(new String(new byte[] {}),
												adKey);
									Browser.openUrl(url);
									
									// Close the banner of slot 1 after click
									if (bn.slot == 1)
										bn.reset(true);
								}
							}
						}
					}
					
					bn.advance();
					
					try {
						synchronized (locks[bn.slot]) {
							if (bn.active) {
								switch (bn.state) {
									case 0:
										// Waits startDelay seconds since the last move and for the
										// image to load, then computes an off-screen start, a
										// target and an exit point. Example vertical direction 0,
										// height 100: start at y -101, target 0, exit back to
										// -101.
										if (Math.abs(System.currentTimeMillis() - bn.lastMoveTime) 
												>= bn.startDelay * 1000) {
											if (bn.slide != null && bn.slide.image.isLoaded()) {
												CachedResource header = bn.slide.image;
												bn.position[2] = header.getWidth();
												bn.position[3]= header.getHeight();
												
												if (bn.direction == 0 || bn.direction == 1) {
													// vertical movement
													bn.axis = 1;
													switch (bn.alignment) {
														case 0:
															bn.position[0] = 0;
															break;
														case 1:
															bn.position[0] = Settings.screenWidth - bn.position[2];
															break;
														case 2:
															bn.position[0] = (Settings.screenWidth - bn.position[2])>>1;
															break;
													}
													
													if (bn.direction == 0) {
														bn.position[1] = -(bn.position[3]+1);
														bn.target = 0;
														bn.forward = true;
													}
													else {
														bn.position[1] = Settings.screenHeight + 1;
														// Example: screen height 320, slide height 100:
														// start at 321, target 220.
														bn.target = Settings.screenHeight - bn.position[3];
														bn.forward = false;
													}
													bn.exitTarget = bn.position[1];
												}
												else {
													// horizontal movement
													bn.axis = 0;
													switch (bn.direction) {
														case 2:
															bn.position[0] = - (bn.position[2] + 1);
															bn.position[1] = 0;
															bn.exitTarget = bn.exitBack ? bn.position[0] : Settings.screenWidth+1;
															bn.forward = true;
															break;
														case 3:
															bn.position[0] = - (bn.position[2] + 1);
															bn.position[1] = Settings.screenHeight - bn.position[3];
															bn.exitTarget = bn.exitBack ? bn.position[0] : Settings.screenWidth+1;
															bn.forward = true;
															break;
														case 4:
															bn.position[0] = Settings.screenWidth + 1;
															bn.position[1] = 0;
															bn.exitTarget = bn.exitBack ? bn.position[0] : - (bn.position[2] + 1);
															bn.forward = false;
															break;
														case 5:
															bn.position[0] = Settings.screenWidth + 1;
															bn.position[1] = Settings.screenHeight - bn.position[3];
															bn.exitTarget = bn.exitBack ? bn.position[0] : - (bn.position[2] + 1);
															bn.forward = false;
															break;
													}
													
													// Example centered, screen width 240, slide width
													// 200: target x 20.
													switch (bn.alignment) {
														case 0:
															bn.target = 0;
															break;
														case 1:
															bn.target = Settings.screenWidth
															- bn.position[2];
															break;
														case 2:
															bn.target =(Settings.screenWidth
																	- bn.position[2])>>1;
															break;
													}
												}
												
												// Slot 1 is centered vertically: a horizontal slide
												// gets that y directly, a vertical slide gets it as
												// its target. Example: screen height 320, slide
												// height 100 gives 110.
												if (bn.slot == 1) {
													// vertically centered
													int topPos = (Settings.screenHeight-bn.position[3])/2;
													if (bn.direction != 0 && bn.direction != 1) {
														bn.position[1] = topPos;
													}
													else
														bn.target = topPos;
												}
												
												bn.step = 0;
												bn.state = 2;
											}
										}
										break;
									case 2:
										bn.stepMove(true);
										break;
									case 1:
										bn.beginMove();
										break;
									case 3:
										bn.stepMove(false);
										break;
								}
							}
						}
					}
					catch(Exception e) {e.printStackTrace();}
					
					// Only moves the panel when its position changed; 20 is the top-left anchor.
					if (bn.canvas != null) {
						if (bn.canvas.getX() != bn.position[0] || bn.canvas.getY() != bn.position[1]) {
							bn.canvas.setPosition(bn.position[0], bn.position[1], 
									20);
							bn.canvas.refresh();
						}
					}
				}
			}
		}
	}
	
	/** <li>save slideCount table 
	    <li>release slides and images  
	 */
	static final void releaseSlides() {
		if (!enabled)
			return;
		for (int i1 = 0; i1 < 2; i1++) {
			if (!isSlotUsed(i1))
				continue;
			synchronized (locks[i1]) {
				if (isSlotUsed(i1)) {
					SlideshowBanner bn = instances[i1];
					synchronized (locks[bn.slot]) {
						synchronized (locks[bn.slot]) {
							try {
								if (bn.slideCount.size() > 0) {
									Enumeration key = bn.slideCount.keys();
									while (key.hasMoreElements()) {
										String name = (String) key.nextElement();
										String count = (String) bn.slideCount.get(name);
										if (Browser.parseInt(count, 0) > 0)
											Browser.trackEvent(
													new String(new byte[] {}),
													name + "," + count);
									}
								}
							} catch (Throwable e) {
								e.printStackTrace();
							}
							bn.slideCount.clear();
						}
						bn.clearSlide();
						if (bn.slides != null) {
							for (int i = 0; i < bn.slides.size(); i++) {
								try {
									((SaveData)bn.slides.elementAt(i)).image.unload();
								} catch(Exception e) {}
							}
							bn.slides = null;
						}
					}
					instances[i1] = null;
				}
			}
		}
	}
	
	/** receives the touch point */
	@Override
	public final void onEvent(Object id) {
		try {
			if (id != null) {
				touchPoint = (int[]) id;
			}
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Set by init once any slot exists; updateSlides and releaseSlides return at once while it is
	 * false.
	 */
	private   static   boolean enabled = false;
}
