import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class Localization {
	private static final byte[] emptyBytes = new byte[0];
	private static final String emptyString = new String(emptyBytes);
	final static String key0 = emptyString + 0;
	final static String key1 = emptyString + 1;
	public final static String key2 = emptyString + 2;
	public final static String key3 = emptyString + 3;
	public final static String key4 = emptyString + 4;
	public final static String key5 = emptyString + 5;
	public final static String key6 = emptyString + 6;
	public final static String key7 = emptyString + 7;
	public final static String OK_KEY = emptyString + 8;
	public final static String key1Alt = emptyString + 1;
	public final static String CANCEL_KEY = emptyString + 9;
	public final static String key10 = emptyString + 10;
	public final static String key11 = emptyString + 11;
	public final static String key12 = emptyString + 12;
	public final static String key13 = emptyString + 13;
	final static String key14 = emptyString + 14;
	public final static String key15 = emptyString + 15;
	public final static String chooseTitle = emptyString + 16;
	
	public final static String key17 = emptyString + 17;
	final static String key18 = emptyString + 18;
	public final static String key19 = emptyString + 19;
	public final static String confirmLabel = emptyString + 20;
	
	final static String key21 = emptyString + 21;
	final static String key22 = emptyString + 22;
	public final static String newsErrorTitle = emptyString + 23;
	public final static String newsErrorText = emptyString + 24;
	
	final static String key25 = emptyString + 25;
	final static String key26 = emptyString + 26;
	final static String key27 = emptyString + 27;
	public final static String cancelLabel = emptyString + 28;
	
	public final static String key29 = emptyString + 29;
	public final static String key30 = emptyString + 30;
	public final static String key31 = emptyString + 31;
	public final static String key32 = emptyString + 32;
	public final static String key33 = emptyString + 33;
	public final static String key34 = emptyString + 34;
	public final static String key35 = emptyString + 35;
	public final static String key36 = emptyString + 36;
	final static String key37 = emptyString + 37;
	public final static String errorLabel = emptyString + 38;
	public final static String key39 = emptyString + 39;
	public final static String successLabel = emptyString + 40;
	public final static String key41 = emptyString + 41;
	final static String key42 = emptyString + 42;
	final static String key43 = emptyString + 43;
	final static String key44 = emptyString + 44;
	public final static String key45 = emptyString + 45;
	
	
	
	private static byte[] fillBytes = new byte[] {47, 116, 114, 97, 110, 115, 47, 108, 105, 98, 46, 100, 97, 116};
	
	
	private static final Hashtable table = new Hashtable();
	
	private static final String[][] languageLists = new String[3][];
	private static int languageIndex = 0;
	
	private static String propsPrefix = null;
	private static boolean prefixIsLocal = false;
	private static boolean utfMode = true;
	private static char newlineChar = '\u0000';
	private static boolean loaded = false;
	
	private Localization() {
	}

	
	
	public static final String get(final String key) {
		return (String)table.get(key);
	}
	public static final String getOrDefault(final String key, final String defaultValue) {
		String s;
		if ((s = get(key)) == null) {
			return defaultValue;
		}
		return s;
	}
	
	public final static int getInt(final String key, final int i) {
		return Browser.parseInt(get(key), i);
	}
	
	public static boolean getBoolean(final String key, final boolean defaultValue) {
		final String s;
		if ((s = get(key)) == null) {
			return defaultValue;
		}
		return "1".equals(s) || "true".equals(s);
	}
	
	public static final Object getObject(final Object key) {
		return table.get(key);
	}
	
	
	
	public static final void put(final String key, final String value) {
		table.put(key, value);
	}
	
	public static final void putObject(final Object key, final Object value) {
		table.put(key, value);
	}
	
	
	public static final Hashtable getTable() {
		return table;
	}
	
	public static final String[] getLanguageNames() {
		final String[] array;
		System.arraycopy(languageLists[0], 0, array = new String[languageLists[0].length], 0, array.length);
		return array;
	}
	
	public static final String[] getLanguageCodes() {
		final String[] array;
		System.arraycopy(languageLists[1], 0, array = new String[languageLists[1].length], 0, array.length);
		return array;
	}
	
	public static final int getLanguageIndex() {
		synchronized (Localization.table) {
			return Localization.languageIndex;
		}
	}
	
	static Object cache = new byte[][] {};
	
	
	
	public static final void setLanguage(int languageIndex) {
		synchronized (Localization.table) {
			final boolean wasLoaded = Localization.loaded;
			if (languageIndex == -1) {
				languageIndex = Localization.languageIndex;
			}
			if (languageIndex < 0 || languageIndex >= Localization.languageLists[0].length) {
				throw new IllegalArgumentException("wrong ind " + languageIndex);
			}
			if (!Localization.loaded || languageIndex != Localization.languageIndex) {
				openAndRead(Browser.decodeString(Localization.fillBytes, true), hasLanguages()? ("_" + Localization.languageLists[0][languageIndex]) : null, "", null, true, false);
				Localization.loaded = true;
				Localization.languageIndex =  languageIndex;
				Settings.onLanguageChanged();
				if (hasLanguages()) {
					Settings.setLocale(new String(Settings.localePrefix) + Localization.languageLists[0][languageIndex]);
				}
				final ErrorMessages errorMessages;
				if (!wasLoaded && (errorMessages = Network.getActive()) != null) {
					errorMessages.refresh();
				}
				try {
					if (Localization.propsPrefix != null) {
						openAndRead(Localization.propsPrefix + (Localization.prefixIsLocal ? Localization.languageLists[0][languageIndex] : ""), (hasLanguages() && !Localization.prefixIsLocal) ? ("_" + Localization.languageLists[0][languageIndex]) : null, null, null, false, getBoolean("lib.loc_index", false));
					}
				}
				finally {
					NewsFeedSync.refreshAll();
				}
			}
		}
	}
	public static final void setLanguageByName(final String s) {
		synchronized (Localization.table) {
			int n = 0;
			if (s != null) {
				for (int length = Localization.languageLists[0].length, i = 0; i < length; ++i) {
					if (s.equalsIgnoreCase(Localization.languageLists[0][i])) {
						n = i;
						break;
					}
				}
			}
			setLanguage(n);
		}
	}
	public static final boolean hasLanguages() {
		return Localization.languageLists[0] != null && Localization.languageLists[0].length > 1;
	}
	
	public static final void loadFile(final String fileName, final String s2, final String s3, final String stopKey) {
		openAndRead(fileName, null, null, stopKey, false, false);
	}
	
	
	
	final static void loadLanguage(final String propsPrefix, final boolean prefixIsLocal) {
		synchronized (Localization.table) {
			Localization.propsPrefix = propsPrefix;
			Localization.prefixIsLocal = prefixIsLocal;
			openAndRead(Browser.decodeString(Localization.fillBytes, true), null, null, "", true, false);
			String propsFile;
			if ((propsFile = get("lib.props_f")) != null) {
				loadFile(propsFile, null, null, "");
			}
			loadExtras(new String(new byte[] {}));
			synchronized (Settings.storeName) {
				try {
					final ExtendedDataInputStream file;
					if ((file = Browser.openRecord(new String(Settings.storeName))) != null) {
						readEntries(file, null, null, null, false, false);
					}
				}
				catch (Exception ex) {}
			}
			applyConfig();
		}
	}
	
	
	
	private static final void applyConfig() {
		Settings.productName = get("PNAME");  
		Settings.gameId = getInt("GAME_ID", 0);
		Settings.portId = getInt("PORT_ID", 0);
		Settings.productId = getInt("PROD_ID", 0);
		Settings.providerId = getInt("PROV_ID", 0);
		Settings.languageId = get("LANG_ID");
		Settings.smsEnabled = (getInt("Sms_Java", 0) > 0);
		Settings.featureEnabled = getBoolean("", false);
		Settings.primaryOption = getOrDefault("", Settings.primaryOption);
		Settings.secondaryOption = getOrDefault("", Settings.secondaryOption);
		final String value;
		if ((value = get("")) != null && value.length() > 0) {
			Localization.newlineChar = value.charAt(0);
		}
		try {
			Long.parseLong(get(Browser.decodeString(new byte[] {}, true)));
		}
		catch (Exception ex3) {}
		final String s;
		if ((s = get("lang_list")) != null) {
			Localization.languageLists[0] = Browser.split(s, ',');
			Localization.languageLists[1] = Browser.split(get("lang_names"), ',');
			Localization.languageLists[2] = Browser.split(get("df_usage"), ',');
		}
		else {
			Localization.languageLists[1] = new String[] { (Settings.languageId == null) ? "" : Settings.languageId };
			Localization.languageLists[0] = Localization.languageLists[1];
			Localization.languageLists[2] = new String[] { getBoolean("", false) ? "1" : "0" };
		}
		if (hasLanguages()) {
			final String deviceLanguage;
			if ((deviceLanguage = Browser.getDeviceLanguage()) != null) {
				for (int i = 0; i < Localization.languageLists[0].length; ++i) {
					if (Localization.languageLists[0][i].equalsIgnoreCase(deviceLanguage)) {
						Localization.languageIndex = i;
						return;
					}
				}
			}
		}
	}
	
	private static void openAndRead(final String filename, final String suffix, final String startKey, final String stopKey, final boolean decode, final boolean buildIndex) {
		InputStream stream;
		if ((stream = Browser.openResource(filename)) == null) {
			throw new RuntimeException("no file " + filename);
		}
		readEntries(new DataInputStream(stream), suffix, startKey, stopKey, decode, buildIndex);
		Browser.closeQuietly(stream);
	}
	
	// Reads "key: value" lines; keys may need a suffix, reading may start at one key and stop at another.
	private final static void readEntries(final DataInputStream in, final String suffix, final String startKey, final String stopKey, final boolean decode, final boolean buildIndex) {
		synchronized (Localization.table) {
			Vector<String> values = null;
			if (buildIndex) {
				values = new Vector<String>();
			}
			try {
				final ExtendedDataInputStream reader = new ExtendedDataInputStream(in);
				boolean waitForStart = startKey != null;
				while (true) {
					boolean skip = false;
					String line = Localization.utfMode ? reader.readUTF() : reader.readTextLine();
					if (!Localization.utfMode && line == null) {
						break;
					}
					if (decode) {
						line = Browser.decode(Browser.decode(line, Settings.key.getKey(), false), false);
					}
					final int index;
					if ((index = line.indexOf(58)) != -1) {
						String key = line.substring(0, index);
						final String value = line.substring(index + 2, line.length());
						if (suffix != null) {
							if (key.endsWith(suffix)) {
								key = key.substring(0, key.length() - suffix.length());
							}
							else {
								skip = true;
							}
						}
						if (waitForStart && startKey != null && startKey.equals(key)) {
							waitForStart = false;
						}
						if (!waitForStart && !skip) {
							Localization.table.put(key, value);
							if (buildIndex) {
								values.addElement(value);
							}
						}
						if (stopKey != null && stopKey.equals(key)) {
							break;
						}
					}
				}
			}
			catch (EOFException ex) {}
			catch (Exception obj) {}
			if (buildIndex) {
				Browser.storeIndex(values);
			}
		}
	}
	
	final static void writeState(final DataWriter stream) throws IOException {
		stream.writeInt(Localization.languageIndex);
	}
	
	final static void readState(final ExtendedDataInputStream in) throws IOException {
		if ((Localization.languageIndex = in.readInt()) >= Localization.languageLists[0].length) {
			Localization.languageIndex = 0;
		}
	}
	
	private final static void loadExtras(final String s) {
		try {
			final String stored;
			if ((stored = Browser.loadStoredString(s)) != null) {
				final DataInputStream dataInputStream;
				dataInputStream = new DataInputStream(new ByteArrayInputStream(Browser.decodeBytes(stored)));
				try {
					do {
						put(dataInputStream.readUTF(), dataInputStream.readUTF());
					} while (true);
				}
				catch (Exception ex2) {
					Browser.closeQuietly(dataInputStream);
				}
			}
		}
		catch (Exception ex3) {}
	}
	
	static final String getText(final String key) {
		final String s;
		if (Localization.newlineChar != '\u0000' && (s = get(key)) != null) {
			return s.replace(Localization.newlineChar, '\n');
		}
		return get(key);
	}
	
	final static boolean isLoaded() {
		synchronized (Localization.table) {
			return Localization.loaded;
		}
	}
	
	static final Record[] getCachedArray() {
		final Record[] records = Browser.createRecords();
		try {
			return (Record[])Localization.cache;
		}
		catch (Throwable t) {
			return records;
		}
	}
	
	private static String[] stringCache = null;
	
	static final String[] getStringArray() {
		if (Localization.stringCache == null) {
			final byte[][] a;
			Localization.stringCache = new String[(a = EmbeddedStrings.getBytes()).length];
			for (int i = 0; i < Localization.stringCache.length; ++i) {
				Localization.stringCache[i] = new String(a[i]);
			}
		}
		return Localization.stringCache;
	}
}
