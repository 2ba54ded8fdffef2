/*
 * Runs one device connection on its own thread: sendCommand, sendCAN, close and execute all queue
 * tasks on a task queue, and results come back as Promises and as callbacks posted to a separate
 * notification executor. The connection is opened by the lazy on its first get, which run() does
 * before starting the queue; a failed open reports an error and stops the queue. Each event goes
 * first to the subclass's protected hook and then to every registered Listener in registration
 * order. A command whose send returns no Response is treated as blocking: a reader polls for its
 * reply by re-queuing itself, and the shared blkCommandListener and waitingForBlkCommand state
 * lets sendCAN or a close end that wait.
 */
package br.com.alvonia.gpinpad.api.lite;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.concurrent.Executor;

/**
 * Subclasses supply getConnectionInstance and may override the empty on* hooks; run() is what
 * opens the connection and then starts the task queue.
 */
public abstract class ConnectionThread extends Thread implements Executor {

    /**
     * Every task of this thread goes through this queue; stopping it, from close() or from a
     * failed open, closes the connection through onStop.
     */
    private final Utils.TaskQueue taskQueue;
    /**
     * Yields the opened connection, or null when getConnectionInstance failed in init.
     */
    private final Utils.Lazy<Connection> connectionLazy;
    /**
     * A LinkedHashSet, so a listener added twice is kept once and callbacks follow registration
     * order; the set is also the lock for add, remove and the notify loop.
     */
    private final LinkedHashSet<Listener> listeners = new LinkedHashSet<>();
    /**
     * Every hook and listener callback is handed to this executor, and it is passed to each
     * Promise this class creates.
     */
    private final Executor notifyExecutor;

    public ConnectionThread(Executor notifyExecutor) {
        this.taskQueue = new Utils.TaskQueue() {
            @Override
            protected void onStop() {
                closeConnection();
            }
        };
        this.connectionLazy = new Utils.Lazy<Connection>() {
            @Override
            protected Connection init() {
                try {
                    Connection connection = getConnectionInstance();
                    notifyListeners(
                            () -> onOpen(),
                            listener -> listener.onOpen(ConnectionThread.this)
                    );
                    return connection;
                } catch(Throwable ex) {
                    notifyListeners(
                            () -> onError(ex),
                            listener -> listener.onError(ConnectionThread.this, ex)
                    );
                    // A failed open stops the queue and yields a null connection; the error has
                    // already been posted to the hook and listeners.
                    taskQueue.stop();
                    return null;
                }
            }
        };
        if(notifyExecutor == null) {
            throw new IllegalArgumentException("Notification executor cannot be null");
        }
        this.notifyExecutor = notifyExecutor;
    }

    public final Executor getNotifyExecutor() {
        return notifyExecutor;
    }

    //listeners
    private void notifyListeners(Runnable notifier, ListenerRunnable listenerRunnable) {
        // The subclass hook is queued before the listener loop, so a single-threaded executor runs
        // the hook first. The loop holds the listeners lock: add/removeListener wait for it, and a
        // callback that changes the set changes it for the next event, as the loop goes over a
        // copy.
        notifyExecutor.execute(notifier);
        notifyExecutor.execute(() -> {
            synchronized(listeners) {
                for(Listener listener : listeners.toArray(new Listener[0])) {
                    listenerRunnable.run(listener);
                }
            }
        });
    }

    //blk timeout
    private CommandListener blkCommandListener = null;
    /**
     * True while a blocking command's reply is awaited; the reader checks it before each poll and,
     * once it is false as after sendCAN or close, rejects its Promise with null.
     */
    private boolean waitingForBlkCommand = false;

    /**
     * With setNull false the listener is kept and the wait goes on, as for an intermediate
     * response. With true the wait ends, and the listener is cleared here while its notification
     * waits on the executor, so a blocking command started meanwhile keeps its own. The flag
     * changes even when no listener is set.
     */
    private void notifyBlkResponseListener(CommandListenerRunnable listener, boolean setNull) {
        CommandListener blkListener = blkCommandListener;
        if(blkListener != null) {
            notifyExecutor.execute(() -> listener.run(blkListener));
            if(setNull) {
                blkCommandListener = null;
            }
        }
        waitingForBlkCommand = !setNull;
    }

