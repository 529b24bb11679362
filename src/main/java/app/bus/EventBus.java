/*
 * Keeps each registered object together with its handler methods, which are found once per class
 * by reflection and cached. post copies the registrations, then calls every handler whose
 * parameter type accepts the event's class. Before each call it checks that the object is still
 * registered. Registration is guarded by a lock on the map. Delivery runs outside that lock, so
 * handlers may register or unregister during a post.
 */
package app.bus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lib.bus.base.Subscribe;

/**
 * Reflection event bus. A registered object receives every posted event whose type matches the
 * parameter of one of its public {@link Subscribe} methods. Events are delivered on the posting
 * thread.
 */
public class EventBus {
    private static final EventBus INSTANCE = new EventBus();

    /**
     * Identity keys: the subscribers' equals and hashCode are ignored, so two equal but distinct
     * objects register separately.
     */
    private final Map<Object, List<Method>> subscribers = new IdentityHashMap<>();
    /**
     * Concurrent because findMethods runs outside the lock. Two threads may scan one class at
     * once, and the later put stores an equal list.
     */
    private final Map<Class<?>, List<Method>> methodCache = new ConcurrentHashMap<>();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    /**
     * Registering the same object again changes nothing.
     */
    public void register(Object subscriber) {
        List<Method> methods = findMethods(subscriber.getClass());
        synchronized (subscribers) {
            // put replaces the entry for the same object, so it stays registered once.
            subscribers.put(subscriber, methods);
        }
    }

    /**
     * Unregistering an object that is not registered is a no-op.
     */
    public void unregister(Object subscriber) {
        synchronized (subscribers) {
            subscribers.remove(subscriber);
        }
    }

    private boolean isRegistered(Object subscriber) {
        synchronized (subscribers) {
            return subscribers.containsKey(subscriber);
        }
    }

    /**
     * Calls the matching handlers of every registered object. An object that a handler unregisters
     * during the post gets no further calls.
     */
    public void post(Object event) {
        List<Map.Entry<Object, List<Method>>> snapshot;
        synchronized (subscribers) {
            // Delivery walks this copy, so the map can change during handlers; objects registered
            // while a post runs are not reached by it.
            snapshot = new ArrayList<>(subscribers.entrySet());
        }
        Class<?> eventType = event.getClass();
        for (Map.Entry<Object, List<Method>> entry : snapshot) {
            Object subscriber = entry.getKey();
            for (Method method : entry.getValue()) {
                // isAssignableFrom lets a handler of a supertype receive its subtypes: one taking
                // Object receives every event.
                if (method.getParameterTypes()[0].isAssignableFrom(eventType) && isRegistered(subscriber)) {
                    invoke(method, subscriber, event);
                }
            }
        }
    }

    private void invoke(Method method, Object subscriber, Object event) {
        try {
            // A handler's exception leaves post at once, so the remaining handlers for this event
            // are not called.
            method.invoke(subscriber, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            // Unchecked causes are rethrown as they are; a checked one is wrapped in a
            // RuntimeException.
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Walks the class and its superclasses. An override that is annotated again has the same
     * signature as the method it overrides, so each signature is kept once; invoking it dispatches
     * to the override anyway. Framework classes are not scanned.
     */
    private List<Method> findMethods(Class<?> type) {
        List<Method> cached = methodCache.get(type);
        if (cached != null) {
            return cached;
        }
        List<Method> methods = new ArrayList<>();
        Set<String> signatures = new HashSet<>();
        // The subclass comes first, so its methods claim their signatures before the superclass's
        // matching ones. The walk stops at the first framework class.
        for (Class<?> c = type; c != null && !isFrameworkClass(c.getName()); c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (!method.isAnnotationPresent(Subscribe.class) || method.isBridge() || method.isSynthetic()) {
                    continue;
                }
                int modifiers = method.getModifiers();
                if (!Modifier.isPublic(modifiers) || Modifier.isStatic(modifiers) || method.getParameterTypes().length != 1) {
                    continue;
                }
                // A handler onEvent(VolumeChangeEvent) gets the key
                // onEvent(app.equalizer.core.event.VolumeChangeEvent). Overloads with other
                // parameter types stay separate.
                String signature = method.getName() + "(" + method.getParameterTypes()[0].getName() + ")";
                if (signatures.add(signature)) {
                    // Lets invoke call public methods declared in classes that are not public
                    // themselves.
                    method.setAccessible(true);
                    methods.add(method);
                }
            }
        }
        methodCache.put(type, methods);
        return methods;
    }

    private static boolean isFrameworkClass(String name) {
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")
                || name.startsWith("androidx.") || name.startsWith("kotlin.");
    }
}
