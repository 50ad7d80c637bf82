/*
 * An Application subclass that adds no members or behaviour of its own.
 */
package r0;

import android.app.Application;

public class BaseApplication extends Application {
}