    /**
     * Always ends the wait, for final events such as CAN, close and errors.
     */
    private void notifyBlkResponseListener(CommandListenerRunnable listener) {
        notifyBlkResponseListener(listener, true);
    }

    //close
    private Throwable closeConnection() {
        // When the lazy yields null, nothing is closed or reported and null is returned.
        Connection connection = connectionLazy.get();
        if(connection != null) {
            try {
                connection.close();
                notifyListeners(
                        () -> onClose(),
                        listener -> listener.onClose(this)
                );
                // A blocking command still waiting hears the close as an IOException, and its wait
                // ends.
                notifyBlkResponseListener(
                        listener -> listener.onError(
                                ConnectionThread.this,
                                new IOException("Connection closed")
                        )
                );
            } catch(Throwable ex) {
                notifyListeners(
                        () -> onError(ex),
                        listener -> listener.onError(this, ex)
                );
                notifyBlkResponseListener(
                        listener -> listener.onError(
                                ConnectionThread.this,
                                new IOException("Error closing connection", ex)
                        )
                );
                // Returned so close() can reject its Promise with it; the onStop path ignores it.
                return ex;
            }
        }
        return null;
    }

    @Override
    public final void execute(Runnable command) {
        // Queues the runnable on the same task queue that runs commands, CAN and close, so it runs
        // on this thread between them.
        taskQueue.invokeLater(command);
    }

    @Override
    public final void run() {
        // get() runs the lazy init on this thread, so getConnectionInstance and the open
        // notification come before the queue starts; after a failed open, init has already stopped
        // the queue and it is stopped again here.
        if(connectionLazy.get() != null) {
            taskQueue.start();
        } else {
            taskQueue.stop();
        }
    }

    public final Connection getConnection() {
        return connectionLazy.get();
    }

    public final void addListener(Listener listener) {
        // Null is rejected here, while removeListener accepts it and changes nothing.
        if(listener == null) {
            throw new IllegalArgumentException("Listener cannot be null");
        }
        synchronized(listeners) {
            listeners.add(listener);
        }
    }

