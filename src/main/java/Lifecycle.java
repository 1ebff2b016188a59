/**
 * Five callbacks for an ad's life cycle: received, failed, clicked, skipped, default received.
 */
public interface Lifecycle {
  void inneractiveOnReceiveAd();

  void inneractiveOnFailedToReceiveAd();

  void inneractiveOnClickAd();

  void inneractiveOnSkipAd();

  void inneractiveOnReceiveDefaultAd();
}
