/* Stand-in for the cloud SDK's ProgressCallback: a transfer's progress in percent. */
package com.avos.avoscloud;

public abstract class ProgressCallback {
    public abstract void done(Integer percentDone);
}
