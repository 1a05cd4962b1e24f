package androidx.lifecycle;

/**
 * An observer of {@link MultiProcessLifecycleOwner} that broadcasts to the app's other processes.
 */
public interface MultiLifecycleObserver extends LifecycleObserver {
}
