/*
 * Runs an ABECS pinpad connection on its own thread. Every public operation (close, sendCAN,
 * sendCommand, and tasks passed to execute) is queued on one task queue and runs in submission
 * order against a connection opened lazily through getConnectionInstance. Results reach callers as
 * Promise objects. Events go as tasks on the notification executor, first to the subclass hook and
 * then to registered Listeners. A command whose send returns no response is treated as blocking: a
 * poll task that requeues itself reads its responses between other queued tasks until a final one
 * arrives, and CAN, close or an error can end it early through the shared pending-listener state.
 */
package br.com.alvonia.gpinpad.api.lite.abecs;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.concurrent.Executor;

public abstract class ConnectionThread extends Thread implements Executor {

    /**
     * Callbacks for a single command passed to sendCommand. In this class a per-command listener
     * is sent onCommandSend, onResponseRead, onCAN and onError; onBlockTimeout is delivered only
     * to registered Listeners.
     */
    public interface CommandListener {

        public void onResponseRead(ConnectionThread thread, Response response);

        /**
         * For a blocking command still being polled, this also ends its polling, and its promise
         * is then rejected with null.
         */
        public void onCAN(ConnectionThread thread);

        public void onCommandSend(ConnectionThread thread, Command command);

        public void onError(ConnectionThread thread, Throwable t);

        /**
         * Raised each time a poll of a blocking command reads no response; polling carries on
         * afterwards.
         */
        public void onBlockTimeout(ConnectionThread thread, Command command);

    }

    /**
     * Registered on the thread itself, so beyond command events it also hears when the lazy
     * connection opens and when it closes.
     */
    public interface Listener extends CommandListener {

        public void onOpen(ConnectionThread thread);

        public void onClose(ConnectionThread thread);

    }

    /**
     * No-op base so a per-command listener overrides only the callbacks it needs.
     */
    public static class CommandAdapter implements CommandListener {

        @Override
        public void onResponseRead(ConnectionThread thread, Response response) {
            // nothing to do
        }

        @Override
        public void onCAN(ConnectionThread thread) {
            // nothing to do
        }

        @Override
        public void onCommandSend(ConnectionThread thread, Command command) {
            // nothing to do
        }

        @Override
        public void onError(ConnectionThread thread, Throwable t) {
            // nothing to do
        }

        @Override
        public void onBlockTimeout(ConnectionThread thread, Command command) {
            // nothing to do
        }

    }

    /**
     * No-op base for registered listeners, covering open and close as well as command events.
     */
    public static class Adapter implements Listener {

        @Override
        public void onOpen(ConnectionThread thread) {
            // nothing to do
        }

        @Override
        public void onCommandSend(ConnectionThread thread, Command command) {
            // nothing to do
        }

        @Override
        public void onResponseRead(ConnectionThread thread, Response response) {
            // nothing to do
        }

        @Override
        public void onCAN(ConnectionThread thread) {
            // nothing to do
        }

        @Override
        public void onError(ConnectionThread thread, Throwable t) {
            // nothing to do
        }

        @Override
        public void onBlockTimeout(ConnectionThread thread, Command command) {
            // nothing to do
        }

        @Override
        public void onClose(ConnectionThread thread) {
            // nothing to do
        }

    }

    /**
     * Lets code outside this class, such as a multi-step transfer run through execute, raise the
     * same hook-then-listeners notifications as the thread's own operations, by reaching the
     * private notifyListeners.
     */
    public static final class Notifier {

        private final ConnectionThread connectionThread;

