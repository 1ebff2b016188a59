/**
 * Supplies the base asset directory for screens of 1900 pixels and up.
 */
public final class HighResPath extends ResourcePath {
   public final String getBasePath() {
      return "/yourcraft/1920";
   }
}
