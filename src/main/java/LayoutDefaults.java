/** The GUI defaults object the game hands to Settings.init. */
public final class LayoutDefaults {
}
