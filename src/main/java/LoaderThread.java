/*
 * Runs until the shared queue is empty, taking its head under the queue's lock, fetching outside
 * the lock, and pausing 20 ms between resources. A failed resource goes back to the end of the
 * queue only while its attempt count stays below 3 and its URL is of type 2; otherwise it is
 * marked failed.
 */
import java.util.Vector;

/** The worker of CachedResource: loads the queued resources one at a time; a failed download is tried 3 times. */
final class LoaderThread extends Thread {
    public void run() {
        while (true) {
            CachedResource resource;
            synchronized (CachedResource.getQueue()) {
                Vector queue = CachedResource.getQueue();
                if (queue.size() == 0) {
                    CachedResource.clearLoaderThread();
                    return;
                }
                resource = (CachedResource)queue.elementAt(0);
                queue.removeElementAt(0);
            }
            if (!CachedResource.fetch(resource)) {
                if (CachedResource.incrementAttempts(resource) < 3
                        && CachedResource.getUrlType(CachedResource.getUrl(resource)) == 2) {
                    CachedResource.enqueue(resource);
                } else {
                    CachedResource.markFailed(resource);
                }
            }
            Browser.sleep(20L);
        }
    }
}
