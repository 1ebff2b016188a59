/*
 * Single shared manager for the scene: it keeps a stack of back layers, a stack of modal layers
 * and a full-screen dim layer, and turns them into one ordered draw list. The draw list is rebuilt
 * lazily whenever listDirty is set. paint draws it first to last, findWidget hit-tests it last to
 * first, and updateAll updates it last to first. Key and pointer input pick a target on press
 * (action 0), keep feeding it, and drop it on release (action 1). processEvents drains the pending
 * event queue and dispatches each event by kind: it pushes or removes layers, calls widget hooks
 * and adjusts scroll targets and scrollbar thumbs, using pooled Rect, Point and GuiSize scratch
 * objects for each event.
 */
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

final public class SceneManager
{
   /**
    * Created on the first getInstance call; the private constructor leaves this as the only way to
    * obtain the manager.
    */
   private static SceneManager instance = null;
   /**
    * Non-modal layers in push order, so the last element is the topmost; all of them sit beneath
    * every modal layer in the draw list.
    */
   private final Vector backLayers = new Vector();
   /**
    * Modal layers in push order; the last element is the top layer used for key focus and by event
    * kinds 2, 4, 6 and 8.
    */
   private final Vector modalLayers = new Stack();
   /**
    * Cached from Localization on each setSize call.
    */
   private int languageIndex;
   /**
    * Filled by enqueueEvent and drained first-in first-out by processEvents.
    */
   private final Vector pendingEvents = new Vector();
   private TextMetrics defaultMetrics;
   private TextBuffer console = null;
   /**
    * Set by markDirty and cleared at the end of paint.
    */
   private boolean dirty;
   /**
    * When false, processEvents skips the vibration output for events with a positive depth.
    */
   private boolean vibrationEnabled;
   private int width = 0;
   private int height = 0;
   /**
    * Layout base size derived in setSize; it stays 0 until the first setSize call.
    */
   private int unit = 0;
   /**
    * While true, the dim layer joins the draw list even with no layers, it becomes the fallback
    * target for presses, and both dispatch methods report input as handled.
    */
   private boolean active;
   /**
    * Reused holder for the pointer-press position passed to findWidget.
    */
   private final Point origin;
   /**
    * Receives key input from a key press until its release.
    */
   private Widget focusedWidget;
   /**
    * Receives pointer input from a pointer press until its release.
    */
   private Widget pressedWidget;
   private Widget lastWidget;
   /**
    * Scratch reference reused while rebuildDrawList walks the stacks.
    */
   private Widget tempWidget;
   /**
    * Sized to the full screen in setSize; rebuildDrawList places it directly under the top modal
    * layer, or above all back layers when there are no modal layers.
    */
   private final TiledBackground dimLayer;
   /**
    * Layers in drawing order: index 0 is drawn first (bottom) and the last element is hit-tested
    * first (top).
    */
   private final Vector drawList;
   /**
    * Set by every change to the stacks or to active; rebuildDrawList does work only while it is
    * true.
    */
   private boolean listDirty;
   private Widget drawingWidget;
   /**
    * Holds the filter of the most recent handler widget inspected in processEvents; it is
    * overwritten per event.
    */
   private EventFilter eventFilter;

   public final void setSize(int newWidth, int newHeight) {
        this.width = newWidth;
        this.height = newHeight;
        // One fortieth of the larger side, with a floor of 18: 240x320 gives 320/40 = 8, which is
        // raised to 18; 800x480 gives 20.
        this.unit = Math.max(this.width, this.height) / 40;
        if(this.unit < 18) {
           this.unit = 18;
        }

        this.dimLayer.setSize(new GuiSize(newWidth, newHeight));
        this.languageIndex = Localization.getLanguageIndex();
        // Clears held-key state after the resize so key state from before the resize does not
        // persist.
        InputState.resetKeys();
   }

   public static final SceneManager getInstance() {
      if(instance == null) {
         instance = new SceneManager();
      }

      return instance;
   }

   public final int getUnit() {
      return this.unit;
   }

   public final boolean isActive() {
      return this.active;
   }

   public final void setActive(boolean value) {
      this.active = value;
      // active decides whether the dim layer is in the draw list, so the list must be rebuilt.
      this.listDirty = true;
   }

