/**
 * Abstract source of the directory prefix that resolvePath puts in front of asset paths.
 */
public abstract class ResourcePath {
   public abstract String getBasePath();
}
