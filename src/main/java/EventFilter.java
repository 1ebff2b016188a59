/**
 * Predicate that accepts or rejects a single event node.
 */
public interface EventFilter {
    boolean accept(EventNode node);
}
