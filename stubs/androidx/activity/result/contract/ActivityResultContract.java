/* Stand-in for ActivityResultContract: what a launcher takes (I) and its callback gets (O). */
package androidx.activity.result.contract;

/**
 * Empty here, unlike AndroidX, whose contract declares createIntent and parseResult.
 */
public abstract class ActivityResultContract<I, O> {
}
