/** Stand-in for Forge/FML 1.7.10: a plain host class so the mod's code can build and run. */
package cpw.mods.fml.common.eventhandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Dispatches a posted event to the @SubscribeEvent methods whose parameter takes it, by priority. */
public class EventBus {
    private static final class Listener {
        final Object owner;
        final Method method;
        final SubscribeEvent info;
        Listener(Object owner, Method method, SubscribeEvent info) { this.owner = owner; this.method = method; this.info = info; }
    }

    private final List<Listener> listeners = new ArrayList<Listener>();
    private final List<Object> registered = new ArrayList<Object>();

    public void register(Object target) {
        for (Object o : registered) if (o == target) return;
        registered.add(target);
        for (Method m : target.getClass().getMethods()) {
            SubscribeEvent info = m.getAnnotation(SubscribeEvent.class);
            // A handler method without exactly one parameter is skipped silently here; Forge's
            // EventBus throws IllegalArgumentException instead.
            if (info == null || m.getParameterTypes().length != 1 || Modifier.isStatic(m.getModifiers())) continue;
            // A parameter type that is not an Event is likewise skipped, where Forge throws.
            if (!Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            m.setAccessible(true);
            listeners.add(new Listener(target, m, info));
        }
        Collections.sort(listeners, new Comparator<Listener>() {
            public int compare(Listener a, Listener b) { return a.info.priority().ordinal() - b.info.priority().ordinal(); }
        });
    }

    /** Posts the event; true when it ended canceled. */
    public boolean post(Event event) {
        for (Listener l : new ArrayList<Listener>(listeners)) {
            if (!l.method.getParameterTypes()[0].isInstance(event)) continue;
            if (event.isCanceled() && !l.info.receiveCanceled()) continue;
            try {
                l.method.invoke(l.owner, event);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                if (cause instanceof Error) throw (Error) cause;
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return event.isCancelable() && event.isCanceled();
    }
}
