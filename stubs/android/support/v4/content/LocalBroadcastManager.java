// Stand-in for the support library's LocalBroadcastManager: used as a type only.
package android.support.v4.content;

public class LocalBroadcastManager {
}