    /**
     * Routes one key action to a single focused widget; actions other than press and release reach
     * handleInput only through the key-state update of a press or release, so in between they just
     * keep focus unchanged.
     */
    public final synchronized boolean dispatchKey(IndexPair pair) {
        boolean handled = this.focusedWidget != null;
        if(pair.action == 0) {
           this.lastWidget = this.topWidget();
           // The top modal layer takes focus; with no modal layers the dim layer does, but only
           // while the manager is active.
           Widget target = this.lastWidget != null?this.lastWidget:(this.active?this.dimLayer:null);
           if(target != null) {
              this.focusedWidget = target;
              handled = true;
           } else {
              this.focusedWidget = null;
              handled = false;
           }
        }

        if(this.focusedWidget != null) {
           if(pair.action == 0 || pair.action == 1) {
              // The key is recorded as down on press and as up on release before the widget reads
              // InputState in handleInput.
              InputState.setKeyState(pair.keyCode, pair.action == 0);
              this.focusedWidget.handleInput();
           }

           if(pair.action == 1) {
              this.focusedWidget = null;
           }
        }

        // The action counts as handled if a focus target existed or the manager is active, so an
        // active manager consumes every key.
        if(!handled && !this.active) {
           return false;
        } else {
           return true;
        }
    }

    /**
     * Works like dispatchKey but hit-tests the press position, and every action, including those
     * between press and release, goes to the pressed widget through handleKey.
     */
    public final synchronized boolean dispatchPointer(KeyEvent keyEvent) {
        boolean handled = this.pressedWidget != null;
        if(keyEvent.action == 0) {
           this.origin.setXY(keyEvent.x, keyEvent.y);
           Widget target;
           if((target = this.findWidget(this.origin)) != null) {
              this.pressedWidget = target;
              handled = true;
           } else {
              this.pressedWidget = null;
              handled = false;
           }
        }

        if(this.pressedWidget != null) {
           this.pressedWidget.handleKey(keyEvent);
           if(keyEvent.action == 1) {
              this.pressedWidget = null;
           }
        }

        if(!handled && !this.active) {
           return false;
        } else {
           return true;
        }
    }

   /**
    * Starts inactive with listDirty set, so the first paint, hit test or event pass builds the
    * draw list; the console starts with the text "...".
    */
   private SceneManager() {
      new Point();
      this.active = false;
      this.origin = new Point();
      this.focusedWidget = null;
      this.pressedWidget = null;
      this.lastWidget = null;
      this.tempWidget = null;
      this.dimLayer = new TiledBackground();
      this.drawList = new Vector(5);
      this.listDirty = true;
      this.drawingWidget = null;
      this.eventFilter = null;
      this.console = new TextBuffer();
      this.console.append("...");
      this.vibrationEnabled = true;
      this.width = 0;
      this.height = 0;
   }

   /**
    * Rebuilds the list first so the hit test sees the current stacks, then asks layers from
    * topmost down; the first non-null hitTest result wins, otherwise the dim layer is returned
    * when active.
    */
   private Widget findWidget(Point point) {
      this.rebuildDrawList();
      if(this.drawList.size() > 0) {
         synchronized(this.drawList) {
            for(int index = this.drawList.size() - 1; index >= 0; --index) {
               Widget layer = (Widget)this.drawList.elementAt(index);
               Widget hit;
               if((hit = layer.hitTest(point)) != null) {
                  return hit;
               }
            }
         }
      }

      return this.active?this.dimLayer:null;
   }

   public final boolean isModalLayer(Widget widget) {
      // True for any modal layer and for the dim layer, false for back layers and unknown widgets.
      return !this.modalLayers.contains(widget) && widget != this.dimLayer?false:true;
   }

   public final int getLayerCount() {
      // Counts only modal layers; back layers and the dim layer are not included.
      return this.modalLayers.size();
   }

    final void enqueueEvent(EventNode event) {
        this.pendingEvents.addElement(event);
    }

    final boolean hasPendingEvents() {
        return this.pendingEvents.size() > 0;
    }

   /**
    * Returns the last modal layer or null.
    */
   private Widget topWidget() {
      if(this.modalLayers.size() > 0) {
         synchronized(this.modalLayers) {
            try {
               return (Widget)this.modalLayers.lastElement();
            } catch (Exception e) {
               return null;
            }
         }
      } else {
         return null;
      }
   }

