/*
 * A priority queue of pending requests, ordered by ExpiryComparator, that is also a Runnable
 * sweeper. A thread running it wakes every 15 seconds and collects each request whose time since
 * enqueueTime exceeds the socket timeout from Environment2. It removes those requests from the
 * queue and hands the batch to the registered ExpiredListener. Expiry only happens once a thread
 * has been started on run.
 */
package com.tencent.assistant.protocol.request;

import com.tencent.assistant.protocol.environment.Environment2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * 超时队列，加入这个队列的东西，将按照加入队列的时间和SOCKET超时时间比较，如大于超时时间，则会返回。
 *
 */
public class TimeoutQueue extends PriorityBlockingQueue<PendingRequest> implements Runnable {
    
    public interface ExpiredListener {
        void onExpired(List<PendingRequest> expired);
    }
    
    private ExpiredListener listener;
    
    public TimeoutQueue() {
        super(10, new ExpiryComparator());
    }
    
    public void setListener(ExpiredListener listener) {
        this.listener = listener;
    }
    
    public boolean enqueue(PendingRequest request, byte priority) {
        return super.add(request);
    }
    
    @Override
    public void run() {
        while(true) {
            
            try {
                // An interrupt is only printed; the loop goes on to sweep and never exits.
                Thread.sleep(15 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            
            removeExpired();
        }
    }

    private void removeExpired() {
        ArrayList<PendingRequest> expiredRequests = new ArrayList<PendingRequest>();
        
        // Scanning and removeAll both run under the queue's monitor, while the listener is called
        // outside it with a freshly built list.
        synchronized(this) {
            Iterator<PendingRequest> itor = this.iterator();
            while(itor.hasNext()) {
                PendingRequest request = itor.next();
                long now = System.currentTimeMillis();
                
                // With a 30000 ms timeout, a request enqueued 31000 ms ago is expired, but one
                // enqueued exactly 30000 ms ago is kept, because the test is strictly greater.
                long elapsed = now - request.enqueueTime;
                if (elapsed > Environment2.getInstance().getSocketTimeoutMs()) {
                    expiredRequests.add(request);
                }
            }
            
            if (expiredRequests.size() > 0) {
                this.removeAll(expiredRequests);
            }
        }
        
        if (expiredRequests.size() > 0 && listener != null) {
            listener.onExpired(expiredRequests);
        }
    }

}
