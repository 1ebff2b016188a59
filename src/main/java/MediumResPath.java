/**
 * Returns one fixed base path string for resource lookups at this ResourcePath.
 */
public final class MediumResPath extends ResourcePath {
	public final String getBasePath() {
		return "/yourcraft/480";
	}
}
