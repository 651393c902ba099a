/*
 * Holds the package-private static instance that Singleton.get creates on first use.
 */
package telnotra.at.edgeplayerremote.core.base;

import android.view.View;

abstract class SingletonObject {
    static Singleton sSingleton;

    protected abstract Singleton get(View view);
}
