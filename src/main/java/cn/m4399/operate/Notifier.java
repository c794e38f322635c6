package cn.m4399.operate;

import java.util.Observable;

/**
 * An {@link Observable} that anyone in the SDK may publish on.
 */
public class Notifier extends Observable {

    public void publish(Object data) {
        setChanged();
        notifyObservers(data);
    }
}
