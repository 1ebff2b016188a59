/**
 * Holds no state: the constructor ignores the slider and value passed in.
 */
public final class ValueChangeEvent {
   public ValueChangeEvent(Slider slider, int value) {
   }
}
