/**
 * Groups a name, a CachedResource, a URL string and a kind string in public fields; the
 * constructors only assign them.
 */
public final class NamedRef {
	public String name = null;
	public CachedResource image = null;
	public String url = null;
	public String kind = null;

	public NamedRef() {
	}

	public NamedRef(String name, CachedResource image, String url, String kind) {
		this.name = name;
		this.image = image;
		this.url = url;
		this.kind = kind;
	}
}
