/** Stand-in for Forge/FML 1.7.10: a plain host class so the mod's code can build and run. */
package cpw.mods.fml.common.eventhandler;

public class Event {
    private boolean canceled;

    public boolean isCancelable() { return false; }
    public boolean isCanceled() { return canceled; }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) throw new IllegalArgumentException("Attempted to cancel a non-cancelable event");
        canceled = cancel;
    }
}
