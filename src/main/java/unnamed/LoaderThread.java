package unnamed;

/**
 * Loads the owner's current scene in the background, then clears the
 * switching flag and the pending scene index.
 */
final class LoaderThread extends Thread {
    private final MainCanvas owner;

    LoaderThread(MainCanvas owner) {
        this.owner = owner;
    }

    /**
     * The scene is loaded first; only then are the switching flag and pending index cleared.
     */
    public final void run() {
        MainCanvas.getCurrentScene(this.owner).update();
        MainCanvas.clearSwitching(this.owner, false);
        MainCanvas.resetPendingIndex(this.owner, (byte) -1);
    }
}
