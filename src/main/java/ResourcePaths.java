/**
 * Keeps one current base path, chosen from the screen size, and prefixes asset paths with it. A
 * long side of 1900 or more picks high resolution, and at least 640 by 480 picks medium. Anything
 * smaller keeps the default low resolution, so 1920×1080 is high, 800×480 is medium and 640×360 is
 * low.
 */
public final class ResourcePaths {
   private static ResourcePath basePath = new LowResPath();

   public static void selectBasePath(int width, int height) {
      int min = Math.min(width, height);
      int max = Math.max(width, height);
      if(max >= 1900) {
         basePath = new HighResPath();
      } else {
         if(max >= 640 && min >= 480) {
            basePath = new MediumResPath();
         } else {
            basePath = new LowResPath();
         }
      }
   }

   public static String prefixPath(String path) {
      return "/yourcraft" + path;
   }

   public static String resolvePath(String path) {
      return basePath.getBasePath() + path;
   }
}
