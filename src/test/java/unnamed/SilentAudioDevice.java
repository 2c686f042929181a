/*
 * Provides one mixer, built as a dynamic proxy, that supports Clip lines only. Each getLine call
 * returns a new Clip proxy that counts its start calls in clipsStarted and answers every other
 * call with a default from nothing. Tests read the counter before and after an action to see how
 * many sounds were started.
 */
package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * A silent audio device for the test JVMs, which have none: Java Sound finds it as a mixer that
 * hands out clips, which play nothing and count their starts.
 */
public class SilentAudioDevice extends MixerProvider {
    /**
     * Mixer.Info's constructor is protected, so an empty anonymous subclass is needed to create
     * one.
     */
    static final Mixer.Info INFO = new Mixer.Info("silent", "tests", "clips that play nothing", "1") {
    };
    /**
     * volatile, so that reads from the test thread see increments made on other threads.
     */
    static volatile int clipsStarted;

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        return (Mixer) proxy(Mixer.class, (mixer, method, args) -> {
            if (method.getName().equals("getMixerInfo")) {
                return INFO;
            } else if (method.getName().equals("isLineSupported")) {
                // Reports support for a line only when it asks for a Clip.
                return ((Line.Info) args[0]).getLineClass() == Clip.class;
            } else if (method.getName().equals("getLine")) {
                return proxy(Clip.class, (clip, clipMethod, clipArgs) -> {
                    if (clipMethod.getName().equals("start")) {
                        clipsStarted++;
                    }
                    return nothing(clipMethod);
                });
            }
            return nothing(method);
        });
    }

    static Object proxy(Class type, InvocationHandler handler) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, handler);
    }

    /**
     * A proxy handler that returns null for a primitive return type throws NullPointerException,
     * so boolean, int, long and float methods get false or zero. String methods get "silent" and
     * every other type gets null.
     */
    static Object nothing(Method method) {
        Class type = method.getReturnType();
        if (type == boolean.class) {
            return Boolean.FALSE;
        } else if (type == int.class) {
            return Integer.valueOf(0);
        } else if (type == long.class) {
            return Long.valueOf(0);
        } else if (type == float.class) {
            return Float.valueOf(0);
        }
        return type == String.class ? "silent" : null;
    }
}
