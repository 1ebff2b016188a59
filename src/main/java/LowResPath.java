/**
 * Supplies the default base asset directory, used for the smallest screens.
 */
public final class LowResPath extends ResourcePath {
   public final String getBasePath() {
      return "/yourcraft/240";
   }
}