    public final void removeListener(Listener listener) {
        synchronized(listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Closes as a queued task, then stops the queue; the Promise resolves with this thread, or
     * rejects with the exception thrown while closing.
     */
    public final Promise close() {
        return new Promise(notifyExecutor, controller -> {
            taskQueue.invokeLater(() -> {
                Throwable ex = closeConnection();
                taskQueue.stop();
                if(ex == null) {
                    controller.resolve(this);
                } else {
                    controller.reject(ex);
                }
            });
        });
    }

    /**
     * Besides the hook and listeners, a blocking command still waiting gets onCAN and its wait
     * ends, so its reader's next poll rejects that command's Promise with null; this Promise
     * resolves with this thread.
     */
    public final Promise sendCAN() {
        return new Promise(notifyExecutor, controller -> {
            taskQueue.invokeLater(() -> {
                try {
                    Connection con = connectionLazy.get();
                    // A null connection throws here, and the catch reports it as an error and
                    // rejects.
                    con.sendCAN();
                    notifyListeners(
                           () -> onCAN(),
                           listener -> listener.onCAN(this)
                    );
                    notifyBlkResponseListener(
                            listener -> listener.onCAN(this)
                    );
                    controller.resolve(this);
                } catch(Throwable ex) {
                    notifyListeners(
                            () -> onError(ex),
                            listener -> listener.onError(this, ex)
                    );
                    // The waiting blocking command gets the cause wrapped in an IOException, and
                    // its wait ends too.
                    notifyBlkResponseListener(
                            listener -> listener.onError(
                                    ConnectionThread.this,
                                    new IOException("Error sending CAN", ex)
                            )
                    );
                    controller.reject(ex);
                }
            });
        });
    }

    public final Promise sendCommand(Command command) {
        return sendCommand(command, null);
    }

    /**
     * A non-null Response settles the Promise at once: an "ERR" id rejects with the Response
     * itself and any other id resolves with it. A null Response marks a blocking command, whose
     * reply the reader below polls for.
     */
    public final Promise sendCommand(Command command, CommandListener listener) {
        return new Promise(notifyExecutor, promise -> {
            taskQueue.invokeLater(() -> {
                try {
                    Connection con = connectionLazy.get();
                    Response resp = command.send(con);
                    notifyListeners(
                            () -> onCommandSend(command),
                            listener2 -> listener2.onCommandSend(this, command)
                    );
                    // Posted after the hook and listener tasks above, so on a single-threaded
                    // executor the per-command listener hears of the send after them.
                    if(listener != null) {
                        notifyExecutor.execute(
                                () -> listener.onCommandSend(this, command)
                        );
                    }
                    if(resp != null) {
                        notifyListeners(
                                () -> onResponseRead(resp),
                                listener2 -> listener2.onResponseRead(this, resp)
                        );
                        if(listener != null) {
                            notifyExecutor.execute(
                                    () -> listener.onResponseRead(this, resp)
                            );
                        }
                        if(resp.getId().equals("ERR")) {
                            promise.reject(resp);
                        } else {
                            promise.resolve(resp);
                        }
                    } else {
                        // From here the per-command listener is reached only through
                        // notifyBlkResponseListener, which hands it each reply and the CAN, close
                        // or error that ends the wait.
                        blkCommandListener = listener;
                        waitingForBlkCommand = true;
                        // polls for the blocking command's response, re-queuing itself until it arrives
                        Runnable blkReader = new Runnable() {
                            @Override
                            public void run() {
                                if(!waitingForBlkCommand) {
                                    promise.reject(null);
                                    return;
                                }
                                try {
                                    // The sleep holds the queue thread, so other queued tasks also
                                    // wait through each pause.
                                    Thread.sleep(
                                            Utils.truncate(200, 1, 500)
                                    );
                                } catch(InterruptedException ex) {
                                    // An interrupt ends polling without settling the Promise or
                                    // re-queuing.
                                    return;
                                }
                                try {
                                    Response resp = command.readResponse(connectionLazy.get());
                                    if(resp != null) {
                                        notifyListeners(
                                                () -> onResponseRead(resp),
                                                listener2 -> listener2.onResponseRead(ConnectionThread.this, resp)
                                        );
                                        // An "NTM" reply goes to both kinds of listener but keeps
                                        // the wait and the per-command listener, and polling goes
                                        // on; any other reply ends the wait and settles the
                                        // Promise, rejecting it for "ERR".
                                        boolean notification = resp.getId().equals("NTM");
                                        notifyBlkResponseListener(
                                                listener2 -> listener2.onResponseRead(ConnectionThread.this, resp),
                                                !notification
                                        );
                                        if(!notification) {
                                            if(resp.getId().equals("ERR")) {
                                                promise.reject(resp);
                                            } else {
                                                promise.resolve(resp);
                                            }
                                            return;
                                        }
                                    } else {
                                        // A null read means no reply this poll: only the hook and
                                        // registered listeners hear of the timeout, never the
                                        // per-command listener.
                                        notifyListeners(
                                                () -> onBlockTimeout(command),
                                                listener2 -> listener2.onBlockTimeout(ConnectionThread.this, command)
                                        );
                                    }
                                    // Re-queued instead of looping, so a sendCAN or close queued
                                    // meanwhile can run between polls and end the wait.
                                    taskQueue.invokeLater(this);
                                } catch(Throwable ex) {
                                    notifyListeners(
                                            () -> onError(ex),
                                            listener2 -> listener2.onError(ConnectionThread.this, ex)
                                    );
                                    // This also clears the per-command listener, and no further
                                    // poll is queued.
                                    notifyBlkResponseListener(
                                            listener2 -> listener2.onError(ConnectionThread.this, ex)
                                    );
                                    promise.reject(ex);
                                }
                            }
                        };
                        taskQueue.invokeLater(blkReader);
                    }
                } catch(Throwable ex) {
                    // Failures in send or in posting notifications reach the per-command listener
                    // directly and reject the Promise with the cause.
                    notifyListeners(
                            () -> onError(ex),
                            listener2 -> listener2.onError(this, ex)
                    );
                    if(listener != null) {
                        notifyExecutor.execute(
                                () -> listener.onError(this, ex)
                        );
                    }
                    promise.reject(ex);
                }
            });
        });
    }

    /**
     * Called from the lazy init; any exception it throws becomes an error event, a stopped queue
     * and a null connection.
     */
    protected abstract Connection getConnectionInstance() throws IOException;

    /**
     * The hooks run on the notify executor, each posted just before the listener loop for the same
     * event; these defaults do nothing.
     */
    protected void onOpen() {
    }

    protected void onClose() {
    }

    protected void onCommandSend(Command command) {
    }

    protected void onResponseRead(Response response) {
    }

    protected void onCAN() {
    }

    protected void onError(Throwable ex) {
    }

    protected void onBlockTimeout(Command command) {
    }

    /**
     * Per-command callbacks for sendCommand; for a blocking command it also gets the CAN, close or
     * error that ends its wait, but never onBlockTimeout, which only the hook and registered
     * listeners receive.
     */
    public interface CommandListener {

        void onCommandSend(ConnectionThread thread, Command command);

        void onResponseRead(ConnectionThread thread, Response response);

        void onCAN(ConnectionThread thread);

        void onError(ConnectionThread thread, Throwable ex);

        void onBlockTimeout(ConnectionThread thread, Command command);
    }

    /**
     * Registered through addListener; adds the open and close events to the command callbacks.
     */
    public interface Listener extends CommandListener {

        void onOpen(ConnectionThread thread);

        void onClose(ConnectionThread thread);
    }

    /**
     * Empty bodies, so a caller overrides only the callbacks it needs.
     */
    public static class CommandAdapter implements CommandListener {

        @Override
        public void onCommandSend(ConnectionThread thread, Command command) {
        }

        @Override
        public void onResponseRead(ConnectionThread thread, Response response) {
        }

        @Override
        public void onCAN(ConnectionThread thread) {
        }

        @Override
        public void onError(ConnectionThread thread, Throwable ex) {
        }

        @Override
        public void onBlockTimeout(ConnectionThread thread, Command command) {
        }
    }

    /**
     * Same for the full Listener, including open and close.
     */
    public static class Adapter implements Listener {

        @Override
        public void onOpen(ConnectionThread thread) {
        }

        @Override
        public void onClose(ConnectionThread thread) {
        }

        @Override
        public void onCommandSend(ConnectionThread thread, Command command) {
        }

        @Override
        public void onResponseRead(ConnectionThread thread, Response response) {
        }

        @Override
        public void onCAN(ConnectionThread thread) {
        }

        @Override
        public void onError(ConnectionThread thread, Throwable ex) {
        }

        @Override
        public void onBlockTimeout(ConnectionThread thread, Command command) {
        }
    }

    /**
     * Lets code holding a ConnectionThread raise its events through the private notifyListeners,
     * in the same hook-then-listeners order; it leaves the blocking-command state alone, so a
     * waiting command's listener hears nothing from it.
     */
    public static final class Notifier {

        private final ConnectionThread connectionThread;

        public Notifier(ConnectionThread connectionThread) {
            if(connectionThread == null) {
                throw new IllegalArgumentException("Connection thread cannot be null");
            }
            this.connectionThread = connectionThread;
        }

        public ConnectionThread getConnectionThread() {
            return connectionThread;
        }

        public void notifyOpen() {
            connectionThread.notifyListeners(
                    () -> connectionThread.onOpen(),
                    listener -> listener.onOpen(connectionThread)
            );
        }

        public void notifyClose() {
            connectionThread.notifyListeners(
                    () -> connectionThread.onClose(),
                    listener -> listener.onClose(connectionThread)
            );
        }

        public void notifyCommandSend(Command command) {
            connectionThread.notifyListeners(
                    () -> connectionThread.onCommandSend(command),
                    listener -> listener.onCommandSend(connectionThread, command)
            );
        }

        public void notifyResponseRead(Response response) {
            connectionThread.notifyListeners(
                    () -> connectionThread.onResponseRead(response),
                    listener -> listener.onResponseRead(connectionThread, response)
            );
        }

        public void notifyCAN() {
            connectionThread.notifyListeners(
                    () -> connectionThread.onCAN(),
                    listener -> listener.onCAN(connectionThread)
            );
        }

        public void notifyError(Throwable ex) {
            connectionThread.notifyListeners(
                    () -> connectionThread.onError(ex),
                    listener -> listener.onError(connectionThread, ex)
            );
        }
    }

    /**
     * Applies one event to one Listener inside the notify loop.
     */
    private interface ListenerRunnable {
        void run(Listener listener);
    }

    /**
     * Applies one event to the waiting blocking command's listener.
     */
    private interface CommandListenerRunnable {
        void run(CommandListener listener);
    }
}
