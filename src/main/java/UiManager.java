import java.util.Vector;

public class UiManager implements ScreenFactory {
    public static int screenWidth;
    public static int screenHeight;
    static {
        UiManager.screenWidth = 0;
        UiManager.screenHeight = 0;
    }

    private final Vector panels = new Vector();
    private int idCounter = 0;

    private final KeyedRegistry animStore = new KeyedRegistry();
    private final NamedRegistry textureStore = new NamedRegistry();
    private static long lastFrameTime;
    private static long currentTime;
    private static long frameDelta;
    static {
        UiManager.lastFrameTime = 0L;
    }

    private final ObjectPool pointerQueue = new ObjectPool();
    private final IndexPool clickQueue = new IndexPool();
    private boolean pressed;

    private final SceneManager resources = SceneManager.getInstance();

    public final boolean isActive() {
        return this.panels.size() > 0 || this.resources.isActive();
    }

    public final boolean isReady() {
        return this.resources.isActive();
    }

    public final boolean isFocused() {
        for (int i = this.panels.size(), j = 0; j < i; ++j) {
            if (((BaseScreen)this.panels.elementAt(j)).isModal()) {
                return true;
            }
        }
        return false;
    }

    public final void setSize(final int n, final int n2) {
        try {
            UiManager.screenWidth = n;
            UiManager.screenHeight = n2;
            ResourcePaths.selectBasePath(n, n2);
            resources.setSize(n, n2);
            loadImages();
            loadAnimations();
            LayoutLoader.getLayout(ResourcePaths.prefixPath("/gui/articlesButtonPanel.wxs"));
            LayoutLoader.getLayout(ResourcePaths.prefixPath("/gui/dialogPanel.wxs"));
            LayoutLoader.getLayout(ResourcePaths.prefixPath("/gui/inputBoxItem.wxs"));
            LayoutLoader.getLayout(ResourcePaths.prefixPath("/gui/listElement.wxs"));
            LayoutLoader.getLayout(ResourcePaths.prefixPath("/gui/listWidget.wxs"));
            LayoutLoader.getLayout(ResourcePaths.prefixPath("/gui/loginPanel.wxs"));
            LayoutLoader.getLayout(ResourcePaths.prefixPath("/gui/logoutPanel.wxs"));
            LayoutLoader.getLayout(ResourcePaths.prefixPath("/gui/passwordRecoveryPanel.wxs"));
            LayoutLoader.getLayout(ResourcePaths.prefixPath("/gui/selectBoxItem.wxs"));
            LayoutLoader.getLayout(ResourcePaths.prefixPath("/gui/waitPanel.wxs"));
            LayoutLoader.getLayout(ResourcePaths.prefixPath("/gui/asyncImagePanel.wxs"));
            final Object ref = textureStore.get(ResourcePaths.resolvePath("/img/YCMain"));
            resources.setViewport((BitmapFont) ref);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException("GUI init err: " + ex);
        }
        this.pointerQueue.clear();
    }

    public final void setListener(final PlaceholderScreen paintListener) {
        this.resources.paint(paintListener);
    }

