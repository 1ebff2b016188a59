/*
 * Horizontal slider widget: presses arrive through handleEvent and become new values, and setValue
 * snaps to the step, clamps to the range and sends a change event. The paint methods share
 * layoutThumb for the track rectangle and valueOffset to place fill and thumb, borrowing temporary
 * Rect and GuiSize objects from their pools.
 */
import javax.microedition.lcdui.Graphics;

public final class Slider extends Widget {

   private int minValue;
   private int maxValue;
   private int value;
   private int step;
   private boolean enabled;
   private boolean visible;
   private boolean snapToStep;
   private int dragIndex;

   private void initialize(int i) {
      id = i;
      minValue = 0;
      maxValue = 100;
      value = minValue;
      step = 1;
      enabled = false;
      visible = true;
      snapToStep = true;
      dragIndex = 0;
      focusable = true;
      // Each handler is bound to this slider; code 5 goes through SliderListener, which forwards
      // to handleEvent.
      addHandler(10, 0, 0, this, new SliderStopListener(this));
      addHandler(11, 0, 0, this, new SliderStartListener(this));
      addHandler(4, 0, 0, this, new SliderFilterListener(this));
      addHandler(5, 0, 0, this, new SliderListener(this));
   }

   // Mode 5 moves the value to the pressed position, mode 4 steps towards a press outside the track.
   static boolean handleEvent(EventNode node) {
      Slider slider;
      if ((slider = (Slider) node.widget) != null) {

         if (node.spot != 4) {
            if (node.spot != 5) {
               return false;
            }
         }
         if (node.spot != 4) {
            if (node.spot != 5) {
               return false;
            }
         }
         Rect rect = Rect.getPool().acquire();
         Point p = ((IntPairHolder) node.data).value;
         {

            slider.layoutThumb(slider.bounds, false, rect);
            if (node.spot == 5 && rect.containsPoint(p)) {
               // Maps the press position onto the range, e.g. min 0, max 100, track width 50 and a
               // press 25 pixels in gives 0 + 25*101/50 = 50; setValue then snaps and clamps it.
               slider.setValue(slider.minValue + (p.x - rect.origin.x) * (slider.maxValue - slider.minValue + 1) / rect.size.width);
            }
            else if (node.spot == 4) {
               // Stepping on a press outside the track only applies while flag 4 is set.
               if (!slider.hasFlag(4)) {
                  return false;
               }
               if (p.x < rect.origin.x) {
                  slider.decrement();
               }
               else if (p.x > rect.getRight()) {
                  slider.increment();
               }
            }
         }
         Rect.getPool().release(rect);
      }
      return false;
   }

   /**
    * Fills rect with r, unless background 8 has non-empty bounds: those are used instead, origin
    * translated through translatePoint, plus transformRect when transform is true.
    */
   private void layoutThumb(Rect r, boolean transform, Rect rect) {
      Background background = getBackground(8);
      rect.copyFrom(r);

      if (background != null) {
         Rect rect2 = Rect.getPool().acquire();
         background.getBounds(rect2);
         if (!rect2.isEmpty()) {
            rect.copyFrom(rect2);
            super.translatePoint(rect2.origin, true, rect.origin);
            if (transform) {
               transformRect(rect, rect);
            }
         }
         Rect.getPool().release(rect2);
      }
   }

   protected final void paint(PlaceholderScreen g, Rect area) {
      Graphics graphics = g.graphics;
      super.paint(g, area);
      Rect clip = Rect.getPool().acquire();
      Rect rect = Rect.getPool().acquire();
      layoutThumb(area, true, rect);
      int trackWidth = rect.size.width;
      Background background;
      // Background 256 fills the track only up to the value: the clip is narrowed to that width,
      // then restored from the saved clip.
      if ((background = getBackground(256)) != null) {
         SceneManager.getClip(graphics, clip);
         int offset = valueOffset(trackWidth);
         rect.size.width = offset;
         SceneManager.clipRect(graphics, rect);
         background.paintClip(g, rect);
         SceneManager.setClip(graphics, clip);
      }
      if ((background = getBackground(258)) != null) {
         GuiSize size = GuiSize.getPool().acquire();

         background.getSizeInto(size);
         int offset = valueOffset(trackWidth);
         // Centers the thumb horizontally on the value offset and vertically within the track.
         background.paintAt(g, rect.origin.x + offset - (size.width >> 1), rect.origin.y + ((rect.size.height - size.height) >> 1));
         GuiSize.getPool().release(size);
      }
      Rect.getPool().release(rect);
      Rect.getPool().release(clip);
   }

   protected final void paintHighlight(PlaceholderScreen g, Rect area) {
      super.paintHighlight(g, area);
      Background background;
      // Background 257 is drawn as the highlighted thumb, placed like the normal thumb in paint.
      if ((background = getBackground(257)) != null) {
         Rect rect = Rect.getPool().acquire();

         layoutThumb(area, true, rect);

         GuiSize size = background.getSize();
         int offset = valueOffset(rect.size.width);

         background.paintAt(g, rect.origin.x + offset - (size.width >> 1), rect.origin.y + ((rect.size.height - size.height) >> 1));
         Rect.getPool().release(rect);
      }
   }

   // the value's offset along a track of the given width
   private int valueOffset(int width) {
      // Returns 0 when minValue equals maxValue, avoiding a division by zero; e.g. value 50 in
      // 0..100 on a 200-wide track gives 100.
      return maxValue == minValue ? 0 : (value - minValue) * width / (maxValue - minValue);
   }

   protected final void paintContent(PlaceholderScreen g, Rect area) {
      if (visible) {
         super.paintContent(g, area);
      }
   }

   final void setMinValue(int newMinValue) {
      // A minimum above the maximum is ignored; otherwise the current value is raised through
      // setValue, so its flag check and snapping apply.
      if (newMinValue > maxValue) {
         return;
      }

      minValue = newMinValue;
      if (value < minValue) {
         setValue(minValue);
      }

   }

   final void setMaxValue(int newMaxValue) {
      if (newMaxValue < minValue) {
         return;
      }

      maxValue = newMaxValue;
      if (value > maxValue) {
         setValue(maxValue);
      }
   }

   public Slider(int id) {
      initialize(id);
   }

   public Slider() {
      initialize(-1);
   }

   public final void setValue(int newValue) {
      // Without flag 2 the call changes nothing.
      if (hasFlag(2)) {
         int oldValue = value;
         if (snapToStep) {
            int remainder;
            // For positive values this rounds up to the next multiple of step, e.g. step 5 turns
            // 12 into 12 - 2 + 5 = 15; a step of 0 throws ArithmeticException here.
            if ((remainder = newValue % step) != 0) {
               newValue -= remainder;
               newValue += step;
            }
         }

         if (newValue < minValue) {
            newValue = minValue;
         }
         else if (newValue > maxValue) {
            newValue = maxValue;
         }

         // The event is sent only when the stored value changed after snapping and clamping.
         if (oldValue != (value = newValue)) {
            sendEvent(256, false, new ValueChangeEvent(this, value));
         }
      }
   }

   public final void setStep(int s) {
      step = s;
   }

   public final void increment() {
      setValue(value + step);
   }

   public final void decrement() {
      setValue(value - step);
   }
}
