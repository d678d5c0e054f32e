package unnamed;

/** A named thread that runs the given task. */
public final class WorkerThread extends Thread {
    public WorkerThread(String name, Runnable task) {
        // Thread(Runnable, String) takes the task first and then the name; start() runs the task.
        super(task, name);
    }
}
