/*
 * Extends java.util.Observable with a second set of observers that are held only by weak
 * reference, so registering one does not keep it alive. These sit in a WeakHashMap beside the
 * usual strong list. notifyObservers updates the weak set first and then the strong list. Callers
 * must call setChanged beforehand, or neither set is notified.
 */
package util;

import java.util.Observable;
import java.util.Observer;
import java.util.WeakHashMap;

public class SBObservable extends Observable {
    private static final Object MAP_VALUE = new Object();
    /**
     * Created lazily on the first addWeakObserver call; an observer registered twice is kept only
     * once.
     */
    private WeakHashMap<Observer,Object> weakObservers;
    
    public void addWeakObserver(Observer o) {
        if (o == null)
            throw new NullPointerException();
        if (weakObservers == null) {
            weakObservers = new WeakHashMap<Observer, Object>();
        }
        weakObservers.put(o, MAP_VALUE);
    }
    
    public void deleteWeakObserver(Observer o) {
        if (weakObservers == null)
            return;
        weakObservers.remove(o);
    }
    
    @Override
    protected synchronized void setChanged() {
        // Overridden so that this package's undo edits can set the flag.
        super.setChanged();
    }
    
    @Override
    public synchronized void deleteObserver(Observer o) {
        super.deleteObserver(o);
        // Removes the observer from both the strong list and the weak set.
        deleteWeakObserver(o);
    }
    
    @Override
    public void notifyObservers(Object arg) {
        
        if (weakObservers != null) {
            Object[] arrLocal;
            synchronized (this) {
                if (!hasChanged())
                    return;
                // The snapshot is taken under the lock, so updates run without it and may add or
                // remove observers.
                arrLocal = weakObservers.keySet().toArray();
            }
            
            for (int i = arrLocal.length-1; i>=0; i--)
              ((Observer)arrLocal[i]).update(this, arg);
        }
        
        // The superclass call clears the changed flag, so it must come after the weak pass, which
        // only reads that flag.
        super.notifyObservers(arg);
        
        
    }

}