   /**
    * Each layer is drawn and then its children in list order, so later layers paint over earlier
    * ones, all clipped to the full screen bounds.
    */
   public final void paint(PlaceholderScreen placeholderScreen) {
      this.rebuildDrawList();
      Vector layers;
      if((layers = this.drawList).size() != 0) {
         synchronized(layers) {
            Rect clip = Rect.getPool().acquire();
            this.getScreenBounds(clip);
            int index = 0;

            while(index < layers.size()) {
               this.drawingWidget = (Widget)layers.elementAt(index);
               this.drawingWidget.draw(placeholderScreen, clip);
               this.drawingWidget.drawChildren(placeholderScreen, clip);
               ++index;
            }

            // The pooled clip rect goes back to the pool after the loop.
            Rect.getPool().release(clip);
         }
      }

      if(this.dirty) {
         this.dirty = false;
      }

   }

   /**
    * Recomputes drawList from the two stacks, the dim layer and active whenever listDirty is set.
    */
   private final void rebuildDrawList() {
      rebuild:
      while(this.listDirty) {
         this.listDirty = false;
         synchronized(this.drawList) {
            this.drawList.removeAllElements();
            // With no layers at all and not active, the list stays empty and the three scratch
            // pools are cleared.
            if(this.backLayers.size() != 0 || this.modalLayers.size() != 0 || this.active) {
               boolean idleAdded = false;
               synchronized(this.modalLayers) {
                  // Walks modal layers from the top down and inserts each at the front, so the
                  // finished list runs bottom to top; with modal A, B, C (C on top), none
                  // blocking, and back layers X, Y, the result is X, Y, A, B, dim, C.
                  for(int index = this.modalLayers.size() - 1; index >= 0; --index) {
                     this.tempWidget = (Widget)this.modalLayers.elementAt(index);
                     this.drawList.insertElementAt(this.tempWidget, 0);
                     // a blocking layer hides everything below it, including the back layers
                     if(this.tempWidget.blocksBelow()) {
                        // Restarts the labelled while loop, which exits at once unless listDirty
                        // was set again meanwhile, leaving only the modal layers from the top down
                        // to the blocking one; when the top layer itself blocks, the dim layer is
                        // left out too.
                        continue rebuild;
                     }

                     // Runs right after the top modal layer is inserted, so the dim layer lands
                     // directly beneath it and above every other layer.
                     if(!idleAdded) {
                        this.drawList.insertElementAt(this.dimLayer, 0);
                        idleAdded = true;
                     }
                  }
               }

               // idleAdded can still be false here only when there are no modal layers; then an
               // active manager puts the dim layer above all back layers.
               if(!idleAdded && this.active) {
                  this.drawList.insertElementAt(this.dimLayer, 0);
               }

               synchronized(this.backLayers) {
                  // Back layers are added under everything collected so far, from the top down,
                  // stopping after the first one that blocks.
                  for(int index = this.backLayers.size() - 1; index >= 0; --index) {
                     this.tempWidget = (Widget)this.backLayers.elementAt(index);
                     this.drawList.insertElementAt(this.tempWidget, 0);
                     if(this.tempWidget.blocksBelow()) {
                        break;
                     }
                  }
               }
            } else {
               Rect.getPool().clear();
               Point.getPool().clear();
               GuiSize.getPool().clear();
            }
         }
      }

   }

   /**
    * A null widget is ignored. Modal widgets go onto the modal stack and get onAttach; both kinds
    * get flag 7. The locks are taken in the same order as in removeWidget and clearAll.
    */
   public final void pushWidget(Widget widget, boolean modal) {
      synchronized(this.backLayers) {
         synchronized(this.modalLayers) {
            if(widget == null) {
               return;
            }

            if(modal) {
               this.modalLayers.addElement(widget);
            } else {
               this.backLayers.addElement(widget);
            }

            widget.setFlag(7, true);
            if(modal) {
               widget.onAttach();
            }

            InputState.resetKeys();
            this.listDirty = true;
         }

      }
   }

   /**
    * Sets flag 6, detaches the widget from any parent and removes it from whichever stack holds
    * it; removing from the other stack has no effect.
    */
   public final void removeWidget(Widget widget) {
      synchronized(this.backLayers) {
         synchronized(this.modalLayers) {
            if(widget == null) {
               return;
            }

            widget.setFlag(6, true);
            Widget parent;
            if((parent = widget.getParent()) != null) {
               parent.removeChild(widget);
            }

            this.backLayers.removeElement(widget);
            this.modalLayers.removeElement(widget);
            InputState.resetKeys();
            this.listDirty = true;
         }

      }
   }

