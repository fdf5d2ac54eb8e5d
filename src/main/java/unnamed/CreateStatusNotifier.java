/*
 * Runs on the main looper and passes a finished creation result to the owning manager's
 * notifyState.
 */
package unnamed;

class CreateStatusNotifier implements Runnable {
    CreateStatusNotifier(ApCreateTask creator, int state) {
        this.creator = creator;
        this.state = state;
    }
    @Override
    public void run() {
        this.creator.owner.notifyState(state);
    }
    final int state;
    final ApCreateTask creator;
}
