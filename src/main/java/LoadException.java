/*
 * Checked IOException subtype with no fields of its own, built with or without a message.
 */
import java.io.IOException;

public final class LoadException extends IOException {
   public LoadException() {
   }

   public LoadException(String message) {
      super(message);
   }
}