   /**
    * Empties back layers first, then modal layers, always removing the last element. Java monitors
    * are reentrant, so the nested locking inside removeWidget does not block. Exceptions from a
    * single removal are ignored.
    */
   private void clearAll() {
      synchronized(this.backLayers) {
         synchronized(this.modalLayers) {
            Vector[] layerLists = new Vector[]{this.backLayers, this.modalLayers};

            for(int index = 0; index < layerLists.length; ++index) {
               while(layerLists[index].size() > 0) {
                  try {
                     this.removeWidget((Widget)layerLists[index].lastElement());
                  } catch (Exception e) {
                     ;
                  }
               }
            }
         }

      }
   }

   /**
    * Handles all queued events, then rebuilds the draw list, plays the next key from InputState
    * and updates every layer.
    */
   public final void processEvents() {
      if(this.pendingEvents.size() > 0) {
         synchronized(this.pendingEvents) {
            while(this.pendingEvents.size() > 0) {
               // Removing from the front keeps events in arrival order; events queued by handlers
               // during the loop are handled in the same pass.
               EventNode event = (EventNode)this.pendingEvents.elementAt(0);
               this.pendingEvents.removeElementAt(0);
               getInstance();
               // sound output is stubbed out; these branches only log
               if(event.order != -1 && null != null) {
                  System.out.println("soundManager.play(m_soundID, m_soundLoop, m_soundPanning); STUB");
               }

               if(event.depth > 0 && getInstance().vibrationEnabled) {
                  System.out.println("soundManager.vibrate(m_vibrationDuration); STUB");
               }

               // An event whose own filter accepts it is consumed and skips dispatch entirely.
               if(event.filter != null && event.filter.accept(event)) {
                  continue;
               }

               Widget handler;
               // Dispatch is skipped only when the event has a handler widget, its kind exceeds
               // 65536, and that widget's filter exists and accepts it; kinds up to 65536 bypass
               // handler filters.
               if(event != null && ((handler = event.getWidget()) == null || event.getKind() <= 65536 || (this.eventFilter = handler.getFilter()) == null || !this.eventFilter.accept(event))) {
                  // Scratch objects are acquired for each event; every break inside a case leaves
                  // only the switch, so the release after it still runs.
                  Rect rect = Rect.getPool().acquire();
                  Point point = Point.getPool().acquire();
                  GuiSize size = GuiSize.getPool().acquire();
                  switch(event.getKind()) {
                  // Kind 1 targets the event's own widget and kind 2 the top modal layer, with
                  // fromTop marking the latter. A zero code is replaced by the spot, and the data
                  // is kept only when the code equals the spot: code 0 with spot 5 sends 5 with
                  // the data, while code 7 with spot 5 sends 7 with null.
                  case 1:
                  case 2: {
                     Widget target;
                     boolean fromTop;
                     if(event.getKind() == 1) {
                        target = event.getWidget();
                        fromTop = false;
                     } else {
                        target = this.topWidget();
                        fromTop = true;
                     }

                     if(target != null) {
                        int code;
                        if((code = event.getCode()) == 0) {
                           code = event.getSpot();
                        }

                        Object result = event.getData();
                        if(code != event.getSpot()) {
                           result = null;
                        }

                        target.sendEvent(code, fromTop, result);
                     }
                     break;
                  }
                  // Kinds 3, 4 and 7 change the stacks through pushWidget and removeWidget, so the
                  // draw list is rebuilt after the loop.
                  case 3:
                     this.pushWidget((Widget)event.getPayload(), true);
                     break;
                  case 4:
                     this.removeWidget(this.topWidget());
                     break;
                  case 5:
                     ((Widget)event.getPayload()).onEnter();
                     break;
                  // Calls attachTo on the top modal layer with the payload widget and sets flag 7
                  // on the payload.
                  case 6: {
                     Widget top = this.topWidget();
                     Widget child = (Widget)event.getPayload();
                     if(top != null && child != null) {
                        top.attachTo(child);
                        child.setFlag(7, true);
                     }
                     break;
                  }
                  case 7:
                     this.removeWidget((Widget)event.getPayload());
                     break;
                  // Looks up a child of the top modal layer by the event code and calls onAttach
                  // on it.
                  case 8: {
                     Widget top = this.topWidget();
                     Widget child;
                     if(top != null && (child = top.getChildById(event.getCode(), true)) != null) {
                        child.onAttach();
                     }
                     break;
                  }
                  // Kinds 9 to 14 forward navigation calls to the handler widget; for these, a
                  // null handler means the event does nothing.
                  case 9:
                     if(handler != null) {
                        handler.onLeft();
                     }
                     break;
                  case 10:
                     if(handler != null) {
                        handler.onRight();
                     }
                     break;
                  case 11:
                     if(handler != null) {
                        handler.onUp();
                     }
                     break;
                  case 12:
                     if(handler != null) {
                        handler.onDown();
                     }
                     break;
                  case 13:
                     if(handler != null) {
                        handler.onSelect();
                     }
                     break;
                  case 14:
                     if(handler != null) {
                        handler.onBack();
                     }
                     break;
                  // Kinds 15 and 16 set or clear the handler flag numbered by the event code.
                  case 15:
                     if(handler != null) {
                        handler.setFlag(event.getCode(), true);
                     }
                     break;
                  case 16:
                     if(handler != null) {
                        handler.setFlag(event.getCode(), false);
                     }
                     break;
                  // The step defaults to an eighth of the screen height. A target below the
                  // current scroll is pulled down in steps until it is at or under it: height 320
                  // gives step 40, and with scroll 100 and target 150 the target goes to 110 and
                  // then 70. Otherwise the target becomes scroll minus step, and the result is
                  // clamped.
                  case 17:
                     if(handler != null) {
                        int step = event.getCode();
                        if(step == 0) {
                           step = getInstance().getHeight() >> 3;
                        }

                        if(handler.scroll.y < handler.scrollTarget.y) {
                           while(handler.scroll.y < handler.scrollTarget.y) {
                              handler.scrollTarget.y -= step;
                           }
                        } else {
                           handler.scrollTarget.y = handler.scroll.y - step;
                        }

                        handler.scrollTarget.y = handler.clampScrollY(handler.scrollTarget.y);
                     }
                     break;
                  // Kinds 18 and 20 pass the event code to setAnchorY and setAnchorX.
                  case 18:
                     if(handler != null) {
                        handler.setAnchorY(event.getCode());
                     }
                     break;
                  // Uses an eighth of the width by default but subtracts the step only once: width
                  // 240 gives step 30, and with scroll 0 and target 50 the target becomes 20
                  // before clamping.
                  case 19:
                     if(handler != null) {
                        int step = event.getCode();
                        if(step == 0) {
                           step = getInstance().getWidth() >> 3;
                        }

                        if(handler.scroll.x < handler.scrollTarget.x) {
                           handler.scrollTarget.x -= step;
                        } else {
                           handler.scrollTarget.x = handler.scroll.x - step;
                        }

                        handler.scrollTarget.x = handler.clampScrollX(handler.scrollTarget.x);
                     }
                     break;
                  case 20:
                     if(handler != null) {
                        handler.setAnchorX(event.getCode());
                     }
                     break;
                  // Kinds 21 and 22 call scrollUp and scrollDown, 23 resets the horizontal scroll
                  // target to the area's origin x while keeping y, and 24 calls fitContent.
                  case 21:
                     if(handler != null) {
                        handler.scrollUp();
                     }
                     break;
                  case 22:
                     if(handler != null) {
                        handler.scrollDown();
                     }
                     break;
                  case 23:
                     if(handler != null) {
                        handler.scrollTarget.setXY(handler.area.origin.x, handler.scrollTarget.y);
                     }
                     break;
                  case 24:
                     if(handler != null) {
                        handler.fitContent();
                     }
                     break;
                  // Places the scrollbar thumb in proportion to the view's scroll, multiplying
                  // before dividing to keep integer precision: scrolled 100, extent 600 and frame
                  // 200 give range 400; a track of 200 and a thumb of 40 leave 160, so thumbY =
                  // 100*160/400 = 40.
                  case 25: {
                     Widget view = event.getWidget();
                     Widget thumb = (Widget)event.getPayload();
                     Widget track;
                     if(view != null && thumb != null && (track = thumb.getParent()) != null) {
                        int originY = view.getOrigin().y;
                        int scrolled = originY + view.contentOffset.y;
                        int range = view.getExtent().size.height - view.getFrame().size.height;
                        thumb.getSize(size);
                        int thumbY = scrolled * (track.getFrame().size.height - size.height) / range;
                        thumb.readPosition(point);
                        thumb.setPosition(new Point(point.x, thumbY));
                     }
                     break;
                  }
                  // Only spots 4 and 5 count. With a parented source, a y at or above the source's
                  // top sends 13, at or below its bottom sends 14, and anything between sends
                  // nothing. Without a source, target height 100 sends 13 for y 30 and 14 for y
                  // 50.
                  case 27: {
                     Widget source = (Widget)event.getPayload();
                     Widget target;
                     if((target = event.getWidget()) != null && (event.getSpot() == 4 || event.getSpot() == 5)) {
                        IntPairHolder hit = (IntPairHolder)event.getData();
                        if(source != null) {
                           if(source.getParent() != null) {
                              source.getBounds(rect);
                              if(hit.value.y <= rect.origin.y) {
                                 target.sendEvent(13, false, null);
                                 break;
                              }

                              if(hit.value.y >= rect.getBottom()) {
                                 target.sendEvent(14, false, null);
                              }
                           }
                           break;
                        }

                        target.getBounds(rect);
                        if(hit.value.y < rect.size.height >> 1) {
                           target.sendEvent(13, false, null);
                           break;
                        }

                        target.sendEvent(14, false, null);
                     }
                     break;
                  }
                  // Drags the thumb on spot 17. The previous drag point is converted to thumb
                  // coordinates and centred on the thumb, clamped to 0..range, then mapped to a
                  // view offset. Track 200 and thumb 40 give range 160; local y 100 gives thumbY
                  // 80; extent 600 and frame 200 give offset 80*400/160 = 200.
                  case 29: {
                     Widget thumb = (Widget)event.getPayload();
                     Widget view;
                     Widget track;
                     if((view = event.getWidget()) != null && thumb != null && event.getSpot() == 17 && (track = thumb.getParent()) != null) {
                        DualState drag = (DualState)event.getData();
                        thumb.getSize(size);
                        int range = track.getFrame().size.height - size.height;
                        thumb.readPosition(point);
                        Point local = new Point();
                        thumb.translatePoint(drag.previous, false, local);
                        thumb.getSize(size);
                        int thumbY;
                        if((thumbY = local.y - (size.height >> 1)) < 0) {
                           thumbY = 0;
                        } else if(thumbY > range) {
                           thumbY = range;
                        }

                        int offsetY;
                        // Only a non-negative offset is applied; the view is then clamped to its
                        // origin and the thumb moved to thumbY.
                        if((offsetY = thumbY * (view.getExtent().size.height - view.getFrame().size.height) / range) >= 0) {
                           view.setOffset(new Point(view.getOrigin().x, offsetY));
                           view.clampTo(view.getOrigin());
                           thumb.readPosition(point);
                           thumb.setPosition(new Point(point.x, thumbY));
                        }
                     }
                     break;
                  }
                  case 31:
                     if(event.getSpot() == 256) {
                        System.out.println("m_soundManager.setSoundLevel(sliderData.value); STUB");
                     }
                     break;
                  case 32:
                     if(event.getSpot() == 256) {
                        System.out.println("m_soundManager.setSoundLevel(sliderData.value); STUB");
                     }
                     break;
                  case 33:
                     if(event.getSpot() == 256) {
                        System.out.println("m_soundManager.setMusicLevel(sliderData.value); STUB");
                     }
                     break;
                  // Wraps the event code in an IntHolder and forwards it: code 11 becomes event
                  // 513, code 12 becomes 514, and any other code becomes 18.
                  case 34: {
                     Widget target;
                     if((target = event.getWidget()) != null) {
                        IntHolder holder;
                        if((holder = new IntHolder(event.getCode())).value == 11) {
                           target.sendEvent(513, false, holder);
                           break;
                        }

                        if(holder.value == 12) {
                           target.sendEvent(514, false, holder);
                           break;
                        }

                        target.sendEvent(18, false, holder);
                     }
                     break;
                  }
                  case 35: {
                     String url;
                     if((url = (String)event.getPayload()) != null) {
                        // A payload with no scheme separator gets the http prefix before
                        // Browser.openUrl receives it.
                        if(url.indexOf("://") < 0) {
                           url = "http://" + url;
                        }

                        Browser.openUrl(url);
                     }
                     break;
                  }
                  // Removes every layer and then calls Settings.flush.
                  case 36:
                     this.clearAll();
                     Settings.flush();
                     break;
                  // On spot 17, moves the target by the drag delta: previous (10,10) and current
                  // (15,7) give moveBy(5,-3).
                  case 37: {
                     Widget target;
                     if((target = event.getWidget()) != null && event.getSpot() == 17) {
                        DualState drag = (DualState)event.getData();
                        target.moveBy(drag.current.x - drag.previous.x, drag.current.y - drag.previous.y);
                     }
                     break;
                  }
                  default:
                     break;
                  }

                  Rect.getPool().release(rect);
                  Point.getPool().release(point);
                  GuiSize.getPool().release(size);
               }
            }
         }
      }

      // Rebuilding here lets stack changes made by events take effect in the same update pass.
      this.rebuildDrawList();
      InputState.playNextKey();
      if(this.drawList.size() == 0) {
         return;
      }

      updateAll(this.drawList);
   }

