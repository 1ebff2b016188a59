/**
 * Registers a SpriteSheet under its name, adding a leading slash when the name lacks one, and
 * returns the register call's result.
 */
public final class KeyedRegistry extends Registry {
	public final int add(final Object o) {
		final SpriteSheet spriteSheet;
		String name;
		if ((name = (spriteSheet = (SpriteSheet)o).getName()).charAt(0) != '/') {
			name = "/" + name;
		}
		return this.register(name, spriteSheet);
	}
}
