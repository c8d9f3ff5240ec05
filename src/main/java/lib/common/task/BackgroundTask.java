package lib.common.task;

/**
 * A unit of work with a result. execute() runs doWork() on the calling thread; callers move it off
 * the main thread themselves (the reminder store runs it inside its Rx chains on io).
 *
 * @param <T> the type of the result doWork() returns
 */
public abstract class BackgroundTask<T> {

    protected abstract Object doWork();

    @SuppressWarnings("unchecked")
    public T execute() {
        return (T) doWork();
    }
}
