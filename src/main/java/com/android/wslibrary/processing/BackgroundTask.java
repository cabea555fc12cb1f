/*
 * Package-private abstract Runnable with no members; subclasses in this package supply run().
 */
package com.android.wslibrary.processing;

abstract class BackgroundTask implements Runnable {
}
