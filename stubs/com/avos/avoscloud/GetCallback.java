/* Stand-in for the cloud SDK's GetCallback: what a fetch or a query answers, on the main thread. */
package com.avos.avoscloud;

public abstract class GetCallback<T extends AVObject> {
    public abstract void done(T object, AVException e);
}
