/*
 * Keeps the stack of open screens and the input queues that feed the scene. Input arrives through
 * onKey and onPointer, which let the top screens claim it and otherwise queue it with a timestamp;
 * tick, run once per frame, drains those queues into the SceneManager and then ticks screens from
 * the top down. setSize has to run before screens are built, since it records the screen size and
 * loads the fonts, sprite sheets and layouts that screens look up. The build methods create
 * dialogs, lists and panels, show them and put them on the stack, and each push or removal empties
 * both input queues.
 */
import java.util.Vector;

public class UiManager implements ScreenFactory {
    public static int screenWidth;
    public static int screenHeight;
    static {
        UiManager.screenWidth = 0;
        UiManager.screenHeight = 0;
    }

    /**
     * Open screens, bottom first: modal screens are appended on top and non-modal ones are
     * inserted at index 0, so lastElement is the top screen.
     */
    private final Vector panels = new Vector();
    /**
     * Pre-incremented for each dialog, so the first dialog gets id 1.
     */
    private int idCounter = 0;

    /**
     * Holds the loaded sprite sheets; getImageStore hands it out and getAnimation reads guiAnims
     * from it.
     */
    private final KeyedRegistry animStore = new KeyedRegistry();
    private final NamedRegistry fontStore = new NamedRegistry();
    private static long lastFrameTime;
    private static long currentTime;
    /**
     * Milliseconds since the previous tick, clamped to 0..100.
     */
    private static long frameDelta;
    static {
        UiManager.lastFrameTime = 0L;
    }

    /**
     * Filled by onPointer and onKey under the queue's own lock, and drained by tick.
     */
    private final ObjectPool pointerQueue = new ObjectPool();
    private final IndexPool keyQueue = new IndexPool();
    /**
     * Whether the current press was claimed by a screen or by the dimmed scene; it drives
     * onPointer's return value for later events.
     */
    private boolean pressed;

    private final SceneManager scene = SceneManager.getInstance();

    public final boolean isActive() {
        return this.panels.size() > 0 || this.scene.isActive();
    }

    public final boolean isDimmed() {
        return this.scene.isActive();
    }

    /**
     * True if any open screen, not only the top one, covers the screen.
     */
    public final boolean isCoveringScreen() {
        for (int i = this.panels.size(), j = 0; j < i; ++j) {
            if (((BaseScreen)this.panels.elementAt(j)).coversScreen()) {
                return true;
            }
        }
        return false;
    }

    public final void setSize(final int width, final int height) {
        try {
            UiManager.screenWidth = width;
            UiManager.screenHeight = height;
            // Chooses the resource base for this size first; every load below builds its path
            // through ResourcePaths.
            ResourcePaths.selectBasePath(width, height);
            scene.setSize(width, height);
            loadImages();
            loadAnimations();
            // Requests each GUI layout up front; AbstractDialog.createPanel later asks for
            // dialogPanel.wxs by the same path.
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
            // The default font comes from the fonts that loadImages has just added.
            final Object ref = fontStore.get(ResourcePaths.resolvePath("/img/YCMain"));
            scene.setDefaultFont((BitmapFont) ref);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException("GUI init err: " + ex);
        }
        // Pointer events queued before the resize are dropped.
        this.pointerQueue.clear();
    }

    public final void paint(final PlaceholderScreen paintListener) {
        this.scene.paint(paintListener);
    }

