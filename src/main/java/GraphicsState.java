/** Saved drawing state of a Renderer. */
final class GraphicsState {
}
