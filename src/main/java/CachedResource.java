import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class CachedResource {
   private String url = null;
   private String secondUrl = null;
   private int width = 0;
   private int height = 0;
   private String version = null;
   private boolean isPair = false;
   private Image image = null;
   /**
    * Holds both arrays of a pair resource once loaded, and stays null for single-image resources.
    */
   private byte[][] data = null;
   /**
    * Counts load attempts and is increased only through incrementAttempts.
    */
   private int attempts = 0;
   /**
    * Set by load and cleared by unload, so repeated load calls queue the resource once.
    */
   private boolean requested = false;
   private boolean failed = false;
   /**
    * Set after the first read attempt, even a failed one, so the index record is read at most once
    * per run.
    */
   private static boolean cacheIndexLoaded = false;
   // url -> {record suffix, timestamp, version}
   private static final Hashtable cacheIndex = new Hashtable();
   /**
    * Shared monitor that is handed out by getLock.
    */
   private static final Object lock = new Object();
   /**
    * Pending resources, and also the monitor that load, unload and addToQueue synchronize on.
    */
   private static final Vector queue = new Vector();
   /**
    * Created lazily by addToQueue and reset to null through clearLoaderThread, so a later enqueue
    * starts a new thread.
    */
   private static LoaderThread loaderThread = null;

   /**
    * Single-image resource. A null or empty url throws, and width and height serve as fallback
    * sizes until the image exists.
    */
   public CachedResource(String url, int width, int height, String version) {
      if(url != null && url.length() != 0) {
         this.url = url;
         this.width = width;
         this.height = height;
         this.version = version;
         this.isPair = false;
      } else {
         throw new IllegalArgumentException("null url");
      }
   }

   /**
    * Pair resource, which loads two URLs into data instead of decoding an Image. Both URLs must be
    * non-empty.
    */
   public CachedResource(String url, String secondUrl, int width, int height, String version) {
      if(url != null && url.length() != 0 && secondUrl != null && secondUrl.length() != 0) {
         this.url = url;
         this.secondUrl = secondUrl;
         this.width = width;
         this.height = height;
         this.version = version;
         this.isPair = true;
      } else {
         throw new IllegalArgumentException("null url");
      }
   }

   /**
    * Clears failed and queues the resource unless it is already loaded. requested is set even when
    * nothing was queued, so later calls do nothing until unload.
    */
   public final void load() {
      synchronized(queue) {
         if(!this.requested) {
            this.failed = false;
            if(!this.isLoaded() && this.url != null && this.url.length() > 0) {
               addToQueue(this);
            }

            this.requested = true;
         }

      }
   }

   /**
    * Drops a pending queue entry and the loaded content, so isLoaded turns false and the next load
    * fetches again, normally from the cache.
    */
   public final void unload() {
      synchronized(queue) {
         if(this.url != null && this.url.length() > 0) {
            queue.removeElement(this);
            this.image = null;
            this.data = null;
         }

         this.requested = false;
      }
   }

   public final boolean isSpriteSheet() {
      return this.isPair;
   }

   public final Image getImage() {
      return this.image;
   }

   public final byte[][] getData() {
      return this.data;
   }

   public final int getWidth() {
      // A loaded single image reports its real size, for example 40 even if 32 was declared. Pairs
      // and unloaded images report the declared value.
      return !this.isPair && this.image != null?this.image.getWidth():this.width;
   }

   public final int getHeight() {
      return !this.isPair && this.image != null?this.image.getHeight():this.height;
   }

   public final boolean isLoaded() {
      return this.isPair && this.data != null || !this.isPair && this.image != null;
   }

   public final boolean isFailed() {
      return this.failed;
   }

   /**
    * Only called from readCached, after a lookup has found the key in the index. Deletes the data
    * record, then saves the shrunken index.
    */
   private static void removeCached(String key) {
      synchronized(cacheIndex) {
         if(key != null && key.length() > 0) {
            loadCacheIndex();
            String[] entry = (String[])cacheIndex.get(key);
            String recordName;
            if((recordName = entry[0]) != null) {
               // Data records use the index record's name followed by the numeric suffix.
               Browser.deleteRecord("AIRS9067" + recordName);
               cacheIndex.remove(key);
               saveCacheIndex();
            }

         }
      }
   }

   /**
    * Deletes every indexed data record and saves an empty index. It is also reached from
    * nextCacheName when no slot is free.
    */
   public static final void clearCache() {
      synchronized(cacheIndex) {
         String key;
         String recordName;
         loadCacheIndex();
         Enumeration keys = cacheIndex.keys();

         while(keys.hasMoreElements()) {
            try {
               key = (String)keys.nextElement();
               recordName = ((String[])cacheIndex.get(key))[0];
               Browser.deleteRecord("AIRS9067" + recordName);
            } catch (Exception e) {
               // keep deleting the remaining records
            }
         }

         cacheIndex.clear();
         saveCacheIndex();
      }
   }

   /**
    * Field order must match readFrom exactly: isPair, url, secondUrl, width, height, version.
    */
   public final void writeTo(DataWriter writer) throws IOException {
      writer.writeBoolean(this.isPair);
      writer.writeString(this.url);
      writer.writeString(this.secondUrl);
      writer.writeInt(this.width);
      writer.writeInt(this.height);
      writer.writeString(this.version);
   }

   /**
    * Uses the private constructor, so the URL checks are skipped. Only the description is
    * restored, so content needs a new load call.
    */
   public static final CachedResource readFrom(ExtendedDataInputStream reader) throws IOException {
      CachedResource resource = new CachedResource();
      resource.isPair = reader.readBoolean();
      resource.url = reader.readString();
      resource.secondUrl = reader.readString();
      resource.width = reader.readInt();
      resource.height = reader.readInt();
      resource.version = reader.readString();
      return resource;
   }

   private CachedResource() {
   }

   /**
    * For each URL it takes cached bytes or fetches them. Any empty part makes the whole load fail,
    * although parts fetched earlier may already be cached. Exceptions, including a failed image
    * decode, return false.
    */
   private boolean loadData() {
      try {
         // A pair gets two slots, matched by index with url and secondUrl.
         byte[][] parts = new byte[this.isPair?2:1][];
         String[] urls = this.isPair?new String[]{this.url, this.secondUrl}:new String[]{this.url};

         for(int i = 0; i < parts.length; ++i) {
            parts[i] = readCached(urls[i], this.version);
            if(parts[i] == null || parts[i].length == 0) {
               parts[i] = fetchBytes(urls[i]);
               // only downloaded data is cached
               if(parts[i] != null && parts[i].length > 0 && this.version != null && urlType(urls[i]) == 2) {
                  storeCached(urls[i], this.version, parts[i]);
               }
            }

            if(parts[i] == null || parts[i].length == 0) {
               return false;
            }
         }

         // Fields are assigned only after every part succeeded, so isLoaded never sees a
         // half-loaded pair.
         if(this.isPair) {
            this.data = parts;
            return true;
         } else {
            this.image = Image.createImage(parts[0], 0, parts[0].length);
            return true;
         }
      } catch (Exception e) {
         return false;
      }
   }

   private static final byte[] fetchBytes(String url) {
      byte[] bytes = null;
      ExtendedDataInputStream reader = null;

      try {
         switch(urlType(url)) {
         case 0:
            reader = new ExtendedDataInputStream(Browser.openResource(url.substring("res://".length())));
            bytes = reader.readAllBytes();
            break;
         case 1:
            reader = Browser.openRecord(url.substring("rms://".length()));
            bytes = reader.readAllBytes();
            break;
         case 2:
            bytes = Browser.request(url, "GET", null);
         }
      } catch (Exception e) {
         return bytes;
      } finally {
         Browser.closeQuietly(reader);
      }

      return bytes;
   }

   /**
    * A hit requires the stored version to equal the requested one, and a mismatch evicts the
    * entry. A null version never uses the cache.
    */
   private static final byte[] readCached(String key, String version) {
      synchronized(cacheIndex) {
         if(key == null || key.length() == 0 || version == null) {
            return null;
         }

         loadCacheIndex();
         byte[] bytes = null;
         DataInputStream input = null;

         try {
            String[] entry;
            if((entry = (String[])cacheIndex.get(key)) != null && entry[0] != null) {
               if(version.equals(entry[2])) {
                  input = Browser.openRecord("AIRS9067" + entry[0]);
                  // The record begins with the length prefix that storeCached writes before the
                  // bytes.
                  bytes = new byte[input.readInt()];
                  input.readFully(bytes);
               } else {
                  // cached copy belongs to another version
                  removeCached(key);
               }
            }
         } catch (Exception e) {
            // treated as a cache miss
         } finally {
            Browser.closeQuietly(input);
         }

         return bytes;
      }
   }

   /**
    * Picks a free suffix, writes the bytes with a length prefix into that record, then indexes the
    * entry with the current time and saves the index. Failures are silently ignored.
    */
   private static final void storeCached(String key, String version, byte[] bytes) {
      if(key != null && version != null && bytes != null) {
         synchronized(cacheIndex) {
            loadCacheIndex();

            try {
               ByteArrayOutputStream output = new ByteArrayOutputStream();
               DataWriter writer = new DataWriter(output);
               writer.writeInt(bytes.length);
               writer.write(bytes);
               // May wipe the whole cache when all 100 suffixes are used. The put below then
               // re-adds only this entry.
               String recordName = nextCacheName();
               Browser.closeQuietly(writer);
               Browser.writeRecord("AIRS9067" + recordName, output.toByteArray());
               // The timestamp is kept as a decimal string and parsed by loadCacheIndex for
               // expiry.
               cacheIndex.put(key, new String[]{recordName, "" + System.currentTimeMillis(), version});
               saveCacheIndex();
            } catch (Exception e) {
               return;
            }
         }
      }
   }

   /**
    * The index record holds a count, then for each entry the key and three strings. Expired
    * entries have their data record deleted, but the index record itself is only rewritten by the
    * next saveCacheIndex. A read error part-way keeps the entries read so far.
    */
   private static final void loadCacheIndex() {
      synchronized(cacheIndex) {
         if(cacheIndexLoaded) {
            return;
         } else {
            cacheIndex.clear();

            try {
               ExtendedDataInputStream reader = Browser.openRecord("AIRS9067");
               long now = System.currentTimeMillis();
               int count = reader.readInt();

               for(int i = 0; i < count; ++i) {
                  String key = reader.readString();
                  String[] entry = new String[3];

                  for(int j = 0; j < entry.length; ++j) {
                     entry[j] = reader.readString();
                  }

                  // Stays 0 when parsing fails. Math.abs also expires timestamps more than 14 days
                  // in the future, that is 14 × 86,400,000 ms.
                  long timestamp = 0L;

                  try {
                     timestamp = Long.parseLong(entry[1]);
                  } catch (Exception e) {
                     // an unreadable timestamp counts as expired
                  }

                  // entries expire after 14 days
                  if(Math.abs(now - timestamp) < 1209600000L) {
                     cacheIndex.put(key, entry);
                  } else {
                     Browser.deleteRecord("AIRS9067" + entry[0]);
                  }
               }

               Browser.closeQuietly(reader);
            } catch (Exception e) {
               // no stored index yet
            }

            // Set even when no index record exists, so an empty cache is not re-read on every
            // lookup.
            cacheIndexLoaded = true;
         }
      }
   }

   /**
    * Writes the same layout that loadCacheIndex reads. A write failure leaves the stored index as
    * it was.
    */
   private static final void saveCacheIndex() {
      synchronized(cacheIndex) {
         try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            DataWriter writer = new DataWriter(output);
            writer.writeInt(cacheIndex.size());
            Enumeration keys = cacheIndex.keys();

            while(keys.hasMoreElements()) {
               String key = (String)keys.nextElement();
               String[] entry = (String[])cacheIndex.get(key);
               writer.writeString(key);

               for(int i = 0; i < entry.length; ++i) {
                  writer.writeString(entry[i]);
               }
            }

            Browser.closeQuietly(writer);
            Browser.writeRecord("AIRS9067", output.toByteArray());
         } catch (Exception e) {
            // the index is rewritten on the next change
         }

      }
   }

   /**
    * Returns the smallest number from 0 to 99 that no entry uses as its suffix. For example, with
    * suffixes 0, 1 and 3 taken it returns "2".
    */
   private static final String nextCacheName() {
      synchronized(cacheIndex) {
         loadCacheIndex();

         for(int i = 0; i < 100; ++i) {
            boolean used = false;
            Enumeration keys = cacheIndex.keys();

            while(keys.hasMoreElements()) {
               String key = (String)keys.nextElement();
               String[] entry = (String[])cacheIndex.get(key);
               if(("" + i).equals(entry[0])) {
                  used = true;
                  break;
               }
            }

            if(!used) {
               return "" + i;
            }
         }

         // all slots taken: start the cache over
         clearCache();
         return "0";
      }
   }

   private static final int urlType(String url) {
      if(url != null && url.length() != 0) {
         return url.startsWith("res://")?0:(url.startsWith("rms://")?1:2);
      } else {
         return -1;
      }
   }

   /**
    * Does not check for duplicates, so callers such as load guard with requested.
    */
   private static final void addToQueue(CachedResource resource) {
      synchronized(queue) {
         queue.addElement(resource);
         if(loaderThread == null) {
            loaderThread = new LoaderThread();
            loaderThread.start();
         }

      }
   }

   public final String toString() {
      return super.toString();
   }

   /**
    * Package-level hooks expose the queue, lock, thread slot and per-resource loading steps to
    * code outside this class.
    */
   static Object getLock() {
      return lock;
   }

   static Vector getQueue() {
      return queue;
   }

   static LoaderThread getLoaderThread() {
      return loaderThread;
   }

   /**
    * Always returns null.
    */
   static LoaderThread clearLoaderThread() {
      loaderThread = null;
      return null;
   }

   static String getUrl(CachedResource resource) {
      return resource.url;
   }

   /**
    * Runs loadData on the caller's thread.
    */
   static boolean fetch(CachedResource resource) {
      return resource.loadData();
   }

   static int getUrlType(String url) {
      return urlType(url);
   }

   static int incrementAttempts(CachedResource resource) {
      return ++resource.attempts;
   }

   static void enqueue(CachedResource resource) {
      addToQueue(resource);
   }

   /**
    * Always returns true.
    */
   static boolean markFailed(CachedResource resource) {
      return resource.failed = true;
   }
}
