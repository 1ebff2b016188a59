public final class ResourcePath2 extends ResourcePath {
	public final String getBasePath() {
		return "/yourcraft/480";
	}
}
