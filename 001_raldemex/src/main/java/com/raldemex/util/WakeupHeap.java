package com.raldemex.util;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * A helper class to manage blocking/resuming of threads with respect to
 * a notified time value
**/
public class WakeupHeap {

    private static final Logger logger = Logger.getLogger(WakeupHeap.class);

    private static class WakeupHeapEntry {
        long n;
        public WakeupHeapEntry(long n) {this.n = n;}
    }
    
    boolean stopping = false;
    long lastNotified;
    final LinkedList<WakeupHeapEntry> heap;
    
    /** Create a new WakeupHeap with a given timebase. */
    public WakeupHeap(long initial)
    {
        lastNotified = initial;
        heap = new LinkedList<WakeupHeapEntry>();
    }
        
    public synchronized int size() {return heap.size();}
    
    public synchronized boolean isEmpty() {return heap.isEmpty();}  
    
    public synchronized void notify(long n) {
        // lastNotified only moves forward; a smaller n still wakes entries at or below it.
        if (lastNotified < n) {
            lastNotified = n;
        }
        
        while(!heap.isEmpty() && n >= heap.getFirst().n) {
            WakeupHeapEntry whe = heap.getFirst();
            synchronized(whe) {
                whe.notifyAll();
            }
            heap.removeFirst();
        }
    }

    /** 
     * Block the calling thread until time n has been notified.
     * Returns false if we are stopping.
    **/
    public boolean blockUntil(long n) throws InterruptedException {
        WakeupHeapEntry whe = new WakeupHeapEntry(n);
        
        // The entry's lock is held before the heap is touched and until wait releases it, so
        // notify, which takes this then the entry's lock, cannot call notifyAll before this thread
        // is waiting.
        synchronized(whe) {
            synchronized (this) {
                if (stopping) return false;
                if (n <= lastNotified) return true;
    
                // keep entries in ascending order so the earliest is first
                int i = 0;
                Iterator<WakeupHeapEntry> it = heap.iterator();
                while(i < heap.size() && (it.next().n < n)) i++;
                heap.add(i, whe);
            }
            whe.wait();
        }
        synchronized(this) { return !stopping; }
    }
    
    public synchronized void stop() {
        logger.debug("WakeupHeap.stop()");
        stopping = true;

        for(Iterator<WakeupHeapEntry> it = heap.iterator(); it.hasNext();) {
            WakeupHeapEntry whe = it.next();
            synchronized(whe) { whe.notifyAll(); }
        }
        while (!heap.isEmpty()) heap.removeLast();
    }
}