    public final boolean containsRegion(final int n, final int n2) {
        final BaseScreen topScreen = this.topScreen();
        if (topScreen != null && topScreen.handleKey(n, n2)) {
            return true;
        }
        if (this.resources.getLayerCount() <= 0 && !this.resources.isActive()) {
            return false;
        }
        final IndexPool clickQueue = this.clickQueue;
        final IndexPair obj = new IndexPair(n, n2, System.currentTimeMillis());
        final IndexPool indexPool = clickQueue;
        synchronized (indexPool.v) {
            try {
                indexPool.v.addElement(obj);
                if (indexPool.v.size() > 100) {
                    indexPool.clear();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return true;
    }

    public final boolean containsPoint(final int n, final int n2, final int n3) {
        boolean trackedDrag = this.pressed;
        final boolean b = true;
        if (n == 0) {
            if (this.handlePointer(n2, n3)) {
                this.pressed = true;
                trackedDrag = b;
            } else {
                this.pressed = false;
                trackedDrag = false;
            }
        } else if (n == 1) {
            this.pressed = false;
        }
        final ObjectPool pointerQueue = this.pointerQueue;
        final KeyEvent obj = new KeyEvent(n, n2, n3, System.currentTimeMillis());
        final ObjectPool objectPool = pointerQueue;
        synchronized (objectPool.v) {
            try {
                objectPool.v.addElement(obj);
                if (objectPool.v.size() > 300) {
                    objectPool.clear();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return trackedDrag;
    }

    private synchronized boolean handlePointer(final int n, final int n2) {
        if (this.resources.isActive()) {
            return true;
        }
        for (int i = this.panels.size(), j = i - 1; j >= 0; --j) {
            final BaseScreen baseScreen = (BaseScreen)this.panels.elementAt(j);
            if (baseScreen.isModal() || baseScreen.isDone() || baseScreen.handlePointer(n, n2)) {
                return true;
            }
        }
        return false;
    }

    private KeyEvent evtXY;
    private int keyCnt;
    private IndexPair resourceObjs;

    public final synchronized void clear() {
        UiManager.currentTime = System.currentTimeMillis();
        UiManager.frameDelta = Math.min(Math.abs(UiManager.currentTime - UiManager.lastFrameTime), 100L);
        UiManager.lastFrameTime = UiManager.currentTime;
        // at most 20 pointer events per tick
        for (this.keyCnt = 0; (this.keyCnt++ < 20) && (this.evtXY = this.pointerQueue.pop()) != null; ) {
            this.resources.handleKey(this.evtXY);
        }
        while ((this.resourceObjs = this.clickQueue.pop()) != null) {
            this.resources.handleTouch(this.resourceObjs);
        }
        this.resources.processEvents();
        for (int i = this.panels.size(), n = i - 1; n >= 0; --n) {
            final BaseScreen baseScreen = (BaseScreen)this.panels.elementAt(n);
            baseScreen.onTick(UiManager.frameDelta);
            if (baseScreen.isModal()) {
                break;
            }
        }
    }

    public final void setVisible(final boolean b) {
        this.resources.setActive(b);
    }

    public final Interactive buildList(final SaveEntry[] array, final Callback callback) {
        if (array == null || array.length == 0) {
            return null;
        }
        final ListScreen listScreen = new ListScreen(this, array, callback);
        this.addScreen(listScreen, true);
        return listScreen;
    }

    public final Interactive buildGrid(final int n, final int n2, final int n3, final int n4, final int n5, final Callback callback, final Callback callback2) {
        final ArticlesButton articlesButton = new ArticlesButton(this, n, n2, n3, n4, n5, callback, callback2);
        this.addScreen(articlesButton, false);
        return articlesButton;
    }

    public final Interactive buildPanel(final CachedResource ad, final int n, final int n2, final int n3, final boolean b, final Callback callback, final Callback callback2) {
        final AsyncImagePanel asyncImagePanel = new AsyncImagePanel(this, ad, n, n2, 20, callback, null);
        this.addScreen(asyncImagePanel, b);
        return asyncImagePanel;
    }

    public final Interactive buildMenu(final Caption caption, final Caption caption2, final TextFieldSpec[] array, final NamedRef ae, final NamedRef ae2, final Callback callback) {
        String a;
        if (ae == null) {
            a = null;
        } else {
            a = ae.name;
        }
        String a2;
        if (ae2 == null) {
            a2 = null;
        } else {
            a2 = ae2.name;
        }
        final InputBoxPanel inputBoxPanel = new InputBoxPanel(this, ++this.idCounter, caption, null, array, a, a2, callback, null);
        this.addScreen(inputBoxPanel, true);
        return inputBoxPanel;
    }

    public final Interactive buildScreen(final Caption caption, final Caption caption2, final NamedRef[] array, final int n, final Callback callback) {
        String a = null;
        if (array != null && array.length > 0 && array[0] != null) {
            a = array[0].name;
        }
        String a2 = null;
        if (array != null && array.length >= 2 && array[1] != null) {
            a2 = array[1].name;
        }
        AbstractDialog abstractDialog;
        if (array != null && array.length > 2) {
            final MultiSelectPanel multiSelectPanel = new MultiSelectPanel(this, ++this.idCounter, caption, caption2, array, true, a, a2, callback, null, n);
            this.addScreen(multiSelectPanel, true);
            abstractDialog = multiSelectPanel;
        } else {
            abstractDialog = new ScrollDialog(this, ++this.idCounter, caption, caption2, a, a2, callback, n);
            this.addScreen(abstractDialog, true);
        }
        return abstractDialog;
    }

    public final Interactive buildDialog(final Caption caption, final Caption caption2, final NamedRef[] array, final boolean b, final NamedRef ae, final NamedRef ae2, final Callback callback) {
        String a;
        if (ae == null) {
            a = null;
        } else {
            a = ae.name;
        }
        String a2;
        if (ae2 == null) {
            a2 = null;
        } else {
            a2 = ae2.name;
        }
        final MultiSelectPanel multiSelectPanel = new MultiSelectPanel(this, ++this.idCounter, caption, caption2, array, !b, a, a2, callback, null, -1);
        this.addScreen(multiSelectPanel, true);
        return multiSelectPanel;
    }

    public final Interactive buildPage(final Caption caption, final Callback callback) {
        final Vector panels = this.panels;
        synchronized (panels) {
            // only one wait screen at a time
            for (int i = 0; i < this.panels.size(); ++i) {
                final BaseScreen baseScreen = (BaseScreen)this.panels.elementAt(i);
                if (baseScreen instanceof WaitScreen) {
                    baseScreen.close();
                    break;
                }
            }
        }

        final WaitScreen waitScreen = new WaitScreen(this, null, null);
        this.addScreen(waitScreen, true);
        return waitScreen;
    }

    public final NamedRegistry getTextureStore() {
        return this.textureStore;
    }

    public final KeyedRegistry getImageStore() {
        return this.animStore;
    }

    public final SpriteSheet getAnimation() {
        return (SpriteSheet)this.animStore.get(ResourcePaths.resolvePath("/img/guiAnims"));
    }

    public final ObjectPool getPointerQueue() {
        return this.pointerQueue;
    }

    private synchronized void addScreen(final BaseScreen baseScreen, final boolean a) {
        baseScreen.show(a);
        if (a) {
            this.panels.addElement(baseScreen);
        } else {
            this.panels.insertElementAt(baseScreen, 0);
        }
        this.pointerQueue.clear();
        this.clickQueue.clear();
        SceneManager.getInstance().processEvents();
    }

    private synchronized BaseScreen topScreen() {
        synchronized (this.panels) {
            if (this.panels.size() > 0) {
                return (BaseScreen)this.panels.lastElement();
            }
        }
        return null;
    }

    final synchronized void removeScreen(final BaseScreen baseScreen) {
        this.panels.removeElement(baseScreen);
        this.pointerQueue.clear();
        this.clickQueue.clear();
    }

    private void loadImages() {
        try {
            final Vector<String> vector = new Vector<String>();
            vector.addElement(new String(ResourcePaths.resolvePath("/img/DroidSans")));
            vector.addElement(new String(ResourcePaths.resolvePath("/img/YCMain")));
            vector.addElement(new String(ResourcePaths.resolvePath("/img/YCHeadlineRed")));
            vector.addElement(new String(ResourcePaths.resolvePath("/img/YCHeadlineRed_Bold")));
            vector.addElement(new String(ResourcePaths.resolvePath("/img/YCLogoCounter")));
            for (int i = 0; i < vector.size(); ++i) {
                final BitmapFont font = new BitmapFont();
                font.load(vector.elementAt(i));
                this.textureStore.add(font);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException("f err: " + ex);
        }
    }

    private void loadAnimations() {
        try {
            final Vector<String> vector = new Vector<String>();
            vector.addElement(ResourcePaths.resolvePath("/img/guiAnims"));
            vector.addElement(ResourcePaths.resolvePath("/img/newsBtn"));
            for (int i = 0; i < vector.size(); ++i) {
                final SpriteSheet sheet = new SpriteSheet();
                sheet.load(vector.elementAt(i));
                this.animStore.add(sheet);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException("im err: " + ex);
        }
    }
}
