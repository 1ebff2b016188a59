public final class NamedRef {
	public String name = null;
	public CachedResource parent = null;
	public String path = null;
	public String title = null;

	public NamedRef() {
	}

	public NamedRef(String name, CachedResource parent, String path, String title) {
		this.name = name;
		this.parent = parent;
		this.path = path;
		this.title = title;
	}
}