    public final boolean onKey(final int type, final int keyCode) {
        final BaseScreen topScreen = this.topScreen();
        // The top screen gets the key first; a key it handles is never queued for the scene.
        if (topScreen != null && topScreen.handleKey(type, keyCode)) {
            return true;
        }
        // With no scene layers and no dimming, nothing would receive the key, so it is reported as
        // unhandled.
        if (this.scene.getLayerCount() <= 0 && !this.scene.isActive()) {
            return false;
        }
        final IndexPair obj = new IndexPair(type, keyCode, System.currentTimeMillis());
        final IndexPool indexPool = keyQueue;
        synchronized (indexPool.queue) {
            try {
                indexPool.queue.addElement(obj);
                // Past 100 queued keys the pool is cleared instead of growing further.
                if (indexPool.queue.size() > 100) {
                    indexPool.clear();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return true;
    }

    public final boolean onPointer(final int type, final int x, final int y) {
        // The default return for moves and other types: whether the current press was claimed.
        boolean trackedDrag = this.pressed;
        // Type 0 starts a press and decides it through handlePointer; type 1 ends it but still
        // returns the state from before, so the release of a claimed press reports true.
        if (type == 0) {
            if (this.handlePointer(x, y)) {
                this.pressed = true;
                trackedDrag = true;
            } else {
                this.pressed = false;
                trackedDrag = false;
            }
        } else if (type == 1) {
            this.pressed = false;
        }
        // Every pointer event is queued for the scene, whether or not a screen claimed it.
        final KeyEvent obj = new KeyEvent(type, x, y, System.currentTimeMillis());
        final ObjectPool objectPool = pointerQueue;
        synchronized (objectPool.queue) {
            try {
                objectPool.queue.addElement(obj);
                // The pointer backlog limit is 300 events.
                if (objectPool.queue.size() > 300) {
                    objectPool.clear();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return trackedDrag;
    }

    private synchronized boolean handlePointer(final int x, final int y) {
        // The dimmed scene claims every press.
        if (this.scene.isActive()) {
            return true;
        }
        // Walks from the top screen down; the first screen that covers the screen, blocks the
        // pointer or takes the point claims it, so any AbstractDialog, whose blocksPointer is
        // true, stops the walk.
        for (int i = this.panels.size(), j = i - 1; j >= 0; --j) {
            final BaseScreen baseScreen = (BaseScreen)this.panels.elementAt(j);
            if (baseScreen.coversScreen() || baseScreen.blocksPointer() || baseScreen.handlePointer(x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scratch fields for tick's drain loops.
     */
    private KeyEvent pointerEvent;
    private int pointerCount;
    private IndexPair keyPress;

    public final synchronized void tick() {
        UiManager.currentTime = System.currentTimeMillis();
        // The clamp keeps long pauses and clock jumps from producing huge steps: going from 1000
        // to 1250 gives 100, and the first tick, with lastFrameTime 0, also gives 100.
        UiManager.frameDelta = Math.min(Math.abs(UiManager.currentTime - UiManager.lastFrameTime), 100L);
        UiManager.lastFrameTime = UiManager.currentTime;
        // at most 20 pointer events per tick
        for (this.pointerCount = 0; (this.pointerCount++ < 20) && (this.pointerEvent = this.pointerQueue.pop()) != null; ) {
            this.scene.dispatchPointer(this.pointerEvent);
        }
        // Keys are drained completely every tick.
        while ((this.keyPress = this.keyQueue.pop()) != null) {
            this.scene.dispatchKey(this.keyPress);
        }
        this.scene.processEvents();
        // Screens tick from the top down and stop at the first one that covers the screen, so
        // screens hidden beneath it are not ticked.
        for (int i = this.panels.size(), n = i - 1; n >= 0; --n) {
            final BaseScreen baseScreen = (BaseScreen)this.panels.elementAt(n);
            baseScreen.onTick(UiManager.frameDelta);
            if (baseScreen.coversScreen()) {
                break;
            }
        }
    }

    public final void setDimmed(final boolean b) {
        this.scene.setActive(b);
    }

    public final Interactive buildList(final SaveEntry[] array, final Callback callback) {
        // A null or empty list opens nothing and returns null.
        if (array == null || array.length == 0) {
            return null;
        }
        final ListScreen listScreen = new ListScreen(this, array, callback);
        this.addScreen(listScreen, true);
        return listScreen;
    }

    public final Interactive buildNewsButton(final int feed, final int x, final int y, final int anchor, final int unread, final Callback onClick, final Callback onClose) {
        final ArticlesButton articlesButton = new ArticlesButton(this, feed, x, y, anchor, unread, onClick, onClose);
        // Non-modal, so it goes to the bottom of the stack, beneath any open dialog.
        this.addScreen(articlesButton, false);
        return articlesButton;
    }

    public final Interactive buildImagePanel(final CachedResource image, final int x, final int y, final int anchor, final boolean modal, final Callback onClick, final Callback onClose) {
        final AsyncImagePanel asyncImagePanel = new AsyncImagePanel(this, image, x, y, 20, onClick, null);
        this.addScreen(asyncImagePanel, modal);
        return asyncImagePanel;
    }

    public final Interactive buildInputBox(final Caption caption, final Caption caption2, final TextFieldSpec[] array, final NamedRef ok, final NamedRef cancel, final Callback callback) {
        String okText;
        // Null refs pass on as null button text.
        if (ok == null) {
            okText = null;
        } else {
            okText = ok.name;
        }
        String cancelText;
        if (cancel == null) {
            cancelText = null;
        } else {
            cancelText = cancel.name;
        }
        final InputBoxPanel inputBoxPanel = new InputBoxPanel(this, ++this.idCounter, caption, null, array, okText, cancelText, callback, null);
        this.addScreen(inputBoxPanel, true);
        return inputBoxPanel;
    }

    public final Interactive buildScreen(final Caption caption, final Caption caption2, final NamedRef[] array, final int defaultChoice, final Callback callback) {
        String okText = null;
        // The first entry names the OK button and the second the cancel button; a null array or
        // entry leaves that text null.
        if (array != null && array.length > 0 && array[0] != null) {
            okText = array[0].name;
        }
        String cancelText = null;
        if (array != null && array.length >= 2 && array[1] != null) {
            cancelText = array[1].name;
        }
        AbstractDialog abstractDialog;
        // More than two entries need a selection panel that holds all of them: three entries give
        // a MultiSelectPanel, two give a ScrollDialog with both buttons, and one gives a
        // ScrollDialog with OK alone.
        if (array != null && array.length > 2) {
            final MultiSelectPanel multiSelectPanel = new MultiSelectPanel(this, ++this.idCounter, caption, caption2, array, true, okText, cancelText, callback, null, defaultChoice);
            this.addScreen(multiSelectPanel, true);
            abstractDialog = multiSelectPanel;
        } else {
            abstractDialog = new ScrollDialog(this, ++this.idCounter, caption, caption2, okText, cancelText, callback, defaultChoice);
            this.addScreen(abstractDialog, true);
        }
        return abstractDialog;
    }

    public final Interactive buildDialog(final Caption caption, final Caption caption2, final NamedRef[] array, final boolean allowMultiple, final NamedRef ok, final NamedRef cancel, final Callback callback) {
        String okText;
        // A null ref leaves that button's text null, which AbstractDialog.show turns into a hidden
        // button.
        if (ok == null) {
            okText = null;
        } else {
            okText = ok.name;
        }
        String cancelText;
        if (cancel == null) {
            cancelText = null;
        } else {
            cancelText = cancel.name;
        }
        // The panel gets the negation of allowMultiple, and the default choice -1 matches neither
        // branch of AbstractDialog.triggerDefault.
        final MultiSelectPanel multiSelectPanel = new MultiSelectPanel(this, ++this.idCounter, caption, caption2, array, !allowMultiple, okText, cancelText, callback, null, -1);
        this.addScreen(multiSelectPanel, true);
        return multiSelectPanel;
    }

    public final Interactive buildWaitScreen(final Caption caption, final Callback callback) {
        // Only the first wait screen found is closed before the new one is added.
        synchronized (this.panels) {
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

    public final NamedRegistry getFontStore() {
        return this.fontStore;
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

    private synchronized void addScreen(final BaseScreen baseScreen, final boolean modal) {
        baseScreen.show(modal);
        // Modal screens go on top and become topScreen for key input; non-modal ones go to index
        // 0.
        if (modal) {
            this.panels.addElement(baseScreen);
        } else {
            this.panels.insertElementAt(baseScreen, 0);
        }
        // Input queued before the screen appeared is dropped so it cannot act on the new stack.
        this.pointerQueue.clear();
        this.keyQueue.clear();
        SceneManager.getInstance().processEvents();
    }

    private synchronized BaseScreen topScreen() {
        // Also locks the vector, as buildWaitScreen does.
        synchronized (this.panels) {
            if (this.panels.size() > 0) {
                return (BaseScreen)this.panels.lastElement();
            }
        }
        return null;
    }

    final synchronized void removeScreen(final BaseScreen baseScreen) {
        // Clearing the queues here drops input that was aimed at the removed screen.
        this.panels.removeElement(baseScreen);
        this.pointerQueue.clear();
        this.keyQueue.clear();
    }

    /**
     * Loads the five bitmap fonts, not images, into fontStore; any failure is rethrown as a
     * RuntimeException.
     */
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
                this.fontStore.add(font);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException("f err: " + ex);
        }
    }

    /**
     * Loads the two sprite sheets into animStore; getAnimation later reads guiAnims back by the
     * same resolved path.
     */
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
