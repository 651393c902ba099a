package telnotra.at.edgeplayerremote.core.base;

import android.view.View;

/**
 *
 * This is a Singleton Class
 * There has to be only one instance of it in the whole runtime of the application
 *
 */

public class Singleton extends SingletonObject{

    /**
     * Returns the one shared instance kept in the static sSingleton field of SingletonObject,
     * created on the first call. The view is not used.
     */
    @Override
    protected Singleton get(View view) {
        if (sSingleton == null) {
            sSingleton = new Singleton();
        }
        return sSingleton;
    }
}