   /**
    * Updates layers from the topmost down, the reverse of drawing order.
    */
   private static void updateAll(Vector layers) {
      if(layers.size() != 0) {
         synchronized(layers) {
            for(int index = layers.size() - 1; index >= 0; --index) {
               ((Widget)layers.elementAt(index)).update();
            }
         }
      }

   }

   final Object findObject(String name) {
      // Always returns null, whatever the name.
      return null;
   }

   public final void getScreenBounds(Rect rect) {
      rect.setBounds(0, 0, this.width, this.height);
   }

   public static void getClip(Graphics graphics, Rect rect) {
      rect.setBounds(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight());
   }

   public static void setClip(Graphics graphics, Rect rect) {
      graphics.setClip(rect.origin.x, rect.origin.y, rect.size.width, rect.size.height);
   }

   /**
    * Graphics.clipRect intersects the current clip with the rect, unlike setClip, which replaces
    * it.
    */
   public static void clipRect(Graphics graphics, Rect rect) {
      graphics.clipRect(rect.origin.x, rect.origin.y, rect.size.width, rect.size.height);
   }

   /**
    * Tests whether the spans [x, x+width) overlap. A span starting at or after this one overlaps
    * if it starts before this one's end; one starting earlier overlaps if it ends past this start;
    * one covering both ends also counts. For [10,30), the span [5,12) overlaps, but [0,10) does
    * not, so touching edges are not counted.
    */
   public static boolean overlapsX(Point position, GuiSize extent, Point otherPosition, GuiSize otherExtent) {
      if(otherPosition.x >= position.x) {
         if(otherPosition.x < position.x + extent.width) {
            return true;
         }
      } else if(otherPosition.x + otherExtent.width <= position.x + extent.width) {
         if(otherPosition.x + otherExtent.width > position.x) {
            return true;
         }
      } else if(otherPosition.x <= position.x && otherPosition.x + otherExtent.width >= position.x + extent.width) {
         return true;
      }

      return false;
   }

   /**
    * Same span test as overlapsX, applied to y and height.
    */
   public static boolean overlapsY(Point position, GuiSize extent, Point otherPosition, GuiSize otherExtent) {
      if(otherPosition.y >= position.y) {
         if(otherPosition.y < position.y + extent.height) {
            return true;
         }
      } else if(otherPosition.y + otherExtent.height <= position.y + extent.height) {
         if(otherPosition.y + otherExtent.height > position.y) {
            return true;
         }
      } else if(otherPosition.y <= position.y && otherPosition.y + otherExtent.height >= position.y + extent.height) {
         return true;
      }

      return false;
   }

   public final int getWidth() {
      return this.width;
   }

   public final int getHeight() {
      return this.height;
   }

   public final int getLanguageIndex() {
      return this.languageIndex;
   }

   public final void setDefaultFont(BitmapFont font) {
      // A new TextMetrics replaces the previous default on each call; getDefaultMetrics returns
      // null until this has been called.
      this.defaultMetrics = new TextMetrics(font);
   }

   public final TextMetrics getDefaultMetrics() {
      return this.defaultMetrics;
   }

   final TextBuffer getConsole() {
      return this.console;
   }

   final void markDirty() {
      this.dirty = true;
   }
}
