/*
 * First-in, first-out queue over LList in which enqueue, dequeue and queueEmpty each take the same
 * lock, so concurrent producers and consumers do not interleave list changes. dequeue returns null
 * when empty, and peek reads the head without the lock.
 */
package dorverex.communication;

import java.util.concurrent.locks.ReentrantLock;

public class MsgQueue extends LList {
	
    private final ReentrantLock lockHandleQueue = new ReentrantLock();
    
    public boolean enqueue(Object o) {

    	lockHandleQueue.lock();
    	
    	try {
    		
    		super.enlist(o);
    		
    	} finally {
    		
    		lockHandleQueue.unlock();
    		
    	}
    	
    	// Always true; a null item makes enlist throw, and the finally block still releases the
    	// lock.
    	return true;
    	
    }// enqueue()
    
    public Object dequeue() {
    	
    	lockHandleQueue.lock();
    	
    	try {
    		
    		return super.delist();
    		
    	} finally {
    		
    		lockHandleQueue.unlock();
    		
    	}
    	
    }// dequeue()
    
    public Object peek() {

        return super.peek();

    }// peek()

    public boolean queueEmpty() {

    	lockHandleQueue.lock();
    	
    	try {
    		
    		return super.isEmpty();
    		
    	} finally {
    		
    		lockHandleQueue.unlock();
    		
    	}
        
    }// queueEmpty()
  
}// class MsgQueue