        public Notifier(ConnectionThread connectionThread) {
            if (connectionThread == null) {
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

        public void notifyError(Throwable t) {
            connectionThread.notifyListeners(
                    () -> connectionThread.onError(t),
                    listener -> listener.onError(connectionThread, t)
            );
        }

    }

    /**
     * Receives every hook and listener callback, so none of them runs inside a queued connection
     * task.
     */
    private final Executor notifyExecutor;
    /**
     * Serialises all connection work. The poll task of a blocking command re-enters it at the
     * tail, so tasks queued meanwhile run between polls.
     */
    private final Utils.TaskQueue taskQueue;
    /**
     * Insertion-ordered, so adding a listener twice keeps one entry at its first position. Guarded
     * by synchronizing on the set itself.
     */
    private final LinkedHashSet<Listener> listeners;
    private final Utils.Lazy<Connection> connectionLazy;

    /**
     * Per-command listener of the blocking command now being polled, or null. Cleared when that
     * command ends through a final response, CAN, close or error.
     */
    private CommandListener blkCommandListener;
    /**
     * Checked by the poll task before each read. Once false, the next poll rejects the command's
     * promise with null and stops requeuing.
     */
    private boolean waitingForBlkCommand;

    /**
     * The connection is not opened here; that happens on first access to connectionLazy, which run
     * performs before starting the queue.
     */
    public ConnectionThread(Executor notifyExecutor) {
        if (notifyExecutor == null) {
            throw new IllegalArgumentException("Notification executor cannot be null");
        }
        this.notifyExecutor = notifyExecutor;
        // A queue ended by an interrupt closes the connection here; stop() runs no hook, as
        // close() has closed it first.
        taskQueue = new Utils.TaskQueue() {
            @Override
            protected void onStop() {
                closeConnection();
            }
        };
        listeners = new LinkedHashSet<>();
        blkCommandListener = null;
        waitingForBlkCommand = false;
        connectionLazy = new Utils.Lazy<Connection>() {
            @Override
            protected Connection init() {
                // An opening failure is reported like any other error. The queue is then stopped
                // and the holder yields null, which run checks before deciding whether to start
                // the queue.
                try {
                    Connection connection = getConnectionInstance();
                    notifyListeners(
                            () -> onOpen(),
                            listener -> listener.onOpen(ConnectionThread.this)
                    );
                    return connection;
                } catch (Throwable t) {
                    notifyListeners(
                            () -> onError(t),
                            listener -> listener.onError(ConnectionThread.this, t)
                    );
                    taskQueue.stop();
                    return null;
                }
            }
        };
    }

    /**
     * Shared with MLI.asyncSendFile, so its promise uses the same executor as this thread's own
     * promises.
     */
    public final Executor getNotifyExecutor() {
        return notifyExecutor;
    }

    /**
     * Both tasks go to the same executor in this order, so the subclass hook is submitted before
     * the listener loop. The loop holds the lock on listeners and visits them in registration
     * order. It goes over a copy of the set, so a callback may add or remove listeners; the
     * change counts from the next event.
     */
    private void notifyListeners(Runnable notification, ListenerRunnable listener) {
        notifyExecutor.execute(notification);
        notifyExecutor.execute(
                () -> {
                    synchronized (listeners) {
                        for (Listener l : listeners.toArray(new Listener[0])) {
                            listener.run(l);
                        }
                    }
                }
        );
    }

    /**
     * The callback is queued, but the waiting flag changes at once, so the poll loop can stop
     * before the callback has run. The queued task calls the listener pending now, and with remove
     * true it is cleared here, so a block command started before the task runs keeps its own.
     * With remove true the flag is cleared even when no block command is pending.
     */
    private void notifyBlkResponseListener(CommandListenerRunnable listener, boolean remove) {
        final CommandListener blkListener = blkCommandListener;
        if (blkListener != null) {
            notifyExecutor.execute(
                    () -> listener.run(blkListener)
            );
            if (remove) {
                blkCommandListener = null;
            }
        }
        waitingForBlkCommand = !remove;
    }

    /**
     * Form used when the pending blocking command has ended: its listener is called this once and
     * then dropped.
     */
    private void notifyBlkResponseListener(CommandListenerRunnable listener) {
        notifyBlkResponseListener(listener, true);
    }

    /**
     * Returns null when there was no connection or closing succeeded, and the throwable from
     * close() otherwise. In both close outcomes, a blocking command still being polled gets
     * onError and its polling stops.
     */
    private Throwable closeConnection() {
        Connection connection = connectionLazy.get();
        if (connection != null) {
            try {
                connection.close();
                notifyListeners(
                        () -> onClose(),
                        listener -> listener.onClose(ConnectionThread.this)
                );
                // A blocking command that is still pending learns the connection is gone, and its
                // listener is dropped.
                notifyBlkResponseListener(
                        listener -> listener.onError(ConnectionThread.this, new IOException("Connection closed"))
                );
            } catch (Throwable t) {
                notifyListeners(
                        () -> onError(t),
                        listener -> listener.onError(ConnectionThread.this, t)
                );
                notifyBlkResponseListener(
                        listener -> listener.onError(ConnectionThread.this, new IOException("Error closing connection", t))
                );
                return t;
            }
        }
        return null;
    }

    /**
     * Called from the lazy holder's init. An exception here is reported through onError and stops
     * the queue instead of propagating.
     */
    protected abstract Connection getConnectionInstance() throws IOException;

    /**
     * Subclass hooks like this one run as tasks on the notification executor, submitted just ahead
     * of the listener loop for the same event; all of them default to doing nothing.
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

    protected void onError(Throwable t) {

    }

    protected void onBlockTimeout(Command command) {

    }

    /**
     * Queues the task behind any pending commands. Because the task runs as one queued unit, its
     * multi-step work cannot interleave with other commands.
     */
    @Override
    public final void execute(Runnable command) {
        taskQueue.invokeLater(command);
    }

    /**
     * Opens the connection first, and the queue is started only when that succeeds; otherwise the
     * queue is stopped.
     */
    @Override
    public final void run() {
        if (connectionLazy.get() == null) {
            taskQueue.stop();
        } else {
            taskQueue.start();
        }
    }

    /**
     * Returns null when opening the connection failed.
     */
    public final Connection getConnection() {
        return connectionLazy.get();
    }

    /**
     * Locks the same monitor as the notification loop, so a change made from another thread waits
     * for any loop in progress to finish.
     */
    public final void addListener(final Listener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener cannot be null");
        }
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public final void removeListener(final Listener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Closing runs as a queued task, so commands queued earlier run first. The queue is stopped
     * afterwards whether or not close threw. The promise resolves with this thread or rejects with
     * the close error.
     */
    public final Promise close() {
        return new Promise(
                notifyExecutor,
                controller -> {
                    taskQueue.invokeLater(
                            () -> {
                                Throwable t = closeConnection();
                                taskQueue.stop();
                                if (t == null) {
                                    controller.resolve(ConnectionThread.this);
                                } else {
                                    controller.reject(t);
                                }
                            }
                    );
                }
        );
    }

    /**
     * Because CAN is queued like any task, it can run while a blocking command is between polls.
     * On success it clears that command's pending state, so the next poll rejects with null. On
     * failure the pending listener gets onError wrapped in an IOException and is dropped.
     */
    public final Promise sendCAN() {
        return new Promise(
                notifyExecutor,
                controller -> {
                    taskQueue.invokeLater(
                            () -> {
                                try {
                                    Connection connection = connectionLazy.get();
                                    connection.sendCAN();
                                    notifyListeners(
                                            () -> onCAN(),
                                            listener -> listener.onCAN(ConnectionThread.this)
                                    );
                                    notifyBlkResponseListener(
                                            listener -> listener.onCAN(ConnectionThread.this)
                                    );
                                    controller.resolve(ConnectionThread.this);
                                } catch (Throwable t) {
                                    notifyListeners(
                                            () -> onError(t),
                                            listener -> listener.onError(ConnectionThread.this, t)
                                    );
                                    notifyBlkResponseListener(
                                            listener -> listener.onError(ConnectionThread.this, new IOException("Error sending CAN", t))
                                    );
                                    controller.reject(t);
                                }
                            }
                    );
                }
        );
    }

    /**
     * A non-null response from send settles the promise at once; a null response switches to
     * polling. The per-command listener is called directly on the notification executor, after the
     * registered listeners' tasks for the same event have been submitted.
     */
    public final Promise sendCommand(final Command command, final CommandListener listener) {
        return new Promise(
                notifyExecutor,
                controller -> {
                    taskQueue.invokeLater(
                            () -> {
                                try {
                                    final Connection connection = connectionLazy.get();
                                    Response response = command.send(connection);
                                    notifyListeners(
                                            () -> onCommandSend(command),
                                            l -> l.onCommandSend(ConnectionThread.this, command)
                                    );
                                    if (listener != null) {
                                        notifyExecutor.execute(
                                                () -> listener.onCommandSend(ConnectionThread.this, command)
                                        );
                                    }
                                    if (response != null) {
                                        notifyListeners(
                                                () -> onResponseRead(response),
                                                l -> l.onResponseRead(ConnectionThread.this, response)
                                        );
                                        if (listener != null) {
                                            notifyExecutor.execute(
                                                    () -> listener.onResponseRead(ConnectionThread.this, response)
                                            );
                                        }
                                        // An ERR reply rejects with the response itself as the
                                        // reason, so a device error surfaces through the rejection
                                        // path.
                                        if (response.getId().equals("ERR")) {
                                            controller.reject(response);
                                        } else {
                                            controller.resolve(response);
                                        }
                                    } else {
                                        // From here the command is polled. Its listener and the
                                        // flag stay set until a final response, CAN, close or
                                        // error clears them.
                                        blkCommandListener = listener;
                                        waitingForBlkCommand = true;
                                        // Poll for blocks until a final (non-notification) response arrives
                                        taskQueue.invokeLater(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The flag is cleared by sendCAN or closeConnection
                                                        // between polls; the promise is then rejected with
                                                        // null as reason.
                                                        if (!waitingForBlkCommand) {
                                                            controller.reject(null);
                                                            return;
                                                        }
                                                        try {
                                                            // Pauses between reads. An interrupt ends the loop
                                                            // here without settling the promise or requeuing.
                                                            Thread.sleep(Utils.<Integer>truncate(200, 1, 500));
                                                        } catch (InterruptedException e) {
                                                            return;
                                                        }
                                                        try {
                                                            Response response = command.readResponse(connectionLazy.get());
                                                            if (response != null) {
                                                                notifyListeners(
                                                                        () -> onResponseRead(response),
                                                                        listener -> listener.onResponseRead(ConnectionThread.this, response)
                                                                );
                                                                // NTM responses are intermediate notifications: the
                                                                // listener receives them, stays registered, and
                                                                // polling goes on. Any other id is final; for
                                                                // example, a GCD reply ends polling and resolves,
                                                                // while ERR rejects.
                                                                boolean last = !response.getId().equals("NTM");
                                                                notifyBlkResponseListener(
                                                                        listener -> listener.onResponseRead(ConnectionThread.this, response),
                                                                        last
                                                                );
                                                                if (last) {
                                                                    if (response.getId().equals("ERR")) {
                                                                        controller.reject(response);
                                                                    } else {
                                                                        controller.resolve(response);
                                                                    }
                                                                    return;
                                                                }
                                                            } else {
                                                                // A null read is reported to registered listeners as
                                                                // a block timeout, and the poll is requeued below.
                                                                notifyListeners(
                                                                        () -> onBlockTimeout(command),
                                                                        listener -> listener.onBlockTimeout(ConnectionThread.this, command)
                                                                );
                                                            }
                                                            // Requeued at the tail rather than looped, so CAN or
                                                            // close tasks queued meanwhile run first and can end
                                                            // the wait.
                                                            taskQueue.invokeLater(this);
                                                        } catch (Throwable t) {
                                                            // A read failure ends polling: the pending listener
                                                            // is dropped and the promise is rejected with the
                                                            // error.
                                                            notifyListeners(
                                                                    () -> onError(t),
                                                                    listener -> listener.onError(ConnectionThread.this, t)
                                                            );
                                                            notifyBlkResponseListener(
                                                                    listener -> listener.onError(ConnectionThread.this, t)
                                                            );
                                                            controller.reject(t);
                                                        }
                                                    }
                                                }
                                        );
                                    }
                                } catch (final Throwable t) {
                                    // Failures before polling starts go to registered listeners
                                    // and to the per-command listener without touching the block
                                    // state.
                                    notifyListeners(
                                            () -> onError(t),
                                            l -> l.onError(ConnectionThread.this, t)
                                    );
                                    if (listener != null) {
                                        notifyExecutor.execute(
                                                () -> listener.onError(ConnectionThread.this, t)
                                        );
                                    }
                                    controller.reject(t);
                                }
                            }
                    );
                }
        );
    }

    /**
     * Same as passing no per-command listener; events still reach registered Listeners.
     */
    public final Promise sendCommand(final Command command) {
        return sendCommand(command, null);
    }

    /**
     * Lets one helper deliver any callback to the pending per-command listener.
     */
    private interface CommandListenerRunnable {

        void run(CommandListener listener);

    }

    /**
     * Lets notifyListeners apply one callback to each registered listener.
     */
    private interface ListenerRunnable {

        void run(Listener listener);

    }

}
